package com.obvovik.basic.network;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.obvovik.basic.Domain.UserDao;
import com.obvovik.basic.util.Declarations;

import java.util.ArrayList;

/**
 * Polls for new messages through ProcessBackgroundMessages once on start and then every minute
 * until the service is destroyed.
 */
public class Services extends Service {

    /**
     * New messages counted across polls; PushChat resets it when opened.
     */
    public static int numOfMessages;

    static final long INTERVAL = 60 * 1000;

    Handler handler = new Handler();
    Runnable poll = new Runnable() {
        @Override
        public void run() {
            loadOnlineMessages();
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Started from onCreate rather than onStartCommand, so repeated startService calls do not
        // add more loops.
        handler.post(poll);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void loadOnlineMessages() {
        ArrayList<NameValue> params = new ArrayList<>();
        UserDao userDao = new UserDao();
        params.add(new NameValue("generalmanageridx", "" + userDao.fetchUserID()));

        new ProcessBackgroundMessages(this, Declarations.ALLMESSAGES_URL, params).execute();
    }
}
