/*
 * Shows a submenu list built from a JSON array passed as a string extra, titled by another extra.
 * Each tapped entry is routed by its url_type. Without a network connection, a tap only shows a
 * toast. An HTML entry opens its url in WebActivity with its name as title, and a module entry is
 * handed to Toolkit.
 */
package at.gv.parlament.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import at.gv.parlament.R;
import at.gv.parlament.adapters.MenuAdapter;
import at.gv.parlament.fragments.AktuellFragment;
import at.gv.parlament.utils.Toolkit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmenuActivity extends BaseActivity
{
	
	public static String JSON_ARRAY = "JSON_ARRAY";
	public static String TITLE = "TITLE";
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submenu);

		ListView listview = (ListView) findViewById(R.id.listView_subMenu);
		// Stays null when extras are missing or the string is not a valid JSON array, and is
		// passed to the adapter as is.
		JSONArray arr = null;

		
		if (getIntent().getExtras() != null)
		{
			Bundle bundle = getIntent().getExtras();
			setTitle(bundle.getString(TITLE));
			try
			{
				arr = new JSONArray(bundle.getString(JSON_ARRAY));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setLogo(R.drawable.logo_navbar_sub_act);
		
		
		
		setup(listview, arr);
        
    }

	protected void handleClick(JSONObject json) throws JSONException
	{
		if (Toolkit.isOnline(getApplicationContext()))
		{
			// getString throws JSONException when url_type, url or name is missing; the listener
			// in setup catches it, so such a tap does nothing. url_type values other than the two
			// checked are ignored.
			if ("HTML".equals(json.getString("url_type"))){
				Log.i(AktuellFragment.class.toString(), "Is html");
				final Intent intent = new Intent(SubmenuActivity.this, WebActivity.class);
				intent.putExtra(WebActivity.URI, json.getString("url"));
				intent.putExtra(WebActivity.TITLE, json.getString("name"));
				SubmenuActivity.this.startActivity(intent);
			}
			else if ("module".equals(json.getString("url_type")))
			{
				// A module entry opens what a menu tab opens for it.
				Toolkit.handleClick(json, SubmenuActivity.this);
			}
			
		}
		else
		{
			// Shown before any key of the entry is read, so offline taps never reach the JSON
			// lookups.
			Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
		}
	}

	protected void setup(ListView listview, JSONArray arr)
	{
		MenuAdapter adapt = new MenuAdapter(this, arr);
        listview.setAdapter(adapt);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
        	@Override
    		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        		// The cast expects the adapter to return JSONObject items for each position.
        		JSONObject json = (JSONObject) parent.getAdapter().getItem(position);
        		try
				{
					SubmenuActivity.this.handleClick(json);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
        		
    		}
    	});
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch(item.getItemId()) {
	        case android.R.id.home:
	        	onBackPressed();
	        	result = true;
	            break;
	        default:
	            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

	
}
