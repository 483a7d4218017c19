/*
 * Runs the game's single activity. It builds the whole view tree in code and moves the shared
 * GameConstants.gameStatus between intro, generation, game, interstitial, after-game and solution
 * states, with setLayout swapping the menu bars, playfield, banner and placeholder to match each
 * state. Leaving a game goes through outerDisplayInterstitial, which stores the target in
 * GameConstants.desiredGameStatus and may hold the status at IN_INTERSTITIAL until an ad callback,
 * the internal ad dialog or a direct call reaches switchToDesiredGameStatus. The banner and
 * interstitial are created only once okToShowAds holds, which needs a browser, a valid age
 * confirmation and adsAccepted, set by the age or consent flow. State lives in SharedPreferences
 * written on pause, in a Bundle kept across recreation, and in a private highscore file.
 */
package com.prilelix.bimaru;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.prilelix.framework.AgeVerification;
import com.prilelix.framework.Highscore;
import com.prilelix.framework.InGameDialog;
import com.prilelix.framework.InfoDialog;
import com.prilelix.framework.LeaderboardDialog;
import com.prilelix.framework.NewGameDialog;
import com.prilelix.framework.SettingsDialog;
import com.prilelix.framework.Storage;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Random;

/**
 * The activity is the listener for its own buttons, for every dialog button, for editor actions
 * and for menu bar keys, so each onClick overload has to tell its source apart by view id or by
 * dialog identity.
 */
public class bimaru extends Activity implements OnClickListener,
		DialogInterface.OnClickListener, OnEditorActionListener ,
		OnKeyListener{
	/**
	 * Per-level table created in onCreate with GameConstants.MAX_LEVEL levels; saveHighscores and
	 * loadHighscores move it to and from a single text line in a private file.
	 */
	public Highscore highscore;
	/**
	 * Holds the optional banner at index 0 above the playfield; setLayout moves this whole
	 * container in and out of outerLayout.
	 */
	private LinearLayout screenLayout;
	/**
	 * Root content view: a vertical stack whose first child is one of the two menu bars, or none
	 * in the interstitial layout, followed by screenLayout and possibly interstitialView.
	 * Runnables that must run after layout are posted to it.
	 */
	public LinearLayout outerLayout;
	public Playfield playfield;
	public AdView adView;
	public AdRequest adRequest;
	/**
	 * True once the after-game name question is settled: name saved, no highscore, cheat mode or
	 * solution shown. While false, innerSwitchToAfterGame opens the name dialog again, including
	 * after restoreState.
	 */
	public boolean nameEntered;
	/**
	 * Set by setPlayerName when the rate flow was launched, so that round skips the interstitial
	 * step and switches straight to the after-game screen.
	 */
	boolean somethingShown;
	/**
	 * Decided afresh by toAfterGame and toIntro; either can only set it while the status is still
	 * IN_GAME.
	 */
	boolean shouldDisplayInterstitial; 
	/**
	 * Score of the finished game, kept here because setPlayerName stores it only after the name
	 * dialog closes.
	 */
	private long lastScore;
	/**
	 * Persisted as rating2Shown, so the rate flow is launched at most once across runs.
	 */
	private boolean ratingShown;
	/**
	 * Flipped on every outerDisplayInterstitial call and not persisted; it starts false, so the
	 * first call after each launch takes the showing turn.
	 */
	private boolean toggle;
	private boolean eulaAccepted;
	/**
	 * Null until a load succeeds and null again as soon as the ad is shown or dismissed;
	 * interstitialReady only tests this reference.
	 */
	private InterstitialAd interstitial;
	/**
	 * When false, createAdRequest adds the npa=1 extra asking for non-personalized ads.
	 */
	private boolean personalizedAdsAccepted;
	/**
	 * False only in television UI mode; it gates ads, the rate flow, the classic entry setting and
	 * the text variants of the EULA and about dialogs.
	 */
	public boolean browserAvailable;
	/**
	 * True only when onCreate got no saved Bundle, that is, on a fresh start rather than a
	 * recreation.
	 */
	public boolean checkUpdates;
	/**
	 * Becomes true only after both the sign-in check and the current-player request in onCreate
	 * complete; it is separate from storage.playServicesAvailable, which the link choices use.
	 */
	public boolean playServicesAvailable;
	
	/**
	 * Page for the internal ad; the three flags below are written by the WebViewClient from
	 * createWebView and reset by loadInternalAd before each load.
	 */
	WebView webview;
	private boolean webviewLoaded; 
	private boolean webviewLoading;
	private boolean webviewError;
	/**
	 * Starts true so the first loadInternalAd loads a page; onPageFinished clears it and any
	 * answer to the internal ad dialog sets it again, which makes the next loadInternalAd reload.
	 */
	private boolean webviewUsed = true;
	/**
	 * Fallback page loaded once from a resource URL; showInternalAd uses it when the fresh ad page
	 * isn't ready or failed.
	 */
	WebView defaultWebview;
	
	/**
	 * Link the internal ad's positive button opens; set by the WebViewClient callbacks, and when
	 * still null the storage default target is used.
	 */
	private String currentTargetUrl;
	/**
	 * One of the three conditions of okToShowAds; set by actionAdConsentStatus, by
	 * actionAgeVerificationStatus(false), and in onCreate when a stored confirmation is valid but
	 * not adult.
	 */
	private boolean adsAccepted;
	
	/**
	 * Saved and restored with both the preferences and the instance Bundle.
	 */
	private int interstitialCounter;
	
	/**
	 * Runnables are created lazily once and reposted on every request instead of being rebuilt.
	 */
	private LoadInternalAd loadInternalAdTask;
	private DisplayInterstitial displayInterstitialTask;
	
	private HardVisibilityChange hardVisibilityChange;
	
	/**
	 * Raised at start and whenever the internal ad dialog is answered.
	 */
	public boolean reloadAdUrls;
	
	public Storage storage;
	/**
	 * Counts saved names, persisted under rate2Counter; the rate flow is launched once it reaches
	 * GameConstants.SHOW_RATING_AFTER.
	 */
	private int rateCounter;
	
	/**
	 * Request codes passed to startActivityForResult when opening the Play Games achievement and
	 * leaderboard screens.
	 */
	private static final int RC_ACHIEVEMENT_UI = 9003;
	private static final int RC_LEADERBOARD_UI = 9004;

	private String playerID;

	/**
	 * Last entered name, persisted in preferences and used to prefill the name dialog.
	 */
	private String playerName;

	private AdjustMenuText adjustMenuText; 
	
	//Rate Dialog
	private ReviewManager manager;
	/**
	 * Filled asynchronously by initialitzeRateDialog; it stays null until that request succeeds,
	 * and while null showRateDialog does nothing.
	 */
	private ReviewInfo reviewInfo;
	
	public AgeVerification ageVerification;
	/**
	 * Saved and restored with both the preferences and the instance Bundle.
	 */
	private int paidCounter;
	
	//Button Menubar
	private View menuBar, gameMenuBar;
	
	//Dialogues
	public Dialog areYouSure;
	/**
	 * onClick(DialogInterface, int) matches these fields by identity, so each must still hold the
	 * dialog instance that is on screen when its button is pressed.
	 */
	public Dialog about;
	public Dialog eula;
	/**
	 * Built once by showInternalAd and reused by every later showing.
	 */
	private Dialog internalAd;
	private Dialog news;
	/**
	 * Replaced on every showTextEntryDialog; textEntryLine is replaced with it and holds the name
	 * that setPlayerName reads.
	 */
	public Dialog textEntryDialog;
	private EditText textEntryLine;
	private Dialog rate;
	private Dialog update;
	private Dialog goPaid;
	private Dialog sureToDeleteHighscore;
	
	//Various Dialogues
	private NewGameDialog newGameDialog;
	/**
	 * Info and settings dialogs are rebuilt on every showing; the new-game, leaderboard and
	 * in-game dialogs are built once and reused.
	 */
	private InfoDialog infoDialog;
	private LeaderboardDialog leaderboardDialog;
	private SettingsDialog settingsDialog;
	private InGameDialog inGameDialog;
	
	/**
	 * Number of the latest news the user has seen; showNews compares it with
	 * GameConstants.CURRENT_NEWS.
	 */
	private int newsDialogueShown = 0;
	
	/**
	 * Full-screen gradient placeholder that covers the content while the status is
	 * IN_INTERSTITIAL.
	 */
	private View interstitialView;
	
	//Toast
	Toast toast;
	
	//Random Number Generator
	private Random rand = new Random();
	
	/**
	 * Assigned in determineAdConsentStatus; actionAdConsentStatus and loadConsentForm read it, so
	 * they must only run after that assignment.
	 */
	public ConsentInformation consentInformation;
	
	/**
	 * Rearranges outerLayout and screenLayout for one of the layout constants. Menu bars are
	 * always placed at index 0 so they sit above the content, and every check with indexOfChild
	 * keeps a view from being added twice, which would throw because a view can only have one
	 * parent.
	 */
	public void setLayout(int layoutDesired) {
		// For every layout but the interstitial one the placeholder is removed; when it isn't
		// present, screenLayout is removed instead and re-added further down, after the menu bar
		// has been placed.
		if(layoutDesired != GameConstants.INTERSTITIAL_LAYOUT) {
			if  (outerLayout.indexOfChild(interstitialView) >= 0) {
				outerLayout.removeView(interstitialView);
			}
			else if (outerLayout.indexOfChild(screenLayout) >= 0) {
				outerLayout.removeView(screenLayout);
			}
		}
		// Interstitial layout: both menu bars go and the placeholder is appended; screenLayout
		// stays where it is underneath.
		if(layoutDesired == GameConstants.INTERSTITIAL_LAYOUT) {
			if (	outerLayout.indexOfChild(menuBar) >= 0 ){
				outerLayout.removeView(menuBar);
			}
			if (	outerLayout.indexOfChild(gameMenuBar) >= 0 ){
				outerLayout.removeView(gameMenuBar);
			}
			if (outerLayout.indexOfChild(interstitialView) == -1) {
				outerLayout.addView(interstitialView, new RelativeLayout.LayoutParams(	LayoutParams.MATCH_PARENT,	LayoutParams.MATCH_PARENT));
			}
		}
		else if(layoutDesired == GameConstants.GAME_LAYOUT) {
			// In a running game the game menu bar replaces the intro one; in GAME_LAYOUT outside
			// IN_GAME the intro bar is used.
			if ( GameConstants.gameStatus == GameConstants.IN_GAME ) {
				if (	outerLayout.indexOfChild(menuBar) >= 0 ){	
					outerLayout.removeView(menuBar);
				}
				if (	outerLayout.indexOfChild(gameMenuBar) == -1 ){
					outerLayout.addView(gameMenuBar, 0);
				}
			}
			else {
				if (	outerLayout.indexOfChild(gameMenuBar) >= 0 ){	
					outerLayout.removeView(gameMenuBar);
				}
				if (	outerLayout.indexOfChild(menuBar) == -1 ){
					outerLayout.addView(menuBar, 0);
				}
			}
			if (outerLayout.indexOfChild(screenLayout) == -1) {
				outerLayout.addView(screenLayout, new RelativeLayout.LayoutParams(	LayoutParams.MATCH_PARENT,	LayoutParams.MATCH_PARENT));
			}
			
			// The playfield gets focus in game so its own key listener receives keys; otherwise
			// focus goes to the intro menu bar for key navigation.
			if ( GameConstants.gameStatus == GameConstants.IN_GAME  ) {
				playfield.requestFocus();
			}
			else {
				menuBar.requestFocus();
			}
		}
		else {
			// Every other layout, INTRO_LAYOUT and AFTER_GAME_LAYOUT included, uses the intro menu
			// bar with screenLayout below it.
			if (	outerLayout.indexOfChild(gameMenuBar) >= 0 ){	
				outerLayout.removeView(gameMenuBar);
			}
			if (	outerLayout.indexOfChild(menuBar) == -1 ){
				outerLayout.addView(menuBar, 0);
			}
			if (outerLayout.indexOfChild(screenLayout) == -1) {
				outerLayout.addView(screenLayout, new RelativeLayout.LayoutParams(	LayoutParams.MATCH_PARENT,	LayoutParams.MATCH_PARENT));
			}
			
			menuBar.requestFocus();
		}
		// The banner is removed in game and after-game layouts; every other layout, the
		// interstitial one included, puts it back above the playfield and requests a fresh ad with
		// the current adRequest. adView stays null until createAd runs with ads allowed, so before
		// that nothing happens here.
		if(layoutDesired == GameConstants.GAME_LAYOUT || layoutDesired == GameConstants.AFTER_GAME_LAYOUT ) {
			Log.i("FindTheShips", "Remove View - Started");
			if (adView != null) {
				if (screenLayout.indexOfChild(adView) >= 0) {
					screenLayout.removeView(adView);
				}
			}
			Log.i("FindTheShips", "Remove View - Ended");
			
		}
		else {
			Log.i("FindTheShips", "Add View - Started");
			if (adView != null) {
				if (screenLayout.indexOfChild(adView) < 0) {
					screenLayout.addView(adView, 0);
				}
			}
			Log.i("FindTheShips", "Add View - Ended");
			
			if (adView != null) {
				adView.loadAd(adRequest);
			}
		}
	}
	
	/**
	 * Finishes the name prompt: stores lastScore for the current board size under the entered
	 * name, records that size in the game thread's lastHighscoreDisplayed, repaints and writes the
	 * highscore file right away so the entry survives the app being closed.
	 */
	public void setPlayerName(String playerName_) {
    	Log.i("FindTheShips","setPlayerName()");
		playerName = playerName_;
		highscore.storeScore(playfield.playfield.size, lastScore, playerName);
		nameEntered = true;
		playfield.gameThread.lastHighscoreDisplayed = playfield.playfield.size;
		GraphicsConstants.paintRequestValid = true;
		postRepaint();
		saveHighscores();
    	Log.i("FindTheShips","setPlayerName() - Highscores saved");

		somethingShown = false;
		// The rate flow is launched the first time the counter reaches
		// GameConstants.SHOW_RATING_AFTER; ratingShown is persisted so it never repeats, while the
		// counter keeps growing. Example: with a threshold of 3 and the counter at 2, this call
		// makes it 3 and launches the flow.
		if ( ++rateCounter >= GameConstants.SHOW_RATING_AFTER && !ratingShown) {
			ratingShown = true;
			somethingShown = true;
			showRateDialog();
		}
		// Without the rate flow the screen change goes through the interstitial step toward
		// IN_AFTER_GAME2, which innerSwitchToAfterGame2 completes with the intro layout.
		if(!somethingShown) {
			outerDisplayInterstitial(GameConstants.IN_AFTER_GAME2);
		} else {
	        innerSwitchToAfterGame();
		}

	}
	
	/**
	 * Reveals the board and sets nameEntered first, so no name prompt can follow for this game;
	 * the solution state uses the after-game layout without a banner.
	 */
	public void showSolution() {
		playfield.showSolution();

		toast = Toast.makeText(this, R.string.tryAgain, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
		nameEntered = true;
		toShowSolution();
	}

	/**
	 * Uses repaint, which invalidates directly, so like the other menu actions it must be called
	 * on the UI thread.
	 */
	public void restartGame() {
		if ( GameConstants.gameStatus == GameConstants.IN_GAME) {
			playfield.restart();
			repaint();
		}
	}
	/**
	 * Only in a running game; the toast tells the player the game won't count for the highscores,
	 * and toAfterGame and innerSwitchToAfterGame check playfield.isInCheatMode before any score
	 * handling.
	 */
	public void testField() {
		if ( GameConstants.gameStatus == GameConstants.IN_GAME) {
			playfield.cheat();
			repaint();

			toast = Toast.makeText(this, R.string.cheatNoHighscore, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
		}
	}

	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.button_info) {
			showInfoDialog();
		}
		else if ( v.getId() == R.id.button_settings) {
			showSettingsDialog();
		}
		else if ( v.getId() == R.id.button_more) {
			showMoreGames();
		}
		else if ( v.getId() == R.id.button_new_game) {
			showNewGameDialog();
		}
		else if ( v.getId() == R.id.button_in_game) {
			showInGameDialog();
		}
		if ( about != null) {
			if ( about.isShowing()  && v.getId() == R.id.button_about_ok) {
				about.dismiss();
			}
		}
	}

	/**
	 * Reads back what saveState wrote; the Bundle keys must match. Helpers and the GameConstants
	 * statics are restored first, and the status switch at the end relies on them to re-enter the
	 * right screen. classicEntry is forced false without a browser, whatever was saved.
	 */
	public void restoreState(Bundle myBSOL) {
		ageVerification.restoreState(myBSOL.getBundle("ageVerification"));
		storage.restoreState(myBSOL.getBundle("storage"));
		playfield.restoreState(myBSOL.getBundle("playfield"));
		GameConstants.gameStatus = myBSOL.getInt("gameStatus",GameConstants.IN_INTRO);
		highscore.restoreState(myBSOL.getBundle("highscore"));
		GameConstants.displayClock = myBSOL.getBoolean("showTime",true);
		GameConstants.classicEntry = browserAvailable ? myBSOL.getBoolean("classicEntry", false) : false ;
		nameEntered = myBSOL.getBoolean("nameEntered");
		interstitialCounter = myBSOL.getInt("interstitialCounter",0);
		paidCounter = myBSOL.getInt("paidCounter",0);
		
		rateCounter = myBSOL.getInt("rateCounter",0);
		// In status 4 with no name entered yet, innerSwitchToAfterGame shows the name dialog again;
		// the game's achievements and score were already sent by toAfterGame. Any status other
		// than 3 or 4, such as 20, 21 or 22, falls back to the intro.
		if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
			if(!nameEntered ){
				innerSwitchToAfterGame();
			}
			else {
				toIntro();
			}
		} else if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
			toIntro();
		} else if (GameConstants.gameStatus == GameConstants.IN_GAME) {
			toGame();
		} else {
			toIntro();
		}
	}
	/**
	 * Each helper's state goes into its own nested Bundle; onSaveInstanceState stores the result
	 * under BSOL after stopping the threads, and restoreState reads the same keys back.
	 */
	public Bundle saveState() {
		Bundle myBSOL = new Bundle();
		myBSOL.putBundle("playfield", playfield.saveState());
		myBSOL.putInt("gameStatus", GameConstants.gameStatus);
		myBSOL.putBundle("highscore", highscore.saveState());
		myBSOL.putBoolean("nameEntered", nameEntered);
		myBSOL.putBoolean("showTime",GameConstants.displayClock);
		myBSOL.putBoolean("classicEntry", GameConstants.classicEntry);
		myBSOL.putInt("interstitialCounter",interstitialCounter);
		myBSOL.putInt("paidCounter",paidCounter);
		myBSOL.putInt("rateCounter",rateCounter);
		myBSOL.putBundle("ageVerification",ageVerification.saveState());
		myBSOL.putBundle("storage",storage.saveState());
		return myBSOL;
	}

	/**
	 * Replaces the shared toast field, so only the latest toast is held there.
	 */
	public void showToast(String msg) {

		toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();

	}

	/**
	 * The result is passed to the Storage constructor; any status other than SUCCESS, including
	 * one where Play Services only needs an update, counts as unavailable.
	 */
	private boolean checkPlayServices() {
		//Check whether Google Play Services are available. 
		
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if(result != ConnectionResult.SUCCESS) {

			Log.i("FindTheShips", "Google Play Services are NOT available");
			return false;
		}
		Log.i("FindTheShips", "Google Play Services are available");
		return true;
	}
	
	/**
	 * The banner belongs only on the intro and IN_AFTER_GAME2 statuses; createAd uses this to
	 * decide whether to insert the banner at once, and actionAdConsentStatus whether to show it at
	 * once.
	 */
	private boolean shouldShowAd() {
		return GameConstants.gameStatus == GameConstants.IN_INTRO ||
				GameConstants.gameStatus == GameConstants.IN_AFTER_GAME2;
	}
	/**
	 * Only television UI mode counts as having no browser; every other UI mode, such as car or
	 * watch, counts as having one.
	 */
	public boolean browserAvailable() {
		boolean browserAvailable = false;
		UiModeManager uiModeManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
		
		if(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
			  Log.i("FindTheShips", "App is running on a TV set");
			  browserAvailable = false;
		}else{
			  Log.i("FindTheShips", "App is not running on a TV set");
			  browserAvailable = true;
		}

		return browserAvailable;
	}
    /**
     * A new dialog is built each time. Yes leads to toIntro through onClick, and since the status
     * is still IN_GAME that passes through the interstitial step; No only closes it. The dialog is
     * skipped while the activity is finishing, since its window is going away.
     */
    public void showAreYouSure() {
		areYouSure = new AlertDialog.Builder(this)
		.setIcon(R.mipmap.ic_launcher_round)
				.setTitle(getRString(R.string.quit))
				.setPositiveButton(getRString(R.string.yes), this)
                .setNegativeButton(getRString(R.string.no), this)
				.setMessage(getRString(R.string.reallyQuitGame))
				.create();
    	if ( !isFinishing() ) 
			areYouSure.show();
    }

	/**
	 * Back in a running game asks for confirmation and back on any other screen except the intro
	 * returns to the intro. On the intro back isn't consumed, so it reaches the activity's default
	 * handling.
	 */
	public boolean actionKeyCode(int keyCode) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& GameConstants.gameStatus != GameConstants.IN_INTRO) {
			if ( GameConstants.gameStatus == GameConstants.IN_GAME) {
				showAreYouSure();
			}
			else {
				toIntro();
			}
			return true;
		}
		return false;
	}

	/**
	 * Keys consumed by actionKeyCode never reach Activity's default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			result = actionKeyCode(keyCode);
		} else {
			result = true; // We do not want that the app closes on the way up.
		}
		if (!result) {
			return (super.onKeyDown(keyCode, event));
		} else
			return true;

	}

	/**
	 * Registered on both menu bars but consumes nothing, so their buttons keep the normal key
	 * navigation.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * A hardware or soft-keyboard Enter key on the name line saves the name and closes the dialog.
	 * Editor actions sent with a null event, as some soft keyboards do, aren't handled here; a
	 * typed newline is caught by PrileLixInputFilter instead.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	Log.i("FindTheShips","onEditorAction called");
		if (event != null) {  
			if( event.getAction() == KeyEvent.ACTION_DOWN ) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			    	Log.i("FindTheShips","Editor Text Entry - Enter key pressed");
					setPlayerName(textEntryLine.getText().toString());
					textEntryDialog.dismiss();
					return true;
				}
			}
		}
        return false;
        
	}
	/**
	 * Each call builds a fresh single-line field with the name filter and the length cap from
	 * GameConstants, prefilled with the last name. The dialog can't be cancelled, so it only ends
	 * through OK, the Enter key or a typed newline, each of which calls setPlayerName. The title
	 * shows the formatted score.
	 */
	private void showTextEntryDialog(String initialText, long score) {
		
		textEntryLine = new EditText(this);
		InputFilter[] FilterArray = new InputFilter[2];
		FilterArray[0] = new PrileLixInputFilter();
		FilterArray[1] = new InputFilter.LengthFilter(GameConstants.MAX_HIGHSCORE_NAME_LENGTH);
		textEntryLine.setFilters(FilterArray);
		textEntryLine.setMaxLines(1);
		textEntryLine.setIncludeFontPadding(true);
		textEntryLine.setFocusable(true);
		textEntryLine.setClickable(true);
		textEntryLine.setText(initialText);
		textEntryLine.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1.0f));
		int padding = GraphicsConstants.padding;
		textEntryLine.setPadding(padding,padding,padding,padding);
		textEntryLine.setGravity(Gravity.START);
		textEntryLine.setOnEditorActionListener(this);
		textEntryDialog = new AlertDialog.Builder(this)
				 .setTitle(GameConstants.timeToString(score) + "! " + getRString(R.string.greatTime))
				.setPositiveButton("O.K.", this).setCancelable(false)
				.setMessage(getRString(R.string.enterYourName))
				.setView(textEntryLine).create();
		if(!isFinishing())
			textEntryDialog.show();

	}
	/**
	 * Builds the whole view tree; onCreate calls it before setContentView, and everything that
	 * touches outerLayout, screenLayout, playfield or the menu bars depends on it having run.
	 * adView is reset to null and then left to createAd; during onCreate adsAccepted is still
	 * false, so no banner exists yet.
	 */
	public void doLayout() {
		Date now = new Date();
		rand.setSeed(now.getTime());
		
		adView = null;
		RelativeLayout.LayoutParams mp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		outerLayout  = new LinearLayout(this);
		outerLayout.setOrientation(LinearLayout.VERTICAL);
		screenLayout = new LinearLayout(this);
		screenLayout.setOrientation(LinearLayout.VERTICAL);
		
		interstitialView = new View(this);
		interstitialView.setBackgroundResource(R.drawable.gradient);

		// The playfield is its own focus and key listener. setClickable(false) has to come after
		// setOnClickListener, because setting a click listener turns clickable back on.
		playfield = new Playfield(this, this);
		playfield.setVisibility(LinearLayout.VISIBLE);
		playfield.setWillNotDraw(false);
		playfield.setFocusable(true);
		playfield.setFocusableInTouchMode(true);
		playfield.setOnFocusChangeListener(playfield);
		playfield.setBackgroundResource(R.drawable.water);
		playfield.setOnKeyListener(playfield);
		playfield.setOnClickListener(this);
		playfield.setClickable(false);
		int padding = GraphicsConstants.padding;
		playfield.setPadding(padding,padding,padding,padding);
		
		// Creates the banner only if ads are already allowed; if it is created and the status
		// wants a banner, it sits at index 0 of screenLayout above the playfield.
		createAd();
		screenLayout.addView(playfield, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 20.0f));
		
		outerLayout.setBackgroundResource(R.drawable.black_background);
		outerLayout.setSoundEffectsEnabled(true);
		
		// Both bars are inflated without a parent so setLayout can attach and detach them freely;
		// only the intro bar starts attached.
		menuBar = LayoutInflater.from(this).inflate(R.layout.intro_menu_bar, null);
		menuBar.setOnKeyListener(this);
		gameMenuBar = LayoutInflater.from(this).inflate(R.layout.game_menu_bar, null);
		gameMenuBar.setOnKeyListener(this);
		outerLayout.addView(menuBar);
		outerLayout.addView(screenLayout);
		menuBar.requestFocus();
				
	}
		
	
	
	/**
	 * Posting to outerLayout runs the measuring after the pending layout pass, when the buttons
	 * have real sizes; the runnable picks the bar that matches the status at run time.
	 */
	public void adjustMenuTextSize() {
		if ( adjustMenuText == null)
			adjustMenuText = new AdjustMenuText();
		outerLayout.post(adjustMenuText);		
	}
	
	/**
	 * Last measured size of each bar's first button; a resize only runs when the size differs from
	 * these, so repeated posts with an unchanged layout do nothing.
	 */
	int oldWidth = 0, oldHeight = 0,newTextSize ;
	int oldWidthGame = 0, oldHeightGame = 0,newTextSizeGame ;
	Button measureButton, measureButtonGame;
	TextPaint textPaint = null, textPaintGame = null;
	/**
	 * Text is fitted to 70% of the first button's width; yFactor only appears in the log output.
	 */
	private final float xFactor = .7f; 
	private final float yFactor = .25f; 

	class AdjustMenuText implements Runnable {
		@Override
		public void run() {
			if (GameConstants.gameStatus == GameConstants.IN_GAME)
				adjustGameMenuTextSize();
			else
				adjustIntroMenuTextSize();
		}
	}

	/**
	 * Measures the first intro button and computes one text size that fits the measure string into
	 * 70% of its width, then applies it to every button so all labels match. Example: a 200 px
	 * wide button gives the measure text a 140 px target. A zero width or height means the bar
	 * isn't laid out yet, so nothing changes until a later post. menuBar must be a LinearLayout
	 * whose children are all Buttons, or the casts throw.
	 */
	private void adjustIntroMenuTextSize() {
		measureButton  = (Button)((LinearLayout)menuBar).getChildAt(0);
		if ( textPaint == null) {
			textPaint = new TextPaint();
		}
		textPaint.set(measureButton.getPaint());
			
		if (	measureButton.getWidth() > 0
				&&  measureButton.getHeight() > 0
				&& (	measureButton.getWidth() != oldWidth
					|| measureButton.getHeight() != oldHeight)){
				
			oldWidth = measureButton.getWidth();
			oldHeight = measureButton.getHeight();
				
			newTextSize = GraphicsConstants.calculateTextSize(measureButton.getWidth()*xFactor, measureButton.getPaint().getTextSize(),textPaint,getRString(R.string.introMenuMeasureText));
			Log.i("FindTheShips", "Intro MenuTextResize - width="+String.valueOf(measureButton.getWidth()*xFactor)+" height="+String.valueOf(measureButton.getHeight()*yFactor)+" oldTextSize="+String.valueOf(measureButton.getPaint().getTextSize())+ " newTextSize="+String.valueOf(newTextSize));
			// Sizes below 10 px are raised to 10, so a very narrow button still gets a readable
			// label.
			if(newTextSize < 10) {
				newTextSize = 10;
			}
			for(int i = 0; i<((LinearLayout)menuBar).getChildCount();i++) 
				((Button)(((LinearLayout)menuBar).getChildAt(i))).setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);			
			outerLayout.postInvalidate();
			
		}
	}
	/**
	 * Same fitting for the game bar, with its own cached size and paint, so resizing one bar never
	 * makes the other's check skip or repeat.
	 */
	private void adjustGameMenuTextSize() {
		measureButtonGame  = (Button)((LinearLayout)gameMenuBar).getChildAt(0);
		if ( textPaintGame == null) {
			textPaintGame = new TextPaint();
		}
		textPaintGame.set(measureButtonGame.getPaint());
			
		if (	measureButtonGame.getWidth() > 0
				&&  measureButtonGame.getHeight() > 0
				&& (	measureButtonGame.getWidth() != oldWidthGame
					|| measureButtonGame.getHeight() != oldHeightGame)){
				
			oldWidthGame = measureButtonGame.getWidth();
			oldHeightGame = measureButtonGame.getHeight();
				
			newTextSizeGame = GraphicsConstants.calculateTextSize(measureButtonGame.getWidth()*xFactor, measureButtonGame.getPaint().getTextSize(),textPaintGame,getRString(R.string.gameMenuMeasureText));
			Log.i("FindTheShips", "Game MenuTextResize - width="+String.valueOf(measureButtonGame.getWidth()*xFactor)+" height="+String.valueOf(measureButtonGame.getHeight()*yFactor)+" oldTextSize="+String.valueOf(measureButtonGame.getPaint().getTextSize())+ " newTextSize="+String.valueOf(newTextSizeGame));
			if(newTextSizeGame < 10) {
				newTextSizeGame = 10;
			}
			for(int i = 0; i<((LinearLayout)gameMenuBar).getChildCount();i++) 
				((Button)(((LinearLayout)gameMenuBar).getChildAt(i))).setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSizeGame);
			outerLayout.postInvalidate();
			
		}
	}

	/**
	 * Called when a game ends while the status is still IN_GAME. The interstitial step is taken
	 * only when no name prompt will follow, that is in cheat mode or without a highscore, so the
	 * name dialog never waits behind an ad. isHighscore is checked here before the score is stored
	 * anywhere.
	 */
	public void toAfterGame() {
		shouldDisplayInterstitial = GameConstants.gameStatus == GameConstants.IN_GAME &&
				(playfield.isInCheatMode() || (!highscore.isHighscore(playfield.playfield.size,playfield.getScore()) ) );
		
		// Cheat mode sets nameEntered so no name dialog opens and skips achievements and the
		// leaderboard; a normal finish reports them here, once per game, and keeps the score for
		// setPlayerName.
		if(playfield.isInCheatMode()){
			nameEntered = true;//prevent opening text entry dialog here
		} else {
			updateCompletionAchievements();
			updateTimeAchievements();
			updateLeaderboard(playfield.playfield.size, playfield.getScore());
			lastScore =  playfield.getScore();
		}
		playfield.gameThread.ticksRun = 0;
		if(shouldDisplayInterstitial) {
			outerDisplayInterstitial(GameConstants.IN_AFTER_GAME);
		} else {
	        innerSwitchToAfterGame();
		}
	}
	/**
	 * Unlocks the achievement matching board sizes 1 to 5, then adds one step to each of the
	 * solve-count achievements; any other size only adds the steps.
	 */
	private void updateCompletionAchievements() {
		if ( playfield.playfield.size == 1) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_simple_game_solved));
		}
		else if  ( playfield.playfield.size == 2) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_easy_game_solved));
		}
		else if  ( playfield.playfield.size == 3) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_standard_game_solved));
		}
		else if  ( playfield.playfield.size == 4) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_tricky_game_solved));
		}
		else if  ( playfield.playfield.size == 5) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_expert_game_solved));
		}
		PlayGames.getAchievementsClient(this).increment(getString(R.string.achievement_solve_10_games),1);
		PlayGames.getAchievementsClient(this).increment(getString(R.string.achievement_solve_20_games),1);
		PlayGames.getAchievementsClient(this).increment(getString(R.string.achievement_solve_50_games),1);
		PlayGames.getAchievementsClient(this).increment(getString(R.string.achievement_solve_100_games),1);
		PlayGames.getAchievementsClient(this).increment(getString(R.string.achievement_solve_500_games),1);
		PlayGames.getAchievementsClient(this).increment(getString(R.string.achievement_solve_1000_games),1);
	}
	/**
	 * Unlocks the time challenge for the board size when the score is below that size's limit,
	 * with limits growing with size. Example: a size 3 game scoring 50999 qualifies, one scoring
	 * 51000 does not. At most one branch applies, since each tests a different size.
	 */
	private void updateTimeAchievements() {
		if ( playfield.playfield.size == 1 && playfield.getScore() < 11000) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_time_challenge_level_simple));
		}
		else if  ( playfield.playfield.size == 2 && playfield.getScore() < 36000) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_time_challenge_level_easy));
		}
		else if  ( playfield.playfield.size == 3 && playfield.getScore() < 51000) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_time_challenge_level_standard));
		}
		else if  ( playfield.playfield.size == 4 && playfield.getScore() < 91000) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_time_challenge_level_tricky));
		}
		else if  ( playfield.playfield.size == 5 && playfield.getScore() < 181000) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_time_challenge_level_expert));
		}
	}

	/**
	 * Sizes 1 to 4 map to their own boards; any other value, 5 included, falls to the expert
	 * board.
	 */
	private String getLeaderboardId(int size) {
		if (size == 1) return getString(R.string.leaderboard_leaderboard_level_simple);
		if (size == 2) return getString(R.string.leaderboard_leaderboard_level_easy);
		if (size == 3) return getString(R.string.leaderboard_leaderboard_level_standard);
		if (size == 4) return getString(R.string.leaderboard_leaderboard_level_tricky);
		else return getString(R.string.leaderboard_leaderboard_level_expert);
	}
	/**
	 * Scores of zero or below are never submitted.
	 */
	private void updateLeaderboard(int size, long score) {
		if ( score > 0 ) {
		
			PlayGames.getLeaderboardsClient(this).submitScore(
					getLeaderboardId(size), score);
		
		}

	}
	/**
	 * Only a success listener is attached, so if the intent can't be obtained, for example when
	 * the player isn't signed in, nothing happens.
	 */
	public void showAchievements() {
		PlayGames.getAchievementsClient(this)
				.getAchievementsIntent()
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						startActivityForResult(intent, RC_ACHIEVEMENT_UI);
					}
				});

	}

	/**
	 * The index is a board size as understood by getLeaderboardId; failures to get the intent are
	 * silently ignored, as for achievements.
	 */
	public void showLeaderboard(int index) {
		PlayGames.getLeaderboardsClient(this)
				.getLeaderboardIntent(getLeaderboardId(index))
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						startActivityForResult(intent, RC_LEADERBOARD_UI);
					}
				});
	}

	/**
	 * Lands on IN_AFTER_GAME with the after-game layout and settles the name question. Cheat mode
	 * only gets a toast; an unhandled highscore opens the name dialog prefilled with the last
	 * name; otherwise a toast shows the time and that it isn't a highscore. Called directly, after
	 * an ad, and from restoreState, and the nameEntered check keeps a settled prompt from
	 * reopening.
	 */
	public void innerSwitchToAfterGame() {
    	Log.i("FindTheShips","innerSwitchToAfterGame");
		GameConstants.gameStatus = GameConstants.IN_AFTER_GAME;
		setLayout(GameConstants.AFTER_GAME_LAYOUT);
		if (playfield.isInCheatMode() ){
			Toast toast = Toast.makeText(this, R.string.cheatNoHighscore, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();

			nameEntered = true;
		}
		else {
			if (highscore.isHighscore(playfield.playfield.size,playfield.getScore()) && !nameEntered) {
				lastScore =  playfield.getScore();
		    	showTextEntryDialog(playerName,lastScore);
			} else {
	            Toast toast = Toast.makeText(this, GameConstants.timeToString(playfield.getScore())+" - " + getRString(R.string.noHighscore), Toast.LENGTH_SHORT);
	            toast.setGravity(Gravity.BOTTOM, 0, 0);
	            toast.show();
				nameEntered = true;
			}
		}
		playfield.gameThread.ticksRun = 0;
		postRepaint();
	}
	
	/**
	 * Target of the interstitial step after a name was saved: the status becomes IN_AFTER_GAME but
	 * the intro layout is used, so the intro menu bar and the banner return and no prompt is
	 * shown.
	 */
	public void innerSwitchToAfterGame2() {
    	Log.i("FindTheShips","innerSwitchToAfterGame2");
		GameConstants.gameStatus = GameConstants.IN_AFTER_GAME;
		setLayout(GameConstants.INTRO_LAYOUT);
		playfield.gameThread.ticksRun = 0;
		postRepaint();
	}

	/**
	 * Only leaving a running game passes through the interstitial step; from after-game, solution
	 * or generation states it switches at once.
	 */
	public void toIntro() {
		shouldDisplayInterstitial = GameConstants.gameStatus == GameConstants.IN_GAME;
		if(shouldDisplayInterstitial) {
			outerDisplayInterstitial(GameConstants.IN_INTRO);
		} else {
			innerSwitchToIntro();
		}
	}

	public void innerSwitchToIntro() {
    	Log.i("FindTheShips","innerSwitchToIntro");
		GameConstants.gameStatus = GameConstants.IN_INTRO;
		setLayout(GameConstants.INTRO_LAYOUT);
		playfield.gameThread.ticksRun = 0;
		postRepaint();
	}

	/**
	 * Sets the generation flags and the status together; the intro layout keeps the intro menu bar
	 * and the banner on screen during generation.
	 */
	public void toGenerate() {
		GameConstants.startGeneration = true;
		GameConstants.generationDone = false;
		GameConstants.gameStatus = GameConstants.IN_GENERATION;
		setLayout(GameConstants.INTRO_LAYOUT);
		playfield.gameThread.ticksRun = 0;
		postRepaint();
	}

	private void toShowSolution() {
		GameConstants.gameStatus = GameConstants.IN_SHOW_SOLUTION;
		setLayout(GameConstants.AFTER_GAME_LAYOUT);
		playfield.gameThread.ticksRun = 0;
		GraphicsConstants.paintRequestValid = true;
		postRepaint();
	}

	/**
	 * paintRequestValid and requestFocus make the next frame draw the board and route keys to the
	 * playfield; setLayout already chose the game menu bar because the status is set first.
	 */
	public void toGame() {
		GameConstants.gameStatus = GameConstants.IN_GAME;
		setLayout(GameConstants.GAME_LAYOUT);
		playfield.gameThread.ticksRun = 0;
		GraphicsConstants.paintRequestValid = true;
		playfield.requestFocus();
		postRepaint();
    	Log.i("FindTheShips","To Game Executed");
	}

	@Override
	public void onCreate(Bundle myBSOL) {

		super.onCreate(myBSOL);
		Log.i("FindTheShips", "*********************");
		Log.i("FindTheShips", "* Application start *");
		Log.i("FindTheShips", "*********************");
		
		// Must come first: doLayout and the name dialog read GraphicsConstants.padding.
		GraphicsConstants.init(this);
		highscore = new Highscore(GameConstants.MAX_LEVEL, GameConstants.NUMBER_OF_HIGHSCORES);
		loadHighscores();

		playServicesAvailable = false;
		// The SDK has to be initialized before any PlayGames client is requested below or in the
		// achievement and leaderboard methods.
		PlayGamesSdk.initialize(this);
		initialitzeRateDialog();
		// The sign-in check is asynchronous, so playServicesAvailable stays false for the rest of
		// onCreate and only turns true once both nested requests complete.
		PlayGames.getGamesSignInClient(this)
				.isAuthenticated()
				.addOnCompleteListener(
						task ->{
							boolean authenticated = (task.isSuccessful() &&
									task.getResult().isAuthenticated());
							if (authenticated) {
								// Continue with Play Games Services
								PlayGames.getPlayersClient(this).getCurrentPlayer()
										.addOnCompleteListener(
												task2 ->{
													Log.i("FindTheShips","Google Play Services Authentication succeeded");
													Log.i("FindTheShips","Player ID = " + playerID);
													playServicesAvailable = true;
												}
										);
							} else {
								Log.i("FindTheShips","Google Play Services Authentication failed");
							}
						}
				);

		// Decided before Storage, AgeVerification and restoreState are used, since all of them
		// depend on it.
		browserAvailable = browserAvailable();
		storage = new Storage(this,checkPlayServices(),browserAvailable); 
		checkUpdates = (myBSOL == null);
		reloadAdUrls = true;
		Log.i("FindTheShips", "Browser available = " + String.valueOf(browserAvailable));
		
		ageVerification = new AgeVerification(this);
	
		// Keys carrying a 2 are read here and written in onPause under the same names. When
		// newsDialogueShown has no stored value its default is 1, not the field's 0, and that is
		// what showNews sees on a first run.
		SharedPreferences myPrefences = getPreferences(MODE_PRIVATE);
		if (myPrefences != null) {
			eulaAccepted = myPrefences.getBoolean("eula2Accepted", false);
			ratingShown = myPrefences.getBoolean("rating2Shown", false);
			playerName = myPrefences.getString("playerName", "");
			newsDialogueShown  = myPrefences.getInt("newsDialogueShown", 1);
			storage.retrievePreferences(myPrefences);
			ageVerification.getFromPreferences(myPrefences);
			interstitialCounter = myPrefences.getInt("interstitialCounter",0);
			paidCounter = myPrefences.getInt("paidCounter",0);
			rateCounter = myPrefences.getInt("rate2Counter",0);
		} else {
			ratingShown = false;
			eulaAccepted = false;
		}
		GameConstants.startGeneration = false;
		// The layout must exist before setContentView and before any dialog or restore step below
		// touches views.
		doLayout();
		setContentView(outerLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		showNews();
		
		
		// With a browser, ads wait for the age step. A missing or expired confirmation starts the
		// age check, whose answer returns through actionAgeVerificationStatus; a valid adult
		// confirmation starts the consent flow; a valid non-adult one allows ads at once, and
		// createAdRequest then tags requests as child-directed. Without a browser no ad setup
		// happens and only the EULA is shown.
		if (browserAvailable) {
			if ( !ageVerification.confirmationIsValid() ) {
				ageVerification.checkAge();
			} else {
				if ( ageVerification.userIsAdult() )
					determineAdConsentStatus();
				else {
					adsAccepted = true;
				}
			}
		}
		else {
			showEula();
		}
		
		// A fresh start opens the intro; a recreated activity restores what onSaveInstanceState
		// put under BSOL and falls back to the intro when that Bundle is absent.
		if (myBSOL == null) {
			playfield.gameThread.ticksRun = 0;
			 toIntro();
		} else {
			playfield.gameThread.ticksRun = 0;
			Bundle myBundle = myBSOL.getBundle("BSOL");
			if (myBundle != null) {
				restoreState(myBundle);
			} else {
				toIntro();
			}
		}
		
		
		
	}
	/**
	 * Writes the table's text form as UTF-8 to the app-private file, replacing earlier content.
	 * Any exception makes it return false; callers in this code ignore the result.
	 */
	public boolean saveHighscores() {
		boolean result = false;
		try {
			FileOutputStream fos = openFileOutput(GameConstants.HIGHSCORE_FILE,
					MODE_PRIVATE);
			OutputStreamWriter ows = new OutputStreamWriter(fos, "UTF-8");

			ows.write(highscore.toString());
			result = true;
			ows.close();
			fos.close();
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	/**
	 * Only the first line is read and handed to Highscore.fromString. A missing file throws,
	 * leaves the table as constructed and returns false. length is only written to the log.
	 */
	public boolean loadHighscores() {
		boolean result = false;
		try {
			FileInputStream fis = openFileInput(GameConstants.HIGHSCORE_FILE);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			int length = fis.available() + 1;
			result = true;
			Log.i("FindTheShips", "Length of Higscore File: " + String.valueOf(length));
			BufferedReader br = new BufferedReader(isr);
	        String line1 = br.readLine();
	        Log.i("FindTheShips", "Higscore File Content: " + line1);
	        highscore.fromString(line1);
			isr.close();
			fis.close();
		} catch (Exception ex) {
			result = false;
		}

		return result;
	}

	/**
	 * Threads are also stopped in onPause, so this second stop runs on threads that are usually
	 * already stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("FindTheShips", "onStop() called");
		playfield.stopThreads();
		Log.i("FindTheShips", "onStop() Threads stopped");
		
	}

	/**
	 * Threads stop and the banner pauses before super.onPause. Preferences are then written with
	 * commit, which writes synchronously, so they are on disk before onPause returns. The board
	 * text is stored only while IN_GAME and cleared to an empty string otherwise.
	 */
	@Override
	protected void onPause() {
		Log.i("FindTheShips", "onPause() called");
		playfield.stopThreads();
		Log.i("FindTheShips", "onPause() Threads stopped");
		if (adView != null)
			adView.pause();
		super.onPause();
		Log.i("FindTheShips", "super.onPause() completed");
		SharedPreferences myPrefences = getPreferences(MODE_PRIVATE);
		Editor myPreferencesEditor = myPrefences.edit();
		myPreferencesEditor.putBoolean("eula2Accepted", eulaAccepted);
		myPreferencesEditor.putBoolean("rating2Shown", ratingShown);
		myPreferencesEditor.putInt("interstitialCounter",interstitialCounter);
		myPreferencesEditor.putInt("paidCounter",paidCounter);
		myPreferencesEditor.putInt("rate2Counter",rateCounter);
		myPreferencesEditor.putInt("newsDialogueShown", newsDialogueShown);
		myPreferencesEditor.putString("playerName", playerName);
		storage.storePreferences(myPreferencesEditor);
		if ( GameConstants.gameStatus == GameConstants.IN_GAME)
			myPreferencesEditor.putString("playfield",playfield.toString());
		else
			myPreferencesEditor.putString("playfield","");
		ageVerification.saveToPreferences(myPreferencesEditor);
		myPreferencesEditor.commit();
		
	}

	/**
	 * Restarts the threads stopped in onPause or onStop and resumes the banner, so every resume
	 * pairs with one of those stops.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i("FindTheShips", "onResume()");
		playfield.startThreads(this);
		Log.i("FindTheShips", "onResume() - Thread started");
		if (adView != null)
			adView.resume();
	}

	/**
	 * The banner is detached before destroy; any exception during cleanup is swallowed so
	 * destruction continues.
	 */
	@Override
	protected synchronized void onDestroy() {
		super.onDestroy();
		playfield.stopThreads();

		try {
			if (adView != null) {
				screenLayout.removeView(adView);
				adView.destroy();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Threads are stopped first, so the snapshot in saveState is taken from a halted game;
	 * onCreate reads it back under the same BSOL key.
	 */
	@Override
	protected synchronized void onSaveInstanceState(Bundle myBSOL) {
		super.onSaveInstanceState(myBSOL);
		playfield.stopThreads();
		myBSOL.putBundle("BSOL", saveState());
	}

	/**
	 * postInvalidate may be called from any thread, so this variant is the one to use from
	 * callbacks and the game thread.
	 */
	public void postRepaint() {
		playfield.postInvalidate();
		screenLayout.postInvalidate();
		outerLayout.postInvalidate();
	}

	/**
	 * Plain invalidate must run on the UI thread; use postRepaint from anywhere else.
	 */
	public void repaint() {
		playfield.invalidate();
		screenLayout.invalidate();
		outerLayout.invalidate();
	}
	
	public String getRString(int id) {
		return super.getString(id);
	}

	
	/**
	 * Shared handler for every AlertDialog built here, matched by identity with the fields.
	 * Positive answers: the EULA records acceptance and tries the banner, the highscore reset
	 * clears and saves, the update, rate, full-version and internal-ad dialogs open a view intent
	 * with a toast when no app can handle it. Negative answers: declining the EULA finishes the
	 * activity; the internal ad is handled below; any other dialog just closes.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if ( dialog == eula ) {
				eulaAccepted = true;
				showAd();
			}
			else if ( dialog.equals(sureToDeleteHighscore) )  {
				if(highscore!= null)
					highscore.reset();
				saveHighscores();
				
			} else if ( dialog == update ) {
				// With Play Services the update link comes from the packageName resource,
				// otherwise from updateURL.
				try {
					Intent iUpdate = new Intent("android.intent.action.VIEW");
					if(storage.playServicesAvailable)
						iUpdate.setData(Uri.parse(getRString(R.string.packageName)));
					else
						iUpdate.setData(Uri.parse(getRString(R.string.updateURL)));
					startActivity(iUpdate);
				} catch (Exception ex) {
					showToast(getRString(R.string.notAvailable));
				}
			} else if ( dialog == rate ) {
				// Without Play Services a toast appears first, but the link is still tried.
				if(!storage.playServicesAvailable)
					showToast(getRString(R.string.notAvailable));
				try {
					Intent iWeb = new Intent("android.intent.action.VIEW");
					iWeb.setData(Uri.parse(getRString(R.string.packageName)));
					startActivity(iWeb);
				} catch (Exception ex) {
					showToast(getRString(R.string.notAvailable));
				}
			} else if ( dialog == goPaid ) {
				try {
					Intent iPaid = new Intent("android.intent.action.VIEW");
					iPaid.setData(Uri.parse(getRString(R.string.packageNameFull)));
					startActivity(iPaid);
				} catch (Exception ex) {
					showToast(getRString(R.string.notAvailable));
				}
			} else if ( dialog == internalAd ) {
				// Both the success and the failure path mark the page used, ask for new ad URLs
				// and resume the stored target, so the status never stays at IN_INTERSTITIAL after
				// this dialog.
				try {
					Intent iWeb = new Intent("android.intent.action.VIEW");
					if (currentTargetUrl != null) iWeb.setData(Uri.parse(currentTargetUrl));
					else iWeb.setData(Uri.parse(storage.getDefaultTargetURL())); 
					startActivity(iWeb);
					webviewUsed  = true;
					reloadAdUrls = true;
					switchToDesiredGameStatus();

				} catch (Exception ex) {
					showToast(getRString(R.string.notAvailable));
					webviewUsed  = true;
					reloadAdUrls = true;
					switchToDesiredGameStatus();
				}
				
			} else if ( dialog == areYouSure ) {
				toIntro();
			}  else if (dialog == textEntryDialog) {
				setPlayerName(textEntryLine.getText().toString());
			}
		} else {
			// Declining the EULA closes the whole activity; it is only shown without a browser, so
			// there the game can't be used without accepting.
			if ( dialog == eula ) {
				finish();
			} else if ( dialog == internalAd ) {
				// Declining the internal ad resumes the stored target the same way accepting does,
				// only without opening a link.
				webviewUsed  = true;
				reloadAdUrls = true;
				switchToDesiredGameStatus();
			}
		}
		 
	}
	/**
	 * Built once and reused, so its state carries over between showings.
	 */
	public void showNewGameDialog() {
		if (newGameDialog == null)
			newGameDialog = new NewGameDialog(this,this);
		newGameDialog.show();
		
	}
	/**
	 * Rebuilt on every showing, so it always reflects current values.
	 */
	public void showInfoDialog() {
		infoDialog = new InfoDialog(this,this);
		infoDialog.show();
	}
	public void showLeaderboardDialog() {
		if ( leaderboardDialog == null) 
			leaderboardDialog = new LeaderboardDialog(this,this);
		
		leaderboardDialog.show();
		
	}
	public void showSettingsDialog() {
		settingsDialog = new SettingsDialog(this,this);
		settingsDialog.show();
	}
	public void showInGameDialog() {
		if ( inGameDialog == null) 
			inGameDialog = new InGameDialog(this,this);
		
		inGameDialog.show();
		
	}
	/**
	 * A stored 0 marks the news as seen without showing it; any other value below
	 * GameConstants.CURRENT_NEWS shows the dialog once and records CURRENT_NEWS. Example: with
	 * CURRENT_NEWS at 3, a stored 2 shows the dialog and becomes 3, while a stored 3 shows
	 * nothing.
	 */
	public void showNews() {
		if (newsDialogueShown < GameConstants.CURRENT_NEWS ) {
			if (newsDialogueShown == 0 ) {
				newsDialogueShown = GameConstants.CURRENT_NEWS;
			}
			else {
				newsDialogueShown = GameConstants.CURRENT_NEWS;
				showNewsDialog();
			}
		}
	}
	/**
	 * The OK button goes to onClick(DialogInterface, int), which matches no field for this dialog,
	 * so it only closes.
	 */
	public void showNewsDialog() {
		news = new AlertDialog.Builder(this)
		.setIcon(R.mipmap.ic_launcher_round)
				.setTitle(getRString(R.string.news))
				.setPositiveButton(getRString(R.string.ok), this).setCancelable(true)
				.setMessage(getRString(R.string.newsText)).create();
		if(!isFinishing())
			news.show();
	}
	/**
	 * Built once and reused. Without a browser the link text is replaced by the no-browser text;
	 * LinkMovementMethod makes links in the text clickable; the OK button is handled in
	 * onClick(View).
	 */
	public void showAbout() {
		if (about == null) {
			about = new Dialog(this, R.style.TitleDialog);
			about.setContentView(R.layout.about_dialog);
			about.setCanceledOnTouchOutside(true);
			about.setCancelable(true);
			about.setTitle(R.string.about);
			TextView tvAbout = (TextView) about.findViewById(R.id.aboutDialogContent);
			if (!browserAvailable) {
				tvAbout.setText(getRString(R.string.aboutTextNoBrowser));
			}
			tvAbout.setMovementMethod(LinkMovementMethod.getInstance());
			about.findViewById(R.id.button_about_ok).setOnClickListener(this);
		}
		if(!isFinishing())
			about.show();
	}
	/**
	 * Yes resets and saves the table through onClick; No only closes.
	 */
	public void showClearHighscoreDialog() {
		sureToDeleteHighscore = new AlertDialog.Builder(this)
		.setIcon(R.mipmap.ic_launcher_round)
				.setTitle(getRString(R.string.resetHighscore))
				.setPositiveButton(getRString(R.string.yes), this)
                .setNegativeButton(getRString(R.string.no), this)
				.setMessage(getRString(R.string.reallyResetHighscores))
				.create();
    	if ( !isFinishing() ) 
			sureToDeleteHighscore.show();
	}
	/**
	 * Opens the publisher page from storage, or its default when none is set; a missing handler
	 * only gives a toast.
	 */
	public void showMoreGames() {
		try {
			Intent iMore = new Intent("android.intent.action.VIEW");
			if(storage.publisher == null) 
				iMore.setData(Uri.parse(storage.getDefaultPublisher()));
			else
				iMore.setData(Uri.parse(storage.publisher));
			startActivity(iMore);

		} catch (Exception ex) {
			showToast(getRString(R.string.notAvailable));
		}
	}
	public void showContactSupport() {

		try {
			Intent iSupport = new Intent("android.intent.action.VIEW");
			iSupport.setData(Uri.parse(getRString(R.string.androidWeb)));
			startActivity(iSupport);
		} catch (Exception ex) {
			showToast(getRString(R.string.notAvailable));
			ex.printStackTrace();
		}
	}
	/**
	 * The OK button has no listener, so it only closes the dialog.
	 */
	public void showInstructions() {
		Dialog rules = new AlertDialog.Builder(this)
		.setIcon(R.mipmap.ic_launcher)
				.setTitle(getRString(R.string.rules))
				.setPositiveButton("OK", null).setMessage(getRString(R.string.rulesText))
				.create();
		if(!isFinishing())
			rules.show();
		
	}
	/**
	 * Requests the review info at startup so showRateDialog can launch the flow later without
	 * waiting; reviewInfo stays null until this task succeeds.
	 */
	private void initialitzeRateDialog() {
		
		manager = ReviewManagerFactory.create(this);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				// We can get the ReviewInfo object
				reviewInfo = task.getResult();
			} else {
				reviewInfo = null;
			}
		});
	}
	
	/**
	 * Does nothing without a browser, before review info has arrived, or while finishing. The
	 * flow's outcome isn't reported, so callers continue the same way whether or not a review
	 * window appeared.
	 */
	public void showRateDialog() {
		if(!isFinishing() && browserAvailable) {
			if  (manager != null) {
				if (reviewInfo != null) {
					Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
					flow.addOnCompleteListener(task -> {
						// The flow has finished. The API does not indicate whether the user
						// reviewed or not, or even whether the review dialog was shown. Thus, no
						// matter the result, we continue our app flow.
					});
				}
			}
		}
	}
	/**
	 * Shown only until acceptance, which onPause persists as eula2Accepted. The dialog is built
	 * once and can't be cancelled, so only Accept, which records it and tries to show the banner,
	 * or Decline, which finishes the activity, close it.
	 */
	public void showEula() {
		Log.i("FindTheShips", "ShowEula()");
		if (!eulaAccepted) {
			if ( eula == null) {
				TextView tvEula = new TextView(this);
				if(browserAvailable) {
					tvEula.setText(R.string.eula_text);
				}
				else {
					tvEula.setText(R.string.eula_text_noBrowser);
				}
				tvEula.setMovementMethod(LinkMovementMethod.getInstance());
				tvEula.setBackgroundColor(Color.LTGRAY);
				tvEula.setTextColor(Color.BLACK);
				eula = new AlertDialog.Builder(this)
				.setIcon(R.mipmap.ic_launcher)
						.setTitle(getRString(R.string.eula))
						.setPositiveButton(getRString(R.string.accept), this)
						.setNegativeButton(getRString(R.string.no_accept), this)
						.setCancelable(false).setView(tvEula).create();
			}
			if(!isFinishing())
				eula.show();
		}
	}
	/**
	 * Limits the update dialog to once per activity instance; the flag isn't saved, so a recreated
	 * activity can show it again.
	 */
	private boolean updateDialogShown = false;
	public void showUpdateDialog() {
		if (!updateDialogShown) {
			updateDialogShown = true;
			update = new AlertDialog.Builder(this)
			.setIcon(R.mipmap.ic_launcher)
					.setTitle(getRString(R.string.update))
					.setPositiveButton(getRString(R.string.updateNow), this)
					.setNegativeButton(getRString(R.string.noUpdate), this)
					.setCancelable(false).setMessage(getRString(R.string.updateText)).create();
			if(!isFinishing())
				update.show();
		}
	}
	/**
	 * Posting to outerLayout runs loadInternalAd on the UI thread, where WebView objects have to
	 * be created and used.
	 */
	public void outerLoadInternalAd() {
		if (loadInternalAdTask == null)
			loadInternalAdTask = new LoadInternalAd();
		 outerLayout.post(loadInternalAdTask);
	}
	/**
	 * Builds the ad page view with JavaScript and a wide viewport. Its client marks the page as
	 * loading when it starts and, when it finishes, as loaded and unused, ready for
	 * showInternalAd. An error sets webviewError, which keeps showInternalAd on the fallback page
	 * even though onPageFinished still runs for the failed page.
	 */
	private WebView createWebView() {
		WebView webView = new WebView(this);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		WebViewClient webviewClient = new WebViewClient() {  
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webviewLoading = true;
			}
			@Override
			public void onPageFinished(WebView view, String url)
			{
				Log.i("FindTheShips", "Internal ad has loaded: "+url);
				// Picks the link the positive button will open; when storage.targetUrl is null the
				// storage default target is used.
				if(storage.playServicesAvailable) {
					if(storage.targetUrl != null)
						currentTargetUrl = storage.targetUrl;
					else
						currentTargetUrl = storage.getDefaultTargetURL();
					
				} else {
					if(storage.targetUrl != null)
						currentTargetUrl = storage.downloadUrl;
					else 
						currentTargetUrl = storage.getDefaultTargetURL();
				}
				
				webviewLoaded = true;			
				webviewUsed =false;
				webviewLoading = false;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				webviewError = true;
				currentTargetUrl =storage.getDefaultTargetURL();
				Log.i("FindTheShips", "Internal ad failed to load: "+failingUrl);
			}
		};
        
		webView.setWebViewClient(webviewClient);
		return webView;
	}
	/**
	 * Creates the fallback page once, and creates the ad view if it's missing, marking it used so
	 * it gets loaded. A new ad URL is loaded only when the current page has been used; an unused
	 * loaded page is kept for the next showing. The three state flags are cleared before each load
	 * so a stale finished page isn't taken as the new one.
	 */
	private void loadInternalAd() {
		if ( defaultWebview == null) {
			try {
				defaultWebview = new WebView(this);
				defaultWebview.getSettings().setLoadWithOverviewMode(true);
				defaultWebview.getSettings().setUseWideViewPort(true);
				defaultWebview.loadUrl(getRString(R.string.defaultWebviewFile));
				Log.i("FindTheShips", "Internal Ad: Default webView loading");
			}
			catch (Exception e) {
				
				Log.i("FindTheShips", "Internal Ad: Exception in defaultWebView creation");
				e.printStackTrace();
				webview = null;
			}
			
		}
		if ( webview == null ) {
			try {
				webview = createWebView();
				webviewUsed = true;
			}
			catch (Exception e) {
				
				Log.i("FindTheShips", "Internal Ad: Exception ind webView creation");
				e.printStackTrace();
				webview = null;
			}
		}
		if(webviewUsed ) {
			if (webview != null  ) {
				webviewError = false;
				webviewLoading = false;
				webviewLoaded = false;
				if(storage.adUrl != null)
					webview.loadUrl(storage.adUrl);
				else
					webview.loadUrl(storage.getDefaultAdURL());
				Log.i("FindTheShips", "Starting to load internal ad");
			}
		}
	}
	

	/**
	 * The dialog is built only on the first call: with the fresh ad page when it finished loading
	 * without an error and hasn't been used, otherwise with the fallback page. When neither view
	 * exists no dialog is built, and nothing is shown.
	 */
	public void showInternalAd() {
		if ( internalAd == null ){
			if ( webviewLoaded && !webviewError &&  webview != null && !webviewUsed ) {
				if (storage.playServicesAvailable ) {
					internalAd = new AlertDialog.Builder(this)
					.setIcon(R.mipmap.ic_launcher_round)
							.setTitle(getRString(R.string.advertisement))
							.setPositiveButton(getRString(R.string.getIt), this)
							.setNegativeButton(getRString(R.string.noThanks), this).setCancelable(false).setView(webview).create();
				} else {
					internalAd = new AlertDialog.Builder(this)
					.setIcon(R.mipmap.ic_launcher_round)
							.setTitle(getRString(R.string.advertisement))
							.setPositiveButton(getRString(R.string.getItOnApptebo), this)
							.setNegativeButton(getRString(R.string.noThanks), this).setCancelable(false).setView(webview).create();
				}
			} else {
				if ( defaultWebview != null) {
	    
				Log.i("FindTheShips", "Internal Ad - Showing default WebView");
				if (storage.playServicesAvailable ) {
						internalAd = new AlertDialog.Builder(this)
						.setIcon(R.mipmap.ic_launcher_round)
								.setTitle(getRString(R.string.advertisement))
								.setPositiveButton(getRString(R.string.getIt), this)
								.setNegativeButton(getRString(R.string.noThanks), this).setCancelable(false).setView(defaultWebview).create();
					} else {
						internalAd = new AlertDialog.Builder(this)
						.setIcon(R.mipmap.ic_launcher_round)
								.setTitle(getRString(R.string.advertisement))
								.setPositiveButton(getRString(R.string.getItOnApptebo), this)
								.setNegativeButton(getRString(R.string.noThanks), this).setCancelable(false).setView(defaultWebview).create();
					}
				}
			}
		}
		if(!isFinishing() && internalAd != null)
			internalAd.show();
	}
	/**
	 * Ends the interstitial step by going to the status stored in desiredGameStatus: IN_AFTER_GAME
	 * to innerSwitchToAfterGame, IN_AFTER_GAME2 to innerSwitchToAfterGame2, and any other value,
	 * IN_INTRO included, to the intro.
	 */
	public void switchToDesiredGameStatus() {
		playfield.gameThread.ticksRun = 0;
		if (GameConstants.desiredGameStatus == GameConstants.IN_AFTER_GAME) {
			innerSwitchToAfterGame();
		} else if (GameConstants.desiredGameStatus == GameConstants.IN_AFTER_GAME2) {
			innerSwitchToAfterGame2();
		} else {
			innerSwitchToIntro();
		}
	}
	private boolean interstitialReady() {		
		return interstitial != null;
	}
	/**
	 * The target is stored before anything else so every later callback can resume it. On a
	 * showing turn the placeholder covers the screen, then a loaded interstitial is shown or,
	 * without one or without permission for ads, the internal ad dialog. Example: the first call
	 * after launch flips toggle to true and shows an ad; the second flips it back and switches
	 * straight to the target.
	 */
	public void outerDisplayInterstitial(int desiredStatus) {
		GameConstants.desiredGameStatus = desiredStatus;
		// an ad is shown only on every second call
		toggle = !toggle;
		if ( toggle ){
			GameConstants.gameStatus = GameConstants.IN_INTERSTITIAL;
			setLayout(GameConstants.INTERSTITIAL_LAYOUT);
			
			if(okToShowAds()) {
				if(interstitialReady()) 
					displayInterstitial();
				else
					showInternalAd();
			} else {
				showInternalAd();
			} 
			
		} else {
			switchToDesiredGameStatus();
		}
	}
	/**
	 * The actual showing is posted to outerLayout and skipped entirely without a browser.
	 */
	public void displayInterstitial() {
		if(browserAvailable) {
			if ( displayInterstitialTask == null)
				displayInterstitialTask = new DisplayInterstitial(this);
			outerLayout.post(displayInterstitialTask);
		}
	}
		/**
		 * Checks permission and readiness again when it runs, because the interstitial reference
		 * can be cleared by an ad callback between the post and the run; without an ad it falls
		 * back to the internal ad dialog.
		 */
		private class DisplayInterstitial  implements Runnable {
				private bimaru app;

				DisplayInterstitial(bimaru app_){ app = app_; }
				@Override
				public void run() {
					if (okToShowAds()) {
						if(interstitialReady()) { 
							Log.i("FindTheShips", "displayInterstitial: displayInterstitial() executed");
							interstitial.show(app);
						}
						else
							showInternalAd();
					}
					else {
						Log.i("FindTheShips", "displayInterstitial: not ok to show Ads");
						showInternalAd();
					} 
				}
		}
	public class LoadInternalAd implements Runnable {
		@Override
		public void run() {
			loadInternalAd();
		}
	}
	/**
	 * Every request asks for ads rated G. For a user not confirmed adult, the global ads
	 * configuration is tagged child-directed and under the age of consent before the request is
	 * built, and npa=1 asks for non-personalized ads when personalized ads weren't accepted.
	 * actionAdConsentStatus rebuilds the request after consent changes so the banner uses the new
	 * setting.
	 */
	private void createAdRequest() {
			
			Bundle extras = new Bundle();
			extras.putString("max_ad_content_rating", "G");
						
			if(!ageVerification.userIsAdult()) {
				Log.i("FindTheShips","createAdRequest for child directed treatment");
				RequestConfiguration requestConfiguration
						= new RequestConfiguration.Builder()
						.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
						.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
						.build();
				MobileAds.setRequestConfiguration(requestConfiguration);
			} else {
				Log.i("FindTheShips","createAdRequest for adult treatment");
			}
			
			
			if(!personalizedAdsAccepted) {
				extras.putString("npa", "1");
			}
			
			adRequest  = new AdRequest.Builder()
			 	.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();
	}

	
	/**
	 * All three conditions must hold: a browser, a valid age confirmation and ads accepted.
	 */
	public boolean okToShowAds() {
		
		return browserAvailable && ageVerification.confirmationIsValid() && adsAccepted ; 
	}
	/**
	 * Loads one interstitial with the current adRequest and keeps it in the interstitial field.
	 * Once it is shown the reference is cleared and a new load starts, so a fresh ad can be ready
	 * next time; dismissal and failure to show both resume the stored target. A failed load leaves
	 * the field null, so outerDisplayInterstitial falls back to the internal ad.
	 */
	public void createInterstitial() {
			InterstitialAd.load(this,getRString(R.string.interstitialAdID), adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd interstitialAd) {
							// The interstitial reference will be null until
							// an ad is loaded.
							interstitial = interstitialAd;
							Log.i("FindTheShips", "Interstitial Ad was loaded");
							interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdDismissedFullScreenContent() {
									// Called when fullscreen content is dismissed.
									Log.i("FindTheShips", "Interstitial Ad was dismissed");

									// Set the ad reference to null so you don't show the ad a second time.
									interstitial = null;
									createInterstitial();
									switchToDesiredGameStatus();
								}

								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
									// Called when fullscreen content failed to show.
									Log.i("FindTheShips", "Interstitial Ad failed to show");
									switchToDesiredGameStatus();
								}

								@Override
								public void onAdShowedFullScreenContent() {
									// Called when fullscreen content is shown.
									// Make sure to set your reference to null so you don't
									// show it a second time.
									interstitial = null;
									Log.i("FindTheShips", "Interstitial Ad was shown");
									createInterstitial();
									Log.i("FindTheShips", "New Interstitial Ad created");
								}
							});

						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							// Handle the error
							Log.i("FindTheShips", loadAdError.getMessage());
							interstitial = null;
						}
					});

	}
	public class PrileLixInputFilter implements InputFilter{
	      // Enter confirms the name; input with spaces or control characters is rejected
	      @Override
	      public CharSequence filter(CharSequence source,int start,int end,Spanned dest,int dstart,int dend) {
	          // A newline anywhere in the inserted text confirms the name through the dialog
	          // handler and closes the dialog; the name is read before this insert lands, so the
	          // newline never reaches it. Otherwise any character below 33, space included,
	          // rejects the whole insert by returning an empty string, and returning null keeps
	          // the insert as typed. Example: pasting "ab cd" is dropped whole, while typing "a"
	          // is kept.
	          boolean foundEnter = false;
	          boolean foundChar = true;
	              for (int i = 0; i < source.length(); i++)
	              {                 
	                  if(source.charAt(i) == '\n') foundEnter = true;
	                  if(source.charAt(i) < 33) foundChar = false;
	              }                    
	              if(foundEnter) {
	            	  onClick(textEntryDialog,DialogInterface.BUTTON_POSITIVE);
	            	  textEntryDialog.dismiss();
	            	  return null;
	              }
	              
	              if (! foundChar)
	                  return "";
	          return null;
	      }       
	}   
	/**
	 * Does nothing until ads are allowed. Otherwise it initializes the ads SDK, creates an
	 * adaptive banner and inserts it right away only when the current status wants a banner,
	 * leaving later placement to setLayout, then builds the request and loads. An exception in the
	 * banner block is logged, the request is built afterwards if it is still missing, and the
	 * interstitial load always follows once a request exists.
	 */
	public void createAd() {
		if (!okToShowAds()) {
			
			
		} else {
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
				}
			});
			
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			try {
				adView = new AdView(this);
				adView.setAdUnitId(getRString(R.string.bannerAdID));
				adView.setAdSize(getAdSize());
				adView.setBackgroundColor(Color.BLACK);
				adView.setLayoutParams(adParams);

				if ( shouldShowAd()) screenLayout.addView(adView, 0, adParams);
   
				createAdRequest();  
		    	adView.loadAd(adRequest);
				
			} catch (Exception e) {
				Log.e("FindTheShips", "Exception in Ad Creation", e);
				e.printStackTrace();
			}
			if(adRequest == null) createAdRequest();
			if(adRequest != null) createInterstitial();
		}
		
	}
	/**
	 * Converts the screen width from pixels to density-independent pixels for the adaptive banner.
	 * Example: 1080 px at a density of 2.75 gives 392 dp after truncation.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
	    Display display = getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    display.getMetrics(outMetrics);

	    float widthPixels = outMetrics.widthPixels;
	    float density = outMetrics.density;

	    int adWidth = (int) (widthPixels / density);

	    // Get adaptive ad size and return for setting on the ad view.
	    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Posted to screenLayout so the visibility change runs on the UI thread.
	 */
	public void handleHardChange() {
		if (hardVisibilityChange == null)
			hardVisibilityChange = new HardVisibilityChange();
		screenLayout.post(hardVisibilityChange);
    	Log.i("FindTheShips","Ad Hard-Changed to invisible!");
	}
		/**
		 * INVISIBLE keeps the banner's space in the layout; showAd makes it visible again.
		 */
		class HardVisibilityChange implements Runnable {
			@Override
			public void run() {
				if(adView != null) {
					if ( adView.getVisibility() == AdView.VISIBLE)
    					adView.setVisibility(AdView.INVISIBLE);
	    			Log.i("FindTheShips", "Ad Hard-Changed to invisible!");
				}
			}
		}
	
	/**
	 * An UNKNOWN status turns ads off and, unless a form was just shown, asks for consent again.
	 * Any other status, REQUIRED included, allows ads, personalized only for OBTAINED or
	 * NOT_REQUIRED. With ads allowed the banner is created, or the request is rebuilt so the new
	 * npa setting applies, and the banner is shown at once on intro screens.
	 */
	private void actionAdConsentStatus(boolean formWasShown) {

		Log.i("FindTheShips","Consent Status ="+String.valueOf(consentInformation.getConsentStatus()));
		
		if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
			adsAccepted = false;
			personalizedAdsAccepted = false;
			if(!formWasShown)
				determineAdConsentStatus();
		} else {
			adsAccepted = true;
			if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED ||
					consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
				personalizedAdsAccepted = true;
			} else {

				personalizedAdsAccepted = false;
			}
		}
		
		if(adsAccepted) {
			if (adView == null)
				createAd();
			else
				createAdRequest();
			if (shouldShowAd())	showAd();
		}

	}
	/**
	 * Refreshes the consent state. OBTAINED or NOT_REQUIRED is acted on at once; otherwise the
	 * form is loaded when one is available and the current status is acted on when none is. An
	 * update failure is only logged, and adsAccepted keeps whatever value it had.
	 */
	private void determineAdConsentStatus() {
		Log.i("FindTheShips","determining Ad Consent Status");
		ConsentRequestParameters params = new ConsentRequestParameters
				.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(this,
				params,
				new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
					@Override
					public void onConsentInfoUpdateSuccess() {
						// The consent information state was updated.
						// You are now ready to check if a form is available.

						Log.i("FindTheShips","Consent Info was updated");
						if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED ||
								consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED ) {
							actionAdConsentStatus(true);
						} else {
							if(consentInformation.isConsentFormAvailable()) {
								Log.i("FindTheShips","Consent Info was updated - loading Form");
								loadConsentForm(false);
							} else {
								Log.i("FindTheShips","Consent Info was updated - actioning consent status");
								actionAdConsentStatus(true);
							}
						}
					}
				},
				new ConsentInformation.OnConsentInfoUpdateFailureListener() {
					@Override
					public void onConsentInfoUpdateFailure(FormError formError) {
						Log.i("FindTheShips","determineAdConsentStatus - Form Error: "
								+ formError.getMessage());
					}
				});
	}
	/**
	 * The form is shown when consent is REQUIRED or UNKNOWN, or whenever show is true; otherwise
	 * the loaded form goes unused. A dismissal that reports an error loads the form again, and a
	 * clean dismissal acts on the new status. A load failure only shows a toast.
	 */
	public void loadConsentForm(boolean show) {
		Log.i("FindTheShips", "loadConsentForm called");
		UserMessagingPlatform.loadConsentForm(
				this,
				new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
					@Override
					public void onConsentFormLoadSuccess(ConsentForm consentForm) {
						Log.i("FindTheShips","loadConsentForm - Form loaded. Consent Status="
										+ String.valueOf(consentInformation.getConsentStatus()));
						if((consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED ||
								consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) || show) {
							Log.i("FindTheShips","loadConsentForm - show the form");
							consentForm.show(
									bimaru.this,
									new ConsentForm.OnConsentFormDismissedListener() {
										@Override
										public void onConsentFormDismissed(FormError formError) {

											if (formError != null) {
												// Handle form dismissal by user.
												Log.i("FindTheShips","loadConsentForm - Form dismissed. Show the form again. FormError="+formError.getMessage());
												loadConsentForm(false);
											} else {
												Log.i("FindTheShips","loadConsentForm - Form dismissed. Show the form again. FormError is null");
												actionAdConsentStatus(true);
											}
										}
									});
						}
					}
				},
				new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
					@Override
					public void onConsentFormLoadFailure(FormError formError) {
						// Handle the error.
						Log.i("FindTheShips","loadConsentForm - Form Error: "+ formError.getMessage());
						bimaru.this.showToast(getRString(R.string.notAvailable));
					}
				}
		);
	}
	
	/**
	 * Both answers go to onClick; only the positive one opens the full version's store link.
	 */
	public void showAdFreeDialog () {
		
		goPaid = new AlertDialog.Builder(this)
		.setIcon(R.mipmap.ic_launcher_round)
				.setTitle(getRString(R.string.getFullVersion))
				.setPositiveButton(getRString(R.string.getNow), this)
				.setNegativeButton(getRString(R.string.noRate), this)
				.setCancelable(false)
				.setMessage(getRString(R.string.whyGet)).create();
		if(!isFinishing())
			goPaid.show();
	}
	/**
	 * With ads allowed, an existing banner is made visible again after handleHardChange and
	 * reloaded; without one the banner is created from scratch.
	 */
	private void showAd() {
		if (okToShowAds() ) {
			if ( adView != null ) {
				adView.setVisibility(LinearLayout.VISIBLE);
				adView.loadAd(adRequest);
			} else
				createAd();
		}
	}
	/**
	 * Answer of the age check: false allows ads at once without the consent flow, true starts the
	 * consent flow. createAdRequest still tags requests as child-directed whenever userIsAdult is
	 * false.
	 */
	public void actionAgeVerificationStatus(boolean ageVerificationConfirmed) {
		if(!ageVerificationConfirmed) {
			adsAccepted = true;
			showAd();
		}
		else {	
			determineAdConsentStatus();
		}
	}
	

	
}
