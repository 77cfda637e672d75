/*
 * Runs one HTTP GET on a background thread and turns the reply into a result bean with the parser
 * chosen at construction. Failures are not thrown: they become an ErrorInfoBean. This works
 * because ErrorInfoBean is a MainBean, so both kinds of result reach onPostExecute by the same
 * path. All listener calls happen in the task's main-thread callbacks.
 */
package springer.journal.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import springer.journal.beans.ErrorInfoBean;
import springer.journal.beans.MainBean;
import springer.journal.parsers.Parser;
import springer.journal.url_generator.beans.MetaDataUrlCreatorBean;
import springer.journal.utils.UtilsFunctions;

/**
 * Fetches a URL and parses the answer with the given parser type. The parameter is a
 * {@link MetaDataUrlCreatorBean} (its final URL is fetched) or the URL itself. The listener gets
 * the parsed bean, or null and then an {@link ErrorInfoBean} (101 = no network, 102 = API failure).
 */
public class SearchAsyncTask extends AsyncTask<Object, Void, MainBean> {

	private static final String TAG = "SearchAsyncTask";

	private AsyncListener mListener = null;
	private Parser.ParserType mParserType = null;
	private Context mContext = null;

	public SearchAsyncTask(AsyncListener listener, Parser.ParserType parserType, Context context) {
		mListener = listener;
		mParserType = parserType;
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		mListener.onPreExecute();
	}

	@Override
	protected MainBean doInBackground(Object... params) {
		// Checked before any connection is opened, so an offline device fails at once.
		if (!UtilsFunctions.isNetworkConnected(mContext)) {
			return new ErrorInfoBean(101);
		}
		try {
			// Anything that is not a URL creator bean is fetched through its toString().
			String url = params[0] instanceof MetaDataUrlCreatorBean
					? ((MetaDataUrlCreatorBean) params[0]).getFinalURL() : params[0].toString();
			Log.v(TAG, "fetching " + url);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			String response = null;
			// Only a 200 reply is read; any other status leaves response null, which becomes error
			// 102 below.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				StringBuilder stringbuilder = new StringBuilder();
				BufferedReader bfrd = new BufferedReader(new InputStreamReader(in, "UTF-8"), 1024);
				String line;
				while ((line = bfrd.readLine()) != null) {
					// readLine drops line ends, so each line gets a newline back before the text
					// is parsed.
					stringbuilder.append(line).append('\n');
				}
				bfrd.close();
				response = stringbuilder.toString();
			}
			// Blank replies and the literal marker ~error~ count as API failures. For example, a
			// 404 leaves response null, 102 is returned, and the listener gets
			// onTaskComplete(null) followed by error with code 102.
			if (response == null || response.trim().length() == 0 || response.trim().equals("~error~")) {
				return new ErrorInfoBean(102);
			}
			return Parser.parse(response, mParserType);
		} catch (Exception e) {
			// Malformed URLs, I/O errors and parser exceptions all end here as code 102.
			e.printStackTrace();
			return new ErrorInfoBean(102);
		}
	}

	@Override
	protected void onPostExecute(MainBean result) {
		if (result instanceof ErrorInfoBean) {
			// The listener is always told the task is complete, with null, before it gets the
			// error.
			mListener.onTaskComplete(null);
			mListener.error((ErrorInfoBean) result);
		} else {
			mListener.onTaskComplete(result);
		}
	}

	@Override
	protected void onCancelled() {
		mListener.cancelled();
	}
}
