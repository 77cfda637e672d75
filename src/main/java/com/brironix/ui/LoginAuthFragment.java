/*
 * Builds the login-choice screen. A loader parses the bundled auth XML into an AuthenticationBean
 * off the main thread, and when it delivers, createAuthUi adds buttons to the screen: an optional
 * subscription-buy button, one button per society that allows login, and an optional institution
 * button. onCreate also sets up in-app billing and queries owned items. On a completed purchase, a
 * request built from the purchase is posted, and the expiry timestamp from the reply is stored.
 * Society and institution buttons push a child login fragment into whichever fragment manager
 * hosts this screen. The billing callbacks share mHelper and return early once onDestroy has set
 * it to null.
 */
package com.brironix.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brironix.ncc.R;
import com.brironix.subscription.IabHelper;
import com.brironix.subscription.IabResult;
import com.brironix.subscription.Inventory;
import com.brironix.subscription.Purchase;
import com.brironix.ui.phone.LoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import springer.journal.beans.AppMetadataBean;
import springer.journal.beans.AuthenticationBean;
import springer.journal.beans.SocietyInfoBean;
import springer.journal.parsers.AuthXmlParser;
import springer.journal.utils.FlurryEventPoster;
import springer.journal.utils.GA_EventPoster;
import springer.journal.utils.UtilsFunctions;
import springer.journal.view.TypeFaceButton;

/**
 * Runs either inside LoginActivity or as a child of LoginAuthTabletDialogFragment. onResume and
 * onClick choose a branch with an instanceof check on the activity, and their other branch casts
 * the parent fragment to the dialog type, so any other host fails that cast.
 */
public class LoginAuthFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<AuthenticationBean>
{
	public static final String TAG = "LoginAuthFragment";
	/**
	 * Passed to initLoader on the activity's loader manager, so it shares that id space with other
	 * loaders of the activity.
	 */
	private static final int ID_PARSING_ASYNC=1001;

	/**
	 * Stays null until the loader delivers or saved state restores it. createAuthUi and
	 * showInstitutionLogin read it without a null check; both run only after onLoadFinished has
	 * set it.
	 */
	private AuthenticationBean mAuthBeanResult=null;
	
	/**
	 * Supplies the billing key, product id, price and subscription flag used throughout this
	 * class.
	 */
	private AppMetadataBean appMetadataBean;
	
	// The helper object
	private IabHelper mHelper=null;

	// Does the user have the article subscription?
	boolean mSubscribedToArticle = false;

	
	public static LoginAuthFragment getInstance()
	{
		return new LoginAuthFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
 		appMetadataBean = SpringerApplication.getInstance().getAppMatadataBean();

			Log.d(TAG, "Creating IAB helper.");
			// The helper is built from mActivityInstance, inherited from BaseFragment, so that
			// field must already be set when onCreate runs.
			mHelper = new IabHelper(mActivityInstance, appMetadataBean.getInAppRSAKey());
			
			// enable debug logging (for a production application, you should set this to false).
			mHelper.enableDebugLogging(true);
	
			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			Log.d(TAG, "Starting setup.");
			
			// Setup completes asynchronously. On success it queries inventory with
			// mGotInventoryListener, while a failure only shows an error dialog through complain.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");
	
					if (!result.isSuccess()) 
					{
						// Oh noes, there was a problem.
						complain("Problem setting up in-app billing: " + result);
						return;
					}
	
					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null) 
					{	
						// Reached when onDestroy has already nulled the helper, so the query below
						// would otherwise dereference null.
						return;
					}
	
					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					Log.d(TAG, "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});

			((BaseActivity)mActivityInstance).initInAppPurchase(mGotInventoryListener);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_login_layout, container, false);
		// Only the cancel button is wired here; createAuthUi adds the login buttons later, into
		// loginComponentContainer.
		rootView.findViewById(R.id.btn_login_cancel).setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		if(savedInstanceState != null) {
			// A restored bean is replaced whenever the loader delivers a non-null result; the UI
			// is still built only from onLoadFinished.
			mAuthBeanResult = savedInstanceState.getParcelable("Data");
		}
		// If a loader with this id already exists, for example after a configuration change, it is
		// reused and its cached bean is redelivered; otherwise onCreateLoader starts a new parse.
		getActivity().getSupportLoaderManager().initLoader(ID_PARSING_ASYNC, null, this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The bean is null if the loader has not delivered yet, and onActivityCreated then
		// restores null.
		outState.putParcelable("Data", mAuthBeanResult);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// On phones the activity shows the title. Otherwise the parent must be the tablet dialog:
		// a null parent throws NullPointerException, and a parent of another type throws
		// ClassCastException.
		if(mActivityInstance instanceof LoginActivity)
		{
			((LoginActivity)mActivityInstance).setScreenTitle(getString(R.string.label_login_authentication));
		}
		else
		{
			LoginAuthTabletDialogFragment frag = (LoginAuthTabletDialogFragment)getParentFragment();
			frag.setTitle(getString(R.string.label_login_authentication));
			frag.setBackButtonVisibilty(View.GONE);
		}
	}
	
	private void createAuthUi()
	{
		// The spinner is hidden first because the parsed result is now available. Buttons are then
		// appended to the container without removing any existing children.
		getView().findViewById(R.id.loading_spinner).setVisibility(View.GONE);
		
		/* .......................Add In App Login Button IF IsAvailable................... */
		LinearLayout loginContainer = (LinearLayout) getView().findViewById(R.id.loginComponentContainer);
		
		// This single LayoutParams instance is passed to every addView call below, and setMargins
		// later mutates that same instance rather than a copy.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		System.out.println("InApp Product:::::::"+appMetadataBean.getInAppProductID());
		System.out.println("InApp :::::::"+appMetadataBean.isInAppSubcription());
		System.out.println("InApp Price:::::::"+appMetadataBean.getInAppPrice());
		System.out.println("InApp RSA:::::::"+appMetadataBean.getInAppRSAKey());

		// Save a buy expiry date one year from the current date
		Calendar loginExpir = Calendar.getInstance();
		loginExpir.add (Calendar.YEAR,  1);

		// Saved every time this UI is built, before any purchase is made. The buy dialog reads it
		// back through formatBUYExpireDate to show the end of the one-year period.
		UtilsFunctions.saveBUYExpireDateValidity(mActivityInstance,loginExpir.getTimeInMillis());

		// Added before any society button, and only when the metadata enables subscriptions.
		if(appMetadataBean.isInAppSubcription())
		{
			  final TypeFaceButton typeFaceButton = (TypeFaceButton) mActivityInstance.getLayoutInflater().inflate(R.layout.layout_login_button, loginContainer, false);
				typeFaceButton.setText(getString(R.string.btn_buy_subscription,appMetadataBean.getInAppPrice()));
				loginContainer.addView(typeFaceButton, layoutParams);
				typeFaceButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog's button choice comes back through onDialogButtonClick, which
						// ignores the tag and launches the purchase.
						showConfermationDialog("Tag", "Buy a 1-year subscription",
								getString(R.string.one_year_subs_message, appMetadataBean.getInAppPrice(),
								UtilsFunctions.formatBUYExpireDate(mActivityInstance)));

					}
				});
		  }

		// Only societies that allow login get a button. Each button carries its SocietyInfoBean as
		// the view tag, which the shared onClick reads back.
		for(SocietyInfoBean societyInfoBean: mAuthBeanResult.getSocietyList()) 
		{
			if(societyInfoBean.isLoginAllowed())
			{
				final TypeFaceButton typeFaceButton = (TypeFaceButton) mActivityInstance.getLayoutInflater().inflate(R.layout.layout_login_button, loginContainer, false);
				typeFaceButton.setText(societyInfoBean.getAbbreviatedName() +" Society Login");
				loginContainer.addView(typeFaceButton, layoutParams);
				layoutParams.setMargins(0,23,0,0);
				typeFaceButton.setTag(societyInfoBean);
				typeFaceButton.setOnClickListener(this);
			}
			
		}
		// Uses its own listener, so an institution click never reaches the tag-casting branch of
		// onClick.
		if(mAuthBeanResult.isLoginTrue())
		{
			final TypeFaceButton typeFaceButton = (TypeFaceButton) mActivityInstance.getLayoutInflater().inflate(R.layout.layout_login_button, loginContainer, false);
			typeFaceButton.setText(R.string.btn_ip_authentication);
			loginContainer.addView(typeFaceButton, layoutParams);
			typeFaceButton.setOnClickListener(new View.OnClickListener() 
			{	@Override
				public void onClick(View v) 
				{
					showInstitutionLogin();
				}
			});
		}
		
	}
	
	@Override
	public void onClick(View view)
	{
		// Every other click is treated as a society button and its tag is cast to SocietyInfoBean.
		// Only views created in the society loop may therefore use this listener.
		if (view.getId() == R.id.btn_login_cancel)
		{
			if(mActivityInstance instanceof LoginActivity)
			{
				getActivity().finish();
			}
			else
			{
				LoginAuthTabletDialogFragment dialogFragment = (LoginAuthTabletDialogFragment)getParentFragment();
				dialogFragment.dismiss();
			}
		}
		else
		{
			SocietyInfoBean societyBean = (SocietyInfoBean)view.getTag();
			showSocietyLogin(societyBean);
		}
		
	}
	
	@Override
	public boolean onDialogButtonClick(String tag, Bundle bundle,MessageDialogFragment.ButtonType buttonType)
	{
		// Only the negative button starts a purchase. Billing is set up again with the inventory
		// listener before the purchase is launched. Any exception from either call is printed and
		// otherwise ignored, so the user sees no message.
		if (buttonType == MessageDialogFragment.ButtonType.NEGATIVE_BUTTON)
		{
			try {
				((BaseActivity)mActivityInstance).initInAppPurchase(mGotInventoryListener);

				((BaseActivity)mActivityInstance).launchInAppPurchase(mPurchaseFinishedListener);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	private void showSocietyLogin(SocietyInfoBean societyInfoBean)
	{
		String societyName = societyInfoBean.getAbbreviatedName();

		FragmentManager fm;
		// Inside the tablet dialog, the screen must go into the dialog's child manager, which owns
		// R.id.parentContainer there; otherwise the activity's manager is used.
		if(getParentFragment() != null && getParentFragment() instanceof LoginAuthTabletDialogFragment)
		{
			fm = getParentFragment().getChildFragmentManager();
		}
		else
		{
			fm = mActivityInstance.getSupportFragmentManager();
		}
		
		SocietyLoginFragment societyLoginFragment = (SocietyLoginFragment)fm.findFragmentByTag(SocietyLoginFragment.TAG);
		if(societyLoginFragment != null)
		{
			// An older instance with the same tag is removed first. The new one is then added with
			// addToBackStack, so popping returns to this choice screen.
			fm.beginTransaction().remove(societyLoginFragment).commit();
		}
		
		Bundle bundle = new Bundle();
		bundle.putParcelable(SocietyLoginFragment.ARG_SOCIETY_BEAN, societyInfoBean);
		
		societyLoginFragment = SocietyLoginFragment.getInstance(bundle);
		fm.beginTransaction().replace(R.id.parentContainer, societyLoginFragment, SocietyLoginFragment.TAG).addToBackStack(null).commit();

		// Both analytics services receive the society's abbreviated name as the login event.
		FlurryEventPoster.reportloginEvent(societyName);
		GA_EventPoster.reportloginEvent(societyName);
	}
	
	private void showInstitutionLogin()
	{
		FragmentManager fm;
		if(getParentFragment() != null && getParentFragment() instanceof LoginAuthTabletDialogFragment)
		{
			fm = getParentFragment().getChildFragmentManager();
		}
		else
		{
			fm = mActivityInstance.getSupportFragmentManager();
		}
		
		InstitutionalLoginFragment institutionalLoginFragment = (InstitutionalLoginFragment)fm.findFragmentByTag(InstitutionalLoginFragment.TAG);
		if(institutionalLoginFragment != null)
		{
			fm.beginTransaction().remove(institutionalLoginFragment).commit();
		}
		
		Bundle bundle = new Bundle();
		// The whole parsed bean is handed over, not a single society, so the institution screen
		// works from the same configuration.
		bundle.putParcelable(InstitutionalLoginFragment.ARG_AUTH_BEAN, mAuthBeanResult);

		institutionalLoginFragment = InstitutionalLoginFragment.getInstance(bundle);
		fm.beginTransaction().replace(R.id.parentContainer, institutionalLoginFragment, InstitutionalLoginFragment.TAG).addToBackStack(null).commit();
		FlurryEventPoster.reportloginEvent("Institution Login");
		GA_EventPoster.reportloginEvent("Institution Login");
	}
	
	@Override
	public Loader<AuthenticationBean> onCreateLoader(int id, Bundle args)
	{
		// The loader holds this one resource parser for every load it performs.
		return new AuthParseLoader(mActivityInstance, getResources().getXml(R.xml.springer_auth));
	}
	
	@Override
	public void onLoadFinished(Loader<AuthenticationBean> loader, AuthenticationBean data)
	{
		// A result that arrives after the view is gone, or a null parse, is ignored and the
		// previous bean stays in place.
		if(getView()!= null && data != null)
		{
			mAuthBeanResult = data;
			createAuthUi();
		}
	}
	
	@Override
	public void onLoaderReset(Loader<AuthenticationBean> loader) {}
	
	/**
	 * Static, so the loader, which the loader manager may keep across configuration changes, holds
	 * no reference to the fragment.
	 */
	private static class AuthParseLoader extends AsyncTaskLoader<AuthenticationBean>
	{
		private XmlResourceParser parser;
		/**
		 * Caches the last parsed result so a restart can deliver it without parsing again.
		 */
		private AuthenticationBean authenticationBean;
		public AuthParseLoader(Context context, XmlResourceParser parser)
		{
			super(context);
			this.parser = parser;
		}
		
		@Override
		protected void onStartLoading()
		{
			// A cached bean is delivered at once. A new load is forced only if no bean exists yet
			// or content changed, in which case the cached value shows first and is then replaced.
			if(authenticationBean != null)
			{
				deliverResult(authenticationBean);
			}
			if(takeContentChanged() || authenticationBean == null)
			{
				forceLoad();
			}
		}
		
		@Override
		public void deliverResult(AuthenticationBean data)
		{
			super.deliverResult(data);
		}
		
		@Override
		public AuthenticationBean loadInBackground()
		{
			// Runs on a background thread and also stores the result in the cache field for later
			// onStartLoading calls.
			authenticationBean = AuthXmlParser.parseAuthXml(parser);
			return authenticationBean;
		}
	}

	/**
	 * Destroying In App
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "Destroying helper.");
		// Nulling the helper is the signal every billing callback checks before doing any work.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Checks run in order: destroyed helper, billing failure, payload check, then SKU match.
		// Only a purchase of the configured product triggers the expiry lookup.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			System.out.println("purchase::::"+purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			if (result.isFailure())
			{
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase))
			{
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");

			if (purchase.getSku().equals(appMetadataBean.getInAppProductID()))
			{
				String packageName =purchase.getPackageName();
				String subscriptionId =purchase.getSku();
				String token= purchase.getToken();

				// The request path is built from the purchase's package name, SKU and token. The
				// success toast appears immediately, before SubsOperation has returned.
				new SubsOperation().execute("https://www.googleapis.com/androidpublisher/v1.1/applications/" + packageName + "/subscriptions/" + subscriptionId + "/purchases/" + token);
				Toast.makeText(mActivityInstance, "Subscription Success", Toast.LENGTH_LONG).show();

			}
		}
	};

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) { return; }

			// Is it a failure?
			if (result.isFailure())
			{
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Do we have the article subscription?
			Purchase premiumPurchase = inventory.getPurchase(appMetadataBean.getInAppProductID());
			// True only when a purchase of the configured product id is owned and passes the
			// payload check.
			mSubscribedToArticle = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			Log.d(TAG, "User " + (mSubscribedToArticle ? "HAS" : "DOES NOT HAVE") + " Article subscription.");

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");

		}
	};

	void complain(String message)
	{
		// Logs at error level and then shows the same text as a dialog.
		Log.e(TAG, "**** Springer Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message)
	{
		// The builder uses getActivity(), so this must run while the fragment is attached.
		AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/** Reads the developer payload of a purchase; every purchase is accepted. */
	boolean verifyDeveloperPayload(Purchase p)
	{
		p.getDeveloperPayload();
		return true;
	}
	/**
	 * Non-static, so onPostExecute can reach the fragment's mActivityInstance.
	 */
	private class SubsOperation extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() {}

		@Override
		protected void onProgressUpdate(Void... values) {}

		@Override
		protected String doInBackground(String... params)
		{
			String	validUntilTime = "";
			// Each URL is posted in turn and overwrites validUntilTime, so the last one parsed
			// wins; this class passes exactly one.
			for (String url : params)
			{
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(url);
				try
				{
					HttpResponse response = client.execute(post);

					// The body is read line by line and joined without line breaks, which the JSON
					// parser accepts.
					BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

					StringBuffer jsonString = new StringBuffer();
					String fileLine = br.readLine();
					while (fileLine != null)
					{
						jsonString.append(fileLine);
						fileLine = br.readLine();
					}
					JSONObject object = new JSONObject(jsonString.toString());
					// getString throws JSONException when the key is absent, leaving the value as
					// it was before that URL.
					validUntilTime = object.getString("validUntilTimestampMsec");
				}
				catch (IOException e)
				{
					// Network and parse errors are only printed. The method still returns, and
					// with a single failed URL onPostExecute receives an empty string and stores
					// nothing.
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return validUntilTime;
		}

		@Override
		protected void onPostExecute(String validUntilTime)
		{
			System.out.println("validUntilTimestampMsec::::"+validUntilTime);
			// An empty result means the request or parsing failed
			if (!validUntilTime.isEmpty())
			{
				// Long.valueOf throws NumberFormatException on non-numeric text. A reply field of
				// 1500000000000, for example, is stored as that many epoch milliseconds.
				UtilsFunctions.saveInAppExpireDate(mActivityInstance,Long.valueOf(validUntilTime));
			}
		}
	}
	
}
