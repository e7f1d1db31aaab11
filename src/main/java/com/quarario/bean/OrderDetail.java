/*
 * Holds one order's header values as Strings plus an mList of OrderChild line items, each with a
 * plain getter and setter. No totals are computed: total_price, order_price, merch_price,
 * add_price and discount_price are stored as given and never checked against each other or against
 * the items.
 */
package com.quarario.bean;

import java.util.List;

public class OrderDetail {
	
	private String order_no;
	
	private String status;
	
	private String name;
	
	private String phone;
	
	private String addr_city;
	
	/**
	 * Kept as text like every other header field.
	 */
	private String addr_count;
	
	private String addr_detail;
	
	/**
	 * The price fields are separate Strings, and nothing derives one from another.
	 */
	private String total_price;
	
	private String add_price;
	
	private String discount_price;
	
	private String to_florist_id;
	
	private String order_price;
	
	/**
	 * Stored as text, without parsing or ordering.
	 */
	private String deadline;
	
	private String merch_price;

	/**
	 * Null until setmList is called; callers iterating it must handle that.
	 */
	private List<OrderChild> mList;

	public String getTo_florist_id() {
		return to_florist_id;
	}

	public void setTo_florist_id(String to_florist_id) {
		this.to_florist_id = to_florist_id;
	}

	public String getOrder_price() {
		return order_price;
	}

	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getMerch_price() {
		return merch_price;
	}

	public void setMerch_price(String merch_price) {
		this.merch_price = merch_price;
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddr_city() {
		return addr_city;
	}

	public void setAddr_city(String addr_city) {
		this.addr_city = addr_city;
	}

	public String getAddr_count() {
		return addr_count;
	}

	public void setAddr_count(String addr_count) {
		this.addr_count = addr_count;
	}

	public String getAddr_detail() {
		return addr_detail;
	}

	public void setAddr_detail(String addr_detail) {
		this.addr_detail = addr_detail;
	}

	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	public String getAdd_price() {
		return add_price;
	}

	public void setAdd_price(String add_price) {
		this.add_price = add_price;
	}

	public String getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(String discount_price) {
		this.discount_price = discount_price;
	}

	/**
	 * Returns the list reference itself, so changes made through it show in this object.
	 */
	public List<OrderChild> getmList() {
		return mList;
	}

	/**
	 * Stores the caller's list reference as given.
	 */
	public void setmList(List<OrderChild> mList) {
		this.mList = mList;
	}
	
	

	
	
	

}
