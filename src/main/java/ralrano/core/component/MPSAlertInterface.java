package ralrano.core.component;

import android.app.Dialog;

/**
 * Button callbacks of the MPS dialogs. Each receives the dialog whose button was pressed; closing
 * it is up to the listener.
 */
public interface MPSAlertInterface {

	interface PositiveClickListener {
		void onPositiveClick(Dialog dialog);
	}

	interface NegativeClickListener {
		void onNegativeClick(Dialog dialog);
	}
}
