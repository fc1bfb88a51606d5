/*
 * Reuses the SignUp screen to send a forgotten-password request. The new-user fields are hidden.
 * Submit sends only the login ID and email, through SignUp's validation and post().
 */
package com.torrirex.GCC;

import android.os.Bundle;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends SignUp {

    @Override
    protected void submit() {
        // Only SignUp's login ID and email checks run here. The employee-number and password rules
        // are skipped.
        if (checkLoginIdAndEmail()) {
            JSONObject details = new JSONObject();
            try {
                details.put("LoginId", loginIdInput.getText().toString().trim());
                details.put("EmailID", emailInput.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            post("ForgotPassword", details);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.sign_up_new_user_fields).setVisibility(View.GONE);
    }
}
