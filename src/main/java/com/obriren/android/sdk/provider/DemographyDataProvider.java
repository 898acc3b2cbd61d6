/*
 * Supplies demographic attributes as integer values, one getter per attribute; only getAge
 * documents its sentinel, -1 when the age is not defined.
 */
package com.obriren.android.sdk.provider;

public interface DemographyDataProvider {

	public int getGender();
	
	/**
	 * @return number or -1 if not defined 
	 */
	public int getAge();

	public int getLevelOfEducation();
	
	public int getEmploymentStatus();

	public int getPersonalIncome();
	
	public int getHouseholdIncome();
	
	public int getMainIncomeEarnerInHousehold();

	public int getResponsibleForHousehold();
	
	public int getHouseholdSize();
	
	public int getInfants();
	
	public int getSchoolChildren();
	
	public int getYoungAdults();

}
