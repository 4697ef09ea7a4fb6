/*
 * Static helpers that are called once per preference: the text variant marks its edit field as not
 * important for autofill, and the list variant does nothing.
 */
package compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;

/** Keeps the system's autofill out of the settings fields (API 26 and up). */
@TargetApi(Build.VERSION_CODES.O)
public final class PreferenceCompat {

    public static void disableAutofill(EditTextPreference preference) {
        // setImportantForAutofill needs API 26, hence the class's target annotation; callers on
        // older systems must not reach this.
        preference.getEditText().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }

    public static void disableListAutofill(ListPreference preference) {
        // A list preference holds no text field, so autofill has nothing to offer in it.
    }
}
