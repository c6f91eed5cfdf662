/*
 * Converts a list of Mp3Rank entries to and from JSON, returning null for empty input or a null
 * model instead of calling fastjson.
 */
package com.bokecc.dance.models;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixdatia.datasdk.model.Mp3Rank;

import java.util.ArrayList;

public class Mp3RankModel extends BaseModel {
    public ArrayList<Mp3Rank> datas;

    public static Mp3RankModel fromjson(String result) {
        return (TextUtils.isEmpty(result) ? null : JSON.parseObject(result, Mp3RankModel.class));
    }

    public static String toJson(Mp3RankModel model) {
        return (model == null ? null : JSON.toJSONString(model));
    }
}
