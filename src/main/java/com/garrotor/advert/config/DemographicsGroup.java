package com.garrotor.advert.config;

import java.util.List;

/**
 * Represents a group of demographics data elements.
 *
 * If a value is <code>true</code>, then data for this element <i>will</i> be sent if it's present
 * locally.
 *
 * If a value is <code>false</code>, data for this element will never be sent to server,
 * regardless of what data has been collected on the device.
 *
 */
public class DemographicsGroup extends DataGroup {

    /**
     * These flags are assigned by loadFlags during the superclass constructor. They must keep no
     * initializer, or Java resets them to false once super() returns.
     */
    private boolean age;
    private boolean ageRange;
    private boolean gender;
    private boolean income;
    private boolean incomeRange;
    private boolean ethnicity;
    private boolean education;
    private boolean maritalStatus;
    private boolean other;

    /**
     * With this constructor the group is inactive and all nine flags stay false.
     */
    DemographicsGroup() {}

    @Override
    void loadFlags() {
        // Keys are matched exactly and case-sensitively. The camel-case spellings such as
        // "demographics_ageRange" and "demographics_maritalStatus" must match the configuration as
        // written.
        age = isAllowed("demographics_age");
        ageRange = isAllowed("demographics_ageRange");
        gender = isAllowed("demographics_gender");
        income = isAllowed("demographics_income");
        incomeRange = isAllowed("demographics_incomeRange");
        ethnicity = isAllowed("demographics_ethnicity");
        education = isAllowed("demographics_education");
        maritalStatus = isAllowed("demographics_maritalStatus");
        // No getter in this block reads "demographics_other" beyond getOther, so this flag follows
        // the same allow rule as the rest.
        other = isAllowed("demographics_other");
    }

    /**
     * If true, demographics age data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing demographics group is active.
     * @return    bool value of demographics age flag
     */
    public boolean getAge() {return age;}

    /**
     * If true, demographics ageRange data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing demographics group is active.
     * @return    bool value of demographics ageRange flag
     */
    public boolean getAgeRange() {return ageRange;}

    /**
     * If true, demographics gender data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing demographics group is active.
     * @return    bool value of demographics gender flag
     */
    public boolean getGender() {return gender;}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The key lists and active state are compared first, then all nine flags.
        if (!super.equals(o)) return false;

        DemographicsGroup that = (DemographicsGroup) o;

        if (age != that.age) return false;
        if (ageRange != that.ageRange) return false;
        if (gender != that.gender) return false;
        if (income != that.income) return false;
        if (incomeRange != that.incomeRange) return false;
        if (ethnicity != that.ethnicity) return false;
        if (education != that.education) return false;
        if (other != that.other) return false;
        return maritalStatus == that.maritalStatus;

    }

    /**
     * If true, demographics income data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing demographics group is active.
     * @return    bool value of demographics income flag
     */
    public boolean getIncome() {return income;}

    /**
     * If true, demographics incomeRange data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing demographics group is active.
     * @return    bool value of demographics incomeRange flag
     */
    public boolean getIncomeRange() {return incomeRange;}

    /**
     * If true, demographics ethnicity data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing demographics group is active.
     * @return    bool value of demographics ethnicity flag
     */
    public boolean getEthnicity() {return ethnicity;}

    @Override
    public int hashCode() {
        // Starting from the superclass hash keeps this consistent with equals, which also compares
        // the superclass fields. It covers the same nine flags.
        int result = super.hashCode();
        result = 31 * result + (age ? 1 : 0);
        result = 31 * result + (ageRange ? 1 : 0);
        result = 31 * result + (gender ? 1 : 0);
        result = 31 * result + (income ? 1 : 0);
        result = 31 * result + (incomeRange ? 1 : 0);
        result = 31 * result + (ethnicity ? 1 : 0);
        result = 31 * result + (education ? 1 : 0);
        result = 31 * result + (maritalStatus ? 1 : 0);
        result = 31 * result + (other ? 1 : 0);
        return result;
    }

    /**
     * If true, demographics education data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing demographics group is active.
     * @return    bool value of demographics education flag
     */
    public boolean getEducation() {return education;}

    /**
     * If true, demographics maritalStatus data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing demographics group is active.
     * @return    bool value of demographics maritalStatus flag
     */
    public boolean getMaritalStatus() {return maritalStatus;}

    /**
     * If true, demographics other data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing demographics group is active.
     * @return    bool value of demographics other flag
     */
    public boolean getOther() {return other;}

    /**
     * Flags are loaded only when the lists leave the group active. Otherwise every getter returns
     * false.
     */
    DemographicsGroup(List<String> includedKeys, List<String> excludedKeys) {
        super(includedKeys, excludedKeys);
    }

    @Override
    String getPrefix() {
        // Only keys starting with this string are kept from the lists passed in.
        return "demographics";
    }
}
