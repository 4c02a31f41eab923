/*
 * Flags creations of Throwable subtypes whose message argument is missing or whose statically
 * estimated length is below a configured minimum. build reads the rule options into fields,
 * compiles the reject patterns and the accept table of pattern plus message position, then
 * installs ShortMessageChecker on each class-instance-creation head node. The checker picks the
 * message argument and asks resolveXInfixExpression for a length estimate. That method recurses
 * through literals, parentheses, plus-concatenations, static final constants and earlier local
 * initializers, and any finding is attached to the node under "ERRORS". _trackMemory caches
 * per-identifier results and is emptied at the start of every build.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.xtest.common.containers.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * Rule whose option fields are refreshed by build before its checker runs, so the checker always
 * sees the current settings.
 */
public class TSCE extends AbstractParameterizedRule
{
  //-------------------------------------
  //  nodes to build the AST for this rule
  private static final int[] HEAD_NODES = {IXASTNode.CLASS_INSTANCE_CREATION};
 
  //-------------------------------------
  //  names of options
  public static final String MIN_NUM_EXCEPTION_MSG_LENGHTS = "MIN_NUM_EXCEPTION_MSG_LENGHTS";
  /**
   * Semicolon-separated list of regular expressions, split with SEPARATOR_SYMBOL in build.
   */
  public static final String USER_ACCEPT_EXCEPTIONS_LIST   = "USER_ACCEPT_EXCEPTIONS_LIST";
  /**
   * Two-column table of regular expression and 1-based message parameter position, read in build.
   */
  public static final String USER_REJECT_EXCEPTIONS_LIST   = "USER_REJECT_EXCEPTIONS_LIST";
  public static final String SET_USER_LIST_MODE_ON         = "SET_USER_LIST_MODE_ON";
  public static final String SET_AGGRESIVE_MODE_ON         = "SET_AGGRESIVE_MODE_ON";
  /**
   * Selects how the two user lists interact; only ACCEPT_MODE (0) takes the permissive branch, and
   * every other value takes the restrictive one.
   */
  public static final String MODE_CHOICE = "MODE_CHOICE";
  

  public static final String USER_LIST_DEFAULT_VALUE = null;
  public static final String SEPARATOR_SYMBOL = ";";
  
  private static final String THROWABLE_CLASS_QNAME = IJavaCommonTypeNames.JAVA_LANG_THROWABLE;
  public static final String DEFAULT_COLUMN_EXCEPTION_VALUE = "java.lang.Exception";
  public static final String DEFAULT_COLUMN_PARAMETER_VALUE = "1";

  //-------------------------------------
  //  default parameters
  public static final int DEFAULT_MIN_NUM_EXCEPTION_MSG_LENGHTS = 35;
  /**
   * Messages shorter than this many characters are reported; the default is 35.
   */
  private int _iMinimalExceptionMessageLength = DEFAULT_MIN_NUM_EXCEPTION_MSG_LENGHTS;
  private boolean _bIsUserListModeOn = false;
  /**
   * When true, messages whose length cannot be fully computed are still measured, with each
   * unknown part counting as zero.
   */
  private boolean _bIsAggressive  = false;
  
  private final static int ACCEPT_MODE = 0;
  public  static final int DEFAULT_MODE = ACCEPT_MODE;
  public  static final boolean SET_AGGRESIVE_MODE_ON_DEFAULT  = false;
  public  static final boolean SET_USER_LIST_MODE_ON_DEFAULT  = false;
  private int _iUserMode = DEFAULT_MODE;
  
  /**
   * Each entry pairs a compiled accept pattern with the zero-based index of the constructor
   * argument holding the message.
   */
  private List<Pair<Pattern, Integer>> _cAcceptListRegexAndParams = null;       
  private List<Pattern> _cRejectListRegex = null;
  
  //--------------------------------------
  // tracking memories
  private Map<String, LengthInformationContainer> _trackMemory = null;
  
  public TSCE(@Nonnull JtestRuleTemplate ruleTemplate){
    super(ruleTemplate);
    _trackMemory = new HashMap<String, LengthInformationContainer>();
    _cAcceptListRegexAndParams = new ArrayList<Pair<Pattern, Integer>>();
    _cRejectListRegex = new ArrayList<Pattern>();
  }
  
  @Override
  protected void build(Node headNode)
  {
    _trackMemory.clear();
    // Options are re-read on every build, so changed settings take effect without recreating the
    // rule.
    _iMinimalExceptionMessageLength = getIntStoreValue(MIN_NUM_EXCEPTION_MSG_LENGHTS);
    _bIsUserListModeOn = getBooleanStoreValue(SET_USER_LIST_MODE_ON);
    _bIsAggressive = getBooleanStoreValue(SET_AGGRESIVE_MODE_ON);
    _iUserMode = getIntStoreValue(MODE_CHOICE);
    
    // Both lists are cleared first because build repopulates them each time and would otherwise
    // accumulate duplicates.
    _cRejectListRegex.clear();
    _cAcceptListRegexAndParams.clear();
    
    List<String> regexExceptionRejection = new ListModel(SEPARATOR_SYMBOL).load(getStringStoreValue(USER_REJECT_EXCEPTIONS_LIST)).getList();
    for (String regex : regexExceptionRejection) {
    	_cRejectListRegex.add(Pattern.compile(regex));  
	}

    List<String> cRegexpExceptions;
    List<String> cParameterIntegers;
    Iterator<String> iterRegexpExceptions;
    Iterator<String> iterParameterIntegers;
    
    // The table's first column holds regexes and the second holds 1-based parameter positions; the
    // loop below pairs them row by row.
    TableModel table = new TableModel(new TableColumnModel[] { new TableColumnTextModel(), new TableColumnTextModel() }).load(getStringStoreValue(USER_ACCEPT_EXCEPTIONS_LIST));
    cRegexpExceptions = table.getColumnAsList(0, false);
    cParameterIntegers = table.getColumnAsList(1, false);
    // Iteration is bounded by the regex column, and each row's second cell must parse as an
    // integer or Integer.valueOf throws.
    int iSize = cRegexpExceptions.size();
    iterRegexpExceptions = cRegexpExceptions.iterator();
    iterParameterIntegers = cParameterIntegers.iterator();
    for (int i = 0; i < iSize; i++) {
    	Pattern pattern = Pattern.compile(iterRegexpExceptions.next());
    	Integer iParameterNumber = Integer.valueOf(iterParameterIntegers.next());
    	// Converts the 1-based position to an index, so a row "my.pkg.AppException;2" makes the
    	// checker read arguments.get(1).
    	_cAcceptListRegexAndParams.add(new Pair<Pattern, Integer>(pattern, iParameterNumber - 1));
    }

    // Every matched creation node is checked by ShortMessageChecker, which reads the fields set
    // above.
    headNode.setNodeChecker(new ShortMessageChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay()); 
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  /**
   * Returns TRUE with an "ERRORS" attribute when a finding is made and FALSE when the creation is
   * skipped or acceptable.
   */
  private final class ShortMessageChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(Node node, IXASTNode xNode)
    {
      if (xNode == null)
      {
        return ICheckerType.FALSE;
      }

      if (xNode.isVirtualNode())
      {
        return ICheckerType.FALSE;
      }

      // The cast holds because only CLASS_INSTANCE_CREATION nodes are requested as head nodes.
      IXClassInstanceCreation xClassInstanceCreation = (IXClassInstanceCreation)xNode;
      if (!isThrowableType(xClassInstanceCreation))
      {
        return ICheckerType.FALSE;
      }
      IXTypeBinding xBind = xClassInstanceCreation.resolveTypeBinding();
      String sExceptionQName = xBind.getQualifiedName();
      // Without user-list mode, or with no accept match, the message is taken from the first
      // argument.
      int iNumberOfMessageParameterInConstructor = 0;
      if (_bIsUserListModeOn)
      {
        boolean bIsInRejectList = isExceptionOnRejectList(sExceptionQName);
        int iParam = parameterOfExceptionOnAcceptList(sExceptionQName);
        if (iParam != -1)
        {
          iNumberOfMessageParameterInConstructor = iParam;
        }
        // Accept mode checks every Throwable except those matched only by the reject list; an
        // accept match overrides a reject match.
        if (_iUserMode == ACCEPT_MODE)
        {
          if (bIsInRejectList && iParam == -1)
          {
            return ICheckerType.FALSE ;
          }
        }
        else 
        {
          // The other mode checks only types matched by the accept list and not by the reject
          // list; for example, a type on both lists is skipped here but checked in accept mode.
          if (iParam == -1)
          {
            return ICheckerType.FALSE;
          }
          
          if (isExceptionOnRejectList(sExceptionQName))
          {
            return ICheckerType.FALSE;
          }
        }
      }
      List<IXExpression> cxArguments = xClassInstanceCreation.arguments();
      
      // A call with no arguments is reported with message 1 whatever message position was
      // configured.
      if (cxArguments.size() == 0)
      {
        // case without parameter
        JtestError error = new JtestError(getPosition(xNode), getErrorMessage(1));
        List<JtestError> errors = new ArrayList<JtestError>();
        errors.add(error);
        node.setAttribute("ERRORS", errors); //$NON-NLS-1$
        return ICheckerType.TRUE;
      }
      else if (cxArguments.size() > iNumberOfMessageParameterInConstructor)
      {
        IXExpression xExpr = cxArguments.get(iNumberOfMessageParameterInConstructor);
        
        LengthInformationContainer lengthInformationContainer = resolveXInfixExpression(xExpr);
        
        // Outside aggressive mode, partially unknown messages are skipped rather than reported. In
        // aggressive mode, "Failed: " + e.getMessage() counts as 8 characters.
        if (! _bIsAggressive && ! lengthInformationContainer.isPerfectResolvable())
        {
          //is not aggressive but can't compute string constructor length ==> skip
          return ICheckerType.FALSE;
        }
        
        // With the default minimum of 35, a 20-character literal is reported with message 2.
        if (lengthInformationContainer.getLength() < _iMinimalExceptionMessageLength)
        {
          JtestError error = new JtestError(getPosition(xNode), getErrorMessage(2));
          List<JtestError> errors = new ArrayList<JtestError>();
          errors.add(error);
          node.setAttribute("ERRORS", errors); //$NON-NLS-1$
          return ICheckerType.TRUE;
        }
        return ICheckerType.FALSE;
      }
      //case when the constructor has fewer arguments than the position of the message parameter
      return ICheckerType.FALSE;
    }

    // private methods for handling
    private LengthInformationContainer resolveXInfixExpression(IXASTNode xExpr)
    { 
      // The node length includes the two quotes, so subtracting 2 leaves the text length; the
      // literal "Bad input" yields 9 and counts as fully resolved.
      if (xExpr.getNodeType() == IXASTNode.STRING_LITERAL)
      {
        return new LengthInformationContainer(((IXStringLiteral)xExpr).getLength() - 2, true);
      }
      else if (xExpr.getNodeType() == IXASTNode.SIMPLE_NAME)
      {
        IXSimpleName xName = (IXSimpleName) xExpr;
        IXVariableBinding xVarBind = RulesUtil.getVariableBinding(xName);
        
        // Names that are not String variables give an unresolved length of zero.
        if (isNullBinding(xVarBind) || xVarBind.getKind() != IXBinding.VARIABLE)
        {
          return new LengthInformationContainer(0, false);
        }
        String sClassName = xVarBind.getType().getQualifiedName();
        if (!IJavaCommonTypeNames.JAVA_LANG_STRING.equals(sClassName))
        {
          return new LengthInformationContainer(0, false);
        }
        // Non-constant names are traced back to an earlier local declaration, while static final
        // names are looked up through their declaration in this file.
        if (!isConstantArgument(xName))
        {
          return trackStringVariable(xName);
        }
        LengthInformationContainer lengthContainer = resolveSuperClassLiteral(xName);

        return lengthContainer;
      }
      else if (xExpr.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION)
      {
        IXParenthesizedExpression xParenthesizedExpr = (IXParenthesizedExpression) xExpr;
        return resolveXInfixExpression(xParenthesizedExpr.getExpression());
      }
      else if (xExpr.getNodeType() == IXASTNode.INFIX_EXPRESSION)
      {
        // Only plus concatenations are summed; any other infix operator falls through to the
        // unresolved default.
        IXInfixExpression xInfixExpr = (IXInfixExpression) xExpr;
        if (IXInfixExpression.Operator.PLUS.equals(xInfixExpr.getOperator()))
        {
          List<IXExpression> cOperandsList = xInfixExpr.extendedOperands();
          List<? extends IXOperator> cOperatorsList = xInfixExpr.extendedOperators();
          int iSize = cOperandsList.size();

          // The length is the sum of the left, right and extended operands, and it stays resolved
          // only if every part is. For example, "ab" + x + "cde" with x unknown gives 5 and
          // unresolved.
          LengthInformationContainer leftLengthContainer = resolveXInfixExpression(xInfixExpr.getLeftOperand());
          
          LengthInformationContainer rightLengthContainer = resolveXInfixExpression(xInfixExpr.getRightOperand());
          
          IXOperator xOperator;
          int iSum = 0;
    
          boolean bResolvable = true;
          
          for (int i = 0; i < iSize; i++)
          {
            xOperator = cOperatorsList.get(i);
    
            // Extended operands whose operator is not PLUS add nothing to the sum or the
            // resolvable flag.
            if (IXInfixExpression.Operator.PLUS.isSameOperator(xOperator))
            {
              LengthInformationContainer extendElementsLengthContainer = resolveXInfixExpression(cOperandsList.get(i)); 
              iSum += extendElementsLengthContainer.getLength();
              bResolvable = bResolvable && extendElementsLengthContainer.isPerfectResolvable();
            }
          }
          
          return new LengthInformationContainer(rightLengthContainer.getLength() + leftLengthContainer.getLength() + iSum, 
                                                rightLengthContainer.isPerfectResolvable() && leftLengthContainer.isPerfectResolvable() && bResolvable);
        }
      }

      // default case : unsure what is next
      return new LengthInformationContainer(0, false);
    }
    
    /**
     * Results are cached by identifier alone, so within one build later uses of the same name
     * reuse the first answer, including an unresolved one.
     */
    private LengthInformationContainer trackStringVariable(IXSimpleName xName)
    {
      IXASTNode xNode = (IXASTNode) xName;
      String sStringId = xName.getIdentifier();
      LengthInformationContainer lengthMemoryChecker = _trackMemory.get(sStringId);
      if (lengthMemoryChecker != null)
      {
        return lengthMemoryChecker;
      }
      xNode = xNode.getPreviousASTNode();
      
      // loop to find the part where the value is start it. We search backward
      while (xNode != null && !isCommentNode(xNode))
      {
        // The first earlier occurrence of the name decides the outcome, because the loop breaks
        // after examining it.
        if (xNode.getNodeType() == IXASTNode.SIMPLE_NAME && ((IXSimpleName) xNode).getIdentifier().equals(sStringId))
        {
          xNode = xNode.getPreviousASTNode();
          // The occurrence counts as a declaration only when the node just before it is a
          // declaration fragment declaring the same identifier, and then its initializer is
          // measured.
          if (xNode != null && xNode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT)
          {
            IXVariableDeclarationFragment xVarDeclFragment = (IXVariableDeclarationFragment) xNode;
            IXSimpleName xNameDeclared = xVarDeclFragment.getName();
            IXExpression xExprInitializer = xVarDeclFragment.getInitializer();
      
            if (xNameDeclared.getIdentifier().equals(sStringId))
            {
              LengthInformationContainer lengthFromResolver = resolveXInfixExpression(xExprInitializer);
              _trackMemory.put(sStringId, lengthFromResolver);
              return lengthFromResolver;
            }
          }
          break;
        }
        xNode = xNode.getPreviousASTNode();
      }
      
      // No matching declaration was found, and the unresolved result is cached so later lookups
      // skip the walk.
      LengthInformationContainer lengthReturnContainer = new LengthInformationContainer(0, false);
      _trackMemory.put(sStringId, lengthReturnContainer);
      return lengthReturnContainer;
    }
    
    /**
     * Non-comment nodes inside a Javadoc count as comments too.
     */
    private boolean isCommentNode(IXASTNode xNode)
    {
      if (xNode.isNonCommentNode() && xNode.getEnclosingNode(IXASTNode.JAVADOC) == null)
      {
        return false;
      }
      return true;
    }
    
    /**
     * Measures a constant through its declaration in the current file (_file). A missing
     * declaration or a missing initializer gives an unresolved zero.
     */
    private LengthInformationContainer resolveSuperClassLiteral(IXExpression xExpression)
    {
      IXVariableBinding xVarBind = RulesUtil.getVariableBinding(xExpression);
      if (!isNullBinding(xVarBind) && xVarBind.getKind() == IXBinding.VARIABLE)
      {
        IXVariableDeclaration xVarDecl = RulesUtil.getVariableDeclarationInCurrentFile(xVarBind, _file);
        if (xVarDecl == null)
        {
          return new LengthInformationContainer(0, false);
        }
        IXExpression xExprInit = xVarDecl.getInitializer();
        
        if (xExprInit == null)
        {
          return new LengthInformationContainer(0, false);
        }
        
        int iInitType = xExprInit.getNodeType();
        String sClassName = xVarBind.getType().getQualifiedName();
        // A String or Object constant initialized with a literal is measured directly. Any other
        // initializer is handed back to resolveXInfixExpression, so a constant built from other
        // constants resolves recursively.
        if ((IJavaCommonTypeNames.JAVA_LANG_STRING.equals(sClassName) || IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(sClassName))
            && IXASTNode.STRING_LITERAL == iInitType)
        {
          return new LengthInformationContainer(((IXStringLiteral) xExprInit).getLength() - 2, true);
        }
        else
        {
          return resolveXInfixExpression(xExprInit);
        }
      }
      return new LengthInformationContainer(0, false);
    }
    
    /**
     * Both static and final are required; an instance final field is treated as a local variable
     * and goes through trackStringVariable.
     */
    private boolean isConstantArgument(IXSimpleName xName)
    {
      IXBinding ixBinding = xName.resolveBinding();
      
      if (isNullBinding(ixBinding) || ixBinding.getKind() != IXBinding.VARIABLE)
      {
        return false;
      }
      IXVariableBinding ixvb = (IXVariableBinding) ixBinding;
      int mods = ixvb.getModifiers();
      if (XModifierUtil.isStatic(mods) && XModifierUtil.isFinal(mods))
      {
        return true;
      }
      return false;
    }
    
    /**
     * Includes Throwable itself and every subtype, so Error and unchecked exceptions are checked
     * as well.
     */
    private boolean isThrowableType(IXExpression xNode)
    {
      IXTypeBinding xBind = xNode.resolveTypeBinding();
      List<IXTypeBinding> cHierarchyList = xBind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);

      if (!xBind.isHierarchyContain(cHierarchyList, THROWABLE_CLASS_QNAME))
      {
        return false;
      }
      return true;
    }
    
    /**
     * Returns the index paired with the first pattern in table order that matches, or -1 when none
     * does. A matched index of 0 is indistinguishable from no match for the default position.
     */
    private int parameterOfExceptionOnAcceptList(String sQName)
    {
      Iterator<Pair<Pattern, Integer>> iterator = _cAcceptListRegexAndParams.iterator();
      Pair<Pattern, Integer> pair = null;
      do
      {
        if (!iterator.hasNext())
        {
          return -1;
        }
        pair = iterator.next();
        
      } while (! isExceptionMatchPattern(sQName, pair.getFirst()));
      
      return pair.getSecond();
    }
    
    private boolean isExceptionOnRejectList(String sQName)
    {
      Iterator<Pattern> iterator = _cRejectListRegex.iterator();
      Pattern pattern = null;
      do
      {
        if (!iterator.hasNext())
        {
          return false;
        }
        pattern = iterator.next();
      } while (! isExceptionMatchPattern(sQName, pattern));
      
      return true;
    }
    
    /**
     * Uses find, so a pattern matches any substring of the qualified name; "IO" matches
     * java.io.IOException. Anchors are needed for a whole-name match.
     */
    private boolean isExceptionMatchPattern(String sQName, Pattern pattern)
    {
      Matcher matcher = pattern.matcher(sQName);
      return matcher.find();
    }
  }
  
  /**
   * Carries an estimated message length and whether every part contributing to it was known;
   * unknown parts add zero.
   */
  private static class LengthInformationContainer{
    
    private boolean _bResolvableObjects = true;
    private int _iStringLength = 0;
    
    public LengthInformationContainer(int iStringLength, boolean bResolvableObjects) {
      _iStringLength = iStringLength;
      _bResolvableObjects = bResolvableObjects;
    }
    
    public boolean isPerfectResolvable(){
      return _bResolvableObjects;
    }
    
    public int getLength(){
      return _iStringLength;
    }
  }
}
