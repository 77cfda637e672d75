/*
 * Holds a journal's header data as strings plus two lists, volumes and topical collections, and
 * carries the whole tree in a Parcel. Each VolumeBean in turn parcels its own issues, so one
 * writeToParcel call sends every volume and issue below this bean. The lists grow only through the
 * add methods or through callers changing the live lists the getters return, and the two count
 * methods are derived from list sizes rather than stored.
 */
package springer.journal.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Content listing of one journal: title, ISSNs, publisher, coverage, online-first count, volumes
 * with their issues (newest first) and topical collections.
 */
public class VolumeContentBean extends MainBean {

	private String mJournalTitle = null;
	private String mPrintIssn = null;
	private String mElectronicIssn = null;
	private String mPublisherName = null;
	private String mFirstVolumeId = null;
	private String mStartYear = null;
	private String mEndVolumeId = null;
	private String mEndYear = null;
	/**
	 * Kept as text and starts as "0", not null, so a bean that never gets a count still reads as
	 * zero.
	 */
	private String mOnlineFirstArticleCount = "0";
	private List<VolumeBean> mVolumeBeans = new ArrayList<VolumeBean>();
	private List<TopicalCollectionBean> mTopicalCollectionBean = new ArrayList<TopicalCollectionBean>();

	public VolumeContentBean() {
	}

	public String getmJournalTitle() {
		return mJournalTitle;
	}

	public void setmJournalTitle(String journalTitle) {
		this.mJournalTitle = journalTitle;
	}

	public String getmPrintIssn() {
		return mPrintIssn;
	}

	public void setmPrintIssn(String printIssn) {
		this.mPrintIssn = printIssn;
	}

	public String getElectronicIssn() {
		return mElectronicIssn;
	}

	public void setElectronicIssn(String electronicIssn) {
		this.mElectronicIssn = electronicIssn;
	}

	public String getmPublisherName() {
		return mPublisherName;
	}

	public void setmPublisherName(String publisherName) {
		this.mPublisherName = publisherName;
	}

	public String getmFirstVolumeId() {
		return mFirstVolumeId;
	}

	public void setmFirstVolumeId(String firstVolumeId) {
		this.mFirstVolumeId = firstVolumeId;
	}

	public String getmStartYear() {
		return mStartYear;
	}

	public void setmStartYear(String startYear) {
		this.mStartYear = startYear;
	}

	public String getmEndVolumeId() {
		return mEndVolumeId;
	}

	public void setmEndVolumeId(String endVolumeId) {
		this.mEndVolumeId = endVolumeId;
	}

	public String getmEndYear() {
		return mEndYear;
	}

	public void setmEndYear(String endYear) {
		this.mEndYear = endYear;
	}

	public String getmOnlineFirstArticleCount() {
		return mOnlineFirstArticleCount;
	}

	public void setmOnlineFirstArticleCount(String onlineFirstArticleCount) {
		this.mOnlineFirstArticleCount = onlineFirstArticleCount;
	}

	public List<VolumeBean> getmVolumeBeans() {
		return mVolumeBeans;
	}

	public void addVolumeBean(VolumeBean volumeBean) {
		mVolumeBeans.add(volumeBean);
	}

	/**
	 * Computed on each call from the list, so after three addVolumeBean calls it returns 3; it is
	 * never written to the parcel.
	 */
	public int getmTotalVolumeCount() {
		return mVolumeBeans.size();
	}

	public List<TopicalCollectionBean> getmTopicalCollectionBean() {
		return mTopicalCollectionBean;
	}

	public void addTopicalCollectionBean(TopicalCollectionBean topicalCollectionBean) {
		mTopicalCollectionBean.add(topicalCollectionBean);
	}

	/**
	 * Like the volume count, derived from the list size and not parceled.
	 */
	public int getmTotalTopicalCollectionCount() {
		return mTopicalCollectionBean.size();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nine strings, then the volume list, then the collection list; createFromParcel reads in
		// this same order, so any change must be made in both.
		dest.writeString(mJournalTitle);
		dest.writeString(mPrintIssn);
		dest.writeString(mElectronicIssn);
		dest.writeString(mPublisherName);
		dest.writeString(mFirstVolumeId);
		dest.writeString(mStartYear);
		dest.writeString(mEndVolumeId);
		dest.writeString(mEndYear);
		dest.writeString(mOnlineFirstArticleCount);
		dest.writeTypedList(mVolumeBeans);
		dest.writeTypedList(mTopicalCollectionBean);
	}

	public static final Parcelable.Creator<VolumeContentBean> CREATOR = new Parcelable.Creator<VolumeContentBean>() {
		@Override
		public VolumeContentBean createFromParcel(Parcel source) {
			// The no-arg constructor creates both empty lists, which the readTypedList calls below
			// need to fill.
			VolumeContentBean bean = new VolumeContentBean();
			bean.mJournalTitle = source.readString();
			bean.mPrintIssn = source.readString();
			bean.mElectronicIssn = source.readString();
			bean.mPublisherName = source.readString();
			bean.mFirstVolumeId = source.readString();
			bean.mStartYear = source.readString();
			bean.mEndVolumeId = source.readString();
			bean.mEndYear = source.readString();
			// Overwrites the "0" default with whatever was written, including null if a caller set
			// null.
			bean.mOnlineFirstArticleCount = source.readString();
			// Each VolumeBean rebuilds its own issues here through VolumeBean.CREATOR.
			source.readTypedList(bean.mVolumeBeans, VolumeBean.CREATOR);
			source.readTypedList(bean.mTopicalCollectionBean, TopicalCollectionBean.CREATOR);
			return bean;
		}

		@Override
		public VolumeContentBean[] newArray(int size) {
			return new VolumeContentBean[size];
		}
	};
}
