/*
 * Holds one volume range, start and end id as strings, with its issues in insertion order, and
 * carries all of it, issues included, in a Parcel.
 */
package springer.journal.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One volume (or combined volumes startId-endId) with its issues, newest first.
 */
public class VolumeBean implements Parcelable {

	private String mStartId = null;
	private String mEndId = null;
	private List<IssueBean> mIssueBeansList = new ArrayList<IssueBean>();

	public VolumeBean() {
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

	/**
	 * Returns the live list, so changes made by the caller show up in this bean and in what it
	 * parcels.
	 */
	public List<IssueBean> getIssueBeansList() {
		return mIssueBeansList;
	}

	public void addIssueBean(IssueBean issueBean) {
		mIssueBeansList.add(issueBean);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mStartId);
		dest.writeString(mEndId);
		dest.writeTypedList(mIssueBeansList);
	}

	public static final Parcelable.Creator<VolumeBean> CREATOR = new Parcelable.Creator<VolumeBean>() {
		@Override
		public VolumeBean createFromParcel(Parcel source) {
			VolumeBean bean = new VolumeBean();
			bean.mStartId = source.readString();
			bean.mEndId = source.readString();
			// The no-arg constructor has already made an empty list, which readTypedList fills
			// using IssueBean's CREATOR; the read order matches writeToParcel.
			source.readTypedList(bean.mIssueBeansList, IssueBean.CREATOR);
			return bean;
		}

		@Override
		public VolumeBean[] newArray(int size) {
			return new VolumeBean[size];
		}
	};
}
