/*
 * Finds import declarations that appear more than once in a compilation unit and reports each
 * repeated import as one duplicate-code error. ImportChecker runs on compilation unit nodes and
 * groups the imports by a text key in a map. It turns every group of two or more into a
 * DupCodeJtestError with one path element per occurrence and stores the list on the node. build
 * pairs the checker with a DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.CDD;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.standards.api.checkers.ResultLocation;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.DupCodeJtestError;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.DupCodeJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.xtest.results.violations.DupCodePathElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports duplicated import declarations in a compilation unit.
 */
public class DUPI extends DupCodeJavaRule {

  /**
   * Appended to the name of an on-demand import, so a.b.* and a single import named a.b get
   * different keys.
   */
  private static final String     STATIC_IMPORT_POSTFIX = ".*";
  /**
   * Attribute name under which check stores the list of errors on the node.
   */
  private static final String     ERRORS                = "ERRORS";

  private final class ImportChecker implements IJavaNodeChecker {
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      IXCompilationUnit cunit = (IXCompilationUnit) javanode;
      List<IXImportDeclaration> imports = cunit.imports();
      Map<String, List<IXImportDeclaration>> importsMap = new HashMap<String, List<IXImportDeclaration>>();
      List<JtestError> errors = new ArrayList<JtestError>();
      for (IXImportDeclaration importDecl : imports) {
        IXName name = importDecl.getName();
        // The key is the printed name alone; whether the import is static is not read, so only the
        // name and the on-demand form tell imports apart. For example, two lines importing
        // java.util.* both map to "java.util.*".
        String sName = name.toString();
        if (importDecl.isOnDemand()) {
          sName = sName.concat(STATIC_IMPORT_POSTFIX);
        }
        List<IXImportDeclaration> theSameImports = importsMap.get(sName);
        if (theSameImports == null) {
          theSameImports = new ArrayList<IXImportDeclaration>();
          importsMap.put(sName, theSameImports);
        }
        theSameImports.add(importDecl);
      }
      for (Map.Entry<String, List<IXImportDeclaration>> entryImport : importsMap.entrySet()) {
        String importName = entryImport.getKey();
        List<IXImportDeclaration> importsNodes = entryImport.getValue();
        int iLocations = importsNodes.size();
        // A name imported once is skipped, while a name imported three times gives one error with
        // three path elements.
        if (iLocations > 1) {
          DupCodePathElement[] pathElements = new DupCodePathElement[iLocations];
          int i = 0;
          for (IXImportDeclaration importNode : importsNodes) {
            ErrorPosition locationPosition = getPosition(importNode);
            // Message 2 here takes the start line and the file's resource name, while the error's
            // own message 1 takes the import name.
            pathElements[i] = new DupCodePathElement(getErrorMessage(2, 
                                                                     locationPosition.getStartLine(),
                                                                     importNode.getResource().getName()),
                                                     new ResultLocation(importNode.getResource(), 
                                                                        locationPosition.getStartLine(), 
                                                                        locationPosition.getStartLineOffset() - 1,
                                                                        locationPosition.getEndLine(), 
                                                                        locationPosition.getEndLineOffset())
                                                    );
            i++;
          }
          // The error sits at the first occurrence in the list, since imports were added to each
          // list in the order cunit.imports() returned them.
          errors.add(new DupCodeJtestError(getPosition(importsNodes.get(0)),
                                           getErrorMessage(1, importName),
                                           pathElements));
        }
      }
      // With no duplicates the checker returns FALSE and leaves the ERRORS attribute unset.
      if (errors.size() == 0) {
        return ICheckerType.FALSE;
      }
      node.setAttribute(ERRORS, errors);
      return ICheckerType.TRUE;
    }
  }

  // compilation units
  private static final int[]      COMP_UNITS            = new int[] {
    IXASTNode.COMPILATION_UNIT
                                                        };

  public DUPI(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node head_node) {
    head_node.setNodeChecker(new ImportChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return COMP_UNITS;
  }
}
