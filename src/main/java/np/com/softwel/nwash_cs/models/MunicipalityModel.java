/*
 * Holds one municipality row: an int id, its name and code, and the province and district codes it
 * sits under, each with a plain getter and setter over public fields.
 */
package np.com.softwel.nwash_cs.models;

/**
 * Model class of municipality names.
 */

public class MunicipalityModel {

	public int id;
	public String mun_name;
	public String mun_code;
	public String province_code;
	public String district_code;

	public String getDistrict_code() {
		return district_code;
	}

	public int getId() {
		return id;
	}

	public String getMun_code() {
		return mun_code;
	}

	public String getMun_name() {
		return mun_name;
	}

	public String getProvince_code() {
		return province_code;
	}

	public void setDistrict_code(String district_code) {
		this.district_code = district_code;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMun_code(String mun_code) {
		this.mun_code = mun_code;
	}

	public void setMun_name(String mun_name) {
		this.mun_name = mun_name;
	}

	public void setProvince_code(String province_code) {
		this.province_code = province_code;
	}


	/**
	 * Sets every string to "" and id to 0, so no field is null until a setter is given null.
	 */
	public MunicipalityModel(){

		this.id = 0;
		this.mun_name = "";
		this.mun_code = "";
		this.province_code = "";
		this.district_code = "";

	}

}
