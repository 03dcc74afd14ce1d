/*
 * Reopens a closed conversation on the spot. It sets the ticket status to "2", marks the activity
 * as reopened, and redraws its views so the input controls reflect the new state.
 */
package com.ralrolor.mobihelp.activity;

import android.view.View;

class ConversationOpenListener implements View.OnClickListener {
    final ConversationActivity activity;

    ConversationOpenListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ConversationActivity.setTicketStatus(activity, "2");
        activity.ticketReopened = true;
        activity.refreshViews();
    }
}
