/*
 * Looks up products by GTIN through the API client from Clamotti and sends the response text back
 * in the "result" extra with result code 1389, the same code that name searches use. A failed
 * request still replies, with an empty result.
 */
package com.selvolor;

import android.app.PendingIntent;
import android.content.Intent;

import com.api.request.ProductRequest;

import java.net.URLEncoder;

class GtinSearchTask implements Runnable  {

	final DataService service;
	PendingIntent callback;
	private String gtin;
    
	public GtinSearchTask(DataService svc, PendingIntent pi, String gtin) {
		this.service = svc;
		this.gtin = gtin;
		this.callback = pi;
	}

	@Override
	public void run() {
		
		// While set, DataService drops new requests until this reply is sent.
		service.busy = true;
		String rbody = "";
		
		try {
			
            // URL-encoded before it is passed on, so a space becomes "+".
            String encQuery = URLEncoder.encode(gtin,"UTF-8");
            
            ProductRequest pc = ((Clamotti)service.getApplication()).createApiClient();
            pc.withParams("gtins", encQuery);
            
            rbody = pc.execute().toString();
		} catch (Exception e ) {
			e.printStackTrace();
		}
		
		Intent rintent = new Intent();
		rintent.putExtra("result", rbody);
    	
		try {
			callback.send(service, 1389, rintent);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
		
		// Cleared after the reply, so the service accepts requests again.
		service.busy = false;
		
	}

}
