/*
 * Runs the new-ticket form. onCreate fills name and email from the UserSession, wires the
 * attachment controls and starts with no attachment. A file picked with request code 5647 is
 * copied through AttachmentIntents, and the copy's file Uri becomes the attachment shown in the
 * thumbnail. submit validates the description and email, saves them to the session, builds a
 * Feedback and hands it to ServiceDispatcher, then closes the form.
 */
package com.ralrolor.mobihelp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.service.dispatch.ServiceDispatcher;
import com.ralrolor.mobihelp.service.model.Feedback;
import com.ralrolor.mobihelp.util.UserSession;
import com.ralrolor.mobihelp.util.Utils;
import com.ralrolor.mobihelp.util.attachment.AttachmentIntents;

import java.io.File;

/**
 * The new-ticket form: a description, the user's name and email, and an optional attachment.
 */
public class FeedbackActivity extends BaseActionBarActivity {

	/**
	 * Set only in onActivityResult, to the file Uri of the local copy rather than the picked Uri;
	 * updateAttachmentView(2) resets it to null.
	 */
	Uri attachment;

	private EditText descriptionInput;
	private EditText nameInput;
	private EditText emailInput;
	private View addAttachmentView;
	private View attachmentGroup;
	private ImageView attachmentThumbnail;
	private UserSession session;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobihelp_activity_feedback);
		// Opened straight from the app it is plain feedback; inside support, a new conversation.
		Utils.setActivityTitle(this,
				getIntent().getBooleanExtra("DIRECT_FEEDBACK_ONLY", false) ? R.string.mobihelp_activity_title_feedback
						: R.string.mobihelp_activity_title_new_ticket);
		Utils.setupActionBar(this);

		session = new UserSession(this);
		descriptionInput = (EditText) findViewById(R.id.mobihelp_feedback_description_input);
		nameInput = (EditText) findViewById(R.id.mobihelp_feedback_name_input);
		emailInput = (EditText) findViewById(R.id.mobihelp_feedback_email_input);
		// Both fields are prefilled from the session, and submit writes the entered values back to
		// it.
		nameInput.setText(session.getFullName());
		emailInput.setText(session.getEmail());
		addAttachmentView = findViewById(R.id.mobihelp_feedback_add_attachment_icon);
		attachmentGroup = findViewById(R.id.mobihelp_feedback_attachment_group);
		attachmentThumbnail = (ImageView) findViewById(R.id.mobihelp_feedback_attachment_thumbnail);

		// A single listener instance handles both the add icon and the remove button.
		FeedbackClickListener listener = new FeedbackClickListener(this);
		addAttachmentView.setOnClickListener(listener);
		findViewById(R.id.mobihelp_feedback_remove_attachment_button).setOnClickListener(listener);
		findViewById(R.id.mobihelp_feedback_submit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// State 2 starts with no attachment: the thumbnail is cleared, the add icon is shown and
		// the attachment group is hidden.
		updateAttachmentView(2);
		Utils.onActivityCreated(this);
	}

	/**
	 * 1: an attachment is shown with its remove button; 2: there is none (it was removed).
	 */
	void updateAttachmentView(int state) {
		// State 2 also clears the field, so submit won't send a removed attachment; any other
		// state previews the current attachment.
		if (state == 2) {
			attachment = null;
			attachmentThumbnail.setImageDrawable(null);
		} else {
			AttachmentIntents.showPreview(attachmentThumbnail, attachment);
		}
		attachmentGroup.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
		addAttachmentView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with a data Uri is used. If the copy returns null, the form keeps
		// its current attachment state.
		if (requestCode == 5647 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			File copy = AttachmentIntents.copy(this, data.getData());
			if (copy != null) {
				attachment = Uri.fromFile(copy);
				updateAttachmentView(1);
			}
		}
	}

	private void submit() {
		String description = descriptionInput.getText().toString().trim();
		String name = nameInput.getText().toString().trim();
		String email = emailInput.getText().toString().trim();
		// The checks run in order and stop at the first failure, so an empty description is
		// reported before a bad email.
		if (description.isEmpty()) {
			descriptionInput.setError(getString(R.string.mobihelp_error_empty_message));
			return;
		}
		// The email is required and must match Android's address pattern, so an empty email fails
		// here too.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			emailInput.setError(getString(R.string.mobihelp_error_invalid_email));
			return;
		}
		// The email is saved only after both checks pass, and an empty name doesn't overwrite the
		// stored one.
		session.setEmail(email);
		if (!name.isEmpty()) {
			session.setFullName(name);
		}
		Feedback feedback = new Feedback();
		feedback.setDescription(description);
		// The trimmed name is sent even when it is empty.
		feedback.setName(name);
		feedback.setEmail(email);
		if (attachment != null) {
			// Only the path of the copied file is sent, taken from its file Uri.
			feedback.setAttachmentPath(attachment.getPath());
		}
		ServiceDispatcher.dispatch(this, feedback);
		// The toast and finish follow the dispatch call directly, without waiting for any result
		// of the send.
		Toast.makeText(this, R.string.mobihelp_feedback_sent, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
