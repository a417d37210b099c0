/*
 * Lists saved routes from the DatabaseHelper and lets the user delete, edit or add them. Tapping a
 * row opens a dialog: delete removes the route and reloads the list, and edit starts
 * RouteCreerenActivity with that route. The add menu item starts the same activity with no route
 * and waits for a result. The list is reloaded from the database in every onResume, so changes
 * made in the creation screen appear on return. When a creation started from here returns data,
 * the activity passes its load flag back to its own caller and closes. A banner ad loads unless
 * the ads preference is turned off.
 */
package sa.ixridex;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import sa.ixridex.db.DatabaseHelper;
import sa.ixridex.model.Route;

public class RouteOverviewActivity extends ActionBarActivity {
	
	/**
	 * Request code for the add-route screen; onActivityResult checks it to tell that result apart
	 * from others.
	 */
	public static int START_ROUTE_CREEREN = 60;
	private ListView listView;
	private RouteAdapter routeAdapter;
	DatabaseHelper db;
	private IxriDexApplication ixriDexApplication;
	private AdView adMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_overview);
		ixriDexApplication = (IxriDexApplication) getApplicationContext();
		getSupportActionBar().setTitle(getResources().getString(R.string.route_manager));
		listView = (ListView) findViewById(R.id.listViewRouteCreeren);
		adMain = (AdView) findViewById(R.id.adMain);
		
		db = new DatabaseHelper(getApplicationContext());
		// The first load happens here so the adapter exists before onResume calls updateAdapter,
		// which clears and refills it.
		routeAdapter = new RouteAdapter(this, db.getAllRoutes());
		listView.setAdapter(routeAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		
		// Ads are shown by default; only a stored false for Utils.HAS_ADS hides the banner.
		if(ixriDexApplication.getSharedpreferences().getBoolean(Utils.HAS_ADS, true)){
			AdRequest adRequest = new AdRequest.Builder().build();
			adMain.loadAd(adRequest);
		} else {
			adMain.setVisibility(View.GONE);
		}
	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		updateAdapter();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.route_overview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
			
		case R.id.action_add_route:
			Intent intent = new Intent(RouteOverviewActivity.this, RouteCreerenActivity.class);
			// false tells the creation screen to start with no route; the edit path sends true
			// plus the route.
			intent.putExtra(RouteCreerenActivity.HAS_ROUTE, false);
			startActivityForResult(intent, START_ROUTE_CREEREN);
			overridePendingTransition(R.anim.open_next, R.anim.close_main);
			break;
			
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//status route loaded
		if (requestCode == START_ROUTE_CREEREN && data != null) {
			Intent intent = new Intent();
			intent.putExtra(MainActivity.LOAD_CREATED_ROUTE , data.getBooleanExtra(MainActivity.LOAD_CREATED_ROUTE , false));
			// The result code reuses MainActivity.START_ROUTE_OVERVIEW, so the caller receives
			// that value rather than RESULT_OK.
			setResult(MainActivity.START_ROUTE_OVERVIEW, intent);
			overridePendingTransition(R.anim.open_main, R.anim.close_next);
			finish();
		}
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long rid) {
			showDeleteDialog(routeAdapter.getItem(position));
		}
	};
	
	/**
	 * The checks run in order and each match overwrites the previous one, so if the mode contains
	 * several values the walking label wins. With no match, the literal text mode is shown.
	 */
	private String convertMode(String mode){
		String converted = "mode";
		
		if (mode.contains(getResources().getString(R.string.mode_driving_value))){
			converted = getResources().getString(R.string.mode_driving);
		}
		if (mode.contains(getResources().getString(R.string.mode_bicycling_value))){
			converted = getResources().getString(R.string.mode_bicycling);
		}
		if (mode.contains(getResources().getString(R.string.mode_walking_value))){
			converted = getResources().getString(R.string.mode_walking);
		}
		return converted;
	}
	
	private void showDeleteDialog(final Route route){
		
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.route_click_title))
        .setMessage(getResources().getString(R.string.route_click_message))
        .setPositiveButton(getResources().getString(R.string.button_delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The list is reloaded right after deletion so the removed row disappears at once.
                db.deleteRoute(route, true);
                updateAdapter();
            }
        })
        .setNeutralButton(getResources().getString(R.string.button_edit), new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(RouteOverviewActivity.this, RouteCreerenActivity.class);
				intent.putExtra(RouteCreerenActivity.HAS_ROUTE, true);
				intent.putExtra(RouteCreerenActivity.ROUTE, route);
				// Started without a result, so after editing the user returns here and onResume
				// refreshes the list.
				startActivity(intent);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		})
        .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        })
        .show();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateAdapter(){
		routeAdapter.clear();
		List<Route> routes = db.getAllRoutes();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			routeAdapter.addAll(routes);	
		} else {
			for (Route route : routes) {
				routeAdapter.add(route);
			}
		}
		
		routeAdapter.notifyDataSetChanged();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}
	
	public class RouteAdapter extends ArrayAdapter<Route>{
		private Context context;

		public RouteAdapter(Context context, List<Route> items) {
			super(context, R.layout.route_overview_item, items);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// Rows are recycled: an existing convertView is reused and only its three text fields
			// are rewritten.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.route_overview_item, parent, false);
			}

			Route route = getItem(position);

			if (route != null) {
				TextView tvRouteName = (TextView) view.findViewById(R.id.tvRouteName);
				TextView tvRouteMode = (TextView) view.findViewById(R.id.tvRouteMode);
				TextView tvRouteDistance = (TextView) view.findViewById(R.id.tvRouteDistance);

				tvRouteName.setText(route.getName());
				tvRouteMode.setText(convertMode(route.getMode()));
				// The application object is passed because formatDistance casts its context to
				// IxriDexApplication. Passing an activity context would fail.
				tvRouteDistance.setText(Utils.formatDistance(ixriDexApplication, route.getDistance()));			}

			return view;
		}
	}

}
