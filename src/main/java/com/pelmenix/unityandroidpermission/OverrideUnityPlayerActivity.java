/*
 * Connects a Unity game to Android features: Unity calls the public methods through the static
 * instance, and results come back asynchronously as UnitySendMessage calls, mostly to the
 * MarshMallowPermission object. On every resume the activity reads the current intent's extras and
 * data URI, stores known extras in default SharedPreferences for Unity to fetch, and forwards URI
 * flags after a delay. APK updates are downloaded either by an AsyncTask into the app's external
 * files directory or by DownloadManager into the public Downloads folder, and then opened with an
 * ACTION_VIEW install intent. Screen recording needs a fixed order: enableTheScreenRecording, then
 * recordTheScreen, which asks for capture consent; onActivityResult leads to
 * createMediaProjection, then recordScreen and initRecorder, and stopTheScreenRecord finalizes the
 * file. The class also reads the Play install referrer, compares signing-certificate SHA-1 values,
 * and shows the Play in-app review flow.
 */
package com.pelmenix.unityandroidpermission;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.pelmenix.contentprovider.NextwaveContentProvider;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OverrideUnityPlayerActivity extends MessagingUnityPlayerActivity {

    /**
     * Set in onCreate and returned by instance(); it holds the most recently created activity and
     * is null until the first onCreate.
     */
    public static OverrideUnityPlayerActivity INSTANCE;

	/**
	 * The last result intent seen by onActivityResult, kept static so its extras can still be read
	 * after the string summary has been sent to Unity; it may be null.
	 */
	public static Intent onActivityResultIntent;


	/**
	 * True until the first onResume has run checkAnyNewIntent; that method uses it to decide
	 * whether to store plain extras and clear old challenge data.
	 */
	private boolean isFirstResume=true;

	//These are preference keys used to store data
	public static final String CHALLENGE_DATA="challengedata";
	/**
	 * Each key is also looked up as an intent extra name, and checkAnyNewIntent handles only the
	 * first of them it finds, in the order internal deep link, external link, challenge, challenge
	 * reply, update, NwQuery.
	 */
	public static final String CHALLENGE_REPLY_DATA="challengeReplyData";
	public static final String INTERNAL_DEEP_LINKING_DATA="internalDeepLinkingData";
	public static final String UPDATE_DATA="updateData";
	public static final String NW_QUERY="NwQuery";
	public static final String EXTERNAL_LINK="ExternalLink";
	public static final String GOOGLE_PLAY_STORE="GooglePlayStore";


	/**
	 * Built by createInstallIntentAndInstallNow and reused by installNow; it is reset to null at
	 * the start of each AsyncTask download.
	 */
	Intent installIntent=null;

	/**
	 * The download task currently in use; each downloadAndInstallNow call replaces it, and
	 * cancelTheDownload acts on it only while its status is RUNNING.
	 */
	private UpdateApp updateApp=null;

	/**
	 * Written from the download task's background thread and from UI-thread runnables; it becomes
	 * true after a complete download or whenever an install finds the APK file present.
	 */
	private boolean isDownloaded=false;

	/**
	 * Base file name without the extension; every download and install path appends ".apk" to it.
	 * The DownloadManager receiver reads it only when the download finishes, so a later call that
	 * changes it also changes which file gets installed.
	 */
	private String newApkfileName;


	// Starts the package installer once the download enqueued by downloadNowByDownloadManager completes
	BroadcastReceiver onComplete = new BroadcastReceiver() {
		// The receiver unregisters itself before it looks at the broadcast, so each registration
		// made by downloadNowByDownloadManager handles exactly one completion broadcast.
		public void onReceive(Context ctxt, Intent intent) {

			unregisterReceiver(onComplete);

			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				long downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);

				// -1 is the default returned when the extra is absent. Only the job id that
				// enqueue stored in refid starts an install.
				if(downloadId!=-1 && downloadId==refid) {
					UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadCompleted", "1");
					// This path must match the destination that downloadNowByDownloadManager set:
					// the public Downloads folder plus the base name and ".apk".
					File temp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), newApkfileName + ".apk");
					// Builds a content URI for the APK under the authority formed from the package
					// name plus ".ok", so the installer receives a URI rather than a raw file
					// path.
					final Uri fileUri = NextwaveContentProvider.getUriForFile(ctxt, ctxt.getApplicationContext().getPackageName() + ".ok", temp);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					install.setDataAndType(fileUri, "application/vnd.android.package-archive");
					// Each package whose activity resolves the install intent gets an explicit
					// read and write grant on the APK URI.
					List<ResolveInfo> resInfoList = ctxt.getPackageManager().queryIntentActivities(install, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList) {
						String packageName = resolveInfo.activityInfo.packageName;
						ctxt.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}

					ctxt.startActivity(install);
				}
			}
		}
	};





	/**
	 * The DownloadManager job id returned by enqueue; onComplete compares it with the id carried
	 * by the completion broadcast.
	 */
	private long refid;

	/**
	 * Set by enableTheScreenRecording: true on Android Q and above. It chooses between a
	 * MediaStore insert with a file descriptor and a direct file path under external storage.
	 */
	private boolean isRecordingByMediaStoreApi = false;


	/**
	 * The folder name used under Movies in MediaStore mode, or under the external storage root
	 * otherwise; enableTheScreenRecording replaces it.
	 */
	private String subDirectoryName="Nextwave";


	/**
	 * When false, initRecorder sets no audio source and no audio encoder, so the recording has
	 * video only.
	 */
	private boolean isUnMute = true;


	/**
	 * A request code used to make a screen recording request.
	 *
	 * @see #onActivityResult(int, int, Intent)
	 * @see #recordScreen()
	 */
	public final static int RECORDING_REQUEST_CODE = 10000;





	/**
	 * The application context, cached in onCreate.
	 */
	public Context context;





	/**
	 * These are static and are set from Unity strings in enableTheScreenRecording. recordScreen
	 * lowers them on failed retries, and the lowered size stays in place for later recordings
	 * until enableTheScreenRecording runs again.
	 */
	private static int RECORDER_DISPLAY_WIDTH ;
	private static int RECORDER_DISPLAY_HEIGHT ;

	/**
	 * The display's densityDpi, read in onCreate and passed to createVirtualDisplay.
	 */
	private int screenDensity ;

	/**
	 * The manager is obtained once in enableTheScreenRecording. The projection exists only after
	 * the user has given consent. The virtual display draws into the recorder's surface, and the
	 * parcel descriptor is used only in MediaStore mode; stopRecordScreen closes it.
	 */
	private MediaProjectionManager mediaProjectionManager;
	private MediaProjection mediaProjection;
	private VirtualDisplay virtualDisplay;
	private MediaProjectionCallBack mediaProjectionCallBack;
	private MediaRecorder mediaRecorder;
	private ParcelFileDescriptor parcelFileDescriptor;

	/**
	 * The intent of the foreground service started before the projection on Android O and above;
	 * stopTheForeGroundService uses it and then clears it.
	 */
	private Intent foreGroundServiceIntent;





	/**
	 * videoUrl is the file path used for the media scan in pre-Q mode. recordedVideoAbsoluteUri is
	 * set only in MediaStore mode, and recordedVideoAbsolutePath is the path returned in every
	 * stop result.
	 */
	private String videoUrl;
	private Uri recordedVideoAbsoluteUri;
	private String recordedVideoAbsolutePath="";
	/**
	 * These parameters are kept as strings from recordTheScreen so that recordScreen can run again
	 * after consent and on retries. The format includes its leading dot, for example ".mp4".
	 */
	private String fileName;
	private String format;
	private String frameRate;
	private String videoEncodingBitRate;

	/**
	 * Set when the consent screen is launched; onActivityResult creates a projection only while
	 * this flag is set.
	 */
	private boolean isScreenRecordingRequest=false;

	/**
	 * recordTheScreen sets it to 2 and each failed init lowers it by one. stopRecordScreen tears
	 * down the projection and the service only when it is 0.
	 */
	private byte retriesLeft = 0;


	/**
	 * Becomes true once referrer details have been delivered; after that getTheInstallReferrer
	 * does nothing.
	 */
	private boolean isReferrerGot=false;

	private InstallReferrerClient referrerClient = null;

	/**
	 * Lowered on every referrer service disconnect; a reconnect is attempted only while it stays
	 * above 0.
	 */
	public  int nooftry=3;


	/**
	 * Maps display rotation constants to orientation hints in degrees, which initRecorder passes
	 * to setOrientationHint.
	 */
	private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
	static {
		ORIENTATIONS.append(Surface.ROTATION_0, 90);
		ORIENTATIONS.append(Surface.ROTATION_90, 0);
		ORIENTATIONS.append(Surface.ROTATION_180, 270);
		ORIENTATIONS.append(Surface.ROTATION_270, 180);
	}

	/**
	 * True only after prepare() has succeeded. It gates stop, pause and resume, because
	 * MediaRecorder throws IllegalStateException when stop is called in the wrong state.
	 */
	private boolean isInitRecorder=false;



	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		INSTANCE=this;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES exists from API 28, so the window is allowed
		// into the display cutout only on those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			getWindow().getAttributes().layoutInDisplayCutoutMode
					= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}




		this.context=getApplicationContext();

		DisplayMetrics metrics = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenDensity = metrics.densityDpi;

	}


	
	/**
	 * Writes the given name to standard output, which Android routes to logcat.
	 */
	public void printTheLog(String methodName)
	{
		System.out.println(methodName);
	}



    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
    }

	/**
	 * Decides what to do from three cases. If extras are present, the first known key is stored,
	 * or on the first resume all extras are stored. If there are no extras on a later resume but
	 * there is a data URI, NwQuery is forwarded or the URI flags are checked. If there are no
	 * extras on the first resume, the flags are checked and old challenge data is cleared.
	 */
	private void checkAnyNewIntent()
	{

	    System.out.println("=====checkAnyNewIntent called=========");

		Intent intent=getIntent();

		if(intent!=null)
		{
			Bundle bundle=intent.getExtras();

			String bundleStr="";
			if(bundle!=null)
			{
				bundleStr=bundleToJson(bundle).toString();
			}

			// An empty bundle converts to "{}", which is 2 characters. Any entry makes the JSON at
			// least 6 characters long, as in {"":1}, so this test means "the bundle has entries".
			if(bundleStr!=null  && bundleStr.length()>4)
			{

                System.out.println("checkAnyNewIntent extras:"+bundleToJson(bundle).toString());


				JSONObject json=bundleToJson(bundle);


                // After it is handled, each key is removed from the intent, so the next resume on
                // the same intent does not store it again.
                if(json.has(INTERNAL_DEEP_LINKING_DATA))
                {
					checkAndGetAnyNewInternalDeepLinkingData(json);
					getIntent().removeExtra(INTERNAL_DEEP_LINKING_DATA);
                }
                else if(json.has(EXTERNAL_LINK))
                {
					checkAndGetAnyNewExternalLinkData(json);
					getIntent().removeExtra(EXTERNAL_LINK);
                }
                else if(json.has(CHALLENGE_DATA))
                {
                    checkAndGetAnyNewChallengeData(json);
					getIntent().removeExtra(CHALLENGE_DATA);
                }
                else if(json.has(CHALLENGE_REPLY_DATA))
                {
                    checkAndGetAnyNewChallengeReplyData(json);
					getIntent().removeExtra(CHALLENGE_REPLY_DATA);
                }
                else if(json.has(UPDATE_DATA))
                {
                    checkAndGetAnyNewUpdateData(json);
					getIntent().removeExtra(UPDATE_DATA);
                }
				else if(json.has(NW_QUERY))
				{
					checkAndGetAnyNewNwQueryData(json);
					getIntent().removeExtra(NW_QUERY);
				}

				else  if(isFirstResume)
				{
                    removeAnyOldChallengeData();
                    removeAnyOldChallengeReplyData();

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor = prefs.edit();
					editor.remove("IntentExtras");
					editor.commit();

					editor.putString("IntentExtras", json.toString());
					editor.commit();

				}

				System.out.println("0000000");


				// When a checker finds its parameter it clears the intent's data URI. So only the
				// first of isAdminUser, isStagingBuild, isProductionBuild and isEnableHardCodes
				// present in the URI is forwarded; the later checkers see a null URI.
				checkThisIsAdminUser(intent);

				checkThisIsStagingBuild(intent);

				checkThisIsProductionBuild(intent);

				checkThisIsEnabledHardcodesBuild(intent);




			}
			else if(!isFirstResume && intent.getData()!=null)
			{

				System.out.println("=====checkAnyNewIntent getQueryParameter======");


				Uri uri=intent.getData();

				if(uri!=null)
				{
					String nwQuery=uri.getQueryParameter("NwQuery");
					if(nwQuery!=null)
					{
						UnityPlayer.UnitySendMessage("MarshMallowPermission", "onNewNwQuery",nwQuery);
						intent.setData(null);
						return;
					}

					System.out.println("1111111");



					checkThisIsAdminUser(intent);

					checkThisIsStagingBuild(intent);

					checkThisIsProductionBuild(intent);


					checkThisIsEnabledHardcodesBuild(intent);

				}
				else {
					System.out.println("uri is nullll");
				}






			}
			else if(isFirstResume){

				System.out.println("222222222");


				checkThisIsAdminUser(intent);

				checkThisIsStagingBuild(intent);

				checkThisIsProductionBuild(intent);


				checkThisIsEnabledHardcodesBuild(intent);


				removeAnyOldChallengeData();
				removeAnyOldChallengeReplyData();
			}
		}

	}





	/**
	 * Reads the isAdminUser query parameter. The data URI is cleared so the next resume does not
	 * send it again, and the value is delivered to Unity 18000 ms (18 s) later through a Handler
	 * on the calling thread's looper.
	 */
	private void checkThisIsAdminUser(Intent intent)
	{
		System.out.println("checkThisIsAdminUser called");


		if(intent!=null)
		{
			Uri uri=intent.getData();

			if(uri!=null)
			{
				final String value=uri.getQueryParameter("isAdminUser");
				if(value!=null)
				{
					System.out.println("===isAdminUser Received from intent=="+value);
					intent.setData(null);




					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

							System.out.println("===isAdminUser passed to method setThisIsAdminUser() in MarshMallowPermission=="+value);

							UnityPlayer.UnitySendMessage("MarshMallowPermission", "setThisIsAdminUser", value);
						}
					}, 18000L);


					return;
				}
				else {
					System.out.println("checkThisIsAdminUser value is nullll");
				}
			}
			else {
				System.out.println("checkThisIsAdminUser uri is nullll");
			}

		}


	}



	/**
	 * Follows the same pattern as checkThisIsAdminUser for the isStagingBuild parameter: clear the
	 * data URI, then deliver the value after 18 s.
	 */
	private void checkThisIsStagingBuild(Intent intent)
	{
		System.out.println("checkThisIsStagingBuild called");


		if(intent!=null)
		{
			Uri uri=intent.getData();

			if(uri!=null)
			{
				final String value=uri.getQueryParameter("isStagingBuild");
				if(value!=null)
				{
					System.out.println("===isStagingBuild Received from intent=="+value);
					intent.setData(null);



					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

							System.out.println("===isStagingBuild passed to method setThisIsStagingBuild() in MarshMallowPermission=="+value);

							UnityPlayer.UnitySendMessage("MarshMallowPermission", "setThisIsStagingBuild", value);
						}
					}, 18000L);


					return;
				}
				else {
					System.out.println("checkThisIsStagingBuild value is nullll");
				}
			}
			else {
				System.out.println("checkThisIsStagingBuild uri is nullll");
			}

		}


	}


	/**
	 * Follows the same pattern for isProductionBuild: clear the data URI, then deliver the value
	 * to setThisIsProductionBuild after 18 s.
	 */
	private void checkThisIsProductionBuild(Intent intent)
	{
		System.out.println("checkThisIsProductionBuild called");


		if(intent!=null)
		{
			Uri uri=intent.getData();

			if(uri!=null)
			{
				final String value=uri.getQueryParameter("isProductionBuild");
				if(value!=null)
				{
					System.out.println("===isProductionBuild Received from intent=="+value);
					intent.setData(null);



					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

							System.out.println("===isProductionBuild passed to method setThisIsProductionBuild() in MarshMallowPermission=="+value);

							UnityPlayer.UnitySendMessage("MarshMallowPermission", "setThisIsProductionBuild", value);
						}
					}, 18000L);


					return;
				}
				else {
					System.out.println("checkThisIsProductionBuild value is nullll");
				}
			}
			else {
				System.out.println("checkThisIsProductionBuild uri is nullll");
			}

		}


	}


	/**
	 * Follows the same pattern for the isEnableHardCodes parameter, which is delivered to
	 * setThisIsEnableHardcodesBuild after 18 s.
	 */
	private void checkThisIsEnabledHardcodesBuild(Intent intent)
	{
		System.out.println("checkThisIsEnabledHardcodesBuild called");


		if(intent!=null)
		{
			Uri uri=intent.getData();

			if(uri!=null)
			{
				final String value=uri.getQueryParameter("isEnableHardCodes");
				if(value!=null)
				{
					System.out.println("===isEnableHardCodes Received from intent=="+value);
					intent.setData(null);



					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

							System.out.println("===isEnableHardCodes passed to method setThisIsEnableHardcodesBuild() in MarshMallowPermission=="+value);
							UnityPlayer.UnitySendMessage("MarshMallowPermission", "setThisIsEnableHardcodesBuild", value);
						}
					}, 18000L);


					return;
				}
				else {
					System.out.println("checkThisIsEnabledHardcodesBuild value is nullll");
				}
			}
			else {
				System.out.println("checkThisIsEnabledHardcodesBuild uri is nullll");
			}

		}


	}




	/**
	 * Sends the JSON stored under "IntentExtras", or "" if nothing is stored, to the given Unity
	 * object and method. The stored value is left in place, so repeated calls return the same
	 * data.
	 */
	public void checkAnyNewIntentExtras(String gameObjectName,String methodName)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = prefs.edit();
		String extras=prefs.getString("IntentExtras", "");

		UnityPlayer.UnitySendMessage(gameObjectName, methodName, extras);

	}


	/**
	 * Replaces the stored internal deep-link value with the extra's string; the value is "" when
	 * the key cannot be read.
	 */
	private void checkAndGetAnyNewInternalDeepLinkingData(JSONObject bundleExtras)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = prefs.edit();
		editor.remove(INTERNAL_DEEP_LINKING_DATA);
		editor.commit();
		editor.putString(INTERNAL_DEEP_LINKING_DATA, getInternalDeepLinkingData(bundleExtras));
		editor.commit();

	}




	/**
	 * Replaces the stored external-link value with the extra's string, or with "" when it cannot
	 * be read.
	 */
	private void checkAndGetAnyNewExternalLinkData(JSONObject bundleExtras)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = prefs.edit();
		editor.remove(EXTERNAL_LINK);
		editor.commit();
		editor.putString(EXTERNAL_LINK, getExternalLinkData(bundleExtras));
		editor.commit();

	}



    /**
     * Stores the challenge value with "|" and the current time in milliseconds appended. For
     * example, "abc" becomes "abc|<millis>", so two identical challenges still produce different
     * stored strings.
     */
    private void checkAndGetAnyNewChallengeData(JSONObject bundleExtras)
    {
        removeAnyOldChallengeData();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor editor = prefs.edit();
        editor.putString(CHALLENGE_DATA, getChallengeData(bundleExtras));
        editor.commit();
    }

    /**
     * Deletes the stored challenge value; this is called for new challenges and on first resumes
     * that carry no challenge.
     */
    private void removeAnyOldChallengeData()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor editor = prefs.edit();
        editor.remove(CHALLENGE_DATA);
        editor.commit();
    }


    /**
     * Stores the challenge reply with a millisecond timestamp appended, in the same "value|millis"
     * form as the challenge data.
     */
    private void checkAndGetAnyNewChallengeReplyData(JSONObject bundleExtras)
    {
        removeAnyOldChallengeReplyData();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor editor = prefs.edit();
        editor.putString(CHALLENGE_REPLY_DATA, getChallengeReplyData(bundleExtras));
        editor.commit();
    }

    private void removeAnyOldChallengeReplyData()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor editor = prefs.edit();
        editor.remove(CHALLENGE_REPLY_DATA);
        editor.commit();
    }

    /**
     * Replaces the stored update value with the extra's string, or with "" when it cannot be read.
     */
    private void checkAndGetAnyNewUpdateData(JSONObject bundleExtras)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor editor = prefs.edit();
        editor.remove(UPDATE_DATA);
        editor.commit();
        editor.putString(UPDATE_DATA, getUpdateData(bundleExtras));
        editor.commit();
    }



	/**
	 * Replaces the stored NwQuery value with the extra's string, or with "" when it cannot be
	 * read.
	 */
	private void checkAndGetAnyNewNwQueryData(JSONObject bundleExtras)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = prefs.edit();
		editor.remove(NW_QUERY);
		editor.commit();
		editor.putString(NW_QUERY, getNwQueryData(bundleExtras));
		editor.commit();
	}




    /**
     * Returns the object's JSON text, or "" if converting it throws.
     */
    private String getDataAsJsonString(JSONObject bundle)
    {
    	try
    	{
    		String data=bundle.toString();
    		
    		return data;
    	}
    	catch (Exception ex) 
    	{
		}
    	
    	return "";
    }


    /**
     * JSONObject.getString throws JSONException when the key is missing, which gives "".
     * Non-string values are coerced to their string form.
     */
    private String getUpdateData(JSONObject bundle)
    {
        try
        {
            String data=bundle.getString(UPDATE_DATA);
            return data;
        }
        catch (JSONException ex)
        {
        }

        return "";
    }



	/**
	 * Appends "|" and the current milliseconds only when the key was read; a missing key returns
	 * "" with no timestamp.
	 */
	private String getChallengeReplyData(JSONObject bundle)
	{
		String data="";
		try
		{
			data=bundle.getString(CHALLENGE_REPLY_DATA);

			data=data+"|"+System.currentTimeMillis();


		}
		catch (JSONException ex)
		{
		}

		return data;
	}

    /**
     * Works like getChallengeReplyData but for the challenge key: the result is "value|millis", or
     * "" when the key is missing.
     */
    private String getChallengeData(JSONObject bundle)
    {
        String data="";
        try
        {
            data=bundle.getString(CHALLENGE_DATA);

            data=data+"|"+System.currentTimeMillis();


        }
        catch (JSONException ex)
        {
        }

        return data;
    }

	/**
	 * Returns the raw extra string, or "" when the key is missing. getNwQueryData and
	 * getExternalLinkData below follow the same pattern.
	 */
	private String getInternalDeepLinkingData(JSONObject bundle)
	{

		try
		{
			String data=bundle.getString(INTERNAL_DEEP_LINKING_DATA);

			return data;

		}
		catch (JSONException ex)
		{
		}

		return "";
	}



	private String getNwQueryData(JSONObject bundle)
	{

		try
		{
			String data=bundle.getString(NW_QUERY);

			return data;

		}
		catch (JSONException ex)
		{
		}

		return "";
	}



	private String getExternalLinkData(JSONObject bundle)
	{

		try
		{
			String data=bundle.getString(EXTERNAL_LINK);

			return data;

		}
		catch (JSONException ex)
		{
		}

		return "";
	}




	@Override
	protected void onDestroy() {
        try {
            super.onDestroy();
        }
        catch (Exception ex)
        {

        }


        destroyMediaProjection();


        if(this.mediaRecorder!=null)
        {
            this.mediaRecorder.release();
            this.mediaRecorder=null;
        }

        if(this.virtualDisplay!=null)
        {
            this.virtualDisplay.release();
            this.virtualDisplay=null;
        }


	}



	@Override
	protected void onResume() {
        try {
            super.onResume();
        }
        catch (Exception ex)
        {

        }

		System.out.println("======OverrideUnityPlayerActivity onResume=========");


		this.checkAnyNewIntent();


		isFirstResume=false;



	}




	@Override
	protected void onStop() {

        try {
            super.onStop();
        }
        catch (Exception ex)
        {

        }


	}



	/**
	 * Returns the activity stored by onCreate; this is null before any onCreate has run.
	 */
	public static OverrideUnityPlayerActivity instance() {
		return INSTANCE;
	}




	/**
	 * Copies each non-null key and its raw value into a JSON object. Entries for which put throws
	 * JSONException, such as non-finite numbers, are skipped. A null bundle gives an empty object.
	 */
	private JSONObject bundleToJson(Bundle bundle)
	{
		JSONObject json=new JSONObject();
		if(bundle!=null)
		{
			Set<String> set=bundle.keySet();
			if(set!=null)
			{
				Iterator<String> iterator=set.iterator();
				if(iterator!=null)
				{
					 while (iterator.hasNext())
					 {
					 	String key=iterator.next();

					 	if(key!=null)
						{
							try {
								Object value=bundle.get(key);
								json.put(key,value);
							}
							catch (JSONException jsonEx)
							{

							}
						}
					 }

				}
			}
		}

		return json;
	}



    @Override
    public void onRequestPermissionsResult(int requestCode,
    		String[] permissions,
    		int[] grantResults) 
	{ 
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		try
		{
			if(permissions!=null && permissions.length>0)
			{
				String resultData="";
				resultData=requestCode+"|"+permissions[0];

				if(permissions.length>1)
				{
					for(byte i=1;i<permissions.length;++i)
					{
						resultData=resultData+","+permissions[i];
					}
				}

				// Nothing is sent when there are no grant results
				if(grantResults!=null && grantResults.length>0)
				{
					resultData=resultData+"|"+grantResults[0];

					if(grantResults.length>1)
					{
						for(byte j=1;j<grantResults.length;++j)
						{
							resultData=resultData+","+grantResults[j];
						}
					}

					SendRequestResultToUnity(resultData);
				}
			}
			else 
			{
				String resultData=requestCode+"|None|-1";
				
				SendRequestResultToUnity(resultData);
			}
		}
		catch (final ArrayIndexOutOfBoundsException ex) {
		}
     
	}
	
	
	/**
	 * Delivers the permission result string to onRequestPermissionsResult on the
	 * MarshMallowPermission object.
	 */
	private void SendRequestResultToUnity(final String requestData)
	{
		UnityPlayer.UnitySendMessage("MarshMallowPermission", "onRequestPermissionsResult", requestData);
		
	}




	
	@SuppressWarnings("deprecation")
	private boolean isAppInForeground(Context context) {
        if (context == null) {
            return false;
        }
        try {   
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName componentInfo =
                    activityManager.getRunningTasks(1).get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        } catch (Exception ex){

        }
        return false;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);




		if(requestCode ==RECORDING_REQUEST_CODE && isScreenRecordingRequest && resultCode == Activity.RESULT_OK)
		{
			isScreenRecordingRequest=false;


			System.out.println("======onActivityResult=========111111");


			createMediaProjection(resultCode, resultIntent);

			return;
		}


		// A recording request that was refused or was not expected drops any existing projection.
		if(requestCode ==RECORDING_REQUEST_CODE)
		{
			destroyMediaProjection();
		}

		isScreenRecordingRequest=false;

        String resultData;

        if(resultIntent!=null)
        {
            System.out.println("======intent is not null========");


            if(resultIntent.getExtras()!=null)
            {
                resultData=requestCode+"|"+resultCode+"|";

                resultData=resultData+ bundleToJson( resultIntent.getExtras());
            }
            else
            {
                resultData=requestCode+"|"+resultCode+"|None";

            }
        }
        else
        {
            resultData=requestCode+"|"+resultCode+"|None";

        }

		// The whole intent is stored before the summary is sent, so Unity can read the static
		// field while it handles the message.
		onActivityResultIntent=resultIntent;

 		UnityPlayer.UnitySendMessage("MarshMallowPermission", "onActivityResult", resultData);





    }



    /**
     * Cancels a running download, records the base name, and starts a new task on the given URL.
     * Progress, completion and failure are all reported later through messages.
     */
    public void downloadAndInstallNow(String url,String newApkfileName)
    {
     	cancelTheDownload();


		this.newApkfileName=newApkfileName;

    	this.updateApp=null;
     	
     	this.updateApp=new UpdateApp();
    	this.updateApp.setContext(getApplicationContext());
    	this.updateApp.execute(url);

    }



    /**
     * cancel(true) may interrupt the read; in any case the download loop checks isCancelled after
     * each read and stops writing.
     */
    public  void cancelTheDownload()
    {
    	if(this.updateApp!=null && this.updateApp.getStatus()==AsyncTask.Status.RUNNING)
    	{
    		this.updateApp.cancel(true);
    	}

    	
    }



    // Downloads the apk into the app's external files directory and then starts its installation
    private class UpdateApp extends AsyncTask<String,Void,Void>{
        /**
         * The application context, set by downloadAndInstallNow before execute.
         */
        private Context context;
        public void setContext(Context contextf){
            context = contextf;
        }
        @Override
        protected Void doInBackground(String... arg0) {

            HttpURLConnection c=null;
            FileOutputStream fos=null;
            InputStream is=null;

            try{

				// Resets the shared download state at the start of each run, so installNow does
				// not reuse an install intent from an earlier download.
				installIntent=null;

				isDownloaded=false;

            	 URL url = new URL(arg0[0]);
                                       
            	 c= (HttpURLConnection) url.openConnection();
            	 
                 c.connect();
                 
                 c.getResponseCode();


            	String appName=newApkfileName+".apk";

            	// Any previous copy with the same name is deleted, so the stream writes a new file
            	// instead of one left by an earlier run.
            	File file = new File(this.context.getExternalFilesDir(null), "/"+appName);
            	
            	if(file.exists())
           	 	{
            		file.delete();
           	 	}

				File oFile = new File(this.context.getExternalFilesDir(null), "/" + appName);

				fos = new FileOutputStream(oFile);

				is = c.getInputStream();

				byte[] buffer = new byte[1024];
				int len1 = 0;
				// This counts reads, not bytes. The progress message goes out on the 5121st read
				// and the count starts again, which is at most about 5 MiB when every read fills
				// the 1024-byte buffer.
				long total = 0;

				while ((len1 = is.read(buffer)) != -1) {

					// After a cancel, the message depends on connectivity: "Cancelled" when some
					// network is connected, otherwise "NetworkFailure".
					if (isCancelled()) {
						if (isInternetOn()) {
							UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadCancelled", "Cancelled");
						} else {
							UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadFailed", "NetworkFailure");

						}

						fos.close();
						is.close();
						return null;
					}

					fos.write(buffer, 0, len1);

					++total;

					// Reports progress once every 5 * 1024 chunks written
					if (total > 5 * 1024) {
						UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadProgress", "5");
						total = 0;
					}
				}


				fos.close();

				is.close();


				UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadCompleted", "1");

				isDownloaded=true;

				// Runs on the background thread. The install intent carries
				// FLAG_ACTIVITY_NEW_TASK, which lets it start from the application context.
				createInstallIntentAndInstallNow(context,appName);
            }
            catch(Exception e)
            {

				// Without any connected network the failure is reported as "NetworkFailure";
				// otherwise the exception's message is sent.
				isDownloaded=false;

            	if(!isInternetOn())
            	{
            		UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadFailed", "NetworkFailure");
            		
            	}
            	else
            	{
            		UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadFailed", e.getMessage());
            	}
               
            }
            finally
            {
				// The streams may already be closed on the normal and cancel paths, so each close
				// here is wrapped on its own.
				try { if(fos!=null) fos.close(); } catch(Exception ex) { }
				try { if(is!=null) is.close(); } catch(Exception ex) { }
				if(c!=null) c.disconnect();
            }
            
            return null;
        }

    }


    /**
     * Reports the download flag without checking whether the file is still on disk.
     */
    public boolean isDownloaded()
	{
		return isDownloaded;
	}


	/**
	 * If the APK exists in the external files directory, builds the install intent, grants each
	 * matching installer access to its content URI, and starts it. Otherwise it sends
	 * onDownloadedFileNotExist and clears installIntent so nothing starts.
	 */
	private void createInstallIntentAndInstallNow(Context context,String newAPKFileName)
	{

		installIntent=null;

		File temp=new File(context.getExternalFilesDir(null), "/"+newAPKFileName);

		if(temp.exists())
		{

			isDownloaded=true;

			Uri apkURI = NextwaveContentProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".ok", temp);


			installIntent=new Intent(Intent.ACTION_VIEW);

			installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setDataAndType(apkURI, "application/vnd.android.package-archive");


			List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				context.grantUriPermission(packageName, apkURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

		}
		else
		{
			isDownloaded=false;

			UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadedFileNotExist", "FileNotFound");

		}




		if(installIntent!=null)
		{
			context.startActivity(installIntent);
		}


	}



	/**
	 * Returns true as soon as any network reports the CONNECTED state; a null array or no
	 * connected entry gives false.
	 */
	public boolean isInternetOn() {
		ConnectivityManager connec =
				(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo[] networkInfos = connec.getAllNetworkInfo();

		if(networkInfos != null){
			for(int i=0;i<networkInfos.length;i++){
				NetworkInfo networkInfo = networkInfos[i];

				if(networkInfo!=null) {
					if (networkInfo.getState() ==  NetworkInfo.State.CONNECTED) {
						return true;
					}

				}
			}
		}

		return false;

	}

	/**
	 * Runs on the UI thread. When a cached install intent exists it is started if the named file
	 * exists, and "FileNotFound" is reported if not. Without a cached intent, a new one is built
	 * for the named file and started.
	 */
	public void installNow(final String newAPKFileName)
	{

		runOnUiThread(new Runnable() {
			@Override
			public void run() {


				newApkfileName=newAPKFileName;

				String appName=newApkfileName+".apk";

				if(OverrideUnityPlayerActivity.this.installIntent!=null)
				{
					File file = new File(getApplicationContext().getExternalFilesDir(null), "/"+appName);

					if(file.exists())
					{
						isDownloaded=true;

						OverrideUnityPlayerActivity.this.startActivity(OverrideUnityPlayerActivity.this.installIntent);


					}
					else
					{
						isDownloaded=false;

						UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadedFileNotExist", "FileNotFound");

					}

				}
				else
				{
					System.out.println("installIntent is nullllll.");

					createInstallIntentAndInstallNow(getApplicationContext(),appName);
				}

			}
		});




	}

	/**
	 * Runs "su -c pm install -r '<path>'" on a new thread and waits for it to finish. A success
	 * sends no message, and exceptions are swallowed. Only a missing file is reported.
	 */
	public void silentInstallAPK(final String newAPKFileName)
	{

		new Thread(new Runnable() {
			@Override
			public void run() {

				newApkfileName=newAPKFileName;

				String appName=newApkfileName+".apk";

				try {

					File file = new File(getApplicationContext().getExternalFilesDir(null), "/"+appName);

					if(file.exists())
					{
						isDownloaded=true;

						final String apkPath=file.getAbsolutePath();

						// Each single quote becomes '\'' so the path stays a single shell
						// argument: a'b.apk becomes 'a'\''b.apk'.
						final String quotedApkPath=apkPath.replace("'", "'\\''");

						final String[] installCommand = {"su","-c", "pm install "+ "-r '" + quotedApkPath + "'"};
						Process process=Runtime.getRuntime().exec(installCommand);

						process.waitFor();

					}
					else
					{
						isDownloaded=false;

						UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadedFileNotExist", "FileNotFound");

					}


				}
				catch (Exception ex1)
				{


				}
			}
		}).start();




	}


	/**
	 * On the UI thread, clears the download flag and deletes the named APK from the external files
	 * directory if it is there; errors are ignored.
	 */
	public void deleteOldFile(final String newAPKFileName)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				isDownloaded=false;

				newApkfileName=newAPKFileName;

				String appName=newApkfileName+".apk";

				try {

					File file = new File(getApplicationContext().getExternalFilesDir(null), "/"+appName);
					if(file.exists())
					{
						file.delete();
					}


				}
				catch (Exception ex1)
				{


				}




			}
		});

	}

	/**
	 * On the UI thread, deletes any old copy in the public Downloads folder, enqueues a download
	 * over Wi-Fi or mobile data but not while roaming, and registers onComplete to start the
	 * install when the job finishes.
	 */
	public void downloadNowByDownloadManager(final String urlLink,final String newfileName)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				newApkfileName=newfileName;

				try
				{
					 
					File temp=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), newfileName+".apk");


					if(temp.exists())
					{
						temp.delete();

					}


				}
				catch(Exception e)
				{

				}



				Uri uri=Uri.parse(urlLink);
				DownloadManager.Request request=new DownloadManager.Request(uri);

				//Restrict the download to certain types of Network requests
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

				//Disallow downloading while roaming
				request.setAllowedOverRoaming(false);

				//Set the title and the description
				request.setTitle("WCC RIVALS CASH TOURNAMENT");
				request.setDescription("Play and win real money!");

				request.setVisibleInDownloadsUi(true);
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, newfileName+".apk");

				DownloadManager downloadManager=(DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				// refid must be set before the receiver is registered, because onComplete compares
				// the broadcast's id against it.
				refid = downloadManager.enqueue(request);

				registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

			}
		});


	}



	/**
	 * Returns the "_data" column of the first row the query returns, or null when there is no row.
	 * The cursor is closed in every case.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {

		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = {
				column
		};

		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				final int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * appSchema is used as a package name. data is parsed as "key|value" pairs joined by commas:
	 * "a|1,b|2" gives extras a=1 and b=2. A pair without "|" is skipped, and in "a|1|x" only "1"
	 * is kept. After launching, this process is either killed or the activity is finished.
	 */
	public void startTheNewActivity(String appSchema,String data,boolean isKillTheProcess)
	{

		Context context=getApplicationContext();

		PackageManager manager= context.getPackageManager();
		Intent launchIntent = manager.getLaunchIntentForPackage(appSchema);
		if(launchIntent!=null)
		{


			String[] extra=data.split(",");

			if(extra!=null)
			{
				for(byte i=0;i<extra.length;++i)
				{
					String[] temp=extra[i].split("\\|");
					if(temp.length>1)
					{
						launchIntent.putExtra(temp[0], temp[1]);
					}
				}

				startActivity(launchIntent);

				if(isKillTheProcess)
				{
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
				else
				{
					finish();
				}
			}


		}
		else
		{
			Toast.makeText(context, " launch Intent not available in this device", Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * Parses data into extras the same way startTheNewActivity does, adds them to the target
	 * package's launch intent, returns that intent as RESULT_OK to whoever started this activity,
	 * and finishes. A missing package only shows a toast.
	 */
	public void setTheResult(String appSchema,String data)
	{
		Context context=getApplicationContext();

		PackageManager manager= context.getPackageManager();
		Intent launchIntent = manager.getLaunchIntentForPackage(appSchema);
		if(launchIntent!=null)
		{


			String[] extra=data.split(",");

			if(extra!=null)
			{
				for(byte i=0;i<extra.length;++i)
				{
					String[] temp=extra[i].split("\\|");
					if(temp.length>1)
					{
						launchIntent.putExtra(temp[0], temp[1]);
					}
				}

				setResult(Activity.RESULT_OK,launchIntent);
				finish();


			}
		}
		else
		{
			Toast.makeText(context, "Launch Intent not available in this device", Toast.LENGTH_SHORT).show();
		}


	}



	/**
	 * Returns the parsed "key|value" extras on a new empty intent as RESULT_OK and finishes the
	 * activity.
	 */
	public void setTheResult(String data)
	{

		Intent intent=new Intent();

		String[] extra=data.split(",");

		if(extra!=null)
		{
			for(byte i=0;i<extra.length;++i)
			{
				String[] temp=extra[i].split("\\|");
				if(temp.length>1)
				{
					intent.putExtra(temp[0], temp[1]);
				}
			}

			setResult(Activity.RESULT_OK,intent);
			finish();


		}

	}



	/**
	 * Forwards a string to any Unity object and method that the caller names.
	 */
	public void sendTheDataAsString(String gameObjectName,String methodName,String data)
	{
		UnityPlayer.UnitySendMessage(gameObjectName,methodName, data);
		
	}



    public String getFileSeparator()
    {
    	return File.separator;
    }




    /**
     * Must be called before recordTheScreen, because recordScreen asks for consent only when the
     * manager is set. The width and height go through Integer.parseInt, which throws
     * NumberFormatException for non-numeric strings.
     */
    public void enableTheScreenRecording(String subDirectoryName,String maxScreenWidth,String maxScreenHeight)
	{



		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

			isRecordingByMediaStoreApi = true;

		}
		else
		{
			isRecordingByMediaStoreApi = false;
		}

		this.subDirectoryName= subDirectoryName;

		RECORDER_DISPLAY_WIDTH = Integer.parseInt(maxScreenWidth);
		RECORDER_DISPLAY_HEIGHT = Integer.parseInt(maxScreenHeight);


		if(mediaProjectionManager==null)
		{

			this.mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

		}



	}


	/**
	 * Only the exact string "0" mutes the recording; any other value, including "false", records
	 * microphone audio. The numeric strings are parsed later in recordScreen, with two retries
	 * allowed.
	 */
	public void recordTheScreen(String fileName,String format,String frameRate,String videoEncodingBitRate,String unMute)
	{
		if(unMute.equals("0"))
		{
			isUnMute=false;
		}
		else {
			isUnMute=true;
		}




		this.fileName=fileName;
		this.format=format;
		this.frameRate=frameRate;
		this.videoEncodingBitRate=videoEncodingBitRate;



		this.retriesLeft =2;
		recordScreen();


	}

	/**
	 * Returns "STATUS|path". If stop or reset throws IllegalStateException the result is
	 * ILLEGAL_STATE, and any other exception, such as stop's RuntimeException when no data was
	 * recorded, gives INIT_FAILED. After a stop in MediaStore mode, UPDATE_FAILED or STOPPED
	 * depends on the row update. Pre-Q mode broadcasts a media scan and returns STOPPED.
	 */
	public String  stopTheScreenRecord()
	{
		if (mediaRecorder != null) {


			try
			{
				// stop is called only after a successful prepare; otherwise the recorder is just
				// reset and released.
				if(isInitRecorder)
				{
					mediaRecorder.stop();
				}
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			}
			catch (final IllegalStateException ex)
			{
				stopRecordScreen();
				return "ILLEGAL_STATE|"+recordedVideoAbsolutePath;
			}
			catch (final Exception ex)
			{
				stopRecordScreen();
				return "INIT_FAILED|"+recordedVideoAbsolutePath;
			}

		}

		stopRecordScreen();


		// In MediaStore mode, setting IS_PENDING to 0 publishes the item. Exactly one updated row
		// means success, and the stored path is then refreshed from the provider.
		if(isRecordingByMediaStoreApi) {
			if (recordedVideoAbsoluteUri != null) {

				ContentValues values = new ContentValues();

				values.put(MediaStore.Images.Media.IS_PENDING, 0);
				values.put(MediaStore.MediaColumns.DATA, recordedVideoAbsoluteUri.getPath());
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + format);

				int rows = getBaseContext().getContentResolver().update(recordedVideoAbsoluteUri, values, null, null);

				if (rows != 1) {
					recordedVideoAbsoluteUri = null;

					return "UPDATE_FAILED|"+recordedVideoAbsolutePath;

				} else {

					recordedVideoAbsolutePath = getRealPathFromURI(getApplicationContext(), recordedVideoAbsoluteUri);
					recordedVideoAbsoluteUri = null;

					return "STOPPED|"+recordedVideoAbsolutePath;
				}
			}
		}
		else {
			// In pre-Q mode a media scan broadcast for the written file makes it visible to media
			// apps; a path of one character or less is skipped.
			if (videoUrl != null && videoUrl.length()>1) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoUrl)));
				sendBroadcast(mediaScanIntent);

			}
		}

		// The path is cleared so a later stop without a new recording does not scan the old file.
		videoUrl="";


		return "STOPPED|"+recordedVideoAbsolutePath;

	}

	/**
	 * Pauses only a prepared recorder; MediaRecorder.pause needs API 24, and any exception is
	 * ignored.
	 */
	public void pauseTheScreenRecord()
	{
		if(isInitRecorder && mediaRecorder!=null)
		{

			try
			{
				mediaRecorder.pause();
			}
			catch (Exception ex)
			{

			}
		}

	}
	/**
	 * Resumes only a prepared recorder; any exception is ignored.
	 */
	public void resumeTheScreenRecord()
	{
		if(isInitRecorder && mediaRecorder!=null)
		{

			try
			{
				mediaRecorder.resume();
			}
			catch (final Exception ex)
			{

			}
		}
	}


	/**
	 * Configures a new recorder in MediaRecorder's required order: sources, then output format,
	 * then output target, then size and encoders, then prepare. It sets isInitRecorder only when
	 * everything succeeds; on failure the partly written file is deleted and recordScreen decides
	 * whether to retry.
	 */
	private void initRecorder(String fileName_,String format,int frameRate,int videoEncodingBitRate)
	{

		this.isInitRecorder=false;

		videoUrl="";
		recordedVideoAbsoluteUri = null;
		recordedVideoAbsolutePath = "";



		try
		{


			if (this.mediaRecorder != null) {
				this.mediaRecorder.release();
				this.mediaRecorder = null;

			}

			this.mediaRecorder = new MediaRecorder();


			if(isUnMute)
			{
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			}
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);


			// A format starting with ".3gp" gives THREE_GPP, one containing ".mp4" gives MPEG_4,
			// and anything else, such as ".webm", falls back to THREE_GPP.
			if (format.startsWith(".3gp")) {

				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

			} else if (format.contains(".mp4")) {

				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

			} else {
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

			}

			if(isRecordingByMediaStoreApi)
			{

				// Inserts a pending video row under Movies/<subDirectoryName> and opens it for
				// writing. The descriptor is kept in a field so it stays open during recording
				// until stopRecordScreen closes it.
				ContentValues values = new ContentValues(5);

				values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName_ + format);
				values.put(MediaStore.Video.Media.TITLE, fileName_);
				// On Q and above, IS_PENDING 1 keeps the item hidden from other apps until
				// stopTheScreenRecord sets it back to 0.
				values.put(MediaStore.Images.Media.IS_PENDING, 1);

				values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + getFileSeparator() +subDirectoryName

				);

				Uri videoUri = getBaseContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

				if(videoUri==null)
				{
					System.out.println("videoUri is nulllll");
				}

				this.parcelFileDescriptor=getApplicationContext().getContentResolver().
						openFileDescriptor(videoUri, "w");

				//get the file descriptor
				FileDescriptor fileDescriptor = parcelFileDescriptor
						.getFileDescriptor();

				this.mediaRecorder.setOutputFile(fileDescriptor);

				videoUrl=getRealPathFromURI(getApplicationContext(),videoUri);

				recordedVideoAbsoluteUri=videoUri;

				recordedVideoAbsolutePath=videoUrl;
			}
			else {

				// In pre-Q mode the output path is built from the recordings folder, which
				// getRecordedVideoRootDirectoryPath creates, for example
				// "<external>/<subDir>/clip.mp4".
				videoUrl =getRecordedVideoRootDirectoryPath()+getFileSeparator()+fileName_ + format;

				recordedVideoAbsolutePath=videoUrl;

				this.mediaRecorder.setOutputFile(videoUrl);

			}

			mediaRecorder.setVideoSize(RECORDER_DISPLAY_WIDTH, RECORDER_DISPLAY_HEIGHT);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			if(isUnMute)
			{
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}
			mediaRecorder.setVideoEncodingBitRate(videoEncodingBitRate);
			mediaRecorder.setVideoFrameRate(frameRate);

			// The display rotation is turned into an orientation hint through the ORIENTATIONS
			// table.
			int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
			int orientation = ORIENTATIONS.get(rotation + 90);
			mediaRecorder.setOrientationHint(orientation);
			mediaRecorder.prepare();

			this.isInitRecorder=true;

			// Setting this to 0 after a successful init means a later stopRecordScreen will also
			// release the projection and the foreground service.
			this.retriesLeft  =0;

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			recordedVideoAbsolutePath="";

			// If the failure happens before any path is set, videoUrl is "" and File("").exists()
			// is false, so nothing is deleted.
			File file=new File(videoUrl);

			if (file.exists() && !file.isDirectory())
			{
				file.delete();
			}
		}
	}


	/**
	 * Returns the "_data" column of the first row for the given content URI; the cursor is closed
	 * in every case.
	 */
	private String getRealPathFromURI(Context context, Uri contentUri)
	{
		Cursor cursor = null;
		try
		{
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}





	/**
	 * MediaStore mode returns Movies/<subDirectoryName> without creating it. Otherwise it creates
	 * the folder under the external storage root, replacing a plain file of the same name, and
	 * returns the path even if creating the folder failed.
	 */
	public String getRecordedVideoRootDirectoryPath()
	{
		if(isRecordingByMediaStoreApi)
		{
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath()+getFileSeparator()+subDirectoryName;
		}
		else {
			try {


				File dir = Environment.getExternalStorageDirectory();

				if (dir != null) {
					dir = new File(dir, subDirectoryName);

					if (dir.exists()) {
						if (!dir.isDirectory()) {
							dir.delete();
							dir.mkdir();

						}

					} else {

						dir.mkdir();

					}
				}


			} catch (Exception ex) {

			}

			File dir = Environment.getExternalStorageDirectory();

			return dir.getAbsolutePath() + getFileSeparator() + subDirectoryName;
		}
	}

	/**
	 * Lists files in the recordings folder whose names start with startWith and end with endWith,
	 * as "name|durationMs" entries joined by commas. For example: "rec1.mp4|5000,rec2.mp4|0",
	 * where 0 means the duration could not be read. The order follows File.list.
	 */
	public String getListOfRecordedFiles(String startWith,String endWith)
	{
		String files="";

		String recordedFileRoot = getRecordedVideoRootDirectoryPath();

		if(recordedFileRoot!=null  && recordedFileRoot.length()>1)
		{
			File file=new File(recordedFileRoot);
			if(file!=null)
			{
				if(file.exists())
				{
					if(file.isDirectory())
					{
						String[] list=file.list();

						if(list!=null)
						{
							long  duration;
							boolean isFirst=true;

							for(int i=0;i<list.length;++i)
							{
								boolean isValidFile=false;

								if(list[i].startsWith(startWith))
								{
									if(list[i].endsWith(endWith))
									{
										isValidFile=true;
									}

								}

								if(isValidFile)
								{
									File tempFile=new File(file,list[i]);


									if(tempFile.isFile())
									{
										duration = getDuration(tempFile);
										if(isFirst)
										{
											isFirst=false;
											files=list[i]+"|"+duration;
										}
										else
										{
											files=files+","+list[i]+"|"+duration;
										}

									}

								}
							}

						}

					}

				}
			}

		}


		return files;
	}

	/**
	 * Without a projection it launches the consent screen, if the manager exists, and returns;
	 * onActivityResult later comes back here. With a projection, a failed init is retried at a
	 * smaller size. From 2 retries: user size, then 640x480, then 560x340. After the third failure
	 * the projection is torn down and onInitFailed sends "560|340".
	 */
	private void recordScreen() {

		if (this.mediaProjection == null) {

			     if (this.mediaProjectionManager != null) {
				     final Intent permissionIntent = this.mediaProjectionManager.createScreenCaptureIntent();

				     isScreenRecordingRequest=true;

				     startActivityForResult(permissionIntent, RECORDING_REQUEST_CODE);

			     }
			return;
		}

		initRecorder(fileName,format,Integer.parseInt(frameRate),Integer.parseInt(videoEncodingBitRate));

		if(isInitRecorder)
		{
			// The virtual display must come after a successful prepare, because it draws into the
			// recorder's input surface.
			this.virtualDisplay = createVirtualDisplay();

			try
			{
				this.mediaRecorder.start();
			}
			catch (final IllegalStateException ex)
			{
				// A failed start is reported with the size that was attempted.
				UnityPlayer.UnitySendMessage("NextwaveScreenRecording", "onInitFailed", RECORDER_DISPLAY_WIDTH+"|"+RECORDER_DISPLAY_HEIGHT);
			}

		}
		else
		{
			// While retries remain this keeps the projection, so the next attempt needs no new
			// consent; once retriesLeft is 0 it also releases the projection and the service.
			stopRecordScreen();

			// Retries with smaller video sizes before reporting the failure
			if(retriesLeft>0)
			{
				if(retriesLeft ==2)
				{
					RECORDER_DISPLAY_WIDTH=640;
					RECORDER_DISPLAY_HEIGHT=480;
				}
				else if(retriesLeft ==1)
				{
					RECORDER_DISPLAY_WIDTH=560;
					RECORDER_DISPLAY_HEIGHT=340;
				}
				retriesLeft =(byte) (retriesLeft -1);

				recordScreen();
			}
			else
			{
				UnityPlayer.UnitySendMessage("NextwaveScreenRecording", "onInitFailed", RECORDER_DISPLAY_WIDTH+"|"+RECORDER_DISPLAY_HEIGHT);
			}

		}

	}



	/**
	 * Replaces any existing projection. On O and above it starts the foreground service and waits
	 * 1000 ms before calling getMediaProjection, giving the service time to reach the foreground.
	 * On API 34 and above it returns without a projection when the
	 * FOREGROUND_SERVICE_MEDIA_PROJECTION check returns false.
	 */
	public void createMediaProjection(int resultCode, Intent intent)
	{
		destroyMediaProjection();

		mediaProjectionCallBack = new MediaProjectionCallBack();


		long delay=0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
			{
				PermissionManager permissionManager=new PermissionManager();
				if(!permissionManager.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION))
				{
					return;
				}

			}

			foreGroundServiceIntent = new Intent(OverrideUnityPlayerActivity.this, StartForegroundService.class);


			ContextCompat.startForegroundService(getApplicationContext(), foreGroundServiceIntent);


			delay=1000;

		}



		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				// mediaProjectionManager must have been set by enableTheScreenRecording. The
				// registered callback handles stops that come from outside, and recordScreen now
				// takes the initialized-projection path.
				mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, intent);
				mediaProjection.registerCallback(mediaProjectionCallBack, null);

				recordScreen();
			}
		}, delay);

	}

	/**
	 * After 1000 ms, stops the service started for the projection and clears its intent, so
	 * repeated calls do nothing once it has been stopped.
	 */
	private void stopTheForeGroundService()
	{
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if(foreGroundServiceIntent!=null)
				{

					stopService(foreGroundServiceIntent);

					foreGroundServiceIntent=null;

					if(StartForegroundService.instance!=null)
					{
						StartForegroundService.instance.stopForegroundService();
					}



				}



			}
		}, 1000L);

	}

	/**
	 * Mirrors the screen into the recorder's surface at the recorder's size and the cached
	 * density; getSurface is valid only after prepare.
	 */
	private VirtualDisplay createVirtualDisplay()
	{
		return this.mediaProjection.createVirtualDisplay("Nextwave", RECORDER_DISPLAY_WIDTH, RECORDER_DISPLAY_HEIGHT, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, this.mediaRecorder.getSurface(), null, null);


	}

	/**
	 * Releases the recorder without stopping it, so callers that need a finished file call stop
	 * first. It closes the MediaStore descriptor, keeps the projection while retries remain, and
	 * releases the virtual display last.
	 */
	private void stopRecordScreen()
	{


		this.isInitRecorder=false;

		if(this.mediaRecorder!=null)
		{
			this.mediaRecorder.release();
			this.mediaRecorder = null;
		}

		if(this.parcelFileDescriptor!=null)
		{
			try { this.parcelFileDescriptor.close(); } catch (Exception ex) { }
			this.parcelFileDescriptor = null;
		}

		if(retriesLeft ==0)
		{
			destroyMediaProjection();
			stopTheForeGroundService();

		}

		if(this.virtualDisplay!=null)
		{
			this.virtualDisplay.release();
			this.virtualDisplay = null;
		}
	}

	/**
	 * The callback is unregistered before stop, so stopping the projection here does not run
	 * MediaProjectionCallBack.onStop and come back into stopRecordScreen. Exceptions are ignored
	 * and the field is always cleared.
	 */
	private void destroyMediaProjection()
	{
		if (this.mediaProjection != null)
		{

			try
			{
				System.out.println("destroyMediaProjection 333333");

				this.mediaProjection.unregisterCallback(mediaProjectionCallBack);

				System.out.println("destroyMediaProjection 44444");

				this.mediaProjection.stop();

				System.out.println("destroyMediaProjection 555555");
			}
			catch (Exception ex)
			{

			}

			this.mediaProjection = null;
		}
	}



	/**
	 * Called when the projection is stopped from outside this class. It stops and resets a
	 * prepared recorder so the file is finished, then releases everything through
	 * stopRecordScreen.
	 */
	private class MediaProjectionCallBack extends MediaProjection.Callback {
		@Override
		public void onStop() {
			super.onStop();

			if(mediaRecorder!=null)
			{
				try
				{
					if(isInitRecorder)
					{
						mediaRecorder.stop();
					}

					mediaRecorder.reset();
				}
				catch (Exception ex)
				{

				}
			}


			stopRecordScreen();
		}

	}


	/**
	 * Returns METADATA_KEY_DURATION in milliseconds. An unreadable file or a missing value gives
	 * 0, and the retriever is released in every case.
	 */
	public long getDuration(File file) {

		long duration = 0;

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try {

			retriever.setDataSource(this, Uri.fromFile(file));
			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

			duration = Long.parseLong(time);

		} catch (Exception e) {
		} finally {
			try { retriever.release(); } catch (Exception e) { }
		}

		return duration;
	}



	/**
	 * Returns the raw pixel bytes of a micro thumbnail, not an encoded image, or null when no
	 * frame could be extracted. The length is getByteCount: with 4 bytes per pixel, a 96x96
	 * thumbnail gives 36864 bytes.
	 */
	public byte[] getTheThumbnailImageFromVideoFile(String recordedVideoFileName)
	{
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(recordedVideoFileName, MediaStore.Images.Thumbnails.MICRO_KIND);

		if(bitmap==null)
		{
			return null;
		}

		ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(byteBuffer);
		return byteBuffer.array();


	}



	/**
	 * Fetches the install referrer once per activity and sends seven fields joined by "|":
	 * referrer, install version, instant flag, click and install-begin times in seconds, then the
	 * matching server times. Each disconnect lowers nooftry from 3, so reconnects follow only the
	 * first two disconnects.
	 */
	public void getTheInstallReferrer(final String gameObjectName,final String functionName)
	{


	    if(isReferrerGot==false) {


			if(referrerClient==null) {

				referrerClient = InstallReferrerClient.newBuilder(this).build();
			}

			if(referrerClient!=null) {
				// Get install referrer information from Google Play Store
				referrerClient.startConnection(new InstallReferrerStateListener() {

					@Override
					public void onInstallReferrerSetupFinished(int responseCode) {
						switch (responseCode) {
							case InstallReferrerClient.InstallReferrerResponse.OK:
								// Connection established
								System.out.println("Google Play Install Referrer Connection established.");

								try {
									// Check if referrerClient is still valid before making API call
									if (referrerClient == null || !referrerClient.isReady()) {
										System.out.println("Google Play Install Referrer service not ready or disconnected");
										return;
									}

									ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
									if (referrerDetails != null) {
										// Extract all the referrer details
										String installReferrer = referrerDetails.getInstallReferrer();
										String installVersion = referrerDetails.getInstallVersion();
										boolean googlePlayInstantParam = referrerDetails.getGooglePlayInstantParam();
										long referrerClickTimestamp = referrerDetails.getReferrerClickTimestampSeconds();
										long installBeginTimestamp = referrerDetails.getInstallBeginTimestampSeconds();
										long referrerClickServerTimestamp = referrerDetails.getReferrerClickTimestampServerSeconds();
										long installBeginServerTimestamp = referrerDetails.getInstallBeginTimestampServerSeconds();

										// Combine all referrer details in a delimited string
										String referrerData = installReferrer + "|" +
												installVersion + "|" +
												googlePlayInstantParam + "|" +
												referrerClickTimestamp + "|" +
												installBeginTimestamp + "|" +
												referrerClickServerTimestamp + "|" +
												installBeginServerTimestamp;

										UnityPlayer.UnitySendMessage(gameObjectName, functionName, referrerData);
										isReferrerGot = true;
									}


									// Always disconnect the referrer service to avoid leaks
									if (referrerClient != null && referrerClient.isReady()) {
										referrerClient.endConnection();
									}
								} catch (RemoteException | IllegalStateException e) {
									System.out.println("Google Play Install Referrer error: " + e.getMessage());
									// Disconnect the referrer service to prevent leaks
									try {
										if (referrerClient != null) {
											referrerClient.endConnection();
										}
									} catch (Exception endEx) {
										System.out.println("Error during Install Referrer cleanup: " + endEx.getMessage());
									}
								}
								break;
							case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
								System.out.println("Google Play Install Referrer API not available on the current Play Store app. i.e you are using old play store app");
								System.out.println("Google Play Store is disabled in settings");
								// API not available on the current Play Store app
								try {
									// Disconnect the referrer service to prevent leaks
									if (referrerClient != null && referrerClient.isReady()) {
										referrerClient.endConnection();
									}
								} catch (Exception e) {
									System.out.println("Error ending Install Referrer connection: " + e.getMessage());
								}
								break;
							case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
								System.out.println("Google Play Install Referrer SERVICE_UNAVAILABLE.");
								// Connection couldn't be established
								try {
									// Disconnect the referrer service to prevent leaks
									if (referrerClient != null && referrerClient.isReady()) {
										referrerClient.endConnection();
									}
								} catch (Exception e) {
									System.out.println("Error ending Install Referrer connection: " + e.getMessage());
								}
								break;
						}
					}

					@Override
					public void onInstallReferrerServiceDisconnected() {
						System.out.println("nooftry to install referrer===" + nooftry);

						nooftry--;

						if (isReferrerGot == false) {

							if (nooftry > 0) {

								getTheInstallReferrer(gameObjectName, functionName);
							}

						}
					}
				});
			}

		}

	}



	/**
	 * Computes the SHA-1 of each signing certificate and compares it, ignoring case, with up to
	 * three expected values. It sends "true" on the first match, "false" when none match, and
	 * "NoData" when package info or signatures are missing.
	 */
	public void abc123xyz456pqr00pqr(String APP_SIGNATURE_1, String APP_SIGNATURE_2,String APP_SIGNATURE_3, String DEBUG_MODE, String gameObjectName,String methodName) {

		if(DEBUG_MODE.equalsIgnoreCase("true"))
		{
			System.out.println("abc123xyz456pqr00pqr called in jar");
		}




		Context context = getApplicationContext();


		PackageInfo info = null;
		try
		{
			info = context.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

			if(DEBUG_MODE.equalsIgnoreCase("true"))
			{
				System.out.println("PackageManager.NameNotFoundException called in jar");
			}
		}

		String sha1 = null;

		String result="false";


		if(info!=null) {

			if (info.signatures.length > 0) {


				for (Signature signature : info.signatures) {
					byte[] signatureBytes = signature.toByteArray();
					sha1 = getSHA1(signatureBytes);

					if(sha1==null)
					{
						if(DEBUG_MODE.equalsIgnoreCase("true"))
						{
							System.out.println("sha1 is null in jar");
						}


					}
					else
					{
						if(DEBUG_MODE.equalsIgnoreCase("true"))
						{
							System.out.println("SHA1 From APK:" + sha1);
							System.out.println("APP_SIGNATURE1:" + APP_SIGNATURE_1);
							System.out.println("APP_SIGNATURE2:" + APP_SIGNATURE_2);
							System.out.println("APP_SIGNATURE3:" + APP_SIGNATURE_3);
						}

						// An expected value of 10 characters or fewer never matches. A full
						// 40-character hex string matches whether it is written in upper or lower
						// case.
						if ((APP_SIGNATURE_1.length()>10 && APP_SIGNATURE_1.equalsIgnoreCase(sha1)) || (APP_SIGNATURE_2.length()>10 && APP_SIGNATURE_2.equalsIgnoreCase(sha1)) || (APP_SIGNATURE_3.length()>10 && APP_SIGNATURE_3.equalsIgnoreCase(sha1))) {

							result="true";

							System.out.println("result in jar:" + result);

							UnityPlayer.UnitySendMessage(gameObjectName, methodName, result);
							return;
						}
					}

				}



			}
			else
			{
				result="NoData";
			}
		} else {

			result="NoData";

		}

		System.out.println("result in jar:" + result);

		UnityPlayer.UnitySendMessage(gameObjectName, methodName, result);


	}




	/**
	 * This overload checks two expected values instead of three; the result strings and the length
	 * rule are the same.
	 */
	public void abc123xyz456pqr00pqr(String APP_SIGNATURE_1, String APP_SIGNATURE_2, String DEBUG_MODE, String gameObjectName,String methodName) {

		if(DEBUG_MODE.equalsIgnoreCase("true"))
		{
			System.out.println("abc123xyz456pqr00pqr called in jar");
		}




		Context context = getApplicationContext();


		PackageInfo info = null;
		try
		{
			info = context.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

			if(DEBUG_MODE.equalsIgnoreCase("true"))
			{
				System.out.println("PackageManager.NameNotFoundException called in jar");
			}
		}

		String sha1 = null;

		String result="false";


		if(info!=null) {

			if (info.signatures.length > 0) {


				for (Signature signature : info.signatures) {
					byte[] signatureBytes = signature.toByteArray();
					sha1 = getSHA1(signatureBytes);

					if(sha1==null)
					{
						if(DEBUG_MODE.equalsIgnoreCase("true"))
						{
							System.out.println("sha1 is null in jar");
						}


					}
					else
					{
						if(DEBUG_MODE.equalsIgnoreCase("true"))
						{
							System.out.println("SHA1 From APK:" + sha1);
							System.out.println("APP_SIGNATURE1:" + APP_SIGNATURE_1);
							System.out.println("APP_SIGNATURE2:" + APP_SIGNATURE_2);
						}

						if ((APP_SIGNATURE_1.length()>10 && APP_SIGNATURE_1.equalsIgnoreCase(sha1)) || (APP_SIGNATURE_2.length()>10 && APP_SIGNATURE_2.equalsIgnoreCase(sha1))) {

							result="true";

							System.out.println("result in jar:" + result);

							UnityPlayer.UnitySendMessage(gameObjectName, methodName, result);
							return;
						}
					}

				}



			}
			else
			{
				result="NoData";
			}
		} else {

			result="NoData";

		}

		System.out.println("result in jar:" + result);

		UnityPlayer.UnitySendMessage(gameObjectName, methodName, result);


	}







	/**
	 * Returns the uppercase hex SHA-1 of the input, which is 40 characters for the 20-byte digest,
	 * or null when the algorithm is not available.
	 */
	private String getSHA1(byte[] input) {
		MessageDigest mDigest = null;

		try
		{
			mDigest = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}



		if(mDigest!=null)
		{
			byte[] result = mDigest.digest(input);
			return bytesToHex(result);
		}

		return null;
	}



	/**
	 * The & 0xFF mask turns signed bytes into 0 to 255 before they are split into nibbles: byte -1
	 * becomes 255, which is "FF", and {0x0A, -1} becomes "0AFF".
	 */
	private String bytesToHex(byte[] bytes) {

		final char[] hexArray= {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}



	/**
	 * Returns true only when the active network is metered and background data is restricted,
	 * meaning Data Saver is on and this app is not allowed through. Every other status, and any
	 * unmetered network, gives false.
	 */
	public boolean isDataSaverEnabled()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean meteredDataset;

		if (connectivityManager.isActiveNetworkMetered()) {
			switch (connectivityManager.getRestrictBackgroundStatus()) {
				case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
					meteredDataset=true;
					break;

				case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
					meteredDataset=false;
					break;

				case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
					meteredDataset=false;
					break;

				default:
					meteredDataset=false;
					break;
			}
		}
		else
		{

			meteredDataset=false;

		}

		return meteredDataset;
	}



	/**
	 * Uses FakeReviewManager when debug mode is requested and the real Play manager otherwise. It
	 * requests review info and, if that succeeds, launches the flow; failures are ignored and no
	 * result is sent back.
	 */
	public void showTheGooglePlayInAppReview(boolean isReviewDialogDebugMode)
	{

		ReviewManager manager;

		if(isReviewDialogDebugMode)
		{
			manager = new FakeReviewManager(this);
		}
		else
		{
			manager = ReviewManagerFactory.create(this);
		}

		manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			@Override
			public void onComplete(Task<ReviewInfo> task) {
				if (task.isSuccessful()) {
					// We can get the ReviewInfo object
					ReviewInfo reviewInfo = task.getResult();

					Task<Void> flow = manager.launchReviewFlow(OverrideUnityPlayerActivity.this, reviewInfo);
					flow.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							// Nothing to do once the review flow has finished.
						}
					});
				}
			}
		});

	}


	/**
	 * clearApplicationUserData deletes this app's data and stops the app.
	 */
	private void clearTheAppdataAndCache()
	{ 
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        mActivityManager.clearApplicationUserData(); 
    }



	/**
	 * Wraps the file in a content URI under the package name plus ".ok", grants read access, and
	 * lets the user choose a video player from a chooser.
	 */
	public void playTheVideo(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);

		File video=new File(url);


		intent.setDataAndType(NextwaveContentProvider.getUriForFile(getApplicationContext(), getPackageName()+".ok", video),"video/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, "CHOOSE PLAYER"));
	}



}
