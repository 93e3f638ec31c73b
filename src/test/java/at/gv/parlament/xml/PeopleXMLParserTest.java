/*
 * Checks that PeopleXMLParser sorts mandatare by their rat attribute into the National Council,
 * Federal Council, European Parliament and government lists, keeping file order within each. It
 * also checks how the parser sets each member's party code.
 */
package at.gv.parlament.xml;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import at.gv.parlament.xml.entities.Person;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import stub.ParlamentRunner;

@RunWith(ParlamentRunner.class)
public class PeopleXMLParserTest {

    /**
     * Builds one mandatar element from its council, surname, party name and party code.
     */
    private static String mandatar(String rat, String name, String fraktion, String code) {
        return "<mandatar rat=\"" + rat + "\"><nachname>" + name + "</nachname><fraktion>" + fraktion + "</fraktion><fraktioncode>"
                + code + "</fraktioncode></mandatar>";
    }

    private static List<String> names(List<Person> people) {
        List<String> names = new ArrayList<>();
        for (Person p : people)
            names.add(p.nachname + ":" + p.fraktionCode);
        return names;
    }

    @Test
    public void membersAreSortedByTheirCouncilAndUnattachedOnesGetTheirOwnCode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (OutputStream out = context.openFileOutput("test.xml", Context.MODE_PRIVATE)) {
            // The file is written to the app's private files directory, where the parser opens it
            // by name. The lower-case "br" still goes to the Federal Council list.
            out.write(("<mandatare>" + mandatar("NR", "A", "OK", "A") + mandatar("br", "B", "OF", "A") + mandatar("EP", "C", "EVP", "V")
                    + mandatar("BREG", "D", "SPÖ", "S") + mandatar("NR", "E", "X", "A") + "</mandatare>").getBytes(StandardCharsets.UTF_8));
        }
        PeopleXMLParser parser = new PeopleXMLParser(context, "test.xml");
        parser.parse();

        // A and B come in with code A but leave with their party names, OK and OF, as their code.
        // E, with party X, keeps A, and members with other codes keep theirs.
        assertEquals(List.of("A:OK", "E:A"), names(parser.getNrPeople()));
        assertEquals(List.of("B:OF"), names(parser.getBrPeople()));
        assertEquals(List.of("C:V"), names(parser.getEuPeople()));
        assertEquals(List.of("D:S"), names(parser.getBregPeople()));
    }
}
