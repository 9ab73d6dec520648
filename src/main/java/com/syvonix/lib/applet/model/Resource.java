/*
 * Plain data holder for one downloadable resource: Gson fills the public fields from the JSON keys
 * named in each @SerializedName, and Serializable lets the whole object be serialized as is. The
 * getters and setters read and write the same public fields, so either route sees the same values.
 */
package com.syvonix.lib.applet.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Resource implements Serializable{
    //资源版本
    @SerializedName("version")
    public String version;
    //对应使用的哈希算法名称
    @SerializedName("algorithm")
    public String algorithm;
    //哈希值
    @SerializedName("hash")
    public String hash;
    //资源的下载地址
    @SerializedName("url")
    public String url;
    //meta id
    @SerializedName("meta_id")
    public String meta_id;
    //资源类型
    @SerializedName("res_type")
    public int res_type;

    /**
     * The getter and setter names follow the JSON key spelling rather than camel case.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMeta_id() {
        return meta_id;
    }

    public void setMeta_id(String meta_id) {
        this.meta_id = meta_id;
    }

    /**
     * res_type is a primitive int, so it reads 0 when the key is absent and never null.
     */
    public int getRes_type() {
        return res_type;
    }

    public void setRes_type(int res_type) {
        this.res_type = res_type;
    }
}
