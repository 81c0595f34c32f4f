/*
 * Runs the main menu screen, which starts a new report, reopens a stored report for editing,
 * uploads a report's database, logs the user in and syncs lookup tables. Login, upload and sync
 * each start with CheckConnectivity, which creates a shared progress dialog and then, if the
 * network answers, runs GetUserDetail, PostUploadFile or GetSyncData according to taskType. Report
 * folders are named like CS_12345 and get a U_ prefix once uploaded. That prefix sorts reports
 * into the two tabs and decides how the database file is found and renamed. Login results, sync
 * state and training mode live in default shared preferences, and training mode switches the
 * login, upload and sync requests to the training server.
 */
package np.com.softwel.nwash_cs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import np.com.softwel.nwash_cs.databases.ExternalDatabase;
import np.com.softwel.nwash_cs.databases.InternalDatabase;
import np.com.softwel.nwash_cs.models.DistrictsModel;
import np.com.softwel.nwash_cs.models.MunicipalityModel;
import np.com.softwel.nwash_cs.models.ProvinceModel;
import np.com.softwel.nwash_cs.models.ReportListviewModel;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends CommonActivity {
    /**
     * Both hosts come from JVM system properties, with the given defaults when the property is
     * unset. Every endpoint below is built from one of them once, when the class loads.
     */
    static final String BaseUrl = System.getProperty("nwash.base_url", "https://primary.example");
    private static final String TrainingBaseUrl = System.getProperty("nwash.training_base_url", "https://practice.example");

    /**
     * Each endpoint exists in a normal and a Training form, and the tasks choose between them
     * using trainingMode.
     */
    private static final String url_get_sync_data = BaseUrl + "/api/fetchData/SyncData/";
    private static final String url_get_sync_dataTraining = TrainingBaseUrl + "/api/fetchData/SyncData/";

    private static final String url_getRegistrationInfo = BaseUrl + "/api/fetchData/CheckUser";
    private static final String url_getRegistrationInfoTraining = TrainingBaseUrl + "/api/fetchData/CheckUser";


    private static final String url_upload_sync = BaseUrl + "/service/Service/CSSync";
    private static final String url_upload_syncTraining = TrainingBaseUrl + "/service/Service/CSSync";

    private static final String url_call_api = "https://legacy.example/Sync/sync_api";


    /**
     * Refers to this activity so that anonymous listeners and inner tasks can build dialogs and
     * databases without writing MenuActivity.this.
     */
    public Context context = this;
    public InternalDatabase internalDatabase;
    public ExternalDatabase externalDatabase;
    public OkhttpParser httpParser;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    /**
     * 0 means the next back press only warns, and 1 means the next one sends the task to the
     * background (see onBackPressed).
     */
    public int backPressCount = 0;


    public ListView reportListView;
    public ListView uploadedListView;
    /**
     * Both lists are rebuilt by tabLoadListViewDataForUpload each time a report dialog opens, and
     * the adapters hold these same list objects.
     */
    public ArrayList<ReportListviewModel> notUploadedReports;
    public ArrayList<ReportListviewModel> uploadedReports;
    public List<String> ucFolders, folders;
    /**
     * The folder name of the report last tapped in either tab. It is read later by
     * importDBFromSdCard, renameFolder and PostUploadFile, so it must be set before those run.
     */
    public String selectedReport;
    public TabHost reportTabHost;
    public EditText usernameInput, passwordInput, uniqueCodeInput;
    public Button newButton, cancelButton, continueButton, editButton, syncButton, uploadButton;
    public CardView updateAvailableCard;
    public TextView trainingModeView;
    /**
     * pDialog is created by CheckConnectivity or CheckUpdate. The follow-up tasks reuse it and
     * dismiss it when they finish.
     */
    private ProgressDialog pDialog_Ftp, pDialog, dialog_call_api;
    public TextView messageView;

    /**
     * Blocks a second tap on Continue from creating a second report row. It is cleared by Cancel
     * and in onResume.
     */
    public boolean uniqueCodeInProgress = false, trainingMode;

    public String userName;
    public String password;
    public String municipalityCode = "";
    public String statusMessage = "";
    public String userId;
    public String invAgency = "";

    /**
     * Tells CheckConnectivity which task to start on success: 1 = login (GetUserDetail), 2 =
     * upload (PostUploadFile), 3 = sync (GetSyncData).
     */
    public int taskType = 0;
    /**
     * 0 = no report tapped in the open tab dialog, 1 = a report is selected. Each dialog resets it
     * to 0 when it opens.
     */
    public int selectionState;
    public int userFlag = 0;
    /**
     * Stays 0 until GetSyncData succeeds. While it is 0, the New and Edit buttons show a "Please
     * SYNC" alert instead of going on.
     */
    public int syncStatus = 0;
    public boolean updateAvailable = false;

    /**
     * Starts both folder lists empty so that later code can call contains on them before any
     * folder scan.
     */
    public MenuActivity() throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        new JSONParser();
        httpParser = new OkhttpParser();
        ucFolders = new ArrayList();
        folders = new ArrayList();
    }

    /**
     * Shows a modal alert titled "Alert!!!" with a single OK button that just closes it.
     */
    private void AlertMessage(String strMessage) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Alert!!!");
        dialog.setMessage(strMessage);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Static accessors let the inner AsyncTask classes reach the private dialog and alert helpers
     * through an explicit activity reference.
     */
    public static void showAlert(MenuActivity menuActivity, String message) {
        menuActivity.AlertMessage(message);
    }

    /**
     * Returns whatever the last setPDialog stored. Before CheckConnectivity or CheckUpdate has
     * run, that is null.
     */
    public static ProgressDialog getPDialog(MenuActivity menuActivity) {
        return menuActivity.pDialog;
    }

    public static ProgressDialog setPDialog(MenuActivity menuActivity, ProgressDialog progressDialog) {
        menuActivity.pDialog = progressDialog;
        return progressDialog;
    }

    /**
     * Counts the entries directly under parentDir whose names end with the extension, for example
     * 2 for a folder holding a.db and b.db with ".db". It returns -1 when parentDir is not a
     * directory.
     */
    public int checkFileWithGivenExtension(File parentDir, final String extension) {
        if (parentDir.isDirectory()) {
            File[] children = parentDir.listFiles(new FilenameFilter() {

                public boolean accept(File dir, String name) {
                    return name.endsWith(extension);
                }
            });
            return children.length;
        }
        return -1;
    }

    /**
     * Gives a random version-4 UUID as 36 upper-case characters with hyphens. It is stored as the
     * new report's uuid.
     */
    public String generateUUID() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * Copies the selected report's database over the app's working database at CURRENT_DB_PATH
     * under the data directory. It returns true only when the copy completes. It returns false
     * when the storage folder cannot be written or any step throws.
     */
    public boolean importDBFromSdCard() {
        boolean result = false;
        try {
            File sd = getFileFolder("");
            File data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                // An uploaded report "U_CS_12345" may still hold its old file name. Its folder is
                // checked for U_CS_12345.db first, and CS_12345.db is used when that file is
                // absent.
                if (selectedReport.substring(0, 2).equals("U_")) {
                    String dbName = "";
                    File file = getFile(selectedReport, selectedReport + ".db");
                    if (file.exists()) {
                        dbName = selectedReport + ".db";
                    } else {
                        dbName = selectedReport.substring(2) + ".db";
                    }

                    // transferFrom with the source's full size writes the whole backup into the
                    // working file from offset 0, which replaces the open report's data.
                    File currentDB = new File(data, CommonActivity.CURRENT_DB_PATH);
                    File backupDB = new File(sd + "/" + selectedReport, dbName);
                    // For a report without the U_ prefix, the database is expected to be named
                    // after its folder, so CS_12345 reads CS_12345/CS_12345.db.
                    FileChannel src = new FileInputStream(backupDB).getChannel();
                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    result = true;
                } else {
                    String dbName = selectedReport + ".db";

                    File currentDB = new File(data, CommonActivity.CURRENT_DB_PATH);
                    File backupDB = new File(sd + "/" + selectedReport, dbName);
                    FileChannel src = new FileInputStream(backupDB).getChannel();
                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    result = true;
                }
            }
            // Stays false when the storage root is not writable. Nothing is copied in that case.
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Must run after setContentView, because the view lookups need the inflated activity_menu
     * layout. onCreate keeps that order.
     */
    public void init() {
        externalDatabase = new ExternalDatabase(context);
        internalDatabase = new InternalDatabase(context);
        newButton = findViewById(R.id.btn_new);
        editButton = findViewById(R.id.btn_edit);
        uploadButton = findViewById(R.id.btn_upload);
        syncButton = findViewById(R.id.btn_sync);
        updateAvailableCard = findViewById(R.id.cv_update_available);
        trainingModeView = findViewById(R.id.tvTrainingMode);

    }

    /**
     * Pings a fixed host once using the system ping binary and blocks until it exits. Exit code 0
     * counts as online, and an I/O error or interrupt gives false. It is called from
     * doInBackground, so the wait is off the UI thread.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the 8-character code part of each report folder name. "U_CS_12345" gives "CS_12345",
     * and "CS_12345" gives the same value. A shorter name is taken whole. Each entry is inserted at
     * the front, so the order is the reverse of listFiles.
     */
    public List<String> listOfFoldersUC() {
        List<String> folder_list = new ArrayList();
        File parentdir = getFileFolder("");
        FileFilter fileFilter = new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }
        };
        File[] files = parentdir.listFiles(fileFilter);

        if (files != null && files.length > 0) {
            for (File inFile : files) {
                String name = inFile.getName().startsWith("U_") ? inFile.getName().substring(2) : inFile.getName();
                String folder = name.substring(0, Math.min(8, name.length()));
                folder_list.add(0, folder);
            }
        }

        return folder_list;
    }
    /**
     * Two presses are needed to leave. The first only shows a toast and arms the counter, and the
     * second moves the whole task to the background rather than finishing the activity. The
     * counter is never reset by time, so any later press after the first one counts as the second.
     */
    @Override
    public void onBackPressed() {
        if (backPressCount == 0) {
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_LONG).show();
            backPressCount = 1;
        } else if (backPressCount == 1) {
            moveTaskToBack(true);
            backPressCount = 0;
        }
    }
    /**
     * Restores the session from preferences (credentials, user id, flags, municipality and
     * training mode), then wires the four menu buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Defaults: user_id "00" and user_mun "0" match the fallbacks GetUserDetail writes when
        // the server omits those fields.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        userName = preferences.getString("username", "");
        password = preferences.getString("password", "");
        userId = preferences.getString("user_id", "00");
        userFlag = preferences.getInt("user_flag", 0);
        syncStatus = preferences.getInt("sync_status", 0);
        updateAvailable = preferences.getBoolean("update_available", false);
        municipalityCode = preferences.getString("user_mun", "0");
        trainingMode = preferences.getBoolean("isTraining", false);
        // The view lookups in init must finish before the visibility of the training label and the
        // update card can be set just below.
        init();
        if (trainingMode){
            trainingModeView.setVisibility(View.VISIBLE);
        }else {
            trainingModeView.setVisibility(View.GONE);
        }
        if (updateAvailable) {
            updateAvailableCard.setVisibility(View.VISIBLE);
        } else {
            updateAvailableCard.setVisibility(View.GONE);
        }
        // New report: needs a stored username and a completed sync. It then clears the working
        // tables and asks for a 5-digit unique code before opening MainActivity.
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String userName = preferences.getString("username", "");
                // Preferences are re-read here, so a login that finished after onCreate is seen
                // without recreating the activity.
                if (null != userName && !userName.equals("")) {
                    if (syncStatus == 0){
                        showAlert(MenuActivity.this,"कृपया डाटा सिङ्क (SYNC) गर्नुहोस्!!\nPlease SYNC data!!");
                    }
                    else {
                        // The four working tables are emptied before the code dialog appears, so
                        // even a cancelled dialog leaves them empty.
                        externalDatabase.emptyInitial();
                        externalDatabase.emptyExistingSysTable();
                        externalDatabase.emptyOngoingSysTable();
                        externalDatabase.emptyNewSysTable();
                        LayoutInflater inflater = LayoutInflater.from(context);
                        final View uniqueCodeView = inflater.inflate(R.layout.unique_code_dialog, null);
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setView(uniqueCodeView);
                        uniqueCodeInput = uniqueCodeView.findViewById(R.id.et_unique_code);
                        cancelButton = uniqueCodeView.findViewById(R.id.btn_cancel);
                        continueButton = uniqueCodeView.findViewById(R.id.btn_continue);
                        messageView = uniqueCodeView.findViewById(R.id.tv_message);
                        final AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                        // Typing clears any earlier validation message, so a stale error never
                        // stays next to a changed code.
                        uniqueCodeInput.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                                messageView.setText("");

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });
                        continueButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The folder list is re-scanned on each tap, so a report created
                                // since the dialog opened is still caught as a duplicate.
                                String uniqueCode = getEditTextValue(uniqueCodeInput, 1);

                                ucFolders = listOfFoldersUC();
                                // A value of "0", or any length other than 5, is rejected. For
                                // example "123" and "123456" both show the message, while "12345"
                                // goes on to the duplicate check.
                                if (uniqueCode.equals("0") || uniqueCode.length() != 5) {
                                    messageView.setText("Please enter 5 digit unique code");
                                } else if (ucFolders.contains("CS_" + uniqueCode) || ucFolders.contains("U_CS_" + uniqueCode)) {
                                    messageView.setText("The unique code is already used, please type another 5 digit code");
                                } else if (uniqueCodeInProgress) {
                                } else {
                                    // A repeated tap while a creation is underway falls through
                                    // the empty branch above and does nothing.
                                    uniqueCodeInProgress = true;
                                    if (alertDialog.isShowing()) {
                                        alertDialog.dismiss();
                                    }
                                    String uuid = "";
                                    try {
                                        uuid = generateUUID();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The new report starts as a single tbl_initial_details row
                                    // holding only its uuid. MainActivity gets the same uuid and
                                    // code as extras.
                                    ContentValues values = new ContentValues();
                                    values.put("uuid", uuid);
                                    boolean result = externalDatabase.insertDataInTable(values, "tbl_initial_details");
                                    if (result) {
                                        Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                                        intent.putExtra("unique_code", uniqueCode);
                                        intent.putExtra("uuid", uuid);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(MenuActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                        // Cancel clears the guard, so the same dialog's Continue could run again
                        // if it is reopened.
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                uniqueCodeInProgress = false;
                                alertDialog.dismiss();
                            }
                        });
                    }
                } else {
                    showAlert(MenuActivity.this,"कृपया लग इन गर्नुहोस्!!\nPlease Login!!");
                }
            }
        });
        // Edit is blocked until a sync has succeeded. Otherwise it opens the tabbed report picker.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (syncStatus == 0){
                    showAlert(MenuActivity.this,"Please SYNC data!!");
                }
                else {
                    tabForEdit();
                }
            }
        });

        // Upload is not gated on login or sync here. The upload itself sends the stored username
        // along with the file.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabForSync(CommonActivity.export_path, R.layout.layout_upload_report_listview_row);
            }
        });
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String userName = preferences.getString("username", "");
                if (null != userName && !userName.equals("")) {
                    // Sync goes through the connectivity check first. After it, CheckConnectivity
                    // starts GetSyncData because taskType is 3.
                    taskType = 3;
                    new CheckConnectivity().execute();
                } else {
                    CommonActivity.alertMessage(context, "Please Login to fetch data.");
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_menu, menu);
        return true;
    }

    /**
     * Handles the two menu actions: login, which shows a credentials dialog with a training
     * checkbox, and check update, which starts CheckUpdate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The dialog is prefilled from stored credentials and reflects the stored training flag.
        // The new mode is written only by a successful GetUserDetail.
        if (id == R.id.action_login) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View userDetailView = inflater.inflate(R.layout.user_detail, null);
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setView(userDetailView);
            // setChecked runs before the change listener is attached, so restoring the stored
            // state does not trigger a toggle.
            final CheckBox trainingBox = userDetailView.findViewById(R.id.cbTraining);
            usernameInput = userDetailView.findViewById(R.id.username);
            passwordInput = userDetailView.findViewById(R.id.password);
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            String userName = preferences.getString("username", "");
            String password = preferences.getString("password", "");
            boolean isTraining = preferences.getBoolean("isTraining", false);
            if (isTraining){
                trainingBox.setChecked(true);
            }
            trainingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // This flips the current mode and does not use the new checked state b. Every
                    // change of the box therefore toggles the mode once. The mode is only saved to
                    // preferences after a successful login; Cancel puts the stored one back.
                    trainingMode = !trainingMode;
                    // The warning shows only when a username is already typed. The listener passed
                    // to it clears both fields, so fresh credentials are needed to log in under
                    // the other mode.
                    if (!usernameInput.getText().toString().trim().equals("")){
                        trainingAlertMessage(context,"कृपया Taining Mode भित्र वा बाहिर प्रवेश गर्न पुन: लगइन गर्नुहोस्। लगइन गर्न के तपाई अवस्थित प्रमाणहरू प्रयोग गर्न चाहनुहुन्छ?\n\n(Please login again to enter in or out of the Training mode. To login do you want to use the existing credentials?)", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                usernameInput.setText("");
                                passwordInput.setText("");
                            }
                        });
                    }
                }
            });

            // These values come from preferences, as the local userName and password shadow the
            // fields of the same name.
            usernameInput.setText(userName);
            passwordInput.setText(password);

            // Not cancelable, so the dialog closes only by Set or Cancel, and Cancel can restore
            // trainingMode.
            dialog.setCancelable(false)
                    .setPositiveButton("Set",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    // Stored credentials are removed before the login is tried. A
                                    // failed connectivity check or an unclear server reply
                                    // therefore leaves the user with no stored username until a
                                    // login succeeds.
                                    preferencesEditor = preferences.edit();
                                    preferencesEditor.remove("username");
                                    preferencesEditor.remove("password");
                                    preferencesEditor.commit();

                                    String username = usernameInput.getText().toString().trim();
                                    String password = passwordInput.getText().toString().trim();
                                    // Both fields must be non-empty after trimming. The values go
                                    // into the activity fields that GetUserDetail sends.
                                    if (!username.equals("") && !password.equals("")) {
                                        MenuActivity.this.userName = username;
                                        MenuActivity.this.password = password;
                                        taskType = 1;
                                        new CheckConnectivity().execute();
                                    } else {
                                        // An empty field resets userFlag but starts no request,
                                        // and the credentials just removed stay removed.
                                        userFlag = 0;
                                        Toast.makeText(MenuActivity.this, "Username or Password is Empty", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The training box may have flipped the mode; without a login it stays as stored.
                    trainingMode = preferences.getBoolean("isTraining", false);
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
            return true;
        }  else if (id == R.id.action_check_update) {
            new CheckUpdate().execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the unique-code guard when returning, for example from MainActivity, so a new report
     * can be started again.
     */
    @Override
    public void onResume() {
        super.onResume();
        uniqueCodeInProgress = false;
    }

    /**
     * Marks the selected report as uploaded. For example, folder CS_12345 becomes U_CS_12345, and
     * its CS_12345.db becomes U_CS_12345.db. A name that already starts with "U" is left alone.
     */
    public void renameFolder() {
        if (!selectedReport.substring(0, 1).equals("U")) {
            File previousNameFile = getFile("", selectedReport);
            File uploadedNameFile = getFile("", "U_" + selectedReport);
            // The database file is renamed only after the folder itself was renamed
            if (previousNameFile.exists() && previousNameFile.renameTo(uploadedNameFile)) {
                // Both paths point inside the already renamed folder, because the old folder name
                // no longer exists at this point.
                File previousDbFile = getFile(("U_" + selectedReport) + "/", selectedReport + ".db");
                File renamedDbFile = getFile(("U_" + selectedReport) + "/", ("U_" + selectedReport) + ".db");

                // If this rename fails, importDBFromSdCard still finds the old CS_12345.db name
                // through its fallback.
                if (uploadedNameFile.exists()) {
                    previousDbFile.renameTo(renamedDbFile);
                }
            }
        }
    }

    /**
     * Adapter for the Not Uploaded tab. It shows each model's report name in the given row layout
     * and reuses row views through a ViewHolder.
     */
    public class NotUploadedListviewAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private ArrayList<ReportListviewModel> tabListdata = new ArrayList();
        public int layoutResId;

        public class ViewHolder {
            public TextView reportNameView;
        }

        public NotUploadedListviewAdapter(Context context, int tabLayoutResId, ArrayList<ReportListviewModel> listData) {
            tabListdata = listData;
            layoutResId = tabLayoutResId;
            layoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return tabListdata.size();
        }

        /**
         * Returns the position instead of the model. Click handlers therefore read the report name
         * from the row's TextView rather than from getItem.
         */
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row is inflated and tagged with its holder only when no recycled view is offered.
         * A recycled view keeps its holder in its tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(layoutResId, null);
                viewHolder = new ViewHolder();
                viewHolder.reportNameView = convertView.findViewById(R.id.backup_report_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The row text is the folder name, and that exact text later becomes selectedReport.
            String report_name = tabListdata.get(position).getReport_name();
            viewHolder.reportNameView.setText(report_name);
            return convertView;
        }
    }

    /**
     * The Uploaded tab's adapter. It behaves the same way as NotUploadedListviewAdapter.
     */
    public class UploadedListviewAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private ArrayList<ReportListviewModel> tabListdata = new ArrayList();
        public int layoutResId;

        public class ViewHolder {
            public TextView reportNameView;
        }

        public UploadedListviewAdapter(Context context, int tabLayoutResId, ArrayList<ReportListviewModel> listData) {
            tabListdata = listData;
            layoutResId = tabLayoutResId;
            layoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return tabListdata.size();
        }

        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(layoutResId, null);
                viewHolder = new ViewHolder();
                viewHolder.reportNameView = convertView.findViewById(R.id.backup_report_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String report_name = tabListdata.get(position).getReport_name();
            viewHolder.reportNameView.setText(report_name);
            return convertView;
        }
    }

    /**
     * Shows the two-tab report picker for editing. Picking a report copies its database into the
     * working database and opens MainActivity in edit mode.
     */
    public void tabForEdit() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // TabHost.setup needs a LocalActivityManager when tabs are added this way. It must be
        // called before addTab, which the order below keeps.
        final LocalActivityManager activityManager = new LocalActivityManager(this, true);
        final View view = inflater.inflate(R.layout.tab_layout_for_sync, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setView(view);
        reportListView = view.findViewById(R.id.tab_report_listview);
        uploadedListView = view.findViewById(R.id.u_tab_report_listview);
        // The list fields are rebuilt first, so the adapters created next are bound to this
        // dialog's fresh lists.
        tabLoadListViewDataForUpload(CommonActivity.export_path);
        NotUploadedListviewAdapter listviewAdapter = new NotUploadedListviewAdapter(this, R.layout.layout_upload_report_listview_row, notUploadedReports);
        reportListView.setAdapter(listviewAdapter);
        UploadedListviewAdapter uploadedListviewAdapter = new UploadedListviewAdapter(this, R.layout.layout_upload_report_listview_row, uploadedReports);
        uploadedListView.setAdapter(uploadedListviewAdapter);
        // Reset so that a report tapped in an earlier dialog does not count as a selection here,
        // even though selectedReport still holds it.
        selectionState = 0;
        reportTabHost = view.findViewById(R.id.report_tabhost);
        reportTabHost.setup(activityManager);
        // Both tabs write the same selectedReport, so the last row tapped in either tab wins.
        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView reportNameId = view.findViewById(R.id.backup_report_name);
                selectedReport = reportNameId.getText().toString();
                selectionState = 1;
            }
        });

        uploadedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView reportNameId = view.findViewById(R.id.backup_report_name);
                selectedReport = reportNameId.getText().toString();
                selectionState = 1;
            }
        });

        // The tab contents are the two ListViews already inside the inflated layout, found by
        // their ids.
        TabHost.TabSpec notUploadedTab = reportTabHost.newTabSpec("Not Uploaded");
        notUploadedTab.setContent(R.id.tab_report_listview);
        notUploadedTab.setIndicator("Not Uploaded");
        reportTabHost.addTab(notUploadedTab);

        TabHost.TabSpec uploadTab = reportTabHost.newTabSpec("Uploaded");
        uploadTab.setContent(R.id.u_tab_report_listview);
        uploadTab.setIndicator("Uploaded");
        reportTabHost.addTab(uploadTab);

        dialog.setCancelable(false)
                .setPositiveButton("EDIT",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Nothing tapped yet: a warning is shown and the picker closes
                                // without opening a report.
                                if (selectionState == 0) {
                                    AlertDialog.Builder dialogWarning = new AlertDialog.Builder(MenuActivity.this);
                                    dialogWarning.setTitle("Warning!!!!");
                                    dialogWarning.setIcon(android.R.drawable.ic_dialog_alert);
                                    dialogWarning.setMessage("कुनै एउटा रिपोर्ट छान्नुहोस्\n(Please select a report to edit.)");
                                    dialogWarning.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }

                                    });
                                    dialogWarning.show();

                                } else if (selectionState == 1) {
                                    // The working database is replaced with the selected report's
                                    // copy before MainActivity opens. If the folder is missing,
                                    // nothing happens; a failed copy is told.
                                    File sourceDir = getFileFolder(selectedReport);
                                    if (sourceDir.exists()) {
                                        boolean importResult = importDBFromSdCard();
                                        if (importResult) {
                                            String unique_code = "";
                                            // The unique code comes from the name's parts.
                                            // "U_CS_12345" splits into U, CS, 12345 and gives
                                            // index 2, while "CS_12345" splits into CS, 12345 and
                                            // gives index 1.
                                            String[] nameParts = selectedReport.split("_");

                                            // The uploaded preference tells later screens whether
                                            // the opened report was already sent: 1 for a U_
                                            // folder, 0 otherwise.
                                            if (selectedReport.substring(0, 1).equals("U")) {
                                                preferencesEditor = preferences.edit();
                                                preferencesEditor.putInt("uploaded", 1);
                                                preferencesEditor.apply();
                                                unique_code = nameParts[2];
                                            } else {
                                                preferencesEditor = preferences.edit();
                                                preferencesEditor.putInt("uploaded", 0);
                                                preferencesEditor.apply();
                                                unique_code = nameParts[1];
                                            }

                                            Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                                            intent.putExtra("db_name", selectedReport);
                                            intent.putExtra("edit", 1);
                                            intent.putExtra("unique_code", unique_code);
                                            MenuActivity.this.startActivity(intent);
                                        } else {
                                            Toast.makeText(MenuActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        });
        dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Shows the same two-tab picker for uploading, with rows in resId. After a confirmation it
     * starts the connectivity check with taskType 2, which leads to PostUploadFile.
     */
    public void tabForSync(String folder, final int resId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);
        View view = inflater.inflate(R.layout.tab_layout_for_sync, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setView(view);
        reportListView = view.findViewById(R.id.tab_report_listview);
        uploadedListView = view.findViewById(R.id.u_tab_report_listview);
        // Reset before the lists load, so a stale selection cannot start an upload.
        selectionState = 0;
        tabLoadListViewDataForUpload(folder);
        NotUploadedListviewAdapter listviewAdapter = new NotUploadedListviewAdapter(this, resId, notUploadedReports);
        reportListView.setAdapter(listviewAdapter);
        UploadedListviewAdapter uploadedListviewAdapter = new UploadedListviewAdapter(this, resId, uploadedReports);
        uploadedListView.setAdapter(uploadedListviewAdapter);
        reportTabHost = view.findViewById(R.id.report_tabhost);
        reportTabHost.setup(localActivityManager);
        // A report can be picked from the Uploaded tab too, so an already uploaded report can be
        // sent again. renameFolder then leaves its name unchanged.
        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView reportNameId = view.findViewById(R.id.backup_report_name);
                selectedReport = reportNameId.getText().toString();
                selectionState = 1;
            }
        });

        uploadedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView reportNameId = view.findViewById(R.id.backup_report_name);
                selectedReport = reportNameId.getText().toString();
                selectionState = 1;
            }
        });

        TabHost.TabSpec notUploadedTab = reportTabHost.newTabSpec("Not Uploaded");
        notUploadedTab.setContent(R.id.tab_report_listview);
        notUploadedTab.setIndicator("Not Uploaded");
        reportTabHost.addTab(notUploadedTab);
        TabHost.TabSpec uploadTab = reportTabHost.newTabSpec("Uploaded");
        uploadTab.setContent(R.id.u_tab_report_listview);
        uploadTab.setIndicator("Uploaded");
        reportTabHost.addTab(uploadTab);
        // Sync asks for a second confirmation before anything is sent, because the upload may take
        // a while.
        dialog.setCancelable(false)
                .setPositiveButton("Sync",

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (selectionState == 0) {
                                    AlertDialog.Builder dialogWarning = new AlertDialog.Builder(MenuActivity.this);
                                    dialogWarning.setTitle("Warning!!!!");
                                    dialogWarning.setIcon(android.R.drawable.ic_dialog_alert);
                                    dialogWarning.setMessage("कुनै एउटा रिपोर्ट छान्नुहोस्\n(No report selected. Please select a report.)");
                                    dialogWarning.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }

                                    });
                                    dialogWarning.show();
                                } else {
                                    AlertDialog.Builder confirmDialog = new AlertDialog.Builder(MenuActivity.this);
                                    confirmDialog.setTitle("Alert!!!");
                                    confirmDialog.setMessage("Are you sure you want to Upload project to server?\nIt may take some time to Upload.");
                                    confirmDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The dialog that shows progress is created by
                                            // CheckConnectivity. PostUploadFile then restyles that
                                            // same dialog.
                                            taskType = 2;
                                            new CheckConnectivity().execute();
                                        }
                                    });
                                    confirmDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    confirmDialog.show();

                                }
                            }
                        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }


    /**
     * Sorts the report folders into the two tab lists: names starting with "U_" go to uploaded,
     * the rest to not uploaded. Names of 7 characters or fewer are skipped.
     */
    public void tabLoadListViewDataForUpload(String folder) {
        notUploadedReports = new ArrayList();
        uploadedReports = new ArrayList();
        notUploadedReports.clear();
        uploadedReports.clear();
        // listOfFolders is defined outside this class. Its entries are used as whole folder names,
        // which become the report names.
        folders = listOfFolders();

        if (folders != null) {
            for (int i = 0; i < folders.size(); i++) {
                String folderName = folders.get(i);
                // For example "CS_1234" (7 characters) is skipped, while "CS_12345" (8 characters)
                // is listed. This also makes the substring(0, 2) below safe.
                if (folderName.length() <= 7) {
                    continue;
                }
                ReportListviewModel reportListviewModel = new ReportListviewModel();
                reportListviewModel.setReport_name(folderName);
                if (folderName.substring(0, 2).equals("U_")) {
                    uploadedReports.add(reportListviewModel);
                } else if (!folderName.substring(0, 2).equals("U_")) {
                    notUploadedReports.add(reportListviewModel);
                }
            }
        }
    }

    /**
     * Checks that the internet is reachable before a network task runs, then starts the task
     * selected by taskType. It also creates and shows the progress dialog that the follow-up tasks
     * reuse and dismiss.
     */
    @SuppressLint("StaticFieldLeak")
    public class CheckConnectivity extends AsyncTask {

        /**
         * A new dialog replaces any old one, so whichever task follows sees this dialog through
         * getPDialog.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            setPDialog(MenuActivity.this, new ProgressDialog(MenuActivity.this));
            getPDialog(MenuActivity.this).setMessage("Checking User.....");
            getPDialog(MenuActivity.this).setIndeterminate(false);
            getPDialog(MenuActivity.this).setCancelable(false);
            getPDialog(MenuActivity.this).show();

        }

        /**
         * Looks at each known network. For a connected Wi-Fi or mobile network it tries an HTTP
         * request and returns true on a 200 reply, then falls back to a ping. It returns false
         * when no connected network gets through.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            ConnectivityManager connectivityManager = (ConnectivityManager) MenuActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getAllNetworkInfo lists networks of every type. Only types named WIFI or MOBILE
            // (ignoring case) are tried, and others are passed over.
            for (NetworkInfo netInfo : connectivityManager.getAllNetworkInfo()) {
                if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (netInfo.isConnected()) {

                        // A connect timeout of 0 means the connect waits with no time limit.
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setConnectTimeout(0);
                            urlConnection.connect();
                            int responseCode = urlConnection.getResponseCode();
                            urlConnection.disconnect();

                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Reached when the HTTP check did not give 200 or threw. A successful ping
                        // still counts as online.
                        if (MenuActivity.this.isOnline()) {
                            return true;
                        }
                    }
                // Same checks as the Wi-Fi branch, applied to a connected mobile network.
                if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (netInfo.isConnected()) {

                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setConnectTimeout(0);
                            urlConnection.connect();
                            int responseCode = urlConnection.getResponseCode();
                            urlConnection.disconnect();

                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (MenuActivity.this.isOnline()) {
                            return true;
                        }
                    }
            }
            return false;
        }

        /**
         * On success the dialog is left open for the next task. It is dismissed here only on
         * failure, before the no-connection alert.
         */
        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            boolean status = (Boolean) o;
            if (status) {
                // Any other taskType value starts nothing, and the dialog then stays showing.
                if (taskType == 1) {
                    new GetUserDetail().execute();
                } else if (taskType == 2) {
                    new PostUploadFile().execute();
                } else if (taskType == 3) {
                    new GetSyncData().execute();
                }
            } else {
                getPDialog(MenuActivity.this).dismiss();
                connectivityMessage();
            }
        }

        /**
         * Plain error alert with an OK button that only closes it.
         */
        private void connectivityMessage() {
            AlertDialog.Builder dialog = new AlertDialog.Builder(MenuActivity.this);
            dialog.setTitle("Error!!!");
            dialog.setMessage("No Internet Connection!!");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
    }

    /**
     * Posts the entered credentials to the login endpoint (normal or training). On success it
     * stores the session, and on rejection it clears the stored session.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetUserDetail extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Result codes: 1 = accepted, 2 = rejected by the server, 0 = no reply or a reply that
         * could not be read. statusMessage carries the text to show.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            statusMessage = "";
            try {
                // Building Parameters
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("Email", userName)
                        .addFormDataPart("Password", password)
                        .build();

                JSONObject json = null;
                // The endpoint follows trainingMode as it stands now, which the login dialog's
                // checkbox may have just flipped.
                if (trainingMode) {
                    json = httpParser.postRequest(url_getRegistrationInfoTraining, requestBody);
                }else {
                    json = httpParser.postRequest(url_getRegistrationInfo, requestBody);
                }

                if (json != null) {
                    Log.d("Single Record Details", json.toString());
                    // A reply without a boolean "result" throws JSONException and ends as code 0.
                    boolean result = json.getBoolean("result");
                    if (result) {
                        if (json.has("UserID")) {
                            userId = json.getString("UserID");
                        } else {
                            userId = "00";
                        }

                        if (json.has("message")) {
                            statusMessage = json.getString("message");
                        } else {
                            statusMessage = "Login Successful";
                        }
                        if (json.has("MunCode")) {
                            municipalityCode = json.getString("MunCode");
                        } else {
                            municipalityCode = "0";
                        }
                        if (json.has("InvAgency")) {
                            invAgency = json.getString("InvAgency");
                        } else {
                            invAgency = "";
                        }
                        // Missing UserID, MunCode or InvAgency fall back to "00", "0" and "", the
                        // same defaults onCreate uses.
                        return 1;
                    } else {
                        if (json.has("message")) {
                            statusMessage = json.getString("message");
                        } else {
                            statusMessage = "Login Failed";
                        }
                        // Code 2 keeps the server's message, or "Login Failed" when there is none.
                        return 2;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached when there is no reply or the JSON failed to parse. The generic text
            // replaces an empty message.
            if (null == statusMessage || statusMessage.length() == 0) {
                statusMessage = "Something went wrong";
            }
            return 0;
        }

        /**
         * Applies the login result to preferences and the screen. In every branch it dismisses the
         * dialog that CheckConnectivity opened.
         */
        @Override
        public void onPostExecute(Object o) {
            int result = (Integer) o;
            // Saves the full session, including the training flag, which is the only place the
            // flag chosen in the login dialog is kept. It also updates the training label right
            // away.
            if (result == 1) {
                userFlag = 1;
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("username", userName);
                preferencesEditor.putString("password", password);
                preferencesEditor.putString("user_id", userId);
                preferencesEditor.putInt("user_flag", userFlag);
                preferencesEditor.putString("user_mun", municipalityCode);
                preferencesEditor.putString("InvAgency", invAgency);
                preferencesEditor.putBoolean("isTraining", trainingMode);
                if (trainingMode){
                    trainingModeView.setVisibility(View.VISIBLE);
                }else {
                    trainingModeView.setVisibility(View.GONE);
                }
                preferencesEditor.apply();
                getPDialog(MenuActivity.this).dismiss();
                Toast.makeText(getApplicationContext(), "Login Successful", Toast.LENGTH_LONG).show();
            } else if (result == 2) {
                // A rejected login removes every session key, which also turns training mode off
                // for the next start.
                userFlag = 0;
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferencesEditor = preferences.edit();
                preferencesEditor.remove("username");
                preferencesEditor.remove("password");
                preferencesEditor.remove("user_id");
                preferencesEditor.remove("user_flag");
                preferencesEditor.remove("user_mun");
                preferencesEditor.remove("InvAgency");
                preferencesEditor.remove("isTraining");
                preferencesEditor.commit();
                getPDialog(MenuActivity.this).dismiss();
                CommonActivity.alertMessage(context, statusMessage);
            } else {
                // Code 0 leaves preferences as they are, apart from the credentials already
                // removed when Set was pressed.
                getPDialog(MenuActivity.this).dismiss();
                Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Uploads the selected report's database file with the username to the sync endpoint. If the
     * server confirms, the folder is renamed with the U_ prefix.
     */
    @SuppressLint("StaticFieldLeak")
    public class PostUploadFile extends AsyncTask {

        /**
         * Reuses and restyles the dialog CheckConnectivity left open, so this task must only be
         * started from there.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getPDialog(MenuActivity.this).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            getPDialog(MenuActivity.this).setMessage("Uploading file....");
            getPDialog(MenuActivity.this).setProgress(0);
            super.onPreExecute();
        }

        /**
         * Expects the first value to be a decimal integer progress for the horizontal bar.
         */
        @Override
        public void onProgressUpdate(Object[] values) {
            String[] progress = (String[]) values;

            getPDialog(MenuActivity.this).setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Returns the server's "result" boolean, or false when there is no reply or a parse error.
         * statusMessage holds the text shown afterwards.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            statusMessage = "";
            JSONObject json = null;

            try {
                // The file is taken as <report>/<report>.db. For an uploaded report whose database
                // kept its old name, this path does not match that file.
                String dbFileName = selectedReport + ".db";
                File dbFile = getFile(selectedReport, dbFileName);

                // The file part carries its own file name. The username lets the server tie the
                // upload to the logged-in user.
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("Dbfile", dbFile.getName(),
                                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), dbFile))
                        .addFormDataPart("Username", userName)
                        .build();

                if (trainingMode){
                    json = httpParser.postRequest(url_upload_syncTraining, requestBody);
                }else {
                    json = httpParser.postRequest(url_upload_sync, requestBody);
                }
                if (json != null) {
                    Log.i("get_sync_data", "Data: " + json.toString());
                    boolean result = json.getBoolean("result");
                    if (result) {
                        if (json.has("message")) {
                            statusMessage = json.get("message").toString();
                        } else {
                            statusMessage = "Uploaded Successfully";
                        }
                        // The server's message, when present, is shown whether the upload
                        // succeeded or failed.
                        return result;
                    } else {
                        if (json.has("message")) {
                            statusMessage = json.get("message").toString();
                        } else {
                            statusMessage = "Upload Failed";
                        }
                        return result;
                    }
                } else {
                    // With no reply the method ends with false below.
                    statusMessage = "No response from server";
                }


            } catch (JSONException e) {
                e.printStackTrace();
                statusMessage = e.getMessage();
            }
            // A JSONException message may be null or empty, and the generic text then takes its
            // place.
            if (null == statusMessage || statusMessage.length() == 0) {
                statusMessage = "Something went wrong";
            }
            return false;
        }

        /**
         * The dialog is dismissed in both branches. The result is shown as an alert and also as a
         * short toast.
         */
        @Override
        public void onPostExecute(Object o) {
            boolean result = (Boolean) o;
            super.onPostExecute(result);
            if (result) {
                // The rename happens only after a confirmed upload, so a failed upload keeps the
                // report under Not Uploaded.
                renameFolder();
                getPDialog(MenuActivity.this).dismiss();
                showAlert(MenuActivity.this,statusMessage);
                Toast.makeText(context, "Uploaded Successfully", Toast.LENGTH_LONG).show();
            } else {
                getPDialog(MenuActivity.this).dismiss();
                showAlert(MenuActivity.this,statusMessage);
                Toast.makeText(context, "Upload failed", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Fetches the province, district, municipality and agency lists for the logged-in user and
     * replaces the matching local tables. On success it marks the app as synced.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetSyncData extends AsyncTask {

        /**
         * Only changes the message of the dialog CheckConnectivity showed, so it depends on that
         * task having run first.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getPDialog(MenuActivity.this).setMessage("Fetching Data....");
        }

        /**
         * Each table is emptied and refilled only when its array is non-empty, so an empty array
         * keeps the old rows. A missing array key throws and returns false, but tables written
         * before that point stay replaced.
         */
        @Override
        public Object doInBackground(Object[] objects) {

            JSONObject json;
            statusMessage = "";

            // Only the email is sent; the server decides which lookup data to return for it.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("Email", userName)
                    .build();

            if (trainingMode){
                json = httpParser.postRequest(url_get_sync_dataTraining, requestBody);
            }else {
                json = httpParser.postRequest(url_get_sync_data, requestBody);
            }
            // Without a reply nothing is written locally and sync_status stays as it was.
            if (json == null) {
                statusMessage = "No response from server";
                return false;
            }

            Log.i("get_sync_data", "Data: " + json.toString());
            try {
                boolean result = json.getBoolean("result");
                // A false "result" stops before any table is touched.
                if (!result) {
                    if (json.has("message")) {
                        statusMessage = json.get("message").toString();
                    } else {
                        statusMessage = "Sync failed";
                    }
                    return false;
                }
                // Rows are built fully in memory first, so a bad entry throws before the province
                // table is emptied.
                JSONArray provinceArray = json.getJSONArray("Province");
                if (provinceArray.length() > 0) {
                    ContentValues[] provinceValues = new ContentValues[provinceArray.length()];
                    for (int i = 0; i < provinceArray.length(); i++) {
                        JSONObject obj = provinceArray.getJSONObject(i);
                        String provName = obj.getString("ProvinceName");
                        String provNameNep = obj.getString("ProvinceNameNep");
                        String provCode = obj.getString("ProvinceCode");
                        ProvinceModel provinceModel = new ProvinceModel();
                        // org.json's getString returns the text "null" for a JSON null. In that
                        // case the Nepali name is stored instead, for example ProvinceName null
                        // with ProvinceNameNep set stores the Nepali name.
                        if (provName.equals("null")){
                            provinceModel.province_name = provNameNep;
                        }else {
                            provinceModel.province_name = provName;
                        }

                        provinceModel.province_code = provCode;

                        ContentValues values = new ContentValues();
                        values.put("province_name", provinceModel.province_name);
                        values.put("province_code", provinceModel.province_code);
                        provinceValues[i] = values;

                    }
                    // Empty then bulk insert, so the table holds exactly the rows from this reply.
                    internalDatabase.emptyProvince();
                    internalDatabase.addProvinces(provinceValues);
                }

                // Districts follow the same pattern: the Nepali name stands in when the English
                // name is "null", and the province code links each row to its province.
                JSONArray districtArray = json.getJSONArray("District");
                if (districtArray.length() > 0) {
                    ContentValues[] districtValues = new ContentValues[districtArray.length()];
                    for (int i = 0; i < districtArray.length(); i++) {
                        JSONObject obj = districtArray.getJSONObject(i);
                        String districtCode = obj.getString("DistrictCode");
                        String districtName = obj.getString("DistrictName");
                        String districtNameNep = obj.getString("DistrictNameNep");
                        String provCode = obj.getString("ProvinceCode");
                        DistrictsModel districtsModel = new DistrictsModel();
                        districtsModel.district_code = districtCode;
                        if (districtName.equals("null")){
                            districtsModel.district_name = districtNameNep;
                        }else {
                            districtsModel.district_name = districtName;
                        }
                        districtsModel.province_code = provCode;

                        ContentValues values = new ContentValues();
                        values.put("district_code", districtsModel.district_code);
                        values.put("district_name", districtsModel.district_name);
                        values.put("province_code", districtsModel.province_code);
                        districtValues[i] = values;

                    }
                    internalDatabase.emptyDistricts();
                    internalDatabase.addDistricts(districtValues);
                }
                // Municipalities store district and province codes, which link them to the two
                // tables written above.
                JSONArray municipalityArray = json.getJSONArray("Municipality");
                if (municipalityArray.length() > 0) {
                    ContentValues[] municipalityValues = new ContentValues[municipalityArray.length()];
                    for (int i = 0; i < municipalityArray.length(); i++) {
                        JSONObject obj = municipalityArray.getJSONObject(i);
                        String munName = obj.getString("MunName");
                        String munNameNep = obj.getString("MunNameNep");
                        String munCode = obj.getString("MunCode");
                        String districtCode = obj.getString("DistrictCode");
                        String provCode = obj.getString("ProvinceCode");
                        MunicipalityModel municipalityModel = new MunicipalityModel();
                        if (munName.equals("null")){
                            municipalityModel.mun_name = munNameNep;
                        }else {
                            municipalityModel.mun_name = munName;
                        }
                        municipalityModel.mun_code = munCode;
                        municipalityModel.district_code = districtCode;
                        municipalityModel.province_code = provCode;

                        ContentValues values = new ContentValues();
                        values.put("mun_name", municipalityModel.mun_name);
                        values.put("mun_code", municipalityModel.mun_code);
                        values.put("district_code", municipalityModel.district_code);
                        values.put("province_code", municipalityModel.province_code);
                        municipalityValues[i] = values;
                    }
                    internalDatabase.emptyMunicipality();
                    internalDatabase.addMunicipality(municipalityValues);
                }
                // Agencies are copied as they are, with no fallback between names.
                JSONArray agencyArray = json.getJSONArray("Agency");
                if (agencyArray.length() > 0) {
                    ContentValues[] agencyValues = new ContentValues[agencyArray.length()];
                    for (int i = 0; i < agencyArray.length(); i++) {
                        JSONObject obj = agencyArray.getJSONObject(i);
                        // getInt needs a numeric Id. The value is stored as its decimal string, so
                        // 7 becomes "7".
                        String agencyId = String.valueOf(obj.getInt("Id"));
                        String agencyName = obj.getString("OrgName");
                        String agencyShortName = obj.getString("PrgShortName");
                            ContentValues values = new ContentValues();
                            values.put("org_id", agencyId);
                            values.put("org_name", agencyName);
                            values.put("prg_short_name", agencyShortName);
                            agencyValues[i] = values;

                    }
                    internalDatabase.emptyAgency();
                    internalDatabase.addAgency(agencyValues);
                }

                // Reached only when all four arrays were read and written without an exception.
                statusMessage = "Sync complete";
                return true;
            } catch (JSONException e) {
                // The exception text becomes the message. The check below covers a null or empty
                // one.
                e.printStackTrace();
                statusMessage = e.getMessage();
            }
            if (statusMessage == null || statusMessage.length() == 0) {
                statusMessage = "Something went wrong";
            }
            return false;

        }

        /**
         * On success it saves sync_status 1, which unlocks the New and Edit buttons, and shows the
         * message. On failure it only shows the message.
         */
        @Override
        public void onPostExecute(Object o) {
            boolean result = (Boolean) o;
            super.onPostExecute(result);
            if (result) {
                getPDialog(MenuActivity.this).dismiss();
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferencesEditor = preferences.edit();
                // The field is updated as well as the preference, so the buttons unlock without
                // recreating the activity.
                syncStatus = 1;
                preferencesEditor.putInt("sync_status", syncStatus);
                preferencesEditor.apply();
                Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_SHORT).show();
            } else {
                getPDialog(MenuActivity.this).dismiss();
                Toast.makeText(context, statusMessage, Toast.LENGTH_LONG).show();
            }

        }

    }
    /**
     * Checks for a newer app version under its own progress dialog, then shows the result and
     * refreshes the update card.
     */
    @SuppressLint("StaticFieldLeak")
    public class CheckUpdate extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            setPDialog(MenuActivity.this, new ProgressDialog(MenuActivity.this));
            getPDialog(MenuActivity.this).setMessage("Checking Update.....");
            getPDialog(MenuActivity.this).setIndeterminate(false);
            getPDialog(MenuActivity.this).setCancelable(false);
            getPDialog(MenuActivity.this).show();

        }

        /**
         * Util.checkUpdate yields an int code. Only 1 and 2 are told apart below.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            return Util.checkUpdate(getApplicationContext());
        }

        /**
         * Code 1 asks for an update, and code 2 shows a short Snackbar anchored on the sync
         * button. Any other code is shown as a connection error.
         */
        @Override
        public void onPostExecute(Object o) {
            int updateCode = (Integer) o;
            super.onPostExecute(updateCode);
            getPDialog(MenuActivity.this).dismiss();
            if (updateCode == 1){
                alertMessage(MenuActivity.this, "Please update your app");
            }else if (updateCode == 2){
                Snackbar.make(syncButton, "No Update Available. App is up to date", Snackbar.LENGTH_SHORT).show();
            }else {
                alertMessage(MenuActivity.this, "No Internet Connection");
            }
            // The card follows the stored update_available flag, not updateCode.
            updateAvailable = preferences.getBoolean("update_available", false);
            if (updateAvailable) {
                updateAvailableCard.setVisibility(View.VISIBLE);
            } else {
                updateAvailableCard.setVisibility(View.GONE);
            }
        }

    }


}
