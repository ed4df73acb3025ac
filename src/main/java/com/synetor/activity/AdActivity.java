/*
 * Shows one ad as a popup. The image URL and the target link both arrive as intent extras, and
 * Picasso loads the image into the view. One click listener hands the link to whichever app
 * handles ACTION_VIEW, and the other closes the popup.
 */
package com.synetor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.synetor.R;
import com.squareup.picasso.Picasso;

/**
 * A popup showing the ad image of the "ad_image" extra; tapping it opens the "ad_link" extra, the
 * close button dismisses it.
 */
public class AdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        // Read once and captured as final by the click listener below, so a tap opens the link
        // this popup was started with.
        final String adLink = getIntent().getStringExtra("ad_link");

        ImageView adImageView = (ImageView) findViewById(R.id.ad_img_ad);
        ImageView closeButton = (ImageView) findViewById(R.id.popup_btn_close);
        Picasso.with(this).load(getIntent().getStringExtra("ad_image")).into(adImageView);

        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adLink)));
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
