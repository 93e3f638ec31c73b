/*
 * Checks how WebActivity treats links and menu items: whitelisted links open another WebActivity,
 * others the in-app browser, and a link back to the same page only reloads it. Further cases cover
 * the app info dialog, mail and phone links with the call permission, sharing, the PDF prompt,
 * calendar files turned into calendar insert intents, and back, forward and outside browser in the
 * in-app browser.
 */
package at.gv.parlament.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.webkit.WebView;
import at.gv.parlament.AppTest;
import at.gv.parlament.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebActivityTest extends AppTest {

    /**
     * The page the tests open through the Service tab; their links are built from it.
     */
    private static final String PAGE = "https://www.parlament.gv.at/SERV/VER/";

    private Object lastLoad() {
        // Returns the WebView's last loadDataWithBaseURL record; a new object means a new load.
        return shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
    }

    @Test
    public void whitelistedLinksOpenAPageOthersTheInAppBrowserAndSearchesReload() {
        start("Service", "Veranstaltungen");
        Activity page = host.top();

        // A link whose path matches the whitelist opens another WebActivity.
        host.step("link:https://www.parlament.gv.at/PAKT/PR/index.shtml");
        assertEquals("https://www.parlament.gv.at/PAKT/PR/index.shtml", top(WebActivity.class).getIntent().getStringExtra(WebActivity.URI));

        host.step("back");
        // A link off the whitelist opens InternalWebActivity.
        host.step("link:https://www.parlament.gv.at/ENGL/index.shtml");
        assertEquals("https://www.parlament.gv.at/ENGL/index.shtml",
                top(InternalWebActivity.class).getIntent().getStringExtra(InternalWebActivity.URI));

        host.step("back");
        Object before = lastLoad();
        host.step("link:" + PAGE + "index.shtml?von=01.01.2027&bis=31.01.2027");
        // A link to the same page with a query stays in the same activity but loads again.
        assertSame(page, host.top());
        assertNotSame(before, lastLoad());
    }

    @Test
    public void appInfoMailAndPhoneLinks() {
        // The custom app_info link shows a dialog with the app and Android versions.
        start("Service", "Veranstaltungen", "link:advantage://app_info");
        assertTrue(host.screen().contains("dialog:\n  App Info\n  App Version: 1.0 / Android Version: "));

        host.step("OK");
        host.step("link:mailto:besucherservice@parlament.gv.at");
        // A mailto link becomes a SEND intent with the address as EMAIL extra.
        assertTrue(host.events.contains("intent for another app: android.intent.action.SEND type=text/plain EMAIL=besucherservice@parlament.gv.at"));

        host.step("link:tel:+43140110");
        // Without the permission the first tap only requests CALL_PHONE; once it is granted, the
        // same link starts ACTION_CALL.
        assertTrue(host.events.contains("permission request: " + Manifest.permission.CALL_PHONE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        host.step("link:tel:+43140110");
        assertTrue(host.events.contains("intent for another app: android.intent.action.CALL tel:+43140110"));
    }

    @Test
    public void aPageWithATitleOnAShareablePathIsShared() {
        // The share item sends the page title and address joined by " / ".
        start("Service", "Veranstaltungen", "menu:Teilen");
        assertTrue(host.events.contains("intent for another app: android.intent.action.SEND type=text/plain TEXT=Veranstaltungen / "
                + PAGE + "index.shtml"));
    }

    @Test
    public void aPdfLinkAsksThenOpensTheOutsideViewer() {
        start("Service", "Veranstaltungen", "link:" + PAGE + "programm.pdf");
        assertTrue(host.screen().contains("dialog:\n  PDF Dokument öffnen"));

        host.step("Ok");
        assertTrue(host.events.contains("intent for another app: android.intent.action.VIEW " + PAGE + "programm.pdf"));
    }

    @Test
    public void aCalendarLinkInsertsEachEvent() {
        start("Service", "Veranstaltungen", "link:" + PAGE + "termine.ics");
        // Each event in the file gets its own insert intent: the first spans whole days and is
        // marked allDay, the second has no allDay flag and carries its repeat rule as rrule.
        assertTrue(host.events.contains("intent for another app: android.intent.action.EDIT type=vnd.android.cursor.item/event allDay=true"
                + " beginTime=1799971200000 description=Das Parlament öffnet seine Türen. endTime=1800057600000"
                + " eventLocation=Parlament, Dr.-Karl-Renner-Ring 3, 1017 Wien title=Tag der offenen Tür"));
        assertTrue(host.events.contains("intent for another app: android.intent.action.EDIT type=vnd.android.cursor.item/event"
                + " beginTime=1800439200000 description=Wöchentliche Führung. endTime=1800442800000 eventLocation=Besucherzentrum"
                + " rrule=FREQ=WEEKLY;COUNT=4 title=Führung durch das Parlament"));
    }

    @Test
    public void anEventFromMidnightThatIsNoWholeDayIsNoAllDayEvent() throws Exception {
        File ics = File.createTempFile("termin", ".ics");
        // The event starts at midnight but ends at noon, so its length is not a whole number of
        // days.
        Files.writeString(ics.toPath(), "BEGIN:VCALENDAR\nVERSION:2.0\nPRODID:-//t//t//DE\nBEGIN:VEVENT\nUID:1\nDTSTAMP:20270101T000000Z\n"
                + "DTSTART:20270115T000000Z\nDTEND:20270116T120000Z\nSUMMARY:Lang\nEND:VEVENT\nEND:VCALENDAR\n");
        start("Service", "Veranstaltungen", "link:" + ics.toURI());

        // No allDay flag is expected, and no description or location either, since the event has
        // none.
        assertTrue(host.events.contains("intent for another app: android.intent.action.EDIT type=vnd.android.cursor.item/event"
                + " beginTime=1799971200000 endTime=1800100800000 title=Lang"));
    }

    @Test
    public void theInAppBrowserGoesBackForwardAndToTheDevicesBrowser() {
        String english = "https://www.parlament.gv.at/ENGL/";
        // Both links are off the whitelist, so they open in the in-app browser, whose back item
        // then returns to the first page.
        start("Service", "Veranstaltungen", "link:" + english + "index.shtml", "link:" + english + "visit.shtml", "menu:Zurück");
        assertTrue(host.page().startsWith(english + "index.shtml"));

        host.step("menu:Vor");
        assertTrue(host.page().startsWith(english + "visit.shtml"));

        host.step("menu:Im Browser öffnen");
        // The outside browser gets the page shown after forward, not the one the browser was
        // launched with.
        assertTrue(host.events.contains("intent for another app: android.intent.action.VIEW " + english + "visit.shtml"));
    }
}
