/*
 * Holds the JSON key names used in share payloads, plus two enums that give the wire values for
 * the share target and the content type. SendMessageItem builds its share params from the title,
 * thumbData, thumbUrl, appName, webpageUrl and content keys.
 */
package com.dornemex.eas.eclite.model;

public class ShareConstants {
    // 纯文本
    /**
     * 内容主体
     */
    public static final String content = "content";
    /**
     * 主题
     */
    public static final String theme = "theme";
    /**
     * 内容类型，详情参考{@link ShareTypes}
     */
    public static final String shareType = "shareType";
    /**
     * 分享目标类型，详情参考{@link SharedObject}
     */
    public static final String sharedObject = "sharedObject";
    /**
     * 目标id
     */
    public static final String cellContent = "cellContent";
    /**
     * 点击时跳转的url地址
     */
    public static final String callbackUrl = "callbackUrl";
    /**
     * 轻应用id
     */
    public static final String lightAppId = "lightAppId";
    /**
     * 公共号ID
     */
    public static final String pubAccId = "pubAccId";
    /**
     * 应用id
     */
    public static final String appId = "appId";
    /**
     * 分享有效时长
     */
    public static final String EffectiveDuration = "effectiveDuration";
    /**
     * 时间
     */
    public static final String clienttime = "clientTime";

    // 图文分享
    public static final String title = "title";
    public static final String text = "text";
    /**
     * SendMessageItem puts the same image URL under both thumbData and thumbUrl.
     */
    public static final String thumbData = "thumbData";
    public static final String thumbUrl = "thumbUrl";
    public static final String appName = "appName";
    public static final String webpageUrl = "webpageUrl";

    // 图片分享
    public static final String imageData = "imageData";

    // 主页面分享
    public static final String homeShare = "homeShare";


    /**
     * Each target constant carries the text sent on the wire, which value() returns.
     */
    public enum SharedObject {
        ALL("all"),
        GROUP("group"),
        PERSON("person");

        private String _value;

        SharedObject(String v) {
            _value = v;
        }

        public String value() {
            return _value;
        }
    }

    /**
     * Content types are sent as numeric strings. value() returns that string, not the ordinal, so
     * TEXT gives "1" although its ordinal is 0.
     */
    public enum ShareTypes {
        TEXT("1"),
        IMAGE("2"),
        NEWS("3"),
        LIGHT_APP("4");

        private String _value;

        ShareTypes(String v) {
            _value = v;
        }

        public String value() {
            return _value;
        }
    }
}
