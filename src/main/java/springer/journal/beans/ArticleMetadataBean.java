/*
 * Carries one article's metadata and can be parcelled between components. Its download status is
 * read from a static, DOI-keyed map guarded by the class lock. The status field on the instance is
 * only a fallback, used when the map has no entry for the DOI.
 */
package springer.journal.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * One article of a search result. The download status is kept in a map shared by all beans,
 * keyed by DOI, so every list showing the article sees the same status.
 */
public class ArticleMetadataBean implements Parcelable {

	public enum ArticleStatus {
		DOWNLOAD, DOWNLOADING, VIEW_ARTICLE, VIEWED_ARTICLE
	}

	/**
	 * Shared by every bean in the process. Both the static synchronized setter and the block in
	 * getArticleStatus lock ArticleMetadataBean.class, so they never run at once.
	 */
	private static final Map<String, ArticleStatus> sDoiMapping = new HashMap<String, ArticleStatus>();

	private String mDoi = null;
	private String mTitle = null;
	private String mCreators = null;
	private String mPubDate = null;
	private String mJournalId = null;
	/**
	 * Used only when the map has no entry for this DOI.
	 */
	private ArticleStatus mArticleStatus = ArticleStatus.DOWNLOAD;

	public ArticleMetadataBean() {
	}

	public static synchronized void setDoiMapping(String doi, ArticleStatus status) {
		sDoiMapping.put(doi, status);
	}

	/**
	 * For example, if one bean for a DOI is set to DOWNLOADING, a second bean with the same DOI
	 * that never set a status also returns DOWNLOADING.
	 */
	public ArticleStatus getArticleStatus() {
		synchronized (ArticleMetadataBean.class) {
			ArticleStatus status = sDoiMapping.get(mDoi);
			return status != null ? status : mArticleStatus;
		}
	}

	/**
	 * Updates both the instance and the shared map. Set the DOI first: with a null DOI the status
	 * is stored under the map's null key, which all beans without a DOI share.
	 */
	public void setArticleStatus(ArticleStatus articleStatus) {
		mArticleStatus = articleStatus;
		setDoiMapping(mDoi, articleStatus);
	}

	public String getDoi() {
		return mDoi;
	}

	public void setDoi(String doi) {
		mDoi = doi;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getCreators() {
		return mCreators;
	}

	public void setCreators(String creators) {
		mCreators = creators;
	}

	public String getPubDate() {
		return mPubDate;
	}

	public void setPubDate(String pubDate) {
		mPubDate = pubDate;
	}

	public String getJournalId() {
		return mJournalId;
	}

	public void setJournalId(String journalId) {
		mJournalId = journalId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDoi);
		dest.writeString(mTitle);
		dest.writeString(mCreators);
		dest.writeString(mPubDate);
		dest.writeString(mJournalId);
		// Writes the instance field, not the shared map value. The receiving side still reads the
		// map first when asked for the status.
		dest.writeString(mArticleStatus.name());
	}

	private ArticleMetadataBean(Parcel in) {
		mDoi = in.readString();
		mTitle = in.readString();
		mCreators = in.readString();
		mPubDate = in.readString();
		mJournalId = in.readString();
		// Fields are read back in the order writeToParcel wrote them. valueOf takes the name()
		// written there.
		mArticleStatus = ArticleStatus.valueOf(in.readString());
	}

	public static final Parcelable.Creator<ArticleMetadataBean> CREATOR = new Parcelable.Creator<ArticleMetadataBean>() {
		public ArticleMetadataBean createFromParcel(Parcel in) {
			return new ArticleMetadataBean(in);
		}

		public ArticleMetadataBean[] newArray(int size) {
			return new ArticleMetadataBean[size];
		}
	};
}
