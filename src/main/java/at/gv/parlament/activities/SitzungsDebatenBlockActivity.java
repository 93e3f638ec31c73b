/*
 * Shows the remaining speaking time per group for one sitting, read from the static XML element
 * elSitzung, which must be set before the screen starts. The first blockredezeit element supplies
 * the header text. Through its first fraktionen child, it also supplies one row per group, showing
 * ktext and restzeit. The first abgeordneteohneklub element anywhere under the sitting supplies a
 * second header and rows with zitname and restzeit. Both lists use the same cell layout, and each
 * section hides itself when its source data is missing or empty.
 */
package at.gv.parlament.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.gv.parlament.R;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SitzungsDebatenBlockActivity extends BaseActivity
{
	
	/**
	 * Must be set before this activity starts; onCreate reads it directly on every create.
	 */
	public static Element elSitzung;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sitzungdebatenblock);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setLogo(R.drawable.logo_navbar_sub_act);
        
        // Only the first blockredezeit element is used; its text attribute becomes the header, or
        // an empty string if the attribute is absent.
        String title = ((Element) elSitzung.getElementsByTagName("blockredezeit").item(0)).getAttribute("text");
        
        TextView headerTv = (TextView) findViewById(R.id.header);
        headerTv.setText(title);
        LinearLayout fraktionenContainer = (LinearLayout) findViewById(R.id.first_list);
        // Clears any views the layout placed in the container so that only the rows built below
        // remain.
        fraktionenContainer.removeAllViews();
        
        // getChildNodes includes text nodes such as whitespace between tags, so the count can
        // exceed the number of group elements.
        NodeList fraktionListe = ((Element) elSitzung.getElementsByTagName("blockredezeit").item(0)).getElementsByTagName("fraktionen").item(0).getChildNodes();
        
        // With no children at all, only the header is hidden; the empty container stays in the
        // layout.
        if(fraktionListe.getLength() != 0){
	        for(int i = 0; i<fraktionListe.getLength(); i++){
	        	Node item = fraktionListe.item(i);
	        	
	        	try{
	        		// A non-element child fails this cast, and an element lacking ktext or
	        		// restzeit fails on item(0); either way the empty catch skips just that row.
	        		Element el =  (Element) item;
	        		String ktext = el.getElementsByTagName("ktext").item(0).getTextContent();
	        		String restzeit = el.getElementsByTagName("restzeit").item(0).getTextContent();
	        		
	        		View fCell = View.inflate(this, R.layout.cell_fraktion, null);
	        		TextView limitTv = (TextView) fCell.findViewById(R.id.fraktion_limit);
	        		limitTv.setText(restzeit);
	        		TextView kurzbezTv = (TextView) fCell.findViewById(R.id.fraktion_text);
	        		kurzbezTv.setVisibility(View.VISIBLE);
	        		kurzbezTv.setText(ktext);
	        		fraktionenContainer.addView(fCell);
	        	}
	        	catch(Exception e){
	        	}
	        }
        }
        else{
        	headerTv.setVisibility(View.GONE);
        }
        
        // getElementsByTagName searches the whole subtree of the sitting, not only its direct
        // children; item(0) is null when none exists, which hides the whole area.
        Element abgeordneteohneklub = (Element) elSitzung.getElementsByTagName("abgeordneteohneklub").item(0);
        
        if(abgeordneteohneklub != null){
        	
        	TextView secondHeader = (TextView)findViewById(R.id.second_header);
        	title = abgeordneteohneklub.getAttribute("text");
            secondHeader.setText(title);
        	LinearLayout abgeordnetenContainer = (LinearLayout) findViewById(R.id.second_list);
            abgeordnetenContainer.removeAllViews();
            NodeList redenList = abgeordneteohneklub.getChildNodes();
        
        	
        	if(redenList.getLength() != 0){
    	        for(int i = 0; i<redenList.getLength(); i++){
    	        	Node item = redenList.item(i);
    	        	
    	        	try{
    	        		
    	        		Element el =  (Element) item;
    	        		// Same cell as above, but the label comes from zitname instead of ktext.
    	        		String ktext = el.getElementsByTagName("zitname").item(0).getTextContent();
    	        		String restzeit = el.getElementsByTagName("restzeit").item(0).getTextContent();
    	        		
    	        		View fCell = View.inflate(this, R.layout.cell_fraktion, null);
    	        		TextView limitTv = (TextView) fCell.findViewById(R.id.fraktion_limit);
    	        		limitTv.setText(restzeit);
    	        		TextView kurzbezTv = (TextView) fCell.findViewById(R.id.fraktion_text);
    	        		kurzbezTv.setVisibility(View.VISIBLE);
    	        		kurzbezTv.setText(ktext);
    	        		abgeordnetenContainer.addView(fCell);

    	        	}
    	        	catch(Exception e){
    	        	}
    	        }
    
        	}
    	
        }
        else{
        	findViewById(R.id.abgeordneteArea).setVisibility(View.GONE);
        }
        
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
