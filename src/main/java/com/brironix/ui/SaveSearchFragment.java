/*
 * Dialog that names a search before saving it. Both buttons are wired to onClick; on save it trims
 * the typed name, sets it on the bean taken from the arguments and writes the bean through
 * SpringerDALAdapter, then closes. Cancel just closes.
 */
package com.brironix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brironix.ncc.R;

import springer.journal.beans.SaveSearchMetabean;
import springer.journal.db.SpringerDALAdapter;

/**
 * Asks for a name and saves the search given as argument "save_search_bean"; an empty name saves
 * nothing.
 */
public class SaveSearchFragment extends SupportDialogFragment implements View.OnClickListener {

	private EditText mEditName = null;

	public static SaveSearchFragment getInstance(Bundle arguments) {
		SaveSearchFragment fragment = new SaveSearchFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown without a title bar, using the app's dialog theme.
		setStyle(STYLE_NO_TITLE, R.style.dialog_frag_theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_save_search, container, false);
		mEditName = (EditText) view.findViewById(R.id.edit_save_search_name);
		((Button) view.findViewById(R.id.btn_save_search)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_cancel_save_search)).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_save_search: {
				// Because of the trim, a name of only spaces counts as empty, and the dialog stays
				// open since dismiss is only reached inside the check.
				String name = mEditName.getText().toString().trim();
				if (name.length() > 0) {
					SaveSearchMetabean bean = getArguments().getParcelable("save_search_bean");
					bean.setSavedSearchName(name);
					// The adapter is set up with the application context, not the activity, right
					// before saving.
					SpringerDALAdapter.init(getActivity().getApplicationContext());
					SpringerDALAdapter.saveSearch(bean);
					dismiss();
				}
			}
			break;

			case R.id.btn_cancel_save_search:
				dismiss();
				break;
		}
	}
}
