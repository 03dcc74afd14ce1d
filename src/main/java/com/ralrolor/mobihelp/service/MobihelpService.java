/*
 * Runs each model that ServiceDispatcher puts in the "model" extra on the IntentService worker
 * thread, choosing the work by the model's type. Every helpdesk exchange goes through call, which
 * takes the domain, app credentials and uuid from UserSession, so the config must be stored before
 * any other call can succeed. Results land in UserSession and TicketDatabase, and a local
 * broadcast tells loaders to reload. Per intent only IOException is caught, and the failed work is
 * logged, not retried.
 */
package com.ralrolor.mobihelp.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.ralrolor.mobihelp.database.TicketDatabase;
import com.ralrolor.mobihelp.model.TicketRequest;
import com.ralrolor.mobihelp.service.model.AppConfig;
import com.ralrolor.mobihelp.service.model.CloseTicketRequest;
import com.ralrolor.mobihelp.service.model.DeleteAttachmentRequest;
import com.ralrolor.mobihelp.service.model.FeatureFlag;
import com.ralrolor.mobihelp.service.model.Feedback;
import com.ralrolor.mobihelp.service.model.Filter;
import com.ralrolor.mobihelp.service.model.MessageRequest;
import com.ralrolor.mobihelp.service.model.PageLimit;
import com.ralrolor.mobihelp.service.model.Solution;
import com.ralrolor.mobihelp.service.model.UserInfo;
import com.ralrolor.mobihelp.util.BreadcrumbManager;
import com.ralrolor.mobihelp.util.UserSession;
import com.ralrolor.mobihelp.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the work of each model ServiceDispatcher hands over, one at a time, against the helpdesk
 * at the configured domain, and broadcasts what changed.
 * <p>
 * Wire format: each call is a form-encoded POST to domain + "/mobihelp/" + name carrying app_id,
 * app_secret and uuid; the answer is plain text, one record a line, its fields URL-encoded and
 * separated by tabs.
 */
public class MobihelpService extends IntentService {

	static final String SOLUTIONS_UPDATED = "com.ralrolor.mobihelp.actions.SolutionsUpdatedAction";
	/**
	 * The same action TicketsLoader listens for, so every ticket change reloads the ticket list.
	 */
	static final String TICKETS_UPDATED = "com.ralrolor.mobihelp.actions.TicketListUpdatedAction";

	public MobihelpService() {
		super("MobihelpService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null or unrecognised model matches no branch, and nothing happens.
		Object model = intent.getParcelableExtra("model");
		UserSession session = new UserSession(this);
		try {
			if (model instanceof PageLimit) {
				clear(((PageLimit) model).getLimit(), session);
			} else if (model instanceof AppConfig) {
				AppConfig config = (AppConfig) model;
				// The domain and credentials go into the session before the "app" call below,
				// since call reads them from there.
				session.setApp(config.getDomain(), config.getAppId(), config.getAppSecret());
				// With the keys absent, optInt gives 0 and optString the null fallback.
				session.setRateInterval(config.getSettings().optInt("LAUNCH_COUNT_FOR_REVIEW"));
				session.setStoreUrl(config.getSettings().optString("APP_STORE_REVIEW_URL", null));
				storeStatus(session, call(this, "app", "settings", config.getSettings().toString()));
			} else if (model instanceof FeatureFlag) {
				try {
					storeStatus(session, call(this, "flags"));
					// The support screen's unread badge comes from the stored tickets.
					if (((FeatureFlag) model).getEnabled() && session.getUuid() != null) {
						syncTickets(session);
					}
				} finally {
					// In finally, so listeners reload even when the flags or ticket calls fail.
					broadcast(SOLUTIONS_UPDATED);
				}
			} else if (model instanceof UserInfo) {
				register(session, (UserInfo) model);
			} else if (model instanceof Filter) {
				fetch((Filter) model, session);
			} else if (model instanceof Feedback) {
				createTicket((Feedback) model, session);
			} else if (model instanceof MessageRequest) {
				MessageRequest message = (MessageRequest) model;
				// The first record's first field is the helpdesk id of the reply. The attachment
				// goes as its file name plus Base64 content, and both are left out when there is
				// no path.
				String[] answer = call(this, "reply", "ticket_id", message.getTicketId(), "body",
						message.getBody(), "attachment_name", name(message.getAttachmentPath()),
						"attachment", read(message.getAttachmentPath()))[0];
				// The interaction id names the local row, which now gets the remote id and drops
				// its sending mark.
				new TicketDatabase(this).markSynced(message.getInteractionId(), answer[0]);
				syncTickets(session);
			} else if (model instanceof CloseTicketRequest) {
				String ticketId = ((CloseTicketRequest) model).getTicketId();
				call(this, "close", "ticket_id", ticketId);
				// The local status changes only after the close call returned 200, since call
				// throws otherwise.
				new TicketDatabase(this).setTicketStatus(ticketId, "5");
				broadcast(TICKETS_UPDATED);
			} else if (model instanceof DeleteAttachmentRequest) {
				File file = new File(((DeleteAttachmentRequest) model).getAttachment().getPath());
				// Only Mobihelp's own copies are deleted.
				if (Utils.attachmentsDir(this).equals(file.getParentFile())) {
					file.delete();
				}
			}
		} catch (IOException e) {
			Log.w("MOBIHELP", "Helpdesk call failed for " + model, e);
		}
	}

	/**
	 * 201 clears the breadcrumbs, 202 the custom data, anything else the user's data.
	 */
	private void clear(int limit, UserSession session) {
		if (limit == 201) {
			BreadcrumbManager.getInstance(this).clearBreadCrumbs();
		} else if (limit == 202) {
			BreadcrumbManager.getInstance(this).clearCustomData();
		} else {
			// Any other limit clears the session user and empties the stored tickets, then the
			// ticket list reloads.
			session.clearUser();
			new TicketDatabase(this).clearTickets();
			broadcast(TICKETS_UPDATED);
		}
	}

	/**
	 * The helpdesk reports: account suspended, app deleted, support disabled, conversations
	 * disabled.
	 */
	private static void storeStatus(UserSession session, String[][] rows) {
		// Only the first record counts. Each field is true only for the text "true" in any case,
		// so "true\tfalse\tfalse\tfalse" sets only the first flag.
		String[] flags = rows[0];
		session.setStatus(Boolean.parseBoolean(flags[0]), Boolean.parseBoolean(flags[1]),
				Boolean.parseBoolean(flags[2]), Boolean.parseBoolean(flags[3]));
	}

	private void register(UserSession session, UserInfo user) throws IOException {
		// Registers once: with a uuid already stored the request is skipped, and on the first call
		// the uuid param is null and left out of the form.
		if (session.getUuid() == null) {
			session.setUuid(call(this, "user", "name", user.getName(), "email", user.getEmail(),
					"phone", user.getPhone(), "user_id", user.getUserId())[0][0]);
		}
	}

	private void fetch(Filter filter, UserSession session) throws IOException {
		// optString gives "" for a missing key, so an unknown or absent list does nothing.
		String list = filter.getExtras().optString("list");
		if (list.equals("solutions")) {
			List<ContentValues> folders = new ArrayList<ContentValues>();
			List<Solution> articles = new ArrayList<Solution>();
			for (String[] row : call(this, "solutions")) {
				// A row starting "folder" holds id, category and name; any other row is an article
				// with id, folder id, title and body.
				if (row[0].equals("folder")) {
					ContentValues folder = new ContentValues();
					folder.put("_id", Long.parseLong(row[1]));
					folder.put("category", row[2]);
					folder.put("name", row[3]);
					folders.add(folder);
				} else {
					Solution article = new Solution();
					article.setId(Long.parseLong(row[1]));
					article.setFolderId(Long.parseLong(row[2]));
					article.setTitle(row[3]);
					article.setBody(row[4]);
					articles.add(article);
				}
			}
			new TicketDatabase(this).saveSolutions(folders, articles);
			// The sync time is set only after the new rows are committed.
			session.setSolutionsSyncTime(System.currentTimeMillis());
			broadcast(SOLUTIONS_UPDATED);
		} else if (list.equals("interactions")) {
			String ticketId = filter.getExtras().optString("ticket_id");
			TicketDatabase database = new TicketDatabase(this);
			// A missing since goes out as an empty value, since optString returns "" and call
			// drops only nulls.
			for (String[] row : call(this, "interactions", "ticket_id", ticketId, "since",
					filter.getExtras().optString("since"))) {
				TicketRequest interaction = new TicketRequest();
				interaction.setTicketId(ticketId);
				interaction.setRemoteId(row[0]);
				interaction.setBody(row[1]);
				interaction.setCreatedAt(row[2]);
				interaction.setUserCreated(Boolean.parseBoolean(row[3]));
				interaction.setSynced(true);
				interaction.setInteractionType(interaction.isUserCreated() ? "2" : "1");
				// An empty fifth field, kept by the split limit in call, means no attachment.
				interaction.setAttachmentPath(row[4].isEmpty() ? null : row[4]);
				database.saveInteraction(interaction);
			}
			// Reading the conversation changes its unread count, and maybe its status.
			syncTickets(session);
		} else if (list.equals("tickets")) {
			syncTickets(session);
		}
	}

	/**
	 * Each record is id, description, created_at, status and unread. The unread total is summed
	 * from the database afterwards, so it also counts stored tickets absent from this answer, and
	 * this method only ever turns hasTickets on.
	 */
	private void syncTickets(UserSession session) throws IOException {
		TicketDatabase database = new TicketDatabase(this);
		String[][] tickets = call(this, "tickets");
		for (String[] row : tickets) {
			database.saveTicket(row[0], row[1], row[2], row[3], Integer.parseInt(row[4]));
		}
		if (tickets.length > 0) {
			session.setHasTickets(true);
		}
		session.setUnreadCount(database.getUnreadCount());
		broadcast(TICKETS_UPDATED);
	}

	private void createTicket(Feedback feedback, UserSession session) throws IOException {
		UserInfo user = new UserInfo();
		user.setName(feedback.getName());
		user.setEmail(feedback.getEmail());
		// Registering first means the ticket call carries the new uuid.
		register(session, user);
		BreadcrumbManager crumbs = BreadcrumbManager.getInstance(this);
		call(this, "ticket", "description", feedback.getDescription(), "name", feedback.getName(),
				"email", feedback.getEmail(), "breadcrumbs", crumbs.getBreadCrumbs().toString(),
				"custom_data", crumbs.getCustomData().toString(), "attachment_name",
				name(feedback.getAttachmentPath()), "attachment", read(feedback.getAttachmentPath()));
		syncTickets(session);
	}

	/**
	 * Asks the helpdesk for a registered user's unread count and stores it.
	 */
	public static void fetchUnreadCount(Context context) {
		// Makes a blocking HTTP request on the caller's thread and skips users with no uuid.
		UserSession session = new UserSession(context);
		if (session.getUuid() != null) {
			try {
				session.setUnreadCount(Integer.parseInt(call(context, "unread")[0][0]));
			} catch (IOException e) {
				Log.w("MOBIHELP", "Unread count not fetched", e);
			}
		}
	}

	private void broadcast(String action) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
	}

	private static String name(String path) {
		return path == null ? null : new File(path).getName();
	}

	private static String read(String path) throws IOException {
		if (path == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = new FileInputStream(path)) {
			// Reads the whole file into memory; NO_WRAP keeps line breaks out of the form value.
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
		}
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Posts the named call with the given name/value pairs (null values left out) and returns the
	 * answer's records.
	 */
	private static String[][] call(Context context, String name, String... params)
			throws IOException {
		UserSession session = new UserSession(context);
		// Without a domain no request is made, and the IOException ends up in the caller's catch.
		if (session.getDomain() == null) {
			throw new IOException("Mobihelp.init() has not configured the helpdesk");
		}
		StringBuilder form = new StringBuilder();
		String[] auth = { "app_id", session.getAppId(), "app_secret", session.getAppSecret(),
				"uuid", session.getUuid() };
		// Credentials come first, then params, and pairs with a null value are dropped. So app_id
		// "a", app_secret "s", no uuid and params ticket_id "7" give
		// app_id=a&app_secret=s&ticket_id=7.
		for (String[] pairs : new String[][] { auth, params }) {
			for (int i = 0; i < pairs.length; i += 2) {
				if (pairs[i + 1] != null) {
					form.append(form.length() == 0 ? "" : "&").append(pairs[i]).append('=')
							.append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
				}
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(session.getDomain()
				+ "/mobihelp/" + name).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
			// Any status but 200 is thrown as an IOException naming the call.
			if (connection.getResponseCode() != 200) {
				throw new IOException(name + ": HTTP " + connection.getResponseCode());
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
			}
			List<String[]> rows = new ArrayList<String[]>();
			for (String line : bytes.toString("UTF-8").split("\n")) {
				if (!line.isEmpty()) {
					// The -1 limit keeps trailing empty fields, so "9\tHi\t" splits into three
					// fields, not two.
					String[] fields = line.split("\t", -1);
					for (int i = 0; i < fields.length; i++) {
						fields[i] = URLDecoder.decode(fields[i], "UTF-8");
					}
					rows.add(fields);
				}
			}
			// An empty answer yields zero records.
			return rows.toArray(new String[0][]);
		} finally {
			// Disconnects even when writing, reading or the status check throws.
			connection.disconnect();
		}
	}
}
