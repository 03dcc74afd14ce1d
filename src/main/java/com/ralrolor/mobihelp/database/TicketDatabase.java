/*
 * Keeps a SQLite copy of tickets, their interactions, and the solution folders and articles, with
 * every instance opening the database through one shared static helper. A reply is first stored
 * with insertInteraction and later tied to its helpdesk id with markSynced. Interactions fetched
 * from the helpdesk are upserted by remote id, tickets are replaced row by row, and folders and
 * articles are replaced as a whole inside one transaction.
 */
package com.ralrolor.mobihelp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrolor.mobihelp.model.TicketRequest;
import com.ralrolor.mobihelp.service.model.Solution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local copy of the user's tickets and their interactions, and of the solution folders and
 * articles. Ticket status "2" is open, "5" closed.
 */
public class TicketDatabase {

	/**
	 * Shared across instances and guarded by the class lock; rebuilt when a different application
	 * context shows up.
	 */
	private static Helper helper;
	private final SQLiteDatabase db;

	public TicketDatabase(Context context) {
		Context app = context.getApplicationContext();
		synchronized (TicketDatabase.class) {
			if (helper == null || helper.app != app) {
				helper = new Helper(app);
			}
			// The check, the creation and the open all run under the class lock, so concurrent
			// constructors end up with one helper.
			db = helper.getWritableDatabase();
		}
	}

	/**
	 * Stores a new interaction and returns its local row id.
	 */
	public long insertInteraction(TicketRequest request) {
		// The returned _id, or -1 on failure, is the local id that markSynced later matches.
		return db.insert("interactions", null, values(request));
	}

	/**
	 * Stores an interaction fetched from the helpdesk, once per remote id.
	 */
	public void saveInteraction(TicketRequest request) {
		ContentValues values = values(request);
		// Rows are matched by remote_id, so an interaction seen before is overwritten. A new row
		// is inserted only when the update touches zero rows, so refetching never duplicates it.
		if (db.update("interactions", values, "remote_id = ?",
				new String[] { request.getRemoteId() }) == 0) {
			db.insert("interactions", null, values);
		}
	}

	/**
	 * localId is the row _id as a string; setting synced to 1 drops the " · sending" suffix that
	 * queryInteractions adds.
	 */
	public void markSynced(String localId, String remoteId) {
		ContentValues values = new ContentValues();
		values.put("remote_id", remoteId);
		values.put("synced", 1);
		db.update("interactions", values, "_id = ?", new String[] { localId });
	}

	private static ContentValues values(TicketRequest request) {
		ContentValues values = new ContentValues();
		values.put("ticket_id", request.getTicketId());
		values.put("remote_id", request.getRemoteId());
		values.put("body", request.getBody());
		values.put("created_at", request.getCreatedAt());
		values.put("user_created", request.isUserCreated() ? 1 : 0);
		values.put("local", request.isLocal() ? 1 : 0);
		values.put("synced", request.isSynced() ? 1 : 0);
		values.put("type", request.getInteractionType());
		values.put("attachment_path", request.getAttachmentPath());
		return values;
	}

	/**
	 * Rows of _id, body and info (who, when, and the attachment if any), in the order stored.
	 */
	public Cursor queryInteractions(String ticketId) {
		// A row with user_created 1, created_at "10:00", attachment_path "a.png" and synced 0
		// gives the info "You · 10:00 · a.png · sending". With a NULL path, ' · ' || NULL is NULL,
		// and IFNULL turns it into an empty string.
		return db.rawQuery("SELECT _id, body, (CASE user_created WHEN 1 THEN 'You' ELSE 'Support' END)"
				+ " || ' · ' || created_at || IFNULL(' · ' || attachment_path, '')"
				+ " || (CASE synced WHEN 0 THEN ' · sending' ELSE '' END) AS info"
				+ " FROM interactions WHERE ticket_id = ? ORDER BY _id",
				new String[] { ticketId });
	}

	public void saveTicket(String id, String description, String createdAt, String status,
			int unread) {
		ContentValues values = new ContentValues();
		// The helpdesk id becomes the INTEGER primary key, so a non-numeric id throws
		// NumberFormatException; CONFLICT_REPLACE then swaps out any stored row with the same id.
		values.put("_id", Long.parseLong(id));
		values.put("description", description);
		values.put("created_at", createdAt);
		values.put("status", status);
		values.put("unread", unread);
		db.insertWithOnConflict("tickets", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void setTicketStatus(String ticketId, String status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		db.update("tickets", values, "_id = ?", new String[] { ticketId });
	}

	public String getTicketStatus(String ticketId) {
		// MAX over no rows is NULL, so a ticket not stored yet reads as "2", open.
		return DatabaseUtils.stringForQuery(db,
				"SELECT IFNULL(MAX(status), '2') FROM tickets WHERE _id = ?",
				new String[] { ticketId });
	}

	/**
	 * Rows of _id, description, created_at, status and unread, newest first.
	 */
	public Cursor queryTickets() {
		// created_at is TEXT, so the sort is by string order.
		return db.rawQuery("SELECT _id, description, created_at, status, unread FROM tickets"
				+ " ORDER BY created_at DESC", null);
	}

	/**
	 * The body of each ticket's latest interaction.
	 */
	public Map<Long, String> getLastMessages() {
		Map<Long, String> messages = new HashMap<Long, String>();
		// Rows come in ascending _id, and each put replaces the earlier body for the same ticket,
		// so the highest _id wins: rows (7, "Hi") then (7, "Thanks") leave 7 → "Thanks".
		Cursor c = db.rawQuery("SELECT ticket_id, body FROM interactions ORDER BY _id",
				null);
		while (c.moveToNext()) {
			messages.put(c.getLong(0), c.getString(1));
		}
		c.close();
		return messages;
	}

	public int getUnreadCount() {
		// SUM over no rows is NULL, so IFNULL makes an empty table count 0.
		return (int) DatabaseUtils.longForQuery(db, "SELECT IFNULL(SUM(unread), 0) FROM tickets",
				null);
	}

	/**
	 * Replaces all folders (ContentValues of _id, category, name) and articles.
	 */
	public void saveSolutions(List<ContentValues> folders, List<Solution> articles) {
		// The deletes and inserts commit together. An exception before setTransactionSuccessful
		// makes endTransaction roll back, keeping the old folders and articles.
		db.beginTransaction();
		try {
			db.delete("folders", null, null);
			db.delete("articles", null, null);
			for (ContentValues folder : folders) {
				db.insert("folders", null, folder);
			}
			for (Solution article : articles) {
				ContentValues values = new ContentValues();
				values.put("_id", article.getId());
				values.put("folder_id", article.getFolderId());
				values.put("title", article.getTitle());
				values.put("body", article.getBody());
				db.insert("articles", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Folders ordered by category, so that each category's folders come together.
	 */
	public List<ContentValues> getFolders() {
		List<ContentValues> folders = new ArrayList<ContentValues>();
		Cursor c = db.rawQuery("SELECT _id, category, name FROM folders ORDER BY category, _id",
				null);
		while (c.moveToNext()) {
			ContentValues values = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, values);
			folders.add(values);
		}
		c.close();
		return folders;
	}

	public List<Solution> getArticles(String folderId) {
		return articles("folder_id = ?", folderId);
	}

	public List<Solution> searchArticles(String query) {
		// The query is wrapped in %, so it matches anywhere in title or body; any % or _ inside it
		// also act as LIKE wildcards.
		String like = "%" + query + "%";
		return articles("title LIKE ? OR body LIKE ?", like, like);
	}

	public Solution getArticle(String id) {
		List<Solution> articles = articles("_id = ?", id);
		return articles.isEmpty() ? null : articles.get(0);
	}

	private List<Solution> articles(String where, String... args) {
		List<Solution> articles = new ArrayList<Solution>();
		Cursor c = db.query("articles", new String[] { "_id", "folder_id", "title", "body" }, where,
				args, null, null, "_id");
		while (c.moveToNext()) {
			Solution article = new Solution();
			article.setId(c.getLong(0));
			article.setFolderId(c.getLong(1));
			article.setTitle(c.getString(2));
			article.setBody(c.getString(3));
			articles.add(article);
		}
		c.close();
		return articles;
	}

	/**
	 * Forgets the user's tickets and interactions.
	 */
	public void clearTickets() {
		db.delete("interactions", null, null);
		db.delete("tickets", null, null);
	}

	/**
	 * The app field lets the constructor tell whether the cached helper was built for the current
	 * application context.
	 */
	private static class Helper extends SQLiteOpenHelper {

		final Context app;

		Helper(Context app) {
			super(app, "mobihelp.db", null, 1);
			this.app = app;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE tickets (_id INTEGER PRIMARY KEY, description TEXT,"
					+ " created_at TEXT, status TEXT, unread INTEGER)");
			// AUTOINCREMENT keeps interaction ids from being reused, even after clearTickets
			// empties the table, so an old local id never points at a newer row.
			db.execSQL("CREATE TABLE interactions (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " ticket_id TEXT, remote_id TEXT, body TEXT, created_at TEXT,"
					+ " user_created INTEGER, local INTEGER, synced INTEGER, type TEXT,"
					+ " attachment_path TEXT)");
			db.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY, category TEXT, name TEXT)");
			db.execSQL("CREATE TABLE articles (_id INTEGER PRIMARY KEY, folder_id INTEGER,"
					+ " title TEXT, body TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
