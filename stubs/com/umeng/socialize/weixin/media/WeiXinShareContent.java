// Stand-in for the Umeng social SDK's WeiXinShareContent: what a WeChat friend share carries.
// The system chooser shares only the service's text, so none of it is kept.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMImage;

public class WeiXinShareContent {
    public void setShareContent(String shareContent) {
    }

    public void setTitle(String title) {
    }

    public void setTargetUrl(String targetUrl) {
    }

    public void setShareImage(UMImage shareImage) {
    }
}
