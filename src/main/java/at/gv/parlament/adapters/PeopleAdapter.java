/*
 * Shows Person entries one row per person, with a name line, a faction line and a photo loaded
 * through AQuery. The list is held by reference, and setPeople swaps it without calling
 * notifyDataSetChanged. A placeholder bitmap is decoded once in the constructor and shared by
 * every row while its photo loads.
 */
package at.gv.parlament.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.gv.parlament.R;
import at.gv.parlament.xml.entities.Person;

import com.androidquery.AQuery;

import java.util.ArrayList;

public class PeopleAdapter extends BaseAdapter {

	
	ArrayList<Person> people;
	Activity context;
	private AQuery aq;
	Bitmap placeholder;
	
	public PeopleAdapter(Activity context, ArrayList<Person> people){
		this.people = people;
		this.context = context;	
		placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
	}
	
	@Override
	public int getCount() {
		return people.size();
	}

	@Override
	public Object getItem(int position) {
		return people.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view=convertView;
		
		if (view==null)
		  view=context.getLayoutInflater().inflate(R.layout.list_item, null);
		
		TextView tvName = (TextView)view.findViewById(R.id.nameTextView);
		TextView tvFraktion = (TextView)view.findViewById(R.id.fraktionTextView);
		
		ImageView imgView = (ImageView)view.findViewById(R.id.icon);
		
		Person person = people.get(position);
		
		if(person.titel != null && person.titel.length() > 0){
			// Name format is nachname vorname, followed by ", titel" when a title is present.
			tvName.setText(person.nachname+" "+person.vorname+", "+person.titel);
		} else{
			tvName.setText(person.nachname+" "+person.vorname);
		}
		
		// Shows "fraktion - bundesland" when both are set and fraktion alone when only it is set.
		// The line is blank when there is no faction, even if a state is set.
		if(person.fraktion != null && person.fraktion.length() > 0 && person.bundesland != null && person.bundesland.length() > 0){
			tvFraktion.setText(person.fraktion+" - "+person.bundesland);
		}else if(person.fraktion != null && person.fraktion.length() > 0){
			tvFraktion.setText(person.fraktion);
		}else{
			tvFraktion.setText("");
		}

		aq = new AQuery(imgView);

		// Memory cache on and file cache off. The placeholder shows until the photo arrives, which
		// then fades in.
		aq = aq.image(person.foto, true, false, 0, 0, placeholder, AQuery.FADE_IN_FILE, 0.75f);

		return(view);
	}
	
	public ArrayList<Person> getPeople() {
		return people;
	}

	public void setPeople(ArrayList<Person> people) {
		this.people = people;
	}


}
