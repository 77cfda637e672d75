package com.brironix.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.brironix.ncc.R;
import com.brironix.ui.phone.LoginActivity;

import java.util.List;

import springer.journal.adapter.MultijournalListAdapter;
import springer.journal.beans.AppMetadataBean;
import springer.journal.beans.JournalMatadataBean;
import springer.journal.beans.PublisherBean;
import springer.journal.beans.SocietyInfoBean;
import springer.journal.utils.UIUtils;

/**
*
* MultiJournalActivity - display the list view of journals.
*/
public class MultiJournalActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * The TAG. 
	 */
	public static final String TAG  =   "MultiJournalActivity";
	
	/**
	 * The adapter. The adapter which will be bound to the ListView.
	 */
	private MultijournalListAdapter mAdapter;

	/**
	 * The List view. The list view field which will contain the adapter.
	 */
	private ListView mListView;


	/**
	 * The multijournal list. The list which will be bound to the adapter.
	 */
	private List<JournalMatadataBean> mMultijournalList;

	/**
	 * Number of cluster images per row. It is also the weight sum of each row, and each image has
	 * a weight of 1.
	 */
	private static int COL_COUNT = 3;

	/** {@inheritDoc} */
	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		setContentView(R.layout.activity_multijournal_layout);
		// let the sensor decide the orientation on large tablets
		if(UIUtils.isHoneycombLargeTablet(getApplicationContext())){
			// Large tablets follow the sensor. Other devices keep the orientation set elsewhere.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}	
		// get the journal list from the AppMatadataBean in application scope.
		mMultijournalList = ((SpringerApplication)getApplication()).getAppMatadataBean().getJournalMatadata();
		//enabling of ActionBar item
		getSupportActionBar().setHomeButtonEnabled(false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		mListView = (ListView) findViewById(R.id.multijournal_list);
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// The adapter shares the application-scoped journal list, so that list must be loaded
		// before this screen starts.
		mAdapter = new MultijournalListAdapter(mMultijournalList, this,getImageDisplayOptions());
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(this);
		// notifying the data changes to the adapter
		mAdapter.notifyDataSetChanged();	
		initCommonViews();
	
		// The cluster container exists only in some layouts, so a null result means no society or
		// publisher images.
		LinearLayout clusterContainer = (LinearLayout)findViewById(R.id.clusterContainer);
		if( clusterContainer != null){
			addClusterViews(clusterContainer);
		}

	}

	/**
	 * Adds the society and publisher images in rows of COL_COUNT.
	 *
	 * @param clusterContainer container the image rows are added to
	 */
	private void addClusterViews(LinearLayout clusterContainer) {
		// Lays out society images followed by one publisher image, in rows of COL_COUNT. For
		// example, 4 societies give rows of 3 and 2, with the publisher in the second row.
		LinearLayout	currentLayout		=	createNewHoriContainer();

		LinearLayout.LayoutParams cparams = new LinearLayout.LayoutParams(
				GridView.LayoutParams	.WRAP_CONTENT,
				GridView.LayoutParams.WRAP_CONTENT);
		clusterContainer.addView(currentLayout,cparams);

		int	w,h;
		w = getResources().getDimensionPixelSize(R.dimen.cluster_image_width);
		h = getResources().getDimensionPixelSize(R.dimen.cluster_image_height);

		LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(
				w,h);
		imageparams.weight = 1;
		imageparams.bottomMargin= 10;
		imageparams.topMargin= 10;
		imageparams.leftMargin= 10;
		imageparams.rightMargin= 10;

		AppMetadataBean		appMetadataBean			=		((SpringerApplication)getApplication()).getAppMatadataBean();
		List<SocietyInfoBean> societyList = appMetadataBean.getAboutUsInfoBean().getSocietyInfoBeanList();

		// The count starts from the empty first row, so it begins at 0.
		int	viewCount		=		currentLayout.getChildCount();
		// Add society related images
		for( int i=0;i < societyList.size();i++ ){
			SocietyInfoBean societyInfoBean		=	societyList.get(i);	


			ImageView imageView = new ImageView(this);

			String imgName = societyInfoBean.getImageName();
			if( imgName != null && !imgName.trim().equals(""))  {
				// An image name such as "logo.png" becomes "logo" for the drawable lookup. An
				// unknown name resolves to id 0.
				imgName  = imgName.trim().replace(".png","");
				int resourceId= getResources().getIdentifier(imgName, "drawable", getPackageName());
				imageView.setImageResource(resourceId);
			}

			// When the row is full, the image starts a new row. The count resets and then
			// increments to 1 for the image just placed.
			if(viewCount > 0 && viewCount % COL_COUNT == 0){
				// if current view count is equals to COL_COUNT then create new Linear Layout and add 
				LinearLayout innerLayout			=		createNewHoriContainer();
				innerLayout.addView(imageView,imageparams);

				LinearLayout.LayoutParams innerLParams = new LinearLayout.LayoutParams(
						GridView.LayoutParams.WRAP_CONTENT,
						GridView.LayoutParams.WRAP_CONTENT);

				clusterContainer.addView(innerLayout, innerLParams);
				currentLayout				=	innerLayout;
				viewCount					=	0;
			}else {
				currentLayout.addView(imageView,imageparams);
			}
			viewCount++;
		}

		// Add publisher related images 
		PublisherBean publisherInfoBean = appMetadataBean.getAboutUsInfoBean().getPublisher(); 
		ImageView imageView = new ImageView(this);

		String imgName = publisherInfoBean.getImageName();
		if( imgName != null && !imgName.trim().equals(""))  {
			imgName  = imgName.trim().replace(".png", "");
			int resourceId= getResources().getIdentifier(imgName, "drawable", getPackageName());
			imageView.setImageResource(resourceId);
		}

		// The publisher opens a new row only when the current row already holds COL_COUNT images.
		if( viewCount >= COL_COUNT ){
			LinearLayout innerLayout			=		createNewHoriContainer();
			innerLayout.addView(imageView,imageparams);

			LinearLayout.LayoutParams innerLParams = new LinearLayout.LayoutParams(
					GridView.LayoutParams	.MATCH_PARENT,
					GridView.LayoutParams.WRAP_CONTENT);

			clusterContainer.addView(innerLayout, innerLParams);
		}
		else{
			currentLayout.addView(imageView,imageparams);
		}	
	}

	private LinearLayout createNewHoriContainer() {
		LinearLayout innerLayout			=	new	LinearLayout(this);
		innerLayout.setWeightSum(COL_COUNT);
		innerLayout.setGravity(Gravity.CENTER);
		innerLayout.setOrientation(LinearLayout.HORIZONTAL);
		return innerLayout;
	}

	/** {@inheritDoc}* */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/** {@inheritDoc}* */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {

		// The selected journal goes to HomeActivity as the "current_journal" extra.
		Intent	intent = new Intent(this, HomeActivity.class);
		intent.putExtra(KEY_CURRENT_JOURNAL, mAdapter.getItem(position));
		startActivity(intent);
	}
	
	/** {@inheritDoc}* */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.download_menu_item,menu);

		// check if support login should be displayed 
		SpringerApplication application = SpringerApplication.getInstance();
		List<JournalMatadataBean> jList = application.getAppMatadataBean().getJournalMatadata();
		for(JournalMatadataBean bean : jList){
			// The check uses a static flag, not the bean, so the menu is added once if the flag is
			// set and the list is non-empty.
			if(SplashActivity.isSupportLogin){
				getSupportMenuInflater().inflate(R.menu.authentication_menu, menu);
				break;
			}
		}
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * called when menu item selected.
	 * 
	 *  @param item	MenuItem (which ever item been clicked)
	 */
	@SuppressLint("CommitTransaction")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_auth:
			// if device is tablet then display dialog fragment
			if(UIUtils.isHoneycombLargeTablet(this)){
				// add authentication fragment to the activity
				LoginAuthTabletDialogFragment authDialogFragment = LoginAuthTabletDialogFragment.getInstance(null);	
				authDialogFragment.show(getSupportFragmentManager(),LoginAuthTabletDialogFragment.TAG,true); 
			}else{
				Intent intent  = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// get display options
	public DisplayImageOptions getImageDisplayOptions(){
		DisplayImageOptions options;
		// Images are cached in memory and on disk. RGB_565 uses half the memory of ARGB_8888 but
		// drops alpha.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();	
		return options;
	}	

}
