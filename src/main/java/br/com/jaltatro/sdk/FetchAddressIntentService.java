/*
 * Reverse-geocodes a Location on a background IntentService thread and reports the outcome to the
 * caller's ResultReceiver. The caller puts the receiver under RECEIVER and the location under
 * LOCATION_DATA_EXTRA. Every failure sends FAILURE_RESULT with a localized message under
 * ERROR_MESSAGE. Success sends SUCCESS_RESULT with latitude, longitude, country code, city,
 * street, state and postal code taken from the first match.
 */
package br.com.jaltatro.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import br.com.jaltatro.radio88fm.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    private static final String TAG = "FetchAddressIS";
    /**
     * Taken from each intent. IntentService handles intents one at a time on its worker thread, so
     * each request overwrites the field.
     */
    protected ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        // TAG names the IntentService worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String errorMessage = "";

        mReceiver = intent.getParcelableExtra(Constants.RECEIVER);

        // Without a receiver there is nowhere to send a result, so the request is dropped
        // silently.
        if (mReceiver != null) {

            // Get the location passed to this service through an extra.
            Location location = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);

            if (location == null) {
                errorMessage = getString(R.string.no_location_data_provided);
                Bundle bundle = new Bundle();
                bundle.putString(Constants.ERROR_MESSAGE, errorMessage);
                mReceiver.send(Constants.FAILURE_RESULT, bundle);
            } else {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                // Address found using the Geocoder.
                List<Address> addresses = null;

                try {
                    // Asks for at most one match. A Geocoder exception leaves addresses null and
                    // records a message for the branch below.
                    addresses = geocoder.getFromLocation( location.getLatitude(),location.getLongitude(),1);
                } catch (IOException ioException) {
                    // Catch network or other I/O problems.
                    errorMessage = getString(R.string.service_not_available);
                } catch (IllegalArgumentException illegalArgumentException) {
                    // Catch invalid latitude or longitude values.
                    errorMessage = getString(R.string.invalid_lat_long_used);
                }

                // Handle case where no address was found.
                if (addresses == null || addresses.size() == 0) {
                    // Keeps the more specific exception message. Only a lookup that ran but found
                    // nothing gets the generic no-address text.
                    if (errorMessage.isEmpty()) {
                        errorMessage = getString(R.string.no_address_found);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.ERROR_MESSAGE, errorMessage);
                    mReceiver.send(Constants.FAILURE_RESULT, bundle);
                } else {
                    Address address = addresses.get(0);
                    // Collects every address line from index 0 through getMaxAddressLineIndex
                    // inclusive. When that index is -1, the list stays empty.
                    ArrayList<String> addressFragments = new ArrayList<String>();

                    // Fetch the address lines using getAddressLine.
                    for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        addressFragments.add(address.getAddressLine(i));
                    }

                    Bundle bundle = new Bundle();
                    // The coordinates come from the matched address, not the input location, and
                    // are sent as strings.
                    bundle.putString(Constants.LOCATION_LATITUDE, Double.toString(address.getLatitude()));
                    bundle.putString(Constants.LOCATION_LONGITUDE, Double.toString(address.getLongitude()));
                    bundle.putString(Constants.LOCATION_COUNTRY, address.getCountryCode());
                    bundle.putString(Constants.LOCATION_CITY, address.getLocality());
                    try {
                        // An empty fragment list makes get(0) throw, so street falls back to the
                        // empty string.
                        bundle.putString(Constants.LOCATION_STREET, addressFragments.get(0));
                    } catch (Exception e) {
                        bundle.putString(Constants.LOCATION_STREET, "");
                    }
                    try {
                        // The state is the text after the first hyphen of the second address line,
                        // trimmed. For example, "City - XY" splits into "City " and " XY", giving
                        // "XY". Fewer than two lines, or a line with no hyphen, throws, and the
                        // state becomes empty.
                        String state = addressFragments.get(1).split("-")[1].trim();
                        bundle.putString(Constants.LOCATION_STATE, state);
                    } catch (Exception e) {
                        bundle.putString(Constants.LOCATION_STATE, "");
                    }
                    // getPostalCode and getCountryCode may return null, and such values are stored
                    // as null in the bundle.
                    bundle.putString(Constants.LOCATION_ZIPCODE, address.getPostalCode());
                    mReceiver.send(Constants.SUCCESS_RESULT, bundle);
                }
            }
        }
    }
}
