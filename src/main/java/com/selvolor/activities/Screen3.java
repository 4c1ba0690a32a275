/*
 * Entry screen for adding an item or wish from an image taken by camera, gallery pick, file
 * chooser, barcode scan or search. Each source returns to onActivityResult under its own request
 * code. Camera and local gallery images end in the CropImage activity, and a successful crop goes
 * to proceedWithImage, which opens Screen4 or, with a "retake" extra, returns the path to the
 * caller. Results of request 1113 may carry "returnto" to start a source again. currentPhotoPath
 * links a camera request to its result and is kept across recreation through the saved instance
 * state.
 */
package com.selvolor.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.utils.common.BitmapUtils;
import com.selvolor.Clamotti;
import com.selvolor.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Screen3 extends BaseActivity
{
	/**
	 * Copies the content of a Uri into fname, in a folder on external storage or in the app cache
	 * when storage is not mounted. Two content providers are read through the ContentResolver and
	 * anything else is opened as a URL; any exception gives null.
	 */
	File copyUriToFile (String fname, Uri theUri)
	{
		InputStream isFile = null;
		OutputStream ostFile = null;
		
		File sDir;
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File sDirBase = Environment.getExternalStorageDirectory();
		    sDir = new File(sDirBase, ".OCFL311");
		}
		else
			sDir = getCacheDir();
		
		if (!sDir.exists())
			sDir.mkdirs();
		
		File dFile = new File(sDir, fname);
		
		try
		{
			/* ========== gallery3d provider ========== */
			if (theUri.toString().startsWith("content://com.google.android.gallery3d"))
				isFile = getContentResolver().openInputStream(theUri);
			
			/* ========== photos provider ========== */
			else if (theUri.toString().startsWith("content://com.google.android.apps.photos.content"))
				isFile = getContentResolver().openInputStream(theUri);
			
			/* ========== external url ========== */
			else
			{
				// Schemes without a java.net.URL handler throw here, and the method then returns
				// null.
				URL urlFile = new URL(theUri.toString());
				isFile = urlFile.openStream();
			}
			
			ostFile = new FileOutputStream(dFile);
			
			copyStream(isFile, ostFile);
			
			ostFile.close();
		}
		
		catch (Exception e)
		{
			Log.d("com.selvolor", "Exception: " + e.getMessage());
			e.printStackTrace();
			
			dFile = null;
		}
		
		return dFile;
	}
	
	private void copyStream (InputStream ins, OutputStream ous) throws IOException
	{
		byte[] buffer = new byte[1024];
		int nRead;
		
		// read returns -1 at the end of the stream; the data is copied in 1 KB chunks.
		while ((nRead = ins.read(buffer)) != -1)
			ous.write(buffer, 0, nRead);
	}
	
	/**
	 * createTempFile adds random characters after the prefix, so two calls within the same second
	 * still get different names; with a null photo directory it uses the default temp folder.
	 */
	private File createImageFile () throws IOException
	{
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "CLM" + timeStamp + "_";
	    File imageFile = File.createTempFile(imageFileName, ".jpg", getPhotoDirectory());
	    
	    return imageFile;
	}
	
	private File getPhotoDirectory()
	{
		File result = null;
		
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// Used only when external storage is mounted; mkdirs returns false for an existing
			// folder, so exists() covers that case.
			String insImgDirPath = this.getImageBaseUrl() + "/photos/";
			File imgDir = new File(insImgDirPath);
			
			if (imgDir != null)
				if (imgDir.mkdirs() || imgDir.exists())
					result = imgDir;
		}
		
		return result;
	}
	
	private File createPhotoFile () throws IOException
	{
	    File f = createImageFile();
	    // Recorded so the capture result can crop this same file.
	    currentPhotoPath = f.getAbsolutePath();

	    return f;
	}
	
	private String currentPhotoPath;
	
	public static boolean isIntentAvailable (Context context, String action)
	{
	    final PackageManager packageManager = context.getPackageManager();
	    
	    final Intent intent = new Intent(action);
	    final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    
	    // True when at least one activity resolves the action; onCreate uses this to disable the
	    // camera button.
	    return list.size() > 0;
	}
	
	protected void proceedWithImage (String imgUrl)
    {
		Intent mIntent = getIntent();
		
		Intent pIntent = new Intent(this, Screen4.class);
		pIntent.putExtra("imgpath", imgUrl);
   		pIntent.putExtra("step", 0);
   		
   		pIntent.putExtra("iswish", mIntent.getBooleanExtra("iswish", false));
   		
   		// With "retake" the path goes back to the caller instead of on to Screen4.
   		if (mIntent.getStringExtra("retake") != null)
   		{
   			Intent outIntent = new Intent();
   			
   			outIntent.putExtra("imgpath", imgUrl);
   			
   			setResult(RESULT_OK, outIntent);
   			finish();
   		}
   		else
   			startActivityForResult(pIntent, 1113);
    }
	
	private void copyAndCropImage (String fpath)
	{
		try
		{
			// The crop receives the path of a fresh copy in the photo directory, not the picked
			// file.
			File mFileRaw = createImageFile();
			copyFile(new File(fpath), mFileRaw);
			
			startCrop(mFileRaw.getAbsolutePath());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(this, R.string.screen3_no_image_gallery, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Queries the DATA and DISPLAY_NAME columns of the picked image. Local images with a DATA path
	 * go through copyAndCropImage. URIs of the two named providers are loaded on a thread by
	 * ImageUriRunnable, and a Uri that gives no cursor is loaded by ImageUriCopyRunnable.
	 */
	protected void showImageFromUri (Uri selectedImage)
	{
		BitmapUtils bu = new BitmapUtils(getApplicationContext());
		
		Log.i("com.selvolor", "showing pic from uri: " + selectedImage.toString());
		
		String filePath = "";
		
		String[] filePathColumn =
		{
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DISPLAY_NAME
		};
		
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		
		if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider"))
		{
			// Rewritten so the provider checks below and in copyUriToFile match it; the cursor was
			// already queried with the original Uri.
			selectedImage = Uri.parse(selectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
		}
		
		if (cursor != null)
		{
			cursor.moveToFirst();
			
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			
			// assume that we receive this
			// content://com.google.android.gallery3d
			
			boolean gal3dFlag = false;
			boolean photosFlag = false;
			
			if (selectedImage.toString().startsWith("content://com.google.android.gallery3d"))
			{
				gal3dFlag = true;
			}
			
			if (selectedImage.toString().startsWith("content://com.google.android.apps.photos.content"))
			{
				photosFlag = true;
			}
			
			
			if (gal3dFlag || photosFlag)
			{
				Log.i("com.selvolor", "load image from outside");
				
				// For these providers only the display-name column has to exist, and the DATA path
				// is not read; without that column nothing is loaded.
				columnIndex = cursor.getColumnIndex(filePathColumn[1]);
				cursor.close();
				
				if (columnIndex != -1)
				{
					Toast.makeText(this, "loading image...", Toast.LENGTH_LONG).show();
					
					Thread lPicT = new Thread(new ImageUriRunnable(this, selectedImage));
					lPicT.start();
				}
			}
			else
			{
				// For other providers DATA is taken as a filesystem path for the copy.
				filePath = cursor.getString(columnIndex);
					
				Log.i("com.selvolor", "take local picture? " + filePath);
				cursor.close();
				
				copyAndCropImage(filePath);
			}
		}
		else
		{
			if ((selectedImage != null) && (selectedImage.toString().length() > 0))
			{
				Toast.makeText(this, "loading image...", Toast.LENGTH_LONG).show();
				
				Thread lPicT = new Thread(new ImageUriCopyRunnable(this, selectedImage));
				lPicT.start();
			}
		}
	}

	public void copyFile(File src, File dst) throws IOException
	{
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		
		while ((len = in.read(buf)) > 0)
		{
			out.write(buf, 0, len);
		}
		
		in.close();
		out.close();
	}
	
	/**
	 * Asks CropImage for a 1:1 crop scaled to 500 by 500; the result comes back under 11137 with
	 * an "image-path" extra.
	 */
	protected void startCrop (String sPath)
    {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", sPath);
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        
        startActivityForResult(intent, 11137);
    }
	
	public void dispatchTakePictureIntent (View v)
	{
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    
	    File photoFile = null;
	    
	    try
	    {
	        photoFile = createPhotoFile();
	        currentPhotoPath = photoFile.getAbsolutePath();
	    	
        	takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
	    }
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    	// The camera still opens, but without EXTRA_OUTPUT, and the null path makes
	    	// onActivityResult skip cropping its result.
	    	currentPhotoPath = null;
	    }
	    
	    startActivityForResult(takePictureIntent, captureRequest);
	}
	
	public void doSearch (View v)
	{
    	Intent i3 = new Intent(this, Search_item.class);
    	i3.putExtra("iswish", getIntent().getBooleanExtra("iswish", false));
    	
   		if (getIntent().getStringExtra("retake") != null)
   			i3.putExtra("retake", getIntent().getStringExtra("retake"));
    	startActivityForResult(i3, 1113);
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
			if (requestCode == 11137)
            {
                // Path of the cropped image returned by CropImage.
                String path = data.getStringExtra("image-path");
                
                proceedWithImage(path);
            }
		
        if (resultCode == RESULT_OK)
        	if (requestCode == IntentIntegrator.REQUEST_CODE)
        	{
        		// The scanned barcode text is passed on as "ean".
        		IntentResult re = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

                Intent i = new Intent(this, Search_ean.class);
                i.putExtra("ean", re.getContents());
                i.putExtra("iswish", getIntent().getBooleanExtra("iswish", false));
                
                if (getIntent().getStringExtra("retake") != null)
        	   		i.putExtra("retake", getIntent().getStringExtra("retake"));
                startActivityForResult(i, 1113);
        	}

        if ((resultCode == RESULT_OK) && (requestCode == captureRequest))
    		if (currentPhotoPath != null)
    		{
    			startCrop(currentPhotoPath);
    			// Cleared after use, so a later result does not crop the same file again.
    			currentPhotoPath = null;
    		}
        
		if ((resultCode == RESULT_OK) && (requestCode == fileRequest))
		{
			try
			{
				// A missing Uri throws inside the try and gets the same toast as an unreadable
				// image.
				Log.i("com.selvolor", data.getData().toString());
				showImageFromUri(data.getData());
			}
			catch (Exception e)
			{
				Toast.makeText(this, R.string.screen3_no_image_gallery, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
		
        if (resultCode == RESULT_OK)
        	if (requestCode == pickRequest)
        	{
        		try
        		{
        			// The stream is opened and closed only to check that the picked Uri can be
        			// read; if it cannot, a toast is shown and this screen closes.
        			InputStream is = getContentResolver().openInputStream(data.getData());
        			is.close();
        		}
        		catch (FileNotFoundException fnfe)
        		{
        			Toast.makeText(this, R.string.screen3_no_image_gallery, Toast.LENGTH_LONG).show();
        			
        			finish();
        			return;
        		}
        		catch (IOException ex)
        		{
        			Toast.makeText(this, R.string.screen3_no_image_gallery, Toast.LENGTH_LONG).show();
        			
        			finish();
        			return;
        		}
				
				Uri selectedImage = data.getData();
				Log.i("com.selvolor", selectedImage.toString());
				
				showImageFromUri(selectedImage);
        	}
        	
   		if (resultCode == RESULT_OK)
   			if (requestCode == 1113)
   			{
   				Log.i("com.selvolor", "I'm here");
   				
   				// With "retake" and no "returnto", the returned image path is passed up to the
   				// caller.
   				if (getIntent().getStringExtra("retake") != null && !data.hasExtra("returnto"))
   				{
   	   				Intent outIntent = new Intent();
   	   				String imgUrl = data.getStringExtra("imgpath");
   	   				
   	   				outIntent.putExtra("imgpath", imgUrl);
   	   				
   	   				setResult(RESULT_OK, outIntent);
   	   				finish();
   				}
   				else
   				{
   					// "returnto" starts the camera, gallery or file chooser again for "photo",
   					// "folder" or "file"; any other value leaves this screen open, and a result
   					// without it closes the screen.
   					if (data.hasExtra("returnto"))
   					{
   						String returnTo = data.getStringExtra("returnto");
   						
   						if (returnTo.equals("photo"))
   							dispatchTakePictureIntent(null);
   						else
   							if (returnTo.equals("folder"))
   								takeFromGallery(null);
   							else
   								if (returnTo.equals("file"))
   									takeFromFile(null);
   					}
   					else
   						finish();
   				}
   			}
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen3);
		
		final View pSBtn = findViewById(R.id.screen3_photo);
		if (!isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE))
			pSBtn.setEnabled(false);
		
		// Starts network location updates through the application's tracker.
		final LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Clamotti my_app = (Clamotti)getApplicationContext();
        my_app.getLocationTracker("net").startUpdates(locationManager);
		
        setupAds();
        
        trackScreen("add item/wish start");
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restores the camera target path so a capture result can still be cropped after the
		// activity was recreated.
		currentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
	}
	
	protected void onSaveInstanceState(Bundle outState)
	{
		// Saved because the activity may be recreated while the camera app is in front.
		outState.putString("mCurrentPhotoPath", currentPhotoPath);
		super.onSaveInstanceState(outState);
	}

	public void takeFromFile (View v)
	{
    	Intent i = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	i.setType("image/*");
    	
    	startActivityForResult(i, fileRequest);
	}
	
	public void takeFromGallery (View v)
    {
    	Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	// The result arrives under pickRequest, which first checks that the Uri can be read.
    	startActivityForResult(i, pickRequest);
    }
	
	public void takeFromScanner (View v)
	{
		IntentIntegrator ia = new IntentIntegrator(this);

		// The scan result arrives under IntentIntegrator.REQUEST_CODE.
		ia.initiateScan();
	}

	/**
	 * The file also uses 1113 and 11137 as literal request codes, so any new code must differ from
	 * these three and from those two.
	 */
	private final int captureRequest = 1111;
	private final int pickRequest = 1112;
	private final int fileRequest = 11127;
}
