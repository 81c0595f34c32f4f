package np.com.softwel.nwash_cs.models;

/**
 * class that handles information displayed on listview of sent data
 */

public class ReportListviewModel {

	/**
	 * Neither field has an initializer, so both stay null until set.
	 */
	public String report_name;
	public String update_status;

	public String getReport_name() {
		return report_name;
	}

	public String getUpdate_status() {
		return update_status;
	}

	public void setReport_name(String report_name) {
		this.report_name = report_name;
	}

	public void setUpdate_status(String update_status) {
		this.update_status = update_status;
	}
}
