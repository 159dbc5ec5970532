package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * One instance exists per backend type; it is created by reflection and needs a public
 * no-argument constructor. Every call names the module it is for.
 */
public interface AnalyticsBackend
{
  /**
   * Each module is set up by init with its own parameters and released by dispose. Every later
   * call names the module it is for.
   */
  public void init( String module, HashMap<String, String> params );
  public void dispose( String module );

  public void pauseSession( String module );
  public void resumeSession( String module );

  public void logEvent( String module, String eventID );
  public void logEventWithValue( String module, String eventID, int value );
  public void logEventWithParameters( String module, String eventID, HashMap<String,String> params );
  public void logEventWithParametersAndValue( String module, String eventID, HashMap<String,String> params, int value );

  /**
   * Timed events are ended by endTimedEvent with the same module and eventID.
   */
  public void logTimedEvent( String module, String eventID );
  public void logTimedEventWithParameters( String module, String eventID, HashMap<String,String> params );
  public void endTimedEvent( String module, String eventID );

  public void enterView( String module, String screenID );
}
