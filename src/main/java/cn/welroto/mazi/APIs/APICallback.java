/*
 * Receives an API call's result or error text, tagged with the method name.
 */
package cn.welroto.mazi.APIs;

public interface APICallback {

	public void onResponse(String method , String msg );

	public void onError(String method , String errInfo );



}
