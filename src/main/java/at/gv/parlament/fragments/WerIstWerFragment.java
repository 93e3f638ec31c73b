/*
 * Shows the "Wer ist Wer" menu JSON as a sectioned list. onCreateView inflates the layout,
 * registers the inherited receiver for "custom-event-name" broadcasts, and calls refreshList,
 * which loads the array through Toolkit and hands it to a new adapter.
 */
package at.gv.parlament.fragments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.gv.parlament.R;
import at.gv.parlament.adapters.WerIstWerSectionedAdapter;
import at.gv.parlament.utils.HeaderListView;
import at.gv.parlament.utils.Toolkit;

import org.json.JSONArray;
import org.json.JSONException;

public class WerIstWerFragment extends SuperFragment
{
	private HeaderListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_weristwer, container, false);

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));

		listView =(HeaderListView) rootView.findViewById(R.id.listView_weristwer);
		listView.setId(View.NO_ID);

		refreshList();

		return rootView;
	}


	@Override
	public void refreshList()
	{
		JSONArray arr = null;

		try
		{
			// Skipped when the fragment has no activity; arr then stays null and the current
			// adapter is left unchanged.
			if(getActivity() != null)
				arr = Toolkit.getMenuJson(getActivity(),"Wer ist Wer");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		if(arr != null)
		{
			setupListView(arr);
		}

	}


	private void setupListView(JSONArray array)
	{
		// Each refresh builds a fresh adapter instead of updating the old one.
		WerIstWerSectionedAdapter adapter = new WerIstWerSectionedAdapter(getActivity(), array);
		listView.setAdapter(adapter);
	}

}
