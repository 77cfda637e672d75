/*
 * Holds the login settings and the list of societies, and can be passed between components as a
 * Parcelable. Writing and reading the parcel must use the same order: the flag, the URL, then the
 * society list.
 */
package springer.journal.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Login settings of the app (springer_auth.xml): login support, the IP-auth URL and the societies.
 */
public class AuthenticationBean implements Parcelable {

    private boolean mLoginTrue;
    private String mIpAuthUrl;
    private List<SocietyInfoBean> mSocietyList = new ArrayList<SocietyInfoBean>();

    public AuthenticationBean() {
    }

    private AuthenticationBean(Parcel in) {
        // The flag travels as an int, 1 meaning true.
        mLoginTrue = in.readInt() == 1;
        mIpAuthUrl = in.readString();
        // Fills the list already created by the field initialiser, using each society's CREATOR.
        in.readTypedList(mSocietyList, SocietyInfoBean.CREATOR);
    }

    public boolean isLoginTrue() {
        return mLoginTrue;
    }

    public void setLoginTrue(boolean loginTrue) {
        mLoginTrue = loginTrue;
    }

    public String getIpAuthUrl() {
        return mIpAuthUrl;
    }

    public void setIpAuthUrl(String ipAuthUrl) {
        mIpAuthUrl = ipAuthUrl;
    }

    /**
     * Returns the live list, so changes made through it change this bean.
     */
    public List<SocietyInfoBean> getSocietyList() {
        return mSocietyList;
    }

    /**
     * Duplicates are kept; nothing checks for them.
     */
    public void addSociety(SocietyInfoBean society) {
        mSocietyList.add(society);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mLoginTrue ? 1 : 0);
        dest.writeString(mIpAuthUrl);
        dest.writeTypedList(mSocietyList);
    }

    public static final Parcelable.Creator<AuthenticationBean> CREATOR = new Parcelable.Creator<AuthenticationBean>() {
        public AuthenticationBean createFromParcel(Parcel in) {
            return new AuthenticationBean(in);
        }

        public AuthenticationBean[] newArray(int size) {
            return new AuthenticationBean[size];
        }
    };
}
