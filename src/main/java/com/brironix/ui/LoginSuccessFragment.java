/*
 * Confirms a registration and shows its expiry, either in LoginActivity or inside the tablet
 * dialog. When no expiry was stored on opening, it saves a new one three months ahead together
 * with the login method from its arguments; otherwise it only displays the stored values. Done
 * closes the host. Delete returns to the login-choice screen and clears the stored expiry.
 */
package com.brironix.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brironix.ncc.R;
import com.brironix.ui.phone.LoginActivity;

import java.util.Calendar;

import springer.journal.utils.UtilsFunctions;
import springer.journal.view.TypeFaceButton;

public class LoginSuccessFragment extends BaseFragment implements View.OnClickListener
{
	public static final String TAG = "LoginSuccessFragment";
	public static final String ARG_LOGIN_METHOD = "arg_society_bean";
	
	private TextView mTxtExpirDate = null;
	private String mLoginMethod = null;
	
	private boolean isPhoneLogin = false;
	
	private boolean isLaunchForDeletingRegisteration = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_login_success, container, false);

		return rootView;
	}
	
	public static LoginSuccessFragment getInstance(Bundle bundle)
	{
		LoginSuccessFragment loginSuccessFragment = new LoginSuccessFragment();
		loginSuccessFragment.setArguments(bundle);
		return loginSuccessFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Evaluated in onCreate, before onActivityCreated may save an expiry, so it reflects
		// whether one existed when this screen opened.
		isLaunchForDeletingRegisteration = (UtilsFunctions.getLoginExpirDate(mActivityInstance) != -1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// getArguments must be non-null, so this fragment has to be created through getInstance
		// with a bundle.
		mLoginMethod = getArguments().getString(ARG_LOGIN_METHOD);

		
		TypeFaceButton typeFaceButtonDone = (TypeFaceButton)getView().findViewById(R.id.btnDone);
		TypeFaceButton typeFaceButtonDeleteRegistration = (TypeFaceButton)getView().findViewById(R.id.btnDeleteRegisteration);
		
		typeFaceButtonDone.setOnClickListener(this);
		typeFaceButtonDeleteRegistration.setOnClickListener(this);
		
		TextView successMsg = (TextView)getView().findViewById(R.id.txtTitle);
		
		mTxtExpirDate = (TextView)getView().findViewById(R.id.txtExpireDate);
		
		// Decided once here, then used by onResume, moveToLoginParentScreen and
		// closeDialogOrActivity to pick between activity and parent-dialog handling.
		isPhoneLogin = mActivityInstance instanceof LoginActivity;
		
		if(!isLaunchForDeletingRegisteration)
		{
			Calendar loginExpir = Calendar.getInstance();
			// Three months from now in epoch milliseconds, saved with the method only for a fresh
			// registration and never when an existing one is shown again.
			loginExpir.add (Calendar.MONTH,  3);
			
			UtilsFunctions.saveLoginExpireDateAndMethod(mActivityInstance, loginExpir.getTimeInMillis(), mLoginMethod);
		}
			// The method shown is read back from storage rather than from mLoginMethod, so an
			// existing registration shows its stored method.
			successMsg.setText(getString(R.string.txt_login_successfully_registered, UtilsFunctions.getLoginMethod(getActivity())));

		mTxtExpirDate.setText(getString(R.string.txt_registration_expire, UtilsFunctions.formatExpireDate(mActivityInstance)));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		if(isPhoneLogin)
		{
			((LoginActivity)mActivityInstance).setScreenTitle("  "+UtilsFunctions.getLoginMethod(getActivity())+" Registered");
		}
		else
		{
			LoginAuthTabletDialogFragment dialogFragment = (LoginAuthTabletDialogFragment)getParentFragment();
			dialogFragment.setBackButtonVisibilty(View.GONE);
			dialogFragment.setTitle(UtilsFunctions.getLoginMethod(getActivity())+" Registered");
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.btnDone)
		{
			closeDialogOrActivity();
		}
		else if(v.getId() == R.id.btnDeleteRegisteration)
		{
			// Navigation happens first and the stored expiry is deleted afterwards, so the next
			// opening of the dialog starts a fresh registration.
			moveToLoginParentScreen();
			UtilsFunctions.deleteLoginExpirDate(mActivityInstance);
		}
	}
	
	private void moveToLoginParentScreen()
	{
		FragmentManager fm;
		if(isPhoneLogin)
		{
			fm = mActivityInstance.getSupportFragmentManager();
		}
		else
		{
			fm = getParentFragment().getChildFragmentManager();
		}

		// Clears every entry of the chosen back stack, including the login screen that led here,
		// before the login-choice screen is added again.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		if(isPhoneLogin)
		{
			((LoginActivity)getActivity()).addLoginFragment();
		}
		else
		{
			LoginAuthTabletDialogFragment dialogFragment = (LoginAuthTabletDialogFragment)getParentFragment();
			dialogFragment.addLoginAuthFragment();
		}
	}
	
	private void closeDialogOrActivity()
	{
		if(isPhoneLogin)
		{
			getActivity().finish();
		}
		else
		{
			// Assumes the parent is the tablet dialog, as the isPhoneLogin check leaves no other
			// host.
			LoginAuthTabletDialogFragment dialogFragment = (LoginAuthTabletDialogFragment)getParentFragment();
			dialogFragment.dismiss();
		}
	}
}
