/*
 * Reports threads that are created or constructed without a name. For each type, enum or
 * annotation declaration, checkInstances examines every class instance creation, and
 * checkConstructors examines every constructor of a Thread-typed declaration. A thread counts as
 * named when a String argument reaches its constructor, when a this(...) or super(...) chain
 * passes one, or when setName(String) is called. Errors collect in _errors, which is cleared at
 * the start of each check. When NO_CONSTANT_NAMES is on, names given as literals or concatenations
 * of literals are also reported.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NAME extends AbstractParameterizedRule
implements IJtestLogger
{
  // type, enum and annotation type declarations
  private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION, IXASTNode.ANNOTATION_TYPE_DECLARATION };
  /**
   * Compared with getMethodDefinition(true) of a resolved call, so only a setName taking one
   * java.lang.String on a Thread-typed class matches.
   */
  private static final String SET_NAME="setName(java.lang.String)";
  
  public final static String NO_CONSTANT_NAMES="NO_CONSTANT_NAMES";
  static final int[] XA={IXASTNode.ASSIGNMENT};
  static final int[] XCI={IXASTNode.CONSTRUCTOR_INVOCATION};
  static final int[] XCIC={IXASTNode.CLASS_INSTANCE_CREATION};
  static final int[] XMI={IXASTNode.METHOD_INVOCATION};
  static final int[] XMD={IXASTNode.METHOD_DECLARATION};
  static final int[] XSCI={IXASTNode.SUPER_CONSTRUCTOR_INVOCATION};
  static final int[] XVDF={IXASTNode.VARIABLE_DECLARATION_FRAGMENT};
  
  public static final boolean NO_CONSTANT_NAMES_DEFAULT=false;
  
  public NAME(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  protected void build(final Node head_node) {
    head_node.setNodeChecker(new NameChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }
  
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
  
  private class NameChecker implements IJavaNodeChecker, IJtestLogger
  {
    /**
     * Read once when the checker is built; enables the constant-name reports, messages 4 and 5.
     */
    final boolean _noConstants;
    /**
     * Reused across check calls, so check clears it first and stores a copy on the node.
     */
    final List<JtestError> _errors;
    
    NameChecker()
    {
      _noConstants=getBooleanStoreValue(NO_CONSTANT_NAMES);
      _errors=new ArrayList<JtestError>();
    }

    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXAbstractTypeDeclaration xatd=(IXAbstractTypeDeclaration) javanode;
      _errors.clear();
      checkInstances(xatd);
      checkConstructors(xatd);
      
      if(_errors.size()==0) return FALSE;
      
      node.setAttribute("ERRORS",new ArrayList<JtestError>(_errors));
      return TRUE;
    }
    
    /**
     * Adds message 4 at the created type or message 5 at the method name when the expression is
     * constant; other kinds of src add nothing.
     */
    private void checkConstantString(IXASTNode src, IXExpression xe)
    {
      if(isStringConstant(xe)) {
        final int nodeType=src.getNodeType();
        // class instance creation
        if(nodeType==IXASTNode.CLASS_INSTANCE_CREATION) {
          IXType type=((IXClassInstanceCreation) src).getType();
          _errors.add(new JtestError(getPosition(type),getErrorMessage(4)));
        // method declaration
        } else if(nodeType==IXASTNode.METHOD_DECLARATION) {
          IXASTNode pos=((IXMethodDeclaration) src).getName();
          _errors.add(new JtestError(getPosition(pos),getErrorMessage(5)));
        }
      }
    }
    
    /**
     * Runs only when the declaration's own binding is Thread-typed; message 2 goes to each
     * constructor that constructorHasName cannot show to be named.
     */
    private void checkConstructors(IXAbstractTypeDeclaration xatd)
    {
      IXTypeBinding ixtb=xatd.resolveBinding();
      if(!isThreadType(ixtb)) return;
      
      List<IXMethodDeclaration> xmds=xatd.findNodes(XMD);
      for(IXMethodDeclaration xmd : xmds)
      {
        if(!xmd.isConstructor()) continue;
        // The constructor is its own src, so a constant name found inside it is reported as
        // message 5 at its name.
        if(constructorHasName(xmd,xmd)) continue;
        IXSimpleName xsn = xmd.getName();
        _errors.add(new JtestError(getPosition(xsn), getErrorMessage(2,xsn.getIdentifier())));
      }
    }
  
    private void checkInstances(IXAbstractTypeDeclaration xatd)
    {
      final List<IXClassInstanceCreation> xcics=xatd.findNodes(XCIC);
      for(IXClassInstanceCreation xcic : xcics)
      {
        IXExpression xe=getVarName(xcic);
        // Stays empty when the creation is neither in a declaration fragment nor in an assignment,
        // as in list.add(new Thread(r)).
        String name="";
        if(xe!=null) name=xe.toString();
        
        IXMethodDeclaration xmd=xcic.getEnclosingMethod();
        // A creation outside any method, such as a field initializer, has its setName calls
        // searched across the whole type.
        List xmis=xmd!=null?xmd.findNodes(XMI):xatd.findNodes(XMI);
        // Matching is by receiver text: Thread t = new Thread(r); t.setName("w"); exempts the
        // creation because both read "t".
        Set<String> setNames=getSetNames(xcic,xmis);
        if(isNamedThread(xcic) || setNames.contains(name)) continue;
        
        final IXMethodBinding ixmb=xcic.resolveConstructorBinding();
        // If getMethodDeclaration throws, the exception is logged and the creation goes on to be
        // reported.
        if(!isNullBinding(ixmb)) try
        {
          final IXMethodDeclaration xmd0=ixmb.getMethodDeclaration();
          if(xmd0 != null && constructorHasName(xcic,xmd0))
            continue;
        } catch(ParseException e) {
          error(e);
        } catch(BigFileException bfe) {
          error(bfe);
        }
        
        // Example: Thread t = new Thread(r); with no naming gives message 1 with "t"; new
        // Thread(r).start(); gives message 3 with the type text.
        if(name.length()!=0) {
          if(xe==null) xe=xcic;
          _errors.add(new JtestError(getPosition(xe), getErrorMessage(1,name)));
        } else {
          IXType xt=xcic.getType();
          _errors.add(new JtestError(getPosition(xt), getErrorMessage(3,xt.toString())));
        }
      }
    }
  
    /**
     * Gives true for an unresolved constructor, so it is not reported. Otherwise the declaring
     * class must be Thread-typed, and either the body calls setName or the first super(...) or
     * this(...) call passes a String or leads to a constructor that passes this test.
     */
    private boolean constructorHasName(IXASTNode src, IXMethodDeclaration xmd)
    {
      final IXMethodBinding ixmb=xmd.resolveBinding();
      if(isNullBinding(ixmb)) return true;
      final IXTypeBinding ixtb=ixmb.getDeclaringClass();
      if(isThreadType(ixtb)) {
        final List xmis=xmd.findNodes(XMI);
        for(final Iterator iter=xmis.iterator(); iter.hasNext();) {
          final IXMethodInvocation xmi=(IXMethodInvocation) iter.next();
          if(isSetNameMethod(src,xmi)) return true;
        }

        final List xscis=xmd.findNodes(XSCI);
        if(constructorHasName0(src,xscis)) return true;
        final List xcis=xmd.findNodes(XCI);
        if(constructorHasName0(src,xcis)) return true;
      }

      return false;
    }
    
    /**
     * Only the first node is examined. Example: MyThread() { this(5); } with MyThread(int n) {
     * super("w"); }: this(5) has no String argument, so the check follows to MyThread(int), whose
     * super("w") has one.
     */
    private boolean constructorHasName0(IXASTNode src, List xci_xscis)
    {
      if(xci_xscis.size()>0) {
        IXASTNode xastn=(IXASTNode) xci_xscis.get(0);
        
        List<IXExpression> arguments = null;
        IXMethodBinding ixmb=null;
        final int nodeType=xastn.getNodeType();
        // this(...) call
        if(nodeType==IXASTNode.CONSTRUCTOR_INVOCATION) {
          IXConstructorInvocation xci=(IXConstructorInvocation)xastn;
          arguments=xci.arguments();
          ixmb=xci.resolveConstructorBinding();
        // super(...) call
        } else if(nodeType==IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
          IXSuperConstructorInvocation xsci=(IXSuperConstructorInvocation)xastn;
          arguments=xsci.arguments();
          ixmb=xsci.resolveConstructorBinding();
        }
        
        if(arguments!=null && hasStringParam(src,arguments)) {
          return true;
        }
        
        try {
          if(isNullBinding(ixmb)) {
            return false;
          }
          final IXMethodDeclaration xmd=ixmb.getMethodDeclaration();
          if (xmd!=null && constructorHasName(src,xmd)) {
            return true;
          }
        } catch(ParseException e) {
          error(e);
        } catch(BigFileException bfe) {
          error(bfe);
        }
      }
      
      return false;
    }
    
    /**
     * Collects the receiver text of each setName call whose receiver is a name; calls with no
     * receiver or with another kind of expression are ignored.
     */
    private HashSet<String> getSetNames(IXASTNode src, List<IXMethodInvocation> xmis)
    {
      HashSet<String> setNames=new HashSet<String>();
      
      for(IXMethodInvocation xmi : xmis)
      {
        if(isSetNameMethod(src,xmi)) {
          IXExpression xe=xmi.getExpression();
          if(xe instanceof IXName) setNames.add(xe.toString());
        }
      }
      
      return setNames;
    }
    
    private IXExpression getVarName(IXClassInstanceCreation xcic)
    {
      IXVariableDeclarationFragment xvdf=xcic.getEnclosingNode(XVDF);
      if(xvdf!=null) return xvdf.getName();
      IXAssignment xa=xcic.getEnclosingNode(XA);
      if(xa!=null) return xa.getLeftHandSide();
      return null;
    }
    
    /**
     * Returns at the first argument whose static type is java.lang.String, literal or not;
     * arguments with unresolved types are skipped. With _noConstants that argument is also checked
     * for being constant, yet it still counts as a name.
     */
    private boolean hasStringParam(IXASTNode src, List parameters)
    {
      for(Iterator iter=parameters.iterator(); iter.hasNext();) {
        IXExpression xe=(IXExpression) iter.next();
        final IXTypeBinding ixtb=xe.resolveTypeBinding();
        if(isNullBinding(ixtb)) continue;
        String qn = ixtb.getQualifiedName();
        if(IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qn)) {
          if(_noConstants) {
            checkConstantString(src,xe);
          }
          return true;
        }
      }
      
      return false;
    }
  
    private boolean isNamedThread(IXClassInstanceCreation xcic)
    {
      IXTypeBinding ixtb=xcic.resolveTypeBinding();
      // True means "do not report", so an unresolved type or a non-Thread creation such as new
      // StringBuilder() is skipped by checkInstances.
      if(isNullBinding(ixtb) || !isThreadType(ixtb)) return true;
      
      if(hasStringParam(xcic, xcic.arguments())) return true;
      
      return false;
    }
    
    private boolean isSetNameMethod(IXASTNode src, IXMethodInvocation xmi)
    {
      IXMethodBinding ixmb=xmi.resolveMethodBinding();
      if(isNullBinding(ixmb)) return false;
      
      final IXTypeBinding ixtb=ixmb.getDeclaringClass();
      final String md=ixmb.getMethodDefinition(true);
      if(SET_NAME.equals(md) && isThreadType(ixtb)) {
        if(_noConstants) {
          IXExpression xe=xmi.arguments().get(0);
          checkConstantString(src,xe);
        }
        return true;
      }
      return false;
    }

    /**
     * Example: "worker-" + "1" is constant; "worker-" + id is not, because id is neither a literal
     * nor an infix of literals.
     */
    private boolean isStringConstant(final IXExpression xe) {
      final int nodeType=xe.getNodeType();
      // string literal
      if(nodeType==IXASTNode.STRING_LITERAL) return true;
      // infix expression: constant only if all operands are
      if(nodeType==IXASTNode.INFIX_EXPRESSION) {
        IXInfixExpression xie=(IXInfixExpression)xe;
        final List<IXExpression> operands=xie.getAllOperands();
        for (Iterator<IXExpression> iter=operands.iterator(); iter.hasNext();) {
          final IXExpression xe0=iter.next();
          if(!isStringConstant(xe0))
            return false;
        }
        return true;
      }
      return false;
    }
    
    /**
     * True when java.lang.Thread appears anywhere in the hierarchy RulesUtil returns, so indirect
     * subclasses count; null or unresolved bindings give false.
     */
    private boolean isThreadType(IXTypeBinding ixtb) {
      if (isNullBinding(ixtb)) return false;
      IXTypeBinding[] types=RulesUtil.getTypeHierarchy(ixtb,true,true);
      for(int i=0; i<types.length; i++) {
        String qn = types[i].getQualifiedName();
        if(IJavaCommonTypeNames.JAVA_LANG_THREAD.equals(qn)) return true;
      }
      return false;
    }
  }
}
