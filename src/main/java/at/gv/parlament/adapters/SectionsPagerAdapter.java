package at.gv.parlament.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import at.gv.parlament.R;
import at.gv.parlament.fragments.PlaceholderFragment;

import java.util.Locale;
import java.util.Vector;

/**
 * Returns a fragment for each of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

	Vector<Fragment> fragments;
	
	private Context ctx;
	
	/**
	 * The vector must hold at least five fragments, since positions 0 to 4 are read from it.
	 */
	public SectionsPagerAdapter(FragmentManager fm, Context ctx, Vector<Fragment> fragments) {
		super(fm);
		this.ctx = ctx;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// getItem is called to instantiate the fragment for the given page.
		// Positions beyond the known fragments get a PlaceholderFragment.
		if(position < 5)
			return fragments.get(position);
		return PlaceholderFragment.newInstance(position + 1);
	}

	@Override
	public int getCount() {
		// Show 5 total pages.
		return 5;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Locale l = Locale.getDefault();
		// Titles are upper-cased in the device locale; positions outside 0 to 4 get no title.
		switch (position) {
			case 0:
				return ctx.getString(R.string.title_section1).toUpperCase(l);
			case 1:
				return ctx.getString(R.string.title_section2).toUpperCase(l);
			case 2:
				return ctx.getString(R.string.title_section3).toUpperCase(l);
			case 3:
				return ctx.getString(R.string.title_section4).toUpperCase(l);
			case 4:
				return ctx.getString(R.string.title_section5).toUpperCase(l);
		}
		return null;
	}
}
