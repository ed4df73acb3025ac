/*
 * Drawer rows bound from NavigationItemBean through BeanListAdapter. The icon is a drawable
 * resource id set directly with no network load, and the name goes into the text view.
 */
package com.synetor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synetor.R;
import com.synetor.bean.NavigationItemBean;

import java.util.ArrayList;

/**
 * Drawer rows: an icon and a name.
 */
public class NavigationListAdapter extends BeanListAdapter<NavigationItemBean> {

    public NavigationListAdapter(Context context, ArrayList<NavigationItemBean> list) {
        super(context, list, R.layout.row_navigation_item);
    }

    @Override
    void bindRow(View row, NavigationItemBean item) {
        ((ImageView) row.findViewById(R.id.row_navigation_img_icon)).setImageResource(item.getIcon());
        ((TextView) row.findViewById(R.id.row_navigation_txt_name)).setText(item.getName());
    }
}
