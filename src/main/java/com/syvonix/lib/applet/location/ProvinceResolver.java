package com.syvonix.lib.applet.location;

/**
 * Picks the province out of a reverse-geocoded address (the address lines LocationHelper's
 * reverseGeocode joins), for the province reported with an applet start.
 */
public final class ProvinceResolver {

    private static final String[] PROVINCES = {
            "北京", "天津", "上海", "重庆", "河北", "山西", "辽宁", "吉林", "黑龙江", "江苏", "浙江",
            "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "海南", "四川", "贵州",
            "云南", "陕西", "甘肃", "青海", "台湾", "内蒙古", "广西", "西藏", "宁夏", "新疆", "香港", "澳门"
    };

    private ProvinceResolver() {
    }

    /**
     * The province named first in the address, or null for a null address or one naming none.
     */
    public static String resolve(String address) {
        if (address == null) {
            return null;
        }
        String province = null;
        int first = Integer.MAX_VALUE;
        for (String name : PROVINCES) {
            int index = address.indexOf(name);
            if (index >= 0 && index < first) {
                first = index;
                province = name;
            }
        }
        return province;
    }
}
