/*
 * Reads a stored XML file of "mandatar" entries into Person objects and sorts them into four lists
 * by their "rat" code. The caller builds the parser with a Context and a file name, calls parse(),
 * and only then reads the lists through the getters. parse() sets up an XmlPullParser over the
 * file and hands it to parseXML, which walks the pull events. It starts a Person at each mandatar
 * start tag, fills fields from known child tags, and files the Person when the mandatar end tag
 * arrives.
 */
package at.gv.parlament.xml;

import android.content.Context;
import android.util.Log;

import at.gv.parlament.xml.entities.Person;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PeopleXMLParser {

	Context ctx;
	String xmlFilename;

	/**
	 * These lists are null until parse() reaches the document start. The getters hand out these
	 * same list objects.
	 */
	ArrayList<Person> brPeople,nrPeople,bregPeople,euPeople;
	
	public PeopleXMLParser(Context ctx, String filename){
		this.ctx=ctx;
		this.xmlFilename=filename;
	}
	
	/**
	 * Parse and I/O errors are printed and swallowed, so the lists keep whatever had been built
	 * when the error hit.
	 */
	public void parse(){
        XmlPullParserFactory pullParserFactory;

        // Reads from the app's private file storage, not from assets or the network. The stream
        // is closed after the parse.
        try (InputStream in_s = ctx.openFileInput(xmlFilename)) {
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            // With namespace processing off, getName() returns each tag name exactly as written in
            // the file.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take the encoding from the XML declaration or its
            // own default.
            parser.setInput(in_s, null);

            parseXML(parser);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

    private void parseXML(XmlPullParser parser) throws XmlPullParserException,IOException
    {
    	
        ArrayList<Person> people = null;
        // Each pass handles the current event and then advances with next() at the loop's end,
        // until END_DOCUMENT.
        int eventType = parser.getEventType();
        Person currentPerson = null;

        while (eventType != XmlPullParser.END_DOCUMENT){
            String name = null;
            switch (eventType){
                case XmlPullParser.START_DOCUMENT:
                	// Fresh lists here mean each parse() call replaces earlier results instead of
                	// adding to them.
                	people = new ArrayList<>();
                	nrPeople = new ArrayList<>();
                	brPeople = new ArrayList<>();
                	bregPeople = new ArrayList<>();
                	euPeople = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("mandatar".equalsIgnoreCase(name)){
                    	currentPerson = new Person();
                    	// The rat code is read from the tag's first attribute, whatever that
                    	// attribute is named.
                    	currentPerson.rat = parser.getAttributeValue(0);
                    } else if (currentPerson != null){
                        if ("vorname".equalsIgnoreCase(name)){
                        	// nextText() returns the element's text and leaves the parser on its
                        	// end tag, which the next() below then steps past.
                        	currentPerson.vorname = parser.nextText();
                        } else if ("nachname".equalsIgnoreCase(name)){
                        	currentPerson.nachname = parser.nextText();
                        } else if ("bundesland".equalsIgnoreCase(name)){
                        	currentPerson.bundesland = parser.nextText();
                        } else if ("fraktion".equalsIgnoreCase(name)){
                        	currentPerson.fraktion = parser.nextText();
                        } else if ("fraktioncode".equalsIgnoreCase(name)){
                        	currentPerson.fraktionCode = parser.nextText();
                        	// This remap only sees fraktion if that tag came earlier in the same
                        	// mandatar. For example, fraktion "OF" then fraktioncode "A" yields
                        	// the code "OF".
                        	if("A".equals(currentPerson.fraktionCode)&&"OF".equals(currentPerson.fraktion)){
                        		currentPerson.fraktionCode = "OF";
                        	}else if("A".equals(currentPerson.fraktionCode)&&"OK".equals(currentPerson.fraktion)){
                        		currentPerson.fraktionCode = "OK";
                        	}
                        } else if ("wahlkreis".equalsIgnoreCase(name)){
                        	currentPerson.wahlkreis = parser.nextText();
                        } else if ("foto".equalsIgnoreCase(name)){
                        	currentPerson.foto = parser.nextText();
                        } else if ("titel".equalsIgnoreCase(name)){
                        	currentPerson.titel = parser.nextText();
                        } else if ("padid".equalsIgnoreCase(name)){
                        	currentPerson.padid = parser.nextText();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // A Person is filed only when its closing mandatar tag is reached, so an entry
                    // cut off by a parse error is dropped.
                    if (name.equalsIgnoreCase("mandatar") 
                    		&& currentPerson != null){
                    	people.add(currentPerson);
                    	if("nr".equalsIgnoreCase(currentPerson.rat)){
                    		nrPeople.add(currentPerson);
                    	}else if("br".equalsIgnoreCase(currentPerson.rat)){
                    		brPeople.add(currentPerson);
                    	}else if("ep".equalsIgnoreCase(currentPerson.rat)){
                    		euPeople.add(currentPerson);
                    	}else{
                    		// Any rat code other than nr, br or ep, including a missing one, lands
                    		// in this list.
                    		bregPeople.add(currentPerson);
                    	}
                    }
            }
            eventType = parser.next();
        }
    }

    /**
     * Builds one string with each person's first name, last name and rat code, then logs it at
     * info level under an empty tag.
     */
    private void printPeople(ArrayList<Person> people)
    {
        String content = "";

        for (Person person : people) {
            content += "nnnProduct :" + person.vorname + "n";
            content += "Quantity :" + person.nachname + "n";
            content += "Color :" + person.rat + "n";
        }
        Log.i("", "result: " + content);
    }

	public ArrayList<Person> getBrPeople() {
		return brPeople;
	}

	public void setBrPeople(ArrayList<Person> brPeople) {
		this.brPeople = brPeople;
	}

	public ArrayList<Person> getNrPeople() {
		return nrPeople;
	}

	public void setNrPeople(ArrayList<Person> nrPeople) {
		this.nrPeople = nrPeople;
	}

	public ArrayList<Person> getBregPeople() {
		return bregPeople;
	}

	public void setBregPeople(ArrayList<Person> bregPeople) {
		this.bregPeople = bregPeople;
	}

	public ArrayList<Person> getEuPeople() {
		return euPeople;
	}

	public void setEuPeople(ArrayList<Person> euPeople) {
		this.euPeople = euPeople;
	}

}
