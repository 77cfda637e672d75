/*
 * Lays out its children as a RelativeLayout and then paints its own text around them with a
 * TextPaint. flowText does the line breaking and runs twice: from onLayout without a canvas to
 * measure the text height, and from onDraw with one to paint it. The height is kept in
 * mTextHeight, which onMeasure uses to grow the view when the text runs past the children.
 */
package springer.journal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that draws its text flowing beside its child views (an image at the top left,
 * for example) and below them once they end.
 */
public class FlowTextView extends RelativeLayout {

	private static final int GAP = 8;

	private CharSequence mText = "";
	private TextPaint mPaint = null;
	private int mTextHeight = 0;

	public FlowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		// 16 scaled pixels, so the default size follows the user's font scale.
		mPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	public void setTextSize(int px) {
		mPaint.setTextSize(px);
		requestLayout();
		invalidate();
	}

	public void setText(CharSequence text) {
		mText = text == null ? "" : text;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only grows: the view is never made shorter than the children need.
		if (mTextHeight > getMeasuredHeight()) {
			setMeasuredDimension(getMeasuredWidth(), mTextHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int height = flowText(null);
		if (height != mTextHeight) {
			mTextHeight = height;
			// A taller text needs a new measure, so requestLayout is posted to run after this
			// layout pass ends.
			if (height > getHeight()) {
				post(new Runnable() {
					@Override
					public void run() {
						requestLayout();
					}
				});
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		flowText(canvas);
	}

	/**
	 * Lays the text out line by line, each line in the room the children leave at its height;
	 * draws it when a canvas is given. Returns the height the text needs.
	 */
	private int flowText(Canvas canvas) {
		int width = getWidth();
		if (width == 0 || mText.length() == 0) {
			return 0;
		}
		Paint.FontMetricsInt metrics = mPaint.getFontMetricsInt();
		// Clamped to at least 1 so y always advances and the loops end.
		int lineHeight = Math.max(1, metrics.descent - metrics.ascent);
		int y = getPaddingTop();
		String[] paragraphs = mText.toString().split("\n");
		for (String paragraph : paragraphs) {
			String rest = paragraph.trim();
			if (rest.length() == 0) {
				// A blank paragraph adds half a line of space.
				y += lineHeight / 2;
				continue;
			}
			while (rest.length() > 0) {
				int start = getPaddingLeft();
				int end = width - getPaddingRight();
				boolean narrowed = false;
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// A child counts when its band, extended GAP pixels below its bottom, overlaps
					// this line's band from y to y + lineHeight; GONE children never count.
					if (child.getVisibility() == View.GONE || child.getBottom() + GAP <= y
							|| child.getTop() >= y + lineHeight) {
						continue;
					}
					narrowed = true;
					// A child whose centre lies in the left half pushes the start to its right;
					// one in the right half pulls the end to its left.
					if (child.getLeft() + child.getRight() < width) {
						start = Math.max(start, child.getRight() + GAP);
					} else {
						end = Math.min(end, child.getLeft() - GAP);
					}
				}
				// Example: with lineHeight 20, a gap narrower than 60 px beside a child is skipped
				// line by line until the text is below the child.
				if (narrowed && end - start < lineHeight * 3) {
					// no room beside the children here: go on below them
					y += lineHeight;
					continue;
				}
				int count = mPaint.breakText(rest, true, end - start, null);
				if (count < rest.length()) {
					// A line that does not fit ends at the last space within the fitted part; with
					// no space after index 0 it breaks mid-word, and at least one character is
					// taken so the loop moves on.
					int space = rest.lastIndexOf(' ', count);
					if (space > 0) {
						count = space;
					} else if (count == 0) {
						count = 1;
					}
				}
				if (canvas != null) {
					// drawText takes the baseline, so the negative ascent is subtracted to put the
					// top of the line at y.
					canvas.drawText(rest.substring(0, count), start, y - metrics.ascent, mPaint);
				}
				y += lineHeight;
				rest = rest.substring(count).trim();
			}
		}
		return y + getPaddingBottom();
	}
}
