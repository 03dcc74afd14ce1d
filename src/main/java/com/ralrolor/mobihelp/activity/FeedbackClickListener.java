/*
 * Handles the feedback screen's two attachment controls. The add icon opens the attachment picker.
 * The remove button asks the service layer to delete the current attachment and tells the activity
 * to update its attachment view. Clicks on any other view are ignored.
 */
package com.ralrolor.mobihelp.activity;

import android.content.Intent;
import android.view.View;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.service.dispatch.ServiceDispatcher;
import com.ralrolor.mobihelp.service.model.DeleteAttachmentRequest;
import com.ralrolor.mobihelp.util.attachment.AttachmentIntents;

class FeedbackClickListener implements View.OnClickListener {
    final FeedbackActivity activity;

    FeedbackClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.mobihelp_feedback_add_attachment_icon) {
            Intent intent = AttachmentIntents.createPickerIntent(activity);
            // Request code 5647 is the value FeedbackActivity's result handling has to match for
            // this picker result.
            activity.startActivityForResult(intent, 5647);

        } else if (viewId == R.id.mobihelp_feedback_remove_attachment_button) {
            DeleteAttachmentRequest request = new DeleteAttachmentRequest();
            request.setAttachment(activity.attachment);
            ServiceDispatcher.dispatch(activity, request);
            // The view is updated with state 2 right after the delete request is dispatched,
            // without waiting for that request to finish.
            activity.updateAttachmentView(2);
        }
    }
}
