package com.brironix.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Holds {@link PopupItemClickListener}, the callback for a tap on an item of a popup list.
 */
public class ListDialogFragment extends SupportDialogFragment {

	public interface PopupItemClickListener {
		/**
		 * position and id are those of the tapped item in parent.
		 */
		void onPopupListItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
