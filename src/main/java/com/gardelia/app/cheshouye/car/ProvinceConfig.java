package com.gardelia.app.cheshouye.car;

import java.util.ArrayList;

/**
 * A province and the cities the violation service can query in.
 */
public class ProvinceConfig {

    /**
     * The one-character province prefixes of plate numbers.
     */
    public static final String[] PROVINCE_SHORT_NAMES = { "京", "津", "沪", "渝", "冀", "豫", "云",
            "辽", "黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕",
            "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼" };

    private String province_name;
    private ArrayList<CityConfig> citys;

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public ArrayList<CityConfig> getCitys() {
        return citys;
    }

    public void setCitys(ArrayList<CityConfig> citys) {
        this.citys = citys;
    }

    /**
     * The name, as a spinner shows it.
     */
    @Override
    public String toString() {
        return province_name;
    }
}
