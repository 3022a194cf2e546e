/*
 * Tests FetchAddressIntentService's reply through its ResultReceiver, with Geocoder answered by
 * Host.KnownAddress wherever that shadow is configured. lookUp runs onHandleIntent on the test
 * thread and keeps the reply bundle in mResult, adding the result code under "resultCode". The
 * test without the shadow gets Robolectric's default Geocoder, which here finds no address.
 */
package br.com.jaltatro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import br.com.jaltatro.radio88fm.Host;
import br.com.jaltatro.radio88fm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Bundle mResult;

    @Before
    public void knownAddress() {
        // Runs before each test so that every lookup finds the same street, whatever an earlier
        // test set.
        Host.KnownAddress.set("Rua A, 10");
    }

    private static Location location(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-43.94);
        return location;
    }

    /** Runs the service on the intent and returns what it sent, under the result code's key. */
    private Bundle lookUp(Location location) {
        Intent intent = new Intent(context, FetchAddressIntentService.class);
        // With no Handler, ResultReceiver calls onReceiveResult on the sending thread, so mResult
        // is filled before lookUp returns.
        intent.putExtra(Constants.RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                data.putInt("resultCode", resultCode);
                mResult = data;
            }
        });
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, location);
        // Calls onHandleIntent directly so the work finishes synchronously instead of on the
        // service's worker thread.
        Robolectric.buildService(FetchAddressIntentService.class, intent).create().get().onHandleIntent(intent);
        return mResult;
    }

    @Test
    @Config(shadows = Host.KnownAddress.class)
    public void grantedLocationShowsItsAddressOnThePage() throws Exception {
        Host host = new Host();
        assertEquals(Constants.MY_PERMISSION_ACCESS_FINE_LOCATION,
                shadowOf(host.activity).getLastRequestedPermission().requestCode);

        // grantLocation simulates the fix and the grant, and returns the lookup intent that
        // fetchAddress started, carrying that fix.
        Intent intent = host.grantLocation(location(-19.92));
        assertEquals(-19.92, ((Location) intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA)).getLatitude(), 0);
        Robolectric.buildService(FetchAddressIntentService.class, intent).create().get().onHandleIntent(intent);
        // The receiver in fetchAddress posts to a main-thread Handler, so the looper has to run
        // before the onAddress call is recorded.
        host.run();
        // Street "Rua A, 10", city, state "MG", postal code and country are joined in
        // fetchAddress's pattern and quoted.
        assertEquals("javascript:onAddress(\"Rua A, 10, Belo Horizonte - MG, 30130-000, BR\")",
                host.pageCalls.get(host.pageCalls.size() - 1));
    }

    @Test
    @Config(shadows = Host.KnownAddress.class)
    public void addressGivesItsParts() {
        Bundle result = lookUp(location(-19.92));
        assertEquals(Constants.SUCCESS_RESULT, result.getInt("resultCode"));
        assertEquals("Rua A, 10", result.getString(Constants.LOCATION_STREET));
        assertEquals("MG", result.getString(Constants.LOCATION_STATE));
        assertEquals("Belo Horizonte", result.getString(Constants.LOCATION_CITY));
        assertEquals("30130-000", result.getString(Constants.LOCATION_ZIPCODE));
        assertEquals("BR", result.getString(Constants.LOCATION_COUNTRY));
        assertEquals("-19.92", result.getString(Constants.LOCATION_LATITUDE));
        assertEquals("-43.94", result.getString(Constants.LOCATION_LONGITUDE));
    }

    @Test
    public void failuresSendTheirMessage() {
        assertEquals(context.getString(R.string.no_location_data_provided), lookUp(null).getString(Constants.ERROR_MESSAGE));
        // A latitude of 91 lies outside -90 to 90 and is rejected before any geocoding.
        assertEquals(context.getString(R.string.invalid_lat_long_used), lookUp(location(91)).getString(Constants.ERROR_MESSAGE));
        Bundle result = lookUp(location(-19.92));
        assertEquals(Constants.FAILURE_RESULT, result.getInt("resultCode"));
        assertEquals(context.getString(R.string.no_address_found), result.getString(Constants.ERROR_MESSAGE));

        // Cleared so that a reply would show up; an intent with no receiver gets no reply at all.
        mResult = null;
        Robolectric.buildService(FetchAddressIntentService.class).create().get().onHandleIntent(new Intent());
        assertNull(mResult);
    }
}
