/*
 * Collects the first registration step: first name, last name, username, gender and an optional
 * profile photo. Once the server reports the username as free, it hands them to
 * PersonalInfoSecond. Either the continue button or the keyboard's done action on the username
 * field trims the three inputs and checks them with isValid. It then sends the username through
 * AsyncTaskApp, and the reply comes back to AsynctaskResult because this activity registers itself
 * as the callback listener. The photo flow checks the camera permission, launches the camera or a
 * gallery from openchoice, and in onActivityResult compresses the image and keeps its path in
 * showImagePath. The mobile number and isGeneral flag read from the launching intent are forwarded
 * with the collected fields.
 */
package com.info.familyplug.ui.activity.registration;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.custom_view.CircleImageView;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

public class PersonalInfoFirst extends BaseActivity {
    /**
     * Request code for camera captures; onActivityResult reads the photo through imageUri rather
     * than from the returned intent when it sees this code.
     */
    private static final int CAPTURE_IMG = 2;
    /**
     * Request code for gallery picks that return a plain content URI; the ACTION_PICK in
     * openchoice and the pre-KitKat chooser in showAddPictureAlert both use it.
     */
    public static final int GALLERY_INTENT_CALLED = 44;
    /**
     * Request code for ACTION_OPEN_DOCUMENT picks, which onActivityResult answers by taking a
     * persistable grant on the returned URI.
     */
    public static final int GALLERY_KITKAT_INTENT_CALLED = 37;
    /**
     * Static handle set in initVariable, so it points at whichever instance ran initVariable most
     * recently.
     */
    public static PersonalInfoFirst act;
    String MobileNo;
    Dialog add_dialoge;
    LinearLayout back_btn;
    Bitmap bitmap;
    TextView continuebtn;
    TextView female_btn;
    String filePath;
    EditText firstname;
    String firstname_tx;
    /**
     * MediaStore row created just before the camera starts; the camera writes into it and the
     * capture branch of onActivityResult reads it back, so it must be set before a CAPTURE_IMG
     * result arrives.
     */
    Uri imageUri;
    boolean isGeneral;
    boolean isFirst = true;
    EditText lastname;
    String lastname_tx;
    TextView male_btn;
    CircleImageView profilePhoto;
    AQuery setImage;
    TextView step2_warning_text;
    EditText username;
    String username_tx;
    /**
     * Gender code forwarded as "gender": 1 for male, which also holds when neither button is
     * tapped, and 2 for female.
     */
    int gender = 1;
    /**
     * Path of the compressed profile image; it stays empty when no photo was picked and is
     * forwarded as ImagePath either way.
     */
    String showImagePath = "";

    /**
     * Picks a BitmapFactory downsampling factor from bounds already read into options (outWidth
     * and outHeight), starting from the smaller of the two rounded side ratios. Example: a
     * 1000x100 image for a 100x100 target gives ratios 1 and 10, so it starts at 1. The cap is
     * 20000 pixels; factors 1 and 2 leave 100000 and 25000 pixels, still too many, and 3 leaves
     * 11111, so it returns 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int heightRatio;
        int widthRatio;
        int height = options.outHeight;
        int width = options.outWidth;
        // If both sides already fit, the factor starts at 1 and only the loop can raise it. For
        // 4000x3000 into 800x600 both ratios are 5, and 12,000,000 / 25 = 480,000 is under the
        // 960,000 cap, so 5 is returned unchanged.
        if (height > reqHeight || width > reqWidth) {
            heightRatio = Math.round(((float) height) / ((float) reqHeight));
            widthRatio = Math.round(((float) width) / ((float) reqWidth));
            if (heightRatio < widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }
        }
        // Keep increasing the sample size until the decoded pixel count is at most twice the requested one
        float totalReqPixelsCap = (float) ((reqWidth * reqHeight) * 2);
        while (((float) (width * height)) / ((float) (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default locale and resource configuration switch to Constants.languageToLoad before
        // setContentView, so the layout inflates with strings in that language.
        Locale locale = new Locale(Constants.languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.registration_personal_info);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initVariable();
    }

    /**
     * Binds views and listeners and reads the launch parameters; onCreate calls it after
     * setContentView, which every findViewById here depends on.
     */
    public void initVariable() {
        this.context = this;
        act = this;
        Utils.setupUI(findViewById(R.id.personal_screen_root), this.context);
        this.setImage = new AQuery(this.context);
        this.AsynctaskCallBackListner = this;
        // The launching intent must carry a Bundle under Intent.EXTRA_INTENT; without one, params
        // is null and the reads below throw.
        Bundle params = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
        this.isGeneral = params.getBoolean("isGeneral");
        this.MobileNo = params.getString("MobileNo");
        this.back_btn = (LinearLayout) findViewById(R.id.back_btn);
        this.back_btn.setOnClickListener(this);
        this.profilePhoto = (CircleImageView) findViewById(R.id.profilePhoto);
        this.profilePhoto.setOnClickListener(this);
        this.step2_warning_text = (TextView) findViewById(R.id.step2_warning_text);
        this.firstname = (EditText) findViewById(R.id.firstname);
        this.lastname = (EditText) findViewById(R.id.lastname);
        this.username = (EditText) findViewById(R.id.username);
        this.continuebtn = (TextView) findViewById(R.id.continuebtn);
        this.male_btn = (TextView) findViewById(R.id.male_btn);
        this.female_btn = (TextView) findViewById(R.id.female_btn);
        this.male_btn.setOnClickListener(this);
        this.female_btn.setOnClickListener(this);
        this.continuebtn.setOnClickListener(this);
        // Pressing done on the keyboard in the username field runs the same trim, validate and
        // request path as the continue button.
        this.username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    firstname_tx = firstname.getText().toString().trim();
                    lastname_tx = lastname.getText().toString().trim();
                    username_tx = username.getText().toString().trim();
                    if (isValid()) {
                        step2_warning_text.setTextColor(Color.parseColor("#000000"));
                        Bundle params = new Bundle();
                        params.putString("userName", username_tx);
                        // The connectivity check comes first, so an offline device gets the
                        // no-internet dialog and no request is started.
                        if (Utils.checkNetworkConnection(context)) {
                            new AsyncTaskApp(true, AsynctaskCallBackListner, context, Constants.rootURL + Constants.is_userName_registered, "is_userName_registered").execute(new Bundle[]{params});
                        } else {
                            Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the widget's own handling of it
                // still runs.
                return false;
            }
        });
    }

    /**
     * Checks first name, last name, then username, stopping at the first one that is blank after
     * trimming; that field's warning is shown in red and false is returned. Callers must fill the
     * three _tx fields first, since a null there throws.
     */
    private boolean isValid() {
        if (this.firstname_tx.equalsIgnoreCase("")) {
            this.step2_warning_text.setText(getString(R.string.firstName_warning));
            this.step2_warning_text.setTextColor(Color.parseColor("#FF0000"));
            return false;
        } else if (this.lastname_tx.equalsIgnoreCase("")) {
            this.step2_warning_text.setText(getString(R.string.lastName_warning));
            this.step2_warning_text.setTextColor(Color.parseColor("#FF0000"));
            return false;
        } else if (!this.username_tx.equalsIgnoreCase("")) {
            return true;
        } else {
            this.step2_warning_text.setText(getString(R.string.userName_warning));
            this.step2_warning_text.setTextColor(Color.parseColor("#FF0000"));
            return false;
        }
    }

    /**
     * back_btn, profilePhoto, both gender buttons and continuebtn all arrive here, because
     * initVariable registers this activity as their click listener.
     */
    public void onClick(View v) {
        Bundle params;
        switch (v.getId()) {
            case R.id.back_btn:
                finishActivity();
                return;
            case R.id.profilePhoto:
                // Without the permission the chooser is opened from onRequestPermissionsResult
                // once the user grants it.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Log.i("BaseActivity", "CAMERA permission has already been granted. Displaying camera preview.");
                    openchoice();
                    return;
                }
                requestCameraPermission();
                return;
            case R.id.male_btn:
                // Choosing a gender swaps the highlight: the chosen button gets light text on blue
                // and the other gets black text on a fully transparent background.
                this.gender = 1;
                this.male_btn.setTextColor(Color.parseColor("#e5e5e5"));
                this.female_btn.setTextColor(Color.parseColor("#000000"));
                this.male_btn.setBackgroundColor(Color.parseColor("#285AB8"));
                this.female_btn.setBackgroundColor(Color.parseColor("#00000000"));
                return;
            case R.id.female_btn:
                this.gender = 2;
                this.female_btn.setTextColor(Color.parseColor("#e5e5e5"));
                this.male_btn.setTextColor(Color.parseColor("#000000"));
                this.female_btn.setBackgroundColor(Color.parseColor("#285AB8"));
                this.male_btn.setBackgroundColor(Color.parseColor("#00000000"));
                return;
            case R.id.continuebtn:
                this.firstname_tx = this.firstname.getText().toString().trim();
                this.lastname_tx = this.lastname.getText().toString().trim();
                this.username_tx = this.username.getText().toString().trim();
                if (isValid()) {
                    // A passing check turns the warning text back to black; its message stays
                    // until a later failure replaces it.
                    this.step2_warning_text.setTextColor(Color.parseColor("#000000"));
                    params = new Bundle();
                    params.putString("userName", this.username_tx);
                    if (Utils.checkNetworkConnection(this.context)) {
                        // The action tag "is_userName_registered" is what AsynctaskResult matches
                        // to handle the reply; only the username is sent.
                        new AsyncTaskApp(true, this.AsynctaskCallBackListner, this.context, Constants.rootURL + Constants.is_userName_registered, "is_userName_registered").execute(new Bundle[]{params});
                        return;
                    } else {
                        Utils.createSimpleDialog(this.context, Constants.error, Constants.noInternet, "OK");
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0 is handled here; other codes go to the base class. Access requires
        // exactly one result, equal to PERMISSION_GRANTED.
        if (requestCode == 0) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToastS(getString(R.string.no_camera_permission));
            } else {
                openchoice();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Receives the reply of every AsyncTaskApp started with this activity as listener, but handles
     * only the username check. A status of "success" bundles every collected field for
     * PersonalInfoSecond; any other status shows the username-exists message. A reply that is not
     * JSON or has no status field lands in the catch and shows the exception's message.
     */
    public void AsynctaskResult(String response, String action) {
        Utils.write("success");
        Utils.write("url  " + action);
        Utils.write("response  " + response);
        if (action.equals("is_userName_registered")) {
            try {
                if (new JSONObject(response).getString("status").equalsIgnoreCase("success")) {
                    Bundle b = new Bundle();
                    // These keys are what PersonalInfoSecond receives; ImagePath is still an empty
                    // string when no photo was chosen.
                    b.putBoolean("isGeneral", this.isGeneral);
                    b.putString("MobileNo", this.MobileNo);
                    b.putString("ImagePath", this.showImagePath);
                    b.putInt("gender", this.gender);
                    b.putString("firstName", this.firstname_tx);
                    b.putString("lastName", this.lastname_tx);
                    b.putString("userName", this.username_tx);
                    goToActivity(PersonalInfoSecond.class, b);
                } else {
                    showToastS(getString(R.string.username_exist));
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToastS(e.getMessage());
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // CAPTURE_IMG is the camera request from openchoice or showAddPictureAlert.
            if (requestCode == CAPTURE_IMG && resultCode == RESULT_OK) {
                Utils.write("imageUri  " + this.imageUri);
                try {
                    // With EXTRA_OUTPUT set, the camera writes into imageUri and may return no
                    // data intent. So the photo is found through the stored URI, resolved to a
                    // file path, compressed, and shown as an orientation-corrected bitmap.
                    if (this.imageUri != null) {
                        Utils.write("imageUri  " + this.imageUri);
                        Utils.write("imageUri  " + getRealPathFromURI(this.imageUri));
                        Utils.write("imageUri data " + data);
                        this.showImagePath = Utils.compressImage(this.context, "" + getRealPathFromURI(this.imageUri));
                        this.bitmap = Utils.orientedBitmap(this.showImagePath);
                        this.profilePhoto.setImageBitmap(this.bitmap);
                    } else {
                        showToastS("Image Capture failed!");
                    }
                } catch (Exception e) {
                    showToastS(e.getMessage());
                    e.printStackTrace();
                }
            } else if ((data != null && requestCode == GALLERY_INTENT_CALLED || requestCode == GALLERY_KITKAT_INTENT_CALLED) && data != null) {
                Uri uri = null;
                if (requestCode == GALLERY_INTENT_CALLED) {
                    uri = data.getData();
                } else if (requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                    uri = data.getData();
                    // Only the read and write grant bits that the picker set on the result are
                    // kept, since takePersistableUriPermission takes just those flags.
                    int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(uri, takeFlags);
                }
                // This branch resolves the URI with getPath and this class's compressImage, while
                // the capture branch uses getRealPathFromURI and Utils.compressImage; both leave a
                // file path in showImagePath for orientedBitmap to decode.
                this.showImagePath = compressImage(this.context, "" + getPath(uri));
                this.bitmap = Utils.orientedBitmap(this.showImagePath);
                this.profilePhoto.setImageBitmap(this.bitmap);
            }
        } catch (Error ex) {
            showToastS(ex.getMessage());
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            showToastS(e.getMessage());
        }
    }

    /**
     * A second chooser built on AlertDialog: item 0 starts the camera into a new MediaStore row
     * and item 1 opens a gallery picker. Item 2, cancel, has no branch, so choosing it only closes
     * the dialog.
     */
    protected void showAddPictureAlert() {
        CharSequence[] Type = new CharSequence[]{getString(R.string.take_photo), getString(R.string.gallery), getString(R.string.cancel_text)};
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(getString(R.string.add_photo));
            builder.setItems(Type, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int pos) {
                    if (pos == 0) {
                        try {
                            File sdCard = Environment.getExternalStorageDirectory();
                            File dir = new File(sdCard.getAbsolutePath() + "/Pictures");
                            dir.mkdirs();
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "New Picture");
                            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                            // The MediaStore row is created first so the camera has a URI to write
                            // into.
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Utils.write("imageUri  " + imageUri);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, CAPTURE_IMG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToastS(e.getMessage());
                        } catch (Error ex) {
                            showToastS(ex.getMessage());
                            ex.printStackTrace();
                        }
                    } else if (pos == 1) {
                        try {
                            Intent galleryIntent;
                            // Before KitKat the picker uses ACTION_GET_CONTENT under code 44. From
                            // KitKat on it uses ACTION_OPEN_DOCUMENT under code 37, which tells
                            // onActivityResult to take a persistable grant. Both ask for
                            // image/jpeg.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                galleryIntent = new Intent();
                                galleryIntent.setType("image/jpeg");
                                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(galleryIntent, "Select Image"), PersonalInfoFirst.GALLERY_INTENT_CALLED);
                                return;
                            }
                            galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            galleryIntent.setType("image/jpeg");
                            startActivityForResult(galleryIntent, PersonalInfoFirst.GALLERY_KITKAT_INTENT_CALLED);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToastS(e.getMessage());
                        } catch (Error ex2) {
                            showToastS(ex2.getMessage());
                            ex2.printStackTrace();
                        }
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            showToastS(e.getMessage());
        } catch (Error ex) {
            showToastS(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Shows the camera_dialog layout with take-photo and gallery entries; onClick reaches it when
     * the camera permission is already held, and onRequestPermissionsResult reaches it once the
     * permission is granted.
     */
    private void openchoice() {
        this.add_dialoge = new Dialog(this);
        this.add_dialoge.setCanceledOnTouchOutside(false);
        // The feature must be requested before setContentView or the dialog throws.
        this.add_dialoge.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.add_dialoge.setContentView(R.layout.camera_dialog);
        // The later setCanceledOnTouchOutside(true) replaces the earlier false, so tapping outside
        // the dialog closes it.
        this.add_dialoge.setCancelable(true);
        this.add_dialoge.setCanceledOnTouchOutside(true);
        // A transparent window background means only the layout's own drawing shows around the
        // dialog content.
        this.add_dialoge.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.add_dialoge.show();
        TextView takephoto = (TextView) this.add_dialoge.findViewById(R.id.takephoto);
        try {
            TextView fromgallerypic = (TextView) this.add_dialoge.findViewById(R.id.fromgallerypic);
            takephoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // On a device without a camera only a toast appears; the dialog is
                        // dismissed in both cases.
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "New Picture");
                            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Utils.write("imageUri    " + imageUri);
                            Utils.write("imageUri  " + getRealPathFromURI(imageUri));
                            Intent i1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            i1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            // CAPTURE_IMG routes the result to the capture branch of
                            // onActivityResult.
                            startActivityForResult(i1, CAPTURE_IMG);
                        } else {
                            Toast.makeText(getBaseContext(), "Camera is not available", Toast.LENGTH_LONG).show();
                        }
                        add_dialoge.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastS(e.getMessage());
                    } catch (Error ex) {
                        showToastS(ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            });
            fromgallerypic.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // ACTION_PICK on the media store returns under GALLERY_INTENT_CALLED, so
                        // its result takes the plain-URI gallery branch with no persistable grant.
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PersonalInfoFirst.GALLERY_INTENT_CALLED);
                        add_dialoge.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastS(e.getMessage());
                    } catch (Error ex) {
                        showToastS(ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception | Error e) {
        }
    }
}
