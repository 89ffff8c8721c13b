/*
 * Posts the caller's fields to a fixed endpoint and passes the parsed JSON reply to the callback.
 * When offline it shows a toast and cancels, and no callback runs. Otherwise onShow, the
 * background request and then onSuccess or onError follow, and onEnd comes last. A failed request
 * puts the exception message in result, which normally fails JSON parsing and so ends in onError.
 */
package com.obvovik.basic.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obvovik.basic.AppController;
import com.obvovik.basic.callback.Interactor;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProcessPaymentLoad extends AsyncTask<Void, Void, Boolean> {
    Interactor.pay callback;
    Server server;
    Activity activity;
    String result;
    ArrayList<NameValue> data;

    public ProcessPaymentLoad(Activity activity, ArrayList<NameValue> data, Interactor.pay callback) {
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
            // Reset to empty before the request starts; both paths in doInBackground overwrite it.
            result = "";
            callback.onShow();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // call the server
            result = server.performPostCall(" https://demo.portal.example/mobiAPI/getPaymentForMyChildren.php", data);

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
            callback.onSuccess(json);
        } catch (Exception e) {
            callback.onError();
            e.printStackTrace();
        } finally {
            // Being in finally, onEnd runs even when onError itself throws.
            callback.onEnd();
        }
    }
}
