/*
 * Keeps an ordered list of profile steps added by the screen and shows each step's label in a
 * single-text row, reusing a recycled row when the list offers one.
 */
package com.selvolor.activities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvolor.R;

import java.util.ArrayList;
import java.util.List;

public class StepAdapter extends BaseAdapter {
	final Account_profile_steps screen;
	private List steps = new ArrayList();

	protected StepAdapter(Account_profile_steps screen) {
		super();
		this.screen = screen;
	}

	/**
	 * Steps are appended in call order, and a step's position becomes its item id. No change
	 * notice is sent here, so add steps before the list shows them or refresh the list afterward.
	 */
	public void addStep(int id, String label)
	{
		steps.add(new ProfileStep(screen, id, label));
	}
	
	public int getCount() {
		return steps.size();
	}

	public Object getItem(int position) {
		return steps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) screen
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.list_adapter_category_nopic, null);
		}

		ProfileStep item = (ProfileStep) steps.get(position);

		TextView itemTxt = (TextView) convertView.findViewById(R.id.tvValue);
		itemTxt.setText(item.label);
		return convertView;
	}
}
