/*
 * Chooses the first login fragment on a fresh start. A stored login expiry date other than -1
 * shows LoginSuccessFragment with the saved login method; otherwise LoginAuthFragment is shown.
 * After recreation the fragment manager restores whichever fragment was showing, so nothing is
 * added.
 */
package com.brironix.ui.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.brironix.ncc.R;
import com.brironix.ui.BaseActivity;
import com.brironix.ui.LoginAuthFragment;
import com.brironix.ui.LoginSuccessFragment;

import springer.journal.utils.UtilsFunctions;

/**
 * Login screen on phones: the login fragments go into parentContainer
 * (LoginAuthTabletDialogFragment does the same on large tablets).
 */
public class LoginActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
		initCommonViews();

		if (savedInstanceState == null)
		{
			if (UtilsFunctions.getLoginExpirDate(this) != -1)
			{
				Bundle bundle = new Bundle();
				bundle.putString(LoginSuccessFragment.ARG_LOGIN_METHOD, UtilsFunctions.getLoginMethod(this));
				Fragment loginSuccessFragment = LoginSuccessFragment.getInstance(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.parentContainer, loginSuccessFragment, LoginSuccessFragment.TAG).commit();
			}
			else
			{
				addLoginFragment();
			}
		}
	}

	/**
	 * Called by child fragments, such as InstitutionalLoginFragment in onResume, to set their own
	 * title.
	 */
	public void setScreenTitle(String title)
	{
		getSupportActionBar().setTitle(title);
	}

	public void addLoginFragment()
	{
		FragmentManager fm = getSupportFragmentManager();

		// Does nothing when a LoginAuthFragment with this tag already exists; otherwise it
		// replaces whatever is in parentContainer, such as the success screen.
		Fragment loginAuthFragment = fm.findFragmentByTag(LoginAuthFragment.TAG);
		if (loginAuthFragment == null)
		{
			loginAuthFragment = LoginAuthFragment.getInstance();
			fm.beginTransaction().replace(R.id.parentContainer, loginAuthFragment, LoginAuthFragment.TAG).commit();
		}
	}
}
