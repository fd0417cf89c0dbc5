package de.nornelin.server;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A session at the game portal (kept in MUser.async): the portal nick and the session token.
 */
public class Async implements Serializable {
	private static final long serialVersionUID = 1L;
	public String nick, token;

	public Async(String nick, String token) {
		this.nick = nick;
		this.token = token;
	}

	/** "" when the portal accepts nick and password, else the portal's (or the connection's) error text. */
	public static String isRegisteredUserOnline(String nick, String pwd, int x) {
		JSONObject o = BSWWeb.call("login", "nick", nick, "pwd", pwd);
		if (!o.has("token"))
			return o.optString("error", "?");
		BSWWeb.call("logout", "token", o.getString("token"));
		return "";
	}
}
