/*
 * Static front that routes analytics calls, by module name, to a backend object. init records
 * which backend type a module uses, creates one backend per type by reflection, and reuses it for
 * later modules of the same type. Every other method looks up the module's backend and forwards
 * the call, doing nothing for a module it does not know. enableLogs is a shared switch that
 * backends read before logging.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public class AnalyticsManager
{
  public  static final String  TAG         = "Analytics";
  /**
   * Reassigned from "analyticsmanager.debug.logs" on every init, so the last init decides logging
   * for all modules.
   */
  public  static boolean       enableLogs  = false; 

  /**
   * Backend type, which is a class name, to its single instance.
   */
  private static HashMap<String,AnalyticsBackend> backends = new HashMap<String, AnalyticsBackend>();
  /**
   * Module name to backend type; dispose does not remove entries.
   */
  private static HashMap<String,String>           moduleTypes = new HashMap<String, String>();

  public static void enterView( String module, String screenID)
  {
    AnalyticsBackend backend = getBackend( module );
    if ( backend != null )
    {
      backend.enterView(module, screenID);
    }
  }

  public static void endTimedEvent( String module, String eventID)
  {
    AnalyticsBackend backend = getBackend( module );
    if ( backend != null )
    {
      backend.endTimedEvent(module, eventID);
    }
  }

  public static void logTimedEventWithParameters( String module, String eventID, HashMap<String,String> params)
  {
    AnalyticsBackend backend = getBackend( module );
    if ( backend != null )
    {
      backend.logTimedEventWithParameters(module, eventID, params);
    }
  }

  public static void logTimedEvent( String module, String eventID)
  {
    AnalyticsBackend backend = getBackend( module );
    if ( backend != null )
    {
      backend.logTimedEvent(module, eventID); 
    }
  }

  public static void logEventWithParametersAndValue( String module, String eventID, HashMap<String, String> params, int value)
  {
    AnalyticsBackend backend = getBackend( module );
    if ( backend != null )
    {
      backend.logEventWithParametersAndValue(module, eventID, params ,value);
    }
  }

  public static void logEventWithParameters( String module, String eventID, HashMap<String, String> params)
  {
    AnalyticsBackend backend = getBackend( module );
    if ( backend != null )
    {
      backend.logEventWithParameters(module, eventID, params);
    }
  }

  public static void logEventWithValue( String module, String eventID, int value )
  {
    AnalyticsBackend backend = getBackend( module );
    if ( backend != null )
    {
      backend.logEventWithValue(module, eventID, value);
    }
  }

  public static void logEvent( String module, String eventID )
  {
    AnalyticsBackend backend = getBackend( module );
    if ( backend != null )
    {
      backend.logEvent(module, eventID);
    }
  }

  public static void init( String backendType, String module, HashMap<String,String> params )
  {
    enableLogs = Utility.getBooleanProperty( "analyticsmanager.debug.logs", params, true, false );

    // One backend instance is kept per type and serves every module of that type.
    AnalyticsBackend backend = backends.get(backendType);
    if (backend == null)
    {
      backend = createBackend(backendType);
    }
    // If creation failed, the module is not recorded, so its later calls are ignored.
    if (backend != null)
    {
      // Recorded before backend.init, so the module stays mapped even if init throws, as the
      // Google backend does without an application identifier; later calls then reach a backend
      // that ignores the module.
      moduleTypes.put(module, backendType);
      backends.put( backendType, backend );
      backend.init(module, params);
    }
  }

  public static void dispose( String module )
  {
    // After dispose the module stays mapped here, so later calls still reach the backend, which
    // returns early for the removed module.
    AnalyticsBackend backend = getBackend( module );
    if ( backend != null )
    {
      backend.dispose(module);
    }
  }

  public static void pauseSession( String module )
  {
    AnalyticsBackend backend = getBackend( module );
    if ( backend != null )
    {
      backend.pauseSession(module);
    }
  }

  public static void resumeSession( String module )
  {
    AnalyticsBackend backend = getBackend( module );
    if ( backend != null )
    {
      backend.resumeSession(module);
    }
  }

  /**
   * Returns null if the module was never initialised or its type has no backend.
   */
  private static AnalyticsBackend getBackend( String module )
  {
    String backendType = moduleTypes.get( module );
    return backendType != null ? backends.get( backendType ) : null;
  }

  private static AnalyticsBackend createBackend( String backendClassName )
  {
    AnalyticsBackend backend = null;

    try
    {
      // backendClassName must be a fully qualified class name with a public no-argument
      // constructor, such as "com.hg.android.cocos2dx.hgutil.AnalyticsBackendGoogle".
      backend = (AnalyticsBackend)Class.forName(backendClassName).newInstance();
    }
    catch ( InstantiationException e )
    {
      e.printStackTrace();
    }
    catch ( IllegalAccessException e )
    {
      e.printStackTrace();
    }
    catch ( ClassNotFoundException e )
    {
      e.printStackTrace();
    }
    catch ( ClassCastException e )
    {
      e.printStackTrace();
    }

    // Null after any of the four caught failures, which are only printed.
    return backend;
  } 
  
}
