/*
 * Looks up a resource ID by name and resource type in the app's own package, returning 0 when the
 * lookup fails.
 */
package com.evrerel.browse.util;

import android.content.Context;

public class ReflexResource {

	public static int getIdByName(Context context,String className,String name){
		String packageName = context.getPackageName();
		int res = 0;
		try {  
			res= context.getResources().getIdentifier(name, className, packageName);
	    } catch(Exception e) {  
	    	e.printStackTrace();
	    }  
		return res;
	}
}
