package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * USC: Avoid instantiating unmodified StringBuffers.
 */
public class USC extends JavaRule {

  private final class StringChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      List/* <JtestError> */errors = new ArrayList();
      IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
      IXBlock body = mdecl.getBody();

      if (body == null) { // Abstract or native methods have no body
        return ICheckerType.FALSE;
      }

      // Set of buffer object/variables that this method creates that are
      // candidates for warnings
      Map/* <IXVariableBinding, IXVariableDeclarationFragment> */buffers = new HashMap();
      /** Get all of the possible initializations at declaration of StringBuffers */
      List/* <IXVariableDeclarationFragment> */varDecls = mdecl.findNodes(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT }); // variable declaration fragments
      Iterator iter = varDecls.iterator();
      while (iter.hasNext()) {
        boolean found;
        IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) iter.next();
        IXExpression init = frag.getInitializer();
        IXVariableBinding vbind = frag.resolveBinding();
        if (!isNullBinding(vbind) && !vbind.isField()) { // Skip fields, e.g. of
                                                         // classes declared
                                                         // within the method
          IXTypeBinding origType = vbind.getType();
          IXTypeBinding type = origType;
          if (type.isArray()) {
            // An array of StringBuffer is tracked as one candidate; modifying, passing or aliasing
            // any element removes the whole array.
            type = type.getElementType();
          }
          String name = type.getQualifiedName();
          if (STRING_BUFFER.equals(name)) {
            // Check for initializations by assignments
            found = true;
            // Without an initializer the variable is tracked only if some assignment in the body
            // creates a new StringBuffer for it, e.g. StringBuffer sb; sb = new StringBuffer();
            if (init == null) {
              found = false;
              List/* <IXAssignment> */assigns = body.findNodes(new int[] { IXASTNode.ASSIGNMENT }); // assignments
              Iterator iterAssign = assigns.iterator();
              while (iterAssign.hasNext()) {
                IXAssignment assign = (IXAssignment) iterAssign.next();
                IXExpression lhs = RulesUtil.findExpression(assign.getLeftHandSide());
                if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) { // simple name
                  // See if same variable as declaration initialization
                  IXSimpleName sn = (IXSimpleName) lhs;
                  IXBinding bind = sn.resolveBinding();
                  if (!isNullBinding(bind) && bind.equals(vbind)) {
                    // See if initialization is a constructor creation
                    if (isInitStringBuff(origType, assign.getRightHandSide())) {
                      found = true;
                      // One creating assignment is enough to make the variable a candidate.
                      break;
                    }
                  }
                }
              }
            }
            else if (!isInitStringBuff(origType, init)) {
              // Initialized from anything else, such as a parameter or a method result, the buffer
              // was not created here and is not tracked.
              found = false;
            }
            if (found) {
              // Found initialization for a string buffer added to candidates for
              // more analysis below
              buffers.put(vbind, frag);
            }
          }
        }
      }

      // Get all of the possible method invocations, class instance creations
      // and super method invocations that are found.
      List/* <IASTNode> */ methInvs = body.findNodes(new int[] { IXASTNode.METHOD_INVOCATION,
              IXASTNode.CLASS_INSTANCE_CREATION, IXASTNode.SUPER_METHOD_INVOCATION });

      Iterator iterMeth = methInvs.iterator();
      while (iterMeth.hasNext()) {
        IXMethodBinding mbind = null;
        IXASTNode currNode = (IXASTNode) iterMeth.next();
        boolean shouldRemove;
        IXExpression expr = null;
        List/* <IXExpression> */args = null;
        if (currNode.getNodeType() == IXASTNode.METHOD_INVOCATION) { // method invocation
          IXMethodInvocation methInv = (IXMethodInvocation) currNode;
          mbind = methInv.resolveMethodBinding();
          expr = methInv.getExpression();
          args = methInv.arguments();
        }
        else if (currNode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) { // class instance creation
          IXClassInstanceCreation cic = (IXClassInstanceCreation) currNode;
          mbind = cic.resolveConstructorBinding();
          expr = cic.getExpression();
          args = cic.arguments();
        }
        else if (currNode.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION) { // super method invocation
          IXSuperMethodInvocation smi = (IXSuperMethodInvocation) currNode;
          mbind = smi.resolveMethodBinding();
          args = smi.arguments();
        }
        // A buffer is removed only when the call is both on StringBuffer and a name in
        // MODIFY_METHS; StringBuilder calls never remove one.
        shouldRemove = true;
        if (!isNullBinding(mbind)) {
          if (!STRING_BUFFER.equals(mbind.getDeclaringClass().getQualifiedName())) {
            // Not calling a string buffer's method
            shouldRemove = false;
          }
          String name = mbind.getName();
          if (!MODIFY_METHS.contains(name)) {
            // Methods that aren't on the list don't modify the StringBuffer.
            shouldRemove = false;
          }

          expr = RulesUtil.findExpression(expr);

          if (expr != null) {
            // For arr[i].append(x) the array variable is the key, matching how array candidates
            // were stored.
            if (expr.getNodeType() == IXASTNode.ARRAY_ACCESS) { // array access
              // Check for situations of expression on an array element
              // Change expr to array expression to bind back to arrays
              expr = RulesUtil.findExpression(((IXArrayAccess) expr).getArray());
            }

            if (shouldRemove && (expr.getNodeType() == IXASTNode.SIMPLE_NAME)) { // simple name
              // Calling a modifying method on a reference that is being tracked
              // so remove from eligible list.
              IXSimpleName sn = (IXSimpleName) expr;
              IXBinding bind = sn.resolveBinding();
              // A buffer that is modified no longer fits the warning, so it stops being a
              // candidate.
              buffers.remove(bind);
            }
          }
        }

        // check argument to method to see if it contains a buffer variable
        if (args != null) {
          // Any tracked name inside an argument is dropped, even for a non-modifying call, because
          // its use in the callee is not followed.
          Iterator iterArgs = args.iterator();
          while (iterArgs.hasNext()) {
            IXExpression arg = (IXExpression) iterArgs.next();
            List/* <IXSimpleName> */simpNames = arg.findNodes(new int[] { IXASTNode.SIMPLE_NAME }); // simple names
            Iterator iterNames = simpNames.iterator();
            while (iterNames.hasNext()) {
              IXSimpleName sn = (IXSimpleName) iterNames.next();
              IXBinding bind = sn.resolveBinding();
              if (!isNullBinding(bind)) {
                buffers.remove(bind);
              }
            }
          }
        }
      }
      // Get all of the possible assignments and variable declaration fragments
      // that are found.
      List/* <IXASTNode> */ assigns = body.findNodes(new int[] { IXASTNode.ASSIGNMENT, IXASTNode.VARIABLE_DECLARATION_FRAGMENT });

      // Using a tracked buffer as the value of an assignment or initializer makes an alias that is
      // not followed, so the buffer is dropped.
      Iterator iterAssigns = assigns.iterator();
      while (iterAssigns.hasNext()) {
        IXASTNode currNode = (IXASTNode) iterAssigns.next();
        IXExpression expr = null;
        if (currNode.getNodeType() == IXASTNode.ASSIGNMENT) { // assignment
          IXAssignment assign = (IXAssignment) currNode;
          expr = RulesUtil.findExpression(assign.getRightHandSide());
        }
        else {
          IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) currNode;
          if (frag.getInitializer() != null) {
            expr = RulesUtil.findExpression(frag.getInitializer());
          }
        }

        if (expr != null) {
          // Reading arr[i] as a value drops the whole array, in line with how arrays are keyed.
          if (expr.getNodeType() == IXASTNode.ARRAY_ACCESS) { // array access
            // Check for situations of expression on an array element
            // Change expr to array expression to bind back to arrays
            expr = ((IXArrayAccess) expr).getArray();
          }
          if (expr.getNodeType() == IXASTNode.SIMPLE_NAME) { // simple name
            // A tracked reference is assigned to another variable so remove
            // from eligible list.
            IXSimpleName sn = (IXSimpleName) expr;
            IXBinding bind = sn.resolveBinding();
            buffers.remove(bind);
          }
        }
      }

      // Create errors for the candidates for warnings that remain
      JtestError err;
      IXVariableDeclarationFragment frag;
      Map.Entry entry;
      // What remains was created here and never modified, passed or aliased; each gets one error
      // at its declared name.
      iter = buffers.entrySet().iterator();
      while (iter.hasNext()) {
        entry = (Map.Entry) iter.next();
        frag = (IXVariableDeclarationFragment) entry.getValue();
        err = new JtestError(getPosition(frag.getName()),
                             getErrorMessage(1, frag.getName().getIdentifier()));
        errors.add(err);
      }

      if (errors.size() != 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    // Check to see if an expression is a valid statement for initialization of a
    // stringbuffer
    private boolean isInitStringBuff(IXTypeBinding origType, IXExpression init) {
      init = RulesUtil.findExpression(init);
      if (init == null) {
        return false;
      }

      // A non-array variable needs new StringBuffer(...); an array variable needs an array
      // creation whose element type is StringBuffer.
      if (!origType.isArray()) {
        if (init.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) { // class instance creation
          IXTypeBinding tbind;
          IXClassInstanceCreation cic = (IXClassInstanceCreation) init;
          tbind = cic.getType().resolveBinding();
          if (!isNullBinding(tbind) && STRING_BUFFER.equals(tbind.getQualifiedName())) {
            // Does initialize string buffer
            return true;
          }
        }
      }
      else if (init.getNodeType() == IXASTNode.ARRAY_CREATION) { // array creation
        IXTypeBinding tbind;
        IXArrayCreation ac = (IXArrayCreation) init;
        tbind = ac.getType().getElementType().resolveBinding();
        if (!isNullBinding(tbind) && STRING_BUFFER.equals(tbind.getQualifiedName())) {
          // Does initialize string buffer
          return true;
        }
      }
      return false;
    }
  }

  private static final String STRING_BUFFER = IJavaCommonTypeNames.JAVA_LANG_STRINGBUFFER;
  private static final Set/* <String> */ MODIFY_METHS = new HashSet(); // Set of
                                                                      // methods
                                                                      // of
                                                                      // StringBuffer
                                                                      // that
                                                                      // modify
                                                                      // the
                                                                      // StringBuffer
  static {
    // Only these names count as modifications; calls such as toString() or length() leave a buffer
    // eligible for the warning.
    MODIFY_METHS.add("append");
    MODIFY_METHS.add("delete");
    MODIFY_METHS.add("deleteCharAt");
    MODIFY_METHS.add("insert");
    MODIFY_METHS.add("replace");
    MODIFY_METHS.add("setCharAt");
    MODIFY_METHS.add("setLength");
    MODIFY_METHS.add("reverse");
    MODIFY_METHS.add("ensureCapacity");

  }

  // method declarations
  private static final int[] METH_DECLS = { IXASTNode.METHOD_DECLARATION };

  /**
   * Constructor.
   * @param ruleTemplate RuleTemplate
   */
  public USC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return METH_DECLS;
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new StringChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay()); // Links errors to
                                                              // normal places.
  }
}
