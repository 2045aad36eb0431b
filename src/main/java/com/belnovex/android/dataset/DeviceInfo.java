/*
 * Holds one device's descriptive values as public string fields, with static strings naming the
 * key for each value plus an info list key; callers read and set the fields directly.
 */
package com.belnovex.android.dataset;

public class DeviceInfo {
	public String appkey;
	public String device_type;
	public String activity;
	public String ad_activity;
	public String identity;
	public String timezone;
	public String osver;
	public String appintver;
	public String appver;
	public String country;
	public static String DEVICEINFO_LIST = "info";
	/**
	 * The key here is appid while the field is appkey, so key strings cannot be derived from field
	 * names.
	 */
	public static String APPKEY = "appid";
	public static String DEVICE_TYPE = "device_type";
	public static String ACTIVITY = "activity";
	public static String AD_ACTIVITY = "ad_activity";
	public static String IDENTITY = "identity";
	public static String TIMEZONE = "timezone";
	public static String OSVER = "osver";
	public static String VERCODE = "appintver";
	public static String VERNAME = "appver";
	public static String COUNTRY = "country";
	
	/**
	 * Every field starts as an empty string rather than null.
	 */
	public DeviceInfo() {
		this.appkey = "";
		this.device_type = "";
		this.activity = "";
		this.ad_activity = "";
		this.identity = "";
		this.timezone = "";
		this.osver = "";
		this.appintver = "";
		this.appver = "";
		this.country = "";
	}
}
