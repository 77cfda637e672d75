/*
 * Shows a splash screen while a background task reads the login flag from an XML resource and
 * waits 1.5 seconds. It then opens the journal list when the metadata holds more than one journal,
 * or the home screen with the single journal. The task starts once in onPostCreate and is
 * cancelled on Back or destroy.
 */
package com.brironix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brironix.ncc.R;

import java.util.List;

import springer.journal.beans.AppMetadataBean;
import springer.journal.beans.AuthenticationBean;
import springer.journal.beans.JournalMatadataBean;
import springer.journal.parsers.AuthXmlParser;

/**
 * Splash Activity shown while the app starts. It reads whether login is
 * supported and then opens the journal list or the home screen.
 * 
 */

public class SplashActivity extends FragmentActivity {
    
    private AsyncTask<Void, Void, Void> mWaitThread = null;
    /**
     * Static and written on the task's background thread, so other screens read the value the
     * parse left.
     */
    public static boolean isSupportLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The null check keeps a second onPostCreate from starting another task.
        if(mWaitThread == null){
            mWaitThread = new WaitThread(this);
            mWaitThread.execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelWaitThread();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelWaitThread();
    }
    
    private void cancelWaitThread(){
        if (mWaitThread != null) {
            AsyncTask.Status status = mWaitThread.getStatus();
            // cancel(true) interrupts the sleep, and a cancelled task skips onPostExecute, so no
            // screen opens.
            if(status.equals(AsyncTask.Status.RUNNING)||status.equals(AsyncTask.Status.PENDING)){
                mWaitThread.cancel(true);
            }
        }
    }
    
   
    private static class WaitThread extends AsyncTask<Void, Void, Void> {
        private Activity mActivity = null;
        public WaitThread(Activity mActivity){
            this.mActivity = mActivity;
        }
        @Override
        protected Void doInBackground(Void... params) {
        	AuthenticationBean authenticationBean=null;
        	try {
        		
        		authenticationBean = AuthXmlParser.parseAuthXml(mActivity.getResources().getXml(R.xml.springer_auth));
        		isSupportLogin = authenticationBean.isLoginTrue();
        		
            // The wait runs after parsing, so the splash lasts parse time plus 1.5 seconds.
            Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
           
            
            // Skips navigation once the activity is closing.
            if (mActivity != null && !mActivity.isFinishing()) {
                // More than one journal opens the journal list, otherwise the home screen
                AppMetadataBean matadataBean = SpringerApplication.getInstance().getAppMatadataBean();
                List<JournalMatadataBean> jList = matadataBean.getJournalMatadata();
                // The else branch calls get(0), so the journal list must not be empty.
                if(jList.size()>1){
                	Intent intent = new Intent(mActivity.getApplicationContext(), MultiJournalActivity.class);
                	mActivity.startActivity(intent);
                }else{                      
                	Intent intent = new Intent(mActivity.getApplicationContext(), HomeActivity.class);
                	intent.putExtra("isSingleJournal", true);
                	intent.putExtra(BaseActivity.KEY_CURRENT_JOURNAL, jList.get(0));
                	mActivity.startActivity(intent);
                }
            }
        }
    }
}
