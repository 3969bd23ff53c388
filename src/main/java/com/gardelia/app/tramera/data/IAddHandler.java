/*
 * Declares one generic add taking a record and returning an int.
 */
package com.gardelia.app.tramera.data;

public interface IAddHandler {

	public <T> int add(T record)  ;
}
