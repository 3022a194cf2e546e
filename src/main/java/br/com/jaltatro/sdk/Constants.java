/*
 * Shared keys and codes used across the SDK classes. They cover result codes and bundle keys for
 * the address lookup, SharedPreferences names, activity message types, push extras and permission
 * request codes.
 */
package br.com.jaltatro.sdk;

public final class Constants {

    /**
     * Result codes that FetchAddressIntentService sends through the caller's ResultReceiver: 0 for
     * success, 1 for failure.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    public static final String PACKAGE_NAME = "br.com.jaltatro.radiojovempambh";
    /**
     * Extra and bundle keys are PACKAGE_NAME plus a suffix, so sender and receiver stay in step
     * only by sharing these constants. Changing PACKAGE_NAME changes every key at once.
     */
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    public static final String LOCATION_LONGITUDE  = PACKAGE_NAME + ".LOCATION_LONGITUDE";
    public static final String LOCATION_LATITUDE = PACKAGE_NAME + ".LOCATION_LATITUDE";
    public static final String LOCATION_COUNTRY = PACKAGE_NAME + ".LOCATION_COUNTRY";
    public static final String LOCATION_CITY = PACKAGE_NAME + ".LOCATION_CITY";
    public static final String LOCATION_STREET = PACKAGE_NAME + ".LOCATION_STREET";
    public static final String LOCATION_STATE  = PACKAGE_NAME + ".LOCATION_STATE";
    public static final String LOCATION_ZIPCODE  = PACKAGE_NAME + ".LOCATION_ZIPCODE";
    public static final String ERROR_MESSAGE = PACKAGE_NAME + ".ERROR_MESSAGE";

    public static final int MESSAGE_START_APP = 0;

    //*** MAIN ACTIVITY STRINGS
    public static final String WEBVIEW_INDEX_FILE = "file:///android_asset/www/index.html";
    public static final String WEBVIEW_JALTATRO_CLASS = "JaltaTro";

    //*** SHARED PREFERENCES STRINGS
    public static final String PREFS_NAME = "AppJaltaTroPrefs";
    public static final String DEVICE_TOKEN  = "DEVICE_TOKEN";

    //*** PROGRESS BAR STRING
    public static final String PROGRESS_BAR_LOADING_APP = "Loading App";
    public static final String PROGRESS_BAR_LOADING_EXTERNAL_APP = "Loading External App";
    public static final String PROGRESS_BAR_PLAYSTREAM = "PlayStream";

    //*** ACTIVITY MESSAGES
    public static final String ACTIVITY_MESSAGE_TYPE = "MESSAGE_TYPE";
    /**
     * Values for the ACTIVITY_MESSAGE_TYPE extra that select what the receiving activity does.
     */
    public static final String ACTIVITY_MESSAGE_SHOW_PUSH_NOTIFICATION = "SHOW_NOTIFICATION";
    public static final String ACTIVITY_MESSAGE_SUBSCRIBE = "SUBSCRIBE_USER";
    public static final String ACTIVITY_MESSAGE_UNSUBSCRIBE = "UNSUBSCRIBE_USER";

    //*** PUSH CONSTANTS
    public static final String PUSH_ID = "PUSH_ID";
    public static final String PUSH_TITLE = "PUSH_TITLE";
    public static final String PUSH_MESSAGE = "PUSH_MESSAGE";
    public static final String ACTION_SHOW_PUSH_NOTIFICATION = "ACTION_SHOW_PUSH_NOTIFICATION";

    // Permissions Request Codes
    public static final int MY_PERMISSION_WRITE_CONTACT = 1;
    public static final int MY_PERMISSION_OPEN_VIBER_PERMISSION = 2;
    public static final int MY_PERMISSION_OPEN_SKYPE_PERMISSION = 3;
    public static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 4;
    public static final int MY_PERMISSION_WRITE_SETTINGS = 5;
    public static final int MY_PERMISSION_OVERLAYS = 6;

}
