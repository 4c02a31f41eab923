/*
 * Base class for XAST name nodes that wrap a JDT Name. parse1 stores the resolver's context Java
 * file before handing off to the subclass's parse2. resolveBinding later converts the JDT binding
 * through BindingUtil, using that file and the parser preferences. getFullyQualifiedName builds
 * and caches the dotted name, and code in the package can mark the name as appearing in Javadoc.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.Name;

public abstract class XName extends XExpression implements IXName {
  private String _fullyQualifiedName;
  private boolean _isInJavadoc;
  
  XName( IXAST xast, XASTNode parent, Name name )
  {
    super(xast, parent, name);
  }

  public Name getASTName()
  {
    return (Name)getASTNode();
  }

  @Override
  public abstract boolean isSimpleName() ;

  @Override
  public abstract boolean isQualifiedName() ;
  
  @Override
  public final IXBinding resolveBinding()
  {
    IBinding binding = ((Name)getASTNode()).resolveBinding();
    return BindingUtil.getBinding(getIParserPreferences(), _contextFile, binding);
  }

  @Override
  final RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position)
    throws InvalidSyntaxException
  {
    // Stored before parse2 runs because resolveBinding reads _contextFile to convert bindings.
    _contextFile = resolver.getIContextJavaFile();
    current_position = parse2(resolver, current_position);
    return current_position;
  }

  abstract RecordPosition parse2(XJavaResolver resolver, RecordPosition current_position)
    throws InvalidSyntaxException;

  public final String getFullyQualifiedName(){
    // Computed on the first call only; later calls return the cached string.
    if(_fullyQualifiedName == null){
      if(!isSimpleName()){
        // Any name that is not simple is cast to a qualified name here.
        IXQualifiedName qn = (IXQualifiedName)this;
        _fullyQualifiedName = qn.getName().getIdentifier();
        IXName qualifier = qn.getQualifier();
        // Walks the qualifier chain leftwards, prepending each identifier. For a.b.c it starts
        // with "c", prepends "b" taken from the qualifier a.b, then reaches the simple name a and
        // stops with "a.b.c".
        while(qualifier != null){
          IXQualifiedName temp_qn;
          if(qualifier.isSimpleName()){
            _fullyQualifiedName = ((IXSimpleName)qualifier).getIdentifier() + '.' + _fullyQualifiedName;
            break;
          }
          else{
            temp_qn = (IXQualifiedName)qualifier;
            _fullyQualifiedName = temp_qn.getName().getIdentifier() + '.' + _fullyQualifiedName;
          }
          qualifier = temp_qn.getQualifier();
        }
      }
      else{
        _fullyQualifiedName = ((IXSimpleName)this).getIdentifier();
      }
    }
    return _fullyQualifiedName;
  }
  
  void setInJavadoc() {
    _isInJavadoc = true;
  }
  
  public boolean isInJavadoc() {
    return _isInJavadoc;
  }
}
