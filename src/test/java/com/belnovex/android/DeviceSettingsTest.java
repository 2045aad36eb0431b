/*
 * Tests the SDK's device settings calls against the server: turning push and advertising push off
 * and on, reading device info, and reading the app report. Each test registers first. It then
 * checks that three places agree: the result code, the stored preference, and the server's own
 * record read through ask.
 */
package com.belnovex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

import org.junit.Test;

public class DeviceSettingsTest extends SdkTestCase {

    static String sha512(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
        // Pads the hex digest to 128 digits, since BigInteger drops leading zeros; 64 digest bytes
        // give 128 hex digits.
        return String.format("%0128x", new BigInteger(1, digest));
    }

    @Test
    public void turnsPushOffAndOn() throws Exception {
        String idx = register();
        assertEquals("200", call(r -> manager().setPushAlive(false, r)).code);
        assertFalse(prefs.getBooleanPreference("ENABLE", true));
        assertEquals("D", ask("getDeviceInfo", "token_idx", idx).getJSONObject("info").getString("activity"));

        // Asking for the state the device already has answers 201, not 200.
        assertEquals("201", call(r -> manager().setPushAlive(false, r)).code);

        assertEquals("200", call(r -> manager().setPushAlive(true, r)).code);
        assertTrue(prefs.getBooleanPreference("ENABLE", false));
    }

    @Test
    public void turnsAdPushOffOnceRegistered() throws Exception {
        // With no registered device yet, the call answers 900.
        assertEquals("900", call(r -> manager().setAdvertisePushEnable(false, r)).code);

        String idx = register();
        assertEquals("200", call(r -> manager().setAdvertisePushEnable(false, r)).code);
        assertFalse(prefs.getBooleanPreference("AD_ENABLE", true));
        assertEquals("D", ask("getDeviceInfo", "token_idx", idx).getJSONObject("info").getString("ad_activity"));

        assertEquals("201", call(r -> manager().setAdvertisePushEnable(false, r)).code);
    }

    @Test
    public void readsDeviceInfoAndStoresItsState() throws Exception {
        String idx = register();
        ask("setIdentity", "token_idx", idx, "identity", "member-7");
        ask("setBeAdPush", "token_idx", idx, "active", "D");

        Result info = call(r -> manager().getDeviceInfo(r));

        assertEquals("200", info.code);
        assertEquals(APP_KEY, info.data.getString("appid"));
        assertEquals("member-7", info.data.getString("identity"));
        // The identity read back is stored as its SHA-512 hex digest, not as the plain text.
        assertEquals(sha512("member-7"), prefs.getPreference("IDENTITY"));
        // Push was left on and advertising push set to D on the server; getDeviceInfo copies both
        // states into ENABLE and AD_ENABLE.
        assertTrue(prefs.getBooleanPreference("ENABLE", false));
        assertFalse(prefs.getBooleanPreference("AD_ENABLE", true));
    }

    @Test
    public void readsAppReport() throws Exception {
        register();
        Result report = call(r -> manager().getAppReport(r));
        assertEquals("200", report.code);
        assertEquals(report("devices"), report.data.getInt("devices"));
        assertTrue(report.data.getInt("installs") > 0);

        // A failed request leaves its NetworkUtility free for the next one.
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", APP_KEY);
        params.put("appkey", APP_SECRET);
        int closedPort;
        // Binds a free port and closes the socket at once, so a connection to that port is refused
        // when the request is made.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        NetworkUtility network = new NetworkUtility(context);
        // A refused connection comes back through the listener as 400.
        assertEquals("400", call(r -> network.getAppReport("http://127.0.0.1:" + closedPort + "/", params, r)).code);
        // Waits for the pool and the main looper to go quiet before the same NetworkUtility is
        // used again.
        settle();
        assertEquals("200", call(r -> network.getAppReport(GCMConstants.getAppReportUrl, params, r)).code);
    }
}
