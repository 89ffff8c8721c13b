/*
 * Posts the caller's fields to a fixed endpoint and reduces the JSON reply to success or failure.
 * When offline it shows a toast and cancels, and no callback runs. Otherwise onShow runs, then the
 * request, then onSuccess or onError, then onEnd. A failed call leaves the exception message in
 * result, which normally fails parsing and ends in onError.
 */
package com.obvovik.basic.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obvovik.basic.AppController;
import com.obvovik.basic.callback.Interactor;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProcessReferal extends AsyncTask<Void, Void, Boolean> {
    Interactor.call callback;
    Server server;
    Activity activity;
    String result;
    ArrayList<NameValue> data;

    public ProcessReferal(Activity activity, ArrayList<NameValue> data, Interactor.call callback) {
        this.activity = activity;
        this.data = data;
        this.callback = callback;
        server = new Server();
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
            result = server.performPostCall("https://demo.portal.example/mobiAPI/proStoreSchool.php", data);

        } catch (Exception e) {
            result = e.getMessage();
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        try {
            JSONObject json = new JSONObject(result);
            // Success needs a "response" field equal to "true" in any case, for example
            // {"response":"TRUE"}. A "false" value, a missing field or a reply that is not an
            // object all go to onError.
            if (json.getString("response").equalsIgnoreCase("true"))
                callback.onSuccess();
            else
                callback.onError();
        } catch (Exception e) {
            callback.onError();
        }

        callback.onEnd();
    }
}
