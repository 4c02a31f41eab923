package com.ellelia.jtest.parser.api.utils;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * 
 * Utility class for inspecting if a given type is immutable or not.
 * 
 */
@SuppressWarnings("deprecation")
public final class ImmutabilityUtil {

  /**
   * Placeholder java file used to look up method declarations in the
   * project container. Only the qualified name is supported.
   */
  private static class DummyJavaFile implements IJavaFile {
    private final IJtestProject _project;

    public DummyJavaFile(IJtestProject project) {
      _project = project;
    }

    @Override
    @Nonnull
    public IJtestCompilation getCompilationData() {
      // Every member except getQualifiedName throws UnsupportedOperationException. The lookup
      // using this placeholder sits inside a catch of Exception, so a throw only leaves that
      // method without a declaration.
      throw new UnsupportedOperationException("Method is not supported");
    }

    public String getQualifiedName() {
      return "";
    }

    public String getSimpleName() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    @Nonnull
    public String getExtension() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    @Nonnull
    public String getNamespace() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public void addChild(IJtestResource child) {
      throw new UnsupportedOperationException("Method is not supported");
    }

    @CheckForNull
    public IJtestResource getChild(@Nonnull String sName) {
      throw new UnsupportedOperationException("Method is not supported");
    }

    @CheckForNull
    public Map<String, IJtestResource> getChildren() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    @CheckForNull
    public IJtestResource getParent() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    @Nonnull
    public IJtestProject getProject() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    @Nonnull
    public ITree getContextTree() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    @Nonnull
    public File getResource() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public IJtestResource.TYPE getType() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public boolean isTemporary() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public String getProjectId() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public String getProjectName() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public File getProjectLocation() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public String getProjectPath() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public String getProjectRelativePath() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public File getFileLocation() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public String getEncoding() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public void addAttribute(String sName, String sValue) {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public Set<String> getAttributeNames() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public String getAttribute(String sName) {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public String getName() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public void addSymbolHashes(String sSymbol, long lSymHash, long lBinHash) {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public List<String> getSymbolIds() {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public long getSymbolHash(String symbolId) {
      throw new UnsupportedOperationException("Method is not supported");
    }

    public long getBinaryHash(String symbolId) {
      throw new UnsupportedOperationException("Method is not supported");
    }
  }

  private static final Set<String>
    _TRIVIAL_IMMUTABLE_TYPES = new HashSet<String>(),
    _TRIVIAL_MUTABLE_TYPES = new HashSet<String>();

  private static final Integer _DEPTH_ONE = 1;

  static {
    // Names are matched against getQualifiedName, so primitives are listed under their keyword
    // names such as "int".
    _TRIVIAL_IMMUTABLE_TYPES.add(byte.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(short.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(int.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(long.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(float.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(double.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(char.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(boolean.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(String.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(Byte.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(Short.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(Integer.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(Long.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(Float.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(Double.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(Character.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(Boolean.class.getName());

    _TRIVIAL_IMMUTABLE_TYPES.add(URL.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(Font.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(BigDecimal.class.getName());
    _TRIVIAL_IMMUTABLE_TYPES.add(BigInteger.class.getName());

    // Collection and Map match by exact name here, and isTrivialImmutable also looks for them in a
    // type's hierarchy list, so types listing them there are mutable too.
    _TRIVIAL_MUTABLE_TYPES.add(StringBuffer.class.getName());
    _TRIVIAL_MUTABLE_TYPES.add(Collection.class.getName());
    _TRIVIAL_MUTABLE_TYPES.add(Point.class.getName());
    _TRIVIAL_MUTABLE_TYPES.add(Dimension.class.getName());
    _TRIVIAL_MUTABLE_TYPES.add(Rectangle.class.getName());
    _TRIVIAL_MUTABLE_TYPES.add(Date.class.getName());
    _TRIVIAL_MUTABLE_TYPES.add(Map.class.getName());
  }

  /**
   * Clears the immutability caches of all projects.
   */
  public static void clearCache() {
    Collection<Cache<Key, ImmutabilityInfo>> values = _CACHEMAP.values();
    for (Cache<Key, ImmutabilityInfo> value : values) {
      // Entries are dropped, but the per-project caches stay in the map.
      value.invalidateAll();
    }
  }

  /**
   * Checks if a type is locally mutable within an enclosing type
   * declaration.
   * 
   * @param tbind
   *          the type to check for mutability
   * @param enclDecl
   *          the type declaration that may be declaring the type
   *          as a member and is enclosing the given binding
   *          within the Java code
   */
  public static boolean isLocallyMutable(IXTypeBinding tbind,
      IXAbstractTypeDeclaration enclDecl) throws ParseException,
      BigFileException {
    IXTypeDeclaration tdecl = tbind.getTypeDeclaration();
    // if declared in some other Java file, we assume it is
    // correct in that assigning to its fields in that file
    if (tdecl == null)
      return false;

    // local or anonymous classes are not treated as locally mutable
    if (!tdecl.isMemberTypeDeclaration())
      return false;

    // within the same java file, but not within the same class
    if (!XDomUtil.isWithinNode(tdecl, enclDecl))
      return false;

    // in the same java file and within the same class:
    // if the class tbind has declared fields, then it might be mutable locally.
    if (tbind.getDeclaredFields().length > 0)
      return true;
    
    // Only fields declared by the member type itself count; inherited fields do not make it
    // locally mutable.
    return false;
  }

  /**
   * determine if a type is immutable or not. This only uses a heuristic
   * approach. Any setter methods, or any non private field that is not
   * final or not of an immutable type are automatic fails.
   * 
   * We combine this approach along with inspecting the <code>private</code>
   * fields, in which case we check if the private fields are accessed or
   * written in methods reachable from the accessible methods of the type.
   */
  public static boolean isImmutable(IXTypeBinding typeBinding, boolean inspectAllNonPrivate, IJtestProject project) {
    // Public entry points start at depth 1.
    return isImmutable(typeBinding, _DEPTH_ONE, inspectAllNonPrivate, project);
  }
  
  public static boolean isImmutable(IXTypeBinding typeBinding, IJtestProject project) {
    return isImmutable(typeBinding, false, project);
  }
  
  /**
   * Computes the result without the cache; isImmutable goes through the per-project cache.
   */
  public static ImmutabilityInfo getImmutabilityInfo(IXTypeBinding typeBinding, int depth,
      boolean inspectAllNonPrivate, IJtestProject project) {
    // Depth starts at 1 and grows by one per field level. Types are inspected at depths 1 to 5,
    // and anything reached at depth 6 counts as immutable. This test runs before all the others,
    // so even an array or a type with setters counts as immutable at that depth.
    if (depth > _MAX_DEPTH) {
      // if we 'dug' too deep, then treat the object as immutable
      return new ImmutabilityInfo(true, ImmutabilityInfo.NA, typeBinding, null);
    }

    // check the hard coded trivial types
    Boolean isTrivialImmutable = isTrivialImmutable(typeBinding);
    if (isTrivialImmutable != null) {
      if (isTrivialImmutable.booleanValue()) {
        return new ImmutabilityInfo(true, ImmutabilityInfo.NA, typeBinding, null);
      }
      return new ImmutabilityInfo(false, ImmutabilityInfo.TRIVIAL, typeBinding, null);
    }

    // quick, common case. a type with a setter method
    // cannot be immutable as it is set from the outside
    if (!inspectAllNonPrivate && hasAnyPublicSetterMethod(typeBinding)) {
      // With the flag off, a public setter is reported here. The next check covers non-private
      // ones either way.
      return new ImmutabilityInfo(false, ImmutabilityInfo.HAS_SETTER, typeBinding, null);
    }
    // Any non-private method whose name starts with "set" marks the type mutable, whatever the
    // flag. The match is on the prefix only, so a method named setup also counts.
    if (hasAnyNonPrivateSetterMethod(typeBinding)) {
      return new ImmutabilityInfo(false, ImmutabilityInfo.HAS_SETTER, typeBinding, null);
    }

    // Next, get all the fields of this class and its super types
    // and look for one that makes the type mutable.
    List<IXVariableBinding> fields = getAllFields(typeBinding);
    IXVariableBinding failingField = getFieldPromotesMutability(fields, typeBinding, depth, inspectAllNonPrivate,
        project);
    if (failingField != null) {
      return new ImmutabilityInfo(false, ImmutabilityInfo.HAS_FAILING_FIELD, typeBinding, failingField);
    }
    return new ImmutabilityInfo(true, ImmutabilityInfo.NA, typeBinding, null);
  }

  private static boolean isImmutable(IXTypeBinding typeBinding, int depth, boolean inspectAllNonPrivate,
      IJtestProject project) {
    ImmutabilityInfo info = null;
    try {
      // Depth is part of the key, and every nested lookup passes depth + 1, so a load in progress
      // never asks the cache for its own key again. The same type can be cached once per depth,
      // with different results.
      info = getCacheForProject(project).get(
          new Key(typeBinding.getQualifiedName2(), typeBinding.getBinaryName(), typeBinding.getKey(),
              inspectAllNonPrivate, depth), () -> {
                return getImmutabilityInfo(typeBinding, depth, inspectAllNonPrivate, project);
              });
    } catch (ExecutionException e) {
      StaticLogger.warn(e);
    }
    // A loader failure wrapped in ExecutionException is logged and the type is reported as
    // mutable. The loader never returns null, which the cache would reject.
    return info != null ? info.isImmutable() : false;
  }
  /**
   * Per project cache for immutability checks
   */
  private static final Map<String, Cache<Key, ImmutabilityInfo>> _CACHEMAP = new ConcurrentHashMap<String, Cache<Key, ImmutabilityInfo>>();

  static final int CACHE_SIZE = 10000;

  private static Cache<Key, ImmutabilityInfo> getCacheForProject(IJtestProject project) {
    // Caches are keyed by project name, so two projects with the same name share one cache.
    // computeIfAbsent builds at most one cache per name.
    return _CACHEMAP.computeIfAbsent(project.getProjectName(), name -> buildCache());
  }

  private static Cache<Key, ImmutabilityInfo> buildCache() {
    // Each project keeps at most CACHE_SIZE entries. Values are softly referenced, so the garbage
    // collector may drop them, and they are recomputed on the next lookup.
    return CacheBuilder.newBuilder().maximumSize(CACHE_SIZE).softValues().build();
  }

  private static boolean hasAnyPublicSetterMethod(IXTypeBinding typeBinding) {
    IXMethodBinding[] methods = typeBinding.getDeclaredMethods();
    for (int i = 0; i < methods.length; i++) {
      if (XModifierUtil.isPublic(methods[i].getModifiers())) {
        if (methods[i].getName().startsWith("set"))
          return true;
      }
    }
    return false;
  }

  private static boolean hasAnyNonPrivateSetterMethod(IXTypeBinding typeBinding) {
    IXMethodBinding[] methods = typeBinding.getDeclaredMethods();
    for (int i = 0; i < methods.length; i++) {
      if (!XModifierUtil.isPrivate(methods[i].getModifiers())) {
        if (methods[i].getName().startsWith("set"))
          return true;
      }
    }
    return false;
  }

  private static final int _MAX_DEPTH = 5;

  /**
   * if one of the conditions is not satisfied, exit and return
   * the offending field. condition 1: The field is not private, and
   * is not final or not of an immutable type. condition 2: the field
   * is private and is accessed from a method reachable from an
   * accessible method, and the class of the field is not immutable.
   * condition 3: the field is private and is written to from a
   * method reachable from an accessible method.
   * 
   * So to sum it up, this routine only allows 1. non private
   * final fields of immutable types 2. private fields that are
   * accessed within the accessible methods only if they are of
   * immutable types 3. private fields that are at most some number
   * of levels deep in immutability
   * 
   * @return the field making the type mutable, or null if none
   */
  private static IXVariableBinding getFieldPromotesMutability(
        List<IXVariableBinding> fields,
        IXTypeBinding currentType,
        int depth,
        boolean inspectAllNonPrivate, 
        IJtestProject project) {
    if (currentType == null) {
      return null;
    }

    Set<IXBinding> indirectAccessibleFields = null;
    Set<IXBinding> indirectWriteToFields = null;

    Iterator<IXVariableBinding> iter = fields.iterator();
    while (iter.hasNext()) {
      // Only a field whose type is the inspected type itself is skipped. Longer reference cycles
      // through other types end at the depth limit.
      IXVariableBinding field = iter.next();

      // we do this to prevent having bogus errors for self-references
      // e.g., public class A { B b;} and public class B{final A a;}
      // we don't want to issue errors when we come to field type A
      if (currentType.isEqualTo(field.getType())) {
        continue;
      }

      // skip synthetic fields
      if (field.isSynthetic()){
        continue;
      }
      // CASE 1: public or package private fields

      if (!XModifierUtil.isPrivate(field.getModifiers())) {
        // if it is not marked final, we flag it as such
        // since we cannot be certain that the user will not
        // try and assign it later. so err on the safe side.
        if (!XModifierUtil.isFinal(field.getModifiers())) {
          // A non-final, non-private field fails even when its type is immutable, since the
          // reference itself can be reassigned.
          return field;
        }
        // A final non-private field passes only if its type is immutable when checked at the next
        // depth.
        if (!isImmutable(field.getType(), depth + 1, inspectAllNonPrivate, project)) {
          return field;
        }
        continue;
      }

      // else field is private.
      if (indirectAccessibleFields == null) {
        // collect the fields accessed and written to from
        // methods reachable from the accessible methods
        indirectAccessibleFields = new HashSet<IXBinding>();
        indirectWriteToFields = new HashSet<IXBinding>();

        // With the flag off, only public non-constructor methods, and the same-class methods they
        // reach, seed the search. With it on, all non-private ones do, and a method call on a
        // field also counts as a write.
        if (!inspectAllNonPrivate) {
          getPublicAccessibleFields(currentType, indirectAccessibleFields, indirectWriteToFields, project);
        } else {
          getNonPrivateAccessibleFields(currentType, indirectAccessibleFields, indirectWriteToFields);
        }
      }

      // now we have the set of accessible fields and all
      // of the fields that are written by accessible methods
      if (containsBinding(indirectAccessibleFields, field)) {
        // CASE 2: if the class of the field is immutable then we are ok.
        if (isImmutable(field.getType(), depth + 1, inspectAllNonPrivate, project)) {
          continue;
        }
        return field;
      }

      // CASE 3:
      // now, let's make sure that this private field isn't
      // written to from a method called from an accessible method

      if (containsBinding(indirectWriteToFields, field)) {
        // A private field that is neither read in the recognized contexts nor written by a
        // reachable method passes, whatever its type.
        return field;
      }
    }

    return null;
  }

  /**
   * Matching uses isEqualTo rather than the set's own lookup. Entries that are null or are not
   * variable bindings never match.
   */
  private static boolean containsBinding(Set<IXBinding> bindings, IXVariableBinding field) {
    for (IXBinding binding : bindings) {
      if (binding instanceof IXVariableBinding
          && ((IXVariableBinding) binding).isEqualTo(field))
        return true;
    }
    return false;
  }

  private static void getNonPrivateAccessibleFields(IXTypeBinding currentType,
      Set<IXBinding> indirectAccessibleFields, Set<IXBinding> indirectWriteToFields) {
    // now let's get all the non private methods
    Set<IXMethodBinding> nonPrivateAccessibleMethods = getNonPrivateAccessibleMethods(currentType);

    // now, look for accesses to private fields in there
    Iterator<IXMethodBinding> iter = nonPrivateAccessibleMethods.iterator();

    while (iter.hasNext()) {
      IXMethodDeclaration accessibleMethod = null;
      try {
        accessibleMethod = iter.next().getMethodDeclaration();
      } catch (Exception e) {
        // no declaration available
        continue;
      }

      // A binding with no declaration, or whose lookup throws, is skipped, so methods without
      // source add nothing to either set.
      if (accessibleMethod == null)
        continue;

      // now, let's look for all the simple names in this method
      List<? extends IXASTNode> names = accessibleMethod
          .findNodes(new int[] { IXASTNode.SIMPLE_NAME });
      Iterator<? extends IXASTNode> iter2 = names.iterator();
      while (iter2.hasNext()) {
        // The cast relies on this node filter returning only IXSimpleName nodes.
        IXSimpleName name = (IXSimpleName) iter2.next();

        // if this is a write or is part of a method call,
        // then we add to the write set.
        if (name.isField() && XDomUtil.isVariableWriteAccessOrMethodCall(name)) {
          // Unlike the public variant, a method call on the field counts as a write here. A
          // private field whose methods are called from a non-private method therefore fails the
          // check.
          indirectWriteToFields.add(name.resolveBinding());
        }

        // take care of the special case of a field access on a
        // qualifying expression; then we peel back a level
        IXASTNode parent = name.getParent();
        // The cast assumes a node of this type is always an IXFieldAccess. When its expression is
        // of the type checked next, the tests below look at the grandparent instead, so a
        // qualified access is judged like a bare name.
        if (parent.getNodeType() == IXASTNode.FIELD_ACCESS){
          if (((IXFieldAccess)parent).getExpression().getNodeType() == IXASTNode.THIS_EXPRESSION){
            parent = parent.getParent();
          }
        }
        
        
        // Only names whose parent, after the adjustment above, has one of these node types are
        // added as reads. Other uses of a field add nothing to the read set.
        if (parent.getNodeType() == IXASTNode.RETURN_STATEMENT)

          indirectAccessibleFields.add(name.resolveBinding());

        if (parent.getNodeType() == -122)

          indirectAccessibleFields.add(name.resolveBinding());
      }
    }
  }

  private static void getPublicAccessibleFields(IXTypeBinding currentType,
      Set<IXBinding> indirectAccessibleFields, Set<IXBinding> indirectWriteToFields,
      IJtestProject project) {
    // now let's get all the public methods
    Set<IXMethodBinding> publicAccessibleMethods = getPublicAccessibleMethods(
        currentType, project);

    // now, look for accesses to private fields in there
    Iterator<IXMethodBinding> iter = publicAccessibleMethods.iterator();

    while (iter.hasNext()) {
      IXMethodDeclaration accessibleMethod = null;
      try {
        accessibleMethod = iter.next().getMethodDeclaration();
      } catch (Exception e) {
        // no declaration available
        continue;
      }

      if (accessibleMethod == null)
        continue;

      // now, let's look for all the simple names in this method
      List<? extends IXASTNode> names = accessibleMethod
          .findNodes(new int[] { IXASTNode.SIMPLE_NAME });
      Iterator<? extends IXASTNode> iter2 = names.iterator();
      while (iter2.hasNext()) {
        IXSimpleName name = (IXSimpleName) iter2.next();

        // if this is a write access of the field,
        // then we add to the write set.
        if (name.isField()
            && (XDomUtil.isVariableWriteAccess(name) || XDomUtil
                .isOtherWriteAccess(name))) {
          indirectWriteToFields.add(name.resolveBinding());
        }

        // take care of the special case of a field access on a
        // qualifying expression; then we peel back a level
        IXASTNode parent = name.getParent();
        if (parent.getNodeType() == IXASTNode.FIELD_ACCESS){
          if (((IXFieldAccess)parent).getExpression().getNodeType() == IXASTNode.THIS_EXPRESSION){
            parent = parent.getParent();
          }
        }
        
        // Here only one parent node type counts as a read.
        if (parent.getNodeType() == IXASTNode.RETURN_STATEMENT)

          indirectAccessibleFields.add(name.resolveBinding());
      }
    }
  }

  private static Set<IXMethodBinding> getPublicAccessibleMethods(
      IXTypeBinding currentType, IJtestProject project) {
    if (currentType == null) {
      return new HashSet<IXMethodBinding>();
    }

    IXMethodBinding[] methodBindings = currentType.getDeclaredMethods();
    Set<IXMethodBinding> accessibleMethods = new HashSet<IXMethodBinding>();
    for (int i = 0; i < methodBindings.length; i++) {
      if (XModifierUtil.isPublic(methodBindings[i].getModifiers())
          && !methodBindings[i].isConstructor()) {// exclude constructors
        IXMethodDeclaration entryPointMethod = null;
        try {
          entryPointMethod = methodBindings[i].getMethodDeclaration();
          // When the binding has no declaration, a second lookup through a placeholder file is
          // tried. The non-private variant has no such fallback.
          if (entryPointMethod == null) {// try to find method decl in container
            entryPointMethod = methodBindings[i].getMethodDeclaration(new DummyJavaFile(project));
          }
        } catch (Exception x) {
          // no declaration available
        }

        // let's go find all the methods we use
        if (entryPointMethod != null) {
          // Each entry point gets a fresh name set, while all entry points add to the same
          // accessibleMethods.
          getInvolvedMethods(entryPointMethod, accessibleMethods, new HashSet<String>());
        }
      }
    }

    return accessibleMethods;
  }

  private static Set<IXMethodBinding> getNonPrivateAccessibleMethods(IXTypeBinding currentType) {
    if (currentType == null) {
      return new HashSet<IXMethodBinding>();
    }

    IXMethodBinding[] methodBindings = currentType.getDeclaredMethods();
    Set<IXMethodBinding> accessibleMethods = new HashSet<IXMethodBinding>();
    for (int i = 0; i < methodBindings.length; i++) {
      if (!XModifierUtil.isPrivate(methodBindings[i].getModifiers()) && !methodBindings[i].isConstructor()) {// exclude constructors
        IXMethodDeclaration entryPointMethod = null;
        try {
          entryPointMethod = methodBindings[i].getMethodDeclaration();
        } catch (Exception x) {
          // no declaration available
        }

        // let's go find all the methods we use
        if (entryPointMethod != null) {
          getInvolvedMethods(entryPointMethod, accessibleMethods, new HashSet<String>());
        }
      }
    }

    return accessibleMethods;
  }

  private static void getInvolvedMethods(IXMethodDeclaration seed,
      Set<IXMethodBinding> involvedMethods, Set<String> involvedMethodsQN) {
    // The seed's own name is recorded first so a direct self-call is pruned.
    IXMethodBinding seedBinding = seed.resolveBinding();
    involvedMethods.add(seedBinding);
    involvedMethodsQN.add(seedBinding.getFullyQualifiedName());

    List<? extends IXASTNode> methodInvocations = seed
        .findNodes(new int[] { IXASTNode.METHOD_INVOCATION });

    // locate method invocations that are nested, and in turn invoke other methods
    // of the present type.
    Iterator<? extends IXASTNode> iter = methodInvocations.iterator();

    // This loop prunes the invocation list in place. It removes unresolved calls, constructor
    // calls, calls into other classes, and calls whose name is already recorded. The second loop
    // then recurses only into methods of the seed's own class not yet seen. The list returned by
    // findNodes must support removal.
    while (iter.hasNext()) {
      IXMethodBinding invokedMethod = ((IXMethodInvocation) iter.next())
          .resolveMethodBinding();

      if (invokedMethod == null) {
        iter.remove();
        continue;
      } else if (invokedMethod.isConstructor()) {
        // prevent infinite loops
        iter.remove();
        continue;
      } else if (!invokedMethod.getDeclaringClass().equals(
          seed.resolveBinding().getDeclaringClass())) {
        iter.remove();
        continue;
      } else if (involvedMethodsQN.contains(invokedMethod.getFullyQualifiedName())) {
        // prevent infinite loops

        iter.remove();
      }

      // Names are recorded before any recursion. A later call back to the seed, or to a method
      // already listed, is then pruned, so mutually recursive methods terminate.
      involvedMethods.add(invokedMethod);
      involvedMethodsQN.add(invokedMethod.getFullyQualifiedName());
    }

    Iterator<? extends IXASTNode> iter2 = methodInvocations.iterator();
    while (iter2.hasNext()) {
      IXMethodBinding methodBinding = ((IXMethodInvocation) iter2.next())
          .resolveMethodBinding();

      // Calls whose declaration is missing or whose lookup throws are not followed.
      if (methodBinding == null)
        continue;

      IXMethodDeclaration methodDeclaration = null;
      try {
        methodDeclaration = methodBinding.getMethodDeclaration();
      } catch (Exception x) {
        // no source available for the method
      }
      // let's go through all of the methods recursively
      if (methodDeclaration != null)
        getInvolvedMethods(methodDeclaration, involvedMethods, involvedMethodsQN);
    }
  }
  
  /**
   * @return TRUE    if the given type can be determined as an immutable type
   *                 by the given hard coded rules
   *         FALSE   if otherwise, determined by the given hard coded rules
   *         null    otherwise
   */
  public static Boolean isTrivialImmutable(IXTypeBinding typeBinding) {
    // Arrays are always mutable. Only the listed mutable types are looked for in the hierarchy; a
    // subtype of a listed immutable type is not decided here.
    if (typeBinding.isArray()) {
      return Boolean.FALSE;
    } else if (_TRIVIAL_IMMUTABLE_TYPES.contains(typeBinding.getQualifiedName())) {
      return Boolean.TRUE;
    } else if (_TRIVIAL_MUTABLE_TYPES.contains(typeBinding.getQualifiedName())) {
      return Boolean.FALSE;
    }
    List<IXTypeBinding> superTypes = typeBinding.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, false, true);
    for (Iterator<IXTypeBinding> iter = superTypes.iterator(); iter.hasNext(); ) {
      IXTypeBinding currentType = iter.next();
      if (currentType == null) {
        continue;
      }

      if (_TRIVIAL_MUTABLE_TYPES.contains(currentType.getQualifiedName())) {
        return Boolean.FALSE;
      }
    }
    // null means the hard coded rules cannot decide, and the caller goes on to inspect setters and
    // fields.
    return null;
  }

  private static List<IXVariableBinding> getAllFields(IXTypeBinding typeBinding) {
    // Fields of every type in the hierarchy list are collected, including private fields declared
    // in supertypes, and each one is checked.
    List<IXTypeBinding> superTypes = typeBinding.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
    List<IXVariableBinding> fields = new ArrayList<IXVariableBinding>();
    for (Iterator<IXTypeBinding> iter = superTypes.iterator(); iter.hasNext();) {
      IXTypeBinding superType = iter.next();
      if (superType == null) {
        continue;
      }
      fields.addAll(Arrays.asList(superType.getDeclaredFields()));
    }

    return fields;
  }

  /**
   * Identifies one cached result: the type's names and key, the inspectAllNonPrivate flag (held in
   * bInspectPrivates) and the depth.
   */
  private static class Key {
    public final String sFQName;
    public final String sBinaryName;
    public final String sKey;
    public final boolean bInspectPrivates;
    public final int depth;

    public Key(String sFQName, String sBinaryName, String sKey, boolean bInspectPrivates, int depth) {
      this.sFQName = sFQName;
      this.sBinaryName = sBinaryName;
      this.sKey = sKey;
      this.bInspectPrivates = bInspectPrivates;
      this.depth = depth;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // 1231 and 1237 are the hash codes Boolean uses for true and false.
      result = prime * result + (bInspectPrivates ? 1231 : 1237);
      result = prime * result + depth;
      result = prime * result + ((sBinaryName == null) ? 0 : sBinaryName.hashCode());
      result = prime * result + ((sFQName == null) ? 0 : sFQName.hashCode());
      result = prime * result + ((sKey == null) ? 0 : sKey.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      Key other = (Key) obj;
      if (bInspectPrivates != other.bInspectPrivates)
        return false;
      if (depth != other.depth)
        return false;
      if (sBinaryName == null) {
        if (other.sBinaryName != null)
          return false;
      } else if (!sBinaryName.equals(other.sBinaryName))
        return false;
      if (sFQName == null) {
        if (other.sFQName != null)
          return false;
      } else if (!sFQName.equals(other.sFQName))
        return false;
      if (sKey == null) {
        if (other.sKey != null)
          return false;
      } else if (!sKey.equals(other.sKey))
        return false;
      return true;
    }
  }
  
  public static class ImmutabilityInfo{
    public static final int NA = 0;
    public static final int TRIVIAL = 1;
    public static final int HAS_SETTER = 2;
    public static final int HAS_FAILING_FIELD = 3;
    private boolean _isImmutable;
    private int _mutableType;
    private String 
    // names of the field which is preventing the type being immutable
    _failingFieldName,   
    // the declaring type of the field which is preventing the type being immutable
    _failingFieldType,  
    // what's the name of the type?
    _targetTypeName; 

    ImmutabilityInfo(boolean isImmutable, int mutableType, IXTypeBinding targetType, IXVariableBinding failingField){
      this._isImmutable = isImmutable;
      this._mutableType = mutableType;
      // The field name and declaring type are set only when a failing field is given.
      if (!XASTNodeUtil.isNullBinding(failingField)){
        this._failingFieldName = failingField.getName();
        this._failingFieldType = failingField.getDeclaringClass().getName();;
      }
      if (targetType != null){
        this._targetTypeName = targetType.getName(); 
      }
    }
    
    /**
     * @return the result of immutability inspection; true if the target is truly immutable
     */
    public final boolean isImmutable(){
      return this._isImmutable;
    }
    
    /**
     * @return <p>the type of the mutable reason</p>
     * 0 not applicable (immutable)
     * 1 trivial
     * 2 setter
     * 3 failing field
     */
    public int getMutableType(){
      return this._mutableType;
    }
    /**
     * @return the name of the type that was inspected
     */
    public String getTypeName(){
      return this._targetTypeName;
    }
    /**
     * @return the description of the mutable reason
     */
    public String getReason(){
      // Immutable and trivially mutable results both give an empty reason.
      if (_mutableType == NA){
        return "";
      } else if (_mutableType == TRIVIAL){
        return "";
      } else if (_mutableType == HAS_SETTER){
        // The setter message gets the inspected type name. The failing-field message gets the
        // field name and the name of its declaring class.
        return MessageFormat.format(Messages.ImmutabilityUtil_Has_setter_method_, _targetTypeName);
      } else if (_mutableType == HAS_FAILING_FIELD){
        return MessageFormat.format(Messages.ImmutabilityUtil_FieldCauses_type_to_be_mutable_, _failingFieldName, _failingFieldType);
      }
      return "";
    }
  }
  
  private ImmutabilityUtil(){
    
  }
}
