/*
 * Holds one order line item as six Strings with getters and setters; quantity and price are text
 * that callers must parse before doing any arithmetic.
 */
package com.quarario.bean;

public class OrderChild {
	
	/**
	 * Stored as text; it is not multiplied by merch_qty anywhere in this class.
	 */
	private String curr_price ;
	
	private String merch_qty  ;
	
	private String merch_desc ;
	
	/**
	 * Uses the same field name as OrderDetail.order_no, but nothing here sets or checks it against
	 * a parent order.
	 */
	private String order_no   ;
	
	private String merch_name ;
	
	private String merch_image;

	public String getCurr_price() {
		return curr_price;
	}

	public void setCurr_price(String curr_price) {
		this.curr_price = curr_price;
	}

	public String getMerch_qty() {
		return merch_qty;
	}

	public void setMerch_qty(String merch_qty) {
		this.merch_qty = merch_qty;
	}

	public String getMerch_desc() {
		return merch_desc;
	}

	public void setMerch_desc(String merch_desc) {
		this.merch_desc = merch_desc;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getMerch_name() {
		return merch_name;
	}

	public void setMerch_name(String merch_name) {
		this.merch_name = merch_name;
	}

	public String getMerch_image() {
		return merch_image;
	}

	public void setMerch_image(String merch_image) {
		this.merch_image = merch_image;
	}
	
	

}
