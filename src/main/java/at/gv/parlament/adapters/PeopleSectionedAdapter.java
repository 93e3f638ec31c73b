/*
 * Shows people grouped under section headers, with one header per key of the linked map and one
 * row per person in that key's list, through the SectionAdapter callbacks. Row and header views
 * are inflated only when no view is offered for reuse, then filled in again on every call. Rows
 * and clicks look a key up by its position in the map's own order, while header text comes from a
 * separately sorted copy of the keys. Tapping a row checks connectivity first, then opens
 * WebActivity with the person's photo URL cut at its last slash and the person's name as the
 * title.
 */
package at.gv.parlament.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.gv.parlament.R;
import at.gv.parlament.activities.WebActivity;
import at.gv.parlament.utils.SectionAdapter;
import at.gv.parlament.utils.Toolkit;
import at.gv.parlament.xml.entities.Person;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PeopleSectionedAdapter extends SectionAdapter {

    LinkedHashMap<String, ArrayList<Person>> linkedPeopleMap;
    HashMap<String, HashMap<String, ArrayList<Person>>> peopleMap;
    ArrayList<Person> people;
    String[] sortedIndices;

    Activity context;

    private AQuery aq;

    Bitmap placeholder;

    public PeopleSectionedAdapter(Activity context,
            LinkedHashMap<String, ArrayList<Person>> linkedPeopleMap) {
        this.linkedPeopleMap = linkedPeopleMap;
        this.context = context;
        // Decoded once here and shared by every row's photo load as the image shown until the
        // download finishes.
        this.placeholder = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.placeholder);
        // Copies the keys into an array sized to the key count and sorts them in natural String
        // order; getSectionHeaderView reads this array by section index.
        sortedIndices = linkedPeopleMap.keySet().toArray(
                new String[(linkedPeopleMap.keySet().size())]);
        Arrays.sort(sortedIndices);
    }

    @Override
    public int numberOfSections() {
        return linkedPeopleMap.size();
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public int numberOfRows(int section) {
        // The section index picks the key at that position in the map's iteration order, so with
        // keys inserted as "B" then "A", section 0 counts the list under "B". A negative section
        // gives zero rows.
        return section >= 0 ? linkedPeopleMap.get(
                linkedPeopleMap.keySet().toArray()[section]).size() : 0;
    }

    @Override
    public View getRowView(int section, int row, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_item, null);
        }
        TextView tvName = (TextView) convertView
                .findViewById(R.id.nameTextView);
        TextView tvFraktion = (TextView) convertView
                .findViewById(R.id.fraktionTextView);
        ImageView imgView = (ImageView) convertView.findViewById(R.id.icon);
        // Same key lookup as numberOfRows, so row must be below the size of that section's list.
        Person person = linkedPeopleMap.get(linkedPeopleMap.keySet().toArray()[section]).get(row);

        // An empty or null title is left off entirely, giving nachname + " " + vorname instead of
        // nachname + " " + vorname + ", " + titel.
        if (person.titel != null && person.titel.length() > 0)
            tvName.setText(person.nachname + " " + person.vorname + ", "
                    + person.titel);
        else
            tvName.setText(person.nachname + " " + person.vorname);
        // The group line is set only when both group and region are present; otherwise it is
        // emptied, so a recycled view does not keep the text of the person it showed before.
        if (person.fraktion != null && person.fraktion.length() > 0 && person.bundesland!= null&& person.bundesland.length()>0) {
        	tvFraktion.setText(person.fraktion + " - " +person.bundesland);
        } else {
        	tvFraktion.setText("");
        }


        // A new AQuery is bound to this row's ImageView on every call, so a reused view loads the
        // current person's photo; AQuery caches it in memory and on file, shows the placeholder
        // meanwhile, fades it in and uses a 0.75 height-to-width ratio.
        this.aq = new AQuery(imgView);
        aq = aq.image(person.foto, true, true, 0, 0, placeholder, AQuery.FADE_IN_FILE, 0.75f);
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(
                    android.R.layout.simple_list_item_1, null);
        }
        ((TextView) convertView).setText(sortedIndices[section]);
        // The background is set on every call, so reused header views get it as well as new ones.
        convertView.setBackgroundColor(context.getResources().getColor(
                R.color.lightgray));

        return convertView;
    }

    @Override
    public Object getRowItem(int section, int row) {
        return linkedPeopleMap.get(linkedPeopleMap.keySet().toArray()[section]).get(row);
    }

    @Override
    public void onRowItemClick(AdapterView<?> parent, View view, int section,
            int row, long id) {
        // The base class handling runs before the connectivity check.
        super.onRowItemClick(parent, view, section, row, id);

        // When offline only a short toast is shown and no activity starts.
        if (!Toolkit.isOnline(context)) {
            Toast.makeText(context, R.string.no_internet_connection,
                    Toast.LENGTH_SHORT).show();
        } else {
            Person p = (Person) this.getRowItem(section, row);
            Intent intent = new Intent(context, WebActivity.class);

            // The page address is the photo URL up to its last slash, e.g. "a/b/c.jpg" becomes
            // "a/b"; a null, empty or slash-free value is passed on unchanged.
            String fotoUrlToCut = p.foto;
            if (fotoUrlToCut != null && fotoUrlToCut.length() > 0)
            {
                int endIndex = fotoUrlToCut.lastIndexOf("/");
                if (endIndex != -1)
                {
                    fotoUrlToCut = fotoUrlToCut.substring(0, endIndex);
                }
            }
            intent.putExtra(WebActivity.URI, fotoUrlToCut);
            // The title puts the first name first, the reverse of the order shown in the row.
            intent.putExtra(WebActivity.TITLE, p.vorname + " " + p.nachname);
            context.startActivity(intent);
        }
    }

	public LinkedHashMap<String, ArrayList<Person>> getLinkedPeopleMap() {
		return linkedPeopleMap;
	}

	public void setLinkedPeopleMap(
			LinkedHashMap<String, ArrayList<Person>> linkedPeopleMap) {
		// The sorted keys are rebuilt here so that header texts follow the new map.
		this.linkedPeopleMap = linkedPeopleMap;
		sortedIndices = linkedPeopleMap.keySet().toArray(
	                new String[(linkedPeopleMap.keySet().size())]);
	        Arrays.sort(sortedIndices);
	}
    
    

}
