/*
 * Reports calls, made in matched types, to methods that configured patterns mark as forbidden for
 * web components or EJBs. ruleSpecificBuild first reads the two enable flags and loads the
 * web-component table (package, type, method-pattern columns) and the EJB table (method-pattern
 * column), then installs WebComponentChecker. The checker turns the enabled tables into a map from
 * method pattern to PackageTypeData lists and tests each call's typeName#methodName string against
 * every pattern, reporting it when an entry matches the checked type. With indirect checking on,
 * it also asks a shared SPR_ACWC_Cache for matching methods reached through the call and reports
 * those too.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.BeanDataUtil;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.AbstractWebComponentRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ACWC extends AbstractWebComponentRule {
  /**
   * Store keys for the rule's settings; the last two name cross-rule attributes, one read for the
   * parsed pattern map and one holding the call cache.
   */
  private final static String CHECK_WEB_COMPONENT = "CHECK_WEB_COMPONENT"; //$NON-NLS-1$
  private final static String WEB_COMPONENT_TABLE = "WEB_COMPONENT_TABLE"; //$NON-NLS-1$
  private final static String CHECK_EJB = "CHECK_EJB"; //$NON-NLS-1$
  private final static String EJB_TABLE = "EJB_TABLE"; //$NON-NLS-1$
  private final static String ACWC_PARAMETERS = "ACWC_PARAMETERS"; //$NON-NLS-1$
  private final static String SPR_ACWC_CACHE = "SPR_ACWC_CACHE"; //$NON-NLS-1$

  /**
   * Guards creation of the shared call cache so concurrent checks install only one.
   */
  private final static Object LOCK = new Object();

  public ACWC(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Set in ruleSpecificBuild and read by initCheckedMethods, so that build must run before any
   * check.
   */
  private TableModel _webComponentTableObject;
  private TableModel _ejbTableObject;
  private boolean _checkWebComponent;
  private boolean _checkEJB;

  @Override
  public void initDefaults(final ITestConfigurationFacade testConfiguration,
                           final IFormattingPreferences formatConfiguration) {
    super.initDefaults(testConfiguration, formatConfiguration);
  }

  /**
   * Computes, for one called method, a map from each transitively invoked method's
   * typeName#methodName string to the PackageTypeData entries of every pattern it matches.
   */
  private final class SPR_ACWC_Cache extends WebComponentCache {
    @Override
    protected Object computeResult(final Object[] args) throws Exception {
      // args follows the array built in getCachedInvokedMethods: signature, binding, then the
      // pattern map.
      final IXMethodBinding ixmb = (IXMethodBinding) args[1];
      final Map checkedMethods = (Map) args[2];
      final Map invokedMethods = new HashMap();
      // The called method sits at depth 1; only the methods it reaches become keys, so it is
      // itself added only if some body it reaches calls it.
      this.getInvokedMethods(invokedMethods, checkedMethods, ixmb, 1);
      return invokedMethods;
    }

    private void getInvokedMethods(final Map invokedMethods, final Map checkedMethods, final IXMethodBinding ixmb,
                                   final int depth) {
      // getMethodDeclaration receives the depth; a null declaration ends this branch.
      final IXMethodDeclaration xmd = this.getMethodDeclaration(ixmb, depth);
      if (xmd == null) {
        return;
      }

      final List xmis = xmd.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
      for (final Iterator iter = xmis.iterator(); iter.hasNext();) {
        final IXMethodInvocation xmi = (IXMethodInvocation) iter.next();
        final IXMethodBinding ixmb0 = xmi.resolveMethodBinding();
        if (XASTNodeUtil.isNullBinding(ixmb0)) {
          continue;
        }

        final String methodName = ixmb0.getName();
        final String typeName = ixmb0.getDeclaringClass().getQualifiedName2();
        // E.g. a call to exit on a type whose getQualifiedName2 is java.lang.System yields
        // java.lang.System#exit, the string the patterns are tested against.
        final String md = typeName + "#" + methodName; //$NON-NLS-1$

        final Set entrySet = checkedMethods.entrySet();
        for (final Iterator entryIter = entrySet.iterator(); entryIter.hasNext();) {
          final Map.Entry me = (Map.Entry) entryIter.next();

          final String regExp = (String) me.getKey();
          // Blank patterns are never applied.
          if (regExp == null || regExp.length() == 0) {
            continue;
          }

          if (!JtestRule.isValidRegExp(regExp, md, false)) {
            continue;
          }

          // Lists accumulate: every matching pattern, and every further call site of the same
          // method down the tree, appends its entries again, so a list can hold duplicates.
          List invokedMethodsList = (List) invokedMethods.get(md);
          if (invokedMethodsList == null) {
            invokedMethodsList = new ArrayList();
          }

          final List ptds = (List) me.getValue();
          for (final Iterator ptdIter = ptds.iterator(); ptdIter.hasNext();) {
            final PackageTypeData ptd = (PackageTypeData) ptdIter.next();
            invokedMethodsList.add(ptd);
          }
          invokedMethods.put(md, invokedMethodsList);
        }

        // Recursion follows every resolved callee, matched or not, so a listed method reached
        // through any chain of helpers is still found.
        this.getInvokedMethods(invokedMethods, checkedMethods, ixmb0, depth + 1);
      }
    }
  }

  /**
   * Serializes reads of the parsed pattern map across rule instances.
   */
  private final static Object ACWC_PARAMETERS_LOCK = new Object();

  private final class WebComponentChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      final IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
      final Map checkedMethods = this.getCheckedMethods();
      // With both tables disabled or empty the map is empty and nothing is checked.
      if (checkedMethods.size() > 0) {
        final List errors = new ArrayList();
        this.checkMethods(xtd, errors, checkedMethods);
        if (errors.size() > 0) {
          // Errors travel on the node's ERRORS attribute; TRUE is returned only when at least one
          // was found.
          node.setAttribute("ERRORS", errors); //$NON-NLS-1$
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }

    private Map getCheckedMethods() {
      synchronized (ACWC_PARAMETERS_LOCK) {
        // When no map is stored under ACWC_PARAMETERS, a fresh one is built from the tables on
        // this call.
        Map checkedMethods = (Map) getCrossRuleAttribute(ACWC_PARAMETERS);
        if (checkedMethods == null) {
          checkedMethods = new HashMap();
          this.initCheckedMethods(checkedMethods);
        }
        return checkedMethods;
      }
    }

    // the key is the methodPattern, the value is the list of PackageTypeData
    private void initCheckedMethods(final Map checkedMethods) {
      if (ACWC.this._checkWebComponent) {
        final List<TableRowModel> rows = ACWC.this._webComponentTableObject.getTableRows();
        for (final Iterator<TableRowModel> iter = rows.iterator(); iter.hasNext();) {
          final TableRowModel row = iter.next();
          final TableCellModel packageCell = row.getCell(0);
          final TableCellModel typeCell = row.getCell(1);
          final TableCellModel methodCell = row.getCell(2);
          // Rows missing any of their three cells are skipped; the trimmed package and type become
          // one PackageTypeData filed under the trimmed method pattern, and rows sharing a pattern
          // append to the same list.
          if (packageCell == null || typeCell == null || methodCell == null) {
            continue;
          }

          final String packageString = packageCell.getStringValue().trim();
          final String typeString = typeCell.getStringValue().trim();
          final PackageTypeData ptd = new PackageTypeData(packageString, typeString);
          final String methodString = methodCell.getStringValue().trim();
          List checkedMethodsList = (List) checkedMethods.get(methodString);
          if (checkedMethodsList == null) {
            checkedMethodsList = new ArrayList();
          }
          checkedMethodsList.add(ptd);
          checkedMethods.put(methodString, checkedMethodsList);
        }
      }

      if (ACWC.this._checkEJB) {
        final List<TableRowModel> rows = ACWC.this._ejbTableObject.getTableRows();
        for (final Iterator<TableRowModel> iter = rows.iterator(); iter.hasNext();) {
          final TableRowModel row = iter.next();
          final TableCellModel methodCell = row.getCell(0);
          if (methodCell == null) {
            continue;
          }

          final String methodString = methodCell.getStringValue().trim();
          List checkedMethodsList = (List) checkedMethods.get(methodString);
          if (checkedMethodsList == null) {
            checkedMethodsList = new ArrayList();
          }
          // EJB rows carry only a method pattern, so they add a PackageTypeData built with the
          // flag true in place of a package and type.
          checkedMethodsList.add(new PackageTypeData(true));
          checkedMethods.put(methodString, checkedMethodsList);
        }
      }
    }

    private void checkMethods(final IXTypeDeclaration xtd, final List errors, final Map checkedMethods) {
      // isEJB is worked out once per type and passed to every isMatch call below, for both direct
      // and indirect matches.
      final boolean isEJB = BeanDataUtil.isEJB(xtd, ACWC.this);

      final IXTypeBinding ixtb = xtd.resolveBinding();
      // An unresolved type binding yields no errors at all, since isMatch needs it.
      if (ACWC.isNullBinding(ixtb)) {
        return;
      }

      final List xmis = xtd.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
      for (final Iterator iter = xmis.iterator(); iter.hasNext();) {
        final IXMethodInvocation xmi = (IXMethodInvocation) iter.next();

        final IXAbstractTypeDeclaration xatd = xmi.getEnclosingType2();
        // Only invocations whose enclosing type, as getEnclosingType2 gives it, is this
        // declaration are checked.
        if (xatd == null || !xatd.equals(xtd)) {
          continue;
        }

        final IXMethodBinding ixmb = xmi.resolveMethodBinding();
        if (ACWC.isNullBinding(ixmb)) {
          continue;
        }

        final String methodName = ixmb.getName();
        final String typeName = ixmb.getDeclaringClass().getQualifiedName2();
        final String md = typeName + "#" + methodName; //$NON-NLS-1$

        final Set entrySet = checkedMethods.entrySet();
        for (final Iterator entryIter = entrySet.iterator(); entryIter.hasNext();) {
          final Map.Entry me = (Map.Entry) entryIter.next();

          final String regExp = (String) me.getKey();
          if (regExp == null || regExp.length() == 0) {
            continue;
          }

          // Every non-blank pattern is tried, so one call can match several patterns.
          if (!isValidRegExp(regExp, md, false)) {
            continue;
          }

          final List ptds = (List) me.getValue();
          for (final Iterator ptdIter = ptds.iterator(); ptdIter.hasNext();) {
            final PackageTypeData ptd = (PackageTypeData) ptdIter.next();
            // Each matching entry adds its own message-1 error, so a call matched by two entries
            // is reported twice at the same name.
            if (ptd.isMatch(ixtb, isEJB)) {
              errors.add(new JtestError(ACWC.this.getPosition(xmi.getName()), ACWC.this.getErrorMessage(1,
                                                                                                                methodName)));
            }
          }
        }
        // Indirect errors are added on top of any direct ones for the same call.
        if (ACWC.this._checkIndirect) {
          final Map invokedMethods = this.getCachedInvokedMethods(ixmb, checkedMethods);
          final Set invokedEntrySet = invokedMethods.entrySet();
          for (final Iterator invokedEntryIter = invokedEntrySet.iterator(); invokedEntryIter.hasNext();) {
            final Map.Entry me = (Map.Entry) invokedEntryIter.next();

            final List ptds = (List) me.getValue();
            for (final Iterator ptdIter = ptds.iterator(); ptdIter.hasNext();) {
              final PackageTypeData ptd = (PackageTypeData) ptdIter.next();
              if (ptd.isMatch(ixtb, isEJB)) {
                final String signature = (String) me.getKey();
                // The key's text after '#' is the reported name, e.g. java.lang.System#exit gives
                // exit; a key without '#' or ending in it is skipped.
                final int index = signature.indexOf('#');
                if (index != -1 && index + 1 < signature.length()) {
                  final String name = signature.substring(index + 1);
                  errors.add(new JtestError(ACWC.this.getPosition(xmi.getName()), ACWC.this.getErrorMessage(
                                                                                                                     2,
                                                                                                                     name,
                                                                                                                     methodName)));
                  // Stops at the first matching entry, so each invoked method gives at most one
                  // message 2 per call, naming the invoked method first and then the called one.
                  break;
                }
              }
            }
          }
        }
      }
    }

    private Map getCachedInvokedMethods(final IXMethodBinding ixmb, final Map checkedMethods) {
      WebComponentCache cache;
      synchronized(LOCK) {
        cache = (WebComponentCache) getCrossRuleAttribute(SPR_ACWC_CACHE);
        if(cache == null) {
          cache = new SPR_ACWC_Cache();
          setCrossRuleAttribute(SPR_ACWC_CACHE, cache);
        }
      }

      // The signature with declaring type, the binding and the pattern map go together as the
      // cache arguments.
      final String ms = ixmb.getMethodSignatureWithDeclType(true);
      final Object[] args = new Object[] { ms, ixmb, checkedMethods };
      return (Map) cache.getResultNoExceptions(args);
    }

  }

  @Override
  protected void ruleSpecificBuild(final Node head_node) {
    // Settings are read and tables loaded before the checker is installed, so its fields are set
    // when it runs.
    this._checkWebComponent = this.getBooleanStoreValue(CHECK_WEB_COMPONENT);
    this._checkEJB = this.getBooleanStoreValue(CHECK_EJB);

    // Three text columns: package, type and method pattern, matching cell indexes 0, 1 and 2 read
    // in initCheckedMethods.
    this._webComponentTableObject = new TableModel(new TableColumnModel[]{new TableColumnTextModel(),
            new TableColumnTextModel(), new TableColumnTextModel(),});
    this._webComponentTableObject.load(this.getStringStoreValue(WEB_COMPONENT_TABLE));
    this._ejbTableObject = new TableModel(new TableColumnModel[]{new TableColumnTextModel(),});
    this._ejbTableObject.load(this.getStringStoreValue(EJB_TABLE));

    head_node.setNodeChecker(new WebComponentChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }
}
