package com.ellelia.jtest.standards.rules.builtin.HIBERNATE;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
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

import java.util.List;

/**
 Hibernate will supply the value of the property mapped as the
 <code>id</code> that is specified in the XML mapping file. This method
 should not be assigning it. Therefore the <code>setId</code> method should
 not be implemented at all, and this rule will check that there is no
 non-private <code>setId</code> method.


 */
public class PIDS extends JavaRule implements IJtestLogger
{

  /**
   * For a mapped class, looks for a non-private declared method named "set" plus the mapped id
   * name, ignoring case. For example, the id "userId" matches setUserId and setUserID.
   */
  private final class IDGetChecker implements IJavaNodeChecker, IJtestLogger {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
      Object[] mapArray = HibernateUtil.isMapped(tdecl, getContext());
      boolean isMapped = ( (Boolean) mapArray[0]).booleanValue();
      if (!isMapped) {
        return ICheckerType.FALSE;
      }

      String idName = (String)mapArray[1];
      if (idName == null) {
        warn("Got null idName"); //NOI18N
        return ICheckerType.FALSE;
      }
      IXTypeBinding typeBind = tdecl.resolveBinding();
      //look for a set method that starts with set something where 'something'
      //is the name of java field that corresponds the id in the hibernate
      //mapping file.
      IXMethodBinding[] meths = typeBind.getDeclaredMethods();
      // Only the name is compared. Parameter count and types are not checked.
      String methName = "set" + idName;
      for (int i = 0; i < meths.length; i++) {
        IXMethodBinding meth = meths[i];
        if (methName.equalsIgnoreCase(meth.getName())) {
          //is there perhaps a different set method that is private?
          if (!XModifierUtil.isPrivate(meth.getModifiers())) {
            try {
              // IDGetError reads ERR_NODE, so it must be set before TRUE is returned.
              node.setAttribute("ERR_NODE", meth.getMethodDeclaration().
                                getName());
            }
            catch (ParseException ex) {
              // If the method's declaration cannot be parsed, nothing is reported because there is
              // no position to report at.
              warn(ex);
              //fail
              return ICheckerType.FALSE;
            }
            catch (BigFileException ex) {
              warn(ex);
              //fail
              return ICheckerType.FALSE;
            }

            //is set method trying to set an ID!?!?!
            return ICheckerType.TRUE;
          }
        }
      }
      
      return ICheckerType.FALSE;
    }
  }
  
  /**
   * The Types of nodes this checker is interested in (type declarations).
   */
  private static final int[] NODE_TYPES={
    IXASTNode.TYPE_DECLARATION
  };

  public PIDS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new IDGetChecker());
    head_node.setErrorDisplay(new IDGetError());
  }
  /**
   * Builds the single error from the name node that the checker stored under ERR_NODE.
   */
  private final class IDGetError implements IJavaErrorDisplay {

    public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                              Node<IXASTNode, IXCompilationUnit> node) {
      IXSimpleName methName=(IXSimpleName)node.getAttribute("ERR_NODE");
      JtestError err = new JtestError(getPosition(methName),
                                      getErrorMessage(1,
                                                      methName.getIdentifier()));
      return toJtestErrorArray(err);
    }

  }
}
