// Stand-in for Umeng Share (com.umeng.socialize): share targets.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, DINGTALK
}
