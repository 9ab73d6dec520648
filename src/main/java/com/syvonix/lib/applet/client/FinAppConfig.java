/*
 * Carries the settings passed to FinAppClient.init and is built through the nested Builder, which
 * normalizes several values as they are set. Builder strings default to empty, and the encryption
 * type defaults to MD5. build copies every field into a new FinAppConfig through the private
 * constructor, so a Builder is the only way to create one. The config's fields stay public and
 * writable, which is why getEncryptionType re-applies the MD5 fallback on read. UIConfig groups
 * navigation-bar options with plain getters and setters, each defaulting to zero or false.
 */
package com.syvonix.lib.applet.client;

import java.util.List;
import java.util.Map;

public class FinAppConfig {
    public static final String VERSION = "2.0.0";
    public static final String ENCRYPTION_TYPE_MD5 = "MD5";
    public static final String ENCRYPTION_TYPE_SM = "SM";
    /**
     * When set through setSdkKey it holds no space characters. FinAppClient.checkLicense reads it
     * and treats null or blank as unlicensed.
     */
    public String sdkKey;
    public String sdkSecret;
    /**
     * Stored exactly as given; unlike the key and secret, it is not stripped of spaces.
     */
    public String sdkFingerprint;
    public String apiUrl;
    public String apiPrefix;
    @Deprecated
    public String userId;
    @Deprecated
    public String jwt;
    @Deprecated
    public String accessToken;
    public boolean isDebugMode;
    @Deprecated
    public boolean isGlideWithJWT;
    public UIConfig uiConfig;
    public Map<String, Object> apmExtendInfo;
    /**
     * Expected to be ENCRYPTION_TYPE_MD5 or ENCRYPTION_TYPE_SM; getEncryptionType replaces
     * anything else with MD5.
     */
    public String encryptionType;
    // 是否禁用请求系统权限
    public boolean disableRequestPermissions;
    // 需要清除 Cookie 的域名数组
    public List<String> needToRemoveCookiesDomains;

    public boolean disableTbs;
    public String customWebViewUserAgent;

    /**
     * Nothing here validates values, so gravity and the text appearance id are stored as given. A
     * config built without setUiConfig has a null uiConfig.
     */
    public static class UIConfig {
        // 定制 App 导航条
        // 1. App 导航条标题文字的水平位置
        public int navigationBarTitleTextLayoutGravity = 0;
        // 2. 设置 App 导航条标题文字的样式，比如文本的颜色和大小等
        public int navigationBarTitleTextAppearance;
        // 3. App 导航条的左上角返回键是否有局部背景色变化效果，默认有
        //    如果设置为true，则彻底清除返回键的背景色，无背景
        public boolean isClearNavigationBarNavButtonBackground;
        // 4. App 导航条中是否隐藏关闭当前App按钮，默认不隐藏
        public boolean isHideNavigationBarCloseButton;
        // 5. App 导航条中左上角的返回键是否总是显示，默认为false
        //    如果设置为true，则不管app有没有返回上一页的需求都会显示返回键
        public boolean isAlwaysShowBackInDefaultNavigationBar;
        // 6. 是否要隐藏“返回首页”， 默认不隐藏
        public boolean isHideBackHome;
        // 7. 是否要显示“投诉与建议”， 默认显示
        public boolean isHideFeedbackAndComplaints;

        public int getNavigationBarTitleTextLayoutGravity() {
            return navigationBarTitleTextLayoutGravity;
        }

        public void setNavigationBarTitleTextLayoutGravity(int navigationBarTitleTextLayoutGravity) {
            this.navigationBarTitleTextLayoutGravity = navigationBarTitleTextLayoutGravity;
        }

        public int getNavigationBarTitleTextAppearance() {
            return navigationBarTitleTextAppearance;
        }

        public void setNavigationBarTitleTextAppearance(int navigationBarTitleTextAppearance) {
            this.navigationBarTitleTextAppearance = navigationBarTitleTextAppearance;
        }

        public boolean isClearNavigationBarNavButtonBackground() {
            return isClearNavigationBarNavButtonBackground;
        }

        public void setClearNavigationBarNavButtonBackground(boolean clearNavigationBarNavButtonBackground) {
            isClearNavigationBarNavButtonBackground = clearNavigationBarNavButtonBackground;
        }

        public boolean isHideNavigationBarCloseButton() {
            return isHideNavigationBarCloseButton;
        }

        public void setHideNavigationBarCloseButton(boolean hideNavigationBarCloseButton) {
            isHideNavigationBarCloseButton = hideNavigationBarCloseButton;
        }

        public boolean isAlwaysShowBackInDefaultNavigationBar() {
            return isAlwaysShowBackInDefaultNavigationBar;
        }

        public void setAlwaysShowBackInDefaultNavigationBar(boolean alwaysShowBackInDefaultNavigationBar) {
            isAlwaysShowBackInDefaultNavigationBar = alwaysShowBackInDefaultNavigationBar;
        }

        public boolean isHideBackHome() {
            return isHideBackHome;
        }

        public void setHideBackHome(boolean hideBackHome) {
            isHideBackHome = hideBackHome;
        }

        public boolean isHideFeedbackAndComplaints() {
            return isHideFeedbackAndComplaints;
        }

        public void setHideFeedbackAndComplaints(boolean hideFeedbackAndComplaints) {
            isHideFeedbackAndComplaints = hideFeedbackAndComplaints;
        }
    }

    /**
     * Copies references only: the builder and the config share the same UIConfig, apmExtendInfo
     * map and cookie-domain list, so a change made through either is seen by both.
     */
    private FinAppConfig(Builder builder) {
        sdkKey = builder.sdkKey;
        sdkSecret = builder.sdkSecret;
        sdkFingerprint = builder.sdkFingerprint;
        apiUrl = builder.apiUrl;
        apiPrefix = builder.apiPrefix;
        userId = builder.userId;
        jwt = builder.jwt;
        accessToken = builder.accessToken;
        isDebugMode = builder.isDebugMode;
        isGlideWithJWT = builder.isGlideWithJWT;
        uiConfig = builder.uiConfig;
        apmExtendInfo = builder.apmExtendInfo;
        encryptionType = builder.encryptionType;
        disableRequestPermissions = builder.disableRequestPermissions;
        needToRemoveCookiesDomains = builder.needToRemoveCookiesDomains;
        disableTbs = builder.disableTbs;
        customWebViewUserAgent = builder.customWebViewUserAgent;
    }

    /**
     * Each setter returns the builder for chaining. The normalizing string setters call String
     * methods on their argument, so passing null to them throws NullPointerException.
     */
    public static class Builder {
        public String sdkKey = "";
        public String sdkSecret = "";
        public String sdkFingerprint = "";
        public String apiUrl = "";
        public String apiPrefix = "";
        @Deprecated
        public String userId = "";
        @Deprecated
        public String jwt = "";
        @Deprecated
        public String accessToken = "";
        public boolean isDebugMode;
        @Deprecated
        public boolean isGlideWithJWT;
        public UIConfig uiConfig;
        public Map<String, Object> apmExtendInfo;
        /**
         * Starts as MD5, so a builder that never calls setEncryptionType still yields a supported
         * type.
         */
        public String encryptionType = ENCRYPTION_TYPE_MD5;
        public boolean disableRequestPermissions;
        public List<String> needToRemoveCookiesDomains;
        public boolean disableTbs;
        public String customWebViewUserAgent;

        public Builder() {
        }

        /**
         * Removes only the space character: "ab c" becomes "abc", but tabs and newlines are kept.
         */
        private String removeAllWhiteSpaces(String str) {
            return str.replaceAll(" ", "");
        }

        public Builder setSdkKey(String sdkKey) {
            this.sdkKey = removeAllWhiteSpaces(sdkKey);
            return this;
        }

        public Builder setSdkFingerprint(String sdkFingerprint) {
            this.sdkFingerprint = sdkFingerprint;
            return this;
        }

        public Builder setApiUrl(String apiUrl) {
            this.apiUrl = removeAllWhiteSpaces(apiUrl);
            // Drops one trailing slash after stripping spaces: "host/api/ " becomes "host/api",
            // while "host/api//" keeps one slash as "host/api/".
            if (this.apiUrl.endsWith("/")) {
                this.apiUrl = this.apiUrl.substring(0, this.apiUrl.length() - 1);
            }
            return this;
        }

        public Builder setApiPrefix(String apiPrefix) {
            this.apiPrefix = removeAllWhiteSpaces(apiPrefix);
            // Adds a leading and a trailing slash when missing but never collapses repeated ones.
            // For example, "api/v1" becomes "/api/v1/", and an empty prefix becomes "/" because
            // the trailing slash added first also satisfies the leading check.
            if (!this.apiPrefix.endsWith("/")) {
                this.apiPrefix += "/";
            }
            if (!this.apiPrefix.startsWith("/")) {
                this.apiPrefix = "/" + this.apiPrefix;
            }
            return this;
        }

        public Builder setSdkSecret(String sdkSecret) {
            this.sdkSecret = removeAllWhiteSpaces(sdkSecret);
            return this;
        }

        @Deprecated
        public Builder setUserId(String userId) {
            this.userId = removeAllWhiteSpaces(userId);
            return this;
        }

        @Deprecated
        public Builder setJwt(String jwt) {
            // Stored without stripping spaces, as is the access token below.
            this.jwt = jwt;
            return this;
        }

        @Deprecated
        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            isDebugMode = debugMode;
            return this;
        }

        @Deprecated
        public Builder setGlideWithJWT(boolean glideWithJWT) {
            isGlideWithJWT = glideWithJWT;
            return this;
        }

        public Builder setUiConfig(UIConfig uiConfig) {
            this.uiConfig = uiConfig;
            return this;
        }

        public Builder setApmExtendInfo(Map<String, Object> apmExtendInfo) {
            this.apmExtendInfo = apmExtendInfo;
            return this;
        }

        public Builder setEncryptionType(String encryptionType) {
            // The comparison is case-sensitive and null-tolerant, so null, "md5" or "SM4" all fall
            // back to MD5.
            if (ENCRYPTION_TYPE_MD5.equals(encryptionType)
                    || ENCRYPTION_TYPE_SM.equals(encryptionType)) {
                this.encryptionType = encryptionType;
            } else {
                this.encryptionType = ENCRYPTION_TYPE_MD5;
            }
            return this;
        }

        public Builder setDisableRequestPermissions(boolean disableRequestPermissions) {
            this.disableRequestPermissions = disableRequestPermissions;
            return this;
        }

        public Builder setNeedToRemoveCookiesDomains(List<String> domains) {
            this.needToRemoveCookiesDomains = domains;
            return this;
        }

        public Builder setDisableTbs(boolean disableTbs) {
            this.disableTbs = disableTbs;
            return this;
        }

        public Builder setCustomWebViewUserAgent(String customWebViewUserAgent) {
            this.customWebViewUserAgent = customWebViewUserAgent;
            return this;
        }

        @Deprecated
        public Builder setAppKey(String appKey) {
            // Forwards to setSdkKey, so the same space stripping applies; setAppSecret below does
            // the same for the secret.
            return setSdkKey(appKey);
        }

        @Deprecated
        public Builder setAppSecret(String appSecret) {
            return setSdkSecret(appSecret);
        }

        public FinAppConfig build() {
            // Each call returns a new FinAppConfig, but configs from one builder share its
            // collection and UIConfig objects.
            return new FinAppConfig(this);
        }
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getSdkFingerprint() {
        return sdkFingerprint;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getApiPrefix() {
        return apiPrefix;
    }

    public String getSdkSecret() {
        return sdkSecret;
    }

    @Deprecated
    public String getUserId() {
        return userId;
    }

    @Deprecated
    public String getJwt() {
        return jwt;
    }

    @Deprecated
    public String getAccessToken() {
        return accessToken;
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    @Deprecated
    public boolean isGlideWithJWT() {
        return isGlideWithJWT;
    }

    public UIConfig getUiConfig() {
        return uiConfig;
    }

    public Map<String, Object> getApmExtendInfo() {
        return apmExtendInfo;
    }

    public String getEncryptionType() {
        // Re-checks on read because the public field can be assigned directly. An unsupported
        // value is overwritten with MD5 in the field itself, so this getter also writes.
        if (!ENCRYPTION_TYPE_MD5.equals(encryptionType)
                && !ENCRYPTION_TYPE_SM.equals(encryptionType)) {
            encryptionType = ENCRYPTION_TYPE_MD5;
        }

        return encryptionType;
    }

    public boolean isDisableRequestPermissions() {
        return disableRequestPermissions;
    }

    public List<String> getNeedToRemoveCookiesDomains() {
        return needToRemoveCookiesDomains;
    }

    public boolean isDisableTbs() {
        return disableTbs;
    }

    public String getCustomWebViewUserAgent() {
        return customWebViewUserAgent;
    }
}
