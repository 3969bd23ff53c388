/*
 * Holds a list of province configurations behind a getter and setter. The list stays null until it
 * is set.
 */
package com.gardelia.app.cheshouye.car;

import java.util.ArrayList;

public class ProvinceConfigQueryResult {

    private ArrayList<ProvinceConfig> configs;

    public ArrayList<ProvinceConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(ArrayList<ProvinceConfig> configs) {
        this.configs = configs;
    }

    public ProvinceConfigQueryResult() {
    }

}
