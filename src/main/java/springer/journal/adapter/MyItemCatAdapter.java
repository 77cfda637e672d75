/*
 * Feeds a list view with saved-item categories, one row per entry of the supplied list, showing
 * the category name and an icon chosen from its type. Rows are recycled through a ViewHolder kept
 * in each row's tag, so the two child views are looked up only when a row is first inflated.
 */
package springer.journal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brironix.ncc.R;

import java.util.List;

import springer.journal.beans.MySaveItemsCategory;

public class MyItemCatAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<MySaveItemsCategory> mCatList = null;

	public MyItemCatAdapter(Context context, List<MySaveItemsCategory> catList) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mCatList = catList;
	}

	@Override
	public int getCount() {
		return mCatList.size();
	}

	@Override
	public MySaveItemsCategory getItem(int position) {
		return mCatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		MySaveItemsCategory category = getItem(position);

		// A null convertView means no recycled row is available; the holder created here is stored
		// as the tag so later binds of the same row can reuse it.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_my_item_cat_layout,
					null);
			holder = new ViewHolder();
			holder.myItemCatName = (TextView) convertView
					.findViewById(R.id.my_item_name);
			holder.myItemCatImage = (ImageView) convertView
					.findViewById(R.id.my_item_cat_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.myItemCatName.setText(category.getCatName());
		// Only the four listed types set an icon; any other type keeps whatever image the reused
		// row already shows.
		switch (category.getCatType()) {

		case CAT_ARTICLES:
			holder.myItemCatImage.setImageResource(R.drawable.icon_cat_pdf);
			break;
		case CAT_FOLDER:
			holder.myItemCatImage.setImageResource(R.drawable.icon_cat_item_folder);
			break;
			
		case CAT_VIDEOS:
			holder.myItemCatImage.setImageResource(R.drawable.icon_cat_video);
			break;
			
		case CAT_SEARCHES:
			holder.myItemCatImage.setImageResource(R.drawable.icon_cat_search);
			break;
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView myItemCatName;
		ImageView myItemCatImage;
	}
}
