/*
 * Forwards a tap on TicketListActivity's empty view to that activity's openFeedback method.
 */
package com.ralrolor.mobihelp.activity;

import android.view.View;

class EmptyViewClickListener implements View.OnClickListener {
    final TicketListActivity activity;

    EmptyViewClickListener(TicketListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openFeedback();
    }
}
