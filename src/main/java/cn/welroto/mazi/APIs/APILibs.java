/*
 * Performs the HTTP exchange and routes its result. doPost runs on a worker thread. connect sends
 * one POST that carries the method name, and any stored credentials, in its headers. It returns
 * the body only when the status, errno and api-ver headers all check out, and it updates the
 * shared Secure state along the way. doPost then either forwards the raw body to the handler or,
 * for login and registration, first parses it to store the user id and session token.
 */
package cn.welroto.mazi.APIs;

import android.util.Log;

import cn.welroto.mazi.Utils.BugsUtil;
import cn.welroto.mazi.Utils.FileUtil;
import cn.welroto.mazi.Utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class APILibs {

	public static String charset = "UTF-8";
	/**
	 * The shared credential singleton, fetched once when this class loads; connect reads and
	 * updates it on every request.
	 */
	public static Secure secure = Secure.getSecure();

	public static void doPost( APIHandler handler , String method , JSONObject json ){
		String response;
		try {
			// Any IOException during the exchange is reported to the caller as "Connection
			// Failed!".
			response = connect( method , json );
		}catch(IOException e){
			e.printStackTrace();
			handler.onError( method , "Connection Failed!" );
			BugsUtil.fnLogBug( "APILibs.doPost()-> Connection Failed!" );
			return;
		}

		// connect returns null for a non-200 status or for a rejected errno or api-ver, and all of
		// these are reported as "Response Error!".
		if( response == null ){
			handler.onError( method , "Response Error!" );
			BugsUtil.fnLogBug( "APILibs.doPost()-> Response Error!" );
			return;
		}

        // The method string decides how the body is handled; most calls pass it to the callback
        // untouched.
        switch ( method ) {
            case Methods.HELLO:
			handler.onResponse(method , response);
			break;
            case Methods.LOGIN:
			login( handler , response );
			break;

            case Methods.REG:
			reg( handler , response );
			break;
            case Methods.LOGOUT:
			handler.onResponse(method , response);
			break;
            case Methods.VERIFY:
			break;
            case Methods.GET_INFO:
			handler.onResponse(method , response);
			break;
            case Methods.UPD_INFO:
			handler.onResponse(method , response);
			break;
            case Methods.UPD_CINFO:
			handler.onResponse(method , response);
			break;
            case Methods.GET_PREF:
			handler.onResponse(method , response);
			break;
            case Methods.UPD_PREF:
			handler.onResponse(method , response);
			break;
            case Methods.MK_BOOK:
			handler.onResponse(method , response);
			break;
            case Methods.RM_BOOK:
			handler.onResponse(method , response);
			break;
            case Methods.MK_CHAPTER:
			handler.onResponse(method , response);
			break;
            case Methods.RM_CHAPTER:
			handler.onResponse(method , response);
			break;
            case Methods.MD_BOOK_INFO:
			handler.onResponse(method , response);
			break;
            case Methods.GET_BOOK_INFO:
			handler.onResponse(method , response);
			break;
            case Methods.GET_BOOKS:
			handler.onResponse(method , response);
			break;
            case Methods.MST_PUSH:
			handler.onResponse(method , response);
			break;
            case Methods.MST_PULL:
			handler.onResponse(method , response);
			break;
            case Methods.GET_MDFCHS:
			handler.onResponse(method , response);
			break;
            case Methods.FEEDBACK:
			handler.onResponse(method , response);
			break;
            case Methods.BUG:
			handler.onResponse(method , response);
			break;
            case Methods.MSG:
			handler.onResponse(method , response);
			break;

            // An unlisted method is only logged and its callback never hears back, so each new
            // Methods constant needs a case here.
            default:
			log("Not tracked method call: [" + method + "]");
			break;
        }
	}

	/**
	 * An empty body or "{}" counts as accepted but still awaiting verification, and is reported
	 * through onError. Any other body must hold id and session_token, which are stored so that
	 * later requests go out with credentials.
	 */
	public static void reg( APIHandler handler , String response ) {
		int uid;
		String session_token;
		try {
			if ( "".equals(response) || "{}".equals(response) ) {
				handler.onError("reg", "Reg requested ( need verifying ) !");
			}else{
				JSONObject object = new JSONObject( response );
				uid = object.getInt( StandardKeys.ID );
				session_token = object.getString( StandardKeys.SESSION_TOKEN );
				secure.setId( uid );
				secure.setSession_token( session_token );
				handler.onResponse( "reg" , "Reg done and logged in!" );
			}
		}catch(Exception e){
			e.printStackTrace();
			handler.onError("reg", "Response error!");
		}
	}

	/**
	 * Expects a JSON body with an integer id and a session_token string; a parse failure or a
	 * missing key becomes "Logging in failed!".
	 */
	public static void login( APIHandler handler , String response ) {
		int uid;
		String session_token;
		try {
			JSONObject object = new JSONObject( response );
			uid = object.getInt( StandardKeys.ID );
			session_token = object.getString( StandardKeys.SESSION_TOKEN );
			secure.setId( uid );
			secure.setSession_token( session_token );
			handler.onResponse( "login" , "OK" );
		}catch(Exception e){
			e.printStackTrace();
			handler.onError("login", "Logging in failed!");
		}
	}

	/**
	 * Builds and sends one POST to Secure's api_path and returns the body as a string, or null
	 * when the call is rejected.
	 */
	public static String connect( String method , JSONObject json )
			throws IOException {
		URL url = new URL( secure.getApi_path() );
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput( true );
		connection.setDoInput( true );
		connection.setUseCaches( false );

		connection.setRequestProperty( "Accept-Charset", charset );
		connection.setRequestProperty( "Content-Type", "application/json;charset=" + charset );

		connection.setRequestProperty( "method" , method );
		connection.setRequestProperty( "api-ver", "1.0");
		// Credentials are sent only when the id, the session token and the serial token are all
		// set, so the first login goes out without them.
		if (secure.isLoggedIn()) {
			String session = secure.getSession_token();
			String serial = secure.getSerial_token();
			int id = secure.getId();
			connection.setRequestProperty( "id" , id + "");
			connection.setRequestProperty( "session-token" , session );
			connection.setRequestProperty( "serial-token" , serial );
		}

		if( json != null ) {
			String query = json.toString();
			OutputStream out = connection.getOutputStream();
			out.write( query.getBytes( charset ) );
		}

		int status = connection.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {
			// A missing errno header reads as -1, which counts as a failure.
			int errno = connection.getHeaderFieldInt( "errno", -1 );
			String api_ver = connection.getHeaderField( "api-ver" );
			String serial_token = connection.getHeaderField( "serial-token" );

			if( 0 == errno && "1.0".equals(api_ver) ) {


				// Each accepted reply may carry a new serial token; Secure ignores a null or empty
				// one, so a reply without the header keeps the old token.
				secure.setSerial_token( serial_token );

				InputStream in = connection.getInputStream();
				int length = connection.getContentLength();
				String response = getContent( in, length );

				// the body may carry session tokens, so only its length is logged
				log("Length: "+ length );
				return response;
			}else{
				String errinfo = connection.getHeaderField( "errinfo" );
				LogUtil.fnWarning( "APILibs.connect()->  errno:" + errno + " - " + errinfo );

				// Any rejected call wipes the stored id and tokens and rewrites secure.json, so
				// isLoggedIn is false from then on.
				secure.abandonInstance();
				return null;
			}
		}

		return null;
	}

	private static String getContent(InputStream in, int length) throws IOException {
		String response;
		// Content-Length is -1 when unknown, so the stream is then read to its end; otherwise the
		// length is passed along as the expected size.
		if( length <= 0 ) {
			response = FileUtil.fnGetString(in, charset);
		} else{
			response = FileUtil.fnGetString(in, length, charset);
		}
		return response;
	}

	private static String log( String msg ){
		Log.v( "APILibs -->> " , String.valueOf( msg ) );
		return msg;
	}

}
