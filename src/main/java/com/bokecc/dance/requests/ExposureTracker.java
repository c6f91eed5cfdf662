/*
 * Collects the ids and recommendation fields of a slice of a video list into parallel
 * comma-separated strings. It hands them, with the page, the module and optional extras, to
 * ExposureRequest.send. All the work happens in the constructor: the loop fills five builders in
 * step, while itemId and nonNull give each item an id or a blank slot.
 */
package com.bokecc.dance.requests;

import android.text.TextUtils;

import com.bokecc.dance.models.Videoinfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表曝光上报：把 list 中 start 到 end 的条目（列表下标，end 默认含在内）一次发给 ExposureRequest。
 * source / clientModule 为所在页面与模块（如 "搜索"、"热门"），tag 为附带的关键词或来源，可为 null。
 * oid 为逗号分隔的条目 id（视频 id，没有时用 vid，再没有时用 uid），vtype 为对应的 item_type，
 * rsource、ruuid、strategyid 为各条目的推荐标记，顺序与 oid 相同。构造即发出；没有条目在范围内时不发。
 */
public class ExposureTracker {

    /**
     * @param endExclusive true 时 end 为末条之后的下标（不上报 end 本身）
     * @param extraParams  另外附带的参数，可为 null
     */
    public ExposureTracker(int start, int end, String source, String clientModule, List<Videoinfo> list,
            Map<String, String> extraParams, boolean endExclusive) {
        // Same as the full constructor, with no tag.
        this(start, end, source, clientModule, list, extraParams, endExclusive, null);
    }

    public ExposureTracker(int start, int end, String source, String clientModule, List<Videoinfo> list,
            Map<String, String> extraParams, boolean endExclusive, String tag) {
        // A null or empty list sends nothing.
        if (list == null || list.isEmpty()) {
            return;
        }
        int from = Math.max(start, 0);
        // Clamps the range to the list. For example, start -1, end 5 with endExclusive true and 4
        // items gives from 0 and to min(4, 3) = 3. If from ends up greater than to, the loop is
        // skipped and nothing is sent.
        int to = Math.min(endExclusive ? end - 1 : end, list.size() - 1);
        StringBuilder ids = new StringBuilder();
        StringBuilder types = new StringBuilder();
        StringBuilder rsources = new StringBuilder();
        StringBuilder ruuids = new StringBuilder();
        StringBuilder strategyIds = new StringBuilder();
        for (int i = from; i <= to; i++) {
            Videoinfo item = list.get(i);
            String id = itemId(item);
            // An item with no usable id is skipped entirely, so no slot is added to any of the
            // five strings and the positions stay aligned.
            if (item == null || TextUtils.isEmpty(id)) {
                continue;
            }
            // A separator goes before every entry except the first, in all builders together. A
            // null recommendation field becomes an empty slot, as in a,,c.
            if (ids.length() > 0) {
                ids.append(",");
                types.append(",");
                rsources.append(",");
                ruuids.append(",");
                strategyIds.append(",");
            }
            ids.append(id);
            types.append(item.item_type);
            rsources.append(nonNull(item.rsource));
            ruuids.append(nonNull(item.ruuid));
            strategyIds.append(nonNull(item.strategyid));
        }
        if (ids.length() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (extraParams != null) {
            // Extras go in first, so the fixed keys below overwrite any extra with the same name.
            params.putAll(extraParams);
        }
        params.put("oid", ids.toString());
        params.put("vtype", types.toString());
        params.put("source", nonNull(source));
        params.put("client_module", nonNull(clientModule));
        params.put("rsource", rsources.toString());
        params.put("ruuid", ruuids.toString());
        params.put("strategyid", strategyIds.toString());
        // A null or empty tag is left out rather than sent blank.
        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }
        ExposureRequest.send(params);
    }

    /**
     * Falls back from id to vid to uid. The last one may itself be null or empty, which the caller
     * treats as a reason to skip the item.
     */
    private static String itemId(Videoinfo item) {
        if (item == null) {
            return null;
        }
        if (!TextUtils.isEmpty(item.id)) {
            return item.id;
        }
        if (!TextUtils.isEmpty(item.vid)) {
            return item.vid;
        }
        return item.uid;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
