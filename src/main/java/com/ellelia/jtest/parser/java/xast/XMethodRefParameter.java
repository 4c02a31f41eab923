package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXMethodRefParameter;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVarargs;
import com.ellelia.jtest.parser.java.xast.acceptors.IVarargsAcceptor;

import org.eclipse.jdt.core.dom.MethodRefParameter;

/**
 * Represents a parameter (type and optional name) within a javadoc
 * method ref.
 */
public class XMethodRefParameter extends XASTNode implements IJavadocElement, IXMethodRefParameter, IVarargsAcceptor {
  
   /**
    * Both fields are filled lazily from the JDT node on first access.
    */
   private XType _type = null;
   private XSimpleName _optionalParameterName = null;
   private XVarargs _optionalVarargs;
   
   XMethodRefParameter(IXAST ast, XASTNode parent, MethodRefParameter mrp) {
      super(ast, parent, mrp);
   }
   
   /**
    * Returns the method ref parameter for this node.
    * 
    * @return the method ref parameter
    */
   public final MethodRefParameter getMethodRefParameter() {
      return (MethodRefParameter) getASTNode();
   }
   
   /**
    * Returns the node type for a javadoc method ref parameter.
    * 
    * @return the javadoc method ref parameter node type
    */
   public final int getNodeType() {
      return METHOD_REF_PARAMETER;
   }
   
   /**
    * Gets the type
    * 
    * @return method ref parameter type
    */
   public final XType getType() {
      initType();
      return _type;
   }
   
   private void initType() {
      if (_type == null) {
         _type = (XType)getXAST().getXASTNode(this, getMethodRefParameter().getType());
      }
   }
   
   /**
    * Determine if this parameter is a variable arity parameter.  
    * @return true, if this parameter is a variable arity parameter; false, otherwise.
    */
   public boolean isVarargs(){
      return getMethodRefParameter().isVarargs();
   }
   
   /**
    * Returns the parameter name.
    * 
    * @return the optional parameter name, or null if not specified
    */
   public final XSimpleName getParameterName() {
      initName();
      return _optionalParameterName;
   }
   
   private void initName() {
      // When no name is written, the field stays null and each call asks the XAST again.
      if (_optionalParameterName == null) {
         _optionalParameterName = (XSimpleName)getXAST().getXASTNode(this, getMethodRefParameter().getName());
      }
   }

   /**
    * Null unless the parameter is varargs and has been parsed, or a varargs node was set through
    * IVarargsAcceptor.
    */
   public IXVarargs getOptionalVarargs(){
      return _optionalVarargs;
   }
   
   // IVarargsAcceptor
   public void setVarargs(XVarargs varrgs){
      _optionalVarargs = varrgs;
   }
   
   public final INodeLocation getHighlightPosition() {
      XSimpleName name = getParameterName();
      // Without a parameter name there is nothing to highlight, so callers must handle null.
      if(name!=null) {
         return name.getHighlightPosition();
      }
      return null;
   }

   public final String getOutputString() {
      IXSimpleName name = getParameterName();
      if(name!=null) {
         return name.getIdentifier();
      }
      // Null, not an empty string, when the parameter has no name.
      return null;
   }

   protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
      boolean visitChildren = visitor.visit(this);
      if (visitChildren) {
         acceptChild(visitor, getType(),visit_type);
         acceptChild(visitor, _optionalVarargs,visit_type);
         acceptChild(visitor, getParameterName(),visit_type);
      }
      visitor.endVisit(this);
   }
   
   /**
    * Parts are parsed in source order: type, then the varargs ellipsis, then the optional name, as
    * in "String... args".
    */
   protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
      XType type = getType();
      if (type != null) {
         type.setInJavadoc();
         current_position = parse(resolver, type,this,current_position,null,false,false,-1);
      }
      if(isVarargs()){
         // Parsed only when JDT reports variable arity; the ellipsis sits between the type and the
         // name.
         _optionalVarargs = XSymbolParser.parseXVarargs(resolver,current_position,this,this);
         _optionalVarargs.setInJavadoc();
      }
      
      XSimpleName param_name = getParameterName();
      if (param_name != null){
         param_name.setInJavadoc();
         current_position = parse(resolver, param_name,this,current_position,null,false, false,-1);
      }
      return current_position;
   }
   
   /**
    * @return Returns a representation of the method parameter name which is independent of the type of 
    * construct.
    */
   public IXSimpleName getName() {
      return getParameterName();
   }
}
