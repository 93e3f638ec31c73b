/*
 * Builds a live-session list from a sitzung element, a NodeList of debates and an optional
 * NodeList of speakers. Six fixed rows come first: header, speaking times, remaining total, debate
 * overview, current debate and notices. One row per speaker follows them. getView reads the
 * blockredezeit art attribute and reassigns the static row positions, so for art debatte the
 * remaining-time row moves below the two debate rows. A fixed row whose data is all absent is
 * replaced by an empty LinearLayout. The current debate is the last debate whose rednerliste
 * attribute is j.
 */
package at.gv.parlament.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import at.gv.parlament.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LiveListAdapter extends BaseAdapter {
	 /**
	  * These positions are static and not final, so they are shared by every instance and
	  * rewritten in getView whenever a view is rebuilt.
	  */
	 public static int HEADER = 0;
	 public static int REDEZEITEN = 1;
	 public static int SUM_REDEZEIT = 2;
	 public static int DEBATTEN_UBERSICHT = 3;
	 public static int DEBATTE_DETAIL = 4;
	 public static int MELDUNGEN = 5;
	 /**
	  * Speaker rows start here: speaker i appears at position FIXED_ITEM_COUNT + i.
	  */
	 public static final int FIXED_ITEM_COUNT = 6;
	
	
	Activity context;
	/**
	 * May be null; getCount then counts only the fixed rows.
	 */
	NodeList rednerList;
	NodeList debattenList;
	/**
	 * Source of the header, sitzungsdaten, rednerliste and meldungen data. It must contain a
	 * blockredezeit element, because getView reads its attribute without a guard.
	 */
	Element elSitzung;
	int numberOfRows;
	
	JSONArray itemsArray ;
	JSONObject[] items;
	public LiveListAdapter(Activity context, Element elSitzung, NodeList debattenList, NodeList rednerList){
		this.context = context;		
		this.elSitzung = elSitzung;
		this.debattenList = debattenList;
		this.rednerList = rednerList;
		Log.e("Rednerliste", ""+rednerList);
	}

	@Override
	public int getCount() {
		// Example: 3 speakers give 9 rows, with speakers at positions 6 to 8; a null list gives 6.
		int rows = 0;
		
		if(rednerList!=null){
			rows = this.rednerList.getLength();
		}
		
		//  Anzahl an Fixrows + der der Redner in der Liste
		return FIXED_ITEM_COUNT + rows;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The header, speaking-times and notices rows are not clickable, while every speaker row
		// is. Because the positions are static, the rows that count as enabled follow the art
		// value read most recently in getView.
		return position==SUM_REDEZEIT || position==DEBATTEN_UBERSICHT || position==DEBATTE_DETAIL || position>MELDUNGEN;
	}

	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			// itemsArray is never assigned in this class, so there is no row data to return.
			if (itemsArray != null)
				jsonObject = itemsArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		
		// A recycled view is kept only when its tag matches this position. Otherwise the layout is
		// inflated fresh, because each fixed position uses a different layout.
		if (view==null || view.getTag() != Integer.valueOf(position)){
			
			String art = ((Element)elSitzung.getElementsByTagName("blockredezeit").item(0)).getAttribute("art");
			// The defaults are restored first, so an unknown art does not keep the debatte order
			// from an earlier call.
			SUM_REDEZEIT = 2;
			DEBATTEN_UBERSICHT = 3;
			DEBATTE_DETAIL = 4;
			if ("sitzung".equals(art)) {
				SUM_REDEZEIT = 2;
				DEBATTEN_UBERSICHT = 3;
				DEBATTE_DETAIL = 4;
			} else if ("debatte".equals(art)) {
				// Debatte order: 2 overview, 3 current debate, 4 remaining time.
				SUM_REDEZEIT = 4;
				DEBATTEN_UBERSICHT = 2;
				DEBATTE_DETAIL = 3;
			} else if (position > REDEZEITEN && (rednerList == null || rednerList.getLength() == 0) && position != DEBATTEN_UBERSICHT && position != DEBATTE_DETAIL && position != MELDUNGEN) {
				view = new LinearLayout(context);
				return view;
			}			
			if(position==HEADER){
				view=context.getLayoutInflater().inflate(R.layout.live_list_item_header, null);
				view.setTag(position);
			}else if (position == REDEZEITEN){
				view = context.getLayoutInflater().inflate(R.layout.live_list_item_redezeiten, null);
				view.setTag(position);
			}else if (position == SUM_REDEZEIT){
				view = context.getLayoutInflater().inflate(R.layout.live_list_item_sum_redezeit, null);
				view.setTag(position);
			}else if (position == DEBATTEN_UBERSICHT){
				view = context.getLayoutInflater().inflate(R.layout.live_list_item_debatten_ubersicht, null);
				view.setTag(position);
			}else if (position == DEBATTE_DETAIL){
				view = context.getLayoutInflater().inflate(R.layout.live_list_item_debatte, null);
				view.setTag(position);
			}else if (position == MELDUNGEN){
				view = context.getLayoutInflater().inflate(R.layout.live_list_item_meldungen, null);
				view.setTag(position);
			} else if (position >= FIXED_ITEM_COUNT) {
				view = context.getLayoutInflater().inflate(R.layout.live_list_item_redner, null);
				view.setTag(position);
			}			
		 }
		

		if(position==HEADER){		
			String sitzungsart = "";
			String sitzungNr = "";
			String sitzungDate = "";
			String sitzungMeldung = "";
			try {
				// NR gives Nationalratssitzung and any other value gives Bundesratssitzung. A
				// missing node leaves this part empty.
				if(elSitzung.getElementsByTagName("sitzungart").item(0).getChildNodes().item(0).getNodeValue().equals("NR")){
					sitzungsart = "Nationalratssitzung";
				}else {
					sitzungsart = "Bundesratssitzung";
				}
			} catch (Exception e) {
			}
			
			try {
				sitzungNr = elSitzung.getElementsByTagName("sitzungnr").item(0).getChildNodes().item(0).getNodeValue();
			} catch (Exception e) {
			}
			
			try {
				sitzungDate = elSitzung.getElementsByTagName("sitzungsdatum").item(0).getChildNodes().item(0).getNodeValue();			
			} catch (Exception e) {
				
			}
			
			try {
				sitzungMeldung = elSitzung.getElementsByTagName("meldung").item(0).getChildNodes().item(0).getNodeValue();			
				sitzungMeldung = sitzungMeldung.trim();
			} catch (Exception e) {
				
			}
			
			TextView title = (TextView)view.findViewById(R.id.headerNameLabel);
			// Example: sitzungnr 42 with NR shows "42. Nationalratssitzung"; either part alone is
			// shown by itself.
			if(!sitzungNr.equals("") && !sitzungsart.equals("")){				
				title.setText(sitzungNr+". "+sitzungsart);				
			}else if(!sitzungNr.equals("")){
				title.setText(sitzungNr);				
			}else if(!sitzungsart.equals("")){
				title.setText(sitzungsart);	
			}else{
				title.setText("");
			}
			
			TextView date = (TextView)view.findViewById(R.id.headerDateLabel);
			if(!sitzungDate.equals("")){
				
				date.setText("am "+sitzungDate);
			}else{
				date.setText("");
			}
			
			TextView meldungLabel = (TextView)view.findViewById(R.id.headerMeldungLabel);
			if(!sitzungMeldung.isEmpty()){
				meldungLabel.setText(sitzungMeldung);
			}else{
				meldungLabel.setVisibility(View.GONE);
			}
			
		}else if(position==REDEZEITEN){
			
			
			// getAttribute returns an empty string when offeneredner is absent, and the hiding
			// checks below rely on that.
			String offRedGes = elSitzung.getAttribute("offeneredner");
			offRedGes = offRedGes.trim();
			NodeList zeilen = ((Element)elSitzung.getElementsByTagName("sitzungsdaten").item(0)).getElementsByTagName("zeile");
			
			String gemRedZeit = "";
			// The last zeile with art redezeit-gemeldet wins. Each match resets the value first,
			// so a failed read leaves it empty.
			for (int i = 0; i < zeilen.getLength(); i++) {
				if(((Element)zeilen.item(i)).getAttribute("art").equals("redezeit-gemeldet")){
					gemRedZeit = "";
					try {
						gemRedZeit = ((Element)zeilen.item(i)).getChildNodes().item(0).getNodeValue().trim();
						
					} catch (Exception e) {
						
					}
				}
			}	
			
			TextView tvOffRedGes = (TextView)view.findViewById(R.id.offeneRednerGesamtLabel);			
			TextView tvGemRedZeit = (TextView)view.findViewById(R.id.gemeldeteRedezeitenValueLabel);
			TextView tvGemRedZeitLabel = (TextView)view.findViewById(R.id.gemeldeteRedezeitenKeyLabel);

			tvOffRedGes.setText(offRedGes);
			
			if(gemRedZeit.trim().length()>0){
				try{
				// The text is split at colons into value and label. "Gemeldet: 45 min" shows "45
				// min" under "Gemeldet:". Without a colon, index 1 throws, so the whole text goes
				// into the label and the value is hidden.
				tvGemRedZeit.setText(gemRedZeit.split(Pattern.quote(":"))[1].replace("\n", "").trim());
				tvGemRedZeitLabel.setText(gemRedZeit.split(Pattern.quote(":"))[0].replace("\n", "").trim()+":");
				tvGemRedZeit.setVisibility(View.VISIBLE);
				}catch(Exception e){
					tvGemRedZeitLabel.setText(gemRedZeit.replace("\n", ""));
					tvGemRedZeit.setVisibility(View.GONE);
				}
				view.findViewById(R.id.gemeldeteRedezeitRow).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.gemeldeteRedezeitRow).setVisibility(View.GONE);
			}
			
			// With neither open speakers nor reported time, the row collapses. With reported time
			// only, the open-speakers row is hidden and the value label gets weight 1 and vertical
			// centering so it fills the row.
			if("".equals(offRedGes) && gemRedZeit.length()==0){
				view = new LinearLayout(context);
			}else if("".equals(offRedGes)){
				view.findViewById(R.id.offereneRednerRow).setVisibility(View.GONE);
				TableRow.LayoutParams lParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.FILL_PARENT);
			    lParams.weight = 1;
			tvGemRedZeit.setLayoutParams(lParams);
			    tvGemRedZeit.setGravity(Gravity.CENTER_VERTICAL);
				
			}
			

		}else if(position == SUM_REDEZEIT) {
			// As above, the last matching zeile wins. Both debate and session remaining-time lines
			// are accepted, and getTextContent gathers all the element's text.
			NodeList zeilen = ((Element)elSitzung.getElementsByTagName("sitzungsdaten").item(0)).getElementsByTagName("zeile");
			
			String gemRestRedZeit = "";
			for (int i = 0; i < zeilen.getLength(); i++) {
				String art = ((Element)zeilen.item(i)).getAttribute("art");
				if(art.equals("restredezeit-debatte") || art.equals("restredezeit-sitzung")){
					gemRestRedZeit = zeilen.item(i).getTextContent();
				}
			}	
			
			TextView tvgemRestRedZeit = (TextView)view.findViewById(R.id.summeRestredezeitDebatteValueLabel);
			TextView tvRestRedZeitKey = (TextView)view.findViewById(R.id.summeRestredezeitDebatteKeyLabel);
			
			try{
			if(gemRestRedZeit.length()>0){
				try{
					tvgemRestRedZeit.setText(gemRestRedZeit.split(Pattern.quote(":"))[1].replace("\n", "").trim());
					tvRestRedZeitKey.setText(gemRestRedZeit.split(Pattern.quote(":"))[0].replace("\n", "")+": ");
					tvgemRestRedZeit.setVisibility(View.VISIBLE);
				}catch(Exception e){
					tvRestRedZeitKey.setText(gemRestRedZeit.replace("\n", ""));
					tvgemRestRedZeit.setVisibility(View.GONE);
				}
			}else{
				// The frame is hidden rather than replacing the view, so the row stays in the list
				// as a blank entry.
				view.findViewById(R.id.frame).setVisibility(View.GONE);			
			}
			
			
			}catch(Exception e){
				view.findViewById(R.id.frame).setVisibility(View.GONE);
			}
		}
		else if (position == DEBATTEN_UBERSICHT) {
			// No data is bound to the overview row; it is only collapsed when there are no
			// debates.
			if (debattenList == null || debattenList.getLength() == 0) {
				view = new LinearLayout(context);
			}
		}else if (position == DEBATTE_DETAIL){
			String aktDeb = "";
			Element debatte;
			String top = "";
			
			if(debattenList!=null){
				// There is no break, so the last debate with rednerliste j supplies both texts. A
				// failed read on that debate blanks aktDeb.
				for (int i = 0; i < debattenList.getLength(); i++) {
					debatte = (Element)debattenList.item(i);
					if(debatte.getAttribute("rednerliste").equals("j")){
						
						try{
						
						Element debatteChild = (Element)debatte.getElementsByTagName("kurzbezeichnung").item(0);
						aktDeb = debatteChild.getChildNodes().item(0).getNodeValue();
						aktDeb = aktDeb.replace("\n", "");
						//Fallbeispiel: top="Erklärungen gemäß §58 GOG" und aktDeb="Erklärungen gemäß §58 GOG" => 
						//				in aktDeb steht der TOP bereits. Dieser wird entfernt und fehlt damit beim Rendern.
						top = debatte.getAttribute("top");
						// Example: top "TOP 3" with kurzbezeichnung "TOP 3 Bericht" leaves aktDeb
						// "Bericht". An empty top matches at index 0, so nothing is removed and
						// the text is only trimmed.
						if(aktDeb.contains(top) && aktDeb.indexOf(top)== 0){
							aktDeb = aktDeb.substring(top.length()).trim();
						}
						
					}catch(Exception e){
						aktDeb = "";
					}
					}
				}
			}
				
			TextView debatteTV = (TextView)view.findViewById(R.id.aktuelleDebatteLabel);
			debatteTV.setText(aktDeb);
			
			TextView debatteTopTV = (TextView)view.findViewById(R.id.aktuelleDebatteTopLabel);
			debatteTopTV.setText(top);
			
			if(top.isEmpty()){
				debatteTopTV.setVisibility(View.GONE);
			}else{
				debatteTopTV.setVisibility(View.VISIBLE);
			}
		
			if(aktDeb.isEmpty()){
				debatteTV.setVisibility(View.GONE);
			}else{
				debatteTV.setVisibility(View.VISIBLE);
			}
			
			
			// Collapses only when both the topic and the debate name are empty.
			if(top.isEmpty() && aktDeb.isEmpty()){
				view = new LinearLayout(context);
			}
			
		}else if(position == MELDUNGEN){
			String offRedDeb="";
			try {
				// The open-speaker count is the offen attribute of the first rednerliste element.
				// If the element or attribute is missing, the exception is logged and the row is
				// hidden below.
				offRedDeb = elSitzung.getElementsByTagName("rednerliste").item(0).getAttributes().getNamedItem("offen").getNodeValue();
			} catch (Exception e) {
				Log.e("OFFENEREDNER", "OFFENEREDNER: "+e.getMessage());
			}	
			TextView tvOffRedDeb = (TextView)view.findViewById(R.id.offeneRednerDebatteLabel);
			tvOffRedDeb.setText(offRedDeb);
			
			Log.e("OFFENEREDNER", "OFFENEREDNER: "+offRedDeb+"");
			if(offRedDeb.equals("")){
				view.findViewById(R.id.offenerRedDebatteRow).setVisibility(View.GONE);
			}
			
				try {
					// getAktuelleDebatte can return null. That case, or a missing debattendaten,
					// throws into the outer catch, which hides the reported-time row.
					Element debatte = getAktuelleDebatte();	
					Log.e("Debatte", debatte+"");
					String redezeit = ((Element)debatte.getElementsByTagName("debattendaten").item(0)).getElementsByTagName("zeile").item(0).getChildNodes().item(0).getNodeValue();	
					TextView tvgemRedZeitDeb = (TextView)view.findViewById(R.id.gemRedzeitenDebatteLabel);
					TextView tvgemRedZeitDebHeader = (TextView)view.findViewById(R.id.gemRedzeitenHeaderLabel);
					
					try{
						tvgemRedZeitDeb.setText(redezeit.split(Pattern.quote(":"))[1].replace("\n", "").trim());
						tvgemRedZeitDebHeader.setText(redezeit.split(Pattern.quote(":"))[0].replace("\n", "").trim()+":");
						tvgemRedZeitDeb.setVisibility(View.VISIBLE);
					}catch(Exception e){
						tvgemRedZeitDebHeader.setText(redezeit.replace("\n", ""));
						tvgemRedZeitDeb.setVisibility(View.GONE);
					}
					
				} catch (Exception e) {
					 view.findViewById(R.id.gemRedZeitenRow).setVisibility(View.GONE);
				}				
			
			// Notices are the trimmed texts of each meldung under the first meldungen element.
			// removeAllViews clears notices left in a recycled view before one TextView is added
			// for each notice.
			List<String> meldungen = new ArrayList<String>();
			
			LinearLayout meldungenRoot = (LinearLayout)view.findViewById(R.id.meldungenRoot);
			
			try {
				NodeList nodes = ((Element)elSitzung.getElementsByTagName("meldungen").item(0)).getElementsByTagName("meldung");
				for (int i = 0; i < nodes.getLength(); i++) {
					Node node = nodes.item(i);
					meldungen.add(node.getTextContent().trim());

				}
				meldungenRoot.removeAllViews();
				for (String meldung : meldungen) {
					View meldungTw = View.inflate(context, R.layout.live_list_meldung_tw, null);
					((TextView)meldungTw).setText(meldung);
					meldungenRoot.addView(meldungTw);
				}
			} catch (Exception e) {
				
			}
			
			if (!meldungen.isEmpty()) {
				meldungenRoot.setVisibility(View.VISIBLE);
				
			} else {
				meldungenRoot.setVisibility(View.GONE);
			}
		
			// The row collapses only when notices, open speakers and reported time are all absent.
			// The reported-time state is read back from the row visibility set above.
			if(meldungen.isEmpty() && offRedDeb.equals("") && view.findViewById(R.id.gemRedZeitenRow).getVisibility()== View.GONE){
				view = new LinearLayout(context);
			}
		}
		else{
			// Position 6 onward maps to rednerList index 0 onward.
			Element redner = (Element)rednerList.item(position-FIXED_ITEM_COUNT);
			String lfdnr;
			String name;
			String startzeit;
			String limit;
			String wm;		
			String status;
			
			// Each child element must exist, because item(0) is used without a check. An element
			// with no text child yields an empty string, or five spaces for startzeit.
			if(redner.getElementsByTagName("lfdnr").item(0).getChildNodes().item(0) != null){
			 lfdnr = redner.getElementsByTagName("lfdnr").item(0).getChildNodes().item(0).getNodeValue();
			}else{
				lfdnr = "";
			}
			
			if(redner.getElementsByTagName("zitname").item(0).getChildNodes().item(0) != null){
			 name = redner.getElementsByTagName("zitname").item(0).getChildNodes().item(0).getNodeValue();
			}else{
				name = "";
			}
			
			if(redner.getElementsByTagName("startzeit").item(0).getChildNodes().item(0) != null){
			 startzeit = redner.getElementsByTagName("startzeit").item(0).getChildNodes().item(0).getNodeValue();
			}else{
				startzeit = "     ";
			}
			
			if(redner.getElementsByTagName("limit").item(0).getChildNodes().item(0) != null){
			 limit = redner.getElementsByTagName("limit").item(0).getChildNodes().item(0).getNodeValue();
			}else{
				limit = "";
			}
			
			if(redner.getElementsByTagName("wm").item(0).getChildNodes().item(0) != null){
			 wm = redner.getElementsByTagName("wm").item(0).getChildNodes().item(0).getNodeValue();			 
			}else{
				wm = "";
			}
			
			if(redner.getElementsByTagName("status").item(0).getChildNodes().item(0) != null){
			 status = redner.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();	
			}else{
				status = "";
			}
			
			
			TextView rednerTv = (TextView)view.findViewById(R.id.rednerNameLabel);
			TextView startzeitTv = (TextView)view.findViewById(R.id.startzeitLabel);
			TextView limitTv = (TextView)view.findViewById(R.id.limitLabel);
			TextView wmTv = (TextView)view.findViewById(R.id.wmLabel);
			
			// Example: lfdnr 3 shows "3. " before the name.
			rednerTv.setText(lfdnr+". "+name);
			startzeitTv.setText(startzeit);
			limitTv.setText(limit);
			wmTv.setText(wm);
			
			// The speaker whose status is läuft gets a light gray background. All other rows are
			// set to white, so a recycled gray row is reset.
			if("läuft".equals(status)){
				view.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
			}else{
				view.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			
		}
		return(view);
	}
	
	/**
	 * Returns the last debate whose rednerliste is j, or null if none matches. A null debattenList
	 * throws here, and the caller's catch then hides the reported-time row.
	 */
	private Element getAktuelleDebatte(){
		Element deb = null;
		for (int i = 0; i < debattenList.getLength(); i++) {
			Element debatte = (Element)debattenList.item(i);
			if(debatte.getAttribute("rednerliste").equals("j")){
				deb = debatte;
			}
		}
		return deb;
	}
	
}
