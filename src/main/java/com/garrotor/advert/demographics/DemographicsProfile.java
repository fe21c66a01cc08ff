package com.garrotor.advert.demographics;

import androidx.core.util.Pair;

import java.util.ArrayList;

/**
 * Age with ageRange and income with incomeRange are set in pairs; -1 and UNKNOWN mean not set.
 * Setting only a range clears the exact value.
 */
public class DemographicsProfile {
    private int age = -1;
    private VWAgeRange ageRange = VWAgeRange.UNKNOWN;
    private ArrayList<Pair<String, String>> customParams = new ArrayList<>();
    private VWEducation education = VWEducation.UNKNOWN;
    private VWEthnicity ethnicity = VWEthnicity.UNKNOWN;
    private VWGender gender = VWGender.UNKNOWN;
    private int income = -1;
    private VWIncomeRange incomeRange = VWIncomeRange.UNKNOWN;
    private VWMaritalStatus maritalStatus = VWMaritalStatus.UNKNOWN;

    public void setAge(int age) {
        this.age = age;
        // For example, setAge(30) gives FROM_25_TO_34, and a negative age gives UNKNOWN.
        this.ageRange = VWAgeRange.getRangeForAge(age);
    }

    public void setIncome(int income) {
        this.income = income;
        this.incomeRange = VWIncomeRange.getRangeForIncome(income);
    }

    public int getIncome() {
        return this.income;
    }

    public VWIncomeRange getIncomeRange() {
        return this.incomeRange;
    }

    public VWEthnicity getEthnicity() {
        return this.ethnicity;
    }

    public VWGender getGender() {
        return this.gender;
    }

    public VWEducation getEducation() {
        return this.education;
    }

    public VWMaritalStatus getMaritalStatus() {
        return this.maritalStatus;
    }

    /**
     * Returns the stored list itself, so changes by the caller show up in this profile.
     */
    public ArrayList<Pair<String, String>> getCustomParams() {
        return this.customParams;
    }

    /**
     * Also true when the age range is UNKNOWN.
     */
    public boolean isAdult() {
        return getAgeRange() != VWAgeRange.UNDER_13;
    }

    /**
     * Changes age only, so ageRange can disagree with it afterwards. Zero and negative ages are
     * ignored.
     */
    public void setAgeIfPositive(int age) {
        if (age > 0) {
            this.age = age;
        }
    }

    /**
     * A range alone does not fix an exact age, so age is cleared to -1.
     */
    public void setAgeRange(VWAgeRange ageRange) {
        this.ageRange = ageRange;
        this.age = -1;
    }

    public VWAgeRange getAgeRange() {
        return this.ageRange;
    }

    /**
     * An invalid date gives age -1 and range UNKNOWN.
     */
    public void setAgeFromDate(VWDateComponents birthDate) {
        this.age = birthDate.getAgeInYears();
        this.ageRange = VWAgeRange.getRangeForAge(this.age);
    }

    public void setEthnicity(VWEthnicity ethnicity) {
        this.ethnicity = ethnicity;
    }

    public void setGender(VWGender gender) {
        this.gender = gender;
    }

    /**
     * A range alone does not fix an exact income, so income is cleared to -1.
     */
    public void setIncomeRange(VWIncomeRange incomeRange) {
        this.incomeRange = incomeRange;
        this.income = -1;
    }

    public void setMaritalStatus(VWMaritalStatus maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setEducation(VWEducation education) {
        this.education = education;
    }

    public void addCustomParam(String name, String value) {
        this.customParams.add(new Pair(name, value));
    }

    public int getAge() {
        return this.age;
    }

    /**
     * Keeps the given list itself rather than a copy, and stores null as given.
     */
    public void setCustomParams(ArrayList<Pair<String, String>> params) {
        this.customParams = params;
    }
}
