/*
 * Supplies five welcome pages to a ViewPager, each an icon above a white help text, centered in a
 * vertical layout. instantiateItem builds a new page for the position, adds it to the container
 * and returns the layout itself as the page key. That is why isViewFromObject compares by identity
 * and destroyItem removes that same object from the container.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;

public class WelcomeScreenPagerAdapter extends PagerAdapter {
	private Context mContext;
	/**
	 * Must match the cases in instantiateItem, where positions 0 to 4 each get their own icon and
	 * text.
	 */
	static final int NUMBER_SCREEN = 5;

	public WelcomeScreenPagerAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return NUMBER_SCREEN;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public LinearLayout instantiateItem(ViewGroup container, int position) {
		ImageView imgView = new ImageView(mContext);
		imgView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView sectionInfo = new TextView(mContext);
		sectionInfo.setTextAppearance(mContext,R.style.MGOV_text_view_help_style);
		// setPadding takes pixels, so this padding doesn't scale with screen density.
		sectionInfo.setPadding(50, 10, 50, 10);

		sectionInfo.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// A position outside 0 to 4 would match no case and leave an empty image and text;
		// getCount keeps positions inside that range.
		switch (position) {
			case 0:
				imgView.setImageResource(R.drawable.icn_services);
				sectionInfo.setText(mContext.getString(R.string.welcome_screen_info_1));
				break;
			case 1:
				imgView.setImageResource(R.drawable.icn_welcome_search);
				sectionInfo.setText(mContext.getString(R.string.welcome_screen_info_2));
				break;
			case 2:
				imgView.setImageResource(R.drawable.icn_welcome_dossier);
				sectionInfo.setText(mContext.getString(R.string.welcome_screen_info_3));
				break;
			case 3:
				imgView.setImageResource(R.drawable.icn_welcome_oneinbox);
				sectionInfo.setText(mContext.getString(R.string.welcome_screen_info_4));
				break;
			case 4:
				imgView.setImageResource(R.drawable.icn_welcome_nearby);
				sectionInfo.setText(mContext.getString(R.string.welcome_screen_info_5));
				break;

		}

		LinearLayout layout = createLayout(imgView, sectionInfo);

		container.addView(layout);
		return layout;
	}

	private LinearLayout createLayout(ImageView imgView, TextView sectionInfo) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);

		// Set after the text appearance, so white replaces any color that style gives.
		sectionInfo.setTextColor(mContext.getResources().getColor(R.color.white));

		layout.addView(imgView);
		layout.addView(sectionInfo);

		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((LinearLayout) object);

	}

}
