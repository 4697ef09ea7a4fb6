package app.comm;

import android.view.ViewGroup;

import app.compat.b0_2;

import java.util.ArrayList;

public final class ViewPagerAdapter extends s.o_2 {

	public final a.b_2 fragmentManager;
	public final ArrayList fragments;
	public a.b_2 currentTransaction = null;
	public j.n_2 currentPrimaryItem = null;

	public ViewPagerAdapter(b0_2 fragmentManager) {
		this.fragmentManager = fragmentManager;
		this.fragments = new ArrayList();
	}

	@Override
	public final void a(j.n_2 fragment) {
		// The transaction is created on the first call and reused while the field stays non-null.
		if (this.currentTransaction == null) {
			this.currentTransaction = this.fragmentManager.f();
		}

		this.currentTransaction.y(fragment);
	}

	@Override
	public final int b() {
		return this.fragments.size();
	}

	@Override
	public final void d(ViewGroup container) {
		// -1 is View.NO_ID, so a container without an id is rejected at once.
		if (container.getId() == -1)
			throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
	}

}
