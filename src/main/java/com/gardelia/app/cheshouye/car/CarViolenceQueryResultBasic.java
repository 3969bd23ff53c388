package com.gardelia.app.cheshouye.car;

import java.io.Serializable;

/**
 * The totals of a query. status is written with the rest, so a saved result can be parsed
 * again by its status.
 */
public class CarViolenceQueryResultBasic implements Serializable {

    private static final long serialVersionUID = 1L;

    private int status;
    private int count;
    private int total_money;
    private int total_score;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotal_money() {
        return total_money;
    }

    public void setTotal_money(int total_money) {
        this.total_money = total_money;
    }

    public int getTotal_score() {
        return total_score;
    }

    public void setTotal_score(int total_score) {
        this.total_score = total_score;
    }
}
