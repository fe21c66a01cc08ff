package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Builder of storm cell details, meant to be reused: build() keeps the values, reset() sets them
 * all back to 0.
 */
public class EWSDStormCellDetailsBuilder {
    float mHotStormIndex;
    float mTornadoImpact;
    float mHailImpact;
    float mWindImpact;
    float mLightingImpact;
    float mFloodingImpact;
    float mMixedLayerCAPE;
    float mMixedLayerCIN;
    float mMixedLayerLiftedIndex;
    float mShear01KM;
    float mShear06KM;
    float mStmRelativeHelicity03KM;
    float mFreezingLevelHeight;
    float mEnergyHelicityIndex;
    float mVIL;
    float mHeightOfMaxDBZ;
    float mHeightOf50DBZ;
    float mReflectivityAtn20Isotherm;
    float mMaxDBZ;
    float mMaxHailSize;
    float mProbOfSevereHail;
    float mProbOfHail;
    float mPrecipRate;
    float mStormTopAt30DBZ;
    float mStormVolume;
    float mMesoLowLevelVelocity;
    float mMesoMaxGateToGateShear;
    float mTVSLowLevelGateToGateShear;
    float mTotalCGLightningStrikes;

    EWSDStormCellDetailsBuilder() {
    }

    public EWSDStormCellDetailsBuilder setHotStormIndex(float value) {
        mHotStormIndex = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setTornadoImpact(float value) {
        mTornadoImpact = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setHailImpact(float value) {
        mHailImpact = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setWindImpact(float value) {
        mWindImpact = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setLightingImpact(float value) {
        mLightingImpact = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setFloodingImpact(float value) {
        mFloodingImpact = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setMixedLayerCAPE(float value) {
        mMixedLayerCAPE = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setMixedLayerCIN(float value) {
        mMixedLayerCIN = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setMixedLayerLiftedIndex(float value) {
        mMixedLayerLiftedIndex = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setShear01KM(float value) {
        mShear01KM = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setShear06KM(float value) {
        mShear06KM = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setStmRelativeHelicity03KM(float value) {
        mStmRelativeHelicity03KM = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setFreezingLevelHeight(float value) {
        mFreezingLevelHeight = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setEnergyHelicityIndex(float value) {
        mEnergyHelicityIndex = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setVIL(float value) {
        mVIL = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setHeightOfMaxDBZ(float value) {
        mHeightOfMaxDBZ = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setHeightOf50DBZ(float value) {
        mHeightOf50DBZ = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setReflectivityAtn20Isotherm(float value) {
        mReflectivityAtn20Isotherm = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setMaxDBZ(float value) {
        mMaxDBZ = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setMaxHailSize(float value) {
        mMaxHailSize = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setProbOfSevereHail(float value) {
        mProbOfSevereHail = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setProbOfHail(float value) {
        mProbOfHail = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setPrecipRate(float value) {
        mPrecipRate = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setStormTopAt30DBZ(float value) {
        mStormTopAt30DBZ = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setStormVolume(float value) {
        mStormVolume = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setMesoLowLevelVelocity(float value) {
        mMesoLowLevelVelocity = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setMesoMaxGateToGateShear(float value) {
        mMesoMaxGateToGateShear = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setTVSLowLevelGateToGateShear(float value) {
        mTVSLowLevelGateToGateShear = value;
        return this;
    }

    public EWSDStormCellDetailsBuilder setTotalCGLightningStrikes(float value) {
        mTotalCGLightningStrikes = value;
        return this;
    }

    public EWSDStormCellDetails build() {
        return new EWSDStormCellDetails(this);
    }

    public EWSDStormCellDetailsBuilder reset() {
        mHotStormIndex = 0;
        mTornadoImpact = 0;
        mHailImpact = 0;
        mWindImpact = 0;
        mLightingImpact = 0;
        mFloodingImpact = 0;
        mMixedLayerCAPE = 0;
        mMixedLayerCIN = 0;
        mMixedLayerLiftedIndex = 0;
        mShear01KM = 0;
        mShear06KM = 0;
        mStmRelativeHelicity03KM = 0;
        mFreezingLevelHeight = 0;
        mEnergyHelicityIndex = 0;
        mVIL = 0;
        mHeightOfMaxDBZ = 0;
        mHeightOf50DBZ = 0;
        mReflectivityAtn20Isotherm = 0;
        mMaxDBZ = 0;
        mMaxHailSize = 0;
        mProbOfSevereHail = 0;
        mProbOfHail = 0;
        mPrecipRate = 0;
        mStormTopAt30DBZ = 0;
        mStormVolume = 0;
        mMesoLowLevelVelocity = 0;
        mMesoMaxGateToGateShear = 0;
        mTVSLowLevelGateToGateShear = 0;
        mTotalCGLightningStrikes = 0;
        return this;
    }
}
