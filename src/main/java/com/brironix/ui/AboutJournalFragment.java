/*
 * Builds an About screen from the app-wide about-us metadata and the host activity's current
 * journal. After the activity is created it finds three containers and fills them: a publisher row
 * built from the journal's publisher data, the description block for the matching journal (or for
 * every journal when there is no current journal), and one row for each society flagged for
 * inclusion. Each row is inflated from a tablet layout with flowing text or from a phone layout,
 * depending on the screen, and then goes through addSocietyView, which wires the logo and the
 * social icons. A logo click is handled by this fragment's onClick and a social icon click by the
 * inner listener; both open the stored URL with an ACTION_VIEW intent started from the host
 * activity.
 */
package com.brironix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brironix.ncc.R;

import java.util.List;

import springer.journal.beans.AboutTitleDescBean;
import springer.journal.beans.AboutUsInfoBean;
import springer.journal.beans.JournalMatadataBean;
import springer.journal.beans.PublisherBean;
import springer.journal.beans.SocietyInfoBean;
import springer.journal.utils.HTMLTagHandler;
import springer.journal.utils.UIUtils;
import springer.journal.view.FlowTextView;

/**
 * The fragment is its own click listener, but only for society and publisher logo images; the
 * Facebook and Twitter icons get separate UrlLinkClickListener instances.
 */
public class AboutJournalFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout mJournalContainer  = null;
    private TextView     mTxtSocietyPubBy   = null;
    private TextView     mLogoTitle         = null;
    private LinearLayout mSocietyContainer  = null;
    private LinearLayout mPublisherContainer= null;
    
    /**
     * Created fresh in each onActivityCreated call and shared by every Html.fromHtml call in this
     * fragment, so all titles and descriptions are parsed with the same custom tag handling.
     */
    private HTMLTagHandler mHtmlTagHandler  = null;
    private AboutUsInfoBean mAboutUsInfoBean = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us_journal, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up here rather than in onCreateView because getView() and
        // mActivityInstance are both needed together.
        super.onActivityCreated(savedInstanceState);
        
        // Rows are inflated from the host activity's context held in mActivityInstance, which must
        // be set before this runs.
        LayoutInflater inflater = LayoutInflater.from(mActivityInstance);
        View view = getView();
        
        mHtmlTagHandler = new HTMLTagHandler();
        
        mJournalContainer  = (LinearLayout) view.findViewById(R.id.journalcontainer);
        mTxtSocietyPubBy    = (TextView) view.findViewById(R.id.txt_publish_by);
        mLogoTitle          = (TextView) view.findViewById(R.id.txt_springer_logo_title);
        mSocietyContainer   = (LinearLayout) view.findViewById(R.id.societycontainer);
        mPublisherContainer = (LinearLayout) view.findViewById(R.id.publishercontainer);
        
        // The application singleton must already hold parsed metadata; getAboutUsInfoBean() is
        // dereferenced with no null check, and so is the journal list taken from it.
        mAboutUsInfoBean = SpringerApplication.getInstance().getAppMatadataBean().getAboutUsInfoBean();
        
        List<AboutTitleDescBean> journalInfoBeanList = mAboutUsInfoBean.getJournalInfoBeanList();
        List<SocietyInfoBean> societyInfoBeanList = mAboutUsInfoBean.getSocietyInfoBeanList();

        /** Get Current Journal Metadata */
        JournalMatadataBean journalMatadataBean = ((BaseActivity)mActivityInstance).getCurrentJournal();
        if(journalMatadataBean != null) {
            if(journalMatadataBean.getPublisherRelation() != null) {
                /* Setting the value */
                mLogoTitle.setText(journalMatadataBean.getPublisherRelation());
            }
            
            PublisherBean publisherBean = journalMatadataBean.getPublisherBean();
            
            if(publisherBean != null) {
                // The publisher is copied into a SocietyInfoBean so that it can reuse the same
                // row-building code as the societies; its row goes into the publisher container,
                // not the society one.
                SocietyInfoBean socBean = new SocietyInfoBean();
                socBean.setWebpageUrl(publisherBean.getWebpageUrl());
                socBean.setDescription(publisherBean.getDesc());
                socBean.setFullName(publisherBean.getTitle());
                socBean.setImageName(publisherBean.getImageName());
                socBean.setFacebookUrl(publisherBean.getFacebookUrl());
                socBean.setTwitterUrl(publisherBean.getTwitterUrl());
                
                // The same screen test is made again for each society below, so publisher and
                // society rows always use the same layout variant.
                if(UIUtils.isHoneycombLargeTablet(mActivityInstance)) {
                    addFloatViewForTablet(mPublisherContainer,inflater,socBean);
                } else {
                    addFloatViewForPhone(mPublisherContainer,inflater,socBean);
                }
            }

            for(int journalPosition = 0;journalPosition < journalInfoBeanList.size();journalPosition++) {
                AboutTitleDescBean jounralInfoBean = journalInfoBeanList.get(journalPosition);
                // Both sides are trimmed and compared case-insensitively, so "Journal X " matches
                // "journal x". The break keeps only the first match, and nothing is added when no
                // title matches.
                if(jounralInfoBean.getTitle().trim().equalsIgnoreCase(journalMatadataBean.getJournalName().trim())) {
                    addJournalTitleDescriptionView(mJournalContainer,jounralInfoBean.getTitle(),jounralInfoBean.getDesc());
                    /* Update the current Journal Information */
                    break;
                }
            }           
        
        } else {
            /* Current Journal is Null, Adding all journal */
            for(int journalPosition = 0;journalPosition < journalInfoBeanList.size();journalPosition++) {
                // With no current journal there is nothing to filter on, so every journal in the
                // list gets its own title and description block, in list order.
                AboutTitleDescBean jounralInfoBean = journalInfoBeanList.get(journalPosition);
                addJournalTitleDescriptionView(mJournalContainer,jounralInfoBean.getTitle(),jounralInfoBean.getDesc());
            }
        }
        
        /* Populating all society Image and Information */
        if(societyInfoBeanList != null) {
            for(SocietyInfoBean societyInfoBean  : societyInfoBeanList) {
                // Only societies with this flag set to 1 are shown. The "published by" label stays
                // in its layout default state unless at least one society passes this test.
                if(societyInfoBean.getIncludeInAbout() == 1) {
                    mTxtSocietyPubBy.setVisibility(View.VISIBLE);
                    /* Add society Information based on the Width of screen */
                    if(UIUtils.isHoneycombLargeTablet(mActivityInstance)) {
                        addFloatViewForTablet(mSocietyContainer,inflater,societyInfoBean);
                    } else {
                        addFloatViewForPhone(mSocietyContainer,inflater,societyInfoBean);
                    }
                }
            }           
        }   

    }

    /**
     * The tablet layout uses FlowTextView, whose colour and text size are set in code here because
     * they are not taken from the layout; the phone layout uses a plain TextView instead.
     */
    private void addFloatViewForTablet(LinearLayout container,LayoutInflater inflater,SocietyInfoBean societyInfoBean) {
        View view = inflater.inflate(R.layout.layout_society_view_tablet, container, false);
        FlowTextView tv = (FlowTextView)view.findViewById(R.id.tv);
        
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(societyInfoBean.getFullName());
        tv.setColor(getResources().getColor(R.color.color_333333));
        tv.setTextSize(getResources().getDimensionPixelSize(R.dimen.about_us_journal_desc_para_size));
        if(societyInfoBean.getDescription()!= null) {
            // A null description leaves the text view empty, but the row itself is still added.
            Spanned spannable = Html.fromHtml(societyInfoBean.getDescription(), null, mHtmlTagHandler);
            tv.setText(spannable);
        }
        
        addSocietyView(container,view,societyInfoBean);     
    }
    
    private void addFloatViewForPhone(LinearLayout container,LayoutInflater inflater,SocietyInfoBean societyInfoBean) {
        
        View view = inflater.inflate(R.layout.layout_society_view_phone, container, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(societyInfoBean.getFullName());
        TextView tv  = (TextView)view.findViewById(R.id.txtSocietyDesc);
        
        if(societyInfoBean.getDescription()!= null) {
            Spanned spannable = Html.fromHtml(societyInfoBean.getDescription(), null, mHtmlTagHandler);
            tv.setText(spannable);
        }           
        addSocietyView(container,view,societyInfoBean);             
    }
    
    /**
     * Shared final step for both layouts. It shows a social icon only when its URL is non-empty,
     * storing the URL in the view tag for the click listener to read, and sets the logo's tag to
     * the webpage URL before appending the row to the container.
     */
    private void addSocietyView(LinearLayout container,View view,SocietyInfoBean societyInfoBean) {
        
        String packageName = mActivityInstance.getPackageName();
        int Id = 0;
        
        ImageView imgSociety   = (ImageView)view.findViewById(R.id.image1);            
        ImageView imgFaceBook  = (ImageView)view.findViewById(R.id.image2);
        ImageView imgTwitter   = (ImageView)view.findViewById(R.id.image3);            
        View separator         = view.findViewById(R.id.separator);
        
        String facebookUrl     = societyInfoBean.getFacebookUrl();
        String twitterUrl      = societyInfoBean.getTwitterUrl();
        String imageName       = societyInfoBean.getImageName();
        
        if(facebookUrl != null && facebookUrl.length() > 0) {
            imgFaceBook.setVisibility(View.VISIBLE);
            imgFaceBook.setTag(facebookUrl);
            imgFaceBook.setOnClickListener(new UrlLinkClickListener());         
        } else {
            imgFaceBook.setVisibility(View.GONE);
            imgFaceBook.setOnClickListener(null);
        }
        
         if(twitterUrl != null && twitterUrl.length() > 0) {
             imgTwitter.setVisibility(View.VISIBLE);
             imgTwitter.setTag(twitterUrl);
             // The separator is tied to the Twitter icon's visibility, not to Facebook's.
             separator.setVisibility(View.VISIBLE);
             imgTwitter.setOnClickListener(new UrlLinkClickListener());         
         } else {
             imgTwitter.setVisibility(View.GONE);
             separator.setVisibility(View.GONE);
             imgTwitter.setOnClickListener(null);
         }         
                 
        // The whole social button area is hidden only when both URLs are null; an empty string
        // hides just that one icon through the checks above.
        if(facebookUrl == null && twitterUrl == null) {
            view.findViewById(R.id.socialBtnContainer).setVisibility(View.GONE);
        }
                    
        // Load image
        if (imageName != null) {
            // The image name is turned into a drawable resource name by trimming and dropping
            // ".png", so " logo.png " looks up the drawable named "logo" in the host activity's
            // package.
            Id = getResources().getIdentifier(imageName.trim()
                    .replace(".png", ""), "drawable", packageName);
            imgSociety.setImageResource(Id);
        }
        
        imgSociety.setTag(societyInfoBean.getWebpageUrl());
        // Routes logo taps to this fragment's onClick, which matches on the image1 id.
        imgSociety.setOnClickListener(this);
                 
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(view, params);
        view.invalidate();           
    }
    
    /**
     * Title and description are both parsed as HTML. The title view's tag is "textView" plus the
     * raw title string, which gives each journal block a tag that can be searched for.
     */
    private void addJournalTitleDescriptionView(ViewGroup container,String tilte,String desciption) {
       View descriptionLayout = LayoutInflater.from(mActivityInstance).inflate(
               R.layout.layout_about_us_description, container, false);
       TextView title       = (TextView) descriptionLayout.findViewById(R.id.title);
       TextView description = (TextView) descriptionLayout.findViewById(R.id.description);
       title.setText(Html.fromHtml(tilte, null,
               mHtmlTagHandler));
       title.setTag("textView"+tilte);
       description.setText(Html.fromHtml(desciption, null,
               mHtmlTagHandler));

        container.addView(descriptionLayout);       
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
    }
    
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 1.5 gives
     * 15.5, which becomes 15, and 7 dp at density 2.0 gives 14.5, which becomes 14.
     */
    public int convertDpToPx(int input) {
        
        float scale = getResources().getDisplayMetrics().density;
        return (int) (input * scale + 0.5f);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.image1:
            // The tag is set from getWebpageUrl(), so it may be null; the instanceof test and the
            // blank check mean no intent is started without a usable URL.
            if(view.getTag() instanceof String) {
                String url = (String)view.getTag();
                if ((url != null) && (url.trim().length() > 0)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The data is given an explicit "text/html" type together with the URI, so the
                    // system looks for an activity that can view HTML.
                    intent.setDataAndType(Uri.parse(url), "text/html");
                    mActivityInstance.startActivityForResult(intent, 0);
                }
            }
        default:
            break;
        }
    }
    
    /**
     * Reads the URL stored in the icon's tag by addSocietyView. Any exception while parsing the
     * URL or starting the activity is printed and dropped, so a bad link does not crash the
     * screen.
     */
    private class UrlLinkClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            String url = (String)view.getTag();
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mActivityInstance.startActivityForResult(browserIntent,0);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }   
    }
}
