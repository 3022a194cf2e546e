/*
 * Shows the local page in a WebView, exposes this activity to the page's JavaScript as its bridge,
 * and relays between the page and a PlayerService that is both started and bound. onCreate loads
 * the page and reads the raw app_config JSON into the application. It starts the player with a
 * Messenger whose messages become onStatus calls, and starts a repeating WatchDog that pushes
 * stream metadata once the service is bound. The address lookup runs only with fine-location
 * permission, granted either already or in onRequestPermissionsResult. Every call into the page
 * goes through callPage, and the page's play and stop calls are moved to the UI thread before they
 * touch the service.
 */
package br.com.jaltatro.radio88fm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ResultReceiver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import br.com.jaltatro.sdk.Constants;
import br.com.jaltatro.sdk.FetchAddressIntentService;
import br.com.jaltatro.sdk.JaltaTroActivity;
import br.com.jaltatro.sdk.PlayerService;
import br.com.jaltatro.sdk.WatchDog;

import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher activity: shows the local page in a WebView and is the page's bridge to the player
 * service, the ads and the address lookup.
 */
public class HomeActivity extends JaltaTroActivity {

    private static final String PERMISSION_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Set only while bound: it is null before onServiceConnected and after a disconnect, which is
     * why showMetadata checks it.
     */
    private PlayerService mPlayerService;
    private WatchDog mWatchDog;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mPlayerService = ((PlayerService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPlayerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(this, Constants.WEBVIEW_JALTATRO_CLASS);
        mWebView.loadUrl(Constants.WEBVIEW_INDEX_FILE);

        try {
            // With the "\A" delimiter, which matches only at the start of input, Scanner returns
            // the whole raw file as one token. The configuration must be stored before the
            // subscription and the interstitial are set up. A failure skips the rest of this block
            // but not the rest of onCreate, so the page and the player still start.
            mApplication.setJSONData(new Scanner(getResources().openRawResource(R.raw.app_config), "UTF-8").useDelimiter("\\A").next());
            mApplication.subscribeUser();
            createInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent player = new Intent(this, PlayerService.class);
        // The Handler is created on the main thread, so status messages arrive there; msg.arg1
        // goes to the page as is, so arg1 1 becomes javascript:onStatus(1).
        player.putExtra(PlayerService.EXTRA_MESSENGER, new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callPage("onStatus", msg.arg1);
            }
        }));
        // Starting the service keeps it alive on its own, and binding supplies the direct
        // reference that play, stop and showMetadata use; unbinding in onDestroy leaves the
        // started service running.
        startService(player);
        bindService(player, mConnection, Context.BIND_AUTO_CREATE);

        // Repeats every 1000 ms, so metadata reaches the page about once a second while the
        // activity lives.
        mWatchDog = new WatchDog(this, true, 1000) {
            @Override
            protected void onAction() {
                getActivity().showMetadata();
            }
        };
        mWatchDog.start();

        // Without the permission, the lookup waits for the user's answer in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, PERMISSION_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fetchAddress();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION_LOCATION}, Constants.MY_PERMISSION_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the WatchDog first means no further showMetadata runs against an activity that
        // is going away.
        mWatchDog.stop();
        unbindService(mConnection);
        destroyBanner();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as for a cancelled request, is treated the same as a refusal.
        if (requestCode == Constants.MY_PERMISSION_ACCESS_FINE_LOCATION
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fetchAddress();
        }
    }

    @JavascriptInterface
    public void play() {
        // Methods called from JavaScript run off the main thread, so the service is used on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stream URL comes from the configuration; a missing key or a failing play
                    // is printed, and the page is not told.
                    mPlayerService.play(mApplication.getJSONDatabyKey("stream_url"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void stop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayerService.stop();
            }
        });
    }

    private void showMetadata() {
        if (mPlayerService != null && mPlayerService.getMetadata() != null) {
            // The metadata array becomes a JSON array literal, for example ["Artist "," Song "],
            // which callPage passes as the function argument.
            callPage("onMetadata", new JSONArray(Arrays.asList(mPlayerService.getMetadata())));
        }
    }

    private void fetchAddress() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra(Constants.RECEIVER, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                // The error message is the default text and is replaced only on success, as
                // "street, city - state, zip, country", for example "Rua A, 10, Belo Horizonte -
                // MG, 30130-000, BR". quote turns it into a valid JavaScript string literal.
                String text = data.getString(Constants.ERROR_MESSAGE);
                if (resultCode == Constants.SUCCESS_RESULT) {
                    text = data.getString(Constants.LOCATION_STREET) + ", " + data.getString(Constants.LOCATION_CITY)
                            + " - " + data.getString(Constants.LOCATION_STATE) + ", " + data.getString(Constants.LOCATION_ZIPCODE)
                            + ", " + data.getString(Constants.LOCATION_COUNTRY);
                }
                callPage("onAddress", JSONObject.quote(text));
            }
        });
        // The last GPS fix can be null when there is none; the lookup service then answers with
        // its error message.
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        startService(intent);
    }

    private void callPage(String function, Object argument) {
        // The argument is joined in through toString, so strings must already be quoted, while
        // numbers and JSON arrays are valid JavaScript literals as they are.
        mWebView.loadUrl("javascript:" + function + "(" + argument + ")");
    }
}
