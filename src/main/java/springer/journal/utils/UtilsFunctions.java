/*
 * Static helpers for an Android reading app: date formatting, network checks, downloads, and small
 * pieces of state kept in SharedPreferences files (login, in-app and buy expiry dates, download
 * counters, daily article-share tracking, the selected journal index). It also opens encrypted
 * PDFs. openPdfFile starts an AsyncTask that decrypts the stored file into a second file off the
 * main thread, then launches the PDF viewer activity and records the DOI on the calling
 * BaseActivity. Video helpers fire VIEW intents for a local file or a streaming URL. Reporter
 * threads mark an item viewed in the database and post analytics events. Expiry getters return -1
 * for "nothing saved", and the expiry checks treat that as expired.
 */
package springer.journal.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.brironix.ncc.R;
import com.brironix.ui.BaseActivity;
import com.brironix.ui.MarketAppSearchDialogFragment;
import com.brironix.ui.SpringerApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.http.util.ByteArrayBuffer;

import springer.journal.beans.ArticleMetadataBean;
import springer.journal.beans.VideoInfo;
import springer.journal.db.SpringerDALAdapter;

/**
 * All members are static. The only mutable state held in memory is mLatestDownloadFile and the
 * shared formatter instances; everything else lives in preference files.
 */
@SuppressLint("WorldWriteableFiles")
public class UtilsFunctions  {
	private static final String TAG = "UtilsFunctions";
	
	
	/**
	 * DOI most recently counted by incrementDownloadCount. It is held only in memory, so it is
	 * null after each process start and the first DOI downloaded then always counts.
	 */
	private static String mLatestDownloadFile = null;

	/**
	 * Every formatter uses Locale.US, so month names and AM/PM markers are English whatever the
	 * device locale. This one gives "03/14" for a March 2014 date.
	 */
	private static SimpleDateFormat mVolumeDateFormatter = new SimpleDateFormat("MM/yy",Locale.US);	
	private static SimpleDateFormat mIsoDateFormatter = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
	private static SimpleDateFormat mMonthYearFormatter = new SimpleDateFormat("MMM yyyy",Locale.US);
	private static DateFormat      mLongDateFormatter = new SimpleDateFormat("MMMM dd, yyyy",Locale.US);
	private static SimpleDateFormat mTimeFormatter = new SimpleDateFormat("hh:mm a",Locale.US);

	/**
	 * Each of these names a separate preferences file. Changing a name, spelling included, makes
	 * the values already stored under the old name unreachable.
	 */
	private static String LOGIN_PREFERENCES = "login_prefrences";
	private static String SUBS_PREFERENCES  = "subs_prefrences";
	private static String BUY_VALIDITY_PREFERENCES = "buy_prefrences";
	private static String APP_PREFRENCES   = "app_prefrences";
	private static String SHARE_ARTICLE_PREFRENCES = "shared_article_prefrences";
	
	/**
	 * Host queried over NTP by isInAppSubsExpired.
	 */
	public static final String TIME_SERVER = "time-a.nist.gov";
	
	
	public static String getVolumeDateFormat(Date date)
	{
		return mVolumeDateFormatter.format(date);
	}
	
	/**
	 * Reformats an ISO date to month and year, so "2014-03-15" becomes "Mar 2014". Parsing reads
	 * from the start of the string and may ignore trailing text. Unparseable input prints the
	 * stack trace and returns an empty string instead of throwing.
	 */
	public static String getArticalDateformat(String formatDate)
	{
		Date date;
		try
		{
			date = mIsoDateFormatter.parse(formatDate);
			return mMonthYearFormatter.format(date);
		}
		catch(ParseException p)
		{
			p.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Compares two dates in 'yyyy-MM-dd' format.
	 * @param formattedAppDate Date to compare from
	 * @param formattedDateToCompare Date to be compared
	 * @return 0 if both are equal, a negative value if the first date occurs before the date to compare, else a positive value.
	 * @throws ParseException
	 */
	public static int compareDates(String formattedAppDate, String formattedDateToCompare) throws ParseException {
		
		// Both strings parse to midnight in the default time zone, so only the calendar day
		// decides the result. A malformed string throws ParseException to the caller.
		Date mAppDate = mIsoDateFormatter.parse(formattedAppDate);
		
		return mAppDate.compareTo(mIsoDateFormatter.parse(formattedDateToCompare));		
	}
	/**
	 * Converts Milliseconds to custom date format 'MMMM dd, yyyy'
	 * @param timeInMilliseconds date represent in milliseconds
	 * @return formatted date 'MMMM dd, yyyy'
	 * @throws ParseException
	 */
	public static String getSavedSearchDate(Long timeInMilliseconds) throws ParseException
	{
		return  mLongDateFormatter.format(new Date(timeInMilliseconds));
	}
	
	/**
	 * True when the body contains an HTML doctype in exactly one of the two spellings checked,
	 * which marks a page returned in place of the expected PDF. Other spellings such as a
	 * lower-case doctype are not matched.
	 */
	public static boolean isHtmlFromPdfUrl(String pdfURLResponseContent){
		  boolean isFileNotFound= (pdfURLResponseContent.contains("<!DOCTYPE html>") || pdfURLResponseContent.contains("<!DOCTYPE HTML>"));
		  
		return isFileNotFound;
	}
	
	public static String getCurrenTime(){
		// Time of day only, in 12-hour form such as "02:05 PM", in the default time zone.
		String currentTime = mTimeFormatter.format(new Date(System.currentTimeMillis()));
		return currentTime;
	}
	
	public static String convetMillisToTimeFormat(long timeInMillis){
		return mTimeFormatter.format(new Date(timeInMillis));
	}
	
	
	/**
	 * Returns a string representing the saved login expire date.
	 * @param context
	 * @return formated date string of the saved login expire date
	 */
	public static String formatExpireDate(Context context)
	{		
		// With no saved date the getter returns -1, which is formatted as the instant one
		// millisecond before the epoch rather than as an empty string.
		return mLongDateFormatter.format(new Date(getLoginExpirDate(context)));
	}
	
	public static String formatBUYExpireDate(Context context)
	{
		return mLongDateFormatter.format(new Date(getBUYExpirDate(context)));
	}

	public static String formatInAPPExpireDate(Context context)
	{		
		// The expiry is read and formatted twice: once for the console line and once for the
		// return value.
		System.out.println("inapp date.........."+mLongDateFormatter.format(new Date(getInAppSubsExpirDate(context))));
		return mLongDateFormatter.format(new Date(getInAppSubsExpirDate(context)));
	}
	
	/*
	 * This method converts milliseconds to time string (hour : minute : second).
	 */
	public static String convertToTimeString(long milis)
	{
		// Worked example: 3,725,000 ms gives 3725 s % 60 = 5 seconds, 62 min % 60 = 2 minutes and
		// 1 hour, so "01:02:05". Hours are not wrapped at 24, so 26 hours shows as "26:00:00".
		int seconds = (int) (milis / 1000) % 60 ;
		int minutes = (int) ((milis / (1000*60)) % 60);
		int hours   = (int) (milis / (1000*60*60));
		
		String timeString = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) ;
		return timeString;
	}
	
	/**
	 * Downloads resource and stores it at the specified location.
	 * 
	 * @param resourceURL url to be downloaded
	 * @param directory   directory at which specified resource will get saved
	 * @param fileName    name with which resource gets saved
	 *  
	 * @return  instance of resource file, or null when the download or the write failed
	 */
	public static File downloadAndSave(String resourceURL,File directory,String fileName)
	{
		File resourceFile = null;
		InputStream resourceInputStream = null;
		FileOutputStream fos = null;
		try{
			// Only spaces are escaped. Other characters that would need percent-encoding are
			// passed to URL unchanged.
			resourceURL = resourceURL.replace(" ", "%20");			
			URL url = new URL(resourceURL);
			resourceInputStream  = url.openStream();
			
			BufferedInputStream bis = new BufferedInputStream(resourceInputStream,1024*16);			 
			
			// The whole response is read into memory one byte at a time; the BufferedInputStream
			// keeps each read cheap. The buffer starts at 150 bytes and grows as needed. The
			// output file is created only after the download has finished, so a failure while
			// reading creates no file.
			ByteArrayBuffer baos = new ByteArrayBuffer(150);
			int current = 0;			
			
			while((current = bis.read()) != -1){
				baos.append((byte)current);
			}
			
			// A null directory resolves fileName against the process's working directory.
			if(directory == null)
				resourceFile = new File(fileName);
			else
				resourceFile = new File(directory,fileName);
						
			fos = new FileOutputStream(resourceFile);			
			fos.write(baos.toByteArray());			
			baos.clear();
			
			// The finally block still runs after this return and closes both streams.
			return resourceFile;

		}		
		catch(MalformedURLException m){
		
			m.printStackTrace();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally{			
			try{
				if(resourceInputStream != null)
					resourceInputStream.close();
				
				if(fos != null)
					fos.close();
			}
			catch(IOException e){
				e.printStackTrace();
			}
		}
		
		// Reached only when one of the exceptions above was caught and printed.
		return null;		
	}
	
	/**
	 * Checks to see if network connection is available or not. 
	 * Returns true if connected else false.
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, hence the null check
		// before isConnected.
		NetworkInfo info = connectivitymanager.getActiveNetworkInfo();
		if(info != null && info.isConnected())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Parses the specified URL string in order to retrieve name of the associated video from it.
	 * 
	 * @param videoURLString : Url string.
	 * @return video name
	 */
	public static String getVideoNameToken(String videoURLString)
	{
		// Returns the last "/"-separated token, so "a/b/clip.mp4" gives "clip.mp4". Empty segments
		// are skipped, so a trailing slash yields the segment before it. A string with no tokens
		// yields null.
		String videoNameToken = null;
		StringTokenizer st = new StringTokenizer(videoURLString,"/");
		
		while(st.hasMoreElements())
		{
			videoNameToken = (String)st.nextElement();
		}

		return videoNameToken;	
	}
	
	@SuppressLint("WorldReadableFiles")
	public static int incrementDownloadCount(Context context,String doi)
	{
		// Counts downloads not yet viewed. A repeat call with the same DOI as the last counted one
		// does not raise the count. Only the latest DOI is remembered, so the sequence A, B, A
		// counts three times.
		SharedPreferences sharedPreferences = context.getSharedPreferences("download_info", Context.MODE_PRIVATE);
		int downloadCount = sharedPreferences.getInt("download_count", 0);
		if(! doi.equals(mLatestDownloadFile))
		{
			downloadCount++;
			sharedPreferences.edit().putInt("download_count", downloadCount).commit();
			mLatestDownloadFile = doi;
		}
		return downloadCount;
	}
	
	@SuppressLint("WorldReadableFiles")
	public static int getUnviewedDownloadCount(Context context)
	{
		// 0 when nothing has been counted since install or the last reset.
		SharedPreferences sharedPreferences = context.getSharedPreferences("download_info", Context.MODE_PRIVATE);
		return sharedPreferences.getInt("download_count", 0);
	}
	
	@SuppressLint("WorldReadableFiles")
	public static void resetDownloadCount(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("download_info", Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt("download_count", 0).commit();
		// Setting the latest DOI to an empty string lets the next DOI count, even one equal to the
		// DOI counted before the reset.
		mLatestDownloadFile = "";
	}
	
	@SuppressLint("WorldReadableFiles")
	public static synchronized int getTotalDownloadedCount(Context context){
		// Each downloaded DOI is its own key, so the size is the number of distinct DOIs; adding
		// one DOI twice leaves a single entry. These three methods are synchronized on the class,
		// so add, remove and count do not interleave.
		SharedPreferences sharedPreferences = context.getSharedPreferences("total_download_pref", Context.MODE_PRIVATE);
		Map<String,String> dois= (Map<String, String>) sharedPreferences.getAll();
		Log.v("RANDOM", "returning total files  " + dois.size());
		return (dois!= null ? dois.size() : 0);
	}
	
	@SuppressLint("WorldReadableFiles")
	public static synchronized void addDownloadToPreference(Context context,String doi){
		Log.v("RANDOM", "adding file to total  " + doi);
		SharedPreferences sharedPreferences = context.getSharedPreferences("total_download_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(doi, doi).commit();
	}
	
	@SuppressLint("WorldReadableFiles")
	public static synchronized void removeDownloadFromPreference(Context context,String doi)
	{
		Log.v("RANDOM", "removing file from total " + doi);
		SharedPreferences sharedPreferences = context.getSharedPreferences("total_download_pref", Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(doi).commit();
	}
	
	@SuppressLint("WorldReadableFiles")
	public static synchronized boolean doFirstTimeLogin(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		// Returns true only on the first call ever for this preferences file and stores false at
		// once. Later calls return false until the app data is cleared.
		boolean isFirstLaunch               = sharedPreferences.getBoolean("isFirstLaunch", true);
		sharedPreferences.edit().putBoolean("isFirstLaunch",false).commit();
		return isFirstLaunch;
	}
	
	public static void saveLoginExpireDateAndMethod(Context context,long expireTimeAtMillis,String loginMethod ) 
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);		
		// Both values go in one commit, so the expiry time and the login method are stored
		// together.
		sharedPreferences.edit().putLong("login_date",expireTimeAtMillis).putString("login_method", loginMethod).commit();
	}
	
	public static void saveBUYExpireDateValidity(Context context,long expireTimeAtMillis)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(BUY_VALIDITY_PREFERENCES, Context.MODE_PRIVATE);
		sharedPreferences.edit().putLong("buy_date",expireTimeAtMillis).commit();
	}

	public static void deleteLoginExpirDate(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);		
		// -1 matches the getter's default for "nothing stored", so isLoginExpired reports expired
		// after this call.
		sharedPreferences.edit().putLong("login_date",-1).commit();		
	}
	
	public static long getLoginExpirDate(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE); 
		return sharedPreferences.getLong("login_date",-1);
	}
	
	public static long getBUYExpirDate(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(BUY_VALIDITY_PREFERENCES, Context.MODE_PRIVATE); 
		return sharedPreferences.getLong("buy_date",-1);
	}
	
	public static String getLoginMethod (Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		// Empty string when no login method has been saved.
		return sharedPreferences.getString("login_method","");
	}	
	
	public static int getSelectedJournalIndex(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(APP_PREFRENCES, Context.MODE_PRIVATE); 		
		// -1 when no journal has been selected yet.
		return sharedPreferences.getInt("selected_journal_index", -1);		
	}
	
	public static void setSelectedJournalIndex(Context context,int selectedJournalIndex){
		SharedPreferences sharedPreferences = context.getSharedPreferences(APP_PREFRENCES, Context.MODE_PRIVATE); 
		sharedPreferences.edit().putInt("selected_journal_index", selectedJournalIndex).commit();
	}
	
	public static int getTodayArticleSharedCount(Context context){
		
		int sharedCount = 0;
		
		// Returns the number of distinct articles shared today. The stored day and today are
		// computed the same way, so they are equal only on the same calendar day. On any other day
		// the whole share file is cleared, including the "share"+DOI entries, so
		// isNewArticleForSharing treats every article as new again.
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_ARTICLE_PREFRENCES, Context.MODE_PRIVATE);
		long savedDate   = sharedPreferences.getLong("last_shared_date", 0);
		
		Calendar currentCalender = Calendar.getInstance(Locale.US);
		
		Calendar saveDateCal = Calendar.getInstance(Locale.US);
		// Starting from the epoch and then setting only year, month and day fixes the time-of-day
		// fields to the epoch's local values. Every call on one calendar day therefore yields the
		// same millisecond value, which lets the stored and current days be compared with ==.
		saveDateCal.setTimeInMillis(0);
		saveDateCal.set(currentCalender.get(Calendar.YEAR), currentCalender.get(Calendar.MONTH),currentCalender.get(Calendar.DAY_OF_MONTH));
		
		long todayDate = saveDateCal.getTimeInMillis();
		
		boolean isSameDay = (savedDate == todayDate);
		
		if(isSameDay){
			sharedCount = sharedPreferences.getInt("shared_count", 0);
		}
		else{
			sharedPreferences.edit().clear().commit();
		}
		
		return sharedCount;
	}
	
	public static void saveSharedArticleDoi(Context context,String doi){
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_ARTICLE_PREFRENCES, Context.MODE_PRIVATE);
		int sharedCount = sharedPreferences.getInt("shared_count", 0);
		
		Calendar currentCalender = Calendar.getInstance(Locale.US);
		
		Calendar saveDateCal = Calendar.getInstance(Locale.US);
		saveDateCal.setTimeInMillis(0);
		saveDateCal.set(currentCalender.get(Calendar.YEAR), currentCalender.get(Calendar.MONTH),currentCalender.get(Calendar.DAY_OF_MONTH));
		
		// The "share"+DOI entry is only staged on the editor here. isArticleSharedToday below
		// reads the stored file, so it still sees the state before this share.
		SharedPreferences.Editor editor = sharedPreferences.edit().putString("share" + doi, doi);
		
		// The count rises only when this DOI was not yet recorded today, so sharing one article
		// twice in a day counts once.
		if(! isArticleSharedToday(context,doi)){
			sharedCount++;
		}
		// Storing today's date marks the count as belonging to today for
		// getTodayArticleSharedCount.
		editor.putInt("shared_count", sharedCount).putLong("last_shared_date", saveDateCal.getTimeInMillis()).commit();
		
		Log.v("UtilsFunctions", "Shared article " + doi + " ::: shared count " + sharedCount);
	}
	
	public static boolean isNewArticleForSharing(Context context,String doi){
		boolean newShare = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_ARTICLE_PREFRENCES, Context.MODE_PRIVATE);
		// True when the DOI has never been recorded in the share file, whatever the day.
		String prefdoi = sharedPreferences.getString("share" + doi, null);
		
		newShare = (prefdoi == null);
		Log.v("UtilsFunctions", "is new article " + newShare);
		return newShare;
	}
	
	public static boolean isArticleSharedToday(Context context,String doi){
		boolean isShared = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_ARTICLE_PREFRENCES, Context.MODE_PRIVATE);
		String prefdoi = sharedPreferences.getString("share" + doi, null);
		
		long savedDate   = sharedPreferences.getLong("last_shared_date", 0);
		
		Calendar currentCalender = Calendar.getInstance(Locale.US);
		
		Calendar saveDateCal = Calendar.getInstance(Locale.US);
		saveDateCal.setTimeInMillis(0);
		saveDateCal.set(currentCalender.get(Calendar.YEAR), currentCalender.get(Calendar.MONTH),currentCalender.get(Calendar.DAY_OF_MONTH));
		
		long todayDate = saveDateCal.getTimeInMillis();
		
		boolean isSameDay = (savedDate == todayDate);
		
		// Needs both the DOI entry and a last share date of today. That date is shared by all
		// DOIs, so it is the day of the most recent share of any article.
		if(prefdoi != null && isSameDay){
			isShared = true;
			Log.v("UtilsFunctions", "Is article shared today " + isShared);
		}
		else{
			Log.v("UtilsFunctions", "Is article shared today " + false);
		}
		return isShared;
	}
	
	
	/**
	 * Checks whether subscription's expire date is before current date or not. 
	 * @param context
	 * @return true if subscription is expired, false otherwise
	 * @throws NotFoundException
	 * @throws ParseException
	 */
	public static boolean isLoginExpired(Context context) throws Resources.NotFoundException, ParseException {
		
		// Uses the device clock. The login counts as expired when nothing is stored (-1) or the
		// current time is past the saved expiry; the exact expiry instant still counts as valid.
		Calendar cal= Calendar.getInstance();

		long currentMillis = cal.getTimeInMillis();
		
		if(getLoginExpirDate(context) == -1 || currentMillis > getLoginExpirDate(context)){	
			return true;
		}
		
		return false;
	}
	
	public static void saveInAppExpireDate(Context context,long expireTimeAtMillis)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(SUBS_PREFERENCES, Context.MODE_PRIVATE);		
		sharedPreferences.edit().putLong("subs_Date",expireTimeAtMillis).commit();
	}
	public static long getInAppSubsExpirDate(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(SUBS_PREFERENCES, Context.MODE_PRIVATE); 
		return sharedPreferences.getLong("subs_Date",-1);
	}
 	/**
 	 * Takes the current time from the NTP server named by TIME_SERVER instead of the device clock.
 	 * This is blocking network I/O, so it cannot run on the main thread, and a lookup or network
 	 * failure throws IOException to the caller. The -1 and strictly-later rules are the same as in
 	 * isLoginExpired.
 	 */
 	public static boolean isInAppSubsExpired(Context context) throws Resources.NotFoundException, ParseException, IOException {
 		
 		NTPUDPClient timeClient = new NTPUDPClient();
 	InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
 	TimeInfo timeInfo = timeClient.getTime(inetAddress);
 	    // The transmit timestamp is the server's clock when it sent the reply; network delay is
 	    // not subtracted.
 	    long returnTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();   //server time
 	   
 	   long currentMillis = returnTime;
		if(getInAppSubsExpirDate(context) == -1 || currentMillis > getInAppSubsExpirDate(context)){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true as soon as the task is started. The outcome, an opened viewer or a failure
	 * toast, arrives later on the main thread.
	 */
	public static boolean openPdfFile(Activity context, String doi) throws Exception {
		
		DecryptOperation decryptOperation = new DecryptOperation(context);
        decryptOperation.execute(new String[] {doi});
		
		return true;
	}
	
	/**
	 * Decrypts in doInBackground and opens the viewer in onPostExecute. It holds the activity only
	 * weakly, so if the activity is gone by then, nothing is shown. Dismissing the progress dialog
	 * cancels the task.
	 */
	private static class DecryptOperation extends 
		AsyncTask<String, Void, String> implements DialogInterface.OnDismissListener {
		WeakReference<Activity> contextRef;
		ProgressDialog dialog;
		String doi;
	
		public DecryptOperation(Activity context) {
			contextRef = new WeakReference<Activity>(context);
		}
	
		@Override
		protected void onPreExecute() {
			if (contextRef.get() != null) {
				dialog = new ProgressDialog(contextRef.get());
				dialog.setTitle("Open PDF File");
				dialog.setMessage("Please wait...");
				dialog.setIndeterminate(true);
				dialog.show();
				// onDismiss cancels the task only while it is still pending or running.
				dialog.setOnDismissListener(this);
			}
		}
	
		@Override
		protected String doInBackground(String... params) {
			String decryPdfFilePath = null;
			// With several DOIs, the last successful path and the last DOI are kept. A failure
			// leaves the earlier result unchanged; for a single DOI that is null, which
			// onPostExecute turns into a failure toast.
			for(String s : params) {
				doi = s;
				String DOIfileName=FileUtils.makeEncryptFileNameFromDoi(s);
				try {
				    File encryptedPdfFile = FileUtils.getEncryPdfFileFromSdcard(s);
				    String encryPdfFilePath = encryptedPdfFile.toString();	
				    decryPdfFilePath = decrypt(encryPdfFilePath,DOIfileName,s);
				    
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }
			}
			
			return decryPdfFilePath;
		}
	
		@Override
		protected void onProgressUpdate(Void... values) {
		}
	
		@Override
		protected void onPostExecute(String result) {
			try{
				// Opens the viewer only when the activity still exists and decryption produced a
				// path. The dialog is dismissed in the finally block in every case.
				if(contextRef.get() != null && result != null) {
			    	openDecryptPdfFile(contextRef.get(), result, doi);
				} else if (contextRef.get() != null) {
					Toast.makeText(contextRef.get(), R.string.pdf_open_failed, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				// The dialog is null when the activity was already gone in onPreExecute.
				if (dialog != null) {
			    	dialog.dismiss();
					dialog.setOnDismissListener(null);
					dialog = null;
				}
			}
		}
		   
		@Override
		 public void onDismiss(DialogInterface dialog) {
			 // Cancels the decryption when the progress dialog is dismissed
			 if(getStatus() == Status.RUNNING || getStatus() == Status.PENDING)
				 cancel(true);
		 }
	}
	
	/**
	 * Streams the encrypted file through an AES CipherInputStream in 1 KB chunks into the
	 * decrypted file named from DOIfileName and returns that file's path. The transformation "AES"
	 * leaves mode and padding to the provider's default, so it has to match how the files were
	 * written. Any failure is thrown to the caller.
	 */
	static String decrypt(String encryPdfFilePath, String DOIfileName, String doi) throws Exception {
		//decrypted and save file in sdcard
		FileInputStream fis = new FileInputStream(encryPdfFilePath);
	    File DcryPdfFileName = FileUtils.getDecryPdfFileFromSdcard(DOIfileName);
	    String decryPdfFilePath = DcryPdfFileName.toString();
	    FileOutputStream fos = new FileOutputStream(decryPdfFilePath);
		
	    SecretKeySpec secretKey = new SecretKeySpec("PLACEHOLDER_KEY_".getBytes(), "AES" );
	    Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.DECRYPT_MODE, secretKey);
	    CipherInputStream cis = new CipherInputStream(fis, cipher);
	    
	    byte[] b = new byte[1024];  
	    int i = 0;
	    while((i = cis.read(b)) != -1) {  
	        fos.write(b, 0, i);  
	    }  
	    // The output is flushed and closed before the path is returned, so the viewer reads a
	    // complete file.
	    fos.flush();  
	    fos.close();  
	    cis.close();
	   return decryPdfFilePath;
	}
	
	/**
	 * Launches the PDF viewer on the decrypted file with the DOI as the "DOI" extra; the result
	 * returns under PDF_VIEW_REQUEST_CODE. The cast below requires a BaseActivity, and the last
	 * opened DOI is recorded only after the viewer has been started.
	 */
	public static boolean openDecryptPdfFile(Activity context, String decryPdfFilePath, String doi) throws Exception {
	    
		File DoiFile= new File(decryPdfFilePath);
		System.out.println("OPENED_FILE_PATH::::"+decryPdfFilePath);
	    Uri path = Uri.fromFile(DoiFile);
	    Intent intent = new Intent(context, MuPDFActivity.class);
	    intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
     	// If a viewer is already in the task, the activities above it are finished instead of a
     	// second viewer being stacked on top.
     	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("DOI", doi);
	    context.startActivityForResult(intent, BaseActivity.PDF_VIEW_REQUEST_CODE);
	    ((BaseActivity)context).setLastOpenedPdfDoi(doi);
		return true;
	}	
	
	/**
	 * Shows the store-search dialog fragment, passing the four strings in its arguments under the
	 * keys below. The context has to be a FragmentActivity for the cast.
	 */
	public static void openAndroidMarket(Context context,String title,String message,String positiveButton,String marketSearchQuery){
		Bundle args = new Bundle();
		
		args.putString("title", title);
		args.putString("message", message);
		args.putString("text_positive_button", positiveButton);
		args.putString("market_search_query",marketSearchQuery);
		
		MarketAppSearchDialogFragment dialogFragment =  MarketAppSearchDialogFragment.getInstance(args);
		dialogFragment.show(((FragmentActivity)context).getSupportFragmentManager(), "market_app_dialog_tag");
	}

	/**
	 * Works on a new thread so database and analytics calls stay off the caller's thread. It marks
	 * the article viewed, initialises the data adapter with the application, loads the article by
	 * DOI and posts the read time to both event posters. Any exception is printed and ends the
	 * thread without reaching the caller.
	 */
	public static void startPdfReadEventReporterThread(final String doi, final long timeSpent){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					SpringerDALAdapter.updateArticleStatus(doi, ArticleMetadataBean.ArticleStatus.VIEWED_ARTICLE);
					SpringerDALAdapter.init(SpringerApplication.getInstance());
					ArticleMetadataBean article = SpringerDALAdapter.getArticleByDOI(doi);

					GA_EventPoster.PdfRead(article,doi,timeSpent);
					FlurryEventPoster.PdfRead(article, doi, timeSpent);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Same pattern as the PDF reporter: marks the video viewed, then posts the viewing time to
	 * both event posters on a new thread.
	 */
	public static void startVideoReadEventReporterThread(final VideoInfo videoInfo, final long timeSpent){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					SpringerDALAdapter.updateVideoStatus(videoInfo, VideoInfo.VideoStatus.VIEWED_VIDEO);
					GA_EventPoster.videoSeen(videoInfo,timeSpent);
					FlurryEventPoster.videoSeen(videoInfo, timeSpent);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public static void playLocalVideo(Activity context, VideoInfo lastOpenedVideo) throws Exception {
		
		Intent vlcIntent = new Intent("android.intent.action.VIEW");
		File vedioFileName= new File(FileUtils.getVideoStorageDir(), lastOpenedVideo.getVideoName());
		vlcIntent.setDataAndType(Uri.parse("file://"+vedioFileName.getAbsolutePath()), "video/*");  
		context.startActivityForResult(vlcIntent, BaseActivity.VIDEO_VIEW_REQUEST_CODE);
		((BaseActivity)context).setLastOpenedVideo(lastOpenedVideo);
}
	
	public static void streamVideo(Activity context, VideoInfo lastOpenedVideo){
		
		// Overwrites the URL on the passed object with a streaming URL built from its video ID, so
		// the caller's VideoInfo keeps the new URL. The intent has no MIME type, so the handler is
		// chosen from the URL alone.
		lastOpenedVideo.setVideoUrl("http://www.edge-cdn.net/video_"+lastOpenedVideo.getVideoID()+"?playerskin=37016");
		
		Log.i(TAG, "Video Url is : " + lastOpenedVideo.getVideoUrl());
		
		Intent vlcIntent = new Intent("android.intent.action.VIEW");  
		vlcIntent.setData(Uri.parse(lastOpenedVideo.getVideoUrl()));  
		context.startActivityForResult(vlcIntent, BaseActivity.VIDEO_VIEW_REQUEST_CODE);
		((BaseActivity)context).setLastOpenedVideo(lastOpenedVideo);
}
    
	public static String createDownloadProgressString(long total,long downloaded){
		// One "megabyte" here is 1,024,000 bytes. Example: 2,048,000 of 5,120,000 bytes gives "2.0
		// MB/5.0 MB". A total of zero or less, meaning the size is unknown, gives "2.0
		// MB/Unknown". File.separator supplies the "/".
		long bytesPerMegabyte = 1024*1000;
		float downloadedUntilNow = (float) downloaded/bytesPerMegabyte;
		StringBuilder downloaderProgressMessage = new StringBuilder();
		
		if(total > 0)
		{
			float fileSize = (float) total/bytesPerMegabyte;
			
			downloaderProgressMessage
				.append(Float.toString(downloadedUntilNow))
			    .append(" MB")
			    .append(File.separator)
				.append(Float.toString(fileSize))
				.append(" MB");
		}
		else
		{
			downloaderProgressMessage
				.append(Float.toString(downloadedUntilNow))
				.append(" MB")
				.append(File.separator)
				.append("Unknown");
		}
		
		return downloaderProgressMessage.toString();
	}
	
	public static String getLocalIpAddress() {
		String  convertedIpAddress = null; 
		try {
			// Returns the address the local host name resolves to, or null after logging any
			// exception.
			InetAddress ownIP = InetAddress.getLocalHost();
			convertedIpAddress=ownIP.getHostAddress();
			return convertedIpAddress;
			 
		 } catch (Exception e){
			 Log.v("UtilFunction", "Exception caught =" + e.getMessage()); 
		}
		return null;
	}
	
	/**
	 * Reads the last known location from the best provider and turns it into country code and name
	 * through the Geocoder, using the application context. getBestProvider is called with
	 * enabledOnly false, so it may name a provider that is switched off.
	 */
	public static String  getCurrentLocation() {
		Context context = SpringerApplication.getInstance();
		StringBuilder LocationInfo = new StringBuilder();
		List<Address> addresses = null;
		Address address;
		String provider;

		// Getting LocationManager object
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Creating a criteria object to retrieve provider
		Criteria criteria = new Criteria();

		// Getting the name of the best provider
		provider = locationManager.getBestProvider(criteria, false);

		// Getting Current Location
		Location location = locationManager.getLastKnownLocation(provider);

		Geocoder geocoder = new Geocoder(context);
		
		try {
			// A missing last known location makes this line throw inside the try. The exception is
			// printed, addresses stays null and the method returns an empty string.
			addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (addresses != null && addresses.size() > 0 ) {

			address = addresses.get(0);
			// Only the first address is used. The two parts are joined with no separator, for
			// example "CountryCode :DE" followed directly by "CountryName:Germany".
			LocationInfo.append("CountryCode :" + address.getCountryCode())
						.append("CountryName:" + address.getCountryName());
		}
		return LocationInfo.toString();
	}
	
	/**
	 * Works in two passes: the first sums the lengths to size the result exactly, the second
	 * copies elements in argument order, so {"a","b"} and {"c"} give {"a","b","c"}. No arguments
	 * give an empty array, and a null array throws NullPointerException.
	 */
	public static String[] concatArrays(String[]... arrays) {

		int size = 0;
		for (String[] array : arrays) {
			size += array.length;
		}

		String[] result = new String[size];
		int pos = 0;
		for (String[] array : arrays) {
			for (String element : array) {
				result[pos] = element;
				pos++;
			}
		}
		return result;
	}
}
