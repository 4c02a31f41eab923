/*
 * Reads update directives from the application's data-update preference once, at construction, and
 * uses them to rewrite compilation settings: source, resource, binary, class and boot paths,
 * encoding and source level. Each directive string is split on ';' into entries of the form
 * key=value. The key ends with a dot, a compilation tag, a dot and an action, and the value is a
 * comma-separated list. Parsed directives are kept in one shared list in preference order. Every
 * update call copies its input and applies the matching directives to the copy in that order, so
 * later directives act on the results of earlier ones.
 */
package com.ellelia.jtest.context.controller.classpath;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.xtest.common.text.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Helps to update compilation data.
 * 
 * @see jtest.data.update
 */
public class CompilationDataUpdator implements IJtestLogger {

  /**
   * Valid compilation tags that can be used in updateDirective
   * 
   */
  static enum EDirectiveCompilationTag {
    /**
     * When a key matches several tags, the first one in this declaration order wins, since parsing
     * stops at the first match.
     */
    SOURCEPATH("sourcepath", true), RESOURCEPATH("resourcepath", true), BINARYPATH("binarypath", true), CLASSPATH(
        "classpath", true), BOOTPATH("bootpath", true), ENCODING("encoding", false), SOURCELEVEL("sourcelevel", false);

    private final String _sTag;
    private final boolean _bIsArray;

    private EDirectiveCompilationTag(String sTag, boolean bIsArray) {
      _sTag = sTag;
      _bIsArray = bIsArray;
    }

    public boolean isArray() {
      return _bIsArray;
    }

    public String getTag() {
      return _sTag;
    }
  }


  /**
   * The tag of each action is matched against the very end of a directive key, after a dot.
   */
  static enum EDirectiveAction {
    SET("set"), PREPEND("prepend"), APPEND("append");

    private final String _sTag;

    EDirectiveAction(String sTag) {
      _sTag = sTag;
    }

    public String getTag() {
      return _sTag;
    }
  }

  private final static String _SEPARATOR_SEMICOLON = ";";
  private final static String _SEPARATOR_COLON = ",";
  private final static String _SEPARATOR_DOT = ".";
  private final static String _EQUAL = "=";

  final IJtestApplicationContext _context;

  /**
   * Filled only by init during construction and read by update afterwards; holds directives in the
   * order they were parsed.
   */
  final ArrayList<Directive> _cDirective;

  public CompilationDataUpdator(IJtestApplicationContext context) {
    _context = context;
    _cDirective = new ArrayList<>();

    // A null result leaves the list empty, so every update then returns an unchanged copy of its
    // input.
    final String[] aUpdateDirectives = _context.getDecodedMultiplePreference(IConfigurationConsts.DATA_UPDATE_PROPERTY);
    this.init(aUpdateDirectives);
  }

  public List<String> updateSourcepath(List<String> cSourcepath) {
    return update(cSourcepath, EDirectiveCompilationTag.SOURCEPATH);
  }

  public List<String> updateResourcepath(List<String> cResourcepath) {
    return update(cResourcepath, EDirectiveCompilationTag.RESOURCEPATH);
  }

  public List<String> updateBinarypath(List<String> cBinarypath) {
    return update(cBinarypath, EDirectiveCompilationTag.BINARYPATH);
  }

  public List<String> updateClasspath(List<String> cClasspath) {
    return update(cClasspath, EDirectiveCompilationTag.CLASSPATH);
  }

  public List<String> updateBootpath(List<String> cBootpath) {
    return update(cBootpath, EDirectiveCompilationTag.BOOTPATH);
  }

  public String updateEncoding(String sEncoding) {
    // The single value is wrapped in a list so the shared update logic applies. A result of any
    // size other than one, as when APPEND or PREPEND adds a second entry, falls back to the given
    // value.
    List<String> cResult = update(Arrays.asList(sEncoding), EDirectiveCompilationTag.ENCODING);
    if (cResult.size() == 1) {
      return cResult.get(0);
    }
    return sEncoding;
  }

  public String updateSourceLevel(String sSourceLevel) {
    List<String> cResult = update(Arrays.asList(sSourceLevel), EDirectiveCompilationTag.SOURCELEVEL);
    if (cResult.size() == 1) {
      return cResult.get(0);
    }
    return sSourceLevel;
  }

  /**
   * Works on a copy, so the caller's list is not changed. Example: classpath [a] with PREPEND p
   * and then APPEND q, in that order, becomes [p, a, q].
   */
  private List<String> update(List<String> cCurrent, EDirectiveCompilationTag compilationTag) {

    ArrayList<String> updated = new ArrayList<>();
    updated.addAll(cCurrent);
    for (Directive directive : _cDirective) {
      if (directive.getCompilationTag() != compilationTag) {
        continue;
      }

      directive.apply(updated);
    }
    return updated;
  }

  private void init(String[] aUpdateDirectives) {

    if (aUpdateDirectives == null) {
      return;
    }

    for (String sDirective : aUpdateDirectives) {
      List<Directive> cParsed = parseDirective(sDirective);
      _cDirective.addAll(cParsed);
    }

    for (Directive directive : _cDirective) {
      debug(directive.toString());
    }

  }

  private List<Directive> parseDirective(String sDirectiveParam) {
    final ArrayList<Directive> cDirective = new ArrayList<>();
    final ArrayList<String> cDirectiveString = new ArrayList<>();

    // Blank pieces between semicolons are dropped, so "k=v;;k2=w" yields two entries.
    StringTokenizer stringTokenizer = new StringTokenizer(sDirectiveParam, _SEPARATOR_SEMICOLON);
    while (stringTokenizer.hasMoreTokens()) {
      String sToken = stringTokenizer.nextToken();
      if ((sToken == null) || sToken.trim().isEmpty()) {
        continue;
      }
      cDirectiveString.add(sToken);
    }

    // If nothing non-blank was found but the text is not blank, it holds only semicolons and
    // whitespace; it is kept as one entry, which then fails the '=' check below and is reported.
    if (cDirectiveString.isEmpty()) {
      if (!sDirectiveParam.trim().isEmpty()) {
        cDirectiveString.add(sDirectiveParam);
      }
    }

    for (String sDirective : cDirectiveString) {

      int assignIndex = sDirective.indexOf(_EQUAL);
      // Rejects entries with no '=', with '=' first (empty key) or with '=' last (empty value).
      if ((assignIndex <= 0) || (((assignIndex + 1) == sDirective.length()))) {
        warn("Directive is invalid: " + sDirective);
        continue;
      }

      String sDirectiveKey = sDirective.substring(0, assignIndex);
      String sDirectiveValue = sDirective.substring(assignIndex + 1);

      int iStartingPoint = 0;
      EDirectiveCompilationTag compilationTag = null;
      // The tag must follow a dot that is not the key's first character. Example: for key
      // "x.classpath.append", ".classpath" is found at 1, so the start point is 1 + 9 + 1 = 11,
      // the dot after the tag.
      for (EDirectiveCompilationTag current : EDirectiveCompilationTag.values()) {
        int index = sDirectiveKey.lastIndexOf(_SEPARATOR_DOT + current.getTag());
        if (index > 0) {
          compilationTag = current;
          iStartingPoint = (index + current.getTag().length()) + 1;
          break;
        }
      }
      if (compilationTag == null) {
        warn("Directive not recognized: " + sDirective);
        continue;
      }

      // Skips that dot, giving 12. The key of length 18 is longer, so an action can follow;
      // "x.classpath", of length 11, is not longer and is rejected below.
      iStartingPoint += _SEPARATOR_DOT.length();
      EDirectiveAction action = null;
      if (sDirectiveKey.length() > iStartingPoint) {
        for (EDirectiveAction current : EDirectiveAction.values()) {
          // Only the key's ending is checked, not that the action starts exactly at the start
          // point.
          if (sDirectiveKey.endsWith(_SEPARATOR_DOT + current.getTag())) {
            action = current;
            break;
          }
        }
      }
      if (action == null) {
        warn("Directive contains unsupported action: " + sDirective);
        continue;
      }

      List<String> cValue = new ArrayList<>();
      // Values are split on ','. A value made only of commas yields an empty list, and the
      // directive is skipped.
      StringTokenizer tokenizer = new StringTokenizer(sDirectiveValue, _SEPARATOR_COLON);
      while (tokenizer.hasMoreTokens()) {
        // Each piece is kept as it is apart from StringUtil.removeQuotationMarks; no trimming is
        // applied.
        String sValue = tokenizer.nextToken();
        sValue = StringUtil.removeQuotationMarks(sValue);
        cValue.add(sValue);
      }
      if (cValue.isEmpty()) {
        warn("Directive is invalid: " + sDirective);
        continue;
      }

      Directive directive = new Directive(compilationTag, action, cValue);
      cDirective.add(directive);
    }

    return cDirective;
  }

  private static class Directive {
    private final EDirectiveCompilationTag _compilationTag;
    private final EDirectiveAction _action;
    private final List<String> _cValue;


    private Directive(EDirectiveCompilationTag compilationTag, EDirectiveAction action, List<String> cValue) {
      _compilationTag = compilationTag;
      _action = action;
      _cValue = cValue;

      // parseDirective already skips empty value lists, so this check does not trigger from there.
      if ((_cValue == null) || _cValue.isEmpty()) {
        throw new IllegalArgumentException("Value cannot be null or empty!");
      }
    }

    public EDirectiveCompilationTag getCompilationTag() {
      return _compilationTag;
    }


    /**
     * This changes cData in place. SET replaces everything with all values for an array tag, and
     * with only the first value otherwise. PREPEND
     * inserts the values ahead of the existing entries, keeping their order.
     */
    public void apply(List<String> cData) {

      switch (_action) {
        case APPEND:
          cData.addAll(_cValue);
          break;
        case PREPEND:
          cData.addAll(0, _cValue);
          break;
        case SET:
          cData.clear();
          if (_compilationTag.isArray()) {
            cData.addAll(_cValue);
          } else {
            cData.add(_cValue.get(0));
          }
          break;
        default:
          // Not reached with the three current actions; the case is logged through the static
          // logger rather than thrown.
          StaticLogger.warn("Unsupported EDirectiveAction found: " + _action);
      }
    }

    @Override
    public String toString() {
      // Used by init to log every parsed directive at debug level.
      return "Directive compilation=" + getCompilationTag() + ", action=" + _action + ", value:" + _cValue.toString();
    }
  }

}
