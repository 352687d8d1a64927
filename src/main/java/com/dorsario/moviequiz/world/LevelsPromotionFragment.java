/*
 * Shows a promotion screen for one world, whose number arrives through the argument bundle. Its
 * view holds a medium-rectangle banner placed into an ad placeholder. The lifecycle callbacks
 * pause, resume and finally detach and destroy that banner so it follows the fragment's state.
 */
package com.dorsario.moviequiz.world;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.util.Adhelper;

public class LevelsPromotionFragment extends Fragment {

	private static final String EXTRA_WORLD_NUM = "worldNum";
	int worldNum;
	View fragment;
	AdView adView;
	
	/**
	 * Use this factory rather than the constructor so the world number is kept in the arguments
	 * bundle, which the framework restores when it recreates the fragment.
	 */
	static LevelsPromotionFragment newInstance(int worldNum) {
		LevelsPromotionFragment extraPromotionFragment = new LevelsPromotionFragment();
		
		Bundle arguments = new Bundle();
		arguments.putInt(EXTRA_WORLD_NUM, worldNum);
		extraPromotionFragment.setArguments(arguments);
		
		return extraPromotionFragment;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Falls back to world 1 when the fragment was created without arguments.
		worldNum = getArguments() != null ? getArguments().getInt(EXTRA_WORLD_NUM) : 1;
		
	    super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragment = inflater.inflate(R.layout.levels_promotionscreen, container, false);
		
		// The returned banner is kept so the lifecycle methods below can pause, resume and destroy
		// it; each of them guards against it being null.
		adView = Adhelper.displayBannerAd(getActivity(), (FrameLayout) fragment.findViewById(R.id.lytAdPlaceholder), AdSize.MEDIUM_RECTANGLE, "AdView-WorldDataobject");
		
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	WindowManager windowManager = getActivity().getWindowManager();
    	Display display = windowManager.getDefaultDisplay();
    	display.getMetrics(displayMetrics);
    	
		return fragment;
		
	}

    /**
     * View.setLayerType(int, Paint) exists since Honeycomb.
     */
    private void setLayerTypeToSoftware(TextView view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // API 11
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
	
	@Override
	public void onPause() {
	    if (adView != null) {
	      adView.pause();
	    }
	    super.onPause();
	}

	/** Called when returning to the fragment */
	@Override
	public void onResume() {
	    super.onResume();
	    if (adView != null) {
	      adView.resume();
	    }
	}

	/** Called before the fragment is destroyed */
	@Override
	public void onDestroy() {
	    if (adView != null) {
	      // The banner is taken out of its placeholder before it is destroyed; the placeholder is
	      // found again through the inflated view kept in fragment.
	      FrameLayout fLayout = (FrameLayout) fragment.findViewById(R.id.lytAdPlaceholder);
	      fLayout.removeAllViews();
	      adView.destroy();
	    }
	    super.onDestroy();
	}
	
}
