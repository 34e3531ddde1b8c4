/*
 * Carries API results from worker threads back to the thread that created the handler. onResponse
 * and onError may be called from any thread; they pack the method and the text into a Message.
 * handleMessage later unpacks it on the handler's Looper thread and calls the APICallback.
 */
package cn.welroto.mazi.APIs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.welroto.mazi.Utils.LogUtil;

public class APIHandler extends Handler{
	private static final String MESSAGE_KEY = "msg";
	private static final String MESSAGE_KEY_METHOD = "method";

	private static final int MESSAGE_CODE_OK = 	1;
	private static final int MESSAGE_CODE_ERROR = -1;

	private APICallback callback;

	public APIHandler( APICallback callback ){
		this.callback = callback;
	}

	public void onResponse( String method , String msg ){
		Message message = new Message();
		Bundle bundle = new Bundle(  );
		bundle.putString(MESSAGE_KEY ,msg );
		bundle.putString(MESSAGE_KEY_METHOD, method);

		message.setData(bundle);
		message.what = MESSAGE_CODE_OK;

		this.sendMessage(message);
	}

	public void onError( String method , String errInfo ){
		Message message = new Message();
		Bundle bundle = new Bundle(  );
		bundle.putString(MESSAGE_KEY ,errInfo );
		bundle.putString(MESSAGE_KEY_METHOD, method);

		message.setData(bundle);
		message.what = MESSAGE_CODE_ERROR;

		this.sendMessage(message);
	}

	@Override
	public void handleMessage( Message msg) {
		// With no callback, the message is dropped after a warning.
		if( callback == null ){
			LogUtil.fnWarning( "APIHandler.handleMessage()-> feedback is null, when call async api!" );
		}else {
			String result;
			String method;
			Bundle bundle = msg.getData();
			result = bundle.getString(MESSAGE_KEY);
			method = bundle.getString(MESSAGE_KEY_METHOD);

			// Only what = -1 counts as an error; any other code is delivered as a response.
			if( MESSAGE_CODE_ERROR == msg.what) {
				callback.onError(method, result);
			}else{
				callback.onResponse( method , result );
			}

			super.handleMessage(msg);
		}
	}
}
