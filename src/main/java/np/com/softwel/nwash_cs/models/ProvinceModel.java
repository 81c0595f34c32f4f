/*
 * Holds one province as an id, name and code, with getters and setters over public fields.
 */
package np.com.softwel.nwash_cs.models;

/**
 * Model class for provinces.
 */

public class ProvinceModel {

	public int id;
	public String province_name;
	public String province_code;

	public ProvinceModel(){


		id = 0;
		province_name = "";
		province_code = "";

	}

	/**
	 * Two provinces are equal when both name and code match by String.equals; id is ignored, so
	 * instances with different ids still compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ProvinceModel){
			ProvinceModel provinceModel = (ProvinceModel)obj;
			if(provinceModel.getProvince_name().equals(this.province_name)&&
					provinceModel.getProvince_code().equals(this.province_code) ){
				return true;
			}
		}
		return false;


	}

	public int getId() {
		return id;
	}

	public String getProvince_code() {
		return province_code;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setProvince_code(String province_code) {
		this.province_code = province_code;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	/**
	 * This constructor leaves id at Java's int default of 0.
	 */
	public ProvinceModel(String province_name, String province_code){
		this.province_name = province_name;
		this.province_code = province_code;
	}
}
