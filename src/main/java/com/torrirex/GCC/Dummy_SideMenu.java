/*
 * Runs a loading screen that fetches a set of lookup lists from the portal web service and then
 * opens MainActivity. onCreate shows a progress dialog that cannot be cancelled and calls
 * loadMainMenu. Each loader's success callback starts the next one: menu, employees, jobs, asset
 * types, engineers, problem types, then pay periods. The requests therefore run strictly one after
 * another. Results go into static fields so other screens can read them after this activity
 * finishes. When a request fails or there is no connection, the dialog is dismissed, a message is
 * shown, and no later loader runs.
 */
package com.torrirex.GCC;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dummy_SideMenu extends AppCompatActivity {

    static ArrayList<String> pendingMenuNames = new ArrayList<String>();
    /**
     * Distinct MainMenuName values from the menu response, kept in descending alphabetical order.
     */
    static ArrayList<String> mainMenuNames = new ArrayList<String>();
    /**
     * Parallel to mainMenuNames: entry i holds the ChildMenuName strings that belong to
     * mainMenuNames.get(i).
     */
    static ArrayList<ArrayList> menuChildLists = new ArrayList< ArrayList >();

    /**
     * EmployeeInformation uses this list directly as its autocomplete adapter's data. Clearing or
     * refilling it here changes what that adapter holds.
     */
    static ArrayList<String> employeeNames = new ArrayList<String>();
    static ArrayList<String> jobNames = new ArrayList<String>();
    static ArrayList<String> payMonths = new ArrayList<String>();

    /**
     * Working lists that are filled in label/code pairs with the same index. They are then copied
     * into the static arrays below.
     */
    private ArrayList<String> assetTypeLabelList = new ArrayList<String>();
    private ArrayList<String> assetTypeCodeList = new ArrayList<String>();

    private ArrayList<String> engineerNameList = new ArrayList<String>();
    private ArrayList<String> engineerIdList = new ArrayList<String>();

    private ArrayList<String> problemTypeList = new ArrayList<String>();
    private ArrayList<String> problemIdList = new ArrayList<String>();

    /**
     * Built from the working lists only after a response has been fully parsed. Index k in a name
     * array always pairs with index k in the matching id/code array.
     */
    static String[] assetTypeNames;
    static String []assetTypeCodes;

    static String []engineerNames;
    static String []engineerIds;

    static String []problemTypes;
    static String []problemIds;

    /**
     * Created in onCreate before any loader runs. Each failure path dismisses it, and a successful
     * loadPeriods dismisses it at the end of the chain.
     */
    ProgressDialog progressDialog;


    /**
     * First step of the chain. It reads the portal id from the "PREFS" preferences (empty string
     * if none is saved) and sends it as the PortalID query parameter.
     */
    private void loadMainMenu(){

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // The mobile NetworkInfo is null-checked first because getNetworkInfo returns null for a
        // network type the device lacks. The request goes out if either mobile or Wi-Fi reports
        // CONNECTED.
        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            SharedPreferences sp = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            String portalId = sp.getString("portalIDString", "");

            String url = "https://portal.corp.example:7866/IOSPortalServices.svc/Menu?PortalID=" + portalId;

            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                    Request.Method.GET, url, (JSONArray)null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    try {
                        // Both lists are cleared before refilling, so running the activity again
                        // does not duplicate menu entries in these static lists.
                        menuChildLists.clear();
                        mainMenuNames.clear();

                        // Collects each MainMenuName once, keeping first-seen order. contains()
                        // compares case-sensitively, so "HR" and "hr" would become two separate
                        // entries.
                        for (int i = 0; i< jsonArray.length(); i++){
                            if (!mainMenuNames.contains(((JSONObject) jsonArray.get(i)).getString("MainMenuName")))
                                mainMenuNames.add(((JSONObject) jsonArray.get(i)).getString("MainMenuName"));
                        }

                        // Sorting and then reversing gives descending order. For example,
                        // ["Admin","IT","HR"] sorts to ["Admin","HR","IT"] and reverses to
                        // ["IT","HR","Admin"].
                        Collections.sort(mainMenuNames);
                        Collections.reverse(mainMenuNames);

                        // For each main name, scans every row and collects the child names whose
                        // MainMenuName matches, ignoring case. Children keep their response order.
                        // Rows {HR,Leave}, {IT,Ticket}, {HR,Payslip} give HR → [Leave, Payslip].
                        for (int i = 0; i< mainMenuNames.size(); i++){
                            ArrayList<String> tempList = new ArrayList<String>();
                            for (int j = 0; j< jsonArray.length(); j++){
                                if (((JSONObject) jsonArray.get(j)).getString("MainMenuName").equalsIgnoreCase(mainMenuNames.get(i)))
                                    tempList.add(((JSONObject) jsonArray.get(j)).getString("ChildMenuName"));
                            }
                            menuChildLists.add(tempList);
                        }
                        // The next step is inside the try block. A JSONException here therefore
                        // ends the chain without dismissing the dialog or starting MainActivity.
                        loadEmployees();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Every loader handles a Volley error the same way: close the dialog, show the
                    // message, and stop the chain.
                    progressDialog.dismiss();
                    MessageDialog.showMessageDialog(Dummy_SideMenu.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                }
            }
            );

            // Volley's DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a
            // backoff multiplier. That is 1,200,000 ms (20 minutes), no retries, multiplier 1.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(1200000,0,1));
            // The request joins the app-wide queue. Volley delivers the listener callbacks on the
            // main thread, so the callbacks can touch the dialog and start activities.
            VolleySingleton.getInstance(Dummy_SideMenu.this).addToRequestQueue(jsonArrayRequest);
        }

        else {
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
        }
    }

    /**
     * Clears the list before the connectivity check, so an offline attempt leaves employeeNames
     * empty.
     */
    private void loadEmployees(){
        employeeNames.clear();

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                    Request.Method.GET, "https://portal.corp.example:7866/IOSPortalServices.svc/EmployeeList", (JSONArray)null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    try {
                        for (int i = 0; i< jsonArray.length(); i++){
                            // Each entry is a display string. EmployeeInformation later takes its
                            // first six characters as the employee number for lookups.
                            employeeNames.add(((JSONObject) jsonArray.get(i)).getString("EmployeeFullStr"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This call comes after the catch, so a parse error still moves on to jobs,
                    // possibly with a partly filled employee list.
                    loadJobs();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                    MessageDialog.showMessageDialog(Dummy_SideMenu.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                }
            }
            );

            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(1200000,0,1));
            VolleySingleton.getInstance(Dummy_SideMenu.this).addToRequestQueue(jsonArrayRequest);
        }

        else {
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
        }
    }

    private void loadJobs(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            // Unlike employees, the job list is only cleared when the device is online. Offline,
            // the earlier contents stay.
            jobNames.clear();

            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                    Request.Method.GET, "https://portal.corp.example:7866/IOSPortalServices.svc/GulfHRJobList", (JSONArray)null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    try {
                        for (int i = 0; i< jsonArray.length(); i++){
                            jobNames.add(((JSONObject) jsonArray.get(i)).getString("JobFullName"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadAssetTypes();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                    MessageDialog.showMessageDialog(Dummy_SideMenu.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                }
            }
            );

            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(1200000,0,1));
            VolleySingleton.getInstance(Dummy_SideMenu.this).addToRequestQueue(jsonArrayRequest);
        }

        else {
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
        }
    }

    /**
     * Clears the working lists before each request so the placeholder below is added only once per
     * run.
     */
    private void loadAssetTypes(){
        assetTypeLabelList.clear();
        assetTypeCodeList.clear();

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                    Request.Method.GET, "https://portal.corp.example:7866/IOSPortalServices.svc/AssetTypeList", (JSONArray)null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    try {

                        // Index 0 is a placeholder with code "0", so real asset types start at
                        // index 1 in both arrays.
                        assetTypeLabelList.add("Select Type");
                        assetTypeCodeList.add("0");

                        for (int i = 0; i< jsonArray.length(); i++){
                            assetTypeLabelList.add(((JSONObject) jsonArray.get(i)).getString("AssetTypeName"));
                            assetTypeCodeList.add(((JSONObject) jsonArray.get(i)).getString("AssetTypeCode"));
                        }

                        // The static arrays are replaced only when the whole loop succeeds. If a
                        // JSONException occurs, they keep whatever they held before.
                        assetTypeNames = assetTypeLabelList.toArray(new String[0]);
                        assetTypeCodes = assetTypeCodeList.toArray(new String[0]);

                        System.out.println(assetTypeNames);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called after the catch, so the chain continues even if the asset type
                    // response could not be parsed.
                    loadEngineers();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                    MessageDialog.showMessageDialog(Dummy_SideMenu.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                }
            }
            );

            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(1200000,0,1));
            VolleySingleton.getInstance(Dummy_SideMenu.this).addToRequestQueue(jsonArrayRequest);
        }
        else {
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
        }

    }

    /**
     * Appends engineer names and ids to this instance's lists, then copies them into the static
     * arrays. The lists start empty for each new activity instance.
     */
    private void loadEngineers(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                    Request.Method.GET, "https://portal.corp.example:7866/IOSPortalServices.svc/ItEnginnersList", (JSONArray)null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    try {
                        System.out.println(jsonArray.length());
                        for (int i = 0; i< jsonArray.length(); i++){
                            engineerNameList.add(((JSONObject) jsonArray.get(i)).getString("EngineerName"));
                            engineerIdList.add(((JSONObject) jsonArray.get(i)).getString("EngineerID"));
                        }
                        // Names and ids are added together in one loop, so index k of
                        // engineerNames matches index k of engineerIds.
                        engineerNames = engineerNameList.toArray(new String[0]);
                        engineerIds = engineerIdList.toArray(new String[0]);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadProblemTypes();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                    MessageDialog.showMessageDialog(Dummy_SideMenu.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                }
            }
            );

            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(1200000,0,1));
            VolleySingleton.getInstance(Dummy_SideMenu.this).addToRequestQueue(jsonArrayRequest);
        }
        else {
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
        }
    }

    /**
     * Fills problemTypes and problemIds as index-aligned pairs in the same way as engineers.
     */
    private void loadProblemTypes(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                    Request.Method.GET, "https://portal.corp.example:7866/IOSPortalServices.svc/ProblemType", (JSONArray)null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    try {
                        for (int i = 0; i< jsonArray.length(); i++){
                            problemTypeList.add(((JSONObject) jsonArray.get(i)).getString("ProblemType"));
                            problemIdList.add(((JSONObject) jsonArray.get(i)).getString("ProblemId"));
                        }
                        problemTypes = problemTypeList.toArray(new String[0]);
                        problemIds = problemIdList.toArray(new String[0]);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadPeriods();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                    MessageDialog.showMessageDialog(Dummy_SideMenu.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                }
            }
            );

            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(1200000,0,1));
            VolleySingleton.getInstance(Dummy_SideMenu.this).addToRequestQueue(jsonArrayRequest);
        }
        else {
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
        }
    }

    /**
     * Last step of the chain. It loads the pay months for the saved portal id and, on success,
     * leaves this screen for MainActivity.
     */
    private void loadPeriods() {
        // Cleared before the connectivity check, so if the device is offline payMonths stays
        // empty.
        payMonths.clear();

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            SharedPreferences sp = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            String portalId = sp.getString("portalIDString", "");

            String url = "https://portal.corp.example:7866/IOSPortalServices.svc/Period?PortalID=" + portalId;


            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                    Request.Method.GET, url, (JSONArray)null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    try {
                        for (int i = 0; i< jsonArray.length(); i++){
                            payMonths.add(((JSONObject) jsonArray.get(i)).getString("Pay_Month"));
                        }
                        // The dialog is dismissed before navigating. finish() removes this loading
                        // screen so Back from MainActivity does not return to it.
                        progressDialog.dismiss();
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i);
                        finish();
                    } catch (JSONException e) {
                        // Here a parse error is only printed. The dialog stays up and MainActivity
                        // is not started.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                    MessageDialog.showMessageDialog(Dummy_SideMenu.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                }
            }
            );

            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(1200000,0,1));
            VolleySingleton.getInstance(Dummy_SideMenu.this).addToRequestQueue(jsonArrayRequest);
        }
        else {
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy__side_menu);

        // The dialog is indeterminate and cannot be cancelled, so the user waits until the chain
        // either reaches MainActivity or reports an error.
        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait........");
        progressDialog.show();

        // Loads the lookup lists one after another, then opens MainActivity
        loadMainMenu();
    }
}
