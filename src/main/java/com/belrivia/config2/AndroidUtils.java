/*
 * Static Android helpers for URL syntax checks, full-screen layout parameters, draining a stream
 * into bytes, resource lookup by id and the default display's size; no method keeps state.
 */
package com.belrivia.config2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class AndroidUtils {

	/**
	 * True when java.net.URL accepts the text, which needs a protocol it knows; the host is never
	 * contacted.
	 */
	public static boolean isValidUrl(String url) {
		try {
			new URL(url);
			return true;
		}
		catch (MalformedURLException mue) {
			return false;
		}
	}
	
	 public static ViewGroup.LayoutParams createFullScreenLayoutParams(){
		 return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	 }

	 /**
	  * Reads in 16 KB chunks until read returns -1; the stream is left open for the caller to
	  * close.
	  */
	 public static byte[] readAllBytes(InputStream is) throws IOException{
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();

		 // read bytes from the input stream and store them in buffer
		 byte[] buffer = new byte[0x4000];
		 while (true) {
			 int length = is.read(buffer, 0, buffer.length);
			 if(length == -1){
				 break;
			 }
			 baos.write(buffer, 0, length);
		 }
		 baos.flush();
		 
		return baos.toByteArray();
	}
	 
	/**
	 * False for a null context or for an id the resources cannot name; the NotFoundException is
	 * swallowed.
	 */
	public static boolean isResourceAvailable(Context context, int resource) {
		boolean exists = false;

		try {
			if (context != null) {
				Resources res = context.getResources();
				String str = res.getResourceName(resource);

				if (str != null) {
					exists = true;
				}
			}
		} catch (Resources.NotFoundException nfe) {
		} 

		return exists;
	}

	public static int getScreenDimension (Context ctx, boolean height) {
        // ctx must be an Activity, otherwise the cast throws ClassCastException; height picks y,
        // else x.
        Display display = ((Activity)ctx).getWindowManager().getDefaultDisplay();
        Point point = new Point();
		
		display.getSize(point);	
		if (!height) {
			return point.x;
		} else {
			return point.y;
		}
	}	
}
