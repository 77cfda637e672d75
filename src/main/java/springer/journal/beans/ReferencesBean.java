/*
 * Result bean holding an article's citations and videos in two lists that are created once and
 * only added to. It can be parcelled. The lists are written and read in a fixed order: citations
 * first, then videos. The nested Citation type is parcelled on its own, field by field, so it can
 * travel inside those lists.
 */
package springer.journal.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The references (citations) and videos of one article, read from its full text.
 */
public class ReferencesBean extends MainBean {

	/**
	 * Final and never replaced. The getters return these same lists, so changes made through them
	 * change the bean.
	 */
	private final List<Citation> mCitations = new ArrayList<Citation>();
	private final List<VideoInfo> mVideos = new ArrayList<VideoInfo>();

	public ReferencesBean() {
	}

	public void addVideo(VideoInfo videoInfo) {
		mVideos.add(videoInfo);
	}

	public void addCitation(Citation citation) {
		mCitations.add(citation);
	}

	public List<VideoInfo> getVideos() {
		return mVideos;
	}

	public List<Citation> getCitations() {
		return mCitations;
	}

	/**
	 * Only the unstructured text can be read back; the other three fields are set and parcelled
	 * but have no getter.
	 */
	public static class Citation implements Parcelable {
		private String mCitation = null;
		private String mOccurenceDoi = null;
		private String mOccurenceCoi = null;
		private String mBibUnStructured = null;

		public Citation() {
		}

		public void setCitation(String citation) {
			mCitation = citation;
		}

		public void setOccurenceDoi(String occurenceDoi) {
			mOccurenceDoi = occurenceDoi;
		}

		public void setOccurenceCoi(String occurenceCoi) {
			mOccurenceCoi = occurenceCoi;
		}

		public String getBibUnStructured() {
			return mBibUnStructured;
		}

		public void setBibUnStructured(String bibUnStructured) {
			mBibUnStructured = bibUnStructured;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mCitation);
			dest.writeString(mOccurenceDoi);
			dest.writeString(mOccurenceCoi);
			dest.writeString(mBibUnStructured);
		}

		/**
		 * Rebuilds a citation by reading the four strings in the order writeToParcel wrote them.
		 */
		public static final Parcelable.Creator<Citation> CREATOR = new Parcelable.Creator<Citation>() {
			public Citation createFromParcel(Parcel in) {
				Citation citation = new Citation();
				citation.mCitation = in.readString();
				citation.mOccurenceDoi = in.readString();
				citation.mOccurenceCoi = in.readString();
				citation.mBibUnStructured = in.readString();
				return citation;
			}

			public Citation[] newArray(int size) {
				return new Citation[size];
			}
		};
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Citations first, then videos; CREATOR reads them back in the same order.
		dest.writeTypedList(mCitations);
		dest.writeTypedList(mVideos);
	}

	public static final Parcelable.Creator<ReferencesBean> CREATOR = new Parcelable.Creator<ReferencesBean>() {
		public ReferencesBean createFromParcel(Parcel in) {
			ReferencesBean bean = new ReferencesBean();
			// Fills the final lists of a fresh bean instead of replacing them; the videos are
			// rebuilt with VideoInfo's CREATOR.
			in.readTypedList(bean.mCitations, Citation.CREATOR);
			in.readTypedList(bean.mVideos, VideoInfo.CREATOR);
			return bean;
		}

		public ReferencesBean[] newArray(int size) {
			return new ReferencesBean[size];
		}
	};
}
