// Stand-in for the Umeng social SDK's CircleShareContent: what a WeChat Moments share carries
// (the same parts as a friend share).
package com.umeng.socialize.weixin.media;

public class CircleShareContent extends WeiXinShareContent {
}
