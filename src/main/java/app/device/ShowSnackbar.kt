// Shows a message in a snackbar on this view
package app.device

import android.content.Context
import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * The snackbar attaches to a suitable parent found from this view.
 */
fun View.showSnackbar(context: Context, message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()
}
