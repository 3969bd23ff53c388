/*
 * Binds RpcResult to Object for replies whose data type is left open.
 */
package com.gardelia.app.tramera.common;

public class ObjectRpcResult extends RpcResult<Object> {
	
}
