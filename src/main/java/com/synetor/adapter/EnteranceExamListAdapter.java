/*
 * Fills row_entrance_exam with each EnteranceExamBean's exam name. BeanListAdapter holds the list,
 * inflates or reuses rows and calls bindRow on every getView.
 */
package com.synetor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.synetor.R;
import com.synetor.bean.EnteranceExamBean;

import java.util.ArrayList;

/**
 * Entrance exam rows: the exam name.
 */
public class EnteranceExamListAdapter extends BeanListAdapter<EnteranceExamBean> {

    public EnteranceExamListAdapter(Context context, ArrayList<EnteranceExamBean> list) {
        super(context, list, R.layout.row_entrance_exam);
    }

    @Override
    void bindRow(View row, EnteranceExamBean item) {
        ((TextView) row.findViewById(R.id.row_entrance_exam_txt_name)).setText(item.getExamName());
    }
}
