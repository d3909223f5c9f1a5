/*
 * Holds the expansion-file settings and the app context, and decides whether a download is needed
 * and how to start it. The context and activity are static, so every instance shares them, and
 * `setContext` must run before the other methods. `isExpansionFileExist`, `startToDownload` and
 * `printTheExpansionFileInfo` fall back to a log message when the context is null.
 * `isExpansionFileDownloadBuild` and `restartTheGame` use the context without checking it.
 * `startToDownload` opens the downloader activity and passes it the name of the activity to
 * relaunch afterwards; `restartTheGame` relaunches the app and ends the process.
 */
package com.pelmenix.googleplaydownloaderlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;

public class ExpansionFileDownloadManager {
	/**
	 * Every constructor call overwrites this, so the most recently built object wins. `instance()`
	 * only creates one when none exists yet.
	 */
	static ExpansionFileDownloadManager EXP_INSTANCE;
	static Activity activity;
	static Context context;
	/**
	 * Intent extra key written by `startToDownload` and read by the downloader activity's
	 * `onCreate` to find the activity class to relaunch.
	 */
	public static String gameMainActivityKeyName = "GameMainActivityName";
	
	/**
	 * A value of 0 means "not set". `isExpansionFileExist` then fills it from the installed
	 * package's version code and keeps it.
	 */
	public  int versionCode;
	/**
	 * Expected size passed to `Helpers.doesFileExist`, so a file of a different size is not
	 * counted as present.
	 */
	public long fileSize;
	
	/**
	 * Never changed here, so only the main expansion file name is built, never the patch file.
	 */
	private boolean isMainFile = true;
	
	public ExpansionFileDownloadManager(){
		EXP_INSTANCE = this;
	}
	
	
	public static ExpansionFileDownloadManager instance() {
		if(EXP_INSTANCE == null) {
			System.out.println("NWEXP=========ExpansionFileDownloadManager instance()===============");
			EXP_INSTANCE = new ExpansionFileDownloadManager();
		}
		return EXP_INSTANCE;
	}
	
	
	public void setBase64PublicKey(String key){
		System.out.println("NWEXP======setBase64PublicKey called=====");
		// Writes a static field on the service, so it must be set before the service starts its
		// license check.
		NextwaveDownloaderService.BASE64_PUBLIC_KEY = key;
	}
	
	public void setVersionCode(int versionCode){
		this.versionCode = versionCode;
		
	}
	public void setFileSize(long fileSize){
		System.out.println("NWEXP========ExpansionFileDownloadManager setFileSize called.=============");
		this.fileSize = fileSize;
	}
	
	
	public void setContext(Context context){
		System.out.println("NWEXP========ExpansionFileDownloadManager setContext called.=============");
		ExpansionFileDownloadManager.context = context;

	}
	
	public void setActivity(Activity activity){
		System.out.println("NWEXP========ExpansionFileDownloadManager setActivity called.=============");
		ExpansionFileDownloadManager.activity = activity;
	}

	/**
	 * A drawable named "dontwantexpansionfiledownload" in the app's resources acts as a marker. If
	 * it exists this returns false; otherwise it returns true.
	 */
	public boolean isExpansionFileDownloadBuild(){
		boolean isExpansionBuild = true;
		 Drawable drawable = getDrawable("dontwantexpansionfiledownload");
		
		if(drawable != null){
			
			
			isExpansionBuild = false;
			
		}
		
		return isExpansionBuild;
		
	}
	
	public boolean isExpansionFileExist(){
		
		System.out.println("NWEXP======isExpansionFileExist called=====");
		boolean isExpansionFileExist = true;
		if(context != null) {
			System.out.println("NWEXP======context is not nulll=====");
			
			// Only looked up when still 0. If the package lookup fails, the value stays 0 and the
			// file name is built with version 0.
			if(versionCode == 0){
				try {
					 PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
						          context.getPackageName(), 0);
					 versionCode =  packageInfo.versionCode; 
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				  
				
			}
			
			String fileName = null;
			 Helpers.getObbDir(context);
			 

			System.out.println("NWEXP Expansion File VersionCode:" + versionCode);
			
			// Name is derived from the main-file flag, the version code and the package.
			fileName = Helpers.getExpansionAPKFileName(context, isMainFile, versionCode);
			
			// The result replaces the default of true. With no context the method returns true, so
			// callers treat the file as present.
			isExpansionFileExist = Helpers.doesFileExist(context, fileName, fileSize, false);
			

			System.out.println("NWEXP Expansion File FileName:" + fileName);
			
			
			
			
			 
		}else {
			System.out.println("NWEXP context not set");
		}
		
		return isExpansionFileExist;
	}

	private Drawable getDrawable(String name) {
	    // `getIdentifier` returns 0 when no resource has that name, which is mapped to null here.
	    int id = context.getResources().getIdentifier(name,"drawable", context.getPackageName());
	    return id == 0 ? null : context.getResources().getDrawable(id);
	}
	
	public void startToDownload() {
		System.out.println("NWEXP======startToDownload called=====");
		
		if (context != null) {
			
			
			
			Intent intent = new Intent(context,NextwaveDownloaderActivity.class);
			// Fully qualified class name that `NextwaveDownloaderActivity.onCreate` loads with
			// `Class.forName` and relaunches once the download finishes.
			intent.putExtra(gameMainActivityKeyName,"com.pelmenix.unityandroidpermission.OverrideUnityPlayerActivity");
			context.startActivity(intent);
		}else {
			System.out.println("NWEXP======startToDownload context is null=====");
		}
		
	}
	
	public void restartTheGame(){
		//restart the game
		Intent mStartActivity = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
		context.startActivity(mStartActivity);
  		Runtime.getRuntime().exit(0);
	}
	
	  public void printTheExpansionFileInfo() {
	    	System.out.println("NWEXP======printTheExpansionFileInfo called=====");
	    	if(context != null) {
	    		 String deviceId = null;
	    		 try {
	    			 // The device id, the service's salt and the package name key the cipher the
	    			 // licensing policy uses to read its stored expansion URLs, sizes and names.
	    			 deviceId = Settings.Secure.getString(context.getContentResolver(),              
	    		              Settings.Secure.ANDROID_ID); 
	    			 APKExpansionPolicy expansionPolicy = new APKExpansionPolicy(context,
		    	               new AESObfuscator(NextwaveDownloaderService.SALT, context.getPackageName(), deviceId));
		    		System.out.println("NWEXP getExpansionURLCount===" + expansionPolicy.getExpansionURLCount());  	               
		    	      
		    	             
		    	      // Logs the size, file name and URL for each index the policy reports.
		    	      for (byte i = 0 ; i < expansionPolicy.getExpansionURLCount(); i++){
		    	    	  System.out.println("NWEXP getExpansionFileSize with index " + i + "===" + expansionPolicy.getExpansionFileSize(i));  	 
		    	    	  System.out.println("NWEXP getExpansionFileName with index " + i + "===" + expansionPolicy.getExpansionFileName(i));  	 
		    	    	  System.out.println("NWEXP getExpansionURL with index " + i + "===" + expansionPolicy.getExpansionURL(i));  	 

		    	      }
	    		 }catch(Exception e){
	    			 e.printStackTrace();
	    		 }
	    		 
	    	               
	    	}else {

	    		System.out.println("NWEXP======printTheExpansionFileInfo context is nulll=====");
	    	}
	    	
	    }

}
