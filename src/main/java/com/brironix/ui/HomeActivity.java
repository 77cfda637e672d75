package com.brironix.ui;

import android.os.Bundle;

/**
 * Home of one journal: its volumes and issues. When the app has only this journal there is
 * nothing to go up to, so the action bar shows no up button.
 */
public class HomeActivity extends JournalContentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, the up button keeps the setting made by the base activity.
		if (getIntent().getBooleanExtra("isSingleJournal", false)) {
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}
}
