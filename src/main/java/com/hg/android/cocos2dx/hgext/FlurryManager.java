package com.hg.android.cocos2dx.hgext;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Static wrapper over FlurryAgent; the singleton holds no state, so setup and dispose only create
 * or drop the instance.
 */
public class FlurryManager {
	
	private static FlurryManager sharedInstance = null;
	
	private final static boolean enableDebug = false;
	

	
	
	//--------- INSTANCE METHODS -------------


	/**
	 * Create instance, use sharedInstance() instead
	 */
	public FlurryManager() {
	}
	
	
	/**
	 * Singleton
	 * 
	 * @return - Instance of singleton
	 */
	static public FlurryManager sharedInstance() {
		
		//create singleton
		if (sharedInstance == null)
			sharedInstance = new FlurryManager();
		
		//return singleton
		return sharedInstance;
	}
	
	/** 
	 * Initialize instance
	 */
	private void setupInstance() {
		
		
	
	}
	
	/** 
	 * Destroy instance of singleton
	 */
	private void disposeInstance() {
		// Only clears the reference; it does not end a running Flurry session.
		sharedInstance = null;
	}
	
	static public void setup() {
		FlurryManager.sharedInstance().setupInstance();
	}
	
	static public void dispose() {
		FlurryManager.sharedInstance().disposeInstance();
	}

	//-------- FLURRY METHODS --------
	
	/** start the tracking session for flurry
	 *  this should be called as soon as the application is loaded
	 */
	static public void startFlurrySession(String apiKey) {
	    
		// Logging is always on because these calls do not check enableDebug.
		FlurryAgent.setLogEnabled(true);
	    FlurryAgent.setLogEvents(true);
	    // Set debug logging level.  Optional.  
	    FlurryAgent.setLogLevel(Log.VERBOSE);
		
		// Set session timeout interval.  Optional.  
	    FlurryAgent.setContinueSessionMillis(30000);

	    // Enable automatic capturing of uncaught exceptions.  Optional.
	    FlurryAgent.setCaptureUncaughtExceptions(true);
	
	    
	    //start the flurry session
	    FlurryAgent.onStartSession(Cocos2dxActivity.getContext(), apiKey);
	    
	
	}
	
	/** 
	 * end session and stop all tracking
	 * This should be called whenever the app is closed
	 */
	static public void endFlurrySession() {
		
	    // Must use the same context that startFlurrySession used, so the session start and end
	    // match.
	    FlurryAgent.onEndSession(Cocos2dxActivity.getContext());
	   
	}
	
	/** log flurry event with the given name
	 */
	static public void logEvent(String eventName) {
		FlurryAgent.logEvent(eventName);
	}
	
	/** log flurry event and specify if it is timed
	 */
	static public void logEvent(String eventName, boolean timed) {
		FlurryAgent.logEvent(eventName, timed);
	}
	
	/** log flurry event and specify additional parameters
	 */
	static public void logEvent(String eventName, HashMap<String, String> eventParameters) {
		FlurryAgent.logEvent(eventName, eventParameters);
	}
	
	/** log flurry event and specify additional parameters and if it is timed
	 */
	static public void logEvent(String eventName, HashMap<String, String> eventParameters, boolean timed) {
		FlurryAgent.logEvent(eventName, eventParameters, timed);
	}
	
	/** end timed event
	 */
	static public void endTimedEvent(String eventName) {
		FlurryAgent.endTimedEvent(eventName);
	}


}
