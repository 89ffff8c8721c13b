package com.obvovik.basic.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obvovik.basic.AppController;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.util.Declarations;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Asks the portal again about an unsuccessful payment and tells the activity whether it went
 * through.
 */
public class RequeryPayment extends AsyncTask<Void, Void, Boolean> {
    Server server;
    Activity activity;
    ArrayList<NameValue> data;
    Interactor.payhistory callback;
    String result;

    public RequeryPayment(Activity activity, ArrayList<NameValue> data) {
        this.activity = activity;
        this.data = data;
        server = new Server();
        // The activity must implement Interactor.payhistory, otherwise this cast throws.
        callback = (Interactor.payhistory) activity;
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
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // call the server
            result = server.performPostCall(Declarations.REQUERY_URL, data);

        } catch (Exception e) {
            // Not JSON, so onPostExecute reports it as an error.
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
            // Only a "status" of "true", in any case, means the payment went through.
            if (json.getString("status").equalsIgnoreCase("true")) {
                callback.onQuerySuccess();
            } else {
                callback.onQueryError();
            }
        } catch (Exception e) {
            callback.onQueryError();
            e.printStackTrace();
        }
    }
}
