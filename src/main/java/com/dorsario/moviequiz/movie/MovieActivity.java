/*
 * Shows a screen for browsing and adding movies. It runs either as a plain browser or, when
 * started with the level-mode extra, as a level in which the player must add a set number of
 * movies. onCreate builds a TabHost whose tabs are mirrored by a ViewPager through TabsAdapter.
 * With a network connection, four server-list tabs share MovieAccountListFragment with different
 * "accountList" arguments, and a local MovieListFragment tab is added last in either case.
 * Searches go from the in-layout text field to MovieSearch, or through the action-bar SearchView,
 * whose suggestion clicks add a movie via MovieAddAccount behind a progress dialog that movieAdded
 * dismisses. In level mode, movieCountChanged turns movie counts into progress, and finishLevel
 * stores the score, logs analytics and returns the level identity to the caller.
 */
package com.dorsario.moviequiz.movie;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.account.Event;
import com.dorsario.moviequiz.level.LevelActivity;
import com.dorsario.moviequiz.level.LevelDataobject;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.DorsarioFragmentActivity;
import com.dorsario.moviequiz.util.Util;

import java.util.ArrayList;

public class MovieActivity extends DorsarioFragmentActivity implements MovieAddAccount.MovieAddListener {
	/**
	 * When this extra is true, onCreate also reads the "worldName" and "levelNum" int extras to
	 * look up the level being played.
	 */
	public static final String EXTRA_LEVELMODE = "levelmode";
	protected AlertDialog dialog;
	TabHost mTabHost;
	TabsAdapter mTabsAdapter;
	ViewPager  mViewPager;
	// Add Movies Level
	boolean levelMode = false;
	/**
	 * -1 means no count has been reported yet; the first count seen in movieCountChanged becomes
	 * the baseline that progress is measured from.
	 */
	int movieCountStart = -1;
	/**
	 * Last adjusted count from movieCountChanged, kept so a drop in the count can be detected and
	 * absorbed.
	 */
	int prevMovieCount = -1;
	/**
	 * Movies added since the baseline; finishLevel scales it against the level's rounds.
	 */
	int levelScore = 0;
	/**
	 * Stays at its initial or restored value until the required number of movies is reached, then
	 * movieCountChanged sets it to 3.
	 */
	int levelStars = 0;
	LevelDataobject levelDetails;
	Button btnBack;
	ProgressBar prgMovies;
	/**
	 * Added to every count passed to movieCountChanged, so deleted movies still count toward level
	 * progress; saved and restored with the instance state.
	 */
	public int movieCountDeleted = 0;
	// variables for onCreateOptionsMenu
	Menu menu;
	TextView txtSearch;
	SearchView searchView;
	/**
	 * Set when a search leaves this screen, so onResume empties both search inputs on return.
	 */
	boolean clearSearchOnResume = false;
	private ProgressDialog progressDialog;
	App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App)getApplication();
		// Initialization is incomplete, so the activity closes before any layout or field is set
		// up.
		if(app.getInitProgress()<App.INIT_PROGRESS_MAX){
			finish();
			return;
		}
		// Get Extras
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			levelMode = extras.getBoolean(EXTRA_LEVELMODE);
		}
		// Set Layout
		if(levelMode==true){
			setContentView(R.layout.level_add_movies);
			// extras is non-null here, because levelMode can only be true if it was read from
			// extras.
			int worldName = extras.getInt("worldName");
			int levelNum = extras.getInt("levelNum");
			levelDetails = app.getWorld(worldName).getLevel(levelNum);
			btnBack = (Button) findViewById(R.id.btnBack);
			// Init movies progress
			prgMovies = (ProgressBar) findViewById(R.id.prgMovies);
			// The maximum equals the required rounds, so one added movie moves the bar by one
			// step.
			prgMovies.setMax(levelDetails.rounds);
		}else{
			setContentView(R.layout.movie_activity);
		}
		// Setup Tabs
		mTabHost = (TabHost) findViewById(R.id.tbhMovies);
		mTabHost.setup();
		mViewPager  = (ViewPager  )findViewById(R.id.pgrMovies);
        // With at most five tabs, a limit of 10 keeps every page's fragment alive while swiping.
        mViewPager.setOffscreenPageLimit(10);
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		//Server
		if(Settings.getInstance(this).hasNetworkConnection()){
			Bundle latestArgs = new Bundle();
			latestArgs.putString("accountList", "latest");
			mTabsAdapter.addTab(mTabHost.newTabSpec("latest").setIndicator(getResources().getString(R.string.movie_tab_latest)), MovieAccountListFragment.class, latestArgs);
			Bundle popularArgs = new Bundle();
			popularArgs.putString("accountList", "popular");
			mTabsAdapter.addTab(mTabHost.newTabSpec("popular").setIndicator(getResources().getString(R.string.movie_tab_popular)), MovieAccountListFragment.class, popularArgs);
			Bundle featuredArgs = new Bundle();
			featuredArgs.putString("accountList", "featured");
			mTabsAdapter.addTab(mTabHost.newTabSpec("featured").setIndicator(getResources().getString(R.string.movie_tab_featured)), MovieAccountListFragment.class, featuredArgs);
			Bundle hotArgs = new Bundle();
			hotArgs.putString("accountList", "hot");
			mTabsAdapter.addTab(mTabHost.newTabSpec("hot").setIndicator(getResources().getString(R.string.movie_tab_hot)), MovieAccountListFragment.class, hotArgs);
		}else{
			dialog = Util.offlineAlert(this, R.string.movie_offline_message, null);
		}
		mTabsAdapter.addTab(mTabHost.newTabSpec("myMovies").setIndicator(getResources().getString(R.string.movie_tab_mymovies)), MovieListFragment.class, null);
		// Select Tab
		mTabHost.setCurrentTabByTag("popular");
		// Set padding and height for all tabs
		for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) {
			mTabHost.getTabWidget().getChildAt(i).setPadding(0, 0, 0, 0);
			if(mTabHost.getTabWidget().getChildAt(i) instanceof RelativeLayout){
				mTabHost.getTabWidget().getChildAt(i).setPadding(0, 0, 0, (int) (12 * App.DISPLAY_DENSITY));
				ViewGroup.LayoutParams lp = mTabHost.getTabWidget().getChildAt(i).getLayoutParams();
				lp.height = (int) (38 * App.DISPLAY_DENSITY);
				mTabHost.getTabWidget().getChildAt(i).setLayoutParams(lp);
			}
		}
		//Restore
		if(savedInstanceState != null) {
			// Restoring happens after all tabs exist, so the saved tag can be matched.
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
			movieCountStart = savedInstanceState.getInt("movieCountStart");
			prevMovieCount = savedInstanceState.getInt("prevMovieCount");
			levelScore = savedInstanceState.getInt("levelScore");
			levelStars = savedInstanceState.getInt("levelStars");
			movieCountDeleted = savedInstanceState.getInt("movieCountDeleted");
		}
		//---MOVIE SEARCH---
		//Softkeyboard Search Button behaviour
		txtSearch = (TextView)findViewById(R.id.txtSearch); 
		txtSearch.clearFocus();
		// The keyboard's search action takes the same path as the on-screen search button.
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	onSearchButtonClick(v);
		            return true;
		        }
		        return false;
		    }
		});
	}
	
	@Override
    protected void onDestroy() {
        // Closes any open dialogs before the window goes away.
        BackCompatible.cancelDialog(dialog);
		if (progressDialog != null)
		      progressDialog.dismiss();
    	super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// In level mode, Back goes through finishLevel so the score is stored and a result is
		// returned.
		if(levelMode==true)finishLevel();
		else finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate's restore block.
        outState.putString("tab", mTabHost.getCurrentTabTag());
        outState.putInt("movieCountStart", movieCountStart);
        outState.putInt("prevMovieCount", prevMovieCount);
        outState.putInt("levelScore", levelScore);
        outState.putInt("levelStars", levelStars);
        outState.putInt("movieCountDeleted", movieCountDeleted);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		// The action-bar SearchView is set up only on API 14 and later; older devices keep the
		// in-layout search field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			setupActionBarSearch();
		}

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Outside level mode, Up returns to Init with CLEAR_TOP, removing the activities
				// above it; in level mode it only finishes, without the score handling that Back
				// does.
				if(levelMode==false){
					// Go back to Welcoming Screen
					Intent intent = new Intent(this, Init.class);
				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    startActivity(intent);
				}else{
					finish();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void movieAdded(String movieName) {
		// Closes the loading dialog opened by a suggestion click; the movie name is not used here.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	//ActionBarSearch
	private void setupActionBarSearch(){
		//Inflate search item
		getMenuInflater().inflate(R.menu.movie_menu, menu);
		//Hide additional search
		findViewById(R.id.lytMovieSearch).setVisibility(View.GONE);
	    // Get the SearchView and set the searchable configuration
	    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    // By this point setupActionBarSearch has inflated the menu into the menu saved by
	    // onCreateOptionsMenu and hidden the in-layout search, so the search item comes from that
	    // inflated menu.
	    searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
	    // Uses this activity's searchable configuration, which decides where submitted queries and
	    // suggestions come from.
	    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	    searchView.setImeOptions(33562627);
	    searchView.setSubmitButtonEnabled(true);
	    searchView.setIconified(false);
	    searchView.clearFocus();
	    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false lets the SearchView launch its default search; offline,
				// returning true swallows the submit, and clearSearchOnResume stays unset.
				if (Settings.getInstance(MovieActivity.this).hasNetworkConnection()) {
					clearSearchOnResume = true;
					return false;// do on default
				} else
					return true;//dont do default
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
	    // Add MovieAdd to the searchview
	    searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
	        @Override
	        public boolean onSuggestionSelect(int position) {
	            return false;
	        }
	        @Override
	        public boolean onSuggestionClick(int position) {
	        	searchView.setQuery("",false);
	        	// Reads the name and year of the clicked suggestion from the suggestions cursor,
	        	// using the standard suggest_text_1 and suggest_text_2 columns.
	        	Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
	            cursor.moveToPosition(position);
	            String movieName = cursor.getString(cursor.getColumnIndexOrThrow("suggest_text_1"));
	            String movieYear = cursor.getString(cursor.getColumnIndexOrThrow("suggest_text_2"));
	            
	            // The dialog is indeterminate and cancelable; movieAdded or onDestroy dismisses
	            // it.
	            progressDialog = ProgressDialog.show(MovieActivity.this, "", getResources().getString(R.string.movie_add_loading), true, true);
	            // Save Movie
	            MovieEntry movie = new MovieEntry();
	            movie.setName(movieName);
	            movie.setMovieYear(movieYear);
	            // This activity is passed as the MovieAddListener, which is how movieAdded is
	            // reached once the add completes.
	            MovieAddAccount movieAddAccount = new MovieAddAccount(MovieActivity.this, "Searchsuggestion", MovieActivity.this);
	            movieAddAccount.execute(movie);
	            
	            
	            // Returning true marks the click as handled, so the SearchView does not run its
	            // own suggestion action.
	            return true;
	        }
	    });
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	@Override
	protected void onResume() {
	   super.onResume();
	   // The flag is reset first, so the inputs are cleared only once per search.
	   if(clearSearchOnResume == true){
		   clearSearchOnResume = false;
		   txtSearch.setText("");
		   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			   searchViewClearText();
		   }
	   }
	}
	@SuppressLint("NewApi")
	private void searchViewClearText(){
		// searchView is null until setupActionBarSearch has run.
		if(searchView != null){
			searchView.setQuery("",false);
		}
	}
	//Execute function when the search button is clicked
	public void onSearchButtonClick(View view) {
		//Search forwards to activity
		Intent intent = new Intent(MovieActivity.this, MovieSearch.class);
		// Builds the same kind of ACTION_SEARCH intent that a SearchView submit produces, with the
		// trimmed text as SearchManager.QUERY.
		intent.setAction(Intent.ACTION_SEARCH); 
		intent.putExtra(SearchManager.QUERY, txtSearch.getText().toString().trim());
		MovieActivity.this.startActivity(intent);
		clearSearchOnResume = true;
    }
	public void onButtonBackClick(View view) {
		finishLevel();
	}

	private void finishLevel() {
		// Scaled to the level's rounds: with 5 rounds and 5 movies added the score is 1000; with 2
		// added it is 400.
		int newscore = levelScore * 1000 / levelDetails.rounds;
		// Only a better score is stored. A highscore of -1 marks a level never played, and in that
		// case perfectupdate is false when passed to LevelUpdateTask.
		if(newscore > levelDetails.highscore){
			boolean perfectupdate = true;
			if(levelDetails.highscore == -1)perfectupdate = false;
			levelDetails.highscore = newscore;
			// activeRoundStars changes only when the stars improve on the stored value.
			if(levelStars > levelDetails.stars){
				// Major round update
				app.activeRoundStars = levelStars;
			}
			levelDetails.stars = levelStars;
			new LevelActivity.LevelUpdateTask(this, levelDetails).execute(perfectupdate);
		}
		//Track Analytics
		Event mEvent = new Event();
		// The analytics event and tracker hits are sent whether or not the highscore improved.
		String[][] values = new String[][] {
			{"world", String.valueOf(levelDetails.world)},
			{"number", String.valueOf(levelDetails.number)},
			{"modeAddmovies", String.valueOf(levelDetails.modeAddmovies)},
			{"modeTime", String.valueOf(levelDetails.modeTime)},
			{"modeHardcore", String.valueOf(levelDetails.modeHardcore)},
			{"typeQuestion", String.valueOf(levelDetails.typeQuestion)},
			{"typeAnswer", String.valueOf(levelDetails.typeAnswer)},
			{"genre", String.valueOf(levelDetails.genre)},
			{"stars", String.valueOf(levelStars)},
			{"score", String.valueOf(newscore)}
		};
		mEvent.insert(this, Event.TYPE_LEVELSCORE, values, Event.ACCOUNT_NO);
		app.getTracker().send(new HitBuilders.EventBuilder()
				.setCategory("Level")
				.setAction("Level End Score")
				.setLabel(levelDetails.getUniqueName())
				.setValue(newscore)
				.build());
		app.getTracker().send(new HitBuilders.EventBuilder()
				.setCategory("Level")
				.setAction("Level End Stars")
				.setLabel(levelDetails.getUniqueName())
				.setValue(levelStars)
				.build());
		//Send return intent
    	Intent intent = new Intent();
    	// World and level number let the caller identify which level ended.
    	intent.putExtra("worldName", levelDetails.world);
    	intent.putExtra("levelNum", levelDetails.number);
    	setResult(RESULT_OK,intent);
    	finish();
	}
	
	public void movieCountChanged(int count){
		//onMovieCountChanged
		if(levelMode==true){
			// Example: with 0 deleted, a first count of 10 sets the baseline to 10; a count of 12
			// then gives progress 2; if the count then falls to 11, dif is 1, so the baseline
			// drops to 9 and progress stays at 2.
			count = count+movieCountDeleted;
			if(movieCountStart==-1){
				movieCountStart = count;
			}
			if(prevMovieCount>count){
				// Shift the start down so removed movies don't lower the progress
				int dif = prevMovieCount - count;
				movieCountStart = movieCountStart - dif;
				count = prevMovieCount - dif;
				prevMovieCount = count;
			}else{
				prevMovieCount = count;
			}
			// Example with 5 rounds and progress 2: countLeft is 3, so Back stays disabled and
			// shows the "add x" text with 3.
			int countLeft = levelDetails.rounds - (count - movieCountStart);
			levelScore = (count - movieCountStart);
			prgMovies.setProgress(count - movieCountStart);
			if(countLeft>1){
				btnBack.setEnabled(false);
				btnBack.setText(String.format(getResources().getString(R.string.movie_add_x), countLeft));
			}else if(countLeft==1){
				btnBack.setEnabled(false);
				btnBack.setText(getResources().getString(R.string.movie_add_one));
			}else{
				// Add Score
				levelStars = 3;
				// Show continue
				btnBack.setEnabled(true);
	    		btnBack.setText(getResources().getString(R.string.back));
			}
		}
	}
	
	/**
	 * Helper class that connects a ViewPager with a TabHost. Each tab gets
	 * an empty dummy view as content, while the pages are supplied as
	 * fragments. It listens to changes in tabs and pages and keeps the
	 * selected tab and the current page of the ViewPager in sync.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter
	        implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
	    private final Context mContext;
	    private final TabHost mTabHost;
	    private final ViewPager mViewPager;
	    /**
	     * Tabs are kept in the order they were added to the TabHost, so a tab's index is also its
	     * page position.
	     */
	    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

	    static final class TabInfo {
	        private final Class<?> clss;
	        private final Bundle args;

	        public TabInfo(String tag, Class<?> _class, Bundle _args) {
	            clss = _class;
	            args = _args;
	        }
	    }

	    /**
	     * Each tab gets a zero-size placeholder view, because the real content lives in the
	     * ViewPager's fragments.
	     */
	    static class DummyTabFactory implements TabHost.TabContentFactory {
	        private final Context mContext;

	        public DummyTabFactory(Context context) {
	            mContext = context;
	        }

	        @Override
	        public View createTabContent(String tag) {
	            View v = new View(mContext);
	            v.setMinimumWidth(0);
	            v.setMinimumHeight(0);
	            return v;
	        }
	    }

	    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
	        super(activity.getSupportFragmentManager());
	        mContext = activity;
	        mTabHost = tabHost;
	        mViewPager = pager;
	        // The adapter listens to both widgets, so a change in either one moves the other.
	        mTabHost.setOnTabChangedListener(this);
	        mViewPager.setAdapter(this);
	        mViewPager.setOnPageChangeListener(this);
	    }

	    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
	        tabSpec.setContent(new DummyTabFactory(mContext));
	        String tag = tabSpec.getTag();
	        TabInfo info = new TabInfo(tag, clss, args);
	        mTabs.add(info);
	        mTabHost.addTab(tabSpec);
	        // Tells the pager that the page count grew, so the new tab gets a page.
	        notifyDataSetChanged();
	    }

	    @Override
	    public int getCount() {
	        return mTabs.size();
	    }

	    @Override
	    public Fragment getItem(int position) {
	        TabInfo info = mTabs.get(position);
	        // A new fragment of the tab's class is built with that tab's arguments;
	        // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
	        return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	    }

	    @Override
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	    }

	    @Override
	    public void onPageSelected(int position) {
	        // Block descendant focus while switching the tab so the
	        // TabHost does not pull focus out of the ViewPager.
	        TabWidget widget = mTabHost.getTabWidget();
	        // The old focusability is saved so it can be put back once the tab has changed.
	        int oldFocusability = widget.getDescendantFocusability();
	        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	        mTabHost.setCurrentTab(position);
	        widget.setDescendantFocusability(oldFocusability);
	    }

	    @Override
	    public void onPageScrollStateChanged(int state) {
	    }

	    @Override
	    public void onTabChanged(String tabId) {
	        int position = mTabHost.getCurrentTab();
	        // The tab's index is used directly as the page position, which works because tabs and
	        // pages are added in the same order.
	        mViewPager.setCurrentItem(position);
	    }
	}
}
