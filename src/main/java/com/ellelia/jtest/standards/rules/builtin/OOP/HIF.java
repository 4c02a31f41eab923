/*
 * Implements a rule that reports a variable whose name hides a field, local or parameter declared
 * in an enclosing scope. The checker runs on compilation-unit head nodes. It walks the whole unit
 * with a BlockVisitor and stores any errors on the node under "ERRORS". BlockVisitor keeps four
 * stacks: per-scope sets of local and parameter names, plus one TypeInfo per enclosing type for
 * its static and instance fields. Scope-opening nodes push on visit and pop on endVisit, so the
 * two must stay balanced. When a type-like node is pushed, a FieldVisitor first collects the
 * fields declared directly in it, so those fields are known before any member body is visited.
 * Each declaration is checked against fields, then locals, then parameters, and only the first
 * match is reported.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.TypeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Built-in rule HIF: OOP.HIF.<Desc>Hidden Field</Desc>
 */
@SuppressWarnings({"PMD.IdempotentOperations", "PMD.ImplicitSwitchFallThrough", "PMD.UnnecessaryFullyQualifiedName", "PMD.CyclomaticComplexity"})
public class HIF extends JavaRule implements IJtestLogger {
  //
  //----------------------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------------------
  //
  final String FIELD = Messages.HIF_FIELD;
  // Besides appearing in messages, these labels act as tags compared with equals to decide which
  // stack a new name goes to.
  final String PARAMETER = Messages.HIF_PARAMETER;
  final String LOCAL = Messages.HIF_LOCAL;

  // A fragment with this name is returned from early, so it is never reported and is not added to
  // the locals set.
  private static final String SERIAL_VERSION_UID = "serialVersionUID"; //$NON-NLS-1$
  //
  //----------------------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------------------
  //
  /**
   * Create a HIF rule instance
   */
  public HIF(JtestRuleTemplate ruleTemplate){
    super(ruleTemplate);
  }
  //
  //----------------------------------------------------------------------------
  // rule interface
  //----------------------------------------------------------------------------
  //
  protected void build(Node head_node){
    // The checker attaches its error list to the node, and the default display then reports each
    // entry.
    head_node.setNodeChecker(new HiddenChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  protected int[] getHeadNodeTypes(){
    // The rule is entered only at compilation units, because the visitor walks the whole unit
    // itself.
    return HEAD_NODES;
  }

  // compilation unit node type
  private final static int[] HEAD_NODES = new int[] {IXASTNode.COMPILATION_UNIT};

  private final class HiddenChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode){

      // This cast holds because HEAD_NODES lists only COMPILATION_UNIT.
      IXCompilationUnit cunit = (IXCompilationUnit)javanode;

      // A fresh visitor per unit means the stacks and error list always start empty.
      BlockVisitor visitor = new BlockVisitor();

      //
      // Since everything is validated during the traversal of the node, there's
      // no need to search down through the child nodes, make that easier for ourselves by
      // using the visitor to traverse.
      //
      cunit.accept(visitor);
      List<JtestError> errors = visitor.getErrors();
      if (errors.size() == 0) {
        // With no errors, nothing is stored on the node.
        return ICheckerType.FALSE;
      }
      else {
        node.setAttribute("ERRORS", errors); //$NON-NLS-1$
        return ICheckerType.TRUE;
      }
    }
  }
  //
  //----------------------------------------------------------------------------
  // - Block visitor -
  // For every block, maintain a set of variable and parameter names
  // When exiting a block, remove those items from the set
  // When adding an item, check for the presence in the set, and if found, add an error to the error list.
  //----------------------------------------------------------------------------
  //
  private class BlockVisitor extends XASTVisitor implements IJtestLogger{
    
    /**
     * Holds one HashSet<String> of local names per open scope. It is pushed and popped together
     * with _params, so both always have the same depth.
     */
    private final Stack<Object> _vars = new Stack<>();
    private final Stack<Object> _params = new Stack<>();
    /**
     * Holds one TypeInfo per enclosing type-like declaration (type, enum, annotation, anonymous
     * class). Both field stacks change only for those node kinds.
     */
    private final Stack<Object> _instanceFields = new Stack<>();
    private final Stack<Object> _staticFields = new Stack<>();

    private final List<JtestError> _errors = new ArrayList<JtestError>();

    BlockVisitor(){
    }
    //
    //------------------------------------------------------------------------
    // Ending method declarations/scopes
    //------------------------------------------------------------------------
    //
    public void endVisit(IXAnnotationTypeDeclaration atdecl) {
      popScope(atdecl);
    }

    public void endVisit(IXAnonymousClassDeclaration acdecl) {
      popScope(acdecl);
    }

    public void endVisit(IXBlock block) {
      // A block directly under a parent that pushes its own scope shares that scope. This test
      // must match the one in visit(IXBlock) exactly, or pushes and pops go out of step.
      int parentType = block.getParent().getNodeType();
      if(!isCheckedType(parentType)){
        popScope(block);
      }
    }

    public void endVisit(IXCatchClause catchCl) {
      popScope(catchCl);
    }

    public void endVisit(IXDoStatement doStmt) {
      popScope(doStmt);
    }

    public void endVisit(IXEnhancedForStatement forStmt) {
      popScope(forStmt);
    }

    public void endVisit(IXEnumDeclaration edecl) {
      popScope(edecl);
    }

    public void endVisit(IXForStatement forStmt) {
      popScope(forStmt);
    }

    public void endVisit(IXIfStatement ifStmt) {
      // An else-if does not pop at its own end. Its scope replaced the earlier branch's scope, and
      // the outermost if's endVisit pops the single remaining one.
      if (!ifStmt.isElseIfStatement()) {
        popScope(ifStmt);
      }
    }

    public void endVisit(IXMethodDeclaration mdecl) {
      popScope(mdecl);
    }

    public void endVisit(IXSwitchCase switchCase) {
      popScope(switchCase);
    }

    public void endVisit(IXSwitchStatement switchStmt) {
      popScope(switchStmt);
    }

    public void endVisit(IXSwitchExpression switchExpr) {
      popScope(switchExpr);
    }

    public void endVisit(IXTryStatement tryStmt) {
      popScope(tryStmt);
    }

    public void endVisit(IXTypeDeclaration tdecl) {
      popScope(tdecl);
    }

    public void endVisit(IXRecordDeclaration recordDeclaration) {
      popScope(recordDeclaration);
    }

    public void endVisit(IXWhileStatement whileStmt) {
      popScope(whileStmt);
    }
    //
    //------------------------------------------------------------------------
    // Starting method declarations/scopes
    //------------------------------------------------------------------------
    //
    public boolean visit(IXAnnotationTypeDeclaration atdecl) {
      pushScope(atdecl);
      return true;
    }

    public boolean visit(IXAnonymousClassDeclaration acdecl) {
      pushScope(acdecl);
      return true;
    }

    /**
     * For example, a method body block sits under METHOD_DECLARATION, so its locals go into the
     * same scope as the method's parameters.
     */
    public boolean visit(IXBlock block) {
      int parentType = block.getParent().getNodeType();
      if(!isCheckedType(parentType)){
        pushScope(block);
      }
      return true;
    }

    public boolean visit(IXCatchClause catchCl) {
      pushScope(catchCl);
      return true;
    }

    public boolean visit(IXDoStatement doStmt) {
      pushScope(doStmt);
      return true;
    }

    public boolean visit(IXElseStatement ifStmt) {
      // Replaces the scope opened by the if, instead of nesting, so names from the then branch are
      // not seen as enclosing names in the else branch. No endVisit pops this scope; the if's
      // endVisit does.
      popScope(ifStmt);
      pushScope(ifStmt);
      return true;
    }

    public boolean visit(IXEnhancedForStatement forStmt) {
      pushScope(forStmt);
      return true;
    }

    public boolean visit(IXEnumDeclaration edecl) {
      pushScope(edecl);
      return true;
    }

    public boolean visit(IXForStatement forStmt) {
      pushScope(forStmt);
      return true;
    }

    public boolean visit(IXIfStatement ifStmt) {
      // An else-if replaces the previous branch's scope in the same way as an else, keeping the
      // depth unchanged for the whole chain.
      if (ifStmt.isElseIfStatement()) {
        popScope(ifStmt);
      }
      pushScope(ifStmt);
      return true;
    }

    public boolean visit(IXMethodDeclaration mdecl) {
      pushScope(mdecl);
      return true;
    }

    /**
     * Every single-variable declaration outside an enhanced for is handled as a parameter. Fields
     * are searched with includePeek true, so the current type's fields count too. For class A {
     * int x; void m(int x) }, the lookup returns "A" and message 2 reports parameter x hiding a
     * field.
     */
    public boolean visit(IXSingleVariableDeclaration svd) {

      String hiddenType = PARAMETER;

      IXASTNode parent = svd.getParent();
      if (parent instanceof IXEnhancedForStatement) {
        hiddenType = LOCAL;
        // A loop variable is checked like a local, and it lands in the scope the for statement has
        // just pushed.
        return visiEnhancedFor(svd);
      }

      IXSimpleName name = svd.getName();
      String id = name.getIdentifier();

      // onlyStatic is false here, so both static and instance fields of every enclosing type are
      // searched.
      String typeName = getTypeName(id, false, true);


      if (typeName != null) {
        if (svd.isFieldDeclaration()) {
          new JtestError(getPosition(name), getErrorMessage(1, id, typeName));
        }
        JtestError err = new JtestError(getPosition(name), getErrorMessage(2, hiddenType, id, FIELD));
        _errors.add(err);
      }
      else if (contains(_vars, id)) {
        JtestError err = new JtestError(getPosition(name), getErrorMessage(2, hiddenType, id, LOCAL));
        _errors.add(err);
      }
      else if (contains(_params, id)) {
        JtestError err = new JtestError(getPosition(name), getErrorMessage(2, hiddenType, id, PARAMETER));
        _errors.add(err);
      }

      // Only reached outside an enhanced for, so hiddenType is still PARAMETER and the name goes
      // into the innermost parameter set.
      if(PARAMETER.equals(hiddenType)){
        add(_params, id);
      }
      else if(LOCAL.equals(hiddenType)){
        add(_vars, id);
      }

      return true;
    }

    public boolean visit(IXSwitchCase switchCase) {
      pushScope(switchCase);
      return true;
    }

    public boolean visit(IXSwitchStatement switchStmt) {
      pushScope(switchStmt);
      return true;
    }
    
    public boolean visit(IXSwitchExpression switchExpr) {
      pushScope(switchExpr);
      return true;
    }

    public boolean visit(IXTryStatement tryStmt) {
      pushScope(tryStmt);
      return true;
    }

    public boolean visit(IXTypeDeclaration tdecl) {
      pushScope(tdecl);
      return true;
    }

    public boolean visit(IXRecordDeclaration recordDeclaration) {
      pushScope(recordDeclaration);
      return true;
    }

    /**
     * Handles both field and local fragments. An unresolved binding skips the check and leaves the
     * name unrecorded.
     */
    public boolean visit(IXVariableDeclarationFragment frag) {

      IXVariableBinding vbind = frag.resolveBinding();
      if (isNullBinding(vbind)) {
        return true;
      }

      //Local = field, field = local, field = method parameter, local = method param
      String currType;
      if (vbind.isField()) { // variable is a field
        currType = FIELD;
      }
      else {
        currType = LOCAL;
      }

      IXSimpleName name = frag.getName();
      String id = name.getIdentifier();

      /*
       * Consider serialVersionUID to be a special case
       */
      if(SERIAL_VERSION_UID.equals(id)){
        return true;
      }

      String hiddenType = null;

      // includePeek is !isField. A field skips the innermost type, which already lists that field,
      // so it cannot match itself; a local searches all types. Under a static type only static
      // fields count: for Outer { int n; static class In { int n; } }, In's n is not reported.
      String typeName = null;
      // try to find the same-type field along static fields stack or instance fields stack.
      if(enclosingTypeIsStatic(frag))
        typeName = getTypeName(id, true, !vbind.isField());
      else
        typeName = getTypeName(id, false, !vbind.isField());

      if(typeName != null){
        hiddenType = FIELD;
      }
      else if(contains(_vars, id)){
        hiddenType = LOCAL;
      }
      else if(contains(_params, id)){
        hiddenType = PARAMETER;
      }

      if (hiddenType != null) {
        JtestError err = null;
        // A field hiding a field uses message 1 with the owning type's name. Every other pairing
        // uses message 2 with both kinds.
        if(FIELD.equals(currType) && FIELD.equals(hiddenType)){
          err = new JtestError(getPosition(name), getErrorMessage(1, id, typeName));
        }
        else{
          err = new JtestError(getPosition(name), getErrorMessage(2, currType, id, hiddenType));
        }
        _errors.add(err);
      }

      // The name is recorded only after the check, so a declaration never matches itself. For
      // fields, the innermost TypeInfo already has the name from FieldVisitor, and its set ignores
      // the duplicate.
      if(vbind.isField()){
        if(XModifierUtil.isStatic(vbind.getModifiers())){
          add(_staticFields, id);
        }
        else{
          add(_instanceFields, id);
        }
      }
      else{
        add(_vars, id);
      }

      return true;
    }
    
    public boolean visit(IXWhileStatement whileStmt) {
      pushScope(whileStmt);
      return true;
    }

    List<JtestError> getErrors(){
      // Returns the live list, not a copy.
      return _errors;
    }


    //
    //------------------------------------------------------------------------
    // Utility methods
    //------------------------------------------------------------------------
    //
    private void add(Stack<Object> stack, String name){
      // Without an open scope, the name is dropped after a warning, so later declarations cannot
      // match it.
      if(stack.isEmpty()){
        warn("Attempting to add an element before a scope has been pushed"); //$NON-NLS-1$
        return;
      }
      // The field stacks hold TypeInfo entries, while the local and parameter stacks hold plain
      // sets, so the top element is cast to match.
      if (_instanceFields.equals(stack) || _staticFields.equals(stack)) {
        TypeInfo typeInfo = (TypeInfo) stack.peek();
        typeInfo.add(name);
      }else {
        @SuppressWarnings("unchecked")
        Set<String> topSet = (Set<String>)stack.peek();
        topSet.add(name);
      }

    }

    private boolean contains(Stack<Object> s, String name){
      // Scans every open level from the outermost, so a match at any depth counts. It is only
      // called on _vars and _params, whose elements are sets.
      for(int i = 0; i < s.size(); i++){
        @SuppressWarnings("unchecked")
        Set<String> currSet = (Set<String>)s.get(i);
        if(currSet.contains(name)){
          return true;
        }
      }

      return false;
    }

    private boolean enclosingTypeIsStatic(IXSingleVariableDeclaration frag){
      // An unresolved type binding counts as not static, so instance fields are also searched.
      IXASTNode enclType = frag.getEnclosingType2(true);
      IXTypeBinding tbind = null;
      if (enclType.getNodeType() == IXASTNode.ANONYMOUS_CLASS_DECLARATION) {
        IXAnonymousClassDeclaration anonDecl = (IXAnonymousClassDeclaration)enclType;
        tbind = anonDecl.resolveBinding();
      }
      else {
        IXAbstractTypeDeclaration tdecl = (IXAbstractTypeDeclaration) enclType;
        tbind = tdecl.resolveBinding();
      }

      if(!isNullBinding(tbind))
        return XModifierUtil.isStatic(tbind.getModifiers());
      else
        return false;
    }

    private boolean enclosingTypeIsStatic(IXVariableDeclarationFragment frag){
      // Same logic as the overload above, for a fragment node.
      IXASTNode enclType = frag.getEnclosingType2(true);
      IXTypeBinding tbind = null;
      if (enclType.getNodeType() == IXASTNode.ANONYMOUS_CLASS_DECLARATION) {
          IXAnonymousClassDeclaration anonDecl = (IXAnonymousClassDeclaration)enclType;
          tbind = anonDecl.resolveBinding();
        }
        else {
          IXAbstractTypeDeclaration tdecl = (IXAbstractTypeDeclaration)enclType;
          tbind = tdecl.resolveBinding();
        }

      if(!isNullBinding(tbind))
        return XModifierUtil.isStatic(tbind.getModifiers());
      else
        return false;
    }

    private String getTypeName(String id, boolean onlyStatic, boolean includePeek){
      // Searches bottom to top, so the outermost matching type's name is returned, and static
      // fields win over instance ones. With includePeek false, the top entry is skipped: for stack
      // [Outer{a}, Inner{b}] and id "b", the loop breaks at index 1 and the static part yields
      // null.
      int ssize = _staticFields.size();
      for(int i = 0; i < ssize; i++){
        if(!includePeek && i + 1 == ssize){
          break;
        }

        TypeInfo typeInfo = (TypeInfo) _staticFields.get(i);
        if(typeInfo.contains(id)){
          return typeInfo.getName();
        }
      }

      // With onlyStatic, instance fields of enclosing types are never searched.
      if(!onlyStatic){
        int isize = _instanceFields.size();
        for(int j = 0; j < isize; j++){
          if(!includePeek && j + 1 == isize){
            break;
          }

          TypeInfo typeInfo = (TypeInfo) _instanceFields.get(j);
          if(typeInfo.contains(id)){
            return typeInfo.getName();
          }
        }

        return null;
      }
      else{
        return null;
      }
    }

    // parent node types that open their own scope, so a block directly below them does not
    private boolean isCheckedType(int nodeType){
      // Each parent kind listed here already pushes a scope in its own visit method. A block under
      // any other parent, such as a try statement, pushes one more.
      switch (nodeType) {
        case IXASTNode.TYPE_DECLARATION:
        case IXASTNode.ENUM_DECLARATION:
        case IXASTNode.ANNOTATION_TYPE_DECLARATION:
        case IXASTNode.ANONYMOUS_CLASS_DECLARATION:
        case IXASTNode.FOR_STATEMENT:
        case IXASTNode.ENHANCED_FOR_STATEMENT:
        case IXASTNode.DO_STATEMENT:
        case IXASTNode.WHILE_STATEMENT:
        case IXASTNode.METHOD_DECLARATION:
        case IXASTNode.CATCH_CLAUSE:
        case IXASTNode.SWITCH_CASE:
        case IXASTNode.SWITCH_STATEMENT:
        case IXASTNode.IF_STATEMENT:
          return true;
      }
      return false;
    }

    /**
     * Must test the same four node kinds as pushScope, or the field stacks drift away from the
     * type nesting.
     */
    private void popScope(IXASTNode node){
      if (_vars.isEmpty()) {
        error("Attempt to pop from an empty stack in BlockVisitor for OOP.HIF"); //$NON-NLS-1$
      }
      _vars.pop();
      _params.pop();

      // node types that declare fields
      if(node.getNodeType() == IXASTNode.TYPE_DECLARATION || 
         node.getNodeType() == IXASTNode.ENUM_DECLARATION || 
         node.getNodeType() == IXASTNode.ANNOTATION_TYPE_DECLARATION || 
         node.getNodeType() == IXASTNode.ANONYMOUS_CLASS_DECLARATION){ 
        _instanceFields.pop();
        _staticFields.pop();
      }
    }

    private void pushScope(IXASTNode node){
      // Every scope, including type-like ones, gets empty local and parameter sets, so all four
      // stacks unwind in step.
      _vars.push(new HashSet<String>());
      _params.push(new HashSet<String>());

      // node types that declare fields
      if(node.getNodeType() == IXASTNode.TYPE_DECLARATION || 
         node.getNodeType() == IXASTNode.ENUM_DECLARATION || 
         node.getNodeType() == IXASTNode.ANNOTATION_TYPE_DECLARATION || 
         node.getNodeType() == IXASTNode.ANONYMOUS_CLASS_DECLARATION)
      {
        // The new TypeInfo is filled before the members are visited, so a method that appears
        // before a field in the source still sees that field.
        String typeName = TypeUtil.getName(node);
        _instanceFields.push(new TypeInfo(typeName));
        _staticFields.push(new TypeInfo(typeName));

        FieldVisitor fieldVisitor = new FieldVisitor(node);
        // Walks the whole subtree, but only field declarations whose parent is this node are kept.
        node.accept(fieldVisitor);

        List<String> staticFields = fieldVisitor._staticFields;
        Iterator<String> sfiter = staticFields.iterator();
        while (sfiter.hasNext()) {
          String sf = sfiter.next();
          add(_staticFields, sf);
        }

        List<String> instanceFields = fieldVisitor._instanceFields;
        Iterator<String> ifiter = instanceFields.iterator();
        while(ifiter.hasNext()){
          String sf = ifiter.next();
          add(_instanceFields, sf);
        }
      }

    }
    
    /**
     * Mirrors the fragment check for an enhanced-for variable, but always uses message 2, even
     * when both kinds are fields.
     */
    private boolean visiEnhancedFor(IXSingleVariableDeclaration singleVar){
      
      IXVariableBinding vbind = singleVar.resolveBinding();
      if (isNullBinding(vbind)) {
        return true;
      }

      //Local = field, field = local, field = method parameter, local = method param
      String currType;
      if (vbind.isField()) { // variable is a field
        currType = FIELD;
      }
      else {
        currType = LOCAL;
      }
      
      IXSimpleName name = singleVar.getName();
      String id = name.getIdentifier();
      
      /*
       * Consider serialVersionUID to be a special case
       */
      if(SERIAL_VERSION_UID.equals(id)){
        return true;
      }
      
      String hiddenType = null;

      String typeName = null;
      // try to find the same-type field along static fields stack or instance fields stack.
      if(enclosingTypeIsStatic(singleVar))
        typeName = getTypeName(id, true, !vbind.isField());
      else
        typeName = getTypeName(id, false, !vbind.isField());

      if(typeName != null){
        hiddenType = FIELD;
      }
      else if(contains(_vars, id)){
        hiddenType = LOCAL;
      }
      else if(contains(_params, id)){
        hiddenType = PARAMETER;
      }

      if (hiddenType != null) {
        JtestError err = new JtestError(getPosition(name), getErrorMessage(2, currType, id, hiddenType));
        _errors.add(err);
      }

      if(vbind.isField()){
        if(XModifierUtil.isStatic(vbind.getModifiers())){
          add(_staticFields, id);
        }
        else{
          add(_instanceFields, id);
        }
      }
      else{
        // The loop variable goes into the scope the for statement pushed, so it disappears when
        // that statement's endVisit pops.
        add(_vars, id);
      }
      
      return true;
    }

    /**
     * Pairs a type name with the set of its field names. The set keeps a name re-added from a
     * fragment from being stored twice.
     */
    private class TypeInfo {
      private final String _name;
      private final Set<String> _fieldNames;

      TypeInfo(String name) {
        _name = name;
        _fieldNames = new HashSet<String>();
      }

      /**
       * add field Name
       */
      void add(String name) {
        _fieldNames.add(name);
      }

      /**
       * whether field name is existing.
       */
      boolean contains(String name) {
        return _fieldNames.contains(name);
      }
      /**
       * get the name of the current type.
       */
      String getName() {
        return _name;
      }
    }
  } // End of BlockVisitor
  
  // Static so it keeps no link to a rule instance. Its two lists are read directly by pushScope
  // after accept returns.
  private static class FieldVisitor extends XASTVisitor {

    private final List<String> _staticFields = new ArrayList<>();
    private final List<String> _instanceFields = new ArrayList<>();
    private final IXASTNode _parent;

    FieldVisitor(IXASTNode parent){
      _parent = parent;
    }

    @Override
    public boolean visit(IXFieldDeclaration node) {
      // A nested type's fields have that type as parent, so they are skipped here and collected
      // when that type is itself pushed.
      if(!_parent.equals(node.getParent()))
        return false;

      // One modifier set covers every fragment, so int a, b; puts both names in the same list.
      boolean isStatic = XModifierUtil.isStatic(node.getModifiers());

      List<IXVariableDeclarationFragment> frags = node.fragments();
      for(IXVariableDeclarationFragment f : frags){
        if(isStatic){
          _staticFields.add(f.getName().getIdentifier());
        }else{
          _instanceFields.add(f.getName().getIdentifier());
        }
      }
      // Returning true lets the walk continue into the initializers, but any field declarations
      // found there have another parent and are filtered out.
      return true;
    }
  } // end of FieldVisitor
}
