/*
 * Holds one saved search as plain mutable fields and carries it across Android components in a
 * Parcel. writeToParcel and the private Parcel constructor must keep the same field order (name,
 * query, keyword, count, date) because a Parcel is read back by position; CREATOR is the entry
 * point the platform calls to rebuild one instance or an array of them.
 */
package springer.journal.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved search: its name, the query it runs, the keyword shown, the result count and the date
 * it was saved.
 */
public class SaveSearchMetabean implements Parcelable {

	private String mSavedSearchName = null;
	private String mSearchQuery = null;
	private String mSearchKeyword = null;
	private int mResultCount = 0;
	private String mDate = null;

	public SaveSearchMetabean() {
	}

	public String getSavedSearchName() {
		return mSavedSearchName;
	}

	public void setSavedSearchName(String savedSearchName) {
		mSavedSearchName = savedSearchName;
	}

	public String getSearchQuery() {
		return mSearchQuery;
	}

	public void setSearchQuery(String searchQuery) {
		mSearchQuery = searchQuery;
	}

	public String getSearchKeyword() {
		return mSearchKeyword;
	}

	public void setSearchKeyword(String searchKeyword) {
		mSearchKeyword = searchKeyword;
	}

	public int getResultCount() {
		return mResultCount;
	}

	public void setResultCount(int resultCount) {
		mResultCount = resultCount;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags apply.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mSavedSearchName);
		dest.writeString(mSearchQuery);
		dest.writeString(mSearchKeyword);
		dest.writeInt(mResultCount);
		dest.writeString(mDate);
	}

	/**
	 * Reads in exactly the order writeToParcel writes; moving one line on either side shifts every
	 * later value into the wrong field.
	 */
	private SaveSearchMetabean(Parcel in) {
		mSavedSearchName = in.readString();
		mSearchQuery = in.readString();
		mSearchKeyword = in.readString();
		mResultCount = in.readInt();
		mDate = in.readString();
	}

	public static final Parcelable.Creator<SaveSearchMetabean> CREATOR = new Parcelable.Creator<SaveSearchMetabean>() {
		public SaveSearchMetabean createFromParcel(Parcel in) {
			return new SaveSearchMetabean(in);
		}

		public SaveSearchMetabean[] newArray(int size) {
			return new SaveSearchMetabean[size];
		}
	};
}
