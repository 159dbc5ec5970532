/*
 * Test shadow that tracks the children of a LocalActivityManager by id, each with its own
 * Robolectric controller. Only the current child has its state recorded, in the paused and stopped
 * flags. startActivity clears both flags, and the dispatch methods set or clear them as they move
 * the child, so no lifecycle step is sent to a controller twice. destroyActivity reads the same
 * flags to run only the steps the child still needs before it is destroyed.
 */
package com.hg.android.cocos2dx;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of LocalActivityManager, which cannot start activities inside Robolectric:
 * children are built with Robolectric's activity controller and the group's current activity
 * is kept in step. The group's pause, stop and resume reach the current child; a stopped child
 * is restarted before it resumes.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	/**
	 * Controllers keyed by the id given to startActivity; a later start with the same id replaces
	 * the entry.
	 */
	private final HashMap<String, ActivityController<? extends Activity>> activities = new HashMap<>();
	@RealObject
	private LocalActivityManager realManager;
	/**
	 * Id of the child started last, or null once that child has been destroyed.
	 */
	private String currentId;
	private boolean paused;
	private boolean stopped;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Class<? extends Activity> cls;
		try {
			// The child's class is taken from the intent's explicit component, so the intent must
			// name one.
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		activities.put(id, controller);
		// The new child becomes current with both flags cleared, since it is about to be resumed.
		currentId = id;
		paused = false;
		stopped = false;
		// The group learns of the child before any of its callbacks run, so during onCreate the
		// group already reports it as current.
		setCurrent(controller.get());
		// Drives the child all the way to resumed, with no saved state.
		controller.create().start().postCreate(null).resume();
		return controller.get().getWindow();
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		ActivityController<? extends Activity> controller = activities.remove(id);
		// An unknown or already destroyed id changes nothing and returns null.
		if (controller == null) {
			return null;
		}
		boolean current = id.equals(currentId);
		if (current) {
			currentId = null;
			setCurrent(null);
		}
		// A child that is not current has no flags of its own and gets the full pause, stop,
		// destroy sequence. The current child skips a step it has already had: after the group
		// stopped, it is paused and stopped, so only destroy runs.
		if (!current || !paused) {
			controller.pause();
		}
		if (!current || !stopped) {
			controller.stop();
		}
		controller.destroy();
		return controller.get().getWindow();
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		// Does nothing when no child is current or the child is already paused.
		if (currentId != null && !paused) {
			activities.get(currentId).pause();
			paused = true;
		}
	}

	@Implementation
	protected void dispatchStop() {
		if (currentId != null && !stopped) {
			// Pauses first, so a stop that comes without a pause still runs pause and then stop on
			// the child.
			dispatchPause(false);
			activities.get(currentId).stop();
			stopped = true;
		}
	}

	@Implementation
	protected void dispatchResume() {
		// A stopped child gets restart before resume, matching the platform order. The stop also
		// set the paused flag, so the resume below follows.
		if (currentId != null && stopped) {
			activities.get(currentId).restart();
			stopped = false;
		}
		if (currentId != null && paused) {
			activities.get(currentId).resume();
			paused = false;
		}
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : activities.get(currentId).get();
	}

	private void setCurrent(Activity activity) {
		// Reads the manager's private mParent field. Only a parent that is an ActivityGroup has
		// its shadow's current activity updated.
		Activity parent = ReflectionHelpers.getField(realManager, "mParent");
		if (parent instanceof ActivityGroup) {
			((ShadowActivityGroup) Shadow.extract(parent)).setCurrentActivity(activity);
		}
	}
}
