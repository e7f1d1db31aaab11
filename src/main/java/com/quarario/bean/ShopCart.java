/*
 * Holds one cart line: the SKU, its supplier, the quantity, the price and the SKU's Props.
 * user_id, is_origin and date_created are set-only.
 */
package com.quarario.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One cart line of /cart/ (a SKU from one supplier), with the SKU's properties in list.
 * Serializable so the lines can travel to the order confirmation.
 */
public class ShopCart implements Serializable {

	/**
	 * Serialized copies stay readable only while this is unchanged at 1L.
	 */
	private static final long serialVersionUID = 1L;

	private int id;

	private long user_id;

	private int sku_id;

	private String sku_name;

	private int supplier_id;

	private int number;

	/**
	 * The price is text while number is an int, so a line total needs the price parsed before it
	 * is multiplied by number.
	 */
	private String price;

	private int is_origin;

	private String date_created;

	/**
	 * Null until setList is called; the getter hands back this same list.
	 */
	private List<Props> list;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public int getSku_id() {
		return sku_id;
	}

	public void setSku_id(int sku_id) {
		this.sku_id = sku_id;
	}

	public String getSku_name() {
		return sku_name;
	}

	public void setSku_name(String sku_name) {
		this.sku_name = sku_name;
	}

	public int getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(int supplier_id) {
		this.supplier_id = supplier_id;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setIs_origin(int is_origin) {
		this.is_origin = is_origin;
	}

	public void setDate_created(String date_created) {
		this.date_created = date_created;
	}

	public List<Props> getList() {
		return list;
	}

	public void setList(List<Props> list) {
		this.list = list;
	}

}
