package com.quarario.bean;

/**
 * The signed-in member's profile (/member-info/{id}/), filled by Gson. Every new instance, also
 * the one Gson makes, becomes the one getInstance returns, so the last profile read is the one
 * the screens show.
 */
public class UserInfo {

	private static UserInfo instance;

	private String userid;

	private String nmoney;

	private String portrait;

	private String uniqueid;

	private String real_name;

	private String gender;

	private String birthday;

	public UserInfo() {
		instance = this;
	}

	public static UserInfo getInstance() {
		return instance == null ? new UserInfo() : instance;
	}

	public String getUserid() {
		return userid;
	}

	public String getNmoney() {
		return nmoney;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getUniqueid() {
		return uniqueid;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

}
