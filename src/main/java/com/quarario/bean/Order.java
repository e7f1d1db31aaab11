/*
 * Holds one order's header fields and its child lines. Every field, prices and status included, is
 * text, so any sum needs parsing first.
 */
package com.quarario.bean;

import java.util.List;

/**
 * One order of the order list, with its lines in mList. Prices and status are strings.
 */
public class Order {

	/**
	 * order_no is the only key held; this class has no separate numeric id.
	 */
	private String order_no;

	private String status;

	private String datetime;

	/**
	 * payment_price and addon_price are kept apart; nothing here adds them.
	 */
	private String payment_price;

	private String addon_price;

	private String to_florist_name;

	/**
	 * Null until setmList is called; the getter returns this same list, not a copy.
	 */
	private List<OrderChild> mList;

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getPayment_price() {
		return payment_price;
	}

	public void setPayment_price(String payment_price) {
		this.payment_price = payment_price;
	}

	public String getAddon_price() {
		return addon_price;
	}

	public void setAddon_price(String addon_price) {
		this.addon_price = addon_price;
	}

	public String getTo_florist_name() {
		return to_florist_name;
	}

	public void setTo_florist_name(String to_florist_name) {
		this.to_florist_name = to_florist_name;
	}

	public List<OrderChild> getmList() {
		return mList;
	}

	public void setmList(List<OrderChild> mList) {
		this.mList = mList;
	}

}
