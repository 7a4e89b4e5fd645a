/*
 * A fragment with no content of its own that only forwards onCreate.
 */
package fr.quabevio.main.fragment;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

public class VoidFragment extends SherlockFragment {

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	


}
