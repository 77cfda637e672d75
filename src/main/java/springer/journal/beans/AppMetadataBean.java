/*
 * Carries the app settings and journal list read by a parser. The journal list starts empty and is
 * returned live, so the parser adds journals to it directly. The about data and every string
 * setting stay null, and the subscription flag false, until their setters run.
 */
package springer.journal.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of springer_constants.xml (journals, keys, in-app settings) plus the About data.
 */
public class AppMetadataBean {

    /**
     * Created once; there is no setter, so callers add to the list that getJournalMatadata
     * returns.
     */
    private List<JournalMatadataBean> mJournalMatadata = new ArrayList<JournalMatadataBean>();
    /**
     * Null until setAboutUsInfoBean is called.
     */
    private AboutUsInfoBean mAboutUsInfoBean;
    private String mMetadataApikey;
    private String mCasperValue;
    private String mFlurryId;
    private String mGaID;
    private String mInAppRSAKey;
    private String mInAppProductID;
    private String mInAppPrice;
    /**
     * Defaults to false when the settings never set it.
     */
    private boolean mInAppSubcription;

    public List<JournalMatadataBean> getJournalMatadata() {
        return mJournalMatadata;
    }

    public AboutUsInfoBean getAboutUsInfoBean() {
        return mAboutUsInfoBean;
    }

    public void setAboutUsInfoBean(AboutUsInfoBean aboutUsInfoBean) {
        mAboutUsInfoBean = aboutUsInfoBean;
    }

    public String getMetadataApikey() {
        return mMetadataApikey;
    }

    public void setMetadataApikey(String metadataApikey) {
        mMetadataApikey = metadataApikey;
    }

    public String getCasperValue() {
        return mCasperValue;
    }

    public void setCasperValue(String casperValue) {
        mCasperValue = casperValue;
    }

    public String getFlurryId() {
        return mFlurryId;
    }

    public void setFlurryId(String flurryId) {
        mFlurryId = flurryId;
    }

    public String getGaID() {
        return mGaID;
    }

    public void setGaID(String gaID) {
        mGaID = gaID;
    }

    public String getInAppRSAKey() {
        return mInAppRSAKey;
    }

    public void setInAppRSAKey(String inAppRSAKey) {
        mInAppRSAKey = inAppRSAKey;
    }

    public String getInAppProductID() {
        return mInAppProductID;
    }

    public void setInAppProductID(String inAppProductID) {
        mInAppProductID = inAppProductID;
    }

    public String getInAppPrice() {
        return mInAppPrice;
    }

    public void setInAppPrice(String inAppPrice) {
        mInAppPrice = inAppPrice;
    }

    public boolean isInAppSubcription() {
        return mInAppSubcription;
    }

    public void setInAppSubcription(boolean inAppSubcription) {
        mInAppSubcription = inAppSubcription;
    }
}
