/*
 * Shows the level_description layout as a fragment, inflated without attaching it to the container
 * because the fragment manager adds the view itself.
 */
package com.dorsario.moviequiz.level;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorsario.moviequiz.R;

public class DescriptionFragment extends Fragment {
	
	public DescriptionFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.level_description, container, false);
	}
}
