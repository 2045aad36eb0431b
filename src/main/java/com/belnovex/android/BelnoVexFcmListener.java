/*
 * Receives Firebase data messages and turns each one into a Bundle of strings for the subclass's
 * onMessage. It drops a message when push is switched off in stored settings or when its tag
 * repeats the last one, and it first pings any receipt URL in the payload.
 */
package com.belnovex.android;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BelnoVexFcmListener extends FirebaseMessagingService {
	public abstract void onMessage(Context context, Bundle data);

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		try {
			GCMConstants.showLog("BelnoVexFcmListener onMessageReceived called");			

			/** 푸시 수신 설정 여부 체크 **/
			SPUtility spUtility = SPUtility.getInstance(this);
			// A missing ENABLE entry counts as on, so only an explicit false stops delivery.
			if (spUtility.hasPreference("ENABLE")) {
				if ( !spUtility.getBooleanPreference("ENABLE", false) ) {
					GCMConstants.showLog("push off");
					return;
				}
			}

			JSONObject msg = new JSONObject(remoteMessage.getData());
			Bundle data = new Bundle();
			Iterator<String> keysItr = msg.keys();
			String key = "";
			String value = "";
			while(keysItr.hasNext()) {
				key = keysItr.next();
				value = msg.getString(key);
				data.putString(key, value);
			}

			if ( data.containsKey(msgTagKey) ) {
				String msgTag = data.getString(msgTagKey);
				if ( msgTag != null ) {
					// Only consecutive repeats are dropped because lastMsgTag is static and holds
					// a single tag: tags A, A, B, A deliver A, B, A.
					if ( lastMsgTag.equals(msgTag) ) {
						return;
					}
					lastMsgTag = msgTag;
				}
			}
			if ( data.containsKey("data.rcvchkUrl") ) {
				new NetworkUtility(this).beConnectIfNeeded(data.getString("data.rcvchkUrl"));
			}

			onMessage(getApplicationContext(), data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static String lastMsgTag = "";
	private final String msgTagKey = "data.msgTag";	
}
