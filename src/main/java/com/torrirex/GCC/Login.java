/*
 * Login screen of the app. onCreate shows the layout and asks the server for the current Android
 * version. Only when that matches the installed versionName does setupViews fill the fields from
 * the "PREFS" preferences and wire the buttons. attemptLogin posts the entered credentials as
 * JSON, writes the employee fields from a VALID reply into "PREFS", may offer to save the username
 * and password, and then opens Dummy_SideMenu. Static fields expose the storage directories and
 * counters to other classes without an instance.
 */
package com.torrirex.GCC;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    /**
     * Public and static, so it lives for the whole process and MainActivity can reset it to zero;
     * no method in this class changes it.
     */
    public static int loginAttemptCount = 0;

    private EditText usernameField;
    private EditText passwordField;
    private Button loginButton;
    private Button signUpButton;
    private Button forgotPasswordButton;
    private ProgressDialog progressDialog;
    private ScrollView loginScrollView;
    /**
     * True when the typed username and password equal the ones already stored under "user_name1"
     * and "password". A successful login then skips the save prompt.
     */
    private boolean credentialsSaved = false;

    public static int payslipShown;
    public static int selectedPeriodIndex;
    /**
     * Set by createAppDirectories and static, so code outside this activity can reach the folders
     * without holding a Login instance.
     */
    public static File appDirectory;
    public static File payslipDirectory;

    /**
     * Runs only after the version check succeeds, so until then the buttons have no listeners and
     * the fields stay empty.
     */
    private void setupViews() {
        // The storage folders are created before any UI wiring, so they exist before the user can
        // log in.
        createAppDirectories();

        usernameField = (EditText) findViewById(R.id.username_text);
        passwordField = (EditText) findViewById(R.id.password_text);
        loginButton = (Button) findViewById(R.id.login_button);
        signUpButton = (Button) findViewById(R.id.sign_up_button);
        forgotPasswordButton = (Button) findViewById(R.id.forgot_password_btn);

        // "user_name1" and "password" are written only when the user accepts the save prompt, so
        // on first run both default to "" and the fields start blank.
        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        String savedUsername = sharedPreferences.getString("user_name1", "");
        String savedPassword = sharedPreferences.getString("password", "");

        usernameField.setText(savedUsername);
        passwordField.setText(savedPassword);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignUp();
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgotPassword();
            }
        });
    }

    /**
     * Checks connectivity, then validates the input, then sends the login request; each failure
     * stops before any request is queued.
     */
    private void attemptLogin() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // The network counts as connected if either mobile data or Wi-Fi reports CONNECTED; the
        // mobile entry is null-checked first.
        if ((connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            // The username is checked before the password, so with both empty only the username
            // shows an error and takes focus.
            if (usernameField.getText().length() == 0) {
                usernameField.setError("Please enter the username");
                usernameField.requestFocus();
                return;
            } else if (passwordField.getText().length() == 0) {
                passwordField.setError("Please enter the password");
                passwordField.requestFocus();
                return;
            }

            // The dialog is not cancelable, so it blocks input until a response, error or JSON
            // failure path dismisses it.
            progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait........");
            progressDialog.show();

            SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            String savedUsername = sharedPreferences.getString("user_name1", "");
            String savedPassword = sharedPreferences.getString("password", "");

            // Compares the typed values with the stored ones before the request goes out; the
            // response callback reads the result later.
            if (savedUsername.equals(usernameField.getText().toString()) && savedPassword.equals(passwordField.getText().toString())) {
                credentialsSaved = true;
            } else {
                credentialsSaved = false;
            }

            JSONObject credentials = new JSONObject();
            try {
                credentials.put("Username", usernameField.getText().toString());
                credentials.put("Password", passwordField.getText().toString());

                // The JSON body has the form {"Username": ..., "Password": ...}; the reply is
                // expected to carry Status, EmpName, EmpFlag, PortalID, Empno and CompanyFlag.
                JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST, "https://portal.example:7866/IOSPortalServices.svc/UserDetailsPost",
                        credentials,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    System.out.println(response);
                                    progressDialog.dismiss();

                                    // Any Status other than "VALID" (case-insensitive) counts as
                                    // wrong credentials. A VALID reply missing any of the read
                                    // keys throws JSONException, which only dismisses the dialog
                                    // and logs the error.
                                    if (response.getString("Status").equalsIgnoreCase("VALID")) {
                                        // These keys are what MainActivity later reads: "emp_name"
                                        // for the greeting, and "CompanyID" plus "empFlagString"
                                        // to pick the payslip screen.
                                        SharedPreferences.Editor tokenEditor = getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit();
                                        tokenEditor.putString("emp_name", response.getString("EmpName"));
                                        tokenEditor.putString("empFlagString", response.getString("EmpFlag"));
                                        tokenEditor.putString("portalIDString", response.getString("PortalID"));
                                        tokenEditor.putString("empID", response.getString("Empno"));
                                        tokenEditor.putString("CompanyID", response.getString("CompanyFlag"));
                                        // "user_name" records who is logged in now. "user_name1"
                                        // is a separate key that holds only the credentials the
                                        // user chose to save for pre-filling.
                                        tokenEditor.putString("user_name", usernameField.getText().toString());
                                        tokenEditor.apply();

                                        // The prompt appears only when the typed credentials
                                        // differ from the saved ones, for example on a first login
                                        // or after switching user.
                                        if (!credentialsSaved) {
                                            final Dialog alertDialog = new Dialog(Login.this);
                                            alertDialog.setContentView(R.layout.save_user_name_password_dialog);
                                            // Not cancelable, so the user must press OK or Cancel.
                                            // Both paths go on to Dummy_SideMenu.
                                            alertDialog.setCancelable(false);

                                            ImageButton cancelButton = (ImageButton) alertDialog.findViewById(R.id.custom_cancel_btn);
                                            cancelButton.setVisibility(View.VISIBLE);
                                            alertDialog.findViewById(R.id.custom_cancel_text_view).setVisibility(View.VISIBLE);

                                            ImageButton okButton = (ImageButton) alertDialog.findViewById(R.id.custom_ok_btn);
                                            TextView messageText = (TextView) alertDialog.findViewById(R.id.custom_dialog_text_view);
                                            ImageView icon = (ImageView) alertDialog.findViewById(R.id.custom_dialog_logo);
                                            icon.setImageResource(R.drawable.save_icon1);
                                            messageText.setText("Save username and password?");

                                            cancelButton.setEnabled(true);
                                            okButton.setEnabled(true);

                                            okButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Saving overwrites any earlier pair. Next time
                                                    // setupViews pre-fills these values and
                                                    // credentialsSaved becomes true, so the prompt is
                                                    // skipped.
                                                    SharedPreferences.Editor credentialsEditor = getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit();
                                                    credentialsEditor.putString("password", passwordField.getText().toString());
                                                    credentialsEditor.putString("user_name1", usernameField.getText().toString());
                                                    credentialsEditor.apply();

                                                    Intent intent = new Intent(getApplicationContext(), Dummy_SideMenu.class);
                                                    startActivity(intent);
                                                    // finish removes Login from the back stack once the
                                                    // menu screen starts.
                                                    finish();
                                                }
                                            });

                                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(getApplicationContext(), Dummy_SideMenu.class);
                                                    startActivity(intent);
                                                    finish();
                                                    alertDialog.cancel();
                                                }
                                            });

                                            alertDialog.show();
                                        } else {
                                            Intent intent = new Intent(getApplicationContext(), Dummy_SideMenu.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        MessageDialog.showMessageDialog(Login.this, "Wrong username/password!", R.drawable.id_not_verify_icon);
                                    }
                                } catch (JSONException e) {
                                    progressDialog.dismiss();
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();
                                Toast.makeText(Login.this, "Unable to Login.Try again after some time!", Toast.LENGTH_SHORT).show();
                                error.printStackTrace();
                            }
                        });

                // Timeout of 20 × 60 × 1000 = 1,200,000 ms (20 minutes), zero retries and backoff
                // multiplier 1, so a failed login is sent only once.
                loginRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 60 * 1000, 0, 1));
                VolleySingleton.getInstance(this).addToRequestQueue(loginRequest);

            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(this, (CharSequence) e, Toast.LENGTH_SHORT).show();
            }
        } else {
            // progressDialog is null until the first online attempt; here it only closes a dialog
            // left from an earlier one.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
        }
    }

    /**
     * Both navigation helpers finish Login, so returning to it means starting the activity again.
     */
    private void openSignUp() {
        startActivity(new Intent(getApplicationContext(), SignUp.class));
        finish();
    }

    private void openForgotPassword() {
        startActivity(new Intent(getApplicationContext(), ForgotPassword.class));
        finish();
    }

    /**
     * If the parent folder is missing, mkdirs on the child also creates any missing parents. If
     * only the child is missing, a single mkdir is enough because its parent already exists.
     */
    private void createAppDirectories() {
        try {
            appDirectory = new File(Environment.getExternalStorageDirectory(), "ExampleCompany");
            payslipDirectory = new File(appDirectory, "ePayslip");

            if (!appDirectory.exists()) {
                appDirectory.mkdirs();
                payslipDirectory.mkdirs();
            } else if (!payslipDirectory.exists()) {
                payslipDirectory.mkdir();
            }
        } catch (Exception e) {
            // Any exception during setup is only shown as a long toast; the static File fields may
            // still be set even if creation failed.
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gates the whole screen. setupViews is called only from the matching-version branch, so no
     * connection, a network error or a parse error leaves the form unwired.
     */
    private void checkAppVersion() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Same mobile-or-Wi-Fi test as attemptLogin.
        if ((connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            JsonObjectRequest versionRequest =
                    new JsonObjectRequest(Request.Method.GET, "https://portal.example:7866/IOSPortalServices.svc/VersionCtrl?ID=1", (String) null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // The comparison is an exact string match, so "1.2" and
                                        // "1.2.0" count as different and send the user to the
                                        // store.
                                        String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                                        // The server key is read exactly as spelled, "Andriod".
                                        String serverVersion = response.getString("Andriod");

                                        if (currentVersion.equals(serverVersion)) {
                                            setupViews();
                                        } else {
                                            // Outdated version: hide the login form and send the user to the store
                                            loginScrollView = (ScrollView) findViewById(R.id.login_scroll_view);
                                            loginScrollView.setVisibility(View.INVISIBLE);

                                            String packageName = getPackageName();
                                            try {
                                                // The market: scheme needs a store app. If none can
                                                // handle it, ActivityNotFoundException triggers the
                                                // web fallback below. Both paths finish Login.
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=" + packageName)));
                                                finish();
                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(
                                                                "https://play.google.com/store/apps/details?id="
                                                                        + packageName)));
                                                finish();
                                            }
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(Login.this, error + "", Toast.LENGTH_SHORT).show();
                                }
                            });

            // Same single-attempt, 20-minute policy as the login request.
            versionRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 60 * 1000, 0, 1));
            VolleySingleton.getInstance(this).addToRequestQueue(versionRequest);

        } else {
            Toast.makeText(this, "Check your internet connection and try again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set on the Intent that opens the launcher home screen.
     */
    private void goToHomeScreen() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    @Override
    public void onBackPressed() {
        goToHomeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Queued before the listeners below are set; its callback runs later on the main thread
        // and then calls setupViews or opens the store.
        checkAppVersion();

        View loginLayout = findViewById(R.id.login_scroll_view);
        loginLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch except a scroll event hides the soft keyboard. Returning false leaves
                // the event unconsumed, so the touch is not swallowed.
                if (MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_SCROLL) {
                    VolleySingleton.hideSoftKeyboard(Login.this);
                }
                return false;
            }
        });
    }
}
