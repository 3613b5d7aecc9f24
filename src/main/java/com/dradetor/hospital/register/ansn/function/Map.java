/*
 * Shows a Google map centred on one clinic. onCreate reads the clinic index from the intent, sets
 * the clinic's header image, wires the return button and asks the map fragment for its map
 * asynchronously. onMapReady then picks a fixed position, title and snippet for that index, drops
 * a custom marker there and animates the camera to it. The remaining callbacks follow the shared
 * pattern: the CommonFunction field drives service checks and stop messages, and returnSelectPage
 * sets the next-page flag before finishing so onStop skips its own stop message.
 */
package com.dradetor.hospital.register.ansn.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.home.MainActivity;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackMapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public class Map extends CommonFunctionCallBackMapActivity implements OnMapReadyCallback {
    private int clinicID;
    private GoogleMap mMap;
    private CommonFunction commonFunction;
    private View.OnClickListener returnToLastPage=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            returnSelectPage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonFunction=new CommonFunction(getClass().getSimpleName(),this,false,
                2023, 1100);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map);

        // -1 when the extra is missing, which sends onMapReady to its default location.
        this.clinicID = getIntent().getIntExtra("clinic Index", -1);
        commonFunction=new CommonFunction(getClass().getSimpleName(),this,false,
                2031,
                1100,
                this.clinicID);

        ImageView topview=findViewById(R.id.topImage);
        String resName=String.format(Locale.US,"insidepages%02d",clinicID+1);
        int currentRes=getResources().getIdentifier(resName,"mipmap", getPackageName());
        // On an ImageView this sets the background, not the image source; an id of 0 from an
        // unknown name clears it.
        topview.setBackgroundResource(currentRes);

        ImageButton retView=findViewById(R.id.ret);
        retView.setOnClickListener(returnToLastPage);

        commonFunction.startLog(CommandList.FlurryID);
        commonFunction.checkService();

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Does not block: the map arrives later through onMapReady on the main thread, and mMap
        // stays null until then.
        mapFragment.getMapAsync(this);
    }
    protected void cancel(boolean bun){
        returnSelectPage();
    }


    @Override
    protected void onResume() {
        commonFunction.checkService();
        super.onResume();
    }

    @Override
    public void callBackFunctionRestart(){
        super.callBackFunctionRestart();
        // Unlike a plain return, the restart callback opens MainActivity before finishing, so the
        // user lands on the home screen.
        Intent newLogin=new Intent();
        newLogin.setClass(this,MainActivity.class);
        startActivity(newLogin);

        if(commonFunction!=null)
            commonFunction.setGoToNextPage(true);
        finish();
    }
    private void returnSelectPage(){
        // Setting the flag before finish tells onStop the exit was intended, so it skips its stop
        // message.
        if(commonFunction!=null)
            commonFunction.setGoToNextPage(true);
        finish();
    }

    @Override
    protected void onPause() {
        // A stop message goes out on every pause; onStop adds another only when the next-page flag
        // is unset.
        commonFunction.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }
    @Override
    protected void onStop() {
        if(!commonFunction.isGoToNextPage())
            commonFunction.sendMessageToService(CommandPool.stopService);
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        commonFunction.stopIntent();
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            // hand a neutral key to the default handling instead
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        String snippetString;
        String titleString;
        LatLng myLatLng;

        // Indexes 0 to 4 each have a fixed position, title and snippet; any other value, including
        // -1 from a missing extra, uses the default branch.
        switch (clinicID){
            case 0:
                myLatLng = new LatLng(24.806971, 120.970898);
                titleString = "Example Clinic 1";
                snippetString = "1 Example Road, Example City";
                break;
            case 1:
                myLatLng = new LatLng(24.947351, 121.246232);
                titleString = "Example Clinic 2";
                snippetString = "2 Example Road, Example City";
                break;
            case 2:
                myLatLng = new LatLng(24.823341, 121.012871);
                titleString = "Example Clinic 3";
                snippetString = "3 Example Road, Example City";
                break;
            case 3:
                myLatLng = new LatLng(24.735796, 121.091409);
                titleString = "Example Clinic 4";
                snippetString = "4 Example Road, Example City";
                break;
            case 4:
                myLatLng = new LatLng(24.814315, 120.979024);
                titleString = "Example Clinic 5";
                snippetString = "5 Example Road, Example City";
                break;
            default:
                myLatLng = new LatLng(25.07455267870465, 121.36748047976016);
                titleString = "Example Clinic 6";
                snippetString = "6 Example Road, Example City";
                break;
        }

        addMarker(myLatLng, titleString,snippetString);
        // Zoom 15 shows about street level, and animateCamera moves there smoothly instead of
        // jumping.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLatLng, 15.0f);
        mMap.animateCamera(cameraUpdate);
    }

    /**
     * Needs mMap to be set, which is why it is only called from onMapReady after the assignment.
     * The map01 mipmap replaces the default pin, and the title and snippet appear in the marker's
     * info window when it is tapped.
     */
    private void addMarker(LatLng myLng,String title,String snippet) {
        BitmapDescriptor defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.map01);
        MarkerOptions options = new MarkerOptions().position(myLng).title(title).snippet(snippet).icon(defaultMarker);
        mMap.addMarker(options);
    }


}
