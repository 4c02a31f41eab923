/*
 * Flags KeyGenerator.init and KeyPairGenerator.initialize calls whose first argument is a numeric
 * constant smaller than the minimum key size configured for the generator's algorithm. build loads
 * a two-column table of algorithm names and minimum sizes. For each method invocation the error
 * display confirms the target method and evaluates the argument. It then traces the receiver
 * variable back to a getInstance call in the same method to learn the algorithm, and compares the
 * value with that algorithm's table row.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.CryptoUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.TypeUtil;

import java.util.List;

// Reports KeyGenerator.init / KeyPairGenerator.initialize calls with a constant key
// size below the minimum configured for the generator's algorithm.
public class CKTS extends LicensedJavaParameterizedRule implements IJtestLogger {

  public static final String MIN_LENGTH_TABLE = "MIN_LENGTH_TABLE";  
  public static final String ALGORITHM_NAME = "ALGORITHM_NAME";  
  public static final String MINIMUM_KEY_SIZE = "MINIMUM_KEY_SIZE";
  public static final String SEPARATOR = ";";
  
  public static final String AED = "AES";
  public static final String AED_DEFAULT = "128";
  public static final String RSA = "RSA"; 
  public static final String RSA_DEFAULT = "1024";  

  /**
   * Set in build; column 0 holds the algorithm name and column 1 the minimum key size as text.
   */
  private TableModel _tableModel = null;
  

  public CKTS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
    
  }

  @Override
  protected void build(Node head_node) {
    // No node checker is set here, so all checking happens in CryptographicKeyError.getErrors.
    head_node.setErrorDisplay(new CryptographicKeyError());
    _tableModel = new TableModel(new TableColumnModel[] { 
        new TableColumnTextModel(),    
        new TableColumnTextModel()   
      }).load(getStringStoreValue(MIN_LENGTH_TABLE));
  }
  

  @Override
  protected int[] getHeadNodeTypes() {
    // method invocations
    return new int[]{ IXASTNode.METHOD_INVOCATION };
  }  
  
  private final class CryptographicKeyError implements IJavaErrorDisplay, IJtestLogger {
    
    /**
     * Only the first node is examined, and every path that finds no violation returns null.
     */
    public List<IJtestError>getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {     
                  
      IXMethodInvocation methInv = (IXMethodInvocation) javanodes.get(0);
      IXMethodBinding mbind = methInv.resolveMethodBinding();
      if (isNullBinding(mbind)) return null; 
      if(!isCryptographyMethod(mbind)) return null;
      
      List<IXExpression> args = methInv.arguments();
      // A call without arguments has no size to compare.
      if(args.size()==0) return null;
      IXExpression expr = args.get(0);
      IXTypeBinding tbind = expr.resolveTypeBinding();
      // Non-numeric first arguments, such as the SecureRandom of KeyGenerator.init(SecureRandom),
      // are skipped.
      if(isNullBinding(tbind)||!TypeUtil.isNumericType(tbind)) return null;
      
      Object value = null;
      // Only values that ExprEvaluateUtil can compute statically are checked; a size it cannot
      // resolve ends the check after a debug log.
      try {
        value = ExprEvaluateUtil.evaluate(expr);
      } catch (ValueCannotBeResolvedException e) {
        debug(e);
        return null;
      } catch (VariableException e) {
        debug(e);
        return null;
      }
      if(!(value instanceof Number)) return null;
 
      String algName = getAlgorithmName(methInv);
      if(algName==null) return null;
      TableRowModel rows[] = _tableModel.findTableRow(0, algName);
      // Algorithms without a row are not checked, and when several rows match only the first is
      // used.
      if(rows.length == 0) return null;

      TableRowModel firstRow = rows[0];
      String minLengthStr = firstRow.getCell(1).getStringValue();
      // The cell must hold a decimal integer, otherwise parseInt throws NumberFormatException.
      int minKeySize = Integer.parseInt(minLengthStr);
      
      // intValue truncates non-integer numbers before the comparison.
      int intValue = ((Number)value).intValue();
      // With a row RSA 1024 and kpg.initialize(512), where kpg comes from
      // KeyPairGenerator.getInstance("RSA"), 512 < 1024 reports 512, 1024 and RSA;
      // initialize(2048) passes.
      if(intValue < minKeySize) {
        JtestError err = new JtestError(getPosition(javanodes.get(0)), getErrorMessage(1, String.valueOf(intValue), String.valueOf(minKeySize), algName));
        return CKTS.toJtestErrorArray(err);
      } else {
        return null;
      }
    }
          
    
    // Finds the algorithm passed to getInstance() when creating the generator variable
    private String getAlgorithmName(IXMethodInvocation methInv) {
      // The receiver must resolve to a name with a binding, so a chained
      // KeyGenerator.getInstance("AES").init(64) yields no algorithm and is not reported.
      IXExpression expr = RulesUtil.findExpression(methInv.getExpression());
      IXBinding bind = null;
      if(expr instanceof IXName) {
        bind = ((IXName)expr).resolveBinding();
      } 
      if(isNullBinding(bind)) return null;
      // enclosing method declaration
      IXMethodDeclaration methDecl = methInv.getEnclosingNode(IXASTNode.METHOD_DECLARATION);
      // Only the enclosing method is searched, so a generator held in a field and created
      // elsewhere gives null.
      if(methDecl == null) return null;
      // assignments and variable declaration fragments
      List<IXASTNode> assigns = methDecl.findNodes(new int[] {IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ASSIGNMENT});
      // Declarations and assignments are scanned in the order findNodes returns them. The first
      // one that assigns this variable from a getInstance call with a resolvable algorithm decides
      // the name.
      for(int i = 0; i < assigns.size(); i++) {
        IXASTNode assign = assigns.get(i);
        Object[] assignArray = RulesUtil.getAssignment(assign);
        if(assignArray != null) {
          IXVariableBinding vbind = (IXVariableBinding) assignArray[0];
          if(bind.equals(vbind)) {
            expr = RulesUtil.findExpression((IXExpression) assignArray[1]);
            if(expr != null) {
              if(expr.getNodeType() == IXASTNode.METHOD_INVOCATION) {                
                IXMethodInvocation methInv2 = (IXMethodInvocation) expr;
                IXMethodBinding mbind2 = methInv2.resolveMethodBinding();
                if(CryptoUtil.isGetInstanceMethod(mbind2)) {
                  String algName = CryptoUtil.getAlgorithmName(methInv2);
                  if(algName != null) {
                    return algName;
                  }
                }
              }              
            }
          }
        }
      }            
      return null;
    }
    
    private boolean isCryptographyMethod(IXMethodBinding mbind) {
      IXTypeBinding declClass = mbind.getDeclaringClass();
      if(isNullBinding(declClass)) return false;
      String qualName = declClass.getQualifiedName();
      String methName = mbind.getName();
      
      // Only these two exact declaring types and method names qualify; the argument type is
      // filtered afterwards, not here.
      if("javax.crypto.KeyGenerator".equals(qualName)) {
        if("init".equals(methName)) {
          return true;
        }
      } else if("java.security.KeyPairGenerator".equals(qualName)) {
        if("initialize".equals(methName)) {
          return true;
        }
      }
      return false;
    }
  };
}
