/*
 * Logs a user in. doit validates the two fields, locks orientation, shows the preloader and hands
 * the credentials to DataService along with a PendingIntent made by createPendingResult. The
 * service's reply arrives in onActivityResult under loginCode. There the JSON body is parsed, and
 * either its error field is shown or the token is saved as preferences together with the
 * credentials kept in fields, after which the screen closes. remember opens a language-specific
 * page of the website in the browser.
 */
package com.selvolor.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvolor.Clamotti;
import com.selvolor.DataService;
import com.selvolor.R;
import com.selvolor.fragment.TextDialogFragment;

import org.json.JSONObject;

public class Account_login extends BaseActivity {
	/**
	 * Used both for createPendingResult and for the check in onActivityResult; the two must share
	 * this value for the reply to be recognised.
	 */
	public static int loginCode = 1411;
	public static int secondaryCode = 1402;

	private String userName;
	private String password;
	
	/**
	 * Each view is looked up and null-checked, so the layout may lack any of the three. Loading
	 * shows the preloader and hides both the list and the error block.
	 */
	protected void showLoading() {
		View prl = findViewById(R.id.preloader);
		if (prl != null) {
			prl.setVisibility(View.VISIBLE);
		}	
		View lst = findViewById(R.id.list);
		if (lst != null) {
			lst.setVisibility(View.GONE);
		}	
		View errr = findViewById(R.id.error_blk);
		if (errr != null) {
			errr.setVisibility(View.GONE);
		}			
	}

	protected void hideLoading() {
		View prl = findViewById(R.id.preloader);
		if (prl != null) {
			prl.setVisibility(View.GONE);
		}
		View lst = findViewById(R.id.list);
		if (lst != null) {
			lst.setVisibility(View.VISIBLE);
		}	
		View errr = findViewById(R.id.error_blk);
		if (errr != null) {
			errr.setVisibility(View.GONE);
		}	
	}
	
	public void doit(View v) {
		EditText un = (EditText) findViewById(R.id.user_name);
		EditText pw = (EditText) findViewById(R.id.user_password);
		  
		// Both values are trimmed, so input made only of spaces counts as empty and brings up the
		// required-fields dialog.
		String username = un.getText().toString().trim();
		String password = pw.getText().toString().trim();
		
		if (username.equals("") || password.equals("")) {
			TextDialogFragment dlg = new TextDialogFragment();
			dlg.setMessageResId(R.string.email_pwd_required);
			dlg.show(getSupportFragmentManager(), "TextDialog");				
			return;
		}
		
		this.lockOrientation();
		this.showLoading();
		
		// Kept in fields so onActivityResult can save them with the token once the service
		// replies.
		this.userName = username;
		this.password = password;
		
		PendingIntent pi = createPendingResult(loginCode, new Intent(), 0);
		Intent i = new Intent(this, DataService.class);

		i.putExtra("pi",pi);
		i.putExtra("email", username);
		i.putExtra("pwd", password);
		i.putExtra("code", loginCode);
		startService(i);	
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	super.onActivityResult(requestCode, resultCode, data);
    
    Log.i("com.selvolor", "request code: " + requestCode + " result code: " + resultCode);
    
    if (requestCode == loginCode) {
            if (resultCode == Activity.RESULT_OK) {
            	unlockOrientation();
            	hideLoading();
            	
            	String result = data.getStringExtra("result");
            	Log.i("com.selvolor","login response received");
            	JSONObject json;
            	
            	try {
					json = new JSONObject(result);
				} catch (Exception e1) {
					this.showMessage("cannot read response");
					e1.printStackTrace();
					return;
				}
            	
            	// An error key in the response takes priority. getString throws JSONException when
            	// the key is absent, and that exception is what leads into the success path below.
            	try {
					String errr = json.getString("error");
					this.showMessage(errr);
				} catch (Exception e) {
					//now no errrors, lets save username/password and token
					try {
						String token = json.getString("token");

					    Clamotti app = (Clamotti)this.getApplication();
					    app.savePreference("login", this.userName);
					    app.savePreference("pwd", this.password);
					    app.savePreference("token", token);
					    Toast.makeText(this, R.string.user_logged_id, Toast.LENGTH_LONG).show();
					    this.finish();
						
					}
					catch(Exception ex) {
						this.showMessage("cannot obtain token.");
					}
				}
            	
            } else {
            	// Orientation is unlocked and the preloader hidden on both outcomes, so the form
            	// is usable again.
            	unlockOrientation();
            	hideLoading();
            	this.showMessage(data.getStringExtra("error"));
            }
        }				
    
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_login);	
		
		TextView txt = (TextView) findViewById(R.id.screen4_txt);
		if (txt != null) {
			txt.setText(R.string.login_h1);
		}
		
		txt = (TextView) findViewById(R.id.screen4_txtsmall);
		if (txt != null) {
			txt.setText(R.string.login_h2);
		}
    }
    
    public void remember(View v) {
	    Clamotti app = (Clamotti) this.getApplication();
	    Uri uriUrl = Uri.parse("http://wardrobe.example/" + app.getLanguage() + "/account/remember.html");	    
	    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
	    startActivity(launchBrowser);	
    }
}
