/*
 * Sends a typed reply on the current ticket. Before sending, it restarts conversation polling at a
 * short interval so the agent's answer shows up quickly.
 */
package com.ralrolor.mobihelp.activity;

import android.view.View;

import com.ralrolor.mobihelp.service.model.MessageRequest;

class ConversationSendListener implements View.OnClickListener {
    final ConversationActivity activity;

    ConversationSendListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Clears any earlier error first, so an error left over from a previous failed attempt is
        // not still shown after a valid send.
        activity.messageInput.setError(null);
        if (activity.validateMessage()) {
            // Polling restarts with a 14000 ms span each time a message goes out.
            // ConversationTimer then keeps doubling that span while it is under five minutes.
            ConversationActivity.startPolling(activity, 14000L);
            String text = activity.messageInput.getText().toString().trim();
            activity.messageInput.setText("");
            MessageRequest msgReq = new MessageRequest();
            msgReq.setTicketId(activity.ticketId);
            msgReq.setBody(text);
            new TicketSubmitTask(activity).execute(msgReq);
        }
    }
}
