package com.synetor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synetor.R;
import com.synetor.bean.UserReviewBean;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Review rows: the reviewer's photo and name, the stars, the review and its date.
 */
public class ReviewListAdapter extends BeanListAdapter<UserReviewBean> {

    public ReviewListAdapter(Context context, ArrayList<UserReviewBean> list) {
        super(context, list, R.layout.row_review);
    }

    @Override
    void bindRow(View row, UserReviewBean item) {
        // A reviewer without a photo has an empty URL, which Picasso refuses; the layout's
        // placeholder stays then.
        if (!TextUtils.isEmpty(item.getPhoto()))
            Picasso.with(context).load(item.getPhoto()).fit().into((CircleImageView) row.findViewById(R.id.row_review_img_photo));
        ((TextView) row.findViewById(R.id.row_review_txt_name)).setText(item.getUserName());
        ((RatingBar) row.findViewById(R.id.row_review_rating_bar)).setRating(Float.parseFloat(item.getRating()));
        ((TextView) row.findViewById(R.id.row_review_txt_review)).setText(item.getReview());
        ((TextView) row.findViewById(R.id.row_review_txt_date)).setText(item.getReviewDateTime());
    }
}
