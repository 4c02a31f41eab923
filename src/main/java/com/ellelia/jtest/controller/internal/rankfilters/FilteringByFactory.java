package com.ellelia.jtest.controller.internal.rankfilters;

import com.ellelia.jtest.context.api.IExcludeFilter;
import com.ellelia.jtest.context.api.IFile;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.function.LongPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The conditions of <code>jtest.input.filter.files</code>: <code>statement inequality value</code>, for example
 * <code>sort=date</code>, <code>totalPerPackage:3</code>, <code>size&gt;1000</code> (bytes) or
 * <code>date&gt;=2024-01-31</code> (last modification).
 */
public class FilteringByFactory {

  private static final Pattern _STATEMENT = Pattern.compile("\\s*(\\w+)\\s*(>=|<=|!=|=|:|>|<)\\s*(\\S.*?)\\s*");

  private static final String _DATE_FORMAT = "yyyy-MM-dd";

  public static class FilterCondition {
    private final String _sStatement;
    private final String _sInequality;
    private final String _sValue;

    FilterCondition(String sStatement, String sInequality, String sValue) {
      _sStatement = sStatement;
      _sInequality = sInequality;
      _sValue = sValue;
    }

    public String getStatement() {
      return _sStatement;
    }

    public String getInequality() {
      return _sInequality;
    }

    public String getValue() {
      return _sValue;
    }
  }

  /**
   * @return the condition, or null when the text is not of the form <code>statement inequality value</code>
   */
  public static FilterCondition parseStatement(String sText) {
    if (sText == null) {
      return null;
    }
    Matcher matcher = _STATEMENT.matcher(sText);
    if (!matcher.matches()) {
      return null;
    }
    return new FilterCondition(matcher.group(1), matcher.group(2), matcher.group(3));
  }

  /**
   * @return the filter of the condition, disabled when its value cannot be read; null for an unknown statement
   */
  @SuppressWarnings("rawtypes")
  public static IExcludeFilter createFilteringBy(FilterCondition condition) {
    String sStatement = condition.getStatement();
    if ("sort".equalsIgnoreCase(sStatement)) {
      // sorting by size is the default ranking; "sort=date" is taken by the caller
      return "=".equals(condition.getInequality()) && "size".equalsIgnoreCase(condition.getValue())
          ? new ValueFilter(null, null) : null;
    }
    if ("size".equalsIgnoreCase(sStatement)) {
      LongPredicate test = null;
      try {
        test = comparison(condition.getInequality(), Long.parseLong(condition.getValue()));
      } catch (NumberFormatException exc) {
        // disabled filter: the caller reports the condition as invalid
      }
      return new ValueFilter(test, File::length);
    }
    if ("date".equalsIgnoreCase(sStatement)) {
      LongPredicate test = null;
      try {
        SimpleDateFormat format = new SimpleDateFormat(_DATE_FORMAT);
        format.setLenient(false);
        test = comparison(condition.getInequality(), format.parse(condition.getValue()).getTime());
      } catch (ParseException exc) {
        // disabled filter: the caller reports the condition as invalid
      }
      return new ValueFilter(test, File::lastModified);
    }
    return null;
  }

  private static LongPredicate comparison(String sInequality, long lValue) {
    switch (sInequality) {
      case ">":
        return l -> l > lValue;
      case ">=":
        return l -> l >= lValue;
      case "<":
        return l -> l < lValue;
      case "<=":
        return l -> l <= lValue;
      case "!=":
        return l -> l != lValue;
      default:
        return l -> l == lValue;
    }
  }

  private interface IFileValue {
    long get(File file);
  }

  /**
   * Scopes the files whose value passes the test; without a value function it scopes every file.
   */
  private static class ValueFilter implements IExcludeFilter<IFile> {
    private final LongPredicate _test;
    private final IFileValue _value;
    private int _iExcluded = 0;

    ValueFilter(LongPredicate test, IFileValue value) {
      _test = test;
      _value = value;
    }

    @Override
    public int getNumberOfExcluded() {
      return _iExcluded;
    }

    @Override
    public boolean isEnabled() {
      return _value == null || _test != null;
    }

    @Override
    public boolean isScoped(IFile file) {
      if (_value == null || file.getResource() == null || _test.test(_value.get(file.getResource()))) {
        return true;
      }
      ++_iExcluded;
      return false;
    }
  }
}
