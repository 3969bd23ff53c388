/*
 * Binds RpcResult to Integer, giving Jackson a concrete class to read into.
 */
package com.gardelia.app.tramera.common;

public class IntegerRpcResult extends RpcResult<Integer> {

}
