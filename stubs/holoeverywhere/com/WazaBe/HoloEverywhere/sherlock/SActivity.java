package com.WazaBe.HoloEverywhere.sherlock;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Stand-in for HoloEverywhere's SActivity, which is not served: an ActionBarSherlock activity.
 */
public class SActivity extends SherlockActivity {
}
