// Stand-in for Umeng share's SHARE_MEDIA: the platforms this app offers on its share board.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN_CIRCLE,
    SINA,
    QZONE,
    WEIXIN
}
