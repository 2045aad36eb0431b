/*
 * Holds a tag and its date as public strings, both starting empty, with static key names.
 */
package com.belnovex.android.dataset;

public class TagList {
	/* TagList */
	public String date;
	public String tag;
	public static String TAGLIST = "tagList";
	public static String DATE = "date";
	public static String TAG = "tag";

	public TagList() {
		this.date = "";
		this.tag = "";
	}
}
