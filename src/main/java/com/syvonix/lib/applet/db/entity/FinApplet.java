/*
 * Mutable record of one applet, stored and loaded through the FinAppletDao that DaoSession
 * registers for it. Each value sits in a public field that can also be reached through a plain
 * getter and setter pair. It can be filled all at once by the full constructor or field by field
 * after the no-argument constructor.
 */
package com.syvonix.lib.applet.db.entity;

import java.util.List;
import java.util.Map;

public class FinApplet {
    public static final String INFO_MAP_KEY_FIN_STORE_APP = "finStoreApp";
    /**
     * The fields are public, so code can write them directly and skip the setters. No checks or
     * conversions run on either path.
     */
    public List<String> appType;
    public String description;
    public String developer;
    public String fileMd5;
    public String group;
    public String groupName;
    public String icon;
    public String id;
    public boolean inGrayRelease;
    /**
     * The values are typed Object, so callers must cast what they read out of this map.
     */
    public Map<String, Object> info;
    public String name;
    public int numberUsed;
    public List<String> osType;
    public String path;
    public int sequence;
    public String state;
    public String tag;
    public String thumbnail;
    public long timeLastUsed;
    public String type;
    public String url;
    public String version;
    public String versionDescription;

    /**
     * Leaves every String, List and Map field null, the int and long fields 0, and inGrayRelease
     * false. Callers must set what they need before using the object.
     */
    public FinApplet() {
    }

    /**
     * The arguments are matched by position, in an order that differs from the field declarations.
     * Many neighbouring parameters are Strings, so swapping two of them still compiles and
     * silently stores values in the wrong fields.
     */
    public FinApplet(String id, String name, String type, String icon, String description, String url, String developer, String groupName, String state, String path, String version, String versionDescription, int sequence, boolean inGrayRelease, String tag, String thumbnail, String group, String fileMd5, List<String> osType, List<String> appType, Map<String, Object> info, long timeLastUsed, int numberUsed) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.icon = icon;
        this.description = description;
        this.url = url;
        this.developer = developer;
        this.groupName = groupName;
        this.state = state;
        this.path = path;
        this.version = version;
        this.versionDescription = versionDescription;
        this.sequence = sequence;
        this.inGrayRelease = inGrayRelease;
        this.tag = tag;
        this.thumbnail = thumbnail;
        this.group = group;
        this.fileMd5 = fileMd5;
        this.osType = osType;
        this.appType = appType;
        this.info = info;
        this.timeLastUsed = timeLastUsed;
        this.numberUsed = numberUsed;
    }

    /**
     * The list and map getters return the stored objects themselves, so any change made through
     * them changes this entity.
     */
    public List<String> getAppType() {
        return this.appType;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDeveloper() {
        return this.developer;
    }

    public String getFileMd5() {
        return this.fileMd5;
    }

    public String getGroup() {
        return this.group;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Named with get rather than is, but it still returns the primitive boolean field.
     */
    public boolean getInGrayRelease() {
        return this.inGrayRelease;
    }

    public Map<String, Object> getInfo() {
        return this.info;
    }

    public String getName() {
        return this.name;
    }

    public int getNumberUsed() {
        return this.numberUsed;
    }

    public List<String> getOsType() {
        return this.osType;
    }

    public String getPath() {
        return this.path;
    }

    public int getSequence() {
        return this.sequence;
    }

    public String getState() {
        return this.state;
    }

    public String getTag() {
        return this.tag;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public long getTimeLastUsed() {
        return this.timeLastUsed;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVersion() {
        return this.version;
    }

    public String getVersionDescription() {
        return this.versionDescription;
    }

    /**
     * The setters store the reference they are given, so a list or map changed later by the caller
     * also changes this entity.
     */
    public void setAppType(List<String> appType) {
        this.appType = appType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInGrayRelease(boolean inGrayRelease) {
        this.inGrayRelease = inGrayRelease;
    }

    public void setInfo(Map<String, Object> info) {
        this.info = info;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberUsed(int numberUsed) {
        this.numberUsed = numberUsed;
    }

    public void setOsType(List<String> osType) {
        this.osType = osType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Takes a long, while numberUsed and sequence are ints. Keep these types in line with how the
     * DAO stores each column.
     */
    public void setTimeLastUsed(long timeLastUsed) {
        this.timeLastUsed = timeLastUsed;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionDescription(String versionDescription) {
        this.versionDescription = versionDescription;
    }
}
