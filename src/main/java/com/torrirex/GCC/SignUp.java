/*
 * Registers a new portal user. Tapping Submit hides the keyboard, and submit() checks the fields
 * in order, stopping at the first failure with focus and a message. post() then checks
 * connectivity, shows a blocking progress dialog and sends the JSON to the named service on the
 * shared Volley queue. On success the reply text is shown and, after three seconds, onBackPressed
 * returns to Login. Subclasses such as ForgotPassword override submit() and reuse
 * checkLoginIdAndEmail and post with their own service name.
 */
package com.torrirex.GCC;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends AppCompatActivity {
    /**
     * Protected so subclasses can read them. They are assigned in onCreate, so they are null
     * before it runs.
     */
    protected EditText loginIdInput;
    protected EditText emailInput;
    /**
     * Created anew by each post(); the response and error callbacks dismiss the one last created.
     */
    private ProgressDialog progressDialog;

    /**
     * Order of checks: employee number, login ID, email, password length, confirmation. Only when
     * all pass is the registration posted.
     */
    protected void submit() {
        EditText employeeNoInput = (EditText) findViewById(R.id.sign_up_employee_no);
        EditText passwordInput = (EditText) findViewById(R.id.sign_up_password);
        EditText confirmPasswordInput = (EditText) findViewById(R.id.sign_up_confirm_password);

        if (employeeNoInput.getText().length() == 0) {
            employeeNoInput.requestFocus();
            MessageDialog.showMessageDialog(this, "Employee number can't empty!", R.drawable.wrong_icon);
        } else if (checkLoginIdAndEmail()) {
            // Length is taken on the untrimmed text and must be 8 to 50 inclusive: 7 characters
            // are refused, 8 and 50 pass, 51 fails.
            if (passwordInput.getText().length() < 8 || passwordInput.getText().length() > 50) {
                passwordInput.requestFocus();
                MessageDialog.showMessageDialog(this, "password at least have 8 characters and maximum 50 characters!", R.drawable.wrong_icon);
            } else if (!confirmPasswordInput.getText().toString().equals(passwordInput.getText().toString())) {
                confirmPasswordInput.requestFocus();
                MessageDialog.showMessageDialog(this, "Confirm password not matched with password!", R.drawable.wrong_icon);
            } else {
                JSONObject registration = new JSONObject();
                try {
                    registration.put("EmpNo", employeeNoInput.getText().toString().trim());
                    registration.put("LoginID", loginIdInput.getText().toString().trim());
                    registration.put("EmailID", emailInput.getText().toString().trim());
                    // The password is sent untrimmed, unlike the three fields above it.
                    registration.put("Password", passwordInput.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                post("NewUserRegistration", registration);
            }
        }
    }

    /**
     * Returns false at the first failing field after focusing it and showing a message, so callers
     * only need to stop.
     */
    protected boolean checkLoginIdAndEmail() {
        if (loginIdInput.getText().toString().trim().length() == 0) {
            loginIdInput.requestFocus();
            MessageDialog.showMessageDialog(this, "Login ID can't empty!", R.drawable.wrong_icon);
            return false;
        }
        if (!emailInput.getText().toString().trim().matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")) {
            emailInput.requestFocus();
            MessageDialog.showMessageDialog(this, "Email ID is not valid!", R.drawable.wrong_icon);
            return false;
        }
        return true;
    }

    /**
     * Sends details to the service named after the base URL, e.g. "NewUserRegistration". It
     * returns without a request when neither network is connected.
     */
    protected void post(String service, JSONObject details) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Proceeds if mobile data is connected, or else if Wi-Fi is. For example, a device with no
        // mobile network but connected Wi-Fi still posts.
        if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null
                || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.CONNECTED) &&
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED) {
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
            return;
        }
        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the form can't be used until a callback dismisses the dialog.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait........");
        progressDialog.show();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://portal.example:7866/IOSPortalServices.svc/" + service, details, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    // Only a MessageStr equal to DMS001, ignoring case, counts as success.
                    // StatusCode is the text shown either way. A reply lacking either key only
                    // prints the JSONException, after the dialog is already dismissed.
                    if (response.getString("MessageStr").equalsIgnoreCase("DMS001")) {
                        MessageDialog.showMessageDialog(SignUp.this, response.getString("StatusCode"), R.drawable.user_success_icon);
                        // Waits 3000 ms so the message stays visible before leaving for Login.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        }, 3000);
                    } else {
                        MessageDialog.showMessageDialog(SignUp.this, response.getString("StatusCode"), R.drawable.wrong_icon);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Every Volley failure, including a timeout or a server error, shows this same
                // message.
                MessageDialog.showMessageDialog(SignUp.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
            }
        });
        // Uses a 1,200,000 ms (20 minute) timeout and 0 retries, so the POST is never sent a
        // second time. The 1.0 backoff multiplier has no effect without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), Login.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        loginIdInput = (EditText) findViewById(R.id.sign_up_login_id);
        emailInput = (EditText) findViewById(R.id.sign_up_email_id);
        Button submitButton = (Button) findViewById(R.id.sign_up_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so the validation or progress dialog isn't covered by
                // it.
                VolleySingleton.hideSoftKeyboard(SignUp.this);
                submit();
            }
        });
    }
}
