/*
 * Opens the conversation for a tapped ticket row, passing the row id and the cursor's columns 1
 * and 2. The list's items must be Cursors, which getItemAtPosition returns already moved to that
 * row.
 */
package com.ralrolor.mobihelp.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class TicketItemClickListener implements AdapterView.OnItemClickListener {
    final TicketListActivity activity;

    TicketItemClickListener(TicketListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        activity.openConversation(id, cursor.getString(1), cursor.getString(2));
    }
}
