/*
 * Resizes the owner fragment's slots whenever a message arrives; the message's what field carries
 * the scale in tenths.
 */
package com.selvolor.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selvolor.ui.SquareLayout;

class ScaleHandler extends Handler {
	final OutfitFragment owner;
	ScaleHandler(OutfitFragment owner){
		this.owner=owner;
	}
	@Override
	public void handleMessage(Message msg) {
		Log.i("com.selvolor.tf.AdditemFull", "received: "+msg.what);
		SquareLayout container=(SquareLayout) owner.layout;
		Log.i("com.selvolor.tf.AdditemFull", "end tile size: "+container.getTileSize());
		// msg.what is the scale times ten. For example, what 15 gives 1.5, so a tile size of 100
		// resizes the slots to 150 after the int cast truncates.
		float current=(float) msg.what/10;
		Log.i("com.selvolor.tf.AdditemFull", "current scale: "+current);
		Log.i("com.selvolor.tf.AdditemFull", "float value: "+container.getTileSize()/current);
		owner.resizeSlots((int) (container.getTileSize()*current));
		
	}

}
