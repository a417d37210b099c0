/*
 * Stores routes and their locations in an on-device SQLite database and maps rows to and from
 * Locatie and Route objects. Locations and routes live in separate tables, joined through a link
 * table that holds one row per route–location pair. createLocatie writes the location row and then
 * its link row, so the route should exist first, usually from createRoute. Reading locations for a
 * route joins all three tables on the route name. deleteRoute reads the linked locations before it
 * removes the link rows. Every coordinate is scaled by the same factor on write and divided back
 * on read.
 */
package sa.ixridex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import sa.ixridex.model.Locatie;
import sa.ixridex.model.Route;

/**
 * All reads and writes use the database handle cached by SQLiteOpenHelper, so each method calls
 * getReadableDatabase or getWritableDatabase itself rather than keeping its own connection.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG = "DatabaseHelper";

    // Coordinates are stored in millionths of a degree
    private static final int LOCATION_MULTIPLIER = 1000000;
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "routeManager";

    // Table Names
    private static final String TABLE_ROUTE = "routes";
    private static final String TABLE_LOCATION = "locations";
    /**
     * Link table: each row pairs one route id with one location id, so locations and routes are
     * tied only through this table.
     */
    private static final String TABLE_LOCATION_ROUTE = "locations_route";

    // Common column names
    private static final String KEY_ID = "id";

    // Locations table column names
    private static final String KEY_LOCATION_NAME = "l_name";
    /**
     * Ordinal of the location along its route; it is stored as given and is not used to sort any
     * query below.
     */
    private static final String KEY_LOCATION_POSITION_ON_ROUTE = "position";
    private static final String KEY_LOCATION_LATITUDE = "latitude";
    private static final String KEY_LOCATION_LONGITUDE = "longitude";
    private static final String KEY_LOCATION_DISTANCE = "l_distance";

    // Routes table column names
    private static final String KEY_ROUTE_NAME = "r_name";
    private static final String KEY_ROUTE_DISTANCE = "r_distance";
    private static final String KEY_ROUTE_MODE = "mode";
    private static final String KEY_ROUTE_BEARING = "bearing";
    private static final String KEY_ROUTE_MIDPOINT_LATITUDE = "r_midpoint_latitude";
    private static final String KEY_ROUTE_MIDPOINT_LONGITUDE = "r_midpoint_longitude";

    // Location_Route table column names
    private static final String KEY_ROUTE_ID = "route_id";
    private static final String KEY_LOCATION_ID = "location_id";

    // Table Create Statements
    private static final String CREATE_TABLE_LOCATION = "CREATE TABLE " + TABLE_LOCATION
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_LOCATION_POSITION_ON_ROUTE + " INTEGER,"
            + KEY_LOCATION_NAME + " TEXT," + KEY_LOCATION_LATITUDE + " INTEGER,"
            + KEY_LOCATION_LONGITUDE + " INTEGER," + KEY_LOCATION_DISTANCE + " INTEGER" + ")";

    // Table Create Statements
    private static final String CREATE_TABLE_ROUTE = "CREATE TABLE " + TABLE_ROUTE
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ROUTE_NAME + " TEXT,"
            + KEY_ROUTE_DISTANCE + " INTEGER," + KEY_ROUTE_MODE + " TEXT,"
            + KEY_ROUTE_BEARING + " REAL," + KEY_ROUTE_MIDPOINT_LATITUDE + " INTEGER,"
            + KEY_ROUTE_MIDPOINT_LONGITUDE + " INTEGER" + ")";

    /**
     * The route_id and location_id columns have no foreign-key constraints, so deleting a route or
     * location does not remove its link rows automatically.
     */
    private static final String CREATE_TABLE_ROUTE_LOCATIONS = "CREATE TABLE " + TABLE_LOCATION_ROUTE
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ROUTE_ID + " INTEGER,"
            + KEY_LOCATION_ID + " INTEGER" + ")";

    // Constructor
    public DatabaseHelper(Context context) {
        // No cursor factory is passed. A higher DATABASE_VERSION than the one on disk makes
        // SQLiteOpenHelper call onUpgrade on the next open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, the first time the database file is opened, and creates all three tables.
        db.execSQL(CREATE_TABLE_LOCATION);
        db.execSQL(CREATE_TABLE_ROUTE);
        db.execSQL(CREATE_TABLE_ROUTE_LOCATIONS);
    }

    /**
     * Drops all three tables and rebuilds them empty, so every stored route and location is lost
     * on a version bump.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION_ROUTE);

        // create new tables
        onCreate(db);
    }

    /******************************************** Location methods *************************************************/

    /**
     * CREATE
     * creating a Location
     */
    public long createLocatie(Locatie locatie, long route_id) {
        // Returns the new row id of the location. The location is linked to route_id in the same
        // call.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_LOCATION_NAME, locatie.getName());
        values.put(KEY_LOCATION_POSITION_ON_ROUTE, locatie.getPositionOnRoute());
        // Example: a latitude of 52.5 is stored as 52500000 and comes back as 52500000.0 / 1000000
        // = 52.5 on read.
        values.put(KEY_LOCATION_LATITUDE, locatie.getLatLng().latitude * LOCATION_MULTIPLIER);
        values.put(KEY_LOCATION_LONGITUDE, locatie.getLatLng().longitude * LOCATION_MULTIPLIER);
        values.put(KEY_LOCATION_DISTANCE, locatie.getDistance());

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        long location_id = db.insert(TABLE_LOCATION, null, values);

        // The link row is written separately from the location insert, not in a transaction with
        // it.
        createLocatieRoute(location_id, route_id);

        return location_id;
    }

    /**
     * READ
     * get single location
     */
    public Locatie getLocatie(long locatie_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The id is a long, so putting it straight into the SQL text cannot change the query's
        // shape.
        String selectQuery = "SELECT  * FROM " + TABLE_LOCATION + " WHERE "
                + KEY_ID + " = " + locatie_id;

        Log.e(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        // Expects a row with this id to exist. Each value is read from the first row of the
        // cursor.
        if (c != null)
            c.moveToFirst();

        int id = c.getInt(c.getColumnIndex(KEY_ID));
        String name = c.getString(c.getColumnIndex(KEY_LOCATION_NAME));
        int positionOnRoute = c.getInt(c.getColumnIndex(KEY_LOCATION_POSITION_ON_ROUTE));
        // Dividing the stored scaled integers by LOCATION_MULTIPLIER restores degrees. getDouble
        // keeps the fractional part of the division.
        LatLng latLng = new LatLng(c.getDouble(c.getColumnIndex(KEY_LOCATION_LATITUDE)) / LOCATION_MULTIPLIER,
                c.getDouble(c.getColumnIndex(KEY_LOCATION_LONGITUDE)) / LOCATION_MULTIPLIER);
        int distance = c.getInt(c.getColumnIndex(KEY_LOCATION_DISTANCE));

        Locatie locatie = new Locatie(id, positionOnRoute, name, latLng, distance);
        c.close();

        return locatie;
    }

    /**
     * READ
     * get all locaties
     */
    public List<Locatie> getAllLocaties() {
        List<Locatie> locaties = new ArrayList<>();
        // Returns every location across all routes, in whatever order SQLite yields. An empty
        // table gives an empty list, because moveToFirst returns false.
        String selectQuery = "SELECT  * FROM " + TABLE_LOCATION;

        Log.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex(KEY_ID));
                String name = c.getString(c.getColumnIndex(KEY_LOCATION_NAME));
                int positionOnRoute = c.getInt(c.getColumnIndex(KEY_LOCATION_POSITION_ON_ROUTE));
                LatLng latLng = new LatLng(c.getDouble(c.getColumnIndex(KEY_LOCATION_LATITUDE)) / LOCATION_MULTIPLIER,
                        c.getDouble(c.getColumnIndex(KEY_LOCATION_LONGITUDE)) / LOCATION_MULTIPLIER);
                int distance = c.getInt(c.getColumnIndex(KEY_LOCATION_DISTANCE));

                Locatie locatie = new Locatie(id, positionOnRoute, name, latLng, distance);

                locaties.add(locatie);
            } while (c.moveToNext());
        }
        c.close();

        return locaties;
    }

    /**
     * read all location in route *
     */
    public ArrayList<Locatie> getAllLocatiesByRoute(Route route) {
        ArrayList<Locatie> locaties = new ArrayList<Locatie>();
        // Joins location, route and link rows and filters by route name, not route id. If two
        // routes share a name, their locations are merged into one list.
        String selectQuery = "SELECT  * FROM " + TABLE_LOCATION + " l, " + TABLE_ROUTE + " r, "
                + TABLE_LOCATION_ROUTE + " rl WHERE r." + KEY_ROUTE_NAME + " = ?"
                + " AND r." + KEY_ID + " = " + "rl." + KEY_ROUTE_ID + " AND l." + KEY_ID
                + " = " + "rl." + KEY_LOCATION_ID;

        SQLiteDatabase db = this.getReadableDatabase();
        // The name is bound as a parameter. String.valueOf turns a null name into the text "null".
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(route.getName())});

        if (c.moveToFirst()) {
            do {
                // With SELECT * over three tables there are three columns called id, so the
                // location id is read from rl.location_id, which the join makes equal to l.id.
                int id = c.getInt(c.getColumnIndex(KEY_LOCATION_ID));
                String name = c.getString(c.getColumnIndex(KEY_LOCATION_NAME));
                int positionOnRoute = c.getInt(c.getColumnIndex(KEY_LOCATION_POSITION_ON_ROUTE));
                LatLng latLng = new LatLng(c.getDouble(c.getColumnIndex(KEY_LOCATION_LATITUDE)) / LOCATION_MULTIPLIER,
                        c.getDouble(c.getColumnIndex(KEY_LOCATION_LONGITUDE)) / LOCATION_MULTIPLIER);
                int distance = c.getInt(c.getColumnIndex(KEY_LOCATION_DISTANCE));

                Locatie locatie = new Locatie(id, positionOnRoute, name, latLng, distance);
                locaties.add(locatie);
            } while (c.moveToNext());
        }
        c.close();

        return locaties;
    }

    /**
     * count user locations
     */
    public int getLocatieCount() {
        // Counts by fetching every row and asking the cursor for its size.
        String countQuery = "SELECT  * FROM " + TABLE_LOCATION;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * UPDATE
     * editing Location
     */
    public int updateLocatie(Locatie locatie) {
        // Returns the number of rows changed, matched by the Locatie's id: 1 if it exists, 0 if
        // not.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_LOCATION_NAME, locatie.getName());
        values.put(KEY_LOCATION_POSITION_ON_ROUTE, locatie.getPositionOnRoute());
        // Uses the same scaling as createLocatie, so the stored values can still be read back with
        // the same division.
        values.put(KEY_LOCATION_LATITUDE, locatie.getLatLng().latitude * LOCATION_MULTIPLIER);
        values.put(KEY_LOCATION_LONGITUDE, locatie.getLatLng().longitude * LOCATION_MULTIPLIER);

        //updating row
        return db.update(TABLE_LOCATION, values, KEY_ID + " = ?",
                new String[]{String.valueOf(locatie.getId())});
    }

    /**
     * DELETE
     * deleting location
     */
    public void deleteLocatie(Locatie locatie) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes only the location row. The link rows that point to it stay in place.
        db.delete(TABLE_LOCATION, KEY_ID + " = ?", new String[]{String.valueOf(locatie.getId())});
    }

    /**************************** Route methods ****************************/

    /**
     * CREATE
     * creating a route
     */
    public long createRoute(Route route) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ROUTE_NAME, route.getName());
        values.put(KEY_ROUTE_DISTANCE, route.getDistance());
        values.put(KEY_ROUTE_MODE, route.getMode());
        values.put(KEY_ROUTE_BEARING, route.getBearing());
        // The midpoint is scaled the same way as location coordinates, and getAllRoutes divides it
        // back.
        values.put(KEY_ROUTE_MIDPOINT_LATITUDE, route.getMidPoint().latitude * LOCATION_MULTIPLIER);
        values.put(KEY_ROUTE_MIDPOINT_LONGITUDE, route.getMidPoint().longitude * LOCATION_MULTIPLIER);

        // insert row
        long route_id = db.insert(TABLE_ROUTE, null, values);

        // Holds the new route's row id, or -1 if the insert failed. Callers pass this id to
        // createLocatie as route_id.
        return route_id;
    }

    /**
     * READ
     * check if a route name is already existing
     */
    public boolean isRouteNameExisting(String name) {
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_ROUTE + " WHERE "
                + KEY_ROUTE_NAME + "= ?";

        SQLiteDatabase db = this.getReadableDatabase();
        // Any row with an equal name counts, so the result is true if one or more routes carry
        // this name.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});

        boolean existing = c.getCount() > 0;
        c.close();
        return existing;
    }

    /**
     * UPDATE
     * update route, update route_name
     */
    public int updateRoute(Route route) {
        // Rewrites every route column for the row whose id matches route.getId() and returns how
        // many rows changed.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ROUTE_NAME, route.getName());
        values.put(KEY_ROUTE_DISTANCE, route.getDistance());
        values.put(KEY_ROUTE_MODE, route.getMode());
        values.put(KEY_ROUTE_BEARING, route.getBearing());
        values.put(KEY_ROUTE_MIDPOINT_LATITUDE, route.getMidPoint().latitude * LOCATION_MULTIPLIER);
        values.put(KEY_ROUTE_MIDPOINT_LONGITUDE, route.getMidPoint().longitude * LOCATION_MULTIPLIER);

        // update row
        return db.update(TABLE_ROUTE, values, KEY_ID + " = ?",
                new String[]{String.valueOf(route.getId())});
    }

    /**
     * READ
     * get all routes
     */
    public List<Route> getAllRoutes() {
        List<Route> routes = new ArrayList<Route>();
        String selectQuery = "SELECT  * FROM " + TABLE_ROUTE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex(KEY_ID));
                String name = c.getString(c.getColumnIndex(KEY_ROUTE_NAME));
                // The distance is read back as a float, whatever numeric type was written in
                // createRoute.
                float distance = c.getFloat(c.getColumnIndex(KEY_ROUTE_DISTANCE));
                String mode = c.getString(c.getColumnIndex(KEY_ROUTE_MODE));
                float bearing = c.getFloat(c.getColumnIndex(KEY_ROUTE_BEARING));
                // Rebuilds the midpoint by dividing both scaled columns by LOCATION_MULTIPLIER.
                LatLng latLng = new LatLng(c.getDouble(c.getColumnIndex(KEY_ROUTE_MIDPOINT_LATITUDE)) / LOCATION_MULTIPLIER,
                        c.getDouble(c.getColumnIndex(KEY_ROUTE_MIDPOINT_LONGITUDE)) / LOCATION_MULTIPLIER);

                Route r = new Route(id, name, distance, mode, bearing, latLng);

                routes.add(r);
            } while (c.moveToNext());
        }
        c.close();

        return routes;
    }

    /**
     * Deleting a route
     * check if true/false, if true user wants to delete_all_locations_existing if false delete_one_route
     */
    public void deleteRoute(Route route, boolean should_delete_all_route_locaties) {
        // The order matters. The route's locations are found through the link table, so they must
        // be collected and deleted before deleteLocatieRoute removes those link rows. Otherwise
        // the join would find nothing.
        SQLiteDatabase db = this.getWritableDatabase();

        if (should_delete_all_route_locaties) {
            // get all route locaties and delete all
            List<Locatie> allRouteLocaties = getAllLocatiesByRoute(route);

            // Each location found for the route's name is deleted by its id. This includes
            // locations of any other route with the same name.
            for (Locatie locatie_used : allRouteLocaties) {
                // delete location used
                deleteLocatie(locatie_used);
            }
        }

        // now delete the route

        // deleting route
        db.delete(TABLE_ROUTE, KEY_ID + " = ?", new String[]{String.valueOf(route.getId())});

        // delete all route_locations
        deleteLocatieRoute(route);
    }

    /**
     * count total user routes
     */
    public int getRouteCount() {
        // Same counting approach as getLocatieCount, applied to the routes table.
        String countQuery = "SELECT  * FROM " + TABLE_ROUTE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * ROUTE_LOCATION TABLE METHODS
     * insert
     */
    public long createLocatieRoute(long locatie_id, long route_id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only the two ids are stored. The link row gets its own id from SQLite.
        values.put(KEY_LOCATION_ID, locatie_id);
        values.put(KEY_ROUTE_ID, route_id);

        return db.insert(TABLE_LOCATION_ROUTE, null, values); // return id
    }

    /**
     * ---------------- UPDATE ----------------
     * <p/>
     * Updating a location route
     */
    public int updateLocatieRoute(long id, long route_id) {
        // The id here is the link row's own id, not a location id. Only its route_id is changed,
        // which moves that location to another route.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ROUTE_ID, route_id);

        // updating row
        return db.update(TABLE_LOCATION_ROUTE, values, KEY_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * DELETE
     * delete all the location_routes which correlate with a route
     */
    public void deleteLocatieRoute(Route route) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by route id, so every link row of this route goes at once, whatever location
        // each points to.
        db.delete(TABLE_LOCATION_ROUTE, KEY_ROUTE_ID + " = ?", new String[]{String.valueOf(route.getId())});
    }

    /**
     * closing database
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Closes the shared handle that the other methods use. A later call to getReadableDatabase
        // or getWritableDatabase opens it again.
        if (db != null && db.isOpen())
            db.close();
    }
}
