package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * PB-ASI<br>
 * Performing assignments in the conditional statements of an if, do while, while and one form of the for statement can cause semantic errors.<br>
 * The parameter 'CHECK_BOOLEAN_ONLY' determine whether we check all assignments in the statements, 
 * or only assignments to boolean primitive types.  The boolean checking is prevalent and enabled by default.
 */
public class ASI extends AbstractParameterizedRule {
  
  /**
   * For-statement heads only. Other loop forms are not head nodes.
   */
  private static final int[] HEAD_TYPES={IXASTNode.IF_STATEMENT, IXASTNode.DO_STATEMENT,
                                         IXASTNode.FOR_STATEMENT, IXASTNode.WHILE_STATEMENT};
  private static final String ASSIGN = "ASSIGNMENT";
 
  public final static String CHECK_BOOLEAN_ONLY = "CHECK_BOOLEAN_ONLY";
  //default value to use if this property hasn't been set for this rule
  public final static boolean DEFAULT_CHECK_BOOLEAN_ONLY = true;
  
  //whether to only check assignments to boolean primitive types
  private boolean _checkBooleanOnly = true;

  
  public ASI(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  protected void build(Node head_node) {
    // The parameter is read once per build, so changing it takes effect only on the next build.
    _checkBooleanOnly = this.getBooleanStoreValue(CHECK_BOOLEAN_ONLY);
    head_node.setNodeChecker(new IfStatementChecker());
    head_node.setErrorDisplay(new IfStatementError());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_TYPES;
  }
  
  /**
   * The actual checker goes through the assignment nodes under the 
   * condition part of each of the statements, and push any assignment
   * expressions to the end of the rule to be reported as errors.
   */
  private final class IfStatementChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXExpression condition = null;
      if(javanode.getNodeType() == IXASTNode.IF_STATEMENT){
        IXIfStatement ifstat = (IXIfStatement)javanode;
        condition = ifstat.getExpression();
      }else if (javanode.getNodeType() == IXASTNode.WHILE_STATEMENT ){
        condition = ((IXWhileStatement)javanode).getExpression();
      } else if(javanode.getNodeType() == IXASTNode.DO_STATEMENT){
        condition = ((IXDoStatement)javanode).getExpression();
      } else {
        condition = ((IXForStatement)javanode).getExpression() ;
      }
      
      // A for statement may have no condition, as in for(;;), and then nothing is reported.
      if(condition == null){
        return ICheckerType.FALSE;
      }
      
      List<IXAssignment> violateAssignments = new ArrayList<IXAssignment>();
      // Nested assignments count too, such as the one inside if ((a = b) && c).
      Collection<IXASTNode> assignments = getNodes(new int[]{IXASTNode.ASSIGNMENT}, null, condition);
      if ( assignments.size() > 0 ) {
        if(!_checkBooleanOnly){ //report all assignments as violations
          for (IXASTNode assignement : assignments) {
            violateAssignments.add((IXAssignment)assignement);
          }
        } else { //report only assignments to boolean types
          // In boolean-only mode, only assignments whose type is primitive boolean stay. Boxed
          // Boolean assignments are dropped.
          violateAssignments = filterNonBooleanAssignments(assignments);
        }
      }
      
      // Filter of assignments that apply to anonymous classes
      Collection<IXASTNode> nodes = getNodes(new int[]{IXASTNode.CLASS_INSTANCE_CREATION}, null, condition);
      IXASTNode[] xClassInstanceCreation = nodes.toArray(new IXASTNode[nodes.size()]);
      List<IXAssignment> filteredViolatileAssignements = new ArrayList<IXAssignment>();
      
      //It's necessary to consider the possibility of the condition expression having several anonymous classes
      int iIndexOfClassCreationUsed = 0;
      int iXClassInstanceCreationSize = xClassInstanceCreation.length;
      for (IXAssignment xAssignment : violateAssignments) {
        //anonymous class instances that are over the current assignment
        while(iIndexOfClassCreationUsed < iXClassInstanceCreationSize && xClassInstanceCreation[iIndexOfClassCreationUsed].getEndPosition() < xAssignment.getStartPosition()){
          iIndexOfClassCreationUsed++;
        }
        
        // When no creation is left to compare with, the assignment is kept.
        if(iIndexOfClassCreationUsed >= iXClassInstanceCreationSize){
          filteredViolatileAssignements.add(xAssignment);
          continue; //Current assignment does not overlap any class anonymous instances 
        }
        
        //anonymous class instances that could overlap current assingnment
        // from here on iIndexOfClassCreationUsed points a anonymous instances that could over the current assignment
        if(xAssignment.getStartPosition() >= xClassInstanceCreation[iIndexOfClassCreationUsed].getStartPosition() 
            && xAssignment.getEndPosition() <= xClassInstanceCreation[iIndexOfClassCreationUsed].getEndPosition()){
          continue; //do not add to reported errors, since overlaps anonymous instance  
        }
        
        filteredViolatileAssignements.add(xAssignment);
      }
      //Filter correct assignments on lambda expression used in the condition
      filteredViolatileAssignements = removeOfAssingmentsInsideLambdaExpression(filteredViolatileAssignements);
      
      if(filteredViolatileAssignements.size()>0){
        // The error display reads this list under the same key.
        node.setAttribute(ASSIGN, filteredViolatileAssignements);
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }

    /**
     * Filter out assignments that happen inside a lambda expression
     */
    private List<IXAssignment> removeOfAssingmentsInsideLambdaExpression(List<IXAssignment> violateAssignments) {
      boolean bIsLambda = false;
      // Removals go to a copy, so the list being walked is never changed during the loop.
      List<IXAssignment> copyList = new ArrayList<>(violateAssignments);
      // Filter of assignments
      Iterator iterator = violateAssignments.iterator();
      while(iterator.hasNext()) 
      {
          IXAssignment ixAssignment = null;
          if(!iterator.hasNext())  break;
          ixAssignment = (IXAssignment)iterator.next();
          IXASTNode parent = ixAssignment.getParent();
          // Validate if parent is a lambda expression
          while(!bIsLambda){
            if(parent == null)  { bIsLambda = false; break; }
            // If assingment is inside a lambda expression 
            if(parent.getNodeType() ==  IXASTNode.LAMBDA_EXPRESSION)
            {
              // if the list still contains the assignment
              if(copyList.contains(ixAssignment))
                // remove the assignment from the list
                copyList.remove(ixAssignment);
               // Ends the walk. The flag is reset below so that the next assignment is walked
               // again.
               bIsLambda = true;
            }
            else
              // if parent is not  lamda expression 
            {
              parent = parent.getParent();
            }              
          }bIsLambda = false;
            
      }
      violateAssignments = copyList;
    return violateAssignments;
    }
    
    /**
     * Filter all the assignments that are not of boolean type.
     * @param assignments list of all assignment expressions in the condition.
     * @return a new list of all assignments that have boolean type only. 
     */
    private List<IXAssignment> filterNonBooleanAssignments(Collection<IXASTNode> assignments){
      List<IXAssignment> filteredAssignments = new ArrayList<IXAssignment>();
      for (IXASTNode n : assignments) {
        IXAssignment currentAssignment = (IXAssignment)n;
        String sQualifiedName = currentAssignment.resolveTypeBinding().getQualifiedName();
        if(IJavaCommonTypeNames.PRIMITIVE_BOOLEAN.equals(sQualifiedName)) {
          filteredAssignments.add(currentAssignment);
        }
      }
      return filteredAssignments;
    }

  }
  
  private final class IfStatementError implements IJavaErrorDisplay {
    
    private static final int IF = 1;
    private static final int LOOP = 2;

    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // The first node is the flagged statement. It picks message 1 for if statements and message
      // 2 for all loop forms.
      IXASTNode statement = javanodes.get(0);
      int errNum;
      if(statement.getNodeType() == IXASTNode.IF_STATEMENT) {
        errNum = IF;        
      } else {
        errNum = LOOP;
      }
      
      // One error is reported per assignment, at the assignment's own position, so one condition
      // can yield several errors.
      List<IXAssignment> assignments = (List<IXAssignment>)node.getAttribute(ASSIGN);
      List<JtestError> errors = new ArrayList<JtestError>();
      if (assignments != null) {
        for (Iterator<IXAssignment> iter = assignments.iterator(); iter.hasNext();) {
          IXAssignment assign = iter.next();
          JtestError error = new JtestError(getPosition(assign), 
                                            getErrorMessage(errNum));
          errors.add(error);
        }
      }
      return toJtestErrorArray(errors);
    }
  }
}
