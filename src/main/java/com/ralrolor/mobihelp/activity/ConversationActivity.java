/*
 * Runs the screen for one ticket's conversation. onCreate reads the ticket id, title and subtitle
 * from the intent and loads the stored status and interactions from TicketDatabase into a two-line
 * list. It also wires the reply, attach, close, reopen and new-ticket buttons to listener classes
 * that call back into this activity. refreshViews uses status and ticketReopened to pick between
 * the reply controls and the closed controls. While resumed, ticket-list broadcasts reload the
 * status and the list, and a ConversationTimer polls until onPause cancels it.
 */
package com.ralrolor.mobihelp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.database.TicketDatabase;
import com.ralrolor.mobihelp.util.Utils;

/**
 * One ticket's interactions, with reply, attach, close, reopen and new-ticket actions. While in
 * front it polls for new replies, every 14 s at first and less often each round.
 */
public class ConversationActivity extends EventfulActionBarActivity {

	EditText messageInput;
	String ticketId;
	/**
	 * While true, onEventReceived keeps the in-memory status, and refreshViews treats the ticket
	 * as open even when status is "5".
	 */
	boolean ticketReopened = false;
	ConversationTimer timer;

	private String status;
	private TicketDatabase database;
	private SimpleCursorAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobihelp_activity_conversation);
		ticketId = getIntent().getStringExtra("ticket_id");
		setTitle(getIntent().getStringExtra("ticket_desc"));
		Utils.setupActionBar(this);
		getSupportActionBar().setSubtitle(getIntent().getStringExtra("tickt_time"));

		database = new TicketDatabase(this);
		status = database.getTicketStatus(ticketId);
		// The cursor starts null and refreshViews supplies it; the body column fills text1 and
		// info fills text2.
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
				new String[] { "body", "info" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		messageInput = (EditText) findViewById(R.id.mobihelp_conversation_message_input);
		findViewById(R.id.mobihelp_conversation_send_image_view).setOnClickListener(
				new ConversationSendListener(this));
		findViewById(R.id.mobihelp_conversation_attach_view).setOnClickListener(
				new AttachClickListener(this));
		findViewById(R.id.mobihelp_conversation_end_button).setOnClickListener(
				new EndConversationListener(this));
		findViewById(R.id.mobihelp_conversation_reopen_button).setOnClickListener(
				new ConversationOpenListener(this));
		findViewById(R.id.mobihelp_conversation_new_button).setOnClickListener(
				new OpenFeedbackListener(this));
		refreshViews();
		Utils.onActivityCreated(this);
	}

	/**
	 * Reloads the interactions; a closed ticket offers reopen and a new ticket instead of a reply.
	 */
	void refreshViews() {
		// changeCursor closes the previous cursor, so repeated refreshes don't leave old queries
		// open.
		adapter.changeCursor(database.queryInteractions(ticketId));
		// "5" is the one status value treated as closed. For example, "5" with ticketReopened
		// false hides the reply group and the end button and shows the closed group.
		boolean closed = "5".equals(status) && !ticketReopened;
		int replyVisibility = closed ? View.GONE : View.VISIBLE;
		findViewById(R.id.mobihelp_conversation_reply_group).setVisibility(replyVisibility);
		findViewById(R.id.mobihelp_conversation_end_button).setVisibility(replyVisibility);
		findViewById(R.id.mobihelp_conversation_closed_group).setVisibility(
				closed ? View.VISIBLE : View.GONE);
	}

	static void setTicketStatus(ConversationActivity activity, String status) {
		activity.status = status;
		// Updates both the field refreshViews reads and the stored row, so a later reread in
		// onEventReceived returns the same value.
		activity.database.setTicketStatus(activity.ticketId, status);
	}

	/**
	 * (Re)starts polling with the given span.
	 */
	static void startPolling(ConversationActivity activity, long span) {
		// The running timer is cancelled first, so a restart doesn't leave the old timer polling
		// alongside the new one.
		if (activity.timer != null) {
			activity.timer.cancel();
		}
		activity.timer = new ConversationTimer(activity, span, span, span);
		activity.timer.start();
	}

	boolean validateMessage() {
		// Whitespace-only text counts as empty and puts an error on the input instead of passing.
		if (messageInput.getText().toString().trim().isEmpty()) {
			messageInput.setError(getString(R.string.mobihelp_error_empty_message));
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 1 that carries a data Uri goes on; a cancelled
		// pick or one without a Uri is dropped.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Intent intent = new Intent(this, AttachmentHandlerActivity.class);
			intent.setData(data.getData());
			intent.putExtra("ticket_id", ticketId);
			startActivity(intent);
		}
	}

	@Override
	protected String[] getActions() {
		return new String[] { "com.ralrolor.mobihelp.actions.TicketListUpdatedAction" };
	}

	@Override
	protected void onEventReceived(Context context, Intent intent) {
		if (!ticketReopened) {
			// The status is reread only when the ticket hasn't been reopened here, so the stored
			// value doesn't override a local reopen.
			status = database.getTicketStatus(ticketId);
		}
		refreshViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshViews();
		// Each resume restarts polling at 14000 ms, so the backoff begins anew after the screen
		// returns.
		startPolling(this, 14000L);
	}

	@Override
	protected void onPause() {
		// There is no null check, because Android always calls onResume, which creates the timer,
		// before onPause.
		timer.cancel();
		super.onPause();
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
