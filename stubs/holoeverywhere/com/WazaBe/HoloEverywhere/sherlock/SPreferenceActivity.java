package com.WazaBe.HoloEverywhere.sherlock;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Stand-in for HoloEverywhere's SPreferenceActivity, which is not served: an ActionBarSherlock
 * preference activity.
 */
public class SPreferenceActivity extends SherlockPreferenceActivity {
}
