/*
 * Holds one named property description together with its list of SrceenBean entries, as a
 * serializable value object. Every field is set and read only through plain getters and setters
 * that store or return the value as given, with no checks, defaults or derived values. Unset
 * booleans read false, unset ints read 0, and unset strings and the list read null.
 */
package com.quarario.bean;

import java.io.Serializable;
import java.util.List;

public class SrceenName implements Serializable {

	/**
	 * Java serialization compares this value when reading an instance back, so it has to change
	 * whenever the field layout changes in an incompatible way.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * The boolean flags here and below start as false and change only through their setters.
	 */
	private boolean is_key_prop;
	private boolean is_sale_prop;
	private boolean is_color_prop;
	private boolean is_enum_prop;
	private boolean is_input_prop;
	private boolean must;
	private boolean multi;
	private boolean visible;
	private String type;
	private String name;
	/**
	 * Nothing in this class orders by this value; it is only stored and returned.
	 */
	private int sort_order;
	private String status;
	private String category;
	/**
	 * The setter stores the list it is given, not a copy, so later changes to that list show
	 * through getSrceen.
	 */
	private List<SrceenBean> srceen;
	
	
	public List<SrceenBean> getSrceen() {
		return srceen;
	}
	public void setSrceen(List<SrceenBean> srceen) {
		this.srceen = srceen;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public boolean isIs_key_prop() {
		return is_key_prop;
	}
	public void setIs_key_prop(boolean is_key_prop) {
		this.is_key_prop = is_key_prop;
	}
	public boolean isIs_sale_prop() {
		return is_sale_prop;
	}
	public void setIs_sale_prop(boolean is_sale_prop) {
		this.is_sale_prop = is_sale_prop;
	}
	public boolean isIs_color_prop() {
		return is_color_prop;
	}
	public void setIs_color_prop(boolean is_color_prop) {
		this.is_color_prop = is_color_prop;
	}
	public boolean isIs_enum_prop() {
		return is_enum_prop;
	}
	public void setIs_enum_prop(boolean is_enum_prop) {
		this.is_enum_prop = is_enum_prop;
	}
	public boolean isIs_input_prop() {
		return is_input_prop;
	}
	public void setIs_input_prop(boolean is_input_prop) {
		this.is_input_prop = is_input_prop;
	}
	public boolean isMust() {
		return must;
	}
	public void setMust(boolean must) {
		this.must = must;
	}
	public boolean isMulti() {
		return multi;
	}
	public void setMulti(boolean multi) {
		this.multi = multi;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSort_order() {
		return sort_order;
	}
	public void setSort_order(int sort_order) {
		this.sort_order = sort_order;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	@Override
	public String toString() {
		// The srceen list is left out, so printing an instance never walks its nested entries.
		return "SrceenName [id=" + id + ", is_key_prop=" + is_key_prop + ", is_sale_prop=" + is_sale_prop
				+ ", is_color_prop=" + is_color_prop + ", is_enum_prop=" + is_enum_prop + ", is_input_prop="
				+ is_input_prop + ", must=" + must + ", multi=" + multi + ", visible=" + visible + ", type=" + type
				+ ", name=" + name + ", sort_order=" + sort_order + ", status=" + status + ", category=" + category
				+ "]";
	}
	
}
