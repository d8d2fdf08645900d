package com.bridara.territorymanagerfree.googledrive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.OpenFileActivityBuilder;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick a JPEG or PNG from Drive, saves it as a PNG under the Maps folder and stores
 * that path on the territory.
 */
public class ChooseMapFileActivity extends BaseDriveActivity { 
    private static final String TAG = "ChooseMapFileActivity";  
    private static final int REQUEST_CODE_OPENER = 1;
    private TerritoryItem territoryItem;
    private TerritoryDataSource tds;
    private Context mContext;
    private boolean fileChosen = false;
    		
    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        mContext = this;
        tds = new TerritoryDataSource(this);
        tds.open();
        // The caller must supply the territory as a parcelable extra under "data.TerritoryItem".
        territoryItem = getIntent().getExtras().getParcelable("data.TerritoryItem");
                   
        IntentSender intentSender = Drive.DriveApi.newOpenFileActivityBuilder()
        	.setMimeType(new String[] {"image/jpeg", "image/png"})
        	.build(getGoogleApiClient());
        
        // onConnected can run again after a reconnect. This flag keeps the picker from reopening
        // once a file was chosen.
        if (!fileChosen) {
	        try {
	            Log.d(TAG, "Sending intent.");
	            startIntentSenderForResult(intentSender, REQUEST_CODE_OPENER, null, 0, 0, 0);
	        } catch (IntentSender.SendIntentException e) {
	            Log.w(TAG, "Unable to send intent", e);
	        }
        }
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
    	    	
        switch (requestCode) {
            case REQUEST_CODE_OPENER:
                if (resultCode == RESULT_OK) {
                	fileChosen = true;                   
                    DriveId driveId = data.getParcelableExtra(
                            OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID);                
                    new RetrieveDriveFileContentsAsyncTask(this).execute(driveId);
                } else {                     
                    tds.close();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private final class RetrieveDriveFileContentsAsyncTask
            extends ApiClientAsyncTask<DriveId, Boolean, Boolean> {

    	private Bitmap image;
    	private ProgressDialog dialog;
    	
    	@Override
    	protected void onPreExecute() {
    		dialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_DARK);
    		dialog.setMessage("Downloading...");
    		dialog.setCancelable(false);
    		dialog.show();
    		super.onPreExecute();
    	}
    	
        public RetrieveDriveFileContentsAsyncTask(Context context) {
            super(context);
        }

        @Override
        protected Boolean doInBackgroundConnected(DriveId... params) {
                        
            DriveId driveId = params[0];
            Boolean success = null;
        	        
            DriveFile file = Drive.DriveApi.getFile(getGoogleApiClient(), driveId);
                    
            DriveResource.MetadataResult metadata = file.getMetadata(getGoogleApiClient()).await();
            if (metadata.getStatus().isSuccess()) {
            	String fileName = metadata.getMetadata().getTitle();
            
                DriveApi.ContentsResult result = file.openContents(getGoogleApiClient(),
                        DriveFile.MODE_READ_ONLY, null).await();
            
                if (result.getStatus().isSuccess()) {
                    InputStream is = result.getContents().getInputStream();           
                    image = BitmapFactory.decodeStream(is); 
      
                    FileOutputStream fos;
                    boolean saved = false;
            
                    try {
            	
                    	File outDirectory = new File(Environment.getExternalStorageDirectory()
                				.getPath() + "//JW Territory Servant//" + "Maps");
        		
                    	if (!outDirectory.exists()) {
                			outDirectory.mkdirs();
                		}
            	
                    	File localFile = new File(outDirectory.getPath() + "//"  + fileName);            
                    	// The Drive title becomes the file name. Canonicalising rejects names such
                    	// as "../x.png" that would resolve outside Maps. The IOException is caught
                    	// below, so the territory's image path stays unchanged.
                    	if (!localFile.getCanonicalPath().startsWith(
                    			outDirectory.getCanonicalPath() + File.separator)) {
                    		throw new IOException("Invalid file name: " + fileName);
                    	}
            			fos = new FileOutputStream(localFile);
            			// Always written as PNG whatever the source format, while the file keeps
            			// the Drive title. PNG is lossless, so the quality value of 100 has no
            			// effect.
            			// A file that decodes to no bitmap, or one that fails to write, is not saved.
            			if (image == null || !image.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
            				fos.close();
            				throw new IOException("Not an image: " + fileName);
            			}
            			fos.close();
    			
            			territoryItem.setImage(localFile.getPath());
            			saved = true;
    			
            		} catch (FileNotFoundException e) {
            			e.printStackTrace();
            		} catch (IOException e) {
            			e.printStackTrace();
            		}
                        
                    // Contents were opened read-only, so they are discarded rather than committed.
                    // success needs both this discard and the saved image.
                    com.google.android.gms.common.api.Status status = file.discardContents(getGoogleApiClient(), result.getContents()).await();
            
                    success = status.isSuccess() && saved;
                }
            }
            
            // null when the metadata or contents request fails. onPostExecute treats null the same
            // as false.
            return success;
        }
        

        @Override
        protected void onPostExecute(Boolean result) {
        
        	super.onPostExecute(result);
        	if(dialog.isShowing()){
    			dialog.dismiss();
    		}

        	// The bitmap has already been written, so recycling frees its pixel memory. It is null
        	// when nothing was decoded.
        	if(image != null){
        		image.recycle();
        		image = null;        		
        	}
        	
        	if (result == null || !result) {        		
                tds.close();
                showMessage("Error while reading image.");
                setResult(Activity.RESULT_CANCELED);
        		finish();   
            } else {
            	// Persists the new image path before the data source is closed.
            	tds.updateTerritory(territoryItem);
            	tds.close();	        
	        	showMessage("Image saved.");
	            setResult(Activity.RESULT_OK);
	    		finish();        
            }        	
        	
        }       
         
    }
    
   
}
