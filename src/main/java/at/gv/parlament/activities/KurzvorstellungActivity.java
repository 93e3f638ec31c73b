/*
 * Shows a sectioned, fast-scrollable list of persons from one of four groups, picked by boolean
 * extras in the launching Intent, and opens a person's web page on tap. Data arrives through a
 * local broadcast. onCreate registers the receiver before asking Toolkit to download. The receiver
 * parses the stored people file, splitItems groups the chosen list by surname initial, fraktion
 * and Bundesland, and setupListView shows the name grouping. After that the segmented radio group
 * switches between the prebuilt groupings, and the search box replaces the list with one section
 * of surname-prefix matches.
 */
package at.gv.parlament.activities;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Toast;

import at.gv.parlament.Constants;
import at.gv.parlament.R;
import at.gv.parlament.adapters.PeopleAdapter;
import at.gv.parlament.adapters.PeopleSectionedAdapter2;
import at.gv.parlament.utils.DownloadPeopleAsyncTask;
import at.gv.parlament.utils.IndexableListView;
import at.gv.parlament.utils.SegmentedRadioGroup;
import at.gv.parlament.utils.Toolkit;
import at.gv.parlament.xml.PeopleXMLParser;
import at.gv.parlament.xml.entities.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Listens to its own segmented radio group and SearchView; the three flags read in onCreate steer
 * every later choice of person list and index map.
 */
public class KurzvorstellungActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, SearchView.OnQueryTextListener
{
	private IndexableListView listView;
	SegmentedRadioGroup sortingGroup;
	ArrayList<Person> brPeople;
	ArrayList<Person> nrPeople;
	ArrayList<Person> bregPeople;
	ArrayList<Person> euPeople;
	/**
	 * Per-group index maps: the outer key is "name", "fraktion" or "bl", and the inner map goes
	 * from section title to the persons in that section. splitItems fills only the maps of the
	 * active group.
	 */
	LinkedHashMap<String, LinkedHashMap<String, ArrayList<Person>>> indicesNR;
	LinkedHashMap<String, LinkedHashMap<String, ArrayList<Person>>> indicesEU;
	LinkedHashMap<String, LinkedHashMap<String, ArrayList<Person>>> indicesBR;
	LinkedHashMap<String, LinkedHashMap<String, ArrayList<Person>>> indicesBREG;
	Button nrButton;
	Button brButton;
	ViewGroup container;
	/**
	 * Inner map last handed to the list by setupListView or a radio change; search results are
	 * never stored here.
	 */
	LinkedHashMap<String, ArrayList<Person>> currentlyListedPeople;
	private SearchView searchView;

	/**
	 * These defaults apply only when the Intent has no extras at all; with extras, a missing key
	 * reads as false, so a Bundle lacking all three keys selects the BR list.
	 */
	boolean nrActive = true;
	boolean bregActive = false;
	boolean euActive = false;
	public static String IS_NR = "ISNR";
	public static String IS_BREG = "ISBREG";
	public static String IS_EU = "ISEU";
	/**
	 * Sorted fast-scroll labels, rebuilt on each splitItems run and null before the first one.
	 */
	private String[] fastScrollIndicesBundesland;
	private String[] fastScrollIndicesFraktion;
	private String[] fastScrollIndicesName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_kurzvorstellung);

		// Registered before downloadPeopleIfNeeded is called, so a completion broadcast from that
		// download can reach the receiver; onDestroy removes it again.
		LocalBroadcastManager.getInstance(this).registerReceiver(peopleUpdateBroadcastReceiver,
						new IntentFilter(DownloadPeopleAsyncTask.BROADCAST_MESSAGE_PEOPLE_DOWNLOAD_COMPLETE));

		listView = (IndexableListView) findViewById(R.id.listView_kurzvorstellung);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Person p = (Person) parent.getAdapter().getItem(position);
				// Offline taps only show a toast; no page is opened.
				if (!Toolkit.isOnline(getApplicationContext()))
				{
					Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent = new Intent(getApplicationContext(), WebActivity.class);
					String padid = p.padid;
					// padid must parse as an int, and it is zero-padded to five digits, so "123"
					// becomes "00123", while longer numbers keep all their digits.
					int padidInt = Integer.parseInt(padid);
					String padidFormat = String.format("%05d", padidInt);
					String url = "https://www.parlament.gv.at/WWER/PAD_" + padidFormat +"/";
					intent.putExtra(WebActivity.URI, url);
					intent.putExtra(WebActivity.TITLE, p.vorname + " " + p.nachname);
					startActivity(intent);
				}
			}
		});

		listView.setFastScrollEnabled(true);
		listView.setFastScrollAlwaysVisible(true);

		sortingGroup = (SegmentedRadioGroup)findViewById(R.id.segment_text);
		sortingGroup.setOnCheckedChangeListener(this);
		// Stays disabled until setupListView runs after the first broadcast, so no grouping can be
		// picked while the maps are still empty.
		sortingGroup.setEnabled(false);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setLogo(R.drawable.logo_navbar_sub_act);


		Bundle b = this.getIntent().getExtras();

		if (b != null) {
			nrActive = b.getBoolean(IS_NR);
			bregActive = b.getBoolean(IS_BREG);
			euActive = b.getBoolean(IS_EU);
		}
		// A BREG list offers no grouping choice: the radio group is hidden here and setupListView
		// never enables it, so only the name grouping appears.
		if(bregActive)
		{
			sortingGroup.setVisibility(View.GONE);

		}
		// EU maps have no "bl" entry, so the Bundesland segment is hidden.
		if(euActive)
		{
			findViewById(R.id.button_three).setVisibility(View.GONE);
		}

		Toolkit.downloadPeopleIfNeeded(this);

		// Creates empty maps so that lookups have a target before any data arrives; splitItems
		// replaces them on each run.
		initMaps();

	}

	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(peopleUpdateBroadcastReceiver);
		super.onDestroy();
	}

	private void initMaps(){
		indicesNR = new LinkedHashMap<String, LinkedHashMap<String, ArrayList<Person>>>();
		indicesNR.put("name", new LinkedHashMap<String, ArrayList<Person>>());
		indicesNR.put("fraktion", new LinkedHashMap<String, ArrayList<Person>>());
		indicesNR.put("bl", new LinkedHashMap<String, ArrayList<Person>>());

		indicesBR = new LinkedHashMap<String, LinkedHashMap<String, ArrayList<Person>>>();
		indicesBR.put("name", new LinkedHashMap<String, ArrayList<Person>>());
		indicesBR.put("fraktion", new LinkedHashMap<String, ArrayList<Person>>());
		indicesBR.put("bl", new LinkedHashMap<String, ArrayList<Person>>());

		indicesBREG = new LinkedHashMap<String, LinkedHashMap<String, ArrayList<Person>>>();
		indicesBREG.put("name", new LinkedHashMap<String, ArrayList<Person>>());
		indicesBREG.put("fraktion", new LinkedHashMap<String, ArrayList<Person>>());
		indicesBREG.put("bl", new LinkedHashMap<String, ArrayList<Person>>());

		// EU members have no Bundesland grouping
		indicesEU = new LinkedHashMap<String, LinkedHashMap<String, ArrayList<Person>>>();
		indicesEU.put("name", new LinkedHashMap<String, ArrayList<Person>>());
		indicesEU.put("fraktion", new LinkedHashMap<String, ArrayList<Person>>());
	}

	private BroadcastReceiver peopleUpdateBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String message = intent.getStringExtra(Constants.BROADCAST_MESSAGE);
			Log.d("receiver", "Got message: " + message);
			Boolean newPeopleDownloaded = intent.getBooleanExtra(DownloadPeopleAsyncTask.ARGUMENT_NEW_PEOPLE, false);
			// Parses the stored file when the download reports new data or when any of the NR, BR
			// and EU lists is still null, as on the first broadcast after launch; bregPeople is
			// not part of this check.
			if(newPeopleDownloaded || nrPeople == null || brPeople == null || euPeople == null)
			{
				PeopleXMLParser parser = new PeopleXMLParser(KurzvorstellungActivity.this, Constants.LOCAL_PEOPLE_FILENAME);
				parser.parse();
				nrPeople = parser.getNrPeople();
				brPeople = parser.getBrPeople();
				bregPeople = parser.getBregPeople();
				euPeople = parser.getEuPeople();

			}

			// Every broadcast rebuilds the groupings via splitItems, even when no new data was
			// parsed. Without a stored people file the lists stay null and there is nothing to show.
			if(nrPeople != null)
				setupListView(true);
		}
	};

	/**
	 * With firsttime true, the maps and fast-scroll arrays are rebuilt from the parsed lists; with
	 * false, as after an empty search, they are reused. Either way it shows the name grouping of
	 * the active group, testing BREG before NR, EU and BR.
	 */
	private void setupListView(boolean firsttime) {
		if(firsttime)
		{
			splitItems();
		}
		if(!bregActive)
		{
			sortingGroup.setEnabled(true);
		}

		LinkedHashMap<String, ArrayList<Person>> indices;
		if(bregActive){
			indices = indicesBREG.get("name");
		}else{
			if(nrActive){
				indices = indicesNR.get("name");
			}else{
				if(euActive){
					indices = indicesEU.get("name");
				}else{
					indices = indicesBR.get("name");
				}
			}
		}

		sectionizePeopleForListview(indices, fastScrollIndicesName, 0);
		currentlyListedPeople = indices;
	}

	/**
	 * Builds a new sectioned adapter on each call. Section keys are sorted in String natural
	 * order, so uppercase initials come before lowercase ones and "Ö" sorts after "Z". Each key
	 * gets its own PeopleAdapter over that key's persons. The callers pass sortingMode as 0, 1 or
	 * 2 for the name, fraktion or Bundesland grouping. The fast-scroll labels go to the adapter as
	 * given and are not derived from the map.
	 */
	private void sectionizePeopleForListview(LinkedHashMap<String, ArrayList<Person>> indices,
			String [] fastScrollIndices, int sortingMode){

		String [] sortedIndices = indices.keySet().toArray(new String[indices.keySet().size()]);

		Arrays.sort(sortedIndices);

		PeopleSectionedAdapter2 sectionedAdapter = new PeopleSectionedAdapter2(this, indices, fastScrollIndices, sortingMode);

		for (String index: sortedIndices) {
			PeopleAdapter adapter = new PeopleAdapter(this, indices.get(index));
			sectionedAdapter.addSection(index, adapter);
		}

		listView.setAdapter(sectionedAdapter);

	}

	/**
	 * Fills exactly one of the four index maps, chosen by the same flag precedence as elsewhere:
	 * BREG first, as a BREG launch may also carry IS_NR as true, then NR, then BR when no flag is
	 * set, then EU. The maps are made anew first, so a second run does not add every person again.
	 */
	private void splitItems(){
		// Starts from empty maps. The Sets keep each fast-scroll label once, however many persons
		// share it.
		initMaps();
		Set<String> fastIndicesName = new HashSet<String>();
		Set<String> fastIndicesFraktion = new HashSet<String>();
		Set<String> fastIndicesBundesland = new HashSet<String>();


		// NR is used only when BREG is not also set.
		if(nrActive && !bregActive){
			for(Person p : nrPeople){

				String firstLetterName = null;
				String fraktionSection = null;
				String bundeslandSection = null;

				// The name section is the surname's first character with its case kept, so "Bauer"
				// goes under "B" and a surname starting "van" under "v". A null or empty surname
				// gives no name section.
				if(p.nachname != null && p.nachname.length() > 0){
					firstLetterName = p.nachname.substring(0,1);
				}

				if(p.fraktion != null && p.fraktion.length() > 0){
					fraktionSection = p.fraktion;
				}
				// A Bundesland needs more than one character to form a section, so one-letter
				// values stay out of the "bl" grouping.
				if(p.bundesland != null && p.bundesland.length() > 1){
					bundeslandSection = p.bundesland;
				}

				// The codes "OF" and "OK" become readable section titles; any other fraktion is
				// used as it stands.
				if("OF".equals(fraktionSection)){
					fraktionSection="Ohne Fraktionszugehörigkeit";
				}else{
					if("OK".equals(fraktionSection)){
						fraktionSection ="Ohne Klubzugehörigkeit";
					}
				}

				LinkedHashMap<String, LinkedHashMap<String, ArrayList<Person>>> tempMap = indicesNR;

				if (firstLetterName != null) {
					ArrayList<Person> people = tempMap.get("name").get(firstLetterName);
					if (people == null) {
						people = new ArrayList<Person>();
					}
					people.add(p);
					tempMap.get("name").put(firstLetterName, people);

					fastIndicesName.add(firstLetterName);
				}
				if (fraktionSection != null) {
					ArrayList<Person> people = tempMap.get("fraktion").get(fraktionSection);
					if (people == null) {
						people = new ArrayList<Person>();
					}
					people.add(p);
					tempMap.get("fraktion").put(fraktionSection, people);

					// The fraktion fast-scroll label is the person's fraktionCode, not the section
					// title, so labels and section keys can differ.
					fastIndicesFraktion.add(p.fraktionCode);
				}
				if (bundeslandSection != null) {
					ArrayList<Person> people = tempMap.get("bl").get(bundeslandSection);
					if (people == null) {
						people = new ArrayList<Person>();
					}
					people.add(p);
					tempMap.get("bl").put(bundeslandSection, people);

					// A Bundesland starting with "Bundes" still gets its section but adds no
					// fast-scroll letter in the NR list.
					if(!p.bundesland.startsWith("Bundes"))
					{
						fastIndicesBundesland.add(p.bundesland.substring(0, 1));
					}

				}
			}
		}else{
			// The BR list is chosen only when none of the three flags is set.
			if(!nrActive && !bregActive && !euActive){
				for(Person p : brPeople){

					String firstLetterName = null;
					String fraktionSection = null;
					String bundeslandSection = null;

					if(p.nachname != null && p.nachname.length() > 0){
						firstLetterName = p.nachname.substring(0,1);
					}

					if(p.fraktion != null && p.fraktion.length() > 0){
						fraktionSection = p.fraktion;
					}
					if(p.bundesland != null && p.bundesland.length() > 1){
						bundeslandSection = p.bundesland;
					}

					if("OF".equals(fraktionSection)){
						fraktionSection="Ohne Fraktionszugehörigkeit";
					}else{
						if("OK".equals(fraktionSection)){
							fraktionSection ="Ohne Klubzugehörigkeit";
						}
					}

					LinkedHashMap<String, LinkedHashMap<String, ArrayList<Person>>> tempMap = indicesBR;

					if (firstLetterName != null) {
						ArrayList<Person> people = tempMap.get("name").get(firstLetterName);
						if (people == null) {
							people = new ArrayList<Person>();
						}
						people.add(p);
						tempMap.get("name").put(firstLetterName, people);

						fastIndicesName.add(firstLetterName);
					}
					if (fraktionSection != null) {
						ArrayList<Person> people = tempMap.get("fraktion").get(fraktionSection);
						if (people == null) {
							people = new ArrayList<Person>();
						}
						people.add(p);
						tempMap.get("fraktion").put(fraktionSection, people);

						fastIndicesFraktion.add(p.fraktionCode);
					}
					if (bundeslandSection != null) {
						ArrayList<Person> people = tempMap.get("bl").get(bundeslandSection);
						if (people == null) {
							people = new ArrayList<Person>();
						}
						people.add(p);
						tempMap.get("bl").put(bundeslandSection, people);

						// In the BR list a Bundesland starting with "Bundes" adds the fixed label
						// "Bw"; any other adds its first letter, so "Wien" adds "W".
						if(p.bundesland.startsWith("Bundes"))
						{
							fastIndicesBundesland.add("Bw");
						}else
						{
							fastIndicesBundesland.add(p.bundesland.substring(0, 1));
						}

					}
				}
			}else{
				// EU persons get no Bundesland section, so fastScrollIndicesBundesland ends up
				// empty for this group.
				if(euActive){
					for(Person p : euPeople){

						String firstLetterName = null;
						String fraktionSection = null;

						if(p.nachname != null && p.nachname.length() > 0){
							firstLetterName = p.nachname.substring(0,1);
						}

						if(p.fraktion != null && p.fraktion.length() > 0){
							fraktionSection = p.fraktion;
						}

						if("OF".equals(fraktionSection)){
							fraktionSection="Ohne Fraktionszugehörigkeit";
						}else{
							if("OK".equals(fraktionSection)){
								fraktionSection ="Ohne Klubzugehörigkeit";
							}
						}

						LinkedHashMap<String, LinkedHashMap<String, ArrayList<Person>>> tempMap = indicesEU;

						if (firstLetterName != null) {
							ArrayList<Person> people = tempMap.get("name").get(firstLetterName);
							if (people == null) {
								people = new ArrayList<Person>();
							}
							people.add(p);
							tempMap.get("name").put(firstLetterName, people);

							fastIndicesName.add(firstLetterName);
						}
						if (fraktionSection != null) {
							ArrayList<Person> people = tempMap.get("fraktion").get(fraktionSection);
							if (people == null) {
								people = new ArrayList<Person>();
							}
							people.add(p);
							tempMap.get("fraktion").put(fraktionSection, people);

							fastIndicesFraktion.add(p.fraktionCode);
						}
					}
				}else{
					// Reached when BREG is set and EU is not. It fills all three maps, although
					// only "name" is ever shown for this group.
					for(Person p : bregPeople){

						String firstLetterName = null;
						String fraktionSection = null;
						String bundeslandSection = null;

						if(p.nachname != null && p.nachname.length() > 0){
							firstLetterName = p.nachname.substring(0,1);
						}

						if(p.fraktion != null && p.fraktion.length() > 0){
							fraktionSection = p.fraktion;
						}
						if(p.bundesland != null && p.bundesland.length() > 1){
							bundeslandSection = p.bundesland;
						}

						if("OF".equals(fraktionSection)){
							fraktionSection="Ohne Fraktionszugehörigkeit";
						}else{
							if("OK".equals(fraktionSection)){
								fraktionSection ="Ohne Klubzugehörigkeit";
							}
						}

						LinkedHashMap<String, LinkedHashMap<String, ArrayList<Person>>> tempMap = indicesBREG;

						if (firstLetterName != null) {
							ArrayList<Person> people = tempMap.get("name").get(firstLetterName);
							if (people == null) {
								people = new ArrayList<Person>();
							}
							people.add(p);
							tempMap.get("name").put(firstLetterName, people);

							fastIndicesName.add(firstLetterName);
						}
						if (fraktionSection != null) {
							ArrayList<Person> people = tempMap.get("fraktion").get(fraktionSection);
							if (people == null) {
								people = new ArrayList<Person>();
							}
							people.add(p);
							tempMap.get("fraktion").put(fraktionSection, people);

							fastIndicesFraktion.add(p.fraktionCode);
						}
						if (bundeslandSection != null) {
							ArrayList<Person> people = tempMap.get("bl").get(bundeslandSection);
							if (people == null) {
								people = new ArrayList<Person>();
							}
							people.add(p);
							tempMap.get("bl").put(bundeslandSection, people);

							if(!p.bundesland.startsWith("Bundes"))
							{
								fastIndicesBundesland.add(p.bundesland.substring(0, 1));
							}

						}
					}
				}
			}
		}


		// Turning the Sets into sorted arrays gives each label once, in String order: {"M", "A",
		// "B"} becomes ["A", "B", "M"].
		fastScrollIndicesName = fastIndicesName.toArray(new String[fastIndicesName.size()]);
		fastScrollIndicesFraktion = fastIndicesFraktion.toArray(new String[fastIndicesFraktion.size()]);
		fastScrollIndicesBundesland = fastIndicesBundesland.toArray(new String[fastIndicesBundesland.size()]);

		Arrays.sort(fastScrollIndicesName);
		Arrays.sort(fastScrollIndicesFraktion);
		Arrays.sort(fastScrollIndicesBundesland);

		Log.e("Split", "done: " + euPeople.size() + " - " + fastScrollIndicesName.length);
	}

	/**
	 * Clears and collapses the search first, so the new grouping is not left under an old filter,
	 * then recolours the segments and rebuilds the list from the matching map. Unlike
	 * setupListView it tests NR, then EU, then BR, with no BREG case, because the whole group is
	 * hidden for BREG.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		searchView.setQuery("", false);
		searchView.clearFocus();
		searchView.setIconified(true);

		// Every child of the group is cast to RadioButton; the checked one is drawn light gray and
		// all others dark gray.
		for (int i = 0; i < group.getChildCount(); i++) {
	        RadioButton radio = (RadioButton) group.getChildAt(i);
	        if (radio.getId() == checkedId) {
	        	radio.setTextColor(getResources().getColor(R.color.lightgray));
	        } else {
	        	radio.setTextColor(getResources().getColor(R.color.darkgray));
	        }
	    }

		if(checkedId == R.id.button_one){
			if(nrActive){
				sectionizePeopleForListview(indicesNR.get("name"), fastScrollIndicesName, 0);
				currentlyListedPeople = indicesNR.get("name");
			}else{
				if(euActive){
					sectionizePeopleForListview(indicesEU.get("name"), fastScrollIndicesName, 0);
					currentlyListedPeople = indicesEU.get("name");
				}else{
					sectionizePeopleForListview(indicesBR.get("name"), fastScrollIndicesName, 0);
					currentlyListedPeople = indicesBR.get("name");
				}
			}
			PeopleSectionedAdapter2 adapter = (PeopleSectionedAdapter2) listView.getAdapter();
			adapter.notifyDataSetChanged();
		}
		if(checkedId == R.id.button_two){
			if(nrActive){
				sectionizePeopleForListview(indicesNR.get("fraktion"), fastScrollIndicesFraktion, 1);
				currentlyListedPeople = indicesNR.get("fraktion");
			}else{
				if(euActive){
					sectionizePeopleForListview(indicesEU.get("fraktion"), fastScrollIndicesFraktion, 1);
					currentlyListedPeople = indicesEU.get("fraktion");
				}else{
					sectionizePeopleForListview(indicesBR.get("fraktion"), fastScrollIndicesFraktion, 1);
					currentlyListedPeople = indicesBR.get("fraktion");
				}
			}
			PeopleSectionedAdapter2 adapter = (PeopleSectionedAdapter2) listView.getAdapter();
			adapter.notifyDataSetChanged();
		}
		// Only NR and BR are handled, because this button is hidden for EU and the whole group is
		// hidden for BREG.
		if(checkedId == R.id.button_three){
			if(nrActive){
				sectionizePeopleForListview(indicesNR.get("bl"), fastScrollIndicesBundesland, 2);
				currentlyListedPeople = indicesNR.get("bl");
			}else{
				sectionizePeopleForListview(indicesBR.get("bl"), fastScrollIndicesBundesland, 2);
				currentlyListedPeople = indicesBR.get("bl");
			}
			PeopleSectionedAdapter2 adapter = (PeopleSectionedAdapter2) listView.getAdapter();
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = true;

		int id = item.getItemId();
		// The action bar's home arrow behaves like the back button.
		if (id == android.R.id.home) {
			onBackPressed();
		} else if (id == R.id.action_search) {
			// handled by the SearchView in the action bar
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.kurzvorstellung, menu);
		// Ties the SearchView to this activity's searchable configuration and sends each text
		// change to onQueryTextChange. searchView stays null until this menu has been created, and
		// onCheckedChanged requires it.
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Associate searchable configuration with the SearchView
		searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint("");
		searchView.setOnQueryTextListener(this);
		searchView.setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Starts the platform search with no initial query and an empty app-data Bundle, and reports
	 * the request as handled.
	 */
	@Override
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		startSearch(null, false, appData, false);
		return true;
	}

	/**
	 * Chooses the list by NR, then EU, then BR, after which BREG overrides the choice. It then
	 * keeps persons whose surname starts with the typed text, ignoring case, so "ba" matches
	 * "Bauer" and "Bach". The matches form one section keyed by the text itself, and the name
	 * fast-scroll labels are passed along unchanged. Returning false leaves the SearchView's own
	 * handling in place.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		ArrayList<Person> filteredPeople = new ArrayList<Person>();
		ArrayList<Person> people;

		if(nrActive){
			people =nrPeople;
		}else{
			if(euActive){
				people =euPeople;
			}else{
				people =brPeople;
			}
		}

		if(bregActive)
		{
			people = bregPeople;
		}

		// An empty query restores the name grouping from the existing maps.
		if(newText.length() == 0) {
			setupListView(false);
		}else if(people != null){
			// Until the people broadcast has arrived there is no list to filter.
			for(Person p: people){
				// Both sides are lowercased for each person, using the default locale.
				if(p.nachname.toLowerCase().startsWith(newText.toLowerCase())){
					filteredPeople.add(p);
				}
			}
			LinkedHashMap<String, ArrayList<Person>> peopleMap = new LinkedHashMap<String, ArrayList<Person>>();
			peopleMap.put(newText, filteredPeople);
			sectionizePeopleForListview(peopleMap, fastScrollIndicesName, 0);

			PeopleSectionedAdapter2 adapter = (PeopleSectionedAdapter2) listView.getAdapter();
			adapter.notifyDataSetChanged();
		}

		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
}
