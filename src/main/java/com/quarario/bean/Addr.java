/*
 * Holds one address record for serialization: 18 String fields with a getter and setter each, and
 * a toString that prints every field. It has no validation or parsing, so ids, flags and postcodes
 * stay as text, and callers convert them.
 */
package com.quarario.bean;

import java.io.Serializable;

public class Addr implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized forms readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String address;
	/**
	 * The id is kept as a String even when it holds digits, so callers compare it with equals, not
	 * ==.
	 */
	private String addr_id;
	private String phone_tel;
	/**
	 * Each chinese_ field sits beside a plain field of the same level (country, province, city,
	 * town); both are set on their own, and nothing keeps them in step.
	 */
	private String chinese_country;
	private String region_id;
	private String phone_mob;
	private String chinese_province;
	private String consignee;
	/**
	 * Stored as raw text; no code here decides which value means the default address.
	 */
	private String default_flag;
	private String province;
	private String city;
	private String chinese_city;
	private String town;
	private String country;
	private String zipcode;
	private String chinese_town;
	/**
	 * Plain text owner id; it is not checked against any session value.
	 */
	private String user_id;
	/**
	 * Separate from region_id; the two are set independently.
	 */
	private String region_name;
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddr_id() {
		return addr_id;
	}
	public void setAddr_id(String addr_id) {
		this.addr_id = addr_id;
	}
	public String getPhone_tel() {
		return phone_tel;
	}
	public void setPhone_tel(String phone_tel) {
		this.phone_tel = phone_tel;
	}
	public String getChinese_country() {
		return chinese_country;
	}
	public void setChinese_country(String chinese_country) {
		this.chinese_country = chinese_country;
	}
	public String getRegion_id() {
		return region_id;
	}
	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}
	public String getPhone_mob() {
		return phone_mob;
	}
	public void setPhone_mob(String phone_mob) {
		this.phone_mob = phone_mob;
	}
	public String getChinese_province() {
		return chinese_province;
	}
	public void setChinese_province(String chinese_province) {
		this.chinese_province = chinese_province;
	}
	public String getConsignee() {
		return consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public String getDefault_flag() {
		return default_flag;
	}
	public void setDefault_flag(String default_flag) {
		this.default_flag = default_flag;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getChinese_city() {
		return chinese_city;
	}
	public void setChinese_city(String chinese_city) {
		this.chinese_city = chinese_city;
	}
	public String getTown() {
		return town;
	}
	public void setTown(String town) {
		this.town = town;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getZipcode() {
		return zipcode;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	public String getChinese_town() {
		return chinese_town;
	}
	public void setChinese_town(String chinese_town) {
		this.chinese_town = chinese_town;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getRegion_name() {
		return region_name;
	}
	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
	/**
	 * Concatenation prints "null" for unset fields instead of failing, so it is usable on partly
	 * filled records.
	 */
	@Override
	public String toString() {
		return "Addr [address=" + address + ", addr_id=" + addr_id
				+ ", phone_tel=" + phone_tel + ", chinese_country="
				+ chinese_country + ", region_id=" + region_id + ", phone_mob="
				+ phone_mob + ", chinese_province=" + chinese_province
				+ ", consignee=" + consignee + ", default_flag=" + default_flag
				+ ", province=" + province + ", city=" + city
				+ ", chinese_city=" + chinese_city + ", town=" + town
				+ ", country=" + country + ", zipcode=" + zipcode
				+ ", chinese_town=" + chinese_town + ", user_id=" + user_id
				+ ", region_name=" + region_name + "]";
	}

	
	
}
