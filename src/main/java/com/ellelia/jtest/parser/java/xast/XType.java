/*
 * Abstract base for type nodes wrapped around a JDT Type, holding the converted type binding and a
 * flag for types that occur inside Javadoc. The binding is converted through BindingUtil eagerly
 * in the constructor, again in resolveBinding while it is still missing, and again in parse0
 * whenever the resolver has a context file. parse0 then hands off to parse1, which concrete
 * subclasses must override. The is* methods classify the node by the X interface its runtime class
 * implements.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAbstractUnionType;
import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXParameterizedType;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXQualifiedType;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Type;

public abstract class XType extends XASTNode implements IXType {

   XType(final IXAST ast, final XASTNode parent, final Type type) {
      super(ast, parent, type);

      // Resolve the binding eagerly while the AST is being built
      final ITypeBinding typeBinding = type.resolveBinding();
      // A null JDT binding leaves _typeBinding null until resolveBinding or parse0 succeeds later.
      if(typeBinding != null){
         // Converted with the XAST's preferences and the node's _contextFile.
         _typeBinding = (IXTypeBinding)BindingUtil.getBinding(ast.getPreference(), _contextFile, typeBinding);
      }
   }

   public Type getType(){
      return (Type)getASTNode();
   }
   
   public final boolean isPrimitiveType(){
      return this instanceof IXPrimitiveType;
   }
   
   public final boolean isSimpleType(){
      return this instanceof IXSimpleType;
   }
   
   public final boolean isArrayType(){
      return this instanceof IXArrayType;
   }   

   @Override
   public final IXTypeBinding resolveBinding() {
      // A cached binding is returned as is; otherwise a retry is made only when the resolver has a
      // context file, and the result can still be null.
      if(_typeBinding != null){
         return _typeBinding;
      }
      final IJavaFile contextFile = getXAST().getResolver().getIContextJavaFile();
      if (contextFile != null) {
         final ITypeBinding binding = getType().resolveBinding();
         // Storing the converted value means that a non-null result is returned directly on later
         // calls without asking JDT again.
         setResolveBinding((IXTypeBinding)BindingUtil.getBinding(getIParserPreferences(), contextFile, binding));
      }
      return _typeBinding;
   }
   
   final void setResolveBinding(final IXTypeBinding tb) {
      _typeBinding = tb;
   }
   
   @Override
   /* package */ final RecordPosition parse0(final XJavaResolver resolver, final RecordPosition current_position) throws InvalidSyntaxException {
      
      // Each parse refreshes the binding from the resolver's context file and replaces any earlier
      // value; with no context file, the old value is kept.
      final IJavaFile contextFile = resolver.getIContextJavaFile();
      if (contextFile != null) {
         final ITypeBinding binding = getType().resolveBinding();
         setResolveBinding((IXTypeBinding)BindingUtil.getBinding(getIParserPreferences(), contextFile, binding));
      }
      
      return parse1(resolver, current_position);
   }

   /* package */ RecordPosition parse1(final XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
      // Reached only from subclasses that do not override parse1, since parse0 always delegates
      // here.
      throw new UnsupportedOperationException();
   }

   //==========================================================================
   // IXType methods
   //==========================================================================

   /**
    * Returns whether this type is a parameterized type ({@code IXParameterizedType}).
    * 
    * @return {@code true} if this is an {@code IXParameterizedType}, or {@code false} otherwise
    */
   @Override
   public final boolean isParameterizedType() {
      return this instanceof IXParameterizedType;
   }

   /**
    * Returns whether this type is a qualified type ({@code IXQualifiedType}).
    * 
    * @return {@code true} if this is an {@code IXQualifiedType}, or {@code false} otherwise
    */
   public final boolean isQualifiedType() {
      return this instanceof IXQualifiedType;
   }

   /**
    * Returns whether this type is a wildcard type ({@code IXWildcardType}).
    * 
    * @return {@code true} if this is an {@code IXWildcardType}, or {@code false} otherwise
    */
   public final boolean isWildcardType() {
      return this instanceof IXWildcardType;
   }   

   public final boolean isUnionType() {
      if(this instanceof IXAbstractUnionType){
         return true;
      } 
      return false;
   }  
   //==========================================================================
   
   
   //==========================================================================
   // IXNode methods
   //==========================================================================

   void setInJavadoc(){
      // One-way flag: nothing here resets it to false.
      _isInJavadoc = true;
   }
   
   public boolean isInJavadoc() {
      return _isInJavadoc;
   }   
   //==========================================================================
   

   //==========================================================================
   // Private instance fields
   //==========================================================================
   private IXTypeBinding _typeBinding;
   private boolean _isInJavadoc;
   //=========================================================================
}
