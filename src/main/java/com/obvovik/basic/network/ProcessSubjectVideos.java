/*
 * Fetches the videos of one subject, caches the raw reply per subject, and gives the callback
 * Video objects built from it. When offline it shows a toast and cancels, and no callback runs.
 * doInBackground turns any failure into the string "false". onPostExecute checks for that value
 * before parsing the reply as a JSON array, and onEnd follows either outcome.
 */
package com.obvovik.basic.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obvovik.basic.AppController;
import com.obvovik.basic.Domain.VideoDao;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.model.Video;
import com.obvovik.basic.storage.Storage;

import java.util.ArrayList;

import org.json.JSONArray;

public class ProcessSubjectVideos extends AsyncTask<Void, Void, Boolean> {
    Interactor.Videos callback;
    Server server;
    Activity activity;
    Video video;
    String result;

    public ProcessSubjectVideos(Activity activity, Video video) {
        this.activity = activity;
        this.video = video;
        server = new Server();
        // The activity must implement Interactor.Videos, or this cast throws when the task is
        // built.
        callback = (Interactor.Videos) activity;
    }

    public boolean isOnline() {
        return AppController.getInstance().isOnline();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Checking for internet access
        if (!isOnline()) {
            Toast.makeText(activity, "No internet access", Toast.LENGTH_LONG).show();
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
            data.add(new NameValue("subjectidx", video.getSubjectId() + ""));
            result = server.performPostCall("https://demo.portal.example/mobiAPI/getMyVideoForSubject.php?useridx=1", data);
        } catch (Exception e) {
            result = "false";
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        try {
            // This is an exact, case-sensitive match. A failed call reaches onError with an empty
            // message, while a reply that cannot be parsed reaches it with a text.
            if (result.equals("false"))
                callback.onError("");
            else {
                JSONArray array = new JSONArray(result);
                // Saved only after parsing succeeds, under "subjectsData" plus the subject id; for
                // example, id 7 gives "subjectsData7". A malformed reply therefore never
                // overwrites the cached copy.
                new Storage().save("subjectsData" + video.getSubjectId(), result);
                callback.onSuccess(new VideoDao().convertToVideos(array, this.video));
            }
        } catch (Exception e) {
            callback.onError("Error loading videos");
        }

        callback.onEnd();
    }
}
