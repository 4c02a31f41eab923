/*
 * Reports a class in which more than one constructor does its own setup instead of delegating to
 * another constructor. The build method installs ChainChecker and ChainError on the head node and
 * loads the list of ignored type names from the rule's stored settings. ChainChecker runs on each
 * type declaration. It skips the type when any type in its hierarchy is on the ignore list, and
 * otherwise counts the constructors whose bodies contain no constructor invocation. ChainError
 * places the report on the type's name.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * CHAIN - Re-use constructor chains
 */
public class CHAIN extends AbstractParameterizedRule {

  /**
   * Qualified type names read from the IGNORE_TYPES setting by build and reset by cleanup; the
   * field is null until build has run, so the checker depends on build being called first.
   */
  private List<String> _ignoreTypes = null;
  
  public static final String IGNORE_TYPES = "IGNORE_TYPES";

  public static final String SEPARATOR    = ";";

  public static final String EXCEPT       = "java.lang.Exception";
  
  public CHAIN(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);

  }
  
  @Override
  public void cleanup() {
    _ignoreTypes = null;
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new ChainChecker());
    head_node.setErrorDisplay(new ChainError());
    // The stored setting is a single string, which ListModel splits on SEPARATOR into the list of
    // names.
    _ignoreTypes = new ListModel(SEPARATOR).load(getStringStoreValue(IGNORE_TYPES)).getList();
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return TYPE_DECLS;
  }

  private final class ChainChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
      IXTypeBinding tbind = tdecl.resolveBinding();
      if( isNullBinding(tbind)){
       return ICheckerType.FALSE;
      }

      // A type is exempt when any entry in the returned hierarchy list has a qualified name that
      // matches an ignored name exactly.
      List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      for (IXTypeBinding bind : hier) {
        // Entries that do not resolve cannot be matched by name, so they are skipped rather than
        // ending the check.
        if( isNullBinding(bind)){
          continue;
        }

        String fullName = bind.getQualifiedName();
        if (_ignoreTypes.contains(fullName)) {
          return ICheckerType.FALSE;
        }
      }

      IXMethodDeclaration[] mdecls = tdecl.getMethods();
      int noChain = 0;
      for (int i = 0; i < mdecls.length; i++) {
        IXMethodDeclaration currDecl = mdecls[i];
        // Constructors without a body are not counted; a constructor with a body counts once when
        // no constructor invocation node appears anywhere in it.
        if (currDecl.isConstructor()) {
          IXBlock body = currDecl.getBody();
          if (body != null) {
            List constInvs = body.findSubNodes(new int[] { IXASTNode.CONSTRUCTOR_INVOCATION });
            // If the list is empty and no "this(...)" was found then we increment noChain.
            if (constInvs.size() == 0) {
              noChain++;
            }
          }
        }
      }

      // With three constructors of which one calls this(...), noChain is 2 and the class is
      // flagged; with only one unchained constructor, noChain is 1 and it is not.
      if (noChain > 1) {
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }
  
  }
  
  private final class ChainError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      // Only the first node of the list is used; its simple name gives both the error position and
      // the message argument.
      IXTypeDeclaration tdecl = (IXTypeDeclaration) javanodes.get(0);
      IXSimpleName name = tdecl.getName();
      JtestError err = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));

      return toJtestErrorArray(err);
    }
      
  }

  private static final int[] TYPE_DECLS = { IXASTNode.TYPE_DECLARATION };
}
