package springer.journal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Text field with a clear button beside it: an EditText and a "Clear" button in a horizontal
 * LinearLayout. The button shows only while there is text. android:hint and android:inputType
 * given to this view go to the EditText (inputType textPassword hides the characters).
 */
public class ClearModeEditText extends LinearLayout implements View.OnClickListener, TextWatcher
{
	// sorted by attribute id, as obtainStyledAttributes needs
	private static final int[] ATTRS = { android.R.attr.hint, android.R.attr.inputType };

	private EditText mEditText = null;
	private Button mBtnClear = null;

	public ClearModeEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mEditText = new EditText(context);
		mEditText.setSingleLine(true);
		mBtnClear = new Button(context);
		mBtnClear.setText("Clear");
		// Hidden at first; afterTextChanged shows it once there is text.
		mBtnClear.setVisibility(View.GONE);
		mBtnClear.setOnClickListener(this);

		// Index 0 is the hint and 1 is the inputType, in ATTRS order.
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		mEditText.setHint(a.getText(0));
		// Plain text when the layout gives no inputType.
		int inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT);
		a.recycle();
		mEditText.setInputType(inputType);
		mEditText.addTextChangedListener(this);

		// Width 0 with weight 1 lets the field take all the room the button leaves.
		addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mBtnClear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public String getText()
	{
		return mEditText.getText().toString();
	}

	@Override
	public void onClick(View v)
	{
		// Setting empty text fires afterTextChanged, which hides the button again.
		mEditText.setText("");
		mEditText.requestFocus();
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		mBtnClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
