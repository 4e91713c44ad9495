/*
 * Stand-in for Umeng's share platforms (SHARE_MEDIA), which can't be had: each names its app.
 */
package com.umeng.socialize.bean

enum class SHARE_MEDIA(val packageName: String) {
    QQ("com.tencent.mobileqq"),
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm")
}
