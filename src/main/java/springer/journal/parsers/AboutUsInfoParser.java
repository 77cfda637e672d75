/*
 * Walks an XML pull parser over about_us.xml once and fills one AboutUsInfoBean with a publisher,
 * journal title and description pairs, and societies. A start tag opens a container and records
 * the current element name, text events go to whichever container is open, and an end tag closes
 * it. The two static setters map an element name to one bean field and are package-private, so the
 * same mapping can serve other files.
 */
package springer.journal.parsers;

import java.io.IOException;

import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import springer.journal.beans.AboutTitleDescBean;
import springer.journal.beans.AboutUsInfoBean;
import springer.journal.beans.PublisherBean;
import springer.journal.beans.SocietyInfoBean;

/**
 * Reads res/xml/about_us.xml: one publisher, journal descriptions and societies.
 */
public class AboutUsInfoParser {

    private static final String TAG = "AboutUsInfoParser";

    /**
     * Consumes the parser and closes it before returning; on an XML or I/O error it logs and
     * returns whatever was filled so far.
     */
    public AboutUsInfoBean parseAboutUsXML(XmlResourceParser parser) {
        AboutUsInfoBean aboutUsInfoBean = new AboutUsInfoBean();
        PublisherBean publisher = null;
        SocietyInfoBean society = null;
        String journalTitle = null;
        String journalDesc = null;
        boolean inJournal = false;
        // Name of the element whose text is expected; it is reset at every end tag, so whitespace
        // between elements is skipped.
        String tag = null;
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("publisher".equals(tag)) {
                        publisher = new PublisherBean();
                        // The bean gets the publisher at once, so fields set later through this
                        // reference land in it.
                        aboutUsInfoBean.setPublisher(publisher);
                    } else if ("society".equals(tag)) {
                        society = new SocietyInfoBean();
                        // Added at its start tag, so societies keep document order and an empty
                        // society element still yields an entry.
                        aboutUsInfoBean.getSocietyInfoBeanList().add(society);
                    } else if ("journal".equals(tag)) {
                        inJournal = true;
                        // Reset for each journal, so a missing title or desc reads as null rather
                        // than as the previous journal's value.
                        journalTitle = null;
                        journalDesc = null;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if ("publisher".equals(name)) {
                        publisher = null;
                    } else if ("society".equals(name)) {
                        society = null;
                    } else if ("journal".equals(name)) {
                        inJournal = false;
                        // The pair is added at the end tag, even when title or desc is null.
                        aboutUsInfoBean.getJournalInfoBeanList().add(new AboutTitleDescBean(journalTitle, journalDesc));
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    String text = parser.getText().trim();
                    // Publisher wins over society, and society over journal, when more than one is
                    // open.
                    if (publisher != null) {
                        setPublisherValue(publisher, tag, text);
                    } else if (society != null) {
                        setSocietyValue(society, tag, text);
                    } else if (inJournal) {
                        if ("title".equals(tag)) {
                            journalTitle = text;
                        } else if ("desc".equals(tag)) {
                            journalDesc = text;
                        }
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "about_us.xml could not be read", e);
        } catch (IOException e) {
            Log.e(TAG, "about_us.xml could not be read", e);
        } finally {
            // Closing in finally releases the resource parser on success and on every exception.
            parser.close();
        }
        return aboutUsInfoBean;
    }

    /** Sets one publisher field from its element; also used for springer_constants.xml. */
    static void setPublisherValue(PublisherBean publisher, String tag, String text) {
        // Unknown element names are ignored and matching is case-sensitive; the text is stored as
        // given.
        if ("title".equals(tag)) {
            publisher.setTitle(text);
        } else if ("desc".equals(tag)) {
            publisher.setDesc(text);
        } else if ("imageName".equals(tag)) {
            publisher.setImageName(text);
        } else if ("webpageUrl".equals(tag)) {
            publisher.setWebpageUrl(text);
        } else if ("facebookUrl".equals(tag)) {
            publisher.setFacebookUrl(text);
        } else if ("twitterUrl".equals(tag)) {
            publisher.setTwitterUrl(text);
        }
    }

    /** Sets one society field from its element; also used for springer_auth.xml. */
    static void setSocietyValue(SocietyInfoBean society, String tag, String text) {
        if ("abbreviatedName".equals(tag)) {
            society.setAbbreviatedName(text);
        } else if ("fullName".equals(tag)) {
            society.setFullName(text);
        } else if ("description".equals(tag)) {
            society.setDescription(text);
        } else if ("imageName".equals(tag)) {
            society.setImageName(text);
        } else if ("webpageUrl".equals(tag)) {
            society.setWebpageUrl(text);
        } else if ("facebookUrl".equals(tag)) {
            society.setFacebookUrl(text);
        } else if ("twitterUrl".equals(tag)) {
            society.setTwitterUrl(text);
        } else if ("includeInAbout".equals(tag)) {
            // Non-numeric text throws NumberFormatException, which parseAboutUsXML does not catch,
            // so it leaves that method after the parser is closed.
            society.setIncludeInAbout(Integer.parseInt(text));
        } else if ("loginAllowed".equals(tag)) {
            // Only true, in any case, gives true; any other text gives false.
            society.setLoginAllowed(Boolean.parseBoolean(text));
        } else if ("postData".equals(tag)) {
            society.setPostData(text);
        } else if ("loginUrl".equals(tag)) {
            society.setSocietyLoginUrl(text);
        } else if ("authTokenName".equals(tag)) {
            society.setAuthTokenName(text);
        }
    }
}
