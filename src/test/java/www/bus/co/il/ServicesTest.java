/*
 * Checks the screens that show server-fetched content: the phone services list and its call
 * intent, and the terms and about texts in each language. Network access on the main thread is
 * refused first, so these screens must load in the background, and the tests wait for the results.
 */
package www.bus.co.il;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import www.bus.co.il.datastructure.PhoneService;

public class ServicesTest extends AppTest {
	@Test
	public void phoneServicesListTheCompaniesAndATapCallsOne() {
		refuseNetworkOnMainThread();
		MainMenu menu = startMenu();
		click(menu, R.id.Phone_Service_LinerLayout);
		PhoneServicesActivity phones = next(menu, PhoneServicesActivity.class);
		ListView list = (ListView) phones.findViewById(R.id.phone_services_list_view);
		// The list is awaited until it is visible and its adapter reports three companies.
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);
		View row = list.getChildAt(1);
		assertEquals("InterCity", text(row, R.id.phone_service_title));
		assertEquals("InterCity Bus Cooperative", text(row, R.id.phone_service_fullname));
		// The displayed number keeps its dash and the star code.
		assertEquals(phones.getString(R.string.str_phones) + " 03-5550200  *5502", text(row, R.id.phone_service_phonenumber));
		// The company's icon is fetched by its ID, so an ID read with stray whitespace gets none.
		waitUntil(() -> ((PhoneService) list.getAdapter().getItem(1)).getIcon() != null);
		tapRow(phones, R.id.phone_services_list_view, 1);
		Intent call = shadowOf(phones).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialled URI is the first number with the dash removed, 03-5550200 becoming
		// 035550200; the star code is not part of it.
		assertEquals("tel:035550200", call.getDataString());
	}

	@Test
	public void termsAndAboutShowTheServersTextInTheChosenLanguage() {
		refuseNetworkOnMainThread();
		MainMenu hebrew = startMenu();
		assertTrue(terms(hebrew).startsWith("תנאי שימוש\n1. "));
		assertTrue(about(hebrew).startsWith("מידע תחבורה"));
		// Toggling the language restarts MainMenu, and the texts are fetched again in the new
		// language.
		click(hebrew, R.id.Menu_OtherLanguage);
		MainMenu english = next(hebrew, MainMenu.class);
		assertTrue(terms(english).startsWith("Terms of use\n1. "));
		assertTrue(about(english).startsWith("Transit Info"));
	}

	/**
	 * The terms text is awaited because it arrives after the screen opens.
	 */
	private static String terms(MainMenu menu) {
		click(menu, R.id.Use_Terms_LinerLayout);
		UseTerms terms = next(menu, UseTerms.class);
		waitUntil(() -> text(terms, R.id.txtView_UseTerms).length() > 0);
		return text(terms, R.id.txtView_UseTerms);
	}

	private static String about(MainMenu menu) {
		click(menu, R.id.About_App_LinerLayout);
		return text(next(menu, AboutThisAPP.class), R.id.txtView_About);
	}
}
