/*
 * Tests the receiving side. A push the server sends is fed, as a RemoteMessage, to a subclass of
 * BelnoVexFcmListener, and the tests check what reaches the app and when a push is dropped. They
 * also check how BelnoVexManager's static readers take apart a push's data fields, whether those
 * fields come in a RemoteMessage or a Bundle.
 */
package com.belnovex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ReceivePushTest extends SdkTestCase {

    /** The app's own Firebase messaging service. */
    public static class AppListener extends BelnoVexFcmListener {
        /**
         * Static and shared by every instance the tests create, so listener() clears it before
         * each test.
         */
        static final List<Bundle> received = new ArrayList<>();

        @Override
        public void onMessage(Context context, Bundle data) {
            received.add(data);
        }
    }

    /**
     * Rebuilds the first message the server queued as a RemoteMessage, copying each data field as
     * a string.
     */
    private static RemoteMessage firstMessage(JSONObject sent) throws Exception {
        JSONObject data = sent.getJSONArray("messages").getJSONObject(0).getJSONObject("data");
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, data.getString(key));
        }
        return new RemoteMessage(map);
    }

    private AppListener listener() {
        // Cleared before the service starts, since the list outlives each test.
        AppListener.received.clear();
        return Robolectric.setupService(AppListener.class);
    }

    @Test
    public void receivesPushAndReportsReceipt() throws Exception {
        String idx = register();
        JSONObject sent = ask("sendPush", "token_idx", idx, "title", "Hi", "content", "Hello", "lcode", "L1");
        int received = report("pushes_received");

        listener().onMessageReceived(firstMessage(sent));
        // The count is polled because the receipt may reach the server after onMessageReceived
        // returns.
        waitFor(() -> report("pushes_received") == received + 1);

        assertEquals(1, AppListener.received.size());
        Bundle data = AppListener.received.get(0);
        assertEquals("fp", data.getString("data.src"));
        assertEquals(sent.getString("msgTag"), data.getString("data.msgTag"));
        assertEquals("L1", data.getString("data.labelCode"));
        assertTrue(data.getString("data.rcvchkUrl").startsWith(GCMConstants.serverUrl));
    }

    @Test
    public void dropsPushWhenOffOrRepeated() throws Exception {
        String idx = register();
        RemoteMessage first = firstMessage(ask("sendPush", "token_idx", idx, "title", "One"));
        RemoteMessage second = firstMessage(ask("sendPush", "token_idx", idx, "title", "Two"));
        AppListener listener = listener();

        listener.onMessageReceived(first);
        // The repeat is dropped. SdkTestCase resets BelnoVexFcmListener's lastMsgTag, so every
        // test starts with nothing seen.
        listener.onMessageReceived(first);
        assertEquals(1, AppListener.received.size());

        prefs.putPreference("ENABLE", false);
        // With ENABLE false the push is dropped and not remembered as handled: the same message is
        // delivered once ENABLE is true again.
        listener.onMessageReceived(second);
        assertEquals(1, AppListener.received.size());

        prefs.putPreference("ENABLE", true);
        listener.onMessageReceived(second);
        assertEquals(2, AppListener.received.size());
        assertEquals("Two", AppListener.received.get(1).getString("data.title"));
    }

    @Test
    public void readsReceivedPush() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("data.src", "fp");
        // Percent-encoded KEY:VALUE entries joined by semicolons. Here they are CD 1, IM 0.png and
        // PT A, as getReceiveCode confirms below.
        data.put("data.code", "CD%3A1%3BIM%3A0.png%3BPT%3AA");
        data.put("data.img", "1");
        data.put("data.msgTag", "1234");
        data.put("data.labelCode", "L7");
        RemoteMessage message = new RemoteMessage(data);
        Bundle bundle = new Bundle();
        // The same fields copied into a Bundle, so each reader is checked on both forms.
        data.forEach(bundle::putString);

        assertTrue(BelnoVexManager.isBelnoVex(message));
        assertTrue(BelnoVexManager.isBelnoVex(bundle));
        assertTrue(BelnoVexManager.containsCustomData(message));
        assertTrue(BelnoVexManager.containsCustomData(bundle));
        assertTrue(BelnoVexManager.containsPushImage(message));
        assertEquals("A", BelnoVexManager.getPushMode(message));
        assertEquals("A", BelnoVexManager.getPushMode(bundle));
        assertEquals("1234", BelnoVexManager.getMessageId(message));
        assertEquals("1234", BelnoVexManager.getMessageId(bundle));
        assertEquals("L7", BelnoVexManager.getMessageLabel(message));
        assertEquals("L7", BelnoVexManager.getMessageLabel(bundle));

        BelnoVexManager manager = manager();
        JSONObject code = manager.getReceiveCode(data.get("data.code"));
        assertEquals("1", code.getString("CD"));
        assertEquals("0.png", code.getString("IM"));
        assertEquals("A", code.getString("PT"));
        // parseText maps <br> to a newline, <bs> to a backslash and <quat> to a double quote.
        assertEquals("a\nb\\c\"", manager.parseText("a<br>b<bs>c<quat>"));
        assertEquals("a\nb", manager.getText("a<br>b"));
        // Spaces around the flag are ignored: " 1 " counts as an image and "0" does not.
        assertTrue(manager.existImageURL(" 1 "));
        assertFalse(manager.existImageURL("0"));
    }

    @Test
    public void otherPushesReadAsNotBelnoVex() {
        // A source other than fp is not counted as BelnoVex, yet getPushMode still reads PT from
        // its code.
        Bundle other = new Bundle();
        other.putString("data.src", "other");
        other.putString("data.code", "PT%3AB");
        assertFalse(BelnoVexManager.isBelnoVex(other));
        assertFalse(BelnoVexManager.containsCustomData(other));
        assertFalse(BelnoVexManager.containsPushImage(other));
        assertEquals("B", BelnoVexManager.getPushMode(other));
        // Missing fields read as empty strings, not null.
        assertEquals("", BelnoVexManager.getMessageId(other));
        assertEquals("", BelnoVexManager.getMessageLabel(other));
        // A Bundle with no code at all gives an empty mode.
        assertEquals("", BelnoVexManager.getPushMode(new Bundle()));

        // An entry without a value ends the parse; the entries before it are kept.
        other.putString("data.code", "CD%3A1%3BIM%3A%3BPT%3AA");
        assertTrue(BelnoVexManager.containsCustomData(other));
        assertEquals("1", manager().getReceiveCode("CD%3A1%3BIM%3A%3BPT%3AA").optString("CD"));
    }
}
