/*
 * Opens the attachment picker from the conversation screen. The picker's result is delivered back
 * to ConversationActivity through the standard activity-result callback.
 */
package com.ralrolor.mobihelp.activity;

import android.content.Intent;
import android.view.View;

import com.ralrolor.mobihelp.util.attachment.AttachmentIntents;

class AttachClickListener implements View.OnClickListener {
    final ConversationActivity activity;

    AttachClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = AttachmentIntents.createPickerIntent(activity);
        // Request code 1 is how the activity's result handling tells this picker result apart from
        // any other request it starts.
        activity.startActivityForResult(intent, 1);
    }
}
