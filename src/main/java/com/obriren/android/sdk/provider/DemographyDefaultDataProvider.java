package com.obriren.android.sdk.provider;

import java.util.HashMap;

public class DemographyDefaultDataProvider 
implements DemographyDataProvider {
	/**
	 * contains custom params provided by an application
	 * in a demography request
	 */
	public HashMap<String, String> customParams = new HashMap<String, String>();

	/**
	 * Add custom parameter and it's value to the
	 * list of parameters to send with the demography
	 * data request.
	 * <br/><br/>
	 * Keys that don't contain the prefix <b>dd_</b> get it prepended,
	 * for example, <b>age</b> becomes <b>dd_age</b>.
	 * Null keys or values are ignored.
	 * 
	 * @param key key to add to parameters sent in a demography request
	 * 				for example, dd_wop
	 * @param value value of the key to be send with a demography request
	 */
	public void addCustomParam(String key, String value) {
		if (key != null && value != null) {
			if(!key.contains("dd_")){
				key= "dd_"+key;
			}
			customParams.put(key, value);
		}
	}
	
	@Override
	public int getAge() {
		return -1;
	}
	

	@Override
	public int getGender() {
		return -1;
	}
	

	@Override
	public int getHouseholdSize() {
		return -1;
	}

	@Override
	public int getInfants() {
		return -1;
	}
	

	@Override
	public int getMainIncomeEarnerInHousehold() {
		return -1;
	}
	

	@Override
	public int getSchoolChildren() {
		return -1;
	}
	

	@Override
	public int getYoungAdults() {
		return -1;
	}
	

	@Override
	public int getEmploymentStatus() {
		return -1;
	}
	
	@Override
	public int getHouseholdIncome() {
		return -1;
	}
	
	@Override
	public int getLevelOfEducation() {
		return -1;
	}
	
	@Override
	public int getPersonalIncome() {
		return -1;
	}	
	@Override
	public int getResponsibleForHousehold() {
		return -1;
	}

}
