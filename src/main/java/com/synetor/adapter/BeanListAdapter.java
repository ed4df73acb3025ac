package com.synetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the list adapters: one row layout per bean, inflated once per recycled row. Subclasses
 * fill a row from its bean in bindRow.
 */
abstract class BeanListAdapter<T> extends BaseAdapter {

    protected final Context context;
    private final ArrayList<T> list;
    private final int rowLayout;

    BeanListAdapter(Context context, ArrayList<T> list, int rowLayout) {
        this.context = context;
        this.list = list;
        this.rowLayout = rowLayout;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }
        bindRow(convertView, getItem(position));
        return convertView;
    }

    abstract void bindRow(View row, T item);
}
