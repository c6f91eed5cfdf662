package com.bokecc.basic.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base of the list adapters that keep their rows in a list of their own and inflate their own
 * views; the list given here only seeds ArrayAdapter.
 */
public class ArrayAdapterBase extends ArrayAdapter<Object> {

    @SuppressWarnings("unchecked")
    public ArrayAdapterBase(Context context, int resource, List<?> list) {
        super(context, resource, (List<Object>) list);
    }
}
