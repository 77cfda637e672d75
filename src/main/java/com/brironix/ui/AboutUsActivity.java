/*
 * Hosts the About screen fragments, lets large tablets rotate with the sensor, opens the sliding
 * pane when the layout has one, passes newly received journal content to the info fragment, and
 * posts analytics events.
 */
package com.brironix.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;

import com.actionbarsherlock.view.Menu;
import com.brironix.ncc.R;

import springer.journal.beans.VolumeContentBean;
import springer.journal.utils.FlurryEventPoster;
import springer.journal.utils.GA_EventPoster;
import springer.journal.utils.UIUtils;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        if(UIUtils.isHoneycombLargeTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        
        setContentView(R.layout.activity_about_us_layout);
         initCommonViews();
         
        SlidingPaneLayout slidingPaneLayout = (SlidingPaneLayout) findViewById(R.id.sliding_pane_layout);
        if(slidingPaneLayout != null) {
            // The sliding pane is present only in some layout variants, so the null check lets the
            // same code run on both.
            slidingPaneLayout.openPane();
        }
    }
    
    @Override
    protected void onReceiveJournalContent(String journalId,
            VolumeContentBean contentBean) {
        super.onReceiveJournalContent(journalId, contentBean);
        
        AboutJournalInfoFragment aJournalInfo = (AboutJournalInfoFragment) getSupportFragmentManager().findFragmentById(R.id.about_us_journal_info_fragment);
        
        if(aJournalInfo != null) {
            // The fragment is found by its layout id, and content is passed on only when that
            // fragment is present in the current layout.
            aJournalInfo.updateViews(contentBean);
        }       
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        /* Google Analytics */
        GA_EventPoster.sendView("About Us");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        /* Google Analytics */
        GA_EventPoster.aboutVisited(mActivityVisibleTime);

        /* Flurry Analytics */
        FlurryEventPoster.aboutUsVisited(mActivityVisibleTime);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.download_menu_item, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
