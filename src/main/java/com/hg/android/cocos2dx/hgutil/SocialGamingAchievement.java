package com.hg.android.cocos2dx.hgutil;

/**
 * One achievement as it is handed to the native side: its generic identifier and how far it is
 * completed, in percent.
 */
public class SocialGamingAchievement {

	public String achievementIdentifier;
	/**
	 * In the range 0 to 100. It is 100 when unlocked, the step ratio for an incremental
	 * achievement, and 0 otherwise.
	 */
	public float progress;

	public SocialGamingAchievement(String achievementIdentifier, float progress) {
		this.achievementIdentifier = achievementIdentifier;
		this.progress = progress;
	}
}
