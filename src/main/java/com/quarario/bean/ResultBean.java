package com.quarario.bean;

/**
 * One HTTP answer: code is the status, -1 when no answer came; result is the body.
 */
public class ResultBean {

	private int code;

	private String result;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
