/*
 * Flags non-private constructors that lack a SecurityManager check in public, non-final classes
 * whose clone() always throws. The checker first filters the type with isCheckedType. It then
 * looks for security checks according to the stored JAVA_OPTION value. Option 0 accepts a
 * SecurityManager "check" call anywhere in the constructor. Any other value accepts only a
 * this(...) call, placed first in the constructor, whose method-call argument runs such a check.
 * Findings go into the node's "ERRORS" attribute as a list, one entry per constructor.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;

public class SCSM extends LicensedJavaParameterizedRule {
   /**
    * Checker that flags non-private constructors without a security manager check
    * in public non-final classes whose clone() method throws.
    */
   private final class SubclassSecurityChecker implements IJavaNodeChecker {
      /**
       * Set at the start of every check call and read later by hasSecurityManagerCheck's
       * non-zero-option branch, so it always reflects the type being checked; below source level 6
       * that branch never accepts a constructor.
       */
      private boolean usesJSix = false;
      @Override
      public CheckType.CType check(Node<IXASTNode,IXCompilationUnit> node, IXASTNode javanode) throws Exception {
         
         // Must run before any hasSecurityManagerCheck call, which reads usesJSix.
         usesJSix = StandardsUtil.isJavaSourceLevelGreaterOrEqualThan(javanode, 6);
         // The cast relies on HEAD_NODES registering only type declarations as head nodes.
         IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
         
         if (!isCheckedType(xtd)) {
            return FALSE;
         }
         
         // option 0: any security manager check inside the constructor is accepted
         if (_intAvoidOrEnforceObject == 0) {
            // In option 0 only one constructor is examined: the first without a
            // constructor-invocation node. If none qualifies, control falls through to the
            // per-constructor loop below.
            IXMethodDeclaration xmd = getFinalConstructor(xtd);
         
            if (xmd != null) {
               int mods = xmd.getModifiers();
               
               // A private constructor here yields no error, and the other constructors are not
               // examined.
               if (!XModifierUtil.isPrivate(mods)) {
                 
                  if (hasSecurityManagerCheck(xmd)) {
                     return FALSE;
                  }
                  
                  IXSimpleName xsn = xmd.getName();
                  ArrayList<JtestError> errors = new ArrayList<JtestError>();
                  // Message index 1 is filled with the constructor's name.
                  errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, xsn.getIdentifier())));
                  
                  node.setAttribute("ERRORS", errors);
                  return TRUE;
               }
               
               return FALSE;
            }
         }
         
         // Reached for a non-zero option, or in option 0 when getFinalConstructor found nothing;
         // each non-private constructor is judged on its own, e.g. two public constructors where
         // only one has a check give one error.
         IXMethodDeclaration[] methoDecList = xtd.getMethods();
         List<JtestError> errors = new ArrayList<JtestError>();
         for (IXMethodDeclaration xmd :  methoDecList) {
            int mods = xmd.getModifiers();
            
            if (xmd.isConstructor()) {
               if (!XModifierUtil.isPrivate(mods)) {
                  
                  if (hasSecurityManagerCheck(xmd)) {
                     continue;
                  }
                  
                  IXSimpleName xsn = xmd.getName();
                  JtestError error = new JtestError(getPosition(xsn), 
                                                getErrorMessage(1, xsn.getIdentifier()));
                  errors.add(error);
               }
            }
         }
         
         // An empty list leaves the node without an "ERRORS" attribute and reports nothing.
         if (errors.size() > 0) {
            node.setAttribute("ERRORS", errors);
            return TRUE;
         }
         return FALSE;
      }
      
      /**
       * Returns the first constructor, in getMethods order, with no constructor invocation in its
       * subtree; for A() { this(1); } and A(int i) { ... } it returns A(int i).
       */
      private IXMethodDeclaration getFinalConstructor(IXTypeDeclaration xtd) {
         IXMethodDeclaration[] xmds = xtd.getMethods();
         for (int i = 0; i < xmds.length; i++) {
            IXMethodDeclaration xmd = xmds[i];
            if (xmd.isConstructor()) {
               if (!hasSubNodes(xmd, IXASTNode.CONSTRUCTOR_INVOCATION)) {
                  return xmd;   
               }
            }
         }
         return null;
      }
      
      /**
       * Option 0 searches the whole constructor; any other option accepts only a leading this(...)
       * whose method-call arguments contain a SecurityManager check one level deep.
       */
      private boolean hasSecurityManagerCheck(IXMethodDeclaration xmd) throws BigFileException, ParseException {
         
         IXBlock bl = xmd.getBody();
         
         // option 0: any security manager check inside the constructor is accepted
         if (_intAvoidOrEnforceObject == 0) {
            
            // findNodes covers the whole declaration, so a check nested anywhere, e.g.
            // System.getSecurityManager().checkExit(0) inside an if, counts.
            List<IXMethodInvocation> xmis = xmd.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
            
            for(IXMethodInvocation xmi : xmis)
            {
               IXMethodBinding ixmb = xmi.resolveMethodBinding();
               // Calls whose binding cannot be resolved are skipped, so they never count as a
               // check.
               if (!SCSM.isNullBinding(ixmb)) {
                  
                  if (isSecurityManagerCheck(ixmb)) {
                     return true;
                  }
               }
            }
         } else {
            
            List<IXConstructorInvocation> xmis = xmd.findNodes(new int[] { IXASTNode.CONSTRUCTOR_INVOCATION });
            
            // Without Java 6 source level or without any constructor invocation, this mode rejects
            // the constructor outright.
            if (!usesJSix || xmis.size() == 0) {
               return false;
            }
            
            // The node right after the body's open brace must itself be the constructor
            // invocation, i.e. it must be the first statement.
            IXBrace oBrace = bl.getOpenBrace();
            IXASTNode afterBrace = oBrace.getNextNonWhitespaceAndCommentNode();
            
            if (afterBrace.getNodeType() != IXASTNode.CONSTRUCTOR_INVOCATION) {
               return false;
            }
            
            IXConstructorInvocation firstConstructor = (IXConstructorInvocation)afterBrace;
            
            IXConstructorInvocation firstCall = xmis.get(0);
            // The first invocation found must resolve to the same constructor as the one after the
            // brace before its arguments are inspected.
            if (firstCall.resolveConstructorBinding().equals(firstConstructor.resolveConstructorBinding())) {
               
               /*
                * This is :
                *   SCSMInsecureClass() {
                *     this(checkValue());  <-
                *   }
                *   
                *   SCSMInsecureClass(int i) {
                *   }
                */
               IXThisKeyword caller = firstCall.getThisKeyword();
               // If getThisKeyword returns null, no argument is inspected and the result is false.
               if (caller != null) {
                  List<IXExpression> argList = firstCall.arguments();
                  // Only arguments that are themselves method invocations are followed; this(1 +
                  // checkValue()) is not examined because the argument is not a METHOD_INVOCATION
                  // node.
                  for (IXExpression arg : argList) {
                     /*
                      * This is :
                      *  SCSMInsecureClass() {
                      *    this(checkValue()); <-
                      *  }
                      *  
                      *  |
                      *  |
                      *  |
                      *  V
                      *  SCSMInsecureClass(int i){
                      *  }
                      */
                     if (arg.getNodeType() == IXASTNode.METHOD_INVOCATION) {
                        //check value
                        IXMethodInvocation methInv = (IXMethodInvocation)arg;
                        // If no declaration is returned for the called method, the argument is
                        // skipped.
                        IXMethodDeclaration methdecl =  methInv.resolveMethodBinding().getMethodDeclaration();
                        if (methdecl != null) {
                           /*
                            * This is:
                            * 
                            * public int checkValue() {
                            *   ....
                            *   System.getSecurityManager().checkExit();
                            *   ...
                            * }
                            */
                           List<IXMethodInvocation> methInvList = methdecl.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
                           // The search goes one level deep: calls made by checkValue are checked,
                           // but not the methods those calls reach.
                           for(IXMethodInvocation methxInv : methInvList)
                           {
                              IXMethodBinding ixmb = methxInv.resolveMethodBinding();
                              if (!SCSM.isNullBinding(ixmb)) {
                                 if (isSecurityManagerCheck(ixmb)) {
                                    return true;
                                 }
                              }
                           }
                        }
                     }
                  }                  
               }
               return false;
            } else {
               return false;
            }
         }
         return false;
      }
      
      /**
       * True when at least one node of the given type lies anywhere in n's subtree.
       */
      private boolean hasSubNodes(IXASTNode n, int nodeType) {
         if (n.findNodes(new int[] { nodeType }).size() > 0) {
            return true;
         }
         return false;
      }
      
      /**
       * Only public, non-final classes (not interfaces) with a throwing clone() are checked; all
       * other types are skipped.
       */
      private boolean isCheckedType(IXTypeDeclaration xtd) {
         //allow interfaces
         if (xtd.isInterface()) {
            return false;
         }
         
         int mods = xtd.getModifiers();
         //final classes are acceptable
         if (!XModifierUtil.isPublic(mods) || XModifierUtil.isFinal(mods)) {
            return false;
         }
         
         IXMethodDeclaration[] xmds = xtd.getMethods();
         for (int i = 0; i < xmds.length; i++) {
            IXMethodDeclaration xmd = xmds[i];
            //only non-constructors will be checked for clone() special case -- eliminated here
            if (xmd.isConstructor()) {
               continue;
            }
            
            // For example, public Object clone() { throw new CloneNotSupportedException(); } makes
            // the type checked.
            if (isCloneMethod(xmd) && throwsException(xmd)) {
               return true;
            }
         }
         return false;
      }
      
      /**
       * Matches only clone() with no parameters returning java.lang.Object; a covariant clone()
       * returning the class's own type does not match.
       */
      private boolean isCloneMethod(IXMethodDeclaration xmd) {
         IXMethodBinding ixmb = xmd.resolveBinding();
         if (!SCSM.isNullBinding(ixmb)) {
            String name = ixmb.getName();
            if ("clone".equals(name)) {
               if (ixmb.getParameterTypes().length == 0) {
                  IXTypeBinding ixrt = ixmb.getReturnType();
                  String qn = ixrt.getQualifiedName2();
                  if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(qn)) {
                     return true;
                  }
               }
            }
         }
         return false;
      }
      
      private boolean isSecurityManagerCheck(IXMethodBinding ixmb) {
         String name = ixmb.getName();
         // The name prefix is only a first filter. The declaring class's hierarchy must also
         // include java.lang.SecurityManager, so a checkValue() declared in an unrelated class is
         // rejected.
         if (name.startsWith("check")) {  // check, checkPackageDefinition, checkExit
            IXTypeBinding ixtb = ixmb.getDeclaringClass();
            if (SCSM.isNullBinding(ixtb)) {
               return false;
            }
            List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            return ixtb.isHierarchyContain(hier, JAVA_LANG_SECURITYMANAGER);
         }
         return false;
      }
      
      /**
       * True only when the body has a throw statement and no return statement at all; a clone()
       * containing both counts as not throwing.
       */
      private boolean throwsException(IXMethodDeclaration xmd) {
         if (hasSubNodes(xmd, IXASTNode.THROW_STATEMENT)) {
            if (!hasSubNodes(xmd, IXASTNode.RETURN_STATEMENT)) {
               return true;
            }
         }
         return false;
      }
   }
   
   /**
    * The checker casts every head node to IXTypeDeclaration, so only type declarations may be
    * listed here.
    */
   private static final int[] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION, };
   
   private static final String JAVA_LANG_SECURITYMANAGER = "java.lang.SecurityManager";
   
   public static final String JAVA_OPTION = "JAVA_OPTION";
   public static final int JAVA_OPTION_DEFAULT =0;
   /**
    * 0 selects the accept-any-check mode; any other value selects the this(...)-argument mode. The
    * value is overwritten from the rule store in build.
    */
   private int _intAvoidOrEnforceObject = JAVA_OPTION_DEFAULT;
   
   public SCSM(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);       
   }

   @Override
   protected void build(Node<IXASTNode,IXCompilationUnit> head_node) {
      head_node.setNodeChecker(new SubclassSecurityChecker());
      head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
      // Read once when the rule is built; the checker reads the field when check runs, after this
      // assignment.
      _intAvoidOrEnforceObject = getIntStoreValue(JAVA_OPTION);
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return HEAD_NODES;  
   }
   
}
