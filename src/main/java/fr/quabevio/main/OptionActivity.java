package fr.quabevio.main;

import android.os.Bundle;

import com.WazaBe.HoloEverywhere.sherlock.SPreferenceActivity;

/**
 * Settings screen built from R.xml.preferences. DetailTopicActivity reads its "nbMessage" and
 * "lastPage" values.
 */
public class OptionActivity extends SPreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
