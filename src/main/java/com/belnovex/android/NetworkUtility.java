/*
 * Sends form-encoded POST requests from Android AsyncTasks to a push server and turns each JSON
 * reply into a listener callback carrying a code, a message and an optional JSONObject; a separate
 * task downloads a push image as a Bitmap. Each request method checks connectivity and the
 * requesting flag, stores params and the listener in fields, and starts one task subclass. On the
 * worker thread postRequest writes the params as the body and saves the reply text in the shared
 * response field. On the UI thread the task's onPostRun then parses response and picks onComplete
 * or onError by the reply code. Because params, response, requesting and the listener fields
 * belong to the instance, one instance runs one request at a time, and an online call made while
 * another is running is dropped.
 */
package com.belnovex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.belnovex.android.dataset.PushContent;
import com.belnovex.android.dataset.PushList;
import com.belnovex.android.dataset.TagList;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All request state lives in instance fields shared by the inner task classes, so tasks started
 * from this object read and overwrite the same params, response and listeners.
 */
@SuppressLint("DefaultLocale")
public class NetworkUtility {

	/**
	 * Delegates to the platform default verifier, so host checks behave as the default would; it
	 * is set explicitly on every HTTPS connection opened here.
	 */
	final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String urlHostName, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
		}
	};

	/**
	 * Template for the request tasks. onPreExecute marks the instance busy and clears the previous
	 * response, runInBackground runs on the worker thread, and onPostRun runs on the UI thread
	 * afterwards. Subclasses that override onPostRun must call super.onPostRun first, since that
	 * is where requesting is cleared; onCancelled clears it for a cancelled task.
	 */
	private class DefaultAsyncTask extends AsyncTask<Object, Void, Void> {
		/**
		 * AsyncTask runs this synchronously inside execute() on the calling UI thread, so
		 * requesting is already true when the request method returns and a second call is refused.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			requesting = true;
			// Clearing the body first means a request that fails before writing response leaves it
			// empty, and onPostRun then skips parsing instead of reading the previous reply.
			response = "";
		}

		@Override
		protected Void doInBackground(Object... params) {
			// All real work is delegated to runInBackground, which each subclass overrides; the
			// base version does nothing and returns null.
			return runInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// onPostRun is the hook subclasses override for parsing; it is reached only when the
			// task was not cancelled.
			onPostRun(result);
		}

		protected Void runInBackground(Object... params) {
			return null;
		}

		/**
		 * Base behaviour clears the busy flag; subclass overrides call this first and then parse
		 * response.
		 */
		protected void onPostRun(Void result) {
			requesting = false;
		}

		@Override
		protected void onCancelled() {
			requesting = false;
		}
	}

	/**
	 * Set by each request method just before execute and read later on the worker thread by
	 * postRequest and buildUserAgent; the caller's map is stored as is, so changing it afterwards
	 * changes what is sent.
	 */
	private HashMap<String, Object> params;
	/**
	 * Used for the security-provider install and Play services notifications in enableTls and for
	 * the device index in buildUserAgent.
	 */
	private Context context;

	/**
	 * Guards one request at a time per instance. It is set on the UI thread in onPreExecute and
	 * cleared in onPostRun, or in onCancelled after a failure. While it is true, every request
	 * method returns without starting a task and without calling the listener.
	 */
	private boolean requesting = false;

	/**
	 * The code handleFailure hands to every listener for local failures, as opposed to codes taken
	 * from a server reply.
	 */
	private final String errorCode = "400";

	/**
	 * Connect timeout in milliseconds (10 seconds); no read timeout is set, so HttpURLConnection's
	 * default of waiting indefinitely applies while reading the reply.
	 */
	private final int connectTimeout = 10000;

	/**
	 * Written only by the image task, which re-checks connectivity on the worker thread before
	 * downloading.
	 */
	private boolean networkAvailable = false;

	/**
	 * Reply body of the latest request; reset to "" on the UI thread in onPreExecute, filled on
	 * the worker thread by postRequest or ReceiveUrlClass, and read in onPostRun where an empty
	 * value means no callback at all.
	 */
	private String response = "";

	/**
	 * Receives parsed replies; data is null for requests whose reply carries no payload.
	 */
	public interface ObjectListener {
		public abstract void onComplete(String code, String message, JSONObject data);
		public abstract void onError(String code, String message);
	}

	/**
	 * Receives setDevice and chgDeviceToken results; tokenIdx is the server's token_idx for
	 * setDevice and null for chgDeviceToken.
	 */
	protected interface NetworkDeviceListener {
		public abstract void onComplete(String code, String message, String tokenIdx);
		public abstract void onError(String code, String message);
	}

	/**
	 * Receives the image download result; onComplete always gets code "200" and a non-null bitmap.
	 */
	public interface NetworkBitmapListener {
		public abstract void onComplete(String code, String message, Bitmap data);
		public abstract void onError(String code, String message);
	}

	/**
	 * Listener fields are only ever replaced, never cleared, so a listener from an earlier request
	 * stays registered and can still be told of later failures by handleFailure.
	 */
	private NetworkDeviceListener deviceListener;

	private ObjectListener objectListener;

	private NetworkBitmapListener bitmapListener;

	private NetworkInfo networkInfo = null;

	/**
	 * The NetworkInfo built here answers every isOnline check made before and during requests.
	 */
	protected NetworkUtility(Context context) {
		this.context = context;
		this.networkInfo = new NetworkInfo(context);
	}

	/**
	 * Reports the offline case with an empty code; only an ObjectListener is called, so a
	 * NetworkDeviceListener or null gets no callback.
	 */
	private void showNoNetworkError(Object listener) {
		String code = "";
		String message = "인터넷이 연결되지 않았습니다.";
		if(listener instanceof ObjectListener) {
			((ObjectListener)listener).onError(code, message);
		}
	}

	/**
	 * Stores the listener in the field matching its type and leaves the other fields untouched;
	 * any other type, including null, changes nothing.
	 */
	private void registerListener(Object listener) {
		if(listener instanceof ObjectListener) {
			objectListener = (ObjectListener)listener;
		}
		else if(listener instanceof NetworkDeviceListener) {
			deviceListener = (NetworkDeviceListener)listener;
		}
	}

	/**
	 * Offline, the caller is not told, since showNoNetworkError handles only ObjectListener; when
	 * busy, the call is dropped silently.
	 */
	protected void setDevice(String host, HashMap<String, Object> params, NetworkDeviceListener listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new setDeviceClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Same flow as setDevice with chgDeviceTokenClass; success codes are 200 and 201 and tokenIdx
	 * is passed as null.
	 */
	protected void chgDeviceToken(String host, HashMap<String, Object> params, NetworkDeviceListener listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new chgDeviceTokenClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Listener is typed as Object, so an ObjectListener or NetworkDeviceListener is accepted, but
	 * setBePushAppClass reports only to objectListener.
	 */
	protected void setBePushApp(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new setBePushAppClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	@Deprecated
	protected void getPushList(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new getPushListClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	@Deprecated
	protected void getPushListPage(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new getPushListPageClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Starts getPushContentClass, which returns the single push object with image URL completed
	 * and markup unescaped.
	 */
	protected void getPushContent(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new getPushContentClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Starts checkPushClass; success carries no data.
	 */
	protected void checkPush(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new checkPushClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Starts getDeviceInfoClass; the returned info object has its identity field unescaped.
	 */
	protected void getDeviceInfo(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new getDeviceInfoClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Starts setTagClass; only code 200 counts as success.
	 */
	protected void setTag(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new setTagClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Starts removeTagClass; only code 200 counts as success.
	 */
	protected void removeTag(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new removeTagClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Starts removeAllTagClass; only code 200 counts as success.
	 */
	protected void removeAllTag(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new removeAllTagClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Starts getTagListClass, whose payload holds total and the tag list with tag values
	 * unescaped.
	 */
	protected void getTagList(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new getTagListClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Starts setIdentityClass, where code 504 is reported through onComplete as well as 200.
	 */
	protected void setIdentity(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new setIdentityClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Starts setUniqueIdentityClass, where code 504 also counts as success.
	 */
	protected void setUniqueIdentity(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new setUniqueIdentityClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Starts removeIdentityClass, where code 404 also counts as success.
	 */
	protected void removeIdentity(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new removeIdentityClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Starts setInstallAppClass; only code 200 counts as success.
	 */
	protected void setInstallApp(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new setInstallAppClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Starts setBeAdPushClass; only code 200 counts as success.
	 */
	protected void setBeAdPush(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new setBeAdPushClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Starts beConnectedClass; only code 200 counts as success.
	 */
	protected void beConnected(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new beConnectedClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	/**
	 * Reports a receipt: posts an empty body to the given URL through ReceiveUrlClass, without
	 * params, and registers no listener.
	 */
	protected void beConnectIfNeeded(String host) {
		// Offline or busy, nothing happens and nobody is told.
		if(networkInfo.isOnline() && !requesting) {
			new ReceiveUrlClass().execute(host);
		}
	}

	protected void getPushImageURL(String url, NetworkBitmapListener listener) {
		// Accepts any non-blank URL containing "http" in any case and anywhere, so
		// "/files/http_logo.png" passes this check and then fails in new URL, reaching
		// handleFailure; a URL without it gets code "100" at once.
		if(url != null && !url.trim().equals("") && url.toLowerCase(Locale.KOREAN).indexOf("http") != -1) {
			// Unlike the other requests, connectivity is not checked here but in the background
			// task itself; a busy instance drops the call silently.
			if(!requesting) {
				bitmapListener = listener;
				new getPushImageURLClass().execute(url);
			}
		}
		else {
			if (listener != null) {
				listener.onError("100", "정상적인 이미지 URL이 아닙니다.");
			}
		}
	}

	/**
	 * Starts getAppReportClass; the info object in the reply must be present and valid JSON or no
	 * callback happens.
	 */
	protected void getAppReport(String host, HashMap<String, Object> params, Object listener) {
		if(networkInfo.isOnline()) {
			if(!requesting) {
				this.params = params;
				registerListener(listener);
				new getAppReportClass().execute(host);
			}
		}
		else {
			showNoNetworkError(listener);
		}
	}

	// Updates the security provider on older devices and installs a TLS socket factory as default
	private void enableTls() {
		try {
			// The provider install runs only on API levels 16 to 19; newer devices go straight to
			// building the TLS context.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				try {
					ProviderInstaller.installIfNeeded(context);
				} catch (GooglePlayServicesRepairableException e) {
					GooglePlayServicesUtil.showErrorNotification(e.getConnectionStatusCode(), context);
					Log.e("GooglePlayServicesRepairableException", e.toString());
					Log.e("GooglePlayServicesRepairableException", "Indicates that Google Play services is out of date, disabled, etc.\nPrompt the user to install/update/enable Google Play services.");
					// Both Play services failures return before the default socket factory is
					// replaced, and the connection then proceeds with whatever factory is already
					// in place.
					return;
				} catch (GooglePlayServicesNotAvailableException e) {
					Log.e("GooglePlayServicesNotAvailableException", e.toString());
					Log.e("GooglePlayServicesNotAvailableException", "Indicates a non-recoverable error; the ProviderInstaller is not able to install an up-to-date Provider.");
					return;
				}
			}
			SSLContext sc = SSLContext.getInstance("TLS");
			// Null key and trust managers make the context use the platform defaults; the
			// resulting factory becomes the process-wide default for every HttpsURLConnection
			// opened later, not just this one.
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on the worker thread, so the listeners' onError runs off the UI thread. Every
	 * registered listener field is notified, including ones left over from earlier requests; for
	 * example, after an image request and then a failed setTag, both bitmapListener and
	 * objectListener get onError.
	 */
	private void handleFailure(AsyncTask<?, ?, ?> task, String msg) {
		// The error text is a fixed prefix, a newline and the exception's toString.
		String ret_msg = "아래와 같은 문제가 발생했습니다. 관리자에게 연락바랍니다.\n" + msg;

		if(bitmapListener != null) {
			bitmapListener.onError(errorCode, ret_msg);
		}
		if(deviceListener != null) {
			deviceListener.onError(errorCode, ret_msg);
		}
		if(objectListener != null) {
			objectListener.onError(errorCode, ret_msg);
		}

		// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so onPostRun does
		// not run for this task; onCancelled clears requesting.
		task.cancel(true);
	}

	/**
	 * Runs on the worker thread with the task that owns it, so failure paths can cancel that task.
	 * On success response holds the whole reply; on any failure response stays empty, so
	 * onPostRun, if it runs at all, makes no callback.
	 */
	private void postRequest(AsyncTask<Object, Void, Void> task, String host) {
		URL url;
		HttpURLConnection urlConnection = null;
		OutputStreamWriter oStream;
		PrintWriter out;
		InputStream inputStream;
		InputStreamReader inputStreamReader;
		BufferedReader bufferedreader;

		try {
			url = new URL(host);

			// Each HTTPS request reinstalls the TLS setup and sets the verifier; any other scheme
			// is opened as plain HTTP.
			if(url.getProtocol().toLowerCase(Locale.KOREAN).equals("https")) { // http or https
				this.enableTls();
				urlConnection = (HttpsURLConnection)url.openConnection();
				((HttpsURLConnection)urlConnection).setHostnameVerifier(this.hostnameVerifier);
			}
			else {
				urlConnection = (HttpURLConnection)url.openConnection();
			}

			urlConnection.setConnectTimeout(connectTimeout);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			// A redirect status is not followed; its body is read as the reply like any other.
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			// buildUserAgent reads params, so params must be set before this point; a null map
			// falls back to the http.agent system property there.
			urlConnection.setRequestProperty("User-Agent", this.buildUserAgent());

			// Builds the form body as key=value pairs joined by '&', each value URL-encoded as
			// UTF-8. Only String, Integer and Boolean values are written; any other type, including
			// null, gives an empty value. Example: appid "A1" and count 3 give "appid=A1&count=3" or
			// "count=3&appid=A1", since HashMap order is not fixed.
			StringBuffer sb = new StringBuffer();
			// A null params map throws here and reaches the generic Exception branch and
			// handleFailure.
			Iterator<String> keyset = params.keySet().iterator();

			String key, value;
			while (keyset.hasNext()) {
				key = keyset.next();
				value = "";

				if (params.get(key) instanceof String) {
					value = (String) params.get(key);
				} else if (params.get(key) instanceof Integer || params.get(key) instanceof Boolean) {
					value = String.valueOf(params.get(key));
				}

				value = URLEncoder.encode(value, "UTF-8");

				// The separator is chosen by whether more keys remain, so there is no trailing
				// '&'; an empty map gives an empty body.
				if (keyset.hasNext()) {
					sb.append(key).append("=").append(value).append("&");
				} else {
					sb.append(key).append("=").append(value);
				}
			}

			// The log line shows the full body after the host, in query-string form, though the
			// data goes in the POST body.
			GCMConstants.showLog("Api params ::: " + host + "?" + sb.toString());

			oStream = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
			out = new PrintWriter(oStream);
			out.write(sb.toString());
			out.flush();

			// Reading the input stream sends the request and waits for the reply;
			// HttpURLConnection throws an IOException here for error statuses of 400 and above,
			// which goes to the IOException branch.
			inputStream = urlConnection.getInputStream();
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			bufferedreader = new BufferedReader(inputStreamReader);

			StringBuilder builder = new StringBuilder();
			String aux = "";

			// readLine drops the line breaks, so a reply spread over several lines is joined into
			// one string; JSON still parses because breaks between tokens are not needed.
			while ((aux = bufferedreader.readLine()) != null) {
				builder.append(aux);
			}
			response = builder.toString();

			GCMConstants.showLog("result ::: " + response);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			handleFailure(task, e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			// Unknown host notifies only objectListener and does not cancel, so onPostExecute
			// still runs, clears requesting and, with response empty, sends nothing more.
			if(e instanceof UnknownHostException) {
				String code = "";
	            String message = "호스트가 유효하지않습니다. 관리지한테 문의바랍니다.";
	            if(objectListener != null) {
	            	objectListener.onError(code, message);
	            }
			}
			else {
				// handleFailure cancels again; a second cancel on an already cancelled task has no
				// further effect.
				task.cancel(true);
				handleFailure(task, e.toString());
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			task.cancel(true);
			handleFailure(task, e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			task.cancel(true);
			handleFailure(task, e.toString());
		}
	}

	/**
	 * Builds a key=value list ending in ';'. For appid "A1", device index "7", model "X" and
	 * release "10" it gives "fpid=A17;model=X;sdk=<sdk>;osv=10;os=Android;".
	 */
	private String buildUserAgent() {
		String web_agent_info;

		try {
			StringBuffer buffer = new StringBuffer();

			String deviceIDX = GCMConstants.getDeviceIDX(context);
			// TextUtils.isEmpty is true for null as well as "", so fpid is the appid alone; a
			// missing appid prints as "null".
			if(TextUtils.isEmpty(deviceIDX)) {
				buffer.append(String.format("%s=%s;", "fpid", params.get("appid")));
			} else {
				buffer.append(String.format("%s=%s;", "fpid", params.get("appid") + deviceIDX));
			}
			buffer.append(String.format("%s=%s;", "model", Build.MODEL));
			buffer.append(String.format("%s=%s;", "sdk", GCMConstants.getFingerSdkInt()));
			buffer.append(String.format("%s=%s;", "osv", String.valueOf(Build.VERSION.RELEASE)));
			buffer.append(String.format("%s=%s;", "os", "Android"));

			web_agent_info = buffer.toString();
		} catch (Exception e) {
			GCMConstants.showLog(e.toString());
			// Any exception while building, such as a null params map, falls back to the JVM's
			// http.agent property.
			web_agent_info = System.getProperty("http.agent");
		}

		return web_agent_info;
	}

	/**
	 * Registers the device; reports only to deviceListener.
	 */
	private class setDeviceClass extends DefaultAsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);

			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);

					String code = resultObject.optString("code");
					String message = resultObject.optString("message");
					String tokenIdx = resultObject.optString("token_idx");

					//성공
					if (code.equals("200") || code.equals("201") || code.equals("504")) {
						GCMConstants.showLog("setDevice return value ::: " + resultObject.toString());

						if(deviceListener != null) {
							deviceListener.onComplete(code, message, tokenIdx);
						}
					}
					else {
						if(deviceListener != null) {
							deviceListener.onError(code, message);
						}
					}	
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the token change; only deviceListener is told, with a null tokenIdx on success.
	 */
	private class chgDeviceTokenClass extends DefaultAsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);

			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if(deviceListener != null) {
						//성공
						if (code.equals("200") || code.equals("201")) {
							deviceListener.onComplete(code, message, null);
						}
						else {
							deviceListener.onError(code, message);
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Registers the push app; replies go only to objectListener, and only code 200 is success.
	 */
	private class setBePushAppClass extends DefaultAsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);

			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if(objectListener != null) {
						if (code.equals("200")) {
							objectListener.onComplete(code, message, null);
						}
						else {
							objectListener.onError(code, message);
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Kept outside DefaultAsyncTask because it returns a Bitmap, so it repeats the busy-flag
	 * handling itself in onPreExecute and deliverBitmap.
	 */
	private class getPushImageURLClass extends AsyncTask<Object, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			requesting = true;
			response = "";
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			// loadBitmap returns null for offline, failed or undecodable downloads; failures that
			// call handleFailure also cancel the task.
			return loadBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Reached only when the task was not cancelled; a cancelled task skips delivery.
			deliverBitmap(result);
		}

		/**
		 * Runs on the worker thread; a network error reports through handleFailure and cancels,
		 * while offline and undecodable cases return null and are reported later as code "404" by
		 * deliverBitmap.
		 */
		protected Bitmap loadBitmap(Object... params) {
			Bitmap bitmap = null;
			InputStream stream = null;
			URL url = null;
			HttpURLConnection con = null;

			// Connectivity is checked here on the worker thread, since getPushImageURL does not
			// check it before starting the task.
			networkAvailable = networkInfo.isOnline();
			if(networkAvailable) {
				try {
					url = new URL((String)params[0]);
					
					if(url.getProtocol().toLowerCase(Locale.KOREAN).equals("https")) { // http or https
						enableTls();
						con = (HttpsURLConnection)url.openConnection();
						((HttpsURLConnection)con).setHostnameVerifier(hostnameVerifier);
					}
					else {
						con = (HttpURLConnection)url.openConnection();
					}
					
					con.setConnectTimeout(connectTimeout);
					// setDefaultUseCaches changes the default for URLConnections created
					// afterwards in the process, not only for this connection.
					con.setDefaultUseCaches(false);
					con.setDoInput(true);
					con.setRequestProperty("content-type", "application/x-www-form-urlencoded");

					GCMConstants.showLog("==== getPushImageURL ===== ::: " + params[0]);

					stream = con.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(stream);
					// BitmapFactory.decodeStream returns null when the bytes are not a decodable
					// image; that null travels to deliverBitmap as the "404" error.
					bitmap = BitmapFactory.decodeStream(bis);
					bis.close();
					stream.close();
				}
				catch(OutOfMemoryError e) {
					// handleFailure cancels this task, so onPostExecute and deliverBitmap do not
					// run afterwards.
					handleFailure(this, e.toString());
				}
				catch(Exception e) {
					handleFailure(this, e.toString());
				}
				finally {
					// On the success path the stream was already closed above; closing it again
					// here is harmless, and this covers the paths where an exception skipped that
					// close.
					if(stream != null) {
						try {
							stream.close();
						}
						catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			else {
				// The offline case is reported to objectListener, not bitmapListener, and from the
				// worker thread; the null bitmap returned below then also gives the bitmap
				// listener a "404" error.
				if(objectListener != null) {
					objectListener.onError("", "인터넷이 연결되지 않았습니다.");
				}
			}

			return bitmap;
		}

		/**
		 * Runs on the UI thread from onPostExecute, clears the busy flag and turns a null result
		 * into onError("404").
		 */
		protected void deliverBitmap(Bitmap result) {
			super.onPostExecute(result);

			requesting = false;

			if(bitmapListener != null) {
				if(result != null) {
					bitmapListener.onComplete("200", "", result);
				}
				else {
					bitmapListener.onError("404", "Bitamp is null");
				}
			}
		}
	}

	/**
	 * Posts an empty body to the given URL and keeps the reply text; no params or user agent are
	 * sent and failures cancel the task without calling a listener.
	 */
	private class ReceiveUrlClass extends DefaultAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			URL url = null;
			HttpURLConnection urlConnection = null;
			OutputStreamWriter oStream;
			PrintWriter out;
			InputStream inputStream;
			InputStreamReader inputStreamReader;
			BufferedReader bufferedreader;

			try {
				url = new URL((String)params[0]);

				if(url.getProtocol().toLowerCase(Locale.KOREAN).equals("https")) { // http or https
					enableTls();
					urlConnection = (HttpsURLConnection)url.openConnection();
					((HttpsURLConnection)urlConnection).setHostnameVerifier(hostnameVerifier);
				}
				else {
					urlConnection = (HttpURLConnection)url.openConnection();
				}
				
				urlConnection.setConnectTimeout(connectTimeout);
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setInstanceFollowRedirects(false);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");

				GCMConstants.showLog("Receive Url ::: " + params[0]);

				oStream = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
				out = new PrintWriter(oStream);
				// The body is empty, but the request is still a POST with the form content type.
				out.write("");
				out.flush();

				inputStream = urlConnection.getInputStream();
				inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
				bufferedreader = new BufferedReader(inputStreamReader);

				StringBuilder builder = new StringBuilder();
				String aux = "";

				while ((aux = bufferedreader.readLine()) != null) {
					builder.append(aux);
				}
				response = builder.toString();

				GCMConstants.showLog("result ::: " + response);
			} catch (MalformedURLException e) {
				// Cancelling here leads to onCancelled, which clears requesting; the caller is not
				// told.
				e.printStackTrace();
				cancel(true);
			} catch (IOException e) {
				e.printStackTrace();
				// As in postRequest, unknown host reaches only objectListener and leaves the task
				// uncancelled, so onPostRun still runs and clears requesting.
				if(e instanceof UnknownHostException) {
					if(objectListener != null) {
						String code = "";
			            String message = "호스트가 유효하지않습니다. 관리지한테 문의바랍니다.";
			            objectListener.onError(code, message);
					}
				}
				else {
					cancel(true);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);
		}
	}

	/**
	 * Reports the app install; only code 200 is success, and data is null.
	 */
	private class setInstallAppClass extends DefaultAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String) params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);

			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if(objectListener != null) {
						//성공
						if (code.equals("200")) {
							objectListener.onComplete(code, message, null);
						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the ad push setting; only code 200 is success, and data is null.
	 */
	private class setBeAdPushClass extends DefaultAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);

			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if(objectListener != null) {
						//성공
						if(code.equals("200")) {
							objectListener.onComplete(code, message, null);
						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reports a connection to the server; only code 200 is success, and data is null.
	 */
	private class beConnectedClass extends DefaultAsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);
			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if(objectListener != null) {
						//성공
						if(code.equals("200")) {
							objectListener.onComplete(code, message, null);
						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches the push list. Status, message and total are read from the top level; total comes
	 * from optInt and is 0 when missing or not a number.
	 */
	@Deprecated
	private class getPushListClass extends DefaultAsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);
			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");
					int total = resultObject.optInt("total");

					if(objectListener != null) {
						JSONObject jsonObject = new JSONObject();
						// total is always in the payload, so on success with total 0 the listener
						// gets only {"total":0}.
						jsonObject.put("total", total);

						//성공
						if(code.equals("200")) {
							if(total > 0) {
								// With total above zero the list key must hold a JSON array; if it
								// is missing, optString gives "" and the JSONArray constructor
								// throws, so no callback is made.
								JSONArray jsonArrayList = new JSONArray(resultObject.optString(PushList.PUSHLIST));
								JSONObject listObj = null;
								JSONArray newJsonArray = new JSONArray();

								for(int i=0; i<jsonArrayList.length(); i++) {
									Iterator<?> iterator = jsonArrayList.getJSONObject(i).keys();

									listObj = new JSONObject();
									while (iterator.hasNext()) {
										String jsonObjKey = iterator.next().toString();

										// Every value is copied as a string; only "content" is
										// passed through SPUtility.unescapeMarkup first.
										if(jsonObjKey.equals("content")) {
											String jsonObjStr = SPUtility.unescapeMarkup(jsonArrayList.getJSONObject(i).optString(jsonObjKey));
											listObj.put(jsonObjKey, jsonObjStr);
										}
										else {
											listObj.put(jsonObjKey, jsonArrayList.getJSONObject(i).optString(jsonObjKey));
										}
									}
									newJsonArray.put(listObj);
								}

								jsonObject.put(PushList.PUSHLIST, newJsonArray);

								ArrayList<PushList> pushList = new ArrayList<PushList>();
								PushList pushlist = null;

								for(int i=0; i<jsonArrayList.length(); i++) {
									pushlist = new PushList();
									pushlist.msgTag = jsonArrayList.getJSONObject(i).optString(PushList.MSGTAG);
									pushlist.date = jsonArrayList.getJSONObject(i).optString(PushList.DATE);
									pushlist.title = jsonArrayList.getJSONObject(i).optString(PushList.TITLE);
									pushlist.content = SPUtility.unescapeMarkup(jsonArrayList.getJSONObject(i).optString(PushList.CONTENT));
									pushlist.opened = jsonArrayList.getJSONObject(i).optString(PushList.OPENED);
									pushlist.mode = jsonArrayList.getJSONObject(i).optString(PushList.MODE);
									pushlist.labelCode = jsonArrayList.getJSONObject(i).optString(PushList.LABELCODE);

									pushList.add(pushlist);
								}

								objectListener.onComplete(code, message, jsonObject);
							}
							else {
								objectListener.onComplete(code, message, jsonObject);
							}

						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Paged variant of the push list; on success the payload holds total and totalpage, both 0
	 * when absent, plus the list when total is above zero.
	 */
	@Deprecated
	private class getPushListPageClass extends DefaultAsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);
			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");
					int total = resultObject.optInt("total");
					int totalPage = resultObject.optInt("totalpage");

					if(objectListener != null) {
						//성공
						if(code.equals("200")) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("total", total);
							jsonObject.put("totalpage", totalPage);

							if(total > 0) {
								JSONArray jsonArrayList = new JSONArray(resultObject.optString(PushList.PUSHLIST));
								JSONObject listObj = null;
								JSONArray newJsonArray = new JSONArray();

								for(int i=0; i<jsonArrayList.length(); i++) {
									Iterator<?> iterator = jsonArrayList.getJSONObject(i).keys();

									listObj = new JSONObject();
									while (iterator.hasNext()) {
										String jsonObjKey = iterator.next().toString();

										if(jsonObjKey.equals("content")) {
											String jsonObjStr = SPUtility.unescapeMarkup(jsonArrayList.getJSONObject(i).optString(jsonObjKey));
											listObj.put(jsonObjKey, jsonObjStr);
										}
										else {
											listObj.put(jsonObjKey, jsonArrayList.getJSONObject(i).optString(jsonObjKey));
										}
									}
									newJsonArray.put(listObj);
								}

								jsonObject.put(PushList.PUSHLIST, newJsonArray);

								ArrayList<PushList> pushList = new ArrayList<PushList>();
								PushList pushlist = null;

								for(int i=0; i<jsonArrayList.length(); i++) {
									pushlist = new PushList();
									pushlist.msgTag = jsonArrayList.getJSONObject(i).optString(PushList.MSGTAG);
									pushlist.date = jsonArrayList.getJSONObject(i).optString(PushList.DATE);
									pushlist.title = jsonArrayList.getJSONObject(i).optString(PushList.TITLE);
									pushlist.content = SPUtility.unescapeMarkup(jsonArrayList.getJSONObject(i).optString(PushList.CONTENT));
									pushlist.opened = jsonArrayList.getJSONObject(i).optString(PushList.OPENED);
									pushlist.mode = jsonArrayList.getJSONObject(i).optString(PushList.MODE);
									pushlist.labelCode = jsonArrayList.getJSONObject(i).optString(PushList.LABELCODE);

									pushList.add(pushlist);
								}

								objectListener.onComplete(code, message, jsonObject);
							}
							else {
								objectListener.onComplete(code, message, jsonObject);
							}

						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches one push; the reply's "push" member must hold a JSON object, otherwise the
	 * constructor throws and no callback is made.
	 */
	private class getPushContentClass extends DefaultAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);

			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if(objectListener != null) {
						//성공
						if(code.equals("200")) {
							JSONObject jsonObjectList = new JSONObject(resultObject.optString("push"));
							JSONObject jsonObject = new JSONObject();

							Iterator<?> iterator = jsonObjectList.keys();

							while (iterator.hasNext()) {
								String jsonObjKey = iterator.next().toString();

								if(jsonObjKey.equals(PushContent.IMGURL)) {
									String imgUrl = jsonObjectList.optString(jsonObjKey);
									if(imgUrl != null) {
										String mode = jsonObjectList.optString(PushContent.MODE);
										GCMConstants.showLog("mode :: " + mode);
										if(imgUrl.contains("http://") || imgUrl.contains("https://")) {
											imgUrl = imgUrl.trim();
										}
										else {
											if(!imgUrl.equals("")) {
												imgUrl = GCMConstants.serverUrl + imgUrl.trim();
											}
										}										
										jsonObject.put(jsonObjKey, imgUrl);
									}
								}
								else if(jsonObjKey.equals(PushContent.CONTENT)) {
									String jsonObjStr = SPUtility.unescapeMarkup(jsonObjectList.optString(jsonObjKey));
									jsonObject.put(jsonObjKey, jsonObjStr);
								}
								else if(jsonObjKey.equals(PushContent.LNGT)) {
									String jsonObjStr = SPUtility.unescapeMarkup(jsonObjectList.optString(jsonObjKey));
									jsonObject.put(jsonObjKey, jsonObjStr);
								}
								else {
									jsonObject.put(jsonObjKey, jsonObjectList.optString(jsonObjKey));
								}
							}

							PushContent push = new PushContent();
							push.msgTag = jsonObjectList.optString(PushContent.MSGTAG);
							push.date = jsonObjectList.optString(PushContent.DATE);
							push.title = jsonObjectList.optString(PushContent.TITLE);
							push.content = jsonObjectList.optString(PushContent.CONTENT);
							String imgUrl = jsonObjectList.optString(PushContent.IMGURL);
							push.link = jsonObjectList.optString(PushContent.LINK);
							push.mode = jsonObjectList.optString(PushContent.MODE);
							push.lngt_message = jsonObjectList.optString(PushContent.LNGT);

							if (imgUrl != null && !imgUrl.trim().equals("")) {
								GCMConstants.showLog(push.mode);
								if (imgUrl.contains("http://") || imgUrl.contains("https://")) {
									push.imgUrl = imgUrl.trim();
								} else {
									push.imgUrl = GCMConstants.serverUrl + imgUrl.trim();
								}
							}

							GCMConstants.showLog("getPushContent return value ::: " + jsonObject.toString());

							// Only the rebuilt jsonObject reaches the listener.
							objectListener.onComplete(code, message, jsonObject);
						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Checks a push; only code 200 is success, and data is null.
	 */
	private class checkPushClass extends DefaultAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);

			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if(objectListener != null) {
						//성공
						if(code.equals("200")) {
							objectListener.onComplete(code, message, null);
						}
						else {
							objectListener.onError(code, message);
						}	
					} 
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches device info; the reply's "info" member must be a JSON object.
	 */
	private class getDeviceInfoClass extends DefaultAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);

			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if(objectListener != null) {
						//성공
						if(code.equals("200")) {
							JSONObject info = new JSONObject(resultObject.optString("info"));
							// getString throws when "identity" is missing, which lands in the
							// JSONException catch and gives no callback; otherwise the value is
							// unescaped with SPUtility.unescapeXml.
							info.put("identity", SPUtility.unescapeXml(info.getString("identity")));
							objectListener.onComplete(code, message, info);
						}
						else {
							objectListener.onError(code, message);
						}	
					} 
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets a tag; only code 200 is success, and data is null.
	 */
	private class setTagClass extends DefaultAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);

			if (response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);

					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if (objectListener != null) {
						//성공
						if (code.equals("200")) {
							objectListener.onComplete(code, message, null);
						} else {
							objectListener.onError(code, message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Removes a tag; only code 200 is success, and data is null.
	 */
	private class removeTagClass extends DefaultAsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);

			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if(objectListener != null) {
						//성공
						if(code.equals("200")) {
							objectListener.onComplete(code, message, null);
						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Removes all tags; only code 200 is success, and data is null.
	 */
	private class removeAllTagClass extends DefaultAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);

			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if(objectListener != null) {
						//성공
						if(code.equals("200")) {
							objectListener.onComplete(code, message, null);
						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches the tag list; the payload always has total, read with optInt as 0 when absent, and
	 * on success the tag list.
	 */
	private class getTagListClass extends DefaultAsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);
			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");
					int total = resultObject.optInt("total");

					JSONObject jsonObject = new JSONObject();
					// The payload is built before the listener check, so it exists even when no
					// ObjectListener is registered, though it is then never used.
					jsonObject.put("total", total);

					if(objectListener != null) {
						//성공
						if(code.equals("200")) {
							JSONArray jsonArray = null;

							// With total 0, jsonArray stays null, and org.json's put with a null
							// value stores nothing, so the payload has no taglist key.
							if(total > 0) {
								jsonArray = new JSONArray(resultObject.optString(TagList.TAGLIST));
								for(int i=0; i<jsonArray.length(); i++) {
									JSONObject jObject = jsonArray.getJSONObject(i);

									Iterator<?> iterator = jObject.keys();
									while (iterator.hasNext()) {
										String key = iterator.next().toString();
										String value = jObject.getString(key);

										// Only the tag field is unescaped, in place in the parsed
										// array; other fields keep their parsed types.
										if(key.equals(TagList.TAG)) {
											value = SPUtility.unescapeXml(value);
											jObject.put(key, value);
											jsonArray.put(i, jObject);
										}
									}
								}
							}

							jsonObject.put(TagList.TAGLIST, jsonArray);

							objectListener.onComplete(code, message, jsonObject);
						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets the identity; codes 200 and 504 both reach onComplete with null data.
	 */
	private class setIdentityClass extends DefaultAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);
			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if(objectListener != null) {
						//성공
						if(code.equals("200") || code.equals("504")) {
							objectListener.onComplete(code, message, null);
						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets a unique identity; codes 200 and 504 both count as success.
	 */
	private class setUniqueIdentityClass extends DefaultAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);

			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if(objectListener != null) {
						//성공
						if(code.equals("200") || code.equals("504")) {
							objectListener.onComplete(code, message, null);
						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Removes the identity; codes 200 and 404 both reach onComplete.
	 */
	private class removeIdentityClass extends DefaultAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);
			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if(objectListener != null) {
						//성공
						if(code.equals("200") || code.equals("404")) {
							objectListener.onComplete(code, message, null);
						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Returns the reply's "info" object unchanged on code 200.
	 */
	@Deprecated
	private class getAppInfoClass extends DefaultAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);
			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if(objectListener != null) {
						//성공
						if(code.equals("200")) {
							JSONObject info = new JSONObject(resultObject.optString("info"));

							objectListener.onComplete(code, message, info);
						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches the app report; the "info" member is parsed before the listener and code checks.
	 */
	private class getAppReportClass extends DefaultAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);

			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");
					String infostr = resultObject.optString("info");

					// A missing "info" gives "" from optString, and parsing it throws, so even an
					// error code gets no callback in that case.
					JSONObject info = new JSONObject(infostr);

					if(objectListener != null) {
						//성공
						if(code.equals("200")) {
							objectListener.onComplete(code, message, info);
						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends beacon data; only code 200 is success, and data is null.
	 */
	private class setBeaconClass extends DefaultAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);
			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message");

					if(objectListener != null) {
						//성공
						if(code.equals("200")) {
							objectListener.onComplete(code, message, null);
						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches beacon messages; this reply keeps its status in a nested "result" object under
	 * m_code and m_message instead of top-level code and message.
	 */
	private class getBeaconMsgClass extends DefaultAsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);
			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					String code = resultObject.optJSONObject("result").optString("m_code");
					String message = resultObject.optJSONObject("result").optString("m_message");

					if(objectListener != null) {
						//성공
						if(code.equals("200")) {
							// Each entry of "data" is copied with every value turned into a
							// string.
							JSONArray jsonArrayList = new JSONArray(resultObject.optString("data"));

							JSONArray newJsonArray = new JSONArray();
							for(int i=0; i<jsonArrayList.length(); i++) {
								Iterator<?> iterator = jsonArrayList.getJSONObject(i).keys();

								JSONObject listObj = new JSONObject();
								while (iterator.hasNext()) {
									String jsonObjKey = iterator.next().toString();
										listObj.put(jsonObjKey, jsonArrayList.getJSONObject(i).optString(jsonObjKey));
								}
								
								newJsonArray.put(listObj);
							}

							// c_cnt is passed on as a string, "" when absent.
							String c_cnt = resultObject.optJSONObject("result").optString("c_cnt");

							JSONObject jsonObject = new JSONObject();
							jsonObject.put("data", newJsonArray);
							jsonObject.put("c_cnt", c_cnt);

							objectListener.onComplete(code, message, jsonObject);
						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches the beacon list; the status sits in the nested "result" object, and the payload
	 * holds only the "data" array with values turned into strings.
	 */
	private class getBeaconListClass extends DefaultAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void runInBackground(Object... params) {
			postRequest(this, (String)params[0]);

			return null;
		}

		@Override
		protected void onPostRun(Void result) {
			super.onPostRun(result);
			if(response != null && !response.equals("")) {
				try {
					JSONObject resultObject = new JSONObject(response);
					// m_code and m_message come from the nested "result" object; a missing "data"
					// array makes the JSONArray constructor throw, so no callback is made.
					String code = resultObject.optJSONObject("result").optString("m_code");
					String message = resultObject.optJSONObject("result").optString("m_message");

					if(objectListener != null) {
						//성공
						if(code.equals("200")) {
							JSONArray jsonArrayList = new JSONArray(resultObject.optString("data"));

							JSONArray newJsonArray = new JSONArray();
							for(int i=0; i<jsonArrayList.length(); i++) {
								Iterator<?> iterator = jsonArrayList.getJSONObject(i).keys();

								JSONObject listObj = new JSONObject();
								while (iterator.hasNext()) {
									String jsonObjKey = iterator.next().toString();
									listObj.put(jsonObjKey, jsonArrayList.getJSONObject(i).optString(jsonObjKey));
								}
								
								newJsonArray.put(listObj);
							}

							JSONObject jsonObject = new JSONObject();
							jsonObject.put("data", newJsonArray);
							objectListener.onComplete(code, message, jsonObject);
						}
						else {
							objectListener.onError(code, message);
						}	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
