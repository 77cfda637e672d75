package springer.journal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout for screen layouts (BaseActivity keeps a field of this type).
 */
public class InterceptLinearLayout extends LinearLayout {

    /**
     * Built only from layout XML, so only the attribute-set constructor is provided.
     */
    public InterceptLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
