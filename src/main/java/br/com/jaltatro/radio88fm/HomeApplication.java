/*
 * Application-wide state for the app: it starts Facebook app-event logging, keeps the push device
 * token in private SharedPreferences, holds a JSON configuration object and builds broker URLs
 * from a string resource. subscribeUser joins the stored token, the configured key and the Android
 * ID into a subscribe URL, then fires a background GET through the nested Subscribe task.
 * setJSONData must run before any JSON getter or subscribeUser, since they all read mJsonData.
 * Before that they throw, and subscribeUser catches and prints the exception.
 */
package br.com.jaltatro.radio88fm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import br.com.jaltatro.sdk.Constants;
import br.com.jaltatro.sdk.JaltaTroApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HomeApplication extends JaltaTroApplication {

	/**
	 * Set by setJSONData and null until then. Each later successful call replaces it wholesale.
	 */
	private JSONObject mJsonData;

	@Override
	public void onCreate() {

		super.onCreate();

		// Start Facebook AppEvents
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

	}

	@Override
	public void onTerminate() {

		super.onTerminate();

	}

	/**
	 * Save in SharedPreferences an Firebase Device Token
	 *
	 */
	public final void saveFirebaseDeviceToken(String token) {

		SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		// An absent key reads as the empty string, which the branch below treats as nothing
		// stored.
		String savedToken = prefs.getString(Constants.DEVICE_TOKEN, "");
		if(!savedToken.equals("")){
			// Writes only when the token differs from the stored one, so an unchanged token causes
			// no disk write.
			if (!savedToken.equals(token)) {
				savedToken = token;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(Constants.DEVICE_TOKEN, savedToken);
				// commit writes synchronously on the calling thread, so the token is stored before
				// this method returns.
				editor.commit();
			}
		} else {
			savedToken = token;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(Constants.DEVICE_TOKEN, savedToken);
			editor.commit();
		}

	}

	/**
	 * Get Firebase Device Token from SharedPreferences
	 */
	public final String getFirebaseDeviceToken() {

		SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		// Returns the empty string when no token has been saved yet.
		return prefs.getString(Constants.DEVICE_TOKEN,"");

	}

	/**
	 * Get Android UUID
	 */
	public final String getUUID() {
		// ANDROID_ID from secure settings serves as the per-device segment in every broker path
		// built here.
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public final String buildCommand(String command) {
		// The path has the shape broker/command/ANDROID_ID/Android. For example, a command of
		// "status" gives broker/status/<id>/Android. No segment is URL-encoded.
		return getString(R.string.app_broker_url) + "/" + command + "/" +  getUUID() + "/Android";
	}

	/**
	 * The path has the shape broker/subscribe/token/app_key/ANDROID_ID/Android. With no stored
	 * token the token segment is empty, giving broker/subscribe//<key>/<id>/Android.
	 */
	public final String buildSubscribeUrl(String app_key) {
		String url = getString(R.string.app_broker_url) +
				"/subscribe/" +
				getFirebaseDeviceToken() + "/" +
				app_key + "/" +
				getUUID() +
				"/Android";
		return url;
	}

	public void subscribeUser() {

		try {

			// getKey is read twice, once for the log line and once for the request. A missing key
			// or unset JSON throws before the task is created, and the catch below only prints it.
			Log.d("SUBSCRIBE", buildSubscribeUrl(getKey()));
			new Subscribe(buildSubscribeUrl(getKey())).execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Throws a JSONException when value is not a JSON object, leaving the previous mJsonData in
	 * place.
	 */
	public final void setJSONData(String value) throws Exception {
		mJsonData = new JSONObject(value);
	}

	public final String getBannerId() throws Exception {
		return mJsonData.getString("admob_banner_android");
	}

	public final String getInterstitialId() throws Exception {
		return mJsonData.getString("admob_interstitial_android");
	}

	public final String getAnalyticsId() throws Exception {
		return mJsonData.getString("google_analytics_tracking_id");
	}

	public final String getKey() throws Exception {
		return mJsonData.getString("key");
	}

	/**
	 * Generic lookup behind the named getters. JSONObject.getString throws when the key is absent.
	 */
	public final String getJSONDatabyKey(String key) throws Exception {
		return mJsonData.getString(key);
	}

	/**
	 * Subscribe Class Definition
	 *
	 */
	public static final class Subscribe extends AsyncTask<String, Integer, String> {

		/**
		 * Fixed at construction. execute() is called with no params, so doInBackground reads this
		 * field instead of its varargs.
		 */
		private String mUrl;
		/**
		 * Records whether the last run got a non-empty 200 body. onPreExecute resets it to false.
		 */
		private boolean mError;

		/**
		 * Constructor
		 *
		 * @param url
		 */
		public Subscribe(String url) {
			mUrl = url;
		}

		@Override
		protected final String doInBackground(String... params) {
			StringBuilder response = new StringBuilder();
			HttpURLConnection httpconn = null;
			try {
				URL url = new URL(mUrl);
				httpconn = (HttpURLConnection) url.openConnection();
				// Connect timeout of 2000 ms. getResponseCode below both connects and sends the
				// GET.
				httpconn.setConnectTimeout(2000);
				// A non-200 status skips reading and leaves mError as onPreExecute left it, false.
				if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader input = new BufferedReader(new InputStreamReader(httpconn.getInputStream()), 8192);
					String strLine = null;
					while ((strLine = input.readLine()) != null) {
						response.append(strLine);
					}

					// Only an empty body counts as an error; the content itself is not inspected.
					if (response.toString().length() > 0) {
						mError = false;
					} else {
						mError = true;
					}
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mError = true;
			} finally {
				// Runs on every path, including exceptions, so the connection is always released.
				if (httpconn != null) {
					httpconn.disconnect();
				}
			}

			// The body is not passed on, so onPostExecute receives null.
			return null;
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			mError = false;
		}

		@Override
		protected final void onPostExecute(final String result) {
			super.onPostExecute(result);
		}

	}

}
