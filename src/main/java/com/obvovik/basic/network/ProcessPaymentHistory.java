/*
 * Fetches payment history with the caller's fields, caches the raw reply under the current
 * student's admin number, and tells the screen whether this worked. onPreExecute cancels when
 * offline, which skips every later callback. Otherwise onShow runs, the request runs in the
 * background, and onPostExecute stores the reply and calls onSuccess or onError, then onEnd.
 */
package com.obvovik.basic.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obvovik.basic.AppController;
import com.obvovik.basic.Profile;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.storage.Storage;

import java.util.ArrayList;

public class ProcessPaymentHistory extends AsyncTask<Void, Void, Boolean> {
    Server server;
    Activity activity;
    ArrayList<NameValue> data;
    Interactor.call callback;
    String result;

    public ProcessPaymentHistory(Activity activity, ArrayList<NameValue> data) {
        this.activity = activity;
        this.data = data;
        server = new Server();
        // The activity itself must implement Interactor.call. If it does not, this cast throws
        // ClassCastException in the constructor, before the task starts.
        callback = (Interactor.call) activity;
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
            result = server.performPostCall("https://demo.portal.example/mobiAPI/getPaymentHistory.php", data);

        } catch (Exception e) {
            e.printStackTrace();
            // Returning false leaves result unset. onPostExecute chooses onError from this flag,
            // not from result.
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        try {
            // The key is "HISTORY_" plus the admin number, e.g. "HISTORY_A12". The reply is saved
            // unparsed; a failed request keeps the stored history and, like a null
            // Profile.student, ends in onError.
            if (aBoolean) {
                new Storage().save("HISTORY_" + Profile.student.getAdminNo(), result);
                callback.onSuccess();
            } else
                callback.onError();
        } catch (Exception e) {
            callback.onError();
        }

        callback.onEnd();
    }
}
