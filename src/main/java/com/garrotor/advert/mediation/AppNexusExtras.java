package com.garrotor.advert.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.TargetingParameters;
import com.garrotor.advert.AdLog;
import com.garrotor.advert.AdPosition;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.Category;
import com.garrotor.advert.R;
import com.garrotor.advert.internal.DeviceUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * Extra information for mediation purpose.
 *
 */
public class AppNexusExtras implements Parcelable {

    /**
     * Rebuilds an instance through the private Parcel constructor, which reads the fields in the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<AppNexusExtras> CREATOR = new Parcelable.Creator<AppNexusExtras>() {

        public AppNexusExtras createFromParcel(Parcel in) {
            return new AppNexusExtras(in);
        }

        public AppNexusExtras[] newArray(int size) {
            return new AppNexusExtras[size];
        }
    };

    // Parameters (key/value) that will be passed to AppNexus SDK
    private Hashtable<String, String> sdkParams;

    /**
     * Holds only keys accepted by AdRequest.isValidCustomKey. As in any Hashtable, a null value
     * throws NullPointerException.
     */
    private Hashtable<String, String> customParams = new Hashtable<String, String>();

    /**
     * Stored after it passes through DeviceUtils.getPrecisedLocation. It is null until set.
     */
    private Location location;

    public AppNexusExtras() {
        sdkParams = new Hashtable<String, String>();
    }

    /**
     * Creates a Verve {@link AdRequest} with the properties of this object.
     *
     * @return AdRequest object
     */
    AdRequest buildAdRequest() {
        // Copies only the values that are set and valid, so defaults leave the request's own
        // fields untouched.
        AdRequest adRequest = new AdRequest();

        // getCategory never returns null, so the request always gets a category,
        // NEWS_AND_INFORMATION by default.
        if (getCategory() != null) {
            adRequest.setCategory(getCategory());
        }

        // Unset or non-numeric IDs parse to 0 and are skipped. For example, "42" sets 42 and "abc"
        // sets nothing.
        if (getDisplayBlockId() > 0) {
            adRequest.setDisplayBlockId(getDisplayBlockId());
        }

        if (getPartnerModuleId() != null) {
            adRequest.setPartnerModuleId(getPartnerModuleId());
        }

        if (getCategory() != null) {
            adRequest.setCategory(getCategory());
        }

        if (getDguid() != null) {
            adRequest.setDguid(getDguid());
        }

        if (getDeviceIp() != null) {
            adRequest.setDeviceIp(getDeviceIp());
        }

        // Set only when the stored string parses to a position other than UNKNOWN.
        if (getPosition() != AdPosition.UNKNOWN) {
            adRequest.setPosition(getPosition());
        }

        if (getPostal() != null) {
            adRequest.setPostal(getPostal());
        }

        if (getLocation() != null) {
            adRequest.setLocation(getLocation());
        }

        // Custom parameters are copied as they are, after the mapped fields.
        Iterator<Entry<String, String>> customParamIt = customParams.entrySet().iterator();

        while (customParamIt.hasNext()) {
            Entry<String, String> entry = customParamIt.next();
            adRequest.addCustomParameter(entry.getKey(), entry.getValue());
        }

        adRequest.setMediated(true);

        return adRequest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adds custom targeting from AppNexus to parameters to be used in Verve ad requests. The method keeps in mind the
     * following parameters that <b>can</b> be set in {@link TargetingParameters}:<br>
     * <li><tt>key_display_block_id</tt><br>
     * <li><tt>key_content_category_id</tt><br>
     * <li><tt>key_partner_keyword</tt><br>
     * <li><tt>key_partner_module_id</tt><br>
     * <li><tt>key_device_guid</tt><br>
     * <li><tt>key_device_ip</tt><br>
     * <li><tt>key_position</tt><br>
     * <li><tt>key_postal</tt><br>
     * The rest of the parameters are ignored.
     *
     * @param targetingParams
     *            The name/value pairs to be used in AppNexus SDK requests
     */
    void applyTargeting(TargetingParameters targetingParams) {
        // A null argument logs a warning and leaves the stored parameters unchanged. The localized
        // warning is logged only when an SDK context exists, and the fixed English one is always
        // logged.
        if (targetingParams == null) {
            Context context = DeviceUtils.getSdkContext();
            if (context != null) {
                AdLog.logWarning(context.getString(R.string.warning_appNexus_targeting_parameter));
            }
            AdLog.logWarning("AppNexus targeting parameters null!");
            return;
        }

        // Only the whitelisted keys are copied. A repeated key keeps its last value, and entries
        // stored earlier that are absent here stay in place.
        ArrayList<Pair<String, String>> params = targetingParams.getCustomKeywords();

        for (Pair<String, String> field : params) {
            if (field.first.equals("key_content_category_id") || field.first.equals("key_device_ip") || field.first
                    .equals("key_display_block_id") || field.first.equals("key_device_guid")
                    || field.first.equals("key_partner_keyword")
                    || field.first.equals("key_partner_module_id") || field.first.equals("key_position") || field.first
                    .equals("key_postal")) {
                sdkParams.put(field.first, field.second);
            }
        }
    }

    /**
     * Adds custom parameter as key/value pairs. All values will be taken in string format. Note that even the dates
     * must
     * be passed in string format.
     *
     * @return <b>true</b> if parameter successfully added. <b>false</b> otherwise.
     */
    public boolean addCustomParameter(String key, String value) {
        // A repeated key replaces its earlier value. An invalid key stores nothing and returns
        // false, with a warning only when an SDK context exists.
        if (AdRequest.isValidCustomKey(key)) {
            customParams.put(key, value);
            return true;
        }
        Context context = DeviceUtils.getSdkContext();
        if (context != null) {
            AdLog.logWarning(context.getString(R.string.warning_addCustomParameter, key));
        }
        return false;
    }

    /**
     * Returns the content category used in ad requests.
     *
     * @return Category object, or <tt>Category.NEWS_AND_INFORMATION</tt> if no valid category was set.
     */
    public Category getCategory() {
        String category = sdkParams.get("key_content_category_id");
        // An unset, empty or non-numeric value falls back to NEWS_AND_INFORMATION. For example,
        // "7" is looked up with Category.valueOf(7).
        if (TextUtils.isEmpty(category)) {
            return Category.NEWS_AND_INFORMATION;
        }
        Category cat = Category.NEWS_AND_INFORMATION;
        try {
            cat = Category.valueOf(Integer.parseInt(category));
        } catch (NumberFormatException ignored) {
        }
        return cat;
    }

    /**
     * Returns customer targeted keyword used in ad requests. If the keyword was not set, this method returns null.
     *
     * @return the keyword
     */
    public String getPartnerKeyword() {
        return sdkParams.get("key_partner_keyword");
    }

    /**
     * Sets the content category the requested ad must belong to. If no category is set, the default category
     * <tt>Category.NEWS_AND_INFORMATION</tt> will be used.
     *
     * @param category
     *            The new category
     */
    public void setCategory(Category category) {
        if (category != null) {
            // Stored as the numeric ID string so that getCategory can parse it back. A null
            // category keeps the previous value.
            sdkParams.put("key_content_category_id", String.valueOf(category.getId()));
        }
    }

    /**
     * Sets the display block ID.
     */
    public void setDisplayBlockId(int displayBlockId) {
        // Stored as a decimal string. A value of 0 or below is kept here but dropped by
        // buildAdRequest.
        sdkParams.put("key_display_block_id", String.valueOf(displayBlockId));
    }

    /**
     * Sets the postal code.
     */
    public void setPostal(String postal) {
        sdkParams.put("key_postal", postal);
    }

    /**
     * Sets the IP address of the user.
     */
    public void setDeviceIp(String ip) {
        sdkParams.put("key_device_ip", ip);
    }

    /**
     * Sets the device GUID.
     */
    public void setDguid(String dguid) {
        sdkParams.put("key_device_guid", dguid);
    }

    /**
     * Sets the Verve Ad SDK position.
     */
    public void setPosition(String position) {
        // Expected to be an integer string for AdRequest.adPositionFromInt. Anything else reads
        // back as UNKNOWN.
        sdkParams.put("key_position", position);
    }

    /**
     * Sets the geographical location of the user.
     */
    public void setLocation(Location location) {
        // The stored value is whatever DeviceUtils.getPrecisedLocation returns for the input.
        this.location = DeviceUtils.getPrecisedLocation(location);
    }

    /**
     * Sets the partner module ID.
     */
    public void setPartnerModuleId(String partnerModuleId) {
        sdkParams.put("key_partner_module_id", partnerModuleId);
    }

    /**
     * Sets the customer targeted keyword.
     */
    public void setPartnerKeyword(String partnerKeyword) {
        sdkParams.put("key_partner_keyword", partnerKeyword);
    }

    /**
     * Adds all the parameters previously set to an {@link AdView} that can be sent to AppNexus SDK.
     * <b>Note:</b> Custom parameters are added as well.
     *
     * @return <tt>AdView</tt> updated now with parameters
     */
    public AdView setParamsToAdView(AdView adView) {

        // Existing keywords are cleared first, so the view carries only this object's parameters.
        // SDK parameters are added before custom ones.
        adView.clearCustomKeywords();

        Iterator<Entry<String, String>> sdkKeyIt = sdkParams.entrySet().iterator();
        while (sdkKeyIt.hasNext()) {
            Entry<String, String> entry = sdkKeyIt.next();
            String key = entry.getKey();
            adView.addCustomKeywords(key, sdkParams.get(key));
        }

        Iterator<Entry<String, String>> paramsIt = customParams.entrySet().iterator();
        while (paramsIt.hasNext()) {
            Entry<String, String> entry = paramsIt.next();
            String key = entry.getKey();
            adView.addCustomKeywords(key, customParams.get(key));
        }

        return adView;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here (sdkParams, customParams, location) must match the order the Parcel
        // constructor reads them.
        out.writeSerializable(sdkParams);
        out.writeSerializable(customParams);
        // A null location is written as a null marker and reads back as null.
        out.writeParcelable(location, 0);
    }

    @SuppressWarnings("unchecked")
    private AppNexusExtras(Parcel in) {
        sdkParams = (Hashtable<String, String>) in.readSerializable();
        customParams = (Hashtable<String, String>) in.readSerializable();
        // Location's class loader is needed to instantiate the parcelled Location.
        location = in.readParcelable(Location.class.getClassLoader());
    }

    /**
     * Returns 0 when the ID is unset, empty or non-numeric.
     */
    private int getDisplayBlockId() {
        String displayBlockId = sdkParams.get("key_display_block_id");
        if (TextUtils.isEmpty(displayBlockId)) {
            return 0;
        }

        int blockId = 0;
        try {
            blockId = Integer.parseInt(displayBlockId);
        } catch (NumberFormatException ignored) {
        }
        return blockId;
    }

    private String getPartnerModuleId() {
        return sdkParams.get("key_partner_module_id");
    }

    private String getDguid() {
        return sdkParams.get("key_device_guid");
    }

    private String getDeviceIp() {
        return sdkParams.get("key_device_ip");
    }

    /**
     * Returns UNKNOWN when the position is unset, empty, non-numeric, or when adPositionFromInt
     * throws.
     */
    private AdPosition getPosition() {
        String position = sdkParams.get("key_position");
        if (TextUtils.isEmpty(position)) {
            return AdPosition.UNKNOWN;
        }
        AdPosition pos = AdPosition.UNKNOWN;

        try {
            pos = AdRequest.adPositionFromInt(Integer.parseInt(position));
        } catch (Exception ignored) {
        }
        return pos;
    }

    private String getPostal() {
        return sdkParams.get("key_postal");
    }

    private Location getLocation() {
        return location;
    }

}
