/*
 * Base activity for the app's screens. It sets up shared services on create, carries the current
 * journal and cached volume content from screen to screen in intent extras, and runs the common
 * search box, menu, download badge and dialogs. Receivers for journal content and download
 * completion are registered in onCreate and removed in onDestroy. The error-dialog receiver is
 * registered only between onResume and onPause. Journal content from JournalContentService reaches
 * JContentReceiver and is stored in the intent's volume bundle, keyed by journal ID. In-app
 * subscription purchase needs initInAppPurchase before launchInAppPurchase, and its result comes
 * back through onActivityResult.
 */
package com.brironix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.brironix.download.DownloadService;
import com.brironix.ncc.R;
import com.brironix.subscription.IabHelper;
import com.brironix.subscription.IabResult;
import com.brironix.subscription.Purchase;
import com.brironix.ui.phone.LoginActivity;
import com.brironix.ui.tablet.MyItemActivity;

import java.util.HashMap;
import java.util.Map;

import springer.journal.async.JournalContentService;
import springer.journal.beans.AppMetadataBean;
import springer.journal.beans.ErrorInfoBean;
import springer.journal.beans.JournalMatadataBean;
import springer.journal.beans.MainBean;
import springer.journal.beans.VideoInfo;
import springer.journal.beans.VolumeContentBean;
import springer.journal.url_generator.beans.MetaDataUrlCreatorBean;
import springer.journal.utils.ActionConstants;
import springer.journal.utils.FlurryEventPoster;
import springer.journal.utils.GA_EventPoster;
import springer.journal.utils.UIUtils;
import springer.journal.utils.UtilsFunctions;
import springer.journal.view.InterceptLinearLayout;
import springer.journal.view.SearchEditText;
import springer.journal.view.TypeFaceButton;

/**
 * The class is its own dialog, search-editor and click listener, so MessageDialogFragment button
 * callbacks and search box events all land in methods of this class.
 */
public abstract class BaseActivity extends SherlockFragmentActivity
        implements BaseFragment.DialogListener, MessageDialogFragment.OnDialogButtonClickListener,
        TextView.OnEditorActionListener, View.OnClickListener, ActionConstants {

    /**
     * Managed-dialog ID that showErrorDialog passes to showDialog and that onCreateDialog matches
     * to build the error alert.
     */
    private static final int ERROR_DIALOG = 100;
    /**
     * Used both as the log tag and as the fragment tag of every MessageDialogFragment shown here,
     * so the lookups by TAG find whichever message dialog is currently attached.
     */
    private static final String TAG = "showDialogType";
    /**
     * Extra key for the parcelable JournalMatadataBean. The startActivity override copies it into
     * every launched intent so the current journal follows the user across screens.
     */
    public static final String KEY_CURRENT_JOURNAL = "current_journal";
    /**
     * Extra key for a Bundle that maps each journal ID to its VolumeContentBean, filled by
     * onReceiveJournalContent.
     */
    public static final String KEY_VOL_BUNDLE = "vol_bundle";
    private SearchEditText mEditSearch = null;
    private TypeFaceButton mBtnDone = null;
    private TypeFaceButton mBtnAdvance = null;
    protected InputMethodManager mInputMethodManager = null;
    protected ViewGroup mSearchBox = null;
    protected InterceptLinearLayout mInterceptLinearLayout = null;
    /**
     * Set once in onCreate and used for every register and unregister call below, so it must exist
     * before registerReceivers runs.
     */
    public LocalBroadcastManager mManager = null;
    private Menu mOptionsMenu = null;
    private Animation mSearchFadeIn = null;
    private Animation mSearchFadeOut = null;
    /**
     * App-wide metadata taken from the application in onCreate. It supplies the in-app key, the
     * Flurry ID and the subscription product ID.
     */
    protected AppMetadataBean sAppMetadataBean = null;
    private JContentReceiver mContentReceiver = null;
    /**
     * These two are static, so the last opened PDF or video is shared by all instances, while the
     * start time below belongs to each activity.
     */
    private static String mLastOpenedPdfDoi = null;
    private static VideoInfo mLastOpenedVideo = null;
    /**
     * Start time set by setLastOpenedPdfDoi or setLastOpenedVideo. For example, a set at 10000 ms
     * and a result at 70000 ms reports 60000 ms viewed.
     */
    private long mVideoPdfViewStartTime = 0;
    public static final int PDF_VIEW_REQUEST_CODE = 1330;
    public static final int VIDEO_VIEW_REQUEST_CODE = 1334;
    public static final int INAPP_REQUEST_CODE = 1001;
    /**
     * Holds the start timestamp between onStart and onStop, then becomes a duration. For example,
     * a start at 5000 and a stop at 65000 leaves 60000.
     */
    protected long mActivityVisibleTime = 0;
    /**
     * Only initCommonViews sets this to true. It guards the search-view calls in onPostCreate and
     * onResume, because those view fields stay null on screens that never call it.
     */
    private boolean mSupportSearchFunc = false;
    /**
     * Created lazily by initInAppPurchase. While it is null, onActivityResult ignores in-app
     * results.
     */
    IabHelper mInAppPurchaseHelper = null;
    /**
     * Read from app metadata in onCreate and passed to IabHelper to check purchase signatures.
     */
    private String RSABasewKey;
    /**
     * Listens for the download error broadcast only while the activity is resumed.
     */
    private BroadcastReceiver errorDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("RECEIVER", "PDF download failed");
            // Confirmation errors get the two-button dialog, whose OK button leads to login
            // through onDialogButtonClick.
            if (intent.getBooleanExtra("isConfirmationError", false))
                showConfirmationDialog(intent.getStringExtra("title"), intent.getStringExtra("message"));
            else {
                FragmentManager manager = getSupportFragmentManager();
                MessageDialogFragment fragment = (MessageDialogFragment) manager.findFragmentByTag(TAG);
                // If a message dialog under TAG is already attached, this broadcast removes it
                // instead of showing a second one. A new alert is built from the extras only when
                // none is attached.
                if (fragment != null && fragment.isAdded()) {
                    manager.beginTransaction().remove(fragment).commit();
                } else {
                    showAlertDialog("Alert", intent.getStringExtra("title"),
                            intent.getStringExtra("message"));
                }
            }
        }
    };

    /**
     * Handles completion broadcasts for both article and video downloads and keeps the download
     * badge count in step.
     */
    private BroadcastReceiver reciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_DOWNLOAD_COMPLETE)) {
                // A missing flag defaults to false, so only an explicit success records the
                // download.
                boolean status = intent.getBooleanExtra("isSuccess", false);
                if (status) {
                    String doi = intent.getStringExtra("doi");
                    Log.v("RANDOM", "Article download doi " + doi);
                    // The download is recorded in preferences first, then the badge is redrawn
                    // with the count that incrementDownloadCount returns.
                    UtilsFunctions.addDownloadToPreference(context, doi);
                    setRefreshActionButtonCompatState(UtilsFunctions.incrementDownloadCount(BaseActivity.this,
                            doi));
                }

            } else if (action.equals(ACTION_FILE_DOWNLOADER)) {
                int status = intent.getIntExtra("download_status", -1);
                String video_name = intent.getStringExtra("file_name");
                // Only the complete status acts here; other statuses are ignored.
                if (status == DownloadService.DOWNLOAD_COMPLETE) {
                    Toast.makeText(getApplicationContext(), R.string.download_complete_message,
                            Toast.LENGTH_SHORT).show();
                    UtilsFunctions.addDownloadToPreference(context, video_name);
                    setRefreshActionButtonCompatState(UtilsFunctions.incrementDownloadCount(BaseActivity.this,
                            video_name));
                }
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order here matters. mManager must be set before registerReceivers uses it, and
        // sAppMetadataBean is dereferenced right away, so application metadata must be loaded
        // before any subclass is created.
        super.onCreate(savedInstanceState);
        // Get common services
        if (mManager == null) {
            mManager = LocalBroadcastManager.getInstance(getApplicationContext());
        }
        // Enable action bar home button as action, instead of on corner of the
        // screen
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);

        sAppMetadataBean = SpringerApplication.getInstance().getAppMatadataBean();
        if (RSABasewKey == null)
            RSABasewKey = sAppMetadataBean.getInAppRSAKey();
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Paired with unregisterReceiver in onDestroy, so these receivers stay active while the
        // activity is stopped.
        registerReceivers();

        // Both fades are loaded once and reused each time the search menu item toggles the box.
        mSearchFadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        mSearchFadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    /**
     * Asks JournalContentService for the current journal's content. The result comes back later as
     * a broadcast to JContentReceiver. getCurrentJournal must not be null here, since its ID is
     * read directly.
     */
    protected void getJournalContent() {
        Intent intent = new Intent(getApplicationContext(), JournalContentService.class);
        intent.putExtra(JournalContentService.KEY_JOURNAL_ID, getCurrentJournal().getJournalID());
        startService(intent);
    }

    /**
     * Every launch from this activity, including goHome, the menu items and search, goes through
     * here. The target inherits the current journal unless the caller already set one.
     */
    @Override
    public void startActivity(Intent i) {
        JournalMatadataBean bean = getIntent().getParcelableExtra(KEY_CURRENT_JOURNAL);
        if (bean != null && !i.hasExtra(KEY_CURRENT_JOURNAL)) {
            i.putExtra(KEY_CURRENT_JOURNAL, bean);
        }

        Bundle bundle = getIntent().getBundleExtra(KEY_VOL_BUNDLE);
        // The volume bundle is always copied. When this activity has none, the extra is set to
        // null and replaces any bundle the caller put in.
        i.putExtra(KEY_VOL_BUNDLE, bundle);

        super.startActivity(i);
    }

    public JournalMatadataBean getCurrentJournal() {
        JournalMatadataBean bean = getIntent().getParcelableExtra(KEY_CURRENT_JOURNAL);
        return bean;
    }

    /**
     * Returns null when the journal extra, the volume bundle or the entry for the journal ID is
     * missing.
     */
    public VolumeContentBean getVolumeContentForCurrentJournal() {

        JournalMatadataBean bean = getIntent().getParcelableExtra(KEY_CURRENT_JOURNAL);
        VolumeContentBean contentBean = null;
        if (bean != null) {
            Bundle bundle = getIntent().getBundleExtra(KEY_VOL_BUNDLE);
            if (bundle != null) {
                contentBean = bundle.getParcelable(bean.getJournalID());
            }
        }
        return contentBean;
    }

    /**
     * Must run after the subclass sets a layout that contains all four IDs, because each view is
     * dereferenced at once. Calling it also turns on the search handling in onPostCreate, onResume
     * and the menu.
     */
    protected void initCommonViews() {

        mSupportSearchFunc = true;
        mSearchBox = (ViewGroup) findViewById(R.id.top_search_box);
        mBtnDone = (TypeFaceButton) findViewById(R.id.btnDone);
        mBtnAdvance = (TypeFaceButton) findViewById(R.id.btnAdvSearch);
        mEditSearch = (SearchEditText) findViewById(R.id.search_edit_text_cont);

        mEditSearch.setOnEditorActionListener(this);
        mBtnDone.setOnClickListener(this);
        mBtnAdvance.setOnClickListener(this);

        // Moving focus to the advanced button leaves the search field unfocused when the screen
        // opens, so the Advanced button shows rather than Done.
        mBtnAdvance.requestFocus();
        mEditSearch.clearFocus();

        mEditSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the field is being edited, Done replaces Advanced; losing focus swaps them
                // back.
                if (hasFocus) {
                    mBtnAdvance.setVisibility(View.GONE);
                    mBtnDone.setVisibility(View.VISIBLE);
                } else {
                    mBtnAdvance.setVisibility(View.VISIBLE);
                    mBtnDone.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Records the DOI and restarts the shared view timer that onActivityResult reads for
     * PDF_VIEW_REQUEST_CODE.
     */
    public void setLastOpenedPdfDoi(String mDoi) {
        mLastOpenedPdfDoi = mDoi;
        mVideoPdfViewStartTime = System.currentTimeMillis();
    }

    /**
     * Same as setLastOpenedPdfDoi, but for video, read back under VIDEO_VIEW_REQUEST_CODE.
     */
    public void setLastOpenedVideo(VideoInfo videoInfo) {
        mLastOpenedVideo = videoInfo;
        mVideoPdfViewStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Repeats the focus reset from initCommonViews once creation and state restore have
        // finished.
        if (mSupportSearchFunc) {
            mBtnAdvance.requestFocus();
            mEditSearch.clearFocus();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds a fixed key and value so outState always holds at least one entry before the
        // superclass writes its own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSupportSearchFunc) {
            mBtnAdvance.requestFocus();
            mEditSearch.clearFocus();
            // Redraws the badge from the stored unviewed count, which the receivers may have
            // changed while this activity was in the background.
            setRefreshActionButtonCompatState(UtilsFunctions.getUnviewedDownloadCount(this));
        }
        // Registered on resume and removed in onPause, so download error dialogs appear only on
        // the foreground activity.
        IntentFilter intentFilter = new IntentFilter("com.brironix.download_error_notifier");
        mManager.registerReceiver(errorDialogReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mManager.unregisterReceiver(errorDialogReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flurry Session Start
        if (sAppMetadataBean != null) {
            // The session starts only when metadata is present, but onStop ends it either way.
            FlurryAgent.onStartSession(this, sAppMetadataBean.getFlurryId());
        }
        mActivityVisibleTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Flurry Session End
        FlurryAgent.onEndSession(this);
        // Turns the start timestamp into the visible duration; see the field for a worked example.
        mActivityVisibleTime = System.currentTimeMillis() - mActivityVisibleTime;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate our menu from XML
        mOptionsMenu = menu;
        getSupportMenuInflater().inflate(R.menu.default_menu_items, menu);
        setRefreshActionButtonCompatState(UtilsFunctions.getUnviewedDownloadCount(this));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each handled case returns true; unknown items fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                goHome();
                return true;
            case R.id.menu_about_us: {
                Intent intent = new Intent(this, AboutUsActivity.class);
                // REORDER_TO_FRONT brings an existing About screen forward instead of stacking a
                // new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
            return true;
            case R.id.menu_search:
                // mSearchBox is set only by initCommonViews, so this item works only on screens
                // that called it.
                if (mSearchBox.getVisibility() == View.VISIBLE) {
                    // The box is hidden only when the fade-out ends, so it stays visible while it
                    // fades. Setting the listener each time replaces the previous one on the
                    // shared animation.
                    mSearchFadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mSearchBox.setVisibility(View.GONE);
                        }
                    });
                    mSearchBox.startAnimation(mSearchFadeOut);
                } else {
                    mSearchBox.setVisibility(View.VISIBLE);
                    mSearchBox.startAnimation(mSearchFadeIn);
                }
                return true;
            case R.id.menu_download: {
                // The stored count is cleared and the badge hidden before opening the downloads
                // screen, so items counted so far are treated as viewed.
                UtilsFunctions.resetDownloadCount(this);
                setRefreshActionButtonCompatState(0);
                // Extra-large tablets get the tablet MyItemActivity, and everything else the phone
                // one.
                Intent intent = new Intent(this,
                        UIUtils.isXLargeTablet(this) ? MyItemActivity.class
                                : com.brironix.ui.phone.MyItemActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Registers the content receiver and one receiver for both article and video download actions,
     * all on the local manager.
     */
    public void registerReceivers() {
        IntentFilter filter = new IntentFilter("com.brironix.action_jContent");
        // A new JContentReceiver replaces the field each call, and unregisterReceiver removes only
        // the latest one.
        mContentReceiver = new JContentReceiver(this);
        mManager.registerReceiver(mContentReceiver, filter);

        // Article intent
        IntentFilter intentFilter = new IntentFilter(ACTION_DOWNLOAD_COMPLETE);
        // Video intent
        intentFilter.addAction(ACTION_FILE_DOWNLOADER);
        mManager.registerReceiver(reciever, intentFilter);
    }

    /**
     * A no-argument overload, separate from Context.unregisterReceiver(BroadcastReceiver). It
     * removes both receivers added by registerReceivers from the local manager.
     */
    public void unregisterReceiver() {
        mManager.unregisterReceiver(reciever);
        mManager.unregisterReceiver(mContentReceiver);
    }

    /**
     * Inflates a fresh action view on every call and puts it on the download item. Does nothing
     * before the options menu exists or when the menu has no download item.
     */
    public void setRefreshActionButtonCompatState(int downloadCount) {
        if (mOptionsMenu != null) {
            final MenuItem downloadItem = mOptionsMenu.findItem(R.id.menu_download);
            if (downloadItem != null) {
                View view = getLayoutInflater().inflate(R.layout.ic_download_menu, null);
                downloadItem.setActionView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwards clicks on the custom view to onMenuItemSelected so it acts like
                        // tapping the download item itself.
                        onMenuItemSelected(0, downloadItem);
                    }
                });
                TextView increment = (TextView) view.findViewById(R.id.increment);
                ImageView downloadIcon = (ImageView) view.findViewById(R.id.iconDownload);
                // A count of 0 hides the badge with INVISIBLE, which keeps its space in the
                // layout. A count of 3 shows the text "3".
                if (downloadCount == 0) {
                    increment.setVisibility(View.INVISIBLE);
                } else {
                    increment.setVisibility(View.VISIBLE);
                    increment.setText(Integer.toString(downloadCount));
                }
                downloadIcon.setImageLevel(1);
                view.setClickable(true);
            }
        }
    }

    public void goHome() {
        // Go back to the journal list or the journal home with CLEAR_TOP flag
        // to make that activity the root activity in the activity stack.
        Intent intent;
        // && binds tighter than ||. So MultiJournalActivity is chosen when there is no current
        // journal, or when a multi-journal app is already on HomeActivity. For example, a
        // single-journal app with a current journal goes to HomeActivity.
        if (SpringerApplication.getInstance().isMultiJournal() && this instanceof HomeActivity
                || getCurrentJournal() == null) {
            intent = new Intent(this, MultiJournalActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        // CLEAR_TOP removes the activities above the target, so it becomes the top of the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // The custom home transition is applied only before Honeycomb.
        if (!UIUtils.isHoneycomb()) {
            // Override default app transition animation.
            overridePendingTransition(R.anim.home_enter, R.anim.home_exit);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the receiver registrations made in onCreate, which also releases the activity
        // reference held by JContentReceiver.
        unregisterReceiver();
    }

    public void openActivityOrFragment(Intent intent) {
        startActivity(intent);
    }

    /**
     * Packs an intent into fragment arguments: the data URI goes under "_uri" and all extras are
     * copied. A null intent gives an empty bundle.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    /**
     * The inverse of intentToFragmentArguments. It restores "_uri" as the data, copies the other
     * entries as extras, then drops "_uri" from them. A null bundle gives an empty intent.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }

        final Uri data = arguments.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }

        intent.putExtras(arguments);
        intent.removeExtra("_uri");
        return intent;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // args carries a string resource ID and a flag. OK then either finishes the activity or
        // just dismisses the dialog.
        if (id == ERROR_DIALOG) {
            int message = args.getInt("message");
            final boolean finishActivity = args.getBoolean("finishActivity");

            return new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (finishActivity) {
                                        finish();
                                    } else {
                                        dialog.dismiss();
                                    }

                                }
                            }).create();
        } else {
            // Other IDs go to the one-argument superclass method, so their args are not passed on.
            return super.onCreateDialog(id);
        }
    }

    @Override
    public void showErrorDialog(int message, boolean finishActivity) {
        Bundle args = new Bundle();
        args.putInt("message", message);
        args.putBoolean("finishActivity", finishActivity);
        showDialog(ERROR_DIALOG, args);
    }

    protected void performSearch(String queryString) {
        Map<String, String> qAttributes = new HashMap<String, String>();
        // An empty query does nothing. Callers pass trimmed text, so whitespace alone never gets
        // here either.
        if (queryString.length() > 0) {
            // Spaces are encoded by hand. For example, "heart failure" is stored as
            // "heart%20failure" under the key "empty", while the raw text goes out as
            // search_keyword.
            qAttributes.put("empty", queryString.replace(" ", "%20"));
            MetaDataUrlCreatorBean metaDataUrlCreatorBean = new MetaDataUrlCreatorBean();
            // With no current journal, no journal ID is set on the search bean.
            if (getCurrentJournal() != null) {
                metaDataUrlCreatorBean
                        .setJournalId(getCurrentJournal().getJournalID());
            }
            metaDataUrlCreatorBean.setqConstants(qAttributes);
            Intent searchIntent = new Intent(this, SearchResultActivity.class);
            Bundle data = new Bundle();
            data.putParcelable("search_info", metaDataUrlCreatorBean);
            searchIntent.putExtra("bundle", data);
            searchIntent.putExtra("search_type", "basic_search");
            searchIntent.putExtra("search_keyword",
                    queryString);
            searchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(searchIntent);

            // post search event to GA
            GA_EventPoster.reportSearchEvent(queryString);

            // post key words to flurry
            Map<String, String> params = new HashMap<String, String>();
            params.put("Search Term", queryString);
            FlurryEventPoster.reportSearchEvent(params);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Done searches the trimmed text and hides the keyboard only when the text is
            // non-empty.
            case R.id.btnDone: {
                String text = mEditSearch.getText().toString().trim();
                if (text.trim().length() != 0) {
                    // Hide the Keyboard
                    mInputMethodManager.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
                    performSearch(text);
                }
            }
            break;
            case R.id.btnAdvSearch: {
                // Hide the Keyboard
                mInputMethodManager.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
                // UIUtils decides which advanced-search activity class to open.
                Intent intent = new Intent(this, UIUtils.getAdvanceSearchActivityClass(this));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
            break;
            default:
                break;
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // The search action is reported as handled even when the field is empty. Any other action
        // returns false for default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Trigger Search Event
            String text = mEditSearch.getText().toString().trim();
            if (text.trim().length() != 0) {
                // Hide the Keyboard
                mInputMethodManager.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
                performSearch(text);
            }
            handled = true;
        }

        return handled;
    }

    /**
     * These overloads resolve string resources and pass them to the string version.
     */
    public void showAlertDialog(int title, int message) {
        showAlertDialog(TAG, getString(title), getString(message));
    }

    public void showAlertDialog(String tag, int title, int message) {
        showAlertDialog(tag, getString(title), getString(message));
    }

    /**
     * The dialog is always shown under TAG. It is shown only when no dialog under TAG exists or
     * the existing one isn't visible, which avoids stacking duplicates.
     */
    public void showAlertDialog(String tag, String title, String message) {

        MessageDialogFragment dialog = (MessageDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG);
        if (dialog == null || !dialog.isVisible()) {
            dialog = new MessageDialogFragment.Builder(this, TAG)
                    .setDialogMode(MessageDialogFragment.DialogMode.SINGLE_BUTTON_DIALOG)
                    .setDialogTitle(title)
                    .setDialogMessage(message)
                    .setPositiveButton(R.string.btn_close).build();
            dialog.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * The positive button is labelled cancel and the negative one "OK". onDialogButtonClick acts
     * only on the negative button, so "OK" is the one that starts login.
     */
    public void showConfirmationDialog(String title, String message) {
        MessageDialogFragment dialog = (MessageDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG);
        if (dialog == null || !dialog.isVisible()) {
            dialog = new MessageDialogFragment.Builder(this, TAG)
                    .setDialogMode(MessageDialogFragment.DialogMode.DOUBLE_BUTTON_DIALOG)
                    .setDialogTitle(title)
                    .setDialogMessage(message)
                    .setPositiveButton(R.string.btn_cancel)
                    .setNegativeButton("OK").build();
            dialog.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * The negative button opens login: a dialog fragment on Honeycomb large tablets, LoginActivity
     * elsewhere. Every click returns true.
     */
    @Override
    public boolean onDialogButtonClick(String id, Bundle payLoad, MessageDialogFragment.ButtonType clickedButtonType) {
        if (clickedButtonType == MessageDialogFragment.ButtonType.NEGATIVE_BUTTON) {
            if (UIUtils.isHoneycombLargeTablet(this)) {
                LoginAuthTabletDialogFragment df = LoginAuthTabletDialogFragment.getInstance(null);
                df.show(getSupportFragmentManager(), LoginAuthTabletDialogFragment.TAG, true);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The elapsed time runs from the last setLastOpened call to now and is passed to a
        // reporter thread. Nothing is reported while the matching static field is still null.
        if (requestCode == PDF_VIEW_REQUEST_CODE) {
            if (mLastOpenedPdfDoi != null) {
                UtilsFunctions.startPdfReadEventReporterThread(mLastOpenedPdfDoi,
                        System.currentTimeMillis() - mVideoPdfViewStartTime);
            }
        } else if (requestCode == VIDEO_VIEW_REQUEST_CODE) {
            if (mLastOpenedVideo != null) {
                UtilsFunctions.startVideoReadEventReporterThread(mLastOpenedVideo,
                        System.currentTimeMillis() - mVideoPdfViewStartTime);
            }
        } else if (requestCode == INAPP_REQUEST_CODE) {
            // In-app results are ignored until initInAppPurchase has created the helper.
            if (mInAppPurchaseHelper == null)
                return;
            // Pass on the activity result to the helper for handling
            if (!mInAppPurchaseHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so do our own handling here
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }

    }

    /**
     * Creates the volume bundle if needed, stores the content under the journal ID and writes it
     * back into the intent. getVolumeContentForCurrentJournal and later startActivity calls then
     * see it.
     */
    protected void onReceiveJournalContent(String journalId, VolumeContentBean contentBean) {
        Bundle bundle = getIntent().getBundleExtra(KEY_VOL_BUNDLE);
        if (bundle == null)
            bundle = new Bundle();
        bundle.putParcelable(journalId, contentBean);
        getIntent().putExtra(KEY_VOL_BUNDLE, bundle);
    }

    /**
     * Static nested receiver that holds the activity explicitly and is registered in
     * registerReceivers.
     */
    private static class JContentReceiver extends BroadcastReceiver {
        private BaseActivity homeActivity;

        public JContentReceiver(BaseActivity activity) {

            this.homeActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            MainBean mainBean = intent.getParcelableExtra(JournalContentService.KEY_JCONTENT);
            if (mainBean != null && mainBean instanceof VolumeContentBean) {
                VolumeContentBean contentBean = (VolumeContentBean) mainBean;
                // Content with an empty volume list is dropped, so the cache never holds an empty
                // entry.
                if (contentBean.getmVolumeBeans().size() != 0) {
                    homeActivity.onReceiveJournalContent(intent.getStringExtra(JournalContentService.KEY_JOURNAL_ID),
                            contentBean);
                }
            } else if (mainBean != null && mainBean instanceof ErrorInfoBean) {
                ErrorInfoBean infoBean = (ErrorInfoBean) mainBean;
                // 101: network error
                homeActivity.showErrorDialog(
                        infoBean.ERROR == 101 ? R.string.network_failed
                                : R.string.springer_api_failed, homeActivity instanceof JournalContentActivity);
            }
        }
    }

    /**
     * Logs the message and shows it with an "Error: " prefix in a plain alert.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Builds a system AlertDialog whose neutral OK button closes it, separate from the
     * MessageDialogFragment dialogs above.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Only the first call creates the helper. Later calls do nothing, so a new inventory listener
     * passed then is never queried.
     */
    public void initInAppPurchase(IabHelper.QueryInventoryFinishedListener mGotInventoryListener) {
        if (mInAppPurchaseHelper == null) {

            // Create the helper, passing it our context and the public key to
            // verify signatures with
            mInAppPurchaseHelper = new IabHelper(this, RSABasewKey);

            mInAppPurchaseHelper.enableDebugLogging(true);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            Log.d(TAG, "Starting setup.");
            mInAppPurchaseHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    // On a setup failure the user is shown an error alert and no inventory query
                    // happens.
                    if (!result.isSuccess()) {
                        complain("Problem setting up in-app billing: " + result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mInAppPurchaseHelper == null)
                        return;

                    // IAB is fully set up. Now, let's get an inventory of stuff
                    // we own.
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    mInAppPurchaseHelper.queryInventoryAsync(mGotInventoryListener);
                }
            });
        }
    }

    /**
     * Must follow initInAppPurchase, since the helper is used without a null check. The purchase
     * is started as a subscription, and INAPP_REQUEST_CODE routes its result back through
     * onActivityResult.
     */
    public void launchInAppPurchase(IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener) {
        // An empty developer payload is sent with the purchase.
        String payload = "";
        mInAppPurchaseHelper.launchPurchaseFlow(this, sAppMetadataBean.getInAppProductID(), "subs",
                INAPP_REQUEST_CODE, mPurchaseFinishedListener, payload);
    }

    /**
     * Accepts every purchase; the developer payload is read but not checked.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return true;
    }

}
