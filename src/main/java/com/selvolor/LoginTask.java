/*
 * Sends email and password as request parameters in a POST to the login endpoint on DataService's
 * worker thread and returns the response body in the "result" extra. The reply always uses
 * Activity.RESULT_OK, so the caller must read the result text to tell success from failure. On an
 * exception the result is the fixed string {error:"user_login_error"}.
 */
package com.selvolor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.utils.common.HttpRequest;

class LoginTask implements Runnable  {

	final DataService service;
	PendingIntent callback;
	private String password;
	private String email;
    
	public LoginTask(DataService svc, PendingIntent pi, String email, String password) {
		this.service = svc;

		this.email = email;
		this.password = password;
		this.callback = pi;
	}

	@Override
	public void run() {
		
		Log.i("com.selvolor.service", "in run!");
		
		// While set, DataService drops new requests until this reply is sent.
		service.busy = true;
		String rbody = "";
		
		try {
	        HttpRequest hr = new HttpRequest("https://shop.example/api.login.json");
	        hr.addParam("email", this.email);
	        hr.addParam("pwd", this.password);
	        hr.usePost().execute();

	        // The body is read from the same request object after execute has run.
	        rbody = hr.asString();
		} catch ( Exception e ) {
			Log.i("com.selvolor.service", "" + e.getMessage());
			e.printStackTrace();
			rbody = "{error:\"user_login_error\"}";
		}
		
		Intent rintent = new Intent();
		rintent.putExtra("result", rbody);
    	
		try {
			callback.send(service, Activity.RESULT_OK, rintent);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
		
		service.busy = false;
		
	}

}
