/*
 * Holds one push list entry as public strings, each with a static key string; unlike PushContent
 * it has an image flag and no colour or label-name fields.
 */
package com.belnovex.android.dataset;

public class PushList {
	/* PushList */
	public String msgTag;
	public String date;
	public String title;
	public String content;
	public String opened;
	public String link;
	public String mode;
	public String imgCheck;
	public String imgUrl;
	public static String PUSHLIST = "pushList";
	public static String MSGTAG = "msgTag";
	public static String DATE = "date";
	public static String TITLE = "title";
	public static String CONTENT = "content";
	public static String OPENED = "opened";
	public static String LINK = "link";
	public static String MODE = "mode";
	/**
	 * The image flag goes under image_yn, and CODE names a code_yn key with no field here.
	 */
	public static String IMGCHECK = "image_yn";
	public static String IMGURL = "imgUrl";
	public static String CODE = "code_yn";

	public String labelCode;
	public static String LABELCODE = "lcode";
	
	/**
	 * Every field starts empty, not null.
	 */
	public PushList() {
		this.msgTag = "";
		this.date = "";		
		this.title = "";
		this.content = "";
		this.opened = "";
		this.link = "";
		this.mode = "";
		this.imgCheck = "";
		this.imgUrl = "";
		this.labelCode = "";
	}
}
