package com.ellelia.xtest.common.nls;

import com.ellelia.jtest.xtest.common.nls.MessageResourceBundle;

import java.text.MessageFormat;

/**
 * Base of the <code>Messages</code> classes: {@link #initMessages(Class)} fills their public static
 * String fields from the <code>messages.properties</code> bundle of their package.
 */
public class NLS
{
  private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

  protected NLS()
  {
  }

  /**
   * Fills each public static (non-final) String field of the class with the text of the same key
   * in <code>&lt;package of the class&gt;/messages.properties</code> (and its variants for the
   * locale), loaded through the class's own class loader. A field without a text gets
   * "NLS missing message: &lt;field&gt; in: &lt;bundle&gt;".
   */
  public static void initMessages(Class<?> messagesClass)
  {
    MessageResourceBundle.load(messagesClass.getPackageName() + '.' + BUNDLE_NAME, messagesClass);
  }

  /**
   * @return the pattern with its placeholders <code>{0}</code>, <code>{1}</code>... replaced by the
   *         arguments, as {@link MessageFormat} does
   */
  public static String getFormatted(String sPattern, Object... args)
  {
    return MessageFormat.format(sPattern, args);
  }

  /**
   * The same as {@link #getFormatted(String, Object...)}.
   */
  public static String bind(String sPattern, Object... args)
  {
    return getFormatted(sPattern, args);
  }
}
