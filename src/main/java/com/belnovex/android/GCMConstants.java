/*
 * Holds the server endpoint URLs and a debug logger. Its static helpers read and write the app
 * key, secret, sender ID, push token and device index in SPUtility storage. The setters are
 * protected, so only package code writes these values, while most getters are public.
 */
package com.belnovex.android;

import android.content.Context;
import android.util.Log;

public class GCMConstants {

	/**
	 * Read once from the belnovex.server.url system property when the class loads, falling back to
	 * the default host when the property is unset.
	 */
	protected static String serverUrl = System.getProperty("belnovex.server.url", "https://api-v2.service.example");

    /**
     * Built at class init from serverUrl, so this and every endpoint below keep the host seen at
     * that moment; reassigning serverUrl later does not change them.
     */
    protected static final String apiBaseUrl = serverUrl + "/rest/v3/";
    // 단말 등록
    protected static final String setDeviceUrl = apiBaseUrl + "setDevice.jsp";
    // 토큰 변경
    protected static final String changeDeviceTokenUrl = apiBaseUrl + "chgDeviceToken.jsp";
    // 푸시 발송 리스트 조회
    @Deprecated
    protected static final String getPushListUrl = apiBaseUrl + "getPushList.jsp";
    // 푸시 발송 리스트 페이징 조회
    @Deprecated
    protected static final String getPushListPageUrl = apiBaseUrl + "getPushListPage.jsp";
    // 푸시 내용 조회
    protected static final String getPushContentUrl = apiBaseUrl + "getPushContent.jsp";
    // 푸시 체크
    protected static final String checkPushUrl = apiBaseUrl + "checkPush.jsp";
    // 앱 푸시 수신 상태 변경
    protected static final String setBePushUrl = apiBaseUrl + "setBePush.jsp";
    // 앱 광고 푸시 수신 상태 변경
    protected static final String setBeAdPushUrl = apiBaseUrl + "setBeAdPush.jsp";
    // 디바이스 정보 조회
    protected static final String getDeviceInfoUrl = apiBaseUrl + "getDeviceInfo.jsp";
    @Deprecated
    protected static final String getPushImgUrl = apiBaseUrl + "getPushImg.jsp";
    // 태그 설정 하기
    protected static final String setTagUrl = apiBaseUrl + "setTag.jsp";
    // 태그 삭제 하기
    protected static final String removeTagUrl = apiBaseUrl + "removeTag.jsp";
    // 전체 태그 삭제
    protected static final String removeAllTagUrl = apiBaseUrl + "removeAllTag.jsp";
    // 태그 리스트 조회
    protected static final String getTagListUrl = apiBaseUrl + "getTagList.jsp";
    // 아이디 설정
    protected static final String setIdentityUrl = apiBaseUrl + "setIdentity.jsp";
    // 고유 아이디 설정
    protected static final String setIdentity4UniqUrl = apiBaseUrl + "setIdentity4Uniq.jsp";
    // 아이디 제거
    protected static final String removeIdentityUrl = apiBaseUrl + "removeIdentity.jsp";
    // 앱 정보 조회
    @Deprecated
    protected static final String getAppInfoUrl = apiBaseUrl + "getAppInfo.jsp";
    // 보고서 정보 조회
    protected static final String getAppReportUrl = apiBaseUrl + "getAppReport.jsp";
    // 설치 정보 등록
    protected static final String setInstallAppUrl = apiBaseUrl + "setInstallApp.jsp";
    // 연결 상태 확인
    protected static final String beConnectedUrl = apiBaseUrl + "beConnected.jsp";

	/**
	 * Fixed value sent as sdkver and compared with the cached FINGER_SDK_INT during registration;
	 * changing it makes already registered devices send a token update.
	 */
	protected static String getFingerSdkInt() {
		return "3105";
	}
	
	protected static void setProjectID(Context c, String id) {
		SPUtility spUtility = SPUtility.getInstance(c);
		spUtility.putPreference("belnovex_project_id", id);
	}
	/**
	 * Returns what SPUtility holds under belnovex_project_id, written by setProjectID from
	 * registerDevice or registerPushState.
	 */
	public static String getProjectID(Context c) {
		SPUtility spUtility = SPUtility.getInstance(c);
		return spUtility.getPreference("belnovex_project_id");
	}
	
	protected static void setProjectToken(Context c, String token) {
		SPUtility spUtility = SPUtility.getInstance(c);
		spUtility.putPreference("belnovex_project_token", token);
	}
	public static String getProjectToken(Context c) {
		SPUtility spUtility = SPUtility.getInstance(c);
		return spUtility.getPreference("belnovex_project_token");
	}
	
	protected static void setPushAppId(Context c, String id) {
		SPUtility spUtility = SPUtility.getInstance(c);
		spUtility.putPreference("belnovex_app_key", id);
	}
	public static String getPushAppId(Context c) {
		SPUtility spUtility = SPUtility.getInstance(c);
		return spUtility.getPreference("belnovex_app_key");
	}
	
	protected static void setPushAppSecretKey(Context c, String key) {
		SPUtility spUtility = SPUtility.getInstance(c);
		spUtility.putPreference("belnovex_app_secret", key);
	}
	public static String getPushAppSecretKey(Context c) {
		SPUtility spUtility = SPUtility.getInstance(c);
		return spUtility.getPreference("belnovex_app_secret");
	}
	
	/**
	 * Supplies the token_idx that requestBePush sends.
	 */
	public static String getDeviceIDX(Context c) {
		SPUtility spUtility = SPUtility.getInstance(c);
		return spUtility.getPreference("IDX");
	}
	
	private static boolean logEnabled = false;
	private static String logTag = "SDK Log TAB";
	/**
	 * Writes to Logcat at debug level only while logEnabled is true; as initialised it is false,
	 * so every call does nothing.
	 */
	public static void showLog(String msg) {

		if ( logEnabled ) {
			Log.d(logTag, msg);
		}
	}
}
