/*
 * Robolectric tests drive the messaging screens from start to finish. The static helpers post to
 * the portal as the other user's phone would, and the tests then run the background service and
 * open the inbox, conversation and school-list screens. `send` and `clear` turn alternating
 * name/value arguments into a form post through `Server`, so messages land in the same portal
 * store the app later fetches from. `row` binds a fresh holder for one position and flattens its
 * text views with `texts`, so each row can be compared as a single string. Several tests read
 * shared state first, such as `Services.numOfMessages` or the `MessageDao` store, and derive their
 * expected values from it.
 */
package com.obvovik.basic;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovik.basic.Domain.MessageDao;
import com.obvovik.basic.adapters.PushChatAdapter;
import com.obvovik.basic.model.AttendanceModel;
import com.obvovik.basic.model.Message;
import com.obvovik.basic.network.NameValue;
import com.obvovik.basic.network.Server;
import com.obvovik.basic.network.Services;
import com.obvovik.basic.storage.DbAttendance;
import com.obvovik.basic.util.Declarations;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import portal.PortalRoute;

import static com.obvovik.basic.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void serviceFilesMessagesNotifiesAndInboxListsThemNewestFirst() throws Exception {
        Dashboard dashboard = activate(PARENT);
        // Both messages go from user 42 to 41 before the service runs, so the fetch it starts has
        // something to file.
        send("42", "41", "Chidi did well in the maths test.");
        send("42", "41", "Please sign his report card.");
        // The pending count is read before the run because the notification text adds the newly
        // filed messages to whatever was already pending.
        int before = Services.numOfMessages;
        // The dashboard has already asked for the service; the test takes that started intent,
        // creates the service and delivers one start command so the fetch runs.
        Robolectric.buildService(Services.class, shadowOf(dashboard).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification note = shadowOf(manager).getNotification(1);
        MessageDao dao = new MessageDao();
        // The expected count adds the messages filed under user 101 to those filed under 42. For
        // example, with 0 pending, one message under 101 and two under 42, the text must read "3
        // new messages".
        int filed = dao.getUserMessages(101).size() + dao.getUserMessages(42).size();
        assertEquals((before + filed) + " new messages", shadowOf(note).getContentText());
        assertEquals(R.drawable.ic_notify, note.getSmallIcon().getResId());
        assertEquals("com.obvovik.custom.intent.action.NEW_MESSAGE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // Opening the notification's saved intent launches the inbox, and that must both cancel
        // the notification and reset the pending counter to 0.
        PushChat inbox = launch(shadowOf(note.contentIntent).getSavedIntent());
        assertEquals(0, shadowOf(manager).size());
        assertEquals(0, Services.numOfMessages);
        RecyclerView rows = list(inbox, R.id.msglist);
        // There is one row per conversation: the later of the two messages from 42 represents that
        // sender and sits above the older welcome message.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Bola Adeyemi: Please sign his report card.", row(rows, 0));
        assertEquals("Greenfield College: Welcome to Greenfield College on Obvovik. Second term resumes on Monday.", row(rows, 1));
        SearchView search = (SearchView) inbox.findViewById(R.id.searchView);
        // Filtering may finish asynchronously, so each query is followed by a wait rather than an
        // immediate assertion. The second query shows that matching ignores case, because
        // "welcome" finds a message starting "Welcome".
        search.setQuery("Bola", false);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && row(rows, 0).startsWith("Bola"));
        search.setQuery("welcome", false);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && row(rows, 0).startsWith("Greenfield"));
        // Position 0 here is a position in the filtered list, so the tap opens the conversation
        // titled with the matched sender.
        tapRow(rows, 0);
        assertEquals("Greenfield College", next(inbox).getTitle().toString());
    }

    @Test
    public void inboxFetchesOnOpeningAndShowsOneRowPerConversation() throws Exception {
        Dashboard dashboard = activate(EDUCATOR);
        // Pulling what the portal holds for 42 first means only the two messages sent next are
        // waiting when the inbox fetches.
        clear("42");
        send("41", "42", "Is the class trip on Friday?");
        send("41", "42", "Chidi will be absent on Monday.");
        PushChat inbox = open(dashboard, R.id.nav_messages);
        // The inbox is still empty locally when it opens, so its toast appears before the fetch
        // adds any rows.
        assertEquals("Your inbox is empty", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = list(inbox, R.id.msglist);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // Two messages from the same sender collapse into one row, which shows the later text.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Ada Okafor: Chidi will be absent on Monday.", row(rows, 0));
    }

    @Test
    public void newChatListsSchoolsAndOpensTheOneTapped() throws Exception {
        PushChat inbox = open(activate(EDUCATOR), R.id.nav_messages);
        // The floating button starts the school list, and `next` returns that activity.
        inbox.findViewById(R.id.fab).performClick();
        AllSchools schools = next(inbox);
        RecyclerView rows = list(schools, R.id.schoollist);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Greenfield College: Secondary School", row(rows, 0));
        assertEquals("Riverside Academy: Primary School", row(rows, 1));
        // Tapping the second row must open a conversation named after that school and start
        // nothing else; the `assertNull` checks the second part.
        tapRow(rows, 1);
        assertEquals("Riverside Academy", next(schools).getTitle().toString());
        assertNull(shadowOf(schools).getNextStartedActivity());
    }

    @Test
    public void newChatWithNoStoredSchoolsShowsError() {
        // Launched directly with no prior activation, the screen finds no stored schools and
        // reports the error.
        launch(new Intent(app(), AllSchools.class));
        assertEquals("Error loading schools", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void conversationShowsThreadSendsReplyAndAddsNewMessages() throws Exception {
        Dashboard dashboard = activate(EDUCATOR);
        clear("42");
        send("41", "42", "Is the class trip on Friday?");
        send("41", "42", "Who collects the trip fee?");
        PushChat inbox = open(dashboard, R.id.nav_messages);
        RecyclerView rows = list(inbox, R.id.msglist);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        tapRow(rows, 0);
        ChatDetails chat = next(inbox);
        assertEquals("Ada Okafor", chat.getTitle().toString());
        RecyclerView thread = list(chat, R.id.chat_list);
        assertEquals("Is the class trip on Friday?", row(thread, 0));
        assertEquals("Who collects the trip fee?", row(thread, 1));
        MessageDao dao = new MessageDao();
        assertEquals(0, dao.getAllSenders().get(0).getReadStatus());

        // Sending with an empty input must fail with the error toast and leave the thread at its
        // two messages.
        chat.findViewById(R.id.chat_send).performClick();
        waitFor(() -> "Error sending message, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, thread.getAdapter().getItemCount());
        type(chat, R.id.chat_input, "Yes, pay the bursar.");
        chat.findViewById(R.id.chat_send).performClick();
        waitFor(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast()));
        // The portal's last kept message must record the reply going from 42 to 41, with
        // `schoolreceiver` set to "0".
        JSONArray kept = new JSONArray(PortalRoute.kept("messages"));
        JSONObject sent = kept.getJSONObject(kept.length() - 1);
        assertEquals("42 to 41 (0): Yes, pay the bursar.", sent.getString("useridx") + " to " + sent.getString("receiveridx")
                + " (" + sent.getString("schoolreceiver") + "): " + sent.getString("messagex"));
        // The reply row is laid out with END gravity, so `row` marks it " (sent)".
        assertEquals("Yes, pay the bursar. (sent)", row(thread, 2));
        // The reply is also stored locally, making three messages for user 41, and the newest
        // sender entry now shows the reply text.
        assertEquals(3, dao.getUserMessages(41).size());
        assertEquals("Yes, pay the bursar.", dao.getAllSenders().get(0).getMessage());

        send("41", "42", "Thank you!");
        // Creating the service without a start command is enough here to make the open thread
        // receive the new message and append it at the end.
        Robolectric.buildService(Services.class, shadowOf(dashboard).getNextStartedService()).create();
        waitFor(() -> row(thread, thread.getAdapter().getItemCount() - 1).equals("Thank you!"));
        assertEquals(4, thread.getAdapter().getItemCount());
    }

    @Test
    public void recycledInboxRowIsPlainForAReadMessage() {
        ArrayList<Message> messages = new ArrayList<>();
        // The loop counts down from `UNREAD`, so position 0 holds an unread message and position 1
        // the next lower status.
        for (int read = Message.UNREAD; read >= Message.READ; read--) {
            Message message = new Message("Hello", 41, 42);
            message.setReadStatus(read);
            messages.add(message);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PushChatAdapter adapter = new PushChatAdapter(messages, activity);
        // A single holder is created and then bound twice, so the second bind checks that the bold
        // face set for the unread row is undone when the holder is reused.
        PushChatAdapter.MyViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, 0);
        assertSame(Typeface.DEFAULT_BOLD, holder.message.getTypeface());
        adapter.bindViewHolder(holder, 1);
        assertNotSame(Typeface.DEFAULT_BOLD, holder.message.getTypeface());
    }

    @Test
    public void failedSheetUploadKeepsTheFetchedMessages() throws Exception {
        Dashboard dashboard = activate(PARENT);
        DbAttendance db = new DbAttendance(dashboard);
        // One attendance record is queued, so the service also has a sheet to upload.
        db.addAttendance(new AttendanceModel("2024-01-16", "[]"));
        // org.json accepts the unquoted keys and single-quoted strings in this notice.
        String notice = "[{sender:'',reciever:41,sendername:'Greenfield College',sendertype:school,schooluniqueidx:'101',"
                + "avatar:'',message:'Fees are due.',timestamp:'2024-01-16 12:30:00'}]";
        // The scripted replies give each endpoint a status and a body: the message fetch succeeds
        // with one notice while the attendance upload gets a 500. The wait ends once the notice is
        // filed under 101.
        fakePortal(() -> Robolectric.buildService(Services.class, shadowOf(dashboard).getNextStartedService()).create(),
                () -> new MessageDao().getUserMessages(101).size() == 1,
                "getMyMessages.php 200 " + notice, "saveAttendance.php 500 Down");
        assertEquals("Fees are due.", new MessageDao().getUserMessages(101).get(0).getMessage());
        // The failed upload must leave the queued attendance record in place.
        assertEquals(1, db.getAttendanceCount());
    }

    /** The other user's phone sends a message; clear(user) first takes what the portal holds for the user. */
    static void clear(String user) throws Exception {
        post(Declarations.ALLMESSAGES_URL, "generalmanageridx", user);
    }

    static void send(String from, String to, String text) throws Exception {
        // Every message is posted as person-to-person (`schoolreceiver` "0") inside school 101.
        post(Declarations.SENDMESSAGE_URL, "useridx", from, "receiveridx", to, "schoolreceiver", "0", "schoolidx", "101", "messagex", text);
    }

    static void post(String url, String... fields) throws Exception {
        ArrayList<NameValue> params = new ArrayList<>();
        // `fields` must hold names and values in alternating order; an odd count throws
        // `ArrayIndexOutOfBoundsException` on the last name.
        for (int i = 0; i < fields.length; i += 2) params.add(new NameValue(fields[i], fields[i + 1]));
        new Server().performPostCall(url, params);
    }

    static <T extends Activity> T open(Dashboard dashboard, int item) {
        // Clicking the drawer item starts the screen, and `next` hands back the started activity.
        shadowOf(dashboard).clickMenuItem(item);
        return next(dashboard);
    }

    static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    static String row(RecyclerView rows, int i) {
        // A new holder of view type 0 is bound on every call, so reading a row does not depend on
        // which rows are currently laid out. The item's root view must be a `LinearLayout`.
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, i);
        // `Gravity.END` carries the relative flag as well as the right bit, so the mask must keep
        // both bits. A row bound with END reads, for example, "Yes, pay the bursar. (sent)".
        boolean end = (((LinearLayout) holder.itemView).getGravity() & Gravity.END) == Gravity.END;
        return texts(holder.itemView) + (end ? " (sent)" : "");
    }

    /**
     * A `TextView` or any subclass returns its own text; any other leaf view yields "".
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        String all = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Empty texts are skipped, and ": " goes only between non-empty parts, so children
            // "A", "" and "B" give "A: B".
            all += all.isEmpty() || text.isEmpty() ? text : ": " + text;
        }
        return all;
    }
}
