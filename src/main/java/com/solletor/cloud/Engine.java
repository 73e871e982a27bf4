/*
 * Keeps one shared state that the game's activity fills in through setters: paths, the asset list,
 * the current activity, the run flag, and the exit menu's ids and listener. OnStart and OnStop, or
 * setIsrun directly, flip the flag that getIsrun reports, and the notification tests show an alarm
 * posts nothing while it is true. ShowMenu uses the activity, layout, both button ids and listener
 * without checks, so all of them must be set before the back key reaches it.
 */
package com.solletor.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that keeps what the activity hands to the native engine, the run state
 * and the exit menu.
 */
public class Engine {
	/**
	 * Built when the class loads, so GetInstance never returns null and every caller works on the
	 * same fields.
	 */
	private static Engine instance = new Engine();

	public static Engine GetInstance() {
		return instance;
	}

	private String versionDataPath = null;
	private String romDataPath = null;
	private String activityName = null;
	private int assetSize = 0;
	/**
	 * AddAssetFile only appends, duplicates included; nothing in this class removes an entry.
	 */
	private List<String> assetFiles = new ArrayList<String>();
	private Activity active = null;
	private boolean isrun = false;
	private int buttonChooseId = 0;
	private int buttonReturnId = 0;
	private int menuResourceId = 0;
	private IEngine listener = null;

	public void InitPath(String versionDataPath, String romDataPath, String activityName) {
		this.versionDataPath = versionDataPath;
		this.romDataPath = romDataPath;
		this.activityName = activityName;
	}

	public void setActive(Activity active) {
		this.active = active;
	}

	public void SetAssetSize(int size) {
		assetSize = size;
	}

	public void AddAssetFile(String file) {
		assetFiles.add(file);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void OnStart() {
		isrun = true;
	}

	public void OnStop() {
		isrun = false;
	}

	public void setIsrun(boolean isrun) {
		this.isrun = isrun;
	}

	public boolean getIsrun() {
		return isrun;
	}

	public void setButtonChooseId(int id) {
		buttonChooseId = id;
	}

	public void setButtonReturnId(int id) {
		buttonReturnId = id;
	}

	public void setMenuResourceId(int id) {
		menuResourceId = id;
	}

	public void setListener(IEngine listener) {
		this.listener = listener;
	}

	/**
	 * Shows the exit menu over the active activity. Choose closes it and calls the listener's
	 * Exit, finishing the activity when that returns false; return only closes it.
	 */
	public void ShowMenu() {
		// Each call builds a new dialog, so a second back press before the first menu closes shows
		// a second menu.
		final Dialog menu = new Dialog(active);
		menu.setContentView(menuResourceId);
		// findViewById looks only in the layout set just above, so both button ids must belong to
		// that layout.
		menu.findViewById(buttonChooseId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu closes whatever Exit then returns.
				menu.dismiss();
				if (!listener.Exit()) {
					active.finish();
				}
			}
		});
		menu.findViewById(buttonReturnId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.dismiss();
			}
		});
		menu.show();
	}
}
