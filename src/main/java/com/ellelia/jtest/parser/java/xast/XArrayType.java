package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.ApiLevel;
import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.parser.api.java.IXDimension;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.IAnnotationSignAcceptor;

import java.util.List;

import org.eclipse.jdt.core.dom.ArrayType;

/**
 * This class represents the array type node within source code's AST.
 */
public class XArrayType extends XType implements IXArrayType, IAnnotationSignAcceptor, IJtestLogger {
   /**
    * Set only through setExpression, by XArrayCreation, when this type is a prefix of an array
    * creation.
    */
   private XExpression _optionalExpression;
   /**
    * Stays null from JLS8 on, since initComponentType resolves it only below JLS8.
    */
   private XType _componentType = null;
   private XType _elementType;
   private volatile XBracketBlock _bracketBlock;
   private volatile List _dimensions;

   XArrayType(IXAST ast, XASTNode parent, ArrayType atype) {
      super(ast, parent, atype);
   }

   public final ArrayType getArrayType() {
      return (ArrayType)getASTNode();
   }

   @Override
   public int getNodeType() {
      return ARRAY_TYPE;
   }

   /**
    * If this array type is a prefix in an array creation, the method will return a not null expression to specify the array's length
    * @return the optional expression (null if not exists)
    */
   @Override
   public final XExpression getOptionalExpression() {
      return _optionalExpression;
   }

   /**
    * This method is deprecated. Use getElementType() instead.
    * 
    * <p>For array type, the component type specifies the type of the elements. For example,
    * in the array type String[][], the component type is String[].
    * 
    * @return the component type, or <code>null</code> for API level JLS8 and later
    */
   @Override
   @Deprecated
   public final XType getComponentType() {
      initComponentType();
      return _componentType;
   }

   /**
    * @return the element type
    */
   @Override
   public final XType getElementType() {
      initElementType();
      return _elementType;
   }

   /**
    * @return the number of dimensions in this array type. For example, if the array type is String[][], 
    *  the component type is String[] and the dimension is 2.
    */
   public final int getDimensions() {
      return getArrayType().getDimensions();
   }
   
   /**
    * Gets the DEPRECATED bracket block of this array type. For example, in "new String[1]", the bracket block refers to "[1]". 
    */
   @Override
   @Deprecated
   public final IXBracketBlock getBracketBlock() {
      // From JLS8 on, this returns the first dimension's bracket block, or null when there are no
      // dimensions. _bracketBlock is left unset.
      if (!getXAST().getApiLevel().isLower(ApiLevel.JLS8)) {
         warn("Deprecated method which does not works correctly is used. Please use dimensions() instead");
         final List<IXDimension> dimensions = dimensions();
         if (dimensions.isEmpty()) {
            return null;
         } else {
        	 return dimensions.get(0).getBracketBlock();
         }
      }
      
      // Pre-JLS8 fallback, spanning one past this node's start through its end. It is built at
      // most once unless parse1 assigns its own block.
      if(_bracketBlock == null) {
         synchronized(this){
           if(_bracketBlock == null) {
              XNodeLocation location = new XNodeLocation();
              location.setStartPosition(getLocation().getStartPosition() + 1, false);
              location.setEndPosition(getLocation().getEndPosition(), true);
              XBracketBlock bracketBlock = new XBracketBlock(getXAST(), this, location);
              bracketBlock.setExpression(getOptionalExpression());
              _bracketBlock = bracketBlock;
           }
         }
      }
      return _bracketBlock;
   }

   @Override
   protected final void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
       // Resolves the element type before the visitor sees this node.
       getElementType();
       boolean visitChildren = visitor.visit(this);
      if(visitChildren){
         if (this.getXAST().getApiLevel().isLower(ApiLevel.JLS8)) {
        	acceptChild(visitor, getComponentType(), visit_type);
        	acceptChild(visitor, getBracketBlock(), visit_type);
         } else {
        	acceptChild(visitor, getElementType(), visit_type);
        	acceptChildren(visitor, dimensions(), visit_type);
         }
      }
      visitor.endVisit(this);
   }

   public List<IXDimension> dimensions(){
      if(_dimensions == null) {
         synchronized(this) {
            if ( _dimensions == null) {
               // Resolved once under this node's lock.
               _dimensions = getXAST().getXASTNodeList(this, ((ArrayType)getASTNode()).dimensions());
            }
         }
      }
      return _dimensions;
   }

   /**
    * Sets the length expression of this array type.
    * @param exp
    */
   final void setExpression(XExpression exp) {
      // parse1 copies this value into the bracket block, so it must be set before parse1 runs.
      _optionalExpression = exp;
   }

   @Override
   protected final RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
      // JLS8 and later: the element type is parsed, then each dimension in order. No bracket block
      // is built on this path.
      if ( ! getXAST().getApiLevel().isLower(ApiLevel.JLS8)) {
    	  current_position = parse(resolver, this.getElementType(), this, current_position, null, /* fixed_length */ false, false, -1);
    	  for (final IXDimension ixDimension: dimensions()) {
    		  current_position = parse(resolver, ixDimension, this, current_position, null, false, false, -1);
    	  }
    	  return current_position;
      }
      
      XType ctype = getComponentType();
      // The binding's element type is copied onto the element type node unless this binding is a
      // null binding.
      IXTypeBinding itb = resolveBinding();
      if(ctype != null){
    	 XType etype = getElementType();
         if(etype != null && !XASTNodeUtil.isNullBinding(itb)){
        	 etype.setResolveBinding(itb.getElementType());
         }
         if(ctype.getNodeType() == ARRAY_TYPE){
        	 // If there exist multi prefix expressions, the element type which is an array could get default location which is an empty position. 
			 // According to parse rule that the empty position indicates the element needs to be parsed, so we should clear the empty position to skip parsing in parse1 method.
             if(ctype.getStartPosition() < 0) {
            	 ctype.getLocation().setStartPosition(getStartPosition(), true);
             }
         }
         // For complex "extend" class, the starting position of a sub ArrayType appears very disorderly
         // We need isolate their starting and end positions
         else if(ctype.getNodeType() == SIMPLE_NAME ||
        		 ctype.getNodeType() == PRIMITIVE_TYPE){
        	// The span is derived from the component's text and is inclusive. For start S and
        	// "Foo<Bar>" (8 chars), the end is S+7. If toString is null, the span is the single
        	// position S.
        	int ctypesp = this.getStartPosition();
            int ctypeep = ctypesp;
            String ctypeString = ctype.toString();
            if(ctypeString != null)
            	ctypeep = this.getStartPosition() + ctypeString.length() - 1;
            ctype.getLocation().setStartPosition(ctypesp, true);
            ctype.getLocation().setEndPosition(ctypeep, true);
         }
         current_position = parse(resolver, ctype, this, current_position, null, /* fixed_length */ false, false, -1);
      }

      // Build the bracket block after parsing its contained nodes, so its location is not built out-of-order
      _bracketBlock = new XBracketBlock(getXAST(), this, new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false, 1, false));
      // The block starts at the next position with length 1, after the component has been parsed,
      // and carries the length expression if any.
      _bracketBlock.setExpression(getOptionalExpression());
      current_position = parse(resolver, this.getBracketBlock(), this, current_position, null, /* fixed_length */ false, true, -1);      
      XBracket close_bracket = _bracketBlock.getCloseBracket();
      
      // Here we check location here because sometimes for incorrect code the location would be modified by the element type.
      if (close_bracket != null && (getStartPosition() >= getEndPosition())) {
         // If the location has collapsed (start >= end), the end is pulled to the close bracket's
         // end.
         getLocation().setEndPosition(close_bracket.getEndPosition(), true);
      }
      
      return current_position;
   }

   @Override
   public IXASTNode getFirstNonWhitespaceToken() {
	   // From JLS8 on, the component type is always null, so the element type is used instead.
	   XType xComponentType = getXAST().getApiLevel().isLower(ApiLevel.JLS8) ? getComponentType() : getElementType();
	   if(xComponentType==null) return null;
	   return xComponentType.getFirstNonWhitespaceToken();
   }
   
   @Override
   public IXASTNode getLastNonWhitespaceToken() {
      // From JLS8 on, the field is never assigned, so the last dimension's bracket block is used.
      if (!getXAST().getApiLevel().isLower(ApiLevel.JLS8)) {
         List<IXDimension> dimensions = dimensions();
         return dimensions.isEmpty() ? getElementType().getLastNonWhitespaceToken() : dimensions.get(dimensions.size() - 1).getBracketBlock().getLastNonWhitespaceToken();
      }
      // Reads the field directly. Only the pre-JLS8 paths of parse1 and getBracketBlock assign it.
      return _bracketBlock.getLastNonWhitespaceToken();
   }
   
   private void initComponentType() {
      // Same test as isLower(JLS8). Component types exist only in the older AST shape.
      if ((_componentType == null) && (getXAST().getApiLevel().compare(ApiLevel.JLS8) < 0)) {
         _componentType = (XType)getXAST().getXASTNode(this, getArrayType().getComponentType());
      }
   }

   private void initElementType() {
      if (_elementType == null) {
         _elementType = (XType)getXAST().getXASTNode(this, getArrayType().getElementType());
      }
   }
   
   /******************************************************************** IAnnotationSignAcceptor *********************************************************/
   
   @Override
   public void addAnnotationSign(XAnnotationSign atNode) {
	}
}
