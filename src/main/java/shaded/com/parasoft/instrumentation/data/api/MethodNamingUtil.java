/*
 * Joins a method name and descriptor into one string separated by '#', and splits such strings
 * back into their two parts.
 */
package shaded.com.parasoft.instrumentation.data.api;

public class MethodNamingUtil
{
  public final static String METHOD_SEPARATOR = "#";//$NON-NLS-1$

  public static String encode(String name, String descriptor)
  {
    return name + METHOD_SEPARATOR + descriptor;
  }

  public static String getName(String encodedName)
  {
    // Splitting happens at the first '#', so "run#()V" gives "run" here and "()V" from
    // getDescriptor, and a string with no '#' comes back whole from both methods.
    int idx = encodedName.indexOf(METHOD_SEPARATOR);
    if (idx < 0)
    {
      // Missing separator
      return encodedName;
    }
    return encodedName.substring(0, idx);
  }

  public static String getDescriptor(String encodedName)
  {
    int idx = encodedName.indexOf(METHOD_SEPARATOR);
    if (idx < 0)
    {
      // Missing separator
      return encodedName;
    }
    return encodedName.substring(idx + 1, encodedName.length());
  }

}
