/*
 * Hosts the tablet login flow as a title-less dialog with its own title text and back button,
 * placing every child screen into R.id.parentContainer through its child fragment manager. When it
 * is created, it shows the success screen if a login expiry is stored, and the login-choice
 * fragment otherwise. Child screens update it through setTitle and setBackButtonVisibilty, and its
 * back button pops the child back stack.
 */
package com.brironix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brironix.ncc.R;

import springer.journal.utils.UtilsFunctions;

public class LoginAuthTabletDialogFragment extends SupportDialogFragment implements View.OnClickListener
{
	public static final String TAG = "LoginAuthTabletDialogFragment";
	
	private ImageButton mBtnBack = null;
	private TextView mTxtTitle = null;
	
	public static LoginAuthTabletDialogFragment getInstance(Bundle bundle)
	{
		LoginAuthTabletDialogFragment loginAuthTabletDialogFragment = new LoginAuthTabletDialogFragment();
		loginAuthTabletDialogFragment.setArguments(bundle);
		return loginAuthTabletDialogFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, R.style.dialog_frag_theme);
		setCancelable(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_tablet_login_auth_layout, container, false);

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		View view = getView();
		// setTitle and setBackButtonVisibilty dereference these fields, so children may call them
		// only after this method, for example from their onResume.
		mBtnBack = (ImageButton)view.findViewById(R.id.btnBack);
		mTxtTitle = (TextView)view.findViewById(R.id.txtTitle);
		
		mBtnBack.setOnClickListener(this);
		
		setBackButtonVisibilty(View.GONE);

		FragmentManager fm = getChildFragmentManager();
		// A value of -1 means no stored expiry. Any other value opens the success screen directly,
		// passing the stored login method.
		if(UtilsFunctions.getLoginExpirDate(getActivity()) != -1)
		{
			Bundle bundle = new Bundle();
			bundle.putString(LoginSuccessFragment.ARG_LOGIN_METHOD, UtilsFunctions.getLoginMethod(getActivity()));
			Fragment loginSuccessFragment = LoginSuccessFragment.getInstance(bundle);
			fm.beginTransaction().replace(R.id.parentContainer, loginSuccessFragment, LoginSuccessFragment.TAG).commit();
		}
		else
		{
			addLoginAuthFragment();
		}
	}
	
	public void addLoginAuthFragment()
	{
		FragmentManager fm = getChildFragmentManager();

		Fragment loginAuthFragment = fm.findFragmentByTag(LoginAuthFragment.TAG);
		// The tag lookup avoids a second login screen when one is already attached. Because no
		// back stack entry is added, the back button cannot pop this screen.
		if(loginAuthFragment == null)
		{
			loginAuthFragment = LoginAuthFragment.getInstance();
			fm.beginTransaction().replace(R.id.parentContainer, loginAuthFragment, LoginAuthFragment.TAG).commit();
		}

	}
	
	public void setTitle(String title)
	{
		mTxtTitle.setText(title);
	}
	
	public void setBackButtonVisibilty(int visibility)
	{
		mBtnBack.setVisibility(visibility);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnBack:
				// Pops one child transaction, returning from a society or institution screen to
				// the choices. An empty child stack leaves the screen unchanged.
				getChildFragmentManager().popBackStack();
				break;
			default:
				break;
			}
		}
}
