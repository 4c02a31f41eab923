/*
 * Reports fully qualified type names in a compilation unit when the simple name would be
 * unambiguous. QualNameChecker gathers, per simple name, every distinct qualified spelling that
 * appears in imports and in the type bodies. It also records where each qualified name occurs in
 * the type bodies. Each body occurrence of a simple name that has exactly one spelling is
 * reported, and the list is stored on the node under ERRORS. The Javadoc setting is read into a
 * field in build and consulted during each check.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Avoid fully qualified names when non-qualified names can be used
 */
public class AFQN extends AbstractParameterizedRule
{


  public AFQN(final JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }


  private final class QualNameChecker implements IJavaNodeChecker
  {
    public CheckType.CType check(final Node<IXASTNode,IXCompilationUnit> node, final IXASTNode javanode)
    {
      // Virtual nodes are skipped and yield no errors.
      if (javanode.isVirtualNode())
        return ICheckerType.FALSE;

      final IXCompilationUnit cunit = (IXCompilationUnit) javanode;
      // namesUsed maps a simple name to the distinct qualified texts that resolve to it as a type.
      // qualNameOccurrences maps a qualified text to each node spelled that way in the type
      // bodies.
      final Map<String,List<String>> namesUsed = new HashMap<>();
      final List<IXImportDeclaration> imports = cunit.imports();
      final Map<String,List<IXQualifiedName>> qualNameOccurrences = new HashMap<>();
      // Imports feed only namesUsed, so an import can make a simple name ambiguous but is itself
      // never reported.
      int size = imports.size();
      for (int i = 0; i < size; i++) {
        final IXImportDeclaration impDecl = imports.get(i);
        final IXName name = impDecl.getName(); 
        // qualified name
        if (name.getNodeType() == IXASTNode.QUALIFIED_NAME) {
          final IXQualifiedName qn = (IXQualifiedName) name;
          addTypeBind(qn, namesUsed);
        }
      }
      final List<IXAbstractTypeDeclaration> tdecls = cunit.types();
      size = tdecls.size();
      for (int i = 0; i < size; i++) {
        final IXAbstractTypeDeclaration tdecl = tdecls.get(i);
        final List<IXQualifiedName> qualNames = tdecl.findNodes(new int[] {IXASTNode.QUALIFIED_NAME});
        for (final IXQualifiedName qn : qualNames) {
          // With the Javadoc setting on, names inside Javadoc enter neither map, so they cannot
          // cause ambiguity or be reported.
          if (_ignoreJavadoc && qn.getEnclosingNode(JDOC) != null)
            continue;
          final String nameStr = qn.toString();
          addTypeBind(qn, namesUsed);
          // Occurrences are recorded for every qualified name, including ones addTypeBind drops.
          // Only names that entered namesUsed are ever looked up.
          List<IXQualifiedName> occurrences = qualNameOccurrences.get(nameStr);
          if (occurrences == null) occurrences = new ArrayList<>();
          occurrences.add(qn);
          qualNameOccurrences.put(nameStr, occurrences);
        }
      }
      
      final Set<Map.Entry<String,List<String>>> entries = namesUsed.entrySet();
      Iterator<Map.Entry<String,List<String>>> iter = entries.iterator();
      final List<JtestError> errors = new ArrayList<>(); 
      while (iter.hasNext()) {
        final Map.Entry<String,List<String>> next = iter.next();
        final List<String> qualNames = next.getValue();
        // One spelling means the simple name is unambiguous. Example: if the body writes
        // java.util.List twice and nothing else named List, both get errors. If it also writes
        // java.awt.List, or imports it, List has two spellings and neither is reported.
        if (qualNames.size() == 1) {
          final List<IXQualifiedName> occurrences = qualNameOccurrences.get(qualNames.get(0));
          if (occurrences != null) {
            size = occurrences.size();
            for (int i = 0; i < size; i++) {
              final IXQualifiedName qn = occurrences.get(i);
              errors.add(new JtestError(getPosition(qn), getErrorMessage(1, qn.toString())));
            }
          }
        }
      }
      // Errors are handed on through the ERRORS node attribute; with none, the unit is not
      // reported.
      if (errors.size() != 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

    /**
     * Records the written qualified name under its simple name only when it resolves to a type
     * whose qualified name equals the written text. Package names, field accesses and other
     * non-type names are ignored.
     */
    private void addTypeBind(final IXQualifiedName qn, final Map<String,List<String>> namesUsed)
    {
      final IXBinding bind = qn.resolveBinding();
      if (isNullBinding(bind)) return;
      if (qn.isVirtualNode()) return;
      // type binding
      if (bind.getKind() == IXBinding.TYPE) {
        final IXTypeBinding tbind = (IXTypeBinding) bind;
        final String name = qn.toString();
        if (tbind.getQualifiedName().equals(name)) {
          final String simpName = qn.getName().getIdentifier();
          List<String> qualNames = namesUsed.get(simpName);
          // A new list starts with this spelling, and an existing list gains it only if absent, so
          // each list holds distinct spellings.
          if (qualNames == null) {
            qualNames = new ArrayList<>();
            qualNames.add(qn.toString());
          }
          else if (!qualNames.contains(name)) qualNames.add(name);
          namesUsed.put(simpName, qualNames);
        }
      }
    }
  }


  // compilation units
  private static final int[]  COMP_UNITS = new int[] { IXASTNode.COMPILATION_UNIT };
  
  protected int[] getHeadNodeTypes()
  {
    return COMP_UNITS;
  }


  protected void build(final Node<IXASTNode,IXCompilationUnit> head_node)
  {
    head_node.setNodeChecker(new QualNameChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    // The setting is read at each build. The checker is an inner class and reads the field when
    // check runs, not when it is created.
    _ignoreJavadoc = getBooleanStoreValue(IGNORE_JAVADOC);
  }


  public static final String IGNORE_JAVADOC = "IGNORE_JAVADOC";

  // javadoc comments
  private static final int[] JDOC = new int[] { IXASTNode.JAVADOC };
  
  /**
   * By default, qualified names inside Javadoc are not reported.
   */
  public static final boolean IGNORE_JAVADOC_DEFAULT = true; 
  
  private boolean _ignoreJavadoc = false;

}
