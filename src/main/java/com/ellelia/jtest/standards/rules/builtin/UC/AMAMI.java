/*
 * Flags abstract methods that redeclare an inherited abstract method with the same return type and
 * the same thrown exceptions. Each type declaration is a head node. The checker walks its method
 * declarations and resolves each binding. For an abstract method whose overridden method is also
 * abstract, it compares the return types and then calls declaredExceptionsUnchanged. Each match
 * becomes a JtestError, and the list is stored on the node under "ERRORS" before TRUE is returned.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class AMAMI extends JavaRule
{

	public AMAMI(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}


  @Override
  protected void build(Node head_node)
  {
	  // define the node checking
	  // define the error message
	  head_node.setNodeChecker(new EmptyInitializerChecker ());
	  head_node.setErrorDisplay(new DefaultJavaErrorDisplay ());
  }

  // type declarations
  private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };	  
  /**
   * Limits the rule to type declarations, which is why check can cast its node to
   * IXTypeDeclaration.
   */
  @Override
  protected int[] getHeadNodeTypes()
  {
	  return HEAD_NODES;
  }
  private final class EmptyInitializerChecker implements IJavaNodeChecker{

	  public CheckType.CType check(Node node, IXASTNode javanode)
	  {
		  ArrayList<JtestError> errors = new ArrayList<JtestError>();;
		  IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
		  // method declarations
		  List<IXMethodDeclaration> methDecList = tdecl.findNodes( new int[] { IXASTNode.METHOD_DECLARATION } );
		  for(IXMethodDeclaration mdecl: methDecList){
			  IXMethodBinding mbind = mdecl.resolveBinding();
			  int mbindMods = mbind.getModifiers();
			  // Concrete methods are skipped; only an abstract declaration that restates another
			  // abstract one can be reported.
			  if (XModifierUtil.isAbstract(mbindMods)) {
				  // A null result means nothing is overridden, and the method is passed over.
				  IXMethodBinding overriddenMeth = mbind.getOverriddenMethodBinding(true, true);
				  if (overriddenMeth != null) {
					  int overMods = overriddenMeth.getModifiers();
					  if (XModifierUtil.isAbstract(overMods)) {
						  // Return types are compared by binding equality, so a redeclaration that
						  // narrows the return type, e.g. from Object to String, is not reported.
						  if (overriddenMeth.getReturnType().equals(mbind.getReturnType())) {
							  if (declaredExceptionsUnchanged(overriddenMeth, mbind)) {
								  // The error sits on the method's name node, and message 1 takes
								  // no arguments.
								  JtestError err = new JtestError(getPosition(mdecl.getName()), getErrorMessage(1));
								  errors.add(err);
							  }
						  }
					  }
				  }
			  }
		  }
		  // The attribute is written only when something was found; an empty list returns FALSE
		  // and leaves the node untouched.
		  if(errors.size() > 0){
			  node.setAttribute("ERRORS", errors);
			  return ICheckerType.TRUE;
		  }
		  else{
			  return ICheckerType.FALSE;
		  }
	  }

	  /**
	   * Treats two throws clauses as equal when their lengths match and every exception of mbind
	   * appears in the overridden list, in any order. For example, overridden {IOException,
	   * SQLException} against redeclared {SQLException, IOException} gives length 2 on both sides
	   * and two hits, so the result is true.
	   */
	  private boolean declaredExceptionsUnchanged(IXMethodBinding overriddenMeth, IXMethodBinding mbind) {
		  //the declared exceptions of the declaring method
		  // must be the same as those of the overridden method
		  boolean noChangedExceptionsFlag;
		  IXTypeBinding[] overridenThrowsList = overriddenMeth.getExceptionTypes();
		  List<IXTypeBinding> list = new ArrayList<IXTypeBinding> ();
		  for(IXTypeBinding bind: overridenThrowsList){
			  list.add(bind);
		  }
		  //if both methods declare the same number of exceptions and all of the
		  // exceptions that the declaring method declares are contained
		  // in the overridden method we have a match
		  noChangedExceptionsFlag = true;
		  IXTypeBinding[] mbindThrowsList = mbind.getExceptionTypes();
		  // A length mismatch decides at once: overridden throws IOException and the redeclaration
		  // throws nothing gives 1 against 0, so false.
		  if (mbindThrowsList.length == overridenThrowsList.length) {
			  for(IXTypeBinding exception: mbindThrowsList){
				  if (!list.contains(exception)) {
					  noChangedExceptionsFlag = false;
				  }
			  }
		  } else {
			  return false;
		  }
		  if(noChangedExceptionsFlag){
				  return true;
		  }

		  return false;
	}
  }
}
