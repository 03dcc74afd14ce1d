/*
 * Lists the user's tickets from loader 1 through a cursor adapter. The loader is restarted on
 * every resume so that returning from a conversation shows current data. When support is disabled,
 * onCreate shows a dialog and finishes before building any views. When the session has no tickets,
 * it opens the feedback form but still builds the list below it. Each load switches between the
 * list and the empty view, hands TicketsLoader metadata to the adapter, and swaps in the new
 * cursor. Tapping a ticket opens ConversationActivity with its id, description and time.
 */
package com.ralrolor.mobihelp.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.adapter.TicketsAdapter;
import com.ralrolor.mobihelp.loader.TicketsLoader;
import com.ralrolor.mobihelp.util.UserSession;
import com.ralrolor.mobihelp.util.Utils;

/**
 * An activity representing a list of tickets.
 */
public class TicketListActivity extends BaseActionBarActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private TicketsAdapter ticketsAdapter;
	private UserSession userSession;

	private void setListVisibility(int visibility) {
		if (getListView() != null) {
			getListView().setVisibility(visibility);
		}
	}

	/**
	 * Exactly one of the list and the empty view is visible after this call; views that are
	 * missing are skipped.
	 */
	private void updateVisibility(boolean hasItems) {
		if (hasItems) {
			setListVisibility(View.VISIBLE);
			setEmptyVisibility(View.GONE);
		} else {
			setListVisibility(View.GONE);
			setEmptyVisibility(View.VISIBLE);
		}
	}

	private void setEmptyVisibility(int visibility) {
		if (getEmptyView() != null) {
			getEmptyView().setVisibility(visibility);
		}
	}

    /**
     * Used both by the contact menu item and when there are no tickets yet.
     */
    final void openFeedback() {
        Intent intent = new Intent(this, FeedbackActivity.class);
		startActivity(intent);
	}

	private ListView listView;
	private View emptyView;

	protected ListView getListView() {
		if (listView == null) {
			listView = (ListView) findViewById(R.id.list);
		}

		return listView;
	}

    /**
     * Passes the id as a string; the extra keys must match what ConversationActivity reads.
     */
    public void openConversation(long ticketId, String ticketDesc, String time) {
        Intent i = new Intent(this, ConversationActivity.class);
        i.putExtra("ticket_id", Long.toString(ticketId));
        i.putExtra("ticket_desc", ticketDesc);
        i.putExtra("tickt_time", time);
        startActivity(i);
    }

	public void onTicketsLoaded(Loader<Cursor> loader, Cursor data) {

		// A null cursor leaves visibility as it was; zero rows shows the empty view.
		if (data != null) {
			if (data.getCount() == 0) {
				updateVisibility(false);
			} else {
				updateVisibility(true);
			}
		}
		// Metadata is passed on only when the loader is a TicketsLoader, which is the only kind
		// onCreateLoader makes.
		if (ticketsAdapter != null
				&& loader instanceof TicketsLoader) {
			ticketsAdapter.setMetadata(((TicketsLoader) loader).getMetadata());
		}
		ticketsAdapter.swapCursor(data);
	}

	protected View getEmptyView() {
		if (emptyView == null) {
			emptyView = findViewById(R.id.empty);
		}

		return emptyView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userSession = new UserSession(this);

		// finish() and return come before setContentView, so nothing below runs for a
		// support-disabled session.
		if (userSession.isSupportDisabled()) {
			Utils.showSupportDisabledDialog(this);
			finish();
			return;
		}

		// FeedbackActivity opens on top, but setup continues, so this list sits beneath it in the
		// back stack.
		if (!userSession.hasTickets()) {
			openFeedback();
		}
		setContentView(R.layout.mobihelp_activity_ticket_list);

		Utils.setActivityTitle(this, R.string.mobihelp_activity_title_tickets_list);
		Utils.setupActionBar(this);

		ticketsAdapter = new TicketsAdapter(this, null, 0, null);

		// Null checks cover a layout that lacks the list or the empty id.
		if (getListView() != null) {
			getListView().setAdapter(ticketsAdapter);
			getListView().setOnItemClickListener(
					itemClickListener);
		}
		if (getEmptyView() != null) {
			getEmptyView().setVisibility(View.GONE);
			getEmptyView().setOnClickListener(clickListener);
		}

		Utils.onActivityCreated(this);
		Utils.syncTickets(getApplicationContext());
	}

	/**
	 * One TicketsLoader serves every loader id; the id and args are ignored.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		return new TicketsLoader(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mobihelp_ticket_list, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Field initializers run at construction, before onCreate, so both listeners already exist
	 * when onCreate attaches them, even though they are declared further down.
	 */
	AdapterView.OnItemClickListener itemClickListener = new TicketItemClickListener(this);

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		onTicketsLoaded(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The adapter drops its cursor so it no longer reads from data the loader is about to
		// release.
		if (ticketsAdapter != null) {
			ticketsAdapter.swapCursor(null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
        if (id == android.R.id.home) {
            if (NavUtils.getParentActivityName(this) != null) {
                NavUtils.navigateUpFromSameTask(this);
            } else {
                super.onBackPressed();
            }
        } else if (id == R.id.mobihelp_menu_item_contact_us) {
            openFeedback();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// restartLoader, unlike initLoader, discards earlier results and queries again on each
		// resume.
		getSupportLoaderManager().restartLoader(1, null,
				this);

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Attached to the empty view in onCreate.
	 */
	View.OnClickListener clickListener = new EmptyViewClickListener(this);
}
