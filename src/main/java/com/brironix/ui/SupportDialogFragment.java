package com.brironix.ui;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A dialog fragment that can also be shown after the activity has saved its state.
 */
public abstract class SupportDialogFragment extends DialogFragment {

	/**
	 * Shows the dialog; with allowStateLoss the transaction is committed even when the state has
	 * already been saved.
	 */
	public void show(FragmentManager manager, String tag, boolean allowStateLoss) {
		if (allowStateLoss) {
			manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
		} else {
			show(manager, tag);
		}
	}
}
