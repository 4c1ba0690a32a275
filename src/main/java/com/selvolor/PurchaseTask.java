/*
 * Sends a purchase to the server with the account email, password, purchase data and signature.
 * The raw server reply, or "user_login_error" on failure, goes back as the "result" extra. The
 * pending intent is sent with RESULT_OK in both cases.
 */
package com.selvolor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.utils.common.HttpRequest;

 class PurchaseTask implements Runnable {

	 
	 private String email;
	 private	 String password;
	 private String purchase;
	 private String signature;
	
	 public PurchaseTask(DataService dataService, PendingIntent pi,String email, String password, String purchase, String signature) {
		super();
		service = dataService;
		this.email = email;
		this.password = password;
		this.purchase = purchase;
		this.signature = signature;
		pendingIntent = pi;
	}

	final DataService service;
	
	PendingIntent pendingIntent;	

	
	@Override
	public void run() {
		
		Log.i("com.selvolor.service", "in purch run!");
		
		
		String result;
		
		service.busy = true;
		
		try {
			
			HttpRequest request = new HttpRequest("https://wardrobe.example/api.uppurch.json");
			request.addParam("email", email).addParam("pwd",password)
					.addParam("purch",purchase).addParam("sig",signature);
				
			
			request.usePost().execute();
			
			result = request.asString(); 
				
				
		} catch (Exception e) {
			// A plain-text fallback; the receiver must tell it apart from a server reply by its
			// content.
			result = "user_login_error";
			e.printStackTrace();
		}
		
		Log.i("com.selvolor.service", "purch finished. result: "+result);
		
		
		Intent sendIntent = new Intent();
		sendIntent.putExtra("result",result);
		
		
		 
		try {
			// RESULT_OK is sent even after a failure, so the outcome is only in "result".
			pendingIntent.send(service, Activity.RESULT_OK, sendIntent);
		} catch (Exception e) {
		
			e.printStackTrace();
		}		
		
		
		service.busy = false;
		
		
		Log.i("com.selvolor.service", "end");
		
		
	}	
	
}
