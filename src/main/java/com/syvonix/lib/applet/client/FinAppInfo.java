/*
 * Holds the descriptive and launch data of one mini program as public fields with matching getters
 * and setters, so callers may read or write either way. A nested StartParams value groups the page
 * URL, launch parameters, scene and optional referrer JSON, compares and hashes by all four, and
 * can copy itself through deepCopy. Every setter stores its argument directly, with no checks.
 */
package com.syvonix.lib.applet.client;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Objects;

/**
 * Silences unused-member and weaker-access inspections for the public fields and accessors of this
 * class.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class FinAppInfo {

    public String appId;//小程序id
    public String appTitle;//小程序名称
    public String appAvatar;//小程序头像地址
    public String appPath;
    public String appDescription;//小程序的描述
    public String appGroup;
    public String appVersion;//小程序的版本
    public String appThumbnail;
    public String appTag;//小程序的标签
    public String appVersionDescription;
    public String fromAppId;
    // Read through isGrayVersion() and written through setGrayVersion(), not a get/set pair that
    // repeats the field name.
    public boolean isGrayVersion;
    // Holds whatever map setInfo receives, by reference; it stays null until set.
    public Map<String, Object> info;
    public StartParams startParams;//启动参数
    public String groupName;
    public String userId;
    // Starts at -1, so a value of -1 means setSequence has not been called or was given -1.
    public int sequence = -1;

    public String getAppId() {
        return this.appId;
    }

    public String getAppTitle() {
        return this.appTitle;
    }

    public String getAppAvatar() {
        return this.appAvatar;
    }

    public String getAppPath() {
        return this.appPath;
    }

    public String getAppDescription() {
        return this.appDescription;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public boolean isGrayVersion() {
        return this.isGrayVersion;
    }

    public String getAppGroup() {
        return this.appGroup;
    }

    public String getAppThumbnail() {
        return this.appThumbnail;
    }

    public String getAppVersionDescription() {
        return this.appVersionDescription;
    }

    public Map<String, Object> getInfo() {
        return this.info;
    }

    public String getAppTag() {
        return this.appTag;
    }

    public StartParams getStartParams() {
        return this.startParams;
    }

    public String getFromAppId() {
        return this.fromAppId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getUserId() {
        return this.userId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setAppAvatar(String appAvatar) {
        this.appAvatar = appAvatar;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setGrayVersion(boolean grayVersion) {
        this.isGrayVersion = grayVersion;
    }

    public void setAppGroup(String appGroup) {
        this.appGroup = appGroup;
    }

    public void setAppThumbnail(String appThumbnail) {
        this.appThumbnail = appThumbnail;
    }

    public void setAppTag(String appTag) {
        this.appTag = appTag;
    }

    public void setAppVersionDescription(String appVersionDescription) {
        this.appVersionDescription = appVersionDescription;
    }

    public void setFromAppId(String fromAppId) {
        this.fromAppId = fromAppId;
    }

    public void setInfo(Map<String, Object> info) {
        this.info = info;
    }

    public void setStartParams(StartParams startParams) {
        this.startParams = startParams;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public static class StartParams {
        public String pageURL;
        public String launchParams;
        public String scene;
        public JsonObject referrerInfo;

        /**
         * Leaves referrerInfo null; two instances built this way from equal strings are equal.
         */
        public StartParams(String pageURL, String launchParams, String scene) {
            this.pageURL = pageURL;
            this.launchParams = launchParams;
            this.scene = scene;
        }

        public StartParams(String pageURL, String launchParams, String scene, JsonObject referrerInfo) {
            this.pageURL = pageURL;
            this.launchParams = launchParams;
            this.scene = scene;
            this.referrerInfo = referrerInfo;
        }

        /**
         * Copies the three strings, which are immutable, but passes the same referrerInfo object,
         * so the copy and the original share one JsonObject and each sees changes made through the
         * other.
         */
        public StartParams deepCopy() {
            return new StartParams(pageURL, launchParams, scene, referrerInfo);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Exact class match, so an instance of a subclass is never equal to a StartParams.
            if (o == null || StartParams.class != o.getClass()) return false;
            StartParams that = (StartParams) o;
            // True only when all four fields match; Objects.equals treats two nulls as equal, so
            // two instances with pageURL null and the other fields equal compare as equal.
            return !(!Objects.equals(pageURL, that.pageURL) ||
                    !Objects.equals(launchParams, that.launchParams) ||
                    !Objects.equals(scene, that.scene) ||
                    !Objects.equals(referrerInfo, that.referrerInfo));
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares, keeping equal instances at equal
            // hashes.
            return Objects.hash(pageURL, launchParams, scene, referrerInfo);
        }
    }

}
