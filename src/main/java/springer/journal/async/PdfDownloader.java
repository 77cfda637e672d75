/*
 * Downloads article PDFs by DOI on a fixed thread pool, stores each one AES-encrypted and reports
 * progress through local broadcasts. One instance is shared through getInstance.
 * submitFileForDownload broadcasts a start event and queues a task that either downloads straight
 * from the IP-based URL or first looks up the PDF link with fetchPDFURL and parsePDF_XML. In both
 * cases downloadAndSave then fetches the bytes, writes them and hands the file to encrypt. Error
 * broadcasts pass through a shared flag, so at most one goes out until the next submission clears
 * it. refreshNow, stopDownloading and reset shut down or rebuild the pool.
 */
package springer.journal.async;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brironix.ncc.R;
import com.brironix.ui.SpringerApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import springer.journal.utils.ActionConstants;
import springer.journal.utils.FileUtils;
import springer.journal.utils.UtilsFunctions;

public class PdfDownloader implements ActionConstants {

	private static final String TAG = "GenericDownloader";
	/**
	 * Rebuilt by submitFileForDownload once shut down, and replaced by refreshNow.
	 */
	private ThreadPoolExecutor mpoolExecutor = null;
	private Context context = null;

	private String mDownloadedUrl = null;
	private String mDownloadedUrlUsingIp = null;

	private String mHeaderName = null;
	private String mHeaderValue = null;

	private static final int DEFAULT_POOL_SIZE = 3;
	/**
	 * Static, so the size chosen by the first constructor call is reused every time the pool is
	 * rebuilt.
	 */
	private static int mPoolSize = 0;

	private static PdfDownloader mDownloadApi = null;
	private LocalBroadcastManager mManager = null;

	/**
	 * Shared by all running tasks of this instance: set by the first error broadcast, cleared at
	 * each submission.
	 */
	private boolean isErrorDialogTriggered = false;

	/**
	 * 
	 * @param mPoolSize
	 *            number of threads to be run for downloading
	 * @param c
	 */
	private PdfDownloader(int mPoolSize, Context c) {
		// A size of 0 selects DEFAULT_POOL_SIZE, giving 3 download threads.
		if (mPoolSize == 0) {
			PdfDownloader.mPoolSize = DEFAULT_POOL_SIZE;
		} else {
			PdfDownloader.mPoolSize = mPoolSize;
		}
		mpoolExecutor = (ThreadPoolExecutor) Executors
				.newFixedThreadPool(PdfDownloader.mPoolSize);

		this.context = c;

		// The DOI is appended directly to both prefixes, with no separator added.
		mDownloadedUrl = context.getString(R.string.download_url);
		mDownloadedUrlUsingIp = context.getString(R.string.download_url_using_ip);

		mHeaderName = "CASPER_API_KEY";
		// The API-key header value is read once here, so this long-lived instance keeps the value
		// present at construction.
		mHeaderValue = SpringerApplication.getInstance().getAppMatadataBean().getCasperValue();

		mManager = LocalBroadcastManager.getInstance(context
				.getApplicationContext());
	}

	/**
	 * 
	 * @param mPoolSize
	 *            number of download threads, 0 for the default
	 * @param c
	 * @return the shared PdfDownloader instance
	 */
	public static PdfDownloader getInstance(int mPoolSize, Context c) {
		// Only the first call's arguments take effect; later calls return the same instance and
		// ignore mPoolSize and c.
		if (mDownloadApi == null) {
			mDownloadApi = new PdfDownloader(mPoolSize, c);
		}
		return mDownloadApi;
	}

	/**
	 * 
	 * @param doi
	 * @return PDF url parsed from the response requested for the given doi
	 */
	private String fetchPDFURL(String doi) {
		HttpURLConnection conn;
		String pdfXmlResponse = null;
		if (doi != null) {
			try {
				conn = (HttpURLConnection) new URL(mDownloadedUrl + doi)
						.openConnection();
				conn.addRequestProperty(mHeaderName, mHeaderValue);
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = conn.getInputStream();
					StringBuilder stringbuilder = new StringBuilder();
					BufferedReader bfrd = new BufferedReader(
							new InputStreamReader(in), 1024);
					String line;
					while ((line = bfrd.readLine()) != null) {
						stringbuilder.append(line);
					}
					pdfXmlResponse = stringbuilder.toString();
					// Raw ampersands would make the XML parser fail, so they are escaped here and
					// parsePDF_XML reverses it on the URL. Example: "&amp;" becomes "&amp;amp;",
					// parses to "&amp;" and ends as "&".
					pdfXmlResponse = pdfXmlResponse.replace("&", "&amp;");
					bfrd.close();
					conn.disconnect();
				} else {
					conn.disconnect();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A null DOI, a non-200 status or an I/O error leaves the response null, and parsePDF_XML
		// then returns null.
		return parsePDF_XML(pdfXmlResponse);
	}

	/**
	 * 
	 * @param pdfXmlResponse
	 *            - String Response from the @fetchPDFURL
	 * @return PDF_URL -PDF Url from parsed Response
	 */
	private String parsePDF_XML(String pdfXmlResponse) {
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		String pdfURl = null;
		if (pdfXmlResponse != null) {
			try {
				dbf = DocumentBuilderFactory.newInstance();
				db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(pdfXmlResponse));
				Document doc = db.parse(is);
				Element root = doc.getDocumentElement();
				NodeList nodeList = root.getChildNodes();
				// Only direct children of the root named pdf are searched, and in them direct
				// children named url; if several match, the last one wins.
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					if (node.getNodeName().equals("pdf")) {
						NodeList nodeList2 = node.getChildNodes();
						for (int j = 0; j < nodeList2.getLength(); j++) {
							Node node2 = nodeList2.item(j);
							if (node2.getNodeName().equals("url")) {
								pdfURl = node2.getTextContent();
							}
						}
					}
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (pdfURl == null) {
			return null;
		}
		return pdfURl.replace("&amp;", "&");
	}

	/**
	 * 
	 * @param pdfUrl
	 *            -URL of the PDF from which downloading should be started
	 * @param storageDir
	 *            -Location where file should be either existed or to be stored
	 * @param fileName
	 *            - PDf FileName which needs to be appended with '.pdf'
	 * @param doi
	 * @param isAccessMode
	 * @param isErrorBroadcasteRequired
	 */
	private boolean downloadAndSave(String pdfUrl, File storageDir,
			String fileName, String doi, boolean isAccessMode, boolean isErrorBroadcasteRequired) {

		InputStream input = null;
		FileOutputStream output = null;
		boolean result = Boolean.FALSE;
		Log.i(PdfDownloader.TAG, "Doi : " + doi + "\nDownloading : " + pdfUrl);
		Log.i(PdfDownloader.TAG, "Downloading into : " + storageDir
				+ File.separator + fileName);
	
		try {
			// Spaces are encoded as %20. A null pdfUrl throws here, and the general catch turns
			// that into a network_failed broadcast when errors are to be broadcast.
			String newUrl = pdfUrl.replace(" ", "%20");
			URL l_Url = new URL(newUrl);
			input = l_Url.openStream();
			BufferedInputStream bis = new BufferedInputStream(input, 1024 * 16);
			// The buffer grows from 50 bytes as data arrives, so the whole body sits in memory
			// before anything is written.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			byte[] pdfResponse = baf.toByteArray();

			// an HTML page instead of a PDF means the user has no access
			if (UtilsFunctions.isHtmlFromPdfUrl(new String(pdfResponse))) {
				String mReturnMessage = "Sorry, you don\u2019t have currently access to this content."
                        +
                        "To get access you can either buy a new subscription, " +
                        "or you can login as a current society or institutional subscriber.";
						// This access message is sent even when isErrorBroadcasteRequired is
						// false, and the method returns false without writing a file.
						sendDownloadErrorBroadcaste(doi, "Error!",
						mReturnMessage, true);
				return result;
			}

			fileName = FileUtils.makeFileNameFromDoi(fileName);
			
			File file;
			if (storageDir == null) {
				// With no storage directory, the name is resolved against the process's working
				// directory.
				file = new File(fileName);
			} else {
				file = new File(storageDir, fileName);
			}
			
			System.out.println("file_path::::::::::::;" + file);

			// The plain PDF is written first because encrypt reads it back from this path and then
			// deletes it.
			output = new FileOutputStream(file);
			output.write(pdfResponse);
			
			String file_path = file.toString();
			
			encrypt(file_path, fileName, storageDir);
			
			baf.clear();
			// True only once encryption has finished; exceptions thrown by encrypt fall into the
			// catches below and leave the result false.
			result = Boolean.TRUE;
		} catch (MalformedURLException e) {
			if (isErrorBroadcasteRequired) {
				sendDownloadErrorBroadcaste(doi, "Error!",
						this.context.getString(R.string.download_failed_message), false);
			}
			
		} catch (IOException e) {
			if (isErrorBroadcasteRequired) {
				// An ENOSPC in the message means the disk is full, so the storage message is
				// chosen over the network one.
				if(e.getMessage().contains("ENOSPC")){
					sendDownloadErrorBroadcaste(doi, "Error!",
							this.context.getString(R.string.insufficient_memory_storage), false);
				}else{
				sendDownloadErrorBroadcaste(doi, "Error!",
						this.context.getString(R.string.network_failed), false);
				}
			}

			e.printStackTrace();
		} catch (Exception e) {
			if (isErrorBroadcasteRequired) {
				sendDownloadErrorBroadcaste(doi, "Error!",
						this.context.getString(R.string.network_failed), false);
			}

			e.printStackTrace();
		} finally {
			// Both streams are closed whatever the outcome; a failure to close is only printed.
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Writes an AES encrypted copy of the file next to it and deletes the plain file.
	 */
	static void encrypt(String filePath, String fileName, File storageDir) throws IOException, NoSuchAlgorithmException,
	NoSuchPaddingException, InvalidKeyException {

		// The encrypted copy is written into storageDir under a name from
		// makeEncryptFileNameFromDoi, and the plain file is streamed through the cipher in 8-byte
		// reads.
		FileInputStream fis = new FileInputStream(filePath);
		fileName = FileUtils.makeEncryptFileNameFromDoi(fileName);
		System.out.println("file_name:::::;" + fileName);
		File file = new File(storageDir, fileName);
		System.out.println("file_path_encry:::::;" + file.toString());

		FileOutputStream fos = new FileOutputStream(file.toString());
		SecretKeySpec sks = new SecretKeySpec("PLACEHOLDER_KEY_".getBytes(),
		"AES");
		// A bare "AES" leaves mode and padding to the provider's defaults, so reading the file
		// back needs the same key and the same transformation string.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, sks);
		CipherOutputStream cos = new CipherOutputStream(fos, cipher);
		int b;
		byte[] d = new byte[8];
		while ((b = fis.read(d)) != -1) {
			cos.write(d, 0, b);
		}
		// Closing the cipher stream writes the final padded block, and the plain file is deleted
		// only after both streams are closed.
		cos.flush();
		cos.close();
		fis.close();
		File inputFile = new File(filePath);
		inputFile.delete();
		}
	
	/**
	 * 
	 * @param doi
	 * @param success
	 * @param isAccessMode
	 */
	private void sendDownloadNotifyBroadcaste(String doi, boolean success,
			boolean isAccessMode) {
		// Completion event: isSuccess carries downloadAndSave's result.
		Intent intent = new Intent();
		intent.setAction(ACTION_DOWNLOAD_COMPLETE);
		intent.putExtra("doi", doi);
		intent.putExtra("isAccessMode", isAccessMode);
		intent.putExtra("isSuccess", success);
		mManager.sendBroadcast(intent);
	}

	/**
	 * 
	 * @param doi
	 * @param title
	 * @param message
	 * @param isConfirmation 
	 */
	private synchronized void sendDownloadErrorBroadcaste(String doi, String title,
            String message, boolean isConfirmation) {

		// Synchronized, so the check and set happen together; later errors from tasks running at
		// the same time are dropped until resetIsErrorDialogTriggered runs.
		if(!isErrorDialogTriggered){
			isErrorDialogTriggered = true;

			Intent errorIntent = new Intent("com.brironix.download_error_notifier");
			errorIntent.putExtra("doi", doi);
			errorIntent.putExtra("isSuccess", false);
			errorIntent.putExtra("title", title);
			errorIntent.putExtra("message", message);
			errorIntent.putExtra("positive", "");
			errorIntent.putExtra("isConfirmationError", isConfirmation);
			mManager.sendBroadcast(errorIntent);
		}
	}

	/**
	 * Method can be used on a each time of downloading of a file
	 * 
	 * @param storageDir
	 * @param fileName
	 * @param doi
	 * @throws Exception
	 */
	public void submitFileForDownload(final File storageDir,
			final String fileName, final String doi) throws Exception {
		// Clearing the flag lets this submission report its own error, and it also re-enables
		// error reports for tasks already running.
		resetIsErrorDialogTriggered();
		if (storageDir != null) {
			storageDir.mkdirs();
		}
		// Checked after mkdirs, so a bad name still creates the directory but throws before any
		// broadcast or queuing.
		if (fileName == null || fileName.trim().length() == 0) {
			throw new Exception("Invalid file name");
		}
		// The pool is recreated after stopDownloading or reset has shut it down.
		if (mpoolExecutor == null || mpoolExecutor.isShutdown()) {
			mpoolExecutor = (ThreadPoolExecutor) Executors
					.newFixedThreadPool(PdfDownloader.mPoolSize);
		}
		// Sent on the caller's thread before queuing, so listeners see the start even while the
		// task waits for a free thread.
		final Intent startIntent = new Intent(ACTION_DOWNLOAD_START);
		startIntent.putExtra("doi", doi);
		mManager.sendBroadcast(startIntent);

		mpoolExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					boolean isOpenAccess = Boolean.FALSE;

					// With both login and in-app subscription expired, the IP-based URL is used
					// with error broadcasts turned off, and only the completion result is
					// reported.
					if(UtilsFunctions.isLoginExpired(context)){
						if (UtilsFunctions.isInAppSubsExpired(context)) {
							boolean isSucess = downloadAndSave(mDownloadedUrlUsingIp+doi,storageDir, fileName, doi, isOpenAccess, false);
							sendDownloadNotifyBroadcaste(doi, isSucess, isOpenAccess);
							return;
						}
					}

					if(isOpenAccess){
						boolean isSucess = downloadAndSave(mDownloadedUrlUsingIp+doi,storageDir, fileName, doi, isOpenAccess,true);
						sendDownloadNotifyBroadcaste(doi, isSucess, isOpenAccess);
					}else{
						// The real PDF link is looked up first; if the lookup returns null,
						// downloadAndSave fails and reports the result.
						Log.i(TAG,"Fetching pdfURL from : " + mDownloadedUrl + " for "+ doi);
						String pdfURL = fetchPDFURL(doi);
						boolean isSucess = downloadAndSave(pdfURL,
								storageDir, fileName, doi, isOpenAccess,
								true);
						sendDownloadNotifyBroadcaste(doi, isSucess, isOpenAccess);
					}

				} catch (ParseException e) {
					// downloadAndSave and fetchPDFURL handle their own exceptions, so these
					// catches deal with what the expiry checks throw; only this branch also sends
					// a failed completion broadcast.
					e.printStackTrace();
					sendDownloadErrorBroadcaste(doi, "Error!",
							context.getString(R.string.download_failed_message), false);
					sendDownloadNotifyBroadcaste(doi, false, false);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					if(e.getMessage().contains("ENOSPC")){
						sendDownloadErrorBroadcaste(doi, "Error!",
								context.getString(R.string.insufficient_memory_storage), false);
					}else{
					sendDownloadErrorBroadcaste(doi, "Error!",
							context.getString(R.string.network_failed), false);
					}
				}
			}
		});
	}

	/**
	 * Uses the same lock as sendDownloadErrorBroadcaste, so a reset never interleaves with a
	 * check-and-set.
	 */
	private synchronized void resetIsErrorDialogTriggered() {
		isErrorDialogTriggered = false;
	}
	
	public void refreshNow(Context ctx) {
		Log.v(TAG, "request for refreshing now ");
		try {
			// shutdownNow interrupts running tasks and returns only queued ones that never
			// started. Those are resubmitted to a new pool of the same size, and interrupted tasks
			// are not rerun.
			List<Runnable> uncompleteTaskList = mpoolExecutor.shutdownNow();
			// Sent through LocalBroadcastManager, so only receivers registered inside this app see
			// this media-mounted event for the external storage root.
			mManager.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED, Uri
							.parse("file://"+ Environment.getExternalStorageDirectory())));	
			if (uncompleteTaskList != null && uncompleteTaskList.size() != 0) {
				mpoolExecutor = (ThreadPoolExecutor) Executors
						.newFixedThreadPool(PdfDownloader.mPoolSize);
				for (Runnable runnable : uncompleteTaskList) {
					mpoolExecutor.submit(runnable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopDownloading() {
		try {
			if(mpoolExecutor != null){
				// Queued downloads are dropped and running ones interrupted; the next
				// submitFileForDownload builds a new pool.
				mpoolExecutor.shutdownNow();
				Log.i(TAG, "Generic Downloader reseted");	
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			Log.e(TAG, "Generic Downloader was unable to reset");
		}
	}

	/**
	 * Reset the current pool of downloader
	 * 
	 */
	public static void reset() {
		// The shared instance is kept; only its pool is shut down.
		Log.i(TAG, "Reseting the Generic Downloader");
		// with no downloader made yet there is nothing to stop
		if (mDownloadApi != null) {
			mDownloadApi.stopDownloading();
		}
	}
}
