package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;

/**
 * A plain stand-in for the game portal (a game's server and sign-in service), not the real one.
 * It keeps users (from a file of "nick password" lines), sessions, searches, games with their move
 * lists, notifications and each user's config in memory and answers HTTP with JSON. It only
 * stores and relays what the programs send.
 * Start: java stubs/portal/PortalStub.java <port> <usersfile>   (binds 127.0.0.1)
 */
public class PortalStub {

	final HttpServer http;
	final Map<String, String> users = new HashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	final Map<String, Map<String, Object>> searches = new LinkedHashMap<>();
	final Map<String, Map<String, Object>> games = new LinkedHashMap<>();
	final Map<String, List<Object>> notes = new HashMap<>();
	final Map<String, Object> configs = new HashMap<>();
	final Random random = new Random();
	int nextId = 1;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Portal stand-in on http://127.0.0.1:" + args[0] + "/");
	}

	public static PortalStub start(int port, String usersFile) throws IOException {
		return new PortalStub(port, usersFile);
	}

	PortalStub(int port, String usersFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(usersFile), StandardCharsets.UTF_8)) {
			String[] p = line.trim().split("\\s+");
			if (p.length == 2)
				users.put(p[0], p[1]);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		Object answer;
		synchronized (this) {
			try {
				answer = answer(ex.getRequestURI().getPath().replaceAll("^/+|/+$", ""), p);
			} catch (RuntimeException e) {
				answer = error("Bad request: " + e.getMessage());
			}
		}
		byte[] b = write(answer, new StringBuilder()).toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> error(String text) {
		return map("error", text);
	}

	void notify(String nick, Map<String, Object> n) {
		notes.computeIfAbsent(nick, k -> new ArrayList<>()).add(n);
	}

	static List<Object> page(List<Object> all, Map<String, String> p) {
		int from = Math.max(0, Math.min(all.size(), Integer.parseInt(p.getOrDefault("from", "0"))));
		int count = Integer.parseInt(p.getOrDefault("count", "100"));
		return all.subList(from, Math.min(all.size(), from + Math.max(0, count)));
	}

	@SuppressWarnings("unchecked")
	Object answer(String path, Map<String, String> p) {
		if (path.equals("login")) {
			String nick = p.get("nick");
			if (nick == null || !p.getOrDefault("pwd", "").equals(users.get(nick)))
				return error("Wrong nickname or password.");
			String token = UUID.randomUUID().toString();
			sessions.put(token, nick);
			return map("token", token, "nick", nick);
		}
		String me = sessions.get(p.getOrDefault("token", ""));
		if (me == null)
			return error("Not logged in.");
		switch (path) {
		case "logout":
			sessions.remove(p.get("token"));
			return map("ok", true);
		case "players":
			return map("players", new ArrayList<Object>(new TreeSet<>(sessions.values())));
		case "search/create": {
			int count = Integer.parseInt(p.getOrDefault("count", "2"));
			String invite = p.getOrDefault("invite", "");
			if (count < 2 || count > 6)
				return error("2 to 6 players.");
			if (!invite.isEmpty() && !users.containsKey(invite))
				return error("Unknown player " + invite + ".");
			String id = "s" + nextId++;
			List<Object> players = new ArrayList<>();
			players.add(me);
			searches.put(id, map("id", id, "owner", me, "game", p.getOrDefault("game", ""),
					"spielId", p.getOrDefault("spielId", ""), "options", p.getOrDefault("options", ""),
					"count", count, "invite", invite, "players", players));
			if (!invite.isEmpty())
				notify(invite, map("type", 1000, "spielId", p.getOrDefault("spielId", ""), "searchId", id,
						"searcher", me, "searched", invite));
			return map("id", id);
		}
		case "searches": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> s : searches.values())
				if (p.getOrDefault("game", "").isEmpty() || p.get("game").equals(s.get("game")))
					l.add(s);
			return map("searches", page(l, p), "total", l.size());
		}
		case "search/join": {
			Map<String, Object> s = searches.get(p.get("id"));
			if (s == null)
				return error("This search is gone.");
			List<Object> players = (List<Object>) s.get("players");
			if (players.contains(me))
				return error("You are already in this search.");
			players.add(me);
			if (players.size() < (Integer) s.get("count"))
				return map("ok", true);
			searches.remove(s.get("id"));
			String id = "g" + nextId++;
			games.put(id, map("id", id, "game", s.get("game"), "spielId", s.get("spielId"),
					"options", s.get("options"), "players", players, "seed", random.nextLong() & 0xffffffffffffL,
					"next", 0, "done", new ArrayList<Object>(), "moves", new ArrayList<Object>()));
			if (!players.get(0).equals(me))
				notify((String) players.get(0), map("type", 1002, "spielId", s.get("spielId"), "gameId", id));
			return map("ok", true, "gameId", id);
		}
		case "search/delete": {
			Map<String, Object> s = searches.get(p.get("id"));
			if (s == null)
				return error("This search is gone.");
			if (!me.equals(s.get("owner")) && !me.equals(s.get("invite")))
				return error("Not your search.");
			searches.remove(s.get("id"));
			return map("ok", true);
		}
		case "games": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> g : games.values())
				if (((List<Object>) g.get("players")).contains(me) && !((List<Object>) g.get("done")).contains(me)) {
					Map<String, Object> c = new LinkedHashMap<>(g);
					c.put("moves", ((List<Object>) g.get("moves")).size());
					l.add(c);
				}
			return map("games", page(l, p), "total", l.size());
		}
		case "game": {
			Map<String, Object> g = games.get(p.get("id"));
			if (g == null || !((List<Object>) g.get("players")).contains(me))
				return error("No such game.");
			return g;
		}
		case "move": {
			Map<String, Object> g = games.get(p.get("id"));
			if (g == null || !((List<Object>) g.get("players")).contains(me))
				return error("No such game.");
			List<Object> moves = (List<Object>) g.get("moves");
			List<Object> players = (List<Object>) g.get("players");
			moves.add(map("seat", Integer.parseInt(p.get("seat")), "move", p.getOrDefault("move", "")));
			int next = Integer.parseInt(p.getOrDefault("next", "-1"));
			if (next >= 0 && next < players.size()) {
				g.put("next", next);
				if (!players.get(next).equals(me))
					notify((String) players.get(next), map("type", 1002, "spielId", g.get("spielId"), "gameId", g.get("id")));
			}
			return map("ok", true, "index", moves.size() - 1);
		}
		case "game/done": {
			Map<String, Object> g = games.get(p.get("id"));
			if (g == null || !((List<Object>) g.get("players")).contains(me))
				return error("No such game.");
			((List<Object>) g.get("done")).add(me);
			return map("ok", true);
		}
		case "message": {
			String to = p.getOrDefault("to", "");
			if (!users.containsKey(to))
				return error("Unknown player " + to + ".");
			Map<String, Object> n = map("type", 1001, "spielId", p.getOrDefault("spielId", ""), "message",
					p.getOrDefault("message", ""), "searcher", me);
			if (p.containsKey("gameId"))
				n.put("gameId", p.get("gameId"));
			notify(to, n);
			return map("ok", true);
		}
		case "notifications": {
			List<Object> l = notes.remove(me);
			return map("notifications", l == null ? new ArrayList<Object>() : l);
		}
		case "config":
			if (p.containsKey("config"))
				configs.put(me, new Reader(p.get("config")).value());
			return map("config", configs.getOrDefault(me, new LinkedHashMap<String, Object>()));
		default:
			return error("Unknown call " + path + ".");
		}
	}

	@SuppressWarnings("unchecked")
	static StringBuilder write(Object o, StringBuilder sb) {
		if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				write(e.getKey(), sb.append(sep)).append(':');
				write(e.getValue(), sb);
				sep = ",";
			}
			return sb.append('}');
		}
		if (o instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object e : (List<Object>) o) {
				write(e, sb.append(sep));
				sep = ",";
			}
			return sb.append(']');
		}
		if (o == null || o instanceof Number || o instanceof Boolean)
			return sb.append(o);
		sb.append('"');
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 32)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"');
	}

	/** Reads one JSON value into Map, List, String, Long, Double, Boolean or null. */
	static class Reader {
		final String s;
		int i;

		Reader(String s) {
			this.s = s;
		}

		char peek() {
			while (Character.isWhitespace(s.charAt(i)))
				i++;
			return s.charAt(i);
		}

		Object value() {
			char c = peek();
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				while (peek() != '}') {
					String k = (String) value();
					peek();
					i++;
					m.put(k, value());
					if (peek() == ',')
						i++;
				}
				i++;
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				while (peek() != ']') {
					l.add(value());
					if (peek() == ',')
						i++;
				}
				i++;
				return l;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char d = s.charAt(i);
					if (d == '\\') {
						d = s.charAt(++i);
						if (d == 'u') {
							d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else if (d == 'n')
							d = '\n';
						else if (d == 't')
							d = '\t';
						else if (d == 'r')
							d = '\r';
						else if (d == 'b')
							d = '\b';
						else if (d == 'f')
							d = '\f';
					}
					sb.append(d);
				}
				i++;
				return sb.toString();
			}
			int st = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String w = s.substring(st, i);
			if (w.equals("true") || w.equals("false"))
				return Boolean.valueOf(w);
			if (w.equals("null"))
				return null;
			return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
		}
	}
}
