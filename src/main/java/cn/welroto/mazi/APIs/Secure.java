/*
 * Holds the user id, session token and serial token as one process-wide instance, saved to
 * user/secure.json with Gson. getSecure loads the file on first use or starts empty. A setter that
 * changes a value calls flush, which writes the file only when the serialized form differs.
 * Transient fields, including the API address, are not saved and keep their initial values after
 * loading.
 */
package cn.welroto.mazi.APIs;

import cn.welroto.mazi.Utils.FileUtil;

import com.google.gson.Gson;

public class Secure {
	private static Secure secure = null;

	private final transient String  	server = "http://api-host.example";
	private final transient String	path = "/net-api/api.php";
	private transient String  		api_path="http://203.0.113.10:8088/api.php";

	private int id = 0;
	private String session_token = "";
	private String serial_token = "";

	private transient String 		json = "";

	public Secure() {}

	public static Secure getSecure(){
		if(secure == null) {
			String json = FileUtil.fnReadFileWithoutException( FileUtil.fnGetInternalFile( "user/secure.json" ) );
			if( ! "".equals( json ) ){
				secure = new Gson().fromJson( json, Secure.class );
			}
		}
		if( secure == null ) {
			secure = new Secure();
		}

		return secure;
	}

	/**
	 * The cached json starts empty after construction or loading, so the first flush always writes
	 * the file.
	 */
	public void flush(){
		String newJson = new Gson().toJson( this );
		if( "".equals( json ) || ! json.equals( newJson ) ) {
			//update json field and write diff with file.
			FileUtil.fnWriteFileWithoutException( FileUtil.fnGetInternalFile("user/secure.json") ,
					newJson );
			json = newJson;
		}
	}

	/**
	 * All three parts must be set; abandonInstance clears all of them, which is how a rejected
	 * reply logs the user out.
	 */
	public boolean isLoggedIn() {
		return id != 0 &&
				!"".equals( session_token ) &&
				!"".equals( serial_token );
	}

	public String getApi_path() {
		return api_path;
	}

	public void setApi_path(String api_path) {
		this.api_path = api_path;
	}

	public int getId() {
		return id;
	}

	/**
	 * Zero is ignored here, so only abandonInstance can reset the id.
	 */
	public void setId(int id) {
		if( id != 0 ) {
			if( id != this.id ) {
				this.id = id;
				flush();
			}
			this.id = id;
		}
	}

	public String getSession_token() {
		return session_token;
	}

	public void setSession_token(String session_token) {
		if( ! ( session_token == null ) && ! "".equals( session_token ) ) {
			if( ! session_token.equals( this.session_token ) ) {
				this.session_token = session_token;
				flush();
			}
		}
	}

	public String getSerial_token() {
		return serial_token;
	}

	/**
	 * A null or empty token is ignored and the previous value is kept; an equal value skips the
	 * file write.
	 */
	public void setSerial_token(String serial_token) {
		if( ! ( serial_token == null ) && ! "".equals( serial_token ) ) {
			if( ! serial_token.equals( this.serial_token ) ) {
				this.serial_token = serial_token;
				flush();
			}
		}
	}

	public static void setSecure(Secure secure) {
		Secure.secure = secure;
	}

	/**
	 * Returns the id as text, for example "42", or "0" when nobody is logged in.
	 */
	public String getUserDirectoryName(){
		return "" + this.id;
	}

	public void abandonInstance(){
		this.id = 0;
		this.session_token = "";
		this.serial_token = "";

		flush();
	}
}
