/*
 * Registers an account by posting email and password to the server. The reply string, or a fixed
 * error text on failure, goes back as the "result" extra with RESULT_OK, while service.busy is
 * set.
 */
package com.selvolor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.utils.common.HttpRequest;

 class RegistrationTask implements Runnable {

	 
	 private String email;
	 private	 String password;
	
	 public RegistrationTask(DataService dataService, PendingIntent pi,String email, String password) {
		super();
		service = dataService;
		this.email = email;
		this.password = password;
		pendingIntent = pi;
	}

	final DataService service;
	
	PendingIntent pendingIntent;	

	
	@Override
	public void run() {
		
		Log.i("com.selvolor.service", "in run!");
		
		
		String result;
		
		service.busy = true;
		
		try {
			

			HttpRequest request = new HttpRequest("https://wardrobe.example/api.reg.json");
			request.addParam("email", email).addParam("pwd",password);
			request.usePost().execute();
			result = request.asString(); 
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// Replaces the reply on any network or parse failure; the result code below stays
			// RESULT_OK.
			result = "{error:\"user_login_error\"}";
		}
		
		
		
		Intent sendIntent = new Intent();
		sendIntent.putExtra("result",result);
		
		
		 
		try {
			pendingIntent.send(service, Activity.RESULT_OK, sendIntent);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}		
		
		
		service.busy = false;
		
		
		
	}	
	
}
