/*
 * Shows an employee's payslip for a chosen pay period and can also save it as a PDF. The period
 * wheel is filled from the launching intent's "key" string list. Scrolling it turns the selected
 * label into the period string kept in a field. Both the on-screen fetch and the PDF download add
 * that period, plus the portal ID from shared preferences, to the same service URL. The fetch
 * copies the JSON reply into the TextViews. The download lays the same reply out as an A4 document
 * of nine iText tables, writes it under the app directory's ePayslip folder and reports progress
 * through notification 1. On API 23 and above the download first asks for external-storage write
 * permission and is rerun from the permission callback once it is granted.
 */
package com.torrirex.GCC;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * Fields carry state between callbacks: period is written by buildPeriod and read whenever a
 * request URL is built, and progressDialog is replaced at the start of every fetch or download and
 * dismissed from the network callbacks. Two values are kept outside the activity as static fields
 * on Login, the panel-visibility flag and the chosen wheel index, so they outlive any single
 * instance of this screen within the process.
 */
public class GCCEmployeePayslip extends AppCompatActivity
{
    /**
     * Rebuilt from scratch right before each request, so it only ever holds the address of the
     * most recent fetch or download; within this class it is read only by the request being built
     * at that moment.
     */
    private String url;
    private LinearLayout layout;
    /**
     * Holds the year text followed by a two-digit month, for example the year text plus "03" for
     * March. Stays empty until buildPeriod first matches a month; while empty, fetchPayslip and
     * downloadPayslip build it from the first wheel entry, and afterwards it keeps the last
     * matched value.
     */
    private String period = "";
    /**
     * Wheel labels copied from the intent list; the wheel's value is an index into this array, and
     * each entry is expected to hold a three-letter month at positions 0 to 2 and four year
     * characters at positions 4 to 7.
     */
    private String [] periods = {};
    /**
     * Assigned in setupPeriodPicker, which onCreate runs after setupViews; the button listeners
     * read it only when clicked, by which time onCreate has set it.
     */
    NumberPicker periodPicker;
    /**
     * Non-cancelable spinner that blocks the screen while a request is in flight; each request's
     * callbacks dismiss whichever dialog this field holds at the moment they run.
     */
    ProgressDialog progressDialog;

    /**
     * Maps a three-letter English month abbreviation to its two-digit number, stores year plus
     * that number in period and also returns it. Example: month "Oct" with year text Y gives Y +
     * "10". The string switch matches case-sensitively, so "oct" or "October" fall to default. The
     * year is concatenated exactly as given, with no check on its content or length.
     */
    private String buildPeriod(String year, String month)
    {
        switch (month)
        {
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
            default:
                // An unmatched month returns early, leaving period as it was (empty, or the last
                // matched value) and skipping the console print below.
                return period;
        }
        System.out.println(period);
        return period;
    }

    /**
     * Joins name onto dir and accepts the result only if its canonical path lies strictly inside
     * dir's canonical path. Example: with dir D, "x.pdf" resolves to D/x.pdf and passes, while
     * "../x.pdf" resolves beside D, fails the prefix test and throws FileNotFoundException. The
     * download's catch for that exception then reports the download as failed.
     */
    private static File resolvePayslipFile(File dir, String name) throws FileNotFoundException
    {
        File file = new File(dir, name);
        String basePath;
        String filePath;
        try
        {
            // Both paths are canonicalised the same way, which resolves "." and ".." segments and
            // symbolic links on each side, so a symlinked app directory still compares equal to
            // its own children; an IOException here is turned into the same FileNotFoundException
            // as a rejected path.
            basePath = dir.getCanonicalPath();
            filePath = file.getCanonicalPath();
        }
        catch (IOException e)
        {
            throw new FileNotFoundException(file.getPath());
        }
        // Appending the separator keeps a sibling folder from passing: for dir /a/ePayslip, a file
        // in /a/ePayslip2 shares the bare prefix but not "/a/ePayslip/"; a name that resolves to
        // dir itself also fails.
        if (!filePath.startsWith(basePath + File.separator))
        {
            throw new FileNotFoundException(file.getPath());
        }
        return file;
    }

    /**
     * Restores the payslip panel's visibility from the static Login.payslipShown flag, so once a
     * payslip has been requested the panel is visible whenever this screen opens again. A value of
     * 0 gives INVISIBLE, which hides the panel but still reserves its layout space. Then wires the
     * two buttons: one fetches for display, the other downloads a PDF behind the
     * storage-permission check.
     */
    private void setupViews()
    {
        layout = (LinearLayout) findViewById(R.id.linearLayout);
        if (Login.payslipShown==0)
        {
            layout.setVisibility(View.INVISIBLE);
        }
        else
        {
         layout.setVisibility(View.VISIBLE);
        }
        Button getPayslipButton = (Button)findViewById(R.id.getPayslipButton);
        getPayslipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectPeriod();
            }
        });

        // The download button does not fetch for display; it runs its own request through
        // downloadPayslip, possibly after a permission round trip.
        Button downloadPayslipButton = (Button)findViewById(R.id.downloadPayslipButton);
        downloadPayslipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // From API 23 (M) on, storage write access is a runtime grant: when missing, the
                // system prompt is raised with request code 1 and the download waits for
                // onRequestPermissionsResult. Below M no runtime check is made and the download
                // starts at once.
                if(android.os.Build.VERSION.SDK_INT>=  android.os.Build.VERSION_CODES.M)
                {
                    if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
                    {
                        ActivityCompat.requestPermissions(GCCEmployeePayslip.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                    }
                    else
                    {
                        downloadPayslip();
                    }
                }
                else
                {
                    downloadPayslip();
                }


            }
        });

    }

    /**
     * Records the wheel index and the shown flag on Login before fetching, so a later visit to
     * this screen starts with the panel visible. The panel is made visible immediately, while the
     * request is still running, so earlier or empty values show until the reply arrives. The
     * period sent is the one already built by the wheel's change listener, not derived here from
     * the recorded index.
     */
    private void selectPeriod()
    {
        Login.selectedPeriodIndex = periodPicker.getValue();
        Login.payslipShown = 1;
        fetchPayslip();
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the string list stored under the extra "key" by the launching intent and shows it as a
     * wheel of labels indexed from 0 to size minus 1; for example, three entries give min 0 and
     * max 2. The list must be present and non-empty.
     */
    private void setupPeriodPicker()
    {
        Intent intent = getIntent();
        ArrayList<String> parsedResult = intent.getStringArrayListExtra("key");
                System.out.println(parsedResult);
        periodPicker = (NumberPicker)findViewById(R.id.np);

        // The array copy is what both the wheel labels and the later substring parsing use, so the
        // two always agree on which label an index means.
        periods = parsedResult.toArray(new String[parsedResult.size()]);
        periodPicker.setMinValue(0);
        periodPicker.setMaxValue(periods.length-1);
        periodPicker.setDisplayedValues(periods);
        periodPicker.setWrapSelectorWheel(true);

        // Only a value change builds a period. If the user never scrolls, period stays empty and
        // the fallback in fetchPayslip and downloadPayslip parses periods[0], which matches the
        // wheel's starting value of 0.
        periodPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Example parse: for a label that starts with "Jun", then one separator character,
                // then four year characters, substring(0,3) gives "Jun" and substring(4,8) gives
                // the year, so buildPeriod stores year + "06". A label shorter than eight
                // characters makes substring throw StringIndexOutOfBoundsException.
                String currentMonth = periods[newVal].substring(0, 3);
                String currentYear = periods[newVal].substring(4,8);
                buildPeriod(currentYear,currentMonth);

            }
        });



    }

    /**
     * Shows a blocking progress dialog, makes sure period is set and then checks connectivity
     * before building the request. When offline, the dialog is dismissed and an error dialog is
     * shown without contacting the server. When online, a GET carrying the stored portal ID and
     * the period is queued. The JSON reply is copied key by key into the panel's TextViews, and a
     * missing key or a network error dismisses the dialog and shows the same failure message.
     */
    private void fetchPayslip()
    {
        progressDialog = new ProgressDialog(this,R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        progressDialog.setTitle("Please wait........");
        progressDialog.show();
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // This fallback must run before the URL is built further down; otherwise pressing the
        // button without ever scrolling the wheel would send an empty PPeriod.
        if (period.isEmpty())
        {
            String currentMonth = periods[0].substring(0, 3);
            String currentYear = periods[0].substring(4,8);
            buildPeriod(currentYear,currentMonth);
        }
        // Counts as connected when the mobile network reports CONNECTED (null-checked first, since
        // getNetworkInfo returns null for a type the device does not support) or the Wi-Fi network
        // does; any other state takes the offline branch.
        boolean isConnected = (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
        if (isConnected == false)
        {
            progressDialog.dismiss();
            MessageDialog.showMessageDialog(this,"Check your internet connection and try again!", R.drawable.no_internet_icon);
        }
        else
        {
            // The portal ID comes from the private preferences file "PREFS" under
            // "portalIDString"; when that key is absent an empty string goes into the query. The
            // period is appended exactly as buildPeriod left it.
            SharedPreferences prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            String portalId = prefs.getString("portalIDString", "");
            url = "https://portal.northwind.example:7866/IOSPortalServices.svc/LabourPaySlip?PortalID=" +
                    portalId + "&PPeriod="+period;

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, url, (String) null,
                    new Response.Listener<JSONObject>()
            {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        System.out.println(response);

                        // The views are looked up again on every reply because they are not cached
                        // in fields. From s14 on, the local names do not follow the view ids; for
                        // example, s14 is bound to R.id.s18 and s60 to R.id.s63. Match by id, not
                        // by variable name, when changing a mapping.
                        TextView s0 = (TextView)findViewById(R.id.s0);
                        TextView s1 = (TextView)findViewById(R.id.s1);
                        TextView s2 = (TextView)findViewById(R.id.s2);
                        TextView s3 = (TextView)findViewById(R.id.s3);
                        TextView s4 = (TextView)findViewById(R.id.s4);
                        TextView s6 = (TextView)findViewById(R.id.s6);
                        TextView s7 = (TextView)findViewById(R.id.s7);
                        TextView s8 = (TextView)findViewById(R.id.s8);
                        TextView s9 = (TextView)findViewById(R.id.s9);

                        TextView s14 = (TextView)findViewById(R.id.s18);
                        TextView s15 = (TextView)findViewById(R.id.s19);
                        TextView s16 = (TextView)findViewById(R.id.s20);
                        TextView s17 = (TextView)findViewById(R.id.s21);
                        TextView s18 = (TextView)findViewById(R.id.s22);
                        TextView s19 = (TextView)findViewById(R.id.s23);
                        TextView s20 = (TextView)findViewById(R.id.s24);
                        TextView s21 = (TextView)findViewById(R.id.s25);
                        TextView s22 = (TextView)findViewById(R.id.s26);
                        TextView s23 = (TextView)findViewById(R.id.s27);
                        TextView s24 = (TextView)findViewById(R.id.s28);
                        TextView s25 = (TextView)findViewById(R.id.s29);
                        TextView s26 = (TextView)findViewById(R.id.s30);
                        TextView s27 = (TextView)findViewById(R.id.s31);



                        TextView s31 = (TextView)findViewById(R.id.s32);
                        TextView s32 = (TextView)findViewById(R.id.s33);
                        TextView s33 = (TextView)findViewById(R.id.s34);
                        TextView s34 = (TextView)findViewById(R.id.s35);
                        TextView s35 = (TextView)findViewById(R.id.s36);
                        TextView s36 = (TextView)findViewById(R.id.s37);
                        TextView s37 = (TextView)findViewById(R.id.s38);
                        TextView s38 = (TextView)findViewById(R.id.s39);
                        TextView s39 = (TextView)findViewById(R.id.s40);
                        TextView s47 = (TextView)findViewById(R.id.s47);
                        TextView s48 = (TextView)findViewById(R.id.s48);
                        TextView s49 = (TextView)findViewById(R.id.s49);
                        TextView s50 = (TextView)findViewById(R.id.s50);
                        TextView s51 = (TextView)findViewById(R.id.s51);
                        TextView s52 = (TextView)findViewById(R.id.s52);
                        TextView s53 = (TextView)findViewById(R.id.s53);
                        TextView s54 = (TextView)findViewById(R.id.s54);
                        TextView s55 = (TextView)findViewById(R.id.s55);
                        TextView s56 = (TextView)findViewById(R.id.s56);
                        TextView s57 = (TextView)findViewById(R.id.s57);
                        TextView s58 = (TextView)findViewById(R.id.s58);
                        TextView s59 = (TextView)findViewById(R.id.s59);
                        TextView s60 = (TextView)findViewById(R.id.s63);
                        TextView s61 = (TextView)findViewById(R.id.s64);
                        TextView s63 = (TextView)findViewById(R.id.s66);
                        TextView s64 = (TextView)findViewById(R.id.s67);
                        TextView s66 = (TextView)findViewById(R.id.s73);
                        TextView s67 = (TextView)findViewById(R.id.s74);
                        TextView s68 = (TextView)findViewById(R.id.s75);
                        TextView s69 = (TextView)findViewById(R.id.s76);
                        TextView s70 = (TextView)findViewById(R.id.sm1);
                        TextView s71 = (TextView)findViewById(R.id.sm2);
                        TextView s72 = (TextView)findViewById(R.id.sm3);
                        TextView s73 = (TextView)findViewById(R.id.sm4);
                        TextView s74 = (TextView)findViewById(R.id.sm5);
                        TextView s75 = (TextView)findViewById(R.id.sm6);
                        TextView s76 = (TextView)findViewById(R.id.sm7);
                        TextView s77 = (TextView)findViewById(R.id.sm8);
                        TextView s78 = (TextView)findViewById(R.id.sm9);
                        TextView s79 = (TextView)findViewById(R.id.sm10);
                        TextView s80 = (TextView)findViewById(R.id.sm11);
                        TextView s81 = (TextView)findViewById(R.id.sm12);
                        TextView s82 = (TextView)findViewById(R.id.sm13);
                        TextView s83 = (TextView)findViewById(R.id.sm14);
                        TextView s84 = (TextView)findViewById(R.id.sm15);
                        TextView s85 = (TextView)findViewById(R.id.sm16);
                        TextView s86 = (TextView)findViewById(R.id.sm17);
                        TextView s87 = (TextView)findViewById(R.id.sm18);
                        TextView s88 = (TextView)findViewById(R.id.sm19);
                        TextView s89 = (TextView)findViewById(R.id.sm20);
                        TextView s90 = (TextView)findViewById(R.id.sm21);
                        TextView s91 = (TextView)findViewById(R.id.sm22);
                        TextView s92 = (TextView)findViewById(R.id.sm23);
                        
                        // Each getString throws JSONException when its key is absent, which jumps
                        // straight to the catch below. Views set before the missing key keep their
                        // new text, and the rest keep whatever an earlier reply put there.
                        s0.setText(response.getString("Period"));
                        s1.setText(response.getString("StaffNo"));
                        s2.setText(response.getString("Designation"));
                        s3.setText(response.getString("DateOfJoin"));
                        s4.setText(response.getString("Camp"));
                        s6.setText(response.getString("JobCode"));
                        s7.setText(response.getString("QID"));
                        s8.setText(response.getString("I_100"));
                        s9.setText(response.getString("I_101"));

                       
                        // Variables s70 to s92 are bound to the sm1 to sm23 views in order and
                        // receive the second-column earning values, ending with the "Earning"
                        // total.
                        s70.setText(response.getString("I_400"));
                        s71.setText(response.getString("I_440"));
                        s72.setText(response.getString("I_441"));
                        s73.setText(response.getString("I_442"));
                        s74.setText(response.getString("I_444"));
                        s75.setText(response.getString("I_401"));
                        s76.setText(response.getString("I_445"));
                        s77.setText(response.getString("I_429"));
                        s78.setText(response.getString("I_406"));
                        s79.setText(response.getString("I_901"));
                        s80.setText(response.getString("I_410"));
                        s81.setText(response.getString("I_446"));
                        s82.setText(response.getString("I_904"));
                        s83.setText(response.getString("I_464"));
                        s84.setText(response.getString("I_466"));
                        s85.setText(response.getString("I_467"));
                        s86.setText(response.getString("I_468"));
                        s87.setText(response.getString("I_469"));
                        s88.setText(response.getString("I_421"));
                        s89.setText(response.getString("I_426"));
                        s90.setText(response.getString("I_750"));
                        s91.setText(response.getString("I_745"));
                        s92.setText(response.getString("Earning"));
                        

                        // Variables s47 to s61 fill the deduction views and then the "Deduction"
                        // and "NetPay" totals, s60 and s61 being views s63 and s64.
                        s47.setText(response.getString("I_500"));
                        s48.setText(response.getString("I_505"));
                        s49.setText(response.getString("I_506"));
                        s50.setText(response.getString("I_507"));
                        s51.setText(response.getString("I_508"));
                        s52.setText(response.getString("I_509"));
                        s53.setText(response.getString("I_510"));
                        s54.setText(response.getString("I_501"));
                        s55.setText(response.getString("I_502"));
                        s56.setText(response.getString("I_504"));
                        s57.setText(response.getString("I_511"));
                        s58.setText(response.getString("I_512"));
                        s59.setText(response.getString("I_225"));
                        s60.setText(response.getString("Deduction"));
                        s61.setText(response.getString("NetPay"));

                        s63.setText(response.getString("DYW"));
                        s64.setText(response.getString("PLD"));

                        s66.setText(response.getString("Acc_Name"));
                        s67.setText(response.getString("Acc_Number"));
                        s68.setText(response.getString("Bank_Name"));
                        s69.setText(response.getString("Branch"));

                        // An empty I_354 is shown as "0.00" in view s18, while view s26 (variable
                        // s22) below receives the raw I_354 string, so the two views can differ
                        // for the same reply.
                        if (response.getString("I_354").isEmpty())
                        {
                            s14.setText("0.00");
                        }
                            else{
                            s14.setText(response.getString("I_354"));
                        }
                        s15.setText(response.getString("I_204"));
                        s16.setText(response.getString("I_205"));
                        s17.setText(response.getString("I_206"));
                        s18.setText(response.getString("I_208"));

                        s19.setText(response.getString("I_202"));
                        s20.setText(response.getString("I_220"));
                        s21.setText(response.getString("I_222"));

                        s22.setText(response.getString("I_354"));
                        // Views s27 to s30 and s40 (variables s23 to s26 and s39) are cleared on
                        // every reply instead of being filled from the response.
                        s23.setText("");
                        s24.setText("");
                        s25.setText("");
                        s26.setText("");
                        s27.setText(response.getString("I_300"));

                        




                        s31.setText(response.getString("I_302"));
                        s32.setText(response.getString("I_303"));
                        s33.setText(response.getString("I_304"));
                        s34.setText(response.getString("I_305"));
                        s35.setText(response.getString("LeavePay"));
                        s36.setText(response.getString("I_243"));
                        s37.setText(response.getString("FS_LeavePay"));
                        s38.setText(response.getString("FS_Gratuity"));
                        s39.setText("");





                       // Dismissing only after every view has been set keeps the screen blocked
                       // until the whole reply has been applied.
                       progressDialog.dismiss();
                    }
                    catch (JSONException e)
                    {
                        progressDialog.dismiss();
                        MessageDialog.showMessageDialog(GCCEmployeePayslip.this,"Unable to get payslip. Try again after some time!", R.drawable.wrong_icon);
                        e.printStackTrace();
                    }
                }
            },

                    new Response.ErrorListener()
                    {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    progressDialog.dismiss();
                    MessageDialog.showMessageDialog(GCCEmployeePayslip.this,"Unable to get payslip. Try again after some time!", R.drawable.wrong_icon);
                    System.out.print("error occured");
                }
            }

            );

            // Timeout of 20000*60 = 1,200,000 ms, which is twenty minutes, with 0 retries: a slow
            // server is waited on for up to twenty minutes and the request is never resent, so the
            // backoff multiplier never comes into play.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000*60,0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Volley delivers onResponse and onErrorResponse on the main thread, which is why both
            // listeners can touch views and the dialog directly.
            VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
        }

    }

    /**
     * Runs the same period fallback and connectivity check as fetchPayslip, but shows a Toast
     * instead of a dialog when offline. When online it posts notification 1 with a progress bar
     * and requests the same payslip JSON. On success it lays the values out as an A4 PDF named
     * after the reply's Period and saves it in the ePayslip folder under Login.appDirectory. It
     * then turns the notification into a tap-to-open link. Each caught failure goes through
     * downloadFailed.
     */
    private void downloadPayslip()
    {
        progressDialog = new ProgressDialog(this,R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        progressDialog.setTitle("Please wait........");
        progressDialog.show();
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (period.isEmpty())
        {
            String currentMonth = periods[0].substring(0, 3);
            String currentYear = periods[0].substring(4,8);
            buildPeriod(currentYear,currentMonth);
        }
        boolean isConnected = (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
        if (isConnected == false)
        {
            progressDialog.dismiss();
            Toast.makeText(this, "Check your internet connection and try again!", Toast.LENGTH_SHORT).show();

        }
        else
        {

            // Until the PDF exists, tapping the notification fires this generic content-picker
            // intent; on success it is replaced by a view intent for the saved file.
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
            final NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            final NotificationCompat.Builder mBuilder = new    NotificationCompat.Builder(this);
            mBuilder.setContentTitle("ePayslip");
            mBuilder.setContentText("Download in progress");
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            mBuilder.setContentIntent(pIntent);
            mBuilder.setProgress(100, 0, false);
            // Notification id 1 is reused by every later update and by downloadFailed, so each
            // call replaces this one entry instead of stacking new ones; the bar moves through 0,
            // 30 and 80 and is then removed.
            mNotifyManager.notify(1, mBuilder.build());


            SharedPreferences prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            String portalId = prefs.getString("portalIDString", "");
            url = "https://portal.northwind.example:7866/IOSPortalServices.svc/LabourPaySlip?PortalID=" +
                    portalId + "&PPeriod="+period;

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, url, (String) null,
                    new Response.Listener<JSONObject>()
                    {

                        @Override
                        public void onResponse(JSONObject response)
                        {
                            try
                            {
                                System.out.println(response);

                                // A4 page with left and right margins of 0, top margin 30 and
                                // bottom margin 15 points (2*15 and 2*7.5); the negative zeros are
                                // plain 0.
                                Document document = new Document(PageSize.A4,
                                        -0, -0,
                                        2*15,
                                        (float) (2*7.5));

                                // The file name is the reply's Period plus ".pdf", so downloading
                                // the same period again overwrites the earlier file. The ePayslip
                                // folder must already exist, because FileOutputStream does not
                                // create parent directories; it throws FileNotFoundException
                                // instead, which is reported as a failed download.
                                File pdfFile = resolvePayslipFile(new File(Login.appDirectory.getPath() + "/ePayslip"),
                                        response.getString("Period") + ".pdf");

                                // The writer must be attached before document.open(); the tables
                                // below are only built in memory and reach the file through
                                // document.add after open.
                                PdfWriter.getInstance(document, new FileOutputStream(pdfFile));


                                float[] columnWidthsPeriod = new float[]{5};
                                // A width array with one value makes a single full-width column,
                                // so each addCell starts a new row: row 0 holds the heading text
                                // and row 1 the period, and only row 0 is painted gray by the loop
                                // below.
                                PdfPTable table0 = new PdfPTable(columnWidthsPeriod);
                                table0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                                table0.addCell(new Phrase("NORTHWIND BUILDERS LLC",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 11)));
                                table0.addCell(new Phrase(response.getString("Period"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 9)));

                                PdfPCell[] cells0 = table0.getRow(0).getCells();
                                for (int i=0;i<cells0.length;i++) {
                                    cells0[i].setBackgroundColor(BaseColor.GRAY);
                                }


                                float [] columnWidths1 = new float[]{20, 49,1, 26, 20};
                                // Five columns in relative widths 20:49:1:26:20. The narrow third
                                // column is a spacer filled with an empty cell, so every group of
                                // five addCell calls forms one row of two label/value pairs, and
                                // the three groups below give three rows.
                                PdfPTable table1 = new PdfPTable(columnWidths1);

                                table1.addCell(new Phrase("Employee Name",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table1.addCell(new Phrase(response.getString("StaffNo"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table1.addCell("");
                                table1.addCell(new Phrase("Date Joining",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table1.addCell(new Phrase(response.getString("DateOfJoin"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table1.addCell(new Phrase("Job Title",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table1.addCell(new Phrase(response.getString("Designation"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table1.addCell("");
                                table1.addCell(new Phrase("Qatar ID",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table1.addCell(new Phrase(response.getString("QID"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table1.addCell(new Phrase("Residence Location",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table1.addCell(new Phrase(response.getString("Camp"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table1.addCell("");
                                table1.addCell(new Phrase("Site Location",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table1.addCell(new Phrase(response.getString("JobCode"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                //HEADER ROW Table
                                float [] columnWidths2 = new float[]{49, 20,1, 26, 20};
                                // Same five-column pattern as table1 but with widths
                                // 49:20:1:26:20; its first row is the shaded heading and its
                                // second row carries I_100 and I_101.
                                PdfPTable table2 = new PdfPTable(columnWidths2);
                                table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

                                table2.addCell(new Phrase("Earnings",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 9)));
                                table2.addCell(new Phrase("QAR",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 9)));
                                table2.addCell("");
                                table2.addCell(new Phrase("Earnings",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 9)));
                                table2.addCell(new Phrase("QAR",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 9)));

                                // getRow(0) returns the heading cells because that row is already
                                // complete with five cells; the shading is set on those cell
                                // objects, so it still applies when the table is written later.
                                PdfPCell[] cells = table2.getRow(0).getCells();
                                for (int i=0;i<cells.length;i++)
                                {
                                    cells[i].setBackgroundColor(BaseColor.LIGHT_GRAY);
                                }

                                // INTERMEDIATE ROWS
                                table2.addCell(new Phrase("Basic Salary",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table2.addCell(new Phrase(response.getString("I_100"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table2.addCell("");
                                table2.addCell(new Phrase("Fixed Pay",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table2.addCell(new Phrase(response.getString("I_101"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));


                                float [] columnWidths3p = new float[]{5};
                                PdfPTable table3p = new PdfPTable(columnWidths3p);
                                table3p.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                                // A single-column table holding one line of text, placed between
                                // the earlier tables and the earnings/deductions section.
                                table3p.addCell(new Phrase("The following is the detail of salary transferred to your bank",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));


                                // HEADER Earnings/Deductions
                                float [] columnWidths4 = new float[]{60,1,40};
                                // Widths 60:1:40 keep the EARNINGS and DEDUCTIONS headings roughly
                                // over the two halves of table5, whose 50+15+25 and 35+25 split
                                // the same way around a width-1 spacer (90/151 against 60/101,
                                // both about 0.59).
                                PdfPTable table4 = new PdfPTable(columnWidths4);
                                table4.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

                                table4.addCell(new Phrase("EARNINGS",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 9)));
                                table4.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 9)));
                                table4.addCell(new Phrase("DEDUCTIONS",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 9)));


                                PdfPCell[] cells1 = table4.getRow(0).getCells();
                                for (int i=0;i<cells1.length;i++)
                                {
                                    cells1[i].setBackgroundColor(BaseColor.LIGHT_GRAY);
                                }

                                // Progress is reported in fixed steps rather than measured: 30
                                // once the headers are built and 80 once the main table is.
                                mBuilder.setProgress(100, 30, false);
                                mNotifyManager.notify(1, mBuilder.build());


                                float [] columnWidths5 = new float[]{50,15,25,1,35,25};
                                // Six columns with widths 50:15:25:1:35:25: label, first value,
                                // second value, spacer, deduction label and deduction value. Every
                                // row below adds exactly six cells, giving 25 complete rows
                                // (indices 0 to 24). Adding or removing a single cell shifts every
                                // later row and moves the index-based shading further down.
                                PdfPTable table5 = new PdfPTable(columnWidths5);
                                table5.addCell(new Phrase("Basic",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_354"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_400"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("Advance",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_500"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));



                                table5.addCell(new Phrase("Normal OT",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_204"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_440"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("Food",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_505"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Incentive P",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_205"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_441"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("Shop",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_506"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));


                                table5.addCell(new Phrase("Holiday/Friday OT",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_206"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_442"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("Canteen",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_507"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Incentive Q",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_208"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_444"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("Passport",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_508"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Fixed Pay",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_202"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_401"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("Penalties",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_509"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Site Incentive Hr's",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_220"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_445"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("New Man Advance",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_510"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Travel Allowance",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_222"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_429"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("Airfare",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_501"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Food Allowance",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_354"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_406"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("Deposit",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_502"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));


                                table5.addCell(new Phrase("Trade Allowance",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                // From this row on, the first value column is a blank phrase and
                                // only the second value column is filled from the reply.
                                table5.addCell(new Phrase(" ",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_901"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("Others",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_504"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Other Allowance / Fixed Pay",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_410"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("Telephone",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_511"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));


                                table5.addCell(new Phrase("Misc. Earnings",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_446"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("PPD INSURANCE",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_512"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Medical Reimb/Payroll Addition",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_904"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("Payroll Deduction",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_225"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Next Month  Basic HRs",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                // Rows from here through "Final Settlement - Gratuity Days" have
                                // no deduction counterpart, so each ends with two empty phrases to
                                // stay at six cells.
                                table5.addCell(new Phrase(response.getString("I_300"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_464"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Next Month Normal OT",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_302"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_466"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Next Month Inc P",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_303"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_467"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell("");
                                table5.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Next Month Fri/Hol  OT",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_304"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_468"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell("");
                                table5.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Next Month Inc Q",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_305"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_469"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell("");
                                table5.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Leave Pay",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("LeavePay"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_421"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Notice Pay (Addn/Dedn)",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_243"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_426"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Final Settlement - Leave Days",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("FS_LeavePay"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_750"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("",FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Final Settlement - Gratuity Days",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("FS_Gratuity"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("I_745"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("",FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                // The Total Earnings / Total Deductions row is index 22, and the
                                // Net Pay pair is placed in columns 4 and 5 of the last row, index
                                // 24; the shading below relies on both positions.
                                table5.addCell(new Phrase("Total Earnings",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("Earning"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("Total Deductions",FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("Deduction"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Days Paid",FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("DYW"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("",FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                table5.addCell(new Phrase("Sick / Injury Days Paid",FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase("",FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("PLD"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell("");
                                table5.addCell(new Phrase("Net Pay",FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table5.addCell(new Phrase(response.getString("NetPay"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));


                                mBuilder.setProgress(100, 80, false);
                                mNotifyManager.notify(1, mBuilder.build());

                                // highlight the totals row and the net pay cells
                                PdfPCell[] cells2 = table5.getRow(table5.getLastCompletedRowIndex() - 2).getCells();
                                // Worked index: 25 complete rows make getLastCompletedRowIndex()
                                // return 24, so 24 - 2 = 22 selects the totals row and skips the
                                // Days Paid row at 23.
                                for (int i=0;i<cells2.length;i++)
                                {
                                    cells2[i].setBackgroundColor(BaseColor.LIGHT_GRAY);
                                }

                                PdfPCell[] cells3 = table5.getRow(table5.getLastCompletedRowIndex()).getCells();
                                for (int i=0;i<cells3.length;i++)
                                {
                                    // In the last row only cells 4 and 5, the "Net Pay" label and
                                    // its value, are shaded; cells 0 to 3, which hold the
                                    // sick-days figure, stay unshaded.
                                    if (i != 4 && i != 5) {
                                        continue;
                                    }
                                    cells3[i].setBackgroundColor(BaseColor.LIGHT_GRAY);
                                }




                                float [] columnWidths6 = new float[]{5};
                                // A one-cell heading table, shaded gray, followed by table7, whose
                                // 40:80 columns give four label/value rows for the account name,
                                // account number, bank name and branch.
                                PdfPTable table6 = new PdfPTable(columnWidths6);
                                table6.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                                table6.addCell(new Phrase("Bank Details",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 9)));

                                PdfPCell[] cells4 = table6.getRow(0).getCells();
                                for (int i=0;i<cells4.length;i++) {
                                    cells4[i].setBackgroundColor(BaseColor.LIGHT_GRAY);
                                }

                                float [] columnWidths7 = new float[]{40, 80};
                                PdfPTable table7 = new PdfPTable(columnWidths7);

                                table7.addCell(new Phrase("Account Name",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table7.addCell(new Phrase(response.getString("Acc_Name"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table7.addCell(new Phrase("Account Number",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table7.addCell(new Phrase(response.getString("Acc_Number"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table7.addCell(new Phrase("Bank Name",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table7.addCell(new Phrase(response.getString("Bank_Name"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table7.addCell(new Phrase("Branch",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));
                                table7.addCell(new Phrase(response.getString("Branch"),
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));


                                float [] columnWidths8 = new float[]{5};
                                PdfPTable table8 = new PdfPTable(columnWidths8);
                                // A one-column footer containing a single note cell, added last.
                                table8.addCell(new Phrase("Please mention your staff number on all the returns you submit to HR and Accounts Department. This is a computer generated advice; it does not require any signature from the company or acknowledgement from the employee.",
                                        FontFactory.getFont(FontFactory.defaultEncoding, 8)));

                                // The tables are appended in page order only after open. A
                                // getString that throws earlier means this point is never reached,
                                // and add can throw DocumentException, which is handled below as a
                                // failed download.
                                document.open();
                                document.add(table0);
                                document.add(table1);
                                document.add(table2);
                                document.add(table3p);
                                document.add(table4);
                                document.add(table5);
                                document.add(table6);
                                document.add(table7);
                                document.add(table8);
                                // close() finishes the PDF and, by iText's default, closes the
                                // FileOutputStream given to the writer, so the file is complete
                                // before the viewer intent below points at it.
                                document.close();

                                progressDialog.dismiss();

                                // The extension is everything after the first dot in the name; for
                                // example, "X.pdf" gives "pdf", which MimeTypeMap turns into the
                                // MIME type attached to the viewer intent.
                                String ext=pdfFile.getName().substring(pdfFile.getName().indexOf(".")+1);
                                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

                                Intent fileopen = new Intent(Intent.ACTION_VIEW,Uri.fromFile(pdfFile));

                                // setDataAndType sets the Uri again together with the type,
                                // because calling setType on its own would clear the data set by
                                // the constructor.
                                fileopen.setDataAndType(Uri.fromFile(pdfFile),type);
                                // These flags start the viewer in a new task and reuse a matching
                                // activity already at the top instead of stacking another copy.
                                fileopen.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                                        fileopen, 0);


                                // setProgress(0, 0, false) removes the bar, and the tap action now
                                // opens the saved PDF instead of the content picker.
                                mBuilder.setContentText("Download complete");
                                mBuilder.setProgress(0, 0, false);
                                mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                                mBuilder.setContentIntent(contentIntent);
                                mNotifyManager.notify(1, mBuilder.build());
                                Toast.makeText(GCCEmployeePayslip.this,
                                        "Payslip Download completed and saved in NorthwindBuilders/ePayslip folder", Toast.LENGTH_LONG).show();
                            }
                            catch (FileNotFoundException e)
                            {
                                // FileNotFoundException covers both a path rejected by
                                // resolvePayslipFile and a folder that cannot be opened for
                                // writing; the dialog is dismissed before the notification is
                                // updated.
                                progressDialog.dismiss();
                                downloadFailed(mNotifyManager, mBuilder);
                                e.printStackTrace();
                            }
                            catch (DocumentException e)
                            {
                                // Raised by document.add while appending tables.
                                progressDialog.dismiss();
                                downloadFailed(mNotifyManager, mBuilder);
                                e.printStackTrace();
                            }
                            catch (JSONException e)
                            {
                                // Raised by any getString whose key is missing from the reply;
                                // nothing reaches document.add in that case.
                                progressDialog.dismiss();
                                downloadFailed(mNotifyManager, mBuilder);
                                e.printStackTrace();
                            }
                        }
                    },

                    new Response.ErrorListener()
                    {

                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // Covers network and server errors, including the twenty-minute
                            // timeout set below.
                            progressDialog.dismiss();
                            downloadFailed(mNotifyManager, mBuilder);
                            System.out.print("error occured");
                        }
                    }

            );

            // The same twenty-minute timeout with no retries, so the notification can stay at
            // "Download in progress" for that long before downloadFailed replaces it.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000*60,0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
        }

    }

    // ends the download notification and tells the user when no payslip could be saved
    private void downloadFailed(NotificationManager notifyManager, NotificationCompat.Builder builder)
    {
        // Uses the same notification id 1, so this overwrites the in-progress entry: the text
        // changes, the bar is cleared and the done icon marks the end, while the content intent
        // from the start, the generic picker, is kept.
        builder.setContentText("Download failed");
        builder.setProgress(0, 0, false);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        notifyManager.notify(1, builder.build());
        Toast.makeText(this, "Payslip Download failed. Try again after some time!", Toast.LENGTH_LONG).show();
    }

    /**
     * Sets up the toolbar with an up button and relaxes the file URI check. It then calls
     * setupViews before setupPeriodPicker; both finish before any button click can arrive, since
     * the listeners read the wheel and the periods array.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gccemployee_payslip);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // lets file:// URIs be handed to the PDF viewer on API 24+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try{
                // The method is looked up by name through reflection because it is not part of the
                // public StrictMode API and is invoked as a static method on null. If the lookup
                // or call fails, the exception is only printed and onCreate carries on.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        setupViews();
        setupPeriodPicker();
    }

    /**
     * Reacts to any request code. When the first result is PERMISSION_GRANTED it runs the download
     * that the button click had deferred. A denial, or an empty result array from an interrupted
     * prompt, does nothing, so the user has to press the button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            downloadPayslip();
        }
    }
}
