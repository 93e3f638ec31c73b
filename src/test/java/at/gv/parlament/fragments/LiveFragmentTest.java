/*
 * Drives the app's live tab end to end through the host that AppTest provides. Each test starts
 * the app with a list of user steps, then inspects the LiveFragment on the foreground screen,
 * along with its list adapter, its media player and the pages or activities it opened. A refresh
 * is detected when the list gets a new adapter object, and video state is read through
 * Robolectric's shadow of the fragment's MediaPlayer. Steps run in order, so each assert depends
 * on what the earlier steps left behind.
 */
package at.gv.parlament.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import at.gv.parlament.AppTest;
import at.gv.parlament.R;
import at.gv.parlament.activities.LiveDebattenActivity;
import at.gv.parlament.activities.SitzungsDebatenBlockActivity;
import at.gv.parlament.activities.WebActivity;
import at.gv.parlament.utils.SharedPreferencesUtil;
import at.gv.parlament.utils.Toolkit;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class LiveFragmentTest extends AppTest {

    private static final String STREAM = "http://parlament.apasfw.apa.at/parlament/";

    /**
     * Searches the foreground activity's fragments and fails the test if none is a LiveFragment,
     * so every caller needs the live tab to be open.
     */
    private LiveFragment live() {
        for (Fragment fragment : host.top().getFragmentManager().getFragments())
            if (fragment instanceof LiveFragment)
                return (LiveFragment) fragment;
        throw new AssertionError("no live tab");
    }

    /**
     * Reads the top margin of the layout under the video. The tests expect minus 40 dp while the
     * video shows and 0 when it is hidden.
     */
    private int topMargin() {
        return ((RelativeLayout.LayoutParams) live().rootView.findViewById(R.id.linearLayout1).getLayoutParams()).topMargin;
    }

    @Test
    public void theRunningSittingIsSelectedAndListed() {
        start("Live");

        // the status check clicked NR, whose sitting is running
        assertEquals(host.top().getColor(R.color.red), live().nrButton.getCurrentTextColor());
        assertTrue(texts().containsAll(Arrays.asList("123. Nationalratssitzung", "am 18. Dezember 2026",
                "Beginn der Sitzung: 9:00 Uhr", "Offene Redner gesamt: 14", "Gemeldete Redezeit:", "2 Stunden 35 Minuten",
                "Restredezeit der Sitzung:", "3 Stunden 20 Minuten", "Debattenübersicht", "TOP 2", "Budgetbegleitgesetz 2027",
                "Offene Redner zur Debatte: 3", "95 Minuten", "Namentliche Abstimmung um 16:00 Uhr",
                "1. Abg. Mag. Anna Berger (ÖVP)", "2. Abg. Bernhard Auer (SPÖ)", "10:10")));
        // the running speaker, the list's eighth row, is highlighted
        View running = live().listView.getChildAt(7);
        assertEquals(host.top().getColor(R.color.lightgray), ((ColorDrawable) running.getBackground()).getColor());
    }

    @Test
    public void aSittingThatIsNotRunningShowsItsStatusPage() {
        // Starting with the Bundesrat button picks a sitting that is not running. The list is made
        // invisible, and the WebView shows the status page, whose title the host reports in
        // quotes.
        start("Live", "BR");
        assertEquals(View.INVISIBLE, live().listView.getVisibility());
        assertTrue(host.page().contains("\"Bundesrat\""));

        host.step("Sonstiges");
        assertTrue(host.page().contains("\"Sonstiges\""));

        host.step("NR");
        assertEquals(View.VISIBLE, live().listView.getVisibility());
    }

    @Test
    public void theListIsRefreshedEveryTenSecondsAndByItsButton() {
        start("Live");
        ListAdapter before = live().listView.getAdapter();
        // Waiting 11 seconds passes one 10-second refresh tick, which installs a new adapter; the
        // refresh button does the same.
        host.step("wait:11");
        assertNotSame(before, live().listView.getAdapter());

        before = live().listView.getAdapter();
        host.step("Aktualisieren");
        assertNotSame(before, live().listView.getAdapter());
    }

    @Test
    public void videoPlaysTheLiveStreamInItsFormatAndHides() {
        // the surface came before the live url file; a stopped player takes the file's stream
        start("Live", "Play", "Stop", "Play");

        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(live().mp).getState());
        assertEquals(DataSource.toDataSource(STREAM + "de/playlist.m3u8"), shadowOf(live().mp).getDataSource());
        ViewGroup.LayoutParams box = live().videoBox.getLayoutParams();
        // The box keeps a 16:9 ratio in integer arithmetic: a width of 1080, for example, gives
        // 1080 * 9 / 16 = 607.
        assertEquals(box.width * 9 / 16, box.height);
        assertEquals(-(int) Toolkit.getPXfromDP(host.top(), 40), topMargin());

        host.step("Stop");
        // Stop leaves the player INITIALIZED, so it is not released and can be started again.
        assertEquals(ShadowMediaPlayer.State.INITIALIZED, shadowOf(live().mp).getState());

        // hiding the video takes its surface, whose player is released
        MediaPlayer player = live().mp;
        host.step("menu:Video aus/ein");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(View.GONE, live().rootView.findViewById(R.id.videoWrapper).getVisibility());
        // With the video gone the list is no longer pulled up under it, so the margin is 0;
        // showing the video again restores minus 40 dp.
        assertEquals(0, topMargin());
        host.step("menu:Video aus/ein");
        assertEquals(View.VISIBLE, live().rootView.findViewById(R.id.videoWrapper).getVisibility());
        assertEquals(-(int) Toolkit.getPXfromDP(host.top(), 40), topMargin());
    }

    @Test
    public void aStatusFeedThatDoesNotParseOrHoldsNoSittingIsPassedOver() {
        start("Live");
        String site = "https://www.parlament.gv.at/";
        // Calls the checker's background step directly on three addresses. The first two give
        // nothing usable, so only the third status feed yields a result, and that result reports
        // an active sitting.
        List<LiveFragment.StreamResult> results = live().new ActiveStreamChecker().doInBackground(site + "m/info.html",
                site + "ZUSD/mandatare_upd_date.xml", site + "pd/rzv/NR/aktueller_sitzungsstand.xml");
        assertEquals(1, results.size());
        assertTrue(results.get(0).active);
    }

    @Test
    public void theChosenLanguageIsKeptAndPlayed() {
        start("Live", "menu:Sprache");
        // The language dialog lists the choices with the current one, Deutsch, checked.
        assertTrue(host.screen().contains("dialog:\n  Sprache\n  Deutsch (checked)\n  Gebärdensprache"));

        host.step("Gebärdensprache");
        host.step("Play");

        // The choice is stored in shared preferences, and the next Play uses the sign-language
        // playlist path instead of the German one.
        assertEquals("Gebärdensprache", SharedPreferencesUtil.getSelectedLiveLanguage(host.top()));
        assertEquals(DataSource.toDataSource(STREAM + "oegs/playlist.m3u8"), shadowOf(live().mp).getDataSource());
    }

    @Test
    public void leavingTheLiveTabStopsVideoAndTimerAndComingBackStartsTheTimer() {
        start("Live", "Play", "Aktuell");
        // Switching to the Aktuell tab stops the player, leaving it INITIALIZED, and stops the
        // timer, so 11 seconds later the adapter is still the same object.
        assertEquals(ShadowMediaPlayer.State.INITIALIZED, shadowOf(live().mp).getState());
        ListAdapter before = live().listView.getAdapter();
        host.step("wait:11");
        assertEquals(before, live().listView.getAdapter());

        host.step("Live");
        // Coming back refreshes within one second, so the timer's first run comes without waiting
        // a full ten seconds.
        host.step("wait:1");
        assertNotSame(before, live().listView.getAdapter());
    }

    @Test
    public void debatesOverviewShowsTheirStatusAndOpensADebate() {
        start("Live", "Debattenübersicht");
        LiveDebattenActivity debates = top(LiveDebattenActivity.class);
        android.widget.ListView list = debates.findViewById(R.id.listView_debatten);
        // The first four debates carry the finished, running, paused and waiting icons, in that
        // order. Each is checked by the drawable resource its image was made from.
        int[] icons = { R.drawable.ico_ready, R.drawable.ico_now, R.drawable.ico_pause, R.drawable.ico_wait };
        for (int i = 0; i < icons.length; i++)
            assertEquals(icons[i], shadowOf(((android.widget.ImageView) list.getChildAt(i).findViewById(R.id.debatteStatusImage))
                    .getDrawable()).getCreatedFromResId());

        host.step("TOP 1 Aktuelle Stunde");
        assertEquals("https://www.parlament.gv.at/PAKT/VHG/XXVII/NRSITZ/NRSITZ_00123/index.shtml#TOP1",
                top(WebActivity.class).getIntent().getStringExtra(WebActivity.URI));

        // recreated after the app's process was gone, it has no debates and closes
        LiveDebattenActivity.debattenList = null;
        assertTrue(Robolectric.buildActivity(LiveDebattenActivity.class).setup().get().isFinishing());
    }

    @Test
    public void sumRowShowsTheBlockSpeakingTimes() {
        // Tapping the sitting's time-left label opens the block activity, which lists each club's
        // remaining time and the speakers without a club.
        start("Live", "Restredezeit der Sitzung:");
        top(SitzungsDebatenBlockActivity.class);
        assertTrue(texts().containsAll(Arrays.asList("Restredezeit der Klubs", "ÖVP", "52 min", "NEOS", "19 min",
                "Abgeordnete ohne Klub", "Abg. Eva Frei", "5 min")));
    }

    @Test
    public void currentDebateAndSpeakersOpenTheirPages() {
        start("Live", "TOP 2");
        assertEquals("https://www.parlament.gv.at/PAKT/VHG/XXVII/NRSITZ/NRSITZ_00123/index.shtml#TOP2",
                top(WebActivity.class).getIntent().getStringExtra(WebActivity.URI));
        // The web screen takes its title from the debate's TOP number and name.
        assertEquals("TOP 2 Budgetbegleitgesetz 2027", host.top().getTitle());

        host.step("back");
        host.step("Anna Berger");
        // A speaker's row opens that member's page in WebActivity; Johann Kern's row leads to
        // AktuellActivity instead.
        assertEquals("https://www.parlament.gv.at/WWER/PAD_01234/", top(WebActivity.class).getIntent().getStringExtra(WebActivity.URI));

        host.step("back");
        host.step("Johann Kern");
        top(at.gv.parlament.activities.AktuellActivity.class);
    }
}
