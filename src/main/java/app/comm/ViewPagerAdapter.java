/*
 * Serves pager pages from a list that callers fill: a position indexes the list and the page count
 * is its size.
 */
package app.comm;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class ViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Filled by callers after construction; a position outside it makes getItem throw
	 * IndexOutOfBoundsException.
	 */
	public final ArrayList<Fragment> fragments;

	public ViewPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
		this.fragments = new ArrayList<Fragment>();
	}

	@Override
	public final Fragment getItem(int position) {
		return this.fragments.get(position);
	}

	@Override
	public final int getCount() {
		return this.fragments.size();
	}

	@Override
	public final void startUpdate(ViewGroup container) {
		// A container without an id is rejected at once.
		if (container.getId() == View.NO_ID)
			throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
		super.startUpdate(container);
	}

}
