package springer.journal.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.Stack;

/**
 * Adds the list tags Html.fromHtml leaves out on older platforms: &lt;ul&gt; items get a bullet,
 * &lt;ol&gt; items their number, each item on its own line.
 */
public class HTMLTagHandler implements Html.TagHandler {

	/**
	 * The two stacks move together: one entry per open list, pushed and popped as a pair.
	 */
	private Stack<String> mListTypes = new Stack<String>();
	private Stack<Integer> mListCounters = new Stack<Integer>();

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
			if (opening) {
				mListTypes.push(tag.toLowerCase());
				mListCounters.push(0);
			} else if (!mListTypes.isEmpty()) {
				mListTypes.pop();
				mListCounters.pop();
				newLine(output);
			}
		} else if (tag.equalsIgnoreCase("li")) {
			if (opening) {
				newLine(output);
				// An <li> outside any list, or inside a <ul>, gets a bullet.
				if (!mListTypes.isEmpty() && mListTypes.peek().equals("ol")) {
					// Steps the counter of the innermost <ol> only: its first item is "1. ", the
					// next "2. ".
					int number = mListCounters.pop() + 1;
					mListCounters.push(number);
					output.append(Integer.toString(number)).append(". ");
				} else {
					output.append("\u2022 ");
				}
			} else {
				newLine(output);
			}
		}
	}

	private void newLine(Editable output) {
		// Adds a newline only when the output does not already end in one, so nested or adjacent
		// list tags give no blank lines. Nothing is added to empty output.
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append("\n");
		}
	}
}
