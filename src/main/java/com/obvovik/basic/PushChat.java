/*
 * Shows the inbox with live search filtering and a button that starts a new message. Constructing
 * PushChatPresenter with this view makes it call setPresenter, so presenter is set before start()
 * runs. The presenter answers through showMessages, showLoader and the error callbacks. While the
 * activity is resumed, a broadcast receiver for the NEW_MESSAGE action calls start() again to
 * reload. Resuming also cancels the message notification and resets Services.numOfMessages.
 * Tapping a row opens ChatDetails with that row's message.
 */
package com.obvovik.basic;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obvovik.basic.adapters.ObvovikRecycler;
import com.obvovik.basic.adapters.PushChatAdapter;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.model.Message;
import com.obvovik.basic.network.Services;
import com.obvovik.basic.presenter.PushChatPresenter;

import java.util.ArrayList;

public class PushChat extends AppCompatActivity implements Interactor.pushChat, SearchView.OnQueryTextListener, ObvovikRecycler.ClickListener {
    FloatingActionButton fab;
    Interactor.pushChatInteractor presenter;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    PushChatAdapter pushChatAdapter;
    /**
     * The same list object is handed to the adapter, so showMessages refills it in place rather
     * than replacing it.
     */
    ArrayList<Message> messages;
    SearchView searchView;
    /**
     * Created in setViewWidgets, registered in onResume and unregistered in onPause; onCreate
     * always runs first, so it exists before registration.
     */
    BroadcastReceiver broadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_chat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setViewWidgets();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    void setViewWidgets(){
        fab = (FloatingActionButton) findViewById(R.id.fab);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        recyclerView=(RecyclerView) findViewById(R.id.msglist);
        searchView=(SearchView)findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);

        messages=new ArrayList<>();
        pushChatAdapter=new PushChatAdapter(messages,this);
        recyclerView.setAdapter(pushChatAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(new ObvovikRecycler.RecyclerTouchListener(getApplicationContext(),
                recyclerView, this));

        // The presenter registers itself through setPresenter
        new PushChatPresenter(this);
        // Depends on the constructor call above having assigned presenter; swapping the two lines
        // would call start() on null.
        presenter.start();
        handleNewMessageClick();
        // Each broadcast triggers a full reload through the presenter rather than inserting a
        // single message.
        broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                presenter.start();
            }
        };
    }

    void handleNewMessageClick(){
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PushChat.this,AllSchools.class);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onClick(View view, int position) {
        Intent intent=new Intent(this,ChatDetails.class);
        // The message goes into the intent as an extra, so Message must be Serializable or
        // Parcelable.
        intent.putExtra("message",pushChatAdapter.getItem(position));
        startActivity(intent);
    }

    @Override
    public void onLongClick(View view, int position) {

    }

    @Override
    public void showMessages(ArrayList<Message> messages) {
        // A null list leaves the current rows untouched; an empty list clears them.
        if(messages!=null){
            this.messages.clear();
            this.messages.addAll(messages);
            pushChatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPresenter(Interactor.pushChatInteractor presenter) {
        this.presenter=presenter;
    }

    @Override
    public void showLoader(boolean value) {
        progressBar.setVisibility(value? View.VISIBLE:View.GONE);
    }

    @Override
    public void showLoadingMessageError() {
        Toast.makeText(this,"Couldn't load your messages, please try again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmptyMessageError() {
        Toast.makeText(this,"Your inbox is empty",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void refreshMessages() {
        pushChatAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering on every change updates the list as the user types; returning true marks the
        // event handled.
        pushChatAdapter.filterList(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        pushChatAdapter.filterList(query);
        return true;
    }

    @Override
    protected void onResume() {
        // Reloads happen only while the screen is in front, because the receiver is unregistered
        // in onPause.
        registerReceiver(broadcastReceiver,new IntentFilter("com.obvovik.custom.intent.action.NEW_MESSAGE"));
        NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The inbox is now visible, so the pending notification and the unread count are cleared.
        notificationManager.cancel(Message.NOTIFICATION_ID);
        Services.numOfMessages=0;
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }
}
