/*
 * Carries one new project record for a survey, with the same uuid and db_name pair as the other
 * survey models here, through public fields with plain getters and setters.
 */
package np.com.softwel.nwash_cs.models;

/**
 * Model class that manages new systems.
 */

public class NewSystemModel {

	public int id;
	public String uuid;
	public String db_name;
	public String new_project_name;
	public String new_scheme_type;
	/**
	 * The estimate has a separate status string next to its value; setting one does not change the
	 * other, so callers must keep the two consistent.
	 */
	public String total_estimate_as_per_dpr_status;
	public String total_estimate_as_per_dpr;

	public String getDb_name() {
		return db_name;
	}

	public int getId() {
		return id;
	}

	public String getNew_project_name() {
		return new_project_name;
	}

	public String getNew_scheme_type() {
		return new_scheme_type;
	}

	public String getTotal_estimate_as_per_dpr() {
		return total_estimate_as_per_dpr;
	}

	public String getTotal_estimate_as_per_dpr_status() {
		return total_estimate_as_per_dpr_status;
	}

	public String getUuid() {
		return uuid;
	}

	public void setDb_name(String db_name) {
		this.db_name = db_name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNew_project_name(String new_project_name) {
		this.new_project_name = new_project_name;
	}

	public void setNew_scheme_type(String new_scheme_type) {
		this.new_scheme_type = new_scheme_type;
	}

	public void setTotal_estimate_as_per_dpr(String total_estimate_as_per_dpr) {
		this.total_estimate_as_per_dpr = total_estimate_as_per_dpr;
	}

	public void setTotal_estimate_as_per_dpr_status(String total_estimate_as_per_dpr_status) {
		this.total_estimate_as_per_dpr_status = total_estimate_as_per_dpr_status;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}



	/**
	 * Text fields start empty and total_estimate_as_per_dpr starts as "0", so parsing an untouched
	 * record yields 0 rather than failing.
	 */
	public NewSystemModel()
	{
		this.id=0;
		this.uuid = "";
		this.db_name = "";
		this.new_project_name = "";
		this.new_scheme_type = "";
		this.total_estimate_as_per_dpr_status = "";
		this.total_estimate_as_per_dpr = "0";

	}


}
