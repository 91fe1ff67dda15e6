/*
 * Shows where a sign-in happened. The address extra goes in the text under the map, and the
 * latitude and longitude extras place a marker titled with that address; the camera is centred on
 * it at zoom 17. The MapView is created with the saved state and then gets each resume, pause and
 * destroy call, which it needs in order to draw and release itself.
 */
package creator.eamp.cc.sign.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

import core.eamp.cc.base.ui.basic.BaseActivity;
import creator.eamp.cc.sign.R;

/**
 * 签到地点：地图上标出签到的位置，下方是地址（extras longitude、latitude、address）
 */
public class SignInShowPositionActivity extends BaseActivity {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_show_position);
        Toolbar toolbar = (Toolbar) findViewById(R.id.position_toolbar);
        toolbar.setTitle("签到地点");
        toolbar.setNavigationIcon(R.drawable.sign_top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String address = getIntent().getStringExtra("address");
        ((TextView) findViewById(R.id.position_address)).setText(address);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // Both coordinates arrive as strings, and Double.parseDouble throws on a missing or
        // non-numeric extra, so callers must pass numeric text. LatLng takes latitude first.
        LatLng place = new LatLng(Double.parseDouble(getIntent().getStringExtra("latitude")),
                Double.parseDouble(getIntent().getStringExtra("longitude")));
        AMap aMap = mapView.getMap();
        aMap.addMarker(new MarkerOptions().position(place).title(address));
        // moveCamera jumps straight to the spot without animation.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 17));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
