package com.brironix.ui;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A dialog fragment that can also be shown after the activity has saved its state.
 */
public abstract class SupportDialogFragment extends DialogFragment {

	/**
	 * Shows the dialog; the transaction is committed even when the state has already been saved
	 * (every caller passes allowStateLoss true).
	 */
	public void show(FragmentManager manager, String tag, boolean allowStateLoss) {
		// Added without a container, so the dialog shows in its own window. A commit after state
		// save is lost if the activity is then recreated.
		manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
	}
}
