package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.ApiLevel;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXDimension;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ArrayCreation;

/**
 * This class represents the array creation node within source code's AST.
 */
public class XArrayCreation extends XExpression implements IXArrayCreation, ISyntaxKeywordAcceptor {
   /**
    * Assigned by parse1 and also by addSyntaxKeyword. Whichever runs later wins.
    */
   private XSyntaxKeyword _newKeyword;
   private List<IXExpression> _dimensions;
   private XArrayType _arrayType;
   /** The optional initializer; null when the array creation has none. */
   private XArrayInitializer _optionalInitializer;
   
   /** Tracks whether the initializer has been resolved, since null is also a valid resolved value. */
   private volatile boolean _isInitializerSet = false;
   
   XArrayCreation(IXAST ast, XASTNode parent, ArrayCreation array_creation) {
      super(ast, parent, array_creation);
   }

   public final ArrayCreation getArrayCreation() {
      return (ArrayCreation)getASTNode();
   }

   @Override
   public final XSyntaxKeyword getNewKeyword() {
      return _newKeyword;
   }

   /**
    * @see com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor#addSyntaxKeyword(com.ellelia.jtest.parser.java.xast.XSyntaxKeyword)
    */
   @Override
   public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
      _newKeyword = syntaxKeyword;
   }

   public final XArrayType getType_2() {
      initType();
      return _arrayType;
   }

   @Override
   public int getNodeType() {
      return ARRAY_CREATION;
   }

   public final List<IXExpression> dimensions() {
      initDimensions();
      return _dimensions;
   }

   public final XArrayInitializer getInitializer_2() {
      initInitializer();
      return _optionalInitializer;
   }
   
   /**
    * Gets the code range of the header for array creator (new String[0]).
    */
   @Override
   public final INodeLocation getHighlightPosition() {
      // The highlight covers only the array type's range, as in "new String[0]". Any initializer
      // is excluded.
      return getType_2().getHighlightPosition();
   }

   /**
    * Get the output string representation of this instance. It is the string representation of this instance not including its potential comments.
    * @return
    */
   @Override
   public final String getOutputString() {
      // Only the type's text is used. The new keyword and initializer are not part of it.
      return getType_2().toString();
   }

   @Override
   protected final void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
      boolean visitChildren = visitor.visit(this);

      if(visitChildren){
         // The dimension expressions must be attached before the type is visited.
         attachExpressions();
         acceptChild(visitor, getNewKeyword(), visit_type);
         acceptChild(visitor, getType_2(), visit_type);
         acceptChild(visitor, getInitializer_2(), visit_type);
      }

      visitor.endVisit(this);
   }

   @Override
   final RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
      _newKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "new");
      if (_newKeyword != null && _newKeyword.isValid()) {
         _newKeyword.setTypeBinding(resolveTypeBinding());
      }
      
      // The dimension expressions must be assigned to the array types before the type is parsed.
      attachExpressions();
      
      // parse type
      current_position = parse(resolver, this.getType_2(), this, current_position, null, false, false, -1);
      
      // Parsed after the type, matching source order "new T[] {...}". The initializer is null when
      // there is none.
      current_position = parse(resolver, this.getInitializer_2(), this, current_position, null, false, false, -1);
      
      return current_position;
   }
   
   @Override
   public IXASTNode getFirstNonWhitespaceToken() {
      return _newKeyword;
   }
   
   @Override
   public IXASTNode getLastNonWhitespaceToken() {
      // The last token is the initializer's closing brace when one exists, otherwise the type's
      // last token.
      return getInitializer_2() != null ? getInitializer_2().getLastNonWhitespaceToken() : getType_2().getLastNonWhitespaceToken();
   }

   /**
    * Attaches the dimension expressions, as accept0 and parse1 both need. Below JLS8 they go onto
    * the nested XArrayType levels; from JLS8 on they go onto the type's XDimension nodes.
    */
   private void attachExpressions() {
      if(this.getXAST().getApiLevel().isLower(ApiLevel.JLS8)) {
         initExpressions();
      } else {
         initExpressionsJls8();
      }
   }

   private void initExpressionsJls8() {
   	 // Expressions are paired with dimensions from the first, in source order. For "new
   	 // int[2][3][]", the first two dimensions get 2 and 3 and the third gets none. The type needs
   	 // at least as many dimensions as there are expressions, or itDimensions.next() throws
   	 // NoSuchElementException.
   	 List<IXExpression> exp_list = this.dimensions(); 
   	 XArrayType atype = getType_2();
   	 
   	 List<IXDimension> dimensions2 = atype.dimensions();
   	 Iterator<IXExpression> it = exp_list.iterator();
   	 Iterator<IXDimension> itDimensions = dimensions2.iterator();
   	 while(it.hasNext())
   	 {
   		IXExpression next = it.next();   		
   		XDimension dimension = (XDimension)itDimensions.next();
   		dimension.setOptionalExpression((XExpression)next);
   	 }
   }
   
   /**
    * The outermost XArrayType owns the last bracket pair in source, so the nesting runs opposite
    * to source order. For "new int[2][3][]" (3 dimensions, 2 expressions), the first loop skips
    * one level. Then int[][] gets 3 and int[] gets 2.
    */
   private void initExpressions() {
      List<IXExpression> exp_list = this.dimensions();
      XArrayType atype = getType_2();
      int dim = getType_2().getDimensions();
      // In some cases the element type can be an array; in these cases the array expressions are assigned according to the dimensions.
      for (int offset=dim-exp_list.size(); offset>0; offset--) {
          XType type = atype.getComponentType();
          // Any component other than an array type ends the descent.
          if (type.getNodeType() == ARRAY_TYPE) {
              atype = (XArrayType) type;  
          } else {
              break;
          }
      }
      // Walks from the last expression inward. It stops early if the component is no longer an
      // array type.
      for (int i = exp_list.size() - 1; i >= 0; i--) {
         XExpression exp = (XExpression)exp_list.get(i);
         atype.setExpression(exp);
         XType type = atype.getComponentType();
         if (type.getNodeType() == ARRAY_TYPE) {
            atype = (XArrayType)type;
         } else {
            break;
         }
      }
   }

   private void initType() {
      if (_arrayType == null) {
         _arrayType = (XArrayType)getXAST().getXASTNode(this, getArrayCreation().getType());
      }
   }

   private void initDimensions() {
      if (_dimensions == null) { 
    	 _dimensions = getXAST().getXASTNodeList(this, getArrayCreation().dimensions());		      
      }
   }

   private void initInitializer() {
      // The initializer is resolved only once.
      if (!_isInitializerSet) {
         // The flag is set only after the field is assigned, so a null initializer is resolved
         // once and not looked up again.
         synchronized(this){
            if (!_isInitializerSet) {
               _optionalInitializer = (XArrayInitializer)getXAST().getXASTNode(this, getArrayCreation().getInitializer());
               _isInitializerSet = true;
            }
         }
      }
   }
   
   /***************************************************************** IXArrayCreation ****************************************************************/
   
	@Override
	public IXArrayType getType() {
		return this.getType_2();
	}
	
	@Override
	public IXArrayInitializer getInitializer() {
		return this.getInitializer_2();
	}
}
