/*
 * Flattens a set of named sections into one list, where each section takes one header position
 * followed by the rows of its own child adapter, and implements SectionIndexer for fast scrolling.
 * getItem, getItemViewType and getView share the same position walk: sections are visited in
 * insertion order, and each one's size (child count plus one) is subtracted until the position
 * falls inside a section. Header rows are drawn by an ArrayAdapter of section names, which
 * addSection fills in the same order as the section map. The index labels given to the constructor
 * are matched against item labels whose kind depends on sortingMode.
 */
package at.gv.parlament.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import at.gv.parlament.R;
import at.gv.parlament.utils.StringMatcher;
import at.gv.parlament.xml.entities.Person;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PeopleSectionedAdapter2 extends BaseAdapter implements SectionIndexer  {

	 LinkedHashMap<String, ArrayList<Person>> linkedPeopleMap;
	    HashMap<String, HashMap<String, ArrayList<Person>>> peopleMap;
	    ArrayList<Person> people;
	    String[] sortedIndices;

	    Activity context;

	    private AQuery aq;

	    Bitmap placeholder;
	    int sortingMode;

  /**
   * Headers always use view type 0. Child view types are shifted to start at 1, so they never
   * collide with it.
   */
  public final static int TYPE_SECTION_HEADER = 0;
  

  /**
   * Insertion order is what keeps the header adapter's index for a section equal to that section's
   * place in the walk.
   */
  public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
  public final ArrayAdapter<String> headers;

 

  /**
   * Adding a name that is already present replaces its adapter in the map but appends a second
   * entry to headers.
   */
  public void addSection(String section, Adapter adapter) {
    this.headers.add(section);
    this.sections.put(section, adapter);
  }

  /**
   * Example with section A of 2 rows and B of 3: position 0 is "A", positions 1 and 2 are A's rows
   * 0 and 1, position 3 becomes 0 after subtracting 3 and returns "B", and position 4 is B's row
   * 0. Positions past the end give null.
   */
  public Object getItem(int position) {
    for (Object section : this.sections.keySet()) {
      Adapter adapter = sections.get(section);
      int size = adapter.getCount() + 1;

      // check if position inside this section
      if (position == 0) return section;
      if (position < size) return adapter.getItem(position - 1);

      // otherwise jump into next section
      position -= size;
    }
    return null;
  }

  /**
   * For the example above, this gives (2+1)+(3+1) = 7.
   */
  public int getCount() {
    // total together all sections, plus one for each section header
    int total = 0;
    for(Adapter adapter : this.sections.values())
      total += adapter.getCount() + 1;
    return total;
  }

 
  /**
   * One type is counted for all headers, plus every type each child declares; the offsets used in
   * getItemViewType stay inside this total.
   */
  public int getViewTypeCount() {
    // assume that headers count as one, then total all sections
    int total = 1;
    for(Adapter adapter : this.sections.values())
      total += adapter.getViewTypeCount();
    return total;
  }

  public int getItemViewType(int position) {
    int type = 1;
    for(Object section : this.sections.keySet()) {
      Adapter adapter = sections.get(section);
      int size = adapter.getCount() + 1;

      if (position == 0) return TYPE_SECTION_HEADER;
      // Each child's types are shifted by the types of all earlier children plus one. If every
      // child has a single type, A's rows get 1, B's rows get 2 and headers get 0. A position past
      // the end gives -1.
      if (position < size) return type + adapter.getItemViewType(position - 1);

      // otherwise jump into next section
      position -= size;
      type += adapter.getViewTypeCount();
    }
    return -1;
  }

  public boolean areAllItemsSelectable() {
    return false;
  }

  public boolean isEnabled(int position) {
    // Header positions cannot be clicked; all other positions can.
    return (getItemViewType(position) != TYPE_SECTION_HEADER);
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    int sectionnum = 0;
    for(Object section : this.sections.keySet()) {
      Adapter adapter = sections.get(section);
      int size = adapter.getCount() + 1;

      if (position == 0) {
      // The header row comes from the headers adapter at this section's index, and its background
      // is set again on each call.
      View retval = headers.getView(sectionnum, convertView, parent);
      retval.setBackgroundColor(context.getResources().getColor(R.color.midgray)); 
      return retval;}
      
      if (position < size) return adapter.getView(position - 1, convertView, parent);

      // otherwise jump into next section
      position -= size;
      sectionnum++;
    }
    return null;
  }

  @Override
  public long getItemId(int position) {
    // Ids are the positions themselves, so they are not stable when sections change.
    return position;
  }

	public PeopleSectionedAdapter2(Activity context,
			LinkedHashMap<String, ArrayList<Person>> linkedPeopleMap, String [] indizes,int sortingMode) {
		this.linkedPeopleMap = linkedPeopleMap;
		this.context = context;
		this.placeholder = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.placeholder);
		sortedIndices = linkedPeopleMap.keySet().toArray(
				new String[(linkedPeopleMap.keySet().size())]);
		// The sorted key array is replaced below by indizes, so getSections and
		// getPositionForSection work with the passed labels.
		Arrays.sort(sortedIndices);
		// The header adapter starts out empty; addSection is what gives it its entries.
		headers = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1);
		sortedIndices = indizes;
		this.sortingMode = sortingMode;
	}

	  /**
	   * For a section index, every list position is scanned from the top, and the first position
	   * whose label matches that section's index label is returned. If no position matches, the
	   * next lower index is tried, and if none down to 0 match, the result is 0.
	   */
	  @Override
	  public int getPositionForSection(int section) {
	    // If there is no item for current section, previous section will be selected
	    for (int i = section; i >= 0; i--)
	    {
	      for (int j = 0; j < getCount(); j++)
	      {
	    	  String c = null;
	    	  switch(sortingMode)
	    	  {
	    	  // Mode 0 compares rows by surname and headers by their name.
	    	  case 0: 
	    		  if(this.getItem(j) instanceof Person)
	        		  c = ((Person)this.getItem(j)).nachname; 
	        	  else
	        		  c = (String)this.getItem(j); 
	    		  break;
	    	  // Mode 1 compares rows by their fraktionCode and headers by their name.
	    	  case 1: 
	    		  if(this.getItem(j) instanceof Person)
	        		  c = ((Person)this.getItem(j)).fraktionCode; 
	        	  else
	        		  c = (String)this.getItem(j); 
	    		  break;
	    	  // Mode 2 looks only at header strings. A name starting with "Bundes" becomes "Bw",
	    	  // and any other value becomes its first character. A Person leaves c null, which
	    	  // String.valueOf turns into the text "null". Any other sortingMode also leaves c
	    	  // null.
	    	  case 2: 
	    		  if(this.getItem(j) instanceof String)
	        		  c = (String)this.getItem(j); 
	        	  if(String.valueOf(c).startsWith("Bundes"))
	        		  c = "Bw";
	        	  else
	        		  c = String.valueOf(c).substring(0,1);
	    		  break;
	    	  }
	        if (StringMatcher.match(String.valueOf(c), String.valueOf(sortedIndices[i])))
	        {
	          Log.i("people","c: " + c + " sortedindex: " + sortedIndices[i]);
	          return j;
	        }
	      }
	    }
	    Log.i("people","returning zero ");
	    return 0;
	  }
	 
	  @Override
	  public int getSectionForPosition(int position) {
	    // Every position reports section 0.
	    return 0;
	  }
	 
	  @Override
	  public Object[] getSections() {
	    // The result is a String copy of the index labels, or null when there are none.
	    String[] sections = null;
	    if (sortedIndices != null)
	    {
	      sections = new String[sortedIndices.length];
	      for (int i = 0; i < sortedIndices.length; i++)
	      {
	        sections[i] = String.valueOf(sortedIndices[i]);
	      }
	    }
	    return sections;
	  }
	 
}
