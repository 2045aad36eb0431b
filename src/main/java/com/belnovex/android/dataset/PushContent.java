/*
 * Holds one push message as public strings: its text, image, link, mode, colours and label. Each
 * field is paired with a static key string, and PUSHCONTENT names the key for the whole message.
 */
package com.belnovex.android.dataset;

public class PushContent {
	/* PushContent */
	public String msgTag;
	public String date;
	public String title;
	public String content;
	public String opened;
	public String imgUrl;
	public String link;
	public String mode;
	public String lngt_message;
	public static String PUSHCONTENT = "pushContent";
	public static String MSGTAG = "msgTag";
	public static String DATE = "date";
	public static String TITLE = "title";
	public static String CONTENT = "content";
	public static String OPENED = "opened";
	public static String IMGURL = "imgUrl";
	public static String LINK = "link";
	public static String MODE = "mode";
	public static String LNGT = "lngt_message";

	// Content Color
	public String bgColor;
	public String fontColor;
	/**
	 * These keys are lowercase, bgcolor and fontcolor, unlike the camel-case field names.
	 */
	public static String BG_COLOR = "bgcolor";
	public static String FONT_COLOR = "fontcolor";

	public String labelCode;
	public String labelName;
	public static String LABEL_CODE = "lcode";
	public static String LABEL_NAME = "label_name";


	/**
	 * All thirteen fields begin as empty strings, so none is null until a caller assigns null.
	 */
	public PushContent() {
		this.msgTag = "";
		this.date = "";
		this.title = "";
		this.content = "";
		this.opened = "";
		this.imgUrl = "";
		this.link = "";
		this.mode = "";
		this.lngt_message = "";
		this.bgColor = "";
		this.fontColor = "";
		this.labelCode = "";
		this.labelName = "";
	}
}
