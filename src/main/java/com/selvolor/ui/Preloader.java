/*
 * Vertical layout that inflates the preloader layout into itself and starts the preloader
 * animation on its background image during construction from XML. The animation is already running
 * when the view first appears.
 */
package com.selvolor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvolor.R;

public class Preloader extends LinearLayout {
	
	private Context context;

	public Preloader(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		// Inflation must come first, because startSpinner looks up preloader_bg among the inflated
		// children.
		initView();
		startSpinner();
	} // Preloader

	private void startSpinner() {
		Animation anim = AnimationUtils.loadAnimation(context, 
				R.anim.preloader);
		ImageView iv = (ImageView) findViewById(R.id.preloader_bg);
		iv.startAnimation(anim);
	} // startSpinner
	
	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.preloader, this);
	} // initView
}
