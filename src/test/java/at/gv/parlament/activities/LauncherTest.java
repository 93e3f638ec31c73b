/*
 * Starts the app and checks that it lands on AktuellActivity with the five tab labels and the
 * Aktuell menu entries. It also checks that the other start-up downloads were stored: the
 * whitelist, the live button text and a logo address for a party key.
 */
package at.gv.parlament.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.gv.parlament.AppTest;
import at.gv.parlament.utils.SharedPreferencesUtil;
import at.gv.parlament.utils.Toolkit;
import java.util.Arrays;
import org.junit.Test;

public class LauncherTest extends AppTest {

    @Test
    public void startShowsTheTabsAndFillsAktuellFromTheMenu() {
        start();
        top(AktuellActivity.class);
        // Tab titles appear upper-cased on the tabs, while the menu entries keep their case.
        assertTrue(texts().containsAll(Arrays.asList("AKTUELL", "LIVE", "WER IST WER", "SERVICE", "INFO",
                "Parlamentskorrespondenz", "Sitzungen", "Parlament auf Facebook")));
        // the other downloads of the start arrived too
        assertTrue(Toolkit.readWhitelistJson(host.top()).contains("/PAKT/*"));
        assertEquals("Sprache", Toolkit.getLiveButtonText(host.top()));
        assertEquals("https://www.parlament.gv.at/WWER/bild.png", SharedPreferencesUtil.getLogo(host.top(), "V"));
    }
}
