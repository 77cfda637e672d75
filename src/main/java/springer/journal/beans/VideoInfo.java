/*
 * Holds one supplementary video's references, name, URL, caption data and download state, and
 * carries them in a Parcel. The state is a VideoStatus that starts at DOWNLOAD; it is written as
 * its constant name and read back with valueOf, the same text form the database store keeps in its
 * status column.
 */
package springer.journal.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video attached to an article (electronic supplementary material).
 */
public class VideoInfo implements Parcelable {

	/**
	 * Constant names are stored as text in parcels and in the videos table, so renaming one breaks
	 * reading back earlier values.
	 */
	public enum VideoStatus {
		DOWNLOAD, DOWNLOADING, DOWNLOADED, VIEWED_VIDEO
	}

	private String mVideoFileRef = null;
	private String mVideoName = null;
	private String mVideoID = null;
	private String mVideoUrl = null;
	private String mCaptionNo = null;
	private String mCaptionContent = null;
	private VideoStatus mVideoStatus = VideoStatus.DOWNLOAD;

	public VideoInfo() {
	}

	public String getVideoFileRef() {
		return mVideoFileRef;
	}

	public void setVideoFileRef(String videoFileRef) {
		mVideoFileRef = videoFileRef;
	}

	public String getVideoName() {
		return mVideoName;
	}

	public void setVideoName(String videoName) {
		mVideoName = videoName;
	}

	public String getVideoID() {
		return mVideoID;
	}

	public void setVideoID(String videoID) {
		mVideoID = videoID;
	}

	public String getVideoUrl() {
		return mVideoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		mVideoUrl = videoUrl;
	}

	public void setCaptionNo(String captionNo) {
		mCaptionNo = captionNo;
	}

	public String getCaptionContent() {
		return mCaptionContent;
	}

	public void setCaptionContent(String captionContent) {
		mCaptionContent = captionContent;
	}

	public VideoStatus getVideoStatus() {
		return mVideoStatus;
	}

	public void setVideoStatus(VideoStatus videoStatus) {
		mVideoStatus = videoStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mVideoFileRef);
		dest.writeString(mVideoName);
		dest.writeString(mVideoID);
		dest.writeString(mVideoUrl);
		dest.writeString(mCaptionNo);
		dest.writeString(mCaptionContent);
		// name() is called on the status, so it must not be set to null before the bean is
		// parceled.
		dest.writeString(mVideoStatus.name());
	}

	private VideoInfo(Parcel in) {
		mVideoFileRef = in.readString();
		mVideoName = in.readString();
		mVideoID = in.readString();
		mVideoUrl = in.readString();
		mCaptionNo = in.readString();
		mCaptionContent = in.readString();
		// valueOf throws IllegalArgumentException when the text is not a VideoStatus constant
		// name, so this value must come from writeToParcel.
		mVideoStatus = VideoStatus.valueOf(in.readString());
	}

	public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
		public VideoInfo createFromParcel(Parcel in) {
			return new VideoInfo(in);
		}

		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};
}
