/*
 * Binds each row of the ticket cursor into a two-line list item: the first line shows the
 * description, and the second joins the ticket's latest message, its time, an unread notice and a
 * closed notice. Latest messages come from a map keyed by ticket _id, which setMetadata can swap
 * when a new load arrives. A null map just leaves that part out.
 */
package com.ralrolor.mobihelp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.Map;

/**
 * Ticket rows: the description, then the latest message (metadata), the time, the unread count
 * and whether the ticket is closed.
 */
public class TicketsAdapter extends CursorAdapter {

	private Map<Long, String> metadata;

	public TicketsAdapter(Context context, Cursor cursor, int flags, Map<Long, String> metadata) {
		super(context, cursor, flags);
		this.metadata = metadata;
	}

	public void setMetadata(Map<Long, String> metadata) {
		this.metadata = metadata;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent,
				false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(1));
		// Columns follow queryTickets: 0 _id, 1 description, 2 created_at, 3 status, 4 unread.
		String last = metadata == null ? null : metadata.get(cursor.getLong(0));
		// With last message "Thanks", 3 unread and status "5", the second line reads "Thanks", a
		// newline, then created_at · the unread text · the closed text.
		StringBuilder info = new StringBuilder(last == null ? "" : last + "\n");
		info.append(cursor.getString(2));
		if (cursor.getInt(4) > 0) {
			info.append(" · ").append(context.getString(
					com.ralrolor.mobihelp.R.string.mobihelp_unread_replies, cursor.getInt(4)));
		}
		if ("5".equals(cursor.getString(3))) {
			info.append(" · ").append(context.getString(com.ralrolor.mobihelp.R.string.mobihelp_ticket_closed));
		}
		((TextView) view.findViewById(android.R.id.text2)).setText(info);
	}
}
