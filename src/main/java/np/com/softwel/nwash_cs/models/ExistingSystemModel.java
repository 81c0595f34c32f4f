/*
 * Carries one existing sanitation system record for a survey, through public fields that each have
 * a plain getter and setter with no checks. Years and money amounts are kept as strings, not
 * numbers, so any parsing or format check is left to the caller. The constructor gives every field
 * a non-null default.
 */
package np.com.softwel.nwash_cs.models;

/**
 * Model class that manages existing sanitation systems.
 */

public class ExistingSystemModel {

	public int id;
	/**
	 * uuid and db_name are the pair this record shares with the other survey models in this
	 * package, each of which carries the same two fields.
	 */
	public String uuid;
	public String db_name;
	public String sanitation_system_name;
	public String sanitation_system_type;
	public String completed_year;
	/**
	 * Each asset value has a companion status string beside it; the code does not link them, so
	 * setting one never changes the other.
	 */
	public String conveyance_asset_value_status;
	public String conveyance_asset_value;
	public String conveyance_repair_condition;
	public String availability_of_treatment_plant;
	/**
	 * The treatment group mirrors the conveyance group: a status, a value and a repair condition,
	 * all free text.
	 */
	public String treatment_asset_value_status;
	public String treatment_asset_value;
	public String treatment_repair_condition;

	public String getAvailability_of_treatment_plant() {
		return availability_of_treatment_plant;
	}

	public String getCompleted_year() {
		return completed_year;
	}

	public String getConveyance_asset_value() {
		return conveyance_asset_value;
	}

	public String getConveyance_asset_value_status() {
		return conveyance_asset_value_status;
	}

	public String getConveyance_repair_condition() {
		return conveyance_repair_condition;
	}

	public String getDb_name() {
		return db_name;
	}

	public int getId() {
		return id;
	}

	public String getSanitation_system_name() {
		return sanitation_system_name;
	}

	public String getSanitation_system_type() {
		return sanitation_system_type;
	}

	public String getTreatment_asset_value() {
		return treatment_asset_value;
	}

	public String getTreatment_asset_value_status() {
		return treatment_asset_value_status;
	}

	public String getTreatment_repair_condition() {
		return treatment_repair_condition;
	}

	public String getUuid() {
		return uuid;
	}

	public void setAvailability_of_treatment_plant(String availability_of_treatment_plant) {
		this.availability_of_treatment_plant = availability_of_treatment_plant;
	}

	public void setCompleted_year(String completed_year) {
		this.completed_year = completed_year;
	}

	public void setConveyance_asset_value(String conveyance_asset_value) {
		this.conveyance_asset_value = conveyance_asset_value;
	}

	public void setConveyance_asset_value_status(String conveyance_asset_value_status) {
		this.conveyance_asset_value_status = conveyance_asset_value_status;
	}

	public void setConveyance_repair_condition(String conveyance_repair_condition) {
		this.conveyance_repair_condition = conveyance_repair_condition;
	}

	public void setDb_name(String db_name) {
		this.db_name = db_name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSanitation_system_name(String sanitation_system_name) {
		this.sanitation_system_name = sanitation_system_name;
	}

	public void setSanitation_system_type(String sanitation_system_type) {
		this.sanitation_system_type = sanitation_system_type;
	}

	public void setTreatment_asset_value(String treatment_asset_value) {
		this.treatment_asset_value = treatment_asset_value;
	}

	public void setTreatment_asset_value_status(String treatment_asset_value_status) {
		this.treatment_asset_value_status = treatment_asset_value_status;
	}

	public void setTreatment_repair_condition(String treatment_repair_condition) {
		this.treatment_repair_condition = treatment_repair_condition;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}



	/**
	 * Defaults differ by kind: text fields become "", completed_year becomes the four-character
	 * "0000", and both asset values become "0", so a caller that parses them as numbers gets 0
	 * rather than a failure on an untouched record.
	 */
	public ExistingSystemModel()
	{
		this.id=0;
		this.uuid = "";
		this.db_name = "";
		this.sanitation_system_name = "";
		this.sanitation_system_type = "";
		this.completed_year = "0000";
		this.conveyance_asset_value_status = "";
		this.conveyance_asset_value = "0";
		this.conveyance_repair_condition = "";
		this.availability_of_treatment_plant = "";
		this.treatment_asset_value_status = "";
		this.treatment_asset_value = "0";
		this.treatment_repair_condition = "";

	}


}
