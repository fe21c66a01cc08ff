/*
 * Answers whether a named MRAID feature can be used on this device. isSupported maps each known
 * name to a check: sms, tel and calendar ask DeviceUtils whether an intent of the matching kind
 * resolves, storePicture checks storage access, and inlineVideo returns a flag set at construction
 * or through setInlineVideoAllowed. Names are matched exactly and case-sensitively, so any other
 * name, including "SMS", yields false.
 */
package com.garrotor.advert.internal.action;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;

import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.permissions.PermissionHelper;

public class CapabilityHandler{

    private final Context context;
    private boolean inlineVideoAllowed;

    public CapabilityHandler(Context context, boolean isInlineVideoAllowed) {
        this.context = context;
        this.inlineVideoAllowed = isInlineVideoAllowed;
    }

    private boolean canSendSms() {

        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));

        return DeviceUtils.isIntentResolvable(context, i);

    }

    private boolean canDial() {

        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));

        return DeviceUtils.isIntentResolvable(context, i);
    }

    private boolean hasStorageAccess() {

        // From Nougat on, storage access is reported without checking mount state or permissions.
        if (DeviceUtils.isAndroidNougatOrLater()){

            return true;
        }

        boolean mediaMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        // From M onward only the manifest declaration of WRITE_EXTERNAL_STORAGE is checked, not a
        // runtime grant; before M the permission itself is checked through DeviceUtils, and both
        // branches also require mounted media.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //Check manifest

            boolean manifestDeclaration = PermissionHelper.isDeclaredInManifest(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            return manifestDeclaration && mediaMounted;

        } else {

            //Check WRITE_EXTERNAL_STORAGE

            boolean canWrite = DeviceUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            return canWrite && mediaMounted;
        }

    }

    private boolean isInlineVideoAllowed() {

        return inlineVideoAllowed;
    }

    public boolean isSupported(@NonNull String supports){


        // Switching on a String throws NullPointerException for a null argument, which the NonNull
        // annotation rules out for callers.
        switch (supports){

            case "sms":{
                return canSendSms();
            }

            case "tel":{
                return canDial();
            }

            case "calendar":{
                return canAddCalendarEvent();
            }

            case "storePicture": {
                return hasStorageAccess();
            }

            case "inlineVideo":{
                return isInlineVideoAllowed();
            }
        }


        //Unknown

        return false;



    }

    public void setInlineVideoAllowed(boolean inlineVideoAllowed) {
        this.inlineVideoAllowed = inlineVideoAllowed;
    }

    @SuppressLint("NewApi")
    public boolean canAddCalendarEvent() {

        // The insert intent carries the events content URI and the single-event MIME type, so it
        // resolves only when some app handles creating a calendar event.
        Intent calendarIntent = new Intent(Intent.ACTION_INSERT);

        calendarIntent.setDataAndType(CalendarContract.Events.CONTENT_URI, "vnd.android.cursor.item/event");
        return DeviceUtils.isIntentResolvable(context, calendarIntent);

    }


}
