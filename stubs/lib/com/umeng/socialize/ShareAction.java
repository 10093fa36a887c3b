// Stand-in for Umeng share's ShareAction: open() shows the platforms as a dialog board, share() reports
// start and result to its listener without sending anything; the last share is kept for tests.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    public static BaseMediaObject lastMedia;
    public static SHARE_MEDIA lastPlatform;

    private final Activity activity;
    private SHARE_MEDIA[] displayList;
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private BaseMediaObject media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener boardListener) {
        this.boardListener = boardListener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].name();
        }
        new AlertDialog.Builder(activity).setItems(names, (dialog, which) -> {
            SnsPlatform sns = new SnsPlatform();
            sns.mPlatform = displayList[which];
            boardListener.onclick(sns, sns.mPlatform);
        }).show();
    }

    /**
     * Both callbacks fire before share returns; Umeng reports the result only after the platform
     * app hands back.
     */
    public void share() {
        lastMedia = media;
        lastPlatform = platform;
        if (listener != null) {
            listener.onStart(platform);
            listener.onResult(platform);
        }
    }
}
