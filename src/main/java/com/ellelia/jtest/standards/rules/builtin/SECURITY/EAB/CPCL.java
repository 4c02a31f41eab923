/*
 * Flags clone() methods of Cloneable classes that return a copy without giving it its own copies
 * of the class's mutable instance fields. The type declaration is the head node. TypeChecker
 * passes only types with java.lang.Cloneable among their supertypes, and the chained method node
 * keeps clone methods with no parameters. CloneMethodError then finds the local variable that
 * receives super.clone() or a new instance of the class and follows it to a return statement. It
 * passes that variable to addError, which compares field assignments made on it against the
 * class's mutable fields.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CPCL extends LicensedJavaRule {

   private static final class TypeChecker implements IJavaNodeChecker{
      @Override
      public CheckType.CType check(Node node, IXASTNode javanode) {
         IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
         IXTypeBinding tb = tdecl.resolveBinding();
         // An unresolved type binding counts as not Cloneable, so the type is skipped.
         if (!isNullBinding(tb) && tb.isSuperTypeContained("java.lang.Cloneable")) {
            return ICheckerType.TRUE;
         }
         return ICheckerType.FALSE;
      }
   }

   private final class CloneMethodChecker implements IJavaNodeChecker{
      @Override
      public CheckType.CType check(Node node, IXASTNode javanode) {
         IXMethodDeclaration mdecl = (IXMethodDeclaration)javanode;
         IXMethodBinding mb = mdecl.resolveBinding();
         // Matching uses the resolved name and zero parameters, so clone(int) overloads and
         // methods that fail to resolve are left as DONT_CARE instead of reaching the error
         // display.
         if (!isNullBinding(mb) && "clone".equals(mb.getName()) &&
            mb.getParameterTypes().length == 0) {
            return TRUE;
         }
         return DONT_CARE;
      }
   }

   public CPCL(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   protected int[] getHeadNodeTypes() {
      return new int[]{IXASTNode.TYPE_DECLARATION};
   }

   /**
    * Chains a method-declaration node after the type node, so only methods inside types accepted
    * by TypeChecker reach CloneMethodChecker and then CloneMethodError.
    */
   protected void build(Node head_node) {
      Node method = new Node(IXASTNode.METHOD_DECLARATION, this, head_node.getFilePath());
      head_node.setNodeChecker(new TypeChecker());
      head_node.next(method);
      method.setNodeChecker(new CloneMethodChecker());
      method.setErrorDisplay(new CloneMethodError());
   }

   final private class CloneMethodError implements IJavaErrorDisplay{

      /**
       * The method is taken from node.getCurrentJavaNode() and javanodes is not read. When the
       * method binding does not resolve, or the class has no mutable instance fields, the result
       * is built from an empty list.
       */
      public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception{

         List<JtestError> errors = new ArrayList<JtestError>();

         IXMethodDeclaration mdecl = (IXMethodDeclaration)node.getCurrentJavaNode();
         IXMethodBinding mb = mdecl.resolveBinding();
         if(!isNullBinding(mb)){
            IXTypeBinding tb = mb.getDeclaringClass();
            // Only fields declared directly in the class are considered, and static fields and
            // fields whose type passes the project's immutability check are dropped. For example,
            // fields List a, List b and static Map m leave {a, b} when List is not judged
            // immutable.
            IXVariableBinding fields[] = tb.getDeclaredFields();
            Set<IXVariableBinding> mutableFieldSet = new HashSet<IXVariableBinding>();
            for(int i=0;i<fields.length;++i){
               if(!XModifierUtil.isStatic(fields[i].getModifiers())&&
                  !fields[i].getType().isImmutable(mdecl.getJavaProject())){
                  mutableFieldSet.add(fields[i]);
               }
            }
            if(mutableFieldSet.size()>0){
               // Maps each local variable that receives a copy to its name at that point; this
               // name is where unassigned fields are reported later.
               Map<IXVariableBinding,IXSimpleName> cloneVariables = new HashMap<IXVariableBinding,IXSimpleName>();
               // Both copy sources are gathered in one pass: super method calls and class instance
               // creations anywhere in the method body.
               List<IXVariableBinding> superClones =
                  (List) mdecl.findNodes(new int[]{IXASTNode.SUPER_METHOD_INVOCATION,
                                            IXASTNode.CLASS_INSTANCE_CREATION});
               Iterator<IXVariableBinding> iter=superClones.iterator();
               while(iter.hasNext()){
                  IXASTNode n = (IXASTNode)iter.next();
                  boolean found = false;
                  // Any super call named clone with no parameters counts, whichever superclass
                  // declares it.
                  if(n.getNodeType()==IXASTNode.SUPER_METHOD_INVOCATION){ // clone
                     IXSuperMethodInvocation smInv = (IXSuperMethodInvocation)n;
                     IXMethodBinding smb = smInv.resolveMethodBinding();
                     if (!isNullBinding(smb) && "clone".equals(smb.getName()) &&
                        smb.getParameterTypes().length == 0) {
                        found = true;
                     }
                  }
                  else{ // new T(obj)
                     IXClassInstanceCreation cic = (IXClassInstanceCreation)n;
                     IXMethodBinding cmb = cic.resolveConstructorBinding();
                     if(!isNullBinding(cmb)){
                       IXTypeBinding ctb = cmb.getDeclaringClass();
                       // A constructor counts only when it is declared by the class that holds
                       // clone, so new C(this) qualifies but new ArrayList(list) does not.
                       if(tb.equals(ctb)){
                        found = true;
                       }
                     }
                  }
                  if(found){
                     // Climb to the nearest assignment, statement or declaration fragment to
                     // find what receives the copy.
                     IXASTNode parent = n.getParent();
                     // Stopping at the first statement means a copy used directly, as in return
                     // (C) super.clone();, has no receiving variable and is never recorded.
                     while (parent != null && !(parent instanceof IXStatement) &&
                        !(parent instanceof IXAssignment) &&
                        !(parent instanceof IXVariableDeclarationFragment)) {
                        parent = parent.getParent();
                     }
                     if (parent != null) {
                        IXSimpleName sn = null;
                        // Only a plain variable on the left counts; this.copy = super.clone() has
                        // a field access on the left and records nothing.
                        if(parent.getNodeType()==IXASTNode.ASSIGNMENT){
                           IXAssignment assignment = (IXAssignment) parent;
                           IXExpression leftExp = assignment.getLeftHandSide();
                           if(leftExp!=null && leftExp.getNodeType()== IXASTNode.SIMPLE_NAME){
                              sn = (IXSimpleName)leftExp;
                           }
                        }
                        else if(parent.getNodeType()==IXASTNode.VARIABLE_DECLARATION_FRAGMENT){
                           IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)parent;
                           sn = frag.getName();
                        }
                        if(sn!=null){
                           IXBinding b = sn.resolveBinding();
                           if(!isNullBinding(b) && b.getKind()==IXBinding.VARIABLE){
                              IXVariableBinding vb = (IXVariableBinding)b;
                              IXTypeBinding vtb = vb.getType();
                              // The receiving variable must have exactly the declaring class's
                              // type, so Object o = super.clone() is not tracked.
                              if(tb.equals(vtb)){
                                 cloneVariables.put(vb,sn);
                              }
                           }
                        }
                     }
                  }
               }

               // only clone variables that are returned from the method are checked
               List<IXVariableBinding> assignments = (List) mdecl.findNodes(new int[]{IXASTNode.ASSIGNMENT});
               // Assignments are collected once here and reused by addError for every returned
               // copy.
               List<IXVariableBinding> returnStmts = (List) mdecl.findNodes(new int[]{IXASTNode.RETURN_STATEMENT});
               iter=returnStmts.iterator();               
               while(iter.hasNext()){
               	IXReturnStatement returnStmt = (IXReturnStatement)iter.next();
                  IXExpression exp = returnStmt.getExpression();
                  if(exp!=null){
                  	// Parentheses are stripped so return (c); is matched the same way as return
                  	// c;.
                  	exp = exp.getRidOfParenthesizedExpression();
                  	if(exp.getNodeType()==IXASTNode.SIMPLE_NAME){
                  		IXSimpleName sn = (IXSimpleName)exp;
                  		IXBinding b = sn.resolveBinding();
                  		if(!isNullBinding(b)){
                  			// The lookup relies on the returned name's binding equalling the
                  			// variable binding stored as the key. Each return of a recorded
                  			// variable calls addError once, so a copy returned from two return
                  			// statements has its errors added twice.
                  			IXSimpleName vn = cloneVariables.get(b);
                  			if(vn!=null){
                  				addError(errors,mutableFieldSet,assignments,vn);                        
                  			}
                  		}
                  	}
                  }
               }
            }
         }
         return toJtestErrorArray(errors);
      }

      /**
       * A private copy of the mutable set is used so that each returned variable is checked
       * against all mutable fields.
       */
      private void addError(List<JtestError> errors, Set<IXVariableBinding> mutableFieldSet, List<IXVariableBinding> assignments, IXSimpleName name){
         //      now it is assumed that there is at least one mutable field;
         Set<IXVariableBinding> mfset = new HashSet<IXVariableBinding>();
         mfset.addAll(mutableFieldSet);
         Iterator<IXVariableBinding> iter=assignments.iterator();
         while(iter.hasNext()){
            IXAssignment assignment = (IXAssignment)iter.next();
            IXExpression leftExp = assignment.getLeftHandSide();
            if(leftExp!=null){
            	leftExp = leftExp.getRidOfParenthesizedExpression();
               // Only assignments of the form v.f = ... are examined, where v resolves to the same
               // binding as name; other left-hand sides are ignored.
               if(leftExp.getNodeType()==IXASTNode.QUALIFIED_NAME){
                  IXQualifiedName qn = (IXQualifiedName)leftExp;                  
                  IXName qualifier = qn.getQualifier();
                  if(qualifier!=null && qualifier.isSimpleName()){
                     IXBinding nb = qualifier.resolveBinding();
                     if(!isNullBinding(nb) && nb.equals(name.resolveBinding())){
                       IXExpression rightExp = assignment.getRightHandSide();
                       if(rightExp!=null){
                       	rightExp = rightExp.getRidOfParenthesizedExpression();
                          IXSimpleName sn = null;
                          // The right side must be this.f or a bare f. Any other expression, such
                          // as a method call, leaves sn null and the field stays in the set.
                          if(rightExp.getNodeType() == IXASTNode.FIELD_ACCESS){
                             IXFieldAccess fc = (IXFieldAccess)rightExp;
                             sn = fc.getName();
                          }
                          else if(rightExp.getNodeType() == IXASTNode.SIMPLE_NAME){
                             sn = (IXSimpleName)rightExp;
                          }
                          if(sn!=null && !isNullBinding(sn.resolveBinding())){
                            // Trace: with mutable {a, b}, the assignment c.a = a removes a and
                            // reports it at the a in c.a, because the copy then refers to the same
                            // object. A field assigned twice is reported only once, since remove
                            // succeeds only the first time.
                            if(mfset.remove(sn.resolveBinding())){
                               errors.add(new JtestError(getPosition(qn.getName()), getErrorMessage(1, qn.getName().getIdentifier())));
                            }
                          }
                       }
                     }
                  }
               }
            }
         }
         // Continuing the trace, b was never assigned on c, so it is reported at the declaring
         // name of c with b in the message. The order of these reports follows HashSet iteration
         // and is unspecified.
         if(mfset.size()>0){
            // there are mutable fields that have not been copied
            iter = mfset.iterator();
            while(iter.hasNext()){
               IXVariableBinding vb = iter.next();
               errors.add(new JtestError(getPosition(name), getErrorMessage(1, vb.getName())));
            }
         }
      }
   }
}
