/*
 * Carries the initial field record of a survey: location codes, community name, household counts
 * by group, GPS position, agency, ward and up to three photos. Each field is public and has a
 * plain getter and setter that store the value as given, so an array passed to a photo setter is
 * held by reference, not copied. Household and population counts are strings, while latitude,
 * longitude and elevation are doubles. The constructor leaves nothing null, so a blank record can
 * be read without null checks.
 */
package np.com.softwel.nwash_cs.models;

/**
 * Model class that manages initial information from the field.
 */

public class InitialModel {

	public int id;
	public String uuid;
	public String db_name;
	public String visit_date;
	/**
	 * province_code, district_code and muni_code are plain strings; nothing in this class checks
	 * them against DistrictsModel or MunicipalityModel entries.
	 */
	public String province_code;
	public String district_code;
	public String muni_code;
	public String community_name;
	/**
	 * Household counts are separate strings and the model does not check that the groups fit
	 * within total_hh, so for example total_hh "10" with dalit_hh "12" is stored as is.
	 */
	public String total_hh;
	public String b_c_hh;
	public String janajati_hh;
	public String dalit_hh;
	public String madesi_hh;
	public String obc_hh;
	public String women_headed_hh;
	public String total_population;
	/**
	 * Coordinates are doubles defaulting to 0.0, so an unset position cannot be told apart from a
	 * real reading at 0, 0 by value alone.
	 */
	public double latitude;
	public double longitude;
	public double elevation;
	public String sanitation_system;
	public String agency_name;
	public String ward;

	/**
	 * Photos are raw byte arrays; the getters return the same array that is held, so changing the
	 * returned array changes the model.
	 */
	public byte[] additional_photo_1;
	public byte[] additional_photo_2;
	public byte[] additional_photo_3;

	public byte[] getAdditional_photo_1() {
		return additional_photo_1;
	}

	public byte[] getAdditional_photo_2() {
		return additional_photo_2;
	}

	public byte[] getAdditional_photo_3() {
		return additional_photo_3;
	}

	public String getAgency_name() {
		return agency_name;
	}

	public String getB_c_hh() {
		return b_c_hh;
	}

	public String getCommunity_name() {
		return community_name;
	}

	public String getDalit_hh() {
		return dalit_hh;
	}

	public String getDb_name() {
		return db_name;
	}

	public String getDistrict_code() {
		return district_code;
	}

	public double getElevation() {
		return elevation;
	}

	public int getId() {
		return id;
	}

	public String getJanajati_hh() {
		return janajati_hh;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getMadesi_hh() {
		return madesi_hh;
	}

	public String getMuni_code() {
		return muni_code;
	}

	public String getObc_hh() {
		return obc_hh;
	}

	public String getProvince_code() {
		return province_code;
	}

	public String getSanitation_system() {
		return sanitation_system;
	}

	public String getTotal_hh() {
		return total_hh;
	}

	public String getTotal_population() {
		return total_population;
	}

	public String getUuid() {
		return uuid;
	}

	public String getVisit_date() {
		return visit_date;
	}

	public String getWard() {
		return ward;
	}

	public String getWomen_headed_hh() {
		return women_headed_hh;
	}

	public void setAdditional_photo_1(byte[] additional_photo_1) {
		this.additional_photo_1 = additional_photo_1;
	}

	public void setAdditional_photo_2(byte[] additional_photo_2) {
		this.additional_photo_2 = additional_photo_2;
	}

	public void setAdditional_photo_3(byte[] additional_photo_3) {
		this.additional_photo_3 = additional_photo_3;
	}

	public void setAgency_name(String agency_name) {
		this.agency_name = agency_name;
	}

	public void setB_c_hh(String b_c_hh) {
		this.b_c_hh = b_c_hh;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}

	public void setDalit_hh(String dalit_hh) {
		this.dalit_hh = dalit_hh;
	}

	public void setDb_name(String db_name) {
		this.db_name = db_name;
	}

	public void setDistrict_code(String district_code) {
		this.district_code = district_code;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setJanajati_hh(String janajati_hh) {
		this.janajati_hh = janajati_hh;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMadesi_hh(String madesi_hh) {
		this.madesi_hh = madesi_hh;
	}

	public void setMuni_code(String muni_code) {
		this.muni_code = muni_code;
	}

	public void setObc_hh(String obc_hh) {
		this.obc_hh = obc_hh;
	}

	public void setProvince_code(String province_code) {
		this.province_code = province_code;
	}

	public void setSanitation_system(String sanitation_system) {
		this.sanitation_system = sanitation_system;
	}

	public void setTotal_hh(String total_hh) {
		this.total_hh = total_hh;
	}

	public void setTotal_population(String total_population) {
		this.total_population = total_population;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setVisit_date(String visit_date) {
		this.visit_date = visit_date;
	}

	public void setWard(String ward) {
		this.ward = ward;
	}

	public void setWomen_headed_hh(String women_headed_hh) {
		this.women_headed_hh = women_headed_hh;
	}




	/**
	 * All count fields start as "0" and text fields as "", while each photo becomes "".getBytes(),
	 * an array of length 0 rather than null, so code may read its length without a null check.
	 */
	public InitialModel()
	{
		this.id=0;
		this.uuid = "";
		this.db_name = "";
		this.visit_date = "";
		this.province_code = "";
		this.district_code = "";
		this.muni_code = "";
		this.community_name = "";
		this.total_hh = "0";
		this.b_c_hh = "0";
		this.janajati_hh = "0";
		this.dalit_hh = "0";
		this.madesi_hh = "0";
		this.obc_hh = "0";
		this.women_headed_hh = "0";
		this.total_population = "0";
		this.latitude = 0.00;
		this.longitude = 0.00;
		this.elevation = 0.00;
		this.sanitation_system = "";
		this.agency_name = "";
		this.ward = "";
		additional_photo_1 = "".getBytes();
		additional_photo_2 = "".getBytes();
		additional_photo_3 = "".getBytes();


	}




}
