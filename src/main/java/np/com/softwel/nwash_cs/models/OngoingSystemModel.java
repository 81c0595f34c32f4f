/*
 * Carries one ongoing project record for a survey, with uuid and db_name like the other survey
 * models in this package, through public fields with plain getters and setters. Costs, spending
 * and the start year are strings, so the model does not check their format.
 */
package np.com.softwel.nwash_cs.models;

/**
 * Model class that manages ongoing systems.
 */

public class OngoingSystemModel {

	public int id;
	public String uuid;
	public String db_name;
	public String ongoing_project_name;
	public String ongoing_scheme_type;
	/**
	 * dpr_availability and the spending status field are free text beside the figures they
	 * describe; nothing here clears a figure when its status changes.
	 */
	public String dpr_availability;
	public String project_cost_as_per_dpr;
	public String project_exp_2020_known_status;
	public String project_exp_till_2020;
	public String ongoing_project_start_year;

	public String getDb_name() {
		return db_name;
	}

	public String getDpr_availability() {
		return dpr_availability;
	}

	public int getId() {
		return id;
	}

	public String getOngoing_project_name() {
		return ongoing_project_name;
	}

	public String getOngoing_project_start_year() {
		return ongoing_project_start_year;
	}

	public String getOngoing_scheme_type() {
		return ongoing_scheme_type;
	}

	public String getProject_cost_as_per_dpr() {
		return project_cost_as_per_dpr;
	}

	public String getProject_exp_2020_known_status() {
		return project_exp_2020_known_status;
	}

	public String getProject_exp_till_2020() {
		return project_exp_till_2020;
	}

	public String getUuid() {
		return uuid;
	}

	public void setDb_name(String db_name) {
		this.db_name = db_name;
	}

	public void setDpr_availability(String dpr_availability) {
		this.dpr_availability = dpr_availability;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOngoing_project_name(String ongoing_project_name) {
		this.ongoing_project_name = ongoing_project_name;
	}

	public void setOngoing_project_start_year(String ongoing_project_start_year) {
		this.ongoing_project_start_year = ongoing_project_start_year;
	}

	public void setOngoing_scheme_type(String ongoing_scheme_type) {
		this.ongoing_scheme_type = ongoing_scheme_type;
	}

	public void setProject_cost_as_per_dpr(String project_cost_as_per_dpr) {
		this.project_cost_as_per_dpr = project_cost_as_per_dpr;
	}

	public void setProject_exp_2020_known_status(String project_exp_2020_known_status) {
		this.project_exp_2020_known_status = project_exp_2020_known_status;
	}

	public void setProject_exp_till_2020(String project_exp_till_2020) {
		this.project_exp_till_2020 = project_exp_till_2020;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}




	/**
	 * Defaults follow the other survey models: text is "", both money fields are "0", and
	 * ongoing_project_start_year is the four-character "0000", so each numeric-looking field
	 * parses to 0 when untouched.
	 */
	public OngoingSystemModel()
	{
		this.id=0;
		this.uuid = "";
		this.db_name = "";
		this.ongoing_project_name = "";
		this.ongoing_scheme_type = "";
		this.dpr_availability = "";
		this.project_cost_as_per_dpr = "0";
		this.project_exp_2020_known_status = "";
		this.project_exp_till_2020 = "0";
		this.ongoing_project_start_year = "0000";

	}


}
