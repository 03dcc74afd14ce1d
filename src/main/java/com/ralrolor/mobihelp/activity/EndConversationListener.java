/*
 * Ends the conversation: it dispatches a close request for the current ticket to the service
 * layer, then closes the screen.
 */
package com.ralrolor.mobihelp.activity;

import android.view.View;

import com.ralrolor.mobihelp.service.dispatch.ServiceDispatcher;
import com.ralrolor.mobihelp.service.model.CloseTicketRequest;

class EndConversationListener implements View.OnClickListener {
    final ConversationActivity activity;

    EndConversationListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CloseTicketRequest closeTicketRequest = new CloseTicketRequest();
        closeTicketRequest.setTicketId(activity.ticketId);
        // Dispatching uses the activity as context before finish() is called; finish() does not
        // wait for the close request to complete.
        ServiceDispatcher.dispatch(activity, closeTicketRequest);
        activity.finish();
    }
}
