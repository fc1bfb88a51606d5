/*
 * Shows one registered complaint ticket to an admin, lets the admin update its asset details or
 * assign it to an IT engineer, and lists its documents and assignment history. onCreate inflates
 * the layout and calls initViews. initViews wires the buttons and spinners, fills the form from
 * Intent extras and starts loadDocuments. The document request's success callback builds the
 * document table and then starts loadAssignHistory, whose callback builds the history table, so
 * the two tables always fill in that order. Both buttons lead to assignOrUpdateTicket, which
 * checks the form for the chosen mode and posts it. Every request is keyed on
 * RegisteredComplaintsByAdmin.selectedPkey, goes through VolleySingleton, and reports problems
 * through MessageDialog.
 */
package com.torrirex.GCC;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields hold the form views, the two spinner selections, one shared progress
 * dialog, and two sets of parallel lists that feed the document and history tables.
 */
public class ModifyRegisteredComplaintByAdmin extends AppCompatActivity {

    /**
     * documentTable receives the document rows, and chatTable receives the assignment history rows
     * built by populateHistoryTable.
     */
    private TableLayout documentTable,chatTable;
    private EditText contactPersonInput,currentSiteInput,assetIdInput,assetSerialNoInput,assetDescriptionInput,contactEmailInput,contactNumberInput;
    private TextView ticketNumberText,ticketStatusText;
    private Button updateTicketButton,assignTicketButton;
    private Spinner itEngineerSpinner,problemTypeSpinner;
    /**
     * These hold the codes sent to the server, not the spinner text. selectedItEngineer is the
     * last six characters of the chosen entry and selectedProblemType comes from
     * Dummy_SideMenu.problemIds. Each becomes an empty string when the spinner reports no
     * selection.
     */
    private String selectedItEngineer,selectedProblemType;
    /**
     * Shared by assignOrUpdateTicket and loadDocuments. Each call replaces it, and the callbacks
     * dismiss whatever dialog the field holds when they run.
     */
    private ProgressDialog progressDialog;

    /**
     * Parallel lists for the document table: index i of each list describes the same document.
     * Only loadDocuments fills them, and nothing here clears them.
     */
    private ArrayList<String> slNoList = new ArrayList<>();
    private ArrayList<String> fileNameList = new ArrayList<>();
    private ArrayList<String> uploadedByList = new ArrayList<>();
    private ArrayList<String> uploaderPositionList = new ArrayList<>();
    private ArrayList<String> uploadedOnList = new ArrayList<>();

    /**
     * Parallel lists for the history table. Index 0 of each holds a blank placeholder that
     * populateHistoryTable draws as the heading row, so the server entry at response position i
     * sits at list index i+1.
     */
    private ArrayList<String> historySlNoList = new ArrayList<>();
    private ArrayList<String> historyCreatedOnList = new ArrayList<>();
    private ArrayList<String> historyAssignedToList = new ArrayList<>();
    private ArrayList<String> historyProblemTypeList = new ArrayList<>();
    private ArrayList<String> historyAssignedOnList = new ArrayList<>();
    private ArrayList<String> historyItRemarksList = new ArrayList<>();
    private ArrayList<String> historyClosedByItDeptList = new ArrayList<>();
    private ArrayList<String> historyTicketClosedOnList = new ArrayList<>();

    /**
     * Posts the ticket form in one of two modes, "Update" or "Assign" (compared ignoring case),
     * after checking connectivity and the fields that mode needs. Every early return dismisses the
     * progress dialog first, because the dialog is not cancelable and would otherwise stay on
     * screen. The body always carries both asset fields and both spinner codes, and the mode
     * string alone tells the server which of them to apply.
     */
    private void assignOrUpdateTicket(final String updateOrAssign)
    {
        progressDialog = new ProgressDialog(this,R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Please wait........");
        progressDialog.show();
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only mobile and Wi-Fi are checked. The mobile result is null-checked before use, and
        // either network being CONNECTED lets the call proceed.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                wifi.getState() == NetworkInfo.State.CONNECTED) {
            //connected
        }else{
            //notconnected
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
            return;
        }

        // Update needs a non-blank asset ID and serial number. Because of trim(), input made only
        // of spaces counts as empty.
        if(updateOrAssign.equalsIgnoreCase("Update") && (assetIdInput.getText().toString().trim().length()<=0 || assetSerialNoInput.getText().toString().trim().length()<=0))
        {
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this, "AssetID or AssetSerialNo. can't empty!", R.drawable.wrong_icon);
            return;
        }
        // Assign is refused when the trimmed engineer code equals "t One" ignoring case, when the
        // code is empty, or when the problem type id is "0". The Update path never looks at the
        // spinners.
        if(updateOrAssign.equalsIgnoreCase("Assign") && (selectedItEngineer.trim().equalsIgnoreCase("t One") || selectedItEngineer.equalsIgnoreCase("") || selectedProblemType.equalsIgnoreCase("0")))
        {
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this, "ITEngineer or problem type can't empty!", R.drawable.wrong_icon);
            return;
        }


        // The admin's portal ID is read from private preferences and sent as ModifiedBy. A missing
        // key sends an empty string.
        SharedPreferences prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        String portalID=prefs.getString("portalIDString", "");

        String postUrl="https://portal.corp.example:7866/IOSPortalServices.svc/AssignTicketsToEngineerOrUpdate";
        JSONObject postparams=new JSONObject();
        // If any put throws, the exception is only printed and the request below is still sent
        // with the fields put so far.
        try {
            postparams.put("TicketID_Pkey",RegisteredComplaintsByAdmin.selectedPkey);
            postparams.put("AssetID",assetIdInput.getText().toString());
            postparams.put("AssetSlNo",assetSerialNoInput.getText().toString());
            postparams.put("ModifiedBy",portalID);
            postparams.put("ItEngineer",selectedItEngineer.toString());
            postparams.put("ProblemType",selectedProblemType.toString());
            postparams.put("UpdateOrAssign",updateOrAssign);
            // The file, image, remark and status fields always go out empty from this screen.
            postparams.put("FileName","");
            postparams.put("FilePath","");
            postparams.put("ImagePath","");
            postparams.put("IT_Remarks","");
            postparams.put("TicketStatus","");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley delivers these callbacks on the main thread, so they can dismiss the dialog and
        // show dialogs directly.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,postUrl,
                postparams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            // A MessageStr of "DMS001" is treated as success. Either way the user
                            // sees the server's StatusCode text, and only the icon differs.
                            if(response.getString("MessageStr").equalsIgnoreCase("DMS001"))
                            {
                                MessageDialog.showMessageDialog(ModifyRegisteredComplaintByAdmin.this, response.getString("StatusCode"), R.drawable.user_success_icon);
                                return;

                            }else{
                                MessageDialog.showMessageDialog(ModifyRegisteredComplaintByAdmin.this, response.getString("StatusCode"), R.drawable.wrong_icon);
                                return;
                            }

                        } catch (JSONException e) {
                            // A reply that lacks MessageStr or StatusCode ends up here and shows
                            // the generic connection message instead of the server's text.
                            e.printStackTrace();
                            MessageDialog.showMessageDialog(ModifyRegisteredComplaintByAdmin.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                        }



                    }
                }
                , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors, timeouts and HTTP error statuses all end here with the same
                // generic message.
                progressDialog.dismiss();
                System.out.println(error);
                MessageDialog.showMessageDialog(ModifyRegisteredComplaintByAdmin.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);


            }

        }

        );
        // The tag lets the request queue cancel this request by tag.
        jsObjRequest.setTag("VACTIVITY");
        // 1200000 ms is a 20-minute timeout. With 0 retries, a failed or timed-out post is never
        // resent automatically.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**
     * Adds the bold four-column heading row to documentTable, in the same column order as the four
     * cells built per document in populateDocumentTable. loadDocuments calls it before the data
     * rows, so the heading appears even when the ticket has no documents.
     */
    private void addDocumentHeaderRow()
    {
        TableRow row = new TableRow(this);
        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                TableLayout.LayoutParams.FILL_PARENT);

        row.setLayoutParams(rowParams);
        TextView serialNoTextView = new TextView(this);

        serialNoTextView.setPadding(10, 10, 10, 10);
        serialNoTextView.setText("Sl.No.");
        serialNoTextView.setTextSize(14);
        serialNoTextView.setBackgroundResource(R.drawable.border_for_table_heading);
        serialNoTextView.setTextColor(Color.BLACK);
        serialNoTextView.setTypeface(null, Typeface.BOLD);
        row.addView(serialNoTextView);

        TextView fileNameTextView = new TextView(this);
        fileNameTextView.setPadding(10, 10, 10, 10);
        fileNameTextView.setText("List of Document(s)");
        fileNameTextView.setTextSize(14);
        fileNameTextView.setBackgroundResource(R.drawable.border_for_table_heading);
        fileNameTextView.setTextColor(Color.BLACK);
        fileNameTextView.setTypeface(null, Typeface.BOLD);
        row.addView(fileNameTextView);

        TextView uploadedByTextView = new TextView(this);
        uploadedByTextView.setPadding(10, 10, 10, 10);
        uploadedByTextView.setText("Uploaded By");
        uploadedByTextView.setTextSize(14);
        uploadedByTextView.setBackgroundResource(R.drawable.border_for_table_heading);
        uploadedByTextView.setTextColor(Color.BLACK);
        uploadedByTextView.setTypeface(null, Typeface.BOLD);
        row.addView(uploadedByTextView);

        TextView uploadedOnTextView = new TextView(this);
        uploadedOnTextView.setPadding(10, 10, 10, 10);
        uploadedOnTextView.setText("Uploaded On");
        uploadedOnTextView.setTextSize(14);
        uploadedOnTextView.setBackgroundResource(R.drawable.border_for_table_heading);
        uploadedOnTextView.setTextColor(Color.BLACK);
        uploadedOnTextView.setTypeface(null, Typeface.BOLD);
        row.addView(uploadedOnTextView);

        TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.FILL_PARENT);

        documentTable.addView(row,tableLayoutParams);
    }
    /**
     * Appends one row per document, reading index i from each parallel list, so all five lists
     * must be the same length. Each cell is a vertical LinearLayout with two TextViews. The second
     * line shows the uploader's position in the Uploaded By column and is blank elsewhere, which
     * keeps the four cells of a row the same height. For example, two documents give rows numbered
     * 1 and 2 under the heading.
     */
    private void populateDocumentTable(ArrayList<String> slNoList,ArrayList<String> fileNameList,ArrayList<String> uploadedByList,ArrayList<String> uploaderPositionList,ArrayList<String> uploadedOnList)
    {
        // With no documents nothing is added, leaving only the heading row drawn just before.
        if(slNoList.size()==0)
        {
            return;
        }
        for (int i=0 ; i< slNoList.size() ; i++){
            TableRow row = new TableRow(this);
            TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.FILL_PARENT);
            row.setLayoutParams(rowParams);


            LinearLayout serialNoLayout = new LinearLayout(this);
            serialNoLayout.setOrientation(LinearLayout.VERTICAL);
            TextView serialNoTextView = new TextView(this);

            serialNoTextView.setPadding(10, 10, 10, 10);
            serialNoTextView.setText(slNoList.get(i));
            serialNoTextView.setTextSize(12);
            serialNoTextView.setTextColor(Color.BLACK);
            serialNoLayout.addView(serialNoTextView);


            // This blank second line lines the cell up with the two-line Uploaded By cell.
            TextView serialNoInstructionTextView = new TextView(this);

            serialNoInstructionTextView.setPadding(10, 10, 10, 10);
            serialNoInstructionTextView.setText(" ");
            serialNoInstructionTextView.setTextSize(12);
            serialNoInstructionTextView.setTextColor(Color.BLACK);
            serialNoLayout.addView(serialNoInstructionTextView);
            serialNoLayout.setBackgroundResource(R.drawable.mycss1);

            row.addView(serialNoLayout);

            LinearLayout fileNameLayout = new LinearLayout(this);
            fileNameLayout.setOrientation(LinearLayout.VERTICAL);
            TextView fileNameTextView = new TextView(this);

            fileNameTextView.setPadding(10, 10, 10, 10);
            fileNameTextView.setText(fileNameList.get(i));
            fileNameTextView.setTextSize(12);
            fileNameTextView.setTextColor(Color.BLACK);
            fileNameLayout.addView(fileNameTextView);


            TextView fileNameInstructionTextView = new TextView(this);

            fileNameInstructionTextView.setPadding(10, 10, 10, 10);
            fileNameInstructionTextView.setText("");
            fileNameInstructionTextView.setTextSize(12);
            fileNameInstructionTextView.setTextColor(Color.BLACK);
            fileNameLayout.addView(fileNameInstructionTextView);
            fileNameLayout.setBackgroundResource(R.drawable.mycss1);

            row.addView(fileNameLayout);

            LinearLayout uploadedByLayout = new LinearLayout(this);
            uploadedByLayout.setOrientation(LinearLayout.VERTICAL);
            TextView uploadedByTextView = new TextView(this);

            uploadedByTextView.setPadding(10, 10, 10, 10);
            uploadedByTextView.setTextSize(12);
            uploadedByTextView.setText(uploadedByList.get(i));
            uploadedByTextView.setTextColor(Color.BLACK);
            uploadedByLayout.addView(uploadedByTextView);


            // The uploader's position appears under the number-hyphen-name string built in
            // loadDocuments.
            TextView positionInstructionTextView = new TextView(this);
            positionInstructionTextView.setPadding(10, 10, 10, 10);
            positionInstructionTextView.setText(uploaderPositionList.get(i));
            positionInstructionTextView.setTextSize(12);
            positionInstructionTextView.setTextColor(Color.BLACK);
            uploadedByLayout.addView(positionInstructionTextView);
            uploadedByLayout.setBackgroundResource(R.drawable.mycss1);

            row.addView(uploadedByLayout);

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView uploadedOnTextView = new TextView(this);

            uploadedOnTextView.setPadding(10, 10, 10, 10);
            uploadedOnTextView.setText(uploadedOnList.get(i));
            uploadedOnTextView.setTextSize(12);

            uploadedOnTextView.setTextColor(Color.BLACK);
            linearLayout.addView(uploadedOnTextView);


            TextView uploadedOnInstructionTextView = new TextView(this);

            uploadedOnInstructionTextView.setPadding(10, 10, 10, 10);
            uploadedOnInstructionTextView.setText(" ");
            uploadedOnInstructionTextView.setTextSize(12);

            uploadedOnInstructionTextView.setTextColor(Color.BLACK);
            linearLayout.addView(uploadedOnInstructionTextView);
            linearLayout.setBackgroundResource(R.drawable.mycss1);

            row.addView(linearLayout);


            TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.FILL_PARENT);

            documentTable.addView(row,tableLayoutParams);
        }
    }
    /**
     * Builds the whole history table, heading included. Index 0 is drawn as the bold heading row
     * and its list values are ignored, and every later index becomes a data row. It relies on
     * loadAssignHistory putting a placeholder at index 0 of all eight lists; without it, the first
     * history entry would be swallowed by the heading. For example, two entries give lists of size
     * 3 and rows heading, 1, 2, while an empty response gives the heading alone.
     */
    private void populateHistoryTable(ArrayList<String> slNoList,ArrayList<String> createdOnList,ArrayList<String> assignedToList,ArrayList<String> problemTypeList
            ,ArrayList<String> assignedOnList,ArrayList<String> itRemarksList,ArrayList<String> closedByItDeptList,ArrayList<String> ticketClosedOnList)
    {
        for (int i=0 ; i< slNoList.size() ; i++){
            TableRow row = new TableRow(this);
            TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.FILL_PARENT);
            row.setLayoutParams(rowParams);

            TextView serialNoTextView = new TextView(this);
            serialNoTextView.setPadding(10, 10, 10, 10);

            // The same i==0 test repeats for each of the eight columns, so heading cells and data
            // cells are built in one loop.
            if(i==0)
            {
                serialNoTextView.setText("Slno");
                serialNoTextView.setTextSize(14);
                serialNoTextView.setBackgroundResource(R.drawable.border_for_table_heading);
                serialNoTextView.setTextColor(Color.BLACK);
                serialNoTextView.setTypeface(null, Typeface.BOLD);

            }else {
                serialNoTextView.setText(slNoList.get(i));
                serialNoTextView.setTextSize(12);
                serialNoTextView.setTextColor(Color.BLACK);
                serialNoTextView.setBackgroundResource(R.drawable.mycss1);

            }
            row.addView(serialNoTextView);

            TextView createdOnTextView = new TextView(this);
            createdOnTextView.setPadding(10, 10, 10, 10);
            if(i==0)
            {
                createdOnTextView.setText("Created On");
                createdOnTextView.setTextSize(14);
                createdOnTextView.setBackgroundResource(R.drawable.border_for_table_heading);
                createdOnTextView.setTextColor(Color.BLACK);
                createdOnTextView.setTypeface(null, Typeface.BOLD);

            }else {
                createdOnTextView.setText(createdOnList.get(i));
                createdOnTextView.setTextSize(12);


                createdOnTextView.setTextColor(Color.BLACK);
                createdOnTextView.setBackgroundResource(R.drawable.mycss1);
            }

            row.addView(createdOnTextView);

            TextView assignedToTextView = new TextView(this);
            assignedToTextView.setPadding(10, 10, 10, 10);
            if(i==0)
            {
                assignedToTextView.setText("Assigned To IT Eng.");
                assignedToTextView.setTextSize(14);
                assignedToTextView.setBackgroundResource(R.drawable.border_for_table_heading);
                assignedToTextView.setTextColor(Color.BLACK);
                assignedToTextView.setTypeface(null, Typeface.BOLD);

            }else {
                assignedToTextView.setText(assignedToList.get(i));
                assignedToTextView.setTextSize(12);

                assignedToTextView.setTextColor(Color.BLACK);
                assignedToTextView.setBackgroundResource(R.drawable.mycss1);
            }

            row.addView(assignedToTextView);

            TextView problemTypeTextView = new TextView(this);
            problemTypeTextView.setPadding(10, 10, 10, 10);
            if(i==0)
            {
                problemTypeTextView.setText("ProblemType");
                problemTypeTextView.setTextSize(14);
                problemTypeTextView.setBackgroundResource(R.drawable.border_for_table_heading);
                problemTypeTextView.setTextColor(Color.BLACK);
                problemTypeTextView.setTypeface(null, Typeface.BOLD);

            }else {
                problemTypeTextView.setText(problemTypeList.get(i));
                problemTypeTextView.setTextSize(12);

                problemTypeTextView.setTextColor(Color.BLACK);
                problemTypeTextView.setBackgroundResource(R.drawable.mycss1);
            }

            row.addView(problemTypeTextView);

            TextView assignedOnTextView = new TextView(this);
            assignedOnTextView.setPadding(10, 10, 10, 10);
            if(i==0)
            {
                assignedOnTextView.setText("Assigned On");
                assignedOnTextView.setTextSize(14);
                assignedOnTextView.setBackgroundResource(R.drawable.border_for_table_heading);
                assignedOnTextView.setTextColor(Color.BLACK);
                assignedOnTextView.setTypeface(null, Typeface.BOLD);

            }else {
                assignedOnTextView.setText(assignedOnList.get(i));
                assignedOnTextView.setTextSize(12);
                assignedOnTextView.setBackgroundResource(R.drawable.mycss1);

                assignedOnTextView.setTextColor(Color.BLACK);
            }

            row.addView(assignedOnTextView);

            TextView itRemarksTextView = new TextView(this);
            itRemarksTextView.setPadding(10, 10, 10, 10);
            if(i==0)
            {
                itRemarksTextView.setText("IT Remarks");
                itRemarksTextView.setTextSize(14);
                itRemarksTextView.setBackgroundResource(R.drawable.border_for_table_heading);
                itRemarksTextView.setTextColor(Color.BLACK);
                itRemarksTextView.setTypeface(null, Typeface.BOLD);

            }else {

                itRemarksTextView.setText(itRemarksList.get(i));
                itRemarksTextView.setTextSize(12);
                itRemarksTextView.setBackgroundResource(R.drawable.mycss1);

                itRemarksTextView.setTextColor(Color.BLACK);
            }

            row.addView(itRemarksTextView);

            TextView closedByITDeptTextView = new TextView(this);
            closedByITDeptTextView.setPadding(10, 10, 10, 10);
            if(i==0)
            {
                closedByITDeptTextView.setText("Closed By IT Dept");
                closedByITDeptTextView.setTextSize(14);
                closedByITDeptTextView.setBackgroundResource(R.drawable.border_for_table_heading);
                closedByITDeptTextView.setTextColor(Color.BLACK);
                closedByITDeptTextView.setTypeface(null, Typeface.BOLD);

            }else {
                closedByITDeptTextView.setText(closedByItDeptList.get(i));
                closedByITDeptTextView.setTextSize(12);
                closedByITDeptTextView.setBackgroundResource(R.drawable.mycss1);

                closedByITDeptTextView.setTextColor(Color.BLACK);
            }

            row.addView(closedByITDeptTextView);

            TextView ticketClosedOnTextView = new TextView(this);
            ticketClosedOnTextView.setPadding(10, 10, 10, 10);
            if(i==0)
            {
                ticketClosedOnTextView.setText("Tkt Closed On");
                ticketClosedOnTextView.setTextSize(14);
                ticketClosedOnTextView.setBackgroundResource(R.drawable.border_for_table_heading);
                ticketClosedOnTextView.setTextColor(Color.BLACK);
                ticketClosedOnTextView.setTypeface(null, Typeface.BOLD);

            }else {
                ticketClosedOnTextView.setText(ticketClosedOnList.get(i));
                ticketClosedOnTextView.setTextSize(12);
                ticketClosedOnTextView.setBackgroundResource(R.drawable.mycss1);

                ticketClosedOnTextView.setTextColor(Color.BLACK);
            }

            row.addView(ticketClosedOnTextView);

            TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.FILL_PARENT);

            // Rows go to chatTable, which holds the history, not to documentTable.
            chatTable.addView(row,tableLayoutParams);
        }
    }

    /**
     * Binds the views, wires both buttons and both spinners, fills the form from the Intent, and
     * then starts the network loads. It must run after setContentView, because every lookup here
     * searches the inflated layout.
     */
    private void initViews()
    {
        documentTable = (TableLayout)findViewById(R.id.modify_registered_complaint_table);
        chatTable = (TableLayout)findViewById(R.id.modify_registered_complaint_chat_table);
        contactPersonInput=(EditText)findViewById(R.id.modify_complaint_contact_person);
        currentSiteInput=(EditText)findViewById(R.id.modify_complaint_current_site);
        assetIdInput=(EditText)findViewById(R.id.modify_complaint_assetID);
        assetSerialNoInput=(EditText)findViewById(R.id.modify_complaint_asset_serial_number);
        assetDescriptionInput=(EditText)findViewById(R.id.modify_complaint_description);
        contactEmailInput=(EditText)findViewById(R.id.modify_complaint_email_id);
        contactNumberInput=(EditText)findViewById(R.id.modify_complaint_contact_number);
        ticketNumberText=(TextView)findViewById(R.id.modify_complaint_ticket_number);
        ticketStatusText=(TextView)findViewById(R.id.modify_complaint_status);
        updateTicketButton=(Button)findViewById(R.id.modify_complaint_update_ticket_button);
        assignTicketButton=(Button)findViewById(R.id.modify_complaint_assign_ticket_button);
        // Both buttons go through assignOrUpdateTicket, and only the mode string differs.
        updateTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assignOrUpdateTicket("Update");
            }
        });
        assignTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                assignOrUpdateTicket("Assign");
            }
        });
        itEngineerSpinner = (Spinner) findViewById(R.id.It_engineer_spinner);
        problemTypeSpinner = (Spinner) findViewById(R.id.problem_type_spinneer);

        // The spinner text comes from Dummy_SideMenu.engineerNames, and the listener below uses
        // the selected position to index the same array.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,Dummy_SideMenu.engineerNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        itEngineerSpinner.setAdapter(adapter);
        itEngineerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // the engineer code is the last six characters of the entry
                selectedItEngineer=Dummy_SideMenu.engineerNames[i];
                // substring(length - 6) needs every entry to be at least six characters long; a
                // shorter entry would throw StringIndexOutOfBoundsException here.
                selectedItEngineer=selectedItEngineer.substring(selectedItEngineer.length() - 6);
                System.out.println("-----------------------------------");
                System.out.println(selectedItEngineer);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With no selection the code is empty, which the Assign check rejects.
                selectedItEngineer="";
            }
        });
        // The spinner shows Dummy_SideMenu.problemTypes, but the listener reads the id from
        // problemIds at the same position, so the two arrays must stay parallel and of equal
        // length.
        ArrayAdapter<String> availableProblemTypesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,Dummy_SideMenu.problemTypes);
        availableProblemTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        problemTypeSpinner.setAdapter(availableProblemTypesAdapter);
        problemTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                selectedProblemType=Dummy_SideMenu.problemIds[i];
                System.out.println("-----------------------------------");
                System.out.println(selectedProblemType);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                selectedProblemType="";
            }
        });

        // The form is seeded from extras set by the launching screen, and getStringExtra returns
        // null for any key that is absent.
        Intent intent = getIntent();
        ticketNumberText.setText(intent.getStringExtra("ticket_number"));
        ticketStatusText.setText(intent.getStringExtra("ticket_status"));
        contactPersonInput.setText(intent.getStringExtra("person_name"));
        currentSiteInput.setText(intent.getStringExtra("person_site"));
        assetIdInput.setText(intent.getStringExtra("asset_id"));
        assetSerialNoInput.setText(intent.getStringExtra("asset_serial_no"));
        assetDescriptionInput.setText(intent.getStringExtra("asset_description"));
        contactEmailInput.setText(intent.getStringExtra("person_email_id"));
        contactNumberInput.setText(intent.getStringExtra("person_contact_number"));

        // Starts the chain of documents, then history. In this class these loads run only from
        // here, once per onCreate.
        loadDocuments();

    }
    /**
     * Fetches the ticket's documents with a GET whose TicketID is
     * RegisteredComplaintsByAdmin.selectedPkey. On success it fills the five document lists, draws
     * the heading and rows, and only then starts loadAssignHistory. So the history is requested
     * only after the documents load, and never when there is no connection or this request fails.
     */
    private void loadDocuments()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait........");
        progressDialog.show();
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                wifi.getState() == NetworkInfo.State.CONNECTED) {
            //connected
        }else{
            //notconnected
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
            return;
        }
        // The ticket key is appended to the query string as it is, with no encoding.
        final String url = "https://portal.corp.example:7866/IOSPortalServices.svc/RegisteredDocumnet?"+"TicketID="+RegisteredComplaintsByAdmin.selectedPkey;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,(JSONArray) null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Serial numbers are made locally as position + 1, not read from the server.
                    // Each element must be a JSONObject with all five keys. A missing key throws
                    // JSONException and stops before any table is drawn, with the entries read so
                    // far still in the lists.
                    for(int i=0;i<response.length();i++)
                    {
                        slNoList.add(String.valueOf(i+1));
                        fileNameList.add(((JSONObject) response.get(i)).getString("FileName"));
                        // Uploaded By is shown as EmployeeNo and EmployeeName joined by a hyphen.
                        uploadedByList.add(((JSONObject) response.get(i)).getString("EmployeeNo")+"-"+((JSONObject) response.get(i)).getString("EmployeeName"));
                        uploaderPositionList.add(((JSONObject) response.get(i)).getString("Position"));
                        uploadedOnList.add(((JSONObject) response.get(i)).getString("UploadedOn"));


                    }
                    addDocumentHeaderRow();
                    populateDocumentTable(slNoList,fileNameList,uploadedByList,uploaderPositionList,uploadedOnList);
                    loadAssignHistory();
                    // The dialog is dismissed once the history request is queued, not when it
                    // finishes; loadAssignHistory shows no dialog of its own.
                    progressDialog.dismiss();


                } catch (JSONException e) {
                    // A malformed entry draws no heading and no rows, and also skips the history
                    // load.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    MessageDialog.showMessageDialog(ModifyRegisteredComplaintByAdmin.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                System.out.println(error);
                MessageDialog.showMessageDialog(ModifyRegisteredComplaintByAdmin.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);


            }
        });
        // Uses the same 20-minute timeout with no retries as the POST in assignOrUpdateTicket.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(jsonArrayRequest);


    }
    /**
     * Fetches the ticket's assignment history and hands the eight lists to populateHistoryTable.
     * It has no progress dialog, so its failure paths only show a message, because loadDocuments
     * has already dismissed its dialog right after this method returns.
     */
    private void loadAssignHistory()
    {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                wifi.getState() == NetworkInfo.State.CONNECTED) {
            //connected
        }else{
            //notconnected
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
            return;
        }
        // Same ticket key and query-string form as the document request.
        final String url = "https://portal.corp.example:7866/IOSPortalServices.svc/ComplaintAssignHistory?"+"TicketID="+RegisteredComplaintsByAdmin.selectedPkey;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,(JSONArray) null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    System.out.println(response);
                    System.out.println(response.length());
                    // placeholder entries for the header row
                    historySlNoList.add(" ");
                    historyCreatedOnList.add(" ");
                    historyAssignedToList.add(" ");
                    historyProblemTypeList.add(" ");
                    historyAssignedOnList.add(" ");
                    historyItRemarksList.add(" ");
                    historyClosedByItDeptList.add(" ");
                    historyTicketClosedOnList.add(" ");

                    // Entries go in from index 1, with serial number i+1 matching that index. For
                    // example, response position 0 becomes list index 1 and shows as row 1.
                    for(int i=0;i<response.length();i++)
                    {
                        historySlNoList.add(String.valueOf(i+1));
                        historyCreatedOnList.add(((JSONObject) response.get(i)).getString("CreatedOn"));
                        // Assigned To joins AssignedTo and EmployeeName with a hyphen, as the
                        // document table does for uploaders.
                        historyAssignedToList.add(((JSONObject) response.get(i)).getString("AssignedTo")+"-"+((JSONObject) response.get(i)).getString("EmployeeName"));
                        historyProblemTypeList.add(((JSONObject) response.get(i)).getString("ProblemType"));
                        historyAssignedOnList.add(((JSONObject) response.get(i)).getString("AssignedOn"));
                        historyItRemarksList.add(((JSONObject) response.get(i)).getString("ITRemarks"));
                        historyClosedByItDeptList.add(((JSONObject) response.get(i)).getString("ClosedByITDept"));
                        historyTicketClosedOnList.add(((JSONObject) response.get(i)).getString("TktClosedOn"));
                    }
                    // The placeholders added above must come before these entries so that index 0
                    // stays the heading when the table is drawn.
                    populateHistoryTable(historySlNoList,historyCreatedOnList,historyAssignedToList
                            ,historyProblemTypeList,historyAssignedOnList,historyItRemarksList
                            ,historyClosedByItDeptList,historyTicketClosedOnList);



                } catch (JSONException e) {

                    // A JSON error leaves the lists partly filled and draws no history table at
                    // all.
                    e.printStackTrace();
                    MessageDialog.showMessageDialog(ModifyRegisteredComplaintByAdmin.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Unlike the document load, there is no dialog to dismiss here, only the message
                // to show.
                System.out.println(error);
                MessageDialog.showMessageDialog(ModifyRegisteredComplaintByAdmin.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);


            }
        });
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(jsonArrayRequest);


    }
    /**
     * Makes the toolbar's up arrow act as the back button; returning true reports that the event
     * was handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, which looks up every view in it.
        setContentView(R.layout.activity_modify_registered_complaint_by_admin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so the up arrow enabled below appears and routes to
        // onSupportNavigateUp.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Touching the scroll view hides the soft keyboard for any action other than
        // ACTION_SCROLL.
        findViewById(R.id.modify_complaintRegister_by_admin_scroll_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_SCROLL)
                    VolleySingleton.hideSoftKeyboard(ModifyRegisteredComplaintByAdmin.this);// Fire this when ACTION_SCROLL is not fired

                // Returning false leaves the event unconsumed, so the scroll view still scrolls
                // and its children still receive taps.
                return false;
            }
        });
        initViews();

    }
}
