/*
 * Wraps a JDT SimpleName and works out lazily, from its resolved binding, what the name denotes: a
 * type kind, a method, a variable, field, parameter, enum constant or package. The package-private
 * setters let the builder fix some kinds up front, which skips the binding lookup. The class also
 * decides whether an occurrence reads a variable, and whether the variable comes from a method
 * parameter or a catch clause. getLifePathInMethod walks the enclosing method with
 * LifeCycleVisitor, which passes each variable occurrence to LifeCycles.addPath. LifeCycles keeps
 * the newest LifePath per PathVariable and links each new occurrence after it, so every variable
 * gets a chain of occurrences in visit order. If, else, catch and switch-case bodies are walked
 * one level deeper on a copy of that map, and their chains hang off a shared Branch.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jdt.core.dom.SimpleName;

/**
 * The kind queries resolve the binding once, on first use, and cache every flag; a builder can
 * settle the kind earlier through setMethod, setType or setVariable.
 */
public class XSimpleName extends XName implements ILeaf,
                                                  ITokenOnLine,
                                                  IXSimpleName,
                                                  IJtestLogger
{ 
  /**
   * Cache for getIdentifier, filled from the JDT node on the first call.
   */
  private String _identifier = null;
  
  /**
   * Set only through setDecl; LifeCycles.addPath treats a name with this flag as the start of a
   * new life path of its variable.
   */
  private boolean _isDecl = false;
  
  /**For super class declaration, such as class A extends B{}
   * The 'B' is the name of the super class declaration.  */
  private boolean _isSuperClassDecl = false;
  
  /**For super interface declaration, such as class A implements B{}
   * The 'B' is the name of the super interface declaration.*/
  private boolean _isImplementedInterfaceDecl = false;
  
  /**Catch block declaration, such as:
   * <code>
   * try
   * {
   *   ...
   * }
   * catch(Exception e)
   * </code>
   * The 'Exception' is the catch exception declaration */
  private boolean _isCatchExceptionDecl = false;
  
  /**If the declaration of a thrown class, such as the 'SpecialException' in:
   * <code>
   * void test() throws SpecialException{
   * }
   * </code>
   */
  private boolean _isThrownClassDecl = false;
  
  /**For anonymous class declaration, such as A in:
   * <code>
   * new A(){};
   * or 
   * A b = new A(){};
   * </code>
   */
  private boolean _isAnonyDecl = false;
  
  /**
   * Guards setSimpleNameType: once true, the kind flags below stay as they are, whether they came
   * from the binding or from a setter.
   */
  private boolean _isNameTypeSet = false;
  
  private boolean _isPackage = false;
  private boolean _isType = false;
  private boolean _isInterface = false;
  private boolean _isRecord = false;
  private boolean _isMethod = false;
  private boolean _isVariable = false;
  private boolean _isField = false;
  private boolean _isParameter = false;
  /**
   * Marks that isDerivedFromParameter has already computed and cached _isDerivedFromParameter.
   */
  private boolean _isDerivedFromParameter = false;
  private boolean _isDerivedFromParameterInit = false;
  private boolean _isAnonymous = false;
  /**
   * Set only by setIsLabel; the binding lookup never touches it, and isLabel does not trigger that
   * lookup.
   */
  private boolean _isLabel = false;
   
  private boolean _isEnum = false;
  private boolean _isEnumConstant = false;
  private boolean _isAnnotation = false;
  
  /**
   * Memo for isVariableReadAccess: the first call computes the answer from the parent nodes, and
   * later calls return it unchanged.
   */
  private boolean _isVariableRASet = false;
  private boolean _isVariableReadAccess = false;
  
  XSimpleName( IXAST ast,XASTNode parent,SimpleName sn ){
    super( ast,parent,sn );
  }
  
  public final boolean isAnnotation(){
    setSimpleNameType();
    return _isAnnotation;
  }
  
  public final boolean isAnonymousClassDeclaration(){
    return _isAnonyDecl;
  }
  
  public final boolean isAnonymous(){
    setSimpleNameType();
    return _isAnonymous;
  }
  
  public boolean isPackage(){
    setSimpleNameType();
    return _isPackage;
  }
  
  /**
   * True whenever none of the interface, enum, annotation and record flags is set; it does not
   * test _isType, so a variable or method name also answers true.
   */
  public final boolean isClass(){
    setSimpleNameType();
    return !isInterface() && !isEnum() && !isAnnotation() && !isRecord();
  }

  public boolean isCatchExceptionDeclaration(){
    return _isCatchExceptionDecl;
  }
  
  public final boolean isDeclaration(){
    return _isDecl;
  }
  
  /**Is function parameter or derived from function parameter. */
  public final boolean isDerivedFromParameter(){
    // Computed once; a binding failure leaves the answer false, and that false is cached too.
    if(!_isDerivedFromParameterInit){
      try{
        IXBinding b = resolveBinding();
        if( XASTNodeUtil.isNullBinding(b) )
          {}
        else if(b.getKind() == IXBinding.VARIABLE){
          IXVariableBinding vb = (IXVariableBinding)b;
          
          // The early return sets the init flag itself because it skips the assignment at the end.
          if( vb.isParameter() ){
            _isDerivedFromParameterInit = true;
            return _isDerivedFromParameter = true;
          }
          
          // Any other local variable counts only when it is the exception variable of a catch
          // clause, e.g. e in catch(Exception e).
          IXVariableDeclaration variableDeclaration = vb.getVariableDeclaration();
          if(variableDeclaration != null) {
            
            IXASTNode parent = variableDeclaration.getParent();
            if(parent != null && parent instanceof IXCatchClause) {
              IXSingleVariableDeclaration exception = ((IXCatchClause)parent).getException(); 
              if(exception.equals(variableDeclaration)) {
                _isDerivedFromParameter = true;
              }
            }
          }
        }else{
          //we don't need look for DerivedFromParameter for these names.
        }
      }catch(ParseException e){
        // Binding failures are only logged, and the flag keeps its default.
        debug(e);
      }catch(BigFileException e){
        debug(e);
      }

      _isDerivedFromParameterInit = true;
    }
    return _isDerivedFromParameter;
  }
  
  /**Return if the simple name is a enum declaration.*/
  public final boolean isEnum(){
    setSimpleNameType();
    return _isEnum;
  }
  
  public final boolean isEnumConstant(){
    setSimpleNameType();
    return _isEnumConstant;
  }
  
  public final boolean isField(){
    setSimpleNameType();
    return _isField;
  }
  
  public final boolean isInterface(){
    setSimpleNameType();
    return _isInterface;
  }
  
  public final boolean isRecord(){
    setSimpleNameType();
    return _isRecord;
  }
  
  public final boolean isLabel(){
    return _isLabel;
  }
  
  public final boolean isMethod(){
    setSimpleNameType();
    return _isMethod;
  }
  
  public final boolean isParameter(){
    setSimpleNameType();
    return _isParameter;
  }
  
  public final boolean isQualifiedName(){
    return false;
  }
  
  public final boolean isSimpleName(){
    return true;
  }
  
  public final boolean isSuperClassDeclaration(){
    return _isSuperClassDecl;
  }
  
  public final boolean isSuperInterfaceDeclaration(){
    return _isImplementedInterfaceDecl;
  }
  
  public final boolean isThrownClassDeclaration(){
    return _isThrownClassDecl;
  }
  
  public final boolean isType(){
    setSimpleNameType();
    return _isType;
  }
  
  public final boolean isVariable(){
    setSimpleNameType();
    return _isVariable;
  }

  /**
   * A name counts as read unless an assignment statement or a ++/-- statement writes it. In x = 1;
   * and x += 1; x is not read. In y = x++; the postfix sits inside an assignment, not a statement,
   * so x is read. In a.b = 1; b is not read but a is, because only the last name of a qualified
   * name steps up to the assignment. In a[i] = 1; a is read, because its parent is the array
   * access.
   */
  public boolean isVariableReadAccess() {
    if(!_isVariableRASet) {
      IXASTNode parent = this.getParent();
      IXASTNode firstParent = parent; 
      // For the last name of a qualified name or a field access parent, step one level up so that
      // a.b = 1 and this.b = 1 are checked against the assignment.
      if((parent.getNodeType() == QUALIFIED_NAME && this.equals(((IXQualifiedName)parent).getName())) || parent.getNodeType() == FIELD_ACCESS || parent.getNodeType() == SUPER_FIELD_ACCESS) {
        parent = parent.getParent();   
      }
      // Both helpers require the statement form, so a write nested in a larger expression counts
      // as a read. In int y = (x = 1); the assignment's parent is a parenthesized expression,
      // which leaves x read.
      if(!isLeftHandSideOfExpression(parent, firstParent) && !isPostfixOrPrefixExpression(parent)) {
         _isVariableReadAccess = true; 
      }else{
         _isVariableReadAccess = false;
      } 
      
      _isVariableRASet = true;
    }
    
    return _isVariableReadAccess;
  }

  private boolean isPostfixOrPrefixExpression(IXASTNode parent) {
    // Covers ++ and -- alike, since the operator is not checked.
    if((parent instanceof IXPostfixExpression || parent instanceof IXPrefixExpression) && parent.getParent() instanceof IXExpressionStatement) {
      return true;
    }
    
    return false;
  }

  private boolean isLeftHandSideOfExpression(IXASTNode parent, IXASTNode firstParent) {
    // When the parent was stepped up, the search looks for the qualified name or field access that
    // holds this name, since this node sits one level below the left-hand side; otherwise it looks
    // for this name itself. The assignment operator is not checked.
    if(parent instanceof IXAssignment && ((IXAssignment)parent).getLeftHandSide().contain(firstParent.equals(parent) ? this : firstParent, true) && parent.getParent()  instanceof IXExpressionStatement) {
      return true;
    }
    
    return false;
  }

  /**
   * A simple name records nothing of its own in this pass, so the position is handed back
   * unchanged.
   */
  RecordPosition parse2( XJavaResolver resolver,
                         RecordPosition current_position )
  {
    return current_position;
  }
  
  final void setCatchExceptionDecl(boolean isCatchExpDecl){
    _isCatchExceptionDecl = isCatchExpDecl;
  }
  
  final void setDecl(boolean isDecl){
    _isDecl = isDecl;
  }
  
  final void setImplementedInterfaceDecl(boolean isImpInterfaceDec){
    _isImplementedInterfaceDecl = isImpInterfaceDec;
  }
  
  final void setIsAnonyDecl(boolean isAnonyDecl){
    _isAnonyDecl = isAnonyDecl;
  }
  
  final void setIsLabel(boolean isLabel){
    _isLabel = isLabel;
  }
  
  /**
   * Settles the kind, so a later kind query skips the binding, and every flag not set here stays
   * false.
   */
  final void setMethod(boolean isMethod){
    _isMethod = isMethod;
    _isNameTypeSet = true;
  }
  
  final void setSuperClassDecl(boolean isSCDecl){
    _isSuperClassDecl = isSCDecl;
  }
  
  final void setThrownClassDecl(boolean isThrowDecl){
    _isThrownClassDecl = isThrowDecl;
  }
  
  /**
   * Overwrites all five type flags together, so any flag not passed as true is cleared, and the
   * kind counts as settled.
   */
  final void setType(boolean isType, 
                     boolean isEnum,
                     boolean isAnnot,
                     boolean isInterface,
                     boolean isRecord )
  {
    _isType = isType;
    _isEnum = isEnum;
    _isAnnotation = isAnnot;
    _isInterface = isInterface;
    _isRecord = isRecord;
    _isNameTypeSet = true;
  }
  
  /**
   * Like setType, overwrites the three variable flags together and settles the kind.
   */
  final void setVariable(boolean isVar, boolean isField, boolean isEnumConstant){
    _isVariable = isVar;
    _isField = isField;
    _isEnumConstant = isEnumConstant;
    _isNameTypeSet = true;
  }
  
  /**
   * A simple name is a leaf, so visit and endVisit run back to back with no children, and the
   * result of visit is not used.
   */
  protected void accept0( final XASTVisitor visitor,
                          final IXNode.VisitType visit_type )
  {
    visitor.visit( this );
    visitor.endVisit( this );
  }
  
  public final String getIdentifier()
  {
    // Cached after the first call, so later calls do not reach the JDT node again.
    if( _identifier == null ){
      _identifier = getSimpleName().getIdentifier();
    }
    return _identifier;
  }
  
  public final SimpleName getSimpleName(){
    return (SimpleName)getASTNode();
  }
  
  public final int getNodeType(){
    return SIMPLE_NAME;
  }
  
  public final ILifePath getLifePathInMethod(){
    // Returns null outside a method or when the name has no binding. The whole enclosing method is
    // walked again on every call, and nothing is cached.
    XMethodDeclaration md = this.getEnclosingMethod();
    if(md != null && !XASTNodeUtil.isNullBinding(this.resolveBinding()) ){
      LifeCycles cycles = new LifeCycles(this);
      // Level 0 with no branch node makes the method's straight-line statements the main chain of
      // each variable.
      LifeCycleVisitor visitor = new LifeCycleVisitor(0, cycles, null);
      md.accept(visitor);
      // The start point is the chain node created for this very occurrence, or null if the walk
      // never recorded it, e.g. for a name that is not a variable.
      return cycles.getStartPoint();
    }
    return null;
  }
  
  /**
   * Runs at most once. The flags come from the binding kind. If a setter ran first, the binding is
   * never consulted, and the package, parameter and anonymous flags stay false.
   */
  private void setSimpleNameType(){
    if(_isNameTypeSet == false){
      IXBinding b = this.resolveBinding();
      // An unresolved name leaves every flag false, yet the kind still counts as settled, so the
      // binding is not asked again.
      if( XASTNodeUtil.isNullBinding(b) );
      else{
        int kind = b.getKind();
        if( kind == IXBinding.TYPE ){
          _isType = true;
          IXTypeBinding tb = (IXTypeBinding)b;
          // At most one of enum, annotation, interface and record is set: the first that holds, in
          // that order.
          if(tb.isEnum())
          {
            _isEnum = true;
          }else if(tb.isAnnotation())
          {
            _isAnnotation = true;
          }else if(tb.isInterface())
          {
            _isInterface = tb.isInterface();
          }else if( tb.isRecord() )
          {
            _isRecord = tb.isRecord();
          }
          
          // Anonymity is read from every type binding, whatever its kind.
          _isAnonymous = tb.isAnonymous();
        }else if(kind == IXBinding.METHOD)
        {
          _isMethod = true;
        }else if(kind == IXBinding.VARIABLE)
        {
          _isVariable = true;
          IXVariableBinding vb = (IXVariableBinding)b;
          // Likewise at most one variable subkind is set, so an enum constant is not also marked a
          // field.
          if(vb.isEnumConstant()){
            _isEnumConstant = true;
          }else if(vb.isField()){
            _isField = true;
          }else if(vb.isParameter()){
            _isParameter = true;
          }
        }else if(kind == IXBinding.PACKAGE){
          _isPackage = true;
        }
        
      }
      
      _isNameTypeSet = true;
    }
  }
  
  /**
   * A fork in a life path. The life cycle visitor opens one for the branches
   * of an if..else, a try..catch and a switch..case.
   */
  public static class Branch extends LifePath implements IBranch, IJtestLogger{
    private Map<IXASTNode, ILifePath> _branches;
    
    Branch(int level){
      super(level, null, false, true, 0);
      // Ordering by start offset makes two scope nodes at the same offset a single key: a lookup
      // finds the branch through any node starting there, and a second addBranch with such a node
      // replaces the first.
      _branches = new TreeMap<IXASTNode, ILifePath>( new Comparator<IXASTNode>(){
        public int compare( IXASTNode o1,
                            IXASTNode o2 )
        {
          return o1.getStartPosition() - o2.getStartPosition();
        } 
      });
    }
    
    /**
     * You can only input the same key used in addBranch. 
     * The returned ILifePath is the head of the link.*/
    public ILifePath getBranch(IXASTNode node){
      return _branches.get(node); 
    }
    
    /**Entries are ordered by the start position of their scope node;
     * each value is the head of a branch path. */
    public final Iterator<Map.Entry<IXASTNode, ILifePath>> getBranchIterator(){
      return _branches.entrySet().iterator();
    }
    
    public boolean isBranch(){
      return true;
    }
    
    /**The scope node is the node that opens the branch, e.g. an if statement, its else part, a catch clause or a switch case.*/
    final void addBranch(IXASTNode branchScope, LifePath startBranchPath){
      // The head points back at this fork as both parent and branch parent; LifePath.setNext then
      // passes the branch parent down the rest of the branch chain.
      startBranchPath._parent = this;
      startBranchPath._branchParent = this;
      
      if(_branches.containsKey(branchScope)){
        debug("Scope already exists: " + branchScope);
      }
      
      _branches.put(branchScope, startBranchPath);
    }
  }
  
  /**
   * Holds the paths of one walk: _cycles maps each PathVariable to the newest LifePath recorded
   * for it.
   */
  public static class LifeCycles implements ILifeCycles, IJtestLogger{
    /**
     * Raw map keyed by PathVariable, whose equals and hashCode go by resolved bindings, so every
     * occurrence of one variable shares a key even though each has its own name node.
     */
    private Map _cycles = new HashMap();
    private XSimpleName _checkName;
    /**
     * The node created for _checkName, set by the first matching addPath and left alone after
     * that.
     */
    private ILifePath _startPoint; 
    
    LifeCycles(XSimpleName name){
      this(name, null);
    }
    
    private LifeCycles(XSimpleName name, ILifePath sp){
      _checkName = name;
      _startPoint = sp;
    }
    
    public final ILifePath getStartPoint(  )
    {
      return _startPoint;
    }
    
    /**
     * Returns the new node, or null when the name is not a variable or a use that is not a
     * declaration has no recorded predecessor. loc is NONE, LEFT_ASSIGNMENT or RIGHT_ASSIGNMENT.
     */
    final LifePath addPath(int level, PathVariable node, IXASTNode branchNode, int loc){
      // resolve binding is time-consuming
      IXBinding b = node.getVariableBinding();
      
      Branch branch = null;
      if(branchNode != null){
        // A fork is built on every call inside a branch, but it is linked into a chain only when a
        // use reaches down from a shallower node.
        branch = new Branch(level); 
      }   
      
      if( !XASTNodeUtil.isNullBinding(b) &&  b.getKind() == IXBinding.VARIABLE ){
        IXVariableBinding vb = (IXVariableBinding)b;
        LifePath path = this.getPath(node);
        boolean isDecl = node.isDeclaration();
        // A field or enum constant is declared outside the method, so its first use in the walk
        // opens its chain as if it were a declaration.
        if((node.isField() || vb.isEnumConstant()) && path == null)
        {
          isDecl = true;
        }
        
        // isDecl is passed as the cycle-start mark, so every declaration starts a new cycle.
        LifePath nextPath = new LifePath(level, node.getVarName(), isDecl, branchNode != null, loc);
          
        if(isDecl){
          //like: String s = param; and String s = "";
          // for duplicated locate variable
          // public void test(){
          //   String s = "";{String s = "";}
          // }
          // this situation is illegal for Java compiler
          //
          // but the following is fine for compiler and fine for us.
          // public void test(){
          //   {String s = "";}String s = "";
          // }
          // which means duplicated is possible
          // and duplicated name for field is possible too.
          if(path != null && !node.isField()){
            debug("Duplicated name: " + node.getVarName().getIdentifier() + " at: " + node.getVarName().getStartLine() + " in: " + node.getVarName().getXCompilationUnit().getResource().getName());
          }
          
          // A declaration inside a branch gets its own fork as parent and branch parent; that fork
          // is not linked after any earlier node.
          if(branch != null)branch.addBranch(branchNode, nextPath);
          this.setPath(node, nextPath);
        }else{
          if(path == null){
            // no declaration path was recorded for this name
              debug("Cannot find the declaration path of name: " + node.getVarName().getIdentifier() + " at: " + node.getVarName().getStartLine() + " in: " + node.getVarName().getXCompilationUnit().getResource().getName());
              return null;
          }
              
          // If the newest node already has a fork after it, e.g. one left by the then part of the
          // same if, the new use joins that fork instead of cutting it off.
          LifePath checkNext = path.getNext();
          // First use in a deeper branch. Example: x is declared at level 0 and used in the then
          // part at level 1; the level-0 node gets a fork, and the use becomes that fork's head
          // under the if statement. The else part, walking its own copy of the map, finds the same
          // fork after the level-0 node and adds its head under the else scope.
          if(branch != null && path.getLevel() < level){
            if(checkNext != null && checkNext.isBranch() && checkNext.getLevel() == level){
              branch = (Branch)checkNext;
            }
                
            path.setNext(branch);
            branch.addBranch(branchNode, nextPath);
          }else{
            // Same level: after an if, the outer map still points at the node before the fork, so
            // the next outer use steps onto the fork and links after it, continuing the main chain
            // past the branches.
            if(checkNext != null && checkNext.isBranch()){
              path = checkNext;
            }      
            path.setNext(nextPath);
          } 
          
          this.setPath(node, nextPath);
        }
        
        // Only the first matching node becomes the start point; branch copies carry the value in,
        // and the visitors' finally blocks carry it back out.
        if(_startPoint == null && _checkName.equals(node.getVarName())){
          _startPoint = nextPath;
        }
        return nextPath;
      } else {
        return null;
      }
    }
    
    /**
     * Shallow copy: the map is new, but the LifePath nodes are shared. Links that a branch visitor
     * adds to an outer node are seen by every copy, while entries it adds or replaces stay in its
     * copy.
     */
    final LifeCycles copy(){
      LifeCycles lc = new LifeCycles(_checkName, _startPoint);
      lc._cycles.putAll(_cycles);
      return lc;
    }
    
    /**
     * Used for x = x: the right-hand node links straight to the left-hand node, and the map moves
     * to the left one. Nothing happens if any argument is null.
     */
    final void setSelfAssignment(PathVariable node, LifePath left, LifePath right){
      if(node != null && left != null && right != null){
        left.setFlag(LifePath.SELF_ASSIGNMENT);
        right.setFlag(LifePath.SELF_ASSIGNMENT);
        right.setNext(left);
        this.setPath( node, left );
      }
    }
    
    static final void setAliasAssignment(PathVariable leftName, LifePath leftPath, PathVariable rightName, LifePath rightPath){
      if(leftPath != null && rightPath != null){
        leftPath.setFlag(LifePath.ALIAS_ASSIGNMENT);
        rightPath.setFlag(LifePath.ALIAS_ASSIGNMENT);
        // After this the right-hand node's alias next is the left-hand node, and the left-hand
        // node's alias parent is the right-hand node.
        rightPath.setAlias(leftPath);
      }
    }
    
    /**
     * Returns null for any name whose binding is not a variable, even if the map holds an entry
     * for it.
     */
    private LifePath getPath(PathVariable variable){
      IXBinding b = variable.getVariableBinding();
      if( !XASTNodeUtil.isNullBinding(b) && b.getKind() == IXBinding.VARIABLE){
        return (LifePath)_cycles.get(variable);
      }else{
        return null;
      }
    }
    
    /**
     * Reports whether an entry with an equal key was replaced; callers in this class ignore the
     * result.
     */
    final private boolean setPath(PathVariable variable, ILifePath path){
      boolean isOverride = false;
      if(_cycles.containsKey(variable)){
        isOverride = true;
      }
      _cycles.put(variable, path);
      return isOverride;
    }
  }
  
  /**
   * Walks a method body and records the life path of every variable it visits;
   * if..else, try..catch and switch..case open branches on a deeper level.
   */
  private static class LifeCycleVisitor extends XASTVisitor{
    /**
     * The assignment side currently being walked. Entering an assignment or declaration fragment
     * sets it, and their endVisit resets it to NONE, so names elsewhere are recorded with NONE.
     */
    private int _location;
    private final int _level;
    private final LifeCycles _cycles;
    /**
     * Scope node of the branch this visitor walks, or null at top level; addPath uses it to turn
     * uses here into branch-chain nodes.
     */
    private final IXASTNode _branchNode;
    
    LifeCycleVisitor(int level, LifeCycles cycles, IXASTNode branchNode){
      _level = level;
      _cycles = cycles;
      _branchNode = branchNode;
      _location = LifePath.NONE;
    }
    
    public void endVisit(IXAssignment node)
    {
      _location = LifePath.NONE;
    }
    
    public void endVisit(IXVariableDeclarationFragment node)
    {
      _location = LifePath.NONE;
    }
    
    /**
     * Only the array base is recorded: nested accesses such as m[i][j] are peeled down to m, and
     * because false is returned the index expressions are not walked.
     */
    public boolean visit(IXArrayAccess node){
      IXExpression array = node.getArray();
      while(array != null){
        if(array.getNodeType() == SIMPLE_NAME){
          visitName(null, (XSimpleName)array);
          break;
        }else if(array.getNodeType() == ARRAY_ACCESS){
          array = ((XArrayAccess)array).getArray();
        }else{
          break;
        }
      }
      return false;
    }
    
    public boolean visit(IXArrayType node){
      return false;
    }
    
    /**
     * The right side is recorded before the left, so in x = x + 1 the read of x comes before the
     * new write in the chain. A side that is a single variable, field access or qualified field is
     * recorded directly; any other side is walked.
     */
    public boolean visit(IXAssignment node){
      _location = LifePath.RIGHT_ASSIGNMENT;
      PathVariable rightName = getVariableName(node.getRightHandSide());
      LifePath rightPath = null;
      if(rightName == null){
        node.getRightHandSide().accept(this);
      }else{
        rightPath = _cycles.addPath(_level, rightName, _branchNode, _location);  
      }
      
      // When the left side is a single variable, its node either marks a new cycle or is tied to
      // the right side's node.
      _location = LifePath.LEFT_ASSIGNMENT;
      PathVariable leftName = getVariableName(node.getLeftHandSide());
      if(leftName == null){
        node.getLeftHandSide().accept(this);
      }else{
        LifePath leftPath = _cycles.addPath(_level, leftName, _branchNode, _location);
        this.updateAliasOrSelfAssignment( leftName, leftPath, rightName, rightPath );
      }
      
      return false;
    }
    
    public boolean visit(IXFieldAccess node){
      visitName(null, node.getName());
      return false;
    }
    
    /**
     * One child visitor, scoped by the if statement itself, walks both the condition and the then
     * part. The else part gets its own child on a fresh copy, so it sees none of the then part's
     * map entries, but it does see the fork left on shared nodes.
     */
    public boolean visit(IXIfStatement node){
      LifeCycleVisitor visitor = new LifeCycleVisitor(_level+1, _cycles.copy(), node);
      try{
        IXExpression condition = node.getExpression();
        condition.accept(visitor);
        
        node.getThenStatement().accept(visitor);
      }finally{
        // The finally keeps a start point found inside a branch even if the walk throws; it is
        // copied out only while the outer value is unset.
        if(_cycles._startPoint == null){
          _cycles._startPoint = visitor.getStartPath();
        }
      }
      
      IXElseStatement elseStmt = node.getOptionalElseStatement();
      if(elseStmt != null){
        visitor = new LifeCycleVisitor(_level+1, _cycles.copy(), elseStmt);
        try{
          elseStmt.accept(visitor);
        }finally{
          if(_cycles._startPoint == null){
            _cycles._startPoint = visitor.getStartPath();
          }
        }
      }
      return false;
    }
    
    public boolean visit(IXPrimitiveType node){
      return false;
    }
    
    /**
     * Only the last name of a qualified variable is recorded, keyed by the qualifier's binding, so
     * a.b and c.b are separate keys unless a and c resolve to the same binding object.
     */
    public boolean visit(IXQualifiedName node){
      IXSimpleName n = node.getName();
      IXBinding b = n.resolveBinding();
      if(!XASTNodeUtil.isNullBinding(b) && b.getKind() == IXBinding.VARIABLE){
        IXName qualifer = node.getQualifier();
        if(qualifer != null)
          visitName(qualifer.resolveBinding(), n);
      }
      return false;
    }
    
    public boolean visit(IXSimpleName node){
      visitName(null, node);
      return false;
    }
    
    public boolean visit(IXSimpleType node){
      return false;
    }
    
    /**
     * The selector is walked at this level; each case gets its own child visitor on a copy, scoped
     * by the case node, so each case is a separate branch.
     */
    public boolean visit(IXSwitchStatement node){
      IXExpression exp = node.getExpression();
      exp.accept(this);
      
      List cases = node.cases();
      Iterator iter = cases.iterator();
      while(iter.hasNext()){
        XSwitchCase scase = (XSwitchCase)iter.next();
        LifeCycleVisitor visitor = new LifeCycleVisitor(_level+1, _cycles.copy(), scase);
        try{
          scase.accept(visitor);  
        }finally{
          if(_cycles._startPoint == null){
            _cycles._startPoint = visitor.getStartPath();
          }
        }
      }
      
      return false;
    }
    
    /**
     * The try body and the finally block stay on the current level; only the catch clauses are
     * branches.
     */
    public boolean visit(IXTryStatement node){
      node.getBody().accept(this);
      
      List catches = node.catchClauses();
      Iterator iter = catches.iterator();
      while(iter.hasNext()){
        XCatchClause cc = (XCatchClause)iter.next();
        LifeCycleVisitor visitor = new LifeCycleVisitor(_level+1, _cycles.copy(), cc);
        try{
          cc.accept(visitor);  
        }finally{
          if(_cycles._startPoint == null){
            _cycles._startPoint = visitor.getStartPath();
          }
        }
      }
      
      IXFinallyBlock finallyBlock = node.getOptionalFinallyBlock();
      if(finallyBlock != null){
        finallyBlock.accept(this);
      }
      
      return false;
    }
    
    /**
     * Nested type declarations are skipped, so their variables never join this method's paths.
     */
    public boolean visit(IXTypeDeclaration node){
      return false;
    }
    
    /**
     * The declared name is recorded before the initializer, the reverse of an assignment. For int
     * y = x; y's declaration node comes first, then x's read node.
     */
    public boolean visit(IXVariableDeclarationFragment node){
      _location = LifePath.LEFT_ASSIGNMENT;
      PathVariable leftName = new PathVariable(null, node.getName());
      LifePath leftPath = _cycles.addPath(_level, leftName, _branchNode, _location);
      
      _location = LifePath.RIGHT_ASSIGNMENT;
      IXExpression initializer = node.getInitializer();
      PathVariable rightName = getVariableName(initializer);
      if(rightName == null){
        if(initializer != null){
          initializer.accept(this);
        }
      }else{
        LifePath rightPath = _cycles.addPath(_level, rightName, _branchNode, _location);
        this.updateAliasOrSelfAssignment(leftName, leftPath, rightName, rightPath);
      }
      return false;
    }
    
    /**Should check if binding and node's type is null*/
    public final boolean visitName(IXBinding objBinding, IXSimpleName name){
      // objBinding is the qualifier's binding for a qualified name, and null otherwise.
      PathVariable node = new PathVariable(objBinding, name);
      IXBinding b = node.getVariableBinding();//the time-consuming process
      
      // Javadoc references and variables whose type does not resolve are not recorded.
      if(!XASTNodeUtil.isNullBinding(b) && b.getKind() == IXBinding.VARIABLE && !node.getVarName().isInJavadoc()){
          IXVariableBinding vb = (IXVariableBinding)b;
          IXTypeBinding type = vb.getType();
          if(XASTNodeUtil.isNullBinding(type))
            return false;
            
          _cycles.addPath(_level, node, _branchNode, _location);
          
          return false;
        }else{
          return false;// if not a variable binding, return.
        }
    }
    
    private ILifePath getStartPath(){
      return _cycles.getStartPoint();
    }
    
    /**
     * Runs right after the left node is added. For y = x with distinct bindings the match is 1:
     * y's node starts a cycle, the node before it gets y as its cycle end, and x's node is aliased
     * to y's. x = x matches 0 and gets only the self-assignment link. A null right key gives -1,
     * which marks the cycle but sets no alias. A declaration already starts a cycle, so it is
     * skipped.
     */
    private void updateAliasOrSelfAssignment(PathVariable leftName, LifePath leftPath, PathVariable rightName, LifePath rightPath){
      boolean isDecl = leftName.isDeclaration();
      int matchType = this.getNameMatchType(leftName, rightName);
      if(matchType == -1){
        if(isDecl == false && leftPath != null){
          leftPath.setCycleStart();
          LifePath lastPath = leftPath.getParent();
          if(lastPath != null){
            lastPath.setEndCycleNode(leftName.getVarName());
          }
        }
        
        return;  
      }else if(matchType == 0){
        _cycles.setSelfAssignment(leftName, leftPath, rightPath);
      }else{
        if(isDecl == false && leftPath != null){
          leftPath.setCycleStart();
          LifePath lastPath = leftPath.getParent();
          if(lastPath != null){
            lastPath.setEndCycleNode(leftName.getVarName());
          }        
        }  
        LifeCycles.setAliasAssignment(leftName, leftPath, rightName, rightPath);
      }
    }
    
    /**
     * @param left
     * @param right
     * @return -1 if the input is invalid. e.g. null, etc.
     *          0 if they are the same. 
     *          1 if they are different.
     */
    private static int getNameMatchType(PathVariable left, PathVariable right){
      if(left == null || right == null){
        return -1;
      }else{
        IXBinding l = left.getVariableBinding();
        IXBinding r = right.getVariableBinding();
        if(XASTNodeUtil.isNullBinding(l) || XASTNodeUtil.isNullBinding(r)){
          return -1;  
        }else if(left.equals(right)){
          return 0;
        }else{
          return 1;
        }      
      }
    }
    
    /**
     * Gives a key only for a single variable once parentheses are stripped: a simple name bound to
     * a variable, a field access of any binding (no object binding), or a qualified name whose
     * last part is a variable (keyed by the qualifier's binding). Anything else gives null, and
     * the caller walks it.
     */
    private static PathVariable getVariableName(IXExpression node){
      if(node != null){
        node = node.getRidOfParenthesizedExpression();
        if(node.getNodeType() == SIMPLE_NAME){
          XSimpleName n = (XSimpleName)node;
          IXBinding b = n.resolveBinding();
          if(!XASTNodeUtil.isNullBinding(b) && b.getKind() == IXBinding.VARIABLE){
            return new PathVariable(null, n);
          }
        }else if(node.getNodeType() == FIELD_ACCESS){
          IXFieldAccess fieldAccess = (IXFieldAccess)node;
          return new PathVariable(null, fieldAccess.getName());
        }else if(node.getNodeType() == QUALIFIED_NAME){
          IXQualifiedName qn = (IXQualifiedName)node;
          IXSimpleName n = qn.getName();
          IXBinding b = n.resolveBinding();
          if(!XASTNodeUtil.isNullBinding(b) && b.getKind() == IXBinding.VARIABLE){
            IXName qualifer = qn.getQualifier();
            if(qualifer != null){
              return new PathVariable(qualifer.resolveBinding(), n);  
            }    
          }        
        }
      }
      return null;
    }
  }
  
  /**
   * One occurrence of a variable, linked through _parent and _next to the previous and next
   * occurrence of the same variable; a Branch stands in the chain where the uses fork.
   */
  public static class LifePath implements ILifePath{
    /**
     * The flag constants go in _flag and the location constants go in _location, which is why
     * RIGHT_ASSIGNMENT can share the value 1 with SELF_ASSIGNMENT; NONE is 0 in both.
     */
    private static final int SELF_ASSIGNMENT = 1;
    private static final int ALIAS_ASSIGNMENT = 2;
    private static final int NONE = 0;
    private static final int LEFT_ASSIGNMENT = -1;
    private static final int RIGHT_ASSIGNMENT = 1;

    private int _location;
    private int _flag = NONE;
    /**
     * The fork whose branch chain holds this node; null on the main chain.
     */
    private IBranch _branchParent = null;
    private LifePath _parent = null;
    private LifePath _next = null;
    private int _level;
    
    /**
     * True for declarations and for nodes marked by a reassignment; getNextRightHandSide can stop
     * there.
     */
    private boolean _isCycleStart;
    private boolean _isInBranch;
    private IXSimpleName _node;
    private boolean _isArrayAccess;

    /**
     * Set by setAlias between the nodes of an assignment's two sides.
     */
    private ILifePath _aliasParent = null;
    private ILifePath _aliasNext = null;
    
    /**
     * The name at which the next cycle starts; set on the node just before a reassignment.
     */
    private IXASTNode _endCycleNode = null;
    
    LifePath(int level, IXSimpleName node, boolean isCycleStart, boolean isInBranch, int location){
      _node = node;
      _level = level;
      _isInBranch = isInBranch;
      _isCycleStart = isCycleStart;
      _location = location;
      _isArrayAccess = false;

      // A Branch passes a null name and skips the array check.
      if(node != null){
        // The cast assumes a variable name. addPath only builds paths for VARIABLE bindings.
        IXVariableBinding vb = (IXVariableBinding)node.resolveBinding();
        
        // Walks up through names, field accesses and parentheses until it meets an array access.
        // For arr[0] the parent of arr is the access itself; for (this.arr)[0] the walk first
        // passes the field access and the parentheses. Any other parent ends the walk with false.
        if(!XASTNodeUtil.isNullBinding(vb) && vb.getType().isArray()){
          IXASTNode n = node;
          while(n != null){        
            if(n.getNodeType() == ARRAY_ACCESS){
              _isArrayAccess = true;
              break;
            }else if(n.getNodeType() == FIELD_ACCESS
                    || n.getNodeType() == SUPER_FIELD_ACCESS
                    || n.getNodeType() == SIMPLE_NAME
                    || n.getNodeType() == QUALIFIED_NAME
                    || n.getNodeType() == PARENTHESIZED_EXPRESSION){
              n = n.getParent();
            }else{
              break;
            }  
          }
        }
      }
    }
    
    public  ILifePath getAliasNext(  )
    {
      return _aliasNext;
    }
    public final ILifePath getAliasParent(  )
    {
      return _aliasParent;
    }
    
    public IBranch getBranchParent(  )
    {
      return _branchParent;
    }
    
    public final int getLevel(  )
    {
      return _level;
    }

    public final IXSimpleName getName(  )
    {
      return _node;
    }
    
    public final LifePath getNext(  )
    {
      return _next;
    }
    
    /**
     * Starts from the node after this one, so this node's own cycle mark does not end the search.
     * includeInBranch false stops at the first fork, and inCurrentCyleOnly true stops at the next
     * cycle start.
     */
    public ILifePath getNextRightHandSide(boolean includeInBranch, boolean inCurrentCyleOnly){
      return getNextRightHandSide0(getNext(), includeInBranch, inCurrentCyleOnly);
    }
    
    public final LifePath getParent(  )
    {
      return _parent;
    }
    
    public final boolean isAliasAssignment(  )
    {
      if(_flag == ALIAS_ASSIGNMENT)
        return true;
      else
        return false;
    }
    
    public final boolean isArrayAccess()
    {
      return _isArrayAccess;
    }
    
    public boolean isBranch(  )
    {
      return false;
    }
    
    public final boolean isEndCycle(  )
    {
      if(_endCycleNode != null)return true;
      else return false;
    }
    
    public boolean isInBranch( )
    {
      return _isInBranch;
    }
    
    public final boolean isInLeftAssignment()
    {
      if(_location == LifePath.LEFT_ASSIGNMENT)return true;
      else return false;
    }
    
    public final boolean isInRightAssignment()
    {
      if(_location == LifePath.RIGHT_ASSIGNMENT)return true;
      else return false;
    }
    
    public final boolean isSelfAssignment()
    {
      if(_flag == SELF_ASSIGNMENT)return true;
      else return false;
    }
    
    public final boolean isStartCycle()
    {
      return _isCycleStart;
    }
    
    final void setAlias(LifePath path){
      path._aliasParent = this;
      this._aliasNext = path;
    }
    
    final void setCycleStart(){
      _isCycleStart = true;
    }
    
    final void setEndCycleNode(IXASTNode node){
      _endCycleNode = node;
    }
    
    final void setFlag(int flag){
      this._flag = flag;
    }
    
    /**
     * Inside a branch the successor inherits this node's branch parent, so every node of a branch
     * chain, and any fork opened inside it, points at the enclosing fork.
     */
    final void setNext(LifePath path){
      path._parent = this;
      this._next = path;
      if(_isInBranch){
        path._branchParent = this._branchParent;
      }
    }
    
    /**
     * On a straight chain it keeps the last right-hand node seen. At a fork it tries each branch
     * in start-offset order and returns the first non-null result at once, dropping anything found
     * before the fork. Only when no branch yields a node does it continue after the fork. Example:
     * R1, fork{then: R2}, R3 returns R2.
     */
    private static ILifePath getNextRightHandSide0(ILifePath path, boolean includeInBranch, boolean inCurrentCyleOnly){
      ILifePath found = null;
      
      while(path != null){
        if(inCurrentCyleOnly && path.isStartCycle()){
          break;
        }
        
        if(!includeInBranch && path.isBranch()){
          break;
        }
        
        if(path.isBranch()){
          IBranch branch = (IBranch)path;
          Iterator iter = branch.getBranchIterator();
          while(iter.hasNext()){
            Map.Entry entry = (Map.Entry)iter.next();
            ILifePath bpath = (ILifePath)entry.getValue();
            ILifePath nextbpath = getNextRightHandSide0(bpath, includeInBranch, inCurrentCyleOnly);
            if(nextbpath != null){
              return nextbpath;
            }
          }
          
          path = path.getNext();
        }else{
          if(path.isInRightAssignment()){
            found = path;
          }
            
          path = path.getNext();
        }
      }
      
      return found;
    }
  }
  
  /**The variable name and its object.*/
  private static class PathVariable{
    /**
     * The qualifier's binding, compared by identity in equals; null for plain names and field
     * accesses.
     */
    private final IXBinding _obj;
    private final IXSimpleName _var;
    
    PathVariable(IXBinding obj, IXSimpleName var){
      _obj = obj;
      _var = var;
    }
    
    public final boolean equals(Object obj){
      if(!(obj instanceof PathVariable))return false;
      
      PathVariable key = (PathVariable)obj;
      IXBinding b1 = getVariableBinding();
      IXBinding b2 = key.getVariableBinding();
      
      // Equal only when both qualifier bindings are the same object and both variable bindings are
      // non-null and equal; a key whose name has no binding equals nothing, itself included.
      if( _obj != key._obj || !isEquals(b1, b2))return false;
      
      return true;
    }
    
    public IXBinding getObjectBinding( )
    {
      return _obj;
    }
    
    public final IXBinding getVariableBinding(){
      if(_var == null){
        return null;  
      }else{
        return _var.resolveBinding();
      }
    }
    
    public final IXSimpleName getVarName( )
    {
      return _var;
    }
    
    /**
     * Hashes a string built from the two hash codes. A qualifier hash of 7 and a variable hash of
     * 42 give "7.42"; with no qualifier the string is just "42". Equal keys share the qualifier
     * object and have equal bindings, so their hashes agree.
     */
    public int hashCode(){
      String hash = "";
      
      //_obj Binding is time-consuming
      
      if(!XASTNodeUtil.isNullBinding(_obj)){
        hash = _obj.hashCode() + ".";  
      }
      
      //time-consuming   
      IXBinding b = getVariableBinding();
      if(!XASTNodeUtil.isNullBinding(b)){
        hash += b.hashCode();     
      }

      return hash.hashCode();
    }
    
    public final boolean isDeclaration(  )
    {
      if(_var == null)return false;
      else return _var.isDeclaration();
    }
    
    public final boolean isField(  )
    {
      if(_var == null)return false;
      else return _var.isField();
    }
    
    /**
     * Two nulls count as unequal here.
     */
    private static boolean isEquals(Object obj1, Object obj2){
      if(obj1 == null)return false;
      else if(obj2 == null)return false;
      else{
        return obj1.equals(obj2);
      }
    }
  }
}
