package com.garrotor.advert;

import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.demographics.DemographicsProfile;
import com.garrotor.advert.demographics.VWAgeRange;
import com.garrotor.advert.demographics.VWDateComponents;
import com.garrotor.advert.demographics.VWEducation;
import com.garrotor.advert.demographics.VWEthnicity;
import com.garrotor.advert.demographics.VWGender;
import com.garrotor.advert.demographics.VWIncomeRange;
import com.garrotor.advert.demographics.VWMaritalStatus;

/**
 * <p>
 * Demographics provides a set of pre-defined demographic targeting options
 * which can be entered by application developers.&nbsp;
 * If there is specific information you can provide about your application's users,
 * you can collect this information and pass it into the SDK using this class.
 *
 * @see VWUserDemographicsBuilder
 */

@SuppressWarnings({"deprecation", "unused"})
public final class VWUserDemographics {

	/**
	 * Demographics data wrapper.
	 */
	private DemographicsProfile demographics = new DemographicsProfile();

	/**
	 * Instances are created by {@link com.garrotor.advert.VWUserDemographicsBuilder}, which
	 * chains demographic data and sets up the object in an easy to read code block.
	 */
	VWUserDemographics(){
	}

	/**
	 * Set the users' current age.
	 * @param age The users' age or negative value for no age info available.
	 */

	@SuppressWarnings("WeakerAccess")
	void setAge(int age){
		// The age is stored as given. The builder replaces zero and negative ages with -1 before
		// calling this, and -1 is the value VerveRequest treats as "no age" when it decides
		// whether to send the age parameter.
		demographics.setAge(age);
	}

	/**
	 * <p>
	 * Set the users' current income.
	 * </p> <p>
	 * This function provides a single value for the user, while
	 * <code>setIncomeRange()</code>
	 * will provide a related bucket.
	 * </p>
	 * @param annualIncome The user's income value.
	 */
	void setIncome(int annualIncome){
		// The income is stored as given. The builder replaces zero and negative amounts with -1
		// before calling this.
		demographics.setIncome(annualIncome);
	}

	/**
	 * Returns the demographic data wrapper.
	 * @return Demographics data wrapper
     */
	@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
	public DemographicsProfile getUserDemographicsInternal() {
		// This returns the live profile, not a copy. The builder reads the age range through it
		// for the under-13 check, and any change made through it changes this object.
		return demographics;
	}

	/**
	 * <p>
	 * Set the users' age range estimate.
	 * </p>
	 * @param ageRange One of the following ranges {@link VWAgeRange}
	 */

	void setAgeRange(VWAgeRange ageRange) {
		// The builder checks this range against UNDER_13 right after storing it.
		demographics.setAgeRange(ageRange);
	}

	/**
	 * <p>
	 * Set the users' ethnicity estimate.
	 * </p>
	 * @param ethnicity One of the following ranges {@link VWEthnicity}
	 */

	void setEthnicity(VWEthnicity ethnicity) {
		demographics.setEthnicity(ethnicity);
	}

	/**
	 * <p>
	 * Set the users' gender.
	 * </p>
	 * @param gender Gender value {@link VWGender}
	 */

	void setGender(VWGender gender) {
		demographics.setGender(gender);
	}

	/**
	 * <p>
	 * Set the users' income range estimate.
	 * </p><p>
	 * Estimated index of the user's income.
	 * You can provide a total income figure of your users
	 * using <code>setIncome()</code>, or you can provide this figure.
	 * </p>
	 * @param range One of the following ranges see {@link VWIncomeRange}
	 */

	void setIncomeRange(VWIncomeRange range) {
		demographics.setIncomeRange(range);
	}

	/**
	 * <p>
	 * Set the users' marital status.
	 * </p>
	 * @param maritalStatus Users' marital status {@link VWMaritalStatus}
	 */

	void setMaritalStatus(VWMaritalStatus maritalStatus) {
        demographics.setMaritalStatus(maritalStatus);
    }

	/**
	 * <p>
	 * Set the users' education.
	 * </p>
	 * @param education Education information see {@link VWEducation}
	 */
	void setEducation(VWEducation education) {
		demographics.setEducation(education);
	}

	/**
	 * This method sets a custom demographic targeting key/value pair. key is the name of the targeting
	 * parameter. value is the value that is assigned to it, and not restricted to numeric data.
	 * @param key unique key for targeting
	 * @param value value that is assigned to key
	 */

	void setOther(String key, String value) {
		// This method does not check the key. VerveRequest.isValidCustomKey reports whether a key
		// clashes with the names the request sets itself.
		demographics.addCustomParam(key, value);
	}

    /**
	 * <p>
     * Set the age using date components
	 * </p>
     * @param dateComponents birth date components
     */
	void setBirthDateComponents(VWDateComponents dateComponents) {
		// The profile derives the age from the date components. The builder runs its under-13
		// check only after this call has updated the profile.
		demographics.setAgeFromDate(dateComponents);
	}

}
