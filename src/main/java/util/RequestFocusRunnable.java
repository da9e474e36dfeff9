// Focuses a sign-in field and opens the keyboard on it
package util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

/**
 * SHOW_IMPLICIT marks an implicit request, so the system may decline to open the keyboard.
 */
public final class RequestFocusRunnable implements Runnable {
    private final TextInputEditText field;
    private final Activity activity;

    public RequestFocusRunnable(TextInputEditText field, Activity activity) {
        this.field = field;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Focus must come first, because showSoftInput acts on the focused view.
        field.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }
}
