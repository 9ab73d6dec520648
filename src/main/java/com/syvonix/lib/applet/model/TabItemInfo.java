/*
 * Mutable holder for one tab bar entry's page path, icons, label and colours; every field is
 * public and starts null.
 */
package com.syvonix.lib.applet.model;

public class TabItemInfo {

    public static final String DEFAULT_PAGE_PATH = "fin_applet_default_page_path";
    public static final String DEFAULT_ICON_PATH = "fin_applet_default_icon_path";

    public String pagePath;
    public String iconPath;
    public String selectedIconPath;
    public String text;
    public String color;
    public String selectedColor;
}
