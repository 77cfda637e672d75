/*
 * Holds the parts of a search request (journal id, query-term map, Q override, start s and page
 * size p) and assembles them into the metadata URL, using the API key from the application. Q is
 * either set directly or built from the journal id and map. getQ caches the built value, while
 * getFinalURL builds it afresh each time mQ is null. The bean travels between components as a
 * Parcelable, writing and reading its fields in the same fixed order.
 */
package springer.journal.url_generator.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.brironix.ncc.R;
import com.brironix.ui.SpringerApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the metadata (search) URL: metadata_url?api_key=K&p=P&q=Q&s=S. Q is the journal filter
 * followed by the query terms of the qConstants map, joined by %20.
 */
public class MetaDataUrlCreatorBean implements Parcelable {

	private String mJournalId = null;
	private Map<String, String> mqConstants = null;
	private String mQ = null;
	/**
	 * Defaults: start at result 1, with 10 results per page.
	 */
	private String mS = "1";
	private String mP = "10";

	public MetaDataUrlCreatorBean() {
	}

	/**
	 * Copy constructor; the query map is copied, so changes to the copy leave this bean alone.
	 */
	public MetaDataUrlCreatorBean(MetaDataUrlCreatorBean bean) {
		mJournalId = bean.mJournalId;
		if (bean.mqConstants != null) {
			mqConstants = new HashMap<String, String>(bean.mqConstants);
		}
		mS = bean.mS;
		// mQ is not copied, so the copy's Q is built again from its own journal id and map.
		mP = bean.mP;
	}

	public void setJournalId(String journalId) {
		mJournalId = journalId;
	}

	public Map<String, String> getqConstants() {
		return mqConstants;
	}

	public void setqConstants(Map<String, String> qConstants) {
		// The map is stored as given, not copied, so later changes to it show in the built Q.
		mqConstants = qConstants;
	}

	/**
	 * Returns Q; once built it is kept until {@link #setQ(String)} is given null.
	 */
	public String getQ() {
		if (mQ == null) {
			mQ = buildQ();
		}
		return mQ;
	}

	/**
	 * Sets Q as given; null makes the next URL build it again from the query map.
	 */
	public void setQ(String q) {
		mQ = q;
	}

	public void setS(String s) {
		mS = s;
	}

	public void setP(String p) {
		mP = p;
	}

	public String getFinalURL() {
		SpringerApplication application = SpringerApplication.getInstance();
		// An unset Q is rebuilt here on every call and is not stored, unlike in getQ.
		String q = mQ != null ? mQ : buildQ();
		// Only spaces are turned into %20; other characters go into the URL as they are.
		return application.getString(R.string.metadata_url) + "?api_key="
				+ application.getAppMatadataBean().getMetadataApikey() + "&p=" + mP + "&q="
				+ q.replace(" ", "%20") + "&s=" + mS;
	}

	private String buildQ() {
		StringBuilder q = new StringBuilder();
		if (mJournalId != null) {
			q.append("journalid:").append(mJournalId);
		}
		if (mqConstants != null) {
			for (Map.Entry<String, String> entry : mqConstants.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				String term;
				// Example: journal id 42 with {empty: heart, sort: date, title: title:valve, year:
				// 2012} gives the terms heart, sort:date, title:valve and year:2012 after
				// journalid:42, joined by %20 in the map's iteration order.
				if (key.equals("empty")) {
					term = value;
				} else if (key.equals("sort")) {
					term = "sort:" + value;
				} else if (value.startsWith(key + ":")) {
					term = value;
				} else {
					term = key + ":" + value;
				}
				if (q.length() > 0) {
					q.append("%20");
				}
				q.append(term);
			}
		}
		return q.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mJournalId);
		// -1 marks a null map, so reading restores null rather than an empty map.
		if (mqConstants == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(mqConstants.size());
			for (Map.Entry<String, String> entry : mqConstants.entrySet()) {
				dest.writeString(entry.getKey());
				dest.writeString(entry.getValue());
			}
		}
		dest.writeString(mQ);
		dest.writeString(mS);
		dest.writeString(mP);
	}

	/**
	 * Reads in exactly the order writeToParcel writes; changing one needs the same change in the
	 * other.
	 */
	private MetaDataUrlCreatorBean(Parcel in) {
		mJournalId = in.readString();
		int size = in.readInt();
		if (size >= 0) {
			mqConstants = new HashMap<String, String>();
			for (int i = 0; i < size; i++) {
				mqConstants.put(in.readString(), in.readString());
			}
		}
		mQ = in.readString();
		mS = in.readString();
		mP = in.readString();
	}

	public static final Parcelable.Creator<MetaDataUrlCreatorBean> CREATOR = new Parcelable.Creator<MetaDataUrlCreatorBean>() {
		public MetaDataUrlCreatorBean createFromParcel(Parcel in) {
			return new MetaDataUrlCreatorBean(in);
		}

		public MetaDataUrlCreatorBean[] newArray(int size) {
			return new MetaDataUrlCreatorBean[size];
		}
	};
}
