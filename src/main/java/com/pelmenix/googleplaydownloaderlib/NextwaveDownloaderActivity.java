/*
 * Download screen that acts as the client of the expansion downloader service. `onCreate` turns
 * the intent extra into a launch intent for the activity to relaunch, wraps it in a
 * `PendingIntent`, and asks the marshaller to start the service. If nothing needs downloading, or
 * a lookup fails, the activity finishes without building a UI. Otherwise it builds the UI and its
 * client stub. The stub connects in `onResume` and disconnects in `onStop`. `onServiceConnected`
 * then builds the service proxy and registers this client. The service pushes `onDownloadProgress`
 * and `onDownloadStateChanged` calls, and the completed state closes the screen.
 */
package com.pelmenix.googleplaydownloaderlib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class NextwaveDownloaderActivity extends Activity implements IDownloaderClient{
	 private static final String LOG_TAG = "OBB";
	/**
	 * Only created in `initializeDownloadUI`, so it stays null when no download started; hence the
	 * null checks in `onResume` and `onStop`.
	 */
	private IStub mDownloaderClientStub;
	/**
	 * Null until `onServiceConnected`; before that, the pause button ignores clicks.
	 */
	private IDownloaderService mRemoteService;
	 // these are the resources you'll need to manage
    // the progress display
    private ProgressBar mPB;

    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    private TextView loadingText;

    private View mDashboard;
    private View mCellMessage;

    private Button mPauseButton;
    private Button mWiFiSettingsButton;
    /**
     * Last state shown in the status text, so `setState` can skip repeated updates.
     */
    private int mState;
    private boolean mStatePaused;

    /**
     * Built on the first progress update and cleared on completion.
     */
    private String [] loadingData = null;
    private int loadingIndex = 0;
    /**
     * Whole-number percent of the overall download, used to pick the loading message.
     */
    long percentage = 0;
    
    /**
     * Resolves the drawable by name at runtime instead of through a generated R constant.
     */
    public static Drawable getDrawable(Context context, String name) {
	    return context.getResources().getDrawable(context.getResources().getIdentifier(name,"drawable", context.getPackageName()));
	}
    
    /**
     * Returns 0 when no layout has that name; the id and string helpers below behave the same way.
     */
    public static int getLayoutResource(Context context, String name) {
	    return context.getResources().getIdentifier(name,"layout", context.getPackageName());
	}
    public static int getIdResource(Context context, String name) {
	    return context.getResources().getIdentifier(name,"id", context.getPackageName());
	} public static int getStringResource(Context context, String name) {
	    return context.getResources().getIdentifier(name,"string", context.getPackageName());
	}
    private void initializeDownloadUI() {
    	System.out.println("NWEXP ====initializeDownloadUI called======");
        // Creating the stub here, inside `onCreate`, means it exists before `onResume` calls
        // `connect`.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, NextwaveDownloaderService.class);
        System.out.println("NWEXP ====initializeDownloadUI called 0000======");
        setContentView(R.layout.mainnw);
        System.out.println("NWEXP ====initializeDownloadUI called 111111======");
     
        System.out.println("NWEXP ====initializeDownloadUI called 222222======");
        mPB = (ProgressBar) findViewById(R.id.progressBar);
        mStatusText = (TextView) findViewById(R.id.statusText);
        mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
        mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
        mAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mCellMessage = findViewById(R.id.approveCellular);
        mPauseButton = (Button) findViewById(R.id.pauseButton);
        mWiFiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);
        
		loadingText =  (TextView) findViewById(R.id.loadingText);
        // Speed, time remaining, percent and fraction are still updated in `onDownloadProgress`
        // but stay hidden. Only the bar, the status text and the loading message are shown.
        mAverageSpeed.setVisibility(View.GONE);
        mTimeRemaining.setVisibility(View.GONE);
        mProgressPercent.setVisibility(View.GONE);
        mProgressFraction.setVisibility(View.GONE);
        System.out.println("NWEXP ====initializeDownloadUI called 3333333======");
        mPauseButton.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        if (mRemoteService != null) {
                            // Chooses resume or pause from the locally tracked state.
                            if (mStatePaused) {
                                mRemoteService.requestContinueDownload();
                            } else {
                                mRemoteService.requestPauseDownload();
                            }
                            
                            // Flips the button right away without waiting for the service; the
                            // next state callback sets it again from the real state.
                            setButtonPausedState(!mStatePaused);
                        }
                    }
                }
        );
        System.out.println("NWEXP ====initializeDownloadUI called 4444444======");
        mWiFiSettingsButton.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }
        );
        System.out.println("NWEXP ====initializeDownloadUI called 555555======");
        Button resumeOnCell = (Button) findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        // Allows downloading over mobile data, then resumes, and hides the
                        // cellular prompt. This needs `mRemoteService` to be connected already.
                        mRemoteService.setDownloadFlags(
                                IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                        mRemoteService.requestContinueDownload();
                        mCellMessage.setVisibility(View.GONE);
                    }
                }
        );
        System.out.println("NWEXP ====initializeDownloadUI called 6666666======");
    }

    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume :
                R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);

		// The button is shown only while paused, where it reads "resume". While running it is
		// INVISIBLE rather than GONE, so it keeps its space in the layout.
		if (paused) {
			mPauseButton.setVisibility(View.VISIBLE);
        } else {
        	mPauseButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setState(int newState) {
        // Skips redundant `setText` calls when the service repeats a state.
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    public NextwaveDownloaderActivity() {
	}
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        Intent launchIntent;
		System.out.println("====NWEXP NextwaveDownloaderActivity onCreate 000======");
        // Must come before any `setContentView`, which only happens later in
        // `initializeDownloadUI`.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		try {
	          System.out.println("====NWEXP NextwaveDownloaderActivity onCreate 1111======");
	          
	          // Class name comes from the extra set by
	          // `ExpansionFileDownloadManager.startToDownload`. If that class cannot be loaded,
	          // the catch below logs it and the activity finishes.
	          Class<?> c = Class.forName(getIntent().getStringExtra(ExpansionFileDownloadManager.gameMainActivityKeyName));
	          
	          System.out.println("====NWEXP NextwaveDownloaderActivity onCreate 222222======");
	          
	          launchIntent = new Intent(this,c);
	          // NEW_TASK with MAIN/LAUNCHER makes the relaunch behave like a start from the
	          // launcher, reusing the app's task if one exists.
	          launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	          launchIntent.setAction(Intent.ACTION_MAIN);
	          launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	          
	          System.out.println("====NWEXP NextwaveDownloaderActivity onCreate 3333333======");
	          // `FLAG_IMMUTABLE` states the mutability explicitly, which recent Android versions
	          // require when creating a `PendingIntent`. `FLAG_UPDATE_CURRENT` refreshes any
	          // existing one with the same request code.
	          PendingIntent pendingIntent =
	                  PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	          
	          
		        System.out.println("====NWEXP NextwaveDownloaderActivity onCreate 4444444======");
		        // The marshaller checks whether the expansion files still need downloading. If
		        // they do, it starts the service with this pending intent; if not, it returns
		        // `NO_DOWNLOAD_REQUIRED`.
		        int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,NextwaveDownloaderService.class);
		        System.out.println("====NWEXP NextwaveDownloaderActivity onCreate 55555 startResult======" + startResult);
		        if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
		            // a download was started, so show its progress
		            System.out.println("====The DownloaderService has started downloading the files, show progress======");
		            initializeDownloadUI();
		            // Returning here skips the `finish()` below, so the progress screen stays
		            // open.
		            return;
		        } // if the download is not required fall through to finish
	          
	          
	          
	
	          
		}catch(ClassNotFoundException cnfe){
			System.out.println("NWEXP ====ClassNotFoundException======" + cnfe.getMessage());
			cnfe.printStackTrace();
		}catch(PackageManager.NameNotFoundException ne){
			System.out.println("NWEXP ====NameNotFoundException======" + ne.getMessage());
			ne.printStackTrace();
		}
		System.out.println("====download not needed so we fall through to starting the movie The finish======");
		// Reached when no download is needed or a lookup failed; no layout has been set at this
		// point.
		finish();
    }

    @Override
    protected void onResume() {
        // Reconnects each time the screen returns, so updates resume after `onStop` disconnected.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m) {
    	System.out.println("NWEXP =====onServiceConnected called======" + m.toString());
        // The proxy sends commands to the service. Passing the stub's messenger lets the service
        // push progress and state back to this activity.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        mAverageSpeed.setText(getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(getString(R.string.time_remaining,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));
        // Shifting right by 8 divides by 256 so byte counts fit the `ProgressBar`'s int range. For
        // example, 1,073,741,824 bytes becomes 4,194,304. Max and progress are both shifted, so
        // their ratio holds.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));

        // Integer math truncates, so 300 MB of 1,200 MB gives 25, and 199 of 1,000 bytes gives 19.
        percentage =  (((progress.mOverallProgress * 100) / progress.mOverallTotal));


        mProgressPercent.setText(Long.toString(percentage) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
            (progress.mOverallProgress,  progress.mOverallTotal));
        
        
        if(loadingData == null){
		    loadingData = new String[5];
		    loadingData[0]= "Preparing the Stadium...";
		    loadingData[1]= "Getting your team ready...";
		    loadingData[2]="Equipping your Gear & Jersey...";
		    loadingData[3]="Warming up for the match...";
		    loadingData[4]="Getting Umpires & Commentators ready...";
		}
		
		// Each message covers 20 percent: 0–19 gives 0, 45 gives 2 ("Equipping your Gear &
		// Jersey..."), 80–99 gives 4. At 100 the result is 5, which the clamp below brings back to
		// 4.
		loadingIndex = (int) (percentage/20);
		
		if(loadingIndex < 0){
			loadingIndex = 0;
		}else if(loadingIndex >= loadingData.length){
			loadingIndex = loadingData.length -1;
		}
		loadingText.setText(loadingData[loadingIndex]);
        
		
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        setState(newState);
        // Defaults for most states; the switch overrides them per state.
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused, indeterminate;
        // Every branch either assigns both `paused` and `indeterminate` or returns, so both are
        // assigned before use below.
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                // STATE_IDLE means the service is listening, so it's
                // safe to start making calls via mRemoteService.
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                indeterminate = false;
                break;
            // Clears the messages and closes the screen. The return skips the visibility updates
            // below, which are no longer needed.
            case IDownloaderClient.STATE_COMPLETED:
            	
            	System.out.println("=====NWEXP IDownloaderClient.STATE_COMPLETED Called======");
            	loadingData = null;
            	finish();
            	
                return;
            // Failure states hide the dashboard and leave the button in its paused (resume) form.
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                break;
            // Shows the prompt with the resume-over-cellular and Wi-Fi settings buttons instead of
            // the dashboard.
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                showCellMessage = true;
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;
            // Any other state shows the dashboard with an indeterminate bar and a paused button.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        // Visibility is only changed when it differs from the current value, which avoids needless
        // layout passes.
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        System.out.println("NWEXP showCellMessage========="  + showCellMessage);
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }
        System.out.println("NWEXP mCellMessage.setVisibility========="  + mCellMessage.getVisibility());
        // Connecting and URL-fetching states get a spinning bar, because no byte totals are known
        // yet.
        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }
}
