/*
 * Keeps one backend per module identifier in a static map and routes each call from native code to
 * the backend registered under that identifier. init creates the backend by reflection from a
 * class name and registers it before calling its init. Every other forwarding method looks the
 * module up and returns quietly when none is registered, so init must come first. Integer
 * leaderboard arguments from C++ become enum constants by ordinal, with a fallback for
 * out-of-range values. The fireOn methods and createPlayer go the other way, passing backend
 * results to C++ through static native methods; the Google Play backend calls them from its
 * callbacks and listeners.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A facade class to the set of {@link SocialGamingBackend} classes for Android. It uses JNI to connect the C++
 * {@code SocialGamingManager} with {@link SocialGamingBackend} instances set up by Java code.
 * <p>
 * This class forwards all calls from C++ to a {@link SocialGamingBackend} instance that was created during setup. Additionally, it does the
 * marshaling for data calls from C++ to Java (for instance it handles the conversion from int enumeration values to
 * Java enumeration constants).
 */
public class SocialGamingManager {

	// ***************************************************************
	// Constants
	// ***************************************************************

	enum LeaderboardContext {
		/**
		 * Declaration order is the numeric mapping used by mapLeaderboardContext: 0 Global, 1
		 * Friends, 2 UserOnly, so reordering changes what each C++ value means.
		 */
		Leaderboard_Context_Global,
		Leaderboard_Context_Friends,
		Leaderboard_Context_UserOnly
	}

	public enum LeaderboardTimescope {
		/**
		 * Declaration order maps the integers 0 to 4 from Day through Complete, so reordering
		 * changes what each integer means.
		 */
		Leaderboard_TimeScope_Day,
		Leaderboard_TimeScope_Week,
		Leaderboard_TimeScope_Month,
		Leaderboard_TimeScope_Year,
		Leaderboard_TimeScope_Complete
	}

	public enum SocialGamingState {
		SocialGaming_Uninitialized,
		SocialGaming_Unauthorized,
		SocialGaming_Authorized,
	}

	// ***************************************************************
	// Properties
	// ***************************************************************

	private static HashMap<String, SocialGamingBackend> backends = new HashMap<String, SocialGamingBackend>();

	// ***************************************************************
	// Forwarding methods
	// ***************************************************************


	public static void dispose(String moduleIdentifier) {
		// dispose leaves the entry in the map, so later calls for this module still reach the same
		// backend object.
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.dispose(moduleIdentifier);
		}
	}

	public static void init(String backendClassName, String moduleIdentifier, HashMap<String, String> moduleSpecificPreferences) {
		// A null result means the class could not be created; the module then stays unregistered
		// and later calls for it are ignored.
		SocialGamingBackend socialGamingBackend = createBackend(backendClassName);
		
		if(socialGamingBackend != null) {
			// A repeated identifier replaces the earlier entry; the previous backend is not
			// disposed here.
			backends.put(moduleIdentifier, socialGamingBackend);
			socialGamingBackend.init(moduleIdentifier, moduleSpecificPreferences);
		}
	}
	
	static void login(String moduleIdentifier) {
		// Login and the calls below follow one pattern: look up by module, skip silently when
		// absent, forward with the module identifier passed again.
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.login(moduleIdentifier);
		}
	}
	
	static void logout(String moduleIdentifier) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.logout(moduleIdentifier);
		}
	}
	
	public static void showAchievements(String moduleIdentifier) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.showAchievements(moduleIdentifier);
		}
	}
	
	static void showLeaderboard(String moduleIdentifier, String leaderboardIdentifier, int leaderboardContext, int leaderboardTimescope) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			// The integer arguments are converted by the mappers below before the backend sees
			// them.
			backend.showLeaderboard(moduleIdentifier, leaderboardIdentifier, mapLeaderboardContext(leaderboardContext), mapLeaderboardTimescope(leaderboardTimescope));
		}
	}
	
	static void requestAchievements(String moduleIdentifier) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestAchievements(moduleIdentifier);
		}
	}
	
	static void requestScores(String moduleIdentifier, String leaderboardIdentifier, int leaderboardContext, int leaderboardTimescope, boolean shouldRefresh) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			// The boolean is passed through unchanged as the backend's last argument.
			backend.requestScores(moduleIdentifier, leaderboardIdentifier, mapLeaderboardContext(leaderboardContext), mapLeaderboardTimescope(leaderboardTimescope), shouldRefresh);
		}
	}
	
	static void requestAvatar(String moduleIdentifier, String playerIdentifier, String avatarIdentifier) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestAvatar(moduleIdentifier, playerIdentifier, avatarIdentifier);
		}
	}
	
	static void sendScore(String moduleIdentifier, String leaderboardIdentifier, long score) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.sendScore(moduleIdentifier, leaderboardIdentifier, score);
		}
	}
	
	static void setAchievementProgress(String moduleIdentifier, String achievementIdentifier, int achievedSteps, int completionToleranceSteps) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.setAchievementProgress(moduleIdentifier, achievementIdentifier, achievedSteps, completionToleranceSteps);
		}
	}
	
	static void unlockAchievement(String moduleIdentifier, String achievementIdentifier) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.unlockAchievement(moduleIdentifier, achievementIdentifier);
		}
	}
	
	// ***************************************************************
	// Override / implement
	// ***************************************************************


	static private LeaderboardContext mapLeaderboardContext(int leaderboardContext) {
		// values() lists constants in declaration order, so the int works as an index: 1 gives
		// Friends, while -1 or 3 fall back to Global.
		LeaderboardContext[] numericValues = LeaderboardContext.values(); 
		return (leaderboardContext >= 0 && leaderboardContext < numericValues.length) ? numericValues[leaderboardContext] : LeaderboardContext.Leaderboard_Context_Global;
	}

	static private LeaderboardTimescope mapLeaderboardTimescope(int leaderboardTimescope) {
		LeaderboardTimescope[] numericValues = LeaderboardTimescope.values(); 
		// Same scheme with Complete as fallback: 2 gives Month, 7 gives Complete.
		return (leaderboardTimescope >= 0 && leaderboardTimescope < numericValues.length) ? numericValues[leaderboardTimescope] : LeaderboardTimescope.Leaderboard_TimeScope_Complete;
	}
	
	public static void fireOnAchievementEarned(String moduleIdentifier, String achievementIdentifier) {
		// Each fireOn method forwards its arguments unchanged to its native counterpart, except
		// the two list variants, which first copy into arrays.
		jniFireOnAchievementEarned(moduleIdentifier, achievementIdentifier);
	}
	public static void fireOnAchievementSubmitted(String moduleIdentifier, String achievementIdentifier) {
		jniFireOnAchievementSubmitted(moduleIdentifier, achievementIdentifier);
	}
	public static void fireOnAvatarLoaded(String moduleIdentifier, String playerIdentifier, byte[] avatarImage) {
		jniFireOnAvatarLoaded(moduleIdentifier, playerIdentifier, avatarImage);
	}
	public static void fireOnFailedToReceiveAchievements(String moduleIdentifier) {
		jniFireOnFailedToReceiveAchievements(moduleIdentifier);
	}
	public static void fireOnFailedToReceiveScores(String moduleIdentifier, String leaderboardIdentifier) {
		jniFireOnFailedToReceiveScores(moduleIdentifier, leaderboardIdentifier);
	}
	public static void fireOnFailedToSubmitAchievement(String moduleIdentifier, String achievementIdentifier) {
		jniFireOnFailedToSubmitAchievement(moduleIdentifier, achievementIdentifier);
	}
	public static void fireOnFailedToSubmitScore(String moduleIdentifier, String leaderboardIdentifier, long score) {
		jniFireOnFailedToSubmitScore(moduleIdentifier, leaderboardIdentifier, score);
	}
	/**
	 * A sign-in reports through one of these two: fireOnLogin with the player identifier, or
	 * fireOnLoginFailed with only the module.
	 */
	public static void fireOnLogin(String moduleIdentifier, String playerIdentifier) {
		jniFireOnLogin(moduleIdentifier, playerIdentifier);
	}
	public static void fireOnLoginFailed(String moduleIdentifier) {
		jniFireOnLoginFailed(moduleIdentifier);
	}
	public static void fireOnLogout(String moduleIdentifier) {
		jniFireOnLogout(moduleIdentifier);
	}
	public static void fireOnReceivedAchievements(String moduleIdentifier, ArrayList<SocialGamingAchievement> achievements) {
		// The native side takes an array, so the list is copied into one of exactly its size; an
		// empty list gives a zero-length array.
		SocialGamingAchievement[] achievementArray = new SocialGamingAchievement[achievements.size()];
		achievementArray = achievements.toArray(achievementArray); 
		jniFireOnReceivedAchievements(moduleIdentifier, achievementArray);
	}
	public static void fireOnReceivedScores(String moduleIdentifier, String leaderboardIdentifier, ArrayList<SocialGamingScore> scores) {
		SocialGamingScore[] scoreArray = new SocialGamingScore[scores.size()];
		scoreArray = scores.toArray(scoreArray);
		jniFireOnReceivedScores(moduleIdentifier, leaderboardIdentifier, scoreArray);
	}
	public static void fireOnScoreSubmitted(String moduleIdentifier, String leaderboardIdentifier, long scoreAmount, boolean isHighscore) {
		jniFireOnScoreSubmitted(moduleIdentifier, leaderboardIdentifier, scoreAmount, isHighscore);
	}
	
	/**
	 * Registers a player with the native side; the Google Play backend calls this before firing
	 * the login event.
	 */
	public static void createPlayer(String playerIdentifier, String displayName, String playerImageUri) {
		jniCreatePlayer(playerIdentifier, displayName, playerImageUri);
	}

	// ***************************************************************
	// Private
	// ***************************************************************

	private static SocialGamingBackend createBackend(String backendClassName) {
		// Stays null whenever one of the caught exceptions occurs.
		SocialGamingBackend backend = null;
		
		try {
			// The class must exist, have an accessible no-argument constructor and extend
			// SocialGamingBackend; otherwise a caught exception is printed and null returned.
			Class<?> backendClass = Class.forName(backendClassName);
			backend = (SocialGamingBackend)backendClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			// Raised by the cast above when the class is not a SocialGamingBackend.
			e.printStackTrace();
		}

		return backend;
	}

	// ***************************************************************
	// JNI methods
	// ***************************************************************

	private static native void jniCreatePlayer(String currentPlayerIdentifier, String playerDisplayName, String playerImageUri);

	/**
	 * Implemented in native code; calling any of these before the implementing library is loaded
	 * throws UnsatisfiedLinkError.
	 */
	private static native void jniFireOnAchievementEarned(String moduleIdentifier, String achievementIdentifier);
	private static native void jniFireOnAchievementSubmitted(String moduleIdentifier, String achievementIdentifier);
	private static native void jniFireOnAvatarLoaded(String moduleIdentifier, String playerIdentifier, byte[] avatarImage);
	private static native void jniFireOnFailedToReceiveAchievements(String moduleIdentifier);
	private static native void jniFireOnFailedToReceiveScores(String moduleIdentifier, String leaderboardIdentifier);
	private static native void jniFireOnFailedToSubmitAchievement(String moduleIdentifier, String achievementIdentifier);
	private static native void jniFireOnFailedToSubmitScore(String moduleIdentifier, String leaderboardIdentifier, long score);
	private static native void jniFireOnLogin(String moduleIdentifier, String playerIdentifier);
	private static native void jniFireOnLoginFailed(String moduleIdentifier);
	private static native void jniFireOnLogout(String moduleIdentifier);
	private static native void jniFireOnReceivedAchievements(String moduleIdentifier, SocialGamingAchievement[] achievements);
	private static native void jniFireOnReceivedScores(String moduleIdentifier, String leaderboardIdentifier, SocialGamingScore[] scores);
	private static native void jniFireOnScoreSubmitted(String moduleIdentifier, String leaderboardIdentifier, long scoreAmount, boolean isHighscore);
}
