package com.brironix.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;

import com.brironix.ncc.R;

import springer.journal.beans.ErrorInfoBean;
import springer.journal.beans.JournalMatadataBean;

/**
 * Base of the app's fragments: the host activity, keyboard and broadcast manager, the current
 * journal, a progress dialog and the message dialogs (shown through the child fragment manager,
 * so the fragment itself gets the button clicks).
 */
public abstract class BaseFragment extends Fragment implements MessageDialogFragment.OnDialogButtonClickListener {

	/**
	 * Implemented by the activities: shows an error message, optionally finishing the activity
	 * when it is dismissed.
	 */
	public interface DialogListener {
		void showErrorDialog(int messageResId, boolean finishActivity);
	}

	private static final String ALERT_TAG = "alertDialog";

	protected FragmentActivity mActivityInstance = null;
	/**
	 * Static, so shared by all fragments and overwritten by whichever activity attached last.
	 */
	protected static InputMethodManager sInputMethodManager = null;
	protected static JournalMatadataBean sCurrentJournal = null;

	protected LocalBroadcastManager mManager = null;
	private ProgressDialog mProgressDialog = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity; any other activity throws ClassCastException here.
		mActivityInstance = (FragmentActivity) activity;
		sInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hosts that are not BaseActivity leave sCurrentJournal at its previous value, possibly
		// null.
		if (activity instanceof BaseActivity) {
			sCurrentJournal = ((BaseActivity) activity).getCurrentJournal();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mManager is null until this runs; subclasses must call super before using it.
		mManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
	}

	protected void showProgressDialog() {
		// Created once and reused. Back can cancel it.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(getString(R.string.base_fragment_loading));
			mProgressDialog.setCancelable(true);
		}
		// The check keeps repeated calls from showing it twice.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	protected void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 101 means no network; every other code is an API failure.
	 */
	protected void showErrorDialog(ErrorInfoBean info, boolean finishActivity) {
		// Hosts that do not implement DialogListener show nothing.
		if (getActivity() instanceof DialogListener) {
			((DialogListener) getActivity()).showErrorDialog(
					info.ERROR == 101 ? R.string.network_failed : R.string.springer_api_failed, finishActivity);
		}
	}

	protected void showAlertDialog(int title, int message) {
		MessageDialogFragment dialog = new MessageDialogFragment.Builder(getActivity(), ALERT_TAG)
				.setDialogMode(MessageDialogFragment.DialogMode.SINGLE_BUTTON_DIALOG)
				.setDialogTitle(title)
				.setDialogMessage(message)
				.setPositiveButton(R.string.btn_close).build();
		dialog.show(getChildFragmentManager(), ALERT_TAG);
	}

	/**
	 * Positive button = cancel, negative button = "OK" (as in BaseActivity).
	 */
	protected void showConfermationDialog(String tag, String title, String message) {
		MessageDialogFragment dialog = new MessageDialogFragment.Builder(getActivity(), tag)
				.setDialogMode(MessageDialogFragment.DialogMode.DOUBLE_BUTTON_DIALOG)
				.setDialogTitle(title)
				.setDialogMessage(message)
				.setPositiveButton(R.string.btn_cancel)
				.setNegativeButton("OK").build();
		// The tag is given both to the builder and as the fragment tag.
		dialog.show(getChildFragmentManager(), tag);
	}

	@Override
	public boolean onDialogButtonClick(String id, Bundle payload, MessageDialogFragment.ButtonType type) {
		// Default: ignores the click and returns true. Subclasses that show confirmation dialogs
		// override it.
		return true;
	}
}
