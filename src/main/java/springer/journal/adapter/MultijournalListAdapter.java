/*
 * Feeds a list view with one row per journal, showing its name and cover picture. getView reuses a
 * row's views through a holder stored in the row's tag. The cover is then fetched asynchronously
 * by the shared image loader, using the display options given to the constructor.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import springer.journal.beans.JournalMatadataBean;

/**
 * Rows of the journal list: the cover image (loaded by Universal Image Loader) and the journal name.
 */
public class MultijournalListAdapter extends BaseAdapter {

    private List<JournalMatadataBean> mJournalList;
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    /**
     * Process-wide loader instance; the adapter keeps no images itself.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    public MultijournalListAdapter(List<JournalMatadataBean> journalList, Context context, DisplayImageOptions options) {
        mJournalList = journalList;
        mInflater = LayoutInflater.from(context);
        mOptions = options;
    }

    @Override
    public int getCount() {
        return mJournalList.size();
    }

    @Override
    public JournalMatadataBean getItem(int position) {
        return mJournalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the list has none to recycle; the holder saves the
        // lookups on later binds.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_multijournal_layout, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.journal_cover);
            holder.name = (TextView) convertView.findViewById(R.id.journal_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JournalMatadataBean journal = getItem(position);
        // Name and cover are set on every bind, so a recycled row never keeps the previous
        // journal's data.
        holder.name.setText(journal.getJournalName());
        // Asks for the cover by URL on every bind, reusing the options from the constructor.
        mImageLoader.displayImage(journal.getCoverImageUrl(), holder.cover, mOptions);
        return convertView;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView name;
    }
}
