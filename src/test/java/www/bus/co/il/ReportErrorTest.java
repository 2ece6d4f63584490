/*
 * Checks ReportError's submit button. Each missing or malformed field blocks submission with its
 * own error, checked in the order message, sender, email. A complete form finishes the screen and
 * opens WebSite with the report carried as URL query parameters.
 */
package www.bus.co.il;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReportErrorTest extends AppTest {
	@Test
	public void refusesEmptyFieldsAndBadEmailWithTheFieldsError() {
		ReportError form = Robolectric.buildActivity(ReportError.class).setup().get();
		EditText message = form.findViewById(R.id.editText_Message);
		EditText sender = form.findViewById(R.id.editText_SenderName);
		EditText email = form.findViewById(R.id.editText_EmailAddress);
		// A message made only of whitespace counts as empty.
		message.setText("   ");
		click(form, R.id.button_Submit);
		assertEquals(form.getString(R.string.err_enter_message), message.getError().toString());
		message.setText("The 61 came late");
		click(form, R.id.button_Submit);
		assertEquals(form.getString(R.string.err_enter_sender_name), sender.getError().toString());
		sender.setText("Dana");
		click(form, R.id.button_Submit);
		assertEquals(form.getString(R.string.err_enter_email), email.getError().toString());
		// An address with nothing after the @ is reported as invalid rather than missing, and
		// focus moves to the email field.
		email.setText("dana@");
		click(form, R.id.button_Submit);
		assertEquals(form.getString(R.string.err_invalid_email), email.getError().toString());
		assertTrue(email.hasFocus());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void goodFormReachesWebSiteWithTheReportLoaded() {
		// The menu is started first so that Constants hold its values; the built URL carries
		// LanguageID=10.
		startMenu();
		ReportError form = Robolectric.buildActivity(ReportError.class).setup().get();
		type(form, R.id.editText_Message, "Late bus & more");
		type(form, R.id.editText_SenderName, "Dana Levi");
		// The surrounding spaces are trimmed, and the text is form-encoded: spaces become +, &
		// becomes %26 and @ becomes %40.
		type(form, R.id.editText_EmailAddress, " dana@example.com ");
		click(form, R.id.button_Submit);
		assertTrue(form.isFinishing());
		WebSite site = next(form, WebSite.class);
		String loaded = shadowOf((WebView) site.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("https://transit-info.example/otobusim/mobile/ContactUs.asp?LanguageID=10&IsUpdate=1"
				+ "&Text=Late+bus+%26+more&Sender=Dana+Levi&Email=dana%40example.com", loaded);
		// Nothing further is started from WebSite once it has loaded the report URL.
		assertNull(shadowOf(site).getNextStartedActivity());
	}
}
