/*
 * Holds one district row: an int id, a code, a name and its province's code, each behind a plain
 * getter and setter over public fields.
 */
package np.com.softwel.nwash_cs.models;

/**
 * Model class of district names.
 */


public class DistrictsModel {

	public int id;
	public String district_code;
	public String district_name;
	public String province_code;

	public String getDistrict_code() {
		return district_code;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public int getId() {
		return id;
	}

	public String getProvince_code() {
		return province_code;
	}

	public void setDistrict_code(String district_code) {
		this.district_code = district_code;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setProvince_code(String province_code) {
		this.province_code = province_code;
	}


	/**
	 * Starts every string as "" and id at 0, so no field is null until a setter is given null.
	 */
	public DistrictsModel()
	{
		this. id = 0;
		this. district_code = "";
		this. district_name = "";
		this. province_code = "";

	}

}
