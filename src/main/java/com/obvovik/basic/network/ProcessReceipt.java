package com.obvovik.basic.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obvovik.basic.AppController;
import com.obvovik.basic.Receipt;
import com.obvovik.basic.storage.Storage;

import java.util.ArrayList;

/**
 * Fetches a receipt, caches it and opens the Receipt screen, using a progress dialog instead of
 * callbacks.
 */
public class ProcessReceipt extends AsyncTask<Void, Void, Boolean> {
    Server server;
    Activity activity;
    ArrayList<NameValue> data;
    String result;
    ProgressDialog pd;

    public ProcessReceipt(Activity activity, ArrayList<NameValue> data) {
        this.activity = activity;
        this.data = data;
        server = new Server();
    }

    public boolean isOnline() {
        return AppController.getInstance().isOnline();
    }

    /**
     * Offline only shows a toast. The task is not cancelled, so the request still runs and its
     * failure is reported in onPostExecute.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Checking for internet access
        if (!isOnline())
            Toast.makeText(activity, "No internet access", Toast.LENGTH_LONG).show();
        else {
            pd = new ProgressDialog(activity);
            pd.setTitle("Obvovik: Receipt");
            pd.setMessage("Fetching Receipt");
            pd.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // call the server
            result = server.performPostCall("https://demo.portal.example/mobiAPI/getPaymentReceipt.php", data);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        try {
            // A failed request caches nothing and opens no receipt.
            if (!aBoolean)
                Toast.makeText(activity, "Error fetching receipt, please try again", Toast.LENGTH_LONG).show();
            else {
                // Cached with the endpoint URL as key.
                new Storage().save("https://demo.portal.example/mobiAPI/getPaymentReceipt.php", result);
                Intent intent = new Intent(activity, Receipt.class);
                // Relies on positions in data: index 0 becomes "rtnx", and index 2 must parse as a
                // double, e.g. "2500" gives 2500.0. Fewer than three entries or a non-number skip
                // the screen, but the dialog still closes.
                intent.putExtra("rtnx", data.get(0).getValue());
                intent.putExtra("ramount", Double.parseDouble(data.get(2).getValue()));
                activity.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // no dialog is shown when offline
        if (pd != null)
            pd.cancel();
    }
}
