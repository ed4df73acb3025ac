/*
 * A full-screen gallery. The list of photo URLs from the intent backs an inline PagerAdapter,
 * which builds one ImageView per page on demand for Picasso to fill. destroyItem removes the pages
 * the ViewPager lets go, and the starting page comes from the "position" extra, which defaults to
 * 0.
 */
package com.synetor.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synetor.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pages through the photos of the "photos" extra, opened at the "position" extra.
 */
public class PhotoSliderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_slider);
        final ArrayList<String> photos = getIntent().getStringArrayListExtra("photos");

        ViewPager viewPager = (ViewPager) findViewById(R.id.photo_slider_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough to match a page to its view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoSliderActivity.this);
                Picasso.with(PhotoSliderActivity.this).load(photos.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Called after setAdapter so the pager knows the count. For example, position 3 with five
        // photos opens the fourth photo.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
