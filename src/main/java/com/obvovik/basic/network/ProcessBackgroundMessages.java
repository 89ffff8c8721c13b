/*
 * Fetches new chat messages and may upload one stored attendance record. It then updates the chat
 * store, posts a notification and broadcasts that messages arrived. When offline, onPreExecute
 * cancels the task silently, so there is no request, notification or broadcast. The local
 * attendance record is deleted only when the upload reply is "true" in any case. onPostExecute
 * reads result as a JSON array of messages. Any parse failure ends the run with just a stack
 * trace.
 */
package com.obvovik.basic.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.support.v7.app.NotificationCompat;

import com.obvovik.basic.AppController;
import com.obvovik.basic.Domain.MessageDao;
import com.obvovik.basic.Domain.UserDao;
import com.obvovik.basic.PushChat;
import com.obvovik.basic.R;
import com.obvovik.basic.model.AttendanceModel;
import com.obvovik.basic.model.Message;
import com.obvovik.basic.storage.DbAttendance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ProcessBackgroundMessages extends AsyncTask<Void, Void, Boolean> {
    Server server;
    String url, result, resultAtt = "false";
    ArrayList<NameValue> data;
    Context context;
    MessageDao messageDao;
    DbAttendance dbAttendance;
    ArrayList<AttendanceModel> atts;
    /**
     * Filled once for this task: each run sends at most one record, the first one returned by
     * getAllAttendance.
     */
    ArrayList<NameValue> dataAtt;

    public ProcessBackgroundMessages(Context context, String url, ArrayList<NameValue> data) {
        this.context = context;
        this.url = url;
        this.data = data;
        server = new Server();
        messageDao = new MessageDao();
        dbAttendance = new DbAttendance(context);
        dataAtt = new ArrayList<>();
    }

    public boolean isOnline() {
        return AppController.getInstance().isOnline();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Checking for internet access
        if (!isOnline()) {
            cancel(true);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // call the server
            result = server.performPostCall(url, data);
            // upload the oldest pending attendance record, removing it once accepted
            atts = dbAttendance.getAllAttendance();
            if (atts.size() > 0) {
                String record = atts.get(0).getRecord();
                // Any exception from here on also lands in the catch below, which keeps the
                // messages already fetched into result.
                dataAtt.add(new NameValue("schooluniqueidx", new UserDao().getUser().getSchooluniqueId()));
                dataAtt.add(new NameValue("dataset", record));
                resultAtt = new Server().performPostCall("https://demo.portal.example/mobiAPI/saveAttendance.php", dataAtt);
                if (resultAtt.equalsIgnoreCase("true")) {
                    dbAttendance.deleteAttendance(atts.get(0));
                }
            }

        } catch (Exception e) {
            // Only a failure of the message call replaces result. An exception message is kept,
            // which normally fails to parse as a JSON array in onPostExecute.
            if (result == null)
                result = e.getMessage();
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        try {
            JSONArray array = new JSONArray(result);
            messageDao.updateAllChatFromBackground(array);
            // A shared static total that this class only adds to, so the title counts more than
            // this batch. For example, 2 earlier plus 3 now gives "5 new messages".
            Services.numOfMessages += array.length();
            pushNotification(Services.numOfMessages + " new messages",
                    array.getJSONObject(array.length() - 1).getString("message"));
            sendBroadcastToPushChat();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an implicit broadcast with a custom action; only receivers registered for that action
     * get it.
     */
    void sendBroadcastToPushChat() {
        Intent i = new Intent();
        i.setAction("com.obvovik.custom.intent.action.NEW_MESSAGE");
        context.sendBroadcast(i);
    }


    void pushNotification(String message, String details) {
        NotificationManager notificationManager  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, PushChat.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // and updates it instead of creating a new one. Tapping the notification opens PushChat.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification  = new NotificationCompat.Builder(context)
                .setContentTitle("Obvovik")
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notify)
                .setFullScreenIntent(pendingIntent, true)
                .setGroup("obvovik")
                .setColor(context.getResources().getColor(R.color.blue))
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setSubText(details)
                .setWhen(System.currentTimeMillis())
                .setTicker("Message Notification:")
                .build();
        // A fixed id, so each notification replaces the previous one instead of stacking.
        notificationManager.notify(Message.NOTIFICATION_ID, notification);
    }
}
