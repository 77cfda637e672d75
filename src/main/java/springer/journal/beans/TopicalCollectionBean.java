/*
 * Holds a topical collection's id and title and carries both strings in a Parcel, id first.
 */
package springer.journal.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicalCollectionBean implements Parcelable {

	private String mId = null;
	private String mTitle = null;

	public TopicalCollectionBean() {
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	@Override
	public int describeContents() {
		// Only strings are written, so no content flags apply.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mTitle);
	}

	public static final Parcelable.Creator<TopicalCollectionBean> CREATOR = new Parcelable.Creator<TopicalCollectionBean>() {
		@Override
		public TopicalCollectionBean createFromParcel(Parcel source) {
			// Builds through the no-arg constructor and sets the private fields directly, which
			// the nested CREATOR may do; the read order must match writeToParcel, id then title.
			TopicalCollectionBean bean = new TopicalCollectionBean();
			bean.mId = source.readString();
			bean.mTitle = source.readString();
			return bean;
		}

		@Override
		public TopicalCollectionBean[] newArray(int size) {
			return new TopicalCollectionBean[size];
		}
	};
}
