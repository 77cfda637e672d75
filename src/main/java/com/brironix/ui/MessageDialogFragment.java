/*
 * Builds and runs a configurable message dialog. Builder writes the strings, the mode and a
 * caller-chosen id into a Bundle that becomes the fragment's arguments. onCreate reads back the
 * mode and id, onCreateView picks a layout by mode, and onActivityCreated fills the texts,
 * requiring a positive label and, in double-button mode, a negative one. onAttach finds a
 * listener, preferring the parent fragment over the activity. Button taps are forwarded to that
 * listener, and the dialog is dismissed only when it returns true. onDetach replaces the listener
 * with a stub that always returns true.
 */
package com.brironix.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brironix.ncc.R;

import springer.journal.view.TypeFaceButton;

public  class MessageDialogFragment extends DialogFragment implements View.OnClickListener{

	// DialogMode
	public static enum DialogMode{
		SINGLE_BUTTON_DIALOG,
		DOUBLE_BUTTON_DIALOG,
		INPUT_DIALOG
	}

	public	enum ButtonType {
		POSITIVE_BUTTON,
		NEGATIVE_BUTTON
	}

	public static final String ARG_TITLE 			= "title";
	public static final String ARG_MESSAGE			= "message";
	public static final String ARG_INPUT_TEXT		= "inputText";
	public static final String ARG_BTN_POSITIVE		= "positive";
	public static final String ARG_BTN_NEGATIVE		= "negative";
	public static final String ARG_DIALOG_MODE		= "dialog_mode";
	/**
	 * Private because only the Builder constructor writes it, so every built dialog carries the id
	 * its caller chose.
	 */
	private static final String ARG_DIALOG_ID		= "id";


	//Interface listener
	private OnDialogButtonClickListener mListener = null;

	/**
	 * Handed back on every click so a single listener can tell which dialog produced it.
	 */
	private String mDialogId = null;

	/**
	 * Only a default; onCreate overwrites it from the arguments before any view is created.
	 */
	private DialogMode mDialogMode = DialogMode.SINGLE_BUTTON_DIALOG;

	private void setDialogMode(DialogMode dialogMode) {
		this.mDialogMode = dialogMode;

	}



	public static class Builder{

		private Context	 context 				 ;
		private Bundle bundle 			 	 = new Bundle();
		private String id				     ;
		/**
		 * Created once per Builder, so calling build repeatedly returns the same instance with the
		 * same bundle.
		 */
		private MessageDialogFragment dialogFragment = new MessageDialogFragment();


		public Builder(Context context, String id) {

			this.context 	   			= context;
			this.id		  	   			= id;

			bundle.putString(ARG_DIALOG_ID,id);

		}

		/**
		 * The int overloads resolve string resources through the context given to the constructor,
		 * so that context must not be null.
		 */
		public Builder setDialogTitle(int dialogTitleId){
			bundle.putString(ARG_TITLE, context.getString(dialogTitleId));
			return this;
		}

		public Builder setDialogTitle(String dialogTitle){
			bundle.putString(ARG_TITLE, dialogTitle);
			return this;
		}

		public Builder setDialogMessage(int messageId){
			bundle.putString(ARG_MESSAGE, context.getString(messageId));
			return this;
		}

		public Builder setDialogMessage(String messageString){
			bundle.putString(ARG_MESSAGE, messageString);
			return this;
		}

		public Builder setNegativeButton(String btnString){
			bundle.putString(ARG_BTN_NEGATIVE, btnString);
			return this;
		}

		public Builder setNegativeButton(int id){
			bundle.putString(ARG_BTN_NEGATIVE, context.getString(id));
			return this;
		}

		public Builder setPositiveButton(String btnString){
			bundle.putString(ARG_BTN_POSITIVE, btnString);
			return this;
		}

		public Builder setPositiveButton(int id){
			bundle.putString(ARG_BTN_POSITIVE, context.getString(id));
			return this;

		}

		// set dialog Mode 
		public Builder setDialogMode(DialogMode dialogMode){
			// Only the ordinal is stored. onCreate turns it back with values()[ordinal], so
			// reordering the enum constants changes the meaning of bundles that are already built.
			bundle.putInt(ARG_DIALOG_MODE, dialogMode.ordinal());
			return this;
		}

		// Build message dialog and set its arguments 
		public MessageDialogFragment build(){
			dialogFragment.setArguments(bundle);
			return dialogFragment;
		}
	}
	protected InputMethodManager mInputMethodManager = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		int style = DialogFragment.STYLE_NO_TITLE;
		int theme = R.style.dialog_frag_theme;
		setStyle(style, theme);

		// If the Builder never set a mode, getInt returns 0 and the dialog becomes
		// SINGLE_BUTTON_DIALOG. A stored value of 1 maps to DOUBLE_BUTTON_DIALOG.
		DialogMode dialogMode = DialogMode.values()[getArguments().getInt(ARG_DIALOG_MODE)];
		setDialogMode(dialogMode);

		mDialogId = getArguments().getString(ARG_DIALOG_ID);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId ;
		// INPUT_DIALOG falls to the final branch and uses the same two-button layout as
		// DOUBLE_BUTTON_DIALOG.
		if( mDialogMode == DialogMode.DOUBLE_BUTTON_DIALOG ){
			layoutId = R.layout.dialog_confermation_message_layout;
		}else if( mDialogMode == DialogMode.SINGLE_BUTTON_DIALOG ){
			layoutId = R.layout.dialog_alert_message_layout;
		}else{
			layoutId = R.layout.dialog_confermation_message_layout;		}
		final View view = inflater.inflate(layoutId,container,false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Width is fixed to a dimension resource and height wraps the content. This is done here
		// because the dialog window and the inflated view both exist by this point.
		getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.message_popup_width), ViewGroup.LayoutParams.WRAP_CONTENT);

		final TextView txtMessage = (TextView)getView().findViewById(R.id.message);
		txtMessage.setText(getArguments().getString(ARG_MESSAGE));


		TypeFaceButton btnPositive = (TypeFaceButton)getView().findViewById(R.id.btnPositive);
		btnPositive.setOnClickListener(this);
		String btnPositiveString = getArguments().getString(ARG_BTN_POSITIVE);
		// A missing positive label throws IllegalArgumentException, so every dialog built through
		// the Builder must call setPositiveButton.
		if( btnPositiveString != null ){
			btnPositive.setText(btnPositiveString);
		}else{
			throw new IllegalArgumentException(" you must pass positive button string");
		}

		// Only in double-button mode is the negative button looked up, given a click listener and
		// checked for a label.
		if( mDialogMode == DialogMode.DOUBLE_BUTTON_DIALOG ){
			TypeFaceButton btnNegative = (TypeFaceButton)getView().findViewById(R.id.btnNegative);
			btnNegative.setOnClickListener(this);
			String btnNegativeString = getArguments().getString(ARG_BTN_NEGATIVE);
			if( btnNegativeString != null ){
				btnNegative.setText(btnNegativeString);
			}else{
				throw new IllegalArgumentException("Dilalog mode is DOUBLE_BUTTON_DIALOG you must pass negative button string");
			}
		}else if( mDialogMode == DialogMode.INPUT_DIALOG ){

		}

		TextView txtTitle = (TextView)getView().findViewById(R.id.title);
		txtTitle.setText(getArguments().getString(ARG_TITLE));
		// Tapping outside cancels the dialog without calling the listener.
		getDialog().setCanceledOnTouchOutside(true);
	}




	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The parent fragment wins over the activity. If neither implements the interface,
		// mListener stays null and clicks simply dismiss.
		if (getParentFragment() != null && getParentFragment() instanceof OnDialogButtonClickListener) {
			mListener = (OnDialogButtonClickListener)getParentFragment();
		} else if (activity instanceof OnDialogButtonClickListener) {
			mListener = (OnDialogButtonClickListener)getActivity();
		} 
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The stub returns true, so a click arriving after detach just dismisses and never reaches
		// the old host.
		mListener = mDummyCallbacks;
	}

	@Override
	public void onClick(View v) {
		// Always empty: it is passed as the extra-data argument of the callback.
		Bundle bundle = new Bundle();
		if (mListener == null) {
			// Dismiss if there is no listener.
			dismiss();
		} else {
			if(  mDialogMode == DialogMode.INPUT_DIALOG ){
			}
			switch(v.getId()){
			case R.id.btnPositive:
				{
					// The listener's return value decides whether the dialog closes; returning
					// false keeps it open, for example to let the user retry.
					if(mListener.onDialogButtonClick(mDialogId, bundle, ButtonType.POSITIVE_BUTTON )){
						dismiss();
					}
				}
				break;
			case R.id.btnNegative:
				{
					if(mListener.onDialogButtonClick(mDialogId, bundle, ButtonType.NEGATIVE_BUTTON)){
						dismiss();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Callbacks which is called when button in dialog is clicked.
	 *
	 */
	public static interface OnDialogButtonClickListener {
		/**
		 * Called when one of the buttons in dialog is clicked.
		 * @param id Id to identify which dialog fragment is launched.
		 * @param dialog Extra data passed from the dialog.
		 * @param ct The type of button clicked.
		 * @return Return true to close the dialog, otherwise dialog will not close.
		 */
		public boolean onDialogButtonClick(String id, Bundle dialog,ButtonType ct);
	}

	/**
	 * Dummy implementation of callbacks which will be used when the Activity or Fragment
	 * is not attached.
	 */
	private OnDialogButtonClickListener mDummyCallbacks = new OnDialogButtonClickListener() {
		// Used only after onDetach. It ignores its arguments and always allows dismissal.
		@Override
		public boolean onDialogButtonClick(String id, Bundle dialog,ButtonType ct) {
			return true;
		}
	};

}
