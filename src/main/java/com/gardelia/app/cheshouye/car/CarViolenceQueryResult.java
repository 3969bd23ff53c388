/*
 * Extends the basic violation query result with a list of past violations, stored by reference
 * through its getter and setter.
 */
package com.gardelia.app.cheshouye.car;

import java.util.ArrayList;

public class CarViolenceQueryResult extends CarViolenceQueryResultBasic {

    private static final long serialVersionUID = -2081122377971908197L;

    private ArrayList<CarViolence> historys;

    public ArrayList<CarViolence> getHistorys() {
        return historys;
    }

    public void setHistorys(ArrayList<CarViolence> historys) {
        this.historys = historys;
    }
}
