package com.ellelia.jtest.standards.rules.builtin.INIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.LazyInitUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * CLIB. 
 
 <p>The nested object is the last statement in an object's initialization code.
 
 <br><br><b>Example rule violation:</b><blockquote><code>
 
 private Object object;
 <br>private Object getObject(){
 <br>&nbsp;if(object == null){
 <br>&nbsp;&nbsp;object = new Object();
 <br>&nbsp;&nbsp;init();
 <br>&nbsp;}
 <br>}
 </code></blockquote> 
 
 <b>Corrected Code:</b><blockquote><code>
 
 private Object object;
 <br>private Object getObject(){
 <br>&nbsp;if(object == null){
 <br>&nbsp;&nbsp;init();
 <br>&nbsp;&nbsp;object = new Object();
 <br>&nbsp;}
 <br>}
 </code></blockquote>

 */
public class CLIB extends AbstractParameterizedRule 
{
  //-----------------------------------------------------------------------
  // Class/instance fields

  /** If true (default) then the variable must not be accessed outside of the if statement */
  public final static String NOT_USED_OUTSIDE = "NOT_USED_OUTSIDE"; //$NON-NLS-1$

  //-----------------------------------------------------------------------
  // Constructors

  public CLIB(JtestRuleTemplate template) {
    super(template);
  }

  //-----------------------------------------------------------------------
  // Overrides

  /*
   * @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
   */
  protected void build(Node<IXASTNode,IXCompilationUnit> head_node){    
    head_node.setNodeChecker(new LazyInitChecker(this));
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  //-----------------------------------------------------------------------
  // Node Checker class

  /** For each class, this finds if statements that look like lazy initialization calls and verifies that
   * the last statement of the if block initializes the lazy object */
  final static class LazyInitChecker implements IJavaNodeChecker 
  {    
    private final CLIB _rule;
    private final boolean _bNotUsedOutsideObj;
    
    private LazyInitChecker(CLIB rule) {
      _rule = rule;
      // The option is read once, so one checker instance keeps the value it was created with.
      _bNotUsedOutsideObj = _rule.getBooleanStoreValue(NOT_USED_OUTSIDE);
    }    
    
    private final int[] _TYPES
      = { IXASTNode.TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION, IXASTNode.ANNOTATION_TYPE_DECLARATION };

    @Override
    public CheckType.CType check(Node<IXASTNode,IXCompilationUnit> node, IXASTNode javanode) 
    {
      List<JtestError> errors = new ArrayList<JtestError>();

      // This cast relies on head nodes being restricted to the types returned by getHeadNodeTypes.
      IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
      List<IXIfStatement> ifStmts = tdecl.findNodes(new int[]{ IXASTNode.IF_STATEMENT });
      int size = ifStmts.size();
      // note possible dupes if if statements are nested - use a map
      Map<IXIfStatement,Object[]> bindMap = new HashMap<IXIfStatement,Object[]>();
      List<IXExpression> mapGets = new ArrayList<IXExpression>();
      
      for (int i=0; i < size; i++){
        IXIfStatement ifStmt = ifStmts.get(i);
        Object[] bindInfo = LazyInitUtil.getLazyInitializedVariable(ifStmt,true, true);

        if (bindInfo != null){
          // Slot layout used throughout: 0 the variable binding, 1 a Boolean map flag, 2 the
          // binding used in the map case, 3 a map get expression or null.
          IXExpression mapGet = (IXExpression)bindInfo[3];
          if (mapGet != null){
            // These get expressions are collected from every if statement before any check, so a
            // name inside any of them is later ignored as an outside access.
            mapGets.add(mapGet);
          }
          bindMap.put(ifStmt, bindInfo);
        }
      }
      
      for (Map.Entry<IXIfStatement,Object[]> entry : bindMap.entrySet())
      {
        IXIfStatement ifStmt = entry.getKey();
        Object bindInfo[] = entry.getValue();
        boolean isMapGet = ((Boolean)bindInfo[1]).booleanValue();
        IXVariableBinding vbind = (IXVariableBinding) bindInfo[0];
        IXVariableBinding mapInsertedBind = null;
        // In the map case, slot 2 becomes the checked variable and slot 0 is kept, so the last
        // statement may initialize either one to pass.
        if (isMapGet){
          mapInsertedBind = vbind;
          vbind = (IXVariableBinding) bindInfo[2];
        }

        // skip null bindings unless the lazy init goes through a map
        if ((isNullBinding(vbind)==false) || isMapGet)
        {
          // if we're checking for "not used outside", skip variables accessed outside of their initialization
          if ((_bNotUsedOutsideObj && isNullBinding(vbind)==false) && isAccessedOutsideOfInitialization(ifStmt,vbind,bindMap,mapGets)){
            continue;
          }
          IXStatement body = ifStmt.getThenStatement();
          // the body has to be a block (ie initialization has to occur in this method)
          if (body.getNodeType() == IXASTNode.BLOCK){
            IXBlock block = (IXBlock)body;
            List<IXStatement> stmts = block.findNodes(SIMPLE_STATEMENT_TYPES);
            int size2 = stmts.size();
            // if there's no statements for some reason, we can't catch it
            if (size2 == 0){
              continue;
            }
            // When the list is not empty, the last collected statement is the one that must
            // initialize the object.
            IXStatement lastStmt = stmts.get(size2 - 1);
           // if variable used in last statement of init code, even if just as initialization param
            //  then we're ok
            if (LazyInitUtil.isInitializationCode(lastStmt,vbind,true) == false &&
               (mapInsertedBind == null || LazyInitUtil.isInitializationCode(lastStmt,mapInsertedBind,true) == false)){            
              // The error is placed on the if keyword, not on the offending statement.
              ErrorPosition position = _rule.getPosition(ifStmt.getIfKeyword());
              errors.add(new JtestError(position,_rule.getErrorMessage(1))); 
            }
          }
        }
      }        
      
      if (errors.size() > 0){
        // Errors reach the display only through this attribute, and TRUE is returned only when at
        // least one was found.
        node.setAttribute("ERRORS",errors); //$NON-NLS-1$
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /**
     * Check to see if the variable is accessed outside of a init statement
     * @param ifStmt the if statement
     * @param vbind the variable binding to examine
     * @param bindMap map of bindings, if statements, and other data
     * @param mapGets map get expressions found in the type
     * @return if the variable is accessed outside of init
     */
    private boolean isAccessedOutsideOfInitialization
       (IXIfStatement ifStmt, @Nonnull IXVariableBinding vbind, Map<IXIfStatement,Object[]> bindMap, List<IXExpression> mapGets)
    {
      // Walk outward to the outermost enclosing declaration, so names in nested and sibling inner
      // types are also searched.
      IXAbstractTypeDeclaration tdecl = ifStmt.getEnclosingNode(_TYPES); 
      IXAbstractTypeDeclaration oldTdecl = null;
      
      // loop until no more type decls to find the outmost accessible one
      while (tdecl != null){
        oldTdecl = tdecl;
        tdecl = tdecl.getEnclosingNode(_TYPES);
      }
      
      tdecl = oldTdecl;
      // With no enclosing declaration of the listed kinds, the variable counts as not used
      // outside.
      if (tdecl == null){
        return false;
      }
      
      IXStatement thenStmt = ifStmt.getThenStatement();
      IXExpression expr = ifStmt.getExpression();
      
      List<IXSimpleName> sns = tdecl.findNodes(new int[]{ IXASTNode.SIMPLE_NAME });
      String name = vbind.getName();
      int size = sns.size();
      look_in_simple_names:
      for (int i=0; i < size; i++){
        IXSimpleName sn = sns.get(i);
        // if the name is used outside of the if statement
        if (name.equals(sn.getIdentifier()) && RulesUtil.isWithinNode(sn, thenStmt) == false &&
            RulesUtil.isWithinNode(sn, expr) == false){
          // if map get then forget it
          for (int j=0; j < mapGets.size(); j++){
            IXExpression mapGet = mapGets.get(j);
            if (RulesUtil.isWithinNode(sn,mapGet)){
              // Skips to the next name, not the next get expression.
              continue look_in_simple_names;
            }
          }
          // Only reads count, so an assignment outside the if does not exempt the variable.
          if (XDomUtil.isVariableReadAccess(sn)){
            // if init code
            IXIfStatement enclIf = sn.getEnclosingNode(IXASTNode.IF_STATEMENT);
            if (enclIf != null){
              Object[] initInfo = bindMap.get(enclIf);
              if (initInfo != null){
                Boolean isMapGet = (Boolean)initInfo[1];
                IXVariableBinding vbind2 = null;
                if (isMapGet.booleanValue()){
                  vbind2 = (IXVariableBinding)initInfo[2]; // use insert binding
                }
                else{
                  vbind2 = (IXVariableBinding)initInfo[0];
                }
                // A read inside another lazy-init if for the same variable, such as a second
                // getter, is not outside use.
                if (vbind.equals(vbind2)){
                  // no problem
                  continue;
                }
              }
            }
            
            IXBinding snBind = sn.resolveBinding();  
            // if variable binding matches
            if (vbind.equals(snBind)){
              // The first matching outside read decides, so later names are not examined.
              return true; // error at this point, may have init code for another lazy object
            }
          }
        }
      }
      return false;
    }    
  }  
  
  //-----------------------------------------------------------------------
  // Class/instance fields

  private final static int[] TYPE_DECLS = { IXASTNode.TYPE_DECLARATION };
  
  /** Statement types that look for assignments of the object being initialized. */
  final static int[] SIMPLE_STATEMENT_TYPES = new int[]{ IXASTNode.ASSERT_STATEMENT, IXASTNode.BREAK_STATEMENT,
          IXASTNode.CONSTRUCTOR_INVOCATION, IXASTNode.CONTINUE_STATEMENT, IXASTNode.EXPRESSION_STATEMENT,
          IXASTNode.LABELED_STATEMENT, IXASTNode.RETURN_STATEMENT, IXASTNode.SUPER_CONSTRUCTOR_INVOCATION,
          IXASTNode.THROW_STATEMENT, IXASTNode.TYPE_DECLARATION_STATEMENT, IXASTNode.VARIABLE_DECLARATION_STATEMENT };

  /**
   * Default value for the NOT_USED_OUTSIDE option.
   */
  public static final boolean NOT_USED_OUTSIDE_DEFAULT = true;
  
  /*
   * @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#getHeadNodeTypes()
   */
  protected int[] getHeadNodeTypes() {    
    return TYPE_DECLS;
  }  
}
