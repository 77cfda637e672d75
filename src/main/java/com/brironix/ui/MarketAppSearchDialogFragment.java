/*
 * Shows a one-button dialog whose title, message and button text come from the arguments bundle,
 * and opens the stored search URI when that button is tapped. Callers create it through
 * getInstance so the arguments are attached before the fragment is shown. The lifecycle order
 * matters: onCreate sets the style, onCreateView inflates the layout, and onActivityCreated can
 * then look up the inflated views and fill them. A tap in onClick launches a view intent for the
 * URI, shows a short toast if launching throws, and dismisses the dialog in both cases.
 */
package com.brironix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brironix.ncc.R;

import springer.journal.view.CustomTypefaceText;
import springer.journal.view.TypeFaceButton;

public class MarketAppSearchDialogFragment extends DialogFragment implements
		View.OnClickListener {

	public	static final String	MARKET_APP_SEARCH_DIALOG_TAG	=	"market_app_dialog_tag";

	public static final String ARG_TITLE						=	"title";
	public static final String ARG_MESSAGE						=	"message";
	public static final String ARG_POS_BUTTON_TITLE				=	"text_positive_button";

	public static final String ARG_MARKET_SEARCH_QUERY			=	"market_search_query";

	/**
	 * Gets instance.
	 *
	 * @param arguments Arguments.
	 * @return single button dialog fragment with arguments.
	 */
	public static MarketAppSearchDialogFragment getInstance(Bundle arguments) {
		// The arguments travel with the fragment, so the texts and query survive recreation. They
		// are read again in onActivityCreated and onClick rather than copied into fields.
		MarketAppSearchDialogFragment dialogFragment	=	new MarketAppSearchDialogFragment();
		dialogFragment.setArguments(arguments);
		return dialogFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int style = DialogFragment.STYLE_NO_TITLE;
		int theme = R.style.dialog_frag_theme;
		setStyle(style, theme);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		View	rootView	=	getView();
		
		CustomTypefaceText		txtTitle	=	(CustomTypefaceText) rootView.findViewById(R.id.dialog_title);
		CustomTypefaceText		txtMessage	=	(CustomTypefaceText) rootView.findViewById(R.id.dialog_message);
		TypeFaceButton			btnPositive	=	(TypeFaceButton) rootView.findViewById(R.id.btn_positive);
		
		Bundle	arguments	=	getArguments();
		
		// A key missing from the bundle yields null from getString, which leaves that view with
		// empty text.
		txtTitle.setText(arguments.getString(ARG_TITLE));
		txtMessage.setText(arguments.getString(ARG_MESSAGE));
		btnPositive.setText(arguments.getString(ARG_POS_BUTTON_TITLE));
		btnPositive.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_single_btn_layout, null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_positive:
			// search market app based on input query
			Uri	l_uri	=	Uri.parse(getArguments().getString(ARG_MARKET_SEARCH_QUERY));
			// When no installed activity can handle the URI, startActivity throws
			// ActivityNotFoundException. The catch turns that into a toast instead of a crash.
			try {
				final Intent l_intent = new Intent(Intent.ACTION_VIEW, l_uri);
				getActivity().startActivity(l_intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.market_app_not_available, Toast.LENGTH_SHORT).show();
			}
			// Placed after the try block so the dialog closes whether or not the launch succeeded;
			// the state-loss variant lets this run even after state has been saved.
			dismissAllowingStateLoss();
			break;
			
		default:
			break;
		}
	}
}
