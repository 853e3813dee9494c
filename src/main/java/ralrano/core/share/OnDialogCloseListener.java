package ralrano.core.share;

import android.app.Dialog;

/** Told when the share dialog's close button is pressed; closing it is then up to the listener. */
public interface OnDialogCloseListener {

	void onClose(Dialog dialog);
}
