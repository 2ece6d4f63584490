package www.bus.co.il;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.maps.MapView;

import www.bus.co.il.stubs.TransitServer;

/** Runs the app under Robolectric against the replacement transit server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The thread on which a fetch fails, as the platform fails a network call on its main thread. */
	private static volatile Thread noNetworkThread;
	/** While set, every fetch fails, as it does with no network. */
	protected static volatile boolean networkDown;
	/** While a test holds it, a fetch that fails for {@link #networkDown} waits, as a slow failure does. */
	protected static final Object slowNetwork = new Object();
	private static boolean networkGuarded;

	@BeforeClass
	public static void startServer() throws IOException {
		TransitServer.start();
		synchronized (AppTest.class) {
			if (!networkGuarded) {
				URL jdkHttps = new URL("https://localhost/"); // keeps the JDK's own https handler
				URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL url) throws IOException {
						if (networkDown)
							synchronized (slowNetwork) {
							}
						if (networkDown || Thread.currentThread() == noNetworkThread)
							throw new IOException(networkDown ? "no network" : "network on the main thread");
						return new URL(jdkHttps, url.toString()).openConnection();
					}
				});
				networkGuarded = true;
			}
		}
	}

	/** From here to the end of the test, a fetch on the main thread (the test's) fails. */
	protected static void refuseNetworkOnMainThread() {
		noNetworkThread = Thread.currentThread();
	}

	@After
	public void allowNetworkOnMainThread() {
		noNetworkThread = null;
		networkDown = false;
	}

	/** The home screen, started as the launcher starts it. */
	protected static MainMenu startMenu() {
		return Robolectric.buildActivity(MainMenu.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	/** Idles the main looper until the condition holds; worker threads post their results there. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.nanoTime() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity that {@code from} starts, checks its class and creates it. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Row {@code position} of the list {@code id}, as its adapter makes it. */
	protected static View row(Activity activity, int id, int position) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(id);
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps row {@code position} of the list {@code id}. */
	protected static void tapRow(Activity activity, int id, int position) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(id);
		list.performItemClick(row(activity, id, position), position, list.getAdapter().getItemId(position));
	}

	/** The message of the alert dialog on screen, or null when none shows. */
	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	/** Presses Back on a dialog, as on the loading dialog while it shows. */
	protected static void pressBack(Dialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Runs a search on {@code screen} that fails, as with no network, only after Back on its loading
	 * dialog, and waits for the connection error.
	 */
	protected static void searchFailingAfterBack(Activity screen, Runnable search) {
		networkDown = true;
		synchronized (slowNetwork) {
			search.run();
			pressBack(ShadowDialog.getLatestDialog());
		}
		waitUntil(() -> screen.getString(R.string.txt_internet_connection_error).equals(dialogMessage()));
		networkDown = false;
	}

	/** The markers the map draws. */
	protected static int markers(MapView view) {
		int[] markers = { 0 };
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				markers[0]++;
			}

			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				markers[0]++;
			}
		});
		return markers[0];
	}
}
