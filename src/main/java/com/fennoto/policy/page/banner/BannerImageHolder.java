/*
 * RecyclerView holder for image-only banner items; the item view itself must be an ImageView,
 * because the constructor casts it directly.
 */
package com.fennoto.policy.page.banner;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BannerImageHolder extends RecyclerView.ViewHolder {
    public ImageView image;

    public BannerImageHolder(@NonNull View view) {
        super(view);
        image = (ImageView) view;
    }
}
