/*
 * Treats any name containing '$' as an inner class; names that Helper.isEmptyStringTrimmed reports
 * as empty give false.
 */
package shaded.com.parasoft.instrumentation.core.util;

import shaded.com.parasoft.instrumentation.util.Helper;

public class NameUtil {

	public static boolean isInnerClass(String sClassName) {
		if (Helper.isEmptyStringTrimmed(sClassName)) {
			return false;
		}
		return sClassName.lastIndexOf("$") > -1;
	}	
}
