/*
 * Keeps a local chat store in two parts: under "Messages", a JSON object mapping each conversation
 * partner's id to that partner's latest message, and under "Messages" plus the partner id, a JSON
 * array holding the full history. Incoming and outgoing messages are rewritten so that, when this
 * user is the sender, the partner's id moves into the sender field, and are then written to both
 * parts. Reads rebuild Message or ChatMessage objects from either part. The logged-in user's id
 * from UserDao decides which side is the partner, and reading unread messages also writes them
 * back as read.
 */
package com.obvovik.basic.Domain;

import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.chatui.models.ChatMessage;
import com.obvovik.basic.model.Message;
import com.obvovik.basic.storage.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDao implements Interactor.message {

    private ArrayList<Message> messages = new ArrayList<>();
    Storage storage = new Storage();
    UserDao userDao = new UserDao();



    //Empty the list of senders saved in the local storage.
    private void emptyAllMessages(){
        storage.save("Messages","");
    }

    /**
     * Stops at the first element that is not an object or that lacks a required field; elements
     * before it are already stored.
     */
    public void updateAllChatFromBackground(JSONArray message) throws JSONException {
        for(int i=0;i<message.length(); i++){
            updateChatFromBackground(message.getJSONObject(i));
        }
    }

    /**
     * Marks an incoming message UNREAD and RECEIVED. updateChatForRead writes READ to the same
     * field, and getUserChatMessages shows RECEIVED messages as received.
     */
    public void updateChatFromBackground(JSONObject message) throws JSONException {
        message.put("read",Message.UNREAD);
        message.put("type",Message.RECEIVED);
        // Compared case-insensitively with the sender; when the stored status id is 0, the id
        // comes from the saved user record.
        String userID = String.valueOf(userDao.fetchUserID());
        // timestamp is required (getString throws JSONException without it), and its value is
        // copied to datetime.
        message.put("datetime",message.getString("timestamp"));
        //Message sent by this user: store it under the other party
        if(message.getString("sender").equalsIgnoreCase(userID)){
            message.put("type",Message.SENT);
            String sender = message.getString("sender");
            message.put("sender",message.getString("reciever"));
            message.put("reciever",sender);
        }
        // Runs after the swap, so it sees the final sender: a school message with an empty sender
        // is filed under its schooluniqueidx, and stays under the empty key when that field is
        // null or missing.
        if(message.getString("sender").equalsIgnoreCase("")&&message.getString("sendertype").equalsIgnoreCase("school")){
            if(!message.isNull("schooluniqueidx")){
                message.put("sender",message.getString("schooluniqueidx"));
            }
        }
        // Summary first, then history: addToListLocal may rewrite sendername on this same object,
        // so the history copy gets the rewritten name too.
        addToListLocal(message);
        addToMessageLocal(message);
    }

    /**
     * Only the summary entry is marked READ; entries in the history keep their stored read value.
     */
    public void updateChatForRead(Message message) throws JSONException {
        JSONObject jsonObject = message.toJSON();
        jsonObject.put("read",Message.READ);
        addToListLocal(jsonObject);
    }

    /**
     * Outgoing messages are always SENT, whether or not the sender swap below runs.
     */
    public void updateChatFromUI(Message message) throws JSONException {
        JSONObject jsonObject = message.toJSON();
        jsonObject.put("read",Message.READ);
        jsonObject.put("type",Message.SENT);
        String userID = String.valueOf(userDao.fetchUserID());
        // Same rewrite as for background messages, so both storage parts are keyed by the partner
        // rather than by this user.
        if(jsonObject.getString("sender").equalsIgnoreCase(userID)){
            jsonObject.put("type",Message.SENT);
            String sender = jsonObject.getString("sender");
            jsonObject.put("sender",jsonObject.getString("reciever"));
            jsonObject.put("reciever",sender);
        }


        addToListLocal(jsonObject);
        addToMessageLocal(jsonObject);
    }



    /**
     * Reads the whole summary object, replaces this sender's entry and writes it all back; a null
     * or empty stored value starts a fresh object. Each partner keeps one entry holding the
     * message as a JSON string, and the latest call wins.
     */
    private void addToListLocal(JSONObject message) throws JSONException {
        JSONObject messageList = new JSONObject();
        String savedMessages = storage.fetch("Messages");
        if(savedMessages!=null&&!savedMessages.isEmpty()){
            messageList = new JSONObject(savedMessages);
        }
        // A sendername whose text is "null" is replaced by the sendertype value.
        if(message.getString("sendername").equals("null")){
            message.put("sendername",message.getString("sendertype"));
        }
        messageList.put(message.getString("sender"),message.toString());
        storage.save("Messages",messageList.toString());
    }

    /**
     * Appends to the partner's history array. Only an exactly empty stored string starts a new
     * array; any other stored text must parse as a JSON array. There is no duplicate check, so
     * storing the same message twice lists it twice.
     */
    private void addToMessageLocal(JSONObject message) throws JSONException {
        JSONArray messageList = new JSONArray();
        String savedMessages = storage.fetch("Messages"+message.getString("sender"));
        if(!"".equals(savedMessages)){
            messageList = new JSONArray(savedMessages);
        }
        messageList.put(message);
        storage.save("Messages"+message.getString("sender"),messageList.toString());
    }

    @Override
    public ArrayList<Message> getAllSenders() {
        String primary = "Messages";
        String msg = storage.fetch(primary);
        ArrayList<Message> msgs = new ArrayList<>();
        try {
            // Order follows the object's key iteration, not time; a JSONException on any entry
            // stops the loop and returns the entries read so far.
            JSONObject jsonObject = new JSONObject(msg);
            Iterator<String> keys = jsonObject.keys();
            while(keys.hasNext()){
                String sender = keys.next();
                Message message = new Message();
                String msgTemp = jsonObject.getString(sender);
                message.getMessage(new JSONObject(msgTemp));
                msgs.add(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msgs;
    }

    @Override
    public ArrayList<Message> getUserMessages(int uid) {
        ArrayList<Message> msgsArr = new ArrayList<>();
        // uid is turned into text for the key, so uid 42 reads "Messages42" and matches only a
        // partner stored under that decimal id.
        String sec = "Messages"+uid;
        String msg = storage.fetch(sec);
        try {
            // If the history fails to parse, or one entry fails, the result holds the messages
            // built before the failure.
            JSONArray jsonArray = new JSONArray(msg);
            for(int i =0;i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Message message = new Message();
                message.getMessage(jsonObject);
                msgsArr.add(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msgsArr;
    }

    @Override
    public ArrayList<ChatMessage> getUserChatMessages(int uid){
        ArrayList<ChatMessage> chatMessages = new ArrayList<>();
        String sec = "Messages"+uid;
        String msg = storage.fetch(sec);
        try {
            JSONArray jsonArray = new JSONArray(msg);
            for(int i =0;i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Message message = new Message();
                message.getMessage(jsonObject);
                    // RECEIVED is shown as received; any other type is shown as sent.
                    ChatMessage chatMessage = new ChatMessage(
                                            message.getMessage(),
                                            message.getDate().getTime(),
                                        message.getType()==Message.RECEIVED?ChatMessage.Type.RECEIVED:ChatMessage.Type.SENT
                                            );

                    chatMessages.add(chatMessage);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return chatMessages;
    }

    /**
     * Picks messages that are not READ and stores them back as READ, so each is picked once. They
     * are stamped with the current time, not their own time.
     */
    public ArrayList<ChatMessage> getUnreadChatMessages(int uid){
        ArrayList<ChatMessage> chatMessages = new ArrayList<>();
        String sec = "Messages"+uid;
        String msg = storage.fetch(sec);
        try {
            JSONArray jsonArray = new JSONArray(msg);
            for(int i =0;i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Message message = new Message();
                message.getMessage(jsonObject);
                if(message.getReadStatus()!=Message.READ){
                    jsonObject.put("read",Message.READ);
                    if(message.getType()==Message.RECEIVED){
                        ChatMessage chatMessage = new ChatMessage(
                                message.getMessage(),
                                System.currentTimeMillis(),
                                ChatMessage.Type.RECEIVED
                        );
                        chatMessages.add(chatMessage);
                    }else{
                        ChatMessage chatMessage = new ChatMessage(
                                message.getMessage(),
                                System.currentTimeMillis(),
                                ChatMessage.Type.SENT
                        );
                        chatMessages.add(chatMessage);
                    }

                }

            }
            // The whole history is written back even when nothing was unread; the summary entry
            // under "Messages" is not touched here.
            storage.save(sec,jsonArray.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return chatMessages;
    }

    @Override
    public void getAllSendersList(Interactor.pushMessageInteractor callback) {
        final ArrayList<Message> allmessages = new ArrayList<>();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                allmessages.addAll(getAllSenders());
                Collections.sort(allmessages,Collections.<Message>reverseOrder());

            }
        };
        runnable.run();
        callback.onSuccessfull(allmessages);
    }
}
