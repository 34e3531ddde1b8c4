/*
 * JSON keys read from login and registration reply bodies.
 */
package cn.welroto.mazi.APIs;

public class StandardKeys {

	public static final String SESSION_TOKEN = "session_token";

	public static final String ID = "id";

}
