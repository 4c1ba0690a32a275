/*
 * One row of the profile steps list, holding a numeric id, its label and the owning screen.
 */
package com.selvolor.activities;

public class ProfileStep {
	
	final Account_profile_steps stepScreen;
	public ProfileStep(Account_profile_steps stepScreen, int id, String label)
	{
		super();
		this.stepScreen = stepScreen;
		this.id = id;
		this.label = label;
	}
	public int id;
	public String label;
}
