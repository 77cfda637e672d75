package springer.journal.beans;

/**
 * One category of the My Items screen: its name and its type.
 */
public class MySaveItemsCategory {

	/**
	 * MyItemActivity matches categories by list position, not by this enum.
	 */
	public enum CatType {
		CAT_ARTICLES, CAT_FOLDER, CAT_VIDEOS, CAT_SEARCHES
	}

	private String mCatName = null;
	private CatType mCatType = null;

	/**
	 * Both values are fixed here; there are no setters.
	 */
	public MySaveItemsCategory(String catName, CatType catType) {
		this.mCatName = catName;
		this.mCatType = catType;
	}

	public String getCatName() {
		return mCatName;
	}

	public CatType getCatType() {
		return mCatType;
	}
}
