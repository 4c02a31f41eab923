/*
 * Reports calls to java.security.Security.addProvider whose single argument has a resolved static
 * type that is neither java.security.Provider itself nor a class whose qualified name matches an
 * approved-provider pattern. build installs the checker and error display and loads the approved
 * list from the rule store. The checker stores the argument's simple type name and the argument
 * node as attributes, and the error display turns them into one error.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class BP extends LicensedJavaParameterizedRule
{
  public static final String APPROVED_PROVIDERS = "APPROVED_PROVIDERS";     // rule store parameter key

  List<String> _approvedProviders = null; /* list of the approved providers */

  public static final String SP = ";";  /* list separator */
  public static final String DEFAULT = "^sun\\.security\\.pkcs11\\.SunPKCS11$;" +
                                       "^com\\.sun\\.net\\.ssl\\.internal\\.ssl\\.Provider$;" +
                                       "^com\\.sun\\.security\\.sasl\\.Provider$;" +
                                       "^com\\.sun\\.rsajca\\.Provider$;" +
                                       "^sun\\.security\\.provider\\.Sun$;" +
                                       "^com\\.sun\\.crypto\\.provider\\.SunJCE$;" +
                                       "^sun\\.security\\.jgss\\.SunProvider$;" +
                                       "^sun\\.security\\.rsa\\.SunRsaSign$";
  private static final String ERR_NAME = "ERR_NAME";    // node attribute key
  
  private static final String ADD_PROVIDER = "addProvider";
  private static final String SECURITY = "java.security.Security";
  private static final int[] NODE_TYPE = {IXASTNode.METHOD_INVOCATION};
  private static final String JAVA_SECURITY_PROVIDER = "java.security.Provider";
  
  ////////////////////////////////////////////////////////////////////////////
  // constructor
  ////////////////////////////////////////////////////////////////////////////
  public BP(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  @Override
  public void cleanup() {
    // Drops the loaded list; build must run again before check, because check iterates
    // _approvedProviders.
    _approvedProviders = null;
  }
  /**
   * build - initialization of rule
   */
  @SuppressWarnings("unchecked") 
  protected void build(Node head_node){
    head_node.setNodeChecker(new ProviderChecker());
    // The approved patterns come from the store value split on SP; the DEFAULT string is not read
    // by this method.
    head_node.setErrorDisplay(new ProviderError());
    // extract the parameter(s) from rule store
    _approvedProviders = new ListModel(SP).load(getStringStoreValue(APPROVED_PROVIDERS)).getList();
  }

  protected int[] getHeadNodeTypes(){
    return NODE_TYPE;
  }

  private final class ProviderChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode){
      IXMethodInvocation methInv = (IXMethodInvocation)javanode;
      String name = methInv.getName().getIdentifier();
      // Filters run cheapest first: comparing the simple name avoids resolving a binding for every
      // other invocation.
      if (!ADD_PROVIDER.equals(name)){
        return FALSE;
      }
      IXMethodBinding mbind = methInv.resolveMethodBinding();
      // Calls whose binding cannot be resolved are not reported, since their declaring class
      // cannot be confirmed.
      if (isNullBinding(mbind)){
        return FALSE;
      }
      IXTypeBinding tbind = mbind.getDeclaringClass();
      if (!SECURITY.equals(tbind.getQualifiedName())){
        return FALSE;
      }
      List<IXExpression> params = methInv.arguments();
      // Only the one-argument form is examined; a call with any other argument count is not
      // reported.
      if (params.size() != 1){
        return FALSE;
      }
      IXExpression firstParam = params.get(0);
      // The test uses the argument expression's static type as resolved by the parser.
      tbind = firstParam.resolveTypeBinding();
      if (isNullBinding(tbind)){
        return FALSE;
      }
      name = tbind.getQualifiedName();
      // An argument typed as the base Provider class is not reported, as its concrete provider is
      // not known here.
      if (JAVA_SECURITY_PROVIDER.equals(name)){
        // if it is "java.security.Provider", do not alert
        return FALSE;
      }
      String simpName = tbind.getName();
      
      // Each approved entry is tested with isValidRegExp against the fully qualified name, and the
      // first match clears the call. Example: an argument of type my.pkg.CustomProvider that
      // matches no entry is reported with simple name CustomProvider.
      for (String currProv : _approvedProviders){
        if (isValidRegExp(currProv, name, false))
          return FALSE;
      }
      // The simple name goes into the message, and the argument expression gives the error its
      // position.
      node.setAttribute(ERR_NAME, simpName);
      node.setAttribute("ERR_NODE", firstParam);
      return TRUE;
    }    
  }

  private final class ProviderError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(
        List<IXASTNode> javanodes,
        Node<IXASTNode, IXCompilationUnit> node){
      String name = (String) node.getAttribute(ERR_NAME);
      IXASTNode xastnode = (IXASTNode) node.getAttribute("ERR_NODE");
      // The error is placed at the offending argument rather than at the whole addProvider call.
      JtestError err = new JtestError(getPosition(xastnode), getErrorMessage(1, name));
      return toJtestErrorArray(err);
    }
  }

}
