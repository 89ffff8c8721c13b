package com.obvovik.basic.network;

import android.app.Activity;

import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.util.Declarations;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the portal again about an unsuccessful payment and tells the activity, which must implement
 * Interactor.payhistory, whether it went through.
 */
public class RequeryPayment extends ProcessNetworkData {

    public RequeryPayment(Activity activity, ArrayList<NameValue> data) {
        super(activity, Declarations.REQUERY_URL, data, new Reply((Interactor.payhistory) activity));
    }

    static class Reply implements Interactor.networkResult {
        Interactor.payhistory callback;

        Reply(Interactor.payhistory callback) {
            this.callback = callback;
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onEnd() {
        }

        @Override
        public void onSuccess(String result) {
            try {
                // Only a "status" of "true", in any case, means the payment went through.
                if (new JSONObject(result).getString("status").equalsIgnoreCase("true")) {
                    callback.onQuerySuccess();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onQueryError();
        }

        @Override
        public void onError() {
            callback.onQueryError();
        }
    }
}
