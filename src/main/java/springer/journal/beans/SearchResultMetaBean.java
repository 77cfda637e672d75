/*
 * Holds one page of search results, a total match count plus that page's articles, and carries it
 * in a Parcel as an int followed by a typed list of ArticleMetadataBean.
 */
package springer.journal.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a search: the total number of matches and the articles of the page.
 */
public class SearchResultMetaBean extends MainBean {

	private int mTotalResult = 0;
	/**
	 * Starts as an empty list, so a bean built without setArticalMetaBeanList still parcels as
	 * zero articles.
	 */
	private List<ArticleMetadataBean> mArticleMetaBeanList = new ArrayList<ArticleMetadataBean>();

	public SearchResultMetaBean() {
	}

	public int getTotalResult() {
		return mTotalResult;
	}

	public void setTotalResult(int totalResult) {
		mTotalResult = totalResult;
	}

	public List<ArticleMetadataBean> getArticleMetaBeanList() {
		return mArticleMetaBeanList;
	}

	public void setArticalMetaBeanList(List<ArticleMetadataBean> list) {
		mArticleMetaBeanList = list;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mTotalResult);
		dest.writeTypedList(mArticleMetaBeanList);
	}

	private SearchResultMetaBean(Parcel in) {
		mTotalResult = in.readInt();
		// Field initializers run before this body, so readTypedList fills the fresh empty list and
		// rebuilds each article with its own CREATOR.
		in.readTypedList(mArticleMetaBeanList, ArticleMetadataBean.CREATOR);
	}

	public static final Parcelable.Creator<SearchResultMetaBean> CREATOR = new Parcelable.Creator<SearchResultMetaBean>() {
		public SearchResultMetaBean createFromParcel(Parcel in) {
			return new SearchResultMetaBean(in);
		}

		public SearchResultMetaBean[] newArray(int size) {
			return new SearchResultMetaBean[size];
		}
	};
}
