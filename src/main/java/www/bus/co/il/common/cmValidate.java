package www.bus.co.il.common;

import android.widget.EditText;

import www.bus.co.il.R;

/**
 * Field checks for forms. Each returns true for a valid value; the caller shows the error itself.
 */
public class cmValidate {
	/**
	 * Blank or whitespace-only text counts as empty.
	 */
	public static boolean hasText(EditText editText) {
		return editText.getText().toString().trim().length() > 0;
	}

	/**
	 * Matches the trimmed text against the regex_email string. An empty field is valid only when
	 * it is not required.
	 */
	public static boolean isEmailAddress(EditText editText, boolean required) {
		String text = editText.getText().toString().trim();
		if(text.length() == 0)
			return !required;
		return text.matches(editText.getContext().getString(R.string.regex_email));
	}
}
