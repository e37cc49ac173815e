/*
 * Runs a welcome walkthrough in which a ViewPager and a radio group of five buttons follow each
 * other. Two overlay layouts highlight the service area on page 0 and the search area on page 1.
 * The launching intent must supply an int array whose first two values position the service
 * overlay. The welcome screen is recorded as shown as soon as the activity is created. The close
 * button only finishes the activity.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.WelcomeScreenPagerAdapter;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

public class WelcomeScreenActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	
	private RelativeLayout mRelativeLayoutSearchFocus;
	private RelativeLayout mRelativeLayoutServiceFocus;
	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_welcome_screen);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		mRelativeLayoutSearchFocus = (RelativeLayout) findViewById(R.id.relativeLayoutSearchFocus);
		mRelativeLayoutServiceFocus = (RelativeLayout) findViewById(R.id.relativeLayoutServiceFocus);
		
		Button closeButton = (Button) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(this);		
		
		mRadioGroup = (RadioGroup)findViewById(R.id.radioGroupOptions);
		mRadioGroup.setOnCheckedChangeListener(this);
				
		mViewPager = (ViewPager)findViewById(R.id.myPager);
		mViewPager.setAdapter(new WelcomeScreenPagerAdapter(this));
		mViewPager.setOnPageChangeListener(this);
		
		// The array needs at least two entries: index 0 becomes x and index 1 becomes y. y is
		// reduced by the status bar height, so 300 with a 75 px status bar gives 225.
		int[] cooordinates = getIntent().getIntArrayExtra(ExtrasUtils.EXTRA_COORDINATES);
		mRelativeLayoutServiceFocus.setX(cooordinates[0]);
		mRelativeLayoutServiceFocus.setY(cooordinates[1]-getStatusBarHeight());

		// The flag is stored before the user pages or closes, so a walkthrough that was opened but
		// not finished still counts as shown.
		SharedPreferencesUtils.setWelcomeScreenShown(this, true);
		
		// Setting the page-change listener does not report the initial page, so the overlays for
		// page 0 are set directly.
		updateLayout(0);
	}
	
	/**
	 * Looks up the platform dimension named status_bar_height. getIdentifier returns 0 when it is
	 * absent, and the height then stays 0.
	 */
	public int getStatusBarHeight() { 
	      int result = 0;
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio buttons 1 to 5 map to pages 0 to 4. Any other id leaves the pager unchanged.
		switch (checkedId) {
		case R.id.radioButtonView1:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.radioButtonView2:
			mViewPager.setCurrentItem(1);			
			break;
		case R.id.radioButtonView3:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.radioButtonView4:
			mViewPager.setCurrentItem(3);
			break;
		case R.id.radioButtonView5:
			mViewPager.setCurrentItem(4);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeButton:
			finish();
			break;

		default:
			break;
		}		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		updateLayout(pos);
		// This assumes the radio group's children are in page order, one per page. The check
		// triggers onCheckedChanged, which asks for the page already shown, so the pager and radio
		// group do not keep updating each other.
		mRadioGroup.check(mRadioGroup.getChildAt(pos).getId());
	}

	/**
	 * Page 0 shows only the service highlight and page 1 only the search highlight. Pages 2 to 4
	 * hide both, and INVISIBLE keeps their layout space.
	 */
	private void updateLayout(int pos) {
		if(pos==0){
			mRelativeLayoutSearchFocus.setVisibility(View.INVISIBLE);
			mRelativeLayoutServiceFocus.setVisibility(View.VISIBLE);			
		} else if(pos==1){
			mRelativeLayoutSearchFocus.setVisibility(View.VISIBLE);
			mRelativeLayoutServiceFocus.setVisibility(View.INVISIBLE);
		} else{
			mRelativeLayoutSearchFocus.setVisibility(View.INVISIBLE);
			mRelativeLayoutServiceFocus.setVisibility(View.INVISIBLE);
		}
	}
}
