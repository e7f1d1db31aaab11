/*
 * Holds one product record for serialization: id, name, SKU number, a single property key and
 * value, image, quantities and a sale flag, plus a list of Price offers and a list of Props. It
 * has only getters, setters and a toString, with no derived values. Any list field may be null
 * until its setter runs.
 */
package com.quarario.bean;

import java.io.Serializable;
import java.util.List;

public class ProductName implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable across builds with compatible fields.
	 */
	private static final long serialVersionUID = 1L;
	// 商品id
	private int id;
	// 商品姓名
	private String goods_name;
	// 商品编号
	private String sku_no;
	/**
	 * One key/value pair held directly, besides the fuller mProps list.
	 */
	private String prop_key;
	private String prop_value;
	// 图片
	private String image;
	// 商品规格
	private int standard_number;
	/**
	 * The boolean accessor is named isIs_no_sale because the field name already starts with "is".
	 */
	private boolean is_no_sale;
	private int goods;
	// 价格
	private List<Price> Price;

	private String unit_name;//商品的规格

	private List<Props> mProps;

	public List<Props> getmProps() {
		return mProps;
	}

	public void setmProps(List<Props> mProps) {
		this.mProps = mProps;
	}

	public String getUnit_name() {
		return unit_name;
	}

	public void setUnit_name(String unit_name) {
		this.unit_name = unit_name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getSku_no() {
		return sku_no;
	}

	public void setSku_no(String sku_no) {
		this.sku_no = sku_no;
	}

	public String getProp_key() {
		return prop_key;
	}

	public void setProp_key(String prop_key) {
		this.prop_key = prop_key;
	}

	public String getProp_value() {
		return prop_value;
	}

	public void setProp_value(String prop_value) {
		this.prop_value = prop_value;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getStandard_number() {
		return standard_number;
	}

	public void setStandard_number(int standard_number) {
		this.standard_number = standard_number;
	}

	public boolean isIs_no_sale() {
		return is_no_sale;
	}

	public void setIs_no_sale(boolean is_no_sale) {
		this.is_no_sale = is_no_sale;
	}

	public int getGoods() {
		return goods;
	}

	public void setGoods(int goods) {
		this.goods = goods;
	}

	public List<Price> getPrice() {
		return Price;
	}

	/**
	 * The field is named Price like its element type; in this assignment the name refers to the
	 * field.
	 */
	public void setPrice(List<Price> price) {
		Price = price;
	}

	/**
	 * Leaves out unit_name and mProps; Price shows through the list's own toString.
	 */
	@Override
	public String toString() {
		return "ProductName [id=" + id + ", goods_name=" + goods_name
				+ ", sku_no=" + sku_no + ", prop_key=" + prop_key
				+ ", prop_value=" + prop_value + ", image=" + image
				+ ", standard_number=" + standard_number + ", is_no_sale="
				+ is_no_sale + ", goods=" + goods + ", Price=" + Price + "]";
	}
}
