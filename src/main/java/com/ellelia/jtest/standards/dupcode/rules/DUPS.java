/*
 * Finds string literals that repeat across the analyzed code and reports them as duplicates. While
 * tokens are collected, DUPSTokenController tags each Java token with attributes. String literals
 * are marked, and getName() calls on a Class taken from a type literal or from a call on `this`
 * are rewritten into one shared text, so that equal class names count as equal tokens. It also
 * drops literals that match the exclusion regexes, that are operands of `+`, or that sit inside
 * calls listed in the type/method table. DUPSImplementation then decides which tagged tokens count
 * and how long they must be, and filterViolations removes groups with too few path elements.
 * initDefaults registers the parameter defaults, and initSettings copies the configured values
 * into the fields that both inner classes read.
 */
package com.ellelia.jtest.standards.dupcode.rules;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.dupcode.JavaDupCodeToken;
import com.ellelia.jtest.standards.dupcode.JtestDupCodeRuleTemplate;
import com.ellelia.jtest.standards.dupcode.JtestSourceRange;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.xtest.common.api.IFileTestableInput;
import com.ellelia.xtest.dupcode.api.IDupCodeImpl;
import com.ellelia.xtest.dupcode.api.IDupCodeToken;
import com.ellelia.xtest.dupcode.api.IDupCodeTokenHandler;
import com.ellelia.xtest.dupcode.api.ISingleDupCodeImpl;
import com.ellelia.xtest.dupcode.api.ITokenCollector;
import com.ellelia.xtest.dupcode.api.ITokenProvider;
import com.ellelia.xtest.results.api.IDupCodeViolation;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DUPS extends AbstractDupCodeRule {  
  
  /**
   * Qualified name that the receiver type of a getName() call must have before the call is
   * rewritten into a class-name token.
   */
  private final static String _JAVA_LANG_CLASS = "java.lang.Class";

  // Internal tokens attributes
  private static final int STRING_LITERAL_ATTR = 1;
  /**
   * Added together with STRING_LITERAL_ATTR when the literal is inside a string constant
   * declaration; it also serves as the message index for class-name duplicates.
   */
  private static final int STRING_LITERAL_IN_STRING_CONSTANT_DECL = 2;

  private static final int CLASS_GET_NAME_AS_STRING = 4;  
    
  /**
   * Splits the IGNORE_STR_LITERAL_LIST parameter into separate regular expressions.
   */
  public static final String SEPARATOR = ";";

  // string constant min size parameter
  public final static String IGNORE_STR_SIZE = "IGNORE_STR_SIZE"; //$NON-NLS-1$
  // minimum number of string literal duplicates parameter
  public final static String MIN_NUM_STR_LITERAL_DUP = "MIN_NUM_STR_LITERAL_DUP"; //$NON-NLS-1$
  // string constant parameter: string literal part of the concatenation
  // expression
  public final static String IGNORE_STR_LITERAL_IN_CONCAT = "IGNORE_STR_LITERAL_IN_CONCAT"; //$NON-NLS-1$  
  public final static boolean DEFAULT_IGNORE_STR_LITERAL_IN_CONCAT = true;
  // string constant parameter: ignore class[X].getName() class[Y].getName()
  // duplicates
  public final static String CHECK_CLASS_GET_NAME = "CHECK_CLASS_GET_NAME"; //$NON-NLS-1$  
  public final static boolean DEFAULT_CHECK_CLASS_GET_NAME = true;
  // string constant exclude list
  public final static String IGNORE_STR_LITERAL_LIST = "IGNORE_STR_LITERAL_LIST"; //$NON-NLS-1$
  // string constant exclude table by type/method pair
  public final static String IGNORE_STR_LITERAL_TABLE = "IGNORE_STR_LITERAL_TABLE"; //$NON-NLS-1$
  // table column idents
  public final static String IGNORE_STR_LITERAL_TABLE_TYPE = "IGNORE_STR_LITERAL_TABLE_TYPE";
  public final static String IGNORE_STR_LITERAL_TABLE_METHOD = "IGNORE_STR_LITERAL_TABLE_METHOD";

  public static final int DEFAULT_MIN_NUM_STR_LITERAL_DUP = 5;
  public static final int DEFAULT_IGNORE_STRING_SIZE = 2;
  public static final String DEFAULT_IGNORE_STR_LITERAL_LIST = "^\\s*TODO\\s*[:]?\\s*$;"+"^[^\\d\\w\\p{Han}]+$";

  /**
   * Violations with fewer path elements than this are removed by filterViolations.
   */
  private int _minNumStringLiteralDuplication = DEFAULT_MIN_NUM_STR_LITERAL_DUP;
  /**
   * Minimum literal length, quotes excluded, that a plain string literal needs to be a valid
   * duplication.
   */
  private int _ignoreStringLiteralSize = DEFAULT_IGNORE_STRING_SIZE;
  private boolean _ignoreStringLiteralInConcat = DEFAULT_IGNORE_STR_LITERAL_IN_CONCAT;
  private boolean _checkClassGetName = DEFAULT_CHECK_CLASS_GET_NAME;

  /**
   * Regexes matched against each literal's value; a match on any one of them ignores the literal.
   */
  private Set<String> _ignoreStringLiteralList = Collections.emptySet();
  /**
   * Parallel to _methods: entry i of each list comes from the same row of the exclusion table and
   * is only applied as a pair.
   */
  private List<String> _types = Collections.emptyList();
  private List<String> _methods = Collections.emptyList();

  public DUPS(JtestDupCodeRuleTemplate template){
    super(template);
  }

  @Override
  protected void initDefaults(ITestConfigurationFacade testConfiguration){
    // Defaults are registered under rule-specific keys built by getParameterKey and are read back
    // in initSettings through the get*StoreValue helpers.
    testConfiguration.setDefault(getParameterKey(MIN_NUM_STR_LITERAL_DUP), DEFAULT_MIN_NUM_STR_LITERAL_DUP);
    testConfiguration.setDefault(getParameterKey(IGNORE_STR_SIZE), DEFAULT_IGNORE_STRING_SIZE);
    testConfiguration.setDefault(getParameterKey(IGNORE_STR_LITERAL_IN_CONCAT), 
      DEFAULT_IGNORE_STR_LITERAL_IN_CONCAT);
    testConfiguration.setDefault(getParameterKey(CHECK_CLASS_GET_NAME), 
      DEFAULT_CHECK_CLASS_GET_NAME);
    // The default list is stored URL-encoded as UTF-8.
    testConfiguration.setDefault(getParameterKey(IGNORE_STR_LITERAL_LIST), 
        encodeParam(DEFAULT_IGNORE_STR_LITERAL_LIST));
    // The default table has two text columns and no rows, so _types starts empty and
    // isTokenIgnored skips the enclosing-call check.
    TableModel table = new TableModel(new TableColumnModel[]{
        new TableColumnTextModel(),
        new TableColumnTextModel()
    });
    testConfiguration.setDefault(getParameterKey(IGNORE_STR_LITERAL_TABLE), table.toPreferenceStoreString());
  }

  /**
   * If the encoding is unsupported, logs a warning and returns the input unchanged, so the stored
   * default is then the raw pattern string.
   */
  private static String encodeParam(String sStringToEncode){
    try{
      return URLEncoder.encode(sStringToEncode, "UTF-8");
    }
    catch (UnsupportedEncodingException e){
      StaticLogger.warn(e);
      return sStringToEncode;
    }   
  }

  @Override
  protected void initSettings(){
    _minNumStringLiteralDuplication = getIntStoreValue(MIN_NUM_STR_LITERAL_DUP);
    _ignoreStringLiteralSize = getIntStoreValue(IGNORE_STR_SIZE);
    _ignoreStringLiteralInConcat = getBooleanStoreValue(IGNORE_STR_LITERAL_IN_CONCAT);
    _checkClassGetName = getBooleanStoreValue(CHECK_CLASS_GET_NAME);
    // Loading into a HashSet drops duplicate patterns and loses their order, which does not matter
    // because any single match is enough.
    _ignoreStringLiteralList = new HashSet<String>(new ListModel(SEPARATOR).load(getStringStoreValue(IGNORE_STR_LITERAL_LIST), 
        true).getList());
    TableModel table = new TableModel(new TableColumnModel[]{
      new TableColumnTextModel(),
      new TableColumnTextModel()
    });
    table = table.load(getStringStoreValue(IGNORE_STR_LITERAL_TABLE));
    // Column 0 holds type regexes and column 1 holds method regexes; they are read as separate
    // lists that stay aligned by row.
    _types = table.getColumnAsList(0,true);
    _methods = table.getColumnAsList(1,true);
  }

  @Override
  public IDupCodeTokenHandler getTokenHandler(){
    // A new controller is created on each call; it reads the outer rule's current settings
    // directly rather than copying them.
    return new DUPSTokenController();
  }

  @Override
  public List<IDupCodeImpl> getImplementations(IParasoftServiceContext context, ITokenProvider tokenProvider){
    // This rule supplies exactly one implementation, bound to the given token provider.
    return Collections.<IDupCodeImpl>singletonList(new DUPSImplementation(tokenProvider));
  }

  @Override
  public IDupCodeViolation[] filterViolations(IDupCodeViolation[] aViolations){
    List<IDupCodeViolation> filteredResult = new ArrayList<IDupCodeViolation>(); 
    for(IDupCodeViolation dupCodeViolation : aViolations){
      // The path-element count is compared with the configured minimum: with the default of 5, a
      // violation with 4 elements is dropped and one with 5 is kept.
      int iPathSize = dupCodeViolation.getPathElements().length;
      if (iPathSize>=_minNumStringLiteralDuplication){
        filteredResult.add(dupCodeViolation);
      }
    }
    return filteredResult.toArray(new IDupCodeViolation[filteredResult.size()]);
  }

  // Duplicate string literal.
  private class DUPSImplementation extends DupCodeImpl implements ISingleDupCodeImpl {
    public DUPSImplementation(ITokenProvider tokenProvider){
      super(tokenProvider, DUPS.this.getRuleTemplate());
    }

    @Override
    public boolean isValidDuplication(long lightToken, int tokenIndex){
      // A rewritten Class.getName() token is valid regardless of length while the check is
      // enabled; its synthetic text is never short.
      if ((hasAttribute(tokenIndex, CLASS_GET_NAME_AS_STRING))&&(_checkClassGetName)){
        return true;
      }
      else{
        IDupCodeToken dupCodeToken = _tokens.get(tokenIndex);
        // token text includes the surrounding quotes
        if (dupCodeToken.getText().length()>=_ignoreStringLiteralSize+2){
          return true;
        }
        else{
          return false;
        }
      }
    }

    @Override
    public Map<String, List<Integer>> splitTokenIndices(List<Integer> indices){
      return null;
    }

    @Override
    public boolean considerDuplicate(long lightToken, int tokenIndex){
      // Only tokens tagged as string literals, or as class-name calls while that check is on, take
      // part in duplicate matching.
      if (!((hasAttribute(tokenIndex, STRING_LITERAL_ATTR))||((_checkClassGetName)&&(hasAttribute(tokenIndex, CLASS_GET_NAME_AS_STRING))))){
        return false;
      }
      return true;
    }

    @Override
    public String getViolationMessage(String sContent, IDupCodeToken token){
      int index = DUPS.STRING_LITERAL_ATTR;
      // Class-name duplicates get message index 2 instead of index 1; the same choice is made for
      // child messages below.
      if ((_checkClassGetName)&&(hasAttribute(token.getIndex(), CLASS_GET_NAME_AS_STRING))){
        index = STRING_LITERAL_IN_STRING_CONSTANT_DECL;
      }
      return getErrorMessage(index, sContent);
    }
    
    @Override
    public String getChildViolationMessage(IDupCodeToken token){
      int index = DUPS.STRING_LITERAL_ATTR;
      if ((_checkClassGetName)&&(hasAttribute(token.getIndex(), CLASS_GET_NAME_AS_STRING))){
        index = STRING_LITERAL_IN_STRING_CONSTANT_DECL;
      }
      // The child message receives the token's start line and the bare file name of its input as
      // arguments.
      return this.getChildNodeErrorMessage(index, new Object[]{token.getPosition().getStartLine(),token.getInputKey().getFile().getName()});
    }
    
    /**
     * Same lookup as the base class, but exposed as public and using the outer rule's template,
     * which is the one passed to the base constructor.
     */
    @Override
    public String getChildNodeErrorMessage(int errorMesgIndex, Object[] errorMessages){
      JtestDupCodeRuleTemplate ruleTemplate = DUPS.this.getRuleTemplate();
      // Null arguments are replaced by an empty array, so a message template without placeholders
      // still resolves.
      String sMessage = ruleTemplate.getChildMessage(errorMesgIndex, errorMessages != null ? errorMessages : new String[0]);
      if (sMessage == null)
        throw new IllegalArgumentException("Cannot find child-message in dcrules.xml file!!"); //$NON-NLS-1$
      return sMessage;
    }
  }

  class DUPSTokenController implements IDupCodeTokenHandler {

    @Override
    public void updateTokenAttributes(ITokenCollector collector, IDupCodeToken node, Object token){

      // Tokens that are not AST nodes get no attributes, and label tokens are skipped by the next
      // check.
      if (!(token instanceof IXASTNode)) return;

      // process only IXASTNode tokens that are NOT label
      if (node instanceof JavaDupCodeToken && !((JavaDupCodeToken)node).isLabel()){
        ITokenProvider tokens = collector.getTokens();
        JavaDupCodeToken jnode = (JavaDupCodeToken)node;
        IXASTNode xastnode = (IXASTNode)token;
        if (xastnode.getNodeType() == IXASTNode.STRING_LITERAL){
          IXStringLiteral sl = (IXStringLiteral)xastnode;
          // Attributes are stored on the provider under the rule id at the token's index, and the
          // implementation later reads them through hasAttribute.
          tokens.addAttribute(node.getIndex(), getId(), STRING_LITERAL_ATTR);
          if (XDomUtil.isDeclInStringConstantDeclaration(sl)){
            tokens.addAttribute(node.getIndex(), getId(), STRING_LITERAL_IN_STRING_CONSTANT_DECL);
          }
        }
        else if ((_checkClassGetName)&&(xastnode.getNodeType() == IXASTNode.SIMPLE_NAME)){
          // Only a simple name whose binding resolves to a method is considered; variables, types
          // and unresolved names return here.
          IXSimpleName sn = (IXSimpleName)xastnode;
          IXBinding b = sn.resolveBinding();
          if (XASTNodeUtil.isNullBinding(b) || b.getKind() != IXBinding.METHOD )
            return;
          // The name must be the method part of an invocation such as x.getName(); a getName()
          // call without a receiver returns at the expression check.
          if("getName".equals(sn.getIdentifier()) ){
            // getName
            IXASTNode parent = sn.getParent();
            if (parent == null || parent.getNodeType() != IXASTNode.METHOD_INVOCATION){
              return;
            }
            IXMethodInvocation mv = (IXMethodInvocation)parent;
            IXExpression exp = mv.getExpression();
            if (exp == null) return;
            IXTypeBinding tb = exp.resolveTypeBinding();
            if(XASTNodeUtil.isNullBinding(tb))
              return;
            // The receiver has type Class, and its class is found in one of two ways. Either the
            // receiver is a call whose own receiver is `this`, in which case the type of `this` is
            // used, or it is a type literal, in which case the literal's type is used.
            if(_JAVA_LANG_CLASS.equals(tb.getQualifiedName())){
              // java.lang.Class
              IXTypeBinding classtb = null;
              if (exp.getNodeType() == IXASTNode.METHOD_INVOCATION){
                // this.getClass()
                IXMethodInvocation expmv = (IXMethodInvocation)exp;
                exp = expmv.getExpression();
                if (exp != null && exp.getNodeType() == IXASTNode.THIS_EXPRESSION){
                  IXThisExpression thisExp = (IXThisExpression)exp;
                  classtb = thisExp.resolveTypeBinding();
                }
              }
              else if (exp.getNodeType() == IXASTNode.TYPE_LITERAL) {
                // String.class
                IXTypeLiteral tl = (IXTypeLiteral)exp;
                IXType type = tl.getType();
                classtb = type.resolveBinding();
              }
              // Any other receiver, such as a Class-typed variable, leaves classtb null, and the
              // name stays an ordinary token.
              if(XASTNodeUtil.isNullBinding(classtb))
                return;
              // Inside com.x.Foo, both this.getClass().getName() and Foo.class.getName() yield the
              // text "com.x.Foo.class.getName()", so they compare equal as duplicates.
              String sTokenText = classtb.getQualifiedName()+".class.getName()";  //$NON-NLS-1$
              // The replacement token covers the whole getName() invocation, keeps the original
              // index so the collector swaps it in place, and inherits the ignored-rule set.
              JavaDupCodeToken newToken = new JavaDupCodeToken(jnode.getInputKey(), 
                        new JtestSourceRange(mv), sTokenText);
              newToken.setIndex(jnode.getIndex());
              newToken.setIgnoredRules(jnode.getIgnoredRules());
              collector.updateToken(newToken);
              tokens.addAttribute(node.getIndex(), getId(), CLASS_GET_NAME_AS_STRING);
            }
          }
        }
      }
    }
    
    @Override
    public boolean isTokenIgnored(IFileTestableInput file, IDupCodeToken token, Object node){
      // Non-AST tokens are always ignored, while AST nodes other than string literals are always
      // kept.
      if (!(node instanceof IXASTNode)) return true;
      
      IXASTNode xastnode = (IXASTNode)node;
      if (xastnode.getNodeType() != IXASTNode.STRING_LITERAL)
        return false;
      IXStringLiteral sl = (IXStringLiteral)xastnode;
      // The exclusion regexes are tested first, so a matching literal is ignored even when it is
      // outside any listed call.
      for (String sRegExp : _ignoreStringLiteralList){
        if (JtestRule.isValidRegExp(sRegExp, sl.getLiteralValue(), true)){
          return true;
        }
      }
      if (_ignoreStringLiteralInConcat){
        IXASTNode parent = sl.getParent();
        if (parent.getNodeType() == IXASTNode.INFIX_EXPRESSION){
          IXInfixExpression infix = (IXInfixExpression)parent;
          if(IXInfixExpression.Operator.PLUS.equals(infix.getOperator())){
            // ignore any literal that is an operand of a '+' expression
            return true;
          }
        }
      }
      // An empty type column means no table rows, so the ancestor walk is skipped.
      if (_types.size()==0) return false;
      IXASTNode parent = sl.getParent();
      // Every enclosing method invocation is checked, up to the root. In foo(bar("x")), the
      // literal is ignored if either bar or foo matches a row.
      while (parent != null)
      {
        if (parent.getNodeType() == IXASTNode.METHOD_INVOCATION){
          IXMethodInvocation mv = (IXMethodInvocation)parent;
          IXMethodBinding mb = mv.resolveMethodBinding();
          if(!isNullBinding(mb)){
            IXTypeBinding tb = mb.getDeclaringClass();
            if(!isNullBinding(tb)){
              String typeqf = tb.getQualifiedName();
              String method_name = mb.getName();
              // Both regexes of the same row must match: the declaring class's qualified name
              // against the type column, and the method's simple name against the method column.
              for(int i = 0; i<_types.size(); i++){
                if(isValidRegExp(_types.get(i), typeqf, false)
                   && isValidRegExp(_methods.get(i), method_name, false)){
                  return true;
                }
              }
            }
          }
        }
        parent = parent.getParent();
      }
      return false;
    }
  }

}
