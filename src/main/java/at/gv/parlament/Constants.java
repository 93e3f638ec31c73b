/*
 * Gathers the app's remote endpoints and local file names as public static strings. Most are fixed
 * URLs, but the debate-detail entries are patterns with %s placeholders that must be filled before
 * use.
 */
package at.gv.parlament;

/**
 *
 * All URL's and filenames at one place
 */

public class Constants {
    public static final String MENU_JSON = "https://www.parlament.gv.at/m/menu_v2.json";
    public static final String WHITELIST_JSON = "https://www.parlament.gv.at/m/whitelist_v2.json";
    public static final String LIVE_URL_JSON = "https://www.parlament.gv.at/m/live-url.json";

    /**
     * Plain HTTP address of an HLS playlist (.m3u8) for the live stream.
     */
    public static final String LIVE_STREAM_URL = "http://parlament.apasfw.apa.at/parlament/parlament.sdp/playlist.m3u8";

    /**
     * Takes three %s values in order: the path segment after VHG, the session identifier after
     * NRSITZ_, and a suffix appended after index.shtml. The BR variant fixes the segment to BR and
     * takes only the last two.
     */
    public static final String LIVE_DEBATTENDETAILS_NR = "https://www.parlament.gv.at/PAKT/VHG/%s/NRSITZ/NRSITZ_%s/index.shtml%s";
    public static final String LIVE_DEBATTENDETAILS_BR = "https://www.parlament.gv.at/PAKT/VHG/BR/BRSITZ/BRSITZ_%s/index.shtml%s";

    /**
     * The path contains the non-ASCII character ü, as does the BR counterpart.
     */
    public static final String LIVE_DEBATTENUEBERSICHT_NR = "https://www.parlament.gv.at/pd/rzv/NR/sitzungsübersicht.xml";
    public static final String LIVE_DEBATTENUEBERSICHT_BR = "https://www.parlament.gv.at/pd/rzv/BR/sitzungsübersicht.xml";

    public static final String LIVE_SITZUNGSSTAND_NR = "https://www.parlament.gv.at/pd/rzv/NR/aktueller_sitzungsstand.xml";
    public static final String LIVE_SITZUNGSSTAND_BR = "https://www.parlament.gv.at/pd/rzv/BR/aktueller_sitzungsstand.xml";

    public static final String LIVE_SONSTIGES = "https://www.parlament.gv.at/m/live/sonstige.xml";


    public static final String WHO_IS_WHO_URL = "https://www.parlament.gv.at/ZUSD/mandatare_new.xml";
    /**
     * Separate small endpoint giving the update date of the people list, apart from the full list
     * above.
     */
    public static final String WHO_IS_WHO_TIMESTAMP_URL = "https://www.parlament.gv.at/ZUSD/mandatare_upd_date.xml";

    public static final String MENU_FILENAME = "menu_v2.json";
    public static final String WHITELIST_FILENAME = "whitelist_v2.json";
    /**
     * Uses an underscore, while the remote live-url.json uses a hyphen.
     */
    public static final String LIVE_URL_FILENAME = "live_url.json";
    public static final String LOCAL_PEOPLE_FILENAME = "people.xml";

    public static final String BROADCAST_MESSAGE= "BROADCAST_MESSAGE";

    public static final String KLASTUPDATED = "lastUpdated";
}
