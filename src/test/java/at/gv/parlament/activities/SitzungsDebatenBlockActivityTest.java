/*
 * Checks the speaking time screen, which takes its data from the static elSitzung element instead
 * of an Intent, so each test sets it before building the activity. The tests run without AppTest
 * and Host, launching the activity straight through Robolectric. One case has a party row and no
 * members without a club, the other has an empty party list.
 */
package at.gv.parlament.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import at.gv.parlament.R;
import java.io.StringReader;
import java.util.Arrays;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import stub.Host;
import stub.ParlamentRunner;

@RunWith(ParlamentRunner.class)
public class SitzungsDebatenBlockActivityTest {

    /**
     * Parses the XML string and returns its first sitzung element.
     */
    static Element sitzung(String xml) throws Exception {
        return (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName("sitzung").item(0);
    }

    @Test
    public void showsThePartiesRowsAndHidesTheAreaWithoutClubWhenThereIsNone() throws Exception {
        // Assigned before setupActivity because the activity reads it while it is being created.
        SitzungsDebatenBlockActivity.elSitzung = sitzung("<sitzung><blockredezeit art=\"debatte\" text=\"Restredezeit\">"
                + "<fraktionen>\n<fraktion><ktext>SPÖ</ktext><restzeit>41 min</restzeit></fraktion>\n</fraktionen></blockredezeit></sitzung>");
        Activity activity = Robolectric.setupActivity(SitzungsDebatenBlockActivity.class);

        assertTrue(Host.texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("Restredezeit", "SPÖ", "41 min")));
        // With no members without a club in the data, the area for them is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.abgeordneteArea).getVisibility());
    }

    @Test
    public void withoutPartiesTheHeaderIsHidden() throws Exception {
        // The fraktionen element is present but has no entries.
        SitzungsDebatenBlockActivity.elSitzung = sitzung("<sitzung><blockredezeit art=\"sitzung\" text=\"Restredezeit\"><fraktionen/>"
                + "</blockredezeit></sitzung>");
        Activity activity = Robolectric.setupActivity(SitzungsDebatenBlockActivity.class);

        // An empty party list hides the header row too.
        assertEquals(View.GONE, activity.findViewById(R.id.header).getVisibility());
    }
}
