/*
 * Feeds a list widget with one row per SearchKey, showing its keyword in an inflated
 * item_oldsearch_key row. getView reuses a recycled row and the SearchKeyHolder stored in its tag,
 * so the view lookups run only when a row is first inflated. The list given to the constructor is
 * held by reference, so the caller's later edits show once the adapter's data-set change is
 * notified.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.SearchKey;

import java.util.ArrayList;

public class SearchKeyAdapter extends BaseAdapter {
    protected Context context;
    ArrayList<SearchKey> keywords;

    @Override
    public int getCount() {
        // The list must be non-null; an empty list simply gives no rows.
        return keywords.size();
    }

    public SearchKeyAdapter(Context context, ArrayList<SearchKey> hots) {
        this.context = context;
        this.keywords = hots;
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list edits.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchKeyHolder holder;
        SearchKey key = (SearchKey) getItem(position);
        // 检查缓存，防止重复创建和查找view对象
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false gives the row the parent's
            // layout params without adding it to the parent here.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_oldsearch_key, parent, false);
            holder = new SearchKeyHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchKeyHolder) convertView.getTag();
        }
        String keyName = key.keyword;
        if (!TextUtils.isEmpty(keyName)) {
            holder.keywordView.setText(keyName);
        }
        return convertView;
    }

    public class SearchKeyHolder {
        public TextView keywordView;
        public LinearLayout itemLayout;

        public SearchKeyHolder(View view) {
            keywordView = (TextView) view.findViewById(R.id.tvname);
            itemLayout = (LinearLayout) view.findViewById(R.id.layout_item_key);
        }
    }
}
