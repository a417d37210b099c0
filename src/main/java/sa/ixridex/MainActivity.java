package sa.ixridex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eazegraph.lib.charts.ValueLineChart;
import org.eazegraph.lib.communication.IOnPointFocusedListener;
import org.eazegraph.lib.models.StandardValue;
import org.eazegraph.lib.models.ValueLinePoint;
import org.eazegraph.lib.models.ValueLineSeries;
import org.json.JSONException;
import org.json.JSONObject;

import sa.ixridex.adapter.LocatieAdapter;
import sa.ixridex.async.OnOpenWeatherMapComplete;
import sa.ixridex.async.OnRainfallDownloadComplete;
import sa.ixridex.async.OpenWeatherMapTask;
import sa.ixridex.async.RainfallDownloadTask;
import sa.ixridex.db.DatabaseHelper;
import sa.ixridex.model.Locatie;
import sa.ixridex.model.OWM;
import sa.ixridex.model.Route;
import sa.ixridex.view.LocatieListLayout;

public class MainActivity extends ActionBarActivity implements 
	OnRainfallDownloadComplete,
	OnOpenWeatherMapComplete,
	View.OnClickListener,
	ActionBar.OnNavigationListener {
	
	// extra identifiers for the code and the route selection for navigation actionbar
	public static int START_ROUTE_OVERVIEW = 59;
	public static int START_PREFERENCES = 58;
	public static String LOAD_CREATED_ROUTE = "load_created_route"; // identifier for newly created route.
	
	AdView adMain; // Google Ad
	
	private int m_newNavigationItem = 0; // navigation item to select when the activity resumes
	private int m_currentNavigationItem; // actionbar selection
	private SlidingUpPanelLayout slidingUpPanelLayout; // element to slide up bottom layer with rainfall graph
	
	private boolean loadCreatedRoute = false;
	private boolean paused = false;
	
	DatabaseHelper db; // GLOBAL: database handler
	NavigationListAdapter navigationListAdapter; // selection box at the top of the main screen
	ArrayList<String> userRouteList = new ArrayList<String>(); // routes for selector box
	
	private ArrayList<Locatie> locatieRainfall = new ArrayList<Locatie>(); 	// hold data per point for the graph
	private LocatieAdapter locatieAdapter; 									// to generate user route list
	private LocatieListLayout lvLocaties; 									// to generate user route list
	
	// Values that are used for the rainfall graph
	private ValueLineChart weatherChart; 				// rainfall chart
	private String SELECTED_ROUTE = "selected_route"; 	// bundle identifier
	private int TIME_SERIES = 13; 						// number of 5 minute steps in the rainfall graph
	private List<Float> expectedRainfall = 				// in mm
			new ArrayList<Float>();
	
	private RelativeLayout rlRainForcast;	// container for chart
	private boolean reverseRoute = false;	// the user route can be the reverse of the loaded route.
	
	ProgressBar pbLoading; 		// progress bar rainfall chart
	
	private TextView tvRoute, tvWind, tvTemp, tvMeer, 	// informational text(views)
		tvRain,	tvDistance,	tvEmpty;
	
	private LinearLayout llLocatieOrder;	// element to reverse user route list
	private ImageView ivLocatieOrder; 		// icon showing the direction of the route
	
	// Seek bar variables
	private int MIN_SPEED = 5; 				// minimum speed
	private SeekBar sbSpeed;
	private TextView showSpeed;
	
	private Boolean exit = false; // pressing back twice exits the application
	Handler handler = new Handler(); 

	private Route selectedRoute = null; // Route object that is used for the app to make calculations.
	private OWM currentOWM = null; 		// Object to hold the current information about temperature and wind.
	
	IxriDexApplication ixriDexApplication; // object to share local variables across the application.

        @Override
	protected void onCreate(Bundle savedInstanceState) {
                
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Initialise the global application variables
		ixriDexApplication = (IxriDexApplication) getApplicationContext();
		ixriDexApplication.init();
		
		// make sure right after install the UUID is send to create downloadcount.
		if(ixriDexApplication.getSharedpreferences().getInt(Utils.DOWNLOADER, -1) == -1) {
			initiate();
		}
		
		//Initialise all layout variables
        rlRainForcast = (RelativeLayout) findViewById(R.id.rlRainForcast);
		weatherChart = (ValueLineChart) findViewById(R.id.weatherChart);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		lvLocaties = (LocatieListLayout) findViewById(R.id.lvLocaties);
		tvRoute = (TextView) findViewById(R.id.tvRoute);
		tvWind = (TextView) findViewById(R.id.tvWind);
		tvTemp = (TextView) findViewById(R.id.tvTemp);
		tvMeer = (TextView) findViewById(R.id.tvMeer);
		tvRain = (TextView) findViewById(R.id.tvRain);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		llLocatieOrder = (LinearLayout) findViewById(R.id.llLocatieOrder);
		ivLocatieOrder = (ImageView) findViewById(R.id.ivLocatieOrder);
		tvWind.setOnClickListener(this);
		tvTemp.setOnClickListener(this);
		llLocatieOrder.setOnClickListener(this);
		adMain = (AdView) findViewById(R.id.adMain);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		
		// set the slide action class
		slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

		// configure the action bar
		getSupportActionBar( ).setDisplayHomeAsUpEnabled( false );
		getSupportActionBar( ).setDisplayShowTitleEnabled(false);
		getSupportActionBar( ).setDisplayUseLogoEnabled(true);			
		
		// Show ads unless they were switched off for this device
		if(ixriDexApplication.getSharedpreferences().getBoolean(Utils.HAS_ADS, true)) {
				
			// Create ad request
	        AdRequest adRequest = new AdRequest.Builder().build();
	        // Start loading the ad in the background.
	        adMain.loadAd(adRequest);
		} else {
			adMain.setVisibility(View.GONE);
		}
        

        // Send a screen view to Google Analytics.
		Tracker t = ((IxriDexApplication) getApplication()).getTracker(
		    IxriDexApplication.TrackerName.APP_TRACKER);
		t.setScreenName("MainActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// Add seekbar behind logo
		LayoutInflater inflator = getLayoutInflater();
		View v = inflator.inflate(R.layout.seekbar_in_actionbar, null);
		
		sbSpeed = (SeekBar) v.findViewById(android.R.id.progress);
		showSpeed = (TextView) v.findViewById(android.R.id.text1);
		
		showSpeed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
               
			    AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
			    fadeOut.setDuration(200);
			    AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			    fadeIn.setDuration(200);
				if(sbSpeed.getVisibility() == View.VISIBLE) {
				    sbSpeed.setVisibility(View.INVISIBLE);
				    sbSpeed.setAnimation(fadeOut);
				} else {
				    sbSpeed.setVisibility(View.VISIBLE);
				    sbSpeed.setAnimation(fadeIn);
				}
				
				
				
			}
		});
		
		// selectedRoute is still null here, so this gives the default of 20.
		sbSpeed.setProgress(getSpeedPreference());
		// The range is set after the progress; an earlier value is held within the old default
		// maximum.
		sbSpeed.setMax(55);
		sbSpeed.setOnSeekBarChangeListener(onSeekBarChangeListener);

		getSupportActionBar( ).setCustomView(v, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		// fill the route selection list
		this.setNavigationItems();

		// Add navigation at the top with selection box
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(navigationListAdapter,
				this);
		
		m_currentNavigationItem = this.getCurrentNavigationItem(this,
				userRouteList);
		
		// After a recreate the saved selection is restored; onResume later sets the selection
		// again.
		if (savedInstanceState != null) {
			getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt(SELECTED_ROUTE));
		}
		

		slidingUpPanelLayout.setPanelSlideListener(panelSlideListener);
		weatherChart.setOnPointFocusedListener(iOnPointFocusedListener);
		weatherChart.setShowStandardValues(true);
		
		// Initialise current expected rainfall list
		resetExpectedRainfall();
		
		// create adapter for the location list
		locatieAdapter = new LocatieAdapter(this, locatieRainfall, ixriDexApplication);
		lvLocaties.setList(locatieAdapter);
		
		// init fixed tabs with images
		this.initViewPager();
		
		// Download OpenWeatherMap data for the user location
		OpenWeatherMapTask openWeatherMapTask = new OpenWeatherMapTask(this,
				this, ixriDexApplication.getUserLocation());
		openWeatherMapTask.execute();
		
		// Display help window
		if(ixriDexApplication.getSharedpreferences().getBoolean(Utils.FIRST_LAUNCH, true)) {

			SharedPreferences.Editor editor = ixriDexApplication.getSharedpreferences().edit();
			editor.putBoolean(Utils.FIRST_LAUNCH, false);
			editor.commit();
			
			Intent intent = new Intent(this, HelpActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.open_next,
					R.anim.close_main);
		}
    
	}
	
	/**
	 * Save the selected navigation item in the bundle
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SELECTED_ROUTE, getSupportActionBar()
				.getSelectedNavigationIndex());
	}

	/**
	 * Init the viewpager with swipable tabs to view the different weather maps
	 */
	private void initViewPager() {
		
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new weatherMapPagerAdapter(getSupportFragmentManager()));
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        tabs.setIndicatorColorResource(R.color.darkgrey);
        tabs.setTextColorResource(R.color.orange);
	}
	
	/**
	 * onClick method for clicks on wind and temperature text fields as well as the rotation for left side route list
	 */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tvWind:
        	infoDialog(true,  getResources().getString(R.string.wind), getResources().getString(R.string.wind_default));
            break;

        case R.id.tvTemp:
        	infoDialog(false, getResources().getString(R.string.temperature), getResources().getString(R.string.temperature_default));
            break;
            
        case R.id.llLocatieOrder:
        	// The tag compare is by reference; it works because the same string literal is stored
        	// in the tag.
        	if(ivLocatieOrder.getTag() == "rotate") {
            	ivLocatieOrder.setImageResource(R.drawable.atob);
            	ivLocatieOrder.setTag("");
            	lvLocaties.clearList();
            	reverseRoute = false;
        		
        		// Speed is the seek bar progress plus MIN_SPEED, as in the listener.
        		locatieAdapter.updateLocatieList(locatieRainfall, sbSpeed.getProgress() + MIN_SPEED);
            	lvLocaties.setList(locatieAdapter);
            	this.updateGraph(true);
        	} else {
            	ivLocatieOrder.setImageResource(R.drawable.btoa);
            	reverseRoute = true;
            	ivLocatieOrder.setTag("rotate");
            	lvLocaties.clearList();
            	locatieAdapter.updateLocatieList(reverseLocatieList(locatieRainfall), sbSpeed.getProgress() + MIN_SPEED);
            	lvLocaties.setList(locatieAdapter);
            	this.updateGraph(true);
        	}
			
            break;
        }
        
    }
	


	/**
	 * Used to reverse the list for the route changes
	 * 
	 * @param locatieList
	 * @return
	 */
	private ArrayList<Locatie> reverseLocatieList(ArrayList<Locatie> locatieList) {
		
		ArrayList<Locatie> newList = new ArrayList<Locatie>();
		for(int i = 0; i < locatieList.size(); i++) {
			
			int listSize = locatieList.size() - 1;
			int reversePosition = listSize - i;
			// Walks the list from its end, so the last location of the route becomes the first of
			// the new list.
			Locatie endLocatie = locatieList.get(reversePosition);
			
			int distance = 0;
			if(i > 0) {
				// Adds up the gaps between successive locations counted back from the end. For i =
				// 0 the distance stays 0, so the new start point is at distance 0.
				for(int j = 0; j <= i; j++) {
					int k = 0;
					if (j > 0)
						k = j - 1;
					// For j = 0, k is also 0, so the first gap is zero and only the gaps from j =
					// 1 up to i count.
					int start_location = locatieList.get(listSize - k).getDistance();
					int end_location = locatieList.get(listSize - j).getDistance();
					
					// Cumulative distances fall when walked backwards, so start minus end is the
					// positive length of one stage. Example: distances 0, 4000, 9000 give reversed
					// distances 0, 5000, 9000.
					int stage_distance = start_location - end_location;
					distance = distance + stage_distance;
				}

				
			}
			
			// The rainfall data moves along with its location; only the index and the distance
			// from the new start change.
			Locatie newLocatie = new Locatie(i, endLocatie.getName(), endLocatie.getNeerslags(), distance);
			
			newList.add(newLocatie);
		}
		
		return newList;
	}
	
	/**
	 * Create a dialog box that explains either wind or temperature get bool wind if false then temperature otherwise wind
	 * 
	 * @param wind
	 * @param title
	 * @param message
	 */
    private void infoDialog(Boolean wind, String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if(currentOWM != null && wind == false)
			message = String.format(getResources().getString(R.string.wind_custom_wrap), currentOWM.getTemp(ixriDexApplication), currentOWM.getTempText());

        if(currentOWM != null && wind == true) {
    		View windmap = LayoutInflater.from(this).inflate(R.layout.wind_dialog, null);
    		ImageView ivWindDir = (ImageView) windmap.findViewById(R.id.ivWindDir);
            ImageView ivUserDir = (ImageView) windmap.findViewById(R.id.ivUserDir);

    		
            // The arrow is turned by the wind degree minus 180, so it points the way the wind
            // blows.
            RotateAnimation animRotateWindDir = new RotateAnimation(0, (float) (currentOWM.getDegree() - 180.0), RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animRotateWindDir.setDuration(1500);
            animRotateWindDir.setStartOffset(500);
            animRotateWindDir.setFillAfter(true);
            animRotateWindDir.setInterpolator(new DecelerateInterpolator());
            
            ivWindDir.startAnimation(animRotateWindDir);
        	message =  String.format(getResources().getString(R.string.temperature_custom_wrap), currentOWM.getWindDirection(), currentOWM.getSpeed());
        	if(selectedRoute != null)
        		Log.i("route", "hoi" + (reverseRoute ? selectedRoute.getBearingReverse() : selectedRoute.getBearing()));

    		if(selectedRoute != null) {
				title = determineWindText((float) currentOWM.getDegree(), (reverseRoute ? selectedRoute.getBearingReverse() : selectedRoute.getBearing()));
				ivUserDir.setVisibility(View.VISIBLE);
	            RotateAnimation animRotateUserDir = new RotateAnimation(0, (reverseRoute ? selectedRoute.getBearingReverse() : selectedRoute.getBearing()), RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	            animRotateUserDir.setDuration(1500);
	            animRotateUserDir.setInterpolator(new DecelerateInterpolator());
	            animRotateUserDir.setStartOffset(500);
	            animRotateUserDir.setFillAfter(true);
	            ivUserDir.startAnimation(animRotateUserDir);
    		}
        	builder.setView(windmap);
        }

		builder.setTitle(title); 
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.button_ok), null);
		builder.show();
    }

	/**
	 * Determine whether the wind is a tail, cross or head wind for the direction of travel
	 * 
	 * @param windDir
	 * @param userDir
	 * @return	
	 */
	private String determineWindText(float windDir, float userDir) {
		
		// Maps a negative bearing into 0..360 so it compares with the wind direction on the same
		// scale.
		if(userDir < 0) {
			userDir = 360 + userDir;
		}

		String text = getResources().getString(R.string.wind);

		float windInverse;
		// Wind direction is the direction the wind comes from; adding or removing 180 gives the
		// direction it blows towards, to compare with the travel direction.
		if(windDir > 180) {
			windInverse = windDir - 180;
		} else {
			windInverse = windDir + 180;
		}
		
		// An absolute difference near 0 or near 360 both mean the same direction, which is why
		// both ends of the range count as tailwind.
		float difference = Math.abs(windInverse-userDir);
		
		// Within 60 degrees either way is tailwind, 60 to 120 degrees either way is crosswind, and
		// the rest, 120 to 240, is headwind. Example: wind from 270 blows towards 90; travel at
		// 100 gives a difference of 10, so tailwind.
		if(difference < 60 || difference > 300) {

			text = getResources().getString(R.string.tailwind);
		} else if((difference >= 60 && difference < 120) || (difference >= 240 && difference < 300)) {
			
			text = getResources().getString(R.string.crosswind);
		} else {
			
			text = getResources().getString(R.string.headwind);
		}

		return text;
	}

	/**
	 * Triggers the selection from the action bar
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		
		if (itemPosition != m_currentNavigationItem) {
						
			// Initialise current expected rainfall list
			expectedRainfall.clear();
			// Fills the list with TIME_SERIES zeros so that updateGraph can add to each slot by
			// index.
			for (int i = 0; TIME_SERIES > i; i++) {
				expectedRainfall.add(i, 0f);
			}
			
			// only care for real routes here not the fixed elements
			if(itemPosition > 0 && itemPosition <= db.getAllRoutes().size() + 1 && db.getAllRoutes().size() > 0) {
	
				int pos = itemPosition - 1;
				// After a newly created route is loaded, the selection index was raised by one in
				// onResume, so one is taken off here to reach the right route. The flag is cleared
				// after one use.
				if(loadCreatedRoute) {
					pos--;
					loadCreatedRoute = false;
				}
				selectedRoute = db.getAllRoutes().get(pos);
				sbSpeed.setProgress(getSpeedPreference());
				tvRoute.setText(selectedRoute.getName() + " " + Utils.formatDistance(ixriDexApplication, selectedRoute.getDistance()));
				locatieRainfall.clear();
				m_newNavigationItem = itemPosition;
	
				locatieRainfall = db.getAllLocatiesByRoute(selectedRoute);
				// The route and its locations are read before closeDB; later reads go through db
				// again.
				db.closeDB();
				// Reset before the downloads start, so that onTaskCompleted counts only results
				// for this route.
				locationsCompleted = 0;
				for (Locatie locatie : locatieRainfall) {
	
					RainfallDownloadTask rainfallDownloadTask = new RainfallDownloadTask(this, locatie);
					rainfallDownloadTask.execute();
				}
				
	            tvWind.setTextColor(getResources().getColor(R.color.bluetrans));
	            tvTemp.setTextColor(getResources().getColor(R.color.orangetrans));
	            // Cleared so the dialogs show default texts until the weather for the new route
	            // midpoint has arrived.
	            currentOWM = null;
	            OpenWeatherMapTask openWeatherMapTask = new OpenWeatherMapTask(this, this, selectedRoute.getMidPoint());
	            openWeatherMapTask.execute();
				pbLoading.setVisibility(View.VISIBLE);
				
			} else if(itemPosition == userRouteList.size() - 1 ){ // last element is for route management
				
				Intent intent = new Intent(this, RouteOverviewActivity.class);
				startActivityForResult(intent, START_ROUTE_OVERVIEW);
				this.overridePendingTransition(R.anim.open_next,
						R.anim.close_main);
		
			}
		}
			
		return true;
	}
	
	/**
	 * Listener that get seekbar progress and update LocatieList, graph and store results in shared preference
	 */
	SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {		
		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	
			// The seek bar starts at 0, so MIN_SPEED is added. With a maximum of 55 this gives 5
			// to 60.
			int kmhValue = progress+MIN_SPEED;

			showSpeed.setText(Utils.getDisplayValueMenuSeekbar(MainActivity.this.getApplicationContext(), kmhValue));
			lvLocaties.clearList();
			locatieAdapter.updateLocatieList(reverseRoute ? reverseLocatieList(locatieRainfall) : locatieRainfall, kmhValue);
			lvLocaties.setList(locatieAdapter);
			updateGraph(false);
			// The raw progress value is stored, without MIN_SPEED, per route mode.
			// getSpeedPreference gives it back to setProgress.
			saveSpeedPreference();
		}
		public void onStartTrackingTouch(SeekBar seekBar) {
			// While the user drags, the pending auto-hide is cancelled; it is scheduled again 3
			// seconds after release.
			handler.removeCallbacks(hideSeekBar);
		}
		public void onStopTrackingTouch(SeekBar seekBar) {
			handler.postDelayed(hideSeekBar, 3000);
		}
	};

	/**
	 * Runnable that fades out and hides the speed seekbar
	 */
	final Runnable hideSeekBar = new Runnable() {
		public void run() {
			  AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
			    fadeOut.setDuration(200);

		    sbSpeed.setVisibility(View.INVISIBLE);
			sbSpeed.setAnimation(fadeOut);
		}
	};
	
	/**
	 * Listener that checks if up panel is opened / closed and show different layout with title logo or textview
	 */
	SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
		
		public void onPanelSlide(View panel, float slideOffset) {}
		
		@Override
		public void onPanelCollapsed(View panel) {
			MainActivity.this.tvMeer.setText(getResources().getString(R.string.more_collapsed));
			MainActivity.this.getSupportActionBar( ).setDisplayShowCustomEnabled(true);
			MainActivity.this.supportInvalidateOptionsMenu();

		}
		
		@Override
		public void onPanelExpanded(View panel) {
			MainActivity.this.tvMeer.setText(getResources().getString(R.string.more_expanded));	
			MainActivity.this.getSupportActionBar( ).setDisplayShowCustomEnabled(false);
			supportInvalidateOptionsMenu();
		}
		
		@Override
		public void onPanelAnchored(View panel) {}
		
		@Override
		public void onPanelHidden(View panel) {}
	};
	
	/**
	 * Listener on graph of rainfall data
	 */
	IOnPointFocusedListener iOnPointFocusedListener = new IOnPointFocusedListener() {

		@Override
		public void onPointFocused(int focusedIndex) {
	
			lvLocaties.clearList();
			
			if(reverseRoute == false) {
				locatieAdapter.updateLocatieList(locatieRainfall,sbSpeed.getProgress() + MIN_SPEED, focusedIndex);
			} else {
				locatieAdapter.updateLocatieList(reverseLocatieList(locatieRainfall),sbSpeed.getProgress() + MIN_SPEED , focusedIndex);
			}
			lvLocaties.setList(locatieAdapter);			
		}
	};
	
	/**
	 * Sum the expected rainfall of all locations on the route and redraw the graph
	 * 
	 * @param animate
	 */
	private void updateGraph(boolean animate) {
	
		// Each redraw sums again from zero; without this reset, values would pile up over repeated
		// updates.
		resetExpectedRainfall();
	
		// When the route is reversed, the distances are worked out again from the new start, so
		// arrival times match the direction of travel.
		for(Locatie locatie : (reverseRoute == false ? locatieRainfall : reverseLocatieList(locatieRainfall))) { // for each location
	
			for(int count = 0; count < TIME_SERIES; count++) { 	// for number of expected values
	
				float distance = locatie.getDistance(); 
				// calculate the time to arrive at this location and return its corresponding rainfall
				int timedValue = (int) Utils.round((distance / (int) ((sbSpeed.getProgress() + MIN_SPEED)/3.6)) / 300, 0) + count;
				
				// Slots past 24 are skipped, so the forecast per location is read at indexes 0 to
				// 24 only. A location without a forecast adds nothing to the sum.
				if(timedValue <=24 && locatie.getNeerslags() != null) {
					float newRainValue = expectedRainfall.get(count) + locatie.getNeerslags().get(timedValue).getMm(); 
					expectedRainfall.set(count, newRainValue);
				}
			}
		}
		
		weatherChart.clearChart();
		
		// Add the expected rainfall series to this graph
		ValueLineSeries series = new ValueLineSeries();
		
		series.setColor(getResources().getColor(R.color.blue));
		int j = 0;
		for (Float f : expectedRainfall) {

			String label;

			if( j == 0 ) {
				label = getResources().getString(R.string.now);				
			} else {
				// Each point is one 5-minute step, so label j reads j*5 minutes.
				label = (j * 5) + getResources().getString(R.string.min);
			}
			series.addPoint(new ValueLinePoint(label, Utils.round(f,2)));
			j++;
		}
		weatherChart.addSeries(series);
		addStandardValues(); // also add some standard values in the background
		
		if(animate)
			weatherChart.startAnimation(); 				
	}
		
	private void resetExpectedRainfall() {
		
		// Initialise current expected rainfall list
		expectedRainfall.clear();
		for (int i = 0; TIME_SERIES > i; i++) {
			expectedRainfall.add(i, 0f);
		}
	}
	
	/**
	 * Add some background values to the graph to show 
	 */
	private void addStandardValues() {
		
		StandardValue s = new StandardValue(getResources().getColor(R.color.lightgrey), 1, 0.5f);
		StandardValue m = new StandardValue(getResources().getColor(R.color.grey), 4, 1f);
		StandardValue l = new StandardValue(getResources().getColor(R.color.darkgrey), 10, 1.5f);
        weatherChart.addStandardValue(s);
        weatherChart.addStandardValue(m);
        weatherChart.addStandardValue(l);
	}
	
	@Override
	public void onTaskCompleted(OWM owm) {
		
        tvWind.setText(owm.getWindDirection() + " " + owm.getSpeed());
        tvWind.setTextColor(getResources().getColor(R.color.blue));
        tvTemp.setTextColor(getResources().getColor(R.color.orange));
        tvTemp.setText(owm.getTemp(ixriDexApplication));
        currentOWM = owm;
	}

	
	private int locationsCompleted			= 0;
	@Override
	public void onTaskCompleted(Locatie locatie) {

		if(locatie != null && locatie.getNeerslags() != null) {
			int i = 0;
			for(Locatie loc : locatieRainfall) {
				// Matched by reference: only the exact object handed to the download task is
				// replaced.
				if(loc == locatie) {
					locatieRainfall.set(i, locatie);
					// The graph is redrawn after each location's forecast so it grows as the
					// results come in.
					updateGraph(true); // need to update after each forecast of an element is complete
					break;
				}
				i++;
			}
		}
		
		// Results of an earlier selection's downloads are not counted.
		if(locatieRainfall.contains(locatie))
			locationsCompleted++;	
		// Loading ends with the last result. The 5 passed on is a fixed focus index.
		if(locationsCompleted == locatieRainfall.size()) {
			pbLoading.setVisibility(View.INVISIBLE);
			lvLocaties.clearList();
			if(reverseRoute == false) {
				locatieAdapter.updateLocatieList(locatieRainfall,sbSpeed.getProgress() + MIN_SPEED, 5);
			} else {
				locatieAdapter.updateLocatieList(reverseLocatieList(locatieRainfall),sbSpeed.getProgress() + MIN_SPEED, 5);
			}
			lvLocaties.setList(locatieAdapter);
		}
	}
	
	/**
	 * Get the current item of the selected action bar with all elements on the drop down menu.
	 * 
	 * @param p_activity
	 * @param p_titles
	 * @return
	 */
	private int getCurrentNavigationItem(Activity p_activity,
			ArrayList<String> p_titles) {
		
		String title = p_activity.getTitle().toString();
		int count = 0;
		int position = 0;
		// Returns 0, the header, when no entry matches the activity title.
		for (String str : p_titles) {
			if (str.equals(title)) {
				position = count;
				break;
			}
			count++;
		}
		return position;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == START_ROUTE_OVERVIEW) {
			this.setNavigationItems();
			if (data != null) {
				// Switch to the newly created route if requested
				loadCreatedRoute = data.getBooleanExtra(LOAD_CREATED_ROUTE,
						false);
				if (loadCreatedRoute) {
					// select the created route, the last route before the fixed elements of the list
					m_newNavigationItem = getSupportActionBar().getNavigationItemCount() - 2 ; 
				}
			}
		}
		if (requestCode == START_PREFERENCES) {
			// For preferences
		}
	}
	
	/**
	 * Get different route elements from the database and ad the list to the actionbar.
	 */
	private void setNavigationItems() {
		userRouteList.clear();

		// The helper is made on the first call and kept; onDestroy closes it.
		if (db == null)
			db = new DatabaseHelper(this);
		// The list layout is a header, then the routes, then two fixed entries. The adapter and
		// selection indexes depend on this order.
		userRouteList.add(getResources().getString(R.string.my_routes));
		for (Route route : db.getAllRoutes()) {
			userRouteList.add(route.getName());
		}
		
		userRouteList.add(getResources().getString(R.string.route_management));
		userRouteList.add(getResources().getString(R.string.route_manager));
		
		navigationListAdapter = new NavigationListAdapter(this, userRouteList);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		MenuItem refresh = menu.findItem(R.id.action_refresh);
		if(this.slidingUpPanelLayout.isPanelExpanded()) {
			refresh.setVisible(true);
		} else {
			refresh.setVisible(false);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem p_item) {

		boolean result;
		switch (p_item.getItemId()) {

		case android.R.id.home: // on back button event
			finish();
			result = true;
			break;
		case R.id.action_refresh:
			
			/** Refresh map view in fragments */
			initViewPager();
			result = true;
			break;
		case R.id.action_settings: // Start enter settings activity.

			Intent intent = new Intent();
			intent.setClass(this, SetPreferenceActivity.class);
			startActivityForResult(intent, START_PREFERENCES);
			result = true;
			break;
		case R.id.action_help: {

			Intent helpintent = new Intent();
			helpintent.setClass(this, HelpActivity.class);
			this.startActivity(helpintent);
			result = true;
			break;

		}
		case R.id.action_share:
			
			Uri uri = writeTofile();
			if (uri != null) { // nothing is shared when the image could not be written
			    Intent share = new Intent(Intent.ACTION_SEND);
			    share.putExtra(Intent.EXTRA_STREAM, uri);
			    share.setType("image/png");
			    startActivity(Intent.createChooser(share, getResources().getString(R.string.action_share)));
			}
		    result = true;
			break;
		default:
			result = super.onOptionsItemSelected(p_item);
			break;
		}
		return result;
	}

	/**
	 * Write current bitmap to file on android storage
	 * 
	 * @return Uri of drawable rendering, or null when it could not be written.
	 */
	private Uri writeTofile() {

	    Bitmap returnedBitmap = Bitmap.createBitmap(rlRainForcast.getWidth(), rlRainForcast.getHeight(),Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(returnedBitmap);
	    Drawable bgDrawable = rlRainForcast.getBackground();
	    if (bgDrawable!=null) 
	        bgDrawable.draw(canvas);
	    else 
	    	canvas.drawColor(Color.WHITE);
	    // The background is drawn first, so the exported image is not transparent where the layout
	    // has none.
	    rlRainForcast.draw(canvas);
	    
		String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		File ixriDexDir = new File(extStorageDirectory + "/IxriDex/");
		ixriDexDir.mkdirs();
		
		// The time in milliseconds makes each file name unique, so the delete below rarely has a
		// file to remove.
		String filename = "IxriDex_" + System.currentTimeMillis() + ".png";
		File file = new File(ixriDexDir, filename);
		if(file.exists ()) file.delete (); 
	    
		OutputStream outStream = null;
		try {
		    outStream = new FileOutputStream(file);
		    returnedBitmap.compress(Bitmap.CompressFormat.PNG, 80, outStream);
		    outStream.flush();
		    outStream.close();

		} catch(Exception e){
		    e.printStackTrace();
		    try {
		    	if (outStream != null) outStream.close();
		    } catch (Exception closing) {
		    	closing.printStackTrace();
		    }
		    return null;
		}
		
		return (Uri.fromFile(file));
	}

	@Override
	protected void onResume() {

		super.onResume();
	
		// refresh user route list
		this.setNavigationItems();
		getSupportActionBar().setListNavigationCallbacks(navigationListAdapter,	this);

		if (db.getRouteCount() > 0) { // do we have routes in list to show in drop down
			rlRainForcast.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.INVISIBLE);
			
			// Keeps the stored selection within the route positions, 1 to the route count.
			if(db.getRouteCount() < m_newNavigationItem) {
				m_newNavigationItem = db.getRouteCount();
			}
			
			// Neither a new route nor a resume after a pause, so the first route is selected.
			if(loadCreatedRoute == false && paused == false) {
				// select second element in list (first route and not top route)
				m_newNavigationItem = 1;
				// The value is already false here, so this has no effect.
				paused = false; // reset pause if necessary
			} 
			
			if(loadCreatedRoute) {
				m_newNavigationItem++;
			}
			
		} else {
			rlRainForcast.setVisibility(View.INVISIBLE);
			tvEmpty.setVisibility(View.VISIBLE);
			m_newNavigationItem = 0;
		}
		getSupportActionBar().setSelectedNavigationItem(m_newNavigationItem);

		updateFixedTextFields();
	}
	
	@Override
	protected void onPause() {

		super.onPause();
		paused = true;
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		db.closeDB();
	}

	/**
	 * Main class to update text based on radiobutton settings selected
	 */
	private void updateFixedTextFields() {

		String speed = ixriDexApplication.getSharedpreferences().getString(getResources().getString(R.string.settings_key_speed), "1");
		// Both checks run, so a value holding "2" wins over one holding "1".
		if(speed.contains("1")) {

			this.tvDistance.setText(getResources().getString(R.string.km));
		} 
		if(speed.contains("2")) {

			this.tvDistance.setText(getResources().getString(R.string.mi));
		}
	}
	
	/**
	 * Override back button, initially expand the panel when expanded otherwise close app
	 */
	public void onBackPressed() {

		if(slidingUpPanelLayout.isPanelExpanded()) {
			
			slidingUpPanelLayout.collapsePanel();
		} else {

			// A second back press within 3 seconds of the first closes the app; after that the
			// flag resets.
			if (exit) {
				this.finish(); // finish activity
			} else {

				Toast.makeText(this, getResources().getString(R.string.exit),	Toast.LENGTH_SHORT).show();
				exit = true;
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						exit = false;
					}
				}, 3 * 1000);
			}
		}
	}
	
	/**
	 * Pager adapter showing the country specific weather maps within fragments
	 */
	public class weatherMapPagerAdapter extends FragmentPagerAdapter {
		
		/**
		 * Read once when the adapter is made; after a country change, initViewPager has to make a
		 * new adapter.
		 */
		String country = ixriDexApplication.getSharedpreferences().getString(getResources().getString(R.string.settings_key_country), getResources().getString(R.string.select_country_empty));

		private final String[]  TITLES 	= Utils.getCountrySpecificWeatherMapTitles(country);
		private final String[]  URLS	= Utils.getCountrySpecificWeatherMapUrls(country);
		
	    public weatherMapPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        return TITLES[position];
	    }
	 
		@Override
		public int getCount() {
			return TITLES.length;
		}
	 
		@Override
		public Fragment getItem(int position) {			
			// Each page has its own map URL, found by position in the same country list as TITLES.
			return WeerkaartFragment.newInstance(position, URLS[position]);
		}
	}

	/**
	 * Adapter for the route selection list in the action bar, with header items and route items
	 */
	private final class NavigationListAdapter extends BaseAdapter implements
			SpinnerAdapter {
		private LayoutInflater m_layoutInflater;
		private ArrayList<String> routes;

		public NavigationListAdapter(Context p_context,
				ArrayList<String> routes) {
			m_layoutInflater = LayoutInflater.from(p_context);

			this.routes = routes;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			return routes.size();
		}

		@Override
		public Object getItem(int p_position) {
			return p_position;
		}

		@Override
		public long getItemId(int p_position) {
			return p_position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = m_layoutInflater.inflate(
						R.layout.navigation_list_item, parent, false);
			}

			TextView tv_title = (TextView) view.findViewById(R.id.title);

			// The closed spinner always shows the same title, whatever is selected.
			tv_title.setText(getResources().getString(R.string.routes));

			return view;
		}

		@Override
		public boolean isEnabled(int position) {
			// The first entry and the second to last one are headers and cannot be picked.
			return !(position == 0 || position == routes.size() - 2);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {

			View layout = getLayoutInflater().inflate(
					R.layout.navigation_list_dropdown_item, parent, false);

			TextView tvHeader = (TextView) layout.findViewById(R.id.header);
			tvHeader.setText(routes.get(position));
			
			TextView tvRoute = (TextView) layout.findViewById(R.id.route);
			tvRoute.setText(routes.get(position));
			
			int count = 0;
			// Header rows show only the header text, in larger type; route rows show only the
			// route name.
			if (position == 0 || position == routes.size() - 2) { // for header
				tvRoute.setVisibility(View.GONE);
				tvHeader.setTextSize(20);
				count++;
				if (count != 0 && count == routes.size() - 2) {

				}
			} else { // For rest of items with route name
				tvHeader.setVisibility(View.GONE);
			}
			
			return layout;
		}
	}


	/**
	 * Register this device with the download counter; early downloaders get the app without ads.
	 */
	public void initiate() {

		StringRequest sr = new StringRequest(Request.Method.POST,
				Utils.API_URL + Utils.API_ADDME,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						
						Boolean error = true;

						try {

							JSONObject jObj = new JSONObject(response);
							int downloader = jObj.getInt("downloader");
							error = jObj.getBoolean("error");
							
							if (!error) {
								
								// get shared prefs and edit
								SharedPreferences.Editor editor = ixriDexApplication.getSharedpreferences().edit();
								
								// Downloaders numbered below 10001 are shown a message and the ads
								// flag is turned off; this takes effect from the next start, in
								// onCreate.
								if(downloader < 10001) {
									
									displayMessage(String.format(getResources().getString(R.string.congratulate_downloader), downloader));
									editor.putBoolean(Utils.HAS_ADS, false);
								} else {
									editor.putBoolean(Utils.HAS_ADS, true);
								}
								
								editor.putInt(Utils.DOWNLOADER, downloader);
								editor.commit();
							}
							

						} catch (JSONException e) {
							e.printStackTrace();
						}					

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						VolleyLog.e("Error: ", error.getMessage());
					}
				}) {

			@Override
			protected Map<String, String> getParams() {

				// Posting parameters to the counter url

				Map<String, String> params = new HashMap<String, String>();
				params.put("deviceId", Utils.getUuid(MainActivity.this));
				params.put("superSecretKey", MainActivity.this.getResources().getString(R.string.ixridex));
				
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				// Needs a UUID of at least 12 characters, or substring throws.
				params.put("IxriDex", Utils.getUuid(MainActivity.this).substring(3, 12));

				return params;
			}
		};

		/* Add the request to the RequestQueue. */
		IxriDexApplication.getInstance().addToRequestQueue(sr);
	}

	/**
	 * Return the value of the given key in a JSON string, or null when it can't be parsed
	 */
	public String trimMessage(String json, String key) {

		String trimmedString = null;
		try {

			JSONObject obj = new JSONObject(json);
			trimmedString = obj.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return trimmedString;
	}
  
	/**
	 * Show toast with network results
	 * 
	 * @param toastString
	 */
	public void displayMessage(String toastString) {
		Toast.makeText(this, toastString, Toast.LENGTH_LONG).show();
	}
	
	private void saveSpeedPreference() {

		if (selectedRoute != null) {
			SharedPreferences.Editor editor = ixriDexApplication.getSharedpreferences().edit();
			editor.putInt(selectedRoute.getMode(), sbSpeed.getProgress());
			editor.commit();
		}
	}
	
	private int getSpeedPreference() {

		// Used as the progress value, so the default of 20 means 25 km/h.
		int result = 20;
		if (selectedRoute != null) {
			SharedPreferences pref = ixriDexApplication.getSharedpreferences();
		    result = pref.getInt(selectedRoute.getMode(), 20);
		}
		return result;
	}
}
