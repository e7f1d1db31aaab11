/*
 * Holds 13 String fields with a getter and setter each and no logic. Times, prices and ids are
 * stored as received text, so any parsing, comparison or formatting happens in the caller.
 */
package com.quarario.bean;

public class FlowerRedBean {
	
	private String status;//状态
	
	/**
	 * begin_time and end_time are unrelated Strings; nothing checks that one comes before the
	 * other.
	 */
	private String begin_time;
	
	private String prefer_type;
	
	private String prefer_no;
	
	private String use_type;
	
	/**
	 * The field and its accessors use this exact spelling, so any code that maps by property name
	 * must use it too.
	 */
	private String soure;
	
	/**
	 * price and term_price are text, so arithmetic needs parsing first, and a non-numeric value
	 * fails there, not here.
	 */
	private String price;
	
	private String store_id;
	
	private String use_time;
	
	private String term;
	
	private String term_price;
	
	private String end_time;
	
	/**
	 * A free-form identifier with no format checks.
	 */
	private String uniqueid;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getPrefer_type() {
		return prefer_type;
	}

	public void setPrefer_type(String prefer_type) {
		this.prefer_type = prefer_type;
	}

	public String getPrefer_no() {
		return prefer_no;
	}

	public void setPrefer_no(String prefer_no) {
		this.prefer_no = prefer_no;
	}

	public String getUse_type() {
		return use_type;
	}

	public void setUse_type(String use_type) {
		this.use_type = use_type;
	}

	public String getSoure() {
		return soure;
	}

	public void setSoure(String soure) {
		this.soure = soure;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getUse_time() {
		return use_time;
	}

	public void setUse_time(String use_time) {
		this.use_time = use_time;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getTerm_price() {
		return term_price;
	}

	public void setTerm_price(String term_price) {
		this.term_price = term_price;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getUniqueid() {
		return uniqueid;
	}

	public void setUniqueid(String uniqueid) {
		this.uniqueid = uniqueid;
	}
	
	

}
