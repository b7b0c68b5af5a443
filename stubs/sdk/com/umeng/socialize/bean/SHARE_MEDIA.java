// Stand-in for Umeng share's platform names (com.umeng.socialize, a closed share SDK): the platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
