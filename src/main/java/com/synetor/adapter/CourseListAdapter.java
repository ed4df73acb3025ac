/*
 * Shows each CourseBean's name in row_course. BeanListAdapter handles inflating and reusing rows
 * and counts and indexes the list passed in.
 */
package com.synetor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.synetor.R;
import com.synetor.bean.CourseBean;

import java.util.ArrayList;

/**
 * Course rows: the course name.
 */
public class CourseListAdapter extends BeanListAdapter<CourseBean> {

    public CourseListAdapter(Context context, ArrayList<CourseBean> list) {
        super(context, list, R.layout.row_course);
    }

    @Override
    void bindRow(View row, CourseBean item) {
        ((TextView) row.findViewById(R.id.row_course_txt_name)).setText(item.getCourseName());
    }
}
