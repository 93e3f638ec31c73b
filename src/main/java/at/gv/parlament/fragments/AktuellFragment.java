/*
 * Shows one named menu from the stored menu JSON as a list; newInstance puts the menu's name into
 * the arguments. onCreateView registers the inherited receiver for the local broadcast, so a later
 * refreshList can fill the list again, then fills it at once. refreshList reads the array for that
 * name through Toolkit.getMenuJson and sets a new MenuAdapter. A tap passes the entry's JSONObject
 * to Toolkit.handleClick with the activity.
 */
package at.gv.parlament.fragments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import at.gv.parlament.R;
import at.gv.parlament.adapters.MenuAdapter;
import at.gv.parlament.utils.Toolkit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A menu tab: lists the entries of one menu of the menu JSON (Aktuell, Service or Info).
 */
public class AktuellFragment extends SuperFragment
{
	/**
	 * Argument key under which newInstance stores the menu's name.
	 */
	public static final String MENU = "MENU";

	public static AktuellFragment newInstance(String menu)
	{
		AktuellFragment fragment = new AktuellFragment();
		Bundle args = new Bundle();
		args.putString(MENU, menu);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_aktuell, container, false);

		// Registered on each view creation; the receiver calls refreshList, so a menu that arrives
		// after the tab was shown still fills it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));

		listView = (ListView) rootView.findViewById(R.id.listView_aktuell);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					// MenuAdapter.getItem returns the entry's JSONObject, hence the cast; a
					// JSONException from handleClick is only printed.
					Toolkit.handleClick((JSONObject) parent.getAdapter().getItem(position), getActivity());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});

		// Fills the list at once from whatever menu is already stored.
		refreshList();

		return rootView;
	}

	@Override
	public void refreshList()
	{
		JSONArray arr = null;
		try
		{
			// When the fragment has no activity, for instance when a broadcast arrives after it
			// was detached, arr stays null.
			if (getActivity() != null)
				arr = Toolkit.getMenuJson(getActivity(), getArguments().getString(MENU));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Without an array the list keeps the adapter it already has.
		if (arr != null)
			listView.setAdapter(new MenuAdapter(getActivity(), arr));
	}
}
