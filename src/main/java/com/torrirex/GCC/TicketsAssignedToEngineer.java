/*
 * Shows an engineer a searchable table of support tickets fetched from a web service and opens a
 * detail screen for the ticket the user taps. onCreate sets up the layout and calls initViews,
 * which wires the date pickers, search button and status spinner and then starts a first load.
 * loadTickets keeps the search filters in fields, posts them as JSON through Volley, clears the
 * table and a set of parallel string lists, and on a reply refills the lists and redraws the table
 * through addTableHeader and addTicketRows. Tapping a ticket number stores that row's key in a
 * static field and passes the row's values to the next activity as intent extras.
 */
package com.torrirex.GCC;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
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
 * The activity keeps all of its state in fields: the current filter values, the views found in
 * initViews, and fifteen parallel lists that hold one entry per ticket at the same index. The
 * response handler fills these lists, and both the table rows and the tap handlers read them.
 */
public class TicketsAssignedToEngineer extends AppCompatActivity {
    private ProgressDialog progressDialog;
    private EditText startDateField, endDateField, ticketNoField;
    private Spinner statusSpinner;
    private TableLayout ticketTable;
    private Calendar myCalendar1,myCalendar2;
    private Button getTicketsButton;
    /**
     * These filters go into every request body. The dates stay empty until a date is picked, and
     * the ticket number stays empty until a search is run with text in the field.
     */
    private String startDate="",endDate="",ticketStatus="Open",ticketNo="";
    /**
     * The lists must stay the same length and in step. Index i in every list describes the i-th
     * ticket of the latest response, and a row's tap handler looks up its values by that index.
     */
    private ArrayList<String> slNos = new ArrayList<String>(),ticketNumbers = new ArrayList<String>(),positions = new ArrayList<String>(),assetIds = new ArrayList<String>(),assetSerialNos = new ArrayList<String>(),assetDescriptions = new ArrayList<String>(),contactNumbers = new ArrayList<String>(),emailIds = new ArrayList<String>(),itRemarks = new ArrayList<String>(),problemTypes = new ArrayList<String>(),ticketStatuses = new ArrayList<String>(),closedOnDates = new ArrayList<String>();
    private ArrayList<String> employeeNames = new ArrayList<String>(), currentSites = new ArrayList<String>(), pkeys = new ArrayList<String>();
    /**
     * This field is static, so it outlives the activity instance and other classes can read it
     * through the class name. It holds the key of the last ticket the user tapped.
     */
    static String selectedPkey = "";

    /**
     * Adds one TableRow per ticket to ticketTable. Each row has nine cells, and each cell is a
     * vertical LinearLayout holding two TextViews, so related values such as asset ID and serial
     * number share a column. The loop bound is slNos.size(), so every other list must have at
     * least that many entries or get(i) throws. Callers pass in the activity's own list fields, so
     * the click handlers capture the same lists that loadTickets clears and refills.
     */
    private void addTicketRows(final ArrayList<String> slNos,ArrayList<String> ticketNumbers,ArrayList<String> problemTypes,ArrayList<String> employeeNames,ArrayList<String> currentSites,ArrayList<String> assetIds,ArrayList<String> assetSerialNos,ArrayList<String> assetDescriptions,ArrayList<String> contactNumbers,ArrayList<String> emailIds,ArrayList<String> itRemarks,ArrayList<String> ticketStatuses,ArrayList<String> closedOnDates)
    {
        // When the response was empty, nothing is added, and the table shows only the header that
        // was drawn just before this call.
        if(slNos.size()!=0)
        {
            for(int i= 0;i<slNos.size();i++) {
                // The loop counter cannot be captured by the anonymous click listener, so a final
                // copy is taken. Each row's handler then reads the values for its own ticket.
                final int index = i;
                TableRow row = new TableRow(this);
                // Both dimensions are set to MATCH_PARENT, so the row fills the table's width.
                TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
                row.setLayoutParams(params);

                LinearLayout linearLayout1 = new LinearLayout(this);
                linearLayout1.setOrientation(LinearLayout.VERTICAL);

                TextView txtView0 = new TextView(this);
                txtView0.setPadding(10,10,10,10);
                txtView0.setText(slNos.get(i));
                txtView0.setTextSize(12);
                txtView0.setMaxWidth(100);
                txtView0.setTextColor(Color.BLACK);

                linearLayout1.addView(txtView0);

                // A blank second line gives single-value cells the same two-line height as the
                // two-value cells beside them. The same trick is used for the description, status
                // and closed-on cells.
                TextView txtView00= new TextView(this);
                txtView00.setPadding(10,10,10,10);
                txtView00.setText(" ");
                txtView00.setTextSize(12);
                txtView00.setMaxWidth(100);
                txtView00.setTextColor(Color.BLACK);

                linearLayout1.addView(txtView00);
                // This drawable gives each cell its background, which separates it from the next
                // cell in the row.
                linearLayout1.setBackgroundResource(R.drawable.mycss1);



                row.addView(linearLayout1);


                LinearLayout linearLayout2 = new LinearLayout(this);
                linearLayout2.setOrientation(LinearLayout.VERTICAL);

                TextView txtView1 = new TextView(this);
                txtView1.setPadding(10,10,10,10);
                txtView1.setText(ticketNumbers.get(i));
                txtView1.setTextSize(12);
                txtView1.setMaxWidth(300);
                txtView1.setTextColor(Color.BLACK);
                // Only the ticket-number text can be tapped to open the detail screen. The other
                // cells have no click handler.
                txtView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The key is stored in the static field before the next activity starts,
                        // so the key can be read from there as well as from the "pkey" extra.
                        selectedPkey = pkeys.get(index);
                        // The extras keys are the names the receiving activity has to look up.
                        // Renaming one here breaks that lookup unless it is also renamed on the
                        // receiving side.
                        Intent intent = new Intent(getApplicationContext(), TicketStatusUpdateByITEng.class);

                        intent.putExtra("person_name", employeeNames.get(index));
                        intent.putExtra("person_site", currentSites.get(index));
                        intent.putExtra("ticket_number", ticketNumbers.get(index));
                        intent.putExtra("ticket_status", ticketStatuses.get(index));
                        intent.putExtra("asset_id", assetIds.get(index));
                        intent.putExtra("asset_serial_no", assetSerialNos.get(index));
                        intent.putExtra("asset_description", assetDescriptions.get(index));
                        intent.putExtra("person_email_id", emailIds.get(index));
                        intent.putExtra("person_contact_number", contactNumbers.get(index));
                        intent.putExtra("pkey", pkeys.get(index));
                        intent.putExtra("it_eng_remarks", itRemarks.get(index));
                        intent.putExtra("problem_type", problemTypes.get(index));

                        // This call only queues the new screen. The list remains in memory behind
                        // it, and the data is only reloaded when loadTickets runs again.
                        startActivity(intent);
                    }
                });

                linearLayout2.addView(txtView1);

                TextView txtView01 = new TextView(this);
                txtView01.setPadding(10,10,10,10);
                txtView01.setText(problemTypes.get(i));
                txtView01.setTextSize(12);
                txtView01.setMaxWidth(300);
                txtView01.setTextColor(Color.BLACK);


                linearLayout2.addView(txtView01);
                linearLayout2.setBackgroundResource(R.drawable.mycss1);



                row.addView(linearLayout2);


                LinearLayout linearLayout3 = new LinearLayout(this);
                linearLayout3.setOrientation(LinearLayout.VERTICAL);

                TextView txtView2 = new TextView(this);
                txtView2.setPadding(10,10,10,10);
                txtView2.setText(employeeNames.get(i));
                txtView2.setMaxWidth(400);
                txtView2.setTextColor(Color.BLACK);
                txtView2.setTextSize(12);

                linearLayout3.addView(txtView2);

                TextView txtView02 = new TextView(this);
                txtView02.setPadding(10,10,10,10);
                txtView02.setText(currentSites.get(i));
                txtView02.setTextSize(12);
                txtView02.setMaxWidth(400);
                txtView02.setTextColor(Color.BLACK);

                linearLayout3.addView(txtView02);
                linearLayout3.setBackgroundResource(R.drawable.mycss1);

                row.addView(linearLayout3);



                LinearLayout linearLayout5 = new LinearLayout(this);
                linearLayout5.setOrientation(LinearLayout.VERTICAL);

                TextView txtView4 = new TextView(this);
                txtView4.setPadding(10,10,10,10);
                txtView4.setTextSize(12);
                txtView4.setText(assetIds.get(i));
                txtView4.setMaxWidth(250);
                txtView4.setTextColor(Color.BLACK);

                linearLayout5.addView(txtView4);

                TextView txtView6 = new TextView(this);
                txtView6.setPadding(10,10,10,10);
                txtView6.setText(assetSerialNos.get(i));
                txtView6.setTextSize(12);
                txtView6.setMaxWidth(250);
                txtView6.setTextColor(Color.BLACK);

                linearLayout5.addView(txtView6);
                linearLayout5.setBackgroundResource(R.drawable.mycss1);


                row.addView(linearLayout5);

                LinearLayout linearLayout6 = new LinearLayout(this);
                linearLayout6.setOrientation(LinearLayout.VERTICAL);

                TextView txtView7 = new TextView(this);
                txtView7.setPadding(10,10,10,10);
                txtView7.setText(assetDescriptions.get(i));
                txtView7.setMaxWidth(300);
                txtView7.setTextColor(Color.BLACK);
                txtView7.setTextSize(12);

                linearLayout6.addView(txtView7);

                TextView txtView8 = new TextView(this);
                txtView8.setPadding(10,10,10,10);
                txtView8.setText(" ");
                txtView8.setMaxWidth(300);
                txtView8.setTextSize(12);
                txtView8.setTextColor(Color.BLACK);

                linearLayout6.addView(txtView8);
                linearLayout6.setBackgroundResource(R.drawable.mycss1);



                row.addView(linearLayout6);


                LinearLayout linearLayout7 = new LinearLayout(this);
                linearLayout7.setOrientation(LinearLayout.VERTICAL);

                TextView txtView9 = new TextView(this);
                txtView9.setPadding(10,10,10,10);
                txtView9.setTextSize(12);
                txtView9.setMaxWidth(350);
                txtView9.setText(contactNumbers.get(i));
                txtView9.setTextColor(Color.BLACK);

                linearLayout7.addView(txtView9);

                TextView txtView10 = new TextView(this);
                txtView10.setPadding(10,10,10,10);
                txtView10.setText(emailIds.get(i));
                txtView10.setMaxWidth(350);
                txtView10.setTextSize(12);
                txtView10.setTextColor(Color.BLACK);

                linearLayout7.addView(txtView10);
                linearLayout7.setBackgroundResource(R.drawable.mycss1);



                row.addView(linearLayout7);

                LinearLayout linearLayout8 = new LinearLayout(this);
                linearLayout8.setOrientation(LinearLayout.VERTICAL);

                TextView txtView11 = new TextView(this);
                txtView11.setPadding(10,10,10,10);
                txtView11.setTextSize(14);
                txtView11.setMaxWidth(350);
                txtView11.setText(itRemarks.get(i));
                txtView11.setTextColor(Color.BLACK);
                txtView11.setTextSize(12);

                linearLayout8.addView(txtView11);

                TextView txtView12 = new TextView(this);
                txtView12.setPadding(10,10,10,10);
                txtView12.setText("");
                txtView12.setTextSize(12);
                txtView12.setMaxWidth(350);
                txtView12.setTextColor(Color.BLACK);

                linearLayout8.addView(txtView12);
                linearLayout8.setBackgroundResource(R.drawable.mycss1);

                row.addView(linearLayout8);

                LinearLayout linearLayout9 = new LinearLayout(this);
                linearLayout9.setOrientation(LinearLayout.VERTICAL);

                TextView txtView13 = new TextView(this);
                txtView13.setPadding(10,10,10,10);
                txtView13.setText(ticketStatuses.get(i));
                txtView13.setMaxWidth(250);
                txtView13.setTextColor(Color.BLACK);
                txtView13.setTextSize(12);

                linearLayout9.addView(txtView13);

                TextView txtView14 = new TextView(this);
                txtView14.setPadding(10,10,10,10);
                txtView14.setText(" ");
                txtView14.setMaxWidth(250);
                txtView14.setTextSize(12);
                txtView14.setTextColor(Color.BLACK);

                linearLayout9.addView(txtView14);
                linearLayout9.setBackgroundResource(R.drawable.mycss1);



                row.addView(linearLayout9);

                LinearLayout linearLayout10 = new LinearLayout(this);
                linearLayout10.setOrientation(LinearLayout.VERTICAL);

                TextView txtView15 = new TextView(this);
                txtView15.setPadding(10,10,10,10);
                txtView15.setText(closedOnDates.get(i));
                txtView15.setMaxWidth(300);
                txtView15.setTextSize(12);
                txtView15.setTextColor(Color.BLACK);

                linearLayout10.addView(txtView15);

                TextView txtView16 = new TextView(this);
                txtView16.setPadding(10,10,10,10);
                txtView16.setText(" ");
                txtView16.setMaxWidth(300);
                txtView16.setTextSize(12);
                txtView16.setTextColor(Color.BLACK);

                linearLayout10.addView(txtView16);
                linearLayout10.setBackgroundResource(R.drawable.mycss1);



                row.addView(linearLayout10);

                // A layout's LayoutParams exist only after it has been added to the row, so this
                // step must come after the addView calls. Setting the height to MATCH_PARENT lets
                // these cells stretch to the row's full height, so that borders line up when one
                // cell wraps onto more lines.
                linearLayout1.getLayoutParams().height = TableLayout.LayoutParams.MATCH_PARENT;
                linearLayout2.getLayoutParams().height = TableLayout.LayoutParams.MATCH_PARENT;
                linearLayout5.getLayoutParams().height = TableLayout.LayoutParams.MATCH_PARENT;
                linearLayout6.getLayoutParams().height = TableLayout.LayoutParams.MATCH_PARENT;
                linearLayout7.getLayoutParams().height = TableLayout.LayoutParams.MATCH_PARENT;
                linearLayout8.getLayoutParams().height = TableLayout.LayoutParams.MATCH_PARENT;
                linearLayout9.getLayoutParams().height = TableLayout.LayoutParams.MATCH_PARENT;
                linearLayout10.getLayoutParams().height = TableLayout.LayoutParams.MATCH_PARENT;



                // Rows are appended after the header, which addTableHeader added first.
                ticketTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));


            }
        }
    }

    /**
     * This must run after setContentView, because it looks up views from that layout. It also
     * triggers the first network load.
     */
    private void initViews()
    {
        startDateField = (EditText)findViewById(R.id.Eng_start_date);
        endDateField = (EditText)findViewById(R.id.Eng_end_date);
        ticketNoField = (EditText)findViewById(R.id.Eng_ticket_no);
        statusSpinner = (Spinner)findViewById(R.id.Eng_spinneer);
        ticketTable = (TableLayout)findViewById(R.id.Eng_table);
        getTicketsButton = (Button)findViewById(R.id.Eng_get_tickets);

        // Both calendars start at the current time, so each date picker opens on today until the
        // user chooses a date.
        myCalendar1 = Calendar.getInstance();
        myCalendar2 = Calendar.getInstance();

        setupStartDatePicker();
        setupEndDatePicker();
        // This first load runs before the spinner listener is set. It therefore sends
        // ticketStatus's initial "Open" value rather than the spinner's text, and it uses empty
        // dates and an empty ticket number.
        loadTickets();

        getTicketsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClicked();
            }
        });

        // This selects the spinner entry at index 1. When the listener below fires for that
        // selection, it copies that entry's text into ticketStatus for later searches.
        statusSpinner.setSelection(1);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Changing the status only updates the filter. The list reloads only when the
                // search button is pressed.
                ticketStatus = statusSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // If the selection is cleared, the filter falls back to "Open".
                ticketStatus = "Open";
            }
        });
    }

    /**
     * Tapping the start-date field opens a DatePickerDialog that starts from myCalendar1. The
     * chosen date is written back into that calendar, so the next time the picker opens it shows
     * the last pick.
     */
    private void setupStartDatePicker()
    {
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged.
                // For example, monthOfYear 2 is formatted later as "03".
                myCalendar1.set(Calendar.YEAR, year);
                myCalendar1.set(Calendar.MONTH, monthOfYear);
                myCalendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateStartDateField();
            }

        };

        startDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, seeded with the calendar's current year,
                // month and day.
                new DatePickerDialog(TicketsAssignedToEngineer.this, date, myCalendar1.get(Calendar.YEAR), myCalendar1.get(Calendar.MONTH), myCalendar1.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Formats the start date as day/month/year with two-digit day and month, for example
     * "07/11/…", and uses Locale.US so the digits are always ASCII. Because the request sends the
     * text without converting it, the server receives dates in this format.
     */
    private void updateStartDateField() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        startDateField.setText(sdf.format(myCalendar1.getTime()));
        // The filter field is taken from the text just written, so the field and the filter always
        // match.
        startDate = startDateField.getText().toString().trim();
    }

    /**
     * Works the same way as setupStartDatePicker, but uses myCalendar2 and the end-date field. No
     * check compares the end date with the start date.
     */
    private void setupEndDatePicker()
    {
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateEndDateField();
            }

        };

        endDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(TicketsAssignedToEngineer.this, date, myCalendar2.get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH), myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Uses the same dd/MM/yyyy format as the start date, so both dates reach the server in
     * matching form.
     */
    private void updateEndDateField() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        endDateField.setText(sdf.format(myCalendar2.getTime()));
        endDate = endDateField.getText().toString().trim();
    }

    /**
     * Reads the ticket number only when the button is pressed, so typing in the field without
     * searching does not change the filter.
     */
    private void onSearchClicked()
    {
        // Surrounding spaces are trimmed. A blank field sends an empty ticket number.
        ticketNo = ticketNoField.getText().toString().trim();
        loadTickets();
    }

    /**
     * Checks for a connection, resets the table and lists, and posts the filters as JSON. The
     * reply is handled asynchronously on the Volley listener. With no mobile or Wi-Fi connection,
     * it shows a message and leaves the table and lists as they were.
     */
    private void loadTickets()
    {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only the mobile and Wi-Fi network types are checked. Any other connected network type
        // counts as offline here.
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED))
        {
            // The dialog cannot be cancelled, so it stays up until either the success or the error
            // listener dismisses it.
            progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait........");
            progressDialog.show();

            // The old rows and header are removed before the request, so a failed request leaves
            // the table empty.
            this.ticketTable.removeAllViews();

            // Every parallel list is cleared together. A list left out would fall out of step with
            // the others and give wrong values at each index.
            this.slNos.clear(); this.ticketNumbers.clear(); this.positions.clear(); this.assetIds.clear(); this.assetSerialNos.clear(); this.assetDescriptions.clear(); this.contactNumbers.clear(); this.emailIds.clear(); this.itRemarks.clear(); this.problemTypes.clear(); this.ticketStatuses.clear(); this.closedOnDates.clear();
            this.employeeNames.clear(); this.currentSites.clear(); this.pkeys.clear();

            String url = "https://portal.example:7866/IOSPortalServices.svc/TicketsAssignedToEngineer";

            // The portal ID was saved under "portalIDString" in the "PREFS" file. If it was never
            // saved, getString returns its default empty string.
            SharedPreferences pref = getSharedPreferences("PREFS", MODE_PRIVATE);
            String portalIDString = pref.getString("portalIDString", "");

            JSONObject jsonBody = new JSONObject();

            try {
                jsonBody.put("TicketID_Pkey", "0");
                jsonBody.put("TicketNo", this.ticketNo);
                jsonBody.put("TicketStatus", this.ticketStatus);
                jsonBody.put("PortalID", portalIDString);
                jsonBody.put("Start_Date", this.startDate);
                jsonBody.put("End_Date", this.endDate);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // JsonArrayRequest sends the JSONObject as the POST body and expects a JSON array in
            // reply. Volley delivers both listeners on the main thread, so they can touch views
            // directly.
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    progressDialog.dismiss();

                    try {

                        // Each array element is one ticket. Its fields are appended to the lists
                        // at the same index, which keeps the lists in step.
                        for(int i=0; i<response.length(); i++)
                        {
                            // Serial numbers are 1-based positions in the reply, so element 0 is
                            // shown as "1". getString throws JSONException if any of these keys is
                            // missing from an element.
                            slNos.add(String.valueOf(i+1)); pkeys.add(((JSONObject) response.get(i)).getString("Pkey")); ticketNumbers.add(((JSONObject) response.get(i)).getString("TicketNo")); employeeNames.add(((JSONObject) response.get(i)).getString("EmployeeName")); currentSites.add(((JSONObject) response.get(i)).getString("CurrentSite")); positions.add(((JSONObject) response.get(i)).getString("Position")); assetIds.add(((JSONObject) response.get(i)).getString("AssetID")); assetSerialNos.add(((JSONObject) response.get(i)).getString("AssetSlNo")); assetDescriptions.add(((JSONObject) response.get(i)).getString("ComplaintDescription")); contactNumbers.add(((JSONObject) response.get(i)).getString("ContactNumber")); emailIds.add(((JSONObject) response.get(i)).getString("EmailID")); ticketStatuses.add(((JSONObject) response.get(i)).getString("TicketStatus")); itRemarks.add(((JSONObject) response.get(i)).getString("ITRemarks")); problemTypes.add(((JSONObject) response.get(i)).getString("ProblemType")); closedOnDates.add(((JSONObject) response.get(i)).getString("Closed_On"));

                        }

                        progressDialog.dismiss();
                        // The header goes in before the rows, because rows are appended in the
                        // order they are added.
                        addTableHeader();
                        addTicketRows(slNos, ticketNumbers, problemTypes, employeeNames, currentSites, assetIds, assetSerialNos, assetDescriptions, contactNumbers, emailIds, itRemarks, ticketStatuses, closedOnDates);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }



                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error, the dialog is closed and the user is told to
                    // try later. The table stays empty because it was cleared before the request.
                    progressDialog.dismiss();
                    MessageDialog.showMessageDialog(TicketsAssignedToEngineer.this, "Unable to connect.Try again after some time!", R.drawable.no_internet_icon);
                    System.out.println(error);
                }
            });

            // The tag marks this request in the shared queue, so it can be cancelled by tag.
            jsonArrayRequest.setTag("VACTIVITY");
            // The arguments are timeout, retries and backoff multiplier. A timeout of 1200000 ms
            // is 20 minutes, and 0 retries means one attempt, so the backoff multiplier never
            // applies.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, 1f));
            // The request goes onto a queue held by VolleySingleton, which is obtained with this
            // activity as context.
            VolleySingleton.getInstance(this).addToRequestQueue(jsonArrayRequest);
        }
        else
        {
            // Nothing is cleared on this path, so any earlier results stay on screen.
            MessageDialog.showMessageDialog(TicketsAssignedToEngineer.this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
        }

    }

    /**
     * Builds the header row. It has one bold, bordered TextView per column, in the same order as
     * the cells addTicketRows builds. A column added or moved in one method has to be matched in
     * the other.
     */
    private void addTableHeader()
    {
        TableRow row = new TableRow(this);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT);

        row.setLayoutParams(params);

        TextView txtView0 = new TextView(this);
        txtView0.setPadding(10, 10, 10, 10);
        txtView0.setText("Sl.No.");
        txtView0.setTextSize(14);
        txtView0.setBackgroundResource(R.drawable.border_for_table_heading);
        txtView0.setTextColor(Color.BLACK);
        txtView0.setTypeface(null, Typeface.BOLD);

        row.addView(txtView0);

        TextView txtView2 = new TextView(this);
        txtView2.setPadding(10, 10, 10, 10);
        txtView2.setText("Ticket Details");
        txtView2.setTextSize(14);
        txtView2.setBackgroundResource(R.drawable.border_for_table_heading);
        txtView2.setTextColor(Color.BLACK);
        txtView2.setTypeface(null, Typeface.BOLD);

        row.addView(txtView2);

        TextView txtView3 = new TextView(this);
        txtView3.setPadding(10, 10, 10, 10);
        txtView3.setText("Staff Details");
        txtView3.setTextSize(14);
        txtView3.setBackgroundResource(R.drawable.border_for_table_heading);
        txtView3.setTextColor(Color.BLACK);
        txtView3.setTypeface(null, Typeface.BOLD);

        row.addView(txtView3);

        TextView txtView6 = new TextView(this);
        txtView6.setPadding(10, 10, 10, 10);
        txtView6.setText("Asset Details");
        txtView6.setTextSize(14);
        txtView6.setBackgroundResource(R.drawable.border_for_table_heading);
        txtView6.setTextColor(Color.BLACK);
        txtView6.setTypeface(null, Typeface.BOLD);

        row.addView(txtView6);

        TextView txtView8 = new TextView(this);
        txtView8.setPadding(10, 10, 10, 10);
        txtView8.setText("Complaint Description");
        txtView8.setTextSize(14);
        txtView8.setBackgroundResource(R.drawable.border_for_table_heading);
        txtView8.setTextColor(Color.BLACK);
        txtView8.setTypeface(null, Typeface.BOLD);

        row.addView(txtView8);

        TextView txtView10 = new TextView(this);
        txtView10.setPadding(10, 10, 10, 10);
        txtView10.setText("Contact Details");
        txtView10.setTextSize(14);
        txtView10.setBackgroundResource(R.drawable.border_for_table_heading);
        txtView10.setTextColor(Color.BLACK);
        txtView10.setTypeface(null, Typeface.BOLD);

        row.addView(txtView10);

        TextView txtView12 = new TextView(this);
        txtView12.setPadding(10, 10, 10, 10);
        txtView12.setText("IT Remarks");
        txtView12.setTextSize(14);
        txtView12.setBackgroundResource(R.drawable.border_for_table_heading);
        txtView12.setTextColor(Color.BLACK);
        txtView12.setTypeface(null, Typeface.BOLD);

        row.addView(txtView12);

        TextView txtView14 = new TextView(this);
        txtView14.setPadding(10, 10, 10, 10);
        txtView14.setText("Status");
        txtView14.setTextSize(14);
        txtView14.setBackgroundResource(R.drawable.border_for_table_heading);
        txtView14.setTextColor(Color.BLACK);
        txtView14.setTypeface(null, Typeface.BOLD);

        row.addView(txtView14);

        TextView txtView16 = new TextView(this);
        txtView16.setPadding(10, 10, 10, 10);
        txtView16.setText("Closed On");
        txtView16.setTextSize(14);
        txtView16.setBackgroundResource(R.drawable.border_for_table_heading);
        txtView16.setTextColor(Color.BLACK);
        txtView16.setTypeface(null, Typeface.BOLD);

        row.addView(txtView16);

        // Called just before the rows are added, after removeAllViews, so the table never has more
        // than one header.
        ticketTable.addView(row,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * Sets the layout and toolbar, installs the keyboard-hiding touch handler, then calls
     * initViews. initViews needs the views from the content layout, so it has to come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets_assigned_to_engineer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so the up button is enabled only when an action bar
        // is present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        View sv = findViewById(R.id.tickets_assigned_to_eng_scroll);
        // Touching the scrolling area hides the soft keyboard, for example after the user types a
        // ticket number.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = android.support.v4.view.MotionEventCompat.getActionMasked(event);

                // Every touch except a scroll hides the keyboard
                switch (action) {
                    case MotionEvent.ACTION_SCROLL:
                        break;
                    default:
                        VolleySingleton.hideSoftKeyboard(TicketsAssignedToEngineer.this);
                        break;

                }

                // Returning false leaves the event unconsumed, so the scroll view still scrolls
                // and its children still get the touch.
                return false;
            }
        });

        initViews();
    }

}
