/*
 * Builds the start screen's five pages into a ViewPager and mirrors them as action bar tabs, and
 * starts the menu, whitelist, live url and logo downloads through Toolkit. Swiping a page selects
 * its tab and selecting a tab moves the pager, so both paths end in onTabSelected. onTabSelected
 * compares the new tab with currentTab to stop or start the live page's video and refresh timer.
 * The options menu flips videoClosed and passes it to the live page, or opens a language dialog
 * that saves the choice and stops the running stream.
 */
package at.gv.parlament.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import at.gv.parlament.R;
import at.gv.parlament.adapters.SectionsPagerAdapter;
import at.gv.parlament.fragments.AktuellFragment;
import at.gv.parlament.fragments.LiveFragment;
import at.gv.parlament.fragments.WerIstWerFragment;
import at.gv.parlament.utils.SharedPreferencesUtil;
import at.gv.parlament.utils.Toolkit;

import java.util.Arrays;
import java.util.Vector;

/**
 * The start screen: five tabs (Aktuell, Live, Wer ist Wer, Service, Info) over a ViewPager. It
 * starts the downloads of the menu, whitelist, live url and logos; its menu hides or shows the live
 * video and chooses the stream's language.
 */
public class AktuellActivity extends Activity implements ActionBar.TabListener
{
	/**
	 * Position of liveFragment in the fragments vector built in onCreate; it must stay the second
	 * page for the tab checks to hit the live page.
	 */
	private static final int LIVE_TAB = 1;

	private ViewPager mViewPager;
	/**
	 * Kept as a field so tab changes, the refresh buttons and the menu items can all reach the
	 * live page's video and timer.
	 */
	private LiveFragment liveFragment;
	/**
	 * Starts at 0 (Aktuell), so the first switch to Live counts as entering it and starts the
	 * timer.
	 */
	private int currentTab = 0;
	/**
	 * Flipped on each tap of the video menu item; tab changes do not reset it.
	 */
	private boolean videoClosed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aktuell);

		Toolkit.downloadMenuJson(this);
		Toolkit.downloadWhiteList(this);
		Toolkit.downloadLiveUrl(this);
		Toolkit.downloadLogoUrls(this);

		liveFragment = new LiveFragment();
		// The order fixes the tabs: positions 0 to 4 are Aktuell, Live, Wer ist Wer, Service and
		// Info.
		Vector<Fragment> fragments = new Vector<Fragment>();
		fragments.add(AktuellFragment.newInstance("Aktuell"));
		fragments.add(liveFragment);
		fragments.add(new WerIstWerFragment());
		fragments.add(AktuellFragment.newInstance("Service"));
		fragments.add(AktuellFragment.newInstance("Info"));
		SectionsPagerAdapter adapter = new SectionsPagerAdapter(getFragmentManager(), this, fragments);

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// A swipe selects the matching tab, so swipes reach the same live start and stop
				// logic as tab taps.
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Tabs are added in page order, so tab position i always names page i, which onTabSelected
		// relies on.
		for (int i = 0; i < adapter.getCount(); i++)
			actionBar.addTab(actionBar.newTab().setText(adapter.getPageTitle(i)).setTabListener(this));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
		// For example, going from Live (1) to Wer ist Wer (2) stops the video and timer, from
		// Aktuell (0) to Live starts the timer, and from 0 to 2 does neither.
		int position = tab.getPosition();
		mViewPager.setCurrentItem(position);
		// Leaving the Live tab stops its video and refresh timer; coming back starts the timer.
		if (currentTab == LIVE_TAB && position != LIVE_TAB)
		{
			liveFragment.stopVideo();
			liveFragment.stopRefreshTimer();
		}
		else if (position == LIVE_TAB && currentTab != LIVE_TAB)
		{
			liveFragment.startRefreshTimer();
		}
		// Updated only after the checks, which must compare the old tab with the new one.
		currentTab = position;
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}

	/**
	 * The Live tab's refresh buttons (android:onClick in fragment_live).
	 */
	public void refreshLive(View view)
	{
		// android:onClick in a fragment's layout is looked up on the hosting activity, so the
		// click is passed on to the live page here.
		liveFragment.refreshLive(view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.aktuell, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The live url file may arrive after the menu was made.
		menu.findItem(R.id.lang).setTitle(Toolkit.getLiveButtonText(this));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_toggle_video)
		{
			// The first tap passes true to toggleVideo.
			videoClosed = !videoClosed;
			liveFragment.toggleVideo(videoClosed);
		}
		else if (id == R.id.lang)
		{
			chooseLiveLanguage();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void chooseLiveLanguage()
	{
		final CharSequence[] languages = Toolkit.getLiveLanguagesArr(this);
		if (languages == null)
			return;
		// indexOf gives -1 when the saved language is not in the list, and -1 leaves no item
		// checked in the dialog.
		int checked = Arrays.asList(languages).indexOf(Toolkit.getSelectedLanguageFromObject(this));

		new AlertDialog.Builder(this)
				.setTitle(Toolkit.getLiveButtonText(this))
				.setSingleChoiceItems(languages, checked, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// which is an index into the same languages array the dialog was built
						// from.
						SharedPreferencesUtil.saveSelectedLiveLanguage(AktuellActivity.this, languages[which].toString());
						// The stream starts again from the chosen language's url.
						liveFragment.stopVideo();
						// Closes after the first pick, so one tap both saves and applies the
						// language.
						dialog.dismiss();
					}
				}).show();
	}
}
