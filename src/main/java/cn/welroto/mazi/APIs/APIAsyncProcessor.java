/*
 * Background thread that runs one API call through APILibs.doPost; its APIHandler is built in the
 * constructor, on the caller's thread, so results are posted back to that thread.
 */
package cn.welroto.mazi.APIs;

import org.json.JSONObject;

public class APIAsyncProcessor extends Thread {
	private JSONObject json;
	private String method;
	private APIHandler handler;

	protected APIAsyncProcessor( APICallback callback, String method, JSONObject json ){
		this.json = json;
		this.method = method;
		this.handler = new APIHandler( callback );
	}

	public void run(){
		APILibs.doPost( handler , method , json );
	}
}
