/*
 * Holds one member's text fields. Each field stays null when its element is absent.
 */
package at.gv.parlament.xml.entities;

public class Person {

	public String vorname;
	public String nachname;
	public String rat;
	public String bundesland;
	public String fraktion;
	public String fraktionCode;
	public String wahlkreis;
	public String foto;
	public String titel;
	public String padid;
	
}
