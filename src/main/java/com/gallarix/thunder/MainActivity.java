/*
 * Keeps pushed deals as a JSON array in the default preferences and shows them in a RecyclerView.
 * addDeal appends one deal's data, and onResume reads them back newest first through loadDeals.
 * The layout comes from the grid preference, so a change made in SettingsActivity shows on return.
 */
package com.gallarix.thunder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        setContentView(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean grid = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("checkbox_enable_grid_layout", false);
        // A new layout manager and adapter on every resume pick up both the grid setting and any
        // deals stored in the meantime; grid mode uses two columns.
        recyclerView.setLayoutManager(grid ? new GridLayoutManager(this, 2) : new LinearLayoutManager(this));
        recyclerView.setAdapter(new DealsAdapter(loadDeals()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item opens settings, since onCreateOptionsMenu adds only one.
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }

    /**
     * The pushed deals' data, oldest first, as a JSON array under "deals" in the default preferences.
     */
    private static JSONArray savedDeals(SharedPreferences prefs) {
        try {
            // A missing key yields an empty array; stored text that is not valid JSON becomes an
            // unchecked IllegalStateException.
            return new JSONArray(prefs.getString("deals", "[]"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void addDeal(Context context, Map<String, String> data) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The whole array is read, appended to and written back; apply() saves to disk
        // asynchronously, but later reads in this process see the new value at once.
        prefs.edit().putString("deals", savedDeals(prefs).put(new JSONObject(data)).toString()).apply();
    }

    /** Newest first. A push brings no add-to-cart url. */
    private List<DealItem> loadDeals() {
        JSONArray deals = savedDeals(PreferenceManager.getDefaultSharedPreferences(this));
        List<DealItem> dealList = new ArrayList<>();
        // Walking down from the last index reverses the stored order: stored [Lamp, Sofa] gives
        // [Sofa, Lamp]. Keys a deal lacks become null fields.
        for (int i = deals.length() - 1; i >= 0; i--) {
            JSONObject deal = deals.optJSONObject(i);
            dealList.add(new DealItem(deal.optString("id", null), deal.optString("title", null), deal.optString("price", null),
                    deal.optString("url", null), null, deal.optString("image", null), deal.optString("cat", null)));
        }
        return dealList;
    }
}
