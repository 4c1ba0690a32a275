/*
 * Shows the add-outfit tooltip as swipeable pages with an indicator. A "do not show" checkbox
 * starts from its stored preference. Closing by button or back saves the checkbox and marks the
 * tooltip as displayed.
 */
package com.selvolor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.utils.common.BitmapUtils;
import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.ui.SelvolorPagerIndicator;

/** This class handles tooltip displayed at adding new outfit
 */
public class TooltipAddoutfit extends Activity {

	private void saveAndClose(){
		CheckBox donotshow = (CheckBox) findViewById(R.id.donotshow);

		Clamotti clamotti = (Clamotti) getApplication();

		// If the layout has no checkbox, only the displayed flag is saved.
		if (donotshow != null){
			// isChecked()+"" stores "true" or "false", which onCreate compares against "true".
			clamotti.savePreference("tt_addoutfit_donotshow", donotshow.isChecked()+"");
		}

		// saves that we have shown the tooltip
		clamotti.savePreference("tt_addoutfit_displayed", "true");

		finish();
	}

	public void closeClick(View view){
		saveAndClose();
	}

    /** Intercept back button press
     * 
     */
    @Override
    public void onBackPressed() {
        // Preferences are saved before the back press is handled. saveAndClose has already called
        // finish.
        saveAndClose();
        super.onBackPressed();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tooltip_addoutfit);

		CheckBox donotshow = (CheckBox) findViewById(R.id.donotshow);

		if (donotshow != null){
			Clamotti clamotti = (Clamotti) getApplication();
			
			// Any stored value other than "true", such as one never saved, leaves the box
			// unchecked.
			if (clamotti.getPreference("tt_addoutfit_donotshow").equals("true")){
				donotshow.setChecked(true);
			}
			else{
				donotshow.setChecked(false);
			}
		}

		TooltipPagerAdapter adapter = new TooltipPagerAdapter(this);

		ViewPager pager = (ViewPager)findViewById(R.id.screen2pager);
		pager.setAdapter(adapter);

	    SelvolorPagerIndicator indicator = (SelvolorPagerIndicator) findViewById(R.id.titles);
	    indicator.setViewPager(pager);
	    // Dot radius is 6 dp converted to pixels for this device.
	    indicator.setRadius(new BitmapUtils(this).dpToPx(6.0F));
	}
}
