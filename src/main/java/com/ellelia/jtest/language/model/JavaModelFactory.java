/*
 * Builds and caches language model objects (types, general types, methods, fields,
 * method-reference types, packages and projects) from parser bindings, class-file readers and type
 * signatures, through one shared instance. Each kind of model has its own concurrent map, keyed by
 * binding key, binary name or a composed string, and full type models live in a separate type
 * repository. Entry points that take a resolve level collect further bindings in a LinkedHashMap
 * while building, then walk them afterwards at a higher level, so generic nesting is followed only
 * to a bounded depth. New models are cached before they are resolved, so a recursive request for
 * the same key finds the entry instead of looping. initWellKnownTypes fills the well-known map
 * once, and clearCache empties every map and clears that flag.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.language.binding.JavaLanguage;
import com.ellelia.jtest.language.binding.JavaModelBinaryMethod;
import com.ellelia.jtest.language.binding.JavaModelBinaryType;
import com.ellelia.jtest.language.binding.JavaModelSignatureGeneralType;
import com.ellelia.jtest.language.repository.JavaModelTypeRepository;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIntersectionType;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXMethodReference;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.language.api.IModelAnnotation;
import com.ellelia.xtest.language.api.IModelAtom;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelMethodReferenceType;
import com.ellelia.xtest.language.api.IModelPackage;
import com.ellelia.xtest.language.api.IModelParameterizableMember;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelReferenceMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.models.LanguageModelRepository;
import com.ellelia.xtest.language.api.models.ModelPackage;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.repository.impl.InMemoryRepository;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.util.IClassFileReader;
import org.eclipse.jdt.core.util.IFieldInfo;
import org.eclipse.jdt.core.util.IMethodInfo;

public final class JavaModelFactory {

  public static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(JavaModelFactory.class);

  /**
   * The only instance, since the constructor is private; every cache below is shared by all
   * callers of it.
   */
  public static final JavaModelFactory INSTANCE = new JavaModelFactory();

  /**
   * Holds binding-keyed general types, plus composed keys for lambda and method-reference general
   * types ("Type#name", with "$hash" added for method references) and intersection types under a
   * "G:" prefix.
   */
  private final Map<String, IModelGeneralType> _generalTypes = new ConcurrentHashMap<String, IModelGeneralType>();
  /**
   * Filled only by initWellKnownTypes, keyed by plain names such as "int" or "java.lang.String".
   */
  private final Map<String, IModelGeneralType> _wellKnownGeneralTypes = new ConcurrentHashMap<String, IModelGeneralType>();
  /**
   * Keyed by the signature string itself; base-type signatures never reach this map because
   * getGeneralTypeForSignature returns primitives first.
   */
  private final Map<String, IModelGeneralType> _signatureTypes = new ConcurrentHashMap<String, IModelGeneralType>();
  /**
   * Keyed by project absolute path, the platform path separator and the hash code of the base
   * file's compilation data, so one project can have several models.
   */
  private final Map<String, JavaModelProject> _project = new ConcurrentHashMap<String, JavaModelProject>();

  /**
   * This map is for entire type element model like methods, fields, inner types, etc. This includes
   * JavaModelType and JavaModelBinaryType models.
   * <p/>
   * Keys in this tree depends on type of model.
   * <ul>
   * <li>JavaModelBinaryType: It is built of "B#" + type qualified name + pipe + project
   * identifier
   * <li>IModelType (non JavaModelBinaryType): It is built from type qualified name (binaries name),
   * so two types from different origins, but with the same name will map to one JavaModelType
   * <li>Intersection types: type keys of the intersected types, each followed by '#'
   * </ul>
   */
  private JavaModelTypeRepository _typesRepository = new JavaModelTypeRepository(
      new InMemoryRepository<IModelAtom>( new ConcurrentHashMap<String, IModelAtom>() ) );

  /**
   * The maximum nesting level of {@link IXTypeBinding generics} cached in models.
   * <dl>
   * <dt>Suppose me have a type.</dt>
   * <dd>X&lt;T&gt;</dd>
   * <dt>When bindings are created, nesting levels are as follows.</dt>
   * <dd>X -> 0<br/>
   * X&lt;T&gt; -> 0<br/>
   * T -> 1</dd>
   * </dl>
   */
  private static final int _MAX_BINDING_RESOLVE_LEVEL = 1;

  /**
   * volatile so the unsynchronized first check in initWellKnownTypes sees the write made inside
   * the synchronized block.
   */
  private volatile boolean _wellKnownTypesInitialized = false;

  private final Map<String, IModelPackage> _packages = new ConcurrentHashMap<String, IModelPackage>();

  //
  // ACCESSIBLE METHODS
  //

  // singleton, use INSTANCE
  private JavaModelFactory() {
    // nop
  }

  public IModelType findType( String sQualifiedName, IModelProject project ) {
    if( !(project instanceof JavaModelProject) ) {
      return null;
    }

    JavaModelProject javaModelProject = (JavaModelProject)project;
    // Example: "java.util.List" in a project whose identifier is "p1" gives "B#java.util.List|p1",
    // so the same class read for two projects is cached twice.
    String sKey = getBinaryTypeKey( sQualifiedName, project );
    IModelType binaryType = _typesRepository.retrieve( sKey );
    if( binaryType != null ) {
      return binaryType;
    }

    // Example: "java.util.List" becomes the entry "java/util/List.class".
    String sEntry = toEntry( sQualifiedName );
    // Class-path entries are tried in their listed order and the first that yields a reader wins,
    // so earlier entries shadow later ones; a miss on every entry returns null and caches nothing.
    for( String sPath : javaModelProject.getClassPath() ) {
      IClassFileReader classReader = getClassFileReader( sPath, sEntry );
      if( classReader != null ) {
        binaryType = getBinaryType( classReader, project, sPath );
        _typesRepository.store( binaryType, sKey );
        return binaryType;
      }
    }

    return null;
  }

  /**
   * Opens the jrt file system through a class loader over the given jar and probes every directory
   * under /modules for the entry. Modules lacking the entry throw and are skipped; if several
   * modules hold it, the last one listed overwrites the earlier result. Returns null when no
   * module matches or the file system cannot be opened.
   */
  private static IClassFileReader getClassFileReaderFromModules( Path sPath, String sEntryPath ) {
    // One-element array so the lambda below can hand its result out.
    final IClassFileReader[] result = new IClassFileReader[1];

    // try-with-resources closes the stream, the file system and the loader, in that order, before
    // the result is returned.
    try( URLClassLoader loader = new URLClassLoader( new URL[] { sPath.toUri().toURL() } );
        FileSystem fs = FileSystems.newFileSystem( URI.create( "jrt:/" ), Collections.emptyMap(), loader );
        Stream<Path> stream = Files.list( fs.getPath( "/modules" ) ) ) {

      stream.forEach( path -> {
        try(InputStream input = Files.newInputStream( fs.getPath( path + "/" + sEntryPath ) )) {
          result[0] = ToolFactory.createDefaultClassFileReader( input, IClassFileReader.ALL );
        } catch( IOException e1 ) {
          // Ignore
        }
      } );
    } catch( IOException e ) {
      // Ignore
    }

    return result[0];
  }

  private IClassFileReader getClassFileReader( String sJarPath, String sEntryPath ) {
    IClassFileReader classReader;
    // jmod archives keep class files under "classes/", so that prefix is added to the entry.
    if( sJarPath.endsWith( ".jmod" ) ) {
      classReader = ToolFactory.createDefaultClassFileReader( sJarPath, "classes/" + sEntryPath, IClassFileReader.ALL );
    } else {
      classReader = ToolFactory.createDefaultClassFileReader( sJarPath, sEntryPath, IClassFileReader.ALL );
      // Only when a direct read fails and the path is a jrt-fs.jar with a sibling "modules" entry
      // does the slower module-image search run.
      if( classReader == null && sJarPath.endsWith( "jrt-fs.jar" ) ) {
        File modulesDir = new File( new File( sJarPath ).getParentFile(), "modules" );
        if( modulesDir.exists() ) {
          classReader = getClassFileReaderFromModules( Paths.get( sJarPath ), sEntryPath );
        }
      }
    }
    return classReader;
  }

  private static String getBinaryTypeKey( String sQualifiedName, IModelProject project ) {
    StringBuilder sb = new StringBuilder();
    sb.append( "B#" ).append( sQualifiedName ).append( '|' ).append( project.getIdentifier() );
    return sb.toString();
  }

  public static IModelField getField( IFieldInfo fieldInfo, IModelType declaringType, IModelProject project ) {
    return new JavaModelField( fieldInfo, declaringType, project );
  }

  /**
   * Top-level requests start at resolve level 0.
   */
  public IModelGeneralType getGeneralType( IXTypeBinding typeBinding, IModelProject project,
      IModelParameterizableMember context ) {

    return getGeneralType( typeBinding, project, context, 0 );
  }

  /**
   * Builds the result first while gathering referenced bindings, then resolves each gathered
   * binding at the level given by getNextResolveBindingLevel. Trace with the maximum of 1: level 0
   * is allowed; a gathered binary binding gets level 1, still allowed; its own gathered binary
   * bindings get level 2 and are built without gathering more. Source bindings restart at 0.
   */
  public IModelGeneralType getGeneralType( IXTypeBinding typeBinding, IModelProject project,
      IModelParameterizableMember context, int bindingResolveLevel ) {

    // A null binding is rejected before isResolveBindingAllowed or getKey could be reached.
    if( typeBinding == null ) {
      throw new IllegalArgumentException( "Type binding is null" ); //$NON-NLS-1$
    }

    // A null map tells the builders not to gather nested bindings, which ends the expansion at
    // this level.
    LinkedHashMap<String, IXTypeBinding> bindingsToResolve = isResolveBindingAllowed( typeBinding, bindingResolveLevel )
        ? new LinkedHashMap<String, IXTypeBinding>()
        : null;

    IModelGeneralType result = getGeneralType( typeBinding, project, context, bindingsToResolve );

    if( bindingsToResolve != null ) {
      // LinkedHashMap keeps insertion order, so gathered bindings are resolved in the order they
      // were met; repeated keys appear once.
      for( IXTypeBinding binding : bindingsToResolve.values() ) {
        getGeneralType( binding, project, null, getNextResolveBindingLevel( binding, bindingResolveLevel ) );
      }
    }

    return result;
  }

  public synchronized IModelGeneralType findGeneralType( String sKey ) {
    return _generalTypes.get( sKey );
  }

  public IModelGeneralType findWellKnownGeneralType( String name ) {
    return _wellKnownGeneralTypes.get( name );
  }

  public IModelGeneralType getGeneralType( IXTypeBinding typeBinding, IModelProject project,
      IModelParameterizableMember context, LinkedHashMap<String, IXTypeBinding> bindingsToResolve ) {

    return getGeneralType( typeBinding, project, context, bindingsToResolve, true );
  }

  /**
   * Arrays are built from their component type and wrapped as a one-dimensional array, primitives
   * map to the language primitive of the same name, and everything else becomes a
   * JavaModelGeneralType. For simple types the full type model is also built unless
   * createSimpleType is false; a failure there is only logged at debug and the general type is
   * still returned.
   */
  public synchronized IModelGeneralType getGeneralType( IXTypeBinding typeBinding, IModelProject project,
      IModelParameterizableMember context, LinkedHashMap<String, IXTypeBinding> bindingsToResolve,
      boolean createSimpleType ) {
    String key = typeBinding.getKey();
    IModelGeneralType result = _generalTypes.get( key );
    if( result == null ) {
      if( typeBinding.isArray() ) {
        IXTypeBinding componentTypeBinding = typeBinding.getComponentType();
        IXTypeBinding wildCard = componentTypeBinding.getWildcard();
        if( wildCard != null ) {
          // A wildcard component is replaced by its erasure before the component model is looked
          // up.
          componentTypeBinding = wildCard.getErasure();
        }
        IModelGeneralType componentType = getGeneralType( componentTypeBinding, project, context, bindingsToResolve,
            createSimpleType );
        if( componentType == null ) {
          throw new IllegalStateException( "Could not resolve underlying type for: " + key ); //$NON-NLS-1$
        }
        // For a multi-dimensional array the component is itself an array binding, so the recursion
        // above adds one dimension per call, e.g. int[][] wraps the model of int[].
        result = componentType.getArrayType( IModelGeneralType.UNBOUNDED_ONE_DIMENSIONAL_ARRAY );
        _generalTypes.put( key, result );
      } else {
        if( typeBinding.isPrimitive() ) {
          result = JavaLanguage.get().findPrimitive( typeBinding.getName() );
          _generalTypes.put( key, result );
        } else {
          JavaModelGeneralType generalType = new JavaModelGeneralType( typeBinding, project, context,
              bindingsToResolve );
          // Cached before getType runs, so a type model that refers back to this binding finds
          // this entry rather than recursing.
          _generalTypes.put( key, generalType );
          if( createSimpleType && generalType.isSimple() ) {
            try {
              getType( typeBinding, project, bindingsToResolve );
            } catch( Throwable t ) {
              _LOGGER.debug( "Could not generate model for type: " + typeBinding.getQualifiedName2() ); //$NON-NLS-1$
              _LOGGER.debug( t );
            }
          }

          result = generalType;
        }
      }
    }

    return result;
  }

  /**
   * A base-type signature such as "I" is turned into "int" by Signature.toString and answered from
   * the language primitives. Every other signature gets one JavaModelSignatureGeneralType per
   * distinct string.
   */
  public synchronized IModelGeneralType getGeneralTypeForSignature( IModelProject project, String sSignature ) {
    if( sSignature != null && Signature.getTypeSignatureKind( sSignature ) == Signature.BASE_TYPE_SIGNATURE ) {
      return JavaLanguage.get().findPrimitive( Signature.toString( sSignature ) );
    }

    IModelGeneralType result = _signatureTypes.get( sSignature );
    if( result == null ) {
      result = new JavaModelSignatureGeneralType( project, sSignature );
      _signatureTypes.put( sSignature, result );
    }

    return result;
  }

  public IModelGeneralType[] getGeneralTypes( IXTypeBinding[] typeBindings, IModelProject project,
      IModelParameterizableMember context, LinkedHashMap<String, IXTypeBinding> bindingsToResolve ) {

    IModelGeneralType[] result = new IModelGeneralType[typeBindings.length];
    for( int i = 0; i < typeBindings.length; i++ ) {
      result[i] = getGeneralType( typeBindings[i], project, context, bindingsToResolve );
    }

    return result;
  }

  public IModelGeneralType[] getGeneralTypesForMethodSignature( String sMethodSignature, IModelProject project ) {
    // Example: "(Ljava/lang/String;I)V" yields "Ljava/lang/String;" and "I"; the first becomes
    // "Ljava.lang.String;" and the second resolves to the primitive int.
    String[] parameterTypes = Signature.getParameterTypes( sMethodSignature );
    List<IModelGeneralType> result = new ArrayList<IModelGeneralType>();
    for( String sBinarySignature : parameterTypes ) {
      String sTypeSignature = sBinarySignature.replaceAll( "/", "." ); //$NON-NLS-1$ //$NON-NLS-2$
      result.add( getGeneralTypeForSignature( project, sTypeSignature ) );
    }

    return result.toArray( new IModelGeneralType[result.size()] );
  }

  /**
   * Works on the declaration binding, so a call through a parameterized instance maps to the
   * generic declaration. When the declaring type is a JavaModelType with resolved methods, an
   * equal member is returned; otherwise the freshly built method, which is not cached, is
   * returned. Null method, declaration or declaring-class bindings give null.
   */
  public IModelMethod getMethod( IXMethodBinding methodBindingParam, IModelProject project ) {
    if( methodBindingParam == null ) {
      return null;
    }
    IXMethodBinding methodBinding = methodBindingParam.getMethodDeclarationBinding();
    if( methodBinding == null ) {
      return null;
    }
    IXTypeBinding typeBinding = methodBinding.getDeclaringClass();
    if( typeBinding == null ) {
      return null;
    }

    IModelType type = getType( typeBinding, project );
    IModelMethod method = new JavaModelMethod( methodBinding, project, null );
    // If methods are not yet resolved the search is skipped and the new instance is returned as
    // is.
    if( type instanceof JavaModelType && ((JavaModelType)type).areMethodsResolved() ) {
      for( IModelMethod candidate : type.getMethods() ) {
        if( candidate.equals( method ) ) {
          return candidate;
        }
      }
    }

    // If we got here, the method was not found in the type
    _LOGGER.debug( "Method was not found in type, creating explicitly" ); //$NON-NLS-1$
    return method;
  }

  public static IModelMethod getMethod( IMethodInfo methodInfo, IModelType declaringType, IModelProject project ) {
    return new JavaModelBinaryMethod( methodInfo, declaringType, project );
  }

  /**
   * Two threads may both build a project for a missing key; putIfAbsent keeps the first stored one
   * and the final get returns that same instance to both.
   */
  public IModelProject getModelProject( IJtestProject project, IJavaFile baseFile ) {
    String sKey = project.getResource().getAbsolutePath() + File.pathSeparator + baseFile.getCompilationData().hashCode();
    JavaModelProject javaModelProject = _project.get( sKey );
    if( javaModelProject == null ) {
      _project.putIfAbsent( sKey, new JavaModelProject( project, baseFile.getCompilationData() ) );
    }

    return _project.get( sKey );
  }

  public IModelGeneralType getReturnTypeForMethodSignature( String sMethodSignature, IModelProject project ) {
    // Example: "(I)Ljava/lang/String;" gives the return signature "Ljava/lang/String;", looked up
    // as "Ljava.lang.String;".
    String returnType = Signature.getReturnType( sMethodSignature );
    String sTypeSignature = returnType.replaceAll( "/", "." ); //$NON-NLS-1$ //$NON-NLS-2$
    return getGeneralTypeForSignature( project, sTypeSignature );
  }

  public static IModelMethod getStaticSourceModelInitializer( IModelType declaringType ) {
    return new JavaStaticSourceModelInitializer( declaringType );
  }

  public IModelType getType( IXTypeBinding typeBinding, IModelProject project ) {
    return getType( typeBinding, project, 0 );
  }

  /**
   * Replaces only the type repository; general types, signatures, projects, packages and the
   * well-known flag stay as they are, unlike clearCache.
   */
  public void initialize() {
    _typesRepository = new JavaModelTypeRepository( new InMemoryRepository<IModelAtom>( new ConcurrentHashMap<String, IModelAtom>() ) );
  }

  /**
   * Double-checked initialization: the AST and project of the first caller resolve every primitive
   * and well-known type. If any name fails to resolve, the IllegalStateException propagates and
   * the flag stays false, so a later call starts over.
   */
  public void initWellKnownTypes( IXASTNode ast, IModelProject project ) {
    if( _wellKnownTypesInitialized ) {
      return;
    }

    // Synchronize the block
    synchronized( this ) {
      if( _wellKnownTypesInitialized ) {
        return;
      }

      // Well-known primitive types
      resolvePrimitiveType( ast, project, "boolean" );
      resolvePrimitiveType( ast, project, "byte" );
      resolvePrimitiveType( ast, project, "char" );
      resolvePrimitiveType( ast, project, "double" );
      resolvePrimitiveType( ast, project, "float" );
      resolvePrimitiveType( ast, project, "int" );
      resolvePrimitiveType( ast, project, "long" );
      resolvePrimitiveType( ast, project, "short" );
      resolvePrimitiveType( ast, project, "void" );

      // Well-known types
      resolveWellKnownType( ast, project, "java.lang.AssertionError" );
      resolveWellKnownType( ast, project, "java.lang.Boolean" );
      resolveWellKnownType( ast, project, "java.lang.Byte" );
      resolveWellKnownType( ast, project, "java.lang.Character" );
      resolveWellKnownType( ast, project, "java.lang.Class" );
      resolveWellKnownType( ast, project, "java.lang.Cloneable" );
      resolveWellKnownType( ast, project, "java.lang.Double" );
      resolveWellKnownType( ast, project, "java.lang.Error" );
      resolveWellKnownType( ast, project, "java.lang.Exception" );
      resolveWellKnownType( ast, project, "java.lang.Float" );
      resolveWellKnownType( ast, project, "java.lang.Integer" );
      resolveWellKnownType( ast, project, "java.lang.Long" );
      resolveWellKnownType( ast, project, "java.lang.Object" );
      resolveWellKnownType( ast, project, "java.lang.RuntimeException" );
      resolveWellKnownType( ast, project, "java.lang.Short" );
      resolveWellKnownType( ast, project, "java.lang.String" );
      resolveWellKnownType( ast, project, "java.lang.StringBuffer" );
      resolveWellKnownType( ast, project, "java.lang.Throwable" );
      resolveWellKnownType( ast, project, "java.lang.Void" );
      
      resolveWellKnownType( ast, project, "java.io.Serializable" );

      // Set only after every name resolved, so a partial run is not marked done.
      _wellKnownTypesInitialized = true;
    }
  }

  /**
   * Empties every cache and clears the well-known flag; the next initWellKnownTypes call rebuilds
   * the well-known types.
   */
  public void clearCache() {
    _wellKnownTypesInitialized = false;
    _typesRepository.clear();
    _generalTypes.clear();
    _wellKnownGeneralTypes.clear();
    _packages.clear();
    _project.clear();
    _signatureTypes.clear();
  }

  /**
   * Writes the general-type cache as "key ||| value" lines to a file named by the
   * jtest.useDetailModelFactoryLogs property plus a space and a "yyyy-MM-dd HH-mm-ss" timestamp.
   * Any error is logged at debug and not rethrown.
   */
  public void showModelFactoryDetails() {
    String sUseDetailModelFactoryLogsProperty = System.getProperty( "jtest.useDetailModelFactoryLogs" );
    Date date = new Date();
    final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH-mm-ss" );
    try(PrintWriter writer = new PrintWriter( sUseDetailModelFactoryLogsProperty + " " + dateFormat.format( date ), "UTF-8" )) {
      writer.println( "_generalTypes size = " + _generalTypes.size() );
      ArrayList<String> array = new ArrayList<String>( );
      for( Map.Entry<String, IModelGeneralType> entry : _generalTypes.entrySet() ) {
        array.add( entry.getKey() + " ||| " + entry.getValue().toString() );
      }
      // Sorting by key gives a stable order, since ConcurrentHashMap iteration order is not
      // defined.
      Collections.sort( array );
      for( String str : array ) {
        writer.println( str );
      }
    } catch( Throwable e ) {
      Logger.INSTANCE.debug( e );
    }
  }

  //
  // INACCESSIBLE METHODS
  //

  IModelType getCachedType( String key ) {
    return _typesRepository.retrieve( key );
  }

  /**
   * For callers that require the type to already be cached; a miss throws rather than returning
   * null.
   */
  IModelType getType( String bindingTypeKey ) {
    IModelType modelType = getCachedType( bindingTypeKey );
    if( modelType == null ) {
      throw new IllegalStateException( "Cannot find type by binding key " + bindingTypeKey );
    }
    return modelType;
  }

  /**
   * Same two-phase pattern as the level-taking getGeneralType, but returns the full type model.
   */
  private IModelType getType( IXTypeBinding typeBinding, IModelProject project, int bindingResolveLevel ) {

    LinkedHashMap<String, IXTypeBinding> bindingsToResolve = isResolveBindingAllowed( typeBinding, bindingResolveLevel )
        ? new LinkedHashMap<String, IXTypeBinding>()
        : null;

    IModelType type = getType( typeBinding, project, bindingsToResolve );

    if( bindingsToResolve != null ) {
      for( IXTypeBinding binding : bindingsToResolve.values() ) {
        getGeneralType( binding, project, null, getNextResolveBindingLevel( binding, bindingResolveLevel ) );
      }
    }

    return type;
  }

  IModelType getType( IXTypeBinding typeBinding, IModelProject project,
      LinkedHashMap<String, IXTypeBinding> bindingsToResolve ) {
    return getType( typeBinding, project, bindingsToResolve, null );
  }

  /**
   * The key is the lambda's declaring-type name when a lambda method binding is given, otherwise
   * the declaration's binary name. A new JavaModelType is stored before resolve runs, so members
   * that refer back to the type get this instance. A null declaration binding yields null and
   * nothing is stored.
   */
  synchronized IModelType getType( IXTypeBinding typeBinding, IModelProject project,
      LinkedHashMap<String, IXTypeBinding> bindingsToResolve, IXMethodBinding lambdaMethodBinding ) {

    IXTypeBinding declarationBinding = typeBinding.getTypeDeclarationBinding();
    String key = lambdaMethodBinding != null
        ? getLambdaMethodDeclaringTypeName( lambdaMethodBinding )
        : getSimpleTypeKeyByBinding( declarationBinding );
    IModelType modelType = getCachedType( key );
    if( modelType != null ) {
      // A type first built from a binary binding is marked as from source once the same key comes
      // from source; the mark is never cleared here.
      if( modelType instanceof JavaModelType && declarationBinding != null && declarationBinding.isFromSource() ) {
        ((JavaModelType)modelType).setIsFromSource( true );
      }
      return modelType;
    }

    JavaModelType type = null;
    if( declarationBinding != null ) {
      type = new JavaModelType( declarationBinding, project, bindingsToResolve );
      _typesRepository.store( type, key );
      type.resolve( declarationBinding, bindingsToResolve );
    }

    return type;
  }

  private void resolveWellKnownType( IXASTNode ast, IModelProject project, String sTypeFQName ) {
    // Resolving at the maximum level still gathers one layer of bindings, but binary bindings
    // gathered there reach level 2 and are not expanded further.
    IModelType type = getType( resolveWellKnownType( sTypeFQName, ast ), project, _MAX_BINDING_RESOLVE_LEVEL );

    if( type == null ) {
      throw new IllegalStateException( "could not resolve: " + sTypeFQName ); //$NON-NLS-1$
    }

    // The general form is recorded both under the plain name and in the shared
    // LanguageModelRepository.
    IModelGeneralType generalType = type.toGeneralType();
    _wellKnownGeneralTypes.put( sTypeFQName, generalType );
    LanguageModelRepository.store( generalType );
  }

  private void resolvePrimitiveType( IXASTNode ast, IModelProject project, String sTypeFQName ) {
    // Primitive names are looked up through the same AST call as class names, with no member
    // context.
    IModelGeneralType type = getGeneralType( resolveWellKnownType( sTypeFQName, ast ), project, null );
    _wellKnownGeneralTypes.put( sTypeFQName, type );
    LanguageModelRepository.store( type );
  }

  /**
   * Normalizes to the declaration binding and records it under its key so the caller resolves it
   * later. A null binding returns null without touching the map; a repeated key replaces the
   * binding but keeps its first insertion position.
   */
  public static String getSimpleTypeKey(IXTypeBinding binding, Map<String, IXTypeBinding> bindingsToResolve ) {
    if( binding == null ) return null;
    binding = binding.getTypeDeclarationBinding();
    String key = getSimpleTypeKeyByBinding( binding );
    if( bindingsToResolve != null ) {
      bindingsToResolve.put( key, binding );
    }
    return key;
  }

  private static String getSimpleTypeKeyByBinding( IXTypeBinding binding ) {
    if( binding == null ) {
      return null;
    }
    // Falls back to the binding key when UString.isEmpty reports the binary name empty.
    String result = binding.getBinaryName();
    if( UString.isEmpty( result ) ) {
      result = binding.getKey();
    }

    return result;
  }

  /**
   * Source bindings restart at level 0, so source types keep being expanded, while each binary hop
   * adds one level.
   */
  private static int getNextResolveBindingLevel( IXTypeBinding binding, int bindingResolveLevel ) {
    if( binding.isFromSource() ) {
      return 0;
    }
    return bindingResolveLevel + 1;
  }

  /**
   * True when the text up to and including the first '<' repeats right after that '<'. Example:
   * for "Lp/X<Lp/X<Lp/Y;>;>;" the prefix "Lp/X<" reappears at index 5, right after the '<' at
   * index 4, so the result is true; "Lp/X<Lp/Y;>;" gives false. No '<', or one at index 0, gives
   * false.
   */
  private static boolean isKeyNestedTooMatch( String sKey ) {
    int indexOf = sKey.indexOf( '<' );
    if( indexOf <= 0 ) {
      return false;
    }

    String sSubkey = sKey.substring( 0, indexOf + 1 );
    int currentIndex = indexOf + 1;
    int nextIndex = sKey.indexOf( sSubkey, currentIndex );
    if( nextIndex > 0 ) {
      if( nextIndex == currentIndex ) {
        return true;
      }
    }

    return false;
  }

  /**
   * Counts '<' up to the first '>' and returns true on the fourth. Example:
   * "LA<LB<LC<LD<LE;>;>;>;>" reaches four before any '>', so true; "LA<LB;LC;>;" stops at '>' with
   * one, so false.
   */
  private static boolean isNumberOfParametersToLarge( String sKey ) {
    int counter = 0;
    char[] charArray = sKey.toCharArray();
    for( char c : charArray ) {
      switch( c ) {
        case '<':
          counter++;
          if( counter > 3 ) {
            return true;
          }

          break;

        case '>':
          return false;
      }
    }

    return false;
  }

  /**
   * @param bindingResolveLevel
   *          starts at zero, and increases with every method call, this way we can safely avoid
   *          walking types on every generic nesting level
   */
  private static boolean isResolveBindingAllowed( IXTypeBinding binding, int bindingResolveLevel ) {
    // A null binding is an error here rather than a plain refusal.
    if( XASTNodeUtil.isNullBinding( binding ) ) {
      throw new IllegalArgumentException( "Given binding is null" ); //$NON-NLS-1$
    }
    // With the maximum at 1, only levels 0 and 1 may gather further bindings.
    if( bindingResolveLevel > _MAX_BINDING_RESOLVE_LEVEL ) {
      return false;
    }

    if( binding.getKey() == null ) {
      return false;
    }

    // Deep or self-repeating generic keys stop gathering at any level and log the key at debug.
    if( isNumberOfParametersToLarge( binding.getKey() ) || isKeyNestedTooMatch( binding.getKey() ) ) {
      _LOGGER.debug( UFormat.format( "Further binding resolve not allowed for key:{0}", new Object[] { binding.getKey() } ) ); //$NON-NLS-1$

      return false;
    }

    return true;
  }

  private static IXTypeBinding resolveWellKnownType( String fullyQualifiedName, IXASTNode astNode ) {
    return astNode.resolveWellKnownType( fullyQualifiedName );
  }

  private static String toEntry( String sClassName ) {
    // Example: "a.b.C$D" becomes "a/b/C$D.class"; the '$' of a nested binary name is kept.
    return sClassName.replace( '.', '/' ) + ".class"; //$NON-NLS-1$
  }

  /**
   * Starts at level 0 and uses the two-phase pattern; the type binding is read only to decide
   * whether nested bindings may be gathered.
   */
  public IModelMethodReferenceType getLambdaExpressionType( IXLambdaExpression lambdaExpressionNode,
      IModelProject project ) {
    IXTypeBinding typeBinding = lambdaExpressionNode.resolveTypeBinding(); // infers this type from
                                                                           // lambda expression

    LinkedHashMap<String, IXTypeBinding> bindingsToResolve = isResolveBindingAllowed( typeBinding, 0 )
        ? new LinkedHashMap<String, IXTypeBinding>()
        : null;
    IModelMethodReferenceType type = getLambdaExpressionType( lambdaExpressionNode, project,
        bindingsToResolve );

    if( bindingsToResolve != null ) {
      for( IXTypeBinding binding : bindingsToResolve.values() ) {
        getGeneralType( binding, project, null, getNextResolveBindingLevel( binding, 0 ) );
      }
    }

    return type;
  }

  /**
   * Returns the text between ";." and the next '(' in the binding key, which must contain
   * ";.lambda". Example: "Lp/A;.lambda$0()V" gives "lambda$0".
   */
  private static String getLambdaMethodName( IXMethodBinding methodBinding ) {
    String sKey = methodBinding.getKey();
    int index0 = sKey.indexOf( ";.lambda" ); //$NON-NLS-1$
    int index1 = sKey.indexOf( ('('), index0 );
    String sMethodName = sKey.substring( index0 + 2, index1 );
    return sMethodName;
  }

  /**
   * Drops the first character of the key and everything from ";.lambda" on, then turns '/' into
   * '.'. Example: "Lp/A;.lambda$0()V" gives "p.A".
   */
  private static String getLambdaMethodDeclaringTypeName( IXMethodBinding methodBinding ) {
    String sKey = methodBinding.getKey();
    int index = sKey.indexOf( ";.lambda" ); //$NON-NLS-1$
    String sQualifiedName = sKey.substring( 1, index ).replace( '/', '.' );
    return sQualifiedName;
  }

  /**
   * The key is "declaring type#lambda name", e.g. "p.A#lambda$0". A cached method-reference type
   * is returned without being resolved again; otherwise a new one is stored before resolve. A null
   * type binding returns null and stores nothing.
   */
  private IModelMethodReferenceType getLambdaExpressionType( IXLambdaExpression lambdaExpressionNode,
      IModelProject project, LinkedHashMap<String, IXTypeBinding> bindingsToResolve ) {

    // Get the () -> method name
    IXMethodBinding methodBinding = lambdaExpressionNode.resolveMethodBinding();
    String sLambdaMethodName = getLambdaMethodName( methodBinding );

    // Get the declaring class name
    IXTypeBinding typeBinding = lambdaExpressionNode.resolveTypeBinding();
    String sLambdaMethodDeclaringTypeName = getLambdaMethodDeclaringTypeName( methodBinding );
    // An existing entry under this key that is not a method-reference type is not returned and is
    // overwritten by the new model.
    String sKey = sLambdaMethodDeclaringTypeName + '#' + sLambdaMethodName;

    IModelType modelType = getCachedType( sKey );
    if( modelType instanceof IModelMethodReferenceType ) {
      return (IModelMethodReferenceType)modelType;
    }

    JavaModelMethodReferenceType type = null;
    if( typeBinding != null ) {
      type = new JavaModelMethodReferenceType( lambdaExpressionNode, project, bindingsToResolve, true,
          sLambdaMethodName, sLambdaMethodDeclaringTypeName );
      _typesRepository.store( type, sKey );
      type.resolve( typeBinding, bindingsToResolve );
    }
    return type;
  }

  public IModelMethodReferenceType getMethodReferenceType( IXMethodReference methodReferenceNode,
      IModelProject project ) {
    IXTypeBinding typeBinding = methodReferenceNode.resolveTypeBinding(); // infers this type from
                                                                          // method reference
    LinkedHashMap<String, IXTypeBinding> bindingsToResolve = isResolveBindingAllowed( typeBinding, 0 )
        ? new LinkedHashMap<String, IXTypeBinding>()
        : null;
    IModelMethodReferenceType type = getMethodReferenceType( methodReferenceNode, project,
        bindingsToResolve );

    if( bindingsToResolve != null ) {
      for( IXTypeBinding binding : bindingsToResolve.values() ) {
        getGeneralType( binding, project, null, getNextResolveBindingLevel( binding, 0 ) );
      }
    }

    return type;
  }

  /**
   * Array creation references take their declaring class and name from UArrayCreationReference;
   * others take them from the resolved method binding. Unlike the lambda path, a cached model is
   * resolved again on each call. A null type binding returns the cached model, or null, without
   * resolving.
   */
  private IModelMethodReferenceType getMethodReferenceType( IXMethodReference methodReferenceNode,
      IModelProject project, LinkedHashMap<String, IXTypeBinding> bindingsToResolve ) {

    // Get the :: method declaring class name
    IXTypeBinding declaringClassBinding;
    String sBindingName;

    if( UArrayCreationReference.isArrayCreationReference( methodReferenceNode ) ) {
      declaringClassBinding = UArrayCreationReference.getDeclaringClass( methodReferenceNode );
      sBindingName = UArrayCreationReference.getName( methodReferenceNode );
    } else {
      IXMethodBinding methodBinding = methodReferenceNode.resolveMethodBinding();
      declaringClassBinding = methodBinding.getDeclaringClass();
      sBindingName = methodBinding.getName();
    }

    // Get the declaring class binding name
    String sLambdaMethodDeclaringTypeName = getSimpleTypeKeyByBinding( declaringClassBinding );
    // the node hash code keeps the key unique per method reference
    String sKey = sLambdaMethodDeclaringTypeName + '#' + sBindingName + '$'
        + methodReferenceNode.hashCode();

    IModelType modelType = getCachedType( sKey );
    JavaModelMethodReferenceType type = null;
    // Entries of any other model class under the same key are replaced by a newly created type.
    if( modelType != null && modelType instanceof JavaModelMethodReferenceType ) {
      type = (JavaModelMethodReferenceType)modelType;
    }

    IXTypeBinding typeBinding = methodReferenceNode.resolveTypeBinding();
    if( typeBinding != null ) {
      if( type == null ) { // create if it could not be found
        type = new JavaModelMethodReferenceType( methodReferenceNode, project, bindingsToResolve );
        _typesRepository.store( type, sKey );
      }
      type.resolve( typeBinding, bindingsToResolve );
    }
    return type;
  }

  /**
   * Array creation references are handled first, before any binding checks, with no called method.
   * Lambdas become JavaModelLambdaMethod and method references a JavaModelReferenceMethod linked
   * to the called method from getMethod. Other node kinds or missing bindings give null; nothing
   * here is cached.
   */
  public IModelReferenceMethod getReferenceMethod( IXExpression node, IXMethodBinding methodBindingParam,
      IModelProject project, IModelMethodReferenceType declaringType ) {
    if( UArrayCreationReference.isArrayCreationReference( node ) ) {
      return new JavaModelReferenceMethod( (IXCreationReference)node, project, declaringType, null );
    }

    if( methodBindingParam == null ) {
      return null;
    }

    IXMethodBinding methodBinding = methodBindingParam.getMethodDeclarationBinding();
    if( methodBinding == null ) {
      return null;
    }

    if( node instanceof IXLambdaExpression ) {
      return new JavaModelLambdaMethod( methodBinding, project, declaringType );
    }

    if( node instanceof IXMethodReference ) {
      IModelMethod calledMethod = getMethod( methodBinding, project );
      return new JavaModelReferenceMethod( methodBinding, project, declaringType, calledMethod );
    }

    return null;
  }

  /**
   * The key is the declaring-type key, or the lambda's declaring-type name, then '#', then the
   * lambda name or binding name, plus "$" and the node hash for method references. Example:
   * "p.A#lambda$0" for a lambda; a method reference gets a distinct key per node.
   */
  public synchronized IModelGeneralType getGeneralType( IXExpression node, IXTypeBinding declaringClassBinding,
      String sBindingName, IModelProject project, IModelParameterizableMember context,
      LinkedHashMap<String, IXTypeBinding> bindingsToResolve, String sLambdaMethodName,
      String sLambdaMethodDeclaringTypeName ) {
    String sKey = (sLambdaMethodDeclaringTypeName == null)
        ? getSimpleTypeKeyByBinding( declaringClassBinding )
        : sLambdaMethodDeclaringTypeName;
    sKey = sKey + '#';
    sKey = sKey + ((sLambdaMethodName == null) ? sBindingName : sLambdaMethodName);
    if( node instanceof IXMethodReference ) {
      sKey = sKey + '$' + node.hashCode();
    }

    IModelGeneralType result = _generalTypes.get( sKey );
    if( result == null ) {
      JavaModelGeneralType generalType = new JavaModelGeneralType( node, project, context, bindingsToResolve, sKey );
      _generalTypes.put( sKey, generalType );
      result = generalType;
    }

    return result;
  }

  /**
   * The key joins the binary name of each member type's declaration followed by '#', e.g. Object &
   * Serializable gives "java.lang.Object#java.io.Serializable#". Member order matters, so A & B
   * and B & A get different entries. The general type is cached under "G:" plus that key, while
   * its type model uses the bare key in the type repository.
   */
  public synchronized IModelGeneralType getGeneralType( IXIntersectionType intersectionType, IModelProject project,
      IModelParameterizableMember context ) {
    IXTypeBinding typeBinding = intersectionType.resolveBinding();
    List<IXType> intersectionTypesList = intersectionType.getTypes();
    StringBuilder stringBuilder = new StringBuilder();
    for( IXType type : intersectionTypesList ) {
      stringBuilder.append( getSimpleTypeKeyByBinding( type.resolveBinding().getTypeDeclarationBinding() ) );
      stringBuilder.append( '#' );
    }
    String sIntersectionTypeKey = stringBuilder.toString();

    IModelGeneralType result = _generalTypes.get( "G:" + sIntersectionTypeKey );
    if( result == null ) {
      JavaModelGeneralType generalType = new JavaModelGeneralType( intersectionType, project, context, null,
          sIntersectionTypeKey );
      _generalTypes.put( "G:" + sIntersectionTypeKey, generalType );

      if( generalType.isSimple() ) {
        try {
          // A null map means the intersection's member types are not gathered for further
          // resolution.
          getType( intersectionType, project, null );
        } catch( Throwable t ) {
          _LOGGER.debug( "Could not generate model for type: " + typeBinding.getQualifiedName2() ); //$NON-NLS-1$
          _LOGGER.debug( t );
        }
      }

      result = generalType;
    }

    return result;
  }

  /**
   * Uses the same composed key as the general-type path but without the "G:" prefix. Unlike the
   * binding-based getType, the new model is stored but resolve is not called here.
   */
  IModelType getType( IXIntersectionType intersectionType, IModelProject project,
      LinkedHashMap<String, IXTypeBinding> bindingsToResolve ) {
    List<IXType> intersectionTypesList = intersectionType.getTypes();
    StringBuilder stringBuilder = new StringBuilder();
    for( IXType type : intersectionTypesList ) {
      stringBuilder.append( getSimpleTypeKeyByBinding( type.resolveBinding().getTypeDeclarationBinding() ) );
      stringBuilder.append( '#' );
    }
    String sIntersectionTypeKey = stringBuilder.toString();

    IModelType modelType = getCachedType( sIntersectionTypeKey );
    JavaModelType type = null;
    if( modelType != null && modelType instanceof JavaModelType ) {
      type = (JavaModelType)modelType;
    }

    if( type == null ) { // create if it could not be found
      type = new JavaModelIntersectionType( intersectionType, project, bindingsToResolve );
      _typesRepository.store( type, sIntersectionTypeKey );
    }

    return type;
  }

  public static IModelGeneralType getJavaModelArrayGeneralType( IModelGeneralType componentType ) {
    return new JavaModelArrayGeneralType( componentType );
  }

  public static IModelField getJavaModelField( IXVariableBinding field, IModelType declaringType,
      LinkedHashMap<String, IXTypeBinding> bindingsToResolve ) {
    return new JavaModelField( field, declaringType, bindingsToResolve );
  }

  public static IModelMethod getJavaModelMethod( JavaModelMethod javaModelMethod, IModelType declaringType ) {
    return new JavaModelMethod( javaModelMethod, declaringType );
  }

  /**
   * Builds a fresh binary type on every call; only findType caches the result.
   */
  public static IModelType getBinaryType( IClassFileReader classReader, IModelProject project, String sJarPath ) {
    return new JavaModelBinaryType( classReader, project, sJarPath );
  }

  /**
   * Snapshot of every general type in the binding-keyed map followed by every model in the type
   * repository; signature-based types and packages are not gathered here.
   */
  public synchronized List<IModelAtom> getTypesElementsRepository() {
    LinkedList<IModelAtom> result = new LinkedList<IModelAtom>();
    Iterator<Map.Entry<String, IModelGeneralType>> generalTypeIterator = _generalTypes.entrySet().iterator();
    while( generalTypeIterator.hasNext() ) {
      result.add( generalTypeIterator.next().getValue() );
    }
    Set<Object> typeKeys = _typesRepository.getLocators();
    for( Object oKey : typeKeys ) {
      String sKey = (String)oKey;
      result.add( _typesRepository.retrieve( sKey ) );
    }
    return result;
  }

  public IModelPackage getPackage( String sPackageName ) {
    // computeIfAbsent builds each package once per name, even under concurrent calls.
    return _packages.computeIfAbsent( sPackageName, ModelPackage::new );
  }

  /**
   * A null array gives EMPTY. If any single annotation fails to build, a warning is logged and
   * EMPTY is returned, dropping the annotations already built.
   */
  public IModelAnnotation[] getModelAnnotations( IXAnnotationBinding[] annotations, IModelProject project ) {
    if( annotations == null ) {
      return IModelAnnotation.EMPTY;
    }
    IModelAnnotation[] result = new IModelAnnotation[annotations.length];
    for( int i = 0; i < annotations.length; i++ ) {
      try {
        result[i] = new JavaModelAnnotation( annotations[i], project );
      } catch( Exception e ) {
        Logger.INSTANCE.warn( "JT-70992: Error when obtaining model annotation", e );
        return IModelAnnotation.EMPTY;
      }
    }
    return result;
  }
}
