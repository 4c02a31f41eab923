/*
 * Checks that a compilation unit's import declarations appear in ascending order. build reads the
 * LOWER_CASE_FIRST setting and installs ImportChecker and ImportError on the head node. The
 * checker compares each import with the one just before it and stores the out-of-order
 * declarations under the node attribute "ERROR". ImportError reads that attribute and turns its
 * first entry into a reported error. By default the comparison is case-insensitive; with
 * lower-case-first on, customCompareTo orders the original names instead.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * For alphabetical ordering of java import declarations.
 */
public class ORIMP extends AbstractParameterizedRule {

  /**
   * Returned by getHeadNodeTypes, so the checker is only ever handed compilation-unit nodes, which
   * makes its cast safe.
   */
  private static final int[] NODE_TYPES = { IXASTNode.COMPILATION_UNIT };
  public static final String ALPHA_ORDER = "ALPHA_ORDER";
  public static final String ORDERING = "ORDERING";
  public static final String LINK_TO_PREFERENCE = "LINK_TO_PREFERENCE";
  public static final String LOWER_CASE_FIRST = "LOWER_CASE_FIRST";
  /**
   * Set from the rule store in build before any check runs; false selects lower-cased
   * String.compareTo, true selects customCompareTo.
   */
  private boolean _bLowerCaseFirstObj = false;
  public static final boolean LOWER_CASE_FIRST_DEFAULT = false;

  public ORIMP(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    _bLowerCaseFirstObj = getBooleanStoreValue(LOWER_CASE_FIRST);
    head_node.setNodeChecker(new ImportChecker());
    head_node.setErrorDisplay(new ImportError());
  }

  @Override
  protected void cleanup() {
  }

  /**
   * Compares character by character, and the first difference decides: a lower-case letter sorts
   * before an upper-case one, otherwise the char codes are subtracted. For "a.b" versus "a.B" this
   * gives -1, where String.compareTo would give 'b' - 'B' = 32. If one string is a prefix of the
   * other, the shorter sorts first, e.g. "java.util" versus "java.util.List" gives 9 - 14 = -5.
   */
  public static int customCompareTo(String s1, String s2) {
    if (s1.equals(s2)) {
      return 0;
    }
    for (int i = 0; i < s1.length(); i++) {
      // Reached only when s2 is a proper prefix of s1, so the length difference is positive.
      if (i >= s2.length()) {
        return s1.length() - s2.length();
      }
      char c1 = s1.charAt(i);
      char c2 = s2.charAt(i);
      if (c1 != c2) {
        if (Character.isLowerCase(c1) && Character.isUpperCase(c2)) {
          return -1;
        } else if (Character.isUpperCase(c1) && Character.isLowerCase(c2)) {
          return 1;
        } else {
          // Both characters are the same case or not letters, e.g. '.' (46) against 'a' (97) gives
          // -51, placing the shorter package segment first.
          return c1 - c2;
        }
      }
    }
    return s1.length() - s2.length();
  }

  public static String getImportString(IXImportDeclaration im) {
    if (im == null) {
      return "";
    }
    // A null declaration yields "" rather than an exception; otherwise the name is trimmed.
    return im.getName().toString().trim();
  }

  private static List<String> getOrderListFromString(String stringValue) {
    if (stringValue == null) {
      stringValue = "";
    }
    // StringTokenizer drops empty tokens, so "a;;b" gives [a, b], and a null or empty value gives
    // an empty list.
    StringTokenizer tokenizer = new StringTokenizer(stringValue, ";");

    List<String> orderList = new ArrayList<String>();

    while (tokenizer.hasMoreTokens()) {
      orderList.add(tokenizer.nextToken());
    }
    return orderList;
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  private final class ImportChecker implements IJavaNodeChecker {
    /**
     * Only adjacent pairs are compared, so in b, a, c only "a" is flagged, and in a, z, b only "b"
     * is flagged; the later import of each descending pair is the one reported.
     */
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXCompilationUnit unit = (IXCompilationUnit) javanode;
      List<IXImportDeclaration> imports = unit.imports();
      Iterator<IXImportDeclaration> iter = imports.iterator();
      String stored_import = null;
      String stored_import_orig = null;
      String curr_str = null;
      String curr_str_orig = null;

      List<IXImportDeclaration> errors = new ArrayList<IXImportDeclaration>();

      while (iter.hasNext()) {
        IXImportDeclaration importdecl = iter.next();
        curr_str_orig = curr_str = getImportStr(importdecl);
        // The lower-cased copy drives the default mode; the untouched copy is kept for
        // customCompareTo, which needs the case.
        curr_str = curr_str.toLowerCase();
        // The first import has nothing before it and only seeds the comparison.
        if (stored_import == null) {
          stored_import = curr_str;
          stored_import_orig = curr_str_orig;
        } else {
          if (!_bLowerCaseFirstObj) {
            if (stored_import.compareTo(curr_str) > 0) {
              errors.add(importdecl);
            }
          } else {
            if (customCompareTo(stored_import_orig, curr_str_orig) > 0) {
              errors.add(importdecl);
            }
          }
          // Updated even when the current import was flagged, so each import is always judged
          // against its immediate predecessor in source order.
          stored_import = curr_str;
          stored_import_orig = curr_str_orig;
        }
      }

      // The list is attached only when non-empty, which lets ImportError take its first element
      // without checking size.
      if (errors.size() == 0) {
        return ICheckerType.FALSE;
      } else {
        node.setAttribute("ERROR", errors);
        return ICheckerType.TRUE;
      }
    }

    private String getImportStr(IXImportDeclaration im) {
      if (im == null) {
        return "";
      }
      String str = im.getName().toString();
      str = str == null ? "" : str;
      str = str.trim();
      return str;
    }

    /**
     * Counts dots by repeatedly searching from just past the last hit: "a.b.c" gives 2, and a
     * string with no dot gives 0.
     */
    private int getNumOfDots(String string) {
      int count = 0;
      int lastDotIndex = -1;
      while (true) {
        lastDotIndex = string.indexOf('.', lastDotIndex + 1);
        if (lastDotIndex == -1) {
          break;
        }
        ++count;
      }
      return count;
    }

  }

  private final class ImportError implements IJavaErrorDisplay {
    @Override
    @SuppressWarnings("unchecked")
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      List<IXImportDeclaration> list = (List<IXImportDeclaration>) node.getAttribute("ERROR");
      List<JtestError> errors = new ArrayList<JtestError>();
      if (list != null) {
        Iterator<IXImportDeclaration> iter = list.iterator();
        IXImportDeclaration importdecl = iter.next();
        String strRep = importdecl.getName().toString();
        if (strRep == null) {
          return null;
        }
        String str = strRep.trim();
        if (importdecl.isOnDemand()) {
          str = str + ".*";
        }
        JtestError err = new JtestError(getPosition(importdecl), getErrorMessage(1, str));
        err.addExtraMarkerAttribute(ALPHA_ORDER, "true");
        err.addExtraMarkerAttribute(LOWER_CASE_FIRST, String.valueOf(_bLowerCaseFirstObj));
        errors.add(err);
      }
      return toJtestErrorArray(errors);
    }
  }
}
