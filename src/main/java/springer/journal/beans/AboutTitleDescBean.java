package springer.journal.beans;

/**
 * A journal description on the About screen (about_us.xml): title and HTML text.
 */
public class AboutTitleDescBean {

    /**
     * Set only by the constructor; there are no setters.
     */
    private String mTitle;
    private String mDesc;

    public AboutTitleDescBean(String title, String desc) {
        mTitle = title;
        mDesc = desc;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }
}
