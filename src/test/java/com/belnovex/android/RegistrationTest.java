/*
 * Tests setDevice, which registers the device with the server or brings its registration up to
 * date. The tests check what it leaves behind: preferences, a saved XML record in the app's files,
 * server counters and the callback code. The cases are a first install, an unchanged device, a
 * changed version or token, an index the server does not know, a restore from the saved record
 * alone, and setup failures.
 */
package com.belnovex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class RegistrationTest extends SdkTestCase {

    @Test
    public void registersNewDevice() throws Exception {
        // The default locale sets the country sent on registration; KOREA gives 82 through
        // SPUtility.getCountryNumber.
        Locale.setDefault(Locale.KOREA);
        int installs = report("installs");
        Result result = setDevice();

        assertEquals("200", result.code);
        String idx = prefs.getPreference("IDX");
        assertFalse(idx.isEmpty());
        assertEquals(APP_KEY, prefs.getPreference("APPKEY"));
        // The token begins with the GOOGLE_PROJECT_ID from PROPERTIES, followed by a colon.
        assertTrue(prefs.getPreference("TOKEN").startsWith("4711:"));
        assertEquals("1.0", prefs.getPreference("VERSION_NAME"));
        assertEquals(82, PreferenceManager.getDefaultSharedPreferences(app).getInt("COUNTRY_CD", 0));
        assertEquals("82", ask("getDeviceInfo", "token_idx", idx).getJSONObject("info").getString("country"));
        // The install count reaches the server after the callback, so it is polled.
        waitFor(() -> report("installs") == installs + 1);
        // The record holds the push token: it stays in the app's own files.
        String record = Files.readString(new File(app.getFilesDir(), ".BelnoVex/belnoVex.xml").toPath());
        assertTrue(record, record.contains("key=\"" + APP_KEY + "\"") && record.contains("<IDX>" + idx + "</IDX>"));
        // The saved record also holds the Android release, under SDK.
        assertEquals(android.os.Build.VERSION.RELEASE, prefs.findXmlValue(app, APP_KEY, "SDK", 4));
    }

    @Test
    public void unchangedDeviceGets504AndReportsConnection() throws Exception {
        String idx = register();
        int connections = report("connections");

        Result result = setDevice();

        // A second setDevice with nothing changed ends in onError with 504, and the stored index
        // is kept.
        assertEquals("504", result.code);
        assertFalse(result.completed);
        assertEquals(idx, prefs.getPreference("IDX"));
        // The skipped registration still counts as a connection on the server.
        waitFor(() -> report("connections") == connections + 1);
    }

    @Test
    public void changedVersionOrTokenSendsTokenChange() throws Exception {
        String idx = register();
        // A stored version older than the package's 1.0 makes setDevice send a change instead of
        // stopping with 504.
        prefs.putPreference("VERSION_NAME", "0.9");

        Result result = setDevice();
        assertEquals("200", result.code);
        assertEquals("1.0", prefs.getPreference("VERSION_NAME"));
        assertEquals(idx, prefs.getPreference("IDX"));

        // A new token for the stored index.
        prefs.putPreference("TOKEN", "old-token");
        // Clearing the FirebaseInstanceId instance makes setDevice fetch a token again, and that
        // token no longer matches old-token.
        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "instance", null);
        result = setDevice();
        assertEquals("200", result.code);
        assertEquals(idx, prefs.getPreference("IDX"));
        assertNotEquals("old-token", prefs.getPreference("TOKEN"));
        // Either way the device info is fetched after the change.
        waitFor(() -> prefs.hasPreference("ENABLE"));
    }

    @Test
    public void unknownIndexOnTokenChangeRegistersAnew() throws Exception {
        register();
        // An index the server never issued, together with a changed token.
        prefs.putPreference("IDX", "99999");
        prefs.putPreference("TOKEN", "old-token");
        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "instance", null);

        Result result = setDevice();

        assertEquals("200", result.code);
        String idx = prefs.getPreference("IDX");
        // The server issued a new index, and the server knows it.
        assertNotEquals("99999", idx);
        assertEquals("200", ask("getDeviceInfo", "token_idx", idx).getString("code"));
    }

    @Test
    public void savedAppRecordAloneRestoresDevice() throws Exception {
        String idx = register();
        ask("setBePush", "token_idx", idx, "active", "D");
        int installs = report("installs");
        // The app's preferences are cleared; its saved record stays.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();

        Result result = setDevice();

        assertEquals("200", result.code);
        assertEquals(idx, prefs.getPreference("IDX"));
        // Push had been set to D on the server; after the restore it reads A again.
        assertEquals("A", ask("getDeviceInfo", "token_idx", idx).getJSONObject("info").getString("activity"));
        waitFor(() -> report("installs") == installs + 1);
    }

    @Test
    public void setupErrorsReachCallback() throws Exception {
        // Each case gives the properties text (null for none) and the code the callback must get:
        // no APP_KEY gives 904, no APP_SECRET gives 903, no GOOGLE_PROJECT_ID gives 902, and no
        // file gives an empty code.
        String[][] cases = {
                {null, ""},
                {"APP_SECRET=s\nGOOGLE_PROJECT_ID=1\n", "904"},
                {"APP_KEY=k\nGOOGLE_PROJECT_ID=1\n", "903"},
                {"APP_KEY=k\nAPP_SECRET=s\n", "902"},
        };
        for (String[] each : cases) {
            // Resets the SDK's statics and the saved record, so each case starts as a fresh
            // install.
            setUpApp();
            BelnoVexManager manager = BelnoVexManager.getInstance(appWith(each[0]));
            Result result = call(r -> manager.setDevice(r));
            settle();
            assertEquals(each[1], result.code);
            // Exactly one callback arrives even after settle, so no error is reported twice.
            assertEquals(1, result.callbacks);
        }

        // No token from Firebase: reported, not retried without end.
        setUpApp();
        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "instance", new FirebaseInstanceId() {
            @Override
            public String getToken(String senderId, String scope) {
                return null;
            }
        });
        assertEquals("901", call(r -> manager().setDevice(r)).code);

        // Offline: the properties are there, the network is not.
        setUpApp();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: setDevice answers with an empty code and stores no index.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("", call(r -> manager().setDevice(r)).code);
        assertFalse(prefs.hasPreference("IDX"));
    }

    @Test
    public void countryFollowsLocale() {
        // getCountryNumber follows the default locale's country: KOREA gives 82, US gives 1, and a
        // language with no country gives -1.
        Locale.setDefault(Locale.KOREA);
        assertEquals(82, SPUtility.getCountryNumber());
        Locale.setDefault(Locale.US);
        assertEquals(1, SPUtility.getCountryNumber());
        Locale.setDefault(new Locale("ko"));
        assertEquals(-1, SPUtility.getCountryNumber());
    }
}
