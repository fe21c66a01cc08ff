package com.garrotor.advert;

import android.content.Context;
import android.content.res.Resources;

import com.garrotor.advert.demographics.VWAgeRange;
import com.garrotor.advert.demographics.VWDateComponents;
import com.garrotor.advert.demographics.VWEducation;
import com.garrotor.advert.demographics.VWEthnicity;
import com.garrotor.advert.demographics.VWGender;
import com.garrotor.advert.demographics.VWIncomeRange;
import com.garrotor.advert.demographics.VWMaritalStatus;

/**
 * Use the <i>VWUserDemographicsBuilder</i> class in order to setup demographic user data
 * in an easy to read format.<b> The constructor requires context.</b><br/><br/>
 * VWUserDemographicsBuilder is helper class for setting up {@link VWUserDemographics} data.
 */
@SuppressWarnings("unused")
public final class VWUserDemographicsBuilder {

    /**
     * Instance of object containing demographic data used for filtering ad requests
     */
    private VWUserDemographics demographics;


    //Context resources
    private Resources resources;

    /**
     * @param context Context resources.
     */

    public VWUserDemographicsBuilder(Context context) {
        super();
        demographics = new VWUserDemographics();
        // The resources are kept so the validation methods can load their error messages later.
        resources = context.getResources();
    }

    /**
     * <p>
     * Logs an error when the age range is under 13.
     * </p>
     */
    private void validateMinimumAge() {
        // This only logs. The value stays stored, and build() still returns it. The check reads
        // the stored age range alone, so an exact age or birth date triggers it only if the
        // profile updates that range from them.
        if (!isAgeAllowed()) AdLog.logError(resources.getString(R.string.error_demographics_ageUnder13));
    }


    /**
     * <p>
     * Returns false when the age range is under 13.
     * </p>
     */
    private boolean isAgeAllowed() {
        return ( demographics.getUserDemographicsInternal().getAgeRange() != VWAgeRange.UNDER_13 );
    }

    /**
     * Start creating a VWUserDemographics object.
     *
     * @param context Context for setting up data
     * @return Returns the builder used to setup data
     */

    public static VWUserDemographicsBuilder create(Context context) {
        return new VWUserDemographicsBuilder(context);
    }

    /**
     * Set the users' current age.
     *
     * @param age The users' age or negative value for no age info available.
     * @return this builder, this method is used to chain data points.
     */
    public VWUserDemographicsBuilder age(int age) {
        // Both zero and negative ages are rejected. They are stored as -1, the "no age" marker,
        // and the rejected value goes into the logged message. For example, age(0) stores -1 and
        // logs 0.
        if ( age > 0 ) {
            demographics.setAge(age);
            validateMinimumAge();
        } else {
            demographics.setAge(-1);
            AdLog.logError(resources.getString(R.string.error_demographics_invalidAge, age));
        }
        return this;
    }

    /**
     * Estimated age range for the user.
     *
     * @param ageRange One of the following ranges {@link VWAgeRange}
     * @return this builder, this method is used to chain data points.
     */
    public VWUserDemographicsBuilder ageRange(VWAgeRange ageRange) {
        demographics.setAgeRange(ageRange);
        // The validation runs after the store so it sees the new range.
        validateMinimumAge();
        return this;
    }

    /**
     * sets age directly from date components
     *
     * @param dateComponents VWDateComponents object
     * @return this builder
     * @see VWDateComponents used to set age parameters
     */
    public VWUserDemographicsBuilder birthDateComponents(VWDateComponents dateComponents) {
        demographics.setBirthDateComponents(dateComponents);
        // The validation runs after the store so it sees whatever the profile derived from the
        // date.
        validateMinimumAge();
        return this;
    }

    /**
     * This is here to break the chain, and provide the VWUserDemographics object for use.
     *
     * @return VWUserDemographics Demographics object
     */

    public VWUserDemographics build() {
        // This is the builder's own instance, not a copy, so later chained calls also change it.
        return demographics;
    }

    /**
     * use this method for starting demographics collection over again, previous set data is removed
     */
    public void clear() {
        // This swaps in a new instance. A VWUserDemographics returned earlier by build() keeps its
        // data. Without clear(), calls made after build() keep changing the object that build()
        // already returned, because build() hands out the same instance.
        demographics = new VWUserDemographics();
    }

    /**
     * Estimated highest educational attainment.
     *
     * @param education Each value indicates how much schooling has been completed.
     * @return this builder
     * @see VWEducation
     */
    public VWUserDemographicsBuilder education(VWEducation education) {
        demographics.setEducation(education);
        return this;
    }

    /**
     * User's estimated ethnicity.
     *
     * @param ethnicity Enum representing estimated ethnicity.
     * @return this builder
     */
    public VWUserDemographicsBuilder ethnicity(VWEthnicity ethnicity) {
        demographics.setEthnicity(ethnicity);
        return this;
    }

    /**
     * Set the users' gender
     *
     * @param gender User's estimated gender.
     * @return this builder
     */
    public VWUserDemographicsBuilder gender(VWGender gender) {
        demographics.setGender(gender);
        return this;
    }

    /**
     * Set the users' income.
     * <p>
     * This function provides a single value for the user, while
     * {@link #incomeRange(VWIncomeRange)}
     * will provide a related bucket. Non-positive values are stored as -1.
     * </p>
     *
     * @param amount The users' current income
     * @return this builder
     */
    public VWUserDemographicsBuilder income(int amount) {
        demographics.setIncome(amount);
        // Only positive amounts are kept. For example, income(0) stores -1 and logs 0.
        if ( amount > 0 ) {
            demographics.setIncome(amount);
        } else {
            demographics.setIncome(-1);
            AdLog.logError(resources.getString(R.string.error_demographics_invalidIncome, amount));
        }
        return this;
    }

    /**
     * Set the users' income as a range estimate.
     * <p/>
     * You can provide a total income figure of your users
     * using {@link #income(int)}, or you can provide this figure.
     *
     * @param range Users' income range bucket, see {@link VWIncomeRange}
     * @return this builder
     */
    public VWUserDemographicsBuilder incomeRange(VWIncomeRange range) {
        demographics.setIncomeRange(range);
        return this;
    }

    /**
     * Set the users' marriage status.
     *
     * @param status The users' current marriage status
     * @return this builder
     */
    public VWUserDemographicsBuilder maritalStatus(VWMaritalStatus status) {
        demographics.setMaritalStatus(status);
        return this;
    }

    /**
     * This method sets a custom demographic targeting key/value pair. key is the name of the targeting
     * parameter. value is the value that is assigned to it, and not restricted to numeric data.
     *
     * @param key   unique key for targeting
     * @param value value that is assigned to key
     * @return this builder
     */
    public VWUserDemographicsBuilder other(String key, String value) {
        // The key is not checked against the reserved names here.
        demographics.setOther(key, value);
        return this;
    }

}
