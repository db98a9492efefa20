/*
 * Keeps a process-wide list of activities so they can all be finished together, optionally ending
 * the process as well; instances come only from the lazily created singleton.
 */
package com.dravelia.buyer.util;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class DPExitApplication extends Application {

	private List<Activity> actList = new ArrayList<Activity>();

	private DPExitApplication() {

	}

	private static DPExitApplication instance;

	public static DPExitApplication getInstance() {
		if (instance != null) {
			return instance;
		} else {
			instance = new DPExitApplication();
			return instance;
		}
	}

	public void addACT(Activity act) {
		// Walks backwards so that removing finishing activities does not shift the indices still
		// to be visited; the new activity is appended only after pruning.
		for (int i = actList.size() - 1; i >= 0; i--) {
			Activity a = actList.get(i);
			if (a != null && a.isFinishing()) {
				actList.remove(i);
			}
		}
		actList.add(act);
	}

	public void exit() {
		for (Activity act : actList) {
			if (act != null) {
				act.finish();
			}
		}
		System.exit(0);
	}

	public void finishAll() {
		for (Activity act : actList) {
			if (act != null) {
				act.finish();
			}
		}
	}
}
