/*
 * Text cleanup helpers that replace placeholder values with "--" and strip signal units.
 */
package com.evrerel.browse.util;

public class StringUtil {

    public static String na_Unknown2Line(String str){
	return  str.replace("N/A", "--").replace("UNKNOWN", "--");
    }
    
    public static String removeDbm(String str){
	return str.replace("dBm", "");
    }
    
    /**
     * Also turns "-80dBm" into "-80m".
     */
    public static String removeDb(String str){
	return str.replace("dB", "");
    }
}
