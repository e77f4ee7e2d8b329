/*
 * Gathers an applicant's details from the launching intent, lets the user pick the supporting
 * documents through the system content picker, and posts everything as one multipart form to the
 * portal. Each clickable label starts a picker with its own request code from 11 to 16.
 * onActivityResult uses that code to pick the URI field it fills, rejects files over 2 MiB and
 * shows the chosen name on the label. The submit button checks connectivity and asks for
 * confirmation before calling uploadDoc. uploadDoc copies the URIs into files, checks the
 * declaration box, builds the form and enqueues the request. The reply arrives on OkHttp's
 * background thread, and every UI change is posted back with runOnUiThread, closing the shared
 * pdLoading dialog.
 */
package com.calrodor.newserviceconnection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Five documents are always required, and a sixth, the affidavit, only when the owner extra is
 * "N". The URI fields are the only record of what has been picked, and pressing back with
 * confirmation discards them.
 */
public class DocumentActivity extends AppCompatActivity {
    /**
     * The declaration box. uploadDoc refuses to submit while it is unchecked, and checks it only
     * after every document has been copied.
     */
    CheckBox checkBox;
    /**
     * The label selected in each spinner is looked up in docId to get the code sent as
     * identity_attach, address_attach and land_attach.
     */
    Spinner idSpn, resSpn, legalSpn;
    /**
     * idTV through affidavitTV open their pickers when clicked and then show the picked file's
     * name. affidavitTitleTV is shown together with affLayout for non-owners.
     */
    TextView idTV, resTv, legalTV, testTV, photoTV, affidavitTV,
            idTVu, resTvu, legalTVu, testTVu, photoTVu, affidavitTVu,
            affidavitTitleTV;
    Button finalBtn;
    LinearLayout affLayout;

    /**
     * Copied from the launching intent's extras in onCreate and passed unchanged to uploadDoc,
     * which sends each one as a form field. owner also decides whether the affidavit is required.
     */
    String sub, owner, cat, name, load, father, add1, add2, mob, email, aadhar, pin, pan, gstn, temp, type, distance, due, existing, existing_con, existing_load;

    String applNo;

    /** The dialog of the running uploadDoc call, kept so that a throw from uploadDoc can close it. */
    ProgressDialog pdLoading;

    Boolean isIdUploaded = false, isLandUploaded = false, isAddressUploaded = false, isTestUploaded = false, isPhotoUploaded = false, isAffidavitUploaded = false;
    /**
     * Keys must match the spinner entries exactly, because get returns null for any label that is
     * not a key.
     */
    HashMap<String, String> docId = new HashMap<>();
    /**
     * Each URI stays null until its picker returns a file. It is set back to null when the size
     * check rejects the file or cannot open it. uploadDoc treats a null File from FileUtil.from
     * as "not selected".
     */
    Uri idUri, resUri, legalUri, testUri, photoUri, affidavitUri;

    /**
     * Reads the intent extras, fills docId, binds the views and wires the click listeners. Nothing
     * is uploaded until the confirm dialog's positive button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);

        // setDefaultNightMode sets the app-wide default, so this forces the light theme on every
        // screen, not only this one.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        checkBox = findViewById(R.id.check);

        // getStringExtra returns null for any extra the launching intent did not supply, and the
        // field stays null until uploadDoc adds it to the form.
        sub = getIntent().getStringExtra("sub");
        owner = getIntent().getStringExtra("owner");
        cat = getIntent().getStringExtra("appl_category");
        load = getIntent().getStringExtra("appl_load");
        name = getIntent().getStringExtra("applicant_name");
        father = getIntent().getStringExtra("applicant_fname");
        add1 = getIntent().getStringExtra("applicant_add1");
        add2 = getIntent().getStringExtra("applicant_add2");
        mob = getIntent().getStringExtra("mobile_no");
        email = getIntent().getStringExtra("email_id");
        aadhar = getIntent().getStringExtra("adhar_no");
        pin = getIntent().getStringExtra("pin");
        pan = getIntent().getStringExtra("pan_no");
        gstn = getIntent().getStringExtra("gstn");
        temp = getIntent().getStringExtra("no_of_days");
        type = getIntent().getStringExtra("applicant_type");
        distance = getIntent().getStringExtra("distance_pole_30");
        due = getIntent().getStringExtra("electricity_due");
        existing = getIntent().getStringExtra("existing_connection");
        existing_con = getIntent().getStringExtra("existing_cons_no");
        existing_load = getIntent().getStringExtra("existing_connected_load");

        // The keys are the document labels the spinners show, and the values are the codes the
        // portal receives for them.
        docId.put("Holding No", "holdingNo");
        docId.put("Lease Agreement", "leaseAgreement");
        docId.put("Rent Agreement", "rentAgreement");
        docId.put("Sale Deed", "sale");
        docId.put("Bank Passbook", "passbook");
        docId.put("Telephone Bill", "telephone");
        docId.put("Driving Licence", "driving");
        docId.put("Ration Card", "ration");
        docId.put("BPL Card", "bpl");
        docId.put("Existing Electricity Bill", "existingBill");
        docId.put("Photo Identity Certificate from local competent authority", "photoId");
        docId.put("Voter Id Card", "voter");
        docId.put("Passport", "passport");
        docId.put("PAN Card", "pan");
        docId.put("Aadhaar Card", "aadhaar");

        idSpn = findViewById(R.id.id1_spn);
        resSpn = findViewById(R.id.res1_spn);
        legalSpn = findViewById(R.id.legal1_spn);

        idTV = findViewById(R.id.id);
        resTv = findViewById(R.id.resident);
        legalTV = findViewById(R.id.legal);
        testTV = findViewById(R.id.testReport);
        photoTV = findViewById(R.id.photo);
        affidavitTV = findViewById(R.id.affidavit);

        idTVu = findViewById(R.id.idU);
        resTvu = findViewById(R.id.resU);
        legalTVu = findViewById(R.id.legalU);
        testTVu = findViewById(R.id.testU);
        photoTVu = findViewById(R.id.photoU);
        affidavitTVu = findViewById(R.id.affidavitU);
        affidavitTitleTV = findViewById(R.id.affidavit_title_TV);

        finalBtn = findViewById(R.id.finalSubmit_btn);

        affLayout = findViewById(R.id.affLayout);

        // Connectivity is checked first and confirmation asked second, so no progress dialog
        // appears while the device is offline.
        finalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check shows its own toast and returns, so at most one connectivity message
                // appears per tap.
                if (!MainActivity.checkMobileDataIsEnabled(DocumentActivity.this)) {
                    Toast.makeText(getBaseContext(), "Please switch on your mobile data!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!MainActivity.isNetworkStatusAvialable(DocumentActivity.this)) {
                    Toast.makeText(getBaseContext(), "No internet connection available!", Toast.LENGTH_LONG).show();
                    return;
                }

                // These lines only log the codes the current spinner selections map to. uploadDoc
                // repeats the same lookups when it builds the form.
                Log.d("res", docId.get(resSpn.getSelectedItem().toString()));
                Log.d("id", docId.get(idSpn.getSelectedItem().toString()));
                Log.d("legal", docId.get(legalSpn.getSelectedItem().toString()));

                // Only the positive button starts the upload. The negative button simply closes
                // the dialog and leaves every picked file in place.
                new AlertDialog.Builder(DocumentActivity.this)
                        .setTitle("Confirm?")
                        .setMessage("Want to proceed?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // uploadDoc runs on the main thread from this click handler. Any
                                // exception from its file copying or form building is caught here,
                                // where its progress dialog is closed and a toast shown.
                                try {
                                    uploadDoc(sub, applNo, owner, cat, name, load, father, add1, add2, mob, email, aadhar, pin, pan, gstn, temp, type, distance, due,
                                            existing, existing_con, existing_load);
                                } catch (Exception e) {
                                    Log.d("What", e.toString());
                                    pdLoading.dismiss();
                                    Toast.makeText(getBaseContext(), "Unable to submit! Please try again!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        // The launching intent must supply "owner", since equals is called on it directly. The
        // value "N" reveals the affidavit row, and uploadDoc then requires that file.
        if (owner.equals("N")) {
            affidavitTitleTV.setVisibility(View.VISIBLE);
            affLayout.setVisibility(View.VISIBLE);
        }

        // Each label opens its own picker. After a successful pick, onActivityResult replaces the
        // label's text with the file name.
        idTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectId();
            }
        });
        resTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRes();
            }
        });
        legalTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLegal();
            }
        });
        testTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTest();
            }
        });
        photoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoto();
            }
        });
        affidavitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAffi();
            }
        });
    }

    /**
     * Opens a chooser for one PDF under request code 16, whose result onActivityResult stores in
     * affidavitUri. All six select methods share this body and differ only in MIME type and
     * request code.
     */
    private void selectAffi() {
        String[] mimeTypes = {"application/pdf"};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // From KitKat on, the picker is filtered by setType plus EXTRA_MIME_TYPES. Older releases
        // get the types joined with "|" and the trailing bar cut off, so {"application/pdf"}
        // becomes "application/pdf".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType(mimeTypes[0]);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes) {
                mimeTypesStr += mimeType + "|";
            }
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        // The request code is the only thing onActivityResult uses to tell which document a result
        // belongs to, so each select method needs its own code.
        startActivityForResult(Intent.createChooser(intent, "Choose your document"), 16);
    }

    /**
     * Accepts any image subtype, unlike the other pickers, which take only PDFs. Request code 15
     * maps the result to photoUri.
     */
    private void selectPhoto() {
        String[] mimeTypes = {"image/*"};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType(mimeTypes[0]);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes) {
                mimeTypesStr += mimeType + "|";
            }
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        startActivityForResult(Intent.createChooser(intent, "Choose your document"), 15);
    }

    /**
     * Request code 14, which onActivityResult stores in testUri.
     */
    private void selectTest() {
        String[] mimeTypes = {"application/pdf"};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType(mimeTypes[0]);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes) {
                mimeTypesStr += mimeType + "|";
            }
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        startActivityForResult(Intent.createChooser(intent, "Choose your document"), 14);
    }

    /**
     * Request code 13, which onActivityResult stores in legalUri.
     */
    private void selectLegal() {
        String[] mimeTypes = {"application/pdf"};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType(mimeTypes[0]);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes) {
                mimeTypesStr += mimeType + "|";
            }
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        startActivityForResult(Intent.createChooser(intent, "Choose your document"), 13);
    }

    /**
     * Request code 12, which onActivityResult stores in resUri.
     */
    private void selectRes() {
        String[] mimeTypes = {"application/pdf"};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType(mimeTypes[0]);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes) {
                mimeTypesStr += mimeType + "|";
            }
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        startActivityForResult(Intent.createChooser(intent, "Choose your document"), 12);
    }

    /**
     * Request code 11, which onActivityResult stores in idUri. It is public, while the other five
     * select methods are private.
     */
    public void selectId() {
        String[] mimeTypes = {"application/pdf"};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType(mimeTypes[0]);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes) {
                mimeTypesStr += mimeType + "|";
            }
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        startActivityForResult(Intent.createChooser(intent, "Choose your document"), 11);
    }

    /**
     * Each block requires both its own request code and RESULT_OK. A cancelled pick leaves the
     * earlier URI and label untouched. The codes are distinct, so at most one block runs per call,
     * and its early returns skip none of the others.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                try {
                    idUri = data.getData();
                    // The length in bytes is compared with 2 MiB (2,097,152 bytes), so a 2.5 MB
                    // file is rejected. An unknown length (-1) is accepted.
                    if (getContentResolver().openAssetFileDescriptor(idUri, "r").getLength() > 2 * 1024 * 1024) {
                        Toast.makeText(this, "Your File size is greater than 2 MB", Toast.LENGTH_SHORT).show();
                        idUri = null;
                        return;
                    }
                } catch (FileNotFoundException e) {
                    // The resolver could not open the URI, so it is cleared and uploadDoc will
                    // report the document as not selected.
                    e.printStackTrace();
                    idUri = null;
                    return;
                }
                idTV.setText(data.getDataString().substring(data.getDataString().lastIndexOf("/") + 1));
            }
        }

        // Residence proof follows the same 2 MiB rule and clearing on failure as the identity
        // block.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                resUri = data.getData();
                try {
                    if (getContentResolver().openAssetFileDescriptor(resUri, "r").getLength() > 2 * 1024 * 1024) {
                        Toast.makeText(this, "Your File size is greater than 2 MB", Toast.LENGTH_SHORT).show();
                        resUri = null;
                        return;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    resUri = null;
                    return;
                }
                resTv.setText(data.getDataString().substring(data.getDataString().lastIndexOf("/") + 1));
            }
        }

        // Legal document, with the same size limit and handling.
        if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                legalUri = data.getData();
                try {
                    if (getContentResolver().openAssetFileDescriptor(legalUri, "r").getLength() > 2 * 1024 * 1024) {
                        Toast.makeText(this, "Your File size is greater than 2 MB", Toast.LENGTH_SHORT).show();
                        legalUri = null;
                        return;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    legalUri = null;
                    return;
                }
                legalTV.setText(data.getDataString().substring(data.getDataString().lastIndexOf("/") + 1));
            }
        }

        // Test report, with the same size limit and handling.
        if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                testUri = data.getData();
                try {
                    if (getContentResolver().openAssetFileDescriptor(testUri, "r").getLength() > 2 * 1024 * 1024) {
                        Toast.makeText(this, "Your File size is greater than 2 MB", Toast.LENGTH_SHORT).show();
                        testUri = null;
                        return;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    testUri = null;
                    return;
                }
                testTV.setText(data.getDataString().substring(data.getDataString().lastIndexOf("/") + 1));
            }
        }

        // Photo, with the same 2 MiB limit, although here the picker allowed any image type.
        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                photoUri = data.getData();
                try {
                    if (getContentResolver().openAssetFileDescriptor(photoUri, "r").getLength() > 2 * 1024 * 1024) {
                        Toast.makeText(this, "Your File size is greater than 2 MB", Toast.LENGTH_SHORT).show();
                        photoUri = null;
                        return;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    photoUri = null;
                    return;
                }
                photoTV.setText(data.getDataString().substring(data.getDataString().lastIndexOf("/") + 1));
            }
        }

        // The affidavit is checked the same way. uploadDoc reads it only when owner is "N".
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                affidavitUri = data.getData();
                try {
                    if (getContentResolver().openAssetFileDescriptor(affidavitUri, "r").getLength() > 2 * 1024 * 1024) {
                        Toast.makeText(this, "Your File size is greater than 2 MB", Toast.LENGTH_SHORT).show();
                        affidavitUri = null;
                        return;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    affidavitUri = null;
                    return;
                }
                affidavitTV.setText(data.getDataString().substring(data.getDataString().lastIndexOf("/") + 1));
            }
        }
    }

    /**
     * Replaces the default back action, and super is not called, so back never leaves this screen
     * without confirmation. Confirming returns to MainActivity and discards every picked document.
     */
    @Override
    public void onBackPressed() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle("Confirm Exit")
                    .setMessage("You will lose your progress! Are you sure you want to Exit?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                Intent intent = new Intent(DocumentActivity.this, MainActivity.class);
                                startActivity(intent);
                                // Finishing after starting MainActivity removes this screen from
                                // the back stack, so back from MainActivity does not return to a
                                // half-filled form.
                                finish();
                            } catch (Exception e) {
                                Log.d("What", e.toString());
                                Toast.makeText(getBaseContext(), "Unable to Exit! Please try again!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } catch (Exception e) {
            // Catches a failure in building or showing the exit dialog itself, leaving the user on
            // this screen.
            Toast.makeText(getBaseContext(), "System error! Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * list all return true without checking anything.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Called on the main thread from the confirm handler, with parameters that mirror the fields
     * of the same names. It returns either after an early rejection or as soon as the request is
     * enqueued, leaving the dialog open until a callback closes it. IOException and runtime errors
     * from copying or form building propagate to the caller.
     */
    public void uploadDoc(String sub, String applNo, String owner, String cat, String name, String load, String father, String add1, String add2, String mob, String email,
                          String aadhar, String pin, String pan, String gstn,
                          String temp, String type, String distance, String due, String existing, String existing_con, String existing_load) throws IOException {

        // The dialog is not cancelable, so the user cannot dismiss it. Each early return below
        // dismisses it first. The network callbacks dismiss it on failure and on every reply, and
        // the confirm button's handler does when this method throws.
        pdLoading = new ProgressDialog(this);

        pdLoading.setMessage("Please Wait......");
        pdLoading.setCancelable(false);
        pdLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Gives the spinner dialog a white background, centred on the screen.
        pdLoading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        pdLoading.getWindow().setGravity(Gravity.CENTER);
        pdLoading.show();

        // All five copies are made before any check, so a missing document is reported even when
        // the declaration box is also unchecked.
        File file = FileUtil.from(this, idUri);
        File resFile = FileUtil.from(this, resUri);
        File legalfile = FileUtil.from(this, legalUri);
        File testFile = FileUtil.from(this, testUri);
        File photoFile = FileUtil.from(this, photoUri);

        if (file == null || resFile == null || legalfile == null || testFile == null || photoFile == null) {
            // runOnUiThread runs the task at once when called on the UI thread, which is where
            // uploadDoc runs, so the dialog closes before the method returns.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pdLoading.dismiss();
                    Toast.makeText(DocumentActivity.this, "Pleae select all the document first!", Toast.LENGTH_SHORT).show();
                }

            });

            return;
        }

        if (!checkBox.isChecked()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pdLoading.dismiss();
                    Toast.makeText(DocumentActivity.this, "Please accept the declaration!", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // A new client is built for every submission, and the default builder settings are kept.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        // Both branches fill this form before the single request is built.
        MultipartBody body;

        // A tenant (not the premise owner) must also upload the affidavit / NOC
        if (owner.equals("N")) {
            // The affidavit is copied only in this branch, so owners never need to pick one.
            File affidavitFile = FileUtil.from(this, affidavitUri);
            if (affidavitFile == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pdLoading.dismiss();
                        Toast.makeText(DocumentActivity.this, "Please select all the document first!", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // The form field names and their order are what the portal receives. This branch
            // matches the one below except for the extra nocFile part, so any change to the fields
            // must be made in both. Every file part is labelled application/octet-stream whatever
            // was picked. The identity part is sent as "idFile" and every other file as "addFile".
            body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("appl_category", cat)
                    .addFormDataPart("appl_load", load)
                    .addFormDataPart("applicant_name", name)
                    .addFormDataPart("applicant_fname", father)
                    .addFormDataPart("applicant_add1", add1)
                    .addFormDataPart("applicant_add2", add2)
                    .addFormDataPart("mobile_no", mob)
                    .addFormDataPart("email_id", email)
                    .addFormDataPart("adhar_no", aadhar)
                    .addFormDataPart("pin", pin)
                    .addFormDataPart("pan_no", pan)
                    .addFormDataPart("gstn", gstn)
                    .addFormDataPart("no_of_days", temp)
                    .addFormDataPart("applicant_type", type)
                    .addFormDataPart("premise_owner", owner)
                    .addFormDataPart("distance_pole_30", distance)
                    .addFormDataPart("electricity_due", due)
                    .addFormDataPart("existing_connection", existing)
                    .addFormDataPart("existing_cons_no", existing_con)
                    .addFormDataPart("existing_connected_load", existing_load)
                    .addFormDataPart("identity_attach", docId.get(idSpn.getSelectedItem().toString()))
                    .addFormDataPart("identityFile", "idFile",
                            RequestBody.create(MediaType.parse("application/octet-stream"),
                                    file))
                    .addFormDataPart("address_attach", docId.get(resSpn.getSelectedItem().toString()))
                    .addFormDataPart("addressFile", "addFile",
                            RequestBody.create(MediaType.parse("application/octet-stream"),
                                    resFile))
                    .addFormDataPart("land_attach", docId.get(legalSpn.getSelectedItem().toString()))
                    .addFormDataPart("selffAttestedFile", "addFile",
                            RequestBody.create(MediaType.parse("application/octet-stream"),
                                    legalfile))
                    .addFormDataPart("testReportFile", "addFile",
                            RequestBody.create(MediaType.parse("application/octet-stream"),
                                    testFile))
                    .addFormDataPart("scannedPhoto", "addFile",
                            RequestBody.create(MediaType.parse("application/octet-stream"),
                                    photoFile))
                    .addFormDataPart("nocFile", "addFile",
                            RequestBody.create(MediaType.parse("application/octet-stream"),
                                    affidavitFile))
                    .build();
        } else {
            // The same fields as the non-owner form, without nocFile.
            body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("appl_category", cat)
                    .addFormDataPart("appl_load", load)
                    .addFormDataPart("applicant_name", name)
                    .addFormDataPart("applicant_fname", father)
                    .addFormDataPart("applicant_add1", add1)
                    .addFormDataPart("applicant_add2", add2)
                    .addFormDataPart("mobile_no", mob)
                    .addFormDataPart("email_id", email)
                    .addFormDataPart("adhar_no", aadhar)
                    .addFormDataPart("pin", pin)
                    .addFormDataPart("pan_no", pan)
                    .addFormDataPart("gstn", gstn)
                    .addFormDataPart("no_of_days", temp)
                    .addFormDataPart("applicant_type", type)
                    .addFormDataPart("premise_owner", owner)
                    .addFormDataPart("distance_pole_30", distance)
                    .addFormDataPart("electricity_due", due)
                    .addFormDataPart("existing_connection", existing)
                    .addFormDataPart("existing_cons_no", existing_con)
                    .addFormDataPart("existing_connected_load", existing_load)
                    .addFormDataPart("identity_attach", docId.get(idSpn.getSelectedItem().toString()))
                    .addFormDataPart("identityFile", "idFile",
                            RequestBody.create(MediaType.parse("application/octet-stream"),
                                    file))
                    .addFormDataPart("address_attach", docId.get(resSpn.getSelectedItem().toString()))
                    .addFormDataPart("addressFile", "addFile",
                            RequestBody.create(MediaType.parse("application/octet-stream"),
                                    resFile))
                    .addFormDataPart("land_attach", docId.get(legalSpn.getSelectedItem().toString()))
                    .addFormDataPart("selffAttestedFile", "addFile",
                            RequestBody.create(MediaType.parse("application/octet-stream"),
                                    legalfile))
                    .addFormDataPart("testReportFile", "addFile",
                            RequestBody.create(MediaType.parse("application/octet-stream"),
                                    testFile))
                    .addFormDataPart("scannedPhoto", "addFile",
                            RequestBody.create(MediaType.parse("application/octet-stream"),
                                    photoFile))
                    .build();
        }

        Log.d("FINAL", body.toString());

        // The sub extra is appended as the subDiv query value exactly as received.
        Request request = new Request.Builder()
                .url("https://newconn-portal.example/cbs/RestAPI/registerNewConn?subDiv=" + sub)
                .method("POST", body)
                .build();
        // enqueue returns at once and runs the call on OkHttp's background thread. That is why
        // both callbacks post every toast, dialog and dismiss through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached for connection errors and timeouts. The user stays on this screen with
                // the picked documents kept, so a retry needs no new picks.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), "Connection to portal failed! Please try again!", Toast.LENGTH_SHORT).show();
                        pdLoading.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in respo for logging and parsing.
                // The HTTP status is not checked, so any reply body goes to the JSON parser.
                String respo = response.body().string();
                Log.d("check", respo);

                try {
                    // Three outcomes are decided by "message": "success", "rejected", and anything
                    // else, which is treated as a rejection without an application number.
                    JSONObject result = new JSONObject(respo);
                    // getString throws JSONException when "message" is absent, which lands in the
                    // catch at the end, like a reply that is not JSON at all.
                    if (result.getString("message").equals("success")) {
                        Log.d("Hi", respo);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "Data submitted successfully!", Toast.LENGTH_SHORT).show();
                                pdLoading.dismiss();
                                AlertDialog.Builder alert = new AlertDialog.Builder(DocumentActivity.this);
                                alert.setTitle("Your Application is accepted!");
                                try {
                                    // If "applNo" is missing, the dialog is shown without a
                                    // message and a toast reports a network error, but OK still
                                    // leaves the screen.
                                    alert.setMessage("Yor Application No is - " + result.getString("applNo") + ".");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getBaseContext(), "Network error! Please try again.", Toast.LENGTH_SHORT).show();
                                }
                                // OK starts MainActivity and finishes this screen, so back cannot
                                // return to a form that has already been submitted.
                                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new Intent(DocumentActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                alert.setIcon(android.R.drawable.ic_dialog_email);
                                alert.show();
                            }
                        });

                    } else if (result.getString("message").equals("rejected")) {
                        // A rejection still shows the returned application number and tells the
                        // user to take it to the sub-division.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "Data submitted successfully!", Toast.LENGTH_SHORT).show();
                                pdLoading.dismiss();
                                AlertDialog.Builder alert = new AlertDialog.Builder(DocumentActivity.this);
                                alert.setTitle("Your application is rejected!");
                                try {
                                    alert.setMessage("Yor Application No is - " + result.getString("applNo") + ". Kindly visit your nearest sub-division with the application no. for further reference.");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getBaseContext(), "Network error! Please try again.", Toast.LENGTH_SHORT).show();
                                }
                                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new Intent(DocumentActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                alert.setIcon(android.R.drawable.ic_dialog_email);
                                alert.show();
                            }
                        });
                    } else {
                        // Any other message value leads to a rejection dialog with no application
                        // number, and OK still leaves the screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "Unable to submit your document!", Toast.LENGTH_SHORT).show();
                                pdLoading.dismiss();
                                AlertDialog.Builder alert = new AlertDialog.Builder(DocumentActivity.this);
                                alert.setTitle("Application is rejected!");
                                alert.setMessage("Kindly visit your nearest sub-division for further reference.");
                                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new Intent(DocumentActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                alert.setIcon(android.R.drawable.ic_dialog_email);
                                alert.show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON gets the same toast as a connection failure. The
                    // dialog closes and the picked documents stay, so the user can submit again.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), "Connection to portal failed! Please try again!", Toast.LENGTH_SHORT).show();
                            pdLoading.dismiss();
                        }
                    });
                }
            }
        });
    }
}
