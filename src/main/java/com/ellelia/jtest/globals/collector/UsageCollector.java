package com.ellelia.jtest.globals.collector;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.data.CUFieldUsage;
import com.ellelia.jtest.globals.data.CUMethodUsage;
import com.ellelia.jtest.globals.util.XUtil;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class responsible for collection technical used dependencies expressed as
 * Fields/Methods/Types that are actually used in particular compilation unit
 */
public class UsageCollector implements IJtestLogger
{
  /**
   * Holds every type used in the last unit, across all of its enclosing types.
   */
  private Set<String>                   _hsTypes;

  /**
   * Maps each enclosing type to the types it uses. A type becomes a key only once it uses some
   * other type.
   */
  private Map<String, Set<String>>      _hTypeToUsedTypes;

  private MethodUsageCollector          _methodUsageCollector;

  private FieldUsageCollector           _fieldUsageCollector;

  public UsageCollector()
  {
    _hsTypes = new LinkedHashSet<String>();
    _hTypeToUsedTypes = new LinkedHashMap<String, Set<String>>();
    _methodUsageCollector = new MethodUsageCollector();
    _fieldUsageCollector = new FieldUsageCollector();
  }

  /**
   * Collect used types, methods and field.
   * 
   * @param xCompilationUnit
   *          a compilation unit to be analyzed
   */
  public void collect( IXCompilationUnit xCompilationUnit )
  {
    /* reset collector */
    _hsTypes.clear();
    // State is reset before each unit. The type set and map are cleared in place, so any obtained
    // earlier from the getters are emptied too, while method and field usages start over in new
    // collectors.
    _hTypeToUsedTypes.clear();
    _methodUsageCollector = new MethodUsageCollector();
    _fieldUsageCollector = new FieldUsageCollector();
    /* collect nodes */
    List<IXASTNode> cNodes = collectNodes( xCompilationUnit );
    /* analyze each node and collect type, method and field usages */
    for( IXASTNode xNode : cNodes )
    {
      // Each node goes to the type, field and method collectors, in that order.
      collectTypes( xNode );
      _fieldUsageCollector.collectFields( xNode );
      _methodUsageCollector.collectMethod( xNode );
    }

  }

  /**
   * Return collected types.
   * 
   * @return collected types.
   */
  public Set<String> getTypes()
  {
    // This is the live set, which the next collect call clears.
    return _hsTypes;
  }

  /**
   * Return collected hash map of type and used types.
   * 
   * @return collected hash map of type and used types.
   */
  public Map<String, Set<String>> getTypes2()
  {
    return _hTypeToUsedTypes;
  }

  /**
   * Return collected methods
   * 
   * @return collected methods
   */
  public Map<String, Set<CUMethodUsage>> getMethods()
  {
    return _methodUsageCollector.getMethods();
  }

  /**
   * Return collected fields
   * 
   * @return collected fields
   */
  public Map<String, Set<CUFieldUsage>> getFields()
  {
    return _fieldUsageCollector.getFields();
  }

  private List<IXASTNode> collectNodes( IXCompilationUnit xCompilationUnit )
  {
    // The capacity of 300 only presizes the list.
    List<IXASTNode> cNodes = new ArrayList<IXASTNode>( 300 );
    List<IXASTNode> xNodes = xCompilationUnit.findSubNodes( new int[] { IXASTNode.SIMPLE_NAME,
            IXASTNode.CONSTRUCTOR_INVOCATION, IXASTNode.SUPER_CONSTRUCTOR_INVOCATION,
            IXASTNode.CLASS_INSTANCE_CREATION } );

    for( IXASTNode xChildNode : xNodes )
    {
      /* add all nodes except simple name */
      if( xChildNode.getNodeType() != IXASTNode.SIMPLE_NAME )
      {
        // Nodes of every kind other than simple names are always kept.
        cNodes.add( xChildNode );
        continue;
      }
      /*
       * if this is a simple name node, get it parent, if parent is not a method
       * declaration
       */
      IXSimpleName xSimpleName = (IXSimpleName)xChildNode;
      IXASTNode xParent = xSimpleName.getParent();
      /* if parent is a method declaration */
      boolean bIsParentMethodDecl = xParent != null && xParent.getNodeType() == IXASTNode.METHOD_DECLARATION;
      // A simple name is dropped when it has no parent, names a declaration other than a variable,
      // sits in Javadoc, or has a parent of one of the listed kinds.
      if( xParent == null || ( xSimpleName.isDeclaration() && !xSimpleName.isVariable() ) || bIsParentMethodDecl || xParent.getNodeType() == IXASTNode.ENUM_CONSTANT_DECLARATION
          || xParent.getNodeType() == IXASTNode.FIELD_DECLARATION || xSimpleName.isInJavadoc() )
      {
        continue;
      }
      /* Make sure node is not a package */
      if( isPackage(xSimpleName) ) {
      	// A name inside any enclosing package declaration counts as part of a package name and is
      	// skipped.
      	continue;
      }
      cNodes.add( xSimpleName );
    }
    return cNodes;
  }
  
  private boolean isPackage(IXSimpleName simpleName) {
  	if (simpleName.getEnclosingNode(IXASTNode.PACKAGE_DECLARATION) != null)
  		return true;
  	else return false;
  }

  private void collectTypes( IXASTNode xNode )
  {

    /* get binding */
    IXBinding binding = getNodeBinding( xNode );
    // Nodes of other kinds, and nodes whose binding does not resolve, contribute no type.
    if( binding == null )
    {
      return;
    }

    /* get type binding */
    IXTypeBinding xTypeBinding = getTypeBinding( binding );
    if( xTypeBinding == null )
    {
      return;
    }

    /* get enclosing type */
    IXAbstractTypeDeclaration xEnclosingType = xNode.getEnclosingType2();
    if( xEnclosingType == null )
    {
      return;
    }
    IXTypeBinding xEnclosingTypeBinding = xEnclosingType.resolveBinding();
    // An enclosing type that resolves but has no file is logged and skipped, the same as one that
    // does not resolve.
    if( xEnclosingTypeBinding == null || xEnclosingTypeBinding.getFile() == null )
    {
      warn( "Got null binding for: " + xEnclosingType.getSimplyQualifiedName() + " and file path=" + xEnclosingType.getFilePath() );
      return;
    }
    String sEnclosingTypeQName = XUtil.getTypeQualifiedName( xEnclosingTypeBinding );

    String sTypeQualifiedName = XUtil.getTypeQualifiedName( xTypeBinding );
    // Self-references are ignored. Inside class A, a reference to B records B in the set and under
    // A, while a reference to A records nothing.
    if( sTypeQualifiedName == null || sTypeQualifiedName.equals( sEnclosingTypeQName ) )
    {
      return;
    }

    _hsTypes.add( sTypeQualifiedName );
    /* add into hash map type and used type */
    Set<String> hsUsedTypes = _hTypeToUsedTypes.get( sEnclosingTypeQName );
    if( hsUsedTypes == null )
    {
      hsUsedTypes = new LinkedHashSet<String>();
      _hTypeToUsedTypes.put( sEnclosingTypeQName, hsUsedTypes );
    }
    hsUsedTypes.add( sTypeQualifiedName );
  }

  private static IXBinding getNodeBinding( IXASTNode xNode )
  {
    IXBinding binding = null;
    // Constructor calls yield the constructor's binding, which getTypeBinding maps to its
    // declaring class, so creating a B counts as using B. Any other node kind leaves the result
    // null.
    switch( xNode.getNodeType() )
    {
      case IXASTNode.CLASS_INSTANCE_CREATION:
        IXClassInstanceCreation classInstanceCreation = (IXClassInstanceCreation)xNode;
        binding = classInstanceCreation.resolveConstructorBinding();
        break;
      case IXASTNode.CONSTRUCTOR_INVOCATION:
        IXConstructorInvocation xConstructorInv = (IXConstructorInvocation)xNode;
        binding = xConstructorInv.resolveConstructorBinding();
        break;
      case IXASTNode.SUPER_CONSTRUCTOR_INVOCATION:
        IXSuperConstructorInvocation xSuperConstructorInv = (IXSuperConstructorInvocation)xNode;
        binding = xSuperConstructorInv.resolveConstructorBinding();
        break;
      case IXASTNode.SIMPLE_NAME:
        IXSimpleName xSimpleName = (IXSimpleName)xNode;
        binding = xSimpleName.resolveBinding();
        break;
    }
    return binding;
  }

  private static IXTypeBinding getTypeBinding( IXBinding binding )
  {
    IXTypeBinding xTypeBinding = null;
    /* map the binding kind to the type it refers to */
    switch( binding.getKind() )
    {
      // Type bindings are used as they are. Variables give their declared type, methods their
      // declaring class and annotations their annotation type. Any other kind gives null.
      case IXBinding.TYPE:
        xTypeBinding = (IXTypeBinding)binding;
        break;
      case IXBinding.VARIABLE:
        IXVariableBinding xVariableBinding = (IXVariableBinding)binding;
        xTypeBinding = xVariableBinding.getType();
        break;
      case IXBinding.METHOD:
        IXMethodBinding xMethodBinding = (IXMethodBinding)binding;
        xTypeBinding = xMethodBinding.getDeclaringClass();
        break;
      case IXBinding.ANNOTATION:
        IXAnnotationBinding xAnnotationBinding = (IXAnnotationBinding)binding;
        xTypeBinding = xAnnotationBinding.getAnnotationType();
        break;
    }
    return xTypeBinding;
  }
}
