/*
 * Switches from a conversation to the feedback form. It starts FeedbackActivity and finishes the
 * conversation screen so that Back from the form does not come back to it.
 */
package com.ralrolor.mobihelp.activity;

import android.content.Intent;
import android.view.View;

class OpenFeedbackListener implements View.OnClickListener {
    final ConversationActivity activity;

    OpenFeedbackListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(intent);
        // Finishing right after startActivity leaves only the feedback screen on top of whatever
        // came before the conversation.
        activity.finish();
    }
}
