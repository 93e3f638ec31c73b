/*
 * Builds a four-section menu from a JSON array. The first two sections each list every array entry
 * by its "name", and the last two show one row each. A tap reads the array entry at the row index,
 * whatever the section, and routes it by its url_type. Web and map entries go to WebActivity or
 * the PDF handler, but only when online. Module entries open KurzvorstellungActivity, with flags
 * derived from the section, or SubmenuActivity with the entry's nested items.
 */
package at.gv.parlament.adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import at.gv.parlament.R;
import at.gv.parlament.activities.KurzvorstellungActivity;
import at.gv.parlament.activities.SubmenuActivity;
import at.gv.parlament.activities.WebActivity;
import at.gv.parlament.fragments.AktuellFragment;
import at.gv.parlament.utils.SectionAdapter;
import at.gv.parlament.utils.Toolkit;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WerIstWerSectionedAdapter extends SectionAdapter {

    /**
     * Indexed by section; its four titles match numberOfSections.
     */
    private String[] headers = {"Nationalrat", "Bundesrat", "Bundesregierung",
            "Europäisches Parlament"};

    JSONArray itemsArray;

    Activity context;

    public WerIstWerSectionedAdapter(Activity context, JSONArray items) {
        this.context = context;
        this.itemsArray = items;
    }

    @Override
    public int numberOfSections() {
        return 4;
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public int numberOfRows(int section) {
        // With 5 entries, sections 0 and 1 have 5 rows each and sections 2 and 3 have one row
        // each.
        return (section == 2 || section == 3) ? 1 : itemsArray.length();
    }

    @Override
    public View getRowView(int section, int row, View view, ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(
                    android.R.layout.simple_list_item_1, null);
        }
        TextView tv = (TextView) rowView
                .findViewById(android.R.id.text1);
        try {
            // Section 3 has a fixed label. Section 2's single row shows the name of the array's
            // first entry.
            if(section == 3) {
                tv.setText("Österreichische EP-Abgeordnete");
            }else {
                tv.setText((CharSequence) itemsArray.getJSONObject(row).get(
                        "name"));
            }
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and the view is returned with whatever
            // text it already had.
            e.printStackTrace();
        }
        return rowView;
    }

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(
                    android.R.layout.simple_list_item_1, null);
        }
        ((TextView) view).setText(headers[section]);
        view.setBackgroundColor(context.getResources().getColor(
                R.color.midgray));

        return view;
    }

    @Override
    public Object getRowItem(int section, int row) {
        // Looks up headers by the row index, not the section.
        return headers[row];
    }

    @Override
    public void onRowItemClick(AdapterView<?> parent, final View view, int section, int row,
            long id) {
        super.onRowItemClick(parent, view, section, row, id);
        JSONObject obj = null;
        try {
            // The entry is chosen by row alone, so row 0 of any section reads the array's first
            // entry.
            obj = (JSONObject) itemsArray.get(row);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
        	// HTML entries and module entries whose URL points to the maps service are both
        	// treated as web links.
        	if ("HTML".equals(obj.getString("url_type"))
        			|| ("module".equals(obj.getString("url_type")) && obj.getString("url").contains("google.at/maps"))) {
        		Log.i(AktuellFragment.class.toString(), "Is html");
        		if (!Toolkit.isOnline(context)) {
        			Toast.makeText(context, R.string.no_internet_connection,
        					Toast.LENGTH_SHORT).show();
        		} else {
        			String url = obj.getString("url");
                    if(url.contains("||"))
                        url = url.split(Pattern.quote("||"))[section];
                    // Any URL containing ".pdf" goes to the PDF handler instead of WebActivity.
                    if (url.contains(".pdf"))
                    {
                        Toolkit.externalPDFHandling(url, context);
                    }
                    else
                    {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra(WebActivity.URI, url);
                        intent.putExtra(WebActivity.TITLE, obj.getString("name"));
                        context.startActivity(intent);
                    }
        		}
        	}else if ("module".equals(obj.getString("url_type"))) {
                if(obj.getString("url").contains("kurzvorstellung")){
                    Intent intent = new Intent(context, KurzvorstellungActivity.class);
                    // Section 0 marks Nationalrat, section 2 the government and section 3 the EU.
                    // Section 1 sets all three flags to false.
                    intent.putExtra(KurzvorstellungActivity.IS_NR, section == 0);
                    intent.putExtra(KurzvorstellungActivity.IS_BREG, section == 2);
                    intent.putExtra(KurzvorstellungActivity.IS_EU, section == 3);
                    context.startActivity(intent);
                }
                else {
                    Intent intent = new Intent(context, SubmenuActivity.class);
                    // The nested "items" array is handed over as JSON text, with the entry's name
                    // as the title.
                    JSONArray arr = (JSONArray) obj.get("items");
                    intent.putExtra(SubmenuActivity.TITLE, obj.getString("name"));
                    intent.putExtra(SubmenuActivity.JSON_ARRAY, arr.toString());
                    context.startActivity(intent);
                }
            }
        } catch (JSONException e) {
            // Any JSON error during routing is only printed, and nothing opens; url_type values
            // other than those checked above also open nothing.
            e.printStackTrace();
        }
    }

}
