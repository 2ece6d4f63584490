/*
 * Checks that GetLocationService copies location fixes into the static string fields of Constants.
 * One test feeds two simulated GPS fixes through the shadow LocationManager and reads each one
 * back. The other switches off both providers before creating the service and expects fixed
 * fallback strings. Each step is followed by idling the main looper, so that any work queued there
 * has run before the asserts.
 */
package www.bus.co.il;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import www.bus.co.il.common.Constants;
import www.bus.co.il.common.GetLocationService;

public class LocationServiceTest extends AppTest {
	/**
	 * The application's LocationManager, whose Robolectric shadow is used to feed fixes and to
	 * switch providers on and off.
	 */
	private final LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.LOCATION_SERVICE);

	@Test
	public void writesEachSimulatedFixIntoConstants() {
		Robolectric.buildService(GetLocationService.class).create();
		// Two distinct fixes are fed one after the other, so a value left over from the first
		// cannot pass the check for the second.
		for (double[] fix : new double[][] { { 32.0853, 34.7818 }, { 32.1, 34.8 } }) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(fix[0]);
			location.setLongitude(fix[1]);
			shadowOf(locationManager).simulateLocation(location);
			shadowOf(Looper.getMainLooper()).idle();
			// The Constants fields hold text, so they are parsed back to doubles and compared
			// within 1e-9 rather than as exact strings.
			assertEquals(fix[0], Double.parseDouble(Constants.MyCurrentLatitude), 1e-9);
			assertEquals(fix[1], Double.parseDouble(Constants.MyCurrentLongitude), 1e-9);
		}
	}

	@Test
	public void writesTheFallbackWithoutAProvider() {
		// Both providers are disabled before the service is created, so it starts with none
		// available and writes the fallback strings checked below.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Robolectric.buildService(GetLocationService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("32.821200", Constants.MyCurrentLatitude);
		assertEquals("34.996841", Constants.MyCurrentLongitude);
	}
}
