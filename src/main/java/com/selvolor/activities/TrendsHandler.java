/*
 * Handler that passes a loaded JSON string to the trends screen and processes it. It then either
 * stores an error and reruns onResume, or starts the follow-up job named in the message data.
 */
package com.selvolor.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class TrendsHandler extends Handler {
	final Screen_trends_1 screenTrends;

	/**
	 * constructor
	 *
	 */
	TrendsHandler(Screen_trends_1 screenTrends) {
		this.screenTrends = screenTrends;
	}

	@Override
	public void handleMessage(Message mesg) {
		screenTrends.collectionsJson =(String)mesg.obj;

		// processResponse runs before the bundle is checked, so it sees the new string even when
		// the message reports an error.
		screenTrends.processResponse();

		Bundle bundle = mesg.getData();
		if(bundle!=null) {
			String string = bundle.getString("error");
			if (string != null) {
				screenTrends.error = string;
				screenTrends.onResume();
			} else {
				string = bundle.getString("job");
				// Only loadDesigners and loadCollections start any work, and other job names are
				// ignored; when there is no error, the job key must be present.
				if(string.equals("loadDesigners"))
					screenTrends.showDesigners();
				if(string.equals("loadCollections"))
					screenTrends.loadCollections();
			}
		}
	}
}
