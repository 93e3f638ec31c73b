/*
 * Tests Toolkit's URL whitelist, its handling of a menu entry of the module type, and how it picks
 * the live stream language and address. These come from files written under the app's userdata
 * folder and from the saved preference.
 */
package at.gv.parlament.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import at.gv.parlament.activities.WebActivity;
import java.nio.file.Files;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stub.ParlamentRunner;

@RunWith(ParlamentRunner.class)
public class ToolkitTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes straight into the file Toolkit reads from the userdata folder, so each test controls
     * exactly what Toolkit finds there.
     */
    private void write(String file, String text) throws Exception {
        Files.writeString(Toolkit.getFilesDirFile(context, "userdata", file).toPath(), text);
    }

    @Test
    public void whitelistEntriesMatchExactlyOrByATrailingWildcardAndTheCalendarAlways() throws Exception {
        // Before any whitelist file exists, the check throws JSONException instead of answering
        // false.
        assertThrows(JSONException.class, () -> Toolkit.isUrlWhiteListed("https://a.at/index.shtml", context));

        write("whitelist_v2.json", "[\"https://a.at/PAKT/*\", \"https://a.at/x*y\", \"https://a.at/index.shtml\"]");

        // A trailing star matches any rest, so PAKT/VHG/1.shtml passes. An entry without a star
        // matches only itself, which is why adding a query string makes index.shtml fail.
        assertTrue(Toolkit.isUrlWhiteListed("https://a.at/PAKT/VHG/1.shtml", context));
        assertTrue(Toolkit.isUrlWhiteListed("https://a.at/index.shtml", context));
        // The parliament's calendar page passes even though no entry names it.
        assertTrue(Toolkit.isUrlWhiteListed("https://www.parlament.gv.at/calendar.psp?x=1", context));
        // A star inside an entry is not a wildcard, so x*y does not match x1y.
        assertFalse(Toolkit.isUrlWhiteListed("https://a.at/x1y", context));
        assertFalse(Toolkit.isUrlWhiteListed("https://a.at/index.shtml?b=1", context));
    }

    @Test
    public void aMapsModuleEntryOpensAsAPage() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A module entry whose url is a maps address opens in WebActivity, with that url as its
        // URI extra.
        Toolkit.handleClick(new JSONObject("{\"name\": \"Anreise\", \"url_type\": \"module\", \"url\": \"https://www.google.at/maps/x\"}"), activity);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.google.at/maps/x", started.getStringExtra(WebActivity.URI));
    }

    @Test
    public void theLiveLanguageFallsBackToTheFirstListedAndWithoutTheFileToNothing() throws Exception {
        // Without live_url.json, both the language and the stream URL are null.
        assertNull(Toolkit.getSelectedLanguageFromObject(context));
        assertNull(Toolkit.getLiveUrl(context));

        write("live_url.json", "{\"languages\": [{\"language\": \"Deutsch\", \"url\": \"u-de\"}, {\"language\": \"English\", \"url\": \"u-en\"}]}");
        // A saved language that the file does not list falls back to the first entry, giving
        // Deutsch and u-de. A listed language, such as English, gives its own URL.
        SharedPreferencesUtil.saveSelectedLiveLanguage(context, "Latein");
        assertEquals("Deutsch", Toolkit.getSelectedLanguageFromObject(context));
        assertEquals("u-de", Toolkit.getLiveUrl(context));

        SharedPreferencesUtil.saveSelectedLiveLanguage(context, "English");
        assertEquals("English", Toolkit.getSelectedLanguageFromObject(context));
        assertEquals("u-en", Toolkit.getLiveUrl(context));
    }
}
