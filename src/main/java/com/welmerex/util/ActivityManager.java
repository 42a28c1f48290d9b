/*
 * Keeps a static stack of open activities: screens push themselves, popActivity finishes and
 * removes one, and the bulk methods repeatedly finish the top entry. getMainActivity finds the
 * main screen so showImFlag and showMoreFlag can set its indicators. The stack is created on the
 * first push, and most methods treat null as empty.
 */
package com.welmerex.util;

import android.app.Activity;
import android.util.Log;

import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;

import java.util.List;
import java.util.Stack;

public class ActivityManager {
	/**
	 * The bottom holds the earliest pushed activity, and lastElement is the most recent one.
	 */
	private static Stack<Activity> activityStack;
	private static ActivityManager instance;

	private ActivityManager() {
	}

	public static ActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * Removes the activity without calling finish, unlike popActivity.
	 */
	public void popActivityOut(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
		}
	}

	public void popActivity(Activity activity) {
		if (activityStack != null && activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	public Activity currentActivity() {
		Activity activity = null;
		if (activityStack != null && !activityStack.empty()) {
			activity = activityStack.lastElement();
		}
		return activity;
	}

	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * Finishes from the top down until the top activity's exact class equals cls (subclasses don't
	 * match) or the stack empties; for example, [Main, A, B] with Main.class finishes B, then A,
	 * and keeps Main.
	 */
	public void popAllActivityExceptOne(Class cls) {
		Log.d("ActivityManager", "Except :" + cls.getName());
		while (true) {
			Activity activity = currentActivity();
			if (activity == null) {
				break;
			} else {
				Log.d("ActivityManager", "Activity :"
						+ activity.getClass().getName());
			}

			if (activity.getClass().equals(cls)) {
				break;
			}
			popActivity(activity);
		}
	}

	public void popAllActivity() {
		while (true) {
			Activity activity = currentActivity();
			if (activity != null) {
				Log.d("ActivityManager", "Activity :"
						+ activity.getClass().getName());
			}
			// The loop ends once the stack is empty, so every tracked activity gets finished.
			popActivity(activity);
			if (activityStack == null) {
				break;
			}
			if (activityStack.isEmpty()) {
				break;
			}
		}
	}

	public Activity getMainActivity() {
		if (activityStack != null && !activityStack.empty()) {
			List<Activity> sub = activityStack.subList(0, activityStack.size());
			// Scans from the bottom, so the earliest pushed main screen wins when several exist.
			for (int i = 0; i < sub.size(); i++) {
				Activity act = sub.get(i);
				if (act instanceof MainActivity || act instanceof MainPadActivity) {
					return act;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * Does nothing when no main screen is on the stack; otherwise b is passed through to that
	 * screen's setIMFlag.
	 */
	public void showImFlag(boolean b){
		Activity act = getMainActivity();
		if(act != null){
			if(act instanceof MainActivity){
				MainActivity actt = (MainActivity)act;
				if(b){
					actt.setIMFlag(true);
				}else{
					actt.setIMFlag(false);
				}
			}
			if(act instanceof MainPadActivity){
				MainPadActivity actt = (MainPadActivity)act;
				if(b){
					actt.setIMFlag(true);
				}else{
					actt.setIMFlag(false);
				}
			}
		}
	}
	
	public void showMoreFlag(boolean b){
		Activity act = getMainActivity();
		if(act != null){
			if(act instanceof MainActivity){
				MainActivity actt = (MainActivity)act;
				if(b){
					actt.setMoreFlag(true);
				}else{
					actt.setMoreFlag(false);
				}
			}
			if(act instanceof MainPadActivity){
				MainPadActivity actt = (MainPadActivity)act;
				if(b){
					actt.setMoreFlag(true);
				}else{
					actt.setMoreFlag(false);
				}
			}
		}
	}
}
