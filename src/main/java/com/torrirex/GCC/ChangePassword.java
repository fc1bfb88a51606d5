/*
 * Lets the signed-in user change their password. The entered passwords are checked on the device,
 * then sent together with the login name stored under "user_name" in the "PREFS" shared
 * preferences. onCreate sets up the toolbar, keyboard hiding and bindViews, which links Cancel to
 * clearFields and Update to changePassword. When the reply's MessageStr is "DMS001", the form is
 * cleared, the reply's StatusCode text is shown, and three seconds later the Login screen is
 * started and this one finished. Any other reply shows StatusCode with an error icon.
 */
package com.torrirex.GCC;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {
    private EditText currentPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button cancelButton;
    private Button updateButton;
    /**
     * A new dialog is created on each changePassword call and dismissed by whichever callback
     * finishes the request.
     */
    private ProgressDialog progressDialog;

    private void bindViews() {
        currentPasswordInput = (EditText)findViewById(R.id.change_password_current_password);
        newPasswordInput = (EditText)findViewById(R.id.change_password_new_password);
        confirmPasswordInput = (EditText)findViewById(R.id.change_password_conform_password);
        cancelButton = (Button)findViewById(R.id.change_password_cancel_button);
        updateButton = (Button)findViewById(R.id.change_password_update_button);

        // Cancel only empties the three fields; it does not close the screen.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFields();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    public void clearFields()
    {
        currentPasswordInput.setText("");
        newPasswordInput.setText("");
        confirmPasswordInput.setText("");
    }

    /**
     * The checks run in a fixed order, and only the first failure is reported, with focus moved to
     * the field at fault. The request is built only when every check passes.
     */
    public void changePassword()
    {
        // Created before the network check, so both branches below have a dialog instance to work
        // with.
        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);

        // This login name is both sent as LoginId and compared with the new password; it is empty
        // when the preference was never saved.
        SharedPreferences userInfo = getSharedPreferences("PREFS",MODE_PRIVATE);
        String user_name = userInfo.getString("user_name","");

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            if(currentPasswordInput.getText().length() == 0)
            {
                currentPasswordInput.requestFocus();
                MessageDialog.showMessageDialog(ChangePassword.this,"current password can't empty!", R.drawable.wrong_icon);

            }
            else if(newPasswordInput.getText().toString().length() < 8 || newPasswordInput.getText().toString().length() > 50)
            {
                newPasswordInput.requestFocus();

                MessageDialog.showMessageDialog(ChangePassword.this,"new password at least have 8 characters and maximum 50 characters!", R.drawable.wrong_icon);
            }
            else if(newPasswordInput.getText().toString().equals(user_name))
            {
                newPasswordInput.requestFocus();

                MessageDialog.showMessageDialog(ChangePassword.this,"username and new password can't be same!", R.drawable.wrong_icon);
            }
            else if(!confirmPasswordInput.getText().toString().equals(newPasswordInput.getText().toString()))
            {
                confirmPasswordInput.requestFocus();

                MessageDialog.showMessageDialog(ChangePassword.this,"Confirm password not matched with new password!", R.drawable.wrong_icon);
            }

            else {

                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Please wait........");
                progressDialog.show();


                // The current and new passwords are sent exactly as typed, without trimming, under
                // the service's key names.
                JSONObject changePasswordDetails = new JSONObject();
                try {
                    changePasswordDetails.put("LoginId", user_name);
                    changePasswordDetails.put("Oldpassword", currentPasswordInput.getText().toString());
                    changePasswordDetails.put("Newpassword", newPasswordInput.getText().toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsonObjectRequest changePasswordRequest = new JsonObjectRequest(Request.Method.POST,"https://portal.example:7866/IOSPortalServices.svc/ChangePassword",changePasswordDetails, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            // The reply carries a result code in MessageStr and the text to
                            // display in StatusCode; only "DMS001" counts as success.
                            if(response.getString("MessageStr").equalsIgnoreCase("DMS001")){
                                clearFields();
                                MessageDialog.showMessageDialog(ChangePassword.this, response.getString("StatusCode"), R.drawable.user_success_icon);
                                // A one-shot Timer runs the redirect after 3000 ms on its own
                                // thread. The task cancels the Timer itself so that thread ends
                                // after the single run.
                                final Timer mTimer = new Timer();
                                mTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        Intent loginIntent = new Intent(ChangePassword.this, Login.class);
                                        startActivity(loginIntent);
                                        finish();
                                        mTimer.cancel();
                                    }
                                }, 3000);
                            }
                            else
                            {
                                // On a rejected change the server's StatusCode text is shown and
                                // the fields are kept, so the user can correct them and try again.
                                MessageDialog.showMessageDialog(ChangePassword.this, response.getString("StatusCode"), R.drawable.wrong_icon);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley error, including an error status from the server, is shown to
                        // the user as a connection problem.
                        progressDialog.dismiss();
                        System.out.println(error);
                        MessageDialog.showMessageDialog(ChangePassword.this, "Check your internet connection and try again!",R.drawable.no_internet_icon);
                    }
                });
                changePasswordRequest.setTag("VACTIVITY");
                // A 20-minute socket timeout with 0 retries, so a change that times out is not
                // sent a second time.
                int socketTimeout = 1200000;
                DefaultRetryPolicy changePasswordRequestPolicy = new DefaultRetryPolicy(socketTimeout,
                        0,
                        1.0f);
                changePasswordRequest.setRetryPolicy(changePasswordRequestPolicy);
                VolleySingleton.getInstance(this).addToRequestQueue(changePasswordRequest);
            }
        }
        else{
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(ChangePassword.this, "Check your internet connection and try again!",R.drawable.no_internet_icon);
        }
    }

    /**
     * Sets up the layout and toolbar first; bindViews comes last because it looks up the inflated
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Hide the keyboard when the form is touched
        findViewById(R.id.change_password_scroll_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch other than a scroll event hides the soft keyboard. Both branches
                // return false, so the scroll view still handles the touch.
                if(MotionEventCompat.getActionMasked(event)!=MotionEvent.ACTION_SCROLL) {
                    VolleySingleton.hideSoftKeyboard(ChangePassword.this);
                    return false;
                }
                return false;
            }
        });
        bindViews();
    }

}
