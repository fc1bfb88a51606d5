/*
 * Shows and edits an employee profile and photo held by a remote service, for the id stored under
 * empID. onCreate reads that id, then initViews binds the views and calls fetchProfile, whose GET
 * response fills the fields and starts an ImageLoadTask for the photo. The update button validates
 * the email and phone fields, POSTs them and then refetches; the cancel button only refetches.
 * Tapping the photo requests storage read permission or opens the gallery, and onActivityResult
 * scales, rotates and Base64-encodes the chosen image before uploadImage POSTs it. Each of the
 * three Volley requests first checks for a connected mobile or Wi-Fi network.
 */
package com.torrirex.GCC;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends AppCompatActivity {

    /**
     * One code serves both the storage permission request and the gallery pick; onActivityResult
     * does not check it.
     */
    private final int requestCode = 1;
    private TextView employeeNoView;
    private TextView employeeNameView;
    private TextView dobView;
    private TextView dojView;
    private EditText emailField;
    private TextView designationView;
    private Button cancelButton, updateButton;
    private ImageButton photoButton;
    private EditText contactField;
    private EditText mobileField;
    String profileUrl;
    /**
     * Loaded from the "PREFS" empID preference in onCreate, before initViews first uses it; an
     * empty string is used when none is stored.
     */
    String employeeId;
    ProgressDialog progressDialog;
    /**
     * Kept after the upload starts so the success callback can show it; each new pick overwrites
     * it.
     */
    private Bitmap selectedBitmap;
    private String fileName;
    private String encodedImage;


    /***
     * @param context Pass a context
     * @param imageUri Pass image URI to find its orientation/rotation
     * @return orientation value, or 0 if it cannot be read
     */
    public static int getImageOrientation(Context context, Uri imageUri) {
        // Asks the media provider for only the orientation column of the image.
        Cursor cursor = context.getContentResolver().query(
                imageUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                null, null, null);

        // Anything other than exactly one row, including a null cursor from a provider that cannot
        // answer, is treated as no rotation.
        if (cursor == null || cursor.getCount() != 1) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }

        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }


    /***
     * @param context Context
     * @param imageUri Image's Uri
     * @param maxWidth Maximum width and height at which the image needs to be scaled.
     * @return Bitmap
     * @throws IOException if the image stream cannot be opened or closed
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri imageUri, int maxWidth) throws IOException {
        InputStream inputStream;

        // The first pass decodes only the header: inJustDecodeBounds fills outWidth and outHeight
        // without allocating pixels, so a huge photo costs no bitmap memory here.
        inputStream = context.getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, boundsOptions);
        inputStream.close();
        // The stored pixels are not yet rotated, so the bound is compared against the size after
        // rotation: a 4000x3000 image with orientation 90 counts as 3000 wide and 4000 tall.
        int orientation = getImageOrientation(context, imageUri);
        // If the image is rotated by 90 or 270 degrees, swap width and height
        int rotatedWidth, rotatedHeight;
        if (orientation == 90 || orientation == 270) {
            Log.d("ImageUtil", "Will be rotated");
            rotatedWidth = boundsOptions.outHeight;
            rotatedHeight = boundsOptions.outWidth;
        } else {
            rotatedWidth = boundsOptions.outWidth;
            rotatedHeight = boundsOptions.outHeight;
        }

        // The bounds pass consumed the first stream, so a fresh one is opened for the real decode.
        inputStream = context.getContentResolver().openInputStream(imageUri);
        Bitmap resizedBitmap;

        Log.d("ImageUtil", String.format("rotatedWidth=%s, rotatedHeight=%s, maxWidth=%s", rotatedWidth, rotatedHeight, maxWidth));

        // maxWidth bounds both sides; for example, a 120x150 image with maxWidth 150 is decoded
        // unchanged.
        if ((rotatedWidth <= maxWidth) && (rotatedHeight <= maxWidth)) {
            // Resizing not needed, decode the original image
            Log.d("ImageUtil", String.format("No need for Shrinking. maxRatio=%s", 1));
            resizedBitmap = BitmapFactory.decodeStream(inputStream);
            Log.d("ImageUtil", String.format("Decoded bitmap successful"));
        } else {
            // Resizing needed
            float maxRatio = Math.max(rotatedWidth / (float) maxWidth, rotatedHeight / (float) maxWidth);
            Log.d("ImageUtil", String.format("Shrinking. maxRatio=%s", maxRatio));
            BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
            // The ratio is truncated to an integer: 3000x4000 against 150 gives ratios 20 and
            // about 26.7, so inSampleSize is 26, while a ratio of 1.5 (225 against 150) becomes 1
            // and decodes at full size.
            resizeOptions.inSampleSize = (int) maxRatio;
            resizedBitmap = BitmapFactory.decodeStream(inputStream, null, resizeOptions);
        }

        inputStream.close();


        // Rotation comes after scaling, so the matrix works on the small bitmap; an orientation of
        // 0 skips the extra copy.
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            // The copy made with the rotation matrix swaps width and height for 90 and 270, and
            // true turns on filtering while it transforms.
            resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0,
                    resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix,
                    true);
        }

        return resizedBitmap;
    }

    /**
     * Turns the bitmap into the text that uploadImage sends as imgbytes.
     */
    private String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG loss lowest, at the cost of a longer string.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        // NO_WRAP leaves out line breaks, so the whole image is one unbroken string in the JSON
        // body.
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    private void initViews() {

        employeeNoView = (TextView) findViewById(R.id.user_profile_employee_no);
        employeeNameView = (TextView) findViewById(R.id.user_profile_employee_name);
        dobView = (TextView) findViewById(R.id.user_profile_dob);
        dojView = (TextView) findViewById(R.id.user_profile_doj);
        designationView = (TextView) findViewById(R.id.user_profile_designation);
        emailField = (EditText) findViewById(R.id.user_profile_email_id);
        contactField = (EditText) findViewById(R.id.user_profile_contact_no);
        mobileField = (EditText) findViewById(R.id.user_profile_mobile_no);
        cancelButton = (Button) findViewById(R.id.user_profile_cancel_button);
        updateButton = (Button) findViewById(R.id.user_profile_update_button);
        photoButton = (ImageButton) findViewById(R.id.user_profile_image);

        // The views are bound above before the load starts, because the response callback writes
        // into them.
        fetchProfile();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClick();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUpdateClick();
            }
        });

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marshmallow+ Permission APIs
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        UserProfile.this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // This branch only requests the permission and does not open the gallery.
                    ActivityCompat.requestPermissions(UserProfile.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
                } else {
                    // Below API level M, permissions are granted at install, so the gallery opens
                    // right away.
                    pickImage();
                }
            }
        });

    }

    /**
     * ACTION_PICK on the external images collection returns the chosen image's content URI to
     * onActivityResult.
     */
    private void pickImage() {
        // Create intent to pick an image from the gallery
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Start the Intent
        startActivityForResult(galleryIntent, requestCode);
    }

    /**
     * Cancel reloads from the server rather than restoring a local copy, so unsaved edits are
     * replaced by the server's values.
     */
    private void onCancelClick() {

        fetchProfile();

    }

    private void onUpdateClick() {

        updateProfile();

    }

    /**
     * Uses the provider's display name for content URIs and otherwise falls back to the last path
     * segment, so a path ending in /pics/a.jpg yields a.jpg.
     */
    public String getFileName(Uri uri)
    {
        String result = null;
        if( uri.getScheme().equals("content") )
        {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try
            {
                // moveToFirst returns false on an empty result, which leaves result null for the
                // fallback below.
                if( cursor != null && cursor.moveToFirst() )
                {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally
            {
                // The finally block closes the cursor even when reading the column throws.
                if( cursor != null )
                {
                    cursor.close();
                }
            }
        }
        if( result == null )
        {
            result = uri.getPath();
            // A path with no slash is returned whole.
            int cut = result.lastIndexOf('/');
            if( cut != -1 )
            {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    public void uploadImage(String fileName, String imageData, String StaffNo) {

        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Continues if either mobile or Wi-Fi is connected; only when neither is connected does it
        // show the dialog and stop.
        if ((mobileInfo == null || mobileInfo.getState() != NetworkInfo.State.CONNECTED) && wifiInfo.getState() != NetworkInfo.State.CONNECTED) {

            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
            return;
        }

        SharedPreferences settings = this.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        StaffNo = settings.getString("empID", "");
        // The body carries the Base64 image, the file name and the staff number; a failed put is
        // only logged, and whatever was already added is still sent.
        JSONObject params = new JSONObject();
        try {
            params.put("imgbytes", imageData);
            params.put("Filename", fileName);
            params.put("StaffNo", StaffNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String apiUrl = "https://portal.example:7866/IOSPortalServices.svc/ImagePost";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiUrl, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    // The service signals a successful upload with MessageStr "DMS001"; only then
                    // does the button show the newly picked bitmap, cropped to a circle.
                    if (response.getString("MessageStr").equalsIgnoreCase("DMS001")) {

                        RoundedBitmapDrawable roundedImage = RoundedBitmapDrawableFactory.create(getResources(), selectedBitmap);
                        roundedImage.setCircular(true);
                        photoButton.setImageDrawable(roundedImage);

                    } else {

                        // Any other reply shows its StatusCode text as the message.
                        MessageDialog.showMessageDialog(UserProfile.this, response.getString("StatusCode"), R.drawable.wrong_icon);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(UserProfile.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        // The tag groups this request with the others tagged "VACTIVITY", so the queue can cancel
        // them together by tag.
        jsObjRequest.setTag("VACTIVITY");

        // A timeout of 1,200,000 ms (20 minutes) with zero retries and backoff 1.0 means one long
        // attempt that is never resent.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, 1.0f));

        VolleySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    public void fetchProfile(){

        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((mobileInfo == null || mobileInfo.getState() != NetworkInfo.State.CONNECTED) && wifiInfo.getState() != NetworkInfo.State.CONNECTED) {

            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
            return;
        }
        // employeeId goes in as the ID query parameter; an empty id still sends the request.
        profileUrl = "https://portal.example:7866/IOSPortalServices.svc/EmployeeDet?ID=" + employeeId;

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, profileUrl, (String) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            System.out.println(response);

                            ImageView imageView;
                            imageView = (ImageView) findViewById(R.id.user_profile_image);
                            // The photo URL from empimg is downloaded off the main thread, and the
                            // task falls back to the default photo if the download fails.
                            new ImageLoadTask(imageView).execute(new String[]{response.getString("empimg")});

                            // Each getString throws JSONException when its key is missing, which
                            // skips every field after it.
                            employeeNoView.setText(response.getString("Empno"));
                            employeeNameView.setText(response.getString("employeename"));
                            designationView.setText(response.getString("position"));

                            dobView.setText(response.getString("dob"));
                            dojView.setText(response.getString("doj"));

                            emailField.setText(response.getString("emailid"));
                            contactField.setText(response.getString("contactno"));
                            mobileField.setText(response.getString("mobile"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                System.out.print("error occured");
                Toast.makeText(UserProfile.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        // Same long single-attempt policy as the upload, but this request has no tag.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, 1.0f));

        VolleySingleton.getInstance(this).addToRequestQueue(jsObjRequest);

    }

    public void updateProfile(){

        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((mobileInfo == null || mobileInfo.getState() != NetworkInfo.State.CONNECTED) && wifiInfo.getState() != NetworkInfo.State.CONNECTED) {

            MessageDialog.showMessageDialog(this, "Check your internet connection and try again!", R.drawable.no_internet_icon);
            return;
        }

        String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
        String message;

        // The email is checked after trimming, and the phone fields are checked only when it
        // passes.
        if (emailField.getText().toString().trim().matches(emailPattern)) {

            // Lengths of 16 characters or more are rejected; any shorter value, including an empty
            // one, passes.
            if(contactField.getText().toString().length() >= 16) {

                contactField.requestFocus();
                message = "Contact number can't empty!";

                MessageDialog.showMessageDialog(this,message, R.drawable.wrong_icon);
                return;
            }

            if(mobileField.getText().toString().length() >= 16) {

                mobileField.requestFocus();
                message = "Mobile number can't empty!";

                MessageDialog.showMessageDialog(this,message, R.drawable.wrong_icon);
                return;
            }

            // Shown only once validation passes, and dismissed in both the success and the error
            // callback.
            progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait........");
            progressDialog.show();

            // Values are sent as typed, without trimming.
            JSONObject params = new JSONObject();

            try {
                params.put("EmailID", emailField.getText().toString());
                params.put("MobileNo", mobileField.getText().toString());
                params.put("ContactNo", contactField.getText().toString());
                params.put("empno", employeeId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String apiUrl = "https://portal.example:7866/IOSPortalServices.svc/UpdateUserProfile";

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiUrl, params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            // Dismissed before parsing, so a JSON error cannot leave the spinner
                            // on screen.
                            progressDialog.dismiss();
                            try {

                                // StatusCode "1" means success; both branches show the server's
                                // MessageStr and differ only in the icon.
                                if (response.getString("StatusCode").equalsIgnoreCase("1")) {

                                    MessageDialog.showMessageDialog(UserProfile.this, response.getString("MessageStr"), R.drawable.user_success_icon);

                                } else {

                                    MessageDialog.showMessageDialog(UserProfile.this, response.getString("MessageStr"), R.drawable.wrong_icon);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The refetch runs whatever the outcome, so the fields end up showing
                            // what the server holds.
                            fetchProfile();
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error path does not refetch, so the edited values stay in the fields.
                    progressDialog.dismiss();
                    Toast.makeText(UserProfile.this, error.toString(), Toast.LENGTH_SHORT).show();
                }
            });

            jsObjRequest.setTag("VACTIVITY");

            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(1200000, 0, 1.0f));

            VolleySingleton.getInstance(this).addToRequestQueue(jsObjRequest);

        } else {
            emailField.requestFocus();
            message = "Email ID is not valid!";

            MessageDialog.showMessageDialog(this,message, R.drawable.wrong_icon);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent, as when the user backs out of the gallery, ends here and leaves the
        // stored image untouched.
        if (data == null) {
            return;
        }

        Uri imageUri = data.getData();
        // The name is read before decoding so that the upload can send it.
        fileName = getFileName(imageUri);
        try {
            // A bound of 150 on both sides keeps the Base64 payload small.
            selectedBitmap = decodeScaledBitmap(this, imageUri, 150);
            // By this point we got the photo in selectedBitmap
            encodedImage = encodeBitmap(selectedBitmap);
            // The upload starts at once; the button shows selectedBitmap only after the server
            // confirms.
            uploadImage(fileName, encodedImage, "");


        } catch (IOException e) {
            // An unreadable image is only logged, and nothing is uploaded.
            e.printStackTrace();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Any touch in the scroll view that is not a scroll event hides the soft keyboard.
        findViewById(R.id.user_profile_scroll_view).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_SCROLL) {
                    VolleySingleton.hideSoftKeyboard(UserProfile.this);
                }
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // and child views still receive taps.
                return false;
            }
        });

        // Must run before initViews, because initViews calls fetchProfile, which builds its URL
        // from employeeId.
        SharedPreferences settings = this.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        employeeId = settings.getString("empID", "");

        initViews();
    }

    /**
     * Downloads one image URL on a background thread and shows it as a circle in the given view;
     * it uses the raw AsyncTask type, so values are cast on the way in and out.
     */
    private class ImageLoadTask extends AsyncTask {

        ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Returns null when opening or reading the URL throws, and decodeStream also returns null
         * for data it cannot decode.
         */
        protected Bitmap downloadBitmap(String... url) {

            String urldisplay = url[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));

                // Fall back to the default profile photo, once
                if (!urldisplay.equals("https://portal.example/staffportal/photo/default.jpg")) {
                    // On failure, a second task loads the default photo into the profile image;
                    // the URL check above stops the default photo from retrying itself if it also
                    // fails.
                    new ImageLoadTask((ImageButton) findViewById(R.id.user_profile_image)).execute(new String[]{"https://portal.example/staffportal/photo/default.jpg"});
                }

                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void showBitmap(Bitmap bitmap) {

            RoundedBitmapDrawable roundedImage = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            roundedImage.setCircular(true);
            imageView.setImageDrawable(roundedImage);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Params arrive as Object[]; the cast holds because both calls in this class pass a
            // String[].
            return downloadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, so this is the step that touches the view.
            showBitmap((Bitmap) result);
        }
    }
}
