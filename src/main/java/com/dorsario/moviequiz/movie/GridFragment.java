package com.dorsario.moviequiz.movie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorsario.moviequiz.R;

/**
 * A list fragment for a grid: a GridView with an empty text, and a progress indicator shown in
 * its place while the list is hidden. Without an adapter the progress indicator shows; setting
 * the first adapter shows the grid.
 */
public abstract class GridFragment extends Fragment {
	private ListAdapter mAdapter;
	private GridView mGrid;
	private TextView mEmptyText;
	private View mProgressContainer;
	private View mListContainer;
	private boolean mListShown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.grid_fragment, container, false);
		mGrid = (GridView) view.findViewById(R.id.grdList);
		mEmptyText = (TextView) view.findViewById(R.id.txtEmpty);
		mProgressContainer = view.findViewById(R.id.progressContainer);
		mListContainer = view.findViewById(R.id.listContainer);
		mGrid.setEmptyView(mEmptyText);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onListItemClick((GridView) parent, v, position, id);
			}
		});
		// The layout starts with the grid shown; with no adapter yet it switches to progress.
		mListShown = true;
		if (mAdapter != null) {
			mGrid.setAdapter(mAdapter);
		} else {
			setListShown(false, false);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		mGrid = null;
		mEmptyText = null;
		mProgressContainer = null;
		mListContainer = null;
		super.onDestroyView();
	}

	public abstract void onListItemClick(GridView grid, View view, int position, long id);

	public void setListAdapter(ListAdapter adapter) {
		boolean hadAdapter = mAdapter != null;
		mAdapter = adapter;
		if (mGrid != null) {
			mGrid.setAdapter(adapter);
			// The first adapter ends the wait for data.
			if (!mListShown && !hadAdapter) {
				setListShown(true, getView().getWindowToken() != null);
			}
		}
	}

	public void setEmptyText(CharSequence text) {
		mEmptyText.setText(text);
	}

	public void setListShown(boolean shown) {
		setListShown(shown, true);
	}

	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}

	private void setListShown(boolean shown, boolean animate) {
		if (mListShown == shown) {
			return;
		}
		mListShown = shown;
		View hide = shown ? mProgressContainer : mListContainer;
		View show = shown ? mListContainer : mProgressContainer;
		if (animate) {
			hide.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			show.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
		} else {
			hide.clearAnimation();
			show.clearAnimation();
		}
		hide.setVisibility(shown ? View.GONE : View.INVISIBLE);
		show.setVisibility(View.VISIBLE);
	}
}
