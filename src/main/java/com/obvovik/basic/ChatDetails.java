/*
 * Shows one chat thread, built from a Message passed in the launching intent, and sends new
 * messages to the server. The other party's id, senderId, is chosen from that message and keys
 * every MessageDao lookup: the stored thread is shown first, then unread messages are appended
 * whenever a NEW_MESSAGE broadcast arrives while the screen is resumed. Outgoing text is posted
 * with ProcessNetworkData and added to the view and the local store only once the server answers
 * "true".
 */
package com.obvovik.basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Toast;

import com.obvovik.basic.Domain.MessageDao;
import com.obvovik.basic.Domain.UserDao;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.chatui.ChatView;
import com.obvovik.basic.chatui.models.ChatMessage;
import com.obvovik.basic.model.Message;
import com.obvovik.basic.network.NameValue;
import com.obvovik.basic.network.ProcessNetworkData;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class ChatDetails extends AppCompatActivity implements ChatView.OnSentMessageListener {
    ChatView chatView;
    MessageDao messageDao;
    BroadcastReceiver broadcastReceiver;
    Message message;
    /**
     * myId is the stored user id; senderId always holds the other participant, whichever side sent
     * the opening message.
     */
    int myId, senderId;
    /**
     * Set false when a send fails at the network level and true when the server accepts one.
     */
    boolean status = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // setUIWidgets must run first, because getMessageFromBundle uses chatView, messageDao and
        // myId.
        setUIWidgets();
        getMessageFromBundle();
        // The receiver is only created here; onResume registers it, so broadcasts sent while the
        // screen is paused are not received.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateViewWithUnreadMessages();
            }
        };

    }

    void setUIWidgets() {
        chatView = (ChatView) findViewById(R.id.chat_view);
        chatView.setOnSentMessageListener(this);
        messageDao = new MessageDao();
        myId = new UserDao().fetchUserID();
    }

    void getMessageFromBundle() {
        message = (Message) getIntent().getSerializableExtra("message");
        setTitle(message.getSenderName());
        if(message.getReceiverId() == myId)
        senderId = message.getSenderId();
        else
        senderId = message.getReceiverId();
        chatView.addMessages(messageDao.getUserChatMessages(senderId));
        // What is shown now counts as read, so a NEW_MESSAGE broadcast appends only later messages.
        messageDao.getUnreadChatMessages(senderId);
        // The passed message is marked read only when it has text; a JSONException from the DAO is
        // only logged.
        try {
            if(!message.getMessage().equalsIgnoreCase(""))
            messageDao.updateChatForRead(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the broadcast receiver; it appends whatever the DAO returns as unread for this
     * thread.
     */
    void updateViewWithUnreadMessages() {
        chatView.addMessages(messageDao.getUnreadChatMessages(senderId));
    }

    @Override
    public boolean sendMessage(final ChatMessage chatMessage) {
        // Form fields for the send request; schoolreceiver is "1" only when the thread's sender
        // type is school, in any letter case.
        ArrayList<NameValue> data = new ArrayList<>();
        data.add(new NameValue("useridx", String.valueOf(myId)));
        data.add(new NameValue("receiveridx", String.valueOf(senderId)));
        if (message.getSenderType().equalsIgnoreCase("school"))
            data.add(new NameValue("schoolreceiver", "1"));
        else
            data.add(new NameValue("schoolreceiver", "0"));
        data.add(new NameValue("messagex", chatMessage.getMessage()));
        // schoolidx carries the same id as receiveridx.
        data.add(new NameValue("schoolidx", String.valueOf(senderId)));
        // A local record of the outgoing message, marked read and sent and given the thread's
        // name, image and sender type, which is written to the store only after the server accepts
        // it.
        final Message sMessage = new Message(chatMessage.getMessage(), senderId, myId);
        sMessage.setSenderName(message.getSenderName());
        sMessage.setImage(message.getImage());
        sMessage.setDateTime(Calendar.getInstance().getTime().toString());
        sMessage.setReadStatus(Message.READ);
        sMessage.setType(Message.SENT);
        sMessage.setSenderType(message.getSenderType());
        // The snackbar is shown and dismissed by the request's onShow and onEnd, so it lasts as
        // long as the request.
        final Snackbar snack = Snackbar.make(chatView, "Sending message...", Snackbar.LENGTH_LONG);
        new ProcessNetworkData(this, "https://demo.campusly.example/mobiAPI/sendMyMessages.php", data, new Interactor.networkResult() {
            @Override
            public void onShow() {
                snack.show();
            }

            @Override
            public void onEnd() {
                snack.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                // The server signals success with the body "true". Anything else counts as a
                // failed send. The thread and the local chat store are only updated on success,
                // and a failed message stays in the input to be sent again.
                if (result.equalsIgnoreCase("true")) {
                    status = true;
                    Toast.makeText(ChatDetails.this, "Message sent", Toast.LENGTH_SHORT).show();
                    ArrayList<ChatMessage> sent = new ArrayList<>();
                    sent.add(chatMessage);
                    chatView.addMessages(sent);
                    ((EditText) findViewById(R.id.chat_input)).setText("");
                    try {
                        messageDao.updateChatFromUI(sMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(ChatDetails.this, "Error sending message, please try again", Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onError() {
                // A network failure also leaves the text in the input, since only a "true" reply
                // clears it.
                status = false;
                Toast.makeText(ChatDetails.this, "Error sending message, please try again", Toast.LENGTH_SHORT).show();
            }
        }).execute();

        // The reply comes later, so the view does not show the message now; onSuccess adds it
        // once the server has accepted it.
        return false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so each registration has exactly
        // one matching unregister.
        registerReceiver(broadcastReceiver, new IntentFilter("com.obvovik.custom.intent.action.NEW_MESSAGE"));
    }

    @Override
    protected void onPause() {
        // The receiver is removed before the superclass pause runs.
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }
}
