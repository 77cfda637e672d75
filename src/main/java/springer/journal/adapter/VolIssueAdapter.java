/*
 * Builds an expandable list of a journal's contents: optional leading groups for online-first
 * articles and for topical collections, followed by one group per volume whose children are its
 * issues. Every position method first checks whether the position falls on one of those leading
 * groups, then maps the rest onto the volume list by subtracting the number of leading groups
 * present. Whether each leading group exists is decided once in the constructor from the current
 * journal's content, so that layout stays fixed for the adapter's lifetime.
 */
package springer.journal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.brironix.ncc.R;
import com.brironix.ui.BaseActivity;

import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.List;

import springer.journal.beans.IssueBean;
import springer.journal.beans.TopicalCollectionBean;
import springer.journal.beans.VolumeBean;
import springer.journal.beans.VolumeContentBean;
import springer.journal.utils.UtilsFunctions;

public class VolIssueAdapter extends BaseExpandableListAdapter {

	private VolumeContentBean mVolumeContentBean = null;
	private Context mContext = null;
	private DateFormatSymbols mDateFSymbols = null;
	private LayoutInflater mInflater = null;
	/**
	 * Fixed labels for the two leading groups and for the single child of the online-first group.
	 */
	private String parentOnlineFirst = null;
	private String parentTopicalCollection = null;
	private String childOnlineFirst = null;
	/**
	 * Both counts are read once from the activity's current journal content and stay zero when it
	 * has none; a positive value adds a leading group.
	 */
	private int onLineFirstArticleCount = 0;
	private int topicalCollectionSize = 0;

	public VolIssueAdapter(VolumeContentBean volumeContentBean, Context pContext) {
		this.mVolumeContentBean = volumeContentBean;
		this.mContext = pContext;
		this.mDateFSymbols = new DateFormatSymbols();
		this.mInflater = LayoutInflater.from(mContext);
		this.parentOnlineFirst = "Online First Articles";
		this.parentTopicalCollection = "Topical Collection";
		this.childOnlineFirst = "View articles not yet assigned to an issue";

		// The host context must be a BaseActivity. The online-first count arrives as a string, so
		// a non-numeric value throws NumberFormatException here.
		VolumeContentBean currentContentBean = ((BaseActivity)pContext).getVolumeContentForCurrentJournal();
		if(currentContentBean!=null){
			onLineFirstArticleCount = Integer.parseInt(currentContentBean.getmOnlineFirstArticleCount());			
			topicalCollectionSize = currentContentBean.getmTotalTopicalCollectionCount();	
		}
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Group 0 is online-first when that exists, else topical collections when those exist;
		// group 1 is topical collections only when both exist. Any other position falls through to
		// the volumes.
		if(groupPosition==0) {
			if(onLineFirstArticleCount>0) {
				return this.childOnlineFirst;
			}else if(topicalCollectionSize>0) {
				List<TopicalCollectionBean> tBeansList = mVolumeContentBean.getmTopicalCollectionBean();
				return tBeansList.get(childPosition);
			}
			
		}else if(groupPosition==1 && onLineFirstArticleCount>0 && topicalCollectionSize>0) {
			List<TopicalCollectionBean> tBeansList = mVolumeContentBean.getmTopicalCollectionBean();
			return tBeansList.get(childPosition);
		}
		
		List<VolumeBean> volumeBeanList = mVolumeContentBean.getmVolumeBeans();
		// diff counts the leading groups: with both present and 5 volumes, getGroupCount is 7,
		// diff is 2, and group 3 maps to volume index 1.
		int diff = getGroupCount()-mVolumeContentBean.getmTotalVolumeCount();
		VolumeBean volumeBean = volumeBeanList.get(groupPosition-diff);
		List<IssueBean> issueBeanList = volumeBean.getIssueBeansList();
		IssueBean issueBean = issueBeanList.get(childPosition);
		return issueBean;
		
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	private void initTopicalCollectionView(TextView textView, int groupPosition,
			int childPosition)
	{
		final TopicalCollectionBean tBean = (TopicalCollectionBean) getChild(groupPosition, childPosition);
		textView.setText(tBean.getTitle());
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_expandable_list_child, parent, false);
		}
		
		TextView textView = (TextView) convertView.findViewById(R.id.txt_exp_child);
		
		// Follows the same leading-group layout as getChild; when group 0 is not a leading group
		// this chain sets nothing and the block after it formats group 0 as an issue.
		if(groupPosition==0) {
			if(onLineFirstArticleCount>0) {
				String name = (String) getChild(groupPosition, childPosition);
				textView.setText(name);
				return convertView;
			}else if(topicalCollectionSize>0) {
				initTopicalCollectionView(textView, groupPosition, childPosition);
				return convertView;
			}
		}
		else if(groupPosition==1 && onLineFirstArticleCount>0) {
			// Group 1 is topical collections only when topical entries exist; otherwise, with
			// online-first at group 0, it is the first volume.
			if(topicalCollectionSize>0) {
				initTopicalCollectionView(textView, groupPosition, childPosition);
				return convertView;
			}
			
			IssueBean issueBean = (IssueBean) getChild(groupPosition, childPosition);
			StringBuilder builder = new StringBuilder();
			builder.append("Issue ");
			// A single issue prints one number, e.g. Issue 3, otherwise a range such as Issue 3 -
			// 4.
			if(issueBean.getStartId().equals(issueBean.getEndId())) {
				builder.append(issueBean.getStartId());
			}else {
				builder.append(issueBean.getStartId()).append(" - ").append(issueBean.getEndId());
			}
			// The month string is 1-based and indexes the zero-based month names, so a month of 1
			// gives January; a non-numeric value or one outside 1 to 12 throws. Supplements read
			// like Issue 3 Supplement - March plus the year, other issues like Issue 3 - March
			// plus the year.
			if(issueBean.getIssueType().equals("Supplement")) {
				builder.append(" Supplement - ").append(mDateFSymbols.getMonths()[Integer.parseInt(issueBean.getMonth())-1]).append(" ").append(issueBean.getYear());
				textView.setText(builder);
			}else {
				builder.append(" - ").append(mDateFSymbols.getMonths()[Integer.parseInt(issueBean.getMonth())-1]).append(" ").append(issueBean.getYear());
				textView.setText(builder);
			}
			return convertView;
		}
		else {
			// Covers group 1 when there are no online-first articles and every later group, all of
			// which are volumes.
			IssueBean issueBean = (IssueBean) getChild(groupPosition, childPosition);
			StringBuilder builder = new StringBuilder();
			builder.append("Issue ");
			if(issueBean.getStartId().equals(issueBean.getEndId())) {
				builder.append(issueBean.getStartId());
			}else {
				builder.append(issueBean.getStartId()).append(" - ").append(issueBean.getEndId());
			}
			if(issueBean.getIssueType().equals("Supplement")) {
				builder.append(" Supplement - ").append(mDateFSymbols.getMonths()[Integer.parseInt(issueBean.getMonth())-1]).append(" ").append(issueBean.getYear());
				textView.setText(builder);
			}else {
				builder.append(" - ").append(mDateFSymbols.getMonths()[Integer.parseInt(issueBean.getMonth())-1]).append(" ").append(issueBean.getYear());
				textView.setText(builder);
			}
		}
		
		// Reached only for group 0 when neither leading group exists, since the group-0 branch
		// above then sets nothing; group 0 is then the first volume.
		if(groupPosition==0 && onLineFirstArticleCount==0 && topicalCollectionSize==0) {
			IssueBean issueBean = (IssueBean) getChild(groupPosition, childPosition);
			StringBuilder builder = new StringBuilder();
			builder.append("Issue ");
			if(issueBean.getStartId().equals(issueBean.getEndId())) {
				builder.append(issueBean.getStartId());
			}else {
				builder.append(issueBean.getStartId()).append(" - ").append(issueBean.getEndId());
			}
			if(issueBean.getIssueType().equals("Supplement")) {
				builder.append(" Supplement - ").append(mDateFSymbols.getMonths()[Integer.parseInt(issueBean.getMonth())-1]).append(" ").append(issueBean.getYear());
				textView.setText(builder);
			}else {
				builder.append(" - ").append(mDateFSymbols.getMonths()[Integer.parseInt(issueBean.getMonth())-1]).append(" ").append(issueBean.getYear());
				textView.setText(builder);
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Starts at 1, the single child of the online-first group.
		int size = 1;
		if(groupPosition==0) {
			if(onLineFirstArticleCount>0) {
				return size;
			}else if(topicalCollectionSize>0) {
				// Topical children are counted from the content bean passed in, while the presence
				// check uses the count taken in the constructor.
				size = mVolumeContentBean.getmTotalTopicalCollectionCount();
				return size;
			}
			
		}
		else if(groupPosition==1 && onLineFirstArticleCount>0 && topicalCollectionSize>0) {
			size = mVolumeContentBean.getmTotalTopicalCollectionCount();
			return size;
		}
		int diff = getGroupCount()-mVolumeContentBean.getmTotalVolumeCount();
		// A volume's child count is its number of issues, using the same offset as getChild.
		size = mVolumeContentBean.getmVolumeBeans().get(groupPosition-diff).getIssueBeansList().size();
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if(groupPosition==0) {
			if(onLineFirstArticleCount>0) {
				return this.parentOnlineFirst;
			}else if(topicalCollectionSize>0) {
				return this.parentTopicalCollection;
			}
		}else if(groupPosition==1 && onLineFirstArticleCount>0 && topicalCollectionSize>0) {
			return this.parentTopicalCollection;
		}
		int diff = getGroupCount()-mVolumeContentBean.getmTotalVolumeCount();
		return mVolumeContentBean.getmVolumeBeans().get(groupPosition-diff);
	}

	/**
	 * Volume count plus one for each leading group present, so the result lies between the volume
	 * count and the volume count plus 2.
	 */
	@Override
	public int getGroupCount() {
		int volumeCount = mVolumeContentBean.getmTotalVolumeCount();
		if(onLineFirstArticleCount>0) {
			volumeCount++;
		}
		if(topicalCollectionSize>0) {
			volumeCount++;
		}
		return volumeCount;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_expandable_list_group, parent, false);
		}
		
		TextView txtVolumeName = (TextView) convertView.findViewById(R.id.text_volume_name);
		TextView txtVolumeDateRange = (TextView) convertView.findViewById(R.id.text_volume_date_range);
		if(groupPosition==0) {
			if(onLineFirstArticleCount>0) {
				txtVolumeName.setText(parentOnlineFirst);
				txtVolumeDateRange.setVisibility(View.GONE);
				return convertView;
			}else if(topicalCollectionSize>0) {
				txtVolumeName.setText(parentTopicalCollection);
				txtVolumeDateRange.setVisibility(View.GONE);
				return convertView;
			}
		}
		else if(groupPosition==1 && onLineFirstArticleCount>0 && topicalCollectionSize>0) {
			txtVolumeName.setText(parentTopicalCollection);
			txtVolumeDateRange.setVisibility(View.GONE);
			return convertView;
		}
		
		// Only volume groups reach here, so the cast holds; the date-range line is made visible
		// again because a recycled leading-group view had it hidden.
		VolumeBean volumeBean = (VolumeBean)getGroup(groupPosition);
		setVolumeName(volumeBean, txtVolumeName);
		setDateRange(volumeBean.getIssueBeansList(), txtVolumeDateRange);
		txtVolumeDateRange.setVisibility(View.VISIBLE);
		return convertView;
	}

	
	/**
	 * Produces e.g. Volume 12 - 4 Issues, or Volume 12 - 13 - 4 Issues when the start and end ids
	 * differ.
	 */
	private void setVolumeName(VolumeBean volumeBean, TextView txtVolumeName) {
		StringBuilder builder = new StringBuilder("Volume ");
		if(volumeBean.getStartId().equals(volumeBean.getEndId())) {
			builder.append(volumeBean.getStartId());
		}else {
			builder.append(volumeBean.getStartId()).append(" - ").append(volumeBean.getEndId());
		}
		builder.append(" - ");
		builder.append(volumeBean.getIssueBeansList().size()).append(" Issues ");
		txtVolumeName.setText(builder);
	}

	/**
	 * An empty issue list shows a placeholder range made of zeros.
	 */
	private void setDateRange(List<IssueBean> issueBeanList, TextView txtVolumeDateRange) {
		StringBuilder builder2 = new StringBuilder("(");
		String startDate,endDate;
		if(issueBeanList.size()>0){
			IssueBean issueBeanFirst = issueBeanList.get(0);
			// Date months are zero-based and day 0 rolls back to the previous month's last day, so
			// the stored 1-based month lands on the last day of that same month.
			Date date = new Date(Integer.parseInt(issueBeanFirst.getYear()), 
					Integer.parseInt(issueBeanFirst.getMonth()), 0);
			startDate = UtilsFunctions.getVolumeDateFormat(date);

			IssueBean issueBeanLast = issueBeanList.get(issueBeanList.size() -1);
			Date date1 = new Date(Integer.parseInt(issueBeanLast.getYear()), 
					Integer.parseInt(issueBeanLast.getMonth()), 0);
			endDate = UtilsFunctions.getVolumeDateFormat(date1);
			// The last issue's date is written first and the first issue's date second.
			builder2.append(endDate).append(" - ").append(startDate).append(")");			

		}else {
			builder2.append("00/00").append(" - ").append("00/00").append(")");
		}
		txtVolumeDateRange.setText(builder2);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
}
