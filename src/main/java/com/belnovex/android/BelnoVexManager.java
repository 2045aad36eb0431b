package com.belnovex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.belnovex.android.dataset.DeviceInfo;
import com.belnovex.android.dataset.PushContent;
import com.belnovex.android.dataset.PushList;
import com.belnovex.android.dataset.TagList;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for the BelnoVex SDK. The keys come from assets/BelnoVex.properties and are held
 * in static fields, and every server request passes validateCredentials first.
 */
public class BelnoVexManager {
    private static BelnoVexManager instance = null;
    private static Context context = null;
    private NetworkInfo networkInfo;

    /**
     * Empty until loadAppProperties fills it. validateCredentials treats an empty value as not yet
     * loaded.
     */
    private static String appKey = "";
    private static String appSecret = "";
    private static String projectId = "";

    /**
     * The static context is replaced on every call and shared by all static helpers and callbacks,
     * so the most recent caller's context is the one later requests use. The identity conversion
     * runs on each call but only acts until its flag is set.
     */
    public static BelnoVexManager getInstance(Context context) {
        BelnoVexManager.context = context;
        if(instance == null) instance = new BelnoVexManager();
        encryptStoredIdentity();
        return instance;
    }

    public static boolean isBelnoVex(RemoteMessage remoteMessage) {
        if(remoteMessage == null) return false;
        else return isBelnoVex(toBundle(remoteMessage));
    }

    public static boolean isBelnoVex(Bundle extras) {
        // A message is treated as BelnoVex only when data.src is exactly "fp". A missing key or
        // any other value gives false.
        if(extras != null && extras.containsKey("data.src") && "fp".equals(extras.get("data.src"))) return true;
        else return false;
    }

    /**
     * FormData 의 데이터를 추출한다.
     * @param remoteMessage FCM으로 전달받은 메세지
     * @return FormData를 추출하여 Bundle로 넘겨준다.
     */
    private static Bundle toBundle(RemoteMessage remoteMessage) {
        // Only the data payload is copied, with keys unchanged. The lookups below therefore need
        // keys such as "data.code" and "data.msgTag" spelled exactly that way in the message data.
        Bundle extras = new Bundle();
        Map<String, String> contents = remoteMessage.getData();
        for(Map.Entry<String, String> entry : contents.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        return extras;
    }

    /**
     * Bundle 형태의 Push 데이터를 사용자가 보기 쉽게 JSON 형태로 변환
     * @param extras 푸시 데이터
     * @return 해당하는 데이터를 key, value 값으로 가지는 JSONObject
     */
    private static JSONObject parseCustomData(Bundle extras) {
        JSONObject jsonReceiveCode = new JSONObject();
        try {
            final String receiveBinaryData = extras.getString("data.code", "");
            final String receiveData = URLDecoder.decode(receiveBinaryData, "UTF-8");

            // Example: a data.code of "CD%3A1%3BPT%3AA" decodes to "CD:1;PT:A" and becomes
            // {"CD":"1","PT":"A"}. Only the text between the first and second colon is kept as a
            // value.
            final String[] array = receiveData.split(";");
            for(int i = 0; i < array.length; i++) {
				/* CD:1;IM:0.png;PT:A 형태로 전달되므로
				   배열안에 "CD:0" , "IM:0.png", "PT:A" 형태로 넘어오게 된다. */
                String arrayStr = array[i];

                final String[] cds = arrayStr.split(":");
                jsonReceiveCode.put(cds[0], cds[1]);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Never null. After a caught exception, the entries parsed before it are returned.
        return jsonReceiveCode;
    }

    /**
     * 푸시에 커스텀 데이터가 포함되어 있는지 확인한다.
     * @param extras 푸시 데이터
     * @return 포함된 경우 true, 그 외 false
     */
    public static boolean containsCustomData(@NonNull Bundle extras) {
        if(extras != null && extras.containsKey("data.code")) {
            try {
                JSONObject jsonObject = parseCustomData(extras);
                // True only when CD is exactly "1". A missing CD throws JSONException and gives
                // false.
                return jsonObject == null ? false : "1".equals(jsonObject.getString("CD"));
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }
        } else return false;
    }

    /**
     * 푸시에 커스텀 데이터가 포함되어 있는지 확인한다.
     * @param remoteMessage 푸시 데이터
     * @return 포함된 경우 true, 그 외 false
     */
    public static boolean containsCustomData(@NonNull RemoteMessage remoteMessage) {
        Bundle extras = toBundle(remoteMessage);
        if(extras != null && extras.containsKey("data.code")) {
            try {
                JSONObject jsonObject = parseCustomData(extras);
                return jsonObject == null ? false : "1".equals(jsonObject.getString("CD"));
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }
        } else return false;
    }

    /**
     * 해당 푸시에 포함되어있는 사진을 URL 값을 통해 요청해야 하는지 판단한다.
     * @param extras 푸시 데이터
     * @return 사진 URL이 필요한 경우 true, 그 외 false
     */
    public static boolean containsPushImage(@NonNull Bundle extras) {
        // An image is expected only when data.img is exactly the string "1".
        if(extras != null && extras.containsKey("data.img") && "1".equals(extras.get("data.img"))) return true;
        else return false;
    }

    /**
     * 메세지 정보에 사진 데이터가 포함되어있는지 확인한다.
     * @param remoteMessage 푸시 데이터
     * @return 사진이 포함되어있는경우 true, 그 외 false
     */
    public static boolean containsPushImage(@NonNull RemoteMessage remoteMessage) {
        if(remoteMessage == null) return false;
        else return containsPushImage(toBundle(remoteMessage));
    }

    /**
     * 푸시 종류를 추출한다.
     * @param extras 푸시 데이터
     * @return 푸시 종류, 정상적이지 않은 값을 전달 받은 경우 ""
     */
    public static String getPushMode(@NonNull Bundle extras) {
        if(extras != null && extras.containsKey("data.code")) {
            try {
                JSONObject jsonObject = parseCustomData(extras);
                // A missing PT throws JSONException, which returns "".
                return jsonObject == null ? "" : jsonObject.getString("PT");
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            } catch (NullPointerException e) {
                e.printStackTrace();
                return "";
            }
        } else return "";
    }

    /**
     * 푸시 종류를 추출한다.
     * @param remoteMessage 푸시 데이터
     * @return 푸시 종류, 정상적이지 않은 값을 전달 받은 경우 ""
     */
    public static String getPushMode(@NonNull RemoteMessage remoteMessage) {
        Bundle extras = toBundle(remoteMessage);
        if(extras != null && extras.containsKey("data.code")) {
            try {
                JSONObject jsonObject = parseCustomData(extras);
                return jsonObject == null ? "" : jsonObject.getString("PT");
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            } catch (NullPointerException e) {
                e.printStackTrace();
                return "";
            }
        } else return "";
    }

    /**
     * 메세지 번호를 추출한다.
     * @param extras 푸시 데이터
     * @return 메세지 번호.(전달받은 푸시의 메세지 번호가 없는 경우 "" 값이 내려옴)
     */
    public static String getMessageId(@NonNull Bundle extras) {
        // An absent key or a null value both give "".
        if(extras != null && extras.containsKey("data.msgTag")) return extras.getString("data.msgTag", "");
        else return "";
    }

    /**
     * 메세지 번호를 추출한다.
     * @param remoteMessage 푸시 데이터
     * @return 메세지 번호.(전달받은 푸시의 메세지 번호가 없는 경우 "" 값이 내려옴)
     */
    public static String getMessageId(@NonNull RemoteMessage remoteMessage) {
        Bundle extras = toBundle(remoteMessage);
        if(extras != null && extras.containsKey("data.msgTag")) return extras.getString("data.msgTag", "");
        else return "";
    }

    /**
     * 메세지 라벨 코드를 추출한다.
     * @param extras 푸시 데이터
     * @return 메세지 라벨 코드.(전달 받은 푸시의 라벨 코드가 없는 경우 "" 값이 내려옴)
     */
    public static String getMessageLabel(@NonNull Bundle extras) {
        if(extras != null && extras.containsKey("data.labelCode")) return extras.getString("data.labelCode", "");
        else return "";
    }

    /**
     * 메세지 라벨 코드를 추출한다.
     * @param remoteMessage 푸시 데이터
     * @return 메세지 라벨 코드.(전달 받은 푸시의 라벨 코드가 없는 경우 "" 값이 내려옴)
     */
    public static String getMessageLabel(@NonNull RemoteMessage remoteMessage) {
        Bundle extras = toBundle(remoteMessage);
        if(extras != null && extras.containsKey("data.labelCode")) return extras.getString("data.labelCode", "");
        else return "";
    }

    /**
     * BelnoVex.properties 파일 입력 Stream 반환
     * @param noticeCallback 리스너 값을 넘겨받아 에러메세지 처리
     * @return 파일이 있는 경우 해당 Stream 값, 그 외 null 값을 리턴한다.
     */
    private static InputStream openPropertiesStream(Object noticeCallback) {
        InputStream input = null;
        try {
            // 환경설정 파일 체크 - 파일이 없으면 푸쉬 서버 등록 안됨
            input = context.getResources().getAssets().open("BelnoVex.properties");
        } catch (IOException e) {
            Log.e("BelnoVexManager", "BelnoVex.properties 파일을 찾을 수 없습니다.");
            // Only an ObjectListener receives the error. For null or other types there is just the
            // log line.
            if(noticeCallback != null && noticeCallback instanceof NetworkUtility.ObjectListener) {
                ((NetworkUtility.ObjectListener) noticeCallback).onError("", "BelnoVex.properties 파일을 찾을 수 없습니다.");
            }
        }
        return input;
    }

    /**
     * BelnoVex.properties 파일 존재 유무 판단
     * @param noticeCallback 리스너 값을 넘겨받아 에러메세지 처리
     * @return 파일이 있는 경우 true, 그 외 false
     */
    private static boolean hasPropertiesFile(Object noticeCallback) {
        // Opens the asset only to test that it exists, and closes it again. A missing file has
        // already been reported to noticeCallback by openPropertiesStream.
        InputStream input = openPropertiesStream(noticeCallback);
        if(input != null) {
            try { input.close(); } catch (IOException e) { e.printStackTrace(); }
            return true;
        }
        else return false;
    }

    /**
     * BelnoVex.properties 에 저장된 값을 읽어와 실제 프로그램 값으로
     * 변환시킨다.
     */
    private static void loadAppProperties() {
        try{
            // When the asset cannot be opened the stream is null, and Properties.load throws the
            // NullPointerException caught below.
            InputStream input = openPropertiesStream(null);
            Properties properties = new Properties();
            properties.load(input);
            input.close();
            // Keys are assigned in this order. A missing key makes get return null, and its
            // toString throws the NullPointerException caught below. Keys read before that keep
            // their new values, and the rest stay as they were.
            BelnoVexManager.appKey = properties.get("APP_KEY").toString();
            BelnoVexManager.appSecret = properties.get("APP_SECRET").toString();
            BelnoVexManager.projectId = properties.get("GOOGLE_PROJECT_ID").toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a plain IDENTITY preference to its SHA-512 hex once. After IS_ENCRYPT_IDENTITY is
     * true this does nothing, so a value stored later through saveIdentity is never hashed twice.
     */
    protected static void encryptStoredIdentity() {
        SPUtility pref = SPUtility.getInstance(context);
        boolean isEncrypted = pref.getBooleanPreference("IS_ENCRYPT_IDENTITY", false);
        if(!isEncrypted) {
            String plainIdentity = pref.getPreference("IDENTITY");
            // An empty or missing identity comes back from sha512Hex unchanged and the flag is
            // still set, so the conversion is not attempted again.
            saveIdentity(sha512Hex(plainIdentity));
        }
    }

    /**
     * 입력받은 문자열을 SHA-512 해시를 이용하여 암호화 한다.
     * @param text 평문
     * @return 암호화 된 후 16진수 인쇄 가능한 형태로 변환하여 반환한다.
     */
    private static String sha512Hex(String text) {
        // Null or empty input is returned as is, not hashed.
        if(TextUtils.isEmpty(text)) return text;

        String hex = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] mdbytes = md.digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mdbytes.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded
                // two-digit byte. For example, 0x0a gives 266, which is "10a" and then "0a". A
                // 64-byte SHA-512 digest yields 128 characters.
                sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            hex = sb.toString();
            GCMConstants.showLog(hex);
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }
        // Stays null when SHA-512 is unavailable.
        return hex;
    }

    /**
     * The flag is written with every identity, which tells encryptStoredIdentity that IDENTITY
     * already holds a hash.
     */
    private static void saveIdentity(String encIdentity) {
        SPUtility.getInstance(context).putPreference("IDENTITY", encIdentity);
        SPUtility.getInstance(context).putPreference("IS_ENCRYPT_IDENTITY", true);
    }

    /**
     * GCM 서버에서 받은 문자의 문장부호 처리
     *
     * Deprecated : 더 이상 사용하지 않는 함수입니다.<br>
     * parseText() 함수를 대신 사용해주세요.
     *
     * @param text 해당 단락에 있는 문장부호를 해석하고자하는 문자열
     * @return 해석된 뒤의 문자열을 리턴한다.
     */
    @Deprecated
    public String getText(String text) {
        return parseText(text);
    }


    /**
     * GCM 서버에서 받은 문자의 문장부호 처리
     *
     * @param text 해당 단락에 있는 문장부호를 해석하고자하는 문자열
     * @return 해석된 뒤의 문자열을 리턴한다.
     */
    public String parseText(String text) {
        String resultStr = text;
        // Each marker is replaced literally in one pass: "a<br>b<quat>" becomes "a", a newline,
        // "b" and a double quote. No replacement produces another marker, so the order of these
        // lines does not change the result.
        resultStr = resultStr.replace("<br>", "\n");
        resultStr = resultStr.replace("<bs>", "\\");
        resultStr = resultStr.replace("<quat>", "\"");
        return resultStr;
    }


    /**
     * 메세지의 커스텀 코드를 분석해서 JSON 형태로 바꾸어 준다.<br>
     *
     * Deprecated : 더 이상 사용하지 않는 함수입니다.
     *
     * @param receiveBinaryData 커스텀 코드 값을 인자로 넣는다.
     * @return 분석한 결과가 담긴 JSON 값을 리턴한다.
     */
    @Deprecated
    public JSONObject getReceiveCode(final String receiveBinaryData) {
        JSONObject jsonReceiveCode = new JSONObject();
        try {
            final String receiveData = URLDecoder.decode(receiveBinaryData, "UTF-8");

            String[] CD = null, IM = null, PT = null;

            final String[] array = receiveData.split(";");
            for(int i = 0; i < array.length; i++) {
				/* CD:1;IM:0.png;PT:A 형태로 전달되므로
				   배열안에 "CD:0" , "IM:0.png", "PT:A" 형태로 넘어오게 된다. */
                final String arrayStr = array[i];

                // Entries are matched by substring, checked in the order CD, IM, PT. A later entry
                // of the same kind replaces an earlier one, and entries matching none are dropped.
                // Example: "CD:1;IM:0.png;PT:A" gives {"CD":"1","IM":"0.png","PT":"A"}.
                if(arrayStr.contains("CD")) CD = arrayStr.split(":");
                else if(arrayStr.contains("IM")) IM = arrayStr.split(":");
                else if(arrayStr.contains("PT")) PT = arrayStr.split(":");
            }
			/* 해당 항목이 없으면 null 이므로 null 체크 후 값을 넣는다. */
            if(CD != null) jsonReceiveCode.put(CD[0], CD[1]);
            if(IM != null) jsonReceiveCode.put(IM[0], IM[1]);
            if(PT != null) jsonReceiveCode.put(PT[0], PT[1]);
        } catch (JSONException | NullPointerException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return jsonReceiveCode;
    }

    /**
     * 푸쉬 등록 및 푸쉬 API 사용하기 위한 기본정보가 올바르게 셋업되었는지 검사한다.
     *
     * @param noticeCallback 인증오류 발생시 확인받을 리스너를 넘겨받는다.
     * @return Property 정보 오류시 및 인터넷 연결 오류시에 true, 다른 경우 false 리턴
     */
    protected boolean validateCredentials(Object noticeCallback) {
        // Returns true when the caller must stop: BelnoVex.properties is missing, the device is
        // offline, or a key is still empty after reading BelnoVex.properties. Each failure
        // reaches noticeCallback only when it is an ObjectListener.
        if(hasPropertiesFile(noticeCallback)) {
            networkInfo = new NetworkInfo(context);
            // Connectivity is checked before the keys are read, so an offline device reports the
            // network error even when the properties are incomplete.
            if(!networkInfo.isOnline()) {
                if(noticeCallback != null && (noticeCallback instanceof NetworkUtility.ObjectListener)) {
                    ((NetworkUtility.ObjectListener) noticeCallback).onError("", "인터넷이 연결되지 않았습니다.");
                }
                return true;
            }
            // The keys are static and are read from the file only while empty. Once set, they are
            // kept for the life of the process and the file is not read again.
            if(appKey == null || appKey.equals("")) {
                loadAppProperties();
                if(appKey == null || appKey.equals("")) {
                    if(noticeCallback instanceof NetworkUtility.ObjectListener) {
                        ((NetworkUtility.ObjectListener)noticeCallback).onError("904", "AppKey 정보가 없거나 잘못되었습니다." );
                    }
                    return true;
                }
            }
            if(appSecret == null || appSecret.equals("")) {
                loadAppProperties();
                if(appSecret == null || appSecret.equals("")) {
                    if(noticeCallback instanceof NetworkUtility.ObjectListener) {
                        ((NetworkUtility.ObjectListener)noticeCallback).onError("903", "SecretKey 정보가 없거나 잘못되었습니다." );
                    }
                    return true;
                }
            }
            if(projectId == null || projectId.equals("")) {
                loadAppProperties();
                if(projectId == null || projectId.equals("")) {
                    if(noticeCallback instanceof NetworkUtility.ObjectListener) {
                        ((NetworkUtility.ObjectListener)noticeCallback).onError("902", "구글 프로젝트 아이디 정보가 없거나 잘못되었습니다." );
                    }
                    return true;
                }
            }
        } else return true;

        return false;
    }

    /**
     * 현재 Device를 서비스에 등록하거나 변경사항을 업데이트한다.
     *
     * @param registerCallback  서버 처리 결과를 확인하여 상황에 맞는 대응이 가능하도록 액션 리스너를 전달받는다.
     */
    public void setDevice(final NetworkUtility.ObjectListener registerCallback) {
        if(validateCredentials(registerCallback)) return;

        // Registration proceeds only when Google Play services is available. Otherwise
        // checkPlayServices may show a dialog, and the callback is not called.
        if(checkPlayServices()) registerDevice(registerCallback);
    }

    /**
     * Push 메세지 목록을 조회한다.
     *
     * @param successCallback 요청 결과를 전달받는 리스너
     */
    public void getPushList(final NetworkUtility.ObjectListener successCallback) {
        if(validateCredentials(successCallback)) return;

        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", appKey);
        urlParameters.put("appkey", appSecret);
        urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
        urlParameters.put("device_type", "A");
        urlParameters.put("country", SPUtility.getCountryNumber());

        NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.getPushList(GCMConstants.getPushListUrl, urlParameters, successCallback);
    }

    /**
     * 하나의 Push 컨텐츠 데이터를 요청한다.
     *
     * @param msgTag 수신한 Push 메세지의 msgTag 메세지 아이디 값을 전달받아서 요청한다.
     * @param mode 메세지 종류 코드
     * @param successCallback 요청 결과를 전달받는 리스너
     */
    public void getPushContent(final String msgTag, final String mode, NetworkUtility.ObjectListener successCallback) {
        if(validateCredentials(successCallback)) return;
        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", appKey);
        urlParameters.put("appkey", appSecret);
        urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
        urlParameters.put("tag", msgTag);
        urlParameters.put("mode", mode);
        urlParameters.put("device_type", "A");
        urlParameters.put("country", SPUtility.getCountryNumber());

        NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.getPushContent(GCMConstants.getPushContentUrl, urlParameters, successCallback);
    }


    /**
     * 하나의 Push 컨텐츠 데이터를 요청한다.<br>
     * getPushContent(String msgTag, String mode) 과 동일하게 동작한다.
     *
     * @param pushItemData Push 리스트에서 선택된 하나의 Push 항목 데이터
     * @param successCallback 요청 결과를 전달받는 리스너
     */
    public void getPushContent(PushList pushItemData, NetworkUtility.ObjectListener successCallback) {
        if(validateCredentials(successCallback)) return;
        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", appKey);
        urlParameters.put("appkey", appSecret);
        urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
        urlParameters.put("tag", pushItemData.msgTag);
        urlParameters.put("mode", pushItemData.mode);
        urlParameters.put("device_type", "A");
        urlParameters.put("country", SPUtility.getCountryNumber());

        NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.getPushContent(GCMConstants.getPushContentUrl, urlParameters, successCallback);
    }


    /**
     * 수신한 Push 메세지의 확인 정보를 서버에 전송한다.
     *
     * @param msgTag Push 에서 추출한 msg_tag
     * @param mode 메세지 종류 코드
     * @param labelCode Push 에서 추출한 l_code
     * @param checkCallback 요청 결과를 전달받는 리스너
     */
    public void checkPush(String msgTag, String mode, String labelCode, final NetworkUtility.ObjectListener checkCallback) {
        if(validateCredentials(checkCallback)) return;
        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", appKey);
        urlParameters.put("appkey", appSecret);
        urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
        urlParameters.put("device_type", "A");
        urlParameters.put("tag", msgTag);
        urlParameters.put("mode", mode);

        // App version
        urlParameters.put("appver", getAppVersionName(context));
        urlParameters.put("lcode", labelCode);
        urlParameters.put("country", SPUtility.getCountryNumber());
        NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.checkPush(GCMConstants.checkPushUrl, urlParameters, checkCallback);
    }


    /**
     * 수신한 Push 메세지의 확인 정보를 서버에 전송한다.<br>
     * checkPush(String msgTag, String mode, String labelCode, final NetworkUtility.ObjectListener checkCallback) 과 동일하게 동작한다.
     *
     * @param pushItemData Push 리스트 항목 데이터
     * @param checkCallback 요청 결과를 전달받는 리스너
     */
    public void checkPush(PushList pushItemData, final NetworkUtility.ObjectListener checkCallback) {
        if(validateCredentials(checkCallback)) return;
        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", appKey);
        urlParameters.put("appkey", appSecret);
        urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
        urlParameters.put("device_type", "A");
        urlParameters.put("tag", pushItemData.msgTag);
        urlParameters.put("mode", pushItemData.mode);

        // App version
        urlParameters.put("appver", getAppVersionName(context));
        urlParameters.put("lcode", pushItemData.labelCode);
        urlParameters.put("country", SPUtility.getCountryNumber());

        NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.checkPush(GCMConstants.checkPushUrl, urlParameters, checkCallback);
    }


    /**
     * 수신한 Push 메세지의 확인 정보를 서버에 전송한다.<br>
     * checkPush(String msgTag, String mode, String labelCode, final NetworkUtility.ObjectListener checkCallback) 과 동일하게 동작한다.
     *
     * @param messageIntent Push 메세지 전달 Intent
     * @param checkCallback 요청 결과를 전달받는 리스너
     */
    public void checkPush(@NonNull Intent messageIntent, final NetworkUtility.ObjectListener checkCallback) {
        if(validateCredentials(checkCallback)) return;

        if(messageIntent != null && messageIntent.getExtras() != null) {
            String msgTag = messageIntent.getStringExtra("data.msgTag");
            // The mode comes from the getReceiveCode parser. optString gives "" when PT is absent,
            // and the request is still sent.
            String mode = getReceiveCode(messageIntent.getStringExtra("data.code")).optString("PT");
            String labelCode = messageIntent.getStringExtra("data.labelCode");

            HashMap<String, Object> urlParameters = new HashMap<>();
            urlParameters.put("appid", appKey);
            urlParameters.put("appkey", appSecret);
            urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
            urlParameters.put("device_type", "A");
            urlParameters.put("tag", msgTag);
            urlParameters.put("mode", mode);

            // App version
            urlParameters.put("appver", getAppVersionName(context));
            urlParameters.put("lcode", labelCode);
            urlParameters.put("country", SPUtility.getCountryNumber());

            NetworkUtility networkUtility = new NetworkUtility(context);
            networkUtility.checkPush(GCMConstants.checkPushUrl, urlParameters, checkCallback);
        } else {
            checkCallback.onError("", "Intent 값이 null 입니다.");
        }
    }


    /**
     * 수신한 Push 메세지의 확인 정보를 서버에 전송한다.<br>
     * checkPush(String msgTag, String mode, String labelCode, final NetworkUtility.ObjectListener checkCallback) 과 동일하게 동작한다.
     *
     * @param messageBundle Push 메세지가 전달된 Bundle
     * @param checkCallback 요청 결과를 전달받는 리스너
     */
    public void checkPush(@NonNull Bundle messageBundle, final NetworkUtility.ObjectListener checkCallback) {
        if(validateCredentials(checkCallback)) return;

        if(messageBundle == null) {
            if(checkCallback != null) checkCallback.onError("", "Bundle 값이 null 입니다.");
            return;
        }

        String msgTag = messageBundle.getString("data.msgTag", "");
        String mode = getPushMode(messageBundle);
        String labelCode = messageBundle.getString("data.labelCode", "");

        if(TextUtils.isEmpty(msgTag)) {
            if(checkCallback != null) checkCallback.onError("", "메시지 번호가(msgTag) 존재하지 않습니다.");
            return;
        }
        // Both msgTag and mode must be present. A missing labelCode is sent as "".
        if(TextUtils.isEmpty(mode)) {
            if(checkCallback != null) checkCallback.onError("", "메시지 타입이(mode) 존재하지 않습니다.");
            return;
        }

        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", appKey);
        urlParameters.put("appkey", appSecret);
        urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
        urlParameters.put("device_type", "A");
        urlParameters.put("tag", msgTag);
        urlParameters.put("mode", mode);
        // App version
        urlParameters.put("appver", getAppVersionName(context));
        urlParameters.put("lcode", labelCode);
        urlParameters.put("country", SPUtility.getCountryNumber());

        NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.checkPush(GCMConstants.checkPushUrl, urlParameters, checkCallback);
    }


    /**
     * 현재 기기의 Alive 상태를 서버에 등록한다.
     *
     * @param isMarketingAgree 등록 요청에 함께 전달할 값
     * @param aliveCallback 수신 여부 등록 이후 콜백 메소드 전달한다.
     */
    public void setPushAlive(boolean isMarketingAgree, final NetworkUtility.ObjectListener aliveCallback) {
        if(validateCredentials(aliveCallback)) return;

        GCMDeviceRegistration registration = new GCMDeviceRegistration(context);
        registration.registerPushState(appKey, appSecret, projectId, isMarketingAgree, aliveCallback);
    }


    /**
     * 서비스에 등록된 device의 정보를 확인한다.
     *
     * @param commonCallback  성공시 JSON형태의 device 정보, 실패시 에러메세지를 리턴.
     */
    public void getDeviceInfo(final NetworkUtility.ObjectListener commonCallback) {
        if(validateCredentials(commonCallback)) return;

        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", appKey);
        urlParameters.put("appkey", appSecret);
        urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
        urlParameters.put("country", SPUtility.getCountryNumber());

        NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.getDeviceInfo(GCMConstants.getDeviceInfoUrl, urlParameters, new NetworkUtility.ObjectListener() {
            @Override
            public void onError(String code, String errorMessage) {
                if(commonCallback != null) commonCallback.onError(code, errorMessage);
            }

            @Override
            public void onComplete(String code, String value, JSONObject jo) {
                // On a 200 response the server's identity is hashed and stored. ENABLE and
                // AD_ENABLE are set true only for "A"; any other or missing value stores false.
                // The caller's callback runs after these writes.
                if(code.equals("200") && jo != null) {
                    String activity = jo.optString(DeviceInfo.ACTIVITY);
                    String adActivity = jo.optString(DeviceInfo.AD_ACTIVITY);
                    String identity = jo.optString(DeviceInfo.IDENTITY);
                    SPUtility pref = SPUtility.getInstance(context);
                    saveIdentity(sha512Hex(identity));
                    if(activity.equals("A")) pref.putPreference("ENABLE", true);
                    else pref.putPreference("ENABLE", false);

                    if(adActivity.equals("A")) pref.putPreference("AD_ENABLE", true);
                    else pref.putPreference("AD_ENABLE", false);
                }
                if(commonCallback != null) commonCallback.onComplete(code, value, jo);
            }
        });
    }


    /**
     * Push 등록을 위한 태그 등록
     *
     * @param tags 등록하고자 하는 태그 데이터.
     *             ,(콤마)로 구분하여 한번의 요청으로 여러개의 태그등록이 가능하다.
     * @param commonCallback 태그 등록 요청에 대한 응답을 전달받는다.
     */
    public void setTag(@NonNull final String tags, final NetworkUtility.ObjectListener commonCallback) {
        if(validateCredentials(commonCallback)) return;

        if(TextUtils.isEmpty(tags)) {
            if(commonCallback != null) commonCallback.onError("", "Null 을 사용할 수 없습니다.");
            return;
        }

        final SPUtility spUtility = SPUtility.getInstance(context);

        /* 태그 입력값은 ,(콤마) 처리해야한다. */
        final ArrayList<String> inputList = new ArrayList<>(Arrays.asList(tags.split(",")));
        final ArrayList<String> dTagList = spUtility.getDeviceTags();
        final ArrayList<String> setList = new ArrayList<>();
        final ArrayList<String> invalidTagList = new ArrayList<>(); //사용할 수 없는 문자가 포함된 태그

        for(String inStr : inputList) {
            if(TextUtils.isEmpty(inStr.trim())) continue;

            if(!spUtility.isValidInput(inStr)) {
                invalidTagList.add(inStr);
                continue;
            }

            boolean isAdded = false;
            // Tags already saved on the device are left out, so only new tags are sent.
            if(dTagList != null) {
                for(String deviceTag : dTagList) {
                    if(inStr.equals(deviceTag)) isAdded = true;
                }
            }
            if(!isAdded) setList.add(inStr);
        }
        // The HashSet removes repeats in the input but does not keep order, so the joined tags may
        // come in any order.
        final Set<String> set = new HashSet<>();
        set.addAll(setList);
        setList.clear();
        setList.addAll(set);

        if(setList != null && setList.size() > 0) {
            final String finalTags = TextUtils.join(",", setList);
            // The added tags go into the in-memory list now but reach the DEVICE_TAG preference
            // only on a 200 response.
            dTagList.addAll(setList);
            HashMap<String, Object> urlParameters = new HashMap<>();
            urlParameters.put("appid", appKey);
            urlParameters.put("appkey", appSecret);
            urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
            urlParameters.put("tag", finalTags);
            urlParameters.put("device_type", "A");
            urlParameters.put("country", SPUtility.getCountryNumber());

            NetworkUtility networkUtility = new NetworkUtility(context);
            networkUtility.setTag(GCMConstants.setTagUrl, urlParameters, new NetworkUtility.ObjectListener() {
                @Override
                public void onComplete(String code, String value, JSONObject jo) {
                    if(code.equals("200")) spUtility.putPreference("DEVICE_TAG", TextUtils.join(",", dTagList));
                    if(commonCallback != null) commonCallback.onComplete(code, value, jo);
                }

                @Override
                public void onError(String code, String errorMessage) {
                    if(commonCallback != null) commonCallback.onError(code, errorMessage);
                }
            });
        } else {
            if(commonCallback != null) {
                // Both messages share code 505. An invalid character is reported ahead of an empty
                // result.
                if(invalidTagList.size() > 0) commonCallback.onError("505", "태그에 사용할 수 없는 문자가 포함되어 있습니다.");
                else commonCallback.onError("505", "등록할 태그가 없습니다.");
            }
        }
    }


    /**
     * Push 등록된 특정 태그를 삭제 한다.
     *
     * @param tags 삭제를 위한 푸시 등록 목록. ,로 구분되어있다.
     * @param commonCallback  태그 삭제 요청에 대한 응답을 전달받는다.
     */
    public void removeTag(@NonNull final String tags, final NetworkUtility.ObjectListener commonCallback) {
        if(validateCredentials(commonCallback)) return;

        if(TextUtils.isEmpty(tags)) {
            if(commonCallback != null) commonCallback.onError("", "Null 을 사용할 수 없습니다.");
            return;
        }

        final SPUtility spUtility = SPUtility.getInstance(context);
        final ArrayList<String> inputList = new ArrayList<>(Arrays.asList(tags.split(",")));
        final ArrayList<String> tagList = spUtility.getDeviceTags();
        final ArrayList<String> removeList = new ArrayList<>();

        for(String inStr : inputList) {
            if(!spUtility.isValidInput(inStr)) continue;
            boolean needToRemove = false;
            if(tagList != null) {
                for(String deviceTag : tagList) {
                    if(inStr.equals(deviceTag)) {
                        needToRemove = true;
                    }
                }
            }
            if(needToRemove) {
                // The working list changes before the request, but the preference is rewritten
                // from it only on a 200 response. A failed request therefore keeps the saved tags.
                tagList.remove(inStr);
                removeList.add(inStr);
            }
        }
        final Set<String> set = new HashSet<>();
        set.addAll(removeList);
        removeList.clear();
        removeList.addAll(set);

        // Only tags currently saved on the device are sent. Names unknown locally are dropped, and
        // if none remain, error 504 is returned without a request.
        if(removeList != null && removeList.size() > 0) {
            final String removeTags = TextUtils.join(",", removeList);
            HashMap<String, Object> urlParameters = new HashMap<>();
            urlParameters.put("appid", appKey);
            urlParameters.put("appkey", appSecret);
            urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
            urlParameters.put("tag", removeTags);
            urlParameters.put("device_type", "A");
            urlParameters.put("country", SPUtility.getCountryNumber());

            NetworkUtility networkUtility = new NetworkUtility(context);
            networkUtility.removeTag(GCMConstants.removeTagUrl, urlParameters, new NetworkUtility.ObjectListener() {
                @Override
                public void onComplete(String code, String value, JSONObject jo) {
                    if(code.equals("200")) spUtility.putPreference("DEVICE_TAG", TextUtils.join(",", tagList));
                    if(commonCallback != null) commonCallback.onComplete(code, value, jo);
                }

                @Override
                public void onError(String code, String errorMessage) {
                    if(commonCallback != null) commonCallback.onError(code, errorMessage);
                }
            });
        } else {
            if(commonCallback != null) commonCallback.onError("504", "삭제할 태그가 없습니다.");
        }
    }


    /**
     * Push 등록된 모든 태그를 삭제 한다.
     *
     * @param commonCallback  태그 삭제 요청에 대한 응답을 전달받는다.
     */
    public void removeAllTag(final NetworkUtility.ObjectListener commonCallback) {
        if(validateCredentials(commonCallback)) return;

        SPUtility spUtility = SPUtility.getInstance(context);
        String savedTags = spUtility.getPreference("DEVICE_TAG");
        // This checks only the locally saved tags. With none saved, no request is made, even if
        // the server still holds tags for this device.
        if(TextUtils.isEmpty(savedTags)) {
            if(commonCallback != null) commonCallback.onError("", "삭제할 태그가 없습니다.");
            return;
        }

        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", appKey);
        urlParameters.put("appkey", appSecret);
        urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
        urlParameters.put("device_type", "A");
        urlParameters.put("country", SPUtility.getCountryNumber());

        NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.removeAllTag(GCMConstants.removeAllTagUrl, urlParameters, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String value, JSONObject jo) {
                // The local tags are cleared only on a 200 response.
                if(code.equals("200")) SPUtility.getInstance(context).removePreference("DEVICE_TAG");
                if(commonCallback != null) commonCallback.onComplete(code, value, jo);
            }

            @Override
            public void onError(String code, String errorMessage) {
                if(commonCallback != null) commonCallback.onError(code, errorMessage);
            }
        });
    }


    /**
     * Push 등록된 device의 태그 정보를 가져온다.
     *
     * @param commonCallback 응답을 전달받는다.
     */
    public void getDeviceTag(final NetworkUtility.ObjectListener commonCallback) {
        if(validateCredentials(commonCallback)) return;

        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", appKey);
        urlParameters.put("appkey", appSecret);
        urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
        // The enum constant's name is sent as the type value ("device" here, "app" in getAllTag),
        // so renaming a constant changes the request.
        urlParameters.put("type", FINGER_TAG_TYPE.device.toString());
        urlParameters.put("device_type", "A");
        urlParameters.put("country", SPUtility.getCountryNumber());

        NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.getTagList(GCMConstants.getTagListUrl, urlParameters, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String value, JSONObject jo) {
                if(code.equals("200")) {
                    try {
                        // With a positive total, the stored tags are replaced by the TagList.TAG
                        // values in the response. Entries without a tag are skipped, and if none
                        // has one the stored value is left as it was. A total of zero or less
                        // clears the stored tags.
                        if(jo.getInt("total") > 0) {
                            ArrayList<String> dTagList = new ArrayList<>();
                            JSONArray jArray = jo.getJSONArray(TagList.TAGLIST);
                            for(int i=0 ; i < jArray.length() ; i++) {
                                String tagValue = "";
                                JSONObject obj = jArray.getJSONObject(i);
                                Iterator keys = obj.keys();

                                while(keys.hasNext()) {
                                    String key = keys.next().toString();
                                    String entryValue = obj.getString(key);

                                    if(key.equals(TagList.TAG)) {
                                        tagValue = entryValue;
                                    }
                                }

                                if(!TextUtils.isEmpty(tagValue)) dTagList.add(tagValue);
                            }

                            if(dTagList != null && dTagList.size() > 0) {
                                SPUtility spUtility = SPUtility.getInstance(context);
                                spUtility.putPreference("DEVICE_TAG", TextUtils.join(",", dTagList));
                            }
                        } else {
                            SPUtility.getInstance(context).removePreference("DEVICE_TAG");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The caller's callback runs after the preferences are updated, whatever the
                // response code and even after a JSON parse error.
                if(commonCallback != null) commonCallback.onComplete(code, value, jo);
            }

            @Override
            public void onError(String code, String errorMessage) {
                if(commonCallback != null) commonCallback.onError(code, errorMessage);
            }
        });
    }


    /**
     * Push 등록된 Appkey의 태그 정보를 가져온다.
     *
     * @param commonCallback 응답을 전달받는다.
     */
    public void getAllTag(final NetworkUtility.ObjectListener commonCallback) {
        if(validateCredentials(commonCallback)) return;

        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", appKey);
        urlParameters.put("appkey", appSecret);
        urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
        urlParameters.put("type", FINGER_TAG_TYPE.app.toString());
        urlParameters.put("device_type", "A");
        urlParameters.put("country", SPUtility.getCountryNumber());

        NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.getTagList(GCMConstants.getTagListUrl, urlParameters, commonCallback);
    }

    /**
     * 제휴사 공통 식별자(아이디)를 등록한다.
     *
     * @param identity 등록하고자 하는 메인 아이디를 입력한다.
     * @param identityCallback 아이디 등록 완료 후 콜백 메소드
     */
    public void setIdentity(final String identity, final NetworkUtility.ObjectListener identityCallback) {
        if(validateCredentials(identityCallback)) return;

        final SPUtility spUtility = SPUtility.getInstance(context);
        String init_identity = identity.trim();
        if(TextUtils.isEmpty(init_identity)) {
            if(identityCallback != null) identityCallback.onError("505", "등록할 식별자가 없습니다.");
            return;
        }

        if(!spUtility.isValidInput(init_identity)) {
            if(identityCallback != null) identityCallback.onError("505", "식별자에 사용할 수 없는 문자가 포함되어 있습니다.");
            return;
        }

        GCMConstants.showLog("input identity : " + init_identity);
        GCMConstants.showLog("input enc identity : " + sha512Hex(init_identity));
        GCMConstants.showLog("save identity : " + spUtility.getPreference("IDENTITY"));
        // Registration is skipped only when both the identity hash and the app key match what was
        // stored. The same identity under a different app key is sent again.
        if(sha512Hex(init_identity).equals(spUtility.getPreference("IDENTITY"))
                && appKey.equals(spUtility.getPreference("APPKEY"))) {
            if(identityCallback != null) identityCallback.onError("504", "이미 등록된 ID입니다.");
            return;
        }

        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", appKey);
        urlParameters.put("appkey", appSecret);
        urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
        // The server receives the trimmed plain identity. Only its SHA-512 hex is kept on the
        // device.
        urlParameters.put("identity", init_identity);
        urlParameters.put("device_type", "A");
        urlParameters.put("country", SPUtility.getCountryNumber());

        final NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.setIdentity(GCMConstants.setIdentityUrl, urlParameters, new NetworkUtility.ObjectListener() {
            @Override
            public void onError(String code, String errorMessage) {
                if(identityCallback != null) identityCallback.onError(code, errorMessage);
            }

            @Override
            public void onComplete(String code, String value, JSONObject jo) {
                if(code.equals("200")) {
                    // The local hash changes only on a 200 response, so a failed request leaves
                    // the previously stored identity in place.
                    saveIdentity(sha512Hex(init_identity));
                }
                if(identityCallback != null) identityCallback.onComplete(code, value, jo);
            }
        });
    }
    /**
     * 제휴사 고유 식별자 등록.<br>
     * &lt;u.msg&gt; 및 &lt;mflag&gt;를 사용할 경우 Push 메세지 발송시, Universal Identity, mflag, &lt;u.msg&gt;를 이용해 메세지 치환이 가능.<br>
     * e.g.) &lt;u.msg&gt;는 xxx님 안녕 일 경우 xxx에 universal identity가 치환되어 Push 송출.<br>
     *
     * @param identity 등록하고자하는 아이디
     * @param mflag 사용자 이름이 메세지에 포함될 경우 true, 포함되지 않을시에는 false
     * @param u_msg 사용자 이름으로 치환될 Push 문구
     * @param identityCallback 아이디 등록 완료 후 콜백 메소드
     */
    public void setUniqueIdentity(final String identity, final boolean mflag, final String u_msg, final NetworkUtility.ObjectListener identityCallback) {
        if(validateCredentials(identityCallback)) return;

        final SPUtility spUtility = SPUtility.getInstance(context);

        String init_identity = identity.trim();
        if(TextUtils.isEmpty(init_identity)) {
            if(identityCallback != null) identityCallback.onError("505", "등록할 식별자가 없습니다.");
            return;
        }

        if(!spUtility.isValidInput(init_identity)) {
            if(identityCallback != null) identityCallback.onError("505", "식별자에 사용할 수 없는 문자가 포함되어 있습니다.");
            return;
        }

        final String saved_identity = spUtility.getPreference("IDENTITY");
        if(sha512Hex(init_identity).equals(saved_identity) && appKey.equals(spUtility.getPreference("APPKEY"))) {
            // The local hash and app key match, so the server's copy is checked before reporting a
            // duplicate. On a 200 response, getDeviceInfo stores the hash of the server's identity
            // before this callback runs. When the server's identity differs, the recursive call
            // therefore sees the new stored hash and goes on to the request.
            getDeviceInfo(new NetworkUtility.ObjectListener() {
                @Override
                public void onComplete(String code, String value, JSONObject jo) {
                    String serverIdentity = jo.optString(DeviceInfo.IDENTITY);
                    String serverIdentityHash = sha512Hex(serverIdentity);
                    // saved_identity was read before getDeviceInfo overwrote the preference, so
                    // this compares the old local hash with the server's.
                    if(saved_identity.equals(serverIdentityHash)) {
                        if (identityCallback != null) identityCallback.onError("504", "이미 등록된 ID입니다.");
                    } else setUniqueIdentity(init_identity, mflag, u_msg, identityCallback);
                }

                @Override
                public void onError(String code, String errorMessage) {
                    if(identityCallback != null) identityCallback.onError("", "Internal SDK error (getDeviceInfo error) : " + errorMessage);
                }
            });
            return;
        }

        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", BelnoVexManager.appKey);
        urlParameters.put("appkey", BelnoVexManager.appSecret);
        urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
        urlParameters.put("identity", init_identity);
        urlParameters.put("device_type", "A");
        urlParameters.put("mflag", mflag ? "Y" : "N");
        urlParameters.put("u_msg", u_msg);
        urlParameters.put("country", SPUtility.getCountryNumber());

        final NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.setUniqueIdentity(GCMConstants.setIdentity4UniqUrl, urlParameters, new NetworkUtility.ObjectListener() {
            @Override
            public void onError(String code, String errorMessage) {
                if(identityCallback != null) identityCallback.onError(code, errorMessage);
            }

            @Override
            public void onComplete(String code, String value, JSONObject jo) {
                // As in setIdentity, the stored hash is replaced only on a 200 response.
                if(code.equals("200")) saveIdentity(sha512Hex(init_identity));
                if(identityCallback != null) identityCallback.onComplete(code, value, jo);
            }
        });
    }


    /**
     * 서버에 page, listcnt 개수를 인자로 정해서 메세지를 조회한다.
     *
     * @param page 요청하는 페이지 값.
     * @param listcnt 페이지당 받을 리스트 개수
     * @param callback  성공시 JSON으로 메세지 리스트, 실패시 에러메세지를 리턴.
     */
    public void getPushListPage(final int page, final int listcnt, final NetworkUtility.ObjectListener callback) {
        if(validateCredentials(callback)) return;

        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", appKey);
        urlParameters.put("appkey", appSecret);
        urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
        urlParameters.put("page", page);
        urlParameters.put("listcnt", listcnt);
        urlParameters.put("device_type", "A");
        urlParameters.put("country", SPUtility.getCountryNumber());

        NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.getPushListPage(GCMConstants.getPushListPageUrl, urlParameters, callback);
    }

    /**
     * 제휴사 공통 식별자(아이디)를 제거한다.
     *
     * @param commonCallback 아이디 삭제를 서버에 요청하고 결과를 리스너 메소드를 통해 전달받는다.
     */
    public void removeIdentity(final NetworkUtility.ObjectListener commonCallback) {
        if(validateCredentials(commonCallback)) return;

        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", appKey);
        urlParameters.put("appkey", appSecret);
        urlParameters.put("token_idx", GCMConstants.getDeviceIDX(context));
        urlParameters.put("device_type", "A");
        urlParameters.put("country", SPUtility.getCountryNumber());

        NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.removeIdentity(GCMConstants.removeIdentityUrl, urlParameters, new NetworkUtility.ObjectListener() {
            @Override
            public void onError(String code, String errorMessage) {
                if(commonCallback != null) commonCallback.onError(code, errorMessage);
            }

            @Override
            public void onComplete(String code, String value, JSONObject jo) {
                // A 404 counts as already removed, so the local identity is cleared either way. A
                // 404 is then reported through onError, with the server's value as the message,
                // and onComplete is not called. IS_ENCRYPT_IDENTITY stays true.
                if(code.equals("200") || code.equals("404")) {
                    SPUtility.getInstance(context).removePreference("IDENTITY");
                    if(commonCallback != null && code.equals("404")) {
                        commonCallback.onError(code, value);
                        return;
                    }
                }
                if(commonCallback != null) commonCallback.onComplete(code, value, jo);
            }
        });
    }

    /**
     * App Report 서버 요청 메소드
     *
     * @param reportCallback 리스너 값을 통해 서버 응답을 받는다.
     */
    public void getAppReport(final NetworkUtility.ObjectListener reportCallback) {
        if(validateCredentials(reportCallback)) return;

        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", appKey);
        urlParameters.put("appkey", appSecret);
        // An app-level report, so no device index is sent.
        urlParameters.put("country", SPUtility.getCountryNumber());

        NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.getAppReport(GCMConstants.getAppReportUrl, urlParameters, reportCallback);
    }

    /**
     * Push 데이터에 포함된 이미지 URL의 이미지를 요청한다.
     *
     * @param jsonPush 서버 통신에 의해 전달 받은 푸시메세지 JSON 형태(Push 리스트 JSON 형태 & Push 컨텐츠 JSON 형태)
     * @param networkBmStatusCallback 메소드 호출에 대한 결과값을 받는다.
     */
    public void getAttachedImageURL(JSONObject jsonPush, final NetworkUtility.NetworkBitmapListener networkBmStatusCallback) {
        try {
            // A missing IMGURL passes "" to getPushImageURL. Any exception here is printed, and the
            // callback gets no notice.
            String imgUrl = jsonPush.optString(PushContent.IMGURL);
            NetworkUtility networkImage = new NetworkUtility(context);
            networkImage.getPushImageURL(imgUrl, networkBmStatusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 주어진 URL의 이미지를 요청한다.
     *
     * @param url 이미지 URL
     * @param networkBitmapStatusCallback 메소드 호출에 대한 결과값을 받는다.
     */
    public void getAttachedImageURL(final String url, final NetworkUtility.NetworkBitmapListener networkBitmapStatusCallback) {
        NetworkUtility networkImage = new NetworkUtility(context);
        networkImage.getPushImageURL(url, networkBitmapStatusCallback);
    }

    /**
     * Deprecated:<br>
     * 해당 텍스트에 포함된 URL정보의 이미지가 존재하는 경우 이미지를 첨부하는 푸시이다. 존재하면 true 없으면 false를 반환한다.<br>
     * -> Push 컨텐츠 JSON 형태 안에 있는 image 관련 설정을 사용하도록 한다.
     *
     * @param receiveImageTmpVal 이미지가 첨부되는 푸시의 경우 수신한 값. getReceiveCode()로 분석된 JSON에서 추출한 값을 인자로 넣는다.
     * @return "1" 일때 true 반환, 그 외 false
     */
    @Deprecated
    public boolean existImageURL(final String receiveImageTmpVal) {
        if(receiveImageTmpVal == null || receiveImageTmpVal.trim().equals("")) return false;
        // Only "1", ignoring surrounding spaces, counts as an image.
        if(receiveImageTmpVal.trim().equals("1")) return true;
        else return false;
    }

    /**
     * 광고 푸시를 수신 할 것인지 여부를 결정한다.
     *
     * @param enable 광고 푸쉬 수신 여부. true 이면 수신 처리. false 이면 광고 푸쉬 수신 종료.
     * @param pushActivityCallback 설정한 리스너 메서드를 통해 처리 여부 결과값 전달받을 수 있음.
     */
    public void setAdvertisePushEnable(final boolean enable, final NetworkUtility.ObjectListener pushActivityCallback) {
        final SPUtility pref = SPUtility.getInstance(context);
        String idx = pref.getPreference("IDX");
        if(validateCredentials(pushActivityCallback)) return;

        if(idx == null || idx.length() == 0 || idx.equals("")) {
            if(pushActivityCallback != null) pushActivityCallback.onError("900", "IDX 값이 정상적이지 않습니다. 잠시후에 다시 시도바랍니다.");
            return;
        }

        // The local shortcut applies only once AD_ENABLE has been stored. Before that, the request
        // always goes to the server. A matching local value is reported as error 201.
        if(pref.hasPreference("AD_ENABLE")) {
            if(enable == pref.getBooleanPreference("AD_ENABLE", false)) {
                if(pushActivityCallback != null) pushActivityCallback.onError("201", "이미 등록되어 있습니다.");
                return;
            }
        }

        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("appid", appKey);
        urlParameters.put("appkey", appSecret);
        // Sends the IDX preference read above, not GCMConstants.getDeviceIDX as the other requests
        // do.
        urlParameters.put("token_idx", idx);

        urlParameters.put("device_type", "A");
        urlParameters.put("active", enable ? "A" : "D");
        urlParameters.put("country", SPUtility.getCountryNumber());

        NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.setBeAdPush(GCMConstants.setBeAdPushUrl, urlParameters, new NetworkUtility.ObjectListener() {
            @Override
            public void onError(String code, String errorMessage) {
                if(pushActivityCallback != null) pushActivityCallback.onError(code, errorMessage);
            }

            @Override
            public void onComplete(String code, String value, JSONObject jo) {
                // The server's 201 is accepted as success alongside 200, and the local flag then
                // follows the requested value.
                if(code.equals("200") || code.equals("201")) {
                    pref.putPreference("AD_ENABLE", enable);
                }
                if(pushActivityCallback != null) pushActivityCallback.onComplete(code, value, jo);
            }
        });
    }


    /**
     * App의 versionName을 반환한다.
     *
     * @param context context
     * @return versionName(Manifest의 versionName 값)
     */
    private String getAppVersionName(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The result stays "" when the package lookup fails.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * App의 versionCode를 반환한다.
     *
     * @param context context
     * @return versionCode
     */
    private int getAppVersionCode(Context context) {
        // -1 marks a failed package lookup.
        int versionCode = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * 단말의 OS SDK Level(sdkVersion)을 구한다.
     *
     * @return 문자열 형태의 SDK 레벨
     */
    private String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }


    /**
     * Google Play 서비스 사용 가능 여부를 확인하고, 사용자가 해결할 수 있는 오류이면 오류 창을 띄운다.
     * @return 정상일 경우 true, 에러일 경우 false 반환
     */
    private boolean checkPlayServices() {
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        final int result = googleAPI.isGooglePlayServicesAvailable(context);

        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // The dialog needs an Activity, so it is shown only when context is one.
                if (context instanceof Activity) googleAPI.getErrorDialog((Activity) context, result, 9000).show();
            } else {
                GCMConstants.showLog("This device is not supported.");
                Log.e("Google Play Services", "======= This device is not supported =======");
            }
            return false;
        }
        return true;
    }

    /**
     * 푸쉬키를 생성하고 서비스에 디바이스 정보 등록한다.
     *
     * @param callback 요청 결과를 전달받는 리스너
     */
    protected void registerDevice(final NetworkUtility.ObjectListener callback) {
        // The token is fetched on a background thread because getToken blocks. Registration with
        // the service starts from onPostExecute on the main thread.
        new AsyncTask<Void, Void, String>() {
            String fetchToken(Void... params) {
                String token = null;
                try {
                    // projectId is the sender ID for the token request, so it must be loaded
                    // before this runs. setDevice ensures that through validateCredentials.
                    token = FirebaseInstanceId.getInstance().getToken(BelnoVexManager.projectId, "FCM");
                } catch (IOException e) {
                    // Only an "invalid_sender" failure cancels the task. A cancelled AsyncTask
                    // skips onPostExecute, so this path ends with no registration and no callback.
                    // Other failures fall through and return a null token.
                    if ("invalid_sender".equals(e.getMessage().toLowerCase())) {
                        cancel(true);
                        Log.e("FirebaseInstanceId", e.getMessage());
                        return null;
                    } else {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return token;
            }

            // Runs on the main thread with the token from fetchToken. An empty or null token is
            // turned into an exception so it takes the same path as a failed registration, which
            // is reported to the callback as 901.
            void onTokenReceived(String token) {
                super.onPostExecute(token);
                try {
                    if(TextUtils.isEmpty(token)) throw new Exception();
                    GCMDeviceRegistration register = new GCMDeviceRegistration(context);
                    register.registerDevice(appKey, appSecret, projectId, token, getAppVersionName(context), getAppVersionCode(context), getSdkVersion(), SPUtility.getTimezoneOffsetMinutes(), callback);
                } catch (Exception e) {
                    // 토큰을 얻지 못했거나 등록 중 오류가 나면 리스너에 알린다.
                    if(callback != null) callback.onError("901", "Push 토큰 정보가 없거나 잘못되었습니다.");
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                return fetchToken(params);
            }

            @Override
            protected void onPostExecute(String token) {
                onTokenReceived(token);
            }
        }.execute(null, null, null);
    }

    /**
     * Constant names are sent to the server as the tag list type. See getDeviceTag and getAllTag.
     */
    private enum FINGER_TAG_TYPE { device, app }
}
