/*
 * Fetches the subject list, caches the raw reply under "videosData", and gives the callback
 * subjects built from it. When offline, it reports this through callback.onError instead of a
 * toast and then cancels, so onError arrives without onShow or onEnd. Otherwise onShow runs, then
 * the background request, then onSuccess or onError, then onEnd.
 */
package com.obvovik.basic.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.obvovik.basic.AppController;
import com.obvovik.basic.Domain.VideoDao;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.storage.Storage;

import java.util.ArrayList;

import org.json.JSONArray;

public class ProcessSubjects extends AsyncTask<Void, Void, Boolean> {
    Interactor.Videos callback;
    Server server;
    Activity activity;
    String result;

    public ProcessSubjects(Activity activity, Interactor.Videos callback) {
        this.activity = activity;
        server = new Server();
        this.callback = callback;
    }

    public boolean isOnline() {
        return AppController.getInstance().isOnline();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Checking for internet access
        if (!isOnline()) {
            callback.onError("No internet access");
            cancel(true);
        } else {
            callback.onShow();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // call the server
            ArrayList<NameValue> data = new ArrayList<>();
            data.add(new NameValue("useridx", "1"));
            result = server.performPostCall("https://demo.portal.example/mobiAPI/getMyVideo.php?useridx=1", data);
        } catch (Exception e) {
            // Any failure becomes the string "false", which onPostExecute turns into onError with
            // a retry message.
            result = "false";
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        try {
            if (result.equals("false"))
                callback.onError("Error fetching videos, please try again");
            else {
                JSONArray array = new JSONArray(result);
                // Cached only after the reply parses as a JSON array, so an invalid reply leaves
                // the stored copy untouched.
                new Storage().save("videosData", result);
                callback.onSuccess(new VideoDao().convertToSubjects(array));
            }
        } catch (Exception e) {
            callback.onError("Error fetching videos, please try again");
        }

        callback.onEnd();
    }
}
