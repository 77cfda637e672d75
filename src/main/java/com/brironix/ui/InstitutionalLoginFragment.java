/*
 * Runs the institutional login. A tap on the login button starts IpAuthTask and switches the
 * button to a disabled busy state, and onIpAuthFinished restores the button when the result
 * arrives. The fragment sits either in LoginActivity or as a child of
 * LoginAuthTabletDialogFragment, and that host decides both the title set in onResume and the
 * fragment manager used for the success screen. mIpAuthTask is set from the tap until the result
 * is handled, and while it is set a second tap starts nothing.
 */
package com.brironix.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brironix.ncc.R;
import com.brironix.ui.phone.LoginActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

import springer.journal.beans.AuthenticationBean;
import springer.journal.utils.FlurryEventPoster;
import springer.journal.utils.GA_EventPoster;
import springer.journal.view.TypeFaceButton;

/**
 * Institutional (IP) login: asks the IP-auth URL of springer_auth.xml whether the caller's address
 * belongs to a subscribing institution. Yes -> LoginSuccessFragment with the institution's name as
 * login method (it saves the registration); no -> the login-failed dialog.
 */
public class InstitutionalLoginFragment extends BaseFragment implements View.OnClickListener
{
	public static final String TAG = "InstitutionalLoginFragment";
	public static final String ARG_AUTH_BEAN = "society_bean";

	private AuthenticationBean mAuthBean = null;
	private TypeFaceButton mLoginButton = null;
	private IpAuthTask mIpAuthTask = null;

	public static InstitutionalLoginFragment getInstance(Bundle bundle)
	{
		InstitutionalLoginFragment fragment = new InstitutionalLoginFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The bean supplies the IP-auth URL used on every tap.
		mAuthBean = getArguments().getParcelable(ARG_AUTH_BEAN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_institutional_login_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mLoginButton = (TypeFaceButton) getView().findViewById(R.id.btn_login);
		mLoginButton.setOnClickListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Any host other than LoginActivity is treated as the tablet dialog fragment, whose back
		// button and title are set instead.
		if (mActivityInstance instanceof LoginActivity)
		{
			((LoginActivity) mActivityInstance).setScreenTitle("  " + getString(R.string.btn_ip_authentication));
		}
		else
		{
			LoginAuthTabletDialogFragment dialogFragment = (LoginAuthTabletDialogFragment) getParentFragment();
			dialogFragment.setBackButtonVisibilty(View.VISIBLE);
			dialogFragment.setTitle(getString(R.string.btn_ip_authentication));
		}
	}

	@Override
	public void onClick(View v)
	{
		// The null check ignores taps while a check is running, in addition to the disabled
		// button.
		if (v.getId() == R.id.btn_login && mIpAuthTask == null)
		{
			mLoginButton.setEnabled(false);
			mLoginButton.setText(R.string.txt_register_continue_btn_tab);
			mLoginButton.setBackgroundResource(R.drawable.btn_blue_selected);
			mIpAuthTask = new IpAuthTask();
			mIpAuthTask.execute(mAuthBean.getIpAuthUrl());
		}
	}

	/**
	 * Runs from onPostExecute on the UI thread; it clears the task field so a new tap can start
	 * again, and restores the button whatever the outcome.
	 */
	private void onIpAuthFinished(String institution)
	{
		mIpAuthTask = null;
		mLoginButton.setEnabled(true);
		mLoginButton.setText(R.string.txt_institution_login_btn);
		mLoginButton.setBackgroundResource(R.drawable.btn_blue_drawable);
		if (institution != null)
		{
			showLoginSuccessFragment(institution);
		}
		else
		{
			showAlertDialog(R.string.login_failed_dialog_title, R.string.login_failed_dialog_message);
			FlurryEventPoster.reportloginEvent("Institution Login Fail");
			GA_EventPoster.reportloginEvent("Institution Login Fail");
		}
	}

	private void showLoginSuccessFragment(String institution)
	{
		FragmentManager fragmentManager;
		// The success screen replaces this fragment through the manager that holds it: the tablet
		// dialog's child manager, or the activity's manager on phones.
		if (getParentFragment() != null && getParentFragment() instanceof LoginAuthTabletDialogFragment)
		{
			fragmentManager = getParentFragment().getChildFragmentManager();
		}
		else
		{
			fragmentManager = mActivityInstance.getSupportFragmentManager();
		}
		Bundle bundle = new Bundle();
		bundle.putString(LoginSuccessFragment.ARG_LOGIN_METHOD, institution);
		LoginSuccessFragment fragment = LoginSuccessFragment.getInstance(bundle);
		// Added to the back stack, so Back returns to this login screen.
		fragmentManager.beginTransaction().replace(R.id.parentContainer, fragment, LoginSuccessFragment.TAG)
				.addToBackStack(null).commit();
	}

	/**
	 * Reads &lt;auth&gt;&lt;authorized&gt;true|false&lt;/authorized&gt;&lt;institution&gt;name&lt;/institution&gt;&lt;/auth&gt;;
	 * gives the institution's name when authorized, else null (also on any failure).
	 */
	private class IpAuthTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			HttpURLConnection connection = null;
			try
			{
				connection = (HttpURLConnection) new URL(params[0]).openConnection();
				// Both limits are 15 seconds; a timeout throws and ends in the catch below as
				// null.
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				// Any status other than 200 counts as a failed login, and the body is not read.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					return null;
				}
				InputStream in = connection.getInputStream();
				XmlPullParser parser = Xml.newPullParser();
				// A null encoding lets the parser take the encoding from the document itself.
				parser.setInput(in, null);
				boolean authorized = false;
				String institution = null;
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT)
				{
					if (event == XmlPullParser.START_TAG)
					{
						if ("authorized".equals(parser.getName()))
						{
							// Only the text true after trimming authorizes: " true " passes, while
							// "TRUE" or "yes" do not.
							authorized = "true".equals(parser.nextText().trim());
						}
						else if ("institution".equals(parser.getName()))
						{
							// If the element appears more than once, the last one wins.
							institution = parser.nextText().trim();
						}
					}
					event = parser.next();
				}
				in.close();
				// Authorized but with an empty institution also gives null, which leads to the
				// failure dialog.
				return authorized && institution != null && institution.length() > 0 ? institution : null;
			}
			catch (Exception e)
			{
				// Network and XML errors alike are logged and treated as not authorized.
				Log.e(TAG, "IP authentication failed", e);
				return null;
			}
			finally
			{
				if (connection != null)
				{
					// Runs on every path, including the early return for a non-200 status.
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(String institution)
		{
			// Skips the UI update if the fragment was detached or its view destroyed while the
			// request ran.
			if (getActivity() != null && getView() != null)
			{
				onIpAuthFinished(institution);
			}
		}
	}
}
