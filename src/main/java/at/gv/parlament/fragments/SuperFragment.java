package at.gv.parlament.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

/**
 * Base of the tab fragments: mMessageReceiver refreshes the list when a download finishes.
 */
public class SuperFragment extends Fragment
{
	protected ListView listView;

	protected BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			refreshList();
		}
	};

	public void refreshList()
	{
	}
}
