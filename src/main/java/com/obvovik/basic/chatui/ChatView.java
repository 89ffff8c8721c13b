/*
 * Compound view that inflates view_chat into itself and wires the send button to the listener. A
 * send builds a SENT ChatMessage stamped with the current time; received messages arrive from
 * outside through addMessages. messages is the one list ChatAdapter reads, so every change has to
 * go through addMessages to reach the screen.
 */
package com.obvovik.basic.chatui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovik.basic.R;
import com.obvovik.basic.chatui.models.ChatMessage;

import java.util.ArrayList;

/**
 * Chat thread with an input box. The send button hands a SENT message to the listener and shows it
 * only when the listener returns true.
 */
public class ChatView extends LinearLayout {

    public interface OnSentMessageListener {
        boolean sendMessage(ChatMessage chatMessage);
    }

    RecyclerView chatList;
    EditText chatInput;
    View chatSend;
    ArrayList<ChatMessage> messages = new ArrayList<>();
    ChatAdapter adapter;
    OnSentMessageListener onSentMessageListener;

    /**
     * Only this (Context, AttributeSet) constructor exists, which is the one layout inflation
     * calls; there is no one-argument constructor for creating the view in code.
     */
    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true adds view_chat's children directly to this LinearLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_chat, this, true);
        chatList = (RecyclerView) findViewById(R.id.chat_list);
        chatInput = (EditText) findViewById(R.id.chat_input);
        chatSend = findViewById(R.id.chat_send);

        adapter = new ChatAdapter();
        chatList.setLayoutManager(new LinearLayoutManager(context));
        chatList.setAdapter(adapter);

        chatSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMessage chatMessage = new ChatMessage(chatInput.getText().toString(),
                        System.currentTimeMillis(), ChatMessage.Type.SENT);
                // setOnSentMessageListener must be called before the first tap, or
                // onSentMessageListener is null and this call throws. Empty input is not filtered
                // here; the listener decides.
                if (onSentMessageListener.sendMessage(chatMessage)) {
                    ArrayList<ChatMessage> sent = new ArrayList<>();
                    sent.add(chatMessage);
                    addMessages(sent);
                    // The input is cleared only after the listener accepts, so a rejected message
                    // stays in the box to be sent again.
                    chatInput.setText("");
                }
            }
        });
    }

    public void setOnSentMessageListener(OnSentMessageListener onSentMessageListener) {
        this.onSentMessageListener = onSentMessageListener;
    }

    /**
     * Appends to the thread and scrolls to the newest message.
     */
    public void addMessages(ArrayList<ChatMessage> chatMessages) {
        messages.addAll(chatMessages);
        // notifyDataSetChanged rebinds every row, even though only the appended tail changed.
        adapter.notifyDataSetChanged();
        // Scrolls to the last index, e.g. five messages in the list gives position 4.
        chatList.scrollToPosition(messages.size() - 1);
    }

    class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView text;

            MyViewHolder(View view) {
                super(view);
                text = (TextView) view.findViewById(R.id.chat_text);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot false: RecyclerView attaches the row itself, while parent still
            // supplies the layout params.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_message, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // position indexes the shared messages list, whose size getItemCount reports.
            ChatMessage chatMessage = messages.get(position);
            holder.text.setText(chatMessage.getMessage());
            // Received messages sit on the left, sent ones on the right. The row's root in
            // item_chat_message is a LinearLayout holding the text.
            ((LinearLayout) holder.itemView).setGravity(chatMessage.getType() == ChatMessage.Type.RECEIVED
                    ? Gravity.START : Gravity.END);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
