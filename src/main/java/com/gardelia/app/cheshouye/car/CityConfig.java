package com.gardelia.app.cheshouye.car;

/**
 * A city the violation service can query in. engineno and classno tell which numbers a query
 * needs: 0 none, -1 the full number, n > 0 its last n characters.
 */
public class CityConfig {

    private int city_id;
    private String city_name;
    private int engineno;
    private int classno;

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public int getEngineno() {
        return engineno;
    }

    public void setEngineno(int engineno) {
        this.engineno = engineno;
    }

    public int getClassno() {
        return classno;
    }

    public void setClassno(int classno) {
        this.classno = classno;
    }

    /**
     * The name, as a spinner shows it.
     */
    @Override
    public String toString() {
        return city_name;
    }
}
