/*
 * Routes one module's analytics calls to a Google Analytics tracker and keeps state for each
 * module, keyed by module name. init builds that state and its tracker. Without manual session
 * management, init starts the session at once and registers for activity lifecycle callbacks, so
 * that onPause and onResume pause and resume every module's session. A timed event keeps its start
 * time, and any parameters, until endTimedEvent or pauseSession sends the elapsed milliseconds as
 * a timing. Every logging method returns silently for a module that was never initialised or has
 * been disposed.
 */
package com.hg.android.cocos2dx.hgutil;

import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Implementation of the AnalyticsBackend interface for Google Analytics
 *
 */
public class AnalyticsBackendGoogle implements AnalyticsBackend, IActivityLifecycleListener{
  /**
   * State for one module: whether its session runs and when it started, the start timestamp of
   * each pending timed event by ID, and the parameters given when such an event began.
   */
  private class AnalyticsData
  {
    public boolean sessionisRunning = false;
    public long sessionStarted = 0;
    public HashMap<String, Long> timings = new HashMap<String, Long>();
    public HashMap<String, HashMap<String, String>> timingParameters = new HashMap<String, HashMap<String,String>>(); // event  ->  dictionary   key->value  of parameters
    public String applicationId;
    public Tracker tracker;
  }
  
  private static final String BACKEND_KEY_APPLICATION_ID             = "google.application.identifier";
  private static final String BACKEND_KEY_MANUAL_SESSION_MANAGEMENT  = "google.manual.session.management";
  
  /**
   * Module name to its state; init adds an entry and dispose removes it.
   */
  private HashMap<String, AnalyticsData> analyticsData = new HashMap<String, AnalyticsData>();
  
  @Override
  public void pauseSession( String module )
  {
    AnalyticsData data = analyticsData.get( module );
    if (data == null) return;
    
    if ( data.sessionisRunning )
    {
      if( AnalyticsManager.enableLogs )
      {
        Log.d( AnalyticsManager.TAG, "GoogleAnalytics: Stopping session" );
      }
      
      
      // The keys are copied first because endTimedEvent removes entries from data.timings, and
      // iterating the live key set while it shrinks would throw ConcurrentModificationException.
      Set<String> timingKeys = new HashSet<String>();
      timingKeys.addAll(data.timings.keySet());
      
      for ( String k: timingKeys )
      {
        endTimedEvent( module, k );
      }
      
      // Milliseconds since resumeSession stamped sessionStarted; a session started at 1000 and
      // paused at 61000 reports 60000.
      long duration = System.currentTimeMillis() - data.sessionStarted;
      data.tracker.sendTiming( "Session", duration, "Session", null );
      
      EasyTracker easyTracker = EasyTracker.getInstance();
      
      easyTracker.activityStop(Cocos2dxActivity.getInstance());

      // Cleared last, so a second pause does nothing until resumeSession runs again.
      data.sessionisRunning = false;
    }
  }

  @Override
  public void resumeSession( String module )
  {
    AnalyticsData data = analyticsData.get( module );
    if (data == null) return;
    
    // An already running session keeps its original start time, so repeated resumes do not shorten
    // the reported session length.
    if ( !data.sessionisRunning )
    {
      if( AnalyticsManager.enableLogs )
      {
        Log.d( AnalyticsManager.TAG, "Starting Google analytics session with applicationId" + data.applicationId );
      }
      
      data.sessionStarted = System.currentTimeMillis();
      data.sessionisRunning = true;
    }
  }

  @Override
  public void init( String module, HashMap<String, String> params )
  {
      AnalyticsData data = new AnalyticsData(); 
      
      // The key is prefixed with the module name; for module "main" it reads
      // "main.google.application.identifier".
      data.applicationId = Utility.getStringProperty( module + "." + BACKEND_KEY_APPLICATION_ID, params, true, null );
      if ( data.applicationId == null )
      {
        throw new RuntimeException("Google Analytics requires an application identifier. Make sure you have put the " +
              "google.application.identifier key into the backend data");
      }
      
      boolean manualSessionManagment = Utility.getBooleanProperty( module + "." + BACKEND_KEY_MANUAL_SESSION_MANAGEMENT, params, true, false ); 

      GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(Cocos2dxActivity.getInstance());
      data.tracker = googleAnalytics.getTracker( data.applicationId );
      
      // activate debug messages
      googleAnalytics.setDebug( true );
      
      // Stored before resumeSession, because resumeSession looks the module up and would otherwise
      // return early.
      analyticsData.put(module, data);
      
      // With manual management the caller must call resumeSession; until then pauseSession finds
      // no running session and sends no session timing.
      if ( ! manualSessionManagment )
      {
        resumeSession( module );
        PluginRegistry.registerActivityLifecycleListener(this);
      }
  }

  @Override
  public void dispose( String module )
  {
    // Disposing ends the running session and closes its timed events, then forgets the module.
    pauseSession( module );
    analyticsData.remove( module );
    PluginRegistry.unregisterActivityLifecycleListener(this);
  }

  @Override
  public void logEvent( String module, String eventID )
  {
    logEventWithValue( module, eventID, 0 );
  }

  @Override
  public void logEventWithValue( String module, String eventID, int value )
  {
    AnalyticsData data = analyticsData.get( module );
    if (data == null) return;
    
    if ( AnalyticsManager.enableLogs )
    {
      Log.d( AnalyticsManager.TAG, "Log Event: " + eventID );
      Log.d( AnalyticsManager.TAG, "Event Value:" + value );
    }
    
    // eventID serves as both category and action, with no label; plain logEvent passes a value of
    // 0.
    data.tracker.sendEvent(eventID, eventID, null, (long)value);
  }

  @Override
  public void logEventWithParameters( String module, String eventID, HashMap<String,String> params )
  {
    logEventWithParametersAndValue( module, eventID, params, 0 );
  }

  @Override
  public void logEventWithParametersAndValue( String module, String eventID, HashMap<String,String> params, int value )
  {
    AnalyticsData data = analyticsData.get( module );
    if (data == null) return;
    
    if ( AnalyticsManager.enableLogs )
    {
      Log.d( AnalyticsManager.TAG, "Log Event: " + eventID );
      Log.d( AnalyticsManager.TAG, "Event Value:" + value );
      Log.d( AnalyticsManager.TAG, "Parameters:" );
      for( Map.Entry<String,String> entry: params.entrySet() )
      {
        Log.d( AnalyticsManager.TAG, "    " + entry.getKey() + " -> " + entry.getValue() );
      }
    }
    
    // One event is sent per parameter, with its key as action and its value as label; an empty map
    // sends nothing, and params must not be null.
    for( Map.Entry<String,String> entry: params.entrySet() )
    {
      data.tracker.sendEvent(eventID, entry.getKey(), entry.getValue(), (long)value);
    }
  }

  @Override
  public void logTimedEvent( String module, String eventID )
  {
    AnalyticsData data = analyticsData.get( module );
    if (data == null) return;
    
    if ( AnalyticsManager.enableLogs )
    {
      Log.d( AnalyticsManager.TAG, "Log Timed Event: " + eventID );
    }
    
    // Restarting an ID overwrites its start time, and parameters stored earlier by
    // logTimedEventWithParameters for that ID stay and are used when it ends.
    data.timings.put(eventID, System.currentTimeMillis());
  }

  @Override
  public void logTimedEventWithParameters( String module, String eventID, HashMap<String,String> params )
  {
    AnalyticsData data = analyticsData.get( module );
    if (data == null) return;
    
    if ( AnalyticsManager.enableLogs )
    {
      Log.d( AnalyticsManager.TAG, "Log Timed Event: " + eventID );
      Log.d( AnalyticsManager.TAG, "Parameters:" );
      for( Map.Entry<String,String> entry: params.entrySet() )
      {
        Log.d( AnalyticsManager.TAG, "    " + entry.getKey() + " -> " + entry.getValue() );
      }
    }
    
    data.timings.put(eventID, System.currentTimeMillis());
    // The caller's map itself is stored, so later changes to it appear in the timings sent when
    // the event ends.
    data.timingParameters.put(eventID, params);
    
  }

  @Override
  public void endTimedEvent( String module, String eventID )
  {
    AnalyticsData data = analyticsData.get( module );
    if (data == null) return;
    
    if ( AnalyticsManager.enableLogs )
    {
      Log.d( AnalyticsManager.TAG, "End Timed Event: " + eventID );
    }
    
    // Both entries are removed together, so an event cannot end twice; an ID with no start time
    // sends nothing, even if parameters were stored for it.
    Long start = data.timings.remove( eventID );
    HashMap<String,String> params = data.timingParameters.remove( eventID );
    
    if ( start != null )
    {
      if ( params == null )
      {
        long duration = System.currentTimeMillis() - start;
        data.tracker.sendTiming( eventID, duration, eventID, "" );
      }
      else
      {
        long duration = System.currentTimeMillis() - start;
        
        // Each parameter sends its own timing with the same duration; an event started 2000 ms ago
        // with two parameters gives two timings of 2000.
        for ( Map.Entry<String, String> entry: params.entrySet()) 
        {
          data.tracker.sendTiming( eventID, duration, entry.getKey(), entry.getValue() );
          
        }
      }
    }
  }

  @Override
  public void enterView( String module, String screenID )
  {
    AnalyticsData data = analyticsData.get( module );
    if (data == null) return;
    
    if ( AnalyticsManager.enableLogs )
    {
      Log.d( AnalyticsManager.TAG, "Enter View: " + screenID );
    }
    
    data.tracker.sendView(screenID);
  }
  
  // Activity life cycles
  @Override
  public void onStart()
  {

  }

  @Override
  public void onStop() 
  {
    
  }

  @Override
  public void onCreate() 
  {
  
  }

  @Override
  public void onDestroy() 
  {
  }

  /**
   * Pausing ends all pending timed events as well; onResume restarts only session timing, not
   * those events.
   */
  @Override
  public void onPause()
  {
    for ( Map.Entry<String, AnalyticsData> e : analyticsData.entrySet() )
    {
      pauseSession( e.getKey() );
    }
  }

  @Override
  public void onResume() 
  {
    for ( Map.Entry<String, AnalyticsData> e : analyticsData.entrySet() )
    {
      resumeSession( e.getKey() );
    }
  }

  @Override
  public void onRestart() 
  {

  }
}
