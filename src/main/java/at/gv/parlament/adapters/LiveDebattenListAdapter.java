/*
 * Binds a DOM NodeList of debate elements to list rows, one row per element. Each row gets a
 * status icon chosen from the element's status attribute, and a text made from its kurzbezeichnung
 * text plus the first debattendaten zeile. Rows whose status is exactly pause add a red notice
 * line. Views are recycled through convertView, and getItem returns no data, so rows are
 * identified by position only.
 */
package at.gv.parlament.adapters;

import android.app.Activity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.gv.parlament.R;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LiveDebattenListAdapter extends BaseAdapter {
	
	/**
	 * Debate elements in display order; its length is the row count and a position indexes it
	 * directly.
	 */
	NodeList debattenList;
	Activity context;
	
	public LiveDebattenListAdapter(Activity context, NodeList debattenList){
		this.debattenList = debattenList;
		this.context = context;		
	}

	@Override
	public int getCount() {
		return debattenList.getLength();
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		if (view==null)
		  view=context.getLayoutInflater().inflate(R.layout.live_debatten_list_item, null);
		
		TextView debatteTV = (TextView)view.findViewById(R.id.debatteLabel);
		ImageView iconImgV = (ImageView)view.findViewById(R.id.debatteStatusImage);
		
		// Each item is cast to Element, so the NodeList must hold element nodes only.
		Element debatte = (Element)debattenList.item(position);
		// läuft, fertig and offen each get their own icon. Any other status gets the pause icon,
		// including an absent attribute, which getAttribute reads as an empty string.
		if(debatte.getAttribute("status").equals("läuft")){
		    iconImgV.setImageResource(R.drawable.ico_now);
		}else if (debatte.getAttribute("status").equals("fertig")){
		    iconImgV.setImageResource(R.drawable.ico_ready);
		}else if (debatte.getAttribute("status").equals("offen")){
		    iconImgV.setImageResource(R.drawable.ico_wait);
		}else{
		    iconImgV.setImageResource(R.drawable.ico_pause);
		}
		
		Element debatteChild = (Element)debatte.getElementsByTagName("kurzbezeichnung").item(0);
		String aktDeb = "";
		// A missing kurzbezeichnung or text child throws here; the empty string is kept and the
		// row has no title.
		try{
		aktDeb = debatteChild.getChildNodes().item(0).getNodeValue();
		}catch(Exception e){
			
		}
		SpannableString sString = new SpannableString(aktDeb);
		
		try{				
			// Speaking time is the first zeile of the first debattendaten. If any link in this
			// chain is absent, the row shows the title alone.
			String redezeit = ((Element)debatte.getElementsByTagName("debattendaten").item(0)).getElementsByTagName("zeile").item(0).getChildNodes().item(0).getNodeValue();	
			aktDeb += "\n"+redezeit.trim();
		}catch(Exception e){
			
		}
		
		String debattePausiert = "Die Debatte ist pausiert.";
		
		String temp = aktDeb+"\n"+debattePausiert;
		if(debatte.getAttribute("status").equals("pause")){
			sString = new SpannableString(aktDeb+"\n"+debattePausiert);
			// The span covers the notice inside the combined text. Example: aktDeb "TOP 1" gives
			// "TOP 1\nDie Debatte ist pausiert.", and the span runs from 6 to 31 (25 characters).
			sString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), temp.indexOf(debattePausiert), temp.indexOf(debattePausiert)+debattePausiert.length(), 0);
		}else{
			sString = new SpannableString(aktDeb);
		}
		debatteTV.setText(sString);
		return(view);
	}

}
