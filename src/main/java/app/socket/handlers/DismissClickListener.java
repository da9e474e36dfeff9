package app.socket.handlers;

import android.content.DialogInterface;

/**
 * Does nothing on click. It holds no state, so the shared INSTANCE can be reused.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
