/*
 * RecyclerView holder for banner items with an image and a title, looked up once by the image and
 * bannerTitle ids; a layout missing either id leaves that field null.
 */
package com.fennoto.policy.page.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.policy.R;

public class BannerImageTitleHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView title;

    public BannerImageTitleHolder(@NonNull View view) {
        super(view);
        this.image = view.findViewById(R.id.image);
        this.title = view.findViewById(R.id.bannerTitle);
    }
}
