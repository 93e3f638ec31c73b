/*
 * Adapts a JSON array of menu entries for a list, one row per entry, and shows each entry's
 * "name". getItem returns the entry's JSONObject, which is what click handlers receive.
 */
package at.gv.parlament.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * Lists the entries of a menu array by their "name"; a null array is an empty list.
 */
public class MenuAdapter extends BaseAdapter
{
	JSONArray items;
	Activity context;

	public MenuAdapter(Activity context, JSONArray items)
	{
		this.context = context;
		// A null array becomes an empty one, so getCount is 0 instead of failing.
		this.items = items != null ? items : new JSONArray();
	}

	@Override
	public int getCount()
	{
		return items.length();
	}

	@Override
	public Object getItem(int position)
	{
		// optJSONObject gives null for an entry that is not an object or a position out of range.
		return items.optJSONObject(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
			view = context.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
		((TextView) view.findViewById(android.R.id.text1)).setText(items.optJSONObject(position).optString("name"));
		return view;
	}
}
