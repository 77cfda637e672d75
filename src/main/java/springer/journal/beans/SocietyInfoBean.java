/*
 * Holds one society's display data (names, description, image and web links, an include-in-About
 * number) and its login data (login flag, post data, login URL, token name) in mutable fields. A
 * parser fills it one field at a time through the setters, and it travels between components in a
 * Parcel. writeToParcel and the private Parcel constructor keep the same order of twelve values,
 * ten strings and two ints, and CREATOR is what the platform calls to rebuild it.
 */
package springer.journal.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A society: its About data (about_us.xml) or its login data (springer_auth.xml).
 */
public class SocietyInfoBean implements Parcelable {

    private String mAbbreviatedName;
    private String mFullName;
    private String mDescription;
    private String mImageName;
    private String mWebpageUrl;
    private String mFacebookUrl;
    private String mTwitterUrl;
    /**
     * Set from Integer.parseInt of the element text, so it holds whatever number the XML gives; no
     * range is enforced here.
     */
    private int mIncludeInAbout;
    /**
     * Set from Boolean.parseBoolean, so only text equal to true, ignoring case, makes it true.
     */
    private boolean mLoginAllowed;
    /**
     * The login fields stay null unless the XML sets them; null strings still parcel and read back
     * as null.
     */
    private String mPostData;
    private String mSocietyLoginUrl;
    private String mAuthTokenName;

    public SocietyInfoBean() {
    }

    /**
     * Used only by CREATOR; it reads values in the exact order writeToParcel writes them, so any
     * change to one method must be mirrored in the other.
     */
    private SocietyInfoBean(Parcel in) {
        mAbbreviatedName = in.readString();
        mFullName = in.readString();
        mDescription = in.readString();
        mImageName = in.readString();
        mWebpageUrl = in.readString();
        mFacebookUrl = in.readString();
        mTwitterUrl = in.readString();
        mIncludeInAbout = in.readInt();
        // The flag travels as an int: 1 means true and any other value false, matching the 1 or 0
        // that writeToParcel writes.
        mLoginAllowed = in.readInt() == 1;
        mPostData = in.readString();
        mSocietyLoginUrl = in.readString();
        mAuthTokenName = in.readString();
    }

    public String getAbbreviatedName() {
        return mAbbreviatedName;
    }

    public void setAbbreviatedName(String abbreviatedName) {
        mAbbreviatedName = abbreviatedName;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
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

    public int getIncludeInAbout() {
        return mIncludeInAbout;
    }

    public void setIncludeInAbout(int includeInAbout) {
        mIncludeInAbout = includeInAbout;
    }

    public boolean isLoginAllowed() {
        return mLoginAllowed;
    }

    public void setLoginAllowed(boolean loginAllowed) {
        mLoginAllowed = loginAllowed;
    }

    public String getPostData() {
        return mPostData;
    }

    public void setPostData(String postData) {
        mPostData = postData;
    }

    public String getSocietyLoginUrl() {
        return mSocietyLoginUrl;
    }

    public void setSocietyLoginUrl(String societyLoginUrl) {
        mSocietyLoginUrl = societyLoginUrl;
    }

    public String getAuthTokenName() {
        return mAuthTokenName;
    }

    public void setAuthTokenName(String authTokenName) {
        mAuthTokenName = authTokenName;
    }

    @Override
    public int describeContents() {
        // No file descriptors are parceled, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAbbreviatedName);
        dest.writeString(mFullName);
        dest.writeString(mDescription);
        dest.writeString(mImageName);
        dest.writeString(mWebpageUrl);
        dest.writeString(mFacebookUrl);
        dest.writeString(mTwitterUrl);
        dest.writeInt(mIncludeInAbout);
        // The boolean is stored through writeInt as 1 or 0; the constructor turns it back with a
        // comparison to 1.
        dest.writeInt(mLoginAllowed ? 1 : 0);
        dest.writeString(mPostData);
        dest.writeString(mSocietyLoginUrl);
        dest.writeString(mAuthTokenName);
    }

    public static final Parcelable.Creator<SocietyInfoBean> CREATOR = new Parcelable.Creator<SocietyInfoBean>() {
        public SocietyInfoBean createFromParcel(Parcel in) {
            return new SocietyInfoBean(in);
        }

        public SocietyInfoBean[] newArray(int size) {
            return new SocietyInfoBean[size];
        }
    };
}
