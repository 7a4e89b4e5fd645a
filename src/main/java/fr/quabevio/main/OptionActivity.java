package fr.quabevio.main;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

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
		// "nbMessage" is read back with getInt, so the chosen value is stored as an int, and the
		// list, which keeps no value of its own, shows that int.
		ListPreference nbMessage = (ListPreference) findPreference("nbMessage");
		nbMessage.setValue(String.valueOf(getPreferenceManager().getSharedPreferences().getInt("nbMessage", 15)));
		nbMessage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				preference.getEditor().putInt("nbMessage", Integer.parseInt((String) newValue)).commit();
				return true;
			}
		});
	}
}
