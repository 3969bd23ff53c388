package com.gardelia.app.cheshouye.car;

import java.io.Serializable;

/**
 * The car to query: plate (hphm), frame number (classno), engine number, registration number,
 * the city to query in and the car type code (2 for a small car). province and city are the
 * names shown to the user.
 */
public class Car implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hphm;
    private String classno;
    private String engineno;
    private String registno;
    private int city_id;
    private int car_type;
    private String province;
    private String city;

    public String getHphm() {
        return hphm;
    }

    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public String getClassno() {
        return classno;
    }

    public void setClassno(String classno) {
        this.classno = classno;
    }

    public String getEngineno() {
        return engineno;
    }

    public void setEngineno(String engineno) {
        this.engineno = engineno;
    }

    public String getRegistno() {
        return registno;
    }

    public void setRegistno(String registno) {
        this.registno = registno;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getCar_type() {
        return car_type;
    }

    public void setCar_type(int car_type) {
        this.car_type = car_type;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
