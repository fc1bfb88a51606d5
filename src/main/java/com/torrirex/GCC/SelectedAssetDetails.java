/*
 * Shows one asset's ID, description, sub type and serial number, read from the starting intent's
 * extras.
 */
package com.torrirex.GCC;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

public class SelectedAssetDetails extends AppCompatActivity {

    /**
     * Copies the four extras into their text views. The keys must match what the caller puts.
     */
    private void bindViews() {
        Intent assetIntent = getIntent();
        ((TextView) findViewById(R.id.selected_asset_id)).setText(assetIntent.getStringExtra("AssetID"));
        ((TextView) findViewById(R.id.selected_asset_desc)).setText(assetIntent.getStringExtra("AssetDesc"));
        ((TextView) findViewById(R.id.selected_asset_sub_type)).setText(assetIntent.getStringExtra("SubType"));
        ((TextView) findViewById(R.id.selected_asset_serial_no)).setText(assetIntent.getStringExtra("SerialNo"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before bindViews, because findViewById needs the layout set.
        setContentView(R.layout.activity_selected_asset_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Turns on the toolbar's up arrow and home display when an action bar exists.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        bindViews();
    }
}
