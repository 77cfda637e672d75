package springer.journal.async;

import springer.journal.beans.ErrorInfoBean;

/**
 * Callbacks of {@link SearchAsyncTask}, all called on the main thread.
 */
public interface AsyncListener {

	/**
	 * On failure this receives null and is followed by error().
	 */
	void onTaskComplete(Object object);

	void onProgressUpdate();

	void onPreExecute();

	void cancelled();

	void error(ErrorInfoBean errorInfo);
}
