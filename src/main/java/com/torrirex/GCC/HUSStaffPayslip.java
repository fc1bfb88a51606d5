/*
 * Shows one employee's payslip for a chosen pay period and can also save the same figures as a PDF
 * file. onCreate wires the two buttons and fills a NumberPicker from the period labels carried by
 * the launching Intent. Every picker change rewrites selectedPeriod, the year-and-month code that
 * both requests send. requestPayslip and downloadPayslip each open a blocking progress dialog,
 * check for a mobile or Wi-Fi connection, and queue one Volley GET to the same endpoint with the
 * saved portal ID. The first copies the JSON fields into TextViews; the second lays them out in
 * iText tables, writes the file and drives a status-bar notification.
 */
package com.torrirex.GCC;

import android.Manifest;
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
import android.support.v7.widget.Toolbar;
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
 * The fields hold the state shared by the activity's callbacks. The picker and period list are set
 * up once in onCreate, selectedPeriod is the code every request sends, and progressDialog is the
 * dialog the latest request opened and its listener later dismisses.
 */
public class HUSStaffPayslip extends AppCompatActivity {

    /**
     * Holds the payslip TextViews. It stays hidden until a payslip has been requested at least
     * once, as recorded by the static flag in Login.
     */
    private LinearLayout contentLayout;
    /**
     * Replaced by each requestPayslip or downloadPayslip call, and dismissed through this field by
     * whichever listener runs. The dialog is modal and not cancelable, so the buttons cannot start
     * a second request while one is pending. That keeps this field pointing at the dialog the
     * pending listener must close.
     */
    private ProgressDialog progressDialog;
    /**
     * Picker value i shows periods[i]. fetchPayslip reads the value, and the change listener keeps
     * selectedPeriod in step with it.
     */
    private NumberPicker periodPicker;
    private int selectedPosition;
    /**
     * Period labels from the launching Intent. Characters 0 to 2 of each label must be a month
     * abbreviation and characters 4 to 7 the year, because that is how they are sliced. The array
     * is empty until setupPeriodPicker runs, which onCreate does before any button can be pressed.
     */
    private String[] periods = {};
    /**
     * Code sent as the PPeriod query value, built as the year string followed by a two-digit
     * month. For example, year string y with month "Mar" gives y + "03". An empty value means the
     * picker has never been moved, and both request methods then fall back to periods[0].
     */
    private String selectedPeriod = "";


    /**
     * Binds the fetch and download buttons and sets the payslip area's starting visibility.
     * onCreate calls it after setContentView, because every findViewById here needs the inflated
     * layout.
     */
    private void setupViews() {
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // Login.payslipShown is static, so it outlives this activity. Once fetchPayslip has set it
        // to 1, every later instance starts with the layout visible, even before its own fetch has
        // filled the views.
        contentLayout.setVisibility(Login.payslipShown == 0 ? View.INVISIBLE : View.VISIBLE);

        Button fetchPayslip = (Button) findViewById(R.id.getPayslipButton);
        // The fetch button only starts a request; the views are filled later by the response
        // listener in requestPayslip.
        fetchPayslip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPayslip();
            }
        });
        Button downloadPayslip = (Button) findViewById(R.id.downloadPayslipButton);
        // The download button must make sure storage can be written before downloadPayslip creates
        // the PDF file.
        downloadPayslip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //define dangerous permission to get at runtime from user
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and up WRITE_EXTERNAL_STORAGE is granted at runtime. If it is
                    // missing, the system prompt is shown and this click ends there. Older
                    // versions receive the permission at install time and go straight to the
                    // download.
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1 is passed, and the download resumes from
                        // onRequestPermissionsResult only if the user grants the permission.
                        ActivityCompat.requestPermissions(HUSStaffPayslip.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                        // Returning keeps the file from being written before the permission
                        // exists. If the user denies the prompt, nothing further happens.
                        return;
                    }
                    downloadPayslip();
                } else {
                    downloadPayslip();
                }
            }
        });
    }


    /**
     * Maps a three-letter month abbreviation to its two-digit number and stores year plus number
     * in selectedPeriod, returning that same string. Callers ignore the return value and read the
     * field instead. Matching is exact and case-sensitive: "Oct" gives the suffix "10", but "OCT"
     * or "October" matches no case.
     */
    public String buildPeriodCode(String year, String month) {
        // A switch on a String compares with equals, so leading or trailing spaces in the month
        // slice also make it unmatched.
        switch (month) {
            case "Jan":
                selectedPeriod = year + "01";
                break;
            case "Feb":
                selectedPeriod = year + "02";
                break;
            case "Mar":
                selectedPeriod = year + "03";
                break;
            case "Apr":
                selectedPeriod = year + "04";
                break;
            case "May":
                selectedPeriod = year + "05";
                break;
            case "Jun":
                selectedPeriod = year + "06";
                break;
            case "Jul":
                selectedPeriod = year + "07";
                break;
            case "Aug":
                selectedPeriod = year + "08";
                break;
            case "Sep":
                selectedPeriod = year + "09";
                break;
            case "Oct":
                selectedPeriod = year + "10";
                break;
            case "Nov":
                selectedPeriod = year + "11";
                break;
            case "Dec":
                selectedPeriod = year + "12";
                break;
            // For an unmatched month, selectedPeriod keeps whatever it held before, possibly the
            // empty string, and is returned without logging. A request made afterwards sends that
            // older code.
            default:
                return selectedPeriod;
        }
        // Only matched months reach this trace line on standard output.
        System.out.println(selectedPeriod);
        return selectedPeriod;
    }

    /**
     * Records the picker position in Login's static fields, marks the payslip as shown, and starts
     * the request. The request itself uses selectedPeriod, not the picker value read here. The two
     * agree because the change listener rewrites selectedPeriod on every move, and an unmoved
     * picker sits at index 0, which is the fallback period.
     */
    public void fetchPayslip() {
        Login.selectedPeriodIndex = periodPicker.getValue();
        Login.payslipShown = 1;
        selectedPosition = periodPicker.getValue();

        // Returns as soon as the request is queued or the offline message is shown.
        requestPayslip();

        // Made visible immediately. Until the response arrives, the views show whatever text they
        // held before, underneath the progress dialog.
        contentLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Fetches the payslip for selectedPeriod and writes its fields into the TextViews. It opens a
     * modal progress dialog, makes sure a period code exists, checks for a live mobile or Wi-Fi
     * network, and then queues a GET. Every way out dismisses the dialog: success, missing JSON
     * key, network error and no connection. The last three also show a MessageDialog.
     */
    public void requestPayslip() {
        progressDialog = new ProgressDialog(HUSStaffPayslip.this, R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so Back does not close it; only one of the dismiss calls below does.
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Please wait........");
        progressDialog.show();

        ConnectivityManager conMan = (ConnectivityManager) HUSStaffPayslip.this.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        //Internet Connection to fetch data from internet
        if (selectedPeriod.isEmpty()) {
            // Fallback when the picker has never been moved: periods[0] is the label shown at
            // picker index 0. A label shorter than eight characters throws
            // StringIndexOutOfBoundsException here. A month that buildPeriodCode does not
            // recognise leaves selectedPeriod empty, so the request goes out with an empty
            // PPeriod.
            String month = periods[0].substring(0, 3);
            String year = periods[0].substring(4, 8);
            //set month and year to API call in right format
            buildPeriodCode(year, month);
        }

        // Only the mobile and Wi-Fi network types are queried, and a null result means the device
        // has no network of that type. Any other transport counts as no connection in this check.
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Either network being CONNECTED is enough to send the request. Otherwise the else branch
        // reports no internet without contacting the server.
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {

            // The URL is the endpoint from payslipEndpoint() plus two query parameters, appended
            // as they are. PortalID is read from the PREFS shared preferences under
            // portalIDString, or is the empty string if it was never saved. PPeriod is the current
            // period code.
            String fetchPayslipURL =
                    payslipEndpoint()
                            + "?PortalID=" + getSharedPreferences("PREFS", MODE_PRIVATE).getString(
                            "portalIDString", "")
                            + "&PPeriod=" + selectedPeriod;

            // The (String) null cast selects the JsonObjectRequest constructor that takes a string
            // body, so the GET carries no body. The listener receives the response already parsed
            // as a JSONObject.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, fetchPayslipURL, (String) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The views are looked up on every response, so each of these ids must
                        // exist in activity_husstaff_payslip. Each local tN is paired with one
                        // JSON key below. The layout ids skip some numbers, so tN does not always
                        // show view sN; t5, for example, is s6.
                        TextView t0 = (TextView) findViewById(R.id.s0);
                        TextView t1 = (TextView) findViewById(R.id.s1);
                        TextView t2 = (TextView) findViewById(R.id.s2);
                        TextView t3 = (TextView) findViewById(R.id.s3);
                        TextView t4 = (TextView) findViewById(R.id.s4);
                        TextView t5 = (TextView) findViewById(R.id.s6);
                        TextView t6 = (TextView) findViewById(R.id.s7);
                        TextView t7 = (TextView) findViewById(R.id.s8);
                        TextView t8 = (TextView) findViewById(R.id.s9);
                        TextView t9 = (TextView) findViewById(R.id.s10);
                        TextView t10 = (TextView) findViewById(R.id.s11);
                        TextView t11 = (TextView) findViewById(R.id.s12);
                        TextView t12 = (TextView) findViewById(R.id.s13);
                        TextView t13 = (TextView) findViewById(R.id.s14);
                        TextView t14 = (TextView) findViewById(R.id.s15);
                        TextView t15 = (TextView) findViewById(R.id.s16);
                        TextView t16 = (TextView) findViewById(R.id.s18);
                        TextView t17 = (TextView) findViewById(R.id.s19);
                        TextView t18 = (TextView) findViewById(R.id.s20);
                        TextView t19 = (TextView) findViewById(R.id.s21);
                        TextView t20 = (TextView) findViewById(R.id.s22);
                        TextView t21 = (TextView) findViewById(R.id.s23);
                        TextView t22 = (TextView) findViewById(R.id.s24);
                        TextView t23 = (TextView) findViewById(R.id.s25);
                        TextView t24 = (TextView) findViewById(R.id.s26);
                        TextView t25 = (TextView) findViewById(R.id.s27);
                        TextView t26 = (TextView) findViewById(R.id.s28);
                        TextView t27 = (TextView) findViewById(R.id.s29);
                        TextView t28 = (TextView) findViewById(R.id.s30);
                        TextView t29 = (TextView) findViewById(R.id.s31);
                        TextView t30 = (TextView) findViewById(R.id.s32);
                        TextView t31 = (TextView) findViewById(R.id.s33);
                        TextView t32 = (TextView) findViewById(R.id.s34);
                        TextView t33 = (TextView) findViewById(R.id.s35);
                        TextView t34 = (TextView) findViewById(R.id.s36);
                        TextView t35 = (TextView) findViewById(R.id.s37);
                        TextView t36 = (TextView) findViewById(R.id.s38);
                        TextView t37 = (TextView) findViewById(R.id.s39);
                        TextView t38 = (TextView) findViewById(R.id.s40);
                        TextView t39 = (TextView) findViewById(R.id.s41);
                        TextView t40 = (TextView) findViewById(R.id.s42);
                        TextView t41 = (TextView) findViewById(R.id.s43);
                        TextView t42 = (TextView) findViewById(R.id.s44);
                        TextView t43 = (TextView) findViewById(R.id.s45);
                        TextView t44 = (TextView) findViewById(R.id.s46);
                        TextView t45 = (TextView) findViewById(R.id.s47);
                        TextView t46 = (TextView) findViewById(R.id.s48);
                        TextView t47 = (TextView) findViewById(R.id.s49);
                        TextView t48 = (TextView) findViewById(R.id.s50);
                        TextView t49 = (TextView) findViewById(R.id.s51);
                        TextView t50 = (TextView) findViewById(R.id.s52);
                        TextView t51 = (TextView) findViewById(R.id.s53);
                        TextView t52 = (TextView) findViewById(R.id.s54);
                        TextView t53 = (TextView) findViewById(R.id.s55);
                        TextView t54 = (TextView) findViewById(R.id.s56);
                        TextView t55 = (TextView) findViewById(R.id.s57);
                        TextView t56 = (TextView) findViewById(R.id.s58);
                        TextView t57 = (TextView) findViewById(R.id.s59);
                        TextView t58 = (TextView) findViewById(R.id.s60);
                        TextView t59 = (TextView) findViewById(R.id.s61);
                        TextView t60 = (TextView) findViewById(R.id.s62);
                        TextView t61 = (TextView) findViewById(R.id.s63);
                        TextView t62 = (TextView) findViewById(R.id.s64);
                        TextView t63 = (TextView) findViewById(R.id.s65);
                        TextView t64 = (TextView) findViewById(R.id.s66);
                        TextView t65 = (TextView) findViewById(R.id.s67);
                        TextView t66 = (TextView) findViewById(R.id.s68);
                        TextView t67 = (TextView) findViewById(R.id.s69);
                        TextView t68 = (TextView) findViewById(R.id.s70);
                        TextView t69 = (TextView) findViewById(R.id.s71);
                        TextView t70 = (TextView) findViewById(R.id.s73);
                        TextView t71 = (TextView) findViewById(R.id.s74);
                        TextView t72 = (TextView) findViewById(R.id.s75);
                        TextView t73 = (TextView) findViewById(R.id.s76);
                        TextView t74 = (TextView) findViewById(R.id.s77);
                        TextView t75 = (TextView) findViewById(R.id.s78);

                        // getString throws JSONException when a key is missing, and it returns
                        // other value types as text. The calls run in order. If a key is absent,
                        // the views set before it keep their new text, the rest keep their old
                        // text, and the catch then reports the failure.
                        t0.setText(response.getString("Period"));
                        t1.setText(response.getString("StaffNo"));
                        t2.setText(response.getString("Designation"));
                        t3.setText(response.getString("DateOfJoin"));
                        t4.setText(response.getString("JobCode"));
                        t5.setText(response.getString("I_100"));
                        t6.setText(response.getString("I_103"));
                        t7.setText(response.getString("I_116"));
                        t8.setText(response.getString("I_110"));
                        t9.setText(response.getString("I_112"));
                        t10.setText(response.getString("I_107"));
                        t11.setText(response.getString("I_102"));
                        t12.setText(response.getString("I_104"));
                        t13.setText(response.getString("I_109"));
                        t14.setText(response.getString("I_113"));
                        t15.setText(response.getString("I_115"));
                        t16.setText(response.getString("I_400"));
                        t17.setText(response.getString("I_402"));
                        t18.setText(response.getString("I_403"));
                        t19.setText(response.getString("I_404"));
                        t20.setText(response.getString("I_416"));
                        t21.setText(response.getString("I_412"));
                        t22.setText(response.getString("I_407"));
                        t23.setText(response.getString("I_409"));
                        t24.setText(response.getString("I_410"));
                        t25.setText(response.getString("I_415"));
                        t26.setText(response.getString("I_413"));
                        t27.setText(response.getString("I_419"));
                        t28.setText(response.getString("I_420"));
                        t29.setText(response.getString("I_421"));
                        t30.setText(response.getString("I_422"));
                        t31.setText(response.getString("I_428"));
                        t32.setText(response.getString("I_537"));
                        t33.setText(response.getString("I_532"));
                        t34.setText(response.getString("I_414"));
                        t35.setText(response.getString("I_417"));
                        t36.setText(response.getString("I_453"));
                        t37.setText(response.getString("I_458"));
                        t38.setText(response.getString("I_459"));
                        t39.setText(response.getString("I_460"));
                        t40.setText(response.getString("I_463"));
                        t41.setText(response.getString("I_461"));
                        t42.setText(response.getString("I_462"));
                        t43.setText(response.getString("I_464"));
                        t44.setText(response.getString("I_552"));
                        t45.setText(response.getString("Earning"));
                        t46.setText(response.getString("I_551"));
                        t47.setText(response.getString("I_500"));
                        t48.setText(response.getString("I_501"));
                        t49.setText(response.getString("I_502"));
                        t50.setText(response.getString("I_503"));
                        t51.setText(response.getString("I_504"));
                        t52.setText(response.getString("I_505"));
                        t53.setText(response.getString("I_506"));
                        t54.setText(response.getString("I_507"));
                        t55.setText(response.getString("I_508"));
                        t56.setText(response.getString("I_509"));
                        t57.setText(response.getString("I_510"));
                        t58.setText(response.getString("I_511"));
                        t59.setText(response.getString("I_512"));
                        t60.setText(response.getString("I_550"));
                        t61.setText(response.getString("I_553"));
                        t62.setText(response.getString("Deduction"));
                        t63.setText(response.getString("NetPay"));
                        t64.setText(response.getString("DYW"));
                        t65.setText(response.getString("PLD"));
                        t66.setText(response.getString("PSD"));
                        t67.setText(response.getString("NMD"));
                        t68.setText(response.getString("ABD"));
                        t69.setText(response.getString("LEC"));
                        t70.setText(response.getString("Acc_Name"));
                        t71.setText(response.getString("Acc_Number"));
                        t72.setText(response.getString("Bank_Name"));
                        t73.setText(response.getString("Branch"));
                        t74.setText(response.getString("PMD"));
                        t75.setText(response.getString("I_217"));

                        // Dismissed only after every view has been set.
                        progressDialog.dismiss();
                    }
                    catch (JSONException e1) {
                        // Reached when any expected key is absent. The user sees a retry message,
                        // and the stack trace goes to the log.
                        progressDialog.dismiss();
                        MessageDialog.showMessageDialog(
                                HUSStaffPayslip.this,
                                "Unable to get payslip. Try again after some time!",
                                R.drawable.wrong_icon);
                        e1.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls this for timeouts, connection failures, HTTP error codes and
                    // unparsable bodies alike, and each gets the same retry message.
                    progressDialog.dismiss();
                    MessageDialog.showMessageDialog(
                            HUSStaffPayslip.this,
                            "Unable to get payslip. Try again after some time!",
                            R.drawable.wrong_icon);
                    System.out.print("error");
                }
            });
            // The arguments are timeout in milliseconds, maximum retries and backoff multiplier.
            // 1,200,000 ms is a 20-minute timeout, 0 retries means a single attempt, and the 1.0
            // multiplier would leave the timeout unchanged for retries that never happen.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, 1.0f));
            // Queueing returns at once. Exactly one of the two listeners above runs when the
            // request ends.
            VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);

        } else
        {
            // Offline branch: no request is made, so the dialog must be closed here before the
            // message appears.
            progressDialog.dismiss();

            MessageDialog.showMessageDialog(
                    HUSStaffPayslip.this,
                    "Check your internet connection and try again!",
                    R.drawable.no_internet_icon);
        }

    }

    //setup NumberPicker for display Periods in correct format
    public void setupPeriodPicker() {
        //display Periods in right format
        periodPicker = (NumberPicker) findViewById(R.id.np);

        // Precondition: the Intent that started this activity carries an ArrayList<String> extra
        // under "key". Without it, PeriodList is null and the toArray call below throws.
        Intent i = getIntent();
        // The order of this list becomes the picker order, so index 0, the default and fallback
        // period, is its first element.
        ArrayList<String> PeriodList = i.getStringArrayListExtra("key");
        System.out.println(PeriodList);

        //convert arraylist to String array
        periods = PeriodList.toArray(new String[PeriodList.size()]);
        System.out.println(periods);

        // Values run from 0 to periods.length - 1, and setDisplayedValues shows the label for each
        // value. With three labels the range is 0 to 2, and value 1 shows periods[1].
        periodPicker.setMinValue(0);
        periodPicker.setMaxValue(periods.length - 1);
        // The displayed array must have at least as many entries as the value range, which holds
        // here because both come from periods.
        periodPicker.setDisplayedValues(periods);
        // Scrolling past either end continues from the other end of the list.
        periodPicker.setWrapSelectorWheel(true);
        //change API value according to change on picker value
        periodPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            // Fires for each value change, including changes passed while the wheel scrolls, so
            // selectedPeriod always matches the label under the wheel. It slices the label the
            // same way as the fallback in the request methods. A label of another shape therefore
            // throws or leaves the previous code in place.
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // newVal is the picker value, which equals the index into periods because the
                // range starts at 0.
                String month = periods[newVal].substring(0, 3);
                String year = periods[newVal].substring(4, 8);
                //set month and year to API call in right format
                buildPeriodCode(year, month);

            }
        });

    }

    /***********************************************************
     * @method purpose: fetch payslip data from internet,
     * @method make pdf files in document from data and
     * @method allow it to to open in pdf reader from storage
     ************************************************************/
    public void downloadPayslip() {
        // Same modal dialog as in requestPayslip. It is dismissed after the PDF is written, in
        // every failure branch, or in the offline branch.
        progressDialog = new ProgressDialog(HUSStaffPayslip.this, R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Please wait........");
        progressDialog.show();

        ConnectivityManager conMan = (ConnectivityManager) HUSStaffPayslip.this.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        //Internet Connection to fetch data from internet
        if (selectedPeriod.isEmpty()) {
            // The same periods[0] fallback as in requestPayslip applies when the picker has not
            // been moved.
            String month = periods[0].substring(0, 3);
            String year = periods[0].substring(4, 8);
            //set month and year to API call in right format
            buildPeriodCode(year, month);
        }

        // Same mobile and Wi-Fi check as in requestPayslip. No notification is posted unless one
        // of these networks is connected.
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {

            // Placeholder intent for the in-progress notification
            Intent intent = new Intent();
            // Temporary content intent for the in-progress notification: ACTION_GET_CONTENT for
            // any type. It is replaced by the viewer intent once the PDF is written, and kept if
            // the download fails.
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // PendingIntent.getActivity with request code 0 and no flags wraps the intent so the
            // notification can fire it later.
            PendingIntent pIntent = PendingIntent.getActivity(HUSStaffPayslip.this, 0, intent, 0);
            // Both the manager and the builder are final so the anonymous listeners can keep using
            // them. Every notify call in this flow uses id 1, so each update replaces the single
            // download notification instead of adding another.
            final NotificationManager mNotifyManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(HUSStaffPayslip.this);
            // setProgress(100, 0, false) shows a determinate bar at 0 of 100. The response
            // listener later moves it to 30, and then removes it on success or failure.
            mBuilder.setContentTitle("ePayslip")
                    .setContentText("Download in progress")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pIntent)
                    .setProgress(100, 0, false);
            // Issues the notification
            mNotifyManager.notify(1, mBuilder.build());

            // Same URL as requestPayslip, built from payslipEndpoint(), the saved portal ID and
            // selectedPeriod.
            String fetchPayslipURL =
                    payslipEndpoint()
                            + "?PortalID=" + getSharedPreferences("PREFS", MODE_PRIVATE).getString(
                            "portalIDString", "")
                            + "&PPeriod=" + selectedPeriod;

            // The response listener builds and writes the PDF; the error listener only marks the
            // download as failed.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, fetchPayslipURL, (String) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Builds the PDF from the response and streams it to a file named after the
                    // response's Period value. Three checked failures are caught: a missing JSON
                    // key, a file that cannot be opened or lies outside the folder, and an iText
                    // DocumentException. Each one leads to downloadFailed.
                    try {
                        System.out.println(response);
                        //create document in a4 size
                        Document document = new Document(PageSize.A4, 0, 0, 30, 15);
                        // The file name is the server's Period value plus ".pdf", inside the
                        // ePayslip folder under Login.appDirectory. resolveInFolder rejects a name
                        // whose canonical path leaves that folder. An existing file with that name
                        // is overwritten.
                        final File myFile =
                                resolveInFolder(new File(Login.appDirectory.getPath() + "/ePayslip"),
                                                response.getString("Period") + ".pdf");
                        // The writer must be attached before document.open() and writes to the
                        // stream as tables are added. If the ePayslip folder does not exist, this
                        // FileOutputStream throws FileNotFoundException and the download is
                        // reported as failed. The page is A4 with margins of 0 left, 0 right, 30
                        // top and 15 bottom points.
                        PdfWriter.getInstance(document, new FileOutputStream(myFile));

                        //table1
                        PdfPTable table1 = new PdfPTable(new float[]{5});
                        // new float[]{5} gives a single column, so each addCell forms a full row:
                        // row 0 is the companyTitle() heading and row 1 is the Period. The default
                        // cell acts as a template for later addCell(Phrase) calls, so centering
                        // must be set before them.
                        table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                        // the cell object
                        table1.addCell(new Phrase(companyTitle(),
                                                  FontFactory.getFont(
                                                          FontFactory.defaultEncoding, 11)));
                        table1.addCell(
                                new Phrase(response.getString("Period"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 9)));

                        // getRow only reaches completed rows. With one column, the heading row is
                        // complete as soon as its single cell is added, and it is shaded gray
                        // here.
                        PdfPCell[] PCellRow = table1.getRow(0).getCells();
                        for (int j=0;j<PCellRow.length;j++) {
                            PCellRow[j].setBackgroundColor(BaseColor.GRAY);
                        }

                        PCellRow = table1.getRow(1).getCells();
                        for (int j=0;j<PCellRow.length;j++) {
                        }

                        /**************************************
                         * @table2: employee details
                         **************************************/
                        PdfPTable table2 =
                                new PdfPTable(new float[]{20f, 40f, 1f, 40f, 20f});//table2
                        // Five relative widths, 20, 40, 1, 40 and 20, hold two label-and-value
                        // pairs separated by a narrow spacer column. Cells fill left to right and
                        // wrap after every fifth addCell. Each logical row must therefore add
                        // exactly five cells, using the empty string as the spacer, or every later
                        // value shifts into the wrong column.
                        table2.addCell(
                                new Phrase("Employee Name", FontFactory.getFont(
                                        FontFactory.defaultEncoding, 9)));
                        table2.addCell(
                                new Phrase(response.getString("StaffNo"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        // Spacer cell between the left and right pairs.
                        table2.addCell("");
                        table2.addCell(new Phrase("Date Joining", FontFactory.getFont(
                                FontFactory.defaultEncoding, 8)));
                        table2.addCell(
                                new Phrase(response.getString("DateOfJoin"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table2.addCell(new Phrase("Job Title", FontFactory.getFont(
                                FontFactory.defaultEncoding, 8)));
                        table2.addCell(
                                new Phrase(response.getString("Designation"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table2.addCell("");
                        table2.addCell(
                                new Phrase("Location", FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table2.addCell(
                                new Phrase(response.getString("JobCode"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        /*************************************
                         * @table3: earning details
                         *************************************/
                        PdfPTable table3 = new PdfPTable(new float[]{40f, 20f, 1f, 40f, 20f});
                        // Same five-column pattern, with labels 40 wide and amounts 20 wide. Row 0
                        // is a header repeated on both sides of the spacer.
                        table3.addCell(
                                new Phrase("Earnings", FontFactory.getFont(
                                        FontFactory.defaultEncoding, 9)));
                        table3.addCell(
                                new Phrase("QAR", FontFactory.getFont(
                                        FontFactory.defaultEncoding, 9)));
                        table3.addCell("");
                        table3.addCell(
                                new Phrase("Earnings", FontFactory.getFont(
                                        FontFactory.defaultEncoding, 9)));
                        table3.addCell(
                                new Phrase("QAR", FontFactory.getFont(
                                        FontFactory.defaultEncoding, 9)));
                        // The header row is complete after the fifth addCell above, so getRow(0)
                        // can shade all five of its cells.
                        PdfPCell[] cells = table3.getRow(0).getCells();
                        for (int j=0;j<cells.length;j++) {
                            cells[j].setBackgroundColor(BaseColor.LIGHT_GRAY);
                        }
                        // Each following row pairs two earnings items with a spacer between them.
                        // There are eleven items, so the last row has only a left pair.
                        table3.addCell(new Phrase("Basic Salary", FontFactory.getFont(
                                FontFactory.defaultEncoding, 8)));
                        table3.addCell(
                                new Phrase(response.getString("I_100"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table3.addCell("");
                        table3.addCell(new Phrase("Monthly Bonus", FontFactory.getFont(
                                FontFactory.defaultEncoding, 8)));
                        table3.addCell(
                                new Phrase(response.getString("I_102"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table3.addCell(new Phrase("House Rent Allowance", FontFactory.getFont(
                                FontFactory.defaultEncoding, 8)));
                        table3.addCell(
                                new Phrase(response.getString("I_103"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table3.addCell("");
                        table3.addCell(
                                new Phrase(
                                        "House Rent Allowance (Variable)", FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table3.addCell(
                                new Phrase(response.getString("I_104"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table3.addCell(new Phrase("Transport Allowance", FontFactory.getFont(
                                FontFactory.defaultEncoding, 8)));
                        table3.addCell(
                                new Phrase(response.getString("I_116"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table3.addCell("");
                        table3.addCell(new Phrase("Special Allowance", FontFactory.getFont(
                                FontFactory.defaultEncoding, 8)));
                        table3.addCell(
                                new Phrase(response.getString("I_109"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table3.addCell(new Phrase("Other Allowance", FontFactory.getFont(
                                FontFactory.defaultEncoding, 8)));
                        table3.addCell(
                                new Phrase(response.getString("I_110"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table3.addCell("");
                        table3.addCell(
                                new Phrase(
                                        "Flight Ticket Allowance", FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table3.addCell(
                                new Phrase(response.getString("I_113"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table3.addCell(new Phrase("Elec. & W. Allowance", FontFactory.getFont(
                                FontFactory.defaultEncoding, 8)));
                        table3.addCell(
                                new Phrase(response.getString("I_112"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table3.addCell("");
                        table3.addCell(
                                new Phrase(
                                        "Special Allowance (Non Variable)",
                                        FontFactory.getFont(
                                                FontFactory.defaultEncoding, 8)));
                        table3.addCell(
                                new Phrase(response.getString("I_115"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table3.addCell(new Phrase("Telephone Allowance", FontFactory.getFont(
                                FontFactory.defaultEncoding, 8)));
                        table3.addCell(
                                new Phrase(response.getString("I_107"), FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table3.addCell("");
                        // Blank label and amount fill the right half of the last row. Without them
                        // the row would stay incomplete, and iText does not render an incomplete
                        // last row.
                        table3.addCell(
                                new Phrase("", FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        table3.addCell(
                                new Phrase("", FontFactory.getFont(
                                        FontFactory.defaultEncoding, 8)));
                        /*********************************************
                         * @table4: headings for transfer information
                         *********************************************/
                        PdfPTable table4 = new PdfPTable(new float[]{5});
                        // One centered column holding a single sentence that introduces the
                        // earnings and deductions section.
                        table4.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                        // the cell object
                        table4.addCell(new Phrase("The following amount of salary has been transferred to your bank, the details of which are as under:", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        /**************************************************
                         * @table5: heading for deductions and total salary
                         **************************************************/
                        PdfPTable table5 = new PdfPTable(new float[]{60f, 1f, 60f});
                        // Three columns, 60, 1 and 60: the two section headings with a narrow
                        // blank cell between them. Row 0 is then shaded like the other headings.
                        table5.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                        table5.addCell(new Phrase("EARNINGS", FontFactory.getFont(FontFactory.defaultEncoding, 9)));
                        table5.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 9)));
                        table5.addCell(new Phrase("DEDUCTIONS", FontFactory.getFont(FontFactory.defaultEncoding, 9)));
                        cells = table5.getRow(0).getCells();
                        for (int j=0;j<cells.length;j++) {
                            cells[j].setBackgroundColor(BaseColor.LIGHT_GRAY);
                        }
                        // The only intermediate progress update: the bar moves to 30 of 100 once
                        // the heading tables are built. The next change removes the bar.
                        mBuilder.setProgress(100, 30, false);
                        mNotifyManager.notify(1, mBuilder.build());
                        /************************************************************
                         * @table6: items of earning and deductions
                         *************************************************************/
                        PdfPTable table6 = new PdfPTable(new float[]{40f, 20f, 1f, 40f, 20f});
                        // Each row of table6 pairs an earnings item on the left with a deduction
                        // on the right, joined by a spacer cell. There are sixteen deduction
                        // lines, so the right half runs out after the Payroll Deduction row.
                        table6.addCell(new Phrase("Basic", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_400"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        // Spacer cell; like every row in this table, this one must total five
                        // cells.
                        table6.addCell("");
                        table6.addCell(new Phrase("Leave Settlement", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_551"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Monthly Bonus", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_402"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Staff Advance", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_500"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("House Rent Allowance - Fixed", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_403"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Airticket - Staff Advance ", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_501"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("House Rent Allowance - Variable", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_404"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Deposit Recovery", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_502"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Transport Allowance", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_416"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("E & W Recovery", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_503"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("E and W Allowance", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_412"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Other Deduction", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_504"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Phone Allowance", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_407"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Mess Recovery", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_505"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Special Allowance - Variable", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_409"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Shop Recovery", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_506"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Other Allowance", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_410"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Canteen Recovery", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_507"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Special Allowance (Non Variable)", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_415"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Passport / Other Renewal", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_508"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Flight Ticket Allowance", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_413"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Traffic Violation / Others Paid by Company", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_509"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Arrears", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_419"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("New Man Advance", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_510"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Leave Pay encashment", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_420"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Telephone", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_511"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Basic for Leave Pay Advance", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_421"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Misc. Recovery", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_512"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Fixed Allowance - Leave settlement", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_422"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Advance Adjustment (Personal Account)", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_550"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Allowance for Leave Pay Advance", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_428"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Payroll Dedution", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_553"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Medical Reimbursement", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_537"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        // From the Medical Reimbursement row onward, no deductions remain. The
                        // right label and amount are blank phrases that keep five cells per row.
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Misc. Earnings", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_532"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("School fees", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_414"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Rota Pay", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_417"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Previous Month Adjustment- Std Days", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_453"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Previous Month Adj - PaidLeave", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_458"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Previous Month Adj - Unpaid LeaveDays", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_459"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Previous Month Adj - Sick Days", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_460"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Previous Month Adj - Rota", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_463"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Previous Month Adj - Maternity Days", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_461"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Previous Month Adj - Public Holiday", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_462"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Next Month Working Days / Std Hours", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_464"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Payroll Addition", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("I_552"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        // Totals row: Total Earnings and Total Deductions side by side. The
                        // shading below finds it by counting back from the last row, so adding or
                        // removing rows after it requires the same change to those offsets.
                        table6.addCell(new Phrase("Total Earnings", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("Earning"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Total Deductions", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("Deduction"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        // Net Pay sits on the right of the Days Worked row; the day counts that
                        // follow use only the left half.
                        table6.addCell(new Phrase("Days Worked", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("DYW"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Net Pay", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("NetPay"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Paid Leave Days", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("PLD"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Paid Sick Days / Other days", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("PSD"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Next Month Days", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("NMD"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Absent Days", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("ABD"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase("Leave encashed/Leave Pay in Settlement", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("LEC"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell("");
                        table6.addCell(new Phrase("Previous Month Days(Std+Public+Rota+Sick)", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table6.addCell(new Phrase(response.getString("PMD"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));


                        // getLastCompletedRowIndex is zero-based and points at the final Leave
                        // encashed / Previous Month Days row. Counting back: -1 is Absent Days, -2
                        // Next Month Days, -3 Paid Sick Days, -4 Paid Leave Days, -5 Days Worked /
                        // Net Pay, and -6 Total Earnings / Total Deductions. This loop shades the
                        // whole totals row.
                        cells = table6.getRow(table6.getLastCompletedRowIndex()-6).getCells();
                        for (int j=0;j<cells.length;j++) {
                            cells[j].setBackgroundColor(BaseColor.LIGHT_GRAY);
                        }

                        // Index minus 5 is the Days Worked / Net Pay row. Cells 3 and 4 are the
                        // Net Pay label and amount, the only ones shaded, so the days cells and
                        // the spacer stay plain.
                        cells = table6.getRow(table6.getLastCompletedRowIndex()-5).getCells();
                        for (int j=0;j<cells.length;j++) {
                            if (j == 3 || j == 4) {
                                cells[j].setBackgroundColor(BaseColor.LIGHT_GRAY);
                            }
                        }

                        /*****************************************
                         * @table7: Bank details on payslip
                         *****************************************/
                        PdfPTable table7 = new PdfPTable(new float[]{5});
                        // Single centered heading row for the bank section, shaded like the other
                        // section headings.
                        table7.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                        table7.addCell(
                                new Phrase("Bank Details",
                                           FontFactory.getFont(FontFactory.defaultEncoding, 9)));
                        cells = table7.getRow(0).getCells();
                        for (int j=0;j<cells.length;j++) {
                            cells[j].setBackgroundColor(BaseColor.LIGHT_GRAY);
                        }
                        // Two columns, 40 and 80 wide: four label-and-value rows for the account
                        // details taken from the response.
                        PdfPTable table8 = new PdfPTable(new float[]{40, 80});
                        table8.addCell(new Phrase("Account Name", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table8.addCell(new Phrase(response.getString("Acc_Name"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table8.addCell(new Phrase("Account Number", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table8.addCell(new Phrase(response.getString("Acc_Number"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table8.addCell(new Phrase("Bank Name", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table8.addCell(new Phrase(response.getString("Bank_Name"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table8.addCell(new Phrase("Branch", FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        table8.addCell(new Phrase(response.getString("Branch"), FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        /*********************************
                         * @table9: for footer note
                         ********************************/
                        PdfPTable table9 = new PdfPTable(new float[]{5});
                        // Footer note in a one-column table, added to the document last.
                        table9.addCell(
                                new Phrase(
                                        "Please mention your staff number on all the returns you submit to HR and Accounts Department. This is a computer generated advice, it does not require any signature from the company or acknowledgement from the employee.",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                        //open the document
                        document.open();
                        //adding tables to document
                        document.add(table1);
                        // Tables are added in the order they were built. document.add needs an
                        // open document, and document.close below finishes the file, so nothing
                        // can be added after it.
                        document.add(table2);
                        document.add(table3);
                        document.add(table4);
                        document.add(table5);
                        document.add(table6);
                        document.add(table7);
                        document.add(table8);
                        document.add(table9);
                        //close document after adding tables into
                        document.close();
                        // Closed only after the file is complete; the notification and toast below
                        // then report success.
                        progressDialog.dismiss();


                        // The name is the Period value plus ".pdf".
                        String fileName = myFile.getName();
                        // The extension is taken from after the first dot in the name, so a name
                        // like X.pdf gives pdf, which MimeTypeMap maps to application/pdf.
                        String ext = fileName.substring(fileName.indexOf(".") + 1);
                        MimeTypeMap mtm = MimeTypeMap.getSingleton();
                        String type = mtm.getMimeTypeFromExtension(ext);

                        //open the saved pdf when the notification is tapped
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(myFile));
                        intent.setDataAndType(Uri.fromFile(myFile), type);
                        // NEW_TASK lets the viewer start from a PendingIntent fired outside any
                        // activity. CLEAR_TOP and SINGLE_TOP reuse an existing instance of the
                        // target activity when one is already in its task.
                        intent.addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Built on the application context because the notification fires it after
                        // this listener has returned.
                        PendingIntent pendingIntent =
                                PendingIntent.getActivity(
                                        getApplicationContext(), 0, intent, 0);
                        //So success here!
                        mBuilder.setContentText("Download complete");
                        // Removes the progress bar
                        mBuilder.setProgress(0, 0, false)
                                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                .setContentIntent(pendingIntent);
                        // Same id 1, so the in-progress notification becomes the finished one:
                        // done icon, no progress bar, and a tap that opens the PDF.
                        mNotifyManager.notify(1, mBuilder.build());
                        // A long toast confirms the save; its folder name comes from
                        // companyFolder().
                        Toast.makeText(
                                HUSStaffPayslip.this,
                                "Payslip Download completed and saved in " + companyFolder() + "/ePayslip folder",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                    catch (JSONException e1) {
                        // Any missing key, including Period before the file is named, ends here.
                        // The dialog closes, and downloadFailed updates the notification and shows
                        // a message.
                        progressDialog.dismiss();
                        downloadFailed(mNotifyManager, mBuilder);
                        e1.printStackTrace();
                    }
                    catch (FileNotFoundException e2) {
                        // Thrown when the output file cannot be opened, or by resolveInFolder when
                        // the name would leave the ePayslip folder.
                        progressDialog.dismiss();
                        downloadFailed(mNotifyManager, mBuilder);
                        e2.printStackTrace();
                    }
                    catch (DocumentException e3) {
                        // iText signals failures while adding tables with DocumentException.
                        progressDialog.dismiss();
                        downloadFailed(mNotifyManager, mBuilder);
                        e3.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Timeouts, connection failures and server error responses get the same
                    // failure notification and dialog as the parsing failures.
                    progressDialog.dismiss();
                    downloadFailed(mNotifyManager, mBuilder);
                    System.out.print("error");
                }
            });
            // Same single-attempt policy with a 20-minute timeout as requestPayslip.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, 1.0f));
            VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
        } else
        //dismiss above dialog and show message of no internet connection
        {
            // No notification was posted in this branch, so only the dialog needs closing before
            // the message.
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(
                    HUSStaffPayslip.this,
                    "Check your internet connection and try again!",
                    R.drawable.no_internet_icon);
        }

    }

    //end the download notification and tell the user when no payslip could be saved
    private void downloadFailed(NotificationManager notifyManager, NotificationCompat.Builder builder) {
        // Turns the download notification with id 1 into a failure notice: new text, bar removed
        // by setProgress(0, 0, false), and the done icon. Its content intent stays the temporary
        // one set at the start, since no file exists to open.
        builder.setContentText("Download failed")
                .setProgress(0, 0, false)
                .setSmallIcon(android.R.drawable.stat_sys_download_done);
        notifyManager.notify(1, builder.build());
        // The dialog repeats the failure in the activity, so the user sees it without opening the
        // notification.
        MessageDialog.showMessageDialog(
                HUSStaffPayslip.this,
                "Payslip Download failed. Try again after some time!",
                R.drawable.wrong_icon);
    }

    /**
     * Returns folder/name only if its canonical path stays inside folder; otherwise it throws
     * FileNotFoundException so the caller's file-error handling covers it. For example, "../x.pdf"
     * under .../ePayslip resolves to .../x.pdf, which fails the prefix test. "a.pdf" resolves to
     * .../ePayslip/a.pdf and is returned.
     */
    private static File resolveInFolder(File folder, String name) throws FileNotFoundException {
        File file = new File(folder, name);
        try {
            // The trailing separator matters. Without it, a sibling path such as
            // .../ePayslipOld/a.pdf would also pass the prefix test.
            String base = folder.getCanonicalPath() + File.separator;
            // Canonical paths resolve "." and ".." segments, and symbolic links on file systems
            // that have them, before the comparison.
            if (!file.getCanonicalPath().startsWith(base)) {
                throw new FileNotFoundException(name);
            }
        } catch (IOException e) {
            // getCanonicalPath can fail with IOException, and that failure is reported the same
            // way as a missing file.
            throw new FileNotFoundException(name);
        }
        return file;
    }

    /**
     * Protected hooks: a subclass can return its own service URL, PDF heading and folder name
     * while reusing all the request and layout code above.
     */
    protected String payslipEndpoint() {
        return "https://portal.acme-payroll.example:7866/IOSPortalServices.svc/HUSPaySlip";
    }

    /**
     * Text of the gray heading row at the top of the PDF.
     */
    protected String companyTitle() {
        return "ACME PAYROLL CO.";
    }

    /**
     * Used only in the success toast text; the file path is built from Login.appDirectory instead.
     */
    protected String companyFolder() {
        return "AcmePayroll";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setContentView must come before setupViews and setupPeriodPicker, whose
        // findViewById calls need the inflated layout. setupPeriodPicker fills periods, which both
        // request methods index.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_husstaff_payslip);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up arrow is enabled only when an action bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                // If the lookup or the call fails, the trace is printed and startup continues.
                e.printStackTrace();
            }
        }
        // Buttons are bound before the picker is filled, but no click can run until onCreate
        // returns, so periods is ready before either request method reads it.
        setupViews();
        setupPeriodPicker();

    }

    /**
     * Runs after the storage prompt from the download button.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Neither the request code nor the permission names are checked. A grant as the first
        // result starts the download, while a denial or an empty result from a cancelled prompt
        // does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadPayslip();

        }
    }
}
