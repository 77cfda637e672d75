/*
 * Keeps downloaded articles, downloaded videos and saved searches in one SQLite database; every
 * public method is static and synchronized on the class, so calls from different threads run one
 * at a time. Each call goes through db(), which builds or rebuilds the single shared helper for
 * the current context and returns a writable database. Rows map to and from the bean classes field
 * by field, statuses are stored as enum constant names, and the saved-search methods address rows
 * by their position in _id order.
 */
package springer.journal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brironix.ui.SpringerApplication;

import java.util.ArrayList;
import java.util.List;

import springer.journal.beans.ArticleMetadataBean;
import springer.journal.beans.ArticleMetadataBean.ArticleStatus;
import springer.journal.beans.SaveSearchMetabean;
import springer.journal.beans.VideoInfo;
import springer.journal.beans.VideoInfo.VideoStatus;

/**
 * SQLite store of the downloaded articles and videos and of the saved searches. All calls are
 * static and may come from any thread; init(Context) may come before or after the first call
 * (without it the application context is used).
 */
public class SpringerDALAdapter {

	private static final String DB_NAME = "springer_journal.db";
	/**
	 * onUpgrade runs no statements, so raising this number leaves tables created under an older
	 * version as they are.
	 */
	private static final int DB_VERSION = 1;

	private static final String T_ARTICLES = "articles";
	private static final String T_VIDEOS = "videos";
	private static final String T_SEARCHES = "saved_searches";

	/**
	 * Set by init; db() uses it only when SpringerApplication.getInstance() returns null.
	 */
	private static Context sContext = null;
	private static DbHelper sHelper = null;

	private static class DbHelper extends SQLiteOpenHelper {

		/**
		 * Kept so db() can tell whether this helper was built for the context it is about to use.
		 */
		final Context mContext;

		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// doi is the key, so a second insert of the same article replaces the first under
			// CONFLICT_REPLACE.
			db.execSQL("CREATE TABLE " + T_ARTICLES + " (doi TEXT PRIMARY KEY, journal_id TEXT, title TEXT,"
					+ " creators TEXT, pub_date TEXT, status TEXT)");
			db.execSQL("CREATE TABLE " + T_VIDEOS + " (file_ref TEXT PRIMARY KEY, name TEXT, video_id TEXT,"
					+ " status TEXT)");
			// The autoincrement _id records save order, which both getSavedSearches and
			// updateSearchResultCountIntoDB depend on.
			db.execSQL("CREATE TABLE " + T_SEARCHES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
					+ " query TEXT, keyword TEXT, result_count INTEGER, date TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public static synchronized void init(Context context) {
		// Stores the application context rather than the one passed in, so a shorter-lived context
		// is not held by this static field.
		sContext = context.getApplicationContext();
	}

	private static synchronized SQLiteDatabase db() {
		Context context = sContext;
		// The application instance, when present, wins over the context given to init.
		if (SpringerApplication.getInstance() != null) {
			context = SpringerApplication.getInstance();
		}
		// A change of context closes the old helper and opens a new one, so only one helper is
		// held at a time.
		if (sHelper == null || sHelper.mContext != context) {
			if (sHelper != null) {
				sHelper.close();
			}
			sHelper = new DbHelper(context);
		}
		// SQLiteOpenHelper keeps the opened database, so repeated calls return it rather than
		// reopening; the first call runs onCreate if the file is new.
		return sHelper.getWritableDatabase();
	}

	// ---------------------------------------------------------------- articles

	public static synchronized void insertDownloadArticle(ArticleMetadataBean bean, String journalId) {
		ContentValues values = new ContentValues();
		values.put("doi", bean.getDoi());
		// An explicit journalId wins; the bean's own id is used only when the argument is null.
		values.put("journal_id", journalId != null ? journalId : bean.getJournalId());
		values.put("title", bean.getTitle());
		values.put("creators", bean.getCreators());
		values.put("pub_date", bean.getPubDate());
		// Every insert starts as DOWNLOADING, whatever status the bean carries;
		// updateArticleStatus moves it on.
		values.put("status", ArticleStatus.DOWNLOADING.name());
		// REPLACE deletes the old row for this doi and inserts a new one, which gets a new rowid
		// and so moves to the front of the newest-first lists.
		db().insertWithOnConflict(T_ARTICLES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static synchronized void updateArticleStatus(String doi, ArticleStatus status) {
		ContentValues values = new ContentValues();
		values.put("status", status.name());
		// Only updates: a doi with no row changes nothing and adds nothing.
		db().update(T_ARTICLES, values, "doi = ?", new String[] { doi });
	}

	public static synchronized ArticleMetadataBean getArticleByDOI(String doi) {
		List<ArticleMetadataBean> list = queryArticles("doi = ?", new String[] { doi });
		// doi is the primary key, so at most one row matches; no match gives null.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * @return the articles whose download finished (viewed or not), newest first
	 */
	public static synchronized List<ArticleMetadataBean> getDownloadedArticles() {
		// DOWNLOADING rows are left out of this list.
		return queryArticles("status IN (?, ?)", new String[] { ArticleStatus.VIEW_ARTICLE.name(),
				ArticleStatus.VIEWED_ARTICLE.name() });
	}

	public static synchronized void deleteArticle(String doi) {
		db().delete(T_ARTICLES, "doi = ?", new String[] { doi });
	}

	/**
	 * Not synchronized itself; its callers here are, so it runs under the class lock.
	 */
	private static List<ArticleMetadataBean> queryArticles(String where, String[] args) {
		List<ArticleMetadataBean> list = new ArrayList<ArticleMetadataBean>();
		// rowid DESC puts the most recently inserted row first.
		Cursor c = db().query(T_ARTICLES, new String[] { "doi", "journal_id", "title", "creators", "pub_date",
				"status" }, where, args, null, null, "rowid DESC");
		try {
			while (c.moveToNext()) {
				ArticleMetadataBean bean = new ArticleMetadataBean();
				bean.setDoi(c.getString(0));
				bean.setJournalId(c.getString(1));
				bean.setTitle(c.getString(2));
				bean.setCreators(c.getString(3));
				bean.setPubDate(c.getString(4));
				// valueOf throws on status text that is not an ArticleStatus constant name, so
				// renaming constants breaks reading stored rows; the finally block still closes
				// the cursor.
				bean.setArticleStatus(ArticleStatus.valueOf(c.getString(5)));
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---------------------------------------------------------------- videos

	/**
	 * Stores a video whose download starts, with the bean's status.
	 */
	public static synchronized void insertVideo(VideoInfo video) {
		ContentValues values = new ContentValues();
		values.put("file_ref", video.getVideoFileRef());
		values.put("name", video.getVideoName());
		values.put("video_id", video.getVideoID());
		// Unlike articles, the status comes from the bean, DOWNLOAD unless the caller changed it.
		values.put("status", video.getVideoStatus().name());
		db().insertWithOnConflict(T_VIDEOS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static synchronized void updateVideoStatus(VideoInfo video, VideoStatus status) {
		// The class monitor is reentrant, so this synchronized call into the other overload does
		// not block.
		updateVideoStatus(video.getVideoFileRef(), status);
	}

	public static synchronized void updateVideoStatus(String fileRef, VideoStatus status) {
		ContentValues values = new ContentValues();
		values.put("status", status.name());
		db().update(T_VIDEOS, values, "file_ref = ?", new String[] { fileRef });
	}

	/**
	 * @return the stored status of the video, DOWNLOAD when it is not stored
	 */
	public static synchronized VideoStatus getVideoStatus(String fileRef) {
		Cursor c = db().query(T_VIDEOS, new String[] { "status" }, "file_ref = ?", new String[] { fileRef }, null,
				null, null);
		try {
			// A missing row reads as DOWNLOAD, the same value a new VideoInfo starts with.
			return c.moveToFirst() ? VideoStatus.valueOf(c.getString(0)) : VideoStatus.DOWNLOAD;
		} finally {
			c.close();
		}
	}

	/**
	 * @return the videos whose download finished (viewed or not), newest first
	 */
	public static synchronized List<VideoInfo> getDownloadedVideos() {
		List<VideoInfo> list = new ArrayList<VideoInfo>();
		Cursor c = db().query(T_VIDEOS, new String[] { "file_ref", "name", "video_id", "status" }, "status IN (?, ?)",
				new String[] { VideoStatus.DOWNLOADED.name(), VideoStatus.VIEWED_VIDEO.name() }, null, null,
				"rowid DESC");
		try {
			while (c.moveToNext()) {
				VideoInfo video = new VideoInfo();
				video.setVideoFileRef(c.getString(0));
				video.setVideoName(c.getString(1));
				video.setVideoID(c.getString(2));
				video.setVideoStatus(VideoStatus.valueOf(c.getString(3)));
				list.add(video);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public static synchronized void deleteVideo(String fileRef) {
		db().delete(T_VIDEOS, "file_ref = ?", new String[] { fileRef });
	}

	// ---------------------------------------------------------------- saved searches

	/**
	 * @return row id of the saved search
	 */
	public static synchronized long saveSearch(SaveSearchMetabean bean) {
		ContentValues values = new ContentValues();
		values.put("name", bean.getSavedSearchName());
		values.put("query", bean.getSearchQuery());
		values.put("keyword", bean.getSearchKeyword());
		values.put("result_count", bean.getResultCount());
		values.put("date", bean.getDate());
		// insert returns -1 when the row cannot be written.
		return db().insert(T_SEARCHES, null, values);
	}

	/**
	 * @return the saved searches in the order they were saved; the 1-based position in this list
	 *         is the one updateSearchResultCountIntoDB takes
	 */
	public static synchronized List<SaveSearchMetabean> getSavedSearches() {
		List<SaveSearchMetabean> list = new ArrayList<SaveSearchMetabean>();
		Cursor c = db().query(T_SEARCHES, new String[] { "name", "query", "keyword", "result_count", "date" }, null,
				null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				SaveSearchMetabean bean = new SaveSearchMetabean();
				bean.setSavedSearchName(c.getString(0));
				bean.setSearchQuery(c.getString(1));
				bean.setSearchKeyword(c.getString(2));
				bean.setResultCount(c.getInt(3));
				bean.setDate(c.getString(4));
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Writes the result count of a re-run saved search.
	 * 
	 * @param position
	 *            1-based position in getSavedSearches(); 0 (no saved search) changes nothing
	 */
	public static synchronized void updateSearchResultCountIntoDB(int total, int position) {
		// Negative positions are ignored the same way as 0.
		if (position <= 0) {
			return;
		}
		// The subquery takes the row at OFFSET position - 1 in _id order, so gaps in _id do not
		// matter: with ids 1, 4, 7 and position 2 it picks id 4. A position past the end yields no
		// _id and updates no row.
		db().execSQL("UPDATE " + T_SEARCHES + " SET result_count = ? WHERE _id = (SELECT _id FROM " + T_SEARCHES
				+ " ORDER BY _id LIMIT 1 OFFSET ?)", new Object[] { total, position - 1 });
	}
}
