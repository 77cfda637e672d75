/*
 * Sets up process-wide state when the app starts. It keeps itself in a static field for
 * getInstance, registers DownloadStatusReciever for five local broadcast actions and configures
 * the image loader. It then parses the constants and about-us XML resources into one
 * AppMetadataBean. setAppMatadataBean stores that bean, raises the multi-journal flag when more
 * than one journal is listed, and initializes GA_EventPoster with the bean's ID, the app name and
 * the package version name. getInstance returns null until onCreate has run.
 */
package com.brironix.ui;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.brironix.ncc.R;

import springer.journal.beans.AboutUsInfoBean;
import springer.journal.beans.AppMetadataBean;
import springer.journal.parsers.AboutUsInfoParser;
import springer.journal.parsers.AppMetadataParser;
import springer.journal.recievers.DownloadStatusReciever;
import springer.journal.utils.ActionConstants;
import springer.journal.utils.GA_EventPoster;

/**
 * This Application class is responsible to create and initialize required
 * Content of App
 * 
 */
public class SpringerApplication extends Application {

    private static SpringerApplication mApplicationInstance = null;
    private LocalBroadcastManager mManager = null;
    private DownloadStatusReciever reciever = null;
   
    @TargetApi(9)
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run later in this method can already use getInstance.
        mApplicationInstance = this;
        
        // Download and PDF status broadcasts
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionConstants.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(ActionConstants.ACTION_DOWNLOAD_START);
        intentFilter.addAction(ActionConstants.ACTION_PDF_DELETE);
        intentFilter.addAction("com.brironix.pdf_viewed_notifier");
        intentFilter.addAction(ActionConstants.ACTION_FILE_DOWNLOADER);
        reciever = new DownloadStatusReciever();
        mManager = LocalBroadcastManager.getInstance(mApplicationInstance);
        // A LocalBroadcastManager registration only receives broadcasts sent inside this process.
        mManager.registerReceiver(reciever, intentFilter);
        // Image loader setup
        initImageLoader(mApplicationInstance);

        XmlResourceParser parser = getResources().getXml(R.xml.springer_constants);
        final AppMetadataBean appMatadataBean = AppMetadataParser
                .parseAppMatadataXML(parser);
        parser = getResources().getXml(R.xml.about_us);
        // The about-us data is attached to the metadata bean before it is stored, so readers of
        // getAppMatadataBean see both.
        AboutUsInfoBean aboutUsInfoBean=new AboutUsInfoParser().parseAboutUsXML(parser);
        appMatadataBean.setAboutUsInfoBean(aboutUsInfoBean);
        setAppMatadataBean(appMatadataBean);
        
        
        
    }

    /**
     * initImageLoader This method is responsible for Initialization of
     * ImageLoader. This method should be called only once.
     * 
     * @param context
     */
    public static void initImageLoader(Context context) {
        // Decoding runs at priority 3 (normal 5 minus 2), newest requests load first under LIFO,
        // and disc cache file names are MD5 hashes of the image URIs.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    private boolean mIsAppMultiJournal = false;
    public boolean isMultiJournal(){
    	return mIsAppMultiJournal;
    }
    public AppMetadataBean getAppMatadataBean() {
        return sAppMatadataBean;
    }

    public void setAppMatadataBean(AppMetadataBean sAppMatadataBean) {
        this.sAppMatadataBean = sAppMatadataBean;
        // The flag is only ever set to true, never reset, by a later call.
        if(sAppMatadataBean.getJournalMatadata().size() > 1){
        	mIsAppMultiJournal = true;
        }
        try {
            // If the package lookup fails, the trace is printed and GA_EventPoster is not
            // initialized.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            GA_EventPoster.init(mApplicationInstance, sAppMatadataBean.getGaID(),
                    getString(R.string.app_name), pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private AppMetadataBean sAppMatadataBean = null;

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Undoes the registration made in onCreate.
        mManager.unregisterReceiver(reciever);
        
    }

    public static  SpringerApplication getInstance() {
        return mApplicationInstance;
    }
    

}
