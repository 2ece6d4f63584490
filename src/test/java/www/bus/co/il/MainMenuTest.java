/*
 * Drives MainMenu under Robolectric through helpers inherited from AppTest. It covers the launcher
 * intent resolving to MainMenu, each tile and options-menu item starting its screen, the privacy
 * dialog and device ID across restarts, the language toggle and Settings save restarting the menu,
 * and a cancelled or failed search leaving later searches working. Most checks read the shadow's
 * next started activity or the static fields of Constants, which outlive each activity instance
 * within a test.
 */
package www.bus.co.il;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import www.bus.co.il.common.Constants;

public class MainMenuTest extends AppTest {
	@Test
	public void launcherEntryStartsTheMenuAndEachTileOpensItsScreen() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The package's launch intent must name MainMenu, so the manifest entry is checked as well
		// as the menu's own behaviour.
		assertEquals(MainMenu.class.getName(), launcher.getComponent().getClassName());
		MainMenu menu = startMenu();
		int[] tiles = { R.id.Origin_Destination_LinerLayout, R.id.Line_Number_LinerLayout, R.id.Lines_NearBy_LinerLayout,
				R.id.Phone_Service_LinerLayout, R.id.Web_Site_LinerLayout, R.id.Use_Terms_LinerLayout };
		Class<?>[] screens = { OriginDestination.class, LineNumber.class, ByAddress.class, PhoneServicesActivity.class,
				WebSite.class, UseTerms.class };
		// tiles and screens are parallel arrays, so clicking tiles[i] must start screens[i]. Each
		// getNextStartedActivity call consumes one started intent, so clicks and checks have to
		// alternate in this order.
		for (int i = 0; i < tiles.length; i++) {
			click(menu, tiles[i]);
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		// The contact tile starts an ACTION_VIEW intent rather than one of the app's activities,
		// so only the action and the path suffix are checked.
		click(menu, R.id.Report_Contact_LinerLayout);
		Intent contact = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, contact.getAction());
		assertTrue(contact.getDataString().endsWith("/ContactUs.asp"));
	}

	@Test
	public void backOnTheAboutLoadingOrOnAFailingSearchStillLetsTheNextSearchShowItsLines() {
		// A fixed position is set before the menu starts, so that the location-based searches have
		// coordinates to search with.
		Constants.MyCurrentLatitude = "32.0791435241699";
		Constants.MyCurrentLongitude = "34.802375793457";
		MainMenu menu = startMenu();
		click(menu, R.id.About_App_LinerLayout);
		// After back is pressed on the loading dialog, the test still expects AboutThisAPP to be
		// the next started screen.
		pressBack(ShadowDialog.getLatestDialog());
		next(menu, AboutThisAPP.class);
		click(menu, R.id.Driving_LinerLayout);
		next(menu, DrivingModeFoundLines.class);
		// The on-stop search is run inside the helper's failing scenario. The plain click that
		// follows must still open OnBusStopFoundLines.
		searchFailingAfterBack(menu, () -> click(menu, R.id.OnBusStop_LinerLayout));
		click(menu, R.id.OnBusStop_LinerLayout);
		next(menu, OnBusStopFoundLines.class);
	}

	@Test
	public void privacyStatementShowsOncePerLanguageAndTheDeviceIdIsKept() {
		startMenu();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		String deviceId = Constants.DeviceTID;
		// The generated device ID is expected to be 16 characters long.
		assertEquals(16, deviceId.length());
		// The reset is needed so that a dialog left over from the first start cannot satisfy the
		// null check after the second start.
		ShadowAlertDialog.reset();
		startMenu();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(deviceId, Constants.DeviceTID);
		// Writing Language 0 into the settings file makes the next start show the statement again,
		// while DeviceTID keeps its first value.
		RuntimeEnvironment.getApplication().getSharedPreferences("SettingPrefsFile", Context.MODE_PRIVATE).edit()
				.putInt("Language", 0).commit();
		startMenu();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(deviceId, Constants.DeviceTID);
	}

	@Test
	public void languageToggleRestartsTheMenuInTheOtherLanguage() {
		MainMenu menu = startMenu();
		assertEquals("10", Constants.LanguageID);
		click(menu, R.id.Menu_OtherLanguage);
		// The toggle finishes the current menu and starts a new MainMenu, and LanguageID flips
		// from "10" to "20" and back again.
		assertTrue(menu.isFinishing());
		MainMenu english = next(menu, MainMenu.class);
		assertEquals("20", Constants.LanguageID);
		click(english, R.id.Menu_OtherLanguage);
		MainMenu hebrew = next(english, MainMenu.class);
		assertEquals("10", Constants.LanguageID);
		// The toggle's own label must differ between the two languages.
		assertNotEquals(text(english, R.id.Menu_OtherLanguage), text(hebrew, R.id.Menu_OtherLanguage));
	}

	@Test
	public void settingsSaveRestartsTheMenuWithTheNewChoice() {
		startMenu();
		// TransportationTypes is 0 before any settings are saved.
		assertEquals(0, Constants.TransportationTypes);
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		((android.widget.CheckBox) settings.findViewById(R.id.settings_checkbox_buses)).setChecked(true);
		((android.widget.CheckBox) settings.findViewById(R.id.settings_checkbox_trains)).setChecked(true);
		((android.widget.Spinner) settings.findViewById(R.id.settings_spinner_languages)).setSelection(0);
		// The looper is idled so that any callback queued by the spinner selection has run before
		// Save is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(settings, R.id.settings_btn_save);
		assertTrue(settings.isFinishing());
		next(settings, MainMenu.class);
		// With both checkboxes ticked and spinner position 0, the saved values read as 6 and "20".
		assertEquals(6, Constants.TransportationTypes);
		assertEquals("20", Constants.LanguageID);
	}

	@Test
	public void optionsMenuOpensItsScreens() {
		MainMenu menu = startMenu();
		Class<?>[] screens = { LineNumber.class, OriginDestination.class, ByAddress.class, PhoneServicesActivity.class,
				Settings.class, UseTerms.class };
		for (int i = 0; i < screens.length; i++) {
			// clickMenuItem takes the item's position, so screens lists the targets in the options
			// menu's order.
			shadowOf(menu).clickMenuItem(i);
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
