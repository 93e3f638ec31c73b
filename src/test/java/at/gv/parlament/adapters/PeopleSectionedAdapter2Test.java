/*
 * Checks that the fast-scroll index of PeopleSectionedAdapter2 sends a letter with no members to
 * the start of the section before it.
 */
package at.gv.parlament.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import at.gv.parlament.xml.entities.Person;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stub.ParlamentRunner;

@RunWith(ParlamentRunner.class)
public class PeopleSectionedAdapter2Test {

    @Test
    public void aLetterWithoutMembersJumpsToThePreviousLettersSection() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinkedHashMap<String, ArrayList<Person>> people = new LinkedHashMap<>();
        for (String name : List.of("Auer", "Berger")) {
            Person person = new Person();
            person.nachname = name;
            people.put(name.substring(0, 1), new ArrayList<>(List.of(person)));
        }
        // The index letters are A, B and C, but only A and B have members. With a header and one
        // row each, A covers positions 0 and 1 and B starts at 2, so C also gives 2.
        PeopleSectionedAdapter2 adapter = new PeopleSectionedAdapter2(activity, people, new String[] { "A", "B", "C" }, 0);
        for (String section : people.keySet())
            adapter.addSection(section, new PeopleAdapter(activity, people.get(section)));

        assertEquals(2, adapter.getPositionForSection(1));
        assertEquals(2, adapter.getPositionForSection(2));
    }
}
