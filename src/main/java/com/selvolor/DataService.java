/*
 * Started service that turns request intents into background tasks. onStartCommand reads a
 * PendingIntent under "pi" and an int "code", picks a task by code and queues it on a
 * single-thread executor. Each task sets the shared busy flag while it runs and replies through
 * the PendingIntent. Requests that arrive while busy is set are dropped with no reply. Every code
 * except 112 needs a network connection, and otherwise gets an immediate reply carrying an "error"
 * extra.
 */
package com.selvolor;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.selvolor.activities.Account;
import com.selvolor.activities.Account_login;
import com.selvolor.activities.Account_subscribe;
import com.selvolor.activities.Settings_lang;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataService extends Service {

	/**
	 * Written by task threads and read on the main thread, hence volatile; it is true only while a
	 * task runs, so requests that arrive while another is still queued are accepted and run in
	 * order.
	 */
	volatile Boolean busy = false;
	Boolean paused = false;

	ExecutorService executor;
	Handler handler;
	
	/**
	 * Each start method below follows the same pattern: queue the task if not busy, otherwise drop
	 * the request silently.
	 */
	private void startDataUpdate(PendingIntent callback) {

		if (!busy) {
			// true selects the full update; loadSettings builds the same task with false.
			DataUpdateTask t = new DataUpdateTask(this, callback, true);
			executor.execute(t);
			return;
		}

		return;
	}

	private void startAccountSync(PendingIntent callback, Intent replyIntent) {

		if (!busy) {
			SyncRunnable t = new SyncRunnable(this, callback, replyIntent);
			executor.execute(t);
			return;
		}

		return;
	}

	private void searchByName(PendingIntent callback, String query) {

		if (!busy) {
			NameSearchTask t = new NameSearchTask(this, callback, query);
			executor.execute(t);
			return;
		}

		return;
	}

	private void register(PendingIntent callback, String email, String pwd) {
    	
    	Log.i("com.selvolor.service", "in doregister");
    	if (!busy) {
    		RegistrationTask t = new RegistrationTask(this, callback, email, pwd);
    		executor.execute(t);
    		return;
    	}
    	
    	return;
    }

	private void downloadImage(PendingIntent callback, String url, String saveto, Intent replyIntent) {
        if (!busy) {
    		ImageDownloadTask t = new ImageDownloadTask(this, callback, url, saveto, replyIntent);
    		executor.execute(t);
    		return;
    	}
    	
    	return;		
	}
	
	private void purchase(PendingIntent callback, String email, String pwd, String purch, String sig) {
		
    	Log.i("com.selvolor.service", "in dopurch");
    	if (!busy) {
    		PurchaseTask t = new PurchaseTask(this, callback, email, pwd, purch, sig);
    		executor.execute(t);
    		return;
    	}
    	
    	return;
    }

    private void loadSettings(PendingIntent callback) {
    	
    	if (!busy) {
    		DataUpdateTask t = new DataUpdateTask(this, callback, false);
    		executor.execute(t);
    		return;
    	}
    	
    	return;
    }

    private void startMagik(PendingIntent callback, Intent replyIntent) {
		if (!busy) {
    		ItemInfoTask t = new ItemInfoTask(this, callback, replyIntent);
    		executor.execute(t);
    		return;
		}
    	
    	return;	
    }

    private void searchByGtin(PendingIntent callback, String query) {
		if (!busy) {
    		GtinSearchTask t = new GtinSearchTask(this, callback, query);
    		executor.execute(t);
    		return;
		}
    	
    	return;
	}

    private void login(PendingIntent callback, String email, String pwd) {
    	Log.i("com.selvolor.service", "in doregister");
    	if (!busy) {
    		LoginTask t = new LoginTask(this, callback, email, pwd);
    		executor.execute(t);
    		return;
    	}
    	
    	return;
    	
    }
	
	private void startFetch(PendingIntent pendingIntent, Intent replyIntent) {
        if (!busy) {
    		NewsTask t = new NewsTask(this, pendingIntent, replyIntent);
    		executor.execute(t);
    		return;
    	}
    	
    	return;		
	}

	private void loadDemoData(PendingIntent pendingIntent, String sex) {
        if (!busy) {
    		OutfitSyncTask t = new OutfitSyncTask(this, pendingIntent, sex);
    		executor.execute(t);
    		return;
    	}
    	
    	return;				
	}

	/**
	 * Returning null makes the service start-only; callers reach it through intents and get
	 * answers through PendingIntent replies.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		// A single thread, so tasks never overlap and run in the order they were queued.
		executor = Executors.newFixedThreadPool(1);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent carries no request, so nothing is queued.
		if ( intent == null ) 
			return super.onStartCommand(intent, flags, startId);

		PendingIntent pi = (PendingIntent) intent.getParcelableExtra("pi");
        int code = intent.getIntExtra("code", 0);
        
        
        // this request runs even without a network connection
        if (code == 112) {
        	// Returns right after queuing, so the connectivity check below never applies to this
        	// code.
        	startDataUpdate(pi);
            return super.onStartCommand(intent, flags, startId);
        }
        
        // Offline requests get the original intent back at once, with error
        // "no_internet_connection" and the request code as the result code.
        if (!((Clamotti)getApplication()).isOnline()) {
        	
        	try {
				intent.putExtra("error", "no_internet_connection");
	        	pi.send(this, code, intent);
        	} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
        	
        	return super.onStartCommand(intent, flags, startId);
        }
        
        // These are separate ifs, not else-if, so a code equal to two of the constants would start
        // both tasks.
        if ( code == 438324 ) {
        	Log.i("com.selvolor.service", "start magik");
            startMagik(pi, intent);
        }

        if ( code == Account.requestCode ) {
        	Log.i("com.selvolor.service", "start sync");
            startAccountSync(pi, intent);
        }

        if ( code == 114 ) {
            loadDemoData(pi, intent.getStringExtra("sex"));
        }

        if ( code == 116 ) {
            startFetch(pi, intent);
        }

        if ( code == Settings_lang.REQUEST_CODE ) {
            loadSettings(pi);
        }

        if ( code == 1389 ) {
            searchByName(pi, intent.getStringExtra("text"));
        }

        if ( code == 1391 ) {
            searchByGtin(pi, intent.getStringExtra("text"));
        }

        if ( code == 1390 ) {
        	downloadImage(pi, intent.getStringExtra("image"), intent.getStringExtra("saveto"), intent);
        }

        // The subscribe code starts registration, while Account_subscribe.loginCode below starts a
        // purchase; login is started by Account_login.loginCode.
        if ( code == Account_subscribe.subscribeCode ) {
        	register(pi, intent.getStringExtra("email"), intent.getStringExtra("pwd"));
        }

        if ( code == Account_subscribe.loginCode ) {
        	purchase(pi, intent.getStringExtra("email"), intent.getStringExtra("pwd"), intent.getStringExtra("purch"), intent.getStringExtra("sig"));
        }

        if ( code == Account_login.loginCode ) {
        	login(pi, intent.getStringExtra("email"), intent.getStringExtra("pwd"));
        }

		return super.onStartCommand(intent, flags, startId);
	}
}
