package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.java.IXAngleBracketBlock;
import com.ellelia.jtest.parser.api.java.IXColonColon;
import com.ellelia.jtest.parser.api.java.IXMethodReference;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.IColonColonAcceptor;

import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodReference;

/**
 * Base for method reference expressions. It holds the "::" token and type arguments, both filled
 * lazily or by the parser.
 */
abstract class XMethodReference 
     extends XExpression
  implements IXMethodReference, IColonColonAcceptor 
{
   private XColonColon _colonColon;
   private volatile List _typeArguments;

   XMethodReference(IXAST ast,XASTNode parent, MethodReference methodRef){
      super(ast,parent,methodRef);
   }

  /**
   * Returns the list of type argument nodes, created lazily.
   * @return a list of type nodes
   */
  public List typeArguments() {
      if( _typeArguments == null ) {
         synchronized( this ) {
            // Checked again under the lock so that two threads cannot both build the list.
            if( _typeArguments == null ) {
               _typeArguments = getXAST().getXASTNodeList( this, ((MethodReference)getASTNode()).typeArguments() );
            }
         }
      }
      return _typeArguments;
   }

   /**
    * Resolve the method binding.
    * @return an IXMethodBinding object representing the method binding
    */
  public IXMethodBinding resolveMethodBinding() {
      IMethodBinding binding =((MethodReference)getASTNode()).resolveMethodBinding();
      return (IXMethodBinding) BindingUtil.getBinding(getIParserPreferences(), _contextFile, binding);
  }

   /**
    * Set by the parser through IColonColonAcceptor; getColonColon returns null until then.
    */
   public void setColonColon(XColonColon colonColon) {
      _colonColon = colonColon;
   }

  public IXColonColon getColonColon() {
      return _colonColon;
   }

   /**
    * A separate flag because the block itself may legitimately be null; it tells "not built yet"
    * apart from "built as null".
    */
   private volatile boolean _optionalAngleBracketBlockSet;
   // Angle bracket block for the type arguments, created lazily.
   private IXAngleBracketBlock _optionalAngleBracketBlock; 
   
   public final IXAngleBracketBlock getOptionalAngleBracketBlock() {
      if( !_optionalAngleBracketBlockSet ) {
         synchronized( this ) {
            if( !_optionalAngleBracketBlockSet ) {
               // The flag is set after the block is built, so other threads never see it set
               // while the block is still null.
               _optionalAngleBracketBlock = XFactory.createBracketBlock(this, typeArguments());
               _optionalAngleBracketBlockSet = true;
            }
         }
      }
      return _optionalAngleBracketBlock;
   }

}
