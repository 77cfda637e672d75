package springer.journal.beans;

import android.os.Parcelable;

/**
 * Common type of every result a parser or the journal content service hands back.
 */
public abstract class MainBean implements Parcelable {

	/**
	 * Returns 0 for every subclass: no parcel holds file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
