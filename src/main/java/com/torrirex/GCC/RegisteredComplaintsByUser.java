/*
 * Narrows the admin ticket list to the signed-in user's own tickets. It uses a different endpoint
 * and request keys, hides the engineer filter, and opens the user's ticket screen.
 */
package com.torrirex.GCC;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

// The user's own tickets, listed as RegisteredComplaintsByAdmin lists them; a ticket opens ModifyComplaintRegisteredByUSer
public class RegisteredComplaintsByUser extends RegisteredComplaintsByAdmin {

    /**
     * Static so the ticket screen can read which ticket was picked. It is set before the intent is
     * returned, e.g. "2" for TKT00002.
     */
    static String selectedTicketId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.It_engineer_layout).setVisibility(View.GONE);
    }

    @Override
    protected String ticketsUrl() {
        return "https://portal.example:7866/IOSPortalServices.svc/RegisteredcomplaintsByUser";
    }

    @Override
    protected void putRequestKeys(JSONObject jsonObject) throws JSONException {
        // Drops keys the admin request uses and adds the portal ID saved in PREFS, or "" if none
        // is saved.
        jsonObject.remove("TicketID");
        jsonObject.remove("ItEngineer");
        jsonObject.put("PortalID", getSharedPreferences("PREFS", MODE_PRIVATE).getString("portalIDString", ""));
    }

    @Override
    protected Intent ticketIntent(String pkey) {
        selectedTicketId = pkey;
        return new Intent(getApplicationContext(), ModifyComplaintRegisteredByUSer.class);
    }
}
