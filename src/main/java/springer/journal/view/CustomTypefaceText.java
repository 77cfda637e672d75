package springer.journal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used by the dialogs; the app bundles no font, so it keeps the system typeface.
 */
public class CustomTypefaceText extends TextView {

	/**
	 * Only the constructor used when the view is inflated from layout XML.
	 */
	public CustomTypefaceText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
