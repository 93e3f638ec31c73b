/*
 * Checks whether the remote who-is-who data changed by hashing the text fetched from the timestamp
 * URL with SHA1 and comparing it to the hash stored in defaults. Only on a mismatch does it
 * download the people XML, write it locally and store the new hash. onPostExecute then broadcasts
 * completion with a flag saying whether new data was written.
 */
package at.gv.parlament.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import at.gv.parlament.Constants;

public class DownloadPeopleAsyncTask extends AsyncTask<Void, Integer, Integer> {

    protected static String LOG_TAG = DownloadPeopleAsyncTask.class.getSimpleName();

    public static final String BROADCAST_MESSAGE_PEOPLE_DOWNLOAD_COMPLETE = "BROADCAST_MESSAGE_PEOPLE_DOWNLOAD_COMPLETE";
    public static final String ARGUMENT_NEW_PEOPLE = "ARGUMENT_NEW_PEOPLE";

    protected Context  context;

    /**
     * Stays false when nothing changed or an exception occurred.
     */
    private boolean newPeopleDownloaded;

    public DownloadPeopleAsyncTask(Context c) {
        this.context = c;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {

            String lastChanged = Toolkit.SHA1(Toolkit.getStringFromRemoteSource(Constants.WHO_IS_WHO_TIMESTAMP_URL));
            String lastChangedLocal = Toolkit.getFromDefaults(Constants.KLASTUPDATED, context);

            if (!lastChanged.equals(lastChangedLocal)) {

                String peopleXml = Toolkit.getStringFromRemoteSource(Constants.WHO_IS_WHO_URL);

                // The file is written before the hash is saved, so if writing throws, the old hash
                // stays and the next run downloads again.
                Toolkit.writeToFile(peopleXml, Constants.LOCAL_PEOPLE_FILENAME,context);
                Toolkit.saveToDefaults(Constants.KLASTUPDATED, lastChanged, context);
                newPeopleDownloaded = true;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "error downloading: " + e.getMessage());
            return -1;
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer ret) {
        Log.d("sender", "DownloadPeopleAsyncTask - Async Download completed.");

        Intent intent = new Intent(BROADCAST_MESSAGE_PEOPLE_DOWNLOAD_COMPLETE);
        intent.putExtra(Constants.BROADCAST_MESSAGE, "DownloadPeopleAsyncTask - Async Download completed.");
        intent.putExtra(ARGUMENT_NEW_PEOPLE, newPeopleDownloaded);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
