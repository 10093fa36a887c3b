/*
 * RecyclerView holder for title-only banner items; it caches the bannerTitle TextView, which stays
 * null if the item layout lacks that id.
 */
package com.fennoto.policy.page.banner;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.policy.R;

public class BannerTitleHolder extends RecyclerView.ViewHolder {
    public TextView title;

    public BannerTitleHolder(@NonNull View view) {
        super(view);
        this.title = view.findViewById(R.id.bannerTitle);
    }
}
