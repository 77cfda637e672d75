// Stand-in for the MuPDF viewer activity (com.artifex.mupdfdemo.MuPDFActivity), not the real MuPDF:
// it renders nothing and only shows the name and size of the PDF file it was given.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		Uri uri = getIntent().getData();
		if (uri != null && uri.getPath() != null) {
			File file = new File(uri.getPath());
			text.setText(file.getName() + "\n" + file.length() + " bytes");
		} else {
			text.setText("No file");
		}
		setContentView(text);
		setResult(RESULT_OK);
	}
}
