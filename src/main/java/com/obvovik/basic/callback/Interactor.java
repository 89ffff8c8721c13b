/*
 * Collects callback and view-presenter contracts as nested interfaces, none of which holds any
 * code. Several callbacks (result, pay, call, networkResult and Videos) share a show, end, success
 * and error shape and differ only in what they carry: a JSONObject, nothing, a String or a list of
 * Video. The message contract hands its sender list back through a pushMessageInteractor passed to
 * getAllSendersList, while its other methods return lists directly. pushChat and allSchoolView
 * each receive their presenter through setPresenter, pairing with pushChatInteractor and
 * allSchoolInteractor.
 */
package com.obvovik.basic.callback;

import android.app.Activity;

import com.obvovik.basic.adapters.SchoolAdapter;
import com.obvovik.basic.chatui.models.ChatMessage;
import com.obvovik.basic.model.Message;
import com.obvovik.basic.model.Video;

import java.util.ArrayList;

import org.json.JSONObject;

public interface Interactor {

    /**
     * result and pay declare identical methods, so one class can implement both.
     */
    interface result {
        void onShow();

        void onEnd();

        void onSuccess(JSONObject body);

        void onError();

    }

    interface pay {
        void onShow();

        void onEnd();

        void onSuccess(JSONObject body);

        void onError();

    }

    interface call {
        void onShow();

        void onEnd();

        void onSuccess();

        void onError();

    }

    interface networkResult {
        void onShow();

        void onEnd();

        void onSuccess(String result);

        void onError();
    }

    interface fetchLocal {
        void onFetch();
    }

    interface Videos {
        void onShow();

        void onEnd();

        void onSuccess(ArrayList<Video> v);

        void onError(String message);
    }

    interface payhistory {
        void onQuerySuccess();

        void onQueryError();
    }

    interface pushMessageInteractor {
        void onStart();

        void onSuccessfull(ArrayList<Message> messages);

        void onError();

        Activity getView();
    }

    interface message{
        /**
         * Unlike the getters below it, this returns nothing and delivers its result through the
         * given pushMessageInteractor.
         */
        void getAllSendersList(pushMessageInteractor interaction);
        ArrayList<Message> getAllSenders();
        ArrayList<Message> getUserMessages(int sender);
        ArrayList<ChatMessage> getUserChatMessages(int user);

    }

    interface pushChatInteractor{
        void start();
    }

    interface pushChat{
        void setPresenter(pushChatInteractor presenter);

        void showMessages(ArrayList<Message> messages);

        void showLoadingMessageError();

        void showEmptyMessageError();

        void showLoader(boolean show);

        void refreshMessages();
    }


    interface allSchoolInteractor{
        void loadAllSchools();
        Activity getView();
        void onSchoolsClicked(int position);
    }


    interface allSchoolView {
        void setPresenter(allSchoolInteractor pres);

        void showMessage(String message);

        void showLoader(boolean show);

        void setAdapter(SchoolAdapter adapter);

        void showSchoolMessages(Message message);
    }
}
