/*
 * Reads and writes logo URLs keyed by code and the chosen live language, all in the private
 * "parlamentdata" preferences file.
 */
package at.gv.parlament.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	
	public static void saveLogo(Context context, String code, String url) {

        SharedPreferences mySharedPreferences = context.getSharedPreferences("parlamentdata", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(code, url);
        // commit writes synchronously, unlike the apply used for the live language.
        editor.commit();
    }
	
	public static String getLogo(Context context, String code) {

        SharedPreferences mySharedPreferences = context.getSharedPreferences("parlamentdata", Context.MODE_PRIVATE);
        // Unknown codes yield an empty string, while a missing live language yields null.
        return mySharedPreferences.getString(code, "");
    }

    public static void saveSelectedLiveLanguage(Context context, String liveLang) {

        context.getSharedPreferences("parlamentdata", Context.MODE_PRIVATE).edit().putString("liveLang",liveLang).apply();

    }

    public static String getSelectedLiveLanguage(Context context) {

        return context.getSharedPreferences("parlamentdata", Context.MODE_PRIVATE).getString("liveLang",null);

    }
}
