/*
 * A RecyclerView adapter over a list of photo URLs. Each row_featured_photo holder keeps its
 * ImageView, and onBindViewHolder loads the URL into it with Picasso scaled to fit. A tap reports
 * the row's current position and URL to the OnItemClickListener that the host supplies.
 */
package com.synetor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synetor.R;
import com.synetor.utils.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A college's photos in a row; tapping one passes its position and URL to the listener.
 */
public class FeaturedPhotosAdapter extends RecyclerView.Adapter<FeaturedPhotosAdapter.PhotoViewHolder> {

    private final Context context;
    private final ArrayList<String> photoUrls;
    private final OnItemClickListener listener;

    public FeaturedPhotosAdapter(Context context, ArrayList<String> photoUrls, OnItemClickListener listener) {
        this.context = context;
        this.photoUrls = photoUrls;
        this.listener = listener;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.row_featured_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        Picasso.with(context).load(photoUrls.get(position)).fit().into(holder.photoImageView);
        holder.photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read from the holder at tap time instead of using the bind-time
                // argument, which may no longer match once items have moved.
                int position = holder.getAdapterPosition();
                listener.onItemClick(position, photoUrls.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoUrls.size();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once in the constructor so each bind avoids another findViewById.
         */
        final ImageView photoImageView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoImageView = (ImageView) itemView.findViewById(R.id.row_featured_photo_img);
        }
    }
}
