/*
 * Exercises the library's public entry points against the helpdesk fixture from HelpdeskCase: the
 * config checks in init and the settings it stores, the review-prompt cycle, breadcrumbs and
 * custom data carried into tickets, registration of user details, and the unread count. Each test
 * calls init, which settles, before using the library. newTicket and click also settle, so
 * background dispatch and dialog actions finish before assertions read desk state or UserSession.
 */
package com.ralrolor.mobihelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.ralrolor.mobihelp.activity.FeedbackActivity;
import com.ralrolor.mobihelp.database.TicketDatabase;
import com.ralrolor.mobihelp.service.HelpdeskCase;
import com.ralrolor.mobihelp.service.dispatch.ServiceDispatcher;
import com.ralrolor.mobihelp.service.model.Feedback;
import com.ralrolor.mobihelp.util.UserSession;
import com.ralrolor.mobihelp.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.helpdesk.Helpdesk;

public class MobihelpJobsTest extends HelpdeskCase {

    /**
     * Sends feedback through ServiceDispatcher without the form, settles, then returns whichever
     * ticket the desk's map yields last, or null when it holds none.
     */
    private Helpdesk.Ticket newTicket(String description) {
        Feedback feedback = new Feedback();
        feedback.setDescription(description);
        feedback.setEmail("ann@example.com");
        ServiceDispatcher.dispatch(app, feedback);
        settle();
        Helpdesk.Ticket last = null;
        for (Helpdesk.Ticket ticket : desk.tickets.values()) {
            last = ticket;
        }
        return last;
    }

    /**
     * Presses the given AlertDialog.BUTTON_* on the most recently shown alert dialog and settles,
     * so the activity or request it starts is done before the caller asserts.
     */
    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    @Test
    public void initChecksConfigRegistersAppAndStoresFlags() {
        // An empty app id is rejected by throwing, while a URL without a scheme is only reported
        // by a toast that mentions the protocol.
        assertThrows(IllegalArgumentException.class,
                () -> Mobihelp.init(app, new MobihelpConfig(desk.url(), "", "secret-1")));
        Mobihelp.init(app, new MobihelpConfig("localhost", "app-1", "secret-1"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("protocol"));

        // The desk flag and the review interval set here must come back as the uploaded
        // LAUNCH_COUNT_FOR_REVIEW setting and as the conversations-disabled flag in UserSession,
        // with support still enabled.
        desk.conversationsDisabled = true;
        MobihelpConfig config = config();
        config.setLaunchCountForReviewPrompt(4);
        init(app, config);
        assertTrue(desk.settings.contains("\"LAUNCH_COUNT_FOR_REVIEW\":4"));
        assertTrue(new UserSession(app).isConversationsDisabled());
        assertFalse(new UserSession(app).isSupportDisabled());
    }

    @Test
    public void rateDialogShowsEveryIntervalthLaunchUntilRated() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MobihelpConfig config = config();
        config.setLaunchCountForReviewPrompt(2);
        config.setAppStoreReviewUrl("https://store.example/app");
        init(activity, config); // launch 1: the interval is known from now on
        init(activity, config);
        // With an interval of 2 the prompt appears on even launches: launch 2 here, then 4 and 6
        // below, so the shown count goes 1, 2, 3. BUTTON_NEGATIVE only dismisses it and leaves the
        // cycle running.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        click(AlertDialog.BUTTON_NEGATIVE);
        init(activity, config);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        init(activity, config);
        // Neutral on launch 4 starts FeedbackActivity instead of a review.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        init(activity, config);
        init(activity, config);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        // Positive on launch 6 starts the configured store URL. Launches 7 and 8 then add no
        // dialog, so the count stays at 3 once rated.
        click(AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://store.example/app", store.getDataString());
        init(activity, config);
        init(activity, config);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void breadcrumbsAndCustomDataGoWithTicketsUntilCleared() {
        init(app, config());
        Mobihelp.leaveBreadCrumb("opened sleep chart");
        Mobihelp.addCustomData("band", "v2", true);
        Helpdesk.Ticket first = newTicket("Sleep is missing");
        // Breadcrumbs go out as a JSON array, and custom data as an object keyed by name that
        // holds value and sensitive.
        assertEquals("[\"opened sleep chart\"]", first.breadcrumbs);
        assertEquals("{\"band\":{\"value\":\"v2\",\"sensitive\":true}}", first.customData);

        // The clears are settled before the next ticket, so the second ticket is built from
        // emptied stores and carries "[]" and "{}".
        Mobihelp.clearBreadCrumbs(app);
        Mobihelp.clearCustomData(app);
        settle();
        Helpdesk.Ticket second = newTicket("Steps are off");
        assertEquals("[]", second.breadcrumbs);
        assertEquals("{}", second.customData);

        // clearUserData also drops the uuid, the email, the has-tickets flag and every ticket row
        // in TicketDatabase.
        Mobihelp.clearUserData(app);
        settle();
        UserSession session = new UserSession(app);
        assertNull(session.getUuid());
        assertNull(session.getEmail());
        assertFalse(session.hasTickets());
        assertEquals(0, new TicketDatabase(app).queryTickets().getCount());
    }

    @Test
    public void userDetailsAreKeptAndRegisteredForAUuid() {
        init(app, config());
        // An address without a domain is not stored. The padded one is stored trimmed, as the desk
        // later holds it without spaces.
        Mobihelp.setUserEmail(app, "ann@");
        assertNull(new UserSession(app).getEmail());
        Mobihelp.setUserEmail(app, " ann@example.com ");
        Mobihelp.setUserFullName(app, "Ann Lee");
        // This is false before settling. Afterwards the desk holds the user under the session's
        // uuid, with the name at index 0 and the email at index 1.
        assertFalse(Utils.checkUserRegistered(app, true));
        settle();
        String uuid = new UserSession(app).getUuid();
        assertEquals("Ann Lee", desk.users.get(uuid)[0]);
        assertEquals("ann@example.com", desk.users.get(uuid)[1]);
    }

    @Test
    public void unreadCountComesFromTheHelpdesk() throws Exception {
        init(app, config());
        // One agent reply on one ticket should give an unread count of exactly 1.
        desk.reply(newTicket("Band won't charge").id, "Try another cable");
        // The one-element array lets the callback hand back the count, and -1 marks "not called".
        // The latch waits at most five seconds, so a missing callback fails the test instead of
        // hanging it.
        int[] result = { -1 };
        CountDownLatch done = new CountDownLatch(1);
        Mobihelp.getUnreadCountAsync(app, count -> {
            result[0] = count;
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(1, result[0]);
        // The blocking getUnreadCount must agree with the async result.
        assertEquals(1, Mobihelp.getUnreadCount(app));
    }
}
