/*
 * Reports string literals as candidates for localization and offers several ways to exempt them.
 * build copies the rule's stored settings into fields: an ignore pattern for literal text, three
 * switches, and a two-column table of type and method patterns loaded into the parallel lists
 * _types and _methods, which cleanup discards. The only head node type is the string literal, and
 * all checking happens in LiteralError, which first asks shouldLocalized whether the literal's
 * context calls for localization and then applies the suppression, NLS-comment, ignore-pattern and
 * annotation exemptions. build must run before LiteralError is used, because the table lists exist
 * only between build and cleanup.
 */
package com.ellelia.jtest.standards.rules.builtin.INTER;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class ITT. Reports string literals that should be localized, unless they
 * are ignored by the configured patterns, NLS comments or suppressions.
 *          
 */

public final class ITT extends AbstractParameterizedRule {

  /**
   * Permanent storage keys
   */
  public final static String     IGNORE_DETAIL_MESSAGES  = "IGNORE_DETAIL_MESSAGES",
                                 CHECK_ONLY_ALPHA        = "CHECK_ONLY_ALPHA", INCLUDE_NLS = "INCLUDE_NLS";

  /**
   * Store key of the pattern matched against a literal's value; a literal it accepts is not
   * reported.
   */
  public static final String     IGNORED                 = "IGNORED";                                                   //$NON-NLS-1$

  /**
   * Pattern that matches an empty or whitespace-only string.
   */
  public static final String     DEFAULT                 = "^(\\s)*$";                                                  //$NON-NLS-1$

  public static final boolean    CHECK_ONLY_ALPHA_DEFAULT      = true;
  public static final boolean    IGNORE_DETAIL_MESSAGES_DEFAULT= true;
  
  /**
   * Entry i of _types pairs with entry i of _methods; setRegExpList adds to both together, so they
   * keep the same length.
   */
  private List<String>           _types                  = null, _methods = null; // holders of RE table

  /**
   * These four fields are copied from the stored settings in build, so LiteralError sees the
   * values of the last build.
   */
  private String                 _ignoredLits            = null;
  private boolean                _bIgnoreDetailExceptionObj = false;
  private boolean                _bCheckOnlyAlphaObj      = false;
  private boolean                _bIncludeNLS            = false;
  
  // string literal
  private final static int[]     HEAD_NODES              = new int[] { IXASTNode.STRING_LITERAL };

  /**
   * Constuctor
   * 
   * @param template Instance of JtestRuleTemplate.
   */
  public ITT(final JtestRuleTemplate template) {
    super(template);
  }

  /**
   * Column 0 of each row holds a type pattern and column 1 a method pattern. A row is kept only
   * when both cells and both values are non-null, and both lists grow together, so skipping a
   * half-filled row cannot shift the pairing.
   */
  private void setRegExpList(final TableModel tableModel) {
    _types  = new ArrayList<String>();
    _methods  = new ArrayList<String>();

    final List<TableRowModel> rows = tableModel.getTableRows();
    for (final TableRowModel row : rows) {
      final TableCellModel type = row.getCell(0);
      final TableCellModel method = row.getCell(1);
      if (type != null && method != null) {
        final String type_data = type.getStringValue();
        final String method_data = method.getStringValue();
        if (type_data != null && method_data != null) {
          _types.add(type_data);
          _methods.add(method_data);
        }
      }
    }
  }

  @Override
  protected void build(final Node head_node) {
    head_node.setErrorDisplay(new LiteralError());

    _ignoredLits = getStringStoreValue(IGNORED);
    _bIgnoreDetailExceptionObj = getBooleanStoreValue(IGNORE_DETAIL_MESSAGES);
    _bCheckOnlyAlphaObj  = getBooleanStoreValue(CHECK_ONLY_ALPHA);
    _bIncludeNLS = getBooleanStoreValue(INCLUDE_NLS);

    // Two text columns, matching the cells 0 and 1 that setRegExpList reads.
    final TableModel tableModel = new TableModel(new TableColumnModel[] { new TableColumnTextModel(),
        new TableColumnTextModel() });
    tableModel.load(getStringStoreValue("IGNORE_TABLE"));
    setRegExpList(tableModel);
  }

  @Override
  protected void cleanup() {
    // After cleanup the lists are null, and shouldLocalized iterates _types without a null check,
    // so no literal may be checked until build runs again.
    if (_types != null) {
      _types.clear();
      _types = null;
    }
    if (_methods != null) {
      _methods.clear();
      _methods = null;
    }
    _ignoredLits = null;
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * Reports string literals that should be localized.
   */
  private final class LiteralError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {
      // The current node is a string literal because HEAD_NODES lists only that type.
      final IXStringLiteral literal = (IXStringLiteral)node.getCurrentJavaNode();
      final String sToken = literal.getLiteralValue();
      boolean bSuppressed = literal.getSuppressionWarningAnnotation() != null;

      if (shouldLocalized(literal) && !bSuppressed) {
        final boolean bNLSPresent = literal.getNonNLSComment() != null;
        //Omit if includeNLS is not set and nls comment is present
        if (!_bIncludeNLS && bNLSPresent) {
          // With INCLUDE_NLS off, a literal carrying a non-NLS comment gives no error; with it on,
          // such literals are reported like any other.
          return toJtestErrorArray((IJtestError)null);
        }
          
        //Omit if the following user defined regular match the literal
        if ( isValidRegExp(_ignoredLits, sToken ,false)){
          return toJtestErrorArray((IJtestError)null);
        }
        
        JtestError error = null;
        // A literal inside an annotation passes every other test yet still yields no error, since
        // error stays null.
        if (!literal.isLiteralInAnnotation()) {
          error = new JtestError(getPosition(literal), getErrorMessage(1, literal.getEscapedValue()));
        }
        return toJtestErrorArray(error);
      }
      return toJtestErrorArray((IJtestError)null);
    }

    /**
     * Returns true only if the string contains ASCII alphabetic characters.
     * 
     * @param strLit
     *            the string to inspect
     * @return true if string contains alpha chars.
     */
    private boolean hasAlphaChar(final IXStringLiteral strLit) {
      final String sStr = strLit.getLiteralValue();

      // Only ASCII letters count: "12:30" and "é" give false, "v2" gives true.
      for (int i = 0, length = sStr.length(); i < length; i++) {
        final char c = sStr.charAt(i);
        if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
          return true;
        }
      }
      return false;
    }

    /**
     * Returns false when the literal's content or the call receiving it exempts it, and true
     * otherwise, including when it is not an argument of one of the four call kinds handled below.
     */
    private boolean shouldLocalized(final IXStringLiteral sl) {
      // With CHECK_ONLY_ALPHA on, a literal without ASCII letters, such as "---", is never
      // reported.
      if (_bCheckOnlyAlphaObj && !hasAlphaChar(sl)) {
        return false;
      }
      
      // Climbing through infix expressions means a literal in "Value: " + x passed as an argument
      // is judged by the call that receives the whole concatenation.
      IXASTNode parent = sl.getRidOfParenthesizedExpressionParent();
      // skip enclosing infix expressions
      while ( parent != null && parent.getNodeType() == IXASTNode.INFIX_EXPRESSION)
        parent = parent.getParent();
      // passed as an invocation argument
      if ( parent != null && parent.getNodeType() == -138 ) {
        // One step further up is the call itself; for a kind other than the four below, mb and tb
        // stay null and the literal stays reportable.
        parent = parent.getParent();
        if ( parent != null) {
          IXMethodBinding mb = null;
          IXTypeBinding tb = null;
          if ( parent.getNodeType() == IXASTNode.METHOD_INVOCATION) {
            //Get the declaringclass
            IXMethodInvocation mv = (IXMethodInvocation) parent;
            // With a receiver, tb is the receiver expression's static type rather than the
            // method's declaring class, so ignore-table type patterns are matched against the
            // receiver's type.
            IXExpression expr = mv.getExpression();
            mb = mv.resolveMethodBinding();
            if ( expr != null)
              tb = expr.resolveTypeBinding();
            else {
              // Without a receiver the declaring class of the resolved method stands in as the
              // type.
              mb = mv.resolveMethodBinding();
              if ( mb !=null )
                tb = mb.getDeclaringClass();
            }
          } else if ( parent.getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
            //Get the declaring class of the super constructor
            IXSuperConstructorInvocation scinv = (IXSuperConstructorInvocation) parent;
            IXExpression expr = scinv.getExpression();
            // A qualifying expression, when present, supplies the type; otherwise the
            // constructor's declaring class does.
            mb = scinv.resolveConstructorBinding();
            if ( expr != null)
              tb = expr.resolveTypeBinding();
            else if ( mb != null)
              tb = mb.getDeclaringClass();
          } else if ( parent.getNodeType() == IXASTNode.CONSTRUCTOR_INVOCATION) {
            // A this(...) call is matched by the declaring class of the resolved constructor.
            IXConstructorInvocation cinv = (IXConstructorInvocation) parent;
            //Get the declaring class
            mb = cinv.resolveConstructorBinding();
            if (mb != null)
              tb = mb.getDeclaringClass();
          } else if ( parent.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
            IXClassInstanceCreation clInst = (IXClassInstanceCreation) parent;
            mb = clInst.resolveConstructorBinding();
            if ( !isNullBinding(mb))
              tb = mb.getDeclaringClass();
          }
          
          // Both bindings are needed; if either is missing, no ignore rule applies and the literal
          // stays reportable.
          if ( !isNullBinding(mb) && !isNullBinding(tb)) {
            //Ignore constructor invocations specifying exception strings if check is on
            if (_bIgnoreDetailExceptionObj && mb.isConstructor() ) {
              // For example, new IllegalArgumentException("bad input") is exempt when
              // IGNORE_DETAIL_MESSAGES is on, because java.lang.Exception is in that class's
              // hierarchy; only constructors are exempted this way, not method calls.
              List<IXTypeBinding> hier = tb.getTypeHierarchyList(IXTypeBinding.CLASS, true, true);
              if (tb.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_LANG_EXCEPTION))
                return false;
            }
            String type   = tb.getQualifiedName();
            final String method = mb.getName();
            
            //Ignore if the type and method match an entry of the ignore table
            Iterator<String> type_iter  = _types.iterator();
            // index follows the iterator so that each type pattern is paired with the method
            // pattern from the same row.
            int index = 0;
            while ( type_iter.hasNext()) {
              final String type_reg = type_iter.next() ;
              if ( isValidRegExp(type_reg, type, false)) {
                final String method_reg = _methods.get(index);
                // A row exempts the literal only when isValidRegExp accepts both its type pattern
                // and its method pattern; a type match with a failed method match moves on to the
                // next row.
                if ( isValidRegExp(method_reg, method, false))
                  return false;
              }
              index++;
            }
          }
        }
      }
      // Reached when no content or context exemption applied, so getErrors goes on to its own
      // exemptions.
      return true;
    }
  }

}
