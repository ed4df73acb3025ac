/*
 * Binds a CollegeBean into row_college. BeanListAdapter inflates or reuses the row, and this class
 * only fills in the logo, name and location.
 */
package com.synetor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synetor.R;
import com.synetor.bean.CollegeBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * College rows: logo, name and location.
 */
public class CollegeListAdapter extends BeanListAdapter<CollegeBean> {

    public CollegeListAdapter(Context context, ArrayList<CollegeBean> list) {
        super(context, list, R.layout.row_college);
    }

    @Override
    void bindRow(View row, CollegeBean item) {
        // fit() scales the logo to the ImageView's measured size. The load runs on every bind, so
        // a reused row gets the logo of the college now at that position.
        Picasso.with(context).load(item.getLogo()).fit().into((ImageView) row.findViewById(R.id.row_college_img_logo));
        ((TextView) row.findViewById(R.id.row_college_txt_name)).setText(item.getCollegeName());
        ((TextView) row.findViewById(R.id.row_college_txt_location)).setText(item.getLocation());
    }
}
