/*
 * Runs a form for one sanitation survey record: its location (a province, district and
 * municipality cascade, ward, community, household counts and a GPS fix), details for one of three
 * system types, and up to three photos. onCreate reads preferences and intent extras, binds views,
 * fills spinners and wires listeners. In edit mode setItemValues loads the stored record;
 * otherwise GPS starts and a user's assigned municipality locks the location spinners. Saving runs
 * check_validation, then save_details writes tbl_initial_details and the chosen type's table, then
 * exportDB. Photos go from open through the camera to onActivityResult, which stores their bytes
 * under the record's uuid.
 */
package np.com.softwel.nwash_cs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import np.com.softwel.nwash_cs.databases.ExternalDatabase;
import np.com.softwel.nwash_cs.databases.InternalDatabase;
import np.com.softwel.nwash_cs.models.DistrictsModel;
import np.com.softwel.nwash_cs.models.ExistingSystemModel;
import np.com.softwel.nwash_cs.models.InitialModel;
import np.com.softwel.nwash_cs.models.MunicipalityModel;
import np.com.softwel.nwash_cs.models.NewSystemModel;
import np.com.softwel.nwash_cs.models.OngoingSystemModel;
import np.com.softwel.nwash_cs.models.ProvinceModel;

/**
 * Screen state lives in fields that listeners, lifecycle callbacks and the save path all read: the
 * location codes, the chosen system type and the uuid. The order in which these are set matters.
 * For the location cascade, each level keeps a current code and a last-loaded code. The selection
 * listeners rebuild a lower list only when the two differ, so code can select entries without the
 * resulting selection events wiping the lower lists.
 */
public class MainActivity extends CommonActivity {

    /**
     * The distance and time thresholds passed to requestLocationUpdates. With 1 m and 1000 ms, a
     * moving device can refresh the GPS fields about once a second.
     */
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1; // in Meters
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // in Milliseconds
    /**
     * The request code that onRequestPermissionsResult matches before re-registering for location
     * updates.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 2;
    /**
     * Set by open just before the camera starts and read in onActivityResult. It is also written
     * to and read from the instance state bundle, so a capture can finish even if the activity is
     * recreated while the camera app is in front.
     */
    public static Uri photoUri;
    public TextView usernameView;
    public Spinner agencySpinner, systemSpinner, provinceSpinner, districtSpinner,
        municipalitySpinner;
    public EditText wardEdit, communityNameEdit, totalHhEdit, bcHhEdit, janajatiHhEdit, dalitHhEdit,
        madesiHhEdit, obcHhEdit, womenHeadedHhEdit, totalPopulationEdit, latitudeEdit,
        longitudeEdit, elevationEdit, accuracyEdit, visitDateEdit;
    public FloatingActionButton locationFab;
    public TextView noteForWaitView,
        observedLocationView, existingSystemLabel, ongoingSystemLabel, newSystemLabel;
    public LinearLayout observedLocationLayout,
        existingSystemLayout, ongoingSystemLayout, newSystemLayout;
    /**
     * Rows for the current record. setItemValues fills it in edit mode, and onActivityResult
     * refreshes it from getImages after each capture. showImage reads the photo bytes of row 0.
     */
    public ArrayList<InitialModel> initialModels;
    public InitialModel initialModel;
    public File photoFolder;
    /**
     * 0 means the next back press only warns; 1 means the next press sends the task to the
     * background.
     */
    public int backPressCount = 0;
    /**
     * 1 when the intent asks to edit a stored record, else 0. It decides whether GPS may run,
     * whether save_details inserts or updates the type table, and whether db_name is rebuilt.
     */
    public int editMode = 0;
    /**
     * Set by the system spinner listener. check_validation uses it to choose the type-specific
     * checks, and save_details uses it to choose which table to write.
     */
    public String sanitationSystemType = "";
    public ExternalDatabase externalDatabase;
    public InternalDatabase internalDatabase;
    public SharedPreferences preferences;
    /**
     * db_name comes from the intent. org_db_name is the same name with a leading "U_" removed in
     * edit mode, and it is what database reads and stored rows use. The user fields come from
     * default shared preferences.
     */
    private String uuid = "", db_name = "", org_db_name = "",
        unique_code = "", user_id = "", username = "",
        InvAgency = "";
    /**
     * The slot file name, such as "additional_photo_2.jpg", carried from open to onActivityResult.
     * It is cleared when a capture is cancelled or the file cannot be found.
     */
    public String pendingImageName = "";
    private Context context = this;
    public EditText sanitationSystemNameEdit, conveyanceAssetValueEdit, treatmentAssetValueEdit,
        ongoingProjectNameEdit, projectCostDprEdit, projectExpTill2020Edit, newProjectNameEdit,
        totalEstimateDprEdit;
    public Spinner sanitationSystemTypeSpinner, completedYearSpinner,
        conveyanceAssetStatusSpinner, conveyanceRepairSpinner, treatmentPlantAvailabilitySpinner,
        treatmentAssetStatusSpinner, treatmentRepairSpinner,
        ongoingSchemeTypeSpinner, dprAvailabilitySpinner, projectExpKnownStatusSpinner,
        ongoingStartYearSpinner,
        newSchemeTypeSpinner, totalEstimateStatusSpinner;
    public Button saveButton, cancelButton;
    public TextView additionalPhotosLabel, projectCostDprLabel, projectExpTill2020Label,
        projectExpKnownLabel;
    public ImageView additionalPhoto1View, additionalPhoto2View, additionalPhoto3View;
    /**
     * Codes parsed from the part of a spinner entry before "--". The last-loaded codes remember
     * which province and district the lower lists were built for. userMunCode "0" means no
     * municipality is assigned to the user.
     */
    public String provinceCode = "", districtCode = "", municipalityCode = "", municipalityName = "",
        districtName = "", lastProvinceCode = "", lastDistrictCode = "",
        userMunCode = "";
    /**
     * Backing lists for the spinner adapters. The load methods clear and refill them, with a
     * prompt string at index 0.
     */
    public ArrayList<String> provinceList = new ArrayList<>(),
        districtList = new ArrayList<>(), municipalityList = new ArrayList<>(),
        agencyList = new ArrayList<>();
    /**
     * The request code for the camera intent; onActivityResult handles a result only when it
     * carries this code.
     */
    public int requestCode = 1;
    /**
     * Time of the latest accepted GPS fix. save_details formats it into a new record's db_name,
     * and the instance state keeps it across recreation.
     */
    private Date dateTime;
    public LocationManager locationManager;
    /**
     * One listener instance is kept so that the removeUpdates call in onDestroy names the same
     * object that requestLocationUpdates registered.
     */
    private final LocationListener locationListener = new MyLocationListener();

    /**
     * Must run after setContentView and before any load method, listener wiring or selection.
     * Those steps use the views bound here. Each section label is handed to textviewOnClick
     * together with the layout it heads.
     */
    private void init() {
        externalDatabase = new ExternalDatabase(context);
        internalDatabase = new InternalDatabase(context);

        setupUI(findViewById(R.id.ll_swp), context);

        usernameView = findViewById(R.id.tv_username);

        agencySpinner = findViewById(R.id.sp_agency);
        wardEdit = findViewById(R.id.et_ward);

        systemSpinner = findViewById(R.id.sp_system);

        provinceSpinner = findViewById(R.id.sp_province);
        districtSpinner = findViewById(R.id.sp_district);
        municipalitySpinner = findViewById(R.id.sp_municipality);

        observedLocationView = findViewById(R.id.tv_observed_location);
        observedLocationLayout = findViewById(R.id.ll_observed_location);
        textviewOnClick(observedLocationView, observedLocationLayout);

        communityNameEdit = findViewById(R.id.et_community_name);

        totalHhEdit = findViewById(R.id.et_total_hh);
        bcHhEdit = findViewById(R.id.et_b_c_hh);
        janajatiHhEdit = findViewById(R.id.et_janajati_hh);
        dalitHhEdit = findViewById(R.id.et_dalit_hh);
        madesiHhEdit = findViewById(R.id.et_madesi_hh);
        obcHhEdit = findViewById(R.id.et_obc_hh);
        womenHeadedHhEdit = findViewById(R.id.et_women_headed_hh);

        totalPopulationEdit = findViewById(R.id.et_total_population);

        locationFab = findViewById(R.id.fab_location);
        noteForWaitView = findViewById(R.id.note_for_wait);
        latitudeEdit = findViewById(R.id.et_latitude);
        longitudeEdit = findViewById(R.id.et_longitude);
        elevationEdit = findViewById(R.id.et_elevation);
        accuracyEdit = findViewById(R.id.et_accuracy);
        visitDateEdit = findViewById(R.id.et_visit_date);

        // Existing Sanitation System Layout
        existingSystemLabel = findViewById(R.id.tv_existing_sanitation_system);
        existingSystemLayout = findViewById(R.id.ll_existing_sanitation_system);
        textviewOnClick(existingSystemLabel, existingSystemLayout);

        sanitationSystemNameEdit = findViewById(R.id.et_sanitation_system_name);
        sanitationSystemTypeSpinner = findViewById(R.id.sp_sanitation_system_type);
        // This spinner, the ongoing scheme type spinner and the new scheme type spinner all take
        // their options from array_sanitation_system_type. Editing that resource changes all three
        // lists and the values saved for them.
        ArrayAdapter<CharSequence> schemeAdapter = ArrayAdapter.createFromResource(
            getApplicationContext(),
            R.array.array_sanitation_system_type,
            R.layout.custom_spinner);
        schemeAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
        sanitationSystemTypeSpinner.setAdapter(schemeAdapter);

        completedYearSpinner = findViewById(R.id.sp_completed_year);
        // "No Data" comes first, then the years from next year down to 2000. In 2024 that gives
        // "No Data", 2025, 2024 and so on down to 2000: 27 entries.
        ArrayList<String> years = new ArrayList<>();
        years.add("No Data");
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = thisYear + 1; i >= 2000; i--) {
            years.add(Integer.toString(i));
        }
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this,
            R.layout.custom_spinner, years);
        yearAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
        completedYearSpinner.setAdapter(yearAdapter);

        conveyanceAssetStatusSpinner = findViewById(R.id.sp_conveyance_asset_value_status);
        conveyanceAssetValueEdit = findViewById(R.id.et_conveyance_asset_value);
        conveyanceRepairSpinner = findViewById(R.id.sp_conveyance_repair_condition);
        treatmentPlantAvailabilitySpinner = findViewById(R.id.sp_availability_of_treatment_plant);
        treatmentAssetStatusSpinner = findViewById(R.id.sp_treatment_asset_value_status);
        treatmentAssetValueEdit = findViewById(R.id.et_treatment_asset_value);
        treatmentRepairSpinner = findViewById(R.id.sp_treatment_repair_condition);

        // Ongoing Sanitation System Layout
        ongoingSystemLabel = findViewById(R.id.tv_ongoing_sanitation_system);
        ongoingSystemLayout = findViewById(R.id.ll_ongoing_sanitation_system);
        textviewOnClick(ongoingSystemLabel, ongoingSystemLayout);

        ongoingProjectNameEdit = findViewById(R.id.et_ongoing_project_name);
        ongoingSchemeTypeSpinner = findViewById(R.id.sp_ongoing_scheme_type);
        dprAvailabilitySpinner = findViewById(R.id.sp_dpr_availability);
        projectCostDprLabel = findViewById(R.id.tv_project_cost_as_per_dpr);
        projectCostDprEdit = findViewById(R.id.et_project_cost_as_per_dpr);
        projectExpKnownStatusSpinner = findViewById(R.id.sp_project_exp_2020_known_status);
        projectExpTill2020Label = findViewById(R.id.tv_project_exp_till_2020);
        projectExpTill2020Edit = findViewById(R.id.et_project_exp_till_2020);
        ongoingStartYearSpinner = findViewById(R.id.sp_ongoing_project_start_year);
        projectExpKnownLabel = findViewById(R.id.tv_project_exp_known_status);

        ArrayAdapter<CharSequence> ongoingAdapter = ArrayAdapter.createFromResource(
            getApplicationContext(),
            R.array.array_sanitation_system_type,
            R.layout.custom_spinner);
        ongoingAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
        ongoingSchemeTypeSpinner.setAdapter(ongoingAdapter);

        ArrayList<String> startYears = new ArrayList<>();
        startYears.add("No Data");
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Both labels name the current calendar year at the time the screen opens. The saved
        // column names stay the same whatever year is shown.
        projectExpKnownLabel
            .setText("Is Projects expenditure till " + (currentYear) + " known?");
        projectExpTill2020Label
            .setText("Project expenditure till " + (currentYear) + " (NRs.)?");

        // Start years run from next year down to 2010 after "No Data". In 2024 that is 2025 down
        // to 2010: 16 years, 17 entries in all.
        for (int i = currentYear + 1; i >= 2010; i--) {
            startYears.add(Integer.toString(i));
        }
        ArrayAdapter<String> startYearAdapter = new ArrayAdapter<>(this,
            R.layout.custom_spinner, startYears);
        startYearAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
        ongoingStartYearSpinner.setAdapter(startYearAdapter);

        // New Sanitation System Layout
        newSystemLabel = findViewById(R.id.tv_new_sanitation_system);
        newSystemLayout = findViewById(R.id.ll_new_sanitation_system);
        textviewOnClick(newSystemLabel, newSystemLayout);

        newProjectNameEdit = findViewById(R.id.et_new_project_name);
        newSchemeTypeSpinner = findViewById(R.id.sp_new_scheme_type);
        totalEstimateStatusSpinner = findViewById(R.id.sp_total_estimate_as_per_dpr_status);
        totalEstimateDprEdit = findViewById(R.id.et_total_estimate_as_per_dpr);

        ArrayAdapter<CharSequence> newAdapter = ArrayAdapter.createFromResource(
            getApplicationContext(),
            R.array.array_sanitation_system_type,
            R.layout.custom_spinner);
        newAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
        newSchemeTypeSpinner.setAdapter(newAdapter);

        saveButton = findViewById(R.id.btn_save);
        cancelButton = findViewById(R.id.btn_cancel);

        additionalPhotosLabel = findViewById(R.id.tv_additional_photos);
        LinearLayout additionalPhotosLayout = findViewById(R.id.ll_additional_photos);
        textviewOnClick(additionalPhotosLabel, additionalPhotosLayout);
        additionalPhoto1View = findViewById(R.id.iv_additional_photo_1);
        additionalPhoto2View = findViewById(R.id.iv_additional_photo_2);
        additionalPhoto3View = findViewById(R.id.iv_additional_photo_3);
    }

    /**
     * Rebuilds agencyList with the string_select prompt at index 0, then the agencies in the order
     * getAgencies returns them. check_validation rejects that prompt. onCreate later selects
     * InvAgency in this list, so the list must be loaded before that selection. Unlike the
     * location spinners, this one uses the platform's simple spinner layouts.
     */
    private void loadAgency() {
        agencyList.clear();
        ArrayList<String> agencies = internalDatabase.getAgencies();

        agencyList.add(getResources().getString(R.string.string_select));
        if (agencies.size() > 0) {
            agencyList.addAll(agencies);
        }

        ArrayAdapter<String> agencyNameAdapter = new ArrayAdapter<>(this,
            android.R.layout.simple_spinner_item, agencyList);
        agencyNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        agencySpinner.setAdapter(agencyNameAdapter);
    }

    /**
     * Index 0 holds the string_select0 prompt, and every other entry reads "code--name"; for
     * example, code "3" with name "Name" gives "3--Name". The province listener takes the text
     * before "--" as the code, so that format has to stay.
     */
    private void loadProvince() {
        provinceList.clear();
        ArrayList<ProvinceModel> provinces = internalDatabase.getProvinces();

        provinceList.add(getResources().getString(R.string.string_select0));
        if (provinces.size() > 0) {
            for (int i = 0; i < provinces.size(); i++) {
                String provinceCode = provinces.get(i).getProvince_code();
                String provinceName = provinces.get(i).getProvince_name();
                provinceList.add(provinceCode + "--" + provinceName);
            }
        }

        ArrayAdapter<String> provinceNameAdapter = new ArrayAdapter<>(this,
            R.layout.custom_spinner, provinceList);
        provinceNameAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
        provinceSpinner.setAdapter(provinceNameAdapter);
    }

    /**
     * Reads the provinceCode field rather than a parameter, so callers set that field first. The
     * new adapter starts at position 0, the prompt, so any earlier district choice is dropped.
     */
    private void loadDistrict() {
        districtList.clear();
        ArrayList<DistrictsModel> districts = internalDatabase.getDistrictFromProvince(provinceCode);

        districtList.add(getResources().getString(R.string.string_select0));
        if (districts.size() > 0) {
            for (int i = 0; i < districts.size(); i++) {
                String districtName = districts.get(i).getDistrict_name();
                String districtCode = districts.get(i).getDistrict_code();
                districtList.add(districtCode + "--" + districtName);
            }
        }

        ArrayAdapter<String> districtNameAdapter = new ArrayAdapter<>(this,
            R.layout.custom_spinner, districtList);
        districtNameAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
        districtSpinner.setAdapter(districtNameAdapter);
    }

    /**
     * Filters on both the districtCode and provinceCode fields, so both must be current before the
     * call. It uses the same prompt and "code--name" entries as the province list.
     */
    private void loadMunicipality() {
        municipalityList.clear();
        ArrayList<MunicipalityModel> municipalities = internalDatabase
            .getMunicipalityFromDistrictCode(districtCode, provinceCode);

        municipalityList.add(getResources().getString(R.string.string_select0));
        if (municipalities.size() > 0) {
            for (int i = 0; i < municipalities.size(); i++) {
                String municipalityName = municipalities.get(i).getMun_name();
                String municipalityCode = municipalities.get(i).getMun_code();
                municipalityList.add(municipalityCode + "--" + municipalityName);
            }
        }

        ArrayAdapter<String> municipalityNameAdapter = new ArrayAdapter<>(this,
            R.layout.custom_spinner, municipalityList);
        municipalityNameAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
        municipalitySpinner.setAdapter(municipalityNameAdapter);
    }

    /**
     * Called from onCreate in edit mode only. It fills the form from the first row that getInitial
     * returns for org_db_name. The location comes from the stored municipality: its province and
     * district are looked up, the lower lists are loaded, and the last-loaded codes are set to
     * match. That way, the listeners fired by the selections below leave those lists alone. With
     * no rows returned, the form stays as init left it.
     */
    private void setItemValues() {
        initialModels = externalDatabase.getInitial(org_db_name);
        if (initialModels.size() > 0) {
            String sType = String.valueOf(initialModels.get(0).getSanitation_system());
            setSpinnerValue(sType, systemSpinner);
            // The type cannot be changed while editing, because save_details, in edit mode,
            // updates the table for the chosen type by uuid rather than inserting into it.
            systemSpinner.setEnabled(false);
            uuid = initialModels.get(0).getUuid();
            municipalityCode = initialModels.get(0).getMuni_code();
            // With no stored municipality code, the location spinners keep their prompts. If the
            // code matches no municipality, the lists are not reloaded, and the three selections
            // below are tried against whatever the lists already hold.
            if (municipalityCode != null) {
                MunicipalityModel munModel = internalDatabase.getFromMunCode(municipalityCode);
                if (munModel != null) {
                    municipalityName = munModel.getMun_name();
                    provinceCode = munModel.getProvince_code();
                    districtCode = munModel.getDistrict_code();
                    lastProvinceCode = provinceCode;
                    lastDistrictCode = districtCode;
                    loadDistrict();
                    loadMunicipality();
                }
                // These selections rely on the lists loaded just above. setSpinnerContain is given
                // the bare code, which each entry holds before its "--".
                setSpinnerContain(provinceCode, provinceSpinner);
                setSpinnerContain(districtCode, districtSpinner);
                setSpinnerContain(municipalityCode, municipalitySpinner);
            }

            // Observed Location
            setEditextValue(initialModels.get(0).getWard(), wardEdit);
            setSpinnerValue(initialModels.get(0).getAgency_name(), agencySpinner);
            // String.valueOf turns each stored value into text for the form. A null object becomes
            // the text "null", which then lands in the field.
            setEditextValue(String.valueOf(initialModels.get(0).getCommunity_name()),
                communityNameEdit);
            setEditextValue(String.valueOf(initialModels.get(0).getTotal_hh()), totalHhEdit);
            setEditextValue(String.valueOf(initialModels.get(0).getB_c_hh()), bcHhEdit);
            setEditextValue(String.valueOf(initialModels.get(0).getJanajati_hh()), janajatiHhEdit);
            setEditextValue(String.valueOf(initialModels.get(0).getDalit_hh()), dalitHhEdit);
            setEditextValue(String.valueOf(initialModels.get(0).getMadesi_hh()), madesiHhEdit);
            setEditextValue(String.valueOf(initialModels.get(0).getObc_hh()), obcHhEdit);
            setEditextValue(String.valueOf(initialModels.get(0).getWomen_headed_hh()),
                womenHeadedHhEdit);
            setEditextValue(String.valueOf(initialModels.get(0).getTotal_population()),
                totalPopulationEdit);
            setEditextValue(String.valueOf(initialModels.get(0).getLatitude()), latitudeEdit);
            setEditextValue(String.valueOf(initialModels.get(0).getLongitude()), longitudeEdit);
            setEditextValue(String.valueOf(initialModels.get(0).getElevation()), elevationEdit);
            setEditextValue(String.valueOf(initialModels.get(0).getVisit_date()), visitDateEdit);

            // Photos
            if (initialModels.get(0).getAdditional_photo_1() != null) {
                // Slot names here carry ".jpg", the form that setImages switches on. A null column
                // leaves that slot as the layout set it.
                setImages("additional_photo_1.jpg", initialModels.get(0).getAdditional_photo_1());
            }
            if (initialModels.get(0).getAdditional_photo_2() != null) {
                setImages("additional_photo_2.jpg", initialModels.get(0).getAdditional_photo_2());
            }
            if (initialModels.get(0).getAdditional_photo_3() != null) {
                setImages("additional_photo_3.jpg", initialModels.get(0).getAdditional_photo_3());
            }

            // Sanitation System
            switch (sType) {
                case "Existing Sanitation System":
                    ArrayList<ExistingSystemModel> existingSystemModels = externalDatabase
                        .getExistingSystem(org_db_name);
                    if (existingSystemModels.size() > 0) {
                        setEditextValue(String.valueOf(existingSystemModels.get(0)
                            .getSanitation_system_name()), sanitationSystemNameEdit);
                        setSpinnerValue(String.valueOf(existingSystemModels.get(0)
                            .getSanitation_system_type()), sanitationSystemTypeSpinner);
                        setSpinnerValue(String.valueOf(existingSystemModels.get(0)
                            .getCompleted_year()), completedYearSpinner);
                        setSpinnerValue(String.valueOf(existingSystemModels.get(0)
                            .getConveyance_asset_value_status()), conveyanceAssetStatusSpinner);
                        setEditextValue(String.valueOf(existingSystemModels.get(0)
                            .getConveyance_asset_value()), conveyanceAssetValueEdit);
                        setSpinnerValue(String.valueOf(existingSystemModels.get(0)
                            .getConveyance_repair_condition()), conveyanceRepairSpinner);
                        setSpinnerValue(String.valueOf(existingSystemModels.get(0)
                            .getAvailability_of_treatment_plant()),
                            treatmentPlantAvailabilitySpinner);
                        setSpinnerValue(String.valueOf(existingSystemModels.get(0)
                            .getTreatment_asset_value_status()), treatmentAssetStatusSpinner);
                        setEditextValue(String.valueOf(existingSystemModels.get(0)
                            .getTreatment_asset_value()), treatmentAssetValueEdit);
                        setSpinnerValue(String.valueOf(existingSystemModels.get(0)
                            .getTreatment_repair_condition()), treatmentRepairSpinner);
                    }
                    break;
                case "Ongoing Sanitation System":
                    ArrayList<OngoingSystemModel> ongoingSystemModels = externalDatabase
                        .getOngoingSystem(org_db_name);
                    if (ongoingSystemModels.size() > 0) {
                        setEditextValue(String.valueOf(ongoingSystemModels.get(0)
                            .getOngoing_project_name()), ongoingProjectNameEdit);
                        setSpinnerValue(String.valueOf(ongoingSystemModels.get(0)
                                .getOngoing_scheme_type()),
                            ongoingSchemeTypeSpinner);
                        setSpinnerValue(String.valueOf(ongoingSystemModels.get(0)
                            .getDpr_availability()), dprAvailabilitySpinner);
                        setEditextValue(String.valueOf(ongoingSystemModels.get(0)
                            .getProject_cost_as_per_dpr()), projectCostDprEdit);
                        setSpinnerValue(String.valueOf(ongoingSystemModels.get(0)
                            .getProject_exp_2020_known_status()), projectExpKnownStatusSpinner);
                        setEditextValue(String.valueOf(ongoingSystemModels.get(0)
                            .getProject_exp_till_2020()), projectExpTill2020Edit);
                        setSpinnerValue(String.valueOf(ongoingSystemModels.get(0)
                            .getOngoing_project_start_year()), ongoingStartYearSpinner);
                    }
                    break;
                case "New Sanitation System":
                    ArrayList<NewSystemModel> newSystemModels = externalDatabase
                        .getNewSystem(org_db_name);
                    if (newSystemModels.size() > 0) {
                        setEditextValue(String.valueOf(newSystemModels.get(0)
                            .getNew_project_name()), newProjectNameEdit);
                        setSpinnerValue(String.valueOf(newSystemModels.get(0)
                            .getNew_scheme_type()), newSchemeTypeSpinner);
                        setSpinnerValue(String.valueOf(newSystemModels.get(0)
                                .getTotal_estimate_as_per_dpr_status()),
                            totalEstimateStatusSpinner);
                        setEditextValue(String.valueOf(newSystemModels.get(0)
                            .getTotal_estimate_as_per_dpr()), totalEstimateDprEdit);
                    }
                    break;
            }
            communityNameEdit.requestFocus();
        }
    }

    /**
     * Takes a slot name without ".jpg" and shows that slot's bytes from row 0 of initialModels.
     * That list must therefore hold the current record: setItemValues fills it in edit mode, and
     * onActivityResult refreshes it from getImages after a capture. An unknown name shows the
     * platform's report-image icon, compressed to JPEG at quality 40 so it passes through the same
     * decode step.
     */
    private void showImage(final String imageNumber) {
        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        View view = li.inflate(R.layout.view_full_image, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(view);

        ImageView imageView = view.findViewById(R.id.iv_view_image);
        byte[] imageByte;

        switch (imageNumber) {
            case "additional_photo_1":
                imageByte = initialModels.get(0).getAdditional_photo_1();
                break;
            case "additional_photo_2":
                imageByte = initialModels.get(0).getAdditional_photo_2();
                break;
            case "additional_photo_3":
                imageByte = initialModels.get(0).getAdditional_photo_3();
                break;
            default:
                // placeholder image when the name is not a known photo
                Bitmap icon = ((BitmapDrawable) getResources()
                    .getDrawable(android.R.drawable.ic_menu_report_image)).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                icon.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                imageByte = stream.toByteArray();
                break;
        }

        // decodeByteArray returns null for bytes it cannot decode. The dialog then opens with the
        // image view as the layout defines it.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
        if (bitmap != null) {
            BitmapDrawable draw = new BitmapDrawable(getResources(), bitmap);

            Log.i("TakeImage", "SizeInImageVideo: " + bitmap.getByteCount());
            imageView.setImageDrawable(draw);
        }

        alertDialogBuilder.setCancelable(true);

        // The positive button is labelled "Cancel" and only closes the dialog. Deleting is done by
        // the negative button.
        alertDialogBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Delete clears the slot in the database and, on success, in the view, and says so.
        alertDialogBuilder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (MainActivity.this.deleteImage(imageNumber)) {
                    Toast.makeText(MainActivity.this.getApplicationContext(),
                        "Record Deleted...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Checks the fields in screen order and returns false at the first failure; true means every
     * check that applies passed. When a failing field sits in a collapsed section, that section is
     * expanded with showLayout so the field can be seen. Type checks follow sanitationSystemType.
     * Within a type, a value is required only after its status spinner reads "Yes".
     */
    public boolean check_validation() {
        // The agency must be neither the string_select prompt nor "No Data". Failing either nested
        // check falls through to one of the two false returns at the end of the method.
        if (Validation.checkValidSelectedItem(agencySpinner,
            getResources().getString(R.string.string_select),
            "Please select Agency")) {
            if (Validation.checkValidSelectedItem(agencySpinner,
                "No Data",
                "Please select Agency")) {
                // An empty system type is handled by hand rather than by Validation: the selected
                // item's text view gets an error mark and an alert is shown.
                String sanitationType = getSpinnerValue(systemSpinner);
                if (sanitationType.equals("")) {
                    TextView textView = (TextView) systemSpinner.getSelectedView();
                    if (textView != null) {
                        textView.setError("");
                    }
                    alertMessage(context,
                        "Please select the \bSanitation System\b");
                    return false;
                }
                if (!Validation.checkValidSelectedItem(provinceSpinner,
                    getResources().getString(R.string.string_select0),
                    "Please select Province")) {
                    if (observedLocationLayout.getVisibility() == View.GONE) {
                        showLayout(observedLocationView, observedLocationLayout, 0);
                    }
                    return false;
                }
                if (!Validation.checkValidSelectedItem(districtSpinner,
                    getResources().getString(R.string.string_select0),
                    "Please select District")) {
                    if (observedLocationLayout.getVisibility() == View.GONE) {
                        showLayout(observedLocationView, observedLocationLayout, 0);
                    }
                    return false;
                }
                if (!Validation.checkValidSelectedItem(municipalitySpinner,
                    getResources().getString(R.string.string_select0),
                    "Please select Municipality")) {
                    if (observedLocationLayout.getVisibility() == View.GONE) {
                        showLayout(observedLocationView, observedLocationLayout, 0);
                    }
                    return false;
                }
                if (!Validation.hasText(wardEdit,
                    "Please type ward number")) {
                    if (observedLocationLayout.getVisibility() == View.GONE) {
                        showLayout(observedLocationView, observedLocationLayout, 0);
                    }
                    return false;
                }
                if (!Validation.hasText(communityNameEdit,
                    "Please type Community Name")) {
                    if (observedLocationLayout.getVisibility() == View.GONE) {
                        showLayout(observedLocationView, observedLocationLayout, 0);
                    }
                    return false;
                }
                // The GPS fields are filled only by the location listener. A latitude that reads
                // "0" through getEditTextValue in mode 1 is treated as no fix yet, and saving is
                // blocked.
                if (this.getEditTextValue(latitudeEdit, 1).equals("0")) {
                    alertMessage(this.context,
                        "GPS location cannot be empty.\nPlease wait a while till GPS gets fixed.");
                    return false;
                }

                // For an existing system, the conveyance value is needed only after "Yes". The
                // three treatment checks apply only when availability reads "Treatment", the same
                // condition under which its listener enables the treatment spinners.
                if (this.sanitationSystemType.equals("Existing Sanitation System")) {
                    if (getSpinnerValue(conveyanceAssetStatusSpinner).equals("Yes")) {
                        if (!Validation.hasZeroValue(conveyanceAssetValueEdit,
                            "Conveyance asset value cannot be empty or 0 (zero)")) {
                            if (existingSystemLayout.getVisibility() == View.GONE) {
                                showLayout(existingSystemLabel, existingSystemLayout, 0);
                            }
                            return false;
                        }
                    }
                    if (getSpinnerValue(treatmentPlantAvailabilitySpinner).equals("Treatment")) {
                        if (!Validation.checkValidSelectedItem(treatmentAssetStatusSpinner,
                            "No Data",
                            "Please select Asset value of treatment")) {
                            if (existingSystemLayout.getVisibility() == View.GONE) {
                                showLayout(existingSystemLabel, existingSystemLayout, 0);
                            }
                            return false;
                        }
                        if (getSpinnerValue(treatmentAssetStatusSpinner).equals("Yes")) {
                            if (!Validation.hasZeroValue(treatmentAssetValueEdit,
                                " Treatment asset value cannot be empty or 0 (zero)")) {
                                if (existingSystemLayout.getVisibility() == View.GONE) {
                                    showLayout(existingSystemLabel, existingSystemLayout, 0);
                                }
                                return false;
                            }
                        }
                        if (!Validation.checkValidSelectedItem(treatmentRepairSpinner,
                            "No Data",
                            "Please select repair condition of treatment plant")) {
                            if (existingSystemLayout.getVisibility() == View.GONE) {
                                showLayout(existingSystemLabel, existingSystemLayout, 0);
                            }
                            return false;
                        }
                    }
                }

                // For an ongoing system, the DPR cost is needed after "Yes" on DPR availability,
                // and the expenditure after "Yes" on whether it is known. The other ongoing fields
                // have no checks.
                if (this.sanitationSystemType.equals("Ongoing Sanitation System")) {
                    if (getSpinnerValue(dprAvailabilitySpinner).equals("Yes")) {
                        if (!Validation.hasZeroValue(projectCostDprEdit,
                            "Project cost as per DPR cannot be empty or 0 (zero)")) {
                            if (ongoingSystemLayout.getVisibility() == View.GONE) {
                                showLayout(ongoingSystemLabel, ongoingSystemLayout, 0);
                            }
                            return false;
                        }
                    }
                    if (getSpinnerValue(projectExpKnownStatusSpinner).equals("Yes")) {
                        if (!Validation.hasZeroValue(projectExpTill2020Edit,
                            "Project expenditure cannot be empty or 0 (zero)")) {
                            if (ongoingSystemLayout.getVisibility() == View.GONE) {
                                showLayout(ongoingSystemLabel, ongoingSystemLayout, 0);
                            }
                            return false;
                        }
                    }
                }
                // For a new system, the only check is a non-zero total estimate after "Yes" on its
                // status spinner.
                if (this.sanitationSystemType.equals("New Sanitation System")) {
                    if (getSpinnerValue(totalEstimateStatusSpinner).equals("Yes")) {
                        if (!Validation.hasZeroValue(totalEstimateDprEdit,
                            "Total estimate cannot be empty or 0 (zero)")) {
                            if (newSystemLayout.getVisibility() == View.GONE) {
                                showLayout(newSystemLabel, newSystemLayout, 0);
                            }
                            return false;
                        }
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns a random UUID in upper case: 36 characters, made of 32 hex digits in groups of 8, 4,
     * 4, 4 and 12 joined by hyphens.
     */
    public String generateUUID() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * Updates come from the GPS provider only, at most every 1000 ms and 1 m. Without fine or
     * coarse location permission nothing is registered and the permission is asked for; once it
     * is granted, onRequestPermissionsResult calls this again. Each call registers the same
     * listener again, which replaces its earlier request; onDestroy removes it.
     */
    public void locationmanager() {
        // Acquire a reference to the system Location Manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Register the listener with the Location Manager to receive location updates
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                MINIMUM_TIME_BETWEEN_UPDATES,
                MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
                locationListener);
        } else {
            // The answer arrives in onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST.
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    /**
     * Reads only the first grant result, which belongs to fine location, the one permission
     * requested. On a grant, locationmanager runs again and now passes its permission check. A
     * denial does nothing here, so the GPS fields stay empty until the location button is pressed
     * again.
     */
    @Override
    public void onRequestPermissionsResult(int mRequestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(mRequestCode, permissions, grantResults);
        if (mRequestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationmanager();
        }
    }

    /**
     * Handles the camera result. The image is scaled, its orientation is corrected from the
     * temporary file, and it is compressed to JPEG at quality 70. The bytes are stored for the
     * current uuid, the temporary file is removed, and the slot view is shown. initialModels is
     * then reloaded so showImage sees the new bytes. A cancelled or failed capture deletes any
     * leftover file and clears pendingImageName.
     */
    @Override
    public void onActivityResult(int mRequestCode, int mResultCode, Intent data) {
        super.onActivityResult(mRequestCode, mResultCode, data);
        if (mResultCode == Activity.RESULT_OK && mRequestCode == requestCode) {
            try {
                // Reads the full image back from photoUri, where open told the camera to write it.
                // A missing file surfaces as FileNotFoundException.
                Bitmap photo = MediaStore.Images.Media.getBitmap(
                    this.getApplicationContext().getContentResolver(),
                    MainActivity.photoUri);

                if (photo != null) {
                    photo = scalePhoto(photo);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    File imgFile = getFile("", pendingImageName);
                    // The orientation is read from the file at pendingImageName, so this has to
                    // happen before that file is deleted below.
                    photo = setImageOrientation(imgFile, photo);
                    photo.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    imgFile.createNewFile();

                    // updateImage switches on the ".jpg" slot name. Once the bytes are in the
                    // database, the temporary file is no longer needed and is removed.
                    updateImage(pendingImageName, stream);
                    if (imgFile.exists()) {
                        imgFile.delete();
                    }
                    setImages(pendingImageName, stream.toByteArray());
                    initialModels = externalDatabase.getImages(uuid);
                    Toast.makeText(context, "Image saved", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Some thing went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (FileNotFoundException e) {
                pendingImageName = "";
                e.printStackTrace();
                Toast.makeText(context, "Some thing went wrong", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                // The name is cleared only if the leftover file existed and was deleted; otherwise
                // pendingImageName keeps its value.
                File imgFile = getFile("", pendingImageName);
                if (imgFile.exists()) {
                    if (imgFile.delete()) {
                        pendingImageName = "";
                    }
                }
                e.printStackTrace();
                Toast.makeText(context, "Some thing went wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached for a cancelled capture or a result carrying another request code. Any empty
            // file the camera left is deleted and the pending slot is forgotten.
            File imgFile = getFile("", pendingImageName);
            if (imgFile.exists()) {
                imgFile.delete();
            }
            pendingImageName = "";
        }
    }

    /**
     * The first press shows a hint and arms the counter. The second press moves the whole task to
     * the background instead of finishing this activity, then disarms the counter. Nothing else
     * resets the counter, so the second press can come at any later time.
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
     * The order here matters. Preferences and intent extras are read first. init binds the views,
     * and the province and agency lists are loaded before any selection is made. Listeners are
     * wired next, and only then does the edit-or-new branch at the end select values, so the
     * selections reach listeners that already exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The defaults stand for a missing login: user "00", no assigned municipality ("0"), and
        // no fixed agency ("").
        user_id = preferences.getString("user_id", "00");
        username = preferences.getString("username", "");
        userMunCode = preferences.getString("user_mun", "0");
        InvAgency = preferences.getString("InvAgency", "");

        Intent intent = getIntent();
        editMode = intent.getIntExtra("edit", 0);
        uuid = intent.getStringExtra("uuid");
        db_name = intent.getStringExtra("db_name");
        org_db_name = db_name;
        // In edit mode, a db_name starting with "U_" is stored without that prefix; for example,
        // "U_ABC" gives org_db_name "ABC". The substring call expects db_name to have at least two
        // characters.
        if (editMode == 1) {
            if (db_name.substring(0, 2).equals("U_")) {
                org_db_name = db_name.substring(2);
            } else {
                org_db_name = db_name;
            }
        }
        unique_code = intent.getStringExtra("unique_code");
        editMode = intent.getIntExtra("edit", 0);

        init();

        loadProvince();
        loadAgency();

        usernameView.setText(username);

        // Editing a stored record cannot replace its GPS fix. For a new record, the button shows
        // the wait note and registers for updates again; the listener hides the note on the next
        // fix.
        locationFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode == 1) {
                    alertMessage(context, "GPS Location cannot be edited.");
                } else {
                    noteForWaitView.setVisibility(View.VISIBLE);
                    locationmanager();
                }
            }
        });

        // Sets the type used by validation and saving. For each of the three types, the location
        // section and that type's section are shown and the other two are hidden. Any other value,
        // such as a prompt, hides all four sections.
        systemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sanitationSystemType = getSpinnerValue(systemSpinner);
                switch (sanitationSystemType) {
                    case "Existing Sanitation System":
                        showLayout(observedLocationView, observedLocationLayout, 0);
                        showLayout(existingSystemLabel, existingSystemLayout, 0);
                        hideLayout(ongoingSystemLabel, ongoingSystemLayout, 0);
                        hideLayout(newSystemLabel, newSystemLayout, 0);
                        break;
                    case "Ongoing Sanitation System":
                        showLayout(observedLocationView, observedLocationLayout, 0);
                        showLayout(ongoingSystemLabel, ongoingSystemLayout, 0);
                        hideLayout(existingSystemLabel, existingSystemLayout, 0);
                        hideLayout(newSystemLabel, newSystemLayout, 0);
                        break;
                    case "New Sanitation System":
                        showLayout(observedLocationView, observedLocationLayout, 0);
                        showLayout(newSystemLabel, newSystemLayout, 0);
                        hideLayout(existingSystemLabel, existingSystemLayout, 0);
                        hideLayout(ongoingSystemLabel, ongoingSystemLayout, 0);
                        break;
                    default:
                        hideLayout(observedLocationView, observedLocationLayout, 0);
                        hideLayout(existingSystemLabel, existingSystemLayout, 0);
                        hideLayout(ongoingSystemLabel, ongoingSystemLayout, 0);
                        hideLayout(newSystemLabel, newSystemLayout, 0);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // "Yes" shows the value field and focuses it. Any other answer passes the field to
        // setEditTextErrorNull in mode 1, and check_validation asks for the value only after
        // "Yes".
        conveyanceAssetStatusSpinner.setOnItemSelectedListener(new AdapterView
            .OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (getSpinnerValue(conveyanceAssetStatusSpinner).equals("Yes")) {
                    conveyanceAssetValueEdit.setVisibility(View.VISIBLE);
                    conveyanceAssetValueEdit.requestFocus();
                } else {
                    setEditTextErrorNull(conveyanceAssetValueEdit, 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Only "Treatment" enables the asset status and repair spinners. Any other answer disables
        // them and clears their error marks, which matches the checks that check_validation skips
        // in that case.
        treatmentPlantAvailabilitySpinner.setOnItemSelectedListener(new AdapterView
            .OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (getSpinnerValue(treatmentPlantAvailabilitySpinner).equals("Treatment")) {
                    treatmentAssetStatusSpinner.setEnabled(true);
                    treatmentRepairSpinner.setEnabled(true);
                } else {
                    treatmentAssetStatusSpinner.setEnabled(false);
                    setSpinnerErrorNull(treatmentAssetStatusSpinner);
                    treatmentRepairSpinner.setEnabled(false);
                    setSpinnerErrorNull(treatmentRepairSpinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Works like the conveyance status listener: "Yes" shows and focuses the treatment value
        // field, and any other answer hands that field to setEditTextErrorNull in mode 1.
        treatmentAssetStatusSpinner.setOnItemSelectedListener(new AdapterView
            .OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (getSpinnerValue(treatmentAssetStatusSpinner).equals("Yes")) {
                    treatmentAssetValueEdit.setVisibility(View.VISIBLE);
                    treatmentAssetValueEdit.requestFocus();
                } else {
                    setEditTextErrorNull(treatmentAssetValueEdit, 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // "Yes" shows and focuses the total estimate field, which check_validation then requires
        // to be non-zero.
        totalEstimateStatusSpinner.setOnItemSelectedListener(new AdapterView
            .OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (getSpinnerValue(totalEstimateStatusSpinner).equals("Yes")) {
                    totalEstimateDprEdit.setVisibility(View.VISIBLE);
                    totalEstimateDprEdit.requestFocus();
                } else {
                    setEditTextErrorNull(totalEstimateDprEdit, 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The cost label and field appear together on "Yes". On any other answer the label is
        // hidden and the field goes through setEditTextErrorNull.
        dprAvailabilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (getSpinnerValue(dprAvailabilitySpinner).equals("Yes")) {
                    projectCostDprLabel.setVisibility(View.VISIBLE);
                    projectCostDprEdit.setVisibility(View.VISIBLE);
                    projectCostDprEdit.requestFocus();
                } else {
                    projectCostDprLabel.setVisibility(View.GONE);
                    setEditTextErrorNull(projectCostDprEdit, 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Same pattern as DPR availability, applied to the expenditure label and field.
        projectExpKnownStatusSpinner
            .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (getSpinnerValue(projectExpKnownStatusSpinner).equals("Yes")) {
                        projectExpTill2020Label.setVisibility(View.VISIBLE);
                        projectExpTill2020Edit.setVisibility(View.VISIBLE);
                        projectExpTill2020Edit.requestFocus();
                    } else {
                        projectExpTill2020Label.setVisibility(View.GONE);
                        setEditTextErrorNull(projectExpTill2020Edit, 1);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        // Saves only when validation passes. After a successful save, the database named by
        // db_name is exported and the screen goes back to MenuActivity. In a new record, db_name
        // is the name save_details just built; in edit mode, it is the intent's name, including
        // any "U_" prefix.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check_validation()) {
                    boolean flag = save_details();
                    if (flag) {
                        exportDB(db_name);
                        Snackbar snackbar = Snackbar.make(saveButton, "Saved Successfully",
                            Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        Intent intent = new Intent(MainActivity.this,
                            MenuActivity.class);
                        finish();
                        startActivity(intent);
                    } else {
                        Snackbar.make(saveButton, "Not Saved", Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Asks for confirmation before leaving. OK opens MenuActivity and finishes without saving;
        // Cancel only closes the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

                alertDialogBuilder.setTitle("Alert!!");
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setMessage("के तपाईं पक्का यो पृष्ठ छोड्न चाहनुहुन्छ?\n" +
                    "नोट : कुनै पनि परिवर्तन गरिएको छ भने SAVE हुने छैन । कुनै पनि परिवर्तन सुरक्षित गर्न SAVE बटन प्रेस गर्नुहोस ।\n" +
                    "(Are you sure you want to leave this page?\n" +
                    "Note: Any changes done will be discarded. Press Cancel and Save to continue and save changes.)");
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MainActivity.this, MenuActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                alertDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                alertDialogBuilder.show();

            }
        });

        // The code is the text before "--". The prompt contains no "--", so its whole text becomes
        // provinceCode. Comparing with lastProvinceCode keeps a repeated selection, including one
        // made by code, from rebuilding the district list.
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                MainActivity.this.provinceCode = MainActivity.this
                    .provinceSpinner.getSelectedItem().toString().split("--")[0];
                if (!MainActivity.this.lastProvinceCode.equals(MainActivity.this.provinceCode)) {
                    MainActivity.this.lastProvinceCode = MainActivity.this.provinceCode;
                    MainActivity.this.loadDistrict();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The entry is trimmed before splitting, unlike the province entry. A changed district
        // rebuilds the municipality list from the current province and district codes.
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                MainActivity.this.districtCode = MainActivity.this.districtSpinner
                    .getSelectedItem().toString().trim().split("--")[0];
                if (!MainActivity.this.lastDistrictCode.equals(MainActivity.this.districtCode)) {
                    MainActivity.this.lastDistrictCode = MainActivity.this.districtCode;
                    MainActivity.this.loadMunicipality();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The municipality is the last level, so a selection only records its code for
        // save_details and the instance state.
        municipalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                MainActivity.this.municipalityCode = MainActivity.this.municipalitySpinner
                    .getSelectedItem().toString().trim().split("--")[0];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // An empty content description means the slot holds no photo, so the camera opens.
        // setImages writes the file name into the description and deleteImage empties it, so the
        // same tap later opens the view-or-delete dialog.
        additionalPhoto1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (additionalPhoto1View.getContentDescription().toString().equals("")) {
                    open("additional_photo_1");
                } else {
                    showImage("additional_photo_1");
                }
            }
        });

        additionalPhoto2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (additionalPhoto2View.getContentDescription().toString().equals("")) {
                    open("additional_photo_2");
                } else {
                    showImage("additional_photo_2");
                }
            }
        });

        additionalPhoto3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (additionalPhoto3View.getContentDescription().toString().equals("")) {
                    open("additional_photo_3");
                } else {
                    showImage("additional_photo_3");
                }
            }
        });

        // Edit mode fills the form from storage. A new record instead gets preset defaults, starts
        // GPS, and may lock the location spinners.
        if (editMode == 1) {
            setItemValues();
        } else {
            // The agency from preferences is selected, and it is locked unless it is empty.
            setSpinnerValue(InvAgency, agencySpinner);
            if (!InvAgency.equals("")) {
                agencySpinner.setEnabled(false);
            }
            locationmanager();
            // For a user tied to a municipality, its province and district are looked up and the
            // lists are loaded in order. The last-loaded codes are set to match so that the
            // selections below do not rebuild them. All three location spinners are then disabled.
            if (!userMunCode.equals("0")) {
                MunicipalityModel munModel = internalDatabase.getFromMunCode(userMunCode);
                if (munModel != null) {
                    municipalityName = munModel.getMun_name();
                    provinceCode = munModel.getProvince_code();
                    districtCode = munModel.getDistrict_code();
                    lastProvinceCode = provinceCode;
                    lastDistrictCode = districtCode;
                    loadDistrict();
                    DistrictsModel districtModel = internalDatabase.getDistrictNameFromDcode(districtCode);
                    if (districtModel != null) {
                        districtName = districtModel.getDistrict_name();
                    }
                    loadMunicipality();
                    ProvinceModel provinceModel = internalDatabase.getProvinceNameFromPcode(provinceCode);
                    if (provinceModel != null) {
                        provinceModel.getProvince_name();
                    }
                }
                setSpinnerContain(provinceCode, provinceSpinner);
                provinceSpinner.setEnabled(false);
                setSpinnerContain(districtCode, districtSpinner);
                districtSpinner.setEnabled(false);
                setSpinnerContain(userMunCode, municipalitySpinner);
                municipalitySpinner.setEnabled(false);
            }
        }
    }

    /**
     * The home arrow, enabled in onCreate, shows the same leave confirmation as the cancel button.
     * Returning true marks the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder.setTitle("Alert!!");
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setMessage("के तपाईं पक्का यो पृष्ठ छोड्न चाहनुहुन्छ?\n" +
                    "नोट : कुनै पनि परिवर्तन गरिएको छ भने SAVE हुने छैन । कुनै पनि परिवर्तन सुरक्षित गर्न SAVE बटन प्रेस गर्नुहोस ।\n" +
                    "(Are you sure you want to leave this page?\n" +
                    "Note: Any changes done will be discarded. Press Cancel and Save to continue and save changes.)");
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MainActivity.this, MenuActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

                alertDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                alertDialogBuilder.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * locationManager is null only when locationmanager was never called, as in edit mode without
     * a press of the location button.
     */
    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Runs after onCreate has read the intent and preferences. Apart from the photo URI and edit
     * mode, a saved value fills a field only if that field is still empty, so values already set
     * by onCreate win. Restoring pendingImageName and photoUri lets onActivityResult find the
     * capture after recreation. The lists are reloaded and then reselected from the restored
     * codes.
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (pendingImageName.equals("")) {
                pendingImageName = savedInstanceState.getString("pending_image", "");
                photoUri = savedInstanceState.getParcelable("photo_uri");
            }
            if (savedInstanceState.containsKey("edit")) {
                editMode = savedInstanceState.getInt("edit");
            }
            if (savedInstanceState.containsKey("uuid")) {
                if (uuid.equals("")) {
                    uuid = savedInstanceState.getString("uuid");
                }
            }
            if (savedInstanceState.containsKey("dateTime")) {
                if (dateTime == null) {
                    dateTime = (Date) savedInstanceState.getSerializable("dateTime");
                }
            }
            if (savedInstanceState.containsKey("province_code")) {
                // The district list is rebuilt for the restored or current province, whether or
                // not a value was taken from the bundle.
                if (provinceCode.equals("")) {
                    provinceCode = savedInstanceState.getString("province_code");
                }
                loadDistrict();
            }
            if (savedInstanceState.containsKey("district_code")) {
                if (districtCode.equals("")) {
                    districtCode = savedInstanceState.getString("district_code");
                }
                loadMunicipality();
            }
            if (savedInstanceState.containsKey("muni_code")) {
                if (municipalityCode.equals("")) {
                    municipalityCode = savedInstanceState.getString("muni_code");
                }
            }
            if (savedInstanceState.containsKey("district_name")) {
                if (districtName.equals("") || districtName == null) {
                    districtName = savedInstanceState.getString("district_name");
                }
            }
            if (savedInstanceState.containsKey("muni_name")) {
                if (municipalityName.equals("") || municipalityName == null) {
                    municipalityName = savedInstanceState.getString("muni_name");
                }
            }
            // The last-loaded codes are synced before reselecting, so the listeners fired by these
            // selections see no change and leave the rebuilt lists as they are.
            this.lastProvinceCode = provinceCode;
            this.lastDistrictCode = districtCode;
            setSpinnerContain(this.lastDistrictCode, this.districtSpinner);
            setSpinnerContain(municipalityCode, this.municipalitySpinner);
        }
    }

    /**
     * Writes the keys that onRestoreInstanceState reads. Empty codes and a null uuid are left out,
     * so restore keeps its own values for them.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("edit", editMode);
        outState.putString("pending_image", pendingImageName);
        outState.putParcelable("photo_uri", photoUri);

        if (uuid != null && !uuid.equals("")) {
            outState.putString("uuid", uuid);
        }
        if (dateTime != null) {
            outState.putSerializable("dateTime", dateTime);
        }

        if (!provinceCode.equals("")) {
            outState.putString("province_code", provinceCode);
        }
        if (!districtCode.equals("")) {
            outState.putString("district_code", districtCode);
        }
        if (!municipalityCode.equals("")) {
            outState.putString("muni_code", municipalityCode);
        }
        // The saved names are the full trimmed spinner text, such as "12--Name", not just the name
        // part after "--".
        if (districtSpinner.getSelectedItem() != null) {
            districtName = districtSpinner.getSelectedItem().toString().trim();
            outState.putString("district_name", districtName);
        }
        if (municipalitySpinner.getSelectedItem() != null) {
            municipalityName = municipalitySpinner.getSelectedItem().toString().trim();
            outState.putString("muni_name", municipalityName);
        }
    }

    /**
     * Prepares a capture for one slot. It makes sure the photo folder exists, records the slot's
     * ".jpg" name, and points the camera at that file. The result returns to onActivityResult with
     * requestCode.
     */
    public void open(String imageNumber) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoFolder = getFileFolder("");
        if (!photoFolder.exists()) {
            photoFolder.mkdirs();
        }
        pendingImageName = imageNumber + ".jpg";
        File photo = getFile("", pendingImageName);
        // Up to SDK 21 a plain file URI is passed. Later versions get a FileProvider URI with read
        // and write grants so the camera app can write the file. The authority is the package name
        // plus ".provider", and it must match the provider declared for the app.
        if (Build.VERSION.SDK_INT <= 21) {
            photoUri = Uri.fromFile(photo);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {
            photoUri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".provider", photo);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivityForResult(cameraIntent, requestCode);
    }

    /**
     * Writes the initial details, then the row for the chosen system type. In both modes the
     * initial row goes through updateDataTable keyed by uuid. The type row is inserted for a new
     * record and updated in edit mode. Returns false if the initial write fails; otherwise returns
     * the type write's result. For a type outside the three names, it returns the initial write's
     * result.
     */
    public boolean save_details() {
        ContentValues systemValues = new ContentValues();
        ContentValues initialValues = new ContentValues();

        if (editMode == 0) {
            // A new record's name is "CS_" + unique_code + "_" + the fix day as yyyyMMdd in
            // GMT+5:45 + "_" + user_id. Because of that offset, a fix at 18:30 UTC counts as the
            // following day, since 18:30 plus 5:45 is 00:15. The name relies on dateTime, which is
            // set by the location listener.
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd");
            simpleDate.setTimeZone(TimeZone.getTimeZone("GMT+5:45"));
            db_name = "CS_" + unique_code + "_" + simpleDate.format(dateTime) +
                "_" + user_id;
            org_db_name = db_name;

            initialValues.put("uuid", uuid);
            initialValues.put("db_name", org_db_name);
            initialValues.put("latitude", getEditTextValue(latitudeEdit, 1));
            initialValues.put("longitude", getEditTextValue(longitudeEdit, 1));
            initialValues.put("elevation", getEditTextValue(elevationEdit, 1));
            initialValues.put("visit_date", getEditTextValue(visitDateEdit, 0));
        }
        // Basic Informations
        initialValues.put("province_code", provinceCode);
        initialValues.put("district_code", districtCode);
        initialValues.put("muni_code", municipalityCode);
        initialValues.put("ward", getEditTextValue(wardEdit, 1));
        initialValues.put("community_name", getEditTextValue(communityNameEdit, 0));
        initialValues.put("total_hh", getEditTextValue(totalHhEdit, 1));
        initialValues.put("b_c_hh", getEditTextValue(bcHhEdit, 1));
        initialValues.put("janajati_hh", getEditTextValue(janajatiHhEdit, 1));
        initialValues.put("dalit_hh", getEditTextValue(dalitHhEdit, 1));
        initialValues.put("madesi_hh", getEditTextValue(madesiHhEdit, 1));
        initialValues.put("obc_hh", getEditTextValue(obcHhEdit, 1));
        initialValues.put("women_headed_hh", getEditTextValue(womenHeadedHhEdit, 1));
        initialValues.put("total_population", getEditTextValue(totalPopulationEdit, 1));
        initialValues.put("sanitation_system", this.sanitationSystemType);
        initialValues.put("agency_name", getSpinnerValue(agencySpinner));

        boolean saved = externalDatabase
            .updateDataTable(initialValues, "tbl_initial_details", uuid);

        // The type row is written only after the initial row succeeded, so a failed first write
        // skips it.
        if (saved) {
            switch (this.sanitationSystemType) {
                // Existing Sanitation System
                case "Existing Sanitation System":
                    systemValues.put("uuid", uuid);
                    systemValues.put("db_name", org_db_name);
                    systemValues.put("sanitation_system_name",
                        getEditTextValue(sanitationSystemNameEdit, 0));
                    systemValues.put("sanitation_system_type",
                        getSpinnerValue(sanitationSystemTypeSpinner));
                    systemValues.put("completed_year",
                        getSpinnerValue(completedYearSpinner));
                    systemValues.put("conveyance_asset_value_status",
                        getSpinnerValue(conveyanceAssetStatusSpinner));
                    systemValues.put("conveyance_asset_value",
                        getEditTextValue(conveyanceAssetValueEdit, 1));
                    systemValues.put("conveyance_repair_condition",
                        getSpinnerValue(conveyanceRepairSpinner));
                    systemValues.put("availability_of_treatment_plant",
                        getSpinnerValue(treatmentPlantAvailabilitySpinner));
                    systemValues.put("treatment_asset_value_status",
                        getSpinnerValue(treatmentAssetStatusSpinner));
                    systemValues.put("treatment_asset_value",
                        getEditTextValue(treatmentAssetValueEdit, 1));
                    systemValues.put("treatment_repair_condition",
                        getSpinnerValue(treatmentRepairSpinner));

                    if (editMode == 0) {
                        saved = externalDatabase.insertDataInTable(systemValues,
                            "tbl_existing_sanitation_system");

                    } else {
                        saved = externalDatabase.updateDataTable(systemValues,
                            "tbl_existing_sanitation_system", uuid);
                    }

                    break;
                case "Ongoing Sanitation System":
                    // Ongoing Sanitation System
                    systemValues.put("uuid", uuid);
                    systemValues.put("db_name", org_db_name);
                    systemValues.put("ongoing_project_name",
                        getEditTextValue(ongoingProjectNameEdit, 0));
                    systemValues.put("ongoing_scheme_type",
                        getSpinnerValue(ongoingSchemeTypeSpinner));
                    systemValues.put("dpr_availability",
                        getSpinnerValue(dprAvailabilitySpinner));
                    systemValues.put("project_cost_as_per_dpr",
                        getEditTextValue(projectCostDprEdit, 1));
                    systemValues.put("project_exp_2020_known_status",
                        getSpinnerValue(projectExpKnownStatusSpinner));
                    systemValues.put("project_exp_till_2020",
                        getEditTextValue(projectExpTill2020Edit, 1));
                    systemValues.put("ongoing_project_start_year",
                        getSpinnerValue(ongoingStartYearSpinner));

                    if (editMode == 0) {
                        saved = externalDatabase.insertDataInTable(systemValues,
                            "tbl_ongoing_sanitation_system");
                    } else {
                        saved = externalDatabase.updateDataTable(systemValues,
                            "tbl_ongoing_sanitation_system", uuid);
                    }

                    break;
                case "New Sanitation System":
                    // New Sanitation System
                    systemValues.put("uuid", uuid);
                    systemValues.put("db_name", org_db_name);
                    systemValues.put("new_project_name",
                        getEditTextValue(newProjectNameEdit, 0));
                    systemValues.put("new_scheme_type",
                        getSpinnerValue(newSchemeTypeSpinner));
                    systemValues.put("total_estimate_as_per_dpr_status",
                        getSpinnerValue(totalEstimateStatusSpinner));
                    systemValues.put("total_estimate_as_per_dpr",
                        getEditTextValue(totalEstimateDprEdit, 1));

                    if (editMode == 0) {
                        saved = externalDatabase.insertDataInTable(systemValues,
                            "tbl_new_sanitation_system");
                    } else {
                        saved = externalDatabase.updateDataTable(systemValues,
                            "tbl_new_sanitation_system", uuid);
                    }

                    break;
            }
        }
        return saved;
    }
    // Image Helper Methods

    public void setImages(String imageNumber, byte[] imageByteArray) {
        if (!imageNumber.equals("")) {
            Bitmap imageBitmap = BitmapFactory
                .decodeByteArray(imageByteArray, 0, imageByteArray.length);
            if (imageBitmap != null) {
                BitmapDrawable draw = new BitmapDrawable(getResources(), imageBitmap);
                switch (imageNumber) {
                    case "additional_photo_1.jpg":
                        additionalPhoto1View.setImageDrawable(draw);
                        additionalPhoto1View.setContentDescription(imageNumber);
                        additionalPhoto1View.getParent()
                            .requestChildFocus(additionalPhoto1View, additionalPhoto1View);
                        break;
                    case "additional_photo_2.jpg":
                        additionalPhoto2View.setImageDrawable(draw);
                        additionalPhoto2View.setContentDescription(imageNumber);
                        additionalPhoto2View.getParent()
                            .requestChildFocus(additionalPhoto2View, additionalPhoto2View);
                        break;
                    case "additional_photo_3.jpg":
                        additionalPhoto3View.setImageDrawable(draw);
                        additionalPhoto3View.setContentDescription(imageNumber);
                        additionalPhoto3View.getParent()
                            .requestChildFocus(additionalPhoto3View, additionalPhoto3View);
                        break;
                }
            }
        }
    }

    /**
     * Puts the bytes for one ".jpg" slot into a single-column ContentValues, passing them through
     * an InitialModel's setter and getter. It then hands them to externalDatabase.updateImage for
     * the current uuid. An unknown name sends an empty ContentValues, and the result of the update
     * is not checked here.
     */
    public void updateImage(String imageNumber, ByteArrayOutputStream baos) {
        initialModel = new InitialModel();
        ContentValues contentValues = new ContentValues();

        switch (imageNumber) {
            case "additional_photo_1.jpg":
                initialModel.setAdditional_photo_1(baos.toByteArray());
                contentValues.put("additional_photo_1", initialModel.getAdditional_photo_1());
                break;
            case "additional_photo_2.jpg":
                initialModel.setAdditional_photo_2(baos.toByteArray());
                contentValues.put("additional_photo_2", initialModel.getAdditional_photo_2());
                break;
            case "additional_photo_3.jpg":
                initialModel.setAdditional_photo_3(baos.toByteArray());
                contentValues.put("additional_photo_3", initialModel.getAdditional_photo_3());
                break;
        }
        externalDatabase.updateImage(contentValues, "tbl_initial_details", uuid);
    }

    /**
     * Takes slot names without ".jpg", as showImage passes them. The database column is set to
     * null first. The view is reset to the placeholder and marked empty only if that update
     * succeeded, so the screen follows the stored state. Returns whether it succeeded.
     */
    private boolean deleteImage(String imageNumber) {
        ContentValues contentValues = new ContentValues();
        switch (imageNumber) {
            case "additional_photo_1":
                contentValues.putNull("additional_photo_1");
                break;
            case "additional_photo_2":
                contentValues.putNull("additional_photo_2");
                break;
            case "additional_photo_3":
                contentValues.putNull("additional_photo_3");
                break;
        }

        // An unknown slot name reaches this call with an empty ContentValues.
        boolean flag = externalDatabase.updateDataTable(contentValues,
            "tbl_initial_details", uuid);
        if (flag) {
            switch (imageNumber) {
                case "additional_photo_1":
                    additionalPhoto1View.setImageDrawable(getResources()
                        .getDrawable(android.R.drawable.ic_menu_report_image));
                    additionalPhoto1View.setContentDescription("");
                    break;
                case "additional_photo_2":
                    additionalPhoto2View.setImageDrawable(getResources()
                        .getDrawable(android.R.drawable.ic_menu_report_image));
                    additionalPhoto2View.setContentDescription("");
                    break;
                case "additional_photo_3":
                    additionalPhoto3View.setImageDrawable(getResources()
                        .getDrawable(android.R.drawable.ic_menu_report_image));
                    additionalPhoto3View.setContentDescription("");
                    break;
            }
        }
        return flag;
    }

    /*----------Listener class to get coordinates ------------- */
    public class MyLocationListener implements LocationListener {

        private MyLocationListener() {
        }

        @Override
        public void onLocationChanged(Location location) {
            // When checkMockLocation flags the fix, a Snackbar says so and the fix is dropped. If
            // the window is gone (BadTokenException), the message goes to the log instead.
            if (checkMockLocation(MainActivity.this.context, location)) {
                try {
                    Snackbar.make(MainActivity.this.latitudeEdit, "Mock locaton cannot be used.",
                        Snackbar.LENGTH_LONG).show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("Mock Detected Exception", "कृपया Mock location प्रयोग नगर्नुहोला !");
                }
                return;
            }
            String longitude = Double.toString(location.getLongitude());
            String latitude = Double.toString(location.getLatitude());
            // The accuracy is rounded to at most three decimals with US symbols, so the decimal
            // point is a dot that parseDouble accepts. It is then printed by Double.toString with
            // " m" added. For example, 4.56789 becomes "4.568 m" and 5 becomes "5.0 m".
            String accuracy = Double.toString(Double.parseDouble(new DecimalFormat(
                "##.###", DecimalFormatSymbols.getInstance(Locale.US)).format(location.getAccuracy()))) + " m";
            // The altitude is rounded to at most two decimals the same way; for example, 1337.456
            // becomes "1337.46". The "##" integer pattern does not cut off digits before the
            // point.
            String elevation = Double.toString(Double.parseDouble(new DecimalFormat(
                "##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(location.getAltitude())));

            // In edit mode a fix updates nothing, which keeps the stored coordinates and visit
            // date.
            if (MainActivity.this.editMode == 0) {
                MainActivity.this.noteForWaitView.setVisibility(View.GONE);
                MainActivity.this.latitudeEdit.setText(latitude);
                MainActivity.this.longitudeEdit.setText(longitude);
                MainActivity.this.elevationEdit.setText(elevation);
                MainActivity.this.accuracyEdit.setText(accuracy);
                // The visit date is the fix's own time, not the device clock's current time,
                // formatted as yyyy/MM/dd in GMT+5:45.
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd");
                simpleDate.setTimeZone(TimeZone.getTimeZone("GMT+5:45"));
                MainActivity.this.dateTime = new Date(location.getTime());
                MainActivity.this.visitDateEdit
                    .setText(simpleDate.format(MainActivity.this.dateTime));
            }
        }

        /**
         * Tells the user how to turn location back on. The fields keep their last values.
         */
        @Override
        public void onProviderDisabled(String provider) {
            Snackbar.make(MainActivity.this.latitudeEdit, "Please enable your location--" +
                    "\n> Go to Settings\n> Location Services\n> Enable " +
                    "(Access to my location) and (Use GPS satellites).",
                Snackbar.LENGTH_LONG).show();
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }
}
