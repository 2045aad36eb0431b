/*
 * Runs each test as a fresh install of one app. Before each test it clears the SDK's static state
 * and the saved XML record, sets the package version to 1.0, and builds a context whose assets
 * hold the given properties text. Requests go through call, which hands a Result listener to the
 * SDK and polls the main looper until a callback arrives. settle then waits until the AsyncTask
 * pool and the main looper have stayed idle for several checks. Tests read the server's side
 * through ask and report, which call StandInPushServer.answer directly with the app's key and
 * secret.
 */
package com.belnovex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pushserver.StandInPushServer;

/**
 * Joins the SDK as an app does, against the stand-in push server: the app's BelnoVex.properties
 * in its assets, BelnoVexManager.getInstance(context), and callbacks awaited on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    static final String APP_KEY = "test-app-key";
    static final String APP_SECRET = "test-app-secret";
    /**
     * The properties text every test's context gets by default; registered tokens begin with its
     * GOOGLE_PROJECT_ID.
     */
    static final String PROPERTIES = "APP_KEY=" + APP_KEY + "\nAPP_SECRET=" + APP_SECRET + "\nGOOGLE_PROJECT_ID=4711\n";

    /**
     * Static and built only while null, so one server serves the whole run.
     */
    static StandInPushServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app;
    Context context;
    SPUtility prefs;
    /**
     * Read when the test instance is made, so restoreLocale can put back whatever locale a test
     * sets.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            // Its port comes from the stub.server.port system property, and it accepts the one app
            // key with its secret.
            server = new StandInPushServer(Integer.getInteger("stub.server.port"), Map.of(APP_KEY, APP_SECRET));
        }
        // The SDK's statics outlive a test; each test starts as a fresh install.
        ReflectionHelpers.setStaticField(BelnoVexManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BelnoVexManager.class, "appKey", "");
        ReflectionHelpers.setStaticField(BelnoVexManager.class, "appSecret", "");
        ReflectionHelpers.setStaticField(BelnoVexManager.class, "projectId", "");
        ReflectionHelpers.setStaticField(SPUtility.class, "instance", null);
        ReflectionHelpers.setStaticField(BelnoVexFcmListener.class, "lastMsgTag", "");
        // Also cleared so that a test that replaced FirebaseInstanceId does not pass that
        // replacement on to the next test.
        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "instance", null);

        app = RuntimeEnvironment.getApplication();
        // Sets the version name the SDK reads from the package, which RegistrationTest expects to
        // find stored as VERSION_NAME 1.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        prefs = SPUtility.getInstance(app);
        // Deletes the saved XML record at the path SPUtility keeps, so no registration survives
        // from an earlier test.
        new File((String) ReflectionHelpers.getField(prefs, "xmlPath")).delete();
        context = appWith(PROPERTIES);
    }

    @After
    public void settle() {
        // Follow-up requests (setInstallApp, getDeviceInfo, getDeviceTag) outlive the callbacks.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        // Counts consecutive idle checks and resets the count on any activity. More than five in a
        // row, about 60 ms with waitFor's 10 ms sleep, counts as settled, so a task that queues
        // another after a short gap is still waited for.
        waitFor(() -> (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle() ? ++quiet[0] : (quiet[0] = 0)) > 5);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** The app's context, with assets that hold BelnoVex.properties with the given text (none for null). */
    Context appWith(String properties) throws Exception {
        // A bare AssetManager with no asset path, so with null properties the context has no
        // BelnoVex.properties at all.
        AssetManager assets = ReflectionHelpers.callConstructor(AssetManager.class);
        if (properties != null) {
            File zip = folder.newFile();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                // Placed under assets/ in a zip, the layout addAssetPath reads as an app package.
                out.putNextEntry(new ZipEntry("assets/BelnoVex.properties"));
                out.write(properties.getBytes(StandardCharsets.UTF_8));
            }
            ReflectionHelpers.callInstanceMethod(AssetManager.class, assets, "addAssetPath",
                    ReflectionHelpers.ClassParameter.from(String.class, zip.getAbsolutePath()));
        }
        // Resources built on those assets, but with the app's own display metrics and
        // configuration.
        Resources resources = new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        // Only getResources is overridden. Everything else, preferences and files included, goes
        // to the shared app, so tests can read what the SDK stored through app.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    BelnoVexManager manager() {
        return BelnoVexManager.getInstance(context);
    }

    /** Makes one request and waits for its callback. */
    static Result call(Consumer<Result> request) {
        Result result = new Result();
        // The request may call back during accept or later; await polls until done either way.
        request.accept(result);
        return result.await();
    }

    /** Calls setDevice and waits for the follow-up requests too. */
    Result setDevice() {
        Result result = call(r -> manager().setDevice(r));
        // settle lets the follow-up requests finish, so the server and the preferences are up to
        // date when setDevice returns.
        settle();
        return result;
    }

    /** Registers this device; its index. */
    String register() {
        assertEquals("200", setDevice().code);
        // IDX is the index stored after the 200 answer.
        return prefs.getPreference("IDX");
    }

    /** Asks the stand-in server directly, as the console or a second client would. */
    static JSONObject ask(String name, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", APP_KEY);
        params.put("appkey", APP_SECRET);
        // Keys and values alternate, and later pairs may override appid and appkey. An odd count
        // throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        try {
            return new JSONObject(server.answer(name, params));
        } catch (JSONException e) {
            // A reply that is not a JSON object fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    static int report(String figure) {
        // Reads one counter from the info object of the server's getAppReport answer; a missing
        // counter reads as 0.
        return ask("getAppReport").optJSONObject("info").optInt(figure);
    }

    static void waitFor(BooleanSupplier condition) {
        // Ten seconds in all, checked after every pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the main looper first, so callbacks posted to it are delivered before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Fails only after the condition has been checked once more at or past the deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A listener that records the first callback it gets. */
    static class Result implements NetworkUtility.ObjectListener {
        /**
         * done ends the wait after either callback. completed is set only by onComplete, so a test
         * can tell a success from an onError.
         */
        volatile boolean done, completed;
        volatile int callbacks;
        volatile String code, message;
        volatile JSONObject data;

        @Override
        public synchronized void onComplete(String code, String message, JSONObject data) {
            // Counted before the done check, so a second callback still shows in callbacks while
            // the first callback's values are kept.
            callbacks++;
            if (done) return;
            this.code = code;
            this.message = message;
            this.data = data;
            completed = true;
            done = true;
        }

        @Override
        public synchronized void onError(String code, String message) {
            callbacks++;
            if (done) return;
            this.code = code;
            this.message = message;
            done = true;
        }

        Result await() {
            waitFor(() -> done);
            return this;
        }
    }
}
