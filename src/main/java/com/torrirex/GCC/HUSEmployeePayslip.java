/*
 * Shows one employee's payslip for a period picked from a list handed in by the starting intent,
 * and can also save that payslip as a PDF that opens from a notification. A picker label such as
 * "Mar 2021" becomes a yyyyMM code kept in the period field. requestPayslip and downloadPayslip
 * both append that code, together with the portal ID from the "PREFS" preferences, to the same GET
 * request sent through the VolleySingleton queue. requestPayslip copies the returned JSON fields
 * into TextViews on screen, while downloadPayslip lays the same fields out as iText tables, writes
 * them to the ePayslip folder under Login.appDirectory and updates a single progress notification.
 * Both paths share the progressDialog field and the static Login.payslipShown and
 * Login.selectedPeriodIndex values, and on API 23 and above the download first needs write-storage
 * permission.
 */
package com.torrirex.GCC;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps the chosen period code, the picker labels and the current progress dialog
 * between calls. The period field stays empty until the picker moves or a request falls back to
 * the first label.
 */
public class HUSEmployeePayslip extends AppCompatActivity {
    /**
     * The yyyyMM code sent as PPeriod. formatPeriod writes it, both from the picker listener and
     * from the empty-period fallback in the two request methods. It persists between requests, so
     * a second fetch or download reuses the last choice unless the picker moved.
     */
    private String period = "";
    /**
     * Labels shown by the picker, indexed by picker value 0 to length-1. Month and year are cut
     * from fixed character positions, so each label must be at least 8 characters long.
     */
    private String[] periods = {};
    /**
     * Holds the on-screen payslip fields. It is hidden at start while Login.payslipShown is 0 and
     * revealed by fetchPayslip.
     */
    private LinearLayout contentLayout;
    /**
     * Its value is the index into periods of the label currently shown. fetchPayslip reads it to
     * record the selection.
     */
    NumberPicker periodPicker;
    /**
     * Shared by the view and download paths. Each call replaces it with a new dialog, and the
     * Volley callbacks dismiss whatever dialog this field holds when they run. The dialog is not
     * cancelable, so the back key and outside taps cannot close it while a request is pending.
     */
    ProgressDialog progressDialog;
    /**
     * Sets up the toolbar with up navigation, then the views, then the picker. setupViews and
     * setupPeriodPicker look views up by ID, so they must run after setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_husemployee_payslip);
        android.support.v7.widget.Toolbar mToolbar =(android.support.v7.widget.Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Allow file:// URIs to be handed to the PDF viewer on API 24+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The method is fetched by reflection and invoked with a null receiver because it
                // is static and not exposed as ordinary SDK API. Any failure is only printed, so
                // the screen still opens and only the later file hand-off is affected.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        setupViews();
        setupPeriodPicker();

    }

    /**
     * Binds the content layout and the two buttons. Visibility comes from the static
     * Login.payslipShown, so once a payslip has been fetched the fields stay visible even when
     * this activity is created again.
     */
    private void setupViews() {
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        contentLayout.setVisibility((Login.payslipShown == 0) ? View.GONE : View.VISIBLE);
        final Button getPayslipButton       = (Button) findViewById(R.id.getPayslipButton);
        getPayslipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchPayslip();
            }
        });
        final Button downloadPayslipButton = (Button) findViewById(R.id.downloadPayslipButton);
        downloadPayslipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // From API 23 the storage write permission is checked at run time. When it is missing,
            // a request is sent with code 1 and this click ends, leaving the download to
            // onRequestPermissionsResult once permission is granted. Below API 23 the download
            // starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(HUSEmployeePayslip.this, new String[]
                            {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    return;
                }
            }
                downloadPayslip();
            }
        });
    }


    /**
     * Records the picker index in the static Login field and marks the payslip as shown, then
     * starts the request and reveals the layout right away. The old or empty fields are therefore
     * visible behind the progress dialog. The request itself uses the period field, not the stored
     * index.
     */
    private void fetchPayslip() {
        Login.selectedPeriodIndex = periodPicker.getValue();
        Login.payslipShown=1;
        requestPayslip();
        contentLayout.setVisibility(View.VISIBLE);
    }

    // Builds the yyyyMM period expected by the service from a year and a month abbreviation
    private String formatPeriod(String year, String monthValue) {
        // Writes the result into the period field as well as returning it. The picker listener
        // ignores the return value and relies on this side effect alone. Example: year "2021" with
        // month "Mar" sets period to "202103".
        switch (monthValue) {
            case "Jan":
                period = year + "01";
                break;
            case "Feb":
                period = year + "02";
                break;
            case "Mar":
                period = year + "03";
                break;
            case "Apr":
                period = year + "04";
                break;
            case "May":
                period = year + "05";
                break;
            case "Jun":
                period = year + "06";
                break;
            case "Jul":
                period = year + "07";
                break;
            case "Aug":
                period = year + "08";
                break;
            case "Sep":
                period = year + "09";
                break;
            case "Oct":
                period = year + "10";
                break;
            case "Nov":
                period = year + "11";
                break;
            case "Dec":
                period = year + "12";
                break;
            // An abbreviation outside the twelve cases leaves period unchanged. The previous code,
            // or the empty string on first use, is returned and nothing is printed.
            default:
                return period;
        }
        System.out.println(period);
        return period;
    }

    /**
     * Fills the picker from the string list stored under the intent extra "key". The activity must
     * be started with that list, and the list needs at least one entry for the 0 to length-1 range
     * to hold.
     */
    private void setupPeriodPicker() {
        ArrayList<String> periodList = getIntent().getStringArrayListExtra("key");
        System.out.println(periodList);
        periodPicker = (NumberPicker) findViewById(R.id.np);
        // Copies the list into an array so the listener and the request fallbacks can index labels
        // by picker value.
        periods = periodList.toArray(new String[periodList.size()]);
        periodPicker.setMinValue(0);
        periodPicker.setMaxValue(periods.length - 1);
        periodPicker.setDisplayedValues(periods);
        // Wrapping lets the wheel roll from the last label back to the first and the reverse.
        periodPicker.setWrapSelectorWheel(true);
        // Only a change of value fires this listener. If the picker never moves, period stays
        // empty and the request methods fall back to the first label.
        periodPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // The month is characters 0 to 2 and the year is characters 4 to 7 of the label,
                // with character 3 skipped as a separator. For "Nov 2020" this gives "Nov" and
                // "2020", and period becomes "202011".
                String monthValue = periods[newVal].substring(0, 3);
                String year = periods[newVal].substring(4, 8);
                formatPeriod(year, monthValue);

            }
        });
    }

    /**
     * Shows a blocking progress dialog, resolves the period, checks connectivity and sends one GET
     * whose JSON is copied into the screen's TextViews. The success path, the JSON failure path
     * and the network failure path each dismiss the dialog.
     */
    private void requestPayslip() {
        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Please wait........");
        progressDialog.show();
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // An empty period means the picker has not moved. In that case the first label is used,
        // which is the one the picker shows at value 0, so the request matches what the user sees.
        if (period.isEmpty()) {
            String monthValue = periods[0].substring(0, 3);
            String year = periods[0].substring(4, 8);
            period =formatPeriod(year,monthValue);

        }
        // The device counts as online when a mobile network exists and is connected, or when the
        // Wi-Fi network is connected. Otherwise the dialog is closed, a message is shown and no
        // request is sent.
        if (!((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!",
                    R.drawable.no_internet_icon);
            return;
        }
        // The portal ID is read from private preferences "PREFS". When the key is absent it is the
        // empty string, and the request is still sent with an empty PortalID.
        String portalIDString = this.getSharedPreferences("PREFS", MODE_PRIVATE)
                .getString("portalIDString", "");
        // The period is the six-digit yyyyMM code from formatPeriod. downloadPayslip builds the
        // same URL, so both paths ask the service for identical data.
        String serviceURL = "https://portal.payroll.example:7866/IOSPortalServices.svc/HUSLabourPaySlip?PortalID=" + portalIDString + "&PPeriod=" + period;
        // A null request body makes this a plain GET. The listener receives the response already
        // parsed into a JSONObject.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                serviceURL, (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                             // The dialog is closed before any field is read. The catch below
                             // closes it again for the case where a key turns out to be missing.
                             progressDialog.dismiss();
                            // Views are looked up on every response. The variable names do not
                            // follow the view IDs, so only the setText calls below show which JSON
                            // key lands in which view.
                            final TextView paytext = (TextView) findViewById(R.id.HLS);
                            final TextView payperiod = (TextView) findViewById(R.id.HLS0);
                            final TextView payqid = (TextView) findViewById(R.id.HLS2);
                            final TextView payid = (TextView) findViewById(R.id.HLS3);
                            final TextView payfin = (TextView) findViewById(R.id.HLS4);
                            final TextView payid5 = (TextView) findViewById(R.id.HLS6);
                            final TextView payid7 = (TextView) findViewById(R.id.HLS8);
                            final TextView payid8 = (TextView) findViewById(R.id.HLS9);
                            final TextView payid9 = (TextView) findViewById(R.id.HLS5);
                            final TextView payid10 = (TextView) findViewById(R.id.HLS1);

                            final TextView payid11 = (TextView) findViewById(R.id.HLS10);
                            final TextView payid12 = (TextView) findViewById(R.id.HLS11);
                            final TextView payid13 = (TextView) findViewById(R.id.HLS12);
                            final TextView payid14 = (TextView) findViewById(R.id.HLS13);
                            final TextView payid15 = (TextView) findViewById(R.id.HLS14);
                            final TextView payid16 = (TextView) findViewById(R.id.HLS16);
                            final TextView payid17 = (TextView) findViewById(R.id.HLS17);
                            final TextView payid18 = (TextView) findViewById(R.id.HLS15);

                            final TextView payid21 = (TextView) findViewById(R.id.HLS18);
                            final TextView payid22 = (TextView) findViewById(R.id.HLS19);
                            final TextView payid23 = (TextView) findViewById(R.id.HLS20);
                            final TextView payid24 = (TextView) findViewById(R.id.HLS21);
                            final TextView payid25 = (TextView) findViewById(R.id.HLS22);
                            final TextView payid26 = (TextView) findViewById(R.id.HLS23);
                            final TextView payid27 = (TextView) findViewById(R.id.HLS24);
                            final TextView payid28 = (TextView) findViewById(R.id.HLS25);
                            final TextView payid29 = (TextView) findViewById(R.id.HLS26);
                            final TextView payid30 = (TextView) findViewById(R.id.HLS27);
                            final TextView payid31 = (TextView) findViewById(R.id.HLS28);
                            final TextView payid32 = (TextView) findViewById(R.id.HLS29);
                            final TextView payid33 = (TextView) findViewById(R.id.HLS30);
                            final TextView payid34 = (TextView) findViewById(R.id.HLS31);
                            final TextView payid35 = (TextView) findViewById(R.id.HLS32);
                            final TextView payid36 = (TextView) findViewById(R.id.HLS33);
                            final TextView payid37 = (TextView) findViewById(R.id.HLS34);

                            final TextView payid38 = (TextView) findViewById(R.id.HLS35);
                            final TextView payid39 = (TextView) findViewById(R.id.HLS36);
                            final TextView payid40 = (TextView) findViewById(R.id.HLS37);
                            final TextView payid41 = (TextView) findViewById(R.id.HLS38);
                            final TextView payid42 = (TextView) findViewById(R.id.HLS39);
                            final TextView payid43 = (TextView) findViewById(R.id.HLS40);
                            final TextView payid44 = (TextView) findViewById(R.id.HLS41);
                            final TextView payid45 = (TextView) findViewById(R.id.HLS42);
                            final TextView payid46 = (TextView) findViewById(R.id.HLS43);
                            final TextView payid47 = (TextView) findViewById(R.id.HLS44);
                            final TextView payid48 = (TextView) findViewById(R.id.HLS45);
                            final TextView payid49 = (TextView) findViewById(R.id.HLS46);
                            final TextView payid50 = (TextView) findViewById(R.id.HLS47);
                            final TextView payid51 = (TextView) findViewById(R.id.HLS48);
                            final TextView payid52 = (TextView) findViewById(R.id.HLS49);

                            final TextView payid53 = (TextView) findViewById(R.id.HLS50);
                            final TextView payid54 = (TextView) findViewById(R.id.HLS51);
                            final TextView payid55 = (TextView) findViewById(R.id.HLS52);
                            final TextView payid56 = (TextView) findViewById(R.id.HLS53);
                            final TextView payid57 = (TextView) findViewById(R.id.HLS54);
                            final TextView payid58 = (TextView) findViewById(R.id.HLS55);
                            final TextView payid59 = (TextView) findViewById(R.id.HLS56);
                            final TextView payid60 = (TextView) findViewById(R.id.HLS57);

                            final TextView payid61 = (TextView) findViewById(R.id.HLSm1);
                            final TextView payid62 = (TextView) findViewById(R.id.HLSm2);
                            final TextView payid63 = (TextView) findViewById(R.id.HLSm3);
                            final TextView payid64 = (TextView) findViewById(R.id.HLSm4);
                            final TextView payid65 = (TextView) findViewById(R.id.HLSm5);
                            final TextView payid66 = (TextView) findViewById(R.id.HLSm6);
                            final TextView payid67 = (TextView) findViewById(R.id.HLSm7);
                            final TextView payid68 = (TextView) findViewById(R.id.HLSm8);
                            final TextView payid69 = (TextView) findViewById(R.id.HLSm9);
                            final TextView payid70 = (TextView) findViewById(R.id.HLSm10);
                            final TextView payid71 = (TextView) findViewById(R.id.HLSm11);
                            final TextView payid72 = (TextView) findViewById(R.id.HLSm12);
                            final TextView payid73 = (TextView) findViewById(R.id.HLSm13);
                            final TextView payid74 = (TextView) findViewById(R.id.HLSm14);
                            final TextView payid75 = (TextView) findViewById(R.id.HLSm15);
                            final TextView payid76 = (TextView) findViewById(R.id.HLSm16);
                            final TextView payid77 = (TextView) findViewById(R.id.HLSm17);
                            final TextView payid78 = (TextView) findViewById(R.id.HLSm18);
                            final TextView payid79 = (TextView) findViewById(R.id.HLSm19);
                            final TextView payid80 = (TextView) findViewById(R.id.HLSm20);
                            final TextView payid81 = (TextView) findViewById(R.id.HLSm21);
                            final TextView payid82 = (TextView) findViewById(R.id.HLSm22);
                            final TextView payid83 = (TextView) findViewById(R.id.HLSm23);
                            final TextView payid84 = (TextView) findViewById(R.id.HLSm24);

                            // getString throws JSONException for any missing key and jumps to the
                            // catch. Views set before that key keep their new text, while views
                            // later in the sequence keep whatever they showed before.
                            paytext.setText(response.getString("I_454_E"));
                            payperiod.setText(response.getString("Period"));

                            // Header block: staff number, designation, camp, job code, joining
                            // date, ID and the two base pay values.
                            payid10.setText(response.getString("StaffNo"));
                            payqid.setText(response.getString("Designation"));
                            payid.setText(response.getString("Camp"));
                            payfin.setText(response.getString("JobCode"));
                            payid9.setText(response.getString("DOJ"));
                            payid5.setText(response.getString("QID"));
                            payid7.setText(response.getString("I_100"));
                            payid8.setText(response.getString("I_101"));

                            // Earnings quantities go into the HLSm views. I_354 is written to two
                            // of them.
                            payid61.setText(response.getString("I_354"));
                            payid62.setText(response.getString("I_204"));
                            payid63.setText(response.getString("I_205"));
                            payid64.setText(response.getString("I_206"));
                            payid65.setText(response.getString("I_208"));
                            payid66.setText(response.getString("I_202"));
                            payid67.setText(response.getString("I_220"));
                            payid68.setText(response.getString("I_222"));
                            payid69.setText(response.getString("I_354"));
                            // These four views are always cleared rather than filled from the
                            // response.
                            payid70.setText("");
                            payid71.setText("");
                            payid72.setText("");
                            payid73.setText("");
                            payid74.setText(response.getString("I_300"));
                            payid75.setText(response.getString("I_302"));
                            payid76.setText(response.getString("I_303"));
                            payid77.setText(response.getString("I_304"));
                            payid78.setText(response.getString("I_305"));
                            payid79.setText(response.getString("LeavePay"));
                            payid80.setText(response.getString("I_238"));
                            payid81.setText(response.getString("I_243"));
                            payid82.setText(response.getString("FS_LeavePay"));
                            payid83.setText(response.getString("FS_Gratuity"));

                            // Earnings amounts, one view per key, followed by the totals further
                            // down.
                            payid11.setText(response.getString("I_400"));
                            payid12.setText(response.getString("I_440"));
                            payid13.setText(response.getString("I_441"));
                            payid14.setText(response.getString("I_442"));
                            payid15.setText(response.getString("I_444"));
                            payid18.setText(response.getString("I_401"));
                            payid16.setText(response.getString("I_445"));
                            payid17.setText(response.getString("I_429"));
                            payid21.setText(response.getString("I_406"));
                            payid22.setText(response.getString("I_901"));
                            payid23.setText(response.getString("I_410"));
                            payid24.setText(response.getString("I_446"));
                            payid25.setText(response.getString("I_904"));
                            payid26.setText(response.getString("I_464"));
                            payid27.setText(response.getString("I_466"));
                            payid28.setText(response.getString("I_467"));
                            payid29.setText(response.getString("I_468"));
                            payid30.setText(response.getString("I_469"));
                            payid31.setText(response.getString("I_421"));
                            payid32.setText(response.getString("I_462"));
                            payid33.setText(response.getString("I_426"));
                            payid34.setText(response.getString("I_750"));
                            payid35.setText(response.getString("I_745"));

                            // Earning, Deduction and NetPay are totals taken as the service sends
                            // them, with no arithmetic done here.
                            payid36.setText(response.getString("Earning"));

                            // Deduction amounts, in the order the HLS views expect.
                            payid37.setText(response.getString("I_500"));
                            payid38.setText(response.getString("I_505"));
                            payid39.setText(response.getString("I_506"));
                            payid40.setText(response.getString("I_507"));
                            payid41.setText(response.getString("I_508"));
                            payid42.setText(response.getString("I_509"));
                            payid43.setText(response.getString("I_510"));
                            payid44.setText(response.getString("I_501"));
                            payid45.setText(response.getString("I_502"));
                            payid46.setText(response.getString("I_504"));
                            payid47.setText(response.getString("I_511"));
                            payid48.setText(response.getString("I_512"));
                            payid49.setText(response.getString("I_553"));
                            payid50.setText(response.getString("I_550"));

                            payid51.setText(response.getString("Deduction"));
                            payid52.setText(response.getString("NetPay"));

                            // Paid days and bank details. The Mode key is read only by the PDF
                            // path.
                            payid53.setText(response.getString("DYW"));
                            payid54.setText(response.getString("PLD"));
                            payid55.setText(response.getString("Acc_Name"));
                            payid56.setText(response.getString("Acc_Number"));
                            payid57.setText(response.getString("Bank_Name"));
                            payid58.setText(response.getString("Branch"));

                            payid59.setText(response.getString("I_454_D"));
                            payid60.setText(response.getString("I_228"));

                        } catch (JSONException e) {

                            // Reached only for a missing or non-convertible key. The user sees the
                            // same message as for a network error.
                            progressDialog.dismiss();
                            MessageDialog.showMessageDialog(HUSEmployeePayslip.this, "Unable to get payslip. Try again after some time!",
                                    R.drawable.wrong_icon);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Any Volley failure, including the timeout set below and HTTP error statuses, ends
            // here. It closes the dialog and shows the same message as a missing field.
            @Override
            public void onErrorResponse(VolleyError e) {
                progressDialog.dismiss();
                MessageDialog.showMessageDialog(HUSEmployeePayslip.this, "Unable to get payslip. Try again after some time!",
                        R.drawable.wrong_icon);
                System.out.print("error occured");
            }
        });
        // The timeout is 20 * 60000 = 1,200,000 ms, that is 20 minutes, with 0 retries and backoff
        // multiplier 1.0. A single slow attempt is allowed and never repeated.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 60000, 0, 1.0f));
        // The request goes onto the app-wide queue held by VolleySingleton. Its callbacks hold
        // references to this activity and its views.
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Uses the same dialog, period fallback and connectivity check as requestPayslip, then posts a
     * progress notification and requests the same payslip JSON. The JSON is rendered to an A4 PDF,
     * saved, and linked from the notification, and a toast confirms the save. The progress values
     * 0, 30 and 80 are fixed markers, not measured bytes.
     */
    private void downloadPayslip() {
        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Please wait........");
        progressDialog.show();
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // This fallback mirrors requestPayslip's, so downloading without moving the picker saves
        // the first label's period.
        if (period.isEmpty()) {
            String monthValue = periods[0].substring(0, 3);
            String year = periods[0].substring(4, 8);
            period =formatPeriod(year,monthValue);

        }
        if (!((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!",
                    R.drawable.no_internet_icon);
            return;
        }
        // This is the notification's tap action while the download runs: an any-type content
        // intent. On success it is replaced by the PDF view intent, but after a failure it stays
        // attached.
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // Uses request code 0 and flags 0. The SuppressLint annotation silences the lint check on
        // that flag value.
        @SuppressLint("WrongConstant") PendingIntent contentIntent =
                PendingIntent.getActivity(this, 0, intent, 0);
        // The manager and builder are final so the Volley callbacks can reuse them. Every update
        // here and in downloadFailed uses ID 1, so each notify replaces the same notification, and
        // a later download reuses it too.
        final NotificationManager mNotifyManager =
                (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("ePayslip");
        mBuilder.setContentText("Download in progress");
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setContentIntent(contentIntent);
        // Determinate bar with maximum 100 and current value 0.
        mBuilder.setProgress(100, 0, false);
        mNotifyManager.notify(1, mBuilder.build());
        // Same portal ID lookup and empty-string default as the view path.
        String portalIDString = this.getSharedPreferences("PREFS", MODE_PRIVATE)
                .getString("portalIDString", "");
        String serviceURL = "https://portal.payroll.example:7866/IOSPortalServices.svc/HUSLabourPaySlip?PortalID=" + portalIDString + "&PPeriod=" + period;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                serviceURL, (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            System.out.println(response);

                            // Margins are given in points: left 0, right 0, top 30 and bottom 15.
                            Document document = new Document(PageSize.A4, 0, 0, 30, 15);
                            // The file name is the response's Period value plus ".pdf", placed in
                            // ePayslip under Login.appDirectory. fileInFolder throws
                            // FileNotFoundException if the name would resolve outside that folder,
                            // and the matching catch below turns that into a failed download.
                            File pdfFile = fileInFolder(new File(Login.appDirectory.getPath() + "/ePayslip"), response.getString("Period") + ".pdf");
                            // The writer must be attached before document.open(). Creating the
                            // stream creates or truncates the file now, so a JSONException while
                            // the tables are built below leaves that file in place with no PDF
                            // content.
                            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
                            // Column widths are relative, so a one-element array gives a single
                            // column; the value 5 means nothing beyond that.
                            PdfPTable table0 = new PdfPTable(new float[]{5});
                            table0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                            // Each default-cell phrase here is centered by the default cell
                            // setting above, in the default font at size 11, and the period below
                            // at size 9.
                            table0.addCell(new Phrase("SAMPLE COMPANY LTD.", FontFactory.getFont(FontFactory.defaultEncoding,
                                    11)));
                            table0.addCell(new Phrase(response.getString("Period"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    9)));
                            // Row 0 is complete after the first cell, so only the company name row
                            // turns gray. The period row keeps the default background.
                            PdfPCell[] cells = table0.getRow(0).getCells();
                            for (int j = 0; j < cells.length; j++) {
                                cells[j].setBackgroundColor(BaseColor.GRAY);
                            }
                            // Five relative columns at 20:49:1:26:20 hold label, value, a narrow
                            // empty separator, label and value. Each group of five addCell calls
                            // below makes one row, four rows in all.
                            PdfPTable table = new PdfPTable(new float[]{20, 49, 1, 26, 20});
                            table.addCell(new Phrase("Employee Name", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table.addCell(new Phrase(response.getString("StaffNo"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            // The empty string fills the width-1 separator column and keeps the
                            // five-cell count per row.
                            table.addCell("");
                            table.addCell(new Phrase("Trade", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table.addCell(new Phrase(response.getString("Designation"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table.addCell(new Phrase("Residence Location", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table.addCell(new Phrase(response.getString("Camp"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table.addCell("");
                            table.addCell(new Phrase("Site Location", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table.addCell(new Phrase(response.getString("JobCode"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table.addCell(new Phrase("Date of Joining", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table.addCell(new Phrase(response.getString("DOJ"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table.addCell("");
                            table.addCell(new Phrase("Qatar ID", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table.addCell(new Phrase(response.getString("QID"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table.addCell(new Phrase("Basic Salary", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table.addCell(new Phrase(response.getString("I_100"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table.addCell("");
                            table.addCell(new Phrase("Fixed Pay", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table.addCell(new Phrase(response.getString("I_101"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));

                            // A single centered note placed between the employee block and the
                            // earnings table.
                            PdfPTable table00 = new PdfPTable(new float[]{5});
                            table00.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                            table00.addCell(new Phrase("The following is the detail of salary transferred to your bank", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));

                            // The 60:1:40 ratio roughly matches table1's blocks. Its earnings
                            // block is 50+15+25 = 90 and its deductions block is 35+25 = 60, also
                            // 60:40, with the 1 lining up with its separator column.
                            PdfPTable table01 = new PdfPTable(new float[]{60, 1, 40});
                            table01.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                            table01.addCell(new Phrase("EARNINGS", FontFactory.getFont(FontFactory.defaultEncoding,
                                    9)));
                            table01.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    9)));
                            table01.addCell(new Phrase("DEDUCTIONS", FontFactory.getFont(FontFactory.defaultEncoding,
                                    9)));
                            // Only the header row exists here, so all three of its cells are
                            // shaded, the blank middle one included.
                            PdfPCell[] cells01 = table01.getRow(0).getCells();
                            for (int j = 0; j < cells01.length; j++) {
                                cells01[j].setBackgroundColor(BaseColor.LIGHT_GRAY);
                            }
                            // First progress checkpoint after the header tables. It is reposted
                            // under ID 1 so the bar moves in the same notification.
                            mBuilder.setProgress(100, 30, false);
                            mNotifyManager.notify(1, mBuilder.build());

                            // Six relative columns: earning label, a quantity column, earning
                            // amount, a width-1 separator, deduction label and deduction amount.
                            // Every row below adds exactly six cells. A short row would push cells
                            // into the next row, and the highlighting by row index further down
                            // would then hit the wrong rows.
                            PdfPTable table1 = new PdfPTable(new float[]{50, 15, 25, 1, 35, 25});

                            table1.addCell(new Phrase("Basic Salary", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_354"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_400"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));

                            table1.addCell("");
                            table1.addCell(new Phrase("Advance", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_500"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Normal OT", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_204"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_440"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("Food", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_505"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Incentive P", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_205"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_441"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("Shop", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_506"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Holiday/Friday OT", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_206"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_442"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("Canteen", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_507"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Incentive Q", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_208"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_444"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("Passport", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_508"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Fixed Pay", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_202"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_401"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("Penalties", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_509"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Site Incentive Hr's", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_220"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_445"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("New Man Advance", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_510"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Travel Allowance", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_222"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_429"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("Airfare", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_501"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Food Allowance", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_354"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_406"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("Deposit", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_502"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Trade Allowance", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            // Rows with no quantity put a blank or a single space in the second
                            // column to keep the six-cell count.
                            table1.addCell(new Phrase(" ", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_901"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("Others", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_504"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Other Allowance / Fixed Pay", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_410"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("Telephone", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_511"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Misc. Earnings", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_446"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("PPD INSURANCE", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_512"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Medical Reimb/Payroll Addition", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_904"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("Payroll Deduction", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_553"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Next Month  Basic HRs", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_300"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_464"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("Advance Adj.(PA)", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_550"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Next Month Normal OT", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_302"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_466"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("Previous Month Adj.", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_454_D"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Next Month Inc P", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_303"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_467"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            // From here on the deduction side has no entries, so two empty phrases
                            // after the separator complete each row.
                            table1.addCell("");
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Next Month Fri/Hol  OT", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_304"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_468"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Next Month Inc Q", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_305"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_469"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Leave Pay", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("LeavePay"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_421"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Previous Month Public Hol.", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_238"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_462"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Notice Pay (Addn/Dedn)", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_243"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_426"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Final Settlement - Leave Days", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("FS_LeavePay"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_750"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Final Settlement - Gratuity Days", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("FS_Gratuity"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_745"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            // This second "Previous Month Adj." row is on the earnings side and
                            // reads I_454_E, while the one above sits on the deductions side and
                            // reads I_454_D.
                            table1.addCell(new Phrase("Previous Month Adj.", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_454_E"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            // The last three rows are totals, paid days and net pay. The
                            // highlighting after the next progress update depends on their
                            // positions.
                            table1.addCell(new Phrase("Total Earnings", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("Earning"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("Total Deductions", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("Deduction"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Days Paid", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("DYW"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("Previous Days", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("I_228"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("Sick / Injury Days Paid", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("PLD"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell("");
                            table1.addCell(new Phrase("Net Pay", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));
                            table1.addCell(new Phrase(response.getString("NetPay"), FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));

                            // Second checkpoint, once all earnings and deduction rows are built.
                            mBuilder.setProgress(100, 80, false);
                            mNotifyManager.notify(1, mBuilder.build());
                            // getLastCompletedRowIndex() is the Net Pay row, so subtracting 2
                            // gives the Total Earnings row, whose six cells all turn light gray.
                            PdfPCell[] cells1 = table1.getRow(table1.getLastCompletedRowIndex() - 2).getCells();
                            for (int j = 0; j < cells1.length; j++) {
                                cells1[j].setBackgroundColor(BaseColor.LIGHT_GRAY);
                            }
                            // In the final row only cells 4 and 5, the Net Pay label and amount,
                            // are shaded. Indexes 0 to 3, the sick-days cells and the separator,
                            // keep the default.
                            PdfPCell[] cells2 = table1.getRow(table1.getLastCompletedRowIndex()).getCells();
                            for (int j = 0; j < cells2.length; j++) {
                                if (j == 4 || j == 5)
                                    cells2[j].setBackgroundColor(BaseColor.LIGHT_GRAY);
                            }
                            // Bank section header. Its single row is shaded the same way as the
                            // EARNINGS/DEDUCTIONS header.
                            PdfPTable table2 = new PdfPTable(new float[]{5});
                            table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                            table2.addCell(new Phrase("Bank Details", FontFactory.getFont(FontFactory.defaultEncoding, 9)));
                            PdfPCell[] cells0 = table2.getRow(0).getCells();
                            for (int j = 0; j < cells0.length; j++) {
                                cells0[j].setBackgroundColor(BaseColor.LIGHT_GRAY);
                            }

                            // Two columns at 40:80 holding label and value pairs.
                            PdfPTable table3 = new PdfPTable(new float[]{40, 80});
                            table3.addCell(new Phrase("Payment Mode", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                            table3.addCell(new Phrase(response.getString("Mode"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                            table3.addCell(new Phrase("Account Name", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                            table3.addCell(new Phrase(response.getString("Acc_Name"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                            table3.addCell(new Phrase("Account Number", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                            table3.addCell(new Phrase(response.getString("Acc_Number"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                            table3.addCell(new Phrase("Bank Name", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                            table3.addCell(new Phrase(response.getString("Bank_Name"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                            table3.addCell(new Phrase("Branch", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                            table3.addCell(new Phrase(response.getString("Branch"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                            // Full-width footer text in a single cell.
                            PdfPTable table4 = new PdfPTable(new float[]{5});
                            table4.addCell(new Phrase("Please mention your staff number on all the returns you submit to HR and Accounts Department. This is a computer generated advice; it does not require any signature from the company or acknowledgement from the employee.", FontFactory.getFont(FontFactory.defaultEncoding,
                                    8)));

                            // Tables are added only now, after every JSON read has succeeded, so a
                            // missing key never reaches an opened document. The order of the add
                            // calls is the top-to-bottom order on the page.
                            document.open();
                            document.add(table0);
                            document.add(table);
                            document.add(table00);
                            document.add(table01);
                            document.add(table1);
                            document.add(table2);
                            document.add(table3);
                            document.add(table4);

                            // Closing the document finishes the PDF and, by iText's default,
                            // closes the writer and its output stream. The file is complete before
                            // the view intent is built.
                            document.close();
                            progressDialog.dismiss();
                            MimeTypeMap myMime = MimeTypeMap.getSingleton();
                            // The extension is taken after the first dot in the name. For
                            // "202103.pdf" that is "pdf", which MimeTypeMap maps to
                            // application/pdf. The Period value must therefore contain no dot of
                            // its own for this lookup to see "pdf".
                            String mimeType = myMime.getMimeTypeFromExtension(pdfFile.getName().substring(pdfFile.getName().indexOf(".") + 1));
                            Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdfFile));
                            newIntent.setDataAndType(Uri.fromFile(pdfFile), mimeType);
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                                    0, newIntent, 0);

                            // Reuses the same builder and ID 1, so the in-progress notification
                            // becomes the completed one. setProgress(0, 0, false) removes the bar,
                            // and a tap now opens the PDF.
                            mBuilder.setContentText("Download complete");
                            mBuilder.setProgress(0, 0, false);
                            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                            mBuilder.setContentIntent(pendingIntent);
                            mNotifyManager.notify(1, mBuilder.build());
                            Toast.makeText(HUSEmployeePayslip.this, "Payslip Download completed and saved in SampleApp/ePayslip folder", Toast.LENGTH_LONG).show();

                        } catch (FileNotFoundException e) {
                            // The three failure kinds are handled the same way: the dialog closes,
                            // downloadFailed marks notification 1 as failed and shows a message,
                            // and the stack trace is printed.
                            progressDialog.dismiss();
                            downloadFailed(mNotifyManager, mBuilder);
                            e.printStackTrace();
                        } catch (DocumentException e) {
                            progressDialog.dismiss();
                            downloadFailed(mNotifyManager, mBuilder);
                            e.printStackTrace();
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            downloadFailed(mNotifyManager, mBuilder);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network errors and the 20-minute timeout end here, with the same notification update
            // and message as a local failure.
            @Override
            public void onErrorResponse(VolleyError e) {
                progressDialog.dismiss();
                downloadFailed(mNotifyManager, mBuilder);
                System.out.print("error occured");
            }
        });
        // Same single-attempt, 20-minute policy as the view request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 60000, 0, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);

    }

    // Ends the download notification and tells the user when no payslip could be saved
    private void downloadFailed(NotificationManager notifyManager, NotificationCompat.Builder builder) {
        // The builder keeps its earlier content intent, so a tap on the failed notification still
        // fires the intent set when the download started. setProgress(0, 0, false) removes the bar
        // as on success.
        builder.setContentText("Download failed");
        builder.setProgress(0, 0, false);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        notifyManager.notify(1, builder.build());
        MessageDialog.showMessageDialog(this, "Payslip Download failed. Try again after some time!",
                R.drawable.wrong_icon);
    }

    /**
     * Resolves name inside folder and returns it only when its canonical path starts with the
     * folder's canonical path plus a separator. Example: folder /d/ePayslip with name "202103.pdf"
     * gives /d/ePayslip/202103.pdf, which is accepted, while "../x.pdf" resolves to /d/x.pdf and
     * is rejected. The trailing separator stops a sibling such as /d/ePayslipOld from matching.
     * Canonicalization errors are printed and also end in FileNotFoundException(name).
     */
    private static File fileInFolder(File folder, String name) throws FileNotFoundException {
        File file = new File(folder, name);
        try {
            String base = folder.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new FileNotFoundException(name);
    }

    /**
     * Acts on any request code; the only request this activity makes is code 1 for storage. When
     * the first permission is granted the download starts again, and a denial or an empty result,
     * as after a cancelled prompt, does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
           downloadPayslip();
        }
    }


}
