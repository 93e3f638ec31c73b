/*
 * Checks the Wer ist Wer tab and the member list screen by driving the app through Host steps: tab
 * and entry labels, "back", "type:" for the search and a "#n" suffix to choose among entries with
 * the same label. The tests cover which list, page, dialog or submenu each entry opens, grouping
 * by name, party and state, when the members are fetched again, how download broadcasts refill
 * lists, fast scroll and search. members() cuts off the segment buttons so the assertions see only
 * list rows.
 */
package at.gv.parlament.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import at.gv.parlament.AppTest;
import at.gv.parlament.R;
import at.gv.parlament.adapters.PeopleSectionedAdapter2;
import at.gv.parlament.utils.DownloadPeopleAsyncTask;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class KurzvorstellungActivityTest extends AppTest {

    /**
     * Skips the screen texts up to and including the first that starts with "Bundesland", the last
     * segment label; without such a text get throws and the test fails.
     */
    private List<String> members() {
        List<String> texts = texts();
        int segments = 0;
        while (!texts.get(segments).startsWith("Bundesland"))
            segments++;
        return texts.subList(segments + 1, texts.size());
    }

    @Test
    public void werIstWerSectionsOpenListsPagesPdfsAndSubMenus() {
        start("Wer ist Wer");
        assertTrue(texts().containsAll(Arrays.asList("Nationalrat", "Bundesrat", "Bundesregierung", "Europäisches Parlament",
                "Österreichische EP-Abgeordnete")));

        host.step("Kurzvorstellung#3");
        Intent list = top(KurzvorstellungActivity.class).getIntent();
        // Each default is the opposite of the expected value, so the assertion passes only when
        // all three extras are really set.
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(list.getBooleanExtra(KurzvorstellungActivity.IS_NR, true),
                list.getBooleanExtra(KurzvorstellungActivity.IS_BREG, false), list.getBooleanExtra(KurzvorstellungActivity.IS_EU, true)));

        host.step("back");
        host.step("Präsidium#2");
        assertEquals("https://www.parlament.gv.at/WWER/BR/PRAES/", top(WebActivity.class).getIntent().getStringExtra(WebActivity.URI));

        host.step("back");
        host.step("Geschäftsordnung");
        // A PDF entry first asks in a dialog instead of opening the document.
        assertTrue(host.screen().contains("dialog:\n  PDF Dokument öffnen"));

        host.step("Abbrechen");
        host.step("Ausschüsse");
        assertEquals("Ausschüsse", top(SubmenuActivity.class).getTitle());
    }

    @Test
    public void theNationalratListIsGroupedByNamePartyAndStateAndOpensAMember() {
        start("Wer ist Wer", "Kurzvorstellung");
        // Each letter header is followed by its members, and each member row has two texts: name,
        // then "party - state". Within the B group the expected order is not alphabetical.
        assertEquals(Arrays.asList("A", "Auer Bernhard", "SPÖ - Tirol", "B", "Berger Anna, Mag.", "ÖVP - Wien", "Bauer David",
                "FPÖ - Bundeswahlvorschlag", "F", "Frei Eva", "OK - Kärnten", "H", "Huber Clara, Dr.", "GRÜNE - Steiermark", "W",
                "Wagner Florian, DI", "NEOS - Wien"), members());
        ListView list = host.top().findViewById(R.id.listView_kurzvorstellung);
        // Child 0 is the "A" header, so child 1 is the first member row, and its icon must hold a
        // drawable.
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.icon)).getDrawable());

        host.step("Fraktion");
        // Grouped by party, the headers are party names, with the long form for members without a
        // club although their rows show "OK".
        assertTrue(members().containsAll(Arrays.asList("FPÖ", "GRÜNE", "NEOS", "Ohne Klubzugehörigkeit", "SPÖ", "ÖVP")));
        host.step("Bundesland");
        // Grouped by state, the federal list header comes first and holds a single member.
        assertEquals(Arrays.asList("Bundeswahlvorschlag", "Bauer David"), members().subList(0, 2));

        host.step("Berger Anna, Mag.");
        // Tapping a member opens that member's page in WebActivity.
        assertEquals("https://www.parlament.gv.at/WWER/PAD_01234/", top(WebActivity.class).getIntent().getStringExtra(WebActivity.URI));
    }

    @Test
    public void theOtherListsGovernmentWithoutSortingAndEuropeWithoutStates() {
        start("Wer ist Wer", "Kurzvorstellung#2");
        assertEquals(Arrays.asList("L", "Lang Ines"), members().subList(0, 2));

        host.step("back");
        host.step("Kurzvorstellung#3");
        // The government list hides segment_text, leaving no grouping choice.
        assertEquals(View.GONE, host.top().findViewById(R.id.segment_text).getVisibility());
        assertTrue(texts().containsAll(Arrays.asList("Kern Johann, Dr.", "Maier Katharina")));

        // a government list whose launch also says NR
        Intent government = new Intent(host.top(), KurzvorstellungActivity.class).putExtra(KurzvorstellungActivity.IS_NR, true)
                .putExtra(KurzvorstellungActivity.IS_BREG, true);
        // A launch with both IS_NR and IS_BREG set still shows the government list.
        host.top().startActivity(government);
        host.settle();
        assertTrue(texts().containsAll(Arrays.asList("Kern Johann, Dr.", "Maier Katharina")));

        host.step("back");
        host.step("back");
        host.step("Österreichische EP-Abgeordnete");
        // The EP list hides the third segment button, and each member row shows its political
        // group instead of "party - state".
        assertEquals(View.GONE, host.top().findViewById(R.id.button_three).getVisibility());
        assertEquals(Arrays.asList("B", "Brandl Lukas", "EVP", "V", "Vogel Maria, Mag.", "S&D"), texts().subList(texts().indexOf("Fraktion") + 1, texts().size()));
    }

    @Test
    public void theMembersAreFetchedOnlyWhenTheirUpdateFileChanged() {
        // Records the ARGUMENT_NEW_PEOPLE flag of each completed download broadcast, false when it
        // is absent.
        final List<Boolean> fetched = new ArrayList<>();
        start();
        LocalBroadcastManager.getInstance(host.top()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fetched.add(intent.getBooleanExtra(DownloadPeopleAsyncTask.ARGUMENT_NEW_PEOPLE, false));
            }
        }, new IntentFilter(DownloadPeopleAsyncTask.BROADCAST_MESSAGE_PEOPLE_DOWNLOAD_COMPLETE));

        host.step("Wer ist Wer");
        host.step("Kurzvorstellung");
        host.step("back");
        host.step("Kurzvorstellung");
        // The first opening fetches (true), the second finds the update file unchanged and reports
        // false, yet the list is still filled.
        assertEquals(Arrays.asList(true, false), fetched);
        assertTrue(texts().contains("Auer Bernhard"));
    }

    @Test
    public void anotherPeopleBroadcastFillsTheOpenListOnceAndNoClosedOne() {
        start("Wer ist Wer", "Kurzvorstellung");
        KurzvorstellungActivity closed = top(KurzvorstellungActivity.class);
        host.step("back");
        ((ListView) closed.findViewById(R.id.listView_kurzvorstellung)).setAdapter(null);
        host.step("Kurzvorstellung");
        List<String> listed = members();

        LocalBroadcastManager.getInstance(host.top()).sendBroadcast(new Intent(DownloadPeopleAsyncTask.BROADCAST_MESSAGE_PEOPLE_DOWNLOAD_COMPLETE));
        host.settle();
        // A further broadcast leaves the open list with the same rows, not doubled.
        assertEquals(listed, members());
        assertNull(((ListView) closed.findViewById(R.id.listView_kurzvorstellung)).getAdapter());
    }

    @Test
    public void beforeTheMembersArriveASearchAndAFailedDownloadShowNothing() {
        // the members download does not come
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // The executor override drops every AsyncTask, so this screen starts with no members at
        // all.
        KurzvorstellungActivity list = Robolectric.buildActivity(KurzvorstellungActivity.class).setup().get();
        // A search before any members exist must not fail.
        list.onQueryTextChange("ber");

        // it ends without a stored members file
        LocalBroadcastManager.getInstance(list).sendBroadcast(new Intent(DownloadPeopleAsyncTask.BROADCAST_MESSAGE_PEOPLE_DOWNLOAD_COMPLETE));
        // Delivers the broadcast on the main looper before the count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ListView) list.findViewById(R.id.listView_kurzvorstellung)).getCount());
    }

    @Test
    public void fastScrollJumpsToTheSectionOfALetter() {
        start("Wer ist Wer", "Kurzvorstellung");
        PeopleSectionedAdapter2 adapter = (PeopleSectionedAdapter2) ((ListView) host.top().findViewById(R.id.listView_kurzvorstellung)).getAdapter();

        assertEquals(Arrays.asList("A", "B", "F", "H", "W"), Arrays.asList(adapter.getSections()));
        // Section 2 is "F": header A at 0, its member at 1, header B at 2, two members at 3 and 4,
        // so F's header is at 5.
        assertEquals(5, adapter.getPositionForSection(2));
    }

    @Test
    public void searchFiltersBySurnamePrefixAndEmptyRestores() {
        start("Wer ist Wer", "Kurzvorstellung");
        List<String> all = members();

        host.step("type:ber");
        // The query text comes first; lower-case "ber" keeps the surname starting with "Ber", so
        // matching ignores case.
        assertEquals(Arrays.asList("ber", "Berger Anna, Mag.", "ÖVP - Wien"), members());
        // A member whose first name begins with "Ber" is dropped, because only surnames are
        // matched.
        assertFalse(members().contains("Auer Bernhard"));

        host.step("type:");
        // An empty query brings back the full list in its first order.
        assertEquals(all, members());
    }
}
