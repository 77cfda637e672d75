package com.brironix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A dialog with a list of items (argument "items"); a tap is passed to the parent fragment or the
 * activity when it is a {@link PopupItemClickListener}, then the dialog closes.
 */
public class ListDialogFragment extends SupportDialogFragment implements AdapterView.OnItemClickListener {

	public interface PopupItemClickListener {
		void onPopupListItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public static ListDialogFragment getInstance(Bundle arguments) {
		ListDialogFragment fragment = new ListDialogFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getArguments().getStringArray("items")));
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object listener = getParentFragment() != null ? getParentFragment() : getActivity();
		if (listener instanceof PopupItemClickListener) {
			((PopupItemClickListener) listener).onPopupListItemClick(parent, view, position, id);
		}
		dismiss();
	}
}
