/*
 * Flags String method calls that give back the receiver's value unchanged. These are substring
 * with one argument that is the literal 0 or a name whose constant value is 0, and toString called
 * on an expression whose type is String. build copies the two stored switches into _checkSub and
 * _checkTo and installs the checker on every method invocation head node, so the flags must be set
 * before any check runs. On a match the checker stores a method label and the chosen error message
 * as node attributes, and SubstringError later reads ERROR_MSG back to report at the invoked name.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public class STS extends AbstractParameterizedRule implements IJavaCommonTypeNames, IJtestLogger
{
  /**
   * Head node types: the rule visits only method invocations.
   */
  private static final int[] METH_INVS = {IXNodeType.METHOD_INVOCATION};
  /**
   * Both switches stay false until build copies the stored rule parameters into them, so no call
   * can be flagged before build runs.
   */
  boolean _checkSub = false;
  boolean _checkTo = false;

  private final class SubstringChecker implements IJavaNodeChecker, IJtestLogger
  {
    @Override
    @SuppressWarnings( "boxing" )
    public CheckType.CType check(Node node, IXASTNode javanode) 
    {
      // The cast holds because getHeadNodeTypes returns only the method invocation type.
      IXMethodInvocation methInv = (IXMethodInvocation) javanode;
      String name = methInv.getName().getIdentifier();
            
      if(_checkSub && SUBSTRING.equals(name)) {
        List<IXExpression> args = methInv.arguments();
              
//        only the single-argument overload is checked
        if (args.size() != 1)
          return ICheckerType.FALSE;
            
//      make sure the invoked method belongs to String
        try {          
          IXExpression arg = args.get(0);        
          // Resolving the binding, looking up the declaring class and parsing the argument below
          // can all throw; any exception is logged and the call is left unflagged.
          IXMethodBinding methBind = methInv.resolveMethodBinding();
          
          // Requiring java.lang.String as the declaring class keeps same-named methods on other
          // types, such as a user class with its own substring(int), out of the report.
          if(!IJavaCommonTypeNames.JAVA_LANG_STRING.equals((methBind.getDeclaringClass()).getQualifiedName2()))
            return ICheckerType.FALSE;
          
          if(arg.getNodeType() == IXNodeType.NUMBER_LITERAL) {
            String numLit = ((IXNumberLiteral)arg).getToken();

          // case: string.substring(0);
            int intVal = Integer.parseInt(numLit);
            // Integer.parseInt accepts only plain decimal tokens, so a token such as 0L or 0x0
            // throws and ends in the catch, while 00 parses to 0 and is flagged.
            if(intVal == 0) {
              node.setAttribute(METH_NAME, "substring()");
              // Message 2 is the substring text; the toString branch uses message 1.
              node.setAttribute(ERROR_MSG, getErrorMessage(2));
              return ICheckerType.TRUE;
            }
          } else if(arg.getNodeType() == IXNodeType.SIMPLE_NAME) {
          //case: string.substring(x) where x == 0
            IXSimpleName simpleName = (IXSimpleName) arg;
            // For a name, the variable's compile-time constant is used, so final int START = 0
            // followed by s.substring(START) is flagged; a binding that is not a variable, or a
            // constant that is not an Integer, makes a cast throw and is handled by the catch.
            IXVariableBinding varBind = (IXVariableBinding) simpleName.resolveBinding();
            Integer constValue = (Integer)varBind.getConstantValue();
            if(constValue.intValue() == 0){
              node.setAttribute(METH_NAME, "substring()");
              node.setAttribute(ERROR_MSG, getErrorMessage(2));
              return ICheckerType.TRUE;
            }
          }
        } catch (Exception e) {
          // Logged at warning level here, while the toString branch logs at debug level.
          warn(e);
          return ICheckerType.FALSE;
        }
      } else if(_checkTo && TO_STRING.equals(name)) {
        List<IXExpression> args = methInv.arguments();
              
//        only the no-argument form is checked
        if(args.size() != 0)
          return ICheckerType.FALSE;

        try {          
          IXMethodBinding methBind = methInv.resolveMethodBinding();
          // Same declaring-class test as in the substring branch, but read through
          // getQualifiedName rather than getQualifiedName2.
          if(!IJavaCommonTypeNames.JAVA_LANG_STRING.equals(methBind.getDeclaringClass().getQualifiedName()))
            return ICheckerType.FALSE;
          // Both the declaring class and the receiver's static type must be java.lang.String
          // before the call is flagged, e.g. name.toString() where name is a String.
          IXExpression callingObj = methInv.getExpression();
          if(IJavaCommonTypeNames.JAVA_LANG_STRING.equals(callingObj.resolveTypeBinding().getQualifiedName())){
            node.setAttribute(METH_NAME, "toString()");
            node.setAttribute(ERROR_MSG, getErrorMessage(1));
            return ICheckerType.TRUE;
          }          
        } catch(Exception e){
          debug(e);
          return ICheckerType.FALSE;
        }
      }
      // Reached for any other method name, or when the switch for the matching name is off.
      return ICheckerType.FALSE;
    }
  }

  private static final String SUBSTRING = "substring";
  private static final String TO_STRING = "toString";
  /**
   * Keys of the stored rule parameters that build reads to turn each check on.
   */
  public static final String SUBSTRING_PAR = "SUBSTRING";
  public static final String TO_STRING_PAR = "TO_STRING";
  /**
   * Attribute keys written by the checker onto the head node; SubstringError reads ERROR_MSG back
   * for the same node.
   */
  private static final String ERROR_MSG = "ERROR_MSG";
  private static final String METH_NAME = "METH_NAME";
  
  /**
   * Default values for the two switches; build reads the stored values, not these constants
   * directly.
   */
  public static final boolean TO_STRING_PAR_DEFAULT = true;
  public static final boolean SUBSTRING_PAR_DEFAULT = false;
  
  public STS(JtestRuleTemplate ruleTemplate) 
  {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) 
  {
    // The checker and error display are set per head node, while the flags read afterwards are
    // rule fields that the checker reads later, when check runs.
    head_node.setNodeChecker(new SubstringChecker());
    head_node.setErrorDisplay(new SubstringError());
    _checkSub = getBooleanStoreValue(SUBSTRING_PAR);
    _checkTo = getBooleanStoreValue(TO_STRING_PAR);
  }
  
  @Override
  protected int[] getHeadNodeTypes() 
  {
    return METH_INVS;
  }
  
  private final class SubstringError implements IJavaErrorDisplay 
  {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception 
    {
      // Only the first matched node is used, and the error is placed at the method name rather
      // than at the whole call.
      IXMethodInvocation methInv = (IXMethodInvocation)javanodes.get(0);
      String errorMsg = (String)node.getAttribute(ERROR_MSG);
      JtestError error = new JtestError(STS.this.getPosition(methInv.getName()), errorMsg);
      return toJtestErrorArray(error);
    }
  }
}
