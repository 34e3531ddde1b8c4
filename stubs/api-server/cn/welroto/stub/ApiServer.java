/*
 * Stand-in for the project's own API server (the one APIs/APILibs.connect() talks to), for tests
 * and local runs only; it is not part of the app. It listens on loopback (127.0.0.1) only and keeps
 * users, sessions and feedback in memory, so everything is gone when it stops.
 *
 * Protocol, as the app's APILibs speaks it: one request per call to the api path (any HTTP verb;
 * the app sends bodiless calls as GET), request headers `method`, `api-ver`, and once logged in
 * `id`, `session-token`, `serial-token`; JSON body. Every reply is 200 with headers `errno`
 * (0 = success), `api-ver: 1.0`, `serial-token` (of the caller's session, when it has one) and a
 * JSON body; a failure has errno 1 and `errinfo`.
 * Members: hello, reg, login, logout, upd_cinfo, feedback; any other method fails.
 *
 * In tests:  ApiServer server = ApiServer.start(0);
 *            Secure.getSecure().setApi_path(server.url());   // ... server.stop();
 * By hand:   java -cp <classes>:<org.json jar> cn.welroto.stub.ApiServer [port]   (default 8765)
 */
package cn.welroto.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	public static final String PATH = "/api.php";
	private static final String API_VER = "1.0";

	private static class User {
		int id;
		String name = "";
		String email = "";
		String phone_no = "";
		String pwd = "";
	}

	private static class Session {
		User user;
		String serial;
	}

	private static class Reply {
		int errno = 0;
		String errinfo;
		String serial;
		String body = "{}";
	}

	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();
	private final List<User> users = new ArrayList<>();
	private final Map<String, Session> sessions = new HashMap<>();	// by session token
	private final List<JSONObject> feedback = new ArrayList<>();
	private int lastId = 0;

	private ApiServer( HttpServer http ) {
		this.http = http;
	}

	/** Binds 127.0.0.1:port (0 = a free port) and starts serving. */
	public static ApiServer start( int port ) throws IOException {
		HttpServer http = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
		ApiServer server = new ApiServer( http );
		http.createContext( "/", server::handle );
		http.start();
		return server;
	}

	public static void main( String[] args ) throws IOException {
		int port = args.length > 0 ? Integer.parseInt( args[0] ) : 8765;
		ApiServer server = start( port );
		System.out.println( "API server stand-in listening on " + server.url() );
	}

	/** The full api path to hand to Secure.getSecure().setApi_path(). */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
	}

	public void stop() {
		http.stop( 0 );
	}

	// -- for tests --

	/** Every feedback body received so far ({"email", "msg"}), oldest first. */
	public synchronized List<JSONObject> feedback() {
		return new ArrayList<>( feedback );
	}

	/** The current password of the user with this name, or null if there is none. */
	public synchronized String passwordOf( String name ) {
		for ( User user : users ) {
			if ( user.name.equals( name ) ) return user.pwd;
		}
		return null;
	}

	/** Creates a user as reg does, without a session; returns its id, or 0 if the name is taken. */
	public synchronized int addUser( String name, String pwd ) {
		if ( "".equals( name ) || findUser( name ) != null ) return 0;
		User user = new User();
		user.id = ++lastId;
		user.name = name;
		user.pwd = pwd;
		users.add( user );
		return user.id;
	}

	// -- serving --

	private synchronized void handle( HttpExchange ex ) throws IOException {
		Reply reply;
		try {
			reply = call( ex );
		} catch ( JSONException e ) {
			reply = fail( "Malformed JSON: " + e.getMessage() );
		}

		byte[] bytes = reply.body.getBytes( StandardCharsets.UTF_8 );
		ex.getResponseHeaders().set( "Content-Type", "application/json;charset=UTF-8" );
		ex.getResponseHeaders().set( "errno", String.valueOf( reply.errno ) );
		ex.getResponseHeaders().set( "api-ver", API_VER );
		if ( reply.errinfo != null ) ex.getResponseHeaders().set( "errinfo", reply.errinfo );
		if ( reply.serial != null ) ex.getResponseHeaders().set( "serial-token", reply.serial );
		ex.sendResponseHeaders( 200, bytes.length );
		try ( OutputStream out = ex.getResponseBody() ) {
			out.write( bytes );
		}
		ex.close();
	}

	private Reply call( HttpExchange ex ) throws IOException, JSONException {
		String method = ex.getRequestHeaders().getFirst( "method" );
		String text = new String( ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 ).trim();
		JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject( text );

		// A caller claims a session by sending its token; it is live only if id and serial match too.
		String token = ex.getRequestHeaders().getFirst( "session-token" );
		Session session = null;
		if ( token != null ) {
			Session known = sessions.get( token );
			if ( known != null
					&& String.valueOf( known.user.id ).equals( ex.getRequestHeaders().getFirst( "id" ) )
					&& known.serial.equals( ex.getRequestHeaders().getFirst( "serial-token" ) ) ) {
				session = known;
			}
		}

		if ( method == null ) return fail( "No method given" );
		switch ( method ) {
			case "hello":
				if ( token != null && session == null ) return fail( "Unknown session" );
				return ok( session );
			case "reg":
				return reg( body );
			case "login":
				return login( body );
			case "logout":
				if ( session == null ) return fail( "Not logged in" );
				sessions.remove( token );
				return ok( null );
			case "upd_cinfo":
				if ( session == null ) return fail( "Not logged in" );
				return updCoreInfo( session, body );
			case "feedback":
				feedback.add( body );
				return ok( session );
			default:
				return fail( "Unknown method: " + method );
		}
	}

	private Reply reg( JSONObject body ) throws JSONException {
		String name = body.optString( "name" );
		String pwd = body.optString( "pwd" );
		if ( "".equals( name ) || "".equals( pwd ) ) return fail( "name and pwd are needed" );
		int id = addUser( name, pwd );
		if ( id == 0 ) return fail( "Name taken" );
		return newSession( findUser( name ) );
	}

	private Reply login( JSONObject body ) throws JSONException {
		User user = findUser( body.optString( "login_id" ) );
		if ( user == null || !user.pwd.equals( body.optString( "pwd" ) ) ) {
			return fail( "Wrong login_id or pwd" );
		}
		return newSession( user );
	}

	// The app's password change sends the new password as both pwd and new_pwd, so pwd is not
	// checked against the old one; new_pwd becomes the password.
	private Reply updCoreInfo( Session session, JSONObject body ) {
		User user = session.user;
		String[] keys = { "name", "email", "phone_no" };
		for ( String key : keys ) {
			if ( body.has( key ) ) {
				User other = findUser( body.optString( key ) );
				if ( other != null && other != user ) return fail( key + " taken" );
			}
		}
		if ( body.has( "name" ) ) user.name = body.optString( "name" );
		if ( body.has( "email" ) ) user.email = body.optString( "email" );
		if ( body.has( "phone_no" ) ) user.phone_no = body.optString( "phone_no" );
		if ( body.has( "new_pwd" ) ) user.pwd = body.optString( "new_pwd" );
		return ok( session );
	}

	// -- helpers --

	/** The user whose name, e-mail or phone number is loginId. */
	private User findUser( String loginId ) {
		if ( loginId == null || "".equals( loginId ) ) return null;
		for ( User user : users ) {
			if ( loginId.equals( user.name ) || loginId.equals( user.email ) || loginId.equals( user.phone_no ) ) {
				return user;
			}
		}
		return null;
	}

	private Reply newSession( User user ) throws JSONException {
		Session session = new Session();
		session.user = user;
		session.serial = newToken();
		String token = newToken();
		sessions.put( token, session );

		JSONObject json = new JSONObject();
		json.put( "id", user.id );
		json.put( "session_token", token );
		Reply reply = ok( session );
		reply.body = json.toString();
		return reply;
	}

	private Reply ok( Session session ) {
		Reply reply = new Reply();
		if ( session != null ) reply.serial = session.serial;
		return reply;
	}

	private static Reply fail( String errinfo ) {
		Reply reply = new Reply();
		reply.errno = 1;
		reply.errinfo = errinfo;
		return reply;
	}

	private String newToken() {
		byte[] bytes = new byte[16];
		random.nextBytes( bytes );
		StringBuilder sb = new StringBuilder();
		for ( byte b : bytes ) sb.append( String.format( "%02x", b ) );
		return sb.toString();
	}
}
