package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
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
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.text.MessageFormat;
import java.util.List;

/**
  * <p>
  * Static members must be accessed through the class that declares them.
  * Qualified names and method accesses that reach a static member through
  * a different type are flagged.
  */
public final class IASM extends JavaRule
{
  public IASM(JtestRuleTemplate template) {
    super(template);
  }
  
  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new AccessChecker());
    head_node.setErrorDisplay(new AccessError());
  }
  
  @Override
  protected int[ ] getHeadNodeTypes() {
    return HEAD_NODES;
  }
  
  private static final class AccessChecker implements IJavaNodeChecker
  {
    /**
     * Flags a static member reached through a type other than the one declaring it. For example,
     * Sub.CONST with CONST declared in Base is reported with "Base", while Base.CONST passes.
     */
    public CheckType.CType check(Node node, IXASTNode ixastNode) {

      /* Don't give errors for static members inside of a class init block. 
       */
      if (ixastNode.getEnclosingNode(new int[] {IXASTNode.IMPORT_DECLARATION}) != null) {
        return ICheckerType.FALSE;
      }
      IXExpression expr = null;
      IXBinding bind = null;
      IXTypeBinding declClass = null;
      IXTypeBinding accessType = null;

      /* There are two untyped stable nodes we care about, qualified names
       * and statically accessed methods.  Lets get the expression and binding 
       * for these nodes.
       */
      if (ixastNode.getNodeType() == IXASTNode.QUALIFIED_NAME) {
        IXQualifiedName qn = (IXQualifiedName) ixastNode;
        expr = qn.getQualifier();
        bind = qn.resolveBinding();
      } else if (ixastNode.getNodeType() == -122) {
        IXMethodAccess mAcc = (IXMethodAccess) ixastNode;
        expr = mAcc.getExpression();
        bind = mAcc.resolveMethodBinding();
        
      /* The node isn't what we're looking for so return.
       */
      } else {
        
        /* Not sure how we get here but we do.  So really just warn debug on this.
         */
        _LOGGER.warnTrace(MessageFormat.format("Got invalid node type:{0}", ixastNode.getNodeType()));
        return ICheckerType.FALSE;
      }

      /* If the binding is null, return.
       */
      if (isNullBinding(bind)) {
        return ICheckerType.FALSE;
      }

      /* Check the member access to see if it is static.  If it is not static,
       * the qualified name must be ok.
       */
      if (XModifierUtil.isStatic(bind.getModifiers())) {
        // Any other kind is logged and skipped.
        if (bind.getKind() == IXBinding.VARIABLE) {
          declClass = ((IXVariableBinding)bind).getDeclaringClass();
        } else if (bind.getKind() == IXBinding.METHOD) {
          declClass = ((IXMethodBinding)bind).getDeclaringClass();
        } else if (bind.getKind() == IXBinding.TYPE) {
          declClass = ((IXTypeBinding)bind).getDeclaringClass();
        } else {
          /* Not sure how we get here but we do.  So really just warn debug on this.
           */
          _LOGGER.warnTrace(MessageFormat.format("Got invalid bind type:{0}", bind.getKind()));
          return ICheckerType.FALSE;
        }

        /* Check if the expression is an invalid access, and if so set the
         * relavent data in the node so we can create the error object later.
         */
        IXBinding nameBind = expr.resolveTypeBinding();
        if (!isNullBinding(nameBind)) {
          // A binding that is not a type leaves accessType null, which ends the check below with
          // no error.
          if (nameBind.getKind() == IXBinding.TYPE) {
            accessType = (IXTypeBinding) nameBind;
          }
        } else {
          return ICheckerType.FALSE;
        }
        if (!isNullBinding(declClass) && !isNullBinding(accessType)) {
          // Either test is enough. The name comparison covers bindings that compare unequal yet
          // name the same type.
          if (declClass.getQualifiedName2().equals(accessType.getQualifiedName2())
              || declClass.isEqualTo(accessType)) {
            return ICheckerType.FALSE;
          }

          // These attributes carry the message data to AccessError, which reads them later from
          // the same node.
          node.setAttribute(ACCESSED_NAME, bind.getName());
          node.setAttribute(TYPE_NAME, declClass.getName());
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }
    
    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(IASM.class);
  }
  
    private final class AccessError implements IJavaErrorDisplay
    {
      public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
        String accessedName = (String) node.getAttribute(ACCESSED_NAME);
        String typeName = (String)node.getAttribute(TYPE_NAME);
        // The error is placed at the first node only, with the member name and the declaring
        // type's simple name.
        JtestError err = new JtestError(getPosition(javanodes.get(0)), getErrorMessage(1, accessedName, typeName));
        return toJtestErrorArray(err);
      }
    }
  
  private static final int[] HEAD_NODES = {
      IXASTNode.QUALIFIED_NAME,
      -122
    };
  private static final String ACCESSED_NAME = "ACCESSED_NAME";
  private static final String TYPE_NAME = "TYPE_NAME";
}
