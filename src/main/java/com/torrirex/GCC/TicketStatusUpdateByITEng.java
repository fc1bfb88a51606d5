/*
 * Shows one helpdesk ticket to an IT engineer and lets them update its asset details or status,
 * attach a file, and see the ticket's documents and assignment history. The fields shown on screen
 * come from the launching Intent's extras. The ticket key used in every request is
 * TicketsAssignedToEngineer.selectedPkey. initViews fills the views and calls loadDocuments, whose
 * success handler draws the document table and then calls loadHistory to draw the history table,
 * so the two tables are always filled in that order. A picked file is Base64-encoded in
 * onActivityResult into fileName and encodedFile, which submitTicket posts with the form and
 * clears after a successful reply before reloading both tables.
 */
package com.torrirex.GCC;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in plain fields: the picked file (fileName, encodedFile), the chosen status
 * (ticketStatus), and two sets of parallel lists that are rebuilt from each server reply and then
 * rendered into imageTable and chatTable.
 */
public class TicketStatusUpdateByITEng extends android.support.v7.app.AppCompatActivity {

    /**
     * The status starts at "Open" with no file attached, so a submit before any spinner change or
     * file pick sends "Open" and an empty FileName and FilePath. The lists are created once here
     * and later only cleared, never replaced, so the references passed to the populate methods
     * stay valid.
     */
    public TicketStatusUpdateByITEng() {
        mode = 1;
        ticketStatus="Open";
        encodedFile = "";
        fileName = "";
        slNoList= new ArrayList<>();
        fileNameList= new ArrayList<>();
        employeeList= new ArrayList<>();
        positionList= new ArrayList<>();
        uploadedOnList= new ArrayList<>();

        historySlNoList= new ArrayList<>();
        createdOnList= new ArrayList<>();
        historyAssignedToList= new ArrayList<>();
        historyProblemTypeList= new ArrayList<>();
        assignedOnList= new ArrayList<>();
        itRemarksList= new ArrayList<>();
        closedByList= new ArrayList<>();
        closedOnList= new ArrayList<>();
    }

    /**
     * Holds whichever progress dialog was shown last. loadDocuments and submitTicket each replace
     * it, and every callback dismisses through this field.
     */
    private ProgressDialog progressDialog;;
    private TableLayout imageTable;
    private TableLayout chatTable;
    private TextView ticketNumberText;
    private TextView statusText;
    private TextView contactPersonText;
    private TextView currentSiteText;
    private EditText assetIdEdit;
    private EditText serialNumberEdit;
    private TextView descriptionText;
    private TextView emailText;
    private TextView contactNumberText;
    private TextView problemTypeText;
    private EditText remarksEdit;
    private Spinner statusSpinner;
    private Button browseButton;
    private Button updateAssetButton;
    private Button updateStatusButton;

    private final int mode;
    private Bitmap selectedBitmap;
    /**
     * Status text sent as TicketStatus. The spinner listener keeps it in step with the spinner,
     * and it falls back to "Open" when nothing is selected.
     */
    private String ticketStatus;
    /**
     * Base64 of the picked file, or empty when none is attached or encoding failed. It is paired
     * with fileName, and both are reset after a successful submit.
     */
    private String encodedFile;
    private String fileName;
    /**
     * The document lists are parallel: index i of each describes the same document. slNoList holds
     * 1-based running numbers rather than server values.
     */
    private ArrayList<String> slNoList;
    private ArrayList<String> fileNameList;
    private ArrayList<String> employeeList;
    private ArrayList<String> positionList;
    private ArrayList<String> uploadedOnList;

    /**
     * The history lists are also parallel, but index 0 of each is a blank placeholder so that
     * position 0 lines up with the heading row drawn by populateHistoryTable.
     */
    private ArrayList<String> historySlNoList;
    private ArrayList<String> createdOnList;
    private ArrayList<String> historyAssignedToList;
    private ArrayList<String> historyProblemTypeList;
    private ArrayList<String> assignedOnList;
    private ArrayList<String> itRemarksList;
    private ArrayList<String> closedByList;
    private ArrayList<String> closedOnList;

    private TextView displayText;
    /**
     * Re-encodes the image as JPEG at quality 30 whatever its source format, which gives a smaller
     * payload at lower quality. NO_WRAP keeps the Base64 text on one line, so no line breaks end
     * up inside the JSON value.
     */
    private String encodeBitmap(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(),Base64.NO_WRAP );
    }
    /**
     * For content URIs this asks the content resolver for the display name. Otherwise, or when the
     * query yields nothing, it falls back to the last path segment, e.g.
     * "/storage/docs/report.pdf" gives "report.pdf". As a side effect the name is shown in
     * displayText, so displayText must be bound before a picker result arrives.
     */
    private String resolveFileName(Uri uri){
        String result = null;
        if (uri.getScheme().equals("content")){
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()){
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
            finally {
                // Closed in finally so the cursor is released even if reading the column throws.
                if (cursor != null) cursor.close();
            }
        }
        if (result == null){
            result = uri.getPath();
            // A path without any '/' is kept whole, because cut is then -1.
            int cut = result.lastIndexOf('/');
            if (cut != -1){
                result = result.substring(cut +1); }
        }
        displayText.setText(result);
        return result;
    }



    /**
     * Sends one update for the current ticket. updateType is "Update" for asset details or
     * "Status" for status and remarks, and the server receives it as UpdateOrAssign. The
     * non-cancelable dialog is shown first and must be dismissed on every exit path.
     */
    private void submitTicket(String updateType){

        progressDialog = new ProgressDialog(TicketStatusUpdateByITEng.this, R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Please wait........");
        progressDialog.show();
        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The device counts as online when either the mobile or the Wi-Fi network reports
        // CONNECTED. Otherwise the else branch reports no connection and sends nothing.
        if((connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || //Mobile
                connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED){ //Wi-fi

            // By operator precedence this reads as (Update and asset ID or serial blank) or
            // (Status and remarks blank). For example, "Update" with asset ID "A1" and serial "  "
            // is rejected because trimming leaves length 0, while a "Status" submit ignores the
            // asset fields. Only this check trims; the body below sends the fields as typed.
            if(updateType.equalsIgnoreCase("Update") && (assetIdEdit.getText().toString().trim().length() <= 0 || serialNumberEdit.getText().toString().trim().length() <= 0) || (updateType.equalsIgnoreCase("Status") &&  remarksEdit.getText().toString().trim().length() <= 0)){
                progressDialog.dismiss();
                MessageDialog.showMessageDialog(this, updateType.equalsIgnoreCase("Status") ? "IT remarks can't empty!" : "AssetID or AssetSerialNo. can't empty!", R.drawable.wrong_icon);
                return;
            }
             // The portal ID saved in the "PREFS" preferences is sent as ModifiedBy, and an empty
             // string is sent when it was never stored.
             SharedPreferences sharedPreferences = getSharedPreferences("PREFS", MODE_PRIVATE);
             String modifiedBy =sharedPreferences.getString("portalIDString", "");
            // Both update types send the same full body, so asset fields, remarks, status and any
            // attached file always travel together. ItEngineer, ProblemType and ImagePath are sent
            // empty here.
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("TicketID_Pkey", TicketsAssignedToEngineer.selectedPkey);
                jsonBody.put("AssetID", assetIdEdit.getText().toString());
                jsonBody.put("AssetSlNo", serialNumberEdit.getText().toString());
                jsonBody.put("ModifiedBy", modifiedBy);
                jsonBody.put("ItEngineer", "");
                jsonBody.put("ProblemType", "");
                jsonBody.put("UpdateOrAssign", updateType);
                jsonBody.put("FileName", fileName);
                jsonBody.put("FilePath", encodedFile);
                jsonBody.put("ImagePath", "");
                jsonBody.put("IT_Remarks", remarksEdit.getText().toString());
                jsonBody.put("TicketStatus", ticketStatus);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://helpdesk.example:7866/IOSPortalServices.svc/AssignTicketsToEngineerOrUpdate",
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // On a successful reply the attached file is forgotten and both tables
                            // are emptied before loadDocuments redraws them; otherwise new rows
                            // would be appended below the old ones. The StatusCode text is then
                            // shown, with the success icon only when MessageStr equals "DMS001".
                            progressDialog.dismiss();
                            fileName = "";
                            encodedFile = "";
                            displayText.setText("");
                            imageTable.removeAllViews();
                            chatTable.removeAllViews();
                            loadDocuments();
                            try {
                                if(response.getString("MessageStr").equalsIgnoreCase("DMS001"))
                                    MessageDialog.showMessageDialog(TicketStatusUpdateByITEng.this,  response.getString("StatusCode"), R.drawable.user_success_icon);
                                else
                                    MessageDialog.showMessageDialog(TicketStatusUpdateByITEng.this, response.getString("StatusCode"), R.drawable.wrong_icon);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // An error only dismisses the dialog and prints the error. The form
                            // and the attached file are kept, so the same submit can be repeated.
                            progressDialog.dismiss();
                            System.out.println(error);
                        }
                    }
            );
            // Tagging lets the request queue cancel this request together with others that carry
            // the same tag.
            jsObjRequest.setTag("VACTIVITY");
            // Volley's DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a
            // backoff multiplier. Here that is a 1,200,000 ms (20-minute) timeout with no retries,
            // so a timed-out request is not resent.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, 1.0f));
            VolleySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
        }else{
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
        }
    }

    /**
     * Adds one table row per document with four cells, each a vertical pair of TextViews: number,
     * file name, employee over position, and upload date. The second line is blank in the other
     * cells, so every cell has two lines. Every list must be at least as long as slNo, because
     * index i is read from each.
     */
    private void populateImageTable(ArrayList<String> slNo,ArrayList<String> fileNameList,ArrayList<String> employee,ArrayList<String> position,ArrayList<String> uploadedOn){
        if(slNo.size() != 0) { //only when the response contained documents
            for (int i = 0; i < slNo.size(); i++) { //one row per received document
                TableRow row = new TableRow(this);
                row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                LinearLayout linearlayout1 = new LinearLayout(this);
                linearlayout1.setOrientation(LinearLayout.VERTICAL);
                TextView tv1 = new TextView(this);
                tv1.setPadding(10, 10, 10, 10);
                tv1.setText(slNo.get(i));
                tv1.setTextSize(12);
                tv1.setTextColor(Color.BLACK);
                linearlayout1.addView(tv1);
                TextView tv12 = new TextView(this);
                tv12.setPadding(10, 10, 10, 10);
                tv12.setText(" ");
                tv12.setTextSize(12);
                tv12.setTextColor(Color.BLACK);
                linearlayout1.addView(tv12);
                linearlayout1.setBackgroundResource(R.drawable.mycss1);
                row.addView(linearlayout1);

                final LinearLayout linearlayout2 = new LinearLayout(this);
                linearlayout2.setOrientation(LinearLayout.VERTICAL);

                TextView tv2 = new TextView(this);
                tv2.setPadding(10, 10, 10, 10);
                tv2.setText(fileNameList.get(i));
                tv2.setTextColor(Color.BLACK);
                tv2.setTextSize(12);
                linearlayout2.addView(tv2);

                TextView tv22 = new TextView(this);
                tv22.setPadding(10, 10, 10, 10);
                tv22.setText("");
                tv22.setTextSize(12);
                tv22.setTextColor(Color.BLACK);
                linearlayout2.addView(tv22);
                linearlayout2.setBackgroundResource(R.drawable.mycss1);
                row.addView(linearlayout2);


                LinearLayout linearlayout3 = new LinearLayout(this);
                linearlayout3.setOrientation(LinearLayout.VERTICAL);

                TextView tv3 = new TextView(this);
                tv3.setPadding(10, 10, 10, 10);
                tv3.setTextSize(12);
                tv3.setTextColor(Color.BLACK);
                tv3.setText(employee.get(i));
                linearlayout3.addView(tv3);

                TextView tv33 = new TextView(this);
                tv33.setPadding(10, 10, 10, 10);
                tv33.setText(position.get(i));
                tv33.setTextColor(Color.BLACK);
                tv33.setTextSize(12);
                linearlayout3.addView(tv33);
                linearlayout3.setBackgroundResource(R.drawable.mycss1);
                row.addView(linearlayout3);


                LinearLayout linearlayout4 = new LinearLayout(this);
                linearlayout4.setOrientation(LinearLayout.VERTICAL);

                TextView tv4 = new TextView(this);
                tv4.setPadding(10, 10, 10, 10);
                tv4.setText(uploadedOn.get(i));
                tv4.setTextColor(Color.BLACK);
                tv4.setTextSize(12);
                linearlayout4.addView(tv4);

                TextView tv44 = new TextView(this);
                tv44.setPadding(10, 10, 10, 10);
                tv44.setText(" ");
                tv44.setTextColor(Color.BLACK);
                tv44.setTextSize(12);
                linearlayout4.addView(tv44);
                linearlayout4.setBackgroundResource(R.drawable.mycss1);

                row.addView(linearlayout4);
                // Rows are appended after whatever imageTable already holds, so callers must clear
                // it and add the heading row first.
                imageTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

            }
        }
    }

    /**
     * Draws one row per list entry with eight cells. Row 0 prints the bold column headings and
     * ignores the placeholder values at index 0; rows from 1 on print the data. For example, a
     * reply with two records gives lists of size 3, hence a heading plus two data rows. An empty
     * slNo draws nothing, not even the heading.
     */
    private void populateHistoryTable(ArrayList<String> slNo,ArrayList<String> createdOn,ArrayList<String> assignedTo,ArrayList<String> problemTYpeList,ArrayList<String> assignedOn,ArrayList<String> itRemarks,ArrayList<String> closedBy,ArrayList<String> closedOn){
        for (int i = 0; i < slNo.size(); i++){
            TableRow row = new TableRow(this);
            row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
            TextView tv1 = new TextView(this);
            tv1.setPadding(10,10,10,10);
            // The same i == 0 test repeats for each of the eight cells. It chooses heading styling
            // (size 14, bold, heading border) over data styling (size 12, cell border).
            if(i ==0) {
                tv1.setText("Slno");
                tv1.setTextSize(14);
                tv1.setBackgroundResource(R.drawable.border_for_table_heading);
                tv1.setTextColor(Color.BLACK);
                tv1.setTypeface(null, Typeface.BOLD);
            }else{

                tv1.setText(slNo.get(i));
                tv1.setTextSize(12);
                tv1.setTextColor(Color.BLACK);
                tv1.setBackgroundResource(R.drawable.mycss1);


            }
            row.addView(tv1);


            TextView tv11 = new TextView(this);
            tv11.setPadding(10,10,10,10);
            if(i ==0){
                tv11.setText("Created On");
                tv11.setTextSize(14);
                tv11.setBackgroundResource(R.drawable.border_for_table_heading);
                tv11.setTextColor(Color.BLACK);
                tv11.setTypeface(null, Typeface.BOLD);

            }else {

                tv11.setText(createdOn.get(i));
                tv11.setTextSize(12);
                tv11.setTextColor(Color.BLACK);
                tv11.setBackgroundResource(R.drawable.mycss1);
            }
            row.addView(tv11);

            TextView tv111 = new TextView(this);
            tv111.setPadding(10,10,10,10);
            if(i ==0){
                tv111.setText("Assigned To IT Eng.");
                tv111.setTextSize(14);
                tv111.setBackgroundResource(R.drawable.border_for_table_heading);
                tv111.setTextColor(Color.BLACK);
                tv111.setTypeface(null, Typeface.BOLD);

            }else {

                tv111.setText(assignedTo.get(i));
                tv111.setTextSize(12);
                tv111.setTextColor(Color.BLACK);
                tv111.setBackgroundResource(R.drawable.mycss1);
            }
            row.addView(tv111);

            TextView tv1111 = new TextView(this);
            tv1111.setPadding(10,10,10,10);
            if(i ==0){
                tv1111.setText("ProblemType");
                tv1111.setTextSize(14);
                tv1111.setBackgroundResource(R.drawable.border_for_table_heading);
                tv1111.setTextColor(Color.BLACK);
                tv1111.setTypeface(null, Typeface.BOLD);

            }else {

                tv1111.setText(problemTYpeList.get(i));
                tv1111.setTextSize(12);
                tv1111.setTextColor(Color.BLACK);
                tv1111.setBackgroundResource(R.drawable.mycss1);

            }
            row.addView(tv1111);

            TextView tv11111 = new TextView(this);
            tv11111.setPadding(10,10,10,10);
            if(i ==0){
                tv11111.setText("Assigned On");
                tv11111.setTextSize(14);
                tv11111.setBackgroundResource(R.drawable.border_for_table_heading);
                tv11111.setTextColor(Color.BLACK);
                tv11111.setTypeface(null, Typeface.BOLD);

            }else {

                tv11111.setText(assignedOn.get(i));
                tv11111.setTextSize(12);
                tv11111.setTextColor(Color.BLACK);
                tv11111.setBackgroundResource(R.drawable.mycss1);
            }
            row.addView(tv11111);

            TextView tv111111 = new TextView(this);
            tv111111.setPadding(10,10,10,10);
            if(i ==0){
                tv111111.setText("IT Remarks");
                tv111111.setTextSize(14);
                tv111111.setBackgroundResource(R.drawable.border_for_table_heading);
                tv111111.setTextColor(Color.BLACK);
                tv111111.setTypeface(null, Typeface.BOLD);

            }else {

                tv111111.setText(itRemarks.get(i));
                tv111111.setTextSize(12);
                tv111111.setTextColor(Color.BLACK);
                tv111111.setBackgroundResource(R.drawable.mycss1);
            }
            row.addView(tv111111);

            TextView tv1111111 = new TextView(this);
            tv1111111.setPadding(10,10,10,10);
            if(i ==0){
                tv1111111.setText("Closed By IT Dept");
                tv1111111.setTextSize(14);
                tv1111111.setBackgroundResource(R.drawable.border_for_table_heading);
                tv1111111.setTextColor(Color.BLACK);
                tv1111111.setTypeface(null, Typeface.BOLD);

            }else {

                tv1111111.setText(closedBy.get(i));
                tv1111111.setTextSize(12);
                tv1111111.setTextColor(Color.BLACK);
                tv1111111.setBackgroundResource(R.drawable.mycss1);
            }
            row.addView(tv1111111);

            TextView tv11111111 = new TextView(this);
            tv11111111.setPadding(10,10,10,10);
            if(i ==0){
                tv11111111.setText("Tkt Closed On");
                tv11111111.setTextSize(14);
                tv11111111.setBackgroundResource(R.drawable.border_for_table_heading);
                tv11111111.setTextColor(Color.BLACK);
                tv11111111.setTypeface(null, Typeface.BOLD);

            }else {

                tv11111111.setText(closedOn.get(i));
                tv11111111.setTextSize(12);
                tv11111111.setTextColor(Color.BLACK);
                tv11111111.setBackgroundResource(R.drawable.mycss1);
            }
            row.addView(tv11111111);

            // As with the document table, rows are appended, so chatTable must be emptied before a
            // reload.
            chatTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

        }
    }


    /**
     * Reads the stream to its end, copying each chunk of n bytes into the output until read
     * returns -1; a read of 0 bytes simply loops again. The whole content is held in memory before
     * the caller encodes it.
     */
    private byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Each read fills at most the buffer's length. The size only bounds one chunk, not the
        // total that can be read.
        byte[] buffer = new byte[10240000];
        for (;;) {
            int n = is.read(buffer);
            if (n == -1) break;
            baos.write(buffer, 0, n);
        }
        return baos.toByteArray();
    }

    /**
     * Binds views, fills them from the launching Intent's extras, presets the spinner and wires
     * the three buttons. loadDocuments is started first, but Volley delivers its reply later on
     * the main thread, after this method has bound the remaining views.
     */
    private void initViews(){

        imageTable =(TableLayout) findViewById(R.id.itEng_image_table);
        chatTable =(TableLayout) findViewById(R.id.itEng_chat_table);
        loadDocuments();

        ticketNumberText = (TextView) findViewById(R.id.itEng_ticket_number);
        statusText = (TextView) findViewById(R.id.itEng_status);
        contactPersonText = (TextView) findViewById(R.id.itEng_contact_person);
        currentSiteText = (TextView) findViewById(R.id.itEng_current_site);
        descriptionText = (TextView) findViewById(R.id.itEng_description);
        emailText = (TextView) findViewById(R.id.itEng_email_id);
        contactNumberText = (TextView) findViewById(R.id.itEng_contact_number);
        problemTypeText = (TextView) findViewById(R.id.itEng_problem_type);
        displayText = (TextView) findViewById(R.id.display_text);
        assetIdEdit = (EditText) findViewById(R.id.itEng_assetID);
        serialNumberEdit = (EditText) findViewById(R.id.itEng_serial_number);
        remarksEdit = (EditText) findViewById(R.id.itEng_remarks);
        statusSpinner = (Spinner) findViewById(R.id.itEng_spinneer);

        Intent intent = getIntent();

        // An absent extra comes back as null, and the view is then shown empty.
        ticketNumberText.setText(intent.getStringExtra("ticket_number"));
        statusText.setText(intent.getStringExtra("ticket_status"));
        contactPersonText.setText(intent.getStringExtra("person_name"));
        currentSiteText.setText(intent.getStringExtra("person_site"));
        assetIdEdit.setText(intent.getStringExtra("asset_id"));
        serialNumberEdit.setText(intent.getStringExtra("asset_serial_no"));
        descriptionText.setText(intent.getStringExtra("asset_description"));
        emailText.setText(intent.getStringExtra("person_email_id"));
        contactNumberText.setText(intent.getStringExtra("person_contact_number"));
        problemTypeText.setText(intent.getStringExtra("problem_type"));
        remarksEdit.setText(intent.getStringExtra("it_eng_remarks"));

        browseButton = (Button) findViewById(R.id.itEng_browse_button);
        updateAssetButton = (Button) findViewById(R.id.itEng_update_Asset_Details_btn);
        updateStatusButton = (Button) findViewById(R.id.itEng_update_tkt_status_btn);

        // Maps the incoming status onto spinner positions: "Open" to 1, "Pending-Vendor" to 2, and
        // any other text to 3. The listener is attached only after this preset.
        if(statusText.getText().toString().equalsIgnoreCase("Open")) statusSpinner.setSelection(1);
        else if(statusText.getText().toString().equalsIgnoreCase("Pending-Vendor")) statusSpinner.setSelection(2);
        else statusSpinner.setSelection(3);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The selected item's text becomes both the status sent to the server and the text
                // shown in statusText.
                ticketStatus = statusSpinner.getSelectedItem().toString();
                statusText.setText(ticketStatus);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ticketStatus = "Open";
            }
        });

        // When the status text is "Resolved", the browse button and both update buttons are
        // hidden, leaving the screen read-only.
        int visibility = View.VISIBLE;
        if(statusText.getText().equals("Resolved")) visibility = View.GONE;
        browseButton.setVisibility(visibility);
        updateAssetButton.setVisibility(visibility);
        updateStatusButton.setVisibility(visibility);

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilePicker();
            }
        });

        updateAssetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTicket("Update");
            }
        });

        updateStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTicket("Status");
            }
        });

    }

    /**
     * Opens the system content picker for any MIME type. Request code 1 is the code
     * onActivityResult checks.
     */
    private void openFilePicker() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    /**
     * Writes the four heading cells of the document table. loadDocuments calls it just before
     * populateImageTable, so the heading is the first row even when there are no documents.
     */
    private void addDocumentHeaderRow(){
        TableRow row = new TableRow(this);
        row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        TextView tv1 = new TextView(this);
        tv1.setPadding(10,10,10,10);
        tv1.setText("Sl.No.");
        tv1.setTextSize(14);
        tv1.setBackgroundResource(R.drawable.border_for_table_heading);
        tv1.setTextColor(Color.BLACK);
        tv1.setTypeface(null, Typeface.BOLD);
        row.addView(tv1);


        TextView tv11 = new TextView(this);
        tv11.setPadding(10,10,10,10);
        tv11.setText("List of Document(s)");
        tv11.setTextSize(14);
        tv11.setBackgroundResource(R.drawable.border_for_table_heading);
        tv11.setTextColor(Color.BLACK);
        tv11.setTypeface(null, Typeface.BOLD);
        row.addView(tv11);

        TextView tv111 = new TextView(this);
        tv111.setPadding(10,10,10,10);
        tv111.setText("Uploaded By");
        tv111.setTextSize(14);
        tv111.setBackgroundResource(R.drawable.border_for_table_heading);
        tv111.setTextColor(Color.BLACK);
        tv111.setTypeface(null, Typeface.BOLD);
        row.addView(tv111);

        TextView tv1111 = new TextView(this);
        tv1111.setPadding(10,10,10,10);
        tv1111.setText("Uploaded On");
        tv1111.setTextSize(14);
        tv1111.setBackgroundResource(R.drawable.border_for_table_heading);
        tv1111.setTextColor(Color.BLACK);
        tv1111.setTypeface(null, Typeface.BOLD);
        row.addView(tv1111);
        imageTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * Fetches the ticket's documents with a GET. On success it draws the heading and document rows
     * and then starts loadHistory, so history is only requested after the documents arrive. The
     * lists are cleared before the connectivity check, so even an offline call leaves them empty.
     */
    private void loadDocuments(){

        progressDialog = new ProgressDialog(TicketStatusUpdateByITEng.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait........");
        progressDialog.show();
        slNoList.clear();
        fileNameList.clear();       //clearing the former contents of the lists
        employeeList.clear();
        positionList.clear();
        uploadedOnList.clear();


        // The success branch of this check is empty. Only the offline case acts: it dismisses the
        // dialog and returns before any request is built.
        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if((connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || //Mobile
                connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED){ //Wi-fi
        }else {
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
            return;
        }
        String requestURL = "https://helpdesk.example:7866/IOSPortalServices.svc/RegisteredDocumnet?TicketID="+TicketsAssignedToEngineer.selectedPkey;


        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(
                Request.Method.GET,requestURL, (JSONArray) null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {

                            // Each JSON object yields one entry in every list at the same index,
                            // and EmployeeNo and EmployeeName are joined as "number-name". If a
                            // key is missing, getString throws, and the catch dismisses the dialog
                            // without drawing any rows.
                            for (int i = 0; i < response.length(); i++) {

                                slNoList.add(String.valueOf(i + 1));
                                fileNameList.add(((JSONObject) response.get(i)).getString("FileName"));
                                employeeList.add(((JSONObject) response.get(i)).getString("EmployeeNo") + "-" + ((JSONObject) response.get(i)).getString("EmployeeName"));
                                positionList.add(((JSONObject) response.get(i)).getString("Position"));
                                uploadedOnList.add(((JSONObject) response.get(i)).getString("UploadedOn"));

                            }
                            addDocumentHeaderRow();
                            populateImageTable(slNoList,fileNameList,employeeList,positionList,uploadedOnList);
                            // loadHistory only queues its request, so the dialog closes right away
                            // without waiting for the history reply.
                            loadHistory();
                            progressDialog.dismiss();

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure neither table is drawn, and the error is only printed.
                progressDialog.dismiss();
                System.out.println(error);
            }
        });

        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(jsArrayRequest);
    }

    /**
     * Fetches the ticket's assignment history and draws it into chatTable. It shows no progress
     * dialog, and failures are only printed.
     */
    private void loadHistory(){

        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if((connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || //Mobile
                connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED){ //Wi-fi

        }else {
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
            return;
        }
        // Cleared only after the connectivity check passes, so when offline the previous history
        // lists are left as they were.
        historySlNoList.clear();
        createdOnList.clear();
        historyAssignedToList.clear();
        historyProblemTypeList.clear();
        assignedOnList.clear();
        itRemarksList.clear();
        closedByList.clear();
        closedOnList.clear();

        String requestURL = "https://helpdesk.example:7866/IOSPortalServices.svc/ComplaintAssignHistory?TicketID="+TicketsAssignedToEngineer.selectedPkey;


        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(
                Request.Method.GET,requestURL, (JSONArray) null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {

                            System.out.println(response);
                            System.out.println(response.length());

                            // first entry is a placeholder for the heading row
                            historySlNoList.add(" ");
                            createdOnList.add(" ");
                            historyAssignedToList.add(" ");
                            historyProblemTypeList.add(" ");
                            assignedOnList.add(" ");
                            itRemarksList.add(" ");
                            closedByList.add(" ");
                            closedOnList.add(" ");

                            // Data from the reply starts at index 1 in each list, numbered from 1,
                            // matching the data rows drawn after the heading.
                            for (int i = 0; i < response.length(); i++) {

                                historySlNoList.add(String.valueOf(i + 1));
                                createdOnList.add(((JSONObject) response.get(i)).getString("CreatedOn"));
                                // AssignedTo and EmployeeName are joined with "-", as in the
                                // document list.
                                historyAssignedToList.add(((JSONObject) response.get(i)).getString("AssignedTo") + "-" + ((JSONObject) response.get(i)).getString("EmployeeName"));
                                historyProblemTypeList.add(((JSONObject) response.get(i)).getString("ProblemType"));
                                assignedOnList.add(((JSONObject) response.get(i)).getString("AssignedOn"));
                                itRemarksList.add(((JSONObject) response.get(i)).getString("ITRemarks"));
                                closedByList.add(((JSONObject) response.get(i)).getString("ClosedByITDept"));
                                closedOnList.add(((JSONObject) response.get(i)).getString("TktClosedOn"));

                            }
                            populateHistoryTable(historySlNoList,createdOnList,historyAssignedToList,historyProblemTypeList,assignedOnList,itRemarksList,closedByList,closedOnList);

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                System.out.println(error);

            }
        });
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(jsArrayRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only the result of the picker started with request code 1 that came back OK is handled.
        // A cancelled pick leaves any earlier attachment in place.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                fileName = resolveFileName(uri);
                // Cleared first so a failed encoding sends no stale content from an earlier pick,
                // though fileName already holds the new name.
                encodedFile = "";

                // Takes the text after the last '.'. With no '.', lastIndexOf gives -1, so the
                // whole name is used. For example, "photo.JPG" gives "JPG", which matches
                // case-insensitively, while "scan" gives "scan" and takes the non-image branch.
                String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                if(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpeg")){
                    try {
                        System.out.println("printing selected file name ******************    " + fileName);
                        // Files ending in jpg, jpeg or png are decoded to a Bitmap and re-encoded
                        // through encodeBitmap, so even a PNG is sent as JPEG bytes under its
                        // original name.
                        selectedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                        System.out.println(selectedBitmap);
                        encodedFile = encodeBitmap(selectedBitmap);
                        System.out.println("image converted ***************" + encodedFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    ///////////////////// NON IMAGE Conversion start
                    try (InputStream fileStream = getContentResolver().openInputStream(uri)) {
                        // Any other type is sent byte for byte: the whole stream is read and
                        // Base64-encoded. Try-with-resources closes the stream even when reading
                        // fails.
                        byte[] buffer = readAllBytes(fileStream);
                        System.out.println("pdf file byte array" + buffer);
                        encodedFile = Base64.encodeToString(buffer,Base64.NO_WRAP );
                        System.out.println(" pdf converted to base64 string"+encodedFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ///////////////////////////// NON IMAGE Conversion end
                    System.out.println("non image conversion **********"+encodedFile);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the layout and a toolbar with an up button, then initViews starts the loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_status_update_by_iteng);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        View mainScrowView = findViewById(R.id.ticket_update_scroll_view);
        // Any touch on the scroll view other than ACTION_SCROLL hides the soft keyboard. Returning
        // false lets the scroll view still handle the touch.
        mainScrowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (android.support.v4.view.MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_SCROLL)
                    VolleySingleton.hideSoftKeyboard(TicketStatusUpdateByITEng.this);
                return false;
            }
        });
        initViews();

    }

}
