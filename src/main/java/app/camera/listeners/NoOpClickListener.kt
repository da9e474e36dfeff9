package app.camera.listeners

import android.content.DialogInterface

/**
 * A button listener that does nothing, so the button only closes the dialog.
 */
object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
