/*
 * Suggests replacing an if/else-if chain with a switch when every condition compares the same
 * field access or method invocation against distinct literals. Each type declaration is a head
 * node, and its checker walks every if statement in that type. While following the else-if chain
 * it builds the case labels and bodies as text and compares each condition's switched expression
 * with the head's through sameExpression. A chain is reported only when it ends in a plain else
 * and has at least _numLevels conditions; build reads that threshold before any check runs. Each
 * report carries the switched expression and the generated case text as marker attributes.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.xtest.common.IStringConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SWIF extends AbstractParameterizedRule
{
  /**
   * Checks if chains for switch conversion, collecting every finding for one type declaration into
   * a single list stored under the ERRORS attribute.
   */
  private final class ToStringChecker implements IJavaNodeChecker
  {
    /**
     * Prefix of each generated case label, e.g. case 3:.
     */
    private static final String CASE_FRAGMENT = "case "; //$NON-NLS-1$

    @Override
    public CheckType.CType check(Node node, IXASTNode javaNode)
    {
      List<JtestError> errors = new ArrayList<JtestError>();
      IXTypeDeclaration typeDecl = (IXTypeDeclaration)javaNode;
      // Every if in the type is visited, nested else-ifs included. The chain loop below records
      // each else-if it follows, so a chain's inner ifs are skipped rather than checked again as
      // heads.
      List<IXIfStatement> ifList = typeDecl.findNodes(new int[]{IXNodeType.IF_STATEMENT});
      Iterator<IXIfStatement> ifListIter = ifList.iterator();
      Set<IXIfStatement> chainIfs = new HashSet<IXIfStatement>();
      while(ifListIter.hasNext()){
        IXIfStatement ifStatement = ifListIter.next();
        if(chainIfs.contains(ifStatement)){
          continue;
        }
        // If two variables with the same name are declared anywhere under this if, the chain is
        // skipped, because as cases of one switch they would share a single block scope; e.g. int
        // n declared in two branches.
        List<IXVariableDeclarationFragment> varDecList = ifStatement.findNodes(new int[]{IXNodeType.VARIABLE_DECLARATION_FRAGMENT});
        Set<String> varSet = new HashSet<String>();
        boolean containsFlag = false;
        for(IXVariableDeclarationFragment varDecl : varDecList){
          if(varSet.contains(varDecl.getName().getIdentifier())){
            containsFlag = true;
            break;
          }
          else{
            varSet.add(varDecl.getName().getIdentifier());
          }
        }
        if(containsFlag){
          continue;
        }
        // An if with no else is never a candidate.
        IXElseStatement elseStat = ifStatement.getOptionalElseStatement();
        if(elseStat == null){
          continue;
        }
        String ifIndent = ifStatement.getStartLineNode().getIndentation();
        StringBuffer caseString = new StringBuffer(""); //$NON-NLS-1$
        IXIfStatement errorIfExpr = ifStatement;
        IFormattingPreferences formatterSetting = getFormatterSettings();
        // dindent is one indentation unit taken from the file's formatter settings; with a size of
        // 4 and an if indented 4 spaces, case labels get 8 spaces.
        int numSpaces = formatterSetting.getIndentationSize(getFile());
        StringBuffer dindent = new StringBuffer();
        for(int i=0; i < numSpaces; i++){
          dindent.append(" "); //$NON-NLS-1$
        }
        String indent = ifStatement.getStartLineNode().getIndentation() + dindent; 
        // usedLiterals is shared by the whole chain, so a value repeated in a later branch makes
        // getIfExpr return null and the chain is not reported.
        Set<Comparable> usedLiterals = new HashSet<Comparable>();
        // The head's switched expression becomes the reference that every later branch must match;
        // if the head condition is not switch-shaped, this if is skipped.
        IXExpression correctIfExpr = getIfExpr(ifStatement, caseString, indent, usedLiterals);
        if(correctIfExpr == null){
          continue;
        }
        boolean issueFlag = false;
        // numLevels counts the conditions: the head plus one per else-if. For if / else if / else
        // if / else it reaches 3 and meets a _numLevels of 3; with a single else-if it is 2 and
        // nothing is reported.
        int numLevels = 1;
        while(elseStat.isElseIfStatement()){
          numLevels++;
          IXStatement elseBody = elseStat.getBody();
          if(elseBody.getNodeType() != IXNodeType.IF_STATEMENT){
            continue;
          }          
          ifStatement = (IXIfStatement)elseBody;
          // Marking the inner if keeps the outer loop from later treating it as the head of a
          // shorter chain.
          chainIfs.add(ifStatement);
          IXExpression expr = getIfExpr(ifStatement, caseString, indent, usedLiterals);
          // A branch that switches on a different expression, or one that is not switch-shaped,
          // stops the chain without a report.
          if(!sameExpression(correctIfExpr, expr)){
            issueFlag = true;
            break;
          }
          elseStat = ((IXIfStatement)elseBody).getOptionalElseStatement();
          // When the last if has no plain else, issueFlag is set, so only chains that end in a
          // final else are reported.
          if(elseStat == null){
            issueFlag = true;
            break;
          }          
        }
        // The final else becomes the default case; its body is copied only when it is a block,
        // otherwise only the label is emitted.
        StringBuilder elseDefault = new StringBuilder(indent).append("default:"); //$NON-NLS-1$
        if(elseStat != null){
          IXStatement elseBody = elseStat.getBody();
          if(elseBody.getNodeType() == IXNodeType.BLOCK){
            IXBlock thenBlock = (IXBlock)elseBody;
            List<IXASTNode> blockNodes = thenBlock.statementsWithCommentAndWhitespaces();
            for(IXASTNode blockNode : blockNodes) {
              elseDefault.append(blockNode.toString());
              // whitespace node
              if(blockNode.getNodeType() == -102) {
                elseDefault.append(dindent);
              }
            }
            // The default body ends with break and the if's own indentation so the generated text
            // lines up with the code that follows.
            elseDefault.append(dindent).append("break;\n").append(ifIndent); //$NON-NLS-1$
          }
        }
        if(issueFlag){
          issueFlag = false;
          continue;
        }

        // _numLevels comes from build; a chain shorter than it is left alone.
        if(numLevels < _numLevels){
          continue;
        }
        // The error is placed at the head if; switcher holds the text of the expression to switch
        // on, and caseString holds the generated cases followed by the default.
        JtestError error = new JtestError(getPosition(errorIfExpr), getErrorMessage(1));
        error.addExtraMarkerAttribute("switcher", correctIfExpr.toString()); //$NON-NLS-1$
        caseString.append(elseDefault);
        error.addExtraMarkerAttribute("caseString", caseString.toString()); //$NON-NLS-1$
        errors.add(error);
      }
      // All findings for the type are stored under ERRORS, and one TRUE is returned for the whole
      // type declaration.
      if(errors.size() > 0){
        node.setAttribute("ERRORS", errors); //$NON-NLS-1$
        return ICheckerType.TRUE;
    }
      else{
        return ICheckerType.FALSE;
      }
    }

    /**
     * Returns first when first is a field access or method invocation and second is a byte, short
     * or int number literal, a character literal or a string literal whose value is not yet in
     * usedLiterals; in that case it appends the case label to caseString and records the value. It
     * returns null otherwise, including for a repeated value such as a second x.kind == 2 in one
     * chain, or for any other kind of number literal.
     */
    private IXExpression bothSidesConform(IXExpression first, IXExpression second, StringBuffer caseString, String indent, Set<Comparable> usedLiterals)
    {
      // the switched-on side must be a field access or a method invocation
      if ((first.getNodeType() == IXNodeType.FIELD_ACCESS) || (first.getNodeType() == IXNodeType.METHOD_INVOCATION)) {
        if (second.getNodeType() == IXNodeType.NUMBER_LITERAL) {
          // check for literal
          IXNumberLiteral right = (IXNumberLiteral) second;
          if(right.isByteValue()){ 
            if(usedLiterals.contains(right.getByteValue())){
              return null;
            }
            caseString.append(indent).append(CASE_FRAGMENT).append(right.getByteValue()).append(":"); //$NON-NLS-1$
            usedLiterals.add(right.getByteValue());
            return first;
          }
          else if(right.isShortValue()){ 
            if(usedLiterals.contains(right.getShortValue())){
              return null;
            }
            caseString.append(indent).append(CASE_FRAGMENT).append(right.getShortValue()).append(":");             //$NON-NLS-1$
            usedLiterals.add(right.getShortValue());
            return first;
          }
          else if(right.isIntegerValue()){ 
            if(usedLiterals.contains(right.getIntegerValue())){
              return null;
            }
            caseString.append(indent).append(CASE_FRAGMENT).append(right.getIntegerValue()).append(":");             //$NON-NLS-1$
            usedLiterals.add(right.getIntegerValue());
            return first;
          }          
        }
        else if(second.getNodeType() == IXNodeType.CHARACTER_LITERAL){
          if(usedLiterals.contains(((IXCharacterLiteral)second).getEscapedValue())){
            return null;
          }          
          // Character literals, like string literals below, are keyed in usedLiterals and printed
          // in the label by their escaped value.
          caseString.append(indent).append(CASE_FRAGMENT).append(((IXCharacterLiteral)second).getEscapedValue()).append(':');
          usedLiterals.add(((IXCharacterLiteral)second).getEscapedValue());
          return first;
        }
        else if(second.getNodeType() == IXNodeType.STRING_LITERAL){
          IXStringLiteral stringLiteral = (IXStringLiteral)second;
          String sValueLiteral = stringLiteral.getEscapedValue();
          if(usedLiterals.contains(sValueLiteral)){
            return null;
          }
          caseString.append(indent).append(CASE_FRAGMENT).append(sValueLiteral).append(':');
          usedLiterals.add(sValueLiteral);
          return first;
        }
      }
      return null;
    }

    /**
     * Turns one if condition into its switched expression, appending the case label and then the
     * then-block text to caseString. Two shapes are accepted: a binary == with no extra operands,
     * and, at Java 7 source level, a call expr.equals("literal") with exactly one string literal
     * argument.
     */
    private IXExpression getIfExpr(IXIfStatement ifStatement, StringBuffer caseString, String indent, Set<Comparable> usedLiterals)
    {
      IXExpression ifexpr = ifStatement.getExpression();
      IXStatement thenStatement = ifStatement.getThenStatement();
      if (ifexpr.getNodeType() == IXNodeType.INFIX_EXPRESSION) {
        IXInfixExpression infexpr = (IXInfixExpression) ifexpr;
        if (infexpr.hasExtendedOperands())
          return null;
        
        if (infexpr.getOperator() == IXInfixExpression.Operator.EQUALS) {
          IXExpression first = infexpr.getLeftOperand();
          IXExpression second = infexpr.getRightOperand();
          IXExpression firstMatch = bothSidesConform(first, second, caseString, indent, usedLiterals);
          // Both orders are tried so that x.kind == 3 and 3 == x.kind are both accepted; an
          // operand is returned only when exactly one order conforms, so a.f == b.f, where neither
          // side is a literal, gives null.
          IXExpression secondMatch = bothSidesConform(second, first, caseString, indent, usedLiterals);
          // The case body text follows the label; createCaseStringForBlock returns an empty string
          // when the then-branch is not a block.
          caseString.append(createCaseStringForBlock(thenStatement));
          if((firstMatch != null) && (secondMatch == null))
            return first;
          else if((secondMatch != null) && (firstMatch == null))
            return second;
        }
      }
      //Support for String.equals() for JAVA 7
      if (StandardsUtil.isJava7SourceLevel(ifexpr) && ifexpr.getNodeType() == IXNodeType.METHOD_INVOCATION) {
        IXMethodInvocation  invocation = (IXMethodInvocation)ifexpr;
        IXExpression leftExpression = invocation.getExpression();
        //For JAVA 7 support only metod equals is allowed
        if ("equals".equals(invocation.getName().getFullyQualifiedName()) && leftExpression != null) { //$NON-NLS-1$
          List<IXExpression> arguments = invocation.arguments();
          // Only one parameter is allowed in method equals  
          if (arguments.size() == 1){
            IXExpression argument = arguments.get(0);
            if(argument instanceof IXStringLiteral){
              IXExpression methodParsed = bothSidesConform(leftExpression, argument, caseString, indent, usedLiterals);
              caseString.append(createCaseStringForBlock(thenStatement));
              return methodParsed;
            }
          }
        }
      }
      // this is not valid for switch
      return null;
    }

    /**
     * Field accesses match when both name the same field on this or on the same simple name, e.g.
     * this.kind and this.kind; deeper qualifiers such as a.b.kind never match. Method invocations
     * match when the resolved bindings are equal and the text, receivers and arguments included,
     * is identical.
     */
    private boolean sameExpression(IXExpression one, IXExpression two)
    {
      // A null from getIfExpr never matches, which ends the chain without a report.
      if((one == null) || (two == null))
        return false;
      int oneType = one.getNodeType();
      int twoType = two.getNodeType();
      if(oneType == twoType){ //check either field or method
        if(oneType == IXNodeType.FIELD_ACCESS){
          String objName1 = "";
          String objName2 = "";
          IXFieldAccess oneFieldAcc = (IXFieldAccess) one;
          IXFieldAccess twoFieldAcc = (IXFieldAccess) two;
          IXExpression oneObj = oneFieldAcc.getExpression();
          if(oneObj.getNodeType()==IXNodeType.THIS_EXPRESSION){
            objName1 = "this";
          }
          else if(oneObj.getNodeType()==IXNodeType.SIMPLE_NAME){
            objName1 = ((IXSimpleName)oneObj).getIdentifier();
          }
          else{
            return false;
          }
          String oneFieldName = oneFieldAcc.getName().getIdentifier();
          String twoFieldName = twoFieldAcc.getName().getIdentifier();
          IXExpression twoObj = twoFieldAcc.getExpression();
          if(twoObj.getNodeType()==IXNodeType.THIS_EXPRESSION){
            objName2 = "this";
          }
          else if(twoObj.getNodeType()==IXNodeType.SIMPLE_NAME){
            objName2 = ((IXSimpleName)twoObj).getIdentifier();
          }
          else{
            return false;
          }
          if(oneFieldName.equals(twoFieldName) && objName1.equals(objName2)){
            return true;
          }
        }
        else if(oneType == IXNodeType.METHOD_INVOCATION){
          IXMethodInvocation oneMinv = (IXMethodInvocation) one;
          IXMethodInvocation twoMinv = (IXMethodInvocation) two;
          IXMethodBinding oneBind = oneMinv.resolveMethodBinding();
          IXMethodBinding twoBind = twoMinv.resolveMethodBinding();
          // Binding equality alone would match f(1) and f(2); also comparing the text requires
          // identical receivers and arguments.
          if(oneBind.equals(twoBind) && oneMinv.toString().equals(twoMinv.toString())){
            return true;
          }
        }        
      }
      return false;
    }
  }


  public static final String NUMBER_LEVELS = "NUMBER_LEVELS"; //$NON-NLS-1$
  /**
   * Kept as text; build reads the stored value through getIntStoreValue.
   */
  public static final String NUMBER_LEVELS_DEFAULT = "3".intern(); //$NON-NLS-1$
  
  private int _numLevels = 0;

  public SWIF(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  /**
   * Builds the body text for one case from a block then-branch. Each statement, comment and
   * whitespace node is copied in order, an indentation unit is added after each node of type -102,
   * and break; plus a line separator closes the body. A then-branch that is not a block, such as a
   * single statement without braces, gives an empty string.
   */
  private String createCaseStringForBlock(IXStatement thenStatement)
  {
    StringBuffer sCaseString = new StringBuffer();
    if(thenStatement.getNodeType() == IXNodeType.BLOCK){
      IXBlock thenBlock = (IXBlock)thenStatement;
      List<IXASTNode> stringList = thenBlock.statementsWithCommentAndWhitespaces();

      IFormattingPreferences formatterSettings = getFormatterSettings();
      int numSpaces = formatterSettings.getIndentationSize(getFile());
      StringBuffer dindent = new StringBuffer();
      for(int i=0; i < numSpaces; i++){
        dindent.append(" "); //$NON-NLS-1$
      }      
               
      Iterator<IXASTNode> stringIter = stringList.iterator();
      while(stringIter.hasNext()){
        IXASTNode stringNode = stringIter.next();
        sCaseString.append(stringNode.toString());
        // whitespace node
        if(stringNode.getNodeType() == -102){
          sCaseString.append(dindent.toString());
        }
      }
      sCaseString.append(dindent.toString()).append("break;").append(IStringConstants.LINE_SEPARATOR);
    }
    return sCaseString.toString();
  }
  
  @Override
  protected void build(Node head_node)
  {
    // Read before any check runs, since the checker compares each chain's length with this value.
    _numLevels = getIntStoreValue(NUMBER_LEVELS);
    head_node.setNodeChecker(new ToStringChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    // Each type declaration is one head node, and every if statement inside it is found from
    // there.
    return new int[] {IXNodeType.TYPE_DECLARATION};
  }
}
