/*
 * Reports modifiers written on declarations nested inside interfaces, quoting whichever of public,
 * static, abstract and final appear. The head node matches type declarations, and InterfaceChecker
 * lets only interfaces through. The member node chained after it visits field, method and type
 * declarations. There ConstantChecker builds a table from each declared name to its quoted
 * modifier string and stores it on the node under "ERROR". ConstantError later reads that table
 * back and turns each entry into one error naming the modifiers, the kind of declaration and the
 * identifier, while the static _checkDecl flag loaded in build decides whether abstract on a
 * nested interface counts.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/** Rule class for finding redundant modifiers on members declared in interfaces. */
public final class AAI extends AbstractParameterizedRule
{
 ///////////////////////////////////////////////////////////////////////////
 // Node checkers 
  private static final class InterfaceChecker implements IJavaNodeChecker
  {
    /**
     * Returns TRUE for interface declarations and FALSE for any other type declaration that the
     * head node matches.
     */
    public CheckType.CType check( final Node node, final IXASTNode javanode )
    {
      final IXTypeDeclaration xtdecl = (IXTypeDeclaration) javanode;
      return xtdecl.isInterface() ? ICheckerType.TRUE : ICheckerType.FALSE;
    }
  } // end of class InterfaceChecker
  
  private static final class ConstantChecker implements IJavaNodeChecker
  {
    /**
     * A fresh table is built for each visited node, keyed by the declared name; every path that
     * gets past the early DONT_CARE exits returns TRUE, even when the table stays empty.
     */
    public CheckType.CType check( final Node node, final IXASTNode astnode )
    {	  
      Hashtable<IXSimpleName, String> table = new Hashtable<IXSimpleName, String>();
      if (astnode.getNodeType() == IXASTNode.FIELD_DECLARATION) { // field declaration
        IXFieldDeclaration fdecl = (IXFieldDeclaration) astnode;
        int modifiers = fdecl.getModifiers();
        // Zero means no modifiers were written, so there is nothing to report for this field.
        if (modifiers == 0) {
          return ICheckerType.DONT_CARE;
        }
        // Computed once because all fragments of one declaration share its modifiers, e.g. "public
        // static final int A = 1, B = 2;" records the same quoted string for both A and B.
        String modifier_str = getModifierString(modifiers);
        List<IXVariableDeclarationFragment> frags = (List<IXVariableDeclarationFragment>) fdecl.fragments();
        for (IXVariableDeclarationFragment frag : frags) {
          IXVariableBinding vb = frag.resolveBinding();
          // A fragment is skipped when its binding or declaring class does not resolve, or when
          // the declaring class is not an interface.
          if (!isNullBinding(vb) && !isNullBinding(vb.getDeclaringClass()) && vb.getDeclaringClass().isInterface()) {
            IXSimpleName name = frag.getName();
            table.put(name, modifier_str);
          }
        }
      }
      else if (astnode.getNodeType() == IXASTNode.METHOD_DECLARATION) { // method declaration
        IXMethodDeclaration mdecl = (IXMethodDeclaration) astnode;
        int modifiers = mdecl.getModifiers();
        if (modifiers == 0) {
          return ICheckerType.DONT_CARE;
        }
        IXMethodBinding mb = mdecl.resolveBinding();
        // Recorded when the declaring type resolves to an interface and either the source level is
        // below 8 or the method is neither static nor default; at level 8, "static void f()" is
        // left out while "public void g()" is recorded.
        if (!isNullBinding(mb) && !isNullBinding(mb.getDeclaringClass()) && mb.getDeclaringClass().isInterface() &&
            ( !StandardsUtil.isJavaSourceLevelGreaterOrEqualThan( astnode, 8 ) || 
              ( !XModifierUtil.isStatic( modifiers ) &&!XModifierUtil.isDefault( modifiers ) ) ) ) { //from Java 8 on, static and default interface methods are not reported
          String modifier_str = getModifierString(modifiers);
          // Unlike the field branch, a method whose modifiers include none of public, static,
          // abstract or final is left out of the table.
          if (modifier_str.length() > 0) {
            table.put(mdecl.getName(), modifier_str);
          }
        }
      }
      else if (astnode.getNodeType() == IXASTNode.TYPE_DECLARATION) { // type declaration
        IXTypeDeclaration tdecl = (IXTypeDeclaration) astnode;
        // The previous node in the chain holds the matched interface; a type declaration whose
        // identifier equals that interface's identifier returns DONT_CARE.
        IXTypeDeclaration type = (IXTypeDeclaration) node.getPreviousNode().getCurrentJavaNode();
        if (tdecl.getName().getIdentifier().equals(type.getName().getIdentifier())) {
          return ICheckerType.DONT_CARE;
        }
        int modifiers = tdecl.getModifiers();
        // With _checkDecl set, abstract stays on nested interfaces and is reported. Otherwise
        // "public static abstract class C" keeps public and static, and "abstract interface I"
        // alone drops to 0 and returns DONT_CARE.
        if (_checkDecl && tdecl.isInterface()) {
          modifiers = modifiers & ~0x10; // drop final
        }
        else {
          modifiers = modifiers & ~0x400 & ~0x10; // drop abstract and final
        }
        if (modifiers == 0) {
          return ICheckerType.DONT_CARE;
        }
        IXTypeBinding tb = tdecl.resolveBinding();
        if (!isNullBinding(tb) && !isNullBinding(tb.getDeclaringClass()) && tb.getDeclaringClass().isInterface()) {
          String modifier_str = getModifierString(modifiers);
          table.put(tdecl.getName(), modifier_str);
        }
      }
      // The table is stored even when it is empty or when the node is none of the three kinds, so
      // any node that returned TRUE carries a table for ConstantError.
      node.setAttribute("ERROR", table); //$NON-NLS-1$
      return ICheckerType.TRUE;
    }
    
    /**
     * Get the modifiers' string
     * @param modifier modifiers
     * @return the quoted modifier names, separated by spaces
     */
    private static String getModifierString(int modifier)
    {
      // Flags are tested in the fixed order public, static, abstract, final, each followed by a
      // space that trim removes at the end; public plus final gives "public" "final" with the
      // quotes kept, and none of the four gives an empty string.
      StringBuilder str = new StringBuilder(""); //$NON-NLS-1$
      if (XModifierUtil.isPublic(modifier)) {
        str.append("\"public\"").append(' '); //$NON-NLS-1$
      }
      if (XModifierUtil.isStatic(modifier)) {
        str.append("\"static\"").append(' '); //$NON-NLS-1$
      }
      if (XModifierUtil.isAbstract(modifier)) {
        str.append("\"abstract\"").append(' '); //$NON-NLS-1$
      }
      if (XModifierUtil.isFinal(modifier)) {
        str.append("\"final\"").append(' '); //$NON-NLS-1$
      }
      return str.toString().trim();
    }    
  } // end of class ConstantChecker


  public AAI( final JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
  }
  
  /**
   * The head node filters interfaces, and the member node chained after it checks field, method
   * and type declarations and displays their table entries.
   */
  protected void build( final Node head_node )
  {
    // field, method and type declarations
    final Node member = new Node( new int[] { IXASTNode.FIELD_DECLARATION, 
                                              IXASTNode.METHOD_DECLARATION,
                                              IXASTNode.TYPE_DECLARATION },
                                  this,
                                  head_node.getFilePath() );
    
    member.setNodeChecker( new ConstantChecker() );
    member.setErrorDisplay( new ConstantError() );
    
    head_node.setNodeChecker( new InterfaceChecker() );
    head_node.next( member );
    
    // Loaded from the rule's stored settings on each build; ConstantChecker and ConstantError read
    // the value when nodes are checked and errors are shown.
    _checkDecl = getBooleanStoreValue( CHECK_DECL );
  }
  
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }
 
 ///////////////////////////////////////////////////////////////////////////
 // inner class 
  private final class ConstantError implements IJavaErrorDisplay
  {
  	/**
  	 * Each table entry becomes at most one error; Hashtable enumeration has no defined order, so
  	 * errors from one node need not come out in source order.
  	 */
  	public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
      {
  	  @SuppressWarnings("unchecked")
			final Hashtable<IXSimpleName, String> table = (Hashtable<IXSimpleName, String>) node.getAttribute("ERROR"); //$NON-NLS-1$
      final List<JtestError> errors = new ArrayList<JtestError>();

      if (table != null) {
        Enumeration e = table.keys();
        while (e.hasMoreElements()) {
          IXSimpleName name = (IXSimpleName) e.nextElement();
          String modifiers = table.get(name);
          IXBinding b = name.resolveBinding();
          // A name whose binding cannot be resolved produces no error.
          if (isNullBinding(b)) {
            continue;
          }
          String decl = null;
          String id = name.getIdentifier();
          // The binding kind picks the label: methods get "method" and a "()" suffix, so foo
          // becomes foo(); variables get "field"; types get "interface" or "class"; any other kind
          // leaves decl null and is skipped.
          if (b.getKind() == IXBinding.METHOD) { // method binding
            decl = "method"; //$NON-NLS-1$
            id += "()"; //$NON-NLS-1$
          }
          else if (b.getKind() == IXBinding.VARIABLE) { // variable binding
            decl = "field"; //$NON-NLS-1$
          }
          else if (b.getKind() == IXBinding.TYPE) { // type binding
            IXTypeBinding tb = (IXTypeBinding) b;
            if (tb.isInterface()) {
              decl = "interface"; //$NON-NLS-1$
            }
            else {
              decl = "class"; //$NON-NLS-1$
            }
          }          
          if (decl != null) {
            JtestError error = new JtestError(getPosition(name), getErrorMessage(1, modifiers, decl, id));
  	        // Each error carries the current CHECK_DECL value as the string "true" or "false".
  	        error.addExtraMarkerAttribute(CHECK_DECL, String.valueOf(_checkDecl));
            errors.add(error);
          }
        } 
      }

      return toJtestErrorArray( errors );
    }
  } // end of class ConstantError

  /**
   * The rule only searches declaration nodes nested in interface declarations. 
   */
  private static final int[] HEAD_NODES = {
	                                        IXASTNode.TYPE_DECLARATION, // type declaration
  };

  public static final String CHECK_DECL = "CHECK_DECL"; //$NON-NLS-1$
  public static final boolean CHECK_DECL_DEFAULT = false;
  /**
   * Static so that the static nested ConstantChecker can read it; build overwrites the default
   * with the stored setting.
   */
  private static boolean _checkDecl = CHECK_DECL_DEFAULT;
}
