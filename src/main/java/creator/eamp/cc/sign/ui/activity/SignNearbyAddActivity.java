/*
 * Lets the user pick a sign-in place near a given point. onCreate parses the latitude and
 * longitude extras and starts an asynchronous AMap search for up to 30 places within SEARCH_RADIUS
 * of that point in the given city. onPoiSearched fills places and the adapter in the same order,
 * so a tapped row's position indexes its PoiItem. A tap returns the point, the title and a full
 * address to the caller with RESULT_OK and closes the screen.
 */
package creator.eamp.cc.sign.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import core.eamp.cc.base.ui.basic.BaseActivity;
import creator.eamp.cc.sign.R;

/**
 * 选择签到地点：定位点周边一千米内的地点，选中后返回 lat（LatLonPoint）、name 与 signInAddress
 */
public class SignNearbyAddActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    /**
     * Radius in meters for the circular search bound.
     */
    private static final int SEARCH_RADIUS = 1000;
    /** 地点检索成功的结果码 */
    private static final int SEARCH_OK = 1000;

    /**
     * Kept parallel to the adapter's rows: both are cleared and refilled together so their indexes
     * match.
     */
    private final List<PoiItem> places = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_nearby_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.nearby_toolbar);
        toolbar.setTitle("选择地点");
        toolbar.setNavigationIcon(R.drawable.sign_top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hint = (TextView) findViewById(R.id.nearby_hint);
        ListView list = (ListView) findViewById(R.id.nearby_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiItem place = places.get(position);
                Intent result = new Intent();
                result.putExtra("lat", place.getLatLonPoint());
                result.putExtra("name", place.getTitle());
                // Joins province, city, district name and snippet with no separator between them.
                result.putExtra("signInAddress", place.getProvinceName() + place.getCityName() + place.getAdName() + place.getSnippet());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        LatLonPoint center = new LatLonPoint(Double.parseDouble(getIntent().getStringExtra("latitude")),
                Double.parseDouble(getIntent().getStringExtra("longitude")));
        // No keyword or type is given; the city and the circular bound set below narrow the
        // search.
        PoiSearch.Query query = new PoiSearch.Query("", "", getIntent().getStringExtra("city"));
        query.setPageSize(30);
        PoiSearch search = new PoiSearch(this, query);
        search.setBound(new PoiSearch.SearchBound(center, SEARCH_RADIUS));
        search.setOnPoiSearchListener(this);
        // The result arrives later through onPoiSearched, and the hint shows in the meantime.
        search.searchPOIAsyn();
        hint.setText("正在搜索周边地点…");
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        // Both lists are emptied first, so a failed search also leaves no stale rows.
        places.clear();
        adapter.clear();
        if (code != SEARCH_OK || result == null) {
            hint.setText("周边地点搜索失败（" + code + "）");
            return;
        }
        places.addAll(result.getPois());
        for (PoiItem place : places) {
            adapter.add(place.getTitle() + "\n" + place.getSnippet());
        }
        // A successful search with no results leaves the list empty and shows the no-places hint.
        hint.setText(places.isEmpty() ? "周边没有地点" : "");
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int code) {
    }
}
