/*
 * Holds the link targets and version data that the game fetches from its home server, persists
 * them in SharedPreferences, and runs each server request on a background thread. Each request
 * method fills name and value arrays and starts a StorageThread. The thread builds an HTTPS query
 * string via buildString, reads the reply in connect, and overwrites the urls, version and adSplit
 * from marked sections of it. After a version request the thread compares the installed version
 * code and may post the update dialog; after an ad request it asks the activity to load the
 * internal ad. Defaults depend on the play services and browser flags, which must be set before
 * retrievePreferences.
 */
package com.prilelix.framework;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.prilelix.bimaru.bimaru;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class Storage
{
	/**
	 * Base of every server request and of the fallback urls. It can be overridden through the
	 * bimaru.homeUrl system property.
	 */
	private static final String HOME_URL = System.getProperty("bimaru.homeUrl", "https://www.gamestudio.example");
	private static final String DEFAULT_PUBLISHER = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
	private static final String DEFAULT_PUBLISHER_TV = "https://play.google.com/store/apps/details?id=com.prilelix.bimaru";
	private static final String DEFAULT_TARGET_URL = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";	
	private static final String DEFAULT_TARGET_URL_TV = "https://play.google.com/store/apps/details?id=com.prilelix.bimaru";	
	private static final String DEFAULT_AD_URL = HOME_URL + "/generalad/";
	private static final String DEFAULT_NO_PLAY_AD_URL = HOME_URL + "/gameofthedayad/";
	private static final String DEFAULT_DOWNLOAD_URL = HOME_URL + "/gameofthedayad/game.apk";
	/**
	 * These fields are written by worker threads in connect and read by the activity. They persist
	 * through storePreferences and retrievePreferences.
	 */
	public String publisher, targetUrl, adUrl, downloadUrl;    // urls of current link targets
	/**
	 * Stays -1 until a stored value or a server reply sets it, so the update comparison cannot
	 * pass for a non-negative installed version code.
	 */
	public int version = -1;                             // version of the latest game update
	/**
	 * Upper bound, exclusive, for the random sequence number that getAdUrls sends. The server
	 * reply can overwrite it.
	 */
	public int adSplit = 0;
	/**
	 * Each request kind has its own count and arrays, and every call allocates fresh arrays. A
	 * later call therefore never alters the arrays that an earlier, still-running thread holds.
	 */
	private int varCount1, varCount2, varCount3;	
	/**
	 * Capacity of each name and value array. Only the first varCount entries are sent.
	 */
	private int maxVariables=30;                            // limit for common variable usage
	private String[] varName1, varName2, varName3;
	private String[] varContent1, varContent2, varContent3;
	public boolean playServicesAvailable;
	public boolean browserAvailable;
	private bimaru app;

	/**
	 * Without play services the fallback is the home url. With them, the browser flag chooses
	 * between the developer store page and the app's own store page.
	 */
	public String getDefaultPublisher()
	{
		/* 
		 * Set a default publisher, which might be used if no internet is available
		 * It is updated once a connection to the server is established, thus it is not necessary to modify it
		 */
		if (playServicesAvailable)
		{
			if (browserAvailable) return DEFAULT_PUBLISHER;
			else return DEFAULT_PUBLISHER_TV;
		}
		else return HOME_URL;
	}

	/**
	 * Same choice as the publisher, except that without play services it falls back to the direct
	 * download url.
	 */
	public String getDefaultTargetURL()
	{
		/* 
		 * Set a default target url, which might be used if no internet is available
		 * It is updated once a connection to the server is established, thus it is not necessary to modify it
		 */
		if (playServicesAvailable)
		{
			if (browserAvailable) return DEFAULT_TARGET_URL;
			else return DEFAULT_TARGET_URL_TV;
		}
		else return DEFAULT_DOWNLOAD_URL;
	}

	public String getDefaultAdURL()
	{
		/* 
		 * Set a default ad url, which might be used if no internet is available
		 */
		if (playServicesAvailable) return DEFAULT_AD_URL;
		else return DEFAULT_NO_PLAY_AD_URL;
	}

	/**
	 * The tvSupportFlag argument is stored as browserAvailable, and that flag drives the
	 * store-page defaults.
	 */
	public Storage(bimaru outerClass, boolean playServicesAvailabilityFlag, boolean tvSupportFlag)
	{
		app=outerClass;	
		playServicesAvailable = playServicesAvailabilityFlag;
		browserAvailable = tvSupportFlag;
		varCount1=0;
		varCount2=0;
		varCount3=0;
	}

	public void restoreState(Bundle savedState)
	{
		// A null bundle resets both flags to false, which switches the getDefault methods to their
		// non-play-services urls.
		if (savedState!= null)
		{
			playServicesAvailable = savedState.getBoolean("playServicesAvailable", false);
			browserAvailable = savedState.getBoolean("browserAvailable", false);
		}
		else
		{
			playServicesAvailable = false;
			browserAvailable = false;
		}
	}

	public Bundle saveState()
	{
		Bundle stateVars = new Bundle();
		stateVars.putBoolean("playServicesAvailable", playServicesAvailable);
		stateVars.putBoolean("browserAvailable", browserAvailable);
		return stateVars;
	}

	/**
	 * The getDefault methods read the flags, so the constructor or restoreState must have set them
	 * first. Stored values win over defaults.
	 */
	public void retrievePreferences(SharedPreferences preferences)
	{
		version = preferences.getInt("VERSION", -1);
		adSplit = preferences.getInt("ADSPLIT", 0);
		publisher=preferences.getString("PUBLISHER", getDefaultPublisher());
		adUrl=preferences.getString("adUrl", getDefaultAdURL());
		targetUrl=preferences.getString("targetUrl", getDefaultTargetURL());
		// Unlike the other urls, this default is fixed and does not depend on the flags.
		downloadUrl=preferences.getString("downloadUrl", DEFAULT_DOWNLOAD_URL);
	}

	public void storePreferences(SharedPreferences.Editor editor)
	{
		editor.putInt("VERSION", version);
		editor.putInt("ADSPLIT", adSplit);		
		editor.putString("PUBLISHER", publisher);
		editor.putString("adUrl", adUrl);
		editor.putString("targetUrl", targetUrl);
		editor.putString("downloadUrl", downloadUrl);
	}

	public void getVersion(String gameName)
	{
		Log.i("GAMESTUDIO", "Checking for version updates");
		// Four pairs are sent: request type, game name, and both flags as "true" or "false".
		varCount1=4;
		varName1=new String[maxVariables];
		varContent1=new String[maxVariables];
		varName1[0]="f_request";
		varContent1[0]="get_version";
		varName1[1]="f_game";
		varContent1[1]=gameName;
		varName1[2]= "f_browseravailable";
		varContent1[2]=String.valueOf(browserAvailable);
		varName1[3]= "f_playservicesavailable";
		varContent1[3]=String.valueOf(playServicesAvailable);

		// Start a transaction with the server
		StorageThread st=new StorageThread(varName1, varContent1, varCount1);
		st.setPriority(Thread.NORM_PRIORITY);
		st.getVersion=true;
		st.start();
	}

	public void getAdUrls(String gameName)
	{
		Log.i("GAMESTUDIO", "Get the internal ad url");
		varCount2=3;
		varName2=new String[maxVariables];
		varContent2=new String[maxVariables];
		varName2[0]="f_request";
		varContent2[0]="get_internal_ad";
		varName2[1]="f_game";
		varContent2[1]=gameName;
		varName2[2]="f_sequence";
		// Draws a whole number in [0, adSplit) but sends it as a double string. With adSplit 3 and
		// a random value of 0.7, floor(2.1) is sent as "2.0"; with adSplit 0 it is always "0.0".
		varContent2[2]=String.valueOf(Math.floor(Math.random() * Math.floor(adSplit)));

		// Start a transaction with the server
		StorageThread st=new StorageThread(varName2, varContent2, varCount2);
		// Minimum priority, while the version check and level upload use normal priority.
		st.setPriority(Thread.MIN_PRIORITY);
		st.getAdURLs=true;
		st.start();
	}

	public void transmitSolution(String gameName, String levelSize, String pieces, String score)
	{
		Log.i("GAMESTUDIO", "Storing solved level");
		varCount3=5;
		varName3=new String[maxVariables];
		varContent3=new String[maxVariables];
		varName3[0]="f_request";
		varContent3[0]="store_level";
		varName3[1]="f_game";
		varContent3[1]=gameName;
		varName3[2]="f_level";
		varContent3[2]=levelSize;
		varName3[3]="f_playfield";
		varContent3[3]=pieces;		
		varName3[4]="f_score";
		varContent3[4]=score;		

		// Start a transaction with the server
		StorageThread st=new StorageThread(varName3, varContent3, varCount3);
		st.setPriority(Thread.NORM_PRIORITY);
		st.start();
	}

	/**
	 * Joins the first varCount pairs, capped by the array length, as name=value joined by &, with
	 * both parts UTF-8 url-encoded. On an exception it logs and returns the pairs joined so far.
	 */
	private String buildString(String[] varName, String[] varContent, int varCount)
	{
		String result="";
		int i, size;
		size=varName.length;
		try
		{
			// join the url-encoded name-value pairs
			for (i=0; ((i<size) && (i<varCount)); i++)
			{
				if (i==0) result+= URLEncoder.encode(varName[i], "UTF-8") + "=" + URLEncoder.encode(varContent[i], "UTF-8");
				else result+= "&" + URLEncoder.encode(varName[i], "UTF-8") + "=" + URLEncoder.encode(varContent[i], "UTF-8");
			}	
		}
		catch(Exception e)
		{
			Log.i("GAMESTUDIO", "***********************");
			Log.i("GAMESTUDIO", "* URL ENCODING FAILED *");
			Log.i("GAMESTUDIO", "***********************");
			e.printStackTrace();
		}
		return result;
	}

	private String connect(String[] varName, String[] varContent, int varCount)
	{
		String returnString="failure";
		HttpsURLConnection connection;
		URL url;
		try
		{
			// All parameters travel in the url query string appended to the load_save6.php path.
			url = new URL(HOME_URL + "/load_save6.php?" + buildString(varName, varContent, varCount));
			connection = (HttpsURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/w-www-form-urlencoded");
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			int startPos, endPos;          // used to store the start- and endposition of store areas
			String s;
			// Each reply line is scanned separately for every marker. A value is read only when a
			// start marker and its ENDOF marker both occur on the same line.
			while ((s=reader.readLine())!=null) 
			{
				Log.i("GAMESTUDIO", "String returns: " + s);	
				// The result is "success" if any line contains that word, and otherwise stays
				// "failure", which includes the case where an exception ends the read early.
				if (s.contains("success")) returnString="success";
				
				startPos=s.indexOf("ADSPLIT");
				endPos=s.indexOf("ENDOFADSPLIT");
				if ((startPos!=-1) && (endPos!=-1))
				{
					// Skips past the marker text. For "ADSPLIT4ENDOFADSPLIT", startPos 0 becomes 7
					// and endPos is 8, so the value is "4".
					startPos+="ADSPLIT".length();
					// A non-numeric value makes Integer.valueOf throw. The outer catch then ends
					// the loop, and fields set from earlier lines keep their new values.
					adSplit=Integer.valueOf(s.substring(startPos, endPos));
				}

				startPos=s.indexOf("VERSION");
				endPos=s.indexOf("ENDOFVERSION");
				if ((startPos!=-1) && (endPos!=-1)) 
				{
					startPos+="VERSION".length();
					version=Integer.valueOf(s.substring(startPos, endPos));
				}

				startPos=s.indexOf("PUBLISHER");
				endPos=s.indexOf("ENDOFPUBLISHER");
				if ((startPos!=-1) && (endPos!=-1)) 
				{
					startPos+="PUBLISHER".length();
					// Url values arrive url-encoded and are decoded as UTF-8 before they are
					// stored.
					publisher=URLDecoder.decode(s.substring(startPos, endPos), "UTF-8");
				}

				startPos=s.indexOf("ADURL");
				endPos=s.indexOf("ENDOFADURL");
				if ((startPos!=-1) && (endPos!=-1)) 
				{
					startPos+="ADURL".length();
					adUrl=URLDecoder.decode(s.substring(startPos, endPos), "UTF-8");
				}
				
				startPos=s.indexOf("TARGETURL");
				endPos=s.indexOf("ENDOFTARGETURL");
				if ((startPos!=-1) && (endPos!=-1)) 
				{
					startPos+="TARGETURL".length();
					targetUrl=URLDecoder.decode(s.substring(startPos, endPos), "UTF-8");
				}

				startPos=s.indexOf("DOWNLOADURL");
				endPos=s.indexOf("ENDOFDOWNLOADURL");
				if ((startPos!=-1) && (endPos!=-1))
				{
					startPos+="DOWNLOADURL".length();
					downloadUrl=URLDecoder.decode(s.substring(startPos, endPos), "UTF-8");
				}
			}
			reader.close();
		} 
		catch (Exception e)
		{
			Log.i("GAMESTUDIO", "***********************************");
			Log.i("GAMESTUDIO", "* Could not get the response data *");
			Log.i("GAMESTUDIO", "***********************************");
			e.printStackTrace();
		}
		return returnString;
	}

	/**
	 * getVersion and getAdURLs are read only in run, so the caller must set them before start().
	 */
	public class StorageThread extends Thread
	{
		public boolean getVersion=false;
		public boolean getAdURLs=false;
		private String[] varName;
		private String[] varContent;
		private int varCount;

		StorageThread(String[] varNameHandover, String[] varContentHandover, int varCountHandover)
		{
			varName=varNameHandover;
			varContent=varContentHandover;
			varCount=varCountHandover;
		}

		@Override
		public void run()
		{
			PackageInfo pInfo;
			if (getVersion || getAdURLs)
			{
				// connect updates the outer fields before the follow-up step below reads adUrl or
				// version.
				connect(varName, varContent, varCount);
				if (getAdURLs)
				{
					Log.i("GAMESTUDIO", "Sequence=" + varContent[2]);
					Log.i("GAMESTUDIO", "adUrl=" + adUrl);
					// The internal ad load is requested from this worker thread, after adUrl has
					// been refreshed.
					app.outerLoadInternalAd();
				}
				else if (getVersion)
				{
					try
					{
						pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
						Log.i("GAMESTUDIO", "versionCode=" + String.valueOf(pInfo.versionCode) + " / " + "StorageVersion=" + String.valueOf(version));
						// For example, with installed version code 12 and a server version of 13,
						// the update dialog is posted. With the default -1, nothing is posted.
						if (pInfo.versionCode < version)
						{
							ShowUpdateDialog showUpdateDialog = new ShowUpdateDialog();
							// Posting through outerLayout makes the dialog be shown on the UI
							// thread rather than on this worker thread.
							app.outerLayout.post(showUpdateDialog);
						}
					}
					catch (Exception e){}
				}
			}
		}
	}

	/**
	 * Runnable wrapper so that showUpdateDialog can be queued with View.post.
	 */
	class ShowUpdateDialog implements Runnable
	{
		@Override
		public void run()
		{
			app.showUpdateDialog();
		}
	}
}
