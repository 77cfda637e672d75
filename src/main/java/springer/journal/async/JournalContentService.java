/*
 * Runs as a background intent service that, for the journal id in each incoming intent, downloads
 * that journal's volume and issue listing over HTTP and sends the result out as a local broadcast.
 * onHandleIntent stores the id in a field and then calls parseVolAndIssues, which reads that field
 * to build the request URL. Failures never escape. They come back as an ErrorInfoBean inside the
 * same broadcast: code 101 when there is no network, and 102 for every other failure.
 */
package springer.journal.async;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.brironix.ncc.R;
import com.brironix.ui.SpringerApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import springer.journal.beans.ErrorInfoBean;
import springer.journal.beans.MainBean;
import springer.journal.parsers.Parser;
import springer.journal.utils.ActionConstants;
import springer.journal.utils.UtilsFunctions;

public class JournalContentService extends IntentService implements ActionConstants{

	public static final String KEY_JCONTENT = "key_journal_content";
	public static final String KEY_JOURNAL_ID = "journal_id";
	private static final String TAG = "JournalContentService";
	
	private String journalId;
	
	public JournalContentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// parseVolAndIssues reads this field rather than a parameter, so it must be set before
		// that call; IntentService handles one intent at a time on its worker thread.
		journalId = intent.getStringExtra(JournalContentService.KEY_JOURNAL_ID);
		MainBean mainBean = parseVolAndIssues();
		
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
		// Receivers get a bean even on failure and can test for ErrorInfoBean; the id lets them
		// match the reply to their request.
		Intent b_intent = new Intent("com.brironix.action_jContent");
		b_intent.putExtra(KEY_JCONTENT, mainBean);
		b_intent.putExtra(KEY_JOURNAL_ID, journalId);
		manager.sendBroadcast(b_intent);
	}

	/**
	 * Fetches the volume and issue listing of the current journal.
	 * 
	 * @return the parsed bean, or an {@link ErrorInfoBean} on failure
	 */
	private MainBean parseVolAndIssues() {
		MainBean bean;
		try {
			if(!UtilsFunctions.isNetworkConnected(this)){
				bean = new ErrorInfoBean(101);
				return bean;
			}
			String response = null;
			String apiKey = SpringerApplication.getInstance().getAppMatadataBean().getMetadataApikey();
			String url = this.getResources().getString(R.string.journal_content_url, journalId, apiKey);
			System.out.println("titlesheet journal id ::::::::::" + journalId);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.addRequestProperty("CASPER_API_KEY", SpringerApplication.getInstance().getAppMatadataBean().getCasperValue());
			connection.setRequestProperty("Content-Type", "text/xml");
			connection.connect();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				StringBuilder stringbuilder = new StringBuilder();
				BufferedReader bfrd = new BufferedReader(new InputStreamReader(
						in), 1024);
				String line;
				while ((line = bfrd.readLine()) != null) {
					stringbuilder.append(line);
				}
				response = stringbuilder.toString();
				bfrd.close();
			}
			connection.disconnect();
			// A non-200 status leaves response null, so it lands here with an empty body or the
			// "~error~" marker, all giving code 102.
			if (response == null || response.length() <= 0 || response.equals("~error~")) {
				bean = new ErrorInfoBean(102);
			} else {
				bean = Parser.parse(response, Parser.ParserType.VOLUME_ISSUE);
			}
		} catch (Exception e) {
			// Any exception from URL building, the connection or Parser.parse also ends as code
			// 102.
			e.printStackTrace();
			bean = new ErrorInfoBean(102);
		}
		return bean;
	}
}
