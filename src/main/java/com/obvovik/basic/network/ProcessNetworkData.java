/*
 * Posts fields chosen by the caller to a URL chosen by the caller and hands the raw reply string
 * to the callback. When offline, onPreExecute shows a toast and cancels, so no callback method
 * runs. Otherwise onShow comes first and onEnd comes last. The boolean from doInBackground tells
 * onPostExecute whether to call onSuccess or onError.
 */
package com.obvovik.basic.network;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obvovik.basic.AppController;
import com.obvovik.basic.callback.Interactor;

import java.util.ArrayList;

public class ProcessNetworkData extends AsyncTask<Void, Void, Boolean> {
    Interactor.networkResult callback;
    Server server;
    String url, result;
    ArrayList<NameValue> data;
    Context activity;

    /**
     * Every callback method runs on the UI thread, from onPreExecute or onPostExecute, so it may
     * update views directly.
     */
    public ProcessNetworkData(Context activity, String url, ArrayList<NameValue> data, Interactor.networkResult callback) {
        this.activity = activity;
        this.url = url;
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
            result = server.performPostCall(url, data);

        } catch (Exception e) {
            // A failed call is reported to onError, never passed on as a reply.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        try {
            // onError runs when the call failed or onSuccess itself throws. onEnd follows either
            // way.
            if (aBoolean)
                callback.onSuccess(result);
            else
                callback.onError();
        } catch (Exception e) {
            callback.onError();
        }
        callback.onEnd();
    }
}
