/*
 * Holds one supplier's price and stock for a SKU at a location. It is Serializable, so an offer
 * can go whole into an Intent or Bundle; id can be set but not read.
 */
package com.quarario.bean;

import java.io.Serializable;

/**
 * One supplier's offer of a SKU in a city (price_list of /goods/search/).
 */
public class Price implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private int location;

	/**
	 * A double, unlike the text prices of ShopCart and Order, so it compares directly but can show
	 * binary rounding, as in 0.1 + 0.2.
	 */
	private double price;

	private int sku;

	private int stocks;

	private int supplier;

	private String supplier_name;

	public void setId(int id) {
		this.id = id;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getSku() {
		return sku;
	}

	public void setSku(int sku) {
		this.sku = sku;
	}

	public int getStocks() {
		return stocks;
	}

	public void setStocks(int stocks) {
		this.stocks = stocks;
	}

	public int getSupplier() {
		return supplier;
	}

	public void setSupplier(int supplier) {
		this.supplier = supplier;
	}

	public String getSupplier_name() {
		return supplier_name;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}

}
