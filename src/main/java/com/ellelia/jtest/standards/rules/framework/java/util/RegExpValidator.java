package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.common.logging.StaticLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

///////////////////////////////////////////////////////////////////////
/**
 * Matches names against regular expressions, with a timeout guarding
 * against expressions that take too long to evaluate.
 */
public class RegExpValidator
{
  static public boolean isValidRegExp( String reg_exp, String name, boolean ignore_case ) {

    if ( name == null ) {
      return true; // we cannot check, therefore return true to avoid false positives
    }
    
    try {
      // Each match is bounded to about five seconds of wall-clock time.
      Matcher matcher = createMatcherWithTimeout(name, reg_exp, ignore_case, 5000);
      // find accepts a match anywhere in the name, so "get" matches "targetName". An expression
      // needs ^ and $ to require a whole-name match.
      return matcher.find();
    } catch(PatternSyntaxException pse) {
      // RegExp is always tried as a standard regular expression!!
      // Lets just say don't match...
    }
    catch(TimeoutException te) {
      // RegExp evaluation has timed out
      // Lets just say don't match...
      StaticLogger.debug(te.getMessage());
    }
    return false;
  }
  
  /**
   * Factory method for creating Matcher instances with a timeout mechanism
   * on the matching time only, so that a costly regex cannot make
   * m.find() hang.
   *
   * @param stringToMatch the String to instantiate the Matcher for.
   * @param regularExpression the regular expression for the Matcher.
   * @param bIgnoreCase whether to match case-insensitively.
   * @param timeoutMillis the time in ms after which matching is aborted.
   *
   * @return a Matcher whose matching throws TimeoutException once the timeout is exceeded
   */
  private static Matcher createMatcherWithTimeout(final String stringToMatch,
                                                  final String regularExpression,
                                                  final boolean bIgnoreCase,
                                                  final int timeoutMillis) {
    Pattern regularPattern;

    if (bIgnoreCase) {
      // UNICODE_CASE extends case-insensitive matching beyond ASCII letters.
      regularPattern = Pattern.compile(regularExpression, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    } else {
      regularPattern = Pattern.compile(regularExpression);
    }

    return createMatcherWithTimeout(stringToMatch, regularPattern, timeoutMillis);
  }

  /**
   * Factory method for creating Matcher instances with a timeout mechanism
   * on the matching time only, so that a costly regex cannot make
   * m.find() hang.
   *
   * @param stringToMatch the String to instantiate the Matcher for.
   * @param regularExpressionPattern the regular expression Pattern for the Matcher.
   * @param timeoutMillis the time in ms after which matching is aborted.
   *
   * @return a Matcher whose matching throws TimeoutException once the timeout is exceeded
   */
  private static Matcher createMatcherWithTimeout(final String stringToMatch,
                                                  final Pattern regularExpressionPattern,
                                                  final int timeoutMillis)
  {

    // The same string serves as the matched text and as the text quoted in the timeout message.
    CharSequence charSequence = new TimeoutRegexCharSequence(stringToMatch,
        timeoutMillis, stringToMatch, regularExpressionPattern.pattern());

    return regularExpressionPattern.matcher(charSequence);
  }

  /**
   * CharSequence that checks the timeout whenever a char at a given
   * position is queried - regex matching performs many charAt() calls,
   * so a long-running match is interrupted here.
   */
  private static class TimeoutRegexCharSequence
    implements CharSequence {
    private final CharSequence _inner;
    private final int _timeoutMillis;
    private final long _timeoutTime;
    private final String _stringToMatch;
    private final String _regularExpression;

    public TimeoutRegexCharSequence(final CharSequence inner,
        final int timeoutMillis, final String stringToMatch,
        final String regularExpression) {

      _inner = inner;
      _timeoutMillis = timeoutMillis;
      _stringToMatch = stringToMatch;
      _regularExpression = regularExpression;
      // The deadline is fixed at construction, so any time that passes before find starts also
      // counts against the limit.
      _timeoutTime = System.currentTimeMillis() + timeoutMillis;
    }

    /*(non-Javadoc)
     * Wraps charAt and adds timeout checking - necessary for RegexMatching
     *
     * @throws TimeoutException if a timeout occurs during charAt
     */
    @Override
    public char charAt(final int index) {
      // Expiry is noticed only on the next charAt call. It surfaces as an unchecked exception
      // thrown out of the matching call.
      if (System.currentTimeMillis() > _timeoutTime) {
        throw new TimeoutException("Timeout occurred after " + _timeoutMillis //$NON-NLS-1$
            + "ms while processing regular expression '" + _regularExpression //$NON-NLS-1$
            + "' on input '" + _stringToMatch + "'!"); //$NON-NLS-1$//$NON-NLS-2$
      }
      return _inner.charAt(index);
    }

    /* (non-Javadoc)
     * Delegates length
     */
    @Override
    public int length() {

      return _inner.length();
    }

    /* (non-Javadoc)
     * Delegates subSequence
     */
    @Override
    public CharSequence subSequence(final int start, final int end) {

      // A sub-sequence gets a fresh deadline measured from its own creation, with the same limit.
      return new TimeoutRegexCharSequence(_inner.subSequence(start, end),
          _timeoutMillis, _stringToMatch, _regularExpression);
    }

    /* (non-Javadoc)
     * Delegates toString
     */
    @Override
    public String toString() {

      return _inner.toString();
    }
  }

  /**
   * RuntimeException for Timeout during regular expression matching
   */
  private static class TimeoutException
    extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Simply ctor calling the super ...
     *
     * @param sMessage error message
     */
    public TimeoutException(final String sMessage) {
      // The exception is unchecked because charAt cannot declare checked exceptions; isValidRegExp
      // catches it and reports no match.
      super(sMessage);
    }
  }
}
