/*
 * Shows administrators a filtered table of registered complaint tickets loaded from a web service,
 * and opens an edit screen when a ticket number is tapped. onCreate sets up the toolbar and
 * keyboard hiding, then initViews binds the filter widgets and runs a first fetchTickets.
 * fetchTickets turns the filters into string fields and posts them as JSON through the Volley
 * queue. Its response handler fills parallel lists with one entry per ticket and redraws the table
 * through addTableHeader and populateTable. Three protected hooks supply the endpoint, extra
 * request keys and the intent for a tapped ticket, so a subclass can reuse the whole flow.
 */
package com.torrirex.GCC;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the listeners, fetchTickets and the table builders, and
 * every callback runs on the main thread.
 */
public class RegisteredComplaintsByAdmin extends AppCompatActivity {

    /**
     * Replaced by a new dialog on each fetch that passes the network check; both Volley callbacks
     * dismiss the current one.
     */
    private ProgressDialog progressDialog;
    /**
     * Hold the dates chosen in the pickers; both start at the current time and change only through
     * their picker callbacks.
     */
    private Calendar startCalendar, endCalendar;
    private EditText startDateField, endDateField;
    private Spinner ticketTypeSpinner, engineerSpinner;
    /**
     * Filter values sent as request keys. startDate and endDate stay empty until the user picks a
     * date. fetchTickets rewrites ticketStatus and itEngineer in place with their defaults, so the
     * defaults persist between fetches.
     */
    private String startDate = "", endDate = "", itEngineer = "", ticketStatus = "", ticketNo = "";
    /**
     * Parallel lists: index i in each list describes the i-th ticket of the latest response, and
     * all of them are cleared together before each request.
     */
    private ArrayList<String> slNos = new ArrayList<String>();
    private ArrayList<String> ticketNos = new ArrayList<String>();
    private ArrayList<String> createdOnList = new ArrayList<String>();
    private ArrayList<String> assetIds = new ArrayList<String>();
    private ArrayList<String> assetSerialNos = new ArrayList<String>();
    private ArrayList<String> assetDescriptions = new ArrayList<String>();
    private ArrayList<String> contactNumbers = new ArrayList<String>();
    private ArrayList<String> emailIds = new ArrayList<String>();
    private ArrayList<String> itEngineerNames = new ArrayList<String>();
    private ArrayList<String> closedByItDeptList = new ArrayList<String>();
    private ArrayList<String> ticketStatuses = new ArrayList<String>();
    private ArrayList<String> closedOnList = new ArrayList<String>();
    private ArrayList<String> staffDetails = new ArrayList<String>();
    private ArrayList<String> siteDetails = new ArrayList<String>();
    /**
     * Per-row keys read by the ticket-number click listener to build the intent and to set
     * selectedPkey.
     */
    private ArrayList<String> pkeys = new ArrayList<String>();
    /**
     * Filled with the same strings as staffDetails and siteDetails. The table is drawn from these
     * copies, while the click listener reads the originals.
     */
    private ArrayList<String> staffDetailsCopy = new ArrayList<String>();
    private ArrayList<String> siteDetailsCopy = new ArrayList<String>();
    private TableLayout complaintTable;
    private EditText ticketNoField;
    private Button getTicketsButton;
    /**
     * Static, so other classes can read the key of the last tapped ticket without a reference to
     * this activity; it is null until a ticket is tapped.
     */
    static String selectedPkey;

    /**
     * Called once from onCreate after setContentView, because every findViewById here needs the
     * inflated layout.
     */
    private void initViews() {
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        startDateField = (EditText) findViewById(R.id.start_date);
        endDateField = (EditText) findViewById(R.id.end_date);
        // The pickers are wired after the date fields are found, since each setup method attaches
        // a click listener to one of those fields.
        setupStartDatePicker();
        setupEndDatePicker();
        ticketNoField = (EditText) findViewById(R.id.ticket_no);
        engineerSpinner = (Spinner) findViewById(R.id.It_engineer_spinner1);
        ticketTypeSpinner = (Spinner) findViewById(R.id.ticket_type_spinneer);
        complaintTable = (TableLayout) findViewById(R.id.registered_complaint_table);
        getTicketsButton = (Button) findViewById(R.id.get_tickets);
        // The first fetch runs before the spinner listeners are attached, so it uses the empty
        // itEngineer and ticketStatus. fetchTickets turns those into "0" and "Open".
        fetchTickets();
        getTicketsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadTickets();
            }
        });

        // The spinner shows the entries of Dummy_SideMenu.engineerNames in order, so a position
        // maps straight back to an index in that array.
        ArrayAdapter engineerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, Dummy_SideMenu.engineerNames);
        engineerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        engineerSpinner.setAdapter(engineerAdapter);

        engineerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same array the adapter was built from.
                itEngineer = Dummy_SideMenu.engineerNames[position];

                // Keep only the last six characters of the selected entry
                itEngineer = itEngineer.substring(itEngineer.length() - 6);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing the value makes the next fetch substitute "0".
                itEngineer = "";
            }
        });

        // Index 1 is selected before the listener is attached; ticketStatus takes the selected
        // text once the listener reports a selection.
        ticketTypeSpinner.setSelection(1);
        ticketTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The displayed text is sent as-is; fetchTickets swaps "Select One" or an empty
                // value for "Open".
                ticketStatus =  ticketTypeSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the same status fetchTickets uses when nothing usable is chosen.
                ticketStatus = "Open";
            }
        });
    }

    /**
     * Writes startCalendar into the field and copies the field text into startDate, the value sent
     * on the next fetch.
     */
    private void updateStartDateField() {
        String myFormat = "dd/MM/yyyy";
        // MM is one-based even though Calendar.MONTH is zero-based: day 5 with month index 2
        // prints as 05/03 followed by the four-digit year. Locale.US keeps the digits ASCII on any
        // device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        startDateField.setText(sdf.format(startCalendar.getTime()));
        startDate = startDateField.getText().toString().trim();
    }

    /**
     * Same as updateStartDateField, but for the end picker, endDateField and endDate.
     */
    private void updateEndDateField() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        endDateField.setText(sdf.format(endCalendar.getTime()));
        endDate = endDateField.getText().toString().trim();
    }

    /**
     * Adds one TableRow per ticket, with nine cells that line up with the nine headings from
     * addTableHeader. Row i reads index i of every list, so all lists must be at least as long as
     * slNos. The parameters shadow the fields of the same names, but the click listener reads the
     * fields through RegisteredComplaintsByAdmin.this.
     */
    public void populateTable(ArrayList<String> slNos, ArrayList<String> ticketNos, ArrayList<String> createdOnList,
                              ArrayList<String> assetIds, ArrayList<String> assetSerialNos, ArrayList<String> assetDescriptions,
                              ArrayList<String> contactNumbers, ArrayList<String> emailIds, ArrayList<String> itEngineerNames,
                              ArrayList<String> closedByItDeptList, ArrayList<String> ticketStatuses, ArrayList<String> closedOnList
            , ArrayList<String> staffDetails, ArrayList<String> siteDetails) {
        // With an empty list nothing is added, so only the header row remains.
        if (slNos.size() != 0) {
            for (int i = 0; i < slNos.size(); i++) {
                // Each cell is a vertical LinearLayout of two TextViews with the mycss1
                // background. Single-value cells get a blank second line so their text takes the
                // same two lines as the paired cells.
                TableRow row = new TableRow(this);
                TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
                row.setLayoutParams(lp);

                LinearLayout slNoLayout = new LinearLayout(this);
                slNoLayout.setOrientation(LinearLayout.VERTICAL);

                // Sl NO
                TextView slNo1 = new TextView(this);
                slNo1.setPadding(10, 10, 10, 10);
                slNo1.setText(slNos.get(i));
                slNo1.setTextSize(12);
                slNo1.setMaxWidth(100);
                slNo1.setTextColor(Color.BLACK);
                slNoLayout.addView(slNo1);
                TextView slNo2 = new TextView(this);
                slNo2.setPadding(10, 10, 10, 10);
                // A single space keeps this spacer line at full text height.
                slNo2.setText(" ");
                slNo2.setTextSize(12);
                slNo2.setMaxWidth(100);
                slNo2.setTextColor(Color.BLACK);
                slNoLayout.addView(slNo2);

                slNoLayout.setBackgroundResource(R.drawable.mycss1);
                row.addView(slNoLayout);

                LinearLayout complaintDescriptionLayout = new LinearLayout(this);
                complaintDescriptionLayout.setOrientation(LinearLayout.VERTICAL);

                // Ticket No; tapping it opens the complaint for modification
                final int rowIndex = i;
                TextView ticketNo = new TextView(this);
                ticketNo.setPadding(10, 10, 10, 10);
                ticketNo.setText(ticketNos.get(i));
                ticketNo.setTextSize(12);
                ticketNo.setMaxWidth(300);
                ticketNo.setTextColor(Color.BLACK);
                ticketNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Set before the intent is built, so selectedPkey already holds this row's
                        // key when the next screen starts.
                        selectedPkey = pkeys.get(rowIndex);
                        // ticketIntent decides which screen opens; in this class the argument is
                        // ignored and the modify screen is always chosen.
                        Intent i1 = ticketIntent(pkeys.get(rowIndex));
                        // Staff and site come from the original lists, which hold the same strings
                        // as the copies drawn in the table.
                        i1.putExtra("person_name", RegisteredComplaintsByAdmin.this.staffDetails.get(rowIndex));
                        i1.putExtra("person_site", RegisteredComplaintsByAdmin.this.siteDetails.get(rowIndex));
                        i1.putExtra("ticket_number", RegisteredComplaintsByAdmin.this.ticketNos.get(rowIndex));
                        i1.putExtra("ticket_status", RegisteredComplaintsByAdmin.this.ticketStatuses.get(rowIndex));
                        i1.putExtra("asset_id", RegisteredComplaintsByAdmin.this.assetIds.get(rowIndex));
                        i1.putExtra("asset_serial_no", RegisteredComplaintsByAdmin.this.assetSerialNos.get(rowIndex));
                        i1.putExtra("asset_description", RegisteredComplaintsByAdmin.this.assetDescriptions.get(rowIndex));
                        i1.putExtra("person_email_id", RegisteredComplaintsByAdmin.this.emailIds.get(rowIndex));
                        i1.putExtra("person_contact_number", RegisteredComplaintsByAdmin.this.contactNumbers.get(rowIndex));
                        i1.putExtra("pkey", pkeys.get(rowIndex));
                        startActivity(i1);
                    }
                });
                complaintDescriptionLayout.addView(ticketNo);

                // Created On
                TextView createdOn = new TextView(this);
                createdOn.setPadding(10, 10, 10, 10);
                createdOn.setText(createdOnList.get(i));
                createdOn.setTextSize(12);
                createdOn.setTextColor(Color.BLACK);
                createdOn.setMaxWidth(300);
                complaintDescriptionLayout.addView(createdOn);

                complaintDescriptionLayout.setBackgroundResource(R.drawable.mycss1);
                row.addView(complaintDescriptionLayout);

                LinearLayout staffLayout = new LinearLayout(this);
                staffLayout.setOrientation(LinearLayout.VERTICAL);

                // Staff
                TextView staffDetail = new TextView(this);
                staffDetail.setPadding(10, 10, 10, 10);
                // The value passed here as staffDetails is staffDetailsCopy from fetchTickets.
                staffDetail.setText(staffDetails.get(i));
                staffDetail.setMaxWidth(400);
                staffDetail.setTextColor(Color.BLACK);
                staffDetail.setTextSize(12);
                staffLayout.addView(staffDetail);

                // Site
                TextView siteDetail = new TextView(this);
                siteDetail.setPadding(10, 10, 10, 10);
                siteDetail.setText(siteDetails.get(i));
                siteDetail.setTextSize(12);
                siteDetail.setTextColor(Color.BLACK);
                siteDetail.setMaxWidth(400);
                staffLayout.addView(siteDetail);

                staffLayout.setBackgroundResource(R.drawable.mycss1);
                row.addView(staffLayout);

                LinearLayout assetDetailLayout = new LinearLayout(this);
                assetDetailLayout.setOrientation(LinearLayout.VERTICAL);

                // Asset ID
                TextView assetId = new TextView(this);
                assetId.setPadding(10, 10, 10, 10);
                assetId.setTextSize(12);
                assetId.setText(assetIds.get(i));
                assetId.setTextColor(Color.BLACK);
                assetId.setMaxWidth(200);
                assetDetailLayout.addView(assetId);

                TextView assetSlNo = new TextView(this);
                assetSlNo.setPadding(10, 10, 10, 10);
                assetSlNo.setText(assetSerialNos.get(i));
                assetSlNo.setTextSize(12);
                assetSlNo.setMaxWidth(200);
                assetSlNo.setTextColor(Color.BLACK);
                assetDetailLayout.addView(assetSlNo);

                assetDetailLayout.setBackgroundResource(R.drawable.mycss1);
                row.addView(assetDetailLayout);

                LinearLayout complaintDetailLayout = new LinearLayout(this);
                complaintDetailLayout.setOrientation(LinearLayout.VERTICAL);

                // Complaint Description
                TextView assetDescription = new TextView(this);
                assetDescription.setPadding(10, 10, 10, 10);
                assetDescription.setText(assetDescriptions.get(i));
                assetDescription.setMaxWidth(300);
                assetDescription.setTextColor(Color.BLACK);
                assetDescription.setTextSize(12);
                complaintDetailLayout.addView(assetDescription);

                TextView assetDescription1 = new TextView(this);
                assetDescription1.setPadding(10, 10, 10, 10);
                assetDescription1.setText(" ");
                assetDescription1.setMaxWidth(300);
                assetDescription1.setTextSize(12);
                assetDescription1.setTextColor(Color.BLACK);
                complaintDetailLayout.addView(assetDescription1);

                complaintDetailLayout.setBackgroundResource(R.drawable.mycss1);
                row.addView(complaintDetailLayout);

                LinearLayout contactDetailLayout = new LinearLayout(this);
                contactDetailLayout.setOrientation(LinearLayout.VERTICAL);

                // Contact No
                TextView contactNo = new TextView(this);
                contactNo.setPadding(10, 10, 10, 10);
                contactNo.setTextSize(12);
                contactNo.setTextColor(Color.BLACK);
                contactNo.setMaxWidth(250);
                contactNo.setText(contactNumbers.get(i));
                contactDetailLayout.addView(contactNo);

                // Email ID
                TextView emailId = new TextView(this);
                emailId.setPadding(10, 10, 10, 10);
                emailId.setText(emailIds.get(i));
                emailId.setMaxWidth(250);
                emailId.setTextColor(Color.BLACK);
                emailId.setTextSize(12);
                contactDetailLayout.addView(emailId);

                contactDetailLayout.setBackgroundResource(R.drawable.mycss1);
                row.addView(contactDetailLayout);

                LinearLayout engineerLayout = new LinearLayout(this);
                engineerLayout.setOrientation(LinearLayout.VERTICAL);

                // IT Engineer
                TextView engineerName = new TextView(this);
                // The later setTextSize(12) overrides this 14, so the engineer text matches the
                // other cells.
                engineerName.setPadding(10, 10, 10, 10);
                engineerName.setTextSize(14);
                engineerName.setTextColor(Color.BLACK);
                engineerName.setMaxWidth(350);
                engineerName.setText(itEngineerNames.get(i));
                engineerName.setTextSize(12);
                engineerLayout.addView(engineerName);

                // Closed by IT dept
                TextView closedByItDept = new TextView(this);
                closedByItDept.setPadding(10, 10, 10, 10);
                closedByItDept.setText(closedByItDeptList.get(i));
                closedByItDept.setTextSize(12);
                closedByItDept.setTextColor(Color.BLACK);
                closedByItDept.setMaxWidth(350);
                engineerLayout.addView(closedByItDept);

                engineerLayout.setBackgroundResource(R.drawable.mycss1);
                row.addView(engineerLayout);

                LinearLayout statusLayout = new LinearLayout(this);
                statusLayout.setOrientation(LinearLayout.VERTICAL);

                // Status
                TextView status = new TextView(this);
                status.setPadding(10, 10, 10, 10);
                status.setText(ticketStatuses.get(i));
                status.setTextColor(Color.BLACK);
                status.setMaxWidth(200);
                status.setTextSize(12);
                statusLayout.addView(status);

                TextView status1 = new TextView(this);
                status1.setPadding(10, 10, 10, 10);
                status1.setText(" ");
                status1.setTextColor(Color.BLACK);
                status1.setMaxWidth(200);
                status1.setTextSize(12);
                statusLayout.addView(status1);

                statusLayout.setBackgroundResource(R.drawable.mycss1);
                row.addView(statusLayout);

                LinearLayout closedOnLayout = new LinearLayout(this);
                closedOnLayout.setOrientation(LinearLayout.VERTICAL);

                // Closed On
                TextView closedOn1 = new TextView(this);
                closedOn1.setPadding(10, 10, 10, 10);
                closedOn1.setText(closedOnList.get(i));
                closedOn1.setTextColor(Color.BLACK);
                closedOn1.setMaxWidth(200);
                closedOn1.setTextSize(12);
                closedOnLayout.addView(closedOn1);

                // Closed On
                TextView closedOn2 = new TextView(this);
                closedOn2.setPadding(10, 10, 10, 10);
                closedOn2.setText(" ");
                closedOn2.setTextColor(Color.BLACK);
                closedOn2.setMaxWidth(200);
                closedOn2.setTextSize(12);
                closedOnLayout.addView(closedOn2);

                closedOnLayout.setBackgroundResource(R.drawable.mycss1);
                row.addView(closedOnLayout);

                // getLayoutParams works here only because row.addView has already given each cell
                // TableRow parameters. Setting height to MATCH_PARENT stretches every cell
                // background to the tallest cell in the row.
                slNoLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                complaintDescriptionLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                assetDetailLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                complaintDetailLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                contactDetailLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                engineerLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                statusLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                closedOnLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                // Rows are appended after whatever is already in the table, so fetchTickets clears
                // it and adds the header before calling this.
                complaintTable.addView(row, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * The listener is created once and reused by every dialog this field opens. Each dialog starts
     * on the date last stored in startCalendar.
     */
    public void setupStartDatePicker() {
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored
                // without adjustment.
                startCalendar.set(Calendar.YEAR, year);
                startCalendar.set(Calendar.MONTH, monthOfYear);
                startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The field and startDate are refreshed only after all three calendar fields are
                // set, so the text never shows a half-updated date.
                updateStartDateField();
            }
        };

        startDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(RegisteredComplaintsByAdmin.this, date, startCalendar
                        .get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Mirror of setupStartDatePicker, but for endCalendar and endDateField.
     */
    public void setupEndDatePicker() {
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                endCalendar.set(Calendar.YEAR, year);
                endCalendar.set(Calendar.MONTH, monthOfYear);
                endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateEndDateField();
            }
        };

        endDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(RegisteredComplaintsByAdmin.this, date, endCalendar
                        .get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
                        endCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Adds a single bold heading row. Its nine TextViews must stay in the same order as the cells
     * built in populateTable, or columns will show under the wrong headings.
     */
    public void addTableHeader() {
        TableRow row = new TableRow(this);
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        row.setLayoutParams(lp);

        // Sl.No
        TextView slNoHeading = new TextView(this);
        slNoHeading.setPadding(10, 10, 10, 10);
        slNoHeading.setText("Sl.No.");
        slNoHeading.setTextSize(14);
        slNoHeading.setBackgroundResource(R.drawable.border_for_table_heading);
        slNoHeading.setTextColor(Color.BLACK);
        slNoHeading.setTypeface(null, Typeface.BOLD);
        row.addView(slNoHeading);

        // Ticket Details
        TextView ticketDetailsHeading = new TextView(this);
        ticketDetailsHeading.setPadding(10, 10, 10, 10);
        ticketDetailsHeading.setText("Ticket Details");
        ticketDetailsHeading.setTextSize(14);
        ticketDetailsHeading.setBackgroundResource(R.drawable.border_for_table_heading);
        ticketDetailsHeading.setTextColor(Color.BLACK);
        ticketDetailsHeading.setTypeface(null, Typeface.BOLD);
        row.addView(ticketDetailsHeading);

        // Staff Details
        TextView staffDetailsHeading = new TextView(this);
        staffDetailsHeading.setPadding(10, 10, 10, 10);
        staffDetailsHeading.setText("Staff Details");
        staffDetailsHeading.setTextSize(14);
        staffDetailsHeading.setBackgroundResource(R.drawable.border_for_table_heading);
        staffDetailsHeading.setTextColor(Color.BLACK);
        staffDetailsHeading.setTypeface(null, Typeface.BOLD);
        row.addView(staffDetailsHeading);

        // Asset Details
        TextView assetDetailsHeading = new TextView(this);
        assetDetailsHeading.setPadding(10, 10, 10, 10);
        assetDetailsHeading.setText("Asset Details");
        assetDetailsHeading.setTextSize(14);
        assetDetailsHeading.setBackgroundResource(R.drawable.border_for_table_heading);
        assetDetailsHeading.setTextColor(Color.BLACK);
        assetDetailsHeading.setTypeface(null, Typeface.BOLD);
        row.addView(assetDetailsHeading);

        // Complaint Description Details
        TextView complaintDescriptionHeading = new TextView(this);
        complaintDescriptionHeading.setPadding(10, 10, 10, 10);
        complaintDescriptionHeading.setText("Complaint Description");
        complaintDescriptionHeading.setTextSize(14);
        complaintDescriptionHeading.setBackgroundResource(R.drawable.border_for_table_heading);
        complaintDescriptionHeading.setTextColor(Color.BLACK);
        complaintDescriptionHeading.setTypeface(null, Typeface.BOLD);
        row.addView(complaintDescriptionHeading);

        // Contact Details
        TextView contactDetailsHeading = new TextView(this);
        contactDetailsHeading.setPadding(10, 10, 10, 10);
        contactDetailsHeading.setText("Contact Details");
        contactDetailsHeading.setTextSize(14);
        contactDetailsHeading.setBackgroundResource(R.drawable.border_for_table_heading);
        contactDetailsHeading.setTextColor(Color.BLACK);
        contactDetailsHeading.setTypeface(null, Typeface.BOLD);
        row.addView(contactDetailsHeading);

        // IT Engineer
        TextView itEngHeading = new TextView(this);
        itEngHeading.setPadding(10, 10, 10, 10);
        itEngHeading.setText("IT Engineer");
        itEngHeading.setTextSize(14);
        itEngHeading.setBackgroundResource(R.drawable.border_for_table_heading);
        itEngHeading.setTextColor(Color.BLACK);
        itEngHeading.setTypeface(null, Typeface.BOLD);
        row.addView(itEngHeading);

        // Status
        TextView statusHeading = new TextView(this);
        statusHeading.setPadding(10, 10, 10, 10);
        statusHeading.setText("Status");
        statusHeading.setTextSize(14);
        statusHeading.setBackgroundResource(R.drawable.border_for_table_heading);
        statusHeading.setTextColor(Color.BLACK);
        statusHeading.setTypeface(null, Typeface.BOLD);
        row.addView(statusHeading);

        // Closed Date Details
        TextView closedOnHeading = new TextView(this);
        closedOnHeading.setPadding(10, 10, 10, 10);
        closedOnHeading.setText("Closed On");
        closedOnHeading.setTextSize(14);
        closedOnHeading.setBackgroundResource(R.drawable.border_for_table_heading);
        closedOnHeading.setTextColor(Color.BLACK);
        closedOnHeading.setTypeface(null, Typeface.BOLD);
        row.addView(closedOnHeading);

        // Called only after the table is cleared, so the header ends up as the first row.
        complaintTable.addView(row, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
    }

    // RegisteredComplaintsByUser changes only these three: the endpoint, the request and the screen a ticket opens
    protected String ticketsUrl() {
        // Endpoint that receives the JSON filter body and returns a JSON array of tickets.
        return "https://portal.example:7866/IOSPortalServices.svc/RegisteredcomoplaintsByAdmin";
    }

    /**
     * Runs after the six base keys are written, so an override can add keys or replace a base key
     * with JSONObject.put. The base version adds nothing.
     */
    protected void putRequestKeys(JSONObject jsonObject) throws JSONException {
    }

    /**
     * Returns only the target screen; populateTable adds all the ticket extras to whatever intent
     * is returned.
     */
    protected Intent ticketIntent(String pkey) {
        return new Intent(getApplicationContext(), ModifyRegisteredComplaintByAdmin.class);
    }

    /**
     * Public entry point used by the Get Tickets button; it refetches with the current filter
     * fields.
     */
    public void reloadTickets(){
        fetchTickets();
    }

    /**
     * Normalises the filters and clears the table only when a network is connected. It then posts
     * the request; the response handler rebuilds the table, and on failure the table stays empty.
     * With no connection it shows a message and leaves the current table and lists untouched.
     */
    public void fetchTickets() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(RegisteredComplaintsByAdmin.this.CONNECTIVITY_SERVICE);
        // An empty field yields an empty TicketNo key.
        ticketNo = ticketNoField.getText().toString().length() <= 0 ? "" : ticketNoField.getText().toString();
        // Example: a spinner text of "Select One" sends "Open", while "Closed" is sent unchanged.
        ticketStatus = (ticketStatus.equalsIgnoreCase("Select One") || ticketStatus.equalsIgnoreCase(""))
                ? "Open" : ticketStatus;
        // Any other value is sent as-is, including the six-character tail kept by the spinner
        // listener.
        itEngineer = (itEngineer.trim().equalsIgnoreCase("t One") || itEngineer.equalsIgnoreCase("")) ? "0" : itEngineer;

        // Passes when either mobile data or Wi-Fi reports CONNECTED; the mobile entry is
        // null-checked first because a device may have no mobile network.
        if ((connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
                || connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            progressDialog = new ProgressDialog(RegisteredComplaintsByAdmin.this,
                    com.torrirex.GCC.R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            // Non-cancelable, so the user cannot start another fetch until a Volley callback
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait........");
            progressDialog.show();

            // Everything is cleared before the request is queued, so rows from the previous result
            // cannot mix with the new ones.
            complaintTable.removeAllViews();
            slNos.clear();
            ticketNos.clear();
            createdOnList.clear();
            assetIds.clear();
            assetSerialNos.clear();
            assetDescriptions.clear();
            contactNumbers.clear();
            emailIds.clear();
            itEngineerNames.clear();
            closedByItDeptList.clear();
            ticketStatuses.clear();
            closedOnList.clear();
            staffDetails.clear();
            siteDetails.clear();
            pkeys.clear();
            staffDetailsCopy.clear();
            siteDetailsCopy.clear();

            JSONObject jsonObject = new JSONObject();
            try {
                // Base request body: TicketID is always "0", and the rest comes from the
                // normalised filter fields and the picked dates.
                jsonObject.put("TicketID", "0");
                jsonObject.put("TicketNo", ticketNo);
                jsonObject.put("ItEngineer", itEngineer);
                jsonObject.put("TicketStatus", ticketStatus);
                jsonObject.put("Start_Date", startDate);
                jsonObject.put("End_Date", endDate);
                putRequestKeys(jsonObject);
            } catch (JSONException e) {
                // A failure here is only logged, and the request is still sent with whatever keys
                // were written before it.
                e.printStackTrace();
            }

            // POST with a JSON object body that expects a JSON array back. Both listeners are
            // called on the main thread, so they can touch views directly.
            JsonArrayRequest myReq = new JsonArrayRequest(Request.Method.POST,
                    ticketsUrl(),
                    jsonObject,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                System.out.println(response);
                                // For each element, getString throws JSONException if a key is
                                // missing. That stops the loop, skips drawing the table and falls
                                // to the catch block below.
                                for (int i = 0; i < response.length(); i++) {
                                    slNos.add(((JSONObject) response.get(i)).getString("Slno"));
                                    ticketNos.add(((JSONObject) response.get(i)).getString("TicketNo"));
                                    createdOnList.add(((JSONObject) response.get(i)).getString("CreatedOn"));
                                    assetIds.add(((JSONObject) response.get(i)).getString("AssetID"));
                                    assetSerialNos.add(((JSONObject) response.get(i)).getString("AssetSlNo"));
                                    assetDescriptions.add(((JSONObject) response.get(i)).getString("ComplaintDescription"));
                                    contactNumbers.add(((JSONObject) response.get(i)).getString("ContactNumber"));
                                    emailIds.add(((JSONObject) response.get(i)).getString("EmailID"));
                                    // Joins the engineer code and name with a hyphen; staff and
                                    // site entries below are joined the same way.
                                    itEngineerNames.add(((JSONObject) response.get(i)).getString("IT_Engineer") + "-"
                                            + ((JSONObject) response.get(i)).getString("ItEngName"));
                                    closedByItDeptList.add(((JSONObject) response.get(i)).getString("ClosedByITDept"));
                                    ticketStatuses.add(((JSONObject) response.get(i)).getString("TicketStatus"));
                                    closedOnList.add(((JSONObject) response.get(i)).getString("ClosedOn"));
                                    staffDetails.add(((JSONObject) response.get(i)).getString("StaffNo") + "-"
                                            + ((JSONObject) response.get(i)).getString("EmployeeName"));
                                    siteDetails.add(((JSONObject) response.get(i)).getString("CurrentSite") + "-"
                                            + ((JSONObject) response.get(i)).getString("SiteDescription"));
                                    pkeys.add(((JSONObject) response.get(i)).getString("Pkey"));
                                    // Same strings as staffDetails and siteDetails; these copies
                                    // are the ones passed to populateTable.
                                    staffDetailsCopy.add(((JSONObject) response.get(i)).getString("StaffNo") + "-"
                                            + ((JSONObject) response.get(i)).getString("EmployeeName"));
                                    siteDetailsCopy.add(((JSONObject) response.get(i)).getString("CurrentSite") + "-"
                                            + ((JSONObject) response.get(i)).getString("SiteDescription"));
                                }
                                // The dialog is dismissed before the rows are built, then the
                                // header goes in first so the rows follow it.
                                progressDialog.dismiss();
                                addTableHeader();
                                populateTable(slNos, ticketNos, createdOnList, assetIds,
                                        assetSerialNos, assetDescriptions, contactNumbers, emailIds, itEngineerNames, closedByItDeptList, ticketStatuses, closedOnList,
                                        staffDetailsCopy, siteDetailsCopy);
                            } catch (JSONException e) {
                                // On a parse failure the lists may hold only the entries read
                                // before the error, but nothing is drawn from them.
                                progressDialog.dismiss();
                                e.printStackTrace();
                                MessageDialog.showMessageDialog(RegisteredComplaintsByAdmin.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network, timeout and server errors all end here with the same
                            // message as a parse failure.
                            progressDialog.dismiss();
                            System.out.println(error);
                            MessageDialog.showMessageDialog(RegisteredComplaintsByAdmin.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                        }
                    });

            // The tag lets the request queue cancel this request by tag.
            myReq.setTag("VACTIVITY");

            // A 1,200,000 ms timeout is 20 minutes, and 0 retries means a timeout goes straight to
            // the error listener with no second attempt.
            myReq.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, 1.0F));

            // Requests go through the shared queue held by VolleySingleton rather than a queue
            // owned by this activity.
            VolleySingleton.getInstance(RegisteredComplaintsByAdmin.this).addToRequestQueue(myReq);
        } else {
            MessageDialog.showMessageDialog(RegisteredComplaintsByAdmin.this, "Check your internet " +
                            "connection and try again!",
                    R.drawable.no_internet_icon);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_complaints_by_admin);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!= null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        View regCom = findViewById(R.id.reg_com_by_admin_scroll);

        // Every touch on the scroll container except a scroll action hides the soft keyboard.
        // Returning false leaves the event unconsumed, so the view still scrolls and passes
        // touches to its children.
        regCom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_SCROLL) {
                    VolleySingleton.hideSoftKeyboard(RegisteredComplaintsByAdmin.this);
                }
                return false;
            }
        });
        // An empty builder produces a VM policy with no detections or penalties, and it replaces
        // any VM policy set earlier in the process.
        StrictMode.VmPolicy.Builder builder1 = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder1.build());
        // Runs last, after the content view and toolbar exist, because initViews looks up views
        // and starts the first fetch.
        initViews();
    }
}
