package com.quarario.bean;

import java.io.Serializable;

/**
 * One value of a filter group (prop_value of /goods-categories/{id}/props/), filled by Gson:
 * props is the group's prop id, id the value's id, aliasname its label.
 */
public class SrceenBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private int props;

	private String aliasname;

	public int getId() {
		return id;
	}

	public int getProps() {
		return props;
	}

	public String getAliasname() {
		return aliasname;
	}

}
