/*
 * Runs one request on a background thread. params[0] is the URL and params[1] the method type, the
 * request goes through DataManager, and the listener receives the response.
 */
package com.pelneto.downloader;

import android.os.AsyncTask;

import com.pelneto.downloader.listeners.ResponseListener;
import com.pelneto.network.DataManager;
import com.pelneto.network.PelnetoRequest;
import com.pelneto.network.PelnetoResponse;

public class AsyncResponse extends AsyncTask<String, Void, String> {
	ResponseListener responseListener;
	
	public AsyncResponse(ResponseListener responseListener) {
		this.responseListener = responseListener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		try {

			PelnetoRequest pelnetoRequest = new PelnetoRequest();
			// With fewer than two params this throws, and the catch only prints it, so the
			// listener is never called.
			pelnetoRequest.setUrl(params[0]);
			pelnetoRequest.setMethodtype(params[1]);

			PelnetoResponse pelnetoResponse = DataManager.getInstance()
					.submitRequest(pelnetoRequest);
			// Called from doInBackground, so the listener runs on the worker thread, not the UI
			// thread. The task's own result is always null.
			responseListener.onResponseReceived(pelnetoResponse);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	

}
