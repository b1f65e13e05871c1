/*
 * Switches the fragments in one container as the RadioGroup's checked button changes, matching
 * each button's child index to the fragment at the same index.
 */
package com.vc.wallpaper.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Shows the i-th fragment in the container when the i-th radio button is checked; the first one
 * shows at once.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private FragmentActivity mActivity;
	private List<Fragment> mFragments;
	private int mContainerId;
	private RadioGroup mRadioGroup;

	public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId,
			RadioGroup radioGroup) {
		mActivity = activity;
		mFragments = fragments;
		mContainerId = containerId;
		mRadioGroup = radioGroup;
		// The first tab is shown before the listener is set, so no button has to be checked first
		// for content to appear.
		showTab(0);
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			if (mRadioGroup.getChildAt(i).getId() == checkedId) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		// A fragment is added only when first shown and is afterwards hidden rather than removed,
		// so its views and state survive tab switches.
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment fragment = mFragments.get(i);
			if (i == index) {
				if (!fragment.isAdded()) {
					ft.add(mContainerId, fragment);
				}
				ft.show(fragment);
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		// The whole switch goes out as one transaction; commit runs it asynchronously on the main
		// thread.
		ft.commit();
	}
}
