/*
 * Shows the debates of one sitting in a list, from the static XML node list the caller fills
 * before starting this screen. The list opens scrolled to the first debate whose rednerliste
 * attribute is "j". Tapping a row builds a detail address from gp, the zero-padded sitting number
 * and the row's anchor text, with the format chosen by sitzungArt. It then opens that address in
 * WebActivity, titled with the row's kurzbezeichnung. The up button acts as back.
 */
package at.gv.parlament.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import at.gv.parlament.Constants;
import at.gv.parlament.R;
import at.gv.parlament.adapters.LiveDebattenListAdapter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LiveDebattenActivity extends BaseActivity
{
	
	public static String DEBATTEN = "DEBATTEN";
	
	/**
	 * Set before this activity starts. When the app's process was recreated it is null again, and
	 * the screen closes.
	 */
	public static NodeList debattenList;
	/**
	 * Passed only into the NR detail address format; other sitting kinds never read it.
	 */
	public static String gp;
	/**
	 * Padded in place to five digits on each create, so the padded form stays in the static field;
	 * e.g. "7" becomes "00007".
	 */
	public static String sitzungNr;
	public static String sitzungArt;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (debattenList == null) {
			finish();
			return;
		}
        setContentView(R.layout.activity_livedebatten);
        
        // Stays 0 when no debate is marked, so the list then opens at the top.
        int scrollToPos = 0;
        // Select current rednerliste
        for(int i = 0; i < debattenList.getLength(); i++){
        	Element aktDeb = (Element) debattenList.item(i);
        	if(aktDeb.getAttribute("rednerliste").equals("j")){
        		scrollToPos = i;
        		break;
        	}
        }
        
        // Left-pads with zeros until five characters; a value already five or longer is left as
        // is.
        while(sitzungNr.length() < 5){
        	sitzungNr = "0"+sitzungNr;
        }
        
        ListView listview = (ListView) findViewById(R.id.listView_debatten);
        Log.e("LiveDevabbenn","Begin");
        LiveDebattenListAdapter adapt = new LiveDebattenListAdapter(this, debattenList);
        listview.setAdapter(adapt);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
        	@Override
    		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        		
        		try{
        		
        			// A missing anchor or kurzbezeichnung element makes item(0) null, and the
        			// resulting exception is caught below, so such a tap opens nothing.
        			Element aktDeb = (Element) debattenList.item(position);
        		
	        		String anchor =  aktDeb.getElementsByTagName("anchor").item(0).getTextContent();

	        		String url;
	        		// Only the exact value "NR" uses the NR format with three arguments; every
	        		// other kind uses the BR format, which takes no gp.
	        		if(sitzungArt.equals("NR")){
	        			url = String.format(Constants.LIVE_DEBATTENDETAILS_NR, gp, sitzungNr, anchor);
	        			Log.e("TESTTTT",url);
	        		}
	        		else{
	        			url = String.format(Constants.LIVE_DEBATTENDETAILS_BR, sitzungNr, anchor);
	        		}
	        		Log.e("LiveDevabbenn","CLKICKED: " +url);
	        		
	        		final Intent intent = new Intent(LiveDebattenActivity.this, WebActivity.class);
	        		intent.putExtra(WebActivity.URI, url);
	        		Element debatteChild =  (Element) aktDeb.getElementsByTagName("kurzbezeichnung").item(0);
	        		// The title is the value of the first child node, that is the leading text of
	        		// kurzbezeichnung.
	        		String title = debatteChild.getChildNodes().item(0).getNodeValue();
	        		intent.putExtra(WebActivity.TITLE, title);
	        		LiveDebattenActivity.this.startActivity(intent);
	        		
	    		}
	    		catch(Exception e){
	    			e.printStackTrace();
	    		}
    		}
    	});
        

        
        try{
        	// Runs after the adapter is set so the position refers to loaded rows.
        	listview.setSelection(scrollToPos);
        }
        catch(Exception e){
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setLogo(R.drawable.logo_navbar_sub_act);
        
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
