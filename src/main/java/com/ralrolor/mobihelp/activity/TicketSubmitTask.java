/*
 * Records an outgoing conversation message in the local ticket database off the UI thread, then
 * dispatches the request to the service layer. The stored row is marked user-created, local and
 * unsynced, with interaction type "2", a UTC RFC 3339 timestamp and any attachment path. Only the
 * first request passed to execute is handled, and the task always returns 0.
 */
package com.ralrolor.mobihelp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Time;

import com.ralrolor.mobihelp.database.TicketDatabase;
import com.ralrolor.mobihelp.model.TicketRequest;
import com.ralrolor.mobihelp.service.dispatch.ServiceDispatcher;
import com.ralrolor.mobihelp.service.model.MessageRequest;

public class TicketSubmitTask extends AsyncTask<MessageRequest, Void, Integer> {

    private final Context context;

    public TicketSubmitTask(Context ctx) {
        // Keeping the application context lets callers finish their activity right after execute
        // without this task holding on to it.
        context = ctx.getApplicationContext();
    }

    @Override
    protected Integer doInBackground(MessageRequest... params) {

        MessageRequest request = params[0];
        TicketDatabase database = new TicketDatabase(context);
        TicketRequest ticketRequest = new TicketRequest();
        ticketRequest.setBody(request.getBody());
        ticketRequest.setTicketId(request.getTicketId());
        // The creation time is taken in UTC and formatted as RFC 3339 with a time part, since
        // false means not an all-day value.
        Time time = new Time("UTC");
        time.setToNow();
        ticketRequest.setCreatedAt(time.format3339(false));
        ticketRequest.setUserCreated(true);
        ticketRequest.setLocal(true);
        ticketRequest.setSynced(false);
        ticketRequest.setInteractionType("2");
        // A null or empty attachment path leaves the stored row without one.
        if (request.getAttachmentPath() != null && !request.getAttachmentPath().isEmpty()) {
            ticketRequest.setAttachmentPath(request.getAttachmentPath());
        }
        // A local row is inserted only when the request has a blank interaction id. The new row's
        // id is then written into the request, so the dispatched request refers to it; a request
        // that already has an id adds no new row.
        if (request.getInteractionId().trim().isEmpty()) {
            request.setInteractionId(String.valueOf(database.insertInteraction(ticketRequest)));
        }
        ServiceDispatcher.dispatch(context, request);
        // The result carries no information; any success or failure shows up only through the
        // dispatch.
        return 0;
    }
}
