package springer.journal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button (the typeface comes from the theme).
 */
public class TypeFaceButton extends Button {

    /**
     * Built only from layout XML, so only the attribute-set constructor is provided.
     */
    public TypeFaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
