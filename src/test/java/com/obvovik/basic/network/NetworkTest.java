/*
 * Robolectric tests of the network layer: Server.getUrl builds a form-encoded query string, and
 * three background tasks report to their Interactor callbacks. PortalRoute.start() is called first
 * so the tasks' https requests go to the local portal server. Each task is expected to fail, and
 * the list records the order of its callbacks.
 */
package com.obvovik.basic.network;

import com.obvovik.basic.callback.Interactor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import portal.PortalRoute;

import static com.obvovik.basic.AppFlow.waitFor;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void urlEncodesParams() throws Exception {
        // Spaces become "+", and "&" and "=" inside a value are percent-encoded so they cannot
        // split the pairs; the result begins with "?".
        assertEquals("?a+b=x%26y%3D&n=1", Server.getUrl(new ArrayList<>(Arrays.asList(new NameValue("a b", "x&y="), new NameValue("n", "1")))));
    }

    @Test
    public void failedPostGoesToOnErrorThenOnEnd() throws Exception {
        PortalRoute.start();
        final List<String> calls = new ArrayList<>();
        new ProcessReferal(null, null, new Interactor.call() {
            public void onShow() { calls.add("show"); }
            public void onEnd() { calls.add("end"); }
            public void onSuccess() { calls.add("ok"); }
            public void onError() { calls.add("error"); }
        }).execute();
        new ProcessPayment(null, null, new Interactor.pay() {
            public void onShow() { calls.add("show"); }
            public void onEnd() { calls.add("end"); }
            public void onSuccess(JSONObject body) { calls.add("ok"); }
            public void onError() { calls.add("error"); }
        }).execute();
        new ProcessNetworkData(null, "https://demo.campusly.example/mobiAPI/sendMyMessages.php", null, new Interactor.networkResult() {
            public void onShow() { calls.add("show"); }
            public void onEnd() { calls.add("end"); }
            public void onSuccess(String result) { calls.add("ok"); }
            public void onError() { calls.add("error"); }
        }).execute();
        // Nine entries means every task has finished. The expected order has all three onShow
        // calls first, then onError followed by onEnd for each task, and no onSuccess.
        waitFor(() -> calls.size() == 9);
        assertEquals("[show, show, show, error, end, error, end, error, end]", calls.toString());
    }
}
