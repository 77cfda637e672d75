/*
 * Collects a username and password for a society login and checks them on a background loader. A
 * valid click on the login button trims both fields, stores them, marks a request in progress and
 * recreates the loader. onCreateLoader hands the credentials and the society bean from the
 * fragment arguments to RegisterationTaskLoader. The loader fills the society's post-data
 * template, posts it to the society login URL and succeeds only if a returned cookie has the
 * society's auth-token name. onLoadFinished clears the in-progress flag, restores the button and
 * shows either the success screen or a failure dialog, while the flag survives recreation through
 * the saved-state bundle.
 */
package com.brironix.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brironix.ncc.R;
import com.brironix.ui.phone.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import springer.journal.beans.JournalMatadataBean;
import springer.journal.beans.SocietyInfoBean;
import springer.journal.utils.FlurryEventPoster;
import springer.journal.utils.GA_EventPoster;
import springer.journal.view.ClearModeEditText;
import springer.journal.view.TypeFaceButton;

/**
 * This fragment is responsible to Accept Login credential of society Authentication.
 * 
 */
public class SocietyLoginFragment extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Boolean> {

    /***
     * Tag Constants
     */
    public static final String TAG = "SocietyLoginFragment";
    /**
     * Argument key for the SocietyInfoBean parcelable.
     */
    public static final String ARG_SOCIETY_BEAN = "arg_society_bean";

    /**
     * Read from ARG_SOCIETY_BEAN in onCreate and dereferenced in onResume, onActivityCreated and
     * the loader, so the arguments must carry it.
     */
    private SocietyInfoBean mSocietyInfoBean = null;
    private ClearModeEditText mEditUsername = null;
    private ClearModeEditText mEditPassword = null;
    private TypeFaceButton mRegisterButton = null;
    /**
     * True from a valid login click until onLoadFinished; it blocks a second request and is saved
     * under "isRegistering".
     */
    private boolean mIsRegistering = false;
    private InputMethodManager mInputMethodManager = null;
    /**
     * Loader ID in the activity's loader manager, not the fragment's, so the loader outlives this
     * fragment instance.
     */
    private static final int ID_REGISTERATION_LOADER = 32340;
    /**
     * This field and userName are captured at click time and copied into the loader by
     * onCreateLoader, so they must be set before initLoader runs.
     */
    private String password = null;
    private String userName  = null;

    // Factory method
    public static SocietyLoginFragment getInstance(Bundle bundle) {
        SocietyLoginFragment fragment = new SocietyLoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; getInstance sets the bundle it is given.
        mSocietyInfoBean = getArguments().getParcelable(ARG_SOCIETY_BEAN);
        // Initialization
        if (savedInstanceState != null) {
            // Only the flag is restored, not the credentials; onActivityCreated checks whether a
            // loader still exists before trusting it.
            mIsRegistering = savedInstanceState.getBoolean("isRegistering", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any host other than LoginActivity must nest this fragment in a
        // LoginAuthTabletDialogFragment, or the cast below fails.
        if (mActivityInstance instanceof LoginActivity) {
            ((LoginActivity) mActivityInstance).setScreenTitle("  "+ mSocietyInfoBean.getAbbreviatedName() + " Login");
        } else {
            LoginAuthTabletDialogFragment dialogFragment = (LoginAuthTabletDialogFragment) getParentFragment();
            dialogFragment.setBackButtonVisibilty(View.VISIBLE);
            dialogFragment.setTitle(mSocietyInfoBean.getAbbreviatedName() + " Login");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_society_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
      TextView loginDesc = (TextView) getView().findViewById(R.id.txtDesc);
      loginDesc.setText(getString(R.string.txt_society_login_desc, mSocietyInfoBean.getAbbreviatedName()));
        // Login/register Button
        mRegisterButton = (TypeFaceButton) getView().findViewById(R.id.btn_login);
        // The button starts with the idle label and is switched to the busy look just below if a
        // request is still running.
        mRegisterButton.setText(R.string.txt_register_btn_tab);
        mRegisterButton.setOnClickListener(this);
        // username/password Edit Text
        mEditUsername = (ClearModeEditText) getView().findViewById(R.id.editUsername);
        mEditPassword = (ClearModeEditText) getView().findViewById(R.id.editPassword);
        mInputMethodManager = (InputMethodManager) mActivityInstance
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // After recreation during a request, initLoader reconnects to the existing loader so its
        // result is still delivered here. A restored process has no loader and no credentials left.
        mIsRegistering = mIsRegistering
                && mActivityInstance.getSupportLoaderManager().getLoader(ID_REGISTERATION_LOADER) != null;
        // initLoader on an existing ID reuses that loader without calling onCreateLoader, so the
        // null credentials of a recreated fragment are never used here.
        if (mIsRegistering) {
            mRegisterButton.setText(R.string.txt_register_continue_btn_tab);
            mRegisterButton.setBackgroundResource(R.drawable.btn_blue_selected);
            mActivityInstance.getSupportLoaderManager().initLoader(ID_REGISTERATION_LOADER, null,
                    SocietyLoginFragment.this);
        } 
		
		
		// Journal-specific hint on how society members log in
		JournalMatadataBean jBean = ((BaseActivity)getActivity()).getCurrentJournal();
	      // With no current journal both values are null and the hint dialog is skipped.
	      String jId = jBean != null ? jBean.getJournalID() : null;
	      String jName = jBean != null ? jBean.getJournalShortName() : null;
	      
	      // The hint appears only for one journal ID, compared as a string.
	      if(jId !=null && jId.equals("12350")){
	    	  AlertDialog.Builder builder = new AlertDialog
					.Builder(getActivity());
 
			// The text combines the journal's short name with the society's abbreviated name, and
			// setCancelable(false) means only the OK button closes it.
			builder.setMessage("Thanks for using the "+ jName +" app! "+mSocietyInfoBean.getAbbreviatedName()+" members can login for full access using their email address as [Username], and "+mSocietyInfoBean.getAbbreviatedName()+" Member ID as [Password]. Note: please use the email address you registered with "+mSocietyInfoBean.getAbbreviatedName()+". Trouble logging in? Contact info@society.example.")
			       .setCancelable(false)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           // The empty handler is enough because an AlertDialog button closes the
			           // dialog on its own.
			           @Override
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       });
			
			AlertDialog alert = builder.create();
			// Shown on every run of onActivityCreated, so it shows again after a rotation.
			alert.show();
	      }
		
		
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRegistering", mIsRegistering);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            // Both values are trimmed, so input made only of spaces counts as empty.
            userName = mEditUsername.getText()
                    .trim();
            password = mEditPassword.getText()
                    .trim();
            hideKeybord(mEditPassword);
            // A request starts only when both fields are non-empty and none is running; every
            // other case falls to the toast.
            if (userName.length() > 0 && password.length() > 0 && !mIsRegistering) {
                mIsRegistering = true;
                mRegisterButton.setText(R.string.txt_register_continue_btn_tab);
                mRegisterButton.setBackgroundResource(R.drawable.btn_blue_selected);
                // Destroying first forces initLoader to create a new loader, so onCreateLoader
                // runs with the new credentials; otherwise the old loader and its cached result
                // would be reused.
                mActivityInstance.getSupportLoaderManager().destroyLoader(
                        ID_REGISTERATION_LOADER);
                mActivityInstance.getSupportLoaderManager().initLoader(
                        ID_REGISTERATION_LOADER, null, SocietyLoginFragment.this);
            }else{
            	Toast.makeText(mActivityInstance, R.string.blank_username_and_password, Toast.LENGTH_LONG).show();
            }
            break;

        default:
            break;
        }
    }

    public void hideKeybord(View view) {
        mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Loader<T>
    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // Disabled for the duration of the request; onLoadFinished re-enables it.
        mRegisterButton.setEnabled(false);
        return new RegisterationTaskLoader(mActivityInstance, mSocietyInfoBean, userName, password);
    }
 
    @Override
    public void onLoadFinished(Loader<Boolean> loader, final Boolean result) {
        // Cleared right away so a state save after delivery no longer reports a running request.
        mIsRegistering = false;
        // The outcome is posted to run later because the support library forbids fragment
        // transactions from inside onLoadFinished, and showLoginSuccessFragment commits one.
        Handler handler = new Handler();
        handler.post(new Runnable() {            
            @Override
            public void run() {
                // Unboxing cannot meet null because loadInBackground starts from false and returns
                // a non-null Boolean.
                if (result) {
                   showLoginSuccessFragment();
                } else {
                	showAlertDialog(R.string.login_failed_dialog_title,
                             R.string.login_failed_dialog_message);
                   FlurryEventPoster.reportloginEvent("Society Login Fail");
                   GA_EventPoster.reportloginEvent("Society Login Fail");
                }
            }
        });
        // The button is reset immediately, before the posted outcome runs.
        mRegisterButton.setText(R.string.txt_register_btn_tab);
        mRegisterButton.setBackgroundResource(R.drawable.btn_blue_drawable);
        mRegisterButton.setEnabled(true);
    }

    private void showLoginSuccessFragment() {
        FragmentManager fragmentManager;
        // Inside the tablet dialog the parent's child manager is used, otherwise the activity's;
        // either host must contain R.id.parentContainer.
        if (getParentFragment() != null
                && getParentFragment() instanceof LoginAuthTabletDialogFragment) {
            fragmentManager = getParentFragment().getChildFragmentManager();
        } else {
            fragmentManager = mActivityInstance.getSupportFragmentManager();
        }
        Bundle bundle = new Bundle();
        // The society's abbreviated name is passed as the login method shown by the success
        // screen.
        bundle.putString(LoginSuccessFragment.ARG_LOGIN_METHOD, mSocietyInfoBean.getAbbreviatedName());
        LoginSuccessFragment fragment = LoginSuccessFragment.getInstance(bundle);
        // Added to the back stack so Back returns to this login form.
        fragmentManager.beginTransaction()
                .replace(R.id.parentContainer, fragment, LoginSuccessFragment.TAG)
                .addToBackStack(null).commit();
        FlurryEventPoster.reportloginEvent("Society Login");
        GA_EventPoster.reportloginEvent("Society Login");
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }

    /**
     * Static, so it keeps no reference to the fragment; it holds the credentials and the cached
     * outcome for its own lifetime.
     */
    private static class RegisterationTaskLoader extends AsyncTaskLoader<Boolean> {

        private BasicHttpContext httpContext = null;
        private SocietyInfoBean societyInfoBean = null;
        private String userName = null;
        private String password = null;
        /**
         * Null means no load has finished yet; set through deliverResult.
         */
        private Boolean isRegistered = null;

        public RegisterationTaskLoader(Context context, SocietyInfoBean infoBean, String username,String password) {
            super(context);
            this.societyInfoBean = infoBean;
            this.userName = username;
            this.password = password;
        }

        @Override
        public void deliverResult(Boolean data) {
            // Cached before delivery so onStartLoading can hand the same value out again.
            isRegistered = data;
            super.deliverResult(data);
        }

        @Override
        protected void onStartLoading() {
            // A cached result is delivered again on restart. A load runs the first time, while none
            // has finished, or after a content change.
            if (isRegistered != null) {
                deliverResult(isRegistered);
            }
            // After a cached delivery, a new load runs only if content changed.
            if (takeContentChanged() || isRegistered == null) {
                forceLoad();
            }
        }

        @Override
        public Boolean loadInBackground() {
            // Starts false, so a failed request or a missing cookie both report failure.
            Boolean registered = false;
            List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
            String post = societyInfoBean.getPostData();
            // Example template "user=[username]&pass=[password]" with alice and secret gives the
            // pairs (user, alice) and (pass, secret); a piece such as "flag", "a=b=c" or "key="
            // (empty tokens are skipped) is not exactly two parts and is dropped.
            StringTokenizer stringTokenizer = new StringTokenizer(post, "&");
            String tmp = null;
            while (stringTokenizer.hasMoreElements()) {
                tmp = (String) stringTokenizer.nextElement();
                StringTokenizer innerToken = new StringTokenizer(tmp, "=");
                if (innerToken.countTokens() == 2) {
                    // credentials are filled in after splitting, so '&' or '=' in them stays intact
                    param.add(new BasicNameValuePair(fillCredentials((String) innerToken.nextElement()),
                            fillCredentials((String) innerToken.nextElement())));
                }
            }
            
          // Null here means the request itself failed.
          List<Cookie> cookies = getCookie(societyInfoBean.getSocietyLoginUrl(), param);
          
            if(cookies!=null){
            	for (Cookie cookie : cookies) {
            		System.out.println("Cookies are "+cookie.getName());
            		// Success needs only an exact name match with the auth-token name; the cookie
            		// value is not checked.
            		if(cookie.getName().equals(societyInfoBean.getAuthTokenName())){
            			registered = true;
            			break;
            		}
            	}
            }
            
            return registered;
        }

        private String fillCredentials(String text) {
            // Placeholders match case-sensitively and every occurrence is replaced.
            String usernamePlaceholder = "[username]";
            String passPlaceholder="[password]";
            return text.replace(usernamePlaceholder, userName).replace(passPlaceholder, password);
        }
        
        /**
         * Created once and reused for the loader's lifetime, though getCookie sets a new cookie
         * store on it each call.
         */
        private HttpContext getHttpContext() {
            if (httpContext == null) {
                httpContext = new BasicHttpContext();
            }
            return httpContext;
        }
        
        
        /**
         * Returns cookies parsed from the final response's Set-Cookie headers plus all cookies the
         * client stored, or null if any step throws.
         */
        private List<Cookie> getCookie(String url, List<BasicNameValuePair> postParameters) {
          List<Cookie> cookies = null;
          try {
              DefaultHttpClient client = new DefaultHttpClient();
              // Lets a login whose redirect chain revisits a URL complete instead of failing.
              client.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
              // Sends the platform's default agent string from the http.agent system property.
              client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
              CookieStore cookieStore = new BasicCookieStore();
              HttpContext localContext = getHttpContext();
              localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
              HttpPost request = new HttpPost(url);
              request.setHeader("Content-Type", "application/x-www-form-urlencoded");
              // With no charset argument, HttpClient encodes the form as ISO-8859-1.
              UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
              Log.i("formEntity", formEntity + "");
              request.setEntity(formEntity);
        
              HttpResponse response = client.execute(request, localContext);
        
              cookies = new ArrayList<Cookie>();
              // getHeaders sees only the final response after redirects; cookies set during
              // redirects reach the client's cookie store instead, which is why both sources are
              // merged.
              Header[] headers = response.getHeaders("Set-Cookie");
              if (headers != null) {
                  // A malformed header stops parsing of the remaining headers but keeps those
                  // already added.
                  try {
                   for (Header header : headers) {
                    cookies.add(parseRawCookie(header.getValue()));
                   }
                  } catch (Exception e) {
                   e.printStackTrace();
                  }
              }
              // A cookie can appear in both sources; the name search in loadInBackground is
              // unaffected by duplicates.
              cookies.addAll(cookieStore.getCookies());
              client.getConnectionManager().shutdown();
          } catch (Exception exc) {
              exc.printStackTrace();
              // Any exception, including a network error, yields null, which loadInBackground
              // treats as failure.
              cookies = null;
          }
          return cookies;
      }
    }

    /**
     * Only the first ";" part is used: "SID=abc; Path=/" gives name SID and value abc; a value
     * containing "=", such as "t=ab==", splits into more than two parts and throws.
     */
    private static BasicClientCookie parseRawCookie(String rawCookie) throws Exception {
    	String[] rawCookieParams = rawCookie.split(";");
    	String[] rawCookieNameAndValue = rawCookieParams[0].split("=");
    	if (rawCookieNameAndValue.length != 2) {
    		throw new Exception("Invalid cookie: missing name and value.");
    	}
    
    	String cookieName = rawCookieNameAndValue[0].trim();
    	String cookieValue = rawCookieNameAndValue[1].trim();
    	BasicClientCookie cookie = new BasicClientCookie(cookieName, cookieValue);
    	return cookie;
    }
}
