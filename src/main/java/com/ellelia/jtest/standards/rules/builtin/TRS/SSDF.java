/*
 * Reports static java.text.SimpleDateFormat fields that code can reach without synchronization.
 * For each field declaration, SimpleDateFormatChecker scans the enclosing type twice. One pass
 * maps each field binding to the simple names that refer to it. The other maps variables to the
 * one-statement methods that touch them. Each declared variable is flagged on its own name when
 * its modifiers or a non-private accessor expose it. Otherwise it is flagged at its first
 * reference that has no enclosing lock and is outside a static initializer, and the findings are
 * stored in the node's "ERRORS" attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SSDF
	extends AbstractLockRule
{
	public SSDF(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	@Override
	protected void build(final Node head_node) 
	{
		head_node.setNodeChecker(new SimpleDateFormatChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() 
	{
		// Only field declarations reach check, which is why it casts its node to
		// IXFieldDeclaration without testing.
		return HEAD_NODES;
	}
	
	// field declarations
	private static final int[] HEAD_NODES = new int[] { IXASTNode.FIELD_DECLARATION };
	
   /**
    * Compared with the resolved type's qualified name, so a field declared as a subclass of
    * SimpleDateFormat, or with an unresolved type, is not checked.
    */
   private static final String JAVA_TEXT_SIMPLEDATEFORMAT = "java.text.SimpleDateFormat";

	
   /**
    * Rebuilds both maps from the enclosing type on every call and caches nothing, so a type with
    * several SimpleDateFormat declarations is scanned once per declaration.
    */
   private final class SimpleDateFormatChecker implements IJavaNodeChecker
   {
      @Override
      public CheckType.CType check(Node node, IXASTNode javanode) 
      {
    	   IXFieldDeclaration fieldDecl = (IXFieldDeclaration)javanode;
    	   
      	if (!isCheckedFields(fieldDecl)) { return FALSE; }
      	
         IXAbstractTypeDeclaration typeDecl = fieldDecl.getEnclosingType2();
      	// With no enclosing type returned there is nothing to scan for references or accessors.
      	if (typeDecl == null) {
      		return FALSE;
      	}
      	
         Map<IXVariableBinding, List<IXSimpleName>> fieldRefMap = getFieldReferenceMap(typeDecl);
         Map<IXVariableBinding, List<IXMethodDeclaration>> accessorMap = getAccessorMap(typeDecl);
      	
         List<JtestError> errors = new ArrayList<JtestError>();
         List<IXVariableDeclarationFragment> fragments = fieldDecl.fragments();
         // A declaration like `static SimpleDateFormat a, b;` has two fragments, each judged
         // separately and each yielding at most one error.
         for (Iterator<IXVariableDeclarationFragment> iter = fragments.iterator(); iter.hasNext();) 
         {
            IXVariableDeclarationFragment vDeclFrag = iter.next();
            
            IXVariableBinding vBind = vDeclFrag.resolveBinding();
            if (isNullBinding(vBind)) { continue; }
            
            // An exposed field is reported on its declared name and its references are not
            // examined, so it never gets a second error.
            if (isFreelyAccessibleField(vBind, accessorMap))
            {
               addError(vDeclFrag, errors);
               continue;
            }
            
            List<IXSimpleName> refs = fieldRefMap.get(vBind);
            // A field that is never referenced apart from its own declaration has no unlocked use
            // to report.
            if (refs == null || refs.size() == 0) {
            	continue;
            }
            
            // Only the first unlocked reference in scan order is reported, even when there are
            // several.
            IXSimpleName unsynchronizedAccess = isUnsynchronizedAccess(refs);
            if (unsynchronizedAccess != null) {
               addError(unsynchronizedAccess, errors);
            }
         }
      
         // The attribute is set only when at least one error was found; otherwise FALSE is
         // returned and the node carries nothing.
         if (errors.size() > 0) {
            node.setAttribute("ERRORS", errors);
            return TRUE;   
         }
         else {
            return FALSE;   
         }
      }
      
      
      /**
       * Reports an exposed field at the identifier in its own declaration.
       */
      private void addError(IXVariableDeclarationFragment vDeclFrag,
                            List<JtestError> errors)
      {
         IXSimpleName name = vDeclFrag.getName();
         addError(name, errors);
      }
      
      /**
       * Builds message 1 with the field's identifier and places it at the given name, which is
       * either a declaration name or a reference.
       */
      private void addError(IXSimpleName name, List<JtestError> errors)
      {
         String sName = name.getIdentifier();
         
         JtestError error = new JtestError(getPosition(name), 
                                           getErrorMessage(1, sName));
         errors.add(error);
      }
      
      /**
       * Finds the variable that a one-statement method body works on: the target of an assignment,
       * the innermost receiver of a call chain, or the returned expression. Any other statement
       * kind, a call with no receiver or a bare return gives null. For `return fmt;` or `fmt = f;`
       * the binding of fmt comes back. For `fmt.format(d).trim();` the loop steps from trim's
       * receiver `fmt.format(d)` to its receiver `fmt`.
       */
      private IXVariableBinding getAccessedVar(IXStatement statement)
      {      
         IXExpression expr = null;
         
         int nodeType = statement.getNodeType();
         // expression statement
         if (nodeType == IXASTNode.EXPRESSION_STATEMENT)
         {
            IXExpressionStatement exprStmt = (IXExpressionStatement)statement;
            IXExpression stmtExpr = exprStmt.getExpression();
            
            int stmtExprType = stmtExpr.getNodeType();
            // assignment
            if (stmtExprType == IXASTNode.ASSIGNMENT) 
            {
               expr = ((IXAssignment)stmtExpr).getLeftHandSide();
            }
            // method invocation: follow the call chain to its receiver
            else if (stmtExprType == IXASTNode.METHOD_INVOCATION) 
            {
               expr = ((IXMethodInvocation)stmtExpr).getExpression();
               while (expr != null && expr.getNodeType() == IXASTNode.METHOD_INVOCATION)
               {
                  expr = ((IXMethodInvocation)expr).getExpression();
               }
            }
         }
         // return statement
         else if (nodeType == IXASTNode.RETURN_STATEMENT) 
         {
            IXReturnStatement retStmt = (IXReturnStatement)statement;
            expr = retStmt.getExpression();
         }
         
         if (expr != null) {
            return RulesUtil.getVariableBinding(expr);
         }
         else {
            return null;   
         }      
      }
      
      /**
       * Maps each variable binding to the non-constructor methods whose body is exactly one
       * statement that assigns to, calls on or returns that variable. Methods without a body and
       * bodies with two or more statements are ignored, so a getter that logs before returning is
       * not counted.
       */
      private Map<IXVariableBinding, List<IXMethodDeclaration>> getAccessorMap(
                                    IXAbstractTypeDeclaration typeDecl)
      {         
         Map<IXVariableBinding, List<IXMethodDeclaration>> accessorMap = new HashMap<IXVariableBinding, List<IXMethodDeclaration>>();
         IXMethodDeclaration[] methDecls = typeDecl.getMethods();
         for (int i = 0; i < methDecls.length; i++) 
         {
            IXMethodDeclaration methDecl = methDecls[i];
            if (methDecl.isConstructor()) { continue; }
            
            IXBlock body = methDecl.getBody();
            if (body == null) { continue; }
            
            List<IXStatement> statements = body.statements();
            if (statements.size() != 1) { continue; }
            
            IXStatement statement = statements.get(0);
            IXVariableBinding vBind = getAccessedVar(statement);
            if (isNullBinding(vBind)) { continue; }
            
            // Several methods may touch the same field, so each binding keeps a list of them.
            List<IXMethodDeclaration> accessorList = accessorMap.get(vBind);
            if (accessorList == null)
            {
               accessorList = new ArrayList<IXMethodDeclaration>();
               accessorMap.put(vBind, accessorList);
            }
            accessorList.add(methDecl);
         }
         
         return accessorMap;
      }
      
      /**
       * Collects every simple name in the type that resolves to a field binding, keyed by that
       * binding, so all references to every field are gathered in a single pass.
       */
      private Map<IXVariableBinding, List<IXSimpleName>> getFieldReferenceMap(IXAbstractTypeDeclaration typeDecl)
      {
         Map<IXVariableBinding, List<IXSimpleName>> fieldRefMap = new HashMap<IXVariableBinding, List<IXSimpleName>>();
         
        	// simple names
        	List names = typeDecl.findNodes(new int[] {IXASTNode.SIMPLE_NAME});
        	for (Iterator iter = names.iterator(); iter.hasNext();) 
        	{
        		IXSimpleName name = (IXSimpleName)iter.next();
        		IXVariableBinding vBind = RulesUtil.getVariableBinding(name);
        		if (isNullBinding(vBind)) { continue; }
        		if (!vBind.isField()) { continue; }

        		// skip the name in the field's own declaration fragment
        		IXVariableDeclarationFragment vDeclFrag = name.getEnclosingNode(new int[] {IXASTNode.VARIABLE_DECLARATION_FRAGMENT});
        		// Without this, the declaring identifier itself would count as a reference and be
        		// tested for locking like any other use.
        		if (vDeclFrag != null && name.equals(vDeclFrag.getName())) {
        			continue;
        		}
        		
        		List<IXSimpleName> refs = fieldRefMap.get(vBind);
        		if (refs == null) {
        			refs = new ArrayList<IXSimpleName>();
        			fieldRefMap.put(vBind, refs);
        		}
         	
              refs.add(name);
        	}
      
         return fieldRefMap;
      }
      
      private boolean isCheckedFields(IXFieldDeclaration fieldDecl)
      {
         // A field qualifies only when it is static and its declared type resolves exactly to
         // java.text.SimpleDateFormat; an unresolved type binding disqualifies it.
         int modifiers = fieldDecl.getModifiers();
         if (!XModifierUtil.isStatic(modifiers)) { return false; }
         
         IXTypeBinding typeBind = fieldDecl.getType().resolveBinding();
         if (isNullBinding(typeBind)) { return false; }
         
         String sQN = typeBind.getQualifiedName2();
         return (JAVA_TEXT_SIMPLEDATEFORMAT.equals(sQN)); 
      }
      
      /**
       * A non-private field counts as exposed at once. A private one counts only when some
       * accessor is not private.
       */
      private boolean isFreelyAccessibleField(IXVariableBinding vBind,
                                              Map<IXVariableBinding, List<IXMethodDeclaration>> accessorMap)
      {
         int mods = vBind.getModifiers();
         if (!XModifierUtil.isPrivate(mods)) { return true; }
         
         // The lists come from getAccessorMap, so they hold one-statement setters and call
         // wrappers as well as getters; any one of them that is not private exposes the field.
         List<IXMethodDeclaration> accessors = accessorMap.get(vBind);
         if (accessors != null)
         {
            for (Iterator<IXMethodDeclaration> iter = accessors.iterator(); iter.hasNext();) 
            {
               IXMethodDeclaration methDecl = iter.next();
               int methMods = methDecl.getModifiers();
               if (!XModifierUtil.isPrivate(methMods)) { return true; }
            }
         }
         
         return false;
      }

      
      /**
       * A reference counts as unsynchronized when getEnclosingLocks finds no lock around it,
       * unless it sits in a static initializer, which the JVM runs once during class
       * initialization. References inside instance initializers are still flagged.
       */
      private boolean isUnsynchronizedAccess(IXSimpleName name)
      {
         if (getEnclosingLocks(name).isEmpty())
         {
            // initializer
            IXInitializer init = name.getEnclosingNode(new int[] {IXASTNode.INITIALIZER});
            if (init != null && init.isStaticInitializer())
            {
               return false;
            }
            else
            {
               return true;
            }
         }
         
         return false;
      } 
      
      /**
       * Scans references in list order and returns the first unsynchronized one, or null when
       * every reference is locked or inside a static initializer.
       */
      private IXSimpleName isUnsynchronizedAccess(List refs)
      {
         for (Iterator iter = refs.iterator(); iter.hasNext();) 
         {
            IXSimpleName name = (IXSimpleName)iter.next();
            if (isUnsynchronizedAccess(name)) {
               return name;   
            }
         }
         
         return null;
      }
   }
}
