/*
 * Returns true only when the R.string.en resource, resolved for the current configuration, equals
 * "en".
 */
package cc.miterio.wioi.util;

import android.content.Context;

import cc.miterio.wioi.R;

public class En {
	
	public static boolean isEN(Context context){
		boolean flag=false;
		
		String key=context.getString(R.string.en);
		
		if(key.equals("en")){
			flag=true;
		}else{
			flag=false;
		}
		
		return flag;
	}

}
