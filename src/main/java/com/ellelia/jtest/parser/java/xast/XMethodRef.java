package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXMethodRef;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import java.util.List;

import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.MethodRef;

/**
 * Represents a method ref within a javadoc comment.
 */
public class XMethodRef extends XASTNode implements IJavadocElement, IXMethodRef {
   
   private XName _optionalQualifier = null;
   private XSimpleName _methodName = null;
   private XJavadocRefSeparator _separator;
   private XParenthesizedBlock _parenthesizedScope;
   private List _parameters;
   
   XMethodRef(IXAST ast, XASTNode parent, MethodRef mr) {
      super(ast, parent, mr);
   }

   /**
    * The parent must be non-null. Besides setting it, this links the parent directly before this
    * node in the previous/next node chain.
    */
   public void setParent(XASTNode parent) {
      super.setParent(parent);
      setPreviousNode(parent);
      parent.setNextNode(this);
   }
   
   /**
    * Returns the method ref node for this node.
    * 
    * @return the method ref
    */
   public final MethodRef getMethodRef() {
      return (MethodRef) getASTNode();
   }
   
   /**
    * Returns the node type for a javadoc method ref.
    * 
    * @return the javadoc method ref node type
    */
   public final int getNodeType() {
      return METHOD_REF;
   }
   
   /**
    *  Gets the optional qualifier in this method name.
    * 
    * @return optional qualifier of this method name
    */
   public final XName getQualifier() {
      initQualifier();
      return _optionalQualifier;
   }
   
   /**
    * When the ref has no qualifier the field stays null, so every call asks the XAST again and
    * gets null.
    */
   private void initQualifier() {
      if (_optionalQualifier == null) {
         _optionalQualifier = (XName)getXAST().getXASTNode(this,getMethodRef().getQualifier());
      }
   }

   /**
    * Gets the method name element of this method ref.
    * 
    * @return the method name
    */
   public final XSimpleName getMethodName() {
      initName();
      return _methodName;
   }
   
   private void initName() {
      if (_methodName == null) {
         _methodName = (XSimpleName)getXAST().getXASTNode(this,getMethodRef().getName());
      }
   }
   
   /**
    * Gets the list of parameters. Each parameter is represented by a
    * method ref parameter node.
    * 
    * @return a list of method ref parameter nodes
    * @see XMethodRefParameter
    */
   public final List parameters() {
      initParameters();
      return _parameters;
   }
   
   private void initParameters() {
      if(_parameters==null) {
         // May yield null; callers here check for null before using the list.
         _parameters = getXAST().getXASTNodeList(this,getMethodRef().parameters());
      }
   }

   /**
    * Resolves the binding of the referenced member.
    *  
    * @return an object representing the binding
    * @see IXBinding
    */   
   public final IXBinding resolveBinding() {
      IBinding binding = getMethodRef().resolveBinding();
      return BindingUtil.getBinding(getIParserPreferences(), _contextFile, binding);
   }
   
   /**
    * Null before parse0 runs, and also when there is no method name.
    */
   public final XJavadocRefSeparator getJavadocRefSeparator() {
      return _separator;
   }
   
   
   public final XParenthesizedBlock getParenthesizedBlock() {
      // Fallback for access before parse0; parse0 overwrites the field with a block positioned
      // after the method name.
      if(_parenthesizedScope==null) {
         _parenthesizedScope = (XParenthesizedBlock) XFactory.createParenthesizedBlock(getXAST(),this);
         if(parameters()!=null)
         {
            _parenthesizedScope.setParenthesizedArgumentList(parameters());
         }
      }
      return _parenthesizedScope;
   }
   
   public final INodeLocation getHighlightPosition() {
      return getMethodName().getHighlightPosition();
   }

   public final String getOutputString() {
      return getMethodName().getIdentifier();
   }
   
   protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
      boolean visitChildren = visitor.visit(this);
      if (visitChildren) {
         acceptChild(visitor, getQualifier(),visit_type);
         acceptChild(visitor, getMethodName(),visit_type);
         acceptChild(visitor, getJavadocRefSeparator(),visit_type);
         acceptChild(visitor, getParenthesizedBlock(),visit_type);
      }
      visitor.endVisit(this);
   }
   
   protected RecordPosition parse0(XJavaResolver resolver,RecordPosition current_position) throws InvalidSyntaxException {
      XName type_name = getQualifier();
      // Parsing follows source order: qualifier, separator, method name, then parentheses.
      if (type_name != null){
         type_name.setInJavadoc();
         current_position= parse(resolver, type_name,this,current_position,null,false, false,-1);
      } 

      XSimpleName method_name = getMethodName();
      if (method_name != null) {
         _separator = XSymbolParser.parseXJavadocRefSeparator(resolver,current_position,this,this);
      }
      
      if (method_name != null) {
         method_name.setInJavadoc();
         current_position= parse(resolver, method_name,this,current_position,null,false, false,-1);
         // Placeholder block of length 1 at the position right after the method name.
         _parenthesizedScope = new XParenthesizedBlock(getXAST(),this, new XNodeLocation(current_position.getNextPosition(),
            false, current_position.getNextPosition(), false,1,false));
      
         List params = parameters();
         // With no parameter list, the parentheses are not parsed and the position is not advanced
         // past them.
         if(params!=null)
         {
            _parenthesizedScope.setParenthesizedArgumentList(parameters());
            current_position= parse(resolver, getParenthesizedBlock(),this,current_position,null,false,true,-1);
         }
      }
      return current_position;
   }   

   /**
    * @return Returns a representation of the method name which is independent of the type of 
    * construct.
    */
   public IXSimpleName getName() {
      return getMethodName();
   }
   
}
