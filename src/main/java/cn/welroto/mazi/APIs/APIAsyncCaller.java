/*
 * Client-side entry points for the remote API: each static method packs its arguments into a
 * JSONObject and hands it, with a Methods constant naming the call, to request(). request() checks
 * connectivity and then either starts an APIAsyncProcessor thread, which posts over HTTP through
 * APILibs.doPost, or reports "No Network!". Either way the outcome reaches the caller's
 * APICallback through an APIHandler and is never a return value, so every method here returns
 * immediately.
 */
package cn.welroto.mazi.APIs;

import cn.welroto.mazi.Setting.BasicSetting;
import cn.welroto.mazi.Utils.BugsUtil;
import cn.welroto.mazi.Utils.NetUtil;
import cn.welroto.mazi.Yanshi.YanshiApp;

import org.json.JSONException;
import org.json.JSONObject;

public class APIAsyncCaller extends Thread {
//   find all methods in APILibs.doPost()

	// -- method list --
	public static void hello( APICallback callback ){
		// Calls with a null body send only headers, because APILibs.connect writes nothing when
		// the JSON is null.
		request( callback , Methods.HELLO , null );
	}

	/**
	 * The reply is not passed through as it is: APILibs.login stores the returned id and session
	 * token in Secure and then reports only "OK" or "Logging in failed!".
	 */
	public static void login( APICallback callback , String login_id , String pwd ){
		try{
			JSONObject json = new JSONObject();
			json.put( "login_id" , login_id );
			json.put( "pwd" , pwd );
			request( callback , Methods.LOGIN , json );
		}catch( JSONException e ){
			// If building the JSON fails, no request is sent and the callback is never invoked;
			// the failure is only printed and logged.
			e.printStackTrace();
			BugsUtil.fnLogBug( "APIAsyncCaller.login(): json object error!" );
		}
	}

	public static void logout( APICallback callback ){
		request( callback , Methods.LOGOUT , null );
	}

	/**
	 * The three registration calls share Methods.REG and differ only in which identifier key
	 * (name, email or phone_no) goes with pwd; APILibs.reg handles every reply the same way.
	 */
	public static void regViaUserName( APICallback callback, String name, String pwd ) {
		try{
			JSONObject json = new JSONObject();
			json.put( "name" , name );
			json.put( "pwd" , pwd );
			request( callback , Methods.REG , json );
		}catch( JSONException e ){
			e.printStackTrace();
			BugsUtil.fnLogBug( "APIAsyncCaller.regViaEmail(): json object error!" );
		}
	}

	public static void regViaEmail( APICallback callback, String email, String pwd ) {
		try{
			JSONObject json = new JSONObject();
			json.put( "email" , email );
			json.put( "pwd" , pwd );
			request( callback , Methods.REG , json );
		}catch( JSONException e ){
			e.printStackTrace();
			BugsUtil.fnLogBug( "APIAsyncCaller.regViaEmail(): json object error!" );
		}
	}

	public static void regViaPhoneNumber( APICallback callback, String phone_no, String pwd ) {
		try{
			JSONObject json = new JSONObject();
			json.put( "phone_no" , phone_no );
			json.put( "pwd" , pwd );
			request( callback , Methods.REG , json );
		}catch( JSONException e ){
			e.printStackTrace();
			BugsUtil.fnLogBug( "APIAsyncCaller.regViaEmail(): json object error!" );
		}
	}

	/**
	 * Unlike the calls above, the verify and update helpers let a JSONException propagate to the
	 * caller instead of logging it.
	 */
	public static void verifyViaEmail( APICallback callback , String email, String vcode ) throws JSONException {
		JSONObject json = new JSONObject();
		json.put( "email" , email );
		json.put( "vcode" , vcode );
		request( callback , Methods.VERIFY , json );
	}

	public static void verifyViaPhoneNumber( APICallback callback , String phone_no, String vcode ) throws JSONException {
		JSONObject json = new JSONObject();
		json.put( "phone_no" , phone_no );
		json.put( "vcode" , vcode );
		request( callback , Methods.VERIFY , json );
	}

	public static void get_info( APICallback callback ) {
		request( callback , Methods.GET_INFO , null );
	}

	/**
	 * The caller's object is sent unchanged as the body, so the caller chooses every key.
	 */
	public static void upd_info( APICallback callback , JSONObject json ) {
		request( callback , Methods.UPD_INFO , json );
	}

	/**
	 * Name, email, phone and password updates all go to Methods.UPD_CINFO and carry only the field
	 * being changed; updPassword sends the current password together with the new one.
	 */
	public static void updUserName( APICallback callback , String name ) throws JSONException {
		JSONObject json = new JSONObject();
		json.put( "name" , name );
		request( callback , Methods.UPD_CINFO , json );
	}

	public static void updEmail( APICallback callback , String email ) throws JSONException {
		JSONObject json = new JSONObject();
		json.put( "email" , email );
		request( callback , Methods.UPD_CINFO , json );
	}

	public static void updPhoneNumber( APICallback callback , String phone_no ) throws JSONException {
		JSONObject json = new JSONObject();
		json.put( "phone_no" , phone_no );
		request( callback , Methods.UPD_CINFO , json );
	}

	public static void updPassword( APICallback callback , String pwd , String new_pwd ) throws JSONException{
		JSONObject json = new JSONObject();
		json.put( "pwd", pwd );
		json.put( "new_pwd", new_pwd );
		request( callback , Methods.UPD_CINFO, json );
	}

	public static void getBasicSetting( APICallback callback ) throws JSONException {
		// A fixed key selects which stored preference record is fetched; updBasicSetting sends the
		// whole setting built by BasicSetting.toJSONObject().
		String key = "android_basic_v1";
		JSONObject json = new JSONObject();
		json.put( "key" , key );
		request( callback , Methods.GET_PREF , json );
	}

	public static void updBasicSetting( APICallback callback , BasicSetting basicSetting ){
		request( callback , Methods.UPD_PREF , basicSetting.toJSONObject() );
	}

	/**
	 * index is sent as a string next to the book name; md_book_info sends the same key for an
	 * existing book, which it picks by bid.
	 */
	public static void mk_book( APICallback callback, String bookName, String index ) {
		try{
			JSONObject json = new JSONObject();
			json.put( "name" , bookName );
			json.put( "index" , index );
			request( callback , Methods.MK_BOOK , json );
		}catch( JSONException e ){
			e.printStackTrace();
			BugsUtil.fnLogBug( "APIAsyncCaller.mk_book(): json object error!" );
		}
	}

	public static void rm_book( APICallback callback ) throws JSONException {
		JSONObject json = new JSONObject();
		json.put( "bid" , 0 );
		request( callback , Methods.RM_BOOK , json );
	}

	public static void mk_chapter( APICallback callback ) {
		request( callback , Methods.MK_CHAPTER , null );
	}

	public static void rm_chapter( APICallback callback ) throws JSONException {
		JSONObject json = new JSONObject();
		json.put( "cid" , 0 );
		request( callback , Methods.RM_CHAPTER , json );
	}

	public static void md_book_info( APICallback callback , long bid , String index ) {
		try{
			JSONObject json = new JSONObject();
			json.put( "bid" , bid );
			json.put( "index" , index );
			request( callback , Methods.MD_BOOK_INFO , json );
		}catch( JSONException e ){
			e.printStackTrace();
			BugsUtil.fnLogBug( "APIAsyncCaller.md_book_info(): json object error!" );
		}
	}

	public static void get_book_info( APICallback callback ) {
		request( callback , Methods.GET_BOOK_INFO , null );
	}

	public static void get_books( APICallback callback ) {
		request( callback , Methods.GET_BOOKS , null );
	}

	/**
	 * bid and cid are sent as JSON numbers and content as a string.
	 */
	public static void mst_push( APICallback callback , long bid , long cid , String content ) {
		try{
			JSONObject json = new JSONObject();
			json.put( "bid" , bid );
			json.put( "cid" , cid );
			json.put( "content" , content );
			request( callback , Methods.MST_PUSH , json );
		}catch( JSONException e ){
			e.printStackTrace();
			BugsUtil.fnLogBug( "APIAsyncCaller.mst_push(): json object error!" );
		}
	}

	public static void mst_pull( APICallback callback ) {
		request( callback , Methods.MST_PULL , null );
	}

	public static void get_mdfchs( APICallback callback ) {
		request( callback , Methods.GET_MDFCHS , null );
	}

	public static void feedback( APICallback callback , String email , String msg ) {
		try{
			JSONObject json = new JSONObject();
			json.put( "email" , email );
			json.put( "msg" , msg );
			request( callback , Methods.FEEDBACK , json );
		}catch( JSONException e ){
			e.printStackTrace();
			BugsUtil.fnLogBug( "APIAsyncCaller.feedback(): json object error!" );
		}
	}

	/**
	 * The message text goes under the key "msg", not "message".
	 */
	public static void bug( APICallback callback , String id , String tag , String message ) {
		try{
			JSONObject json = new JSONObject();
			json.put( "id" , id );
			json.put( "tag" , tag );
			json.put( "msg" , message );
			request( callback , Methods.BUG , json );
		}catch( JSONException e ){
			e.printStackTrace();
			BugsUtil.fnLogBug( "APIAsyncCaller.bug(): json object error!" );
		}
	}

	/**
	 * data is nested as an object under "data" rather than merged into the top level.
	 */
	public static void msg( APICallback callback , String id , String key , JSONObject data ) {
		try{
			JSONObject json = new JSONObject();
			json.put( "id" , id );
			json.put( "key" , key );
			json.put( "data" , data );
			request( callback , Methods.MSG , json );
		}catch( JSONException e ){
			e.printStackTrace();
			BugsUtil.fnLogBug( "APIAsyncCaller.msg(): json object error!" );
		}
	}

	/**
	 * Connectivity is checked on the calling thread through the application context. Each online
	 * call gets its own new thread, so concurrent calls run in parallel and their replies can
	 * arrive in any order.
	 */
	public static void request( APICallback callback, String method, JSONObject data ){
		// When offline the error still goes through a new APIHandler, so it is posted to the
		// caller's message queue and arrives later, not during this call.
		if( NetUtil.isConnected( YanshiApp.getContext() ) )
			new APIAsyncProcessor( callback , method , data ).start();
		else
			new APIHandler( callback ).onError( method , "No Network!" );
	}

}
