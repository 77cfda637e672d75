/*
 * Collects everything the about screen shows: the publisher, journal descriptions and societies.
 * Its three fields start non-null, so callers can fill the lists returned by the getters in place.
 * Only the publisher can be replaced.
 */
package springer.journal.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of about_us.xml: the publisher, the journal descriptions and the societies.
 */
public class AboutUsInfoBean {

    private PublisherBean mPublisher = new PublisherBean();
    private List<AboutTitleDescBean> mJournalInfoBeanList = new ArrayList<AboutTitleDescBean>();
    private List<SocietyInfoBean> mSocietyInfoBeanList = new ArrayList<SocietyInfoBean>();

    public PublisherBean getPublisher() {
        return mPublisher;
    }

    public void setPublisher(PublisherBean publisher) {
        mPublisher = publisher;
    }

    public List<AboutTitleDescBean> getJournalInfoBeanList() {
        return mJournalInfoBeanList;
    }

    public List<SocietyInfoBean> getSocietyInfoBeanList() {
        return mSocietyInfoBeanList;
    }
}
