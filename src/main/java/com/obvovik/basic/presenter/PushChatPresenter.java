/*
 * Loads the chat list for the current user in two steps: the local store is asked for its senders
 * with this presenter as the callback, then a background request to the messages endpoint is
 * started with the user id. Local results come back through onSuccessfull or onError, which show
 * the messages or an error and hide the loader that onStart showed. The view must be an Activity,
 * since getView casts it.
 */
package com.obvovik.basic.presenter;

import android.app.Activity;

import com.obvovik.basic.Domain.MessageDao;
import com.obvovik.basic.Domain.UserDao;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.model.Message;
import com.obvovik.basic.network.NameValue;
import com.obvovik.basic.network.ProcessBackgroundMessages;
import com.obvovik.basic.util.Declarations;

import java.util.ArrayList;

public class PushChatPresenter implements Interactor.pushChatInteractor, Interactor.pushMessageInteractor {

    private Interactor.pushChat viewCallback;
    private Interactor.message messageDao;

    public PushChatPresenter(Interactor.pushChat viewCallback) {
        this.viewCallback = viewCallback;
        viewCallback.setPresenter(this);
        messageDao = new MessageDao();
    }

    @Override
    public void start() {
        loadMessages();
    }

    @Override
    public void onStart() {
        viewCallback.showLoader(true);
    }

    @Override
    public void onSuccessfull(ArrayList<Message> messages) {
        // A non-empty list is shown as is; an empty one shows the empty-state error instead, and
        // both paths hide the loader.
        if (messages.size() > 0) {
            viewCallback.showMessages(messages);
        } else {
            viewCallback.showEmptyMessageError();
        }

        viewCallback.showLoader(false);
    }

    @Override
    public void onError() {
        viewCallback.showLoadingMessageError();
        viewCallback.showLoader(false);
    }

    @Override
    public Activity getView() {
        return (Activity) viewCallback;
    }

    /**
     * Load messages from the local database, then fetch new ones from the server
     */
    private void loadMessages() {
        onStart();
        loadLocalMessages();
        loadOnlineMessages();
    }

    /**
     * Load offline messages from local database
     */
    private void loadLocalMessages() {
        messageDao.getAllSendersList(this);
    }

    /**
     * Load online messages from server
     */
    private void loadOnlineMessages() {
        ArrayList<NameValue> params = new ArrayList<>();
        UserDao userDao = new UserDao();
        // The user id is sent as a name-value pair even though the endpoint constant already
        // carries a fixed value for the same parameter in its query.
        params.add(new NameValue("generalmanageridx", "" + userDao.fetchUserID()));

        // Uses the application context so the request does not hold the Activity; this presenter
        // is not told when the request finishes.
        new ProcessBackgroundMessages(getView().getApplicationContext(), Declarations.ALLMESSAGES_URL, params).execute();
    }
}
