package com.torrirex.GCC;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

// The user's own I.T. assets: AssetEnquiry's screen and search, without its form,
// asked with the user's employee number as the staff criterion.
public class ITAssets extends AssetEnquiry {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("I.T. Assets");
        }
        findViewById(R.id.asset_search_form).setVisibility(View.GONE);

        SharedPreferences settings = getSharedPreferences("PREFS", MODE_PRIVATE);
        searchAssets(0, 0, "", settings.getString("empID", ""), "", "N");
    }
}
