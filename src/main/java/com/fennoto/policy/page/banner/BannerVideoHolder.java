/*
 * RecyclerView holder for video banner items; it caches the StandardGSYVideoPlayer found under the
 * player id so binding code can drive playback without repeated lookups.
 */
package com.fennoto.policy.page.banner;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.policy.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class BannerVideoHolder extends RecyclerView.ViewHolder {
    public StandardGSYVideoPlayer player;

    public BannerVideoHolder(@NonNull View view) {
        super(view);
        player = view.findViewById(R.id.player);
    }
}
