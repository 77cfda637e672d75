/*
 * Shows the current journal's title, volume coverage, print and online ISSNs, and publisher. The
 * content bean is taken from the host activity in onCreate and applied once the views are found in
 * onActivityCreated; the host can push newer content later through updateViews, which replaces the
 * stored bean. The bean is written under "data" when instance state is saved.
 */
package com.brironix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brironix.ncc.R;

import java.io.File;

import springer.journal.beans.VolumeContentBean;

public class AboutJournalInfoFragment extends BaseFragment {

    private TextView mTxtJournalTitle = null;
    private TextView mTxtCoverage     = null;
    private TextView mTxtIssn         = null;
    private TextView mTxtPublisher    = null;
    
    private VolumeContentBean mVolumeContentBean = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null if the host has no content yet; onActivityCreated then leaves the views
        // untouched until updateViews is called.
        mVolumeContentBean = ((BaseActivity)mActivityInstance).getVolumeContentForCurrentJournal();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us_journal_info,container,false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        mTxtJournalTitle = (TextView)view.findViewById(R.id.about_us_info_title_desc);
        mTxtCoverage     = (TextView)view.findViewById(R.id.about_us_info_coverage_desc);
        mTxtIssn         = (TextView)view.findViewById(R.id.about_us_issn_desc);
        mTxtPublisher    = (TextView)view.findViewById(R.id.about_us_pub_desc);
        if(mVolumeContentBean != null) {
            updateViews(mVolumeContentBean);
        }
        
    }
    
    /**
     * Must run only after onActivityCreated has looked up the text views, because it writes to
     * them directly. The bean's journal title must also be non-null, since it is trimmed.
     */
    public void updateViews(VolumeContentBean bean) {
        
        mVolumeContentBean = bean;
        //Journal name
        mTxtJournalTitle.setText(mVolumeContentBean.getmJournalTitle().trim());
   
        //Volume Coverage 
        StringBuilder stringBuilder = new StringBuilder();
        String firstVoulmeId = mVolumeContentBean.getmFirstVolumeId();
        String startYear     = mVolumeContentBean.getmStartYear();
        String EndVolumeId   = mVolumeContentBean.getmEndVolumeId();
        String EndYear       = mVolumeContentBean.getmEndYear();
        
        // When all four coverage parts are null, empty strings are used in their place, so the
        // label keeps the "Volume … - Volume …" shape with no numbers or years.
        if(firstVoulmeId == null && startYear == null && EndVolumeId == null && EndYear == null) {
            stringBuilder.append("Volume ").append("").append(" ").append(File.separator).append("").append(" - ")
            .append("Volume ").append("").append(" ").append(File.separator).append("");

            mTxtCoverage.setText(stringBuilder.toString());
        } else {
            stringBuilder.append("Volume ").append(firstVoulmeId).append(" ").append(File.separator).append(startYear).append(" - ")
            .append("Volume ").append(EndVolumeId).append(" ").append(File.separator).append(EndYear);

            mTxtCoverage.setText(stringBuilder.toString());
        } 
        
        //Print and electronics ISSN numbers
        String issnNumber = mVolumeContentBean.getmPrintIssn();
        String electronicsNumber = mVolumeContentBean.getElectronicIssn();
        StringBuilder builder = new StringBuilder();
        // A print ISSN of 1234-5678 and an online ISSN of 8765-4321 give "1234-5678 (Print)
        // 8765-4321 (Online)"; with neither, the view is set to an empty string.
        if(issnNumber != null && issnNumber.length() > 0) {
            builder.append(issnNumber).append(" (Print)");
        }    
        if(electronicsNumber != null && electronicsNumber.length() > 0) {
            if(issnNumber != null) {
                builder.append(" ");
            }
            builder.append(electronicsNumber).append(" (Online)");
        }
        mTxtIssn.setText(builder.toString());

        //Publisher infomation
        mTxtPublisher.setText(mVolumeContentBean.getmPublisherName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", mVolumeContentBean);
    }
    
}
