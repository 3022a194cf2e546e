package br.com.jaltatro.sdk;

import android.app.Application;

/**
 * Application base class of the SDK; apps extend it with their own configuration.
 */
public class JaltaTroApplication extends Application {
}
