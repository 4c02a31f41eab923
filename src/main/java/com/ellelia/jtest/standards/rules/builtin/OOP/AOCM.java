/*
 * Reports a type when a method configured for a class in its class hierarchy resolves as declared
 * by that class. build loads the TYPE_TO_METHOD_MAP setting into a map from qualified class name
 * to method signatures. OverrideChecker runs on each type declaration, walks the hierarchy and
 * looks up each listed signature on the checked type's binding, keeping one JtestError per match.
 * The errors are stored in the node's ERRORS attribute, and the checker returns TRUE only when at
 * least one was collected.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.common.model.DuoListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * <pre>
 * Implementation of rule: AOCM
 * Description: Reports types that declare any of the methods configured
 * for a class in their type hierarchy.
 *
 * Performed checks :
 *     c1 - a configured method of a class in the hierarchy is declared by the checked type.
 * </pre>
 */

public class AOCM extends AbstractParameterizedRule {

  public static final String TYPE_TO_METHOD_MAP = "TYPE_TO_METHOD_MAP";
  public static final String DECLARING_CLASS = "DECLARING_CLASS";
  /**
   * The value takes the form of a qualified type, then '#', a method name and parenthesised
   * parameter types.
   */
  public static final String DEFAULT_METHS = "java.io.InputStream#available()";
  public static final String METHOD_SIG = "METHOD_SIG";

  private final class OverrideChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode) {

      final IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
      final IXSimpleName name = tdecl.getName();
      final IXTypeBinding tbind = tdecl.resolveBinding();

      if (isNullBinding(tbind)) return ICheckerType.FALSE;
      final List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.CLASS, false, true);
      final List<JtestError> errors = new ArrayList<>();

      final int size = hier.size();
      for (int i = 0; i < size; i++) {
        final IXTypeBinding currType = hier.get(i);
        final String qualName = currType.getQualifiedName();
        // Hierarchy types without configured methods are skipped. The map stays null until build
        // has run, so check relies on build being called first.
        final List<String> meths = _typeToMethMap.get(qualName);
        if (meths == null) continue;

        final int methCount = meths.size();
        for (int j = 0; j < methCount; j++) {
          final String methSig = meths.get(j);
          // Each entry must contain '(' and ')', or substring throws. Example: "read(byte[],int)"
          // under qualName java.io.InputStream gives name "read", parameter text "byte[],int" and
          // sig "java.io.InputStream#read(byte[],int)". By contrast, "available()" yields no
          // parameters.
          final int indexOfFirstParen = methSig.indexOf('(');
          final String methName = methSig.substring(0, indexOfFirstParen);
          final String methParams = methSig.substring(indexOfFirstParen + 1, methSig.lastIndexOf(')'));
          final List<String> params = new ArrayList<>(); // String qualified types
          boolean isFirst = true;
          final StringBuilder sig = new StringBuilder(qualName).append('#').append(methName).append('(');

          // Parameters are split on commas only, so a space after a comma stays inside the type
          // string passed to findMethod.
          for (StringTokenizer paramTokenizer = new StringTokenizer(methParams, ","); paramTokenizer.hasMoreTokens();) {
            final String token = paramTokenizer.nextToken();
            if (!isFirst) {
              sig.append(',');
            } else {
              isFirst = false;
            }
            sig.append(token);
            params.add(token);
          }

          sig.append(')');

          final String[] paramArray = params.toArray(new String[params.size()]);
          final IXMethodBinding mbind = tbind.findMethod(methName, paramArray, true);
          if (isNullBinding(mbind)) continue;

          // check if method declaring class == current class
          if (!mbind.getDeclaringClass().getQualifiedName().equals(qualName)) {
            continue;
          }

          final JtestError err = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier(), methSig));
          // The message carries the configured entry as written, while SIGNATURE carries the
          // qualified form built above.
          err.addExtraMarkerAttribute("SIGNATURE", sig.toString());

          errors.add(err);
        }
      }

      if (errors.size() != 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      } else return ICheckerType.FALSE;
    }
  }

  private Map<String, List<String>> _typeToMethMap = null;

  /**
   * C'tor
   */
  public AOCM(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new OverrideChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    // Parses the configured setting into the map read by OverrideChecker. The checker is created
    // first, but it reads the map only when check runs.
    _typeToMethMap = new DuoListModel().load(getStringStoreValue(TYPE_TO_METHOD_MAP)).getMap();
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXASTNode.TYPE_DECLARATION };
  }
}
