/*
 * Checks taps on menu tab entries: a page entry opens WebActivity with the fetched page, an entry
 * for an outside app asks first, an offline tap only shows a toast, and submenu entries open a
 * page or the member list.
 */
package at.gv.parlament.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import at.gv.parlament.AppTest;
import at.gv.parlament.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MenuTabsTest extends AppTest {

    @Test
    public void aPageEntryOpensThePageFetchedWithTheInjection() {
        start("Service", "Veranstaltungen");

        WebActivity web = top(WebActivity.class);
        assertEquals("Veranstaltungen", web.getTitle());
        // The page is shown through loadDataWithBaseURL, so the fetched HTML is loaded with its
        // own address as base.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        assertEquals("https://www.parlament.gv.at/SERV/VER/index.shtml", page.baseUrl);
        assertTrue(page.data.contains("<title>Veranstaltungen</title>"));
        // The loaded HTML carries the injected responsive stylesheet and script, each with a
        // timestamp query.
        assertTrue(page.data.contains("/m/responsive.css?timestamp=") && page.data.contains("/m/responsive.js?timestamp="));
    }

    @Test
    public void theFacebookEntryAsksBeforeItOpensTheOutsideApp() {
        start("Parlament auf Facebook");
        assertTrue(host.screen().contains("dialog:\n  Facebook\n  Facebook Seite in externer App öffnen?"));

        host.step("Ok");
        // Only after Ok does the view intent for the outside app go out.
        assertTrue(host.events.contains("intent for another app: android.intent.action.VIEW https://www.facebook.com/parlament.gv.at"));
    }

    @Test
    public void offlineATapOnlyToasts() {
        start();
        // With no active network info the device counts as offline.
        shadowOf((ConnectivityManager) host.top().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        host.step("Parlamentskorrespondenz");
        assertEquals(host.top().getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // The tap leaves the start screen in front.
        top(AktuellActivity.class);
    }

    @Test
    public void subMenuEntriesOpenAPageOrWhatTheModuleOpens() {
        start("Sitzungen");
        assertEquals("Sitzungen", top(SubmenuActivity.class).getTitle());

        host.step("123. Sitzung des Nationalrates");
        assertEquals("https://www.parlament.gv.at/PAKT/VHG/XXVII/NRSITZ/NRSITZ_00123/index.shtml",
                top(WebActivity.class).getIntent().getStringExtra(WebActivity.URI));

        host.step("back");
        host.step("Abgeordnete zum Nationalrat");
        // A submenu entry that names the members module opens the member list instead of a page.
        top(KurzvorstellungActivity.class);
    }
}
