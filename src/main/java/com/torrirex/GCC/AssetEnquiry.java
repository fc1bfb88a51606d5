/*
 * Lets a user search assets by type, ID, serial number, staff, job code and a scrap flag, and
 * shows the matches in a table built in code. onCreate sets up the toolbar and the form through
 * bindViews. bindViews fills the type spinner from the shared Dummy_SideMenu arrays or, while they
 * are still null, fetches them with loadAssetTypes. The submit button runs submitSearch, which
 * checks and converts the inputs and passes them to searchAssets. The search reply fills ten
 * parallel column lists that populateTable turns into rows, and onItemSelected keeps assetTypeCode
 * in step with the spinner so it can be read at submit time.
 */
package com.torrirex.GCC;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetEnquiry extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    private EditText assetIdInput;
    private EditText serialNoInput;
    private AutoCompleteTextView staffInput;
    private AutoCompleteTextView jobCodeInput;
    private Spinner assetTypeSpinner;
    private Button submitButton;
    private CheckBox scrapCheckBox;

    private TableLayout enquiryTable;

    private ArrayAdapter<String> staffAdapter;
    private ArrayAdapter<String> jobCodeAdapter;

    /**
     * Parallel lists filled by loadAssetTypes: index n of the names is what the spinner shows, and
     * index n of the codes is that entry's server code. Index 0 is the "Select Type" placeholder
     * paired with "0".
     */
    private ArrayList<String> assetTypeNames = new ArrayList<String>();
    private ArrayList<String> assetTypeCodes = new ArrayList<String>();
    /**
     * Set when a staff or job suggestion is picked from its dropdown, and reset to empty when that
     * field is submitted empty.
     */
    private String selectedStaff = "";
    private String selectedJobCode = "";
    /**
     * Search values last produced by submitSearch: scrapFlag is "Y" or "N", assetId is 0 when no
     * ID was typed, and serialNo is empty when none was typed.
     */
    private String scrapFlag = "";
    private int assetId  = 0;
    private String serialNo = "";
    /**
     * Server code of the chosen asset type, written by onItemSelected; 0 means no type, which
     * submitSearch treats as a blank criterion.
     */
    private int assetTypeCode;


    /**
     * Ten parallel column lists with one entry per table row: index 0 holds the header text and
     * index n the n-th result. populateTable and the asset ID click handler read the same index
     * from every list, so the lists have to stay the same length.
     */
    private ArrayList<String> slNoColumn = new ArrayList<String>();
    private ArrayList<String> assetIdColumn = new ArrayList<String>();
    private ArrayList<String> descriptionColumn = new ArrayList<String>();
    private ArrayList<String> subTypeColumn = new ArrayList<String>();
    private ArrayList<String> serialNoColumn = new ArrayList<String>();
    private ArrayList<String> jobColumn = new ArrayList<String>();
    private ArrayList<String> staffColumn = new ArrayList<String>();
    private ArrayList<String> issueDateColumn = new ArrayList<String>();
    private ArrayList<String> licenseColumn = new ArrayList<String>();
    private ArrayList<String> expiryDateColumn = new ArrayList<String>();

    /**
     * Shown while a search runs and dismissed by whichever response callback handles the reply.
     */
    private ProgressDialog progressDialog;


    /**
     * Sends one search to the asset details service and rebuilds the table from the reply. It runs
     * only when the mobile or Wi-Fi network reports CONNECTED; otherwise it shows a message and
     * leaves the current table as it is.
     */
    protected void searchAssets(int assetType,int assetId,String serialNo,String staffNo,String jobSite,String scrapFlag)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile entry is null-checked before use because getNetworkInfo returns null for a
        // network type the device does not support.
        if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            // Old rows and column data are dropped before the headers are added again, so repeated
            // searches do not stack their results.
            enquiryTable.removeAllViewsInLayout();
            slNoColumn.clear();
            assetIdColumn.clear();
            descriptionColumn.clear();
            subTypeColumn.clear();
            serialNoColumn.clear();
            jobColumn.clear();
            staffColumn.clear();
            issueDateColumn.clear();
            licenseColumn.clear();
            expiryDateColumn.clear();


            // Header text goes in at index 0 of every column; populateTable styles index 0 as the
            // heading row, so result rows start at index 1.
            slNoColumn.add("Sl.No.");
            assetIdColumn.add("Asset ID");
            descriptionColumn.add("AssetType/Description");
            subTypeColumn.add("Sub Type");
            serialNoColumn.add("Serial No.");
            jobColumn.add("Job");
            staffColumn.add("Staff Details");
            issueDateColumn.add("Issue On");
            licenseColumn.add("License");
            expiryDateColumn.add("Expiry Date");

            // Not cancelable, so the dialog stays over the form until a callback dismisses it.
            progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait........");
            progressDialog.show();

            // Request body under the service's key names, spelled exactly as written. An ID of 0
            // and empty strings are sent for criteria left blank.
            JSONObject searchParams = new JSONObject();
            try {
                searchParams.put("Type", assetType);
                searchParams.put("ID", assetId);
                searchParams.put("Serial_No", serialNo);
                searchParams.put("Staf_No", staffNo);
                searchParams.put("Job_Site", jobSite);
                searchParams.put("SCRAP", scrapFlag);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonArrayRequest assetDetailsRequest = new JsonArrayRequest(Request.Method.POST, "https://portal.example:7866/IOSPortalServices.svc/RequestedAssetDetails",searchParams, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        System.out.println(response);
                        // Each result object adds one entry to every column. For example, a reply
                        // of two objects leaves each list with three entries: the header plus rows
                        // numbered "1" and "2".
                        for(int a=0; a < response.length(); a++) {
                            slNoColumn.add(String.valueOf(a+1));
                            assetIdColumn.add(((JSONObject) response.get(a)).getString("ID"));
                            // An empty Model leaves the description as it is; otherwise the model
                            // is appended in brackets, so Description "Drill" with Model "D20"
                            // becomes "Drill- [D20]".
                            if(((JSONObject) response.get(a)).getString("Model").equalsIgnoreCase(""))
                                descriptionColumn.add(((JSONObject)response.get(a)).getString("Description"));
                            else
                                descriptionColumn.add(((JSONObject)response.get(a)).getString("Description")+"- ["+((JSONObject)response.get(a)).getString("Model")+"]");
                            subTypeColumn.add(((JSONObject)response.get(a)).getString("Sub_Type"));
                            serialNoColumn.add(((JSONObject)response.get(a)).getString("Serial_No"));
                            jobColumn.add(((JSONObject)response.get(a)).getString("Job"));
                            staffColumn.add(((JSONObject)response.get(a)).getString("Used_By_Staf"));
                            issueDateColumn.add(((JSONObject)response.get(a)).getString("Issued_Date"));
                            licenseColumn.add(((JSONObject)response.get(a)).getString("Licance_No"));
                            expiryDateColumn.add(((JSONObject)response.get(a)).getString("Expiry_Date"));
                        }
                        // The table is built only after the whole array has been read. If any
                        // object lacks a key, getString throws JSONException, so no table is built
                        // and the catch only closes the dialog.
                        populateTable(slNoColumn,assetIdColumn,descriptionColumn,subTypeColumn,serialNoColumn,jobColumn,staffColumn,issueDateColumn,licenseColumn,expiryDateColumn);
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the lists hold only their headers, so the table
                    // shows a heading row with no results.
                    populateTable(slNoColumn,assetIdColumn,descriptionColumn,subTypeColumn,serialNoColumn,jobColumn,staffColumn,issueDateColumn,licenseColumn,expiryDateColumn);
                    progressDialog.dismiss();
                    System.out.println(error);
                }
            });

            // The tag lets a Volley queue cancel this request by tag together with others tagged
            // the same way.
            assetDetailsRequest.setTag("VACTIVITY");
            // 1200000 ms is a 20-minute socket timeout. With 0 retries and a backoff multiplier of
            // 1.0, the search is sent once and not repeated after a timeout.
            int socketTimeout = 1200000;
            DefaultRetryPolicy assetDetailsRequestPolicy = new DefaultRetryPolicy(socketTimeout,
                    0,
                    1.0f);
            assetDetailsRequest.setRetryPolicy(assetDetailsRequestPolicy);
            VolleySingleton.getInstance(this).addToRequestQueue(assetDetailsRequest);
        }
        else{
            MessageDialog.showMessageDialog(AssetEnquiry.this, "Check your internet connection and try again!",R.drawable.no_internet_icon);
        }
    }

    /**
     * Adds one TableRow for each index of slNo and reads that same index from every other list, so
     * each list must be at least as long as slNo. Row 0 is styled as the heading (size 14, bold,
     * heading background) and every other row as data (size 12, mycss1 background); all text is
     * black.
     */
    private void populateTable(ArrayList<String> slNo,ArrayList<String> assetId,ArrayList<String> assetDesc,ArrayList<String> subType,
                               ArrayList<String> serial,ArrayList<String> job,ArrayList<String> usedBy,ArrayList<String> issuedDate,
                               ArrayList<String> license,ArrayList<String> expiryDate)
    {
        for (int a=0;a<slNo.size();a++)
        {
            TableRow row = new TableRow(AssetEnquiry.this);
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            row.setLayoutParams(params);

            TextView slCol = new TextView(AssetEnquiry.this);
            slCol.setPadding(10, 10, 10, 10);
            slCol.setText(slNo.get(a));
            if(a==0) {
                slCol.setTextSize(14);
                slCol.setBackgroundResource(R.drawable.border_for_table_heading);
                slCol.setTextColor(Color.parseColor("#000000"));
                slCol.setTypeface(null, Typeface.BOLD);
            }
            else {
                slCol.setTextSize(12);
                slCol.setTextColor(Color.parseColor("#000000"));
                slCol.setBackgroundResource(R.drawable.mycss1);
            }
            row.addView(slCol);

            TextView assetCol = new TextView(AssetEnquiry.this);
            assetCol.setPadding(10, 10, 10, 10);
            assetCol.setText(assetId.get(a));
            if(a==0) {
                assetCol.setTextSize(14);
                assetCol.setBackgroundResource(R.drawable.border_for_table_heading);
                assetCol.setTextColor(Color.parseColor("#000000"));
                assetCol.setTypeface(null, Typeface.BOLD);
            }
            else {
                assetCol.setTextSize(12);
                assetCol.setTextColor(Color.parseColor("#000000"));
                assetCol.setBackgroundResource(R.drawable.mycss1);

            }
            // A final copy of the loop index is captured so each click handler opens the row it
            // was built for, not the last value of a.
            final int i=a;

            // Only data rows get a click handler, so the header's Asset ID cell does nothing when
            // tapped. The handler reads the activity's column fields at index i, which are the
            // same lists searchAssets passes in.
            if(a > 0) assetCol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens SelectedAssetDetails with the row's ID, description (including any
                    // model suffix), sub type and serial number as string extras.
                    Intent selectedAssetIntent = new Intent(getApplicationContext(), SelectedAssetDetails.class);
                    selectedAssetIntent.putExtra("AssetID", assetIdColumn.get(i));
                    selectedAssetIntent.putExtra("AssetDesc", descriptionColumn.get(i));
                    selectedAssetIntent.putExtra("SubType", subTypeColumn.get(i));
                    selectedAssetIntent.putExtra("SerialNo", serialNoColumn.get(i));
                    startActivity(selectedAssetIntent);

                }
            });
            row.addView(assetCol);

            TextView descCol = new TextView(AssetEnquiry.this);
            descCol.setPadding(10, 10, 10, 10);
            descCol.setText(assetDesc.get(a));
            if(a==0) {
                descCol.setTextSize(14);
                descCol.setBackgroundResource(R.drawable.border_for_table_heading);
                descCol.setTextColor(Color.parseColor("#000000"));
                descCol.setTypeface(null, Typeface.BOLD);
            }
            else {
               descCol.setTextSize(12);
               descCol.setTextColor(Color.parseColor("#000000"));
               descCol.setBackgroundResource(R.drawable.mycss1);

            }
            row.addView(descCol);

            TextView subCol = new TextView(AssetEnquiry.this);
            subCol.setPadding(10, 10, 10, 10);
            subCol.setText(subType.get(a));
            if(a==0) {
                subCol.setTextSize(14);
                subCol.setBackgroundResource(R.drawable.border_for_table_heading);
                subCol.setTextColor(Color.parseColor("#000000"));
                subCol.setTypeface(null, Typeface.BOLD);
            }
            else {
                subCol.setTextSize(12);
                subCol.setTextColor(Color.parseColor("#000000"));
                subCol.setBackgroundResource(R.drawable.mycss1);
            }
            row.addView(subCol);

            TextView serialCol = new TextView(AssetEnquiry.this);
            serialCol.setPadding(10, 10, 10, 10);
            serialCol.setText(serial.get(a));
            if(a==0) {
                serialCol.setTextSize(14);
                serialCol.setBackgroundResource(R.drawable.border_for_table_heading);
                serialCol.setTextColor(Color.parseColor("#000000"));
                serialCol.setTypeface(null, Typeface.BOLD);
            }
            else {
                serialCol.setTextSize(12);
                serialCol.setTextColor(Color.parseColor("#000000"));
                serialCol.setBackgroundResource(R.drawable.mycss1);
            }
            row.addView(serialCol);

            TextView jobCol = new TextView(AssetEnquiry.this);
            jobCol.setPadding(10, 10, 10, 10);
            jobCol.setText(job.get(a));
            if(a==0) {
                jobCol.setTextSize(14);
                jobCol.setBackgroundResource(R.drawable.border_for_table_heading);
                jobCol.setTextColor(Color.parseColor("#000000"));
                jobCol.setTypeface(null, Typeface.BOLD);
            }
            else {
                jobCol.setTextSize(12);
                jobCol.setTextColor(Color.parseColor("#000000"));
                jobCol.setBackgroundResource(R.drawable.mycss1);
            }
            row.addView(jobCol);

            TextView usedCol = new TextView(AssetEnquiry.this);
            usedCol.setPadding(10, 10, 10, 10);
            usedCol.setText(usedBy.get(a));
            if(a==0) {
                usedCol.setTextSize(14);
                usedCol.setBackgroundResource(R.drawable.border_for_table_heading);
                usedCol.setTextColor(Color.parseColor("#000000"));
                usedCol.setTypeface(null, Typeface.BOLD);
            }
            else {
                usedCol.setTextSize(12);
                usedCol.setTextColor(Color.parseColor("#000000"));
                usedCol.setBackgroundResource(R.drawable.mycss1);

            }
            row.addView(usedCol);

            TextView issuedOnCol = new TextView(AssetEnquiry.this);
            issuedOnCol.setPadding(10, 10, 10, 10);
            issuedOnCol.setText(issuedDate.get(a));
            if(a==0) {
                issuedOnCol.setTextSize(14);
                issuedOnCol.setBackgroundResource(R.drawable.border_for_table_heading);
                issuedOnCol.setTextColor(Color.parseColor("#000000"));
                issuedOnCol.setTypeface(null, Typeface.BOLD);
            }
            else {
                issuedOnCol.setTextSize(12);
                issuedOnCol.setTextColor(Color.parseColor("#000000"));
                issuedOnCol.setBackgroundResource(R.drawable.mycss1);
            }
            row.addView(issuedOnCol);

            TextView licenseCol = new TextView(AssetEnquiry.this);
            licenseCol.setPadding(10, 10, 10, 10);
            licenseCol.setText(license.get(a));
            if(a==0) {
                licenseCol.setTextSize(14);
                licenseCol.setBackgroundResource(R.drawable.border_for_table_heading);
                licenseCol.setTextColor(Color.parseColor("#000000"));
                licenseCol.setTypeface(null, Typeface.BOLD);
            }
            else {
                licenseCol.setTextSize(12);
                licenseCol.setTextColor(Color.parseColor("#000000"));
                licenseCol.setBackgroundResource(R.drawable.mycss1);
            }
            row.addView(licenseCol);

            TextView expiryCol = new TextView(AssetEnquiry.this);
            expiryCol.setPadding(10, 10, 10, 10);
            expiryCol.setText(expiryDate.get(a));
            if(a==0) {
                expiryCol.setTextSize(14);
                expiryCol.setBackgroundResource(R.drawable.border_for_table_heading);
                expiryCol.setTextColor(Color.parseColor("#000000"));
                expiryCol.setTypeface(null, Typeface.BOLD);
            }
            else {
                expiryCol.setTextSize(12);
                expiryCol.setTextColor(Color.parseColor("#000000"));
                expiryCol.setBackgroundResource(R.drawable.mycss1);
            }
            row.addView(expiryCol);

            // Passing layout params here sets them on the row, replacing the ones assigned when
            // the row was created.
            enquiryTable.addView(row,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * Looks up the form views and attaches their adapters and listeners; every findViewById here
     * depends on setContentView having run first.
     */
    private void bindViews() {

        scrapCheckBox = (CheckBox)findViewById(R.id.scrap_checkbox);
        enquiryTable = (TableLayout) findViewById(R.id.Asset_Enq_table);
        assetTypeSpinner = (Spinner) findViewById(R.id.asset_type);
        assetIdInput = (EditText) findViewById(R.id.asset_id);
        serialNoInput = (EditText) findViewById(R.id.asset_serial_no);
        // The asset type lists are cached in static Dummy_SideMenu fields. If they are still null
        // they are fetched, and the spinner gets its adapter and listener only once the reply
        // arrives; otherwise both are attached at once from the cache.
        if(Dummy_SideMenu.assetTypeNames == null)
            loadAssetTypes();
        else {
            ArrayAdapter<String> assetTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Dummy_SideMenu.assetTypeNames);
            assetTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            assetTypeSpinner.setAdapter(assetTypeAdapter);
            assetTypeSpinner.setOnItemSelectedListener(this);
        }
        staffInput = (AutoCompleteTextView) findViewById(R.id.asset_staff);
        jobCodeInput = (AutoCompleteTextView) findViewById(R.id.asset_jobcode);

        // Staff and job suggestions come from the Dummy_SideMenu arrays as they stand when this
        // screen is built.
        staffAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Dummy_SideMenu.employeeNames);
        jobCodeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Dummy_SideMenu.jobNames);

        staffInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the exact suggestion string that was picked; text typed without picking a
                // suggestion is not stored here.
                selectedStaff = (String)parent.getItemAtPosition(position);
                System.out.println(selectedStaff);
            }
        });

        jobCodeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedJobCode = (String)parent.getItemAtPosition(position);
                System.out.println(selectedJobCode);
            }
        });
        staffInput.setAdapter(staffAdapter);
        jobCodeInput.setAdapter(jobCodeAdapter);

        submitButton = (Button) findViewById(R.id.asset_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });
    }

    /**
     * Checks the form, converts it into search arguments and calls searchAssets; nothing is sent
     * when a check fails.
     */
    private void submitSearch() {

        // At least one of the five criteria must be set. The scrap checkbox does not count, so a
        // search with only the checkbox ticked is rejected.
        if(assetIdInput.getText().toString().equalsIgnoreCase("") && assetTypeCode == 0
                && serialNoInput.getText().toString().equalsIgnoreCase("") && staffInput.getText().toString().equalsIgnoreCase("")
                && jobCodeInput.getText().toString().equalsIgnoreCase("")){
            MessageDialog.showMessageDialog(AssetEnquiry.this, "Enter valid data for search!", R.drawable.wrong_icon);
        }
        else {

            scrapFlag = scrapCheckBox.isChecked()?"Y":"N";
            try {
                // An empty ID becomes 0. Text that Integer.parseInt rejects, such as "12a" or a
                // value above 2147483647, shows the same invalid-data message and stops the
                // search.
                assetId = assetIdInput.getText().toString().equalsIgnoreCase("")?0:Integer.parseInt(assetIdInput.getText().toString());
            } catch (NumberFormatException e) {
                MessageDialog.showMessageDialog(AssetEnquiry.this, "Enter valid data for search!", R.drawable.wrong_icon);
                return;
            }
            // The staff and job values sent are the raw field text, whether or not a suggestion
            // was picked.
            serialNo = serialNoInput.getText().toString().equalsIgnoreCase("")?"":serialNoInput.getText().toString();
            String jobCode = jobCodeInput.getText().toString();
            String staffNo = staffInput.getText().toString();
            // An empty field also resets the remembered dropdown pick for that field.
            if(staffInput.getText().toString().length() <= 0){
                staffInput.setText("");
                selectedStaff = "";
            }
            if(jobCodeInput.getText().toString().length() <= 0){
                jobCodeInput.setText("");
                selectedJobCode = "";
            }
            searchAssets(assetTypeCode,assetId,serialNo,staffNo,jobCode,scrapFlag);
        }
    }

    /**
     * Fetches the asset type list with a GET request. On success it publishes the list to the
     * static Dummy_SideMenu arrays, so later openings of this screen take the cached branch in
     * bindViews instead of fetching again.
     */
    private void loadAssetTypes() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            JsonArrayRequest assetTypesRequest = new JsonArrayRequest(Request.Method.GET,"https://portal.example:7866/IOSPortalServices.svc/AssetTypeList",(JSONArray) null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        // The placeholder goes in first, so spinner position 0 maps to code "0",
                        // which onItemSelected turns into assetTypeCode 0, meaning no type.
                        assetTypeNames.add("Select Type");
                        assetTypeCodes.add("0");
                        for(int a=0; a < response.length(); a++) {
                            assetTypeNames.add(((JSONObject)response.get(a)).getString("AssetTypeName"));
                            assetTypeCodes.add(((JSONObject)response.get(a)).getString("AssetTypeCode"));
                        }
                        // The static arrays are written before the adapter and listener are
                        // attached, because onItemSelected looks up codes in
                        // Dummy_SideMenu.assetTypeCodes by spinner position.
                        Dummy_SideMenu.assetTypeNames = assetTypeNames.toArray(new String[0]);
                        Dummy_SideMenu.assetTypeCodes = assetTypeCodes.toArray(new String[0]);
                        ArrayAdapter<String> assetTypeAdapter = new ArrayAdapter<String>(AssetEnquiry.this, android.R.layout.simple_spinner_item, Dummy_SideMenu.assetTypeNames);
                        assetTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        assetTypeSpinner.setAdapter(assetTypeAdapter);
                        assetTypeSpinner.setOnItemSelectedListener(AssetEnquiry.this);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // After a failure the spinner gets no adapter or listener, so no type can be
                    // chosen and assetTypeCode stays 0 on this screen.
                    MessageDialog.showMessageDialog(AssetEnquiry.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                }
            });

            // Same single-attempt policy with a 20-minute timeout as the search request.
            int socketTimeout = 1200000;
            DefaultRetryPolicy assetTypesRequestPolicy = new DefaultRetryPolicy(socketTimeout,
                    0,
                    1.0f);
            assetTypesRequest.setRetryPolicy(assetTypesRequestPolicy);
            VolleySingleton.getInstance(this).addToRequestQueue(assetTypesRequest);
        }
        else{
            MessageDialog.showMessageDialog(AssetEnquiry.this, "Check your internet connection and try again!",R.drawable.no_internet_icon);
        }
    }

    /**
     * Inflates the layout and installs the toolbar before bindViews, whose lookups need the
     * inflated views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_enquiry);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up and home buttons are enabled only when the toolbar actually became the support
        // action bar.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Hide the keyboard when the form is touched
        findViewById(R.id.asset_enq_scroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event other than ACTION_SCROLL hides the soft keyboard. Both branches
                // return false, so the scroll view still receives the touch and keeps scrolling.
                if(MotionEventCompat.getActionMasked(event)!=MotionEvent.ACTION_SCROLL) {
                    VolleySingleton.hideSoftKeyboard(AssetEnquiry.this);
                    return false;
                }
                return false;
            }
        });
        bindViews();
    }


    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long l) {
        // Maps the spinner position to its code through the parallel array; position 0 is the
        // placeholder and yields 0. A code string that is not a whole number makes
        // Integer.parseInt throw.
        assetTypeCode = Integer.parseInt(Dummy_SideMenu.assetTypeCodes[position]) ;
        System.out.println(assetTypeCode);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Falls back to 0, the same value the placeholder gives, which submitSearch treats as no
        // type chosen.
        assetTypeCode = 0;
    }
}
