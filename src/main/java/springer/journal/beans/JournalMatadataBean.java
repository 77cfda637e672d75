/*
 * Holds one journal's ids, names, cover URL and publisher, and can be passed between components as
 * a Parcelable. The private constructor reads fields in exactly the order writeToParcel writes
 * them. The publisher is nested as its own Parcelable.
 */
package springer.journal.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One journal of the app, as listed in springer_constants.xml.
 */
public class JournalMatadataBean implements Parcelable {

    private String mJournalID;
    private String mJournalName;
    private String mJournalShortName;
    private String mPublisherRelation;
    private String mCoverImageUrl;
    /**
     * Nested publisher; may be null if never set.
     */
    private PublisherBean mPublisherBean;

    public JournalMatadataBean() {
    }

    /**
     * Read order must match writeToParcel: five strings, then the publisher.
     */
    private JournalMatadataBean(Parcel in) {
        mJournalID = in.readString();
        mJournalName = in.readString();
        mJournalShortName = in.readString();
        mPublisherRelation = in.readString();
        mCoverImageUrl = in.readString();
        // Uses PublisherBean's class loader to rebuild the publisher from the class name that
        // writeParcelable stored. A null publisher comes back as null.
        mPublisherBean = in.readParcelable(PublisherBean.class.getClassLoader());
    }

    public String getJournalID() {
        return mJournalID;
    }

    public void setJournalID(String journalID) {
        mJournalID = journalID;
    }

    public String getJournalName() {
        return mJournalName;
    }

    public void setJournalName(String journalName) {
        mJournalName = journalName;
    }

    public String getJournalShortName() {
        return mJournalShortName;
    }

    public void setJournalShortName(String journalShortName) {
        mJournalShortName = journalShortName;
    }

    public String getPublisherRelation() {
        return mPublisherRelation;
    }

    public void setPublisherRelation(String publisherRelation) {
        mPublisherRelation = publisherRelation;
    }

    public String getCoverImageUrl() {
        return mCoverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        mCoverImageUrl = coverImageUrl;
    }

    public PublisherBean getPublisherBean() {
        return mPublisherBean;
    }

    public void setPublisherBean(PublisherBean publisherBean) {
        mPublisherBean = publisherBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mJournalID);
        dest.writeString(mJournalName);
        dest.writeString(mJournalShortName);
        dest.writeString(mPublisherRelation);
        dest.writeString(mCoverImageUrl);
        // Writes the publisher's class name followed by its fields, as writeParcelable does.
        dest.writeParcelable(mPublisherBean, flags);
    }

    public static final Parcelable.Creator<JournalMatadataBean> CREATOR = new Parcelable.Creator<JournalMatadataBean>() {
        public JournalMatadataBean createFromParcel(Parcel in) {
            return new JournalMatadataBean(in);
        }

        public JournalMatadataBean[] newArray(int size) {
            return new JournalMatadataBean[size];
        }
    };
}
