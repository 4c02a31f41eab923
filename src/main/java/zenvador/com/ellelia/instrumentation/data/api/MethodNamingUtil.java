/*
 * Encodes a method as its name and descriptor joined by "#", and splits such a string back at the
 * first "#".
 */
package zenvador.com.parasoft.instrumentation.data.api;

public class MethodNamingUtil {
  
  public static final String METHOD_SEPARATOR = "#";
  
  public static String encode(String sMethodName, String sDescriptor) { 
    // For example "run" and "()V" give "run#()V"; a null name or descriptor becomes the text
    // "null".
    return (new StringBuilder(String.valueOf(sMethodName))).append(METHOD_SEPARATOR).append(sDescriptor).toString();
  }
  
  public static String getName(String sEncodedName) { 
    int iSeparatorIndex = sEncodedName.indexOf(METHOD_SEPARATOR);
    // With no separator the whole input is returned, by getName and getDescriptor alike.
    if (iSeparatorIndex < 0)
      return sEncodedName; 
    return sEncodedName.substring(0, iSeparatorIndex);
  }
  
  public static String getDescriptor(String sEncodedName) { 
    int iSeparatorIndex = sEncodedName.indexOf(METHOD_SEPARATOR);
    if (iSeparatorIndex < 0)
      return sEncodedName; 
    return sEncodedName.substring(iSeparatorIndex + 1, sEncodedName.length());
  }
}
