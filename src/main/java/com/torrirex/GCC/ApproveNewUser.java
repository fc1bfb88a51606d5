/*
 * Shows a table of pending users fetched from a web service, lets the user tick rows, and posts
 * the ticked portal IDs back as an approval. onCreate wires the views and calls loadNewUserList,
 * whose GET response fills parallel string lists, with a header label at index 0 of each, and then
 * calls populateTable to draw one row per list entry. Checkbox clicks add or remove IDs in
 * selectedPortalIds, and the approve button joins them into a comma string for submitApproval's
 * POST. When the server reports success, every list and the table are cleared and the list is
 * loaded again, so the lists and the table rows stay aligned by index.
 */
package com.torrirex.GCC;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApproveNewUser extends AppCompatActivity {
    /**
     * Parallel lists filled by loadNewUserList: index 0 holds a header label and index i holds the
     * fields of the i-th table row, so one index reads the same user from every list.
     */
    private ArrayList<String> serialNos = new ArrayList<String>();
    private ArrayList<String> employeeNos = new ArrayList<String>();
    private ArrayList<String> employeeNames = new ArrayList<String>();
    private ArrayList<String> designations = new ArrayList<String>();
    private ArrayList<String> portalIds = new ArrayList<String>();
    /**
     * Portal IDs of the ticked rows, appended in click order by the row checkbox listeners and
     * cleared after a successful approval.
     */
    private ArrayList<String> selectedPortalIds = new ArrayList<String>();
    private ArrayList<String> loginIds = new ArrayList<String>();
    /**
     * Built by the approve button from selectedPortalIds, with each ID followed by a comma; for
     * example ["12","7"] becomes "12,7,".
     */
    private String selectedIdsCsv = "";

    private TableLayout userTable;

    /**
     * Must run before loadNewUserList, because populateTable adds rows to userTable, which is
     * assigned here.
     */
    private void setupViews() {
        userTable = (TableLayout)findViewById(R.id.user_table);
        ((Button)findViewById(R.id.approveBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(selectedIdsCsv);
                // With nothing ticked, only a toast is shown and no request is made.
                if(selectedPortalIds.size() == 0) {
                    Toast.makeText(ApproveNewUser.this, "select at least one employee to approve...!", Toast.LENGTH_SHORT).show();
                } else {
                    // Reset before the join so IDs from an earlier click are not sent twice.
                    selectedIdsCsv = "";
                    for(int i=0; i<selectedPortalIds.size(); i++) {
                        selectedIdsCsv = selectedIdsCsv + selectedPortalIds.get(i) + ",";
                    }
                    submitApproval(selectedIdsCsv);
                }
            }
        });
    }

    public void submitApproval(String portalIDApproveString) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // The request goes out only if mobile network info exists and is connected, or if the wifi
        // network is connected; otherwise the else branch shows the offline message.
        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            SharedPreferences mPrefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            // The signed-in user's ID is read from the "PREFS" store. A missing or non-numeric
            // value makes parseInt throw NumberFormatException, which nothing here catches.
            String portalID = mPrefs.getString("portalIDString", "");
            int portalIDInt = Integer.parseInt(portalID);

            // The body carries the comma list of IDs to approve, the status letter "A" and the
            // numeric ID of the approving user.
            JSONObject jsonObj = new JSONObject();

            try {
                jsonObj.put("ApprovalList", portalIDApproveString);
                jsonObj.put("Status", "A");
                jsonObj.put("CreatedBy", portalIDInt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest mJsonReq = new JsonObjectRequest(Request.Method.POST,
                    "https://portal.example:7866/IOSPortalServices.svc/ApproveUser",
                    jsonObj, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ApproveNewUser.this);
                    // Not cancelable, so the dialog can only be left through its Ok button, which
                    // on success runs the refresh below.
                    alertDialog.setCancelable(false);

                    try {
                        // Only the status code "DMS001" counts as success. Any other code shows
                        // the server message and leaves the table and the current selection as
                        // they are. If StatusCode is missing, getString throws and the outer catch
                        // runs, so no dialog appears.
                        if (response.getString("StatusCode").equalsIgnoreCase("DMS001")) {
                            try {
                                alertDialog.setMessage(response.getString("MessageStr"));
                                alertDialog.setPositiveButton("Ok", (new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        // Everything is cleared before reloading because
                                        // loadNewUserList appends a new header and new rows.
                                        // Without this the header would repeat and the row indexes
                                        // would no longer match portalIds.
                                        userTable.removeAllViews();
                                        serialNos.clear();
                                        employeeNos.clear();
                                        employeeNames.clear();
                                        designations.clear();
                                        portalIds.clear();
                                        loginIds.clear();
                                        selectedPortalIds.clear();
                                        loadNewUserList();
                                        dialog.cancel();
                                    }
                                }));
                                alertDialog.create().show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(ApproveNewUser.this);
                                alertDialog1.setCancelable(false);
                                alertDialog1.setMessage(response.getString("MessageStr"));
                                alertDialog1.setPositiveButton("Ok", (new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }));
                                alertDialog1.create().show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    System.out.println(volleyError);
                    MessageDialog.showMessageDialog(ApproveNewUser.this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
                }
            });

            // The tag lets the shared queue cancel this request together with others that carry
            // the same tag.
            mJsonReq.setTag("VACTIVITY");
            // 1,200,000 ms gives a 20-minute timeout, with 0 retries and a backoff multiplier of
            // 1.
            mJsonReq.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, 1.f));

            // The request is queued on the app-wide queue from VolleySingleton, and Volley
            // delivers the listeners on the main thread, so they can touch views directly.
            VolleySingleton.getInstance(this).addToRequestQueue(mJsonReq);
        } else {
            MessageDialog.showMessageDialog(ApproveNewUser.this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
        }
    }

    /**
     * Appends one TableRow per entry of employeeNos to userTable without clearing it first. Entry
     * 0 becomes a bold header row with "Action" in the first column, and every later entry gets a
     * checkbox there. The other three lists must be at least as long as employeeNos, or get throws
     * IndexOutOfBoundsException. The parameters shadow the fields of the same names, but the
     * checkbox listener reads the field portalIds.
     */
    public void populateTable(final ArrayList<String> employeeNos, ArrayList<String> employeeNames, ArrayList<String> designations, ArrayList<String> loginIds) {

        for(int i=0; i<employeeNos.size(); i++) {
            final TableRow trow = new TableRow(this);
            final TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            trow.setLayoutParams(layoutParams);
            // Holds either the header TextView or the row's CheckBox, so the first column is added
            // the same way for both kinds of row.
            final View checkBox;

            final TextView actionTv = new TextView(this);
            if(i == 0) {
                actionTv.setPadding(10, 10, 10, 10);
                actionTv.setText("Action");
                actionTv.setTextSize(14);
                actionTv.setBackgroundResource(R.drawable.border_for_table_heading);
                actionTv.setTextColor(Color.BLACK);
                actionTv.setTypeface(null, Typeface.BOLD);
                checkBox = actionTv;
            } else {
                final CheckBox rowCheckBox = new CheckBox(this);
                checkBox = rowCheckBox;
                // Captured so the listener maps its row to portalIds by the same index. Row 3, for
                // example, reads portalIds.get(3), which came from jsonArray element 2 because the
                // header sits at 0.
                final int index = i;
                String check = "btn".concat(Integer.toString(i));
                rowCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (rowCheckBox.isChecked()) {
                            String portalId = portalIds.get(index);
                            selectedPortalIds.add(portalId);
                        } else {
                            // Unticking removes the entries that match this row's ID, ignoring
                            // case.
                            for(int j=0; j<selectedPortalIds.size(); j++) {
                                if (selectedPortalIds.get(j).equalsIgnoreCase(portalIds.get(index))) {
                                    selectedPortalIds.remove(j);
                                }
                            }
                        }
                    }
                });
                // setChecked does not trigger the OnClickListener, so this initial state adds
                // nothing to selectedPortalIds.
                rowCheckBox.setChecked(false);
                rowCheckBox.setHeight(60);
            }
            trow.addView(checkBox);

            // Employee No. column
            final TextView empNoTv = new TextView(this);
            empNoTv.setPadding(10, 10, 10, 10);
            empNoTv.setText(employeeNos.get(i));
            if(i == 0) {
                empNoTv.setTextSize(14);
                empNoTv.setBackgroundResource(R.drawable.border_for_table_heading);
                empNoTv.setTextColor(Color.BLACK);
                empNoTv.setTypeface(null, Typeface.BOLD);
            } else {
                empNoTv.setTextSize(12);
                empNoTv.setTextColor(Color.BLACK);
                empNoTv.setBackgroundResource(R.drawable.mycss1);
            }
            trow.addView(empNoTv);

            // Employee Name column
            final TextView nameTv = new TextView(this);
            nameTv.setPadding(10, 10, 10, 10);
            nameTv.setText(employeeNames.get(i));
            if(i == 0) {
                nameTv.setTextSize(14);
                nameTv.setBackgroundResource(R.drawable.border_for_table_heading);
                nameTv.setTextColor(Color.BLACK);
                nameTv.setTypeface(null, Typeface.BOLD);
            } else {
                nameTv.setTextSize(12);
                nameTv.setTextColor(Color.BLACK);
                nameTv.setBackgroundResource(R.drawable.mycss1);
            }
            trow.addView(nameTv);

            // Login ID column
            final TextView loginTv = new TextView(this);
            loginTv.setPadding(10, 10, 10, 10);
            loginTv.setText(loginIds.get(i));
            if(i == 0) {
                loginTv.setTextSize(14);
                loginTv.setBackgroundResource(R.drawable.border_for_table_heading);
                loginTv.setTextColor(Color.BLACK);
                loginTv.setTypeface(null, Typeface.BOLD);
            } else {
                loginTv.setTextSize(12);
                loginTv.setBackgroundResource(R.drawable.mycss1);
                loginTv.setTextColor(Color.BLACK);
            }
            trow.addView(loginTv);

            // Designation column
            final TextView designationTv = new TextView(this);
            designationTv.setPadding(10, 10, 10, 10);
            designationTv.setText(designations.get(i));
            if(i == 0) {
                designationTv.setTextSize(14);
                designationTv.setBackgroundResource(R.drawable.border_for_table_heading);
                designationTv.setTextColor(Color.BLACK);
                designationTv.setTypeface(null, Typeface.BOLD);
            } else {
                designationTv.setTextSize(12);
                designationTv.setBackgroundResource(R.drawable.mycss1);
                designationTv.setTextColor(Color.BLACK);
            }
            trow.addView(designationTv);

            userTable.addView(trow,new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Runs the same connectivity check as submitApproval, then requests the pending user list.
     * Each response appends to the field lists, so callers must clear them first if they already
     * hold data.
     */
    public void loadNewUserList() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                    Request.Method.GET,
                    "https://portal.example:7866/IOSPortalServices.svc/GetNewUserList",
                    (JSONArray) null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    try {
                        System.out.println(jsonArray);
                        // The header labels are added first so they take index 0. serialNos and
                        // portalIds also get one, although they are not drawn, so that every list
                        // keeps the same indexes.
                        serialNos.add("Sl.No.");
                        employeeNos.add("Employee No.");
                        employeeNames.add("Employee Name");
                        designations.add("Designation");
                        portalIds.add("PortalID");
                        loginIds.add("LoginID");
                        // Each element must be an object with slNo, empNo, empName, empDes,
                        // portalID and loginID. A missing key throws JSONException, which skips
                        // populateTable and leaves the lists only partly filled.
                        for(int i=0; i<jsonArray.length(); i++) {
                            serialNos.add(((JSONObject) jsonArray.get(i)).getString("slNo"));
                            employeeNos.add(((JSONObject) jsonArray.get(i)).getString("empNo"));
                            employeeNames.add(((JSONObject) jsonArray.get(i)).getString("empName"));
                            designations.add(((JSONObject) jsonArray.get(i)).getString("empDes"));
                            portalIds.add(((JSONObject) jsonArray.get(i)).getString("portalID"));
                            loginIds.add(((JSONObject) jsonArray.get(i)).getString("loginID"));
                        }
                        populateTable(employeeNos, employeeNames, designations, loginIds);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    System.out.println(volleyError);
                    // Draws whatever the lists already hold. After a fresh start or a clear they
                    // are empty, so no rows appear.
                    populateTable(employeeNos, employeeNames, designations, loginIds);
                    MessageDialog.showMessageDialog(ApproveNewUser.this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
                }
            });
            // Uses the same 20-minute timeout with no retries as the approval request.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(1200000,0,1.f));
            VolleySingleton.getInstance(this).addToRequestQueue(jsonArrayRequest);
        } else {
            MessageDialog.showMessageDialog(ApproveNewUser.this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_new_user);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Every touch except a scroll action hides the soft keyboard. Returning false in every
        // case lets the scroll view still handle the event.
        findViewById(R.id.approve_user_scroll_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_SCROLL:
                        return false;
                    default:
                        VolleySingleton.hideSoftKeyboard(ApproveNewUser.this);
                        break;
                }
                return false; // Don't intercept touch events
            }
        });

        // Set up views.
        setupViews();
        // Called after setupViews so that userTable is set before the response draws the table.
        loadNewUserList();
    }
}
