/*
 * Sends a feedback mail with a subject chosen from a spinner, a written description and an
 * optional screenshot picked from the gallery. Picking an image stores the path of a compressed
 * copy and previews it. Saving checks the subject and description, then posts them with the stored
 * user ID, email and password as a "sendFeedbackMail" request. The image is attached only when a
 * path was set. AsynctaskResult reads the reply's status and closes the screen when it reports the
 * mail as sent.
 */
package com.info.familyplug.ui.activity.setting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Email extends BaseActivity implements AdapterView.OnItemSelectedListener {
    AQuery image;
    /**
     * Request codes for the gallery pick. onActivityResult uses them to tell which path was taken,
     * and only the KitKat code asks for a persistable URI permission.
     */
    public static final int GALLERY_INTENT_CALLED = 44;
    public static final int GALLERY_KITKAT_INTENT_CALLED = 37;
    ImageView back_btn;
    TextView saveBtn;

    Spinner spinner1;
    EditText description;
    ImageView screenshot_image;
    FrameLayout screenshot;
    /**
     * Path of the compressed screenshot. "" means no attachment, which is how onClick picks the
     * request form.
     */
    String path = "";
    /**
     * Text of the selected spinner entry, compared against the placeholder label in isValid.
     */
    String subject = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Locale locale = new Locale(Constants.languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.email_screen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initVariable();
    }

    public void initVariable() {
        context = this;
        AsynctaskCallBackListner = this;

        saveBtn = (TextView) findViewById(R.id.saveBtn);
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        screenshot_image = (ImageView) findViewById(R.id.screenshot_image);
        screenshot = (FrameLayout) findViewById(R.id.screenshot);
        screenshot.setOnClickListener(this);
        description = (EditText) findViewById(R.id.description);
        // The first entry is the placeholder "subject" label, so position 0 stands for no choice;
        // the others are the real subjects.
        List<String> categories = new ArrayList<String>();
        categories.add(getString(R.string.subject));
        categories.add(getString(R.string.spam_abuse));
        categories.add(getString(R.string.reportBug));
        categories.add(getString(R.string.feedback));
        saveBtn.setOnClickListener(this);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        // Entries are localized strings, so subject holds the label in the current language, not a
        // fixed code.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Email.this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(dataAdapter);
        spinner1.setOnItemSelectedListener(this);
    }

    /**
     * Rejects the placeholder subject first, then a blank or whitespace-only description, showing
     * one warning at a time. It returns true only when both checks pass.
     */
    private boolean isValid() {
        boolean isValid = false;
        if (subject.equalsIgnoreCase(getString(R.string.subject))) {
            showToastS(getString(R.string.subject_warning));
            isValid = false;
        } else if (description.getText().toString().trim().equalsIgnoreCase("")) {
            showToastS(getString(R.string.description_warning));
            isValid = false;
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finishActivity();
                break;
            case R.id.saveBtn:
                if (isValid()) {
                    // Checks the connection before building the request; without one an error
                    // dialog is shown and nothing is sent.
                    if (Utils.checkNetworkConnection(context)) {
                        Bundle params = new Bundle();
                        params.putString("userID", getPrefrenceString("userID"));
                        params.putString("userEmail", getPrefrenceString("loginUseremail"));
                        params.putString("description", description.getText().toString().trim());
                        params.putString("subject", subject);
                        params.putString("password", getPrefrenceString("password"));
                        // A non-empty path selects the constructor that also takes the file path,
                        // the "attachmentFile" name and "1"; otherwise the text-only form is used.
                        if (!path.equalsIgnoreCase("")) {
                            new AsyncTaskApp(true, AsynctaskCallBackListner, context, Constants.rootURL + Constants.sendFeedbackMail, "sendFeedbackMail",
                                    path, "attachmentFile", "1").execute(params);
                        } else {
                            new AsyncTaskApp(true, AsynctaskCallBackListner, context, Constants.rootURL + Constants.sendFeedbackMail, "sendFeedbackMail").execute(params);
                        }
                    } else {
                        Utils.createSimpleDialog(context, Constants.error, Constants.noInternet, "OK");
                    }
                }
                break;
            case R.id.screenshot:
                try {
                    // Starts the gallery picker; the result comes back in onActivityResult under
                    // GALLERY_INTENT_CALLED.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, GALLERY_INTENT_CALLED);
                } catch (Error e) {
                    showToastS(e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastS(e.getMessage());
                }
        }
    }

    @Override
    public void AsynctaskResult(String response, String action) {
        Utils.write(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>    " + action);
        Utils.write(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> response   " + response);
        if (action.equals("sendFeedbackMail")) {
            try {
                JSONObject jobj = new JSONObject(response);
                // Success is recognised only when the status text equals "Mail sent successfully",
                // ignoring case. Any other status is shown as a toast and the screen stays open.
                if (jobj.getString("status").equalsIgnoreCase("Mail sent successfully")) {
                    finishActivity();
                    showToastS(jobj.getString("status"));
                } else {
                    showToastS(jobj.getString("status"));
                }
            } catch (Exception e) {
                // Parse failures are only logged; the user sees no message.
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the gallery code, a result without data is skipped at once; the KitKat code enters
        // and is then checked for data on the next line.
        if ((data != null && requestCode == GALLERY_INTENT_CALLED) || requestCode == GALLERY_KITKAT_INTENT_CALLED) {
            if (data != null) {
                Uri selectedImageUri = null;
                try {
                    if (requestCode == GALLERY_INTENT_CALLED) {
                        selectedImageUri = data.getData();
                    } else if (requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                        selectedImageUri = data.getData();
                        // Keeps only the read and write grant bits present in the result, so the
                        // persisted permission matches what the picker gave.
                        final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission(selectedImageUri, takeFlags);
                    }
                    // The empty-string prefix turns a null result from getPath into the text
                    // "null" before compression. The returned path is the one later attached.
                    path = compressImage(context, "" + getPath(selectedImageUri));
                    // The preview is decoded from the compressed file through
                    // Utils.orientedBitmap.
                    Bitmap bitmap = Utils.orientedBitmap(path);
                    screenshot_image.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Runs on each selection, including the placeholder, so subject mirrors the spinner's
        // current label.
        subject = parent.getItemAtPosition(position).toString();
        Utils.write(">>>>>>>>>>>>>> subject " + subject);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
