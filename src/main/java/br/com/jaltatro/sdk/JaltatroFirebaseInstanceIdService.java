/*
 * Receives Firebase token refreshes, stores the new token through HomeApplication and
 * re-subscribes the device with the broker. subscribeUser builds its URL from the token that was
 * just saved, so the save has to come first.
 */
package br.com.jaltatro.sdk;

import android.util.Log;

import br.com.jaltatro.radio88fm.HomeApplication;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class JaltatroFirebaseInstanceIdService extends FirebaseInstanceIdService {

        @Override
        public void onTokenRefresh() {

                // Getting registration token
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                Log.d("SUBSCRIBE", refreshedToken);

                // Update registration with the server
                updateRegistrationInServer(refreshedToken);

        }

        private void updateRegistrationInServer(String token) {

                HomeApplication application = (HomeApplication) getApplication();
                Log.d("SUBSCRIBE", token);
                application.saveFirebaseDeviceToken(token);
                application.subscribeUser();

        }

}
