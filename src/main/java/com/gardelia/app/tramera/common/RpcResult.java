package com.gardelia.app.tramera.common;

/**
 * The server's answer: result is "OK" on success, otherwise hint says why; data is the payload.
 */
public class RpcResult<T> {

	private String result;
	private String hint;
	private T data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
