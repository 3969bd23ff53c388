// Stand-in for the Umeng social SDK's UMSocialService: shares the configured text through
// Android's ACTION_SEND chooser; web sites, images and per-platform contents are not kept.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
    private final SocializeEntity entity = new SocializeEntity();
    private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
    private String shareContent;

    UMSocialService() {
    }

    public void setAppWebSite(SHARE_MEDIA platform, String url) {
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMImage image) {
    }

    public void setShareMedia(WeiXinShareContent content) {
    }

    public void registerListener(SnsPostListener listener) {
        listeners.add(listener);
    }

    /**
     * Hands the share text to the system chooser. The chooser does not say which app was picked,
     * so onComplete gets no platform; 200 means the chooser was started.
     */
    public void openShare(Activity activity, boolean forceLogin) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SnsPostListener listener : listeners) {
                    listener.onStart();
                }
            }
        });
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareContent);
        activity.startActivity(Intent.createChooser(send, null));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SnsPostListener listener : listeners) {
                    listener.onComplete(null, 200, entity);
                }
            }
        });
    }
}
