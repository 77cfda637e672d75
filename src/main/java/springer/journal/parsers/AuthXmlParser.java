/*
 * Turns the pull-parser events of the authentication XML into one AuthenticationBean. Text inside
 * a society element goes to the society being filled, while loginSupported and ipAuthUrl outside
 * one go to the bean. Reading errors are logged, the bean filled so far is returned, and the
 * parser is closed either way.
 */
package springer.journal.parsers;

import java.io.IOException;

import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import springer.journal.beans.AuthenticationBean;
import springer.journal.beans.SocietyInfoBean;

/**
 * Reads res/xml/springer_auth.xml: login support, the IP-auth URL and the societies' login data.
 */
public class AuthXmlParser {

    private static final String TAG = "AuthXmlParser";

    public static AuthenticationBean parseAuthXml(XmlResourceParser parser) {
        AuthenticationBean bean = new AuthenticationBean();
        SocietyInfoBean society = null;
        String tag = null;
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("society".equals(tag)) {
                        society = new SocietyInfoBean();
                        // Added at its start tag, so a society is kept even if its fields are
                        // missing or reading fails.
                        bean.addSociety(society);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("society".equals(parser.getName())) {
                        society = null;
                    }
                    // Cleared on every end tag so text between siblings is not taken as the closed
                    // element's value.
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    String text = parser.getText().trim();
                    if (society != null) {
                        AboutUsInfoParser.setSocietyValue(society, tag, text);
                    } else if ("loginSupported".equals(tag)) {
                        // Only the text "true", in any letter case, turns login on; anything else
                        // gives false.
                        bean.setLoginTrue(Boolean.parseBoolean(text));
                    } else if ("ipAuthUrl".equals(tag)) {
                        bean.setIpAuthUrl(text);
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "springer_auth.xml could not be read", e);
        } catch (IOException e) {
            Log.e(TAG, "springer_auth.xml could not be read", e);
        } finally {
            parser.close();
        }
        return bean;
    }
}
