/*
 * Extends CarViolence with a query time, car, province name and a uid that is the MD5 of the car
 * followed by the occurrence date. Each path that changes either input (the copy constructor,
 * setCar and setOccur_date) recomputes uid, so it stays in step with both.
 */
package com.gardelia.app.tramera.data;

import com.gardelia.app.cheshouye.car.CarViolence;
import com.gardelia.util.Utils;

import java.sql.Timestamp;
import java.util.Calendar;

public class CarViolenceEx extends CarViolence {
	private static final long serialVersionUID = -1058723377835737915L;

	/**
	 * Set to the creation time only by the no-argument constructor; the copy constructor leaves it
	 * null.
	 */
	private Timestamp query_time;
	
	private String car;
	
	private String uid;
	
	private String provinceName;
	
	public CarViolenceEx(){
		query_time=new Timestamp(Calendar.getInstance().getTimeInMillis());
	}

	public CarViolenceEx(CarViolence c)
	{
		this.id=c.getId();
		this.car_id=c.getCar_id();
		this.status=c.getStatus();
		this.fen=c.getFen();
		this.officer=c.getOfficer();
		this.occur_date=c.getOccur_date();
		this.occur_area=c.getOccur_area();
		this.city_id=c.getCity_id();
		this.province_id=c.getProvince_id();
		this.code=c.getCode();
		this.info=c.getInfo();
		this.money=c.getMoney();
		this.archive=c.getArchive();
		this.city_name=c.getCity_name();
		updateUid();
	}

	public String getUid() {
		return uid;
	}

	@Override
	public void setOccur_date(String occur_date) {
		super.setOccur_date(occur_date);
		updateUid();
	}

	public Timestamp getQuery_time() {
		return query_time;
	}

	public void setQuery_time(Timestamp query_time) {
		this.query_time = query_time;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
		updateUid();
	}
	
	private void updateUid()
	{
		// Example: car A1 and occurrence date D hash the string A1D.
		this.uid=Utils.md5(car+this.getOccur_date());
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
