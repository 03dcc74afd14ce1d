// Stand-in for the support library's helpdesk, a hosted service that can't be had here: keeps apps' status,
// users, tickets, replies and solution articles in memory and answers MobihelpService's calls on loopback.
package stubs.helpdesk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Calls are form-encoded POSTs to /mobihelp/NAME with app_id, app_secret and the user's uuid;
 * answers are one record a line, fields URL-encoded and tab-separated. The agent's side is the
 * public methods: articles, replies, and the app's status flags.
 */
public class Helpdesk {

    public static class Message {
        public final long id;
        public final String body, createdAt, attachmentName;
        public final boolean fromUser;
        public final byte[] attachment;

        Message(long id, String body, boolean fromUser, String attachmentName, byte[] attachment) {
            this.id = id;
            this.body = body;
            this.fromUser = fromUser;
            this.attachmentName = attachmentName;
            this.attachment = attachment;
            this.createdAt = now();
        }
    }

    public static class Ticket {
        public final long id;
        public final String uuid, description, name, email, breadcrumbs, customData, createdAt;
        public final List<Message> messages = new ArrayList<>();
        public String status = "2";
        public int unread;

        Ticket(long id, Map<String, String> form) {
            this.id = id;
            uuid = form.get("uuid");
            description = form.get("description");
            name = form.get("name");
            email = form.get("email");
            breadcrumbs = form.get("breadcrumbs");
            customData = form.get("custom_data");
            createdAt = now();
        }
    }

    public volatile boolean accountSuspended, appDeleted, supportDisabled, conversationsDisabled;
    /** The settings the app registered with, and the users by uuid (name, email). */
    public volatile String settings;
    public final Map<String, String[]> users = new HashMap<>();
    public final Map<Long, Ticket> tickets = new LinkedHashMap<>();

    private final String appId, appSecret;
    private final HttpServer server;
    private final List<String[]> folders = new ArrayList<>(), articles = new ArrayList<>();
    private long nextId = 1;

    public Helpdesk(String appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mobihelp/", this::handle);
        server.start();
    }

    /** The domain to give MobihelpConfig. */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized long addFolder(String category, String name) {
        long id = nextId++;
        folders.add(new String[] {"folder", "" + id, category, name});
        return id;
    }

    public synchronized long addArticle(long folderId, String title, String html) {
        long id = nextId++;
        articles.add(new String[] {"article", "" + id, "" + folderId, title, html});
        return id;
    }

    /** An agent's answer on a ticket, unread until the user fetches the conversation. */
    public synchronized void reply(long ticketId, String body) {
        Ticket ticket = tickets.get(ticketId);
        ticket.messages.add(new Message(nextId++, body, false, null, null));
        ticket.unread++;
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String name = exchange.getRequestURI().getPath().substring("/mobihelp/".length());
        List<Object[]> rows = new ArrayList<>();
        int code = 200;
        String uuid = form.get("uuid");
        Ticket ticket = form.containsKey("ticket_id") ? tickets.get(Long.parseLong(form.get("ticket_id"))) : null;
        if (!appId.equals(form.get("app_id")) || !appSecret.equals(form.get("app_secret"))) {
            code = 401;
        } else if (name.equals("app") || name.equals("flags")) {
            if (name.equals("app")) {
                settings = form.get("settings");
            }
            rows.add(new Object[] {accountSuspended, appDeleted, supportDisabled, conversationsDisabled});
        } else if (name.equals("user")) {
            String id = UUID.randomUUID().toString();
            users.put(id, new String[] {form.get("name"), form.get("email")});
            rows.add(new Object[] {id});
        } else if (name.equals("solutions")) {
            rows.addAll(folders);
            rows.addAll(articles);
        } else if (!users.containsKey(uuid) || (form.containsKey("ticket_id") && (ticket == null || !ticket.uuid.equals(uuid)))) {
            code = 404;
        } else if (name.equals("ticket")) {
            ticket = new Ticket(nextId++, form);
            tickets.put(ticket.id, ticket);
            ticket.messages.add(message(ticket.description, form));
            rows.add(new Object[] {ticket.id});
        } else if (name.equals("reply")) {
            Message message = message(form.get("body"), form);
            ticket.messages.add(message);
            ticket.status = "2";
            rows.add(new Object[] {message.id, message.createdAt});
        } else if (name.equals("close")) {
            ticket.status = "5";
        } else if (name.equals("interactions")) {
            ticket.unread = 0;
            for (Message m : ticket.messages) {
                rows.add(new Object[] {m.id, m.body, m.createdAt, m.fromUser, m.attachmentName == null ? "" : m.attachmentName});
            }
        } else if (name.equals("tickets") || name.equals("unread")) {
            int unread = 0;
            for (Ticket t : tickets.values()) {
                if (t.uuid.equals(uuid)) {
                    unread += t.unread;
                    if (name.equals("tickets")) {
                        rows.add(new Object[] {t.id, t.description, t.createdAt, t.status, t.unread});
                    }
                }
            }
            if (name.equals("unread")) {
                rows.add(new Object[] {unread});
            }
        } else {
            code = 404;
        }
        StringBuilder answer = new StringBuilder();
        for (Object[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                answer.append(i == 0 ? "" : "\t").append(URLEncoder.encode(String.valueOf(row[i]), StandardCharsets.UTF_8));
            }
            answer.append('\n');
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Message message(String body, Map<String, String> form) {
        String attachment = form.get("attachment");
        return new Message(nextId++, body, true, form.get("attachment_name"),
                attachment == null ? null : Base64.getDecoder().decode(attachment));
    }

    /** Runs a helpdesk for the given app id and secret until the process ends. */
    public static void main(String[] args) throws IOException {
        System.out.println(new Helpdesk(args[0], args[1]).url());
    }
}
