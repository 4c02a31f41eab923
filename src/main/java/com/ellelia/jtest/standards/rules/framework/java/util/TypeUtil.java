package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.utils.ContextUtil;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Utility class providing helpful methods to parse abstract type declarations.
 */
final public class TypeUtil implements IJtestLogger {

  private TypeUtil()
  {
    // Prevent instantiation
  }

  /**
   * Checks if two types are in the same compilation unit.
   *
   * @param firstType  the first type
   * @param sSecondTypeFullName  the second type's full name
   * @return true if firstType and the second type are in the same compilation unit
   */
  public static boolean areInSameCompilationUnit(
    IXAbstractTypeDeclaration firstType, String sSecondTypeFullName)
  {
    // Matching is by prefix ending at a name boundary, so names of types nested under firstType,
    // like "a.B.Inner", also match. A type in the default package is compared by its simple name
    // alone.
    IXPackageDeclaration xPackageDeclaration =
      firstType.getXCompilationUnit().getPackage();
    String sClassName =
      (xPackageDeclaration==null ? "" : xPackageDeclaration.getName().toString() + '.') //$NON-NLS-1$
      + firstType.getName().toString();
    return sSecondTypeFullName.equals(sClassName)
      || (sSecondTypeFullName.startsWith(sClassName)
          && (sSecondTypeFullName.charAt(sClassName.length())=='.'
              || sSecondTypeFullName.charAt(sClassName.length())=='$'));
  }

  /**
   * Checks if two types are in the same hierarchy.
   *
   * @param firstType  the first type
   * @param secondType  the second type
   * @return true if either type is in the hierarchy of the other
   */
  public static boolean areInSameHierarchy(
    IXTypeBinding firstType, IXTypeBinding secondType)
  {
    // Both directions are tested, so argument order does not matter.
    if( !recursiveIsInHierarchy(firstType, secondType) )
    {
      if( recursiveIsInHierarchy(secondType, firstType) )
      {
        return true;
      }
      return false;
    }
    return true;
  }

  /**
   * Returns the simple name of the named node
   *
   * @param node  node from which to retrieve the name
   * @return the simple name of the node
   */
  public static String getName(final IXASTNode node)
  {
    // Each node type code is checked against the declaration interface it is cast to. Any other
    // node returns null.
    final int nodeType = node.getNodeType();
    if(nodeType==IXASTNode.TYPE_DECLARATION)
    {
      return ((IXTypeDeclaration)node).getName().getIdentifier();
    }
    if(nodeType==IXASTNode.ENUM_DECLARATION)
    {
      return ((IXEnumDeclaration)node).getName().getIdentifier();
    }
    if(nodeType==IXASTNode.ANONYMOUS_CLASS_DECLARATION)
    {
      return ((IXAnonymousClassDeclaration)node).getTypeName().getIdentifier();
    }
    if(nodeType==IXASTNode.ANNOTATION_TYPE_DECLARATION)
    {
      return ((IXAnnotationTypeDeclaration)node).getName().getIdentifier();
    }

    return null;
  }

  /**
   * Checks if the given type binding is a numeric type.
   *
   * @param tbind  the type binding
   * @return true for byte, char, double, float, int, long, short and their wrappers
   */
  public static boolean isNumericType(IXTypeBinding tbind)
  {
    if( JtestRule.isNullBinding(tbind) )
    {
      return false;
    }
    // char and Character count as numeric here.
    if( tbind.isByteType() || tbind.isCharType() || tbind.isDoubleType() ||
        tbind.isFloatType() || tbind.isIntegerType() || tbind.isLongType() ||
        tbind.isShortType() )
    {
      return true;
    }

    // Wrapper types are matched by qualified name, because their bindings are not primitive.
    String qualName = tbind.getQualifiedName();
    if( IJavaCommonTypeNames.JAVA_LANG_BYTE.equals(qualName) ||
        IJavaCommonTypeNames.JAVA_LANG_CHARACTER.equals(qualName) ||
        IJavaCommonTypeNames.JAVA_LANG_DOUBLE.equals(qualName) ||
        IJavaCommonTypeNames.JAVA_LANG_FLOAT.equals(qualName) ||
        IJavaCommonTypeNames.JAVA_LANG_INTEGER.equals(qualName) ||
        IJavaCommonTypeNames.JAVA_LANG_LONG.equals(qualName) ||
        IJavaCommonTypeNames.JAVA_LANG_SHORT.equals(qualName) )
    {
      return true;
    }
    return false;
  }

  /**
   * Simply a hackish validation that the passed String is in the form of a
   * fully qualified type name, possibly with array brackets.  Note
   * that this does not validate that the type exists!
   *
   * @param name Type name to validate as fully qualified, may have brackets
   * @return boolean True if this looks like a valid name
   */
  public static boolean isValidFullyQualifiedTypeName( String name )
  {
    // Deal with array types, which are indicated by brackets.  For example,
    // the fully qualified type name: com.foo.bar.MyClass[] is a valid name.
    while( name.endsWith("[]") ) //$NON-NLS-1$
    {
      // Reduce the String to remove a bracket pair
      name = name.substring( 0, name.length() - 2 );
    }

    // If now the name ends with a dot, it's not a valid fully qualified name.
    // For example: "com.foo.bar.MyClass." is not valid.
    if( name.endsWith( ".") ) //$NON-NLS-1$
    {
      return false;
    }

    // At this point, there must be no whitespace in the name
    if( name.indexOf( ' ' )>=0 || name.indexOf( '\t' )>=0
        || name.indexOf( '\n' )>=0 || name.indexOf( '\r' )>=0 )
    {
      return false;
    }

    // Each character must be a letter, a digit, '.', '_', '$' or '^'
    final int nLen = name.length();
    for( int i = 0; i < nLen; i++ )
    {
      char c = name.charAt( i );
      // Character.isLetterOrDigit accepts Unicode letters and digits, not just ASCII. '^' is
      // accepted as well.
      if( !Character.isLetterOrDigit( c ) &&
          c != '.' && c != '_' && c != '$' && c != '^' )
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Checks if the given typeWithHierarchy contains the typeToCheck
   *
   * @param typeWithHierarchy - IXTypeBinding to check
   * @param sQualifiedName  - qualified type name to check
   * @param bOnlySuper  only check if it is in the super class hierarchy or to
   *                    the interfaces types
   * @return true if typeWithHierarchy is in the chain of super classes and
   *         interface types
   */
  public static boolean recursiveIsInHierarchy(
    IXTypeBinding typeWithHierarchy, String sQualifiedName, boolean bOnlySuper)
  {
    // The walk starts at typeWithHierarchy itself, so a type counts as being in its own hierarchy.
    // It stops at the first null binding past the top of the superclass chain.
    for (IXTypeBinding currentType = typeWithHierarchy;
         !XASTNodeUtil.isNullBinding(currentType); currentType = currentType.getSuperclass() )
    {
      if( sQualifiedName.equals(currentType.getQualifiedName()) )
        return true;

      if(!bOnlySuper)
      {
        // Only the interfaces directly declared by each class in the chain are compared.
        // Interfaces those interfaces extend are not visited.
        IXTypeBinding[] aInterfaces = currentType.getInterfaces();
        for( int i = 0; i < aInterfaces.length; i++ )
        {
          if( sQualifiedName.equals(aInterfaces[i].getQualifiedName()) )
            return true;
        }
      }
    }
    return false;
  }

  /**
   * Checks if the given typeWithHierarchy contains the typeToCheck.
   *
   * @param typeWithHierarchy - IXTypeBinding to check
   * @param typeToCheck - IXTypeBinding to find
   * @return true if typeWithHierarchy is in the chain of super classes and
   *         interface types
   */
  public static boolean recursiveIsInHierarchy(
    IXTypeBinding typeWithHierarchy, IXTypeBinding typeToCheck)
  {
    String sQualifiedName = typeToCheck.getQualifiedName();
    return recursiveIsInHierarchy(typeWithHierarchy, sQualifiedName, false);
  }

  /**
   * Returns the list of interface types that the given type extends
   *
   * @param atdecl  the abstract type declaration
   * @return the list of super interface types
   */
  public static List superInterfaceTypes(IXAbstractTypeDeclaration atdecl)
  {
    final int nodeType = atdecl.getNodeType();
    // The codes match getName: only class/interface and enum declarations have super interfaces.
    // Any other node returns null, not an empty list.
    if(nodeType==IXASTNode.TYPE_DECLARATION)
    {
      return ((IXTypeDeclaration)atdecl).superInterfaceTypes();
    }
    if(nodeType==IXASTNode.ENUM_DECLARATION)
    {
      return ((IXEnumDeclaration)atdecl).superInterfaceTypes();
    }
    return null;
  }

  /**
   * Checks if the given type declaration has a public no-args constructor.
   *
   * @param typeDeclaration  the type declaration
   * @return true if the declaration has a public no args constructor
   */
  public static boolean havePublicNonArgConstructor(
      IXTypeDeclaration typeDeclaration)
  {
    IXMethodDeclaration[] meths = typeDeclaration.getMethods();
    // Starts true because a type that declares no constructor gets the implicit no-arg
    // constructor.
    boolean hasDefaultConstructor = true;
    for(final IXMethodDeclaration meth: meths)
    {
      if(meth.isConstructor())
      {
        // Once any constructor is declared, the result stays false unless a public zero-parameter
        // one is found.
        hasDefaultConstructor = false;

        final int modifiers = meth.getModifiers();
        final List params = meth.parameters();

        if( params.size() == 0 && XModifierUtil.isPublic( modifiers ) )
        {
          hasDefaultConstructor = true;
          break;
        }
      }
    }

    return hasDefaultConstructor;
  }

  /**
   * Find the declaration of the type by provided fully qualified name.
   *
   * @param proj {@link IJtestProject}
   * @param sQualifiedName Fully qualified name
   * @param context {@link IJtestApplicationContext}
   * @return {@link IXAbstractTypeDeclaration} or null otherwise
   */
  @CheckForNull
  public static IXAbstractTypeDeclaration
  findTypeDeclaration( @Nonnull IJtestProject proj,
                       @Nonnull String sQualifiedName,
                       @Nonnull IJtestApplicationContext context)
  {
    // Each failed lookup step logs a warning and returns null rather than throwing.
    IJavaFile file = ContextUtil.findContextFileInProject( proj,
        sQualifiedName);
    if( file == null )
    {
      StaticLogger.warnTrace( MessageFormat.format(
          "File for name:{0} was not found in context", sQualifiedName)); //$NON-NLS-1$
      return null;
    }

    IParserService parserService = ServiceUtil.getService( IParserService.class, context);
    if( parserService == null )
    {
      StaticLogger.warnTrace( "Got null parser service!"); //$NON-NLS-1$
      return null;
    }

    // find the class declaration in the file
    @SuppressWarnings("unchecked")
    IParsedUnitWrapper<IXCompilationUnit> wrapper =
        parserService.getNodeWrapper( file);
    IXCompilationUnit cunit = wrapper.getParsedUnit();
    if( cunit == null )
    {
      StaticLogger.warnTrace( MessageFormat.format( "Got null compilation unit for file:{0}",
                                                    file.getProjectRelativePath()));
      return null;
    }

    // Only the top-level types of the unit are compared, so a nested type's name finds no match
    // here.
    List<IXAbstractTypeDeclaration> types = cunit.types();
    for( IXAbstractTypeDeclaration tdecl : types )
    {
      if( tdecl.resolveBinding().getQualifiedName2().equals( sQualifiedName))
      {
        return tdecl;
      }
    }
    return null;
  }

  /**
   * Returns the set of instance fields to consider for a method's evaluation of
   * fields used, pure "getters", pure "setters", etc.
   * <p>
   * This eliminates the static fields and final fields.
   *
   * @return {@link Set}elements are {@link IXVariableBinding}
   */
  public static Set<IXVariableBinding> getFields( IXTypeDeclaration tdecl)
  {
    Set<IXVariableBinding> set = new HashSet<IXVariableBinding>();

    // Fill hash set of field variables to examine --- excludes static and final fields
    IXFieldDeclaration fdecls[] = tdecl.getFields();
    for( int i = 0; i < fdecls.length; i++ )
    {
      int iModifiers = fdecls[i].getModifiers();
      // A field that is static or final is skipped. Both modifiers must be absent for it to be
      // collected.
      if( !XModifierUtil.isStatic( iModifiers) &&
           !XModifierUtil.isFinal( iModifiers) )
      {
        // A declaration like "int a, b;" has one fragment per variable. Each fragment adds its own
        // binding.
        List<IXVariableDeclarationFragment> frags = fdecls[i].fragments();
        Iterator<IXVariableDeclarationFragment> iter = frags.iterator();

        while( iter.hasNext() )
        {
          IXVariableDeclarationFragment v = iter.next();
          set.add( v.resolveBinding());
        }
      }
    }

    return set;
  }

}
