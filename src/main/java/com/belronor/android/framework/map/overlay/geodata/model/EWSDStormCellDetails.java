package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * The details of one EWSD storm cell as its details service reports them: impact indexes of the
 * storm's threats, the environment around it and its radar, hail, mesocyclone and lightning
 * measures. Values the service left out are 0.
 */
public class EWSDStormCellDetails {
    private final float mHotStormIndex;
    private final float mTornadoImpact;
    private final float mHailImpact;
    private final float mWindImpact;
    private final float mLightingImpact;
    private final float mFloodingImpact;
    private final float mMixedLayerCAPE;
    private final float mMixedLayerCIN;
    private final float mMixedLayerLiftedIndex;
    private final float mShear01KM;
    private final float mShear06KM;
    private final float mStmRelativeHelicity03KM;
    private final float mFreezingLevelHeight;
    private final float mEnergyHelicityIndex;
    private final float mVIL;
    private final float mHeightOfMaxDBZ;
    private final float mHeightOf50DBZ;
    private final float mReflectivityAtn20Isotherm;
    private final float mMaxDBZ;
    private final float mMaxHailSize;
    private final float mProbOfSevereHail;
    private final float mProbOfHail;
    private final float mPrecipRate;
    private final float mStormTopAt30DBZ;
    private final float mStormVolume;
    private final float mMesoLowLevelVelocity;
    private final float mMesoMaxGateToGateShear;
    private final float mTVSLowLevelGateToGateShear;
    private final float mTotalCGLightningStrikes;

    EWSDStormCellDetails(EWSDStormCellDetailsBuilder builder) {
        mHotStormIndex = builder.mHotStormIndex;
        mTornadoImpact = builder.mTornadoImpact;
        mHailImpact = builder.mHailImpact;
        mWindImpact = builder.mWindImpact;
        mLightingImpact = builder.mLightingImpact;
        mFloodingImpact = builder.mFloodingImpact;
        mMixedLayerCAPE = builder.mMixedLayerCAPE;
        mMixedLayerCIN = builder.mMixedLayerCIN;
        mMixedLayerLiftedIndex = builder.mMixedLayerLiftedIndex;
        mShear01KM = builder.mShear01KM;
        mShear06KM = builder.mShear06KM;
        mStmRelativeHelicity03KM = builder.mStmRelativeHelicity03KM;
        mFreezingLevelHeight = builder.mFreezingLevelHeight;
        mEnergyHelicityIndex = builder.mEnergyHelicityIndex;
        mVIL = builder.mVIL;
        mHeightOfMaxDBZ = builder.mHeightOfMaxDBZ;
        mHeightOf50DBZ = builder.mHeightOf50DBZ;
        mReflectivityAtn20Isotherm = builder.mReflectivityAtn20Isotherm;
        mMaxDBZ = builder.mMaxDBZ;
        mMaxHailSize = builder.mMaxHailSize;
        mProbOfSevereHail = builder.mProbOfSevereHail;
        mProbOfHail = builder.mProbOfHail;
        mPrecipRate = builder.mPrecipRate;
        mStormTopAt30DBZ = builder.mStormTopAt30DBZ;
        mStormVolume = builder.mStormVolume;
        mMesoLowLevelVelocity = builder.mMesoLowLevelVelocity;
        mMesoMaxGateToGateShear = builder.mMesoMaxGateToGateShear;
        mTVSLowLevelGateToGateShear = builder.mTVSLowLevelGateToGateShear;
        mTotalCGLightningStrikes = builder.mTotalCGLightningStrikes;
    }

    public float getHotStormIndex() {
        return mHotStormIndex;
    }

    public float getTornadoImpact() {
        return mTornadoImpact;
    }

    public float getHailImpact() {
        return mHailImpact;
    }

    public float getWindImpact() {
        return mWindImpact;
    }

    public float getLightingImpact() {
        return mLightingImpact;
    }

    public float getFloodingImpact() {
        return mFloodingImpact;
    }

    public float getMixedLayerCAPE() {
        return mMixedLayerCAPE;
    }

    public float getMixedLayerCIN() {
        return mMixedLayerCIN;
    }

    public float getMixedLayerLiftedIndex() {
        return mMixedLayerLiftedIndex;
    }

    public float getShear01KM() {
        return mShear01KM;
    }

    public float getShear06KM() {
        return mShear06KM;
    }

    public float getStmRelativeHelicity03KM() {
        return mStmRelativeHelicity03KM;
    }

    public float getFreezingLevelHeight() {
        return mFreezingLevelHeight;
    }

    public float getEnergyHelicityIndex() {
        return mEnergyHelicityIndex;
    }

    public float getVIL() {
        return mVIL;
    }

    public float getHeightOfMaxDBZ() {
        return mHeightOfMaxDBZ;
    }

    public float getHeightOf50DBZ() {
        return mHeightOf50DBZ;
    }

    public float getReflectivityAtn20Isotherm() {
        return mReflectivityAtn20Isotherm;
    }

    public float getMaxDBZ() {
        return mMaxDBZ;
    }

    public float getMaxHailSize() {
        return mMaxHailSize;
    }

    public float getProbOfSevereHail() {
        return mProbOfSevereHail;
    }

    public float getProbOfHail() {
        return mProbOfHail;
    }

    public float getPrecipRate() {
        return mPrecipRate;
    }

    public float getStormTopAt30DBZ() {
        return mStormTopAt30DBZ;
    }

    public float getStormVolume() {
        return mStormVolume;
    }

    public float getMesoLowLevelVelocity() {
        return mMesoLowLevelVelocity;
    }

    public float getMesoMaxGateToGateShear() {
        return mMesoMaxGateToGateShear;
    }

    public float getTVSLowLevelGateToGateShear() {
        return mTVSLowLevelGateToGateShear;
    }

    public float getTotalCGLightningStrikes() {
        return mTotalCGLightningStrikes;
    }
}
