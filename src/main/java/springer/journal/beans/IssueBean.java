/*
 * Holds the start and end numbers, type, month and year of an issue as strings, and can be
 * parcelled. Any field may be null; nothing checks the values.
 */
package springer.journal.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One issue (or combined issues startId-endId) of a volume; month is "1".."12".
 */
public class IssueBean implements Parcelable {

	private String mStartId = null;
	private String mEndId = null;
	private String mIssueType = null;
	private String mMonth = null;
	private String mYear = null;

	public IssueBean() {
	}

	public String getStartId() {
		return mStartId;
	}

	public void setStartId(String startId) {
		this.mStartId = startId;
	}

	public String getEndId() {
		return mEndId;
	}

	public void setEndId(String endId) {
		this.mEndId = endId;
	}

	public String getIssueType() {
		return mIssueType;
	}

	public void setIssueType(String issueType) {
		this.mIssueType = issueType;
	}

	public String getMonth() {
		return mMonth;
	}

	public void setMonth(String month) {
		this.mMonth = month;
	}

	public String getYear() {
		return mYear;
	}

	public void setYear(String year) {
		this.mYear = year;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the reads in CREATOR below.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mStartId);
		dest.writeString(mEndId);
		dest.writeString(mIssueType);
		dest.writeString(mMonth);
		dest.writeString(mYear);
	}

	/**
	 * Fills a bean from the no-argument constructor by assigning the fields directly, in the order
	 * writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<IssueBean> CREATOR = new Parcelable.Creator<IssueBean>() {
		@Override
		public IssueBean createFromParcel(Parcel source) {
			IssueBean bean = new IssueBean();
			bean.mStartId = source.readString();
			bean.mEndId = source.readString();
			bean.mIssueType = source.readString();
			bean.mMonth = source.readString();
			bean.mYear = source.readString();
			return bean;
		}

		@Override
		public IssueBean[] newArray(int size) {
			return new IssueBean[size];
		}
	};
}
