// Plain stand-in for the Google Maps v1 add-on (com.google.android.maps), which can't be had
// here: only the members the app uses.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
