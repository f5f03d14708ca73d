// Stand-in for the Umeng share SDK's platform enum (com.umeng.socialize, not served by any registry).
package com.umeng.socialize.bean;

/**
 * Share and sign-in platforms the app names.
 */
public enum SHARE_MEDIA {
    WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
