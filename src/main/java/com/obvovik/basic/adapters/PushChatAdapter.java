/*
 * Lists push chat messages with sender, HTML-rendered text and an image, and narrows the list by a
 * search string. The full list stays in messageList while rows are drawn from filteredMessageList,
 * which starts as the same list and is replaced each time a filter finishes. Filtering goes
 * through an Android Filter, whose matching step runs off the UI thread and whose result step
 * swaps in the new list and redraws.
 */
package com.obvovik.basic.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovik.basic.R;
import com.obvovik.basic.model.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PushChatAdapter extends RecyclerView.Adapter<PushChatAdapter.MyViewHolder> {

    private List<Message> messageList;
    /**
     * Backs every position used by onBindViewHolder, getItem and getItemCount, so positions always
     * refer to the visible, filtered rows.
     */
    private List<Message> filteredMessageList;
    Activity context;
    Filter filter;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, message;
        ImageView pic;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            message = (TextView) view.findViewById(R.id.message);
            pic = (ImageView) view.findViewById(R.id.pic);
        }
    }

    public PushChatAdapter(List<Message> messageList, Activity context) {
        this.messageList = messageList;
        this.filteredMessageList = messageList;
        this.context = context;
        setFilter();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_push_chat, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Message message = filteredMessageList.get(position);
        holder.name.setText(message.getSenderName());
        // Message bodies are parsed as HTML, so tags in the text render as formatting instead of
        // showing literally.
        holder.message.setText(Html.fromHtml(message.getMessage()));
        // UNREAD rows get bold text; a recycled row is set back to plain.
        if(message.getReadStatus() == Message.UNREAD){
            holder.message.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.message.setTypeface(Typeface.DEFAULT);
        }
        // An empty image string is replaced with a fixed URL and saved back onto the message, so
        // later binds of the same message skip this branch.
        if(message.getImage().equalsIgnoreCase("")){
            message.setImage("http://images.example");
        }
        // The gray drawable shows until the image loads.
        Picasso.with(context).load(message.getImage()).placeholder(R.drawable.obvovik_gray).into(holder.pic);
    }

    public Message getItem(int position) {
        return filteredMessageList.get(position);
    }

    @Override
    public int getItemCount() {
        try{
            // Returns 0 instead of failing when reading the size throws, such as when the list is
            // null.
            return filteredMessageList.size();
        }catch (Exception e){
            return 0;
        }

    }

    public void filterList(String text) {
        // Asynchronous: the visible rows change later, when publishResults runs.
        filter.filter(text);
    }

    private void setFilter() {
        filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Message> tempMessageList = new ArrayList<>();
                FilterResults filterResults = new FilterResults();
                //constraint is the result from text you want to filter against.
                for (Message m : messageList) {
                    // Both sides are lower-cased. An empty constraint matches every message.
                    if (m.getMessage().toLowerCase().trim().contains(constraint.toString().toLowerCase()) || m.getSenderName().toLowerCase().trim().contains(constraint.toString().toLowerCase())) {
                        tempMessageList.add(m);
                    }
                }

                filterResults.values = tempMessageList;
                filterResults.count = tempMessageList.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the reference instead of editing messageList, so clearing the query
                // brings back every message from the untouched full list.
                filteredMessageList = (ArrayList<Message>) results.values;
                notifyDataSetChanged();
            }
        };
    }

}
