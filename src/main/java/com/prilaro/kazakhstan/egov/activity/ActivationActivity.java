/*
 * Runs the sign-in and activation flow by swapping fragments into the pager container one step at
 * a time, with the step chosen by the integer step constants. onCreate picks the first step from
 * saved preferences and intent extras: the language choice comes first, then either a guest start
 * or a sign-in screen, depending on registration and extras. Fragments call back into goToStep,
 * generateToken, setPin and popBackStack. The PIN and notification id/type held here are packed
 * into fragment arguments. After an install or an app upgrade, the activity registers for push
 * messages in the background. startApp ends the flow by opening HomeActivity or returning a
 * result.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.ActivationFragment;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.fragment.CertificateFragment;
import com.prilaro.kazakhstan.egov.fragment.ChooseSignInFragment;
import com.prilaro.kazakhstan.egov.fragment.ConfirmPhoneNumberFragment;
import com.prilaro.kazakhstan.egov.fragment.ForgotPasswordFragment;
import com.prilaro.kazakhstan.egov.fragment.PinVerificationFragment;
import com.prilaro.kazakhstan.egov.fragment.SetNewPhoneNumberFragment;
import com.prilaro.kazakhstan.egov.fragment.SignInEDSFragment;
import com.prilaro.kazakhstan.egov.fragment.SmsPushFragment;
import com.prilaro.kazakhstan.egov.fragment.WelcomeFragment;
import com.prilaro.kazakhstan.egov.fragment.activation.CreateAccountFragment;
import com.prilaro.kazakhstan.egov.fragment.activation.LoginCertificateSwitcherFragment;
import com.prilaro.kazakhstan.egov.logic.activation.AccountData;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.StatisticsBuilder;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SSOUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ActivationActivity extends FragmentActivity {

	/**
	 * Step identifiers passed to goToStep. SignInWithLogin (1) has no case of its own in the
	 * switch, so it falls through to ActivationFragment.
	 */
	public static final int SignInWithLogin 				= 1;
	public static final int ConfirmPhoneNumberFragment 		= 2;
	public static final int SetNewPhoneNumberFragment 		= 3;
	public static final int CertificateFragment_2 			= 4;
	public static final int PinVerificationFragment 		= 5;
	public static final int SmsPushFragment 				= 6;
	public static final int WelcomeFragmentPos 				= 7;
	public static final int ForgotPassword 					= 8;
	public static final int StartApp 						= 9;
	public static final int SignInWithEDS 					= 10;
	public static final int ChooseSignIn 					= 11;
	public static final int ChooseSignInViewPager 			= 12;
	public static final int CreateAccount 					= 13;
	public static final int CertificateFragmentPhoneNumberPrompted = 14;

	/**
	 * The last fragment shown by goToStep; it is hidden at the start of the next transaction
	 * before being replaced.
	 */
	private Fragment activeFragment;
	private String gcmNotificationType;
	/**
	 * Copied from the launch extras for registered users. A nonzero id, with its type, is
	 * forwarded into the PinVerificationFragment and ActivationFragment arguments.
	 */
	private int gcmNotificationId = 0;
	/**
	 * Read from the launch extras. When true, onCreate shows the expiry dialog, falls back to
	 * guest mode and then resets the flag.
	 */
	private boolean isSessionExpired;
	/**
	 * Request code for LanguageActivity; its result is handled in onActivityResult.
	 */
	private final int REFRESH_APP = 100;
	/**
	 * PIN set by setPin. It is passed to PinVerificationFragment as extra_pin only when non-empty.
	 */
	private String pin = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hardware acceleration is forced on only above Jelly Bean (API 16).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) ;
		}
		// The saved locale is applied before setContentView, so the layout inflates with that
		// language's strings.
		GlobalUtils.changeLanguage(this, SharedPreferencesUtils.getLanguage(this));
		setContentView(R.layout.steps); 		

		// An empty id means no registration yet or a changed app version. In that case the OS
		// version and device id are saved and GCM registration runs off the UI thread.
		if(getPushRegistrationId().equals("")){		
			SharedPreferencesUtils.setOsVersion(this, android.os.Build.VERSION.RELEASE);
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			SharedPreferencesUtils.setImei(this, telephonyManager.getDeviceId());		
			new RegisterCloudMessagingAsyncTask().execute();
		}

		// Order matters here: the language screen comes first, and its REFRESH_APP result then
		// either starts guest mode or finishes.
		if(!SharedPreferencesUtils.getLanguageChosen(getApplicationContext())){
			final Intent intent =  new Intent(this, LanguageActivity.class);
			intent.putExtra(ExtrasUtils.EXTRA_FIRST_TIME, true);	
			intent.putExtra("APPLY_THEME", R.style.MGOV_Activation_style);	
			startActivityForResult(intent, REFRESH_APP);		
		}else if(!SharedPreferencesUtils.isRegistered(this) && !getIntent().hasExtra("type")){
			startAppAsGuest(); 
		} else if (SharedPreferencesUtils.isRegistered(this)) {
			// A registered user must sign in again on each launch, so the logged-in flag is
			// cleared here.
			SharedPreferencesUtils.setLoggedIn(ActivationActivity.this, false);
			if (getIntent().getExtras() != null) {
				gcmNotificationId = getIntent().getExtras().getInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
				gcmNotificationType = getIntent().getExtras().getString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);	
				isSessionExpired = getIntent().getExtras().getBoolean(ExtrasUtils.EXTRA_IS_SESSION_EXPIRED);	
			}
			// On an expired session, the dialog is shown, the "finish" broadcast is sent and the
			// user is marked as a guest; resetting the flag makes this happen once.
			if(isSessionExpired){
				isSessionExpired = false;			
				GlobalUtils.showErrorDialog(getString(R.string.session_expired), this);			
				sendBroadcast(new Intent("finish"));
				SharedPreferencesUtils.setLoggedAsGuest(this, true);
			}
			// Extras are checked in this order: type=CreateAccount, then the goToEds key, then a
			// step extra equal to SetNewPhoneNumberFragment (3); otherwise the login/certificate
			// switcher is shown.
			if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("type") 
					&& getIntent().getExtras().getString("type") != null 
					&& getIntent().getExtras().getString("type").equals("CreateAccount")){
				// addToBackStack is false here, so CreateAccount is shown without a back entry.
				goToStep(ActivationActivity.CreateAccount, false);
			}
			else if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("goToEds")) {
				// Passing true makes goToStep put goToEds=true into the switcher's arguments; it
				// does not add a back-stack entry.
				goToStep(ActivationActivity.ChooseSignInViewPager, true);
			}else if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(ExtrasUtils.EXTRA_STEP) && getIntent().getExtras().getInt(ExtrasUtils.EXTRA_STEP) == ActivationActivity.SetNewPhoneNumberFragment){
				goToStep(ActivationActivity.SetNewPhoneNumberFragment);
			}else{
				goToStep(ActivationActivity.ChooseSignInViewPager);
			}			
		} else{
			// Reached only when the user is not registered but the intent carries a type extra.
			initApp();
		}
	}

	/**
	 * Guest mode: the guest and logged-in flags are both set and the token is emptied before
	 * StartApp opens HomeActivity.
	 */
	public void startAppAsGuest(){
		SharedPreferencesUtils.setLoggedAsGuest(this, true);
		SharedPreferencesUtils.setLoggedIn(ActivationActivity.this, true);
		SharedPreferencesUtils.setToken(ActivationActivity.this, "");
		goToStep(ActivationActivity.StartApp);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets later getIntent calls (close, step, notification
		// extras) see the newest launch data.
		setIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// The fragment currently in the pager decides how back behaves. A fragment can block back
		// entirely through isBackButtonEnabled.
		BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.pager);
		if (fragment == null || fragment.isBackButtonEnabled()) {

			if (fragment instanceof ActivationFragment) {
				// close=true means the caller expects a result, so RESULT_CANCELED is returned
				// instead of broadcasting finish.
				if(!getIntent().getBooleanExtra("close", false)){
					sendBroadcast(new Intent("finish"));
					finish();
				}else{
					setResult(RESULT_CANCELED, new Intent());
					finish();
				}

			}else if (fragment instanceof WelcomeFragment){
				sendBroadcast(new Intent("finish"));
				finish();
			}else if (fragment instanceof LoginCertificateSwitcherFragment){
				SharedPreferencesUtils.setLoggedAsGuest(this, true);
				super.onBackPressed();
			}else if (fragment instanceof SetNewPhoneNumberFragment){	
				((SetNewPhoneNumberFragmentInterface) fragment).killFragmentAsyncTask();
				// killFragmentAsyncTask above stops the fragment's background task before the pop;
				// the user is then treated as a guest.
				SharedPreferencesUtils.setLoggedAsGuest(this, true);
				super.onBackPressed();
			}else if (fragment instanceof SmsPushFragment){			
				((SmsPushFragmentInterface) fragment).killFragmentAsyncTask();
				super.onBackPressed();
			}else if (fragment instanceof PinVerificationFragment){	
				((PinVerificationFragmentInterface) fragment).killFragmentAsyncTask();
				super.onBackPressed();
			}else if (fragment instanceof ForgotPasswordFragment){		
				super.onBackPressed();
			}else if(fragment instanceof ChooseSignInFragment){
				if(!getIntent().getBooleanExtra("close", false)){
					sendBroadcast(new Intent("finish"));
					finish();
				}else{
					setResult(RESULT_CANCELED, new Intent());
					finish();
				}
			}else if (fragment instanceof CreateAccountFragment) {
				// Back from CreateAccount replaces it with a fresh switcher using pop animations
				// rather than popping the back stack. This matters because onCreate can open
				// CreateAccount with no back entry.
				final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit, R.anim.pop_enter, R.anim.exit);
				final Fragment pushFragment = LoginCertificateSwitcherFragment.newInstance();
				ft.replace(R.id.pager, pushFragment);
				if(getSupportFragmentManager().findFragmentById(R.id.pager) == null){
					ft.commitAllowingStateLoss();
				}else{
					ft.commit();
				}
			}
			else if(!SharedPreferencesUtils.isRegistered(getApplicationContext())){
				finish();		
			}else{
				super.onBackPressed();
			}
		}
	}

	/**
	 * Returns the stored push id, or empty when the stored app version differs from the installed
	 * versionCode, which forces re-registration. Example: stored 0, installed 5 → the preference
	 * becomes 5, but the local registeredVersion is still 0, so this call returns empty.
	 */
	private String getPushRegistrationId() {
		int registeredVersion = SharedPreferencesUtils.getAppVersion(this);
		int currentVersion = getAppVersion(this);
		if(registeredVersion == 0){
			SharedPreferencesUtils.setAppVersion(this, currentVersion);
		}

		String registrationId;
		if (registeredVersion != currentVersion) {
			registrationId = "";
		} else {
			registrationId = SharedPreferencesUtils.getPushRegistrationId(this);
			if (registrationId.equals("")) {
				registrationId = "";
			}
		}		
		return registrationId;
	}

	/**
	 * Reads the installed versionCode; a NameNotFoundException is rethrown as a RuntimeException.
	 */
	private static int getAppVersion(Context context) {

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Convenience overloads with no profile or avatar. The phone-number and profile overloads pass
	 * addToBackStack=true, while the single-argument one passes false.
	 */
	public void goToStep(int where, boolean addToBackStack){
		goToStep(where, null, null, addToBackStack,null);
	}

	public void goToStep(int where){
		goToStep(where, null, null, false, null);
	}

	public void goToStep(int where, String phoneNumber){	
		goToStep(where, null, null, true,phoneNumber);
	}

	public void goToStep(int where, PersonProfile mPersonProfile, Bitmap myAvatar){
		goToStep(where, mPersonProfile, myAvatar, true,null);
    }

	/**
	 * Builds one transaction: it hides the active fragment, picks the fragment and its
	 * animation/back-stack rules for where, then replaces the pager content. addToBackStack is
	 * honoured only for SetNewPhoneNumber and CreateAccount, and becomes the goToEds argument for
	 * the switcher. Every other step fixes its own back-stack behaviour.
	 */
	public void goToStep(int where, PersonProfile mPersonProfile, Bitmap myAvatar, boolean addToBackStack,String phoneNumber){
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// These are defaults; a setCustomAnimations call inside a case replaces them.
		ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

		if (activeFragment != null) {
			ft.hide(activeFragment);
		}

		final Fragment pushFragment;
		Bundle args;
		switch(where){

		case ConfirmPhoneNumberFragment:		
			isSessionExpired = false;
			pushFragment = new ConfirmPhoneNumberFragment();
			// Back entries are unnamed, except for SetNewPhoneNumber's entry, which popBackStack
			// targets by class name.
			ft.addToBackStack(null);	
			ft.setCustomAnimations(R.anim.fade_in,R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
			break;
		case SetNewPhoneNumberFragment:		
			isSessionExpired = false;
			if(addToBackStack){
				// The named entry lets popBackStack return to exactly this screen.
				ft.addToBackStack(SetNewPhoneNumberFragment.class.getName());
			}
			// The two-argument form leaves this step without pop animations.
			ft.setCustomAnimations(R.anim.enter, R.anim.exit);
			pushFragment = new SetNewPhoneNumberFragment(); 
			break;
		// CertificateFragment_2 and CertificateFragmentPhoneNumberPrompted build the same
		// fragment; only the latter resets isSessionExpired.
		case CertificateFragment_2:							
			ft.addToBackStack(null);
			ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			pushFragment = CertificateFragment.newInstance(phoneNumber);
			break;
		case CertificateFragmentPhoneNumberPrompted:		
			isSessionExpired = false;
			ft.addToBackStack(null);
			ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			pushFragment = CertificateFragment.newInstance(phoneNumber);
			break;
		case PinVerificationFragment:		
			isSessionExpired = false;
			// PIN verification receives the phone number, the stored PIN if any, and any
			// notification id/type.
			args = new Bundle();
			args.putString("phoneNumber",phoneNumber);
			if(!pin.equals("")){
				args.putString("extra_pin",pin);
			}
			if ( this.gcmNotificationId != 0 ) {
				args.putInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, this.gcmNotificationId);	
				args.putString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE, this.gcmNotificationType);	
			}
			ft.addToBackStack(null);
			pushFragment = new PinVerificationFragment();
			pushFragment.setArguments(args);			
			break;
		case SmsPushFragment:		
			isSessionExpired = false;		
			ft.addToBackStack(null);
			ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			pushFragment = new SmsPushFragment();
			// Arguments are attached only when a phone number was given.
			if(phoneNumber != null){
				args = new Bundle();
				args.putString("phoneNumber", phoneNumber);
				pushFragment.setArguments(args);
			}
			break;
		case WelcomeFragmentPos:		
			isSessionExpired = false;
			ft.addToBackStack(null);
			ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			pushFragment = WelcomeFragment.newInstance(mPersonProfile, myAvatar);
			break;
		case ForgotPassword:		
			isSessionExpired = false;
			ft.addToBackStack(null);
			ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			pushFragment = ForgotPasswordFragment.newInstance();
			break;
		case CreateAccount:
			ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			if(addToBackStack){
				ft.addToBackStack(null);
			}
			pushFragment = CreateAccountFragment.newInstance();
			break;
		case ChooseSignInViewPager:
			ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			pushFragment = LoginCertificateSwitcherFragment.newInstance();
			if(addToBackStack){
				// The switcher receives goToEds=true only when requested, and it is never added to
				// the back stack.
				Bundle data = new Bundle();
				data.putBoolean("goToEds", addToBackStack);
				pushFragment.setArguments(data);
			}
			break;
		case ChooseSignIn:
			ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			pushFragment = ChooseSignInFragment.newInstance();
			break;
		case SignInWithEDS:
			ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			pushFragment = SignInEDSFragment.newInstance();
			break;
		case StartApp:
			// StartApp commits nothing: the begun transaction is dropped and activeFragment is
			// left unchanged.
			startApp(mPersonProfile, myAvatar);
			return;
		default:		
			// Unmatched steps, including SignInWithLogin (1), show ActivationFragment with any
			// notification id/type.
			args = new Bundle();
			pushFragment = new ActivationFragment();

			if ( this.gcmNotificationId != 0 ) {
				args.putInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, this.gcmNotificationId);
				args.putString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE, this.gcmNotificationType);	
			}
			pushFragment.setArguments(args);
			break;
		}
		
		// activeFragment is updated before the commit, so the next goToStep hides this fragment.
		activeFragment = pushFragment;
		ft.replace(R.id.pager, pushFragment);
		// commitAllowingStateLoss is used only while the container is empty; otherwise a plain
		// commit is used.
		if(getSupportFragmentManager().findFragmentById(R.id.pager) == null){
			ft.commitAllowingStateLoss();
		}else{
			ft.commit();
		}
	
	}

	/**
	 * With a step extra, every back entry is popped. Otherwise the stack pops back to the named
	 * SetNewPhoneNumber entry and keeps it (flag 0).
	 */
	public void popBackStack(){
		if(getIntent().hasExtra(ExtrasUtils.EXTRA_STEP)){
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}else{
			getSupportFragmentManager().popBackStack(SetNewPhoneNumberFragment.class.getName(), 0 );
		}
	}

	/**
	 * Ends activation. Non-guests are marked registered and logged in, and the map-places flag is
	 * cleared; HomeActivity receives the profile and avatar.
	 */
	private void startApp(PersonProfile personProfile, Bitmap personAvatar){
		SharedPreferencesUtils.setPD_IsShutdown(this, false);

		if( !SharedPreferencesUtils.getLoggedAsGuest(this)){		
			SharedPreferencesUtils.setRegistered(this, true);
			SharedPreferencesUtils.setLoggedIn(ActivationActivity.this, true);
			SharedPreferencesUtils.setRequestedPlacesToMap(this, false);		
		}		
		Intent i = new Intent(this, HomeActivity.class);
		i.putExtra(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);		
		i.putExtra(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, personAvatar);		
		// Notification extras are forwarded only for non-guest users.
		if (getIntent().hasExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID) && !SharedPreferencesUtils.getLoggedAsGuest(this)) {
			i.putExtras(getIntent().getExtras());
		}		
		// close=true returns to the caller. Guests get RESULT_CANCELED with the original extras;
		// others get RESULT_OK carrying the HomeActivity intent, after a login statistic is sent.
		if(getIntent().getBooleanExtra("close", false)){
			if(SharedPreferencesUtils.getLoggedAsGuest(this)){
				setResult(RESULT_CANCELED, new Intent().putExtras(getIntent().getExtras()));
			}else{
				saveStatisticsInformation(this, SharedPreferencesUtils.getIin(this), true, "");
				setResult(RESULT_OK, i);
			}
			finish();
		}else{
			// Otherwise HomeActivity starts in a cleared new task and this activity finishes;
			// statistics are sent for non-guests only.
			if(!SharedPreferencesUtils.getLoggedAsGuest(this)){
				saveStatisticsInformation(this, SharedPreferencesUtils.getIin(this), true, "");
			}
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(i, RESULT_OK);		
			finish();
		}
	}

	/**
	 * Exchanges the stored IIN and the given password for a token in the background.
	 * callback.onSSOFinish(0) fires only on success; errors show a dialog.
	 */
	public void generateToken(SSOCallBack callback, String password) {
		new SSOAsyncTask(callback).execute(password);
	}

	private class SSOAsyncTask extends AsyncTask <String, Void, String>{ 
		private SSOCallBack callback;
		private String token;

		public SSOAsyncTask(SSOCallBack callback) {
			this.callback = callback;
		}

		@Override
		protected String doInBackground(String... item) {
			// An empty string means success; otherwise this holds a status code as text, or an
			// exception message, for onPostExecute.
			String httpErrorCode = "";
			try {
				token = SSOUtils.requestGenerateToken(
						ActivationActivity.this, SharedPreferencesUtils.getIin(ActivationActivity.this),
						item[0]);
				// A null or empty response, or one containing "<", is treated as status 500.
				if (token == null || token.equals("") || token.contains("<")) {
					httpErrorCode = String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR);
				}					
			} 			
			catch (Exception e) {
				// The exception message may be numeric, in which case it is treated as a status
				// code, or text/null, in which case it becomes a generic server fault.
				httpErrorCode =  e.getMessage();				
			}
			return httpErrorCode;
		}
		@Override
		protected void onPostExecute(String httpErrorCode) {
			// On success, the token and logged-in flag are stored before the callback, so the next
			// screen sees them.
			if (httpErrorCode != null && httpErrorCode.equals("")) {	
				SharedPreferencesUtils.setToken(ActivationActivity.this, token);	
				SharedPreferencesUtils.setLoggedIn(ActivationActivity.this, true);
				SharedPreferencesUtils.setPD_IsShutdown(ActivationActivity.this, false);
				callback.onSSOFinish(0);
			} else if (httpErrorCode != null
					&& httpErrorCode.matches("-?\\d+(\\.\\d+)?")){ 
				// Numeric codes: "401"-style text matching Constants.UNAUTHORIZED shows the
				// credentials error, either timeout code shows the timeout message, and anything
				// else shows a server fault.
				if(Integer.parseInt(httpErrorCode) == Constants.UNAUTHORIZED){
					GlobalUtils.showErrorDialog(getString(R.string.invalid_pass_or_iin), ActivationActivity.this);
				}else{
					if (Integer.parseInt(httpErrorCode) == Constants.CONNECTION_TIMED_OUT_CODE
							|| Integer.parseInt(httpErrorCode) == Constants.SOCKET_TIMED_OUT_CODE
							) {
						GlobalUtils.showErrorDialog(getString(R.string.connection_timeout), ActivationActivity.this);
					} 	
					else{
						GlobalUtils.showErrorDialog(getString(R.string.server_fault), ActivationActivity.this);
					}
				}
			}
			else {
				// Null or non-numeric messages end up here.
				GlobalUtils.showErrorDialog(getString(R.string.server_fault), ActivationActivity.this);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {

		// Result from LanguageActivity: OK continues as a guest, and anything else closes the
		// activity.
		case REFRESH_APP:				
			if(resultCode == RESULT_OK){				
				startAppAsGuest();   			  				
			}else{
				finish();
			}
			break;				
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}

	/**
	 * Reached for unregistered users with a type extra: jumps to the step extra if present,
	 * otherwise to the switcher.
	 */
	protected void initApp(){
		if(getIntent().hasExtra(ExtrasUtils.EXTRA_STEP)){
			goToStep(getIntent().getIntExtra(ExtrasUtils.EXTRA_STEP, -1), false);
		}else{
			goToStep(ActivationActivity.ChooseSignInViewPager);
		}		
	}

	/**
	 * Implemented by the fragments cast in onBackPressed; called to stop their background task
	 * before leaving.
	 */
	public interface SetNewPhoneNumberFragmentInterface{
		public void killFragmentAsyncTask();
	}	

	public interface PinVerificationFragmentInterface{
		public void killFragmentAsyncTask();
	}

	public interface SmsPushFragmentInterface{
		public void killFragmentAsyncTask();
	}

	/**
	 * Callback for generateToken; the argument is 0 on success.
	 */
	public static interface SSOCallBack {
		public abstract void onSSOFinish(int where);
	}

	/**
	 * Sends a login event typed GUEST, LOGIN or EDS. The guest flag wins; otherwise
	 * SIGN_WITH_LOGIN maps to LOGIN and any other stored choice maps to EDS. Replies are only
	 * logged.
	 */
	public void saveStatisticsInformation(Activity activity, String xin, boolean result, String error){
		String statisticsType = SharedPreferencesUtils.getChoosedSignIn(activity).toString();
		if(SharedPreferencesUtils.getLoggedAsGuest(activity)){
			statisticsType = "GUEST";
		}else{
			if(statisticsType.equals(ChooseSignInFragment.SignInProcess.SIGN_WITH_LOGIN.toString())){
				statisticsType = "LOGIN";
			}else{
				statisticsType = "EDS";
			}
		}

		AccountData.setLoginStatistics(activity, statisticsType,  xin, result, error, new Response.Listener<StatisticsBuilder>() {
			@Override
			public void onResponse(StatisticsBuilder statisticsModel) {
				Log.d("Statistics event", statisticsModel.statusMessage);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Only the HTTP status is logged; errors with no network response are ignored.
				if(volleyError!= null && volleyError.networkResponse != null){
					Log.d("Statistics event", Integer.toString(volleyError.networkResponse.statusCode));
				}
			}
		});
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID in the application's shared preferences.
	 */
	private class RegisterCloudMessagingAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... name) {

			// Runs on a background thread because GCM register blocks on network I/O.
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ActivationActivity.this);

			try {
				final String registrationId = gcm.register("YOUR_GCM_SENDER_ID");
				Log.e("", "registrationId received");
				String existingRegistrationId = SharedPreferencesUtils.getPushRegistrationId(ActivationActivity.this);
				// The id is written only if it changed, and the app version is stored either way.
				// On IOException nothing is stored, so the next onCreate sees an empty id and
				// retries.
				if (!registrationId.equals(existingRegistrationId)) {
					SharedPreferencesUtils.setPushRegistrationId(ActivationActivity.this, registrationId);
				}
				SharedPreferencesUtils.setAppVersion(ActivationActivity.this, getAppVersion(ActivationActivity.this));

			} catch (IOException e) {
				Log.e("", "exception: " + e.getMessage());
			}
			return null;
		}
	}

	/**
	 * Stores the PIN that the next PinVerificationFragment step passes on.
	 */
	public void setPin(String pin){
		this.pin = pin;
	}

}
