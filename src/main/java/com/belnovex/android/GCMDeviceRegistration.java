/*
 * Registers the device with the push server and keeps that registration in sync. registerDevice
 * validates its inputs and saves the keys through GCMConstants. It then compares them with values
 * cached in the default SharedPreferences and picks one of four paths: update the record, change
 * its token, reuse a record found by SPUtility.findXmlValue, or register anew. Each path posts a
 * parameter map through NetworkUtility and, on success, rewrites the cached fields that the next
 * call compares against. registerPushState turns push delivery on or off and caches the result as
 * ENABLE.
 */
package com.belnovex.android;

import static com.belnovex.android.GCMConstants.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belnovex.android.NetworkUtility.NetworkDeviceListener;
import com.belnovex.android.NetworkUtility.ObjectListener;

import java.util.HashMap;

import org.json.JSONObject;

public class GCMDeviceRegistration {

	private Context context;
	private SPUtility spUtility;
	/**
	 * Default SharedPreferences cache of the last successful registration; it, not SPUtility,
	 * decides which path registerDevice takes.
	 */
	private SharedPreferences preferences;

	protected GCMDeviceRegistration(Context context) {
		this.context = context;
		spUtility = SPUtility.getInstance(context);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	
	protected void registerDevice(
			String pushAppId, String pushSecretKey,
			String pSenderId, String pushToken,
			String appVersionName, int appVersionCode, String os,
			int timezone,
			final ObjectListener listener) {

		/** 설정값 유효성 검사 **/
		if ( !validateParam(pushAppId, "904", "AppKey 정보가 없거나 잘못되었습니다.", listener) ) return;
		// With the AppKey check above, the checks run in the order 904, 903, 902, 901, and the
		// first blank value stops registration with only that error reported.
		if ( !validateParam(pushSecretKey, "903", "AppSecretKey 정보가 없거나 잘못되었습니다.", listener) ) return;
		if ( !validateParam(pSenderId, "902", "구글 프로젝트 아이디 정보가 없거나 잘못되었습니다.", listener) ) return;
		if ( !validateParam(pushToken, "901", "Push 토큰 정보가 없거나 잘못되었습니다.", listener) ) return;

		// The four setters must run before any request, because each request method reads the keys
		// back through the GCMConstants getters instead of taking them as parameters.
		spUtility.initStorage(context);
		setProjectToken(context, pushToken);
		setProjectID(context, pSenderId);
		setPushAppId(context, pushAppId);
		setPushAppSecretKey(context, pushSecretKey);

		showLog("register contains idx : " + preferences.contains("IDX"));
		showLog("register idx : " + getStringPref("IDX"));
		showLog("register appkey : " + getStringPref("APPKEY"));
		showLog("register token : " + getStringPref("TOKEN"));
		showLog("register package name : " + spUtility.getAppPackageName(context));
		showLog("register xml package name : " + spUtility.findXmlValue(context, pushAppId, "PACKAGE", 2));
		showLog("register xml appkey : " + spUtility.findXmlValue(context, pushAppId, "APP", 3));
		showLog("register xml idx : " + spUtility.findXmlValue(context, spUtility.findXmlValue(context, pushAppId, "APP", 3), "IDX", 4));

		int countryCd = SPUtility.getCountryNumber();
		String sdkVer = getFingerSdkInt();
		// Same token and app key as cached. Only the first changed field among timezone, country,
		// SDK value, version name, version code and OS triggers requestChangeToken. That request
		// sends all of them, so one call refreshes every field. A key that was never cached is
		// skipped, so its absence never counts as a change.
		if ( pushToken.equals(getStringPref("TOKEN"))
				&& pushAppId.equals(getStringPref("APPKEY")) ) {
			// 이미 등록 된 값 있는 경우

			if ( preferences.contains("TIMEZONE") && timezone != getIntPref("TIMEZONE", -1) ) {
				// 타임 존 정보 업데이트
				requestChangeToken(appVersionName, appVersionCode, os, timezone, countryCd,
						sdkVer, false, listener);
			} else if ( preferences.contains("COUNTRY_CD") && countryCd != getIntPref("COUNTRY_CD", -1) ) {
				// 국가 코드 업데이트
				requestChangeToken(appVersionName, appVersionCode, os, timezone, countryCd,
						sdkVer, false, listener);
			} else if ( preferences.contains("FINGER_SDK_INT") && !sdkVer.equals(getStringPref("FINGER_SDK_INT")) ) {
				// sdk 버전 업데이트
				requestChangeToken(appVersionName, appVersionCode, os, timezone, countryCd,
						sdkVer, false, listener);
			} else if ( preferences.contains("VERSION_NAME") && !appVersionName.equals(getStringPref("VERSION_NAME")) ) {
				// 앱 버전명 업데이트
				requestChangeToken(appVersionName, appVersionCode, os, timezone, countryCd,
						sdkVer, false, listener);
			} else if ( preferences.contains("VERSION_CODE") && appVersionCode != getIntPref("VERSION_CODE", -1) ) {
				// 앱 버전코드 업데이트
				requestChangeToken(appVersionName, appVersionCode, os, timezone, countryCd,
						sdkVer, false, listener);
			} else if ( preferences.contains("SDK") && !os.equals(getStringPref("SDK")) ) {
				// os 버전 업데이트
				requestChangeToken(appVersionName, appVersionCode, os, timezone, countryCd,
						sdkVer, false, listener);
			}
			else {
				// Nothing changed. The record is saved again and the caller hears 504 through
				// onError even though registration is intact, and then a connection report is
				// sent.
				spUtility.saveAppRecord(context, pushAppId, spUtility.getPreference("IDX"), pushToken);
				if (listener != null) listener.onError("504", "이미 등록된 토큰입니다.");
				requestBeConnected(countryCd);
			}
		} else if ( preferences.contains("IDX")
				&& pushAppId.equals(getStringPref("APPKEY"))
				&& !pushToken.equals(getStringPref("TOKEN")) ) {
			// 토큰변경
			showLog("change token");
			showLog(preferences.contains("IDX") + "");
			showLog(getStringPref("IDX"));
			showLog(getStringPref("APPKEY"));

			// Reached when a device index and the same app key are cached but the token differs;
			// the cached IDX is sent as token_idx.
			requestChangeToken(appVersionName, appVersionCode, os, timezone, countryCd, sdkVer,
					false, listener);
		} else if ( spUtility.getAppPackageName(context).equals(spUtility.findXmlValue(context, pushAppId, "PACKAGE", 2))
				&& pushAppId.equals(spUtility.findXmlValue(context, pushAppId, "APP", 3)) ) {
			// No matching cached record, but SPUtility finds this package and app key in its app
			// record. requestChangeToken then falls back to the IDX found there, and exchange adds
			// active=A and triggers an install report on success.
			showLog("xml chg");
			requestChangeToken(appVersionName, appVersionCode, os, timezone, countryCd, sdkVer,
					true, listener);
		} else {
			// 최초 신규등록
			showLog("set device");
			// Otherwise the device has no known record for this app key, so a full setDevice
			// request is made.
			requestSetDevice(appVersionName, appVersionCode, os, timezone, countryCd, sdkVer,
					listener);
		}
	}
	
	protected void registerPushState(String pushAppId, String pushSecretKey, String senderId,
			boolean active,
			final ObjectListener listener) {
		
		/** 설정값 유효성 검사 **/	
		if ( !validateParam(pushAppId, "904", "AppKey 정보가 없거나 잘못되었습니다.", listener) ) return;
		if ( !validateParam(pushSecretKey, "903", "AppSecretKey 정보가 없거나 잘못되었습니다.", listener) ) return;
		if ( !validateParam(senderId, "902", "구글 프로젝트 아이디 정보가 없거나 잘못되었습니다.", listener) ) return;		
		
		setProjectID(context, senderId);
		setPushAppId(context, pushAppId);
		setPushAppSecretKey(context, pushSecretKey);
		
		// Skips the request only when a cached ENABLE already equals the requested state,
		// reporting 201 through onError; with no cached value it always calls the server.
		if ( preferences.contains("ENABLE") && active == getBooleanPref("ENABLE", false) ) {
			if (listener != null) {
	            listener.onError("201", "이미 등록되어 있습니다.");
	        }
		} else {
			requestBePush(active, listener);
		}
	}
	
	private void requestSetDevice(
			String appVersionName, int appVersionCode, String os, int timezone, int countryCd, String sdkVer,
			final ObjectListener listener) {		

        HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appid", getPushAppId(context));
		params.put("appkey", getPushAppSecretKey(context));
		params.put("device", getProjectToken(context));
		params.put("device_type", "A");
		params.put("appver", appVersionName);
		params.put("appintver", appVersionCode);
		params.put("osver", os);
		params.put("sdkver", sdkVer);
		params.put("timezone", timezone);
		params.put("country", countryCd);

		new NetworkUtility(context).setDevice(setDeviceUrl,
				params,
				new NetworkDeviceListener() {

			@Override
			public void onError(String result, String msg) {
				if ( listener != null ) {
					listener.onError(result, msg);
				}
			}

			@Override
			public void onComplete(String result, String msg, String idx) {
				// 200, 201 and 504 all count as success, and the returned idx becomes the cached
				// device index. ENABLE, AD_ENABLE and IDENTITY are cleared so settings from an
				// earlier record do not carry over, and an install report follows. The listener
				// gets onComplete with null data for every result.
				if ( result.equals("200") || result.equals("201") || result.equals("504") ) {
					// 등록 성공인 경우
					putPreference("IDX", idx);
					putPreference("TOKEN", getProjectToken(context));
					putPreference("APPKEY", getPushAppId(context));
					putPreference("TIMEZONE", timezone);
					putPreference("COUNTRY_CD", countryCd);
					putPreference("FINGER_SDK_INT", sdkVer);
					putPreference("VERSION_CODE", appVersionCode);
					putPreference("VERSION_NAME", appVersionName);
					putPreference("SDK", os);
					removePreference("ENABLE");
					removePreference("AD_ENABLE");
					removePreference("IDENTITY");

					requestInstallApp(countryCd);
					spUtility.saveAppRecord(context, getPushAppId(context), idx, getProjectToken(context));
				}
				if ( listener != null ) {
					listener.onComplete(result, msg, null);
				}
			}
		});
	}
	
	private void requestChangeToken(
			String appVersionName, int appVersionCode, String os, int timezone, int countryCd, String sdkVer,
			boolean exchange, final ObjectListener listener) {
        final String appId = getPushAppId(context);
        final String secretId = getPushAppSecretKey(context);
        final String token = getProjectToken(context);

        // The fallback argument is evaluated on every call but used only when no IDX is cached, as
        // on the exchange path.
        final String idx = preferences.getString("IDX", spUtility.findXmlValue(context , appId, "IDX", 4));

        showLog(appId);
        showLog(secretId);
        showLog(token);
        showLog(idx);
        
        HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appid", appId);
		params.put("appkey", secretId);
		params.put("device", token);
		params.put("token_idx", idx);
		params.put("appver", appVersionName);
		params.put("appintver", appVersionCode);
		params.put("osver", os);
		params.put("sdkver", sdkVer);
		params.put("device_type", "A");
		params.put("timezone", timezone);
		params.put("country", countryCd);
		if ( exchange ) params.put("active", "A");
		
		new NetworkUtility(context).chgDeviceToken(changeDeviceTokenUrl,
				params,
				new NetworkDeviceListener() {

			@Override
			public void onError(String result, String msg) {
				// On 404 the local record and the cached IDX, TOKEN and APPKEY are dropped, and
				// requestSetDevice registers from scratch. The caller's listener is passed on, so
				// it receives the result of that registration instead.
				if ( result.equals("404") ) {
					// 단말 정보 초기화 후 재등록 (등록부터 다시)
					spUtility.removeAppRecord(context, appId);
					removePreference("IDX");
					removePreference("TOKEN");
					removePreference("APPKEY");
					requestSetDevice(appVersionName, appVersionCode, os, timezone, countryCd, sdkVer, listener);
				} else {
					if ( listener != null ) {
						listener.onError(result, msg);
					}
				}
			}

			@Override
			public void onComplete(String result, String msg, String receivedIdx) {
				if ( result.equals("200") || result.equals("201") ) {
					// Stores the idx that was sent, not receivedIdx, so the cached device index
					// stays the same across token updates.
					putPreference("IDX", idx);
					putPreference("TOKEN", token);
			    	putPreference("APPKEY", appId);
			    	putPreference("TIMEZONE", timezone);
					putPreference("COUNTRY_CD", countryCd);
					putPreference("FINGER_SDK_INT", sdkVer);
			    	putPreference("VERSION_CODE", appVersionCode);
			    	putPreference("VERSION_NAME", appVersionName);
			    	putPreference("SDK", os);

					spUtility.saveAppRecord(context, appId, idx, token);
					if ( exchange ) requestInstallApp(countryCd);
				}

				// Device info is fetched after every completed response, whatever the result code,
				// before the listener is told.
				fetchDeviceInfo();

				if ( listener != null ) {
					listener.onComplete(result, msg, null);
				}
			}
		});
	}

	
	private void requestBePush(final boolean flag, final ObjectListener listener) {

        HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appid", getPushAppId(context));
		params.put("appkey", getPushAppSecretKey(context));
		params.put("token_idx", getDeviceIDX(context));
		params.put("device_type", "A");
		// A for on, D for off; ENABLE is cached only when the reply is 200.
		params.put("active", flag ? "A" : "D");
				
		new NetworkUtility(context).setBePushApp(setBePushUrl,
				params,
				new ObjectListener() {

			@Override
			public void onError(String result, String msg) { 
				if ( listener != null ) {
					listener.onError(result, msg);
				}
			}
			
			@Override
			public void onComplete(String result, String msg, JSONObject data) {
				if ( result.equals("200") ) {
					// true = on, false = off
					showLog("푸시 수신 여부 : " + flag);
					putPreference("ENABLE", flag);
				}
				if ( listener != null ) {
					listener.onComplete(result, msg, data);
				}
			}			
		});
	}

	/**
	 * Install report whose results are only logged.
	 */
	private void requestInstallApp(int countryCd) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appid", getPushAppId(context));
		params.put("appkey", getPushAppSecretKey(context));
		params.put("device_type", "A");
		params.put("country", countryCd);

		new NetworkUtility(context).setInstallApp(setInstallAppUrl,
				params,
				new ObjectListener() {

					@Override
					public void onError(String result, String msg) {
						showLog("setInstallApp onError code ::: "+ result + "\nmsg ::: " + msg);
					}

					@Override
					public void onComplete(String result, String msg, JSONObject data) {
						showLog("setInstallApp onComplete code ::: "+ result + "\nmsg ::: " + msg);
					}

				});
	}

	/**
	 * Sends an empty token_idx when no IDX is cached; both replies are ignored.
	 */
	private void requestBeConnected(int countryCd) {

		String idx = getStringPref("IDX");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appid", getPushAppId(context));
		params.put("appkey", getPushAppSecretKey(context));
		params.put("token_idx", idx);
		params.put("device_type", "A");
		params.put("country", countryCd);

		new NetworkUtility(context).beConnected(beConnectedUrl,
				params,
				new ObjectListener() {

					@Override
					public void onError(String result, String msg) {
					}

					@Override
					public void onComplete(String result, String msg, JSONObject data) {
					}

				});
	}
	
	private void fetchDeviceInfo() {
		BelnoVexManager.getInstance(context).getDeviceInfo(new ObjectListener() {
			
			@Override
			public void onError(String result, String msg) {
				
			}
			
			@Override
			public void onComplete(String result, String msg, JSONObject data) {
				// Tags are fetched only when device info returns 200, and errors are ignored.
				if ( result.equals("200") ) {	// 정상 호출인 경우에만
					// 태그 정보 조회
					BelnoVexManager.getInstance(context).getDeviceTag(null);
				}
			}
		});
	}

	// 설정값 저장
	protected final void putPreference(String key, Object value) {
		// Blank keys and null values are ignored without any error.
		if ( key == null || key.trim().equals("") ) return;
		if ( value == null ) return;

		// A value that is neither Integer nor Boolean is cast to String, so other types throw
		// ClassCastException; commit writes at once, so the next read sees the change.
		if ( value instanceof Integer ) {
			/* INT */
			preferences.edit().putInt(key, (Integer) value).commit();
		} else if ( value instanceof Boolean ) {
			/* BOOLEAN */
			preferences.edit().putBoolean(key, (Boolean) value).commit();
		} else {
			/* STRING */
			preferences.edit().putString(key, (String) value).commit();
		}
	}

	// String
	protected final String getStringPref(String key) { return preferences.getString(key, ""); }

	// Boolean
	protected final boolean getBooleanPref(String key, boolean value) { return preferences.getBoolean(key, value); }

	// int
	protected final int getIntPref(String key, int value) { return preferences.getInt(key, value); }

	protected final void removePreference(String key) {
		preferences.edit().remove(key).commit();
		// Logs whether the key is still present after removal, which should be false.
		showLog("saving pref " + preferences.contains(key));
	}

	/**
	 * Null or blank values fail, and the error goes to the listener when there is one.
	 */
	private boolean validateParam(String param, String code, String msg, ObjectListener listener) {
		if ( param == null || param.trim().equals("") ) {
			if ( listener != null ) {
				listener.onError(code, msg);
			}
			return false;
		}
		return true;
	}
}
