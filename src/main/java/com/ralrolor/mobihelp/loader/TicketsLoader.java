package com.ralrolor.mobihelp.loader;

import android.content.Context;
import android.database.Cursor;

import com.ralrolor.mobihelp.database.TicketDatabase;

import java.util.Map;

/**
 * Loads the stored tickets, and as metadata the latest message of each; loads again when the
 * ticket list is updated.
 */
public class TicketsLoader extends BroadcastLoader<Cursor> {

	private Map<Long, String> metadata;

	public TicketsLoader(Context context) {
		super(context, "com.ralrolor.mobihelp.actions.TicketListUpdatedAction");
	}

	@Override
	public Cursor loadInBackground() {
		TicketDatabase database = new TicketDatabase(getContext());
		metadata = database.getLastMessages();
		Cursor cursor = database.queryTickets();
		cursor.getCount();
		return cursor;
	}

	public Map<Long, String> getMetadata() {
		return metadata;
	}
}
