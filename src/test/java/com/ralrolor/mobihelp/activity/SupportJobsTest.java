/*
 * Drives the support screens end to end through the show calls on Mobihelp and the activities they
 * start: the feedback form, ticket list, conversation, attachment handler, solution browsing and
 * search, and the status gates. Helpers open the screen started last through HelpdeskCase.open,
 * fill and submit the form, find list rows by id and read the newest conversation message. Every
 * action is followed by settle(), so desk state and views reflect background work before
 * assertions. Tickets are looked up on the desk by description, so descriptions within one test
 * must differ.
 */
package com.ralrolor.mobihelp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolor.mobihelp.Mobihelp;
import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.service.HelpdeskCase;
import com.ralrolor.mobihelp.service.model.Solution;
import com.ralrolor.mobihelp.util.ErrorMessage;
import com.ralrolor.mobihelp.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubs.helpdesk.Helpdesk;

public class SupportJobsTest extends HelpdeskCase {

    /**
     * Arbitrary bytes written as the picked image. Uploaded attachments are compared byte for byte
     * against them.
     */
    private static final byte[] SHOT = { 1, 2, 3, 4 };

    /**
     * Writes SHOT to shot.png in the cache dir and returns a file Uri, as a picker result would.
     * Each call overwrites the same file.
     */
    private Uri picked() throws IOException {
        File file = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(SHOT);
        }
        return Uri.fromFile(file);
    }

    /**
     * A list with header or footer views wraps its adapter in HeaderViewListAdapter. Unwrapping
     * gives the adapter the screen set, whose rows and counts exclude headers.
     */
    private static ListAdapter shown(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Scans positions for the first row whose id matches and clicks it there. It throws
     * AssertionError when no row matches, for example before a loader has filled the list.
     */
    private static void clickItem(ListView list, long id) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id) {
                list.performItemClick(null, i, id);
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** Fills in and sends the form that was last asked for. */
    private FeedbackActivity submitForm(String description, Uri attachment) {
        // Takes started activities up to the next FeedbackActivity, so showFeedback or
        // openFeedback must come before each call.
        FeedbackActivity form = open(FeedbackActivity.class);
        ((TextView) form.findViewById(R.id.mobihelp_feedback_description_input)).setText(description);
        ((TextView) form.findViewById(R.id.mobihelp_feedback_email_input)).setText("ann@example.com");
        if (attachment != null) {
            // Delivers the attachment as an activity result with request code 5647, the same code
            // feedbackFormCreatesTickets passes.
            form.onActivityResult(5647, Activity.RESULT_OK, new Intent().setData(attachment));
        }
        form.findViewById(R.id.mobihelp_feedback_submit_button).performClick();
        settle();
        return form;
    }

    /**
     * Returns the first desk ticket with exactly this description. get() throws
     * NoSuchElementException when there is none.
     */
    private Helpdesk.Ticket ticket(String description) {
        return desk.tickets.values().stream().filter(t -> t.description.equals(description))
                .findFirst().get();
    }

    /**
     * Reaches the conversation through the ticket list, as a user does, so the intent carries
     * whatever the list puts in it for that row.
     */
    private ConversationActivity openConversation(long ticketId) {
        Mobihelp.showConversations(app);
        TicketListActivity tickets = open(TicketListActivity.class);
        clickItem(tickets.findViewById(R.id.list), ticketId);
        return open(ConversationActivity.class);
    }

    /**
     * Builds a fresh row for the final adapter position and reads its text1, so the result follows
     * the adapter's data without needing layout.
     */
    private static String lastMessage(ConversationActivity conversation) {
        ListView messages = conversation.findViewById(R.id.list);
        View row = messages.getAdapter().getView(messages.getCount() - 1, null, messages);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void supportScreenBrowsesSearchesShowsArticlesAndTheUnreadBadge() {
        // Two folders in different categories. Rows come out sorted by category, Account then
        // Getting started, each header a String followed by its folders as ContentValues.
        long pairing = desk.addFolder("Getting started", "Pairing");
        desk.addArticle(pairing, "Pair your band", "<p>Hold the button</p>");
        desk.addArticle(desk.addFolder("Account", "Billing"), "Refunds", "<p>Write to us</p>");
        init(app, config());
        Mobihelp.showFeedback(app);
        submitForm("Band won't pair", null);
        // This reply is the one unread message that the support screen's badge shows as "1".
        desk.reply(ticket("Band won't pair").id, "Which phone?");

        Mobihelp.showSupport(app);
        SolutionArticleListActivity support = open(SolutionArticleListActivity.class);
        ListView list = support.findViewById(R.id.list);
        assertEquals("Account", list.getItemAtPosition(0));
        assertEquals("Billing", ((ContentValues) list.getItemAtPosition(1)).getAsString("name"));
        assertEquals("Getting started", list.getItemAtPosition(2));
        assertEquals("1", ((TextView) support.findViewById(R.id.mobihelp_support_unread_count_view)).getText());
        assertEquals(View.VISIBLE, support.conversationsGroup.getVisibility());

        // A folder click loads its articles into the same ListView. Back then restores the
        // category adapter instead of closing the screen.
        clickItem(list, pairing);
        settle();
        assertEquals("Pair your band", ((Solution) shown(list).getItem(0)).getTitle());
        support.onBackPressed();
        assertTrue(shown(list) instanceof com.ralrolor.mobihelp.adapter.CategoryListAdapter);

        // The search goes straight through the screen's query listener. Only the Refunds article,
        // whose body is "Write to us", comes back for "write".
        support.queryListener.onQueryTextSubmit("write");
        settle();
        assertEquals(1, shown(list).getCount());
        clickItem(list, shown(list).getItemId(0));
        SolutionArticleActivity article = open(SolutionArticleActivity.class);
        assertEquals("Refunds", article.getTitle());
        // The article screen puts its WebView first in main_content and loads the article's HTML
        // body as data.
        WebView page = (WebView) ((ViewGroup) article.findViewById(R.id.main_content)).getChildAt(0);
        assertEquals("<p>Write to us</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void conversationShowsRepliesSendsWithAndWithoutAttachmentAndPolls() throws IOException {
        init(app, config());
        Mobihelp.showFeedback(app);
        submitForm("Band won't pair", null);
        Mobihelp.showFeedback(app);
        submitForm("Steps are off", null);
        Helpdesk.Ticket ticket = ticket("Steps are off");
        Mobihelp.showConversations(app);
        // Both submitted tickets are listed.
        assertEquals(2, ((ListView) open(TicketListActivity.class).findViewById(R.id.list)).getCount());

        ConversationActivity conversation = openConversation(ticket.id);
        // A new conversation's only and latest message is the ticket's description.
        assertEquals("Steps are off", lastMessage(conversation));
        // Sending text appends it on the desk as message 1 and in the list.
        conversation.messageInput.setText("Since yesterday");
        conversation.findViewById(R.id.mobihelp_conversation_send_image_view).performClick();
        settle();
        assertEquals("Since yesterday", ticket.messages.get(1).body);
        assertEquals("Since yesterday", lastMessage(conversation));

        // A picked image under request code 1 starts AttachmentHandlerActivity. Its send button
        // uploads the bytes with the default attachment text as body, which becomes message 2.
        conversation.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked()));
        AttachmentHandlerActivity attach = open(AttachmentHandlerActivity.class);
        attach.findViewById(R.id.mobihelp_conversation_send_image_view).performClick();
        settle();
        assertEquals(app.getString(R.string.mobihelp_attachment_default_message), ticket.messages.get(2).body);
        assertArrayEquals(SHOT, ticket.messages.get(2).attachment);

        desk.reply(ticket.id, "Please update the band");
        // Fifteen seconds of main-looper time pass the first 14000 ms poll span, so the desk reply
        // appears without user action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        settle();
        assertEquals("Please update the band", lastMessage(conversation));
    }

    @Test
    public void conversationClosesAndReopens() {
        init(app, config());
        Mobihelp.showFeedback(app);
        submitForm("Band won't pair", null);
        Helpdesk.Ticket ticket = ticket("Band won't pair");
        ConversationActivity conversation = openConversation(ticket.id);
        // Ending the conversation sets the desk status to "5" and finishes the screen.
        conversation.findViewById(R.id.mobihelp_conversation_end_button).performClick();
        settle();
        assertEquals("5", ticket.status);
        assertTrue(conversation.isFinishing());

        // A reopened screen on a closed ticket hides the reply group until reopen is pressed.
        // Sending a message then moves the desk status to "2".
        conversation = openConversation(ticket.id);
        View replies = conversation.findViewById(R.id.mobihelp_conversation_reply_group);
        assertEquals(View.GONE, replies.getVisibility());
        conversation.findViewById(R.id.mobihelp_conversation_reopen_button).performClick();
        assertEquals(View.VISIBLE, replies.getVisibility());
        conversation.messageInput.setText("It happened again");
        conversation.findViewById(R.id.mobihelp_conversation_send_image_view).performClick();
        settle();
        assertEquals("2", ticket.status);
    }

    @Test
    public void feedbackFormCreatesTicketsWithAnOptionalAttachment() throws IOException {
        init(app, config());
        Mobihelp.showFeedback(app);
        FeedbackActivity form = open(FeedbackActivity.class);
        // A picked file shows the attachment group. Remove deletes the file at form.attachment's
        // path and clears the field.
        form.onActivityResult(5647, Activity.RESULT_OK, new Intent().setData(picked()));
        File copy = new File(form.attachment.getPath());
        assertEquals(View.VISIBLE, form.findViewById(R.id.mobihelp_feedback_attachment_group).getVisibility());
        form.findViewById(R.id.mobihelp_feedback_remove_attachment_button).performClick();
        settle();
        assertFalse(copy.exists());
        assertNull(form.attachment);

        Mobihelp.showFeedback(app);
        // Submitting with an attachment finishes the form, uploads SHOT on the first message and
        // marks the session as having tickets.
        assertTrue(submitForm("Strap broke", picked()).isFinishing());
        assertArrayEquals(SHOT, ticket("Strap broke").messages.get(0).attachment);
        assertTrue(new UserSession(app).hasTickets());
        Mobihelp.showConversations(app);
        TicketListActivity tickets = open(TicketListActivity.class);
        // Feedback started from the ticket list lands back in that list, which holds two tickets
        // after settling.
        tickets.openFeedback();
        submitForm("Screen is dim", null);
        assertEquals(2, ((ListView) tickets.findViewById(R.id.list)).getCount());
    }

    @Test
    public void statusGatesFollowTheHelpdesk() {
        // With support disabled, the ticket list finishes during create, starts nothing further
        // and shows exactly one dialog.
        desk.supportDisabled = true;
        init(app, config());
        Mobihelp.showConversations(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(TicketListActivity.class, intent).create().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // With conversations disabled, the support screen hides the conversations group and builds
        // no contact-us footer. Back from a folder still returns to the categories instead of
        // finishing.
        desk.supportDisabled = false;
        desk.conversationsDisabled = true;
        long folder = desk.addFolder("Getting started", "Pairing");
        desk.addArticle(folder, "Pair your band", "<p>Hold the button</p>");
        init(app, config());
        Mobihelp.showSupport(app);
        SolutionArticleListActivity support = open(SolutionArticleListActivity.class);
        assertEquals(View.GONE, support.conversationsGroup.getVisibility());
        assertNull(support.contactUsFooter);
        clickItem(support.findViewById(R.id.list), folder);
        settle();
        support.onBackPressed();
        assertFalse(support.isFinishing());

        // For each ErrorMessage the matching desk flag is raised and the other cleared. After a
        // fresh init the support screen finishes at once and toasts that error's message.
        for (ErrorMessage error : ErrorMessage.values()) {
            desk.accountSuspended = error == ErrorMessage.ACCOUNT_SUSPENDED;
            desk.appDeleted = error == ErrorMessage.APP_DELETED;
            init(app, config());
            Mobihelp.showSupport(app);
            assertTrue(open(SolutionArticleListActivity.class).isFinishing());
            assertEquals(error.getMessage(), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void pollingBacksOffToFiveMinutes() {
        // Built directly, without init or the ticket list, with a string ticket_id extra.
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class,
                new Intent().putExtra("ticket_id", "1")).setup().get();
        // Each onFinish doubles the span: 14000, 28000, 56000, 112000, 224000, 448000 ms. The span
        // after that stays at 448000, so that value is the cap.
        for (long span : new long[] { 14000, 28000, 56000, 112000, 224000, 448000 }) {
            assertEquals(span, conversation.timer.totalMillis);
            conversation.timer.onFinish();
        }
        assertEquals(448000, conversation.timer.totalMillis);
    }
}
