/*
 * Stand-in for the Ivengo ad view, which is not served here.
 * showBanner puts a plain placeholder banner, 50 dp high as a real one, at the bottom of the activity; dismiss takes it away.
 * No ad is requested.
 */
package com.ivengo.adv;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdvView
{
	private static final String TAG = "AdvView.banner";

	private final Activity mActivity;
	private final TextView mBanner;

	private AdvView(Activity activity)
	{
		mActivity = activity;
		mBanner = new TextView(activity);
		mBanner.setTag(TAG);
		mBanner.setText("Реклама");
		mBanner.setTextColor(Color.WHITE);
		mBanner.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
		mBanner.setGravity(Gravity.CENTER);
		mBanner.setHeight(Math.round(50 * activity.getResources().getDisplayMetrics().density));
	}

	public static AdvView create(Activity activity, String appId)
	{
		return new AdvView(activity);
	}

	/** One ad slot per activity: a banner already shown there is replaced. */
	public void showBanner()
	{
		View shown = mActivity.getWindow().getDecorView().findViewWithTag(TAG);
		if (shown != null)
			((ViewGroup) shown.getParent()).removeView(shown);
		mActivity.addContentView(mBanner, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void dismiss()
	{
		ViewGroup parent = (ViewGroup) mBanner.getParent();
		if (parent != null)
			parent.removeView(mBanner);
	}
}
