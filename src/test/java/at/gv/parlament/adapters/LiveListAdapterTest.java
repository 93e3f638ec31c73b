/*
 * Checks how LiveListAdapter lays out a sitting's rows, using a sitzung element parsed from a
 * string in each test. The helper sets the block type through the art attribute of blockredezeit
 * and supplies the rows as zeile elements under sitzungsdaten. Each test then reads back the views
 * that getView builds or the adapter's row-number constants.
 */
package at.gv.parlament.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import at.gv.parlament.R;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import stub.ParlamentRunner;

@RunWith(ParlamentRunner.class)
public class LiveListAdapterTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Always writes an empty offeneredner attribute, so every adapter here is built with no open
     * speakers given, and the two trailing constructor arguments are null.
     */
    private LiveListAdapter adapter(String art, String zeilen) throws Exception {
        Element sitzung = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
                "<sitzung offeneredner=\"\"><blockredezeit art=\"" + art + "\"/><sitzungsdaten>" + zeilen + "</sitzungsdaten></sitzung>")))
                .getElementsByTagName("sitzung").item(0);
        return new LiveListAdapter(activity, sitzung, null, null);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aDebateBlockPutsTheDebatesBeforeTheSumOfTimeLeft() throws Exception {
        LiveListAdapter adapter = adapter("debatte", "<zeile art=\"restredezeit-debatte\">Rest: 9 min</zeile>");
        // The row numbers are static fields, so they hold the layout of the last adapter used. A
        // debatte block gives 2, 3 and 4, and a later sitzung block moves the time-left sum to 2
        // and the overview to 3.
        adapter.getView(2, null, null);
        assertEquals(2, LiveListAdapter.DEBATTEN_UBERSICHT);
        assertEquals(3, LiveListAdapter.DEBATTE_DETAIL);
        assertEquals(4, LiveListAdapter.SUM_REDEZEIT);

        adapter("sitzung", "").getView(2, null, null);
        assertEquals(2, LiveListAdapter.SUM_REDEZEIT);
        assertEquals(3, LiveListAdapter.DEBATTEN_UBERSICHT);
    }

    @Test
    public void aTimeLineSplitsAtItsColonAndWithoutOneStandsWhole() throws Exception {
        LiveListAdapter adapter = adapter("sitzung", "<zeile art=\"redezeit-gemeldet\">Gemeldet: 45 min</zeile>"
                + "<zeile art=\"restredezeit-sitzung\">Keine Restredezeit</zeile>");
        // The line "Gemeldet: 45 min" is split after its colon into the key "Gemeldet:" and the
        // value "45 min". The empty offeneredner attribute leaves the open-speakers row gone.
        View times = adapter.getView(LiveListAdapter.REDEZEITEN, null, null);
        assertEquals("Gemeldet:", text(times, R.id.gemeldeteRedezeitenKeyLabel));
        assertEquals("45 min", text(times, R.id.gemeldeteRedezeitenValueLabel));
        assertEquals(View.GONE, times.findViewById(R.id.offereneRednerRow).getVisibility());

        // A line without a colon, here "Keine Restredezeit", becomes the whole key, and the value
        // label is hidden.
        View sum = adapter.getView(LiveListAdapter.SUM_REDEZEIT, null, null);
        assertEquals("Keine Restredezeit", text(sum, R.id.summeRestredezeitDebatteKeyLabel));
        assertEquals(View.GONE, sum.findViewById(R.id.summeRestredezeitDebatteValueLabel).getVisibility());
    }

    @Test
    public void anEmptyTimeLeftLineHidesItsRowAndRowsHaveNoItem() throws Exception {
        // An empty time-left line hides the sum row's frame, and getItem gives null for this fixed
        // row.
        LiveListAdapter adapter = adapter("sitzung", "<zeile art=\"restredezeit-sitzung\"/>");
        View sum = adapter.getView(LiveListAdapter.SUM_REDEZEIT, null, null);
        assertEquals(View.GONE, sum.findViewById(R.id.frame).getVisibility());
        assertNull(adapter.getItem(LiveListAdapter.SUM_REDEZEIT));
    }
}
