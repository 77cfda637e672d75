/*
 * Result bean that carries only an error code, so failures can travel where a MainBean is expected
 * and be parcelled.
 */
package springer.journal.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Failure result: 101 = no network, 102 = API or parse failure.
 */
public class ErrorInfoBean extends MainBean {

	/**
	 * Public and mutable; it is the only state written to the parcel, and the CREATOR passes it
	 * back through the constructor.
	 */
	public int ERROR;

	public ErrorInfoBean(int error) {
		this.ERROR = error;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ERROR);
	}

	public static final Parcelable.Creator<ErrorInfoBean> CREATOR = new Parcelable.Creator<ErrorInfoBean>() {
		@Override
		public ErrorInfoBean createFromParcel(Parcel source) {
			return new ErrorInfoBean(source.readInt());
		}

		@Override
		public ErrorInfoBean[] newArray(int size) {
			return new ErrorInfoBean[size];
		}
	};
}
