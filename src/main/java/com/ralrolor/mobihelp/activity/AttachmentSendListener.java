/*
 * Sends the message typed on the attachment preview screen, together with the chosen attachment,
 * as a reply on the current ticket. It then closes the screen. The message is stored and sent off
 * the UI thread by TicketSubmitTask.
 */
package com.ralrolor.mobihelp.activity;

import android.view.View;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.service.model.MessageRequest;
import com.ralrolor.mobihelp.util.Utils;
import com.ralrolor.mobihelp.util.attachment.AttachmentIntents;

class AttachmentSendListener implements View.OnClickListener {

    final AttachmentHandlerActivity activity;

    AttachmentSendListener(AttachmentHandlerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The listener does nothing for any view other than the send button, so it is safe to
        // attach it to other views on the same screen.
        if (view.getId() == R.id.mobihelp_conversation_send_image_view) {

            Utils.hideKeyboard(activity, activity.messageInput.getWindowToken());
            activity.messageInput.setError(null);
            String text = activity.messageInput.getText().toString().trim();

            // A reply with an attachment always has a body: blank or whitespace-only input is
            // replaced by the default attachment message string.
            text = (text.isEmpty()) ? activity.getString(R.string.mobihelp_attachment_default_message) : text;

            activity.messageInput.setText("");
            MessageRequest msgReq = new MessageRequest();
            msgReq.setTicketId(activity.ticketId);
            msgReq.setBody(text);
            AttachmentIntents.attachToRequest(activity, msgReq, activity.attachment);
            // The task keeps only the application context, so it keeps running after finish() on
            // the next line closes this activity.
            new TicketSubmitTask(activity).execute(msgReq);
            activity.finish();
        }
    }
}
