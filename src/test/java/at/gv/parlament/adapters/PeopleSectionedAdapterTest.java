/*
 * Checks that PeopleSectionedAdapter resets the party and state line when a row view is reused for
 * a different member.
 */
package at.gv.parlament.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import at.gv.parlament.R;
import at.gv.parlament.xml.entities.Person;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stub.ParlamentRunner;

@RunWith(ParlamentRunner.class)
public class PeopleSectionedAdapterTest {

    @Test
    public void aRecycledRowOfAMemberWithoutPartyAndStateShowsNoneOfTheOthers() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Person listed = new Person();
        listed.nachname = "Auer";
        listed.fraktion = "SPÖ";
        listed.bundesland = "Tirol";
        Person bare = new Person();
        bare.nachname = "Lang";
        ArrayList<Person> people = new ArrayList<>();
        people.add(listed);
        people.add(bare);
        LinkedHashMap<String, ArrayList<Person>> sections = new LinkedHashMap<>();
        sections.put("A", people);
        PeopleSectionedAdapter adapter = new PeopleSectionedAdapter(activity, sections);

        // A member with both values shows them joined by a spaced dash, party first, then state.
        View row = adapter.getRowView(0, 0, null, null);
        assertEquals("SPÖ - Tirol", ((TextView) row.findViewById(R.id.fraktionTextView)).getText().toString());
        // Passing the first row back as convertView reuses it. The member without party or state
        // must leave the line empty rather than keep "SPÖ - Tirol".
        adapter.getRowView(0, 1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.fraktionTextView)).getText().toString());
    }
}
