/*
 * Shows one complaint a user registered and lets them edit and resubmit it, or close it, against a
 * web service. Startup reads the complaint's fields from the launching intent and the selected
 * ticket id from a static field on the list screen. It then fetches the attached documents and,
 * only after those succeed, the assignment history, and appends both tables to one table layout in
 * that order. A picked file is Base64-encoded into fields. A JSON POST then sends the edited
 * fields, the file and an update type of "U" or "C".
 */
package com.torrirex.GCC;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that fills the form in initViews during onCreate, talks to the service through
 * VolleySingleton's request queue, and reports every outcome through MessageDialog.
 */
public class ModifyComplaintRegisteredByUSer extends android.support.v7.app.AppCompatActivity
{

    /**
     * Shared by loadDocuments and submitUpdate; each replaces it with a new dialog, and the
     * response or error callbacks dismiss whichever dialog the field holds when they run.
     */
    private ProgressDialog progressDialog;
    private EditText contactPersonTV, currentSiteTV, assetTV, assetSerialNoTV, complaintDescriptionTV, contactNumberTV, emailIdTV;
    private TextView loadFileName;
    private TableLayout tableLayout;
    /**
     * Copied from RegisteredComplaintsByUser.selectedTicketId in initViews, so that static field
     * must already be set when this screen starts; it is used in both GET query strings and as
     * TicketID in the update payload.
     */
    protected String ticketId;
    private Button browseButton, updateButton, closeButton;

    private Bitmap bitmap;
    /**
     * fileName is null whenever no usable file is attached, and submitUpdate checks only fileName,
     * so a stale fileContent is not sent once fileName is cleared.
     */
    private String fileName, fileContent;
    /**
     * Must stay equal to the literal 1 passed to startActivityForResult in openFilePicker, or
     * onActivityResult will ignore every picked file.
     */
    private final int PICK_IMAGE_REQUEST=1;
    private TextView ticketNumberTV, statusTV;
    /**
     * Values received as intent extras; they seed the editable fields, but the update payload is
     * built from the fields' current text, not from these strings.
     */
    private String tkt, tktStatus, contactPerson, currentSite, asset, assetSerialNo, complaintDescription, emailId, contactNumber;

    /*Arraylists for holding data*/
    private ArrayList<String> docSlNoAL = new ArrayList<String>();
    /**
     * Parallel lists for the document table: index i in each list describes the same document, and
     * each is filled in loadDocuments. Nothing in the class clears them, so a second load would
     * append to them again.
     */
    private ArrayList<String> docFileNameAL = new ArrayList<String>();
    private ArrayList<String> docUploadedUserAL = new ArrayList<String>();
    private ArrayList<String> docUploadedPositionAL = new ArrayList<String>();
    private ArrayList<String> docUploadedOnAL = new ArrayList<String>();

    /**
     * Parallel lists for the history table. Index 0 of each holds a placeholder that
     * populateHistoryRows draws as the column-heading row, so real entries start at index 1.
     */
    private ArrayList<String> assignHistorySLNoAL = new ArrayList<String>();
    private ArrayList<String> assignHistoryCreatedOnAL = new ArrayList<String>();
    private ArrayList<String> assignHistoryAssignedToAL = new ArrayList<String>();
    private ArrayList<String> assignHistoryProblemTypeAL = new ArrayList<String>();
    private ArrayList<String> assignHistoryAssignedOnAL = new ArrayList<String>();
    private ArrayList<String> assignHistoryITRemarksAL = new ArrayList<String>();
    private ArrayList<String> assignHistoryClosedByITDeptAL = new ArrayList<String>();
    private ArrayList<String> assignHistoryTktClosedOnAL = new ArrayList<String>();

    /**
     * Compresses the bitmap to JPEG at quality 30 and returns it as a single-line Base64 string,
     * NO_WRAP leaving out line breaks, for the FilePath field of the update request.
     */
    private String bitmapToBase64(Bitmap bitmap)
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        return encoded;
    }

    /**
     * Must run after setContentView because it looks up views by id. It reads the intent extras,
     * starts the network loads, fills the form, wires the three buttons and sets their visibility
     * from the status.
     */
    private void initViews() {

        loadFileName = (TextView) findViewById(R.id.display_text);

        Intent intent = getIntent();
        tkt = intent.getStringExtra("ticket_number");
        tktStatus = intent.getStringExtra("ticket_status");
        contactPerson = intent.getStringExtra("person_name");
        currentSite = intent.getStringExtra("person_site");
        asset = intent.getStringExtra("asset_id");
        assetSerialNo = intent.getStringExtra("asset_serial_no");
        complaintDescription = intent.getStringExtra("asset_description");
        emailId = intent.getStringExtra("person_email_id");
        contactNumber = intent.getStringExtra("person_contact_number");
        // Read from a static field rather than from the intent, so it reflects whichever complaint
        // the list screen last selected.
        ticketId = RegisteredComplaintsByUser.selectedTicketId;

        tableLayout = (TableLayout) findViewById(R.id.modify_registered_complaint_table);

        System.out.println(emailId);
        System.out.println(ticketId);

        // Called before the edit fields are looked up; this works because the loads are
        // asynchronous and their callbacks only touch tableLayout, which is assigned just above.
        loadDocuments();

        contactPersonTV = (EditText) findViewById(R.id.modify_complaint_contact_person);
        currentSiteTV = (EditText) findViewById(R.id.modify_complaint_current_site);
        assetTV = (EditText) findViewById(R.id.modify_complaint_assetID);
        assetSerialNoTV = (EditText) findViewById(R.id.modify_complaint_asset_serial_number);
        complaintDescriptionTV = (EditText) findViewById(R.id.modify_complaint_description);
        emailIdTV = (EditText) findViewById(R.id.modify_complaint_email_id);
        contactNumberTV = (EditText) findViewById(R.id.modify_complaint_contact_number);

        contactPersonTV.setText(contactPerson);
        currentSiteTV.setText(currentSite);
        assetTV.setText(asset);
        assetSerialNoTV.setText(assetSerialNo);
        complaintDescriptionTV.setText(complaintDescription);
        emailIdTV.setText(emailId);
        contactNumberTV.setText(contactNumber);


        ticketNumberTV = (TextView)findViewById(R.id.modify_complaint_ticket_number);
        statusTV = (TextView) findViewById(R.id.modify_complaint_status);

        ticketNumberTV.setText(tkt);
        statusTV.setText(tktStatus);

        //////////////////////////////////////////////////
        // Set File Listener
        /////////////////////////////////////////////////

        browseButton = (Button)findViewById(R.id.modify_complaint_browse_button);
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilePicker();
            }
        });

        /////////////////////////////////////////////
        // Set Update and Close Button Listener
        ////////////////////////////////////////////

        updateButton = (Button)findViewById(R.id.modify_complaint_update_ticket_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdateClicked();
            }
        });

        closeButton = (Button)findViewById(R.id.modify_complaint_close_ticket_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });

        /////////////////////////////////////////////////
        // Based on Ticket Status show the Buttons
        /////////////////////////////////////////////////

        updateButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.INVISIBLE);

        // Maps status to actions. "Open" shows both buttons, "Closed" shows neither, and "Under
        // Process" shows only Close. Any other status string keeps both hidden from the defaults
        // set just before.
        if(tktStatus.equals("Open"))
        {
            updateButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
        else if(tktStatus.equals("Closed"))
        {
            updateButton.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
        }
        else if(tktStatus.equals("Under Process"))
        {
            closeButton.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the content provider's display name for content URIs. Otherwise, or when the query
     * yields no row, it falls back to the last path segment. It also writes the result into the
     * file-name label as a side effect.
     */
    @SuppressLint("NewApi")
    public String resolveFileName(Uri uri)
    {
        String result = null;
        if (uri.getScheme().equals("content"))
        {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try
            {
                if (cursor != null && cursor.moveToFirst())
                {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        // Fallback case, for example a path ending in a folder and then doc.pdf: lastIndexOf finds
        // the final slash and the substring after it gives "doc.pdf". A path with no slash is kept
        // whole.
        if (result == null)
        {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1)
            {
                result = result.substring(cut + 1);
            }
        }

        loadFileName.setText(result);
        return result;
    }

    /**
     * Shared by Update ("U") and Close ("C"). It shows a blocking dialog, checks connectivity and
     * then the email format, and only then POSTs the form. Each failed check dismisses the dialog
     * and shows a message instead of sending.
     */
    public void submitUpdate(String updateType)
    {
        // Show progressDialog for time refreshing data
        progressDialog = new ProgressDialog(ModifyComplaintRegisteredByUSer.this, R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Please wait........");
        progressDialog.show();

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Treats the device as online only when the mobile or the Wi-Fi network reports CONNECTED.
        if (!((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()
                == NetworkInfo.State.CONNECTED) || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED))) {
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(ModifyComplaintRegisteredByUSer.this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
        }
        else
        {
            // Validate the e-mail address
            String email = emailIdTV.getText().toString().trim();
            // Requires a local part of letters, digits, dot, underscore or hyphen, then an @, then
            // one or more labels each ending in a dot, then a final letters-only label. A domain
            // with no dot, such as a lone host name after the @, therefore fails.
            if (!(email.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+"))) {
                emailIdTV.requestFocus();
                progressDialog.dismiss();
                MessageDialog.showMessageDialog(ModifyComplaintRegisteredByUSer.this, "Email ID is not valid!", R.drawable.wrong_icon);
            }
            else
                {
                // Call webservice for submission
                SharedPreferences sharedPreferences = getSharedPreferences("PREFS", MODE_PRIVATE);
                // The portal id stored under "portalIDString" in the PREFS preferences, sent as
                // CreatedBy; an empty string is used when it was never saved.
                final String empNo = sharedPreferences.getString("portalIDString", "");

                JSONObject params = new JSONObject();
                try {
                    params.put("StaffNo", contactPersonTV.getText().toString());
                    params.put("CurrentSite", currentSiteTV.getText().toString());
                    params.put("AssetID", assetTV.getText().toString());
                    params.put("AssetSlNo", assetSerialNoTV.getText().toString());
                    params.put("ComplaintDescription", complaintDescriptionTV.getText().toString());
                    params.put("ContactNumber", contactNumberTV.getText().toString());
                    params.put("EmailID", emailIdTV.getText().toString());
                    // With no picked file both file fields go as empty strings. Otherwise FileName
                    // carries the resolved name and FilePath carries the Base64 content, not a
                    // path.
                    if (fileName == null) {
                        params.put("FileName", "");
                        params.put("FilePath", "");

                    } else {
                        params.put("FileName", fileName);
                        params.put("FilePath", fileContent);
                    }
                    params.put("ImagePath", "nil");
                    params.put("CreatedBy", empNo);
                    params.put("UpdateStatus", updateType);
                    params.put("TicketID", ticketId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String URL = "https://portal.example:7866/IOSPortalServices.svc/ComplaintRegisterUpdate";

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Runs for both success and failure codes from the service, so the
                        // attachment is dropped after any parsed reply and a retry must pick the
                        // file again.
                        progressDialog.dismiss();
                        fileName = null;
                        loadFileName.setText("No file chosen");
                        try
                        {
                            // The service signals success with MessageStr "DMS001". Its StatusCode
                            // text is shown either way, and only the icon differs.
                            if (response.getString("MessageStr").equalsIgnoreCase("DMS001"))
                            {
                                MessageDialog.showMessageDialog(ModifyComplaintRegisteredByUSer.this, response.getString("StatusCode"), R.drawable.user_success_icon);
                            }
                            else
                            {
                                MessageDialog.showMessageDialog(ModifyComplaintRegisteredByUSer.this, response.getString("StatusCode"), R.drawable.wrong_icon);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MessageDialog.showMessageDialog(ModifyComplaintRegisteredByUSer.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the response path, the error path leaves fileName and the label
                        // intact, so the user can press Update or Close again with the same
                        // attachment.
                        progressDialog.dismiss();
                        System.out.println(error);
                        MessageDialog.showMessageDialog(ModifyComplaintRegisteredByUSer.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);

                    }
                });
                // The "VACTIVITY" tag lets callers cancel this request through the queue by tag;
                // nothing in this class does so.
                jsonObjectRequest.setTag("VACTIVITY");
                // Volley retry policy: a 1,200,000 ms (20-minute) timeout, 0 retries and a backoff
                // multiplier of 1.0, so a slow upload is waited on once and never resent.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, 1.0f));
                VolleySingleton.getInstance(ModifyComplaintRegisteredByUSer.this).addToRequestQueue(jsonObjectRequest);
            }
        }
    }

    /**
     * Adds one table row per entry in slNo, so the other lists must be at least as long. Each row
     * has four cells, and each cell is a vertical pair of text views, so all rows share the same
     * height.
     */
    public void populateDocumentRows(ArrayList<String> slNo, ArrayList<String> fileName, ArrayList<String> uploadedBy, ArrayList<String> position, ArrayList<String> uploadedOn)
    {
        TableRow tableRow;
        LinearLayout linearLayout;
        TextView textView;

        if(slNo.size()!=0)
        {
            for (int i=0;i<slNo.size();i++)
            {
                tableRow = new TableRow(ModifyComplaintRegisteredByUSer.this);
                tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

                linearLayout = new LinearLayout(ModifyComplaintRegisteredByUSer.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                textView = new TextView(ModifyComplaintRegisteredByUSer.this);
                textView.setPadding(10, 10, 10, 10);
                textView.setText(slNo.get(i));
                textView.setTextSize(12);
                linearLayout.addView(textView);
                textView = new TextView(ModifyComplaintRegisteredByUSer.this);
                textView.setPadding(10, 10, 10, 10);
                textView.setText(" ");
                textView.setTextSize(12);
                linearLayout.addView(textView);

                linearLayout.setBackgroundResource(R.drawable.mycss1);
                tableRow.addView(linearLayout);

                linearLayout = new LinearLayout(ModifyComplaintRegisteredByUSer.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                textView = new TextView(ModifyComplaintRegisteredByUSer.this);
                textView.setPadding(10, 10, 10, 10);
                textView.setText(fileName.get(i));
                textView.setTextSize(12);
                linearLayout.addView(textView);
                textView = new TextView(ModifyComplaintRegisteredByUSer.this);
                textView.setPadding(10, 10, 10, 10);
                textView.setText("");
                textView.setTextSize(12);
                linearLayout.addView(textView);
                linearLayout.setBackgroundResource(R.drawable.mycss1);
                tableRow.addView(linearLayout);

                // The uploader cell is the only one whose second line carries data: the
                // "EmployeeNo-EmployeeName" string on top and the position below.
                linearLayout = new LinearLayout(ModifyComplaintRegisteredByUSer.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                textView = new TextView(ModifyComplaintRegisteredByUSer.this);
                textView.setPadding(10, 10, 10, 10);
                textView.setTextSize(12);
                textView.setText(uploadedBy.get(i));
                linearLayout.addView(textView);
                textView = new TextView(ModifyComplaintRegisteredByUSer.this);
                textView.setPadding(10, 10, 10, 10);
                textView.setText(position.get(i));
                textView.setTextSize(12);
                linearLayout.addView(textView);
                linearLayout.setBackgroundResource(R.drawable.mycss1);
                tableRow.addView(linearLayout);

                linearLayout = new LinearLayout(ModifyComplaintRegisteredByUSer.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                textView = new TextView(ModifyComplaintRegisteredByUSer.this);
                textView.setPadding(10, 10, 10, 10);
                textView.setText(uploadedOn.get(i));
                textView.setTextSize(12);
                linearLayout.addView(textView);
                textView = new TextView(ModifyComplaintRegisteredByUSer.this);
                textView.setPadding(10, 10, 10, 10);
                textView.setText(" ");
                textView.setTextSize(12);
                linearLayout.addView(textView);
                linearLayout.setBackgroundResource(R.drawable.mycss1);
                tableRow.addView(linearLayout);

                // Rows are appended after whatever tableLayout already holds, which is why
                // addDocumentHeader has to run first.
                tableLayout.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Builds the history table from parallel lists in which index 0 is reserved. For i == 0 each
     * of the eight cells gets a bold heading instead of list data. For example, two history
     * entries give lists of size 3 and draw one heading row plus rows numbered "1" and "2".
     */
    public void populateHistoryRows(ArrayList<String> slNo, ArrayList<String> createdOn, ArrayList<String> assignedTo, ArrayList<String> problemType, ArrayList<String> assignedOn, ArrayList<String> itRemarks, ArrayList<String> closedByITDept, ArrayList<String> tktClosedOn)
    {

        for(int i=0;i<slNo.size();i++)
        {
            TableRow tableRow = new TableRow(ModifyComplaintRegisteredByUSer.this);
            tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

            TextView textView = new TextView(ModifyComplaintRegisteredByUSer.this);
            textView.setPadding(10, 10, 10, 10);

            // The value at index 0 (the placeholder added in loadAssignHistory) is never shown;
            // its slot is used only to emit the heading.
            if(i==0)
            {
                textView.setText("Slno");
                textView.setTextSize(14);
                textView.setBackgroundResource(R.drawable.border_for_table_heading);
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                textView.setText(slNo.get(i));
                textView.setTextSize(12);
                textView.setBackgroundResource(R.drawable.mycss1);
                textView.setTextColor(Color.BLACK);

            }
            tableRow.addView(textView);

            textView = new TextView(ModifyComplaintRegisteredByUSer.this);
            textView.setPadding(10, 10, 10, 10);

            if(i==0)
            {
                textView.setText("Created On");
                textView.setTextSize(14);
                textView.setBackgroundResource(R.drawable.border_for_table_heading);
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                textView.setText(createdOn.get(i));
                textView.setTextSize(12);
                textView.setBackgroundResource(R.drawable.mycss1);
                textView.setTextColor(Color.BLACK);
            }
            tableRow.addView(textView);

            textView = new TextView(ModifyComplaintRegisteredByUSer.this);
            textView.setPadding(10, 10, 10, 10);

            if(i==0)
            {
                textView.setText("Assigned To IT Eng.");
                textView.setTextSize(14);
                textView.setBackgroundResource(R.drawable.border_for_table_heading);
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                textView.setText(assignedTo.get(i));
                textView.setTextSize(12);
                textView.setBackgroundResource(R.drawable.mycss1);
                textView.setTextColor(Color.BLACK);
            }
            tableRow.addView(textView);

            textView = new TextView(ModifyComplaintRegisteredByUSer.this);
            textView.setPadding(10, 10, 10, 10);

            if(i==0)
            {
                textView.setText("ProblemType");
                textView.setTextSize(14);
                textView.setBackgroundResource(R.drawable.border_for_table_heading);
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                textView.setText(problemType.get(i));
                textView.setTextSize(12);
                textView.setBackgroundResource(R.drawable.mycss1);
                textView.setTextColor(Color.BLACK);
            }
            tableRow.addView(textView);

            textView = new TextView(ModifyComplaintRegisteredByUSer.this);
            textView.setPadding(10, 10, 10, 10);

            if(i==0)
            {
                textView.setText("Assigned On");
                textView.setTextSize(14);
                textView.setBackgroundResource(R.drawable.border_for_table_heading);
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                textView.setText(assignedOn.get(i));
                textView.setTextSize(12);
                textView.setBackgroundResource(R.drawable.mycss1);
                textView.setTextColor(Color.BLACK);
            }
            tableRow.addView(textView);

            textView = new TextView(ModifyComplaintRegisteredByUSer.this);
            textView.setPadding(10, 10, 10, 10);

            if(i==0)
            {
                textView.setText("IT Remarks");
                textView.setTextSize(14);
                textView.setBackgroundResource(R.drawable.border_for_table_heading);
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                textView.setText(itRemarks.get(i));
                textView.setTextSize(12);
                textView.setBackgroundResource(R.drawable.mycss1);
                textView.setTextColor(Color.BLACK);
            }
            tableRow.addView(textView);

            textView = new TextView(ModifyComplaintRegisteredByUSer.this);
            textView.setPadding(10, 10, 10, 10);

            if(i==0)
            {
                textView.setText("Closed By IT Dept");
                textView.setTextSize(14);
                textView.setBackgroundResource(R.drawable.border_for_table_heading);
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                textView.setText(closedByITDept.get(i));
                textView.setTextSize(12);
                textView.setBackgroundResource(R.drawable.mycss1);
                textView.setTextColor(Color.BLACK);
            }
            tableRow.addView(textView);

            textView = new TextView(ModifyComplaintRegisteredByUSer.this);
            textView.setPadding(10, 10, 10, 10);

            if(i==0)
            {
                textView.setText("Tkt Closed On");
                textView.setTextSize(14);
                textView.setBackgroundResource(R.drawable.border_for_table_heading);
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                textView.setText(tktClosedOn.get(i));
                textView.setTextSize(12);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundResource(R.drawable.mycss1);
            }
            tableRow.addView(textView);

            // Appended below the document table, since this method runs only from the history
            // callback, which itself starts after the document rows are added.
            tableLayout.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Reads the stream to its end into memory and returns every byte. The whole file is held at
     * once, and then held again as a Base64 string in onActivityResult.
     */
    public  byte[] readAllBytes(InputStream inputStream) throws IOException {
        // 1024 * 10000 bytes, about 10 MB, allocated once per call as the read chunk size.
        final int BUFFER_SIZE = 1024 * 10000;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, length);
        }
        return bos.toByteArray();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * "U" tells the service to update the complaint with the current form contents.
     */
    public void onUpdateClicked()
    {
        String updateType = "U";
        submitUpdate(updateType);
    }

    /**
     * "C" asks the service to close the complaint; the same form fields and any attachment are
     * sent along.
     */
    public void onCloseClicked()
    {
        String updateType = "C";
        submitUpdate(updateType);
    }

    /**
     * Emits the four bold heading cells matching the four cells populateDocumentRows builds per
     * row; it is called once, just before those rows.
     */
    public void addDocumentHeader()
    {
        TableRow tableRow = new TableRow(ModifyComplaintRegisteredByUSer.this);
        tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

        TextView textView = new TextView(ModifyComplaintRegisteredByUSer.this);
        textView.setPadding(10, 10, 10, 10);
        textView.setText("Sl.No.");
        textView.setTextSize(14);
        textView.setBackgroundResource(R.drawable.border_for_table_heading);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(null, Typeface.BOLD);
        tableRow.addView(textView);

        textView = new TextView(ModifyComplaintRegisteredByUSer.this);
        textView.setPadding(10, 10, 10, 10);
        textView.setText("List of Document(s)");
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(14);
        textView.setBackgroundResource(R.drawable.border_for_table_heading);
        tableRow.addView(textView);

        textView = new TextView(ModifyComplaintRegisteredByUSer.this);
        textView.setPadding(10, 10, 10, 10);
        textView.setText("Uploaded By");
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(14);
        textView.setBackgroundResource(R.drawable.border_for_table_heading);
        tableRow.addView(textView);

        textView = new TextView(ModifyComplaintRegisteredByUSer.this);
        textView.setPadding(10, 10, 10, 10);
        textView.setText("Uploaded On");
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(14);
        textView.setBackgroundResource(R.drawable.border_for_table_heading);
        tableRow.addView(textView);

        tableLayout.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Fetches the documents for ticketId as a JSON array, fills the document lists and draws the
     * table. On success it chains into loadAssignHistory, so the history is never requested when
     * this fetch fails or cannot start.
     */
    public void loadDocuments()
    {
        // Show progressDialog for time refreshing data
        progressDialog = new ProgressDialog(ModifyComplaintRegisteredByUSer.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait........");
        progressDialog.show();

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()
                == NetworkInfo.State.CONNECTED) || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED))) {
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(ModifyComplaintRegisteredByUSer.this, "Check your internet connection and try again!",R.drawable.no_internet_icon);
        }
        else
        {
            // ticketId is concatenated without URL-encoding, so it is expected to contain only
            // characters valid in a query string.
            String URL = "https://portal.example:7866/IOSPortalServices.svc/RegisteredDocumnet?TicketID=" + ticketId;
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, URL, (JSONArray) null, new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response)
                {
                    try {
                        for (int i = 0; i < response.length(); i++)
                        {
                            // Serial numbers are generated on the client from the array position,
                            // starting at 1, not read from the response.
                            docSlNoAL.add(String.valueOf(i+1));
                            docFileNameAL.add(((JSONObject) response.get(i)).getString("FileName"));
                            // Combines two response fields into one "EmployeeNo-EmployeeName"
                            // string; a missing key throws JSONException and lands in the catch
                            // below.
                            docUploadedUserAL.add(((JSONObject) response.get(i)).getString("EmployeeNo") + "-" + ((JSONObject) response.get(i)).getString("EmployeeName"));
                            docUploadedPositionAL.add(((JSONObject) response.get(i)).getString("Position"));
                            docUploadedOnAL.add(((JSONObject) response.get(i)).getString("UploadedOn"));
                        }
                        // The header must precede the rows because both are appended to the same
                        // layout in call order.
                        addDocumentHeader();
                        populateDocumentRows(docSlNoAL, docFileNameAL, docUploadedUserAL, docUploadedPositionAL, docUploadedOnAL);
                        // Starts the history request, then dismisses the dialog at once, so the
                        // history loads without a progress indicator.
                        loadAssignHistory();
                        progressDialog.dismiss();

                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                        MessageDialog.showMessageDialog(ModifyComplaintRegisteredByUSer.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    System.out.println(error);
                    MessageDialog.showMessageDialog(ModifyComplaintRegisteredByUSer.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);

                }
            });
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, 1.0f));
            VolleySingleton.getInstance(ModifyComplaintRegisteredByUSer.this).addToRequestQueue(jsonArrayRequest);
        }
    }

    /**
     * Fetches the assignment history for ticketId and draws it under the documents. It shows no
     * progress dialog of its own, and reports failures only through MessageDialog.
     */
    public void loadAssignHistory()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()
                == NetworkInfo.State.CONNECTED) || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED))) {
            MessageDialog.showMessageDialog(ModifyComplaintRegisteredByUSer.this, "Check your internet connection and try again!",R.drawable.no_internet_icon);
        }
        else
        {
            String URL = "https://portal.example:7866/IOSPortalServices.svc/ComplaintAssignHistory?TicketID=" + ticketId;
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, URL, (JSONArray) null, new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response)
                {
                    try {
                        System.out.println(response);
                        System.out.println(response.length());


                        // One placeholder per list occupies index 0, which populateHistoryRows
                        // turns into the heading row. An empty response therefore still draws the
                        // headings alone.
                        assignHistorySLNoAL.add(" ");
                        assignHistoryCreatedOnAL.add(" ");
                        assignHistoryAssignedToAL.add(" ");
                        assignHistoryProblemTypeAL.add(" ");
                        assignHistoryAssignedOnAL.add(" ");
                        assignHistoryITRemarksAL.add(" ");
                        assignHistoryClosedByITDeptAL.add(" ");
                        assignHistoryTktClosedOnAL.add(" ");

                        // Entries are numbered from 1 here, matching their list index, because
                        // index 0 is taken by the placeholder.
                        for (int i = 0; i < response.length(); i++)
                        {
                            assignHistorySLNoAL.add(String.valueOf(i+1));
                            assignHistoryCreatedOnAL.add(((JSONObject) response.get(i)).getString("CreatedOn"));
                            assignHistoryAssignedToAL.add(((JSONObject) response.get(i)).getString("AssignedTo") + "-" + ((JSONObject) response.get(i)).getString("EmployeeName"));
                            assignHistoryProblemTypeAL.add(((JSONObject) response.get(i)).getString("ProblemType"));
                            assignHistoryAssignedOnAL.add(((JSONObject) response.get(i)).getString("AssignedOn"));
                            assignHistoryITRemarksAL.add(((JSONObject) response.get(i)).getString("ITRemarks"));
                            assignHistoryClosedByITDeptAL.add(((JSONObject) response.get(i)).getString("ClosedByITDept"));
                            assignHistoryTktClosedOnAL.add(((JSONObject) response.get(i)).getString("TktClosedOn"));
                        }
                        populateHistoryRows(assignHistorySLNoAL, assignHistoryCreatedOnAL, assignHistoryAssignedToAL, assignHistoryProblemTypeAL, assignHistoryAssignedOnAL, assignHistoryITRemarksAL, assignHistoryClosedByITDeptAL, assignHistoryTktClosedOnAL);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MessageDialog.showMessageDialog(ModifyComplaintRegisteredByUSer.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    System.out.println(error);
                    MessageDialog.showMessageDialog(ModifyComplaintRegisteredByUSer.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);

                }
            });
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, 1.0f));
            VolleySingleton.getInstance(ModifyComplaintRegisteredByUSer.this).addToRequestQueue(jsonArrayRequest);
        }
    }

    /**
     * Opens the system chooser for any MIME type through ACTION_GET_CONTENT; the result arrives in
     * onActivityResult.
     */
    public void openFilePicker()
    {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent,1);
    }

    /**
     * Handles the picked file. It resolves its name, then encodes JPG, JPEG or PNG files through a
     * recompressed bitmap and any other type from its raw bytes. On a read failure it resets the
     * attachment to none.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null)
        {
            Uri path = data.getData();
            fileName = resolveFileName(path);
            // Takes the text after the last dot: for "photo.JPG" the extension is "JPG", which
            // matches case-insensitively below. A name with no dot gives lastIndexOf -1, so +1
            // yields index 0 and the whole name becomes the extension, sending it down the
            // raw-bytes path.
            String extension = fileName.substring(fileName.lastIndexOf(".")+1);

            if(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpeg"))
            {
                try
                {
                    // Images are decoded and recompressed to JPEG, so a PNG is sent as JPEG data
                    // while FileName keeps its .png name.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), path);
                    System.out.println(bitmap);
                    fileContent = bitmapToBase64(bitmap);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // Clearing fileName is what makes submitUpdate send empty file fields; the
                    // label is reset to match.
                    fileName = null;
                    loadFileName.setText("No file chosen");
                }
            }
            else
            {
                try
                {
                    // Non-image files are sent byte for byte; the inner finally closes the stream
                    // even when reading fails.
                    InputStream iStream =   getContentResolver().openInputStream(path);
                    try {
                        byte[] inputData = readAllBytes(iStream);
                        fileContent = Base64.encodeToString(inputData, Base64.NO_WRAP);
                    } finally {
                        iStream.close();
                    }

                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    fileName = null;
                    loadFileName.setText("No file chosen");
                } catch (IOException e) {
                    e.printStackTrace();
                    fileName = null;
                    loadFileName.setText("No file chosen");
                }
            }
        }
    }

    /**
     * Sets the layout and the toolbar with an up arrow, which onSupportNavigateUp turns into a
     * back press. It installs a keyboard-hiding touch listener and then calls initViews, which
     * depends on the layout being set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_complaint_registed_by_user);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        findViewById(R.id.modify_complaints_main_layout).setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // The masked action strips the pointer-index bits, so multi-touch events compare
                // equal to the plain action constants.
                int action = android.support.v4.view.MotionEventCompat.getActionMasked(event);

                // Hide the keyboard on every touch except a scroll
                switch (action)
                {
                    // Scroll events keep the keyboard open; every other touch on the main layout
                    // hides it.
                    case MotionEvent.ACTION_SCROLL:
                        break;

                    default:
                        VolleySingleton.hideSoftKeyboard(ModifyComplaintRegisteredByUSer.this);
                        break;
                }

                // Returning false leaves the event unconsumed, so the layout's normal touch
                // handling still runs after the keyboard is hidden.
                return false;
            }


        });

        // Runs last so the toolbar and touch listener are in place before the network loads begin.
        initViews();
    }
}
