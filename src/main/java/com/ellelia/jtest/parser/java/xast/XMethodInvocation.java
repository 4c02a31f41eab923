/*
 * Wraps a JDT method call node in this tree and builds its child nodes in the constructor.
 * Argument expressions are wrapped in indexed argument nodes and held by a parenthesized block.
 * When there is a receiver expression, that expression, the type arguments and the name are
 * grouped under one method-access node. Visiting and parsing follow the same source order: either
 * the method access, or the type-argument block and then the name, followed by the parentheses.
 * The receiver's variable name is worked out on first request and cached in two fields that must
 * be read together.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class XMethodInvocation extends XExpression implements IXMethodInvocation {

   private final XExpression _optionalExpression;
   private final XSimpleName _methodName;
   private final List<IXExpression> _arguments = new ArrayList<IXExpression>();
   private final XMethodAccess _methodAccess;
   private final XParenthesizedBlock _parenthesizedScope;
   /**
    * Cached result of getVariableName; an empty string means the call is not made on a variable.
    * It is only meaningful once _bCheckedVariableName is true.
    */
   private String _sVariableName = "";
   private boolean _bCheckedVariableName = false;
   /**
    * Parallel to _arguments in the same order, but each expression is wrapped with its position
    * index.
    */
   private final List<IXMethodArgument> _methodArguments = new ArrayList<IXMethodArgument>();
   private final List<IXType> _typeParameters = new ArrayList<IXType>();
   // Angle bracket block for the type arguments; replaced with a new one when parsed.
   private XAngleBracketBlock _optionalAngleBracketBlock; 
   
   
   XMethodInvocation(IXAST ast, XASTNode parent, MethodInvocation mv) {
      super(ast, parent, mv);
      // Runs first so each argument expression is already reparented to its wrapper before the
      // wrapper list is given to the parenthesized block.
      initArguments();
      _optionalExpression = (XExpression)getXAST().getXASTNode(this,getMethodInvocation().getExpression());
      // The name and the type arguments must be set before createMethodAccess runs, because it
      // reads getName() and typeArguments().
      _methodName = (XSimpleName)getXAST().getXASTNode(this,getMethodInvocation().getName());
      _typeParameters.addAll(getXAST().getXASTNodeList(this, getMethodInvocation().typeArguments()));
      if(_optionalExpression != null){
         _methodAccess = createMethodAccess(_optionalExpression);
      }
      else{
         _methodAccess = null;
      }
      
      _parenthesizedScope = (XParenthesizedBlock) XFactory.createParenthesizedBlock(getXAST(),this);
      _parenthesizedScope.setParenthesizedArgumentList(_methodArguments);
      // Built even when there are no type arguments; parse1 replaces it when the call has no
      // receiver and at least one type argument.
      _optionalAngleBracketBlock = (XAngleBracketBlock)XFactory.createBracketBlock(this, _typeParameters);
   }

   public final List<IXExpression> arguments()
   {
      return _arguments;
   }

   public final XExpression getExpression()
   {
      return _optionalExpression;
   }
   
   @Override
   public IXASTNode getFirstNonWhitespaceToken() {
      if(getExpression()!=null){
         // The method access spans from the receiver's start to the name's end, so its first token
         // is the first token of the whole call.
         return _methodAccess.getFirstNonWhitespaceToken();
      } else if(typeArguments() != null && typeArguments().size() > 0) {
         return _optionalAngleBracketBlock.getFirstNonWhitespaceToken();
      }
      return getName();
   }

   @Override
   public final INodeLocation getHighlightPosition()
   {
      return getName().getHighlightPosition();
   }
   
   @Override
   public IXASTNode getLastNonWhitespaceToken() {
      // The parenthesized argument block is always the last part of a call.
      return getParenthesizedBlock().getLastNonWhitespaceToken();
   }

   public final XMethodAccess getMethodAccess()
   {
      return _methodAccess;
   }
   
   public final MethodInvocation getMethodInvocation() {
      return (MethodInvocation)getASTNode();
   }
   
   public final IXSimpleName getName()
   {
      return _methodName;
   }   

   public int getNodeType() {
      return METHOD_INVOCATION;
   }

   public final XAngleBracketBlock getOptionalAngleBracketBlock() {
      return _optionalAngleBracketBlock;
   }

   public final String getOutputString() {
      return getName().getIdentifier();
   }
   
   public final XParenthesizedBlock getParenthesizedBlock() {
      return _parenthesizedScope;
   }
   
   public String getVariableName() {
      // Computed only once, so later changes to the receiver are not reflected. For example, a
      // receiver that is a plain variable yields that name's fully qualified name, while a call
      // with no receiver keeps the empty string.
      if (_bCheckedVariableName == true) {
         return _sVariableName;
      }
      _bCheckedVariableName = true;
      XExpression expression = getExpression();
      if (expression != null) {
         IXASTNode firstToken = expression.getFirstNonWhitespaceToken();
         // Only a simple name as the receiver's first token counts. The instanceof check also
         // rejects null, so the null test is redundant but harmless.
         if (firstToken != null && firstToken instanceof IXSimpleName) {
            XSimpleName simpleName = (XSimpleName) firstToken;
            if (simpleName.isVariable() &&
              simpleName.getFullyQualifiedName() != null) {
               _sVariableName = simpleName.getFullyQualifiedName();
            }
         }
      }
      return _sVariableName;
   }

   public boolean isInvokedFromVariable() {
      if (_bCheckedVariableName == true) {
         if (_sVariableName.length() > 0) {
            return true;
         }
         return false;
      }
      else {
         // Fills the cache, so the recursive call that follows takes the cached branch and
         // recurses at most once.
         getVariableName();
         return isInvokedFromVariable();
      }
   }
   
   public final List<IXMethodArgument> methodArguments()
   {
      return _methodArguments;
   }
   
   public final IXMethodBinding resolveMethodBinding(){
      IMethodBinding binding =getMethodInvocation().resolveMethodBinding();
      // Converts the JDT binding through BindingUtil using the parser preferences and the context
      // file. The cast assumes the conversion returns a method binding.
      return (IXMethodBinding) BindingUtil.getBinding(getIParserPreferences(), _contextFile, binding);
   }
   
   public final List<IXType> typeArguments()
   {
      return _typeParameters;
   }

   @Override
   protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type){
      boolean visitChildren = visitor.visit(this);
      if (visitChildren) {
         // With a receiver, the type arguments and the name are children of the method access, so
         // they are visited through it and not again here.
         if(getExpression() != null){
            acceptChild(visitor, getMethodAccess(),visit_type);
         }else{
            acceptChild(visitor, getOptionalAngleBracketBlock(),visit_type);
            acceptChild(visitor, getName(),visit_type);
         }
         acceptChild(visitor, getParenthesizedBlock(),visit_type);
      }
      visitor.endVisit(this);
   }
   
   @Override
   protected RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
      traceAccessToRemovedMethod();
      XExpression exp = getExpression();
      if(exp!=null){
         // Each parse call returns the advanced position, so the children must be parsed in source
         // order.
         current_position = parse(resolver, getMethodAccess(),this,current_position,null,false,true,-1);
      }else{
         List params = typeArguments();
         if(params!=null && params.size()>0){
            // The block is rebuilt at the position following the current one, replacing the
            // placeholder built in the constructor.
            _optionalAngleBracketBlock = new XAngleBracketBlock(getXAST(), this, new XNodeLocation(current_position.getNextPosition(),
                  false, current_position.getNextPosition(), false,1,false), params);
           
            current_position = parse(resolver, getOptionalAngleBracketBlock(),this,current_position,null,false,true,-1);
         }
         current_position = parse(resolver, getName(),this,current_position,null,false,false,-1);
      }
      _parenthesizedScope.setParenthesizedArgumentList(methodArguments());
      current_position = parse(resolver, getParenthesizedBlock(),this,current_position,null,false,true,-1);
      return current_position;
   }
   
   private XMethodAccess createMethodAccess(XExpression exp) {
      // The location covers the receiver start through the name end inclusive. For example, a
      // start of 10 and an end of 19 give a length of 10.
      XMethodAccess methodAccess = new XMethodAccess(getXAST(),this, new XNodeLocation(exp.getStartPosition(),true,getName().getEndPosition(), true,
        getName().getEndPosition() - exp.getStartPosition() + 1,true));
      methodAccess.setExpression(exp);
      methodAccess.setTypeArguments(typeArguments());
      methodAccess.setName(getName());
      methodAccess.setMethodBinding(resolveMethodBinding());
      methodAccess.setResolveTypeBinding(resolveTypeBinding());
      // Reparenting nests the receiver expression under the method access, which itself sits under
      // this invocation.
      exp.setParent(methodAccess);
      return methodAccess;
   }
   
   private void initArguments(){
      // Null is tolerated here, in which case both argument lists stay empty.
      List<IXExpression> arguments = getXAST().getXASTNodeList(this, getMethodInvocation().arguments());
      if(arguments!=null){
         _arguments.addAll(arguments);
         Iterator<IXExpression> iter = arguments.iterator();
         int index=0;
         while(iter.hasNext()){
            XExpression exp = (XExpression)iter.next();
            // Indices count from zero in source order; for example, foo(a, b) gives a at index 0
            // and b at index 1.
            XMethodArgument arg = new XMethodArgument(getXAST(),this,exp.getLocation(),exp,index);
            index++;
            // From here on, the expression's parent is its wrapper and not this invocation, even
            // though _arguments still lists the bare expression.
            exp.setParent(arg);
            _methodArguments.add(arg);
         }     
      }
   }

}
