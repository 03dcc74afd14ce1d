package com.ralrolor.mobihelp.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.util.Utils;
import com.ralrolor.mobihelp.util.attachment.AttachmentIntents;

/**
 * Shows the attachment picked for a reply (the intent's data) with a box for a message; send
 * replies on the ticket in the "ticket_id" extra.
 */
public class AttachmentHandlerActivity extends BaseActionBarActivity {

	EditText messageInput;
	String ticketId;
	Uri attachment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobihelp_activity_attachment_handler);
		Utils.setupActionBar(this);
		ticketId = getIntent().getStringExtra("ticket_id");
		attachment = getIntent().getData();
		AttachmentIntents.showPreview((ImageView) findViewById(R.id.mobihelp_attachment_preview), attachment);
		messageInput = (EditText) findViewById(R.id.mobihelp_conversation_message_input);
		findViewById(R.id.mobihelp_conversation_send_image_view)
				.setOnClickListener(new AttachmentSendListener(this));
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
