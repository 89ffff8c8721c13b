/*
 * Submits a wallet payment with the caller's fields and passes the parsed JSON reply to the
 * callback. When offline it only shows a toast and cancels, so neither onShow nor onEnd runs.
 * Otherwise onShow comes before the request, and onEnd always follows onSuccess or onError.
 * doInBackground never reports failure through its return value. A failed call puts the exception
 * message in result, which normally fails JSON parsing and so ends in onError.
 */
package com.obvovik.basic.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obvovik.basic.AppController;
import com.obvovik.basic.callback.Interactor;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProcessPayment extends AsyncTask<Void, Void, Boolean> {
    Interactor.pay callback;
    Server server;
    Activity activity;
    String result;
    ArrayList<NameValue> data;

    public ProcessPayment(Activity activity, ArrayList<NameValue> data, Interactor.pay callback) {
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
            result = server.performPostCall("https://demo.portal.example/mobiAPI/payWithMyWallet.php", data);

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
            // An exception thrown inside onSuccess is caught too and turns into onError, even
            // though onSuccess may already have acted.
            callback.onSuccess(json);
        } catch (Exception e) {
            callback.onError();
            e.printStackTrace();
        }

        callback.onEnd();
    }
}
