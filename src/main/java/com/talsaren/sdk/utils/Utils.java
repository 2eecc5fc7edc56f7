/*
 * Static helpers shared by the SDK: a one-second click throttle, unit conversion from display
 * metrics read from ZgSdk.infoBean, and a lowercase hex MD5 digest of a string.
 */
package com.talsaren.sdk.utils;

import android.text.TextUtils;

import com.talsaren.sdk.ZgSdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Utils {
    
     /**
      * Time of the last accepted click, shared by every caller, so two calls from anywhere within
      * one second count as one click.
      */
     private static long lastClickTime;
     private static final long CLICK_INTERVAL = 1000;
     public static boolean isFastClick() {
          long time = System.currentTimeMillis();   
          // Example: last accepted at 5000 ms, a call at 5600 ms gives 600 < 1000, so it returns
          // true and lastClickTime stays 5000; a call at 6100 ms is accepted and becomes the new
          // reference.
          if ( time - lastClickTime < CLICK_INTERVAL) {
               return true;
          }
          lastClickTime = time;
          return false;
     }
    

    
	public static int dip2px(float dipValue){  
		// 320 is returned unchanged if reading the metrics throws, for example when infoBean or
		// its metrics are not set yet.
		int px = 320;
		try {
			float scale = ZgSdk.infoBean.getMetrics().density;
		    // Adding 0.5 before the int cast rounds positive values: 15 dp at density 2.75 gives
		    // 41.25 + 0.5 = 41.75, which is cast to 41.
		    px = (int) (dipValue * scale + 0.5f);  
		} catch (Exception e) {
			e.printStackTrace();
		}
	     
	    return px;  
	}  
	
	/** 
	* 根据手机的分辨率从 sp 的单位 转成为 px(像素) 
	*/  
	public static int sp2px(float spValue) {  
		int px = 320;
		
		try {
			float fontScale = ZgSdk.infoBean.getMetrics().scaledDensity ;
			px = (int) (spValue * fontScale + 0.5f);  
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return px;
	}

    public static String md5(String signString) {
        if (TextUtils.isEmpty(signString)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII input depends
            // on that encoding.
            byte[] signBin = md5.digest(signString.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : signBin) {
                // Masking with 0xFF keeps negative bytes from widening to long hex strings; a
                // one-digit result such as "a" for 0x0A is padded to "0a", so each byte gives two
                // characters and the result has 32.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                stringBuilder.append(hex);
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
