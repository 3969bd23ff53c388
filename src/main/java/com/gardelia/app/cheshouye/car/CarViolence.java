/*
 * A plain bean: each field has a getter and setter and nothing is checked or derived. The fields
 * are protected, so a subclass can read them directly. Because serialVersionUID is fixed at 1, a
 * saved instance can be read back only while the field layout stays compatible. Changing that
 * number makes older saved instances fail to deserialize.
 */
package com.gardelia.app.cheshouye.car;

import java.io.Serializable;

/**
 * One violation as the violation service lists it. money is the fine in yuan, fen the points.
 */
public class CarViolence implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Numeric ids as the service sends them. Nothing here links car_id to a Car object.
     */
    protected int id;
    protected int car_id;
    /**
     * A String here, unlike the int status in CarViolenceQueryResultBasic. It is stored as text
     * and never compared.
     */
    protected String status;
    protected int fen;
    protected String officer;
    /**
     * Kept as text and never parsed into a date, so sorting or comparing needs a parse first.
     */
    protected String occur_date;
    protected String occur_area;
    protected int city_id;
    protected int province_id;
    protected String code;
    protected String info;
    /**
     * An int, so only whole yuan fit. A fine of 200 is stored as 200.
     */
    protected int money;
    protected String archive;
    protected String city_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCar_id() {
        return car_id;
    }

    public void setCar_id(int car_id) {
        this.car_id = car_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getFen() {
        return fen;
    }

    public void setFen(int fen) {
        this.fen = fen;
    }

    public String getOfficer() {
        return officer;
    }

    public void setOfficer(String officer) {
        this.officer = officer;
    }

    public String getOccur_date() {
        return occur_date;
    }

    public void setOccur_date(String occur_date) {
        this.occur_date = occur_date;
    }

    public String getOccur_area() {
        return occur_area;
    }

    public void setOccur_area(String occur_area) {
        this.occur_area = occur_area;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
}
