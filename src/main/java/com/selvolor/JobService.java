/*
 * IntentService that runs the "loadDesigners" and "loadCollections" jobs, one intent at a time on
 * its worker thread. It fetches text over HTTP and hands it back through a Messenger passed in the
 * extras under "MESSENGER". The reply Bundle echoes the job name, and when offline it also carries
 * "error", with Message.obj holding the same "no_internet_connection" text.
 */
package com.selvolor;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.utils.common.HttpRequest;

import java.util.logging.Logger;

public class JobService extends IntentService {

	static Logger logger = Logger.getLogger("com.selvolor.JobService");

    public JobService() {
        super("JobService");
    }

    /**
     * Any sex other than "m", including null, fetches the "w" list; returns null if the request
     * fails.
     */
    private String fetchDesigners(Intent intent) {
		
		String o = "";
		HttpRequest er = null;
		
		String sex = intent.getStringExtra("sex");
		String getSex = "w"; // default sex
		if ((sex != null) && (sex.equals("m"))) getSex = "m";
		
		try {
			HttpRequest hr = new HttpRequest("https://shop.example/api.trends_designer." + getSex);
			er = hr.useGet().execute();
			o = er.asString();
		} catch ( Exception e ) {
			e.printStackTrace();
			o = null;
		}
		
		return o;
	}

    /**
     * Returns "" when label_id is missing or when the request fails.
     */
    private String fetchCollections(Intent intent) {
		
		String o = "";
		HttpRequest er = null;
		
		String labelId = intent.getStringExtra("label_id");
		if ( labelId == null ) return o;
		
		try {
			HttpRequest hr = new HttpRequest("https://shop.example/api.trends_collections." + labelId);
			er = hr.useGet().execute();
			o = er.asString();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
				
		return o;
	}

	@Override
    protected void onHandleIntent(Intent workIntent) {
    	
		String job = workIntent.getStringExtra("job");
		Clamotti app = ((Clamotti)getApplication());
		Bundle extras = workIntent.getExtras();
		String out = "";
		Boolean failed = false;
		
		if (!app.isOnline()) {
			failed = true;
			out = "no_internet_connection";
		} else {
			
			// An unrecognised job leaves out as "".
			if ( job.equals("loadDesigners") ) {
				out = fetchDesigners(workIntent);
			}

			if ( job.equals("loadCollections") ) {
				out = fetchCollections(workIntent);
			}

		}
		
		// Without extras there is no Messenger, so the result is discarded.
		if (extras != null) {
			Messenger messenger = (Messenger) extras.get("MESSENGER");
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("job", job);
			if (failed) bundle.putString("error", out);
			msg.setData(bundle);
			// obj carries the payload, which is null when fetchDesigners failed.
			msg.obj = out;
	        try {
	        	// A RemoteException, such as when the receiving side is gone, is ignored.
	        	messenger.send(msg);
	        } catch (RemoteException e1) {}
		}
		
    }
}
