/*
 * Converts Eclipse JDT bindings into the component's IXBinding wrappers through a creator taken
 * from JavaParser. Before wrapping, it finds the project Java file that declares the binding's
 * type. It does this by turning the JDT binding key into a top-level qualified name and looking
 * that name up in the project. It also holds a replaceable static provider that maps a Java file
 * to its parsed compilation unit; the default asks the parser service for the file's node wrapper.
 */
package com.ellelia.jtest.parser.java.binding;

import com.google.common.base.Strings;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.utils.ContextUtil;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.java.IXBindingCreator;
import com.ellelia.jtest.parser.java.JavaParser;
import com.ellelia.jtest.xtest.common.text.StringUtil;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMemberValuePairBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;

public final class BindingUtil implements IJtestLogger
{
  private BindingUtil()
  {
  }

  @FunctionalInterface
  public interface ICompilationUnitProvider
  {
    IXCompilationUnit getXCompilationUnit( IParserPreferences parserPreferences, IJavaFile contextFile );
  }

  /**
   * Replaces the static provider used by every later getXCompilationUnit call in the process.
   */
  public static void setProvider( ICompilationUnitProvider provider )
  {
    _PROVIDER = provider;
  }

  /**
   * Dispatches on the binding kind, and each branch picks the declaring type from which the
   * context file is resolved. Package and module bindings use the caller's file unchanged. Unknown
   * kinds and null input yield null. T is chosen by the caller and the cast is unchecked, so a
   * wrong T shows up only as a ClassCastException where the caller assigns the result.
   */
  public static <T extends IXBinding> T getBinding(
    IParserPreferences parserPreferences, IJavaFile contextFile, IBinding astBinding )
  {
    if( astBinding == null ) {
      return null;
    }

    int kind = astBinding.getKind();
    IXBinding binding = null;
    if( kind == IBinding.TYPE ) {
      IJavaFile contextOfBinding = findContextFile( contextFile, (ITypeBinding) astBinding );
      if( ( (ITypeBinding) astBinding ).isIntersectionType() ) {
        binding = _BINDING_CREATOR.createIntersectionTypeBinding( parserPreferences, astBinding, contextOfBinding );
      }
      else {
        binding = _BINDING_CREATOR.createTypeBinding( parserPreferences, astBinding, contextOfBinding );
      }
    }
    else if( kind == IBinding.METHOD ) {
      IJavaFile contextOfBinding = findContextFile( contextFile, ( (IMethodBinding) astBinding ).getDeclaringClass() );
      binding = _BINDING_CREATOR.createMethodBinding( parserPreferences, astBinding, contextOfBinding );
    }
    else if( kind == IBinding.VARIABLE ) {
      // Fields have a declaring class. A variable without one falls back to its declaring method's
      // class; if it has neither, it is wrapped with a null context.
      ITypeBinding astDeclaringClass = ( (IVariableBinding) astBinding ).getDeclaringClass();
      IJavaFile contextOfBinding = null;
      if( astDeclaringClass != null ) {
        contextOfBinding = findContextFile( contextFile, astDeclaringClass );
      }
      else {
        IMethodBinding astDeclaringMethod = ( (IVariableBinding) astBinding ).getDeclaringMethod();
        if( astDeclaringMethod != null ) {
          contextOfBinding = findContextFile( contextFile, astDeclaringMethod.getDeclaringClass() );
        }
      }
      binding = _BINDING_CREATOR.createVariableBinding( parserPreferences, astBinding, contextOfBinding );
    }
    else if( kind == IBinding.PACKAGE ) {
      binding = _BINDING_CREATOR.createPackageBinding( parserPreferences, contextFile, astBinding );
    }
    else if( kind == IBinding.ANNOTATION ) {
      IJavaFile contextOfBinding = findContextFile( contextFile, ( (IAnnotationBinding) astBinding ).getAnnotationType() );
      binding = _BINDING_CREATOR.createAnnotationBinding( parserPreferences, astBinding, contextOfBinding );
    }
    else if( kind == IBinding.MEMBER_VALUE_PAIR ) {
      IMethodBinding astMethodBinding = ( (IMemberValuePairBinding) astBinding ).getMethodBinding();
      // A member value pair without a method binding passes null, which findContextFile turns into
      // a null context.
      IJavaFile contextOfBinding = findContextFile( contextFile, astMethodBinding != null ? astMethodBinding.getDeclaringClass() : null );
      binding = _BINDING_CREATOR.createMemberValuePairBinding( parserPreferences, astBinding, contextOfBinding );
    }
    else if( kind == IBinding.MODULE ) {
      binding = _BINDING_CREATOR.createModuleBinding( parserPreferences, astBinding, contextFile );
    }
    @SuppressWarnings("unchecked")
    T returnsBinding = (T) binding;
    return returnsBinding;
  }

  /**
   * The result keeps the input order and length, and null array entries become null list elements.
   */
  public static <T extends IXBinding> List<T> getBindings(
    IParserPreferences parserPreferences, IJavaFile contextFile, IBinding[] astBindings )
  {
    List<T> returnsBindings = new ArrayList<T>( astBindings.length );
    for( int i = 0; i < astBindings.length; i++ ) {
      returnsBindings.add( BindingUtil.getBinding( parserPreferences, contextFile, astBindings[i] ) );
    }
    return returnsBindings;
  }

  public static IXCompilationUnit getXCompilationUnit( IParserPreferences parserPref, IJavaFile contextFile )
  {
    return _PROVIDER.getXCompilationUnit( parserPref, contextFile );
  }

  /**
   * Returns null for a missing file or type, and for primitives, the null type, arrays and any
   * type whose file name cannot be derived. When the name matches the context file's own qualified
   * name, it returns that file without a project lookup.
   */
  private static IJavaFile findContextFile( IJavaFile contextFile, ITypeBinding astTypeBinding )
  {
    if( contextFile == null ) {
      return null;
    }
    if( astTypeBinding == null ) {
      return null;
    }
    if( astTypeBinding.isPrimitive() || astTypeBinding.isNullType() || astTypeBinding.isArray() ) {
      return null;
    }
    String qualifiedNameWithoutInner = getTypeFileName( astTypeBinding );
    if( Strings.isNullOrEmpty( qualifiedNameWithoutInner ) ) {
      return null;
    }
    if( contextFile.getQualifiedName().equals( qualifiedNameWithoutInner ) ) {
      return contextFile;
    }
    return ContextUtil.findContextFileInProject( contextFile.getProject(), qualifiedNameWithoutInner );

  }

  /**
   * Builds the top-level type name from the binding key, so a key "Lcom/foo/Bar;" becomes
   * "com.foo.Bar". Returns an empty string whenever the name cannot be derived.
   */
  private static String getTypeFileName( ITypeBinding astTypeBinding )
  {
    if( astTypeBinding.isTypeVariable() || astTypeBinding.isCapture() ) {
      // while type is capture, it could belong to no file
      return "";
    }
    String sKey;
    try {
      sKey = astTypeBinding.getKey();
    }
    catch( RuntimeException rte ) {
      StaticLogger.warn( new StringBuilder().append( "Caught exception for binding: " )
        .append( astTypeBinding )
        .append( " fqName=" )
        .append( astTypeBinding.getQualifiedName() )
        .toString() );
      StaticLogger.warn( rte );
      return "";
    }

    // For a parameterized type, the erasure's key is used, so type arguments in the original key
    // do not reach the name.
    if( astTypeBinding.isParameterizedType() ) {
      ITypeBinding astErasure = astTypeBinding.getErasure();
      if( astErasure == null ) {
        // no erasure available
        return "";
      }
      sKey = astErasure.getKey();
    }
    // For a nested type, the declaring class's key is used, and the name is cut later at its first
    // '$', so "Lcom/foo/Outer$Mid;" gives "com.foo.Outer".
    if( astTypeBinding.isNested() ) {
      // inner type
      ITypeBinding astDeclaringClass = astTypeBinding.getDeclaringClass();
      if( astDeclaringClass == null ) {
        // no declaring class available
        return "";
      }
      sKey = astDeclaringClass.getKey();
    }
    if( astTypeBinding.isEnum() ) {
      // This runs before the '/' to '.' conversion, so it changes only the dots already present in
      // the key.
      sKey = StringUtil.replaceAll( sKey, ".", "$" );
    }
    sKey = fixEclipseBug419426( sKey );
    String string = StringUtil.replaceAll( sKey, "/", "." );
    // Drops the leading type-kind character and the trailing ';' of the key.
    string = string.substring( 1, string.length() - 1 );
    int indexFirst = string.indexOf( '~' );
    int indexSecond = -1;
    if( astTypeBinding.isNested() ) {
      indexSecond = string.indexOf( '$' );
    }
    // A key such as "Lcom/foo/A~B;" is cut at '~' and yields "com.foo.A".
    int max = getTrimIndex( indexFirst, indexSecond );
    if( max > -1 ) {
      string = string.substring( 0, max );
    }
    if( string.indexOf( '<' ) > -1 ) {
      // The pattern is greedy, so everything from the first '<' to the last '>' is removed.
      return DIAMONDS.matcher( string ).replaceAll( "" );
    }
    else {
      return string;
    }
  }

  /**
   * Acts only where the file separator is a backslash. It looks for a drive letter right before
   * the first colon and, if there is one, removes the drive and everything up to the last
   * backslash. For example, "LC:\dir\com/foo/Bar;" becomes "L" + "com/foo/Bar;" = "Lcom/foo/Bar;".
   */
  public static String fixEclipseBug419426( String sKey )
  {
    // workaround for eclipse bug 419426
    if( File.separatorChar != '\\' ) {
      return sKey;
    }
    int index = sKey.indexOf( ':' );
    // A result below 1 means there is no colon, or the colon is the first character, so no drive
    // letter can precede it.
    if( index < 1 ) {
      // valid path '/opt/file.txt'
      return sKey;
    }
    // no drive letter before the colon
    if( !Character.isLetter( sKey.charAt( index - 1 ) ) ) {
      return sKey;
    }
    int lastIndex = sKey.lastIndexOf( '\\' );
    if( lastIndex < 0 ) {
      return sKey;
    }
    // Invalid path separator: L:\opt/file.txt
    return new StringBuilder().append( sKey.substring( 0, index - 1 ) ).append( sKey.substring( lastIndex + 1 ) ).toString();
  }

  /**
   * Returns the smaller of the two indexes that are present, or -1 when neither is found; for
   * example, (-1, 7) gives 7 and (4, 7) gives 4.
   */
  private static int getTrimIndex( int indexFirst, int indexSecond )
  {
    if( indexFirst == -1 ) {
      return indexSecond;
    }
    if( indexSecond == -1 ) {
      return indexFirst;
    }
    return Math.min( indexFirst, indexSecond );
  }

  private static IParserService getParser( IParasoftServiceContext preferences )
  {
    return ServiceUtil.getService( IParserService.class, preferences );
  }

  private static final Pattern DIAMONDS = Pattern.compile( "(<.*>)" ); // matches segment between diamonds "<myString>"
  /**
   * Fetched once when the class is initialized and shared by every getBinding call.
   */
  private static final IXBindingCreator _BINDING_CREATOR = JavaParser.getBindingCreator();

  /**
   * The default provider returns null when there is no file or the parser service has no node
   * wrapper for it.
   */
  private static ICompilationUnitProvider _PROVIDER = ( parserPref, contextFile ) -> {
    if( contextFile == null ) {
      return null;
    }
    IParsedUnitWrapper<IXCompilationUnit> node = getParser( parserPref.getContext() ).getNodeWrapper( contextFile );
    if( node != null ) {
      return node.getParsedUnit();
    }
    return null;
  };
}
