/*
 * Lets the user pick an employee from an autocomplete list and view that employee's details and
 * photo. The suggestions come from the static Dummy_SideMenu.employeeNames list. Pressing Search
 * sends the first six characters of the typed text to the EmployeeDet service, and the JSON reply
 * fills the detail text views. A background PhotoLoadTask loads the profile picture. onCreate must
 * call setContentView before bindViews, because bindViews looks up the views. Touching the scroll
 * view hides the soft keyboard.
 */
package com.torrirex.GCC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeInformation extends AppCompatActivity {

    private AutoCompleteTextView employeeSearch;
    private ArrayAdapter<String> employeeAdapter;

    /**
     * Set when a suggestion is tapped. searchEmployee builds its request from the field's current
     * text, not from this value.
     */
    String selectedEmployee;

    private TextView empNumberView, nameView, designationView, dobView, dojView,
            genderView, emailView, contactView, mobileView, nationalityView, qidView,
            locationView, employerView, portalIdView, portalEmailView, eosView;

    private Button searchButton;
    private LinearLayout fullLayout;

    private void bindViews(){
        employeeSearch = (AutoCompleteTextView) findViewById(R.id.txtview_employee_search);
        // The adapter is built on the static list itself. If the employee load did not run or
        // failed, there are no suggestions.
        employeeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Dummy_SideMenu.employeeNames);
        employeeSearch.setAdapter(employeeAdapter);

        employeeSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedEmployee = (String) parent.getItemAtPosition(position);
            }
        });

        empNumberView = (TextView) findViewById(R.id.txtview_emp_number);
        nameView = (TextView) findViewById(R.id.txtview_Name);
        designationView = (TextView) findViewById(R.id.txtview_Designation);
        dobView = (TextView) findViewById(R.id.txtview_DOB);
        dojView = (TextView) findViewById(R.id.txtview_DOJ);
        genderView = (TextView) findViewById(R.id.txtview_Gender);
        emailView = (TextView) findViewById(R.id.txtview_Email);
        contactView = (TextView) findViewById(R.id.txtview_ContactNo);
        mobileView = (TextView) findViewById(R.id.txtview_MobileNo);
        nationalityView = (TextView) findViewById(R.id.txtview_Nationality);
        qidView = (TextView) findViewById(R.id.txtview_QID);
        locationView = (TextView) findViewById(R.id.txtview_Location);
        employerView = (TextView) findViewById(R.id.txtview_Employer);
        portalIdView = (TextView) findViewById(R.id.txtview_PortalID);
        portalEmailView = (TextView) findViewById(R.id.txtview_PortalEmailID);
        eosView = (TextView) findViewById(R.id.txtview_EOS);
        fullLayout = (LinearLayout) findViewById(R.id.Linear_Full);

        searchButton = (Button) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEmployee();
            }
        });
    }

    private void searchEmployee(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            // The employee number is the first six characters of the search text
            String searchText = employeeSearch.getText().toString();
            // Math.min keeps substring in range for short input. "100234 - Name" gives "100234",
            // "AB" gives "AB", and an empty field gives "".
            String url = "https://portal.corp.example:7866/IOSPortalServices.svc/EmployeeDet?id=" +
                    searchText.substring(0, Math.min(6, searchText.length()));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, url, (String) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        System.out.println(jsonObject);

                        // An empty Empno in the reply means no match. The details panel is hidden
                        // and a toast is shown instead.
                        if (!jsonObject.getString("Empno").isEmpty()) {

                            fullLayout.setVisibility(View.VISIBLE);

                            // The photo is loaded on a background thread while the text fields are
                            // filled right away. The photo may therefore appear after the text.
                            PhotoLoadTask imageLoadTask = new PhotoLoadTask((ImageView) findViewById(R.id.profile_image));
                            imageLoadTask.execute(new String[]{jsonObject.getString("empimg")});

                            empNumberView.setText(jsonObject.getString("Empno"));
                            nameView.setText(jsonObject.getString("employeename"));
                            designationView.setText(jsonObject.getString("position"));
                            dobView.setText(jsonObject.getString("dob"));
                            dojView.setText(jsonObject.getString("doj"));
                            genderView.setText(jsonObject.getString("gender"));
                            emailView.setText(jsonObject.getString("emailid"));
                            contactView.setText(jsonObject.getString("contactno"));
                            mobileView.setText(jsonObject.getString("mobile"));
                            nationalityView.setText(jsonObject.getString("nation"));
                            qidView.setText(jsonObject.getString("qatarid"));
                            locationView.setText(jsonObject.getString("location"));
                            employerView.setText(jsonObject.getString("employer"));
                            portalIdView.setText(jsonObject.getString("loginid"));
                            portalEmailView.setText(jsonObject.getString("portalregemail"));
                            eosView.setText(jsonObject.getString("leaveDate"));
                        }

                        else {
                            // INVISIBLE hides the details but keeps their layout space, so the
                            // screen does not shift between searches.
                            fullLayout.setVisibility(View.INVISIBLE);

                            Toast.makeText(getApplicationContext(), "Employee Not Found!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    System.out.println(volleyError);
                    fullLayout.setVisibility(View.INVISIBLE);
                    // Any Volley error, including a timeout or a server error, is reported to the
                    // user as a connection problem.
                    MessageDialog.showMessageDialog(EmployeeInformation.this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
                }
            }
            );

            // Same Volley policy as the loaders: 20-minute timeout, no retries.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(1200000,0,1));
            VolleySingleton.getInstance(EmployeeInformation.this).addToRequestQueue(jsonObjectRequest);
        }
        else
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_information);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        View scrollView = findViewById(R.id.employee_info_scroll_view);
        // Any touch other than ACTION_SCROLL hides the keyboard. Returning false leaves the touch
        // unconsumed so the view still scrolls normally.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent motionEvent) {
                int action = MotionEventCompat.getActionMasked(motionEvent);
                if (action != MotionEvent.ACTION_SCROLL) {
                    VolleySingleton.hideSoftKeyboard(EmployeeInformation.this);
                }
                return false;
            }
        });

        bindViews();

    }

    /**
     * A raw AsyncTask. execute(new String[]{url}) passes the String[] itself as the varargs array,
     * which is why doInBackground can cast params back to String[].
     */
    private class PhotoLoadTask extends AsyncTask {
        ImageView imageView;
        public PhotoLoadTask(ImageView imageView){
            this.imageView = imageView;
        }
        /**
         * Runs on the background thread. It downloads and decodes the image at param[0] and
         * returns null if any step throws.
         */
        protected Bitmap loadBitmap(String... param){
            String url= param[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            catch (Exception e){
                Log.e("Error", String.valueOf(e.getMessage()));
                if (!url.equals("https://portal.corp.example/staffportal/photo/default.jpg")) {
                    new PhotoLoadTask((ImageView) findViewById(R.id.profile_image)).execute(new String[]{"https://portal.corp.example/staffportal/photo/default.jpg"});
                }
                e.printStackTrace();
            }
            return  bitmap;
        }
        /**
         * Called from onPostExecute on the UI thread. It wraps the bitmap in a drawable cropped to
         * a circle before setting it on the ImageView.
         */
        protected  void showPhoto(Bitmap photo){
            RoundedBitmapDrawable roundPhoto = RoundedBitmapDrawableFactory.create(getResources(), photo );

            roundPhoto.setCircular(true);
            imageView.setImageDrawable(roundPhoto);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o){
            showPhoto((Bitmap) o);
        }
    }

}
