/*
 * Turns the pull-parser events of the app constants XML into one AppMetadataBean. A single loop
 * tracks three pieces of state: the element whose text is awaited, whether it is inside a
 * publisher element, and the journal being filled. Each text node goes to the publisher, the
 * current journal or the app bean, in that order of precedence. After the loop every journal gets
 * the same PublisherBean, and the bean is returned even when reading stops on an error.
 */
package springer.journal.parsers;

import java.io.IOException;

import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import springer.journal.beans.AppMetadataBean;
import springer.journal.beans.JournalMatadataBean;
import springer.journal.beans.PublisherBean;

/**
 * Reads res/xml/springer_constants.xml: API keys, analytics ids, in-app settings, the journals
 * and their publisher.
 */
public class AppMetadataParser {

    private static final String TAG = "AppMetadataParser";

    public static AppMetadataBean parseAppMatadataXML(XmlResourceParser parser) {
        AppMetadataBean bean = new AppMetadataBean();
        PublisherBean publisher = new PublisherBean();
        // True between the start and end of a publisher element; it is checked before journal, so
        // publisher text inside a journal still goes to the publisher.
        boolean inPublisher = false;
        JournalMatadataBean journal = null;
        String tag = null;
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("journal".equals(tag)) {
                        journal = new JournalMatadataBean();
                        // The journal is added to the list at its start tag, so it is kept even if
                        // later fields are missing or the read fails.
                        bean.getJournalMatadata().add(journal);
                    } else if ("publisher".equals(tag)) {
                        inPublisher = true;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if ("journal".equals(name)) {
                        journal = null;
                    } else if ("publisher".equals(name)) {
                        inPublisher = false;
                    }
                    // Cleared on every end tag, so text after a child closes (the whitespace
                    // before the next sibling) is not given to that child's name.
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    // Whitespace-only text right after a container's own start tag arrives with
                    // tag set to "journal" or "publisher"; neither setJournalValue nor setAppValue
                    // matches those names, so they drop it.
                    String text = parser.getText().trim();
                    if (inPublisher) {
                        AboutUsInfoParser.setPublisherValue(publisher, tag, text);
                    } else if (journal != null) {
                        setJournalValue(journal, tag, text);
                    } else {
                        setAppValue(bean, tag, text);
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "springer_constants.xml could not be read", e);
        } catch (IOException e) {
            Log.e(TAG, "springer_constants.xml could not be read", e);
        } finally {
            // The resource parser is closed whether or not reading succeeded.
            parser.close();
        }
        // The one publisher of the file publishes every journal
        for (JournalMatadataBean journalBean : bean.getJournalMatadata()) {
            // Each journal gets the same PublisherBean object, not a copy, so a change to it shows
            // in every journal.
            journalBean.setPublisherBean(publisher);
        }
        return bean;
    }

    /**
     * Sets one field of a journal by element name; unknown names are ignored and a repeated name
     * overwrites the earlier value.
     */
    private static void setJournalValue(JournalMatadataBean journal, String tag, String text) {
        if ("id".equals(tag)) {
            journal.setJournalID(text);
        } else if ("name".equals(tag)) {
            journal.setJournalName(text);
        } else if ("shortName".equals(tag)) {
            journal.setJournalShortName(text);
        } else if ("publisherRelation".equals(tag)) {
            journal.setPublisherRelation(text);
        } else if ("coverImageUrl".equals(tag)) {
            journal.setCoverImageUrl(text);
        }
    }

    private static void setAppValue(AppMetadataBean bean, String tag, String text) {
        if ("metadataApiKey".equals(tag)) {
            bean.setMetadataApikey(text);
        } else if ("casperApiKey".equals(tag)) {
            bean.setCasperValue(text);
        } else if ("flurryId".equals(tag)) {
            bean.setFlurryId(text);
        } else if ("gaId".equals(tag)) {
            bean.setGaID(text);
        } else if ("inAppRSAKey".equals(tag)) {
            bean.setInAppRSAKey(text);
        } else if ("inAppProductId".equals(tag)) {
            bean.setInAppProductID(text);
        } else if ("inAppPrice".equals(tag)) {
            bean.setInAppPrice(text);
        } else if ("isInAppSubscription".equals(tag)) {
            // parseBoolean gives true only for "true" in any letter case; any other text,
            // including empty, gives false.
            bean.setInAppSubcription(Boolean.parseBoolean(text));
        }
    }
}
