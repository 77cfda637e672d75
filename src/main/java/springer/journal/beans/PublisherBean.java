/*
 * Holds a publisher's title, description, image name and web, Facebook and Twitter links as plain
 * strings, and can be passed between components as a Parcelable. Every field may be null. The
 * private Parcel constructor reads the six strings in the order writeToParcel writes them, so a
 * change to one must be made to the other too.
 */
package springer.journal.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Publisher of a journal (springer_constants.xml) or of the app (about_us.xml).
 */
public class PublisherBean implements Parcelable {

    private String mTitle;
    private String mDesc;
    private String mImageName;
    private String mWebpageUrl;
    private String mFacebookUrl;
    private String mTwitterUrl;

    public PublisherBean() {
    }

    /**
     * Used only by CREATOR. Reads title, description, image name, web page, Facebook and Twitter
     * URLs in that order.
     */
    private PublisherBean(Parcel in) {
        mTitle = in.readString();
        mDesc = in.readString();
        mImageName = in.readString();
        mWebpageUrl = in.readString();
        mFacebookUrl = in.readString();
        mTwitterUrl = in.readString();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getImageName() {
        return mImageName;
    }

    public void setImageName(String imageName) {
        mImageName = imageName;
    }

    public String getWebpageUrl() {
        return mWebpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        mWebpageUrl = webpageUrl;
    }

    public String getFacebookUrl() {
        return mFacebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        mFacebookUrl = facebookUrl;
    }

    public String getTwitterUrl() {
        return mTwitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        mTwitterUrl = twitterUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same six strings, in the same order, that the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mDesc);
        dest.writeString(mImageName);
        dest.writeString(mWebpageUrl);
        dest.writeString(mFacebookUrl);
        dest.writeString(mTwitterUrl);
    }

    public static final Parcelable.Creator<PublisherBean> CREATOR = new Parcelable.Creator<PublisherBean>() {
        public PublisherBean createFromParcel(Parcel in) {
            return new PublisherBean(in);
        }

        public PublisherBean[] newArray(int size) {
            return new PublisherBean[size];
        }
    };
}
