/*
 * Answers whether parsed Java types, methods, fields and enum constants are used, overriding or
 * overridden, and how wide their access must be. It does this by turning each declaration's
 * binding into a qualified-name or PTMFId key and looking that key up in the SDType data held by a
 * single GlobalDataCollector. One shared instance comes from getInstance, and initialize must run
 * before the lookups that read _collector. The accessibility queries walk every recorded usage,
 * ask an AccessibilityHandler what each one needs, and keep the AccessModifier with the largest
 * value. Disk-cache failures are logged and turned into false, an empty Optional or an empty
 * collection rather than thrown.
 */
package com.ellelia.jtest.globals.collector;

import com.ellelia.jtest.common.basic.cache.JDiskCache;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.api.AccessModifier;
import com.ellelia.jtest.globals.api.IGlobalsAPI;
import com.ellelia.jtest.globals.data.SDFieldUsage;
import com.ellelia.jtest.globals.data.SDMethod;
import com.ellelia.jtest.globals.data.SDType;
import com.ellelia.jtest.globals.exceptions.UnrecognizedQNameException;
import com.ellelia.jtest.globals.util.PTMFId;
import com.ellelia.jtest.globals.util.XUtil;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Holder for global methods.
 */
public class GlobalDataHandler implements IJtestLogger, IGlobalDataAPI {

    /**
     * Single shared instance, created by getInstance on its first call through a plain null check
     * with no locking.
     */
    private static GlobalDataHandler instance = null;

    /**
     * Set once by initialize. Most query methods call methods on it without checking for null, so
     * initialize has to run first.
     */
    private GlobalDataCollector _collector = null;
    /**
     * Built lazily by getAccessibilityHandler from the collector's SDTypeProvider, so it also
     * needs _collector to be set.
     */
    private AccessibilityHandler _accessibilityHandler = null;

    /**
     * The private constructor leaves getInstance as the only way to obtain the object.
     */
    private GlobalDataHandler() {
    }

    public static GlobalDataHandler getInstance() {
        if (instance == null) {
            instance = new GlobalDataHandler();
        }
        return instance;
    }

    /**
     * Initializes collector instance.
     */
    public GlobalDataCollector initialize(ITestConfigurationServiceContext context, IConsole console)
            throws IOException {
        // A second call keeps the first collector and ignores the new context and console. It logs
        // a warning and returns the existing collector.
        if (_collector != null) {
            warn("Global data collector already initialized");
            return _collector;
        }

        _collector = new GlobalDataCollector(context, console);
        return _collector;
    }

    /**
     * Gets collector instance.
     */
    public GlobalDataCollector getCollector() {
        // Only logs when initialize has not run; the caller still gets null back.
        if (_collector == null) {
            error("Global data collector not initialized!");
        }
        return _collector;
    }

    /**
     * Returns object to help check accessibility of types, methods and fields.
     */
    private AccessibilityHandler getAccessibilityHandler() {
        if (_accessibilityHandler == null) {
            // Needs initialize to have run, because the first call reads the provider from
            // _collector.
            _accessibilityHandler = new AccessibilityHandler(_collector.getSDTypeProvider());
        }
        return _accessibilityHandler;
    }

    @Override
    /**
     * Checks usage over JDT bindings.
     * 
     * @param xOriginalType original base type
     */
    public boolean isUsed(IXAbstractTypeDeclaration xOriginalType) throws UnrecognizedQNameException {
        // With no binding there is no key to look up, so the method throws instead of answering
        // false.
        IXTypeBinding xOriginalBinding = xOriginalType.resolveBinding();
        if (xOriginalBinding == null) {
            throw new UnrecognizedQNameException("Cannot resolve binding for type "
                    + xOriginalType.getName().getFullyQualifiedName());
        }

        String sQualifiedName = null;
        // Local types are keyed by their binary name and all other types by their qualified name.
        // The field and enum-constant checks below choose their type key the same way.
        if (xOriginalBinding.isLocal()) {
            sQualifiedName = xOriginalBinding.getBinaryName();
        } else {
            sQualifiedName = xOriginalBinding.getQualifiedName();
        }

        // A null or empty key throws rather than being passed to the cache.
        if (sQualifiedName == null || sQualifiedName.length() < 1) {
            throw new UnrecognizedQNameException("Qualified name is empty for type "
                    + xOriginalType.getName().getFullyQualifiedName());
        }

        // The answer is the isUsed flag stored on the cached SDType; a type with no cache entry
        // counts as unused.
        return isTypeUsed(sQualifiedName);
    }

    @Override
    public boolean isUsed(IXMethodDeclaration xMethodDeclaration) throws UnrecognizedQNameException {
        // Only resolves the binding; the work is done by the binding overload.
        IXMethodBinding xOriginalBinding = xMethodDeclaration.resolveBinding();
        if (xOriginalBinding == null) {
            throw new UnrecognizedQNameException("Cannot resolve binding for method "
                    + xMethodDeclaration.getName().getFullyQualifiedName());
        }
        return isUsed(xOriginalBinding);
    }

    @Override
    public boolean isUsed(IXMethodBinding xMethodBinding) throws UnrecognizedQNameException {
        // The id pairs the declaring type with the method signature. If no id can be built, the
        // method throws, as the declaration overload does for a missing binding.
        Optional<PTMFId> opTypeAndMethodId = XUtil.getTypeAndMethodSignaturePTMFId(xMethodBinding);

        if (!opTypeAndMethodId.isPresent()) {
            throw new UnrecognizedQNameException("Cannot resolve binding for method " + xMethodBinding.getName());
        }

        try {
            PTMFId ptmfId = opTypeAndMethodId.get();

            SDTypeProvider sdTypeProvider = _collector.getSDTypeProvider();
            // A missing type part is passed on as null, and an unknown type means the method is
            // reported as unused.
            Optional<SDType> opSDType = sdTypeProvider.getSDType(ptmfId.getType().orElse(null));

            if (!opSDType.isPresent()) {
                return false;
            }
            // An id without a method part cannot match any entry in the type's method map.
            if (ptmfId.getMethod().isEmpty()) {
                return false;
            }

            // The type's method map is keyed by the method-signature part of the same PTMFId.
            SDMethod sdMethod = opSDType.get().getMethods().get(ptmfId.getMethod().get());
            if (sdMethod == null) {
                return false;
            }

            // A method counts as used when it has at least one usedBy entry, whatever its usage
            // flags are.
            return !sdMethod.getUsedBy().isEmpty();

        } catch (JDiskCache.JDiskCacheException e) {
            warn("Cannot resolve binding for type " + xMethodBinding.getName());
            return false;
        }
    }

    @Override
    public boolean isUsed(IXVariableDeclarationFragment xVariableDeclarationFragment)
            throws UnrecognizedQNameException {
        IXVariableBinding xOriginalBinding = xVariableDeclarationFragment.resolveBinding();
        if (xOriginalBinding == null) {
            throw new UnrecognizedQNameException("Cannot resolve binding for type "
                    + xVariableDeclarationFragment.getName());
        }
        String sFQType = null;
        // The key uses the field's declaring class, local or not, so a field inherited from a
        // supertype is looked up under the supertype.
        IXTypeBinding xDeclaringClass = xOriginalBinding.getDeclaringClass();
        if (xDeclaringClass.isLocal()) {
            sFQType = xDeclaringClass.getBinaryName();
        } else {
            sFQType = xDeclaringClass.getQualifiedName();
        }

        // Builds a type-plus-field PTMFId and passes its string form, sId, to the SD creator.
        // Methods and types are checked elsewhere through the type provider and cache.
        String sFieldQId = PTMFId.builder().type(sFQType).field(xOriginalBinding.getName()).build().sId;

        return _collector.getSDCreator().isFieldUsed(sFieldQId);
    }

    @Override
    public boolean isUsed(IXEnumConstantDeclaration xEnumConstant) throws UnrecognizedQNameException {
        // An enum constant is checked like a field: the key is the enclosing enum type plus the
        // constant's name.
        IXAbstractTypeDeclaration xEnumType = xEnumConstant.getEnclosingType2();

        IXTypeBinding xEnumBinding = xEnumType.resolveBinding();
        if (xEnumBinding == null) {
            throw new UnrecognizedQNameException("Cannot resolve binding for type "
                    + xEnumType.getName().getFullyQualifiedName());
        }
        String sQualifiedName = null;
        if (xEnumBinding.isLocal()) {
            sQualifiedName = xEnumBinding.getBinaryName();
        } else {
            sQualifiedName = xEnumBinding.getQualifiedName();
        }
        // Uses the same local-versus-qualified choice as for types, so a constant in a local enum
        // is keyed under the enum's binary name.
        String sEnumQId =
                PTMFId.builder().type(sQualifiedName).field(xEnumConstant.getName().getFullyQualifiedName())
                        .build().sId;

        return _collector.getSDCreator().isFieldUsed(sEnumQId);
    }

    @Override
    /**
     * Checks if argument is overriding a method from one of its super types.
     * 
     */
    public boolean isOverriding(IXMethodDeclaration xMethodDeclaration) {
        // isOverriding never throws for lookup problems. A missing binding, type or method only
        // logs a warning and returns false.
        IXMethodBinding xMethodBinding = xMethodDeclaration.resolveBinding();

        if (xMethodBinding == null) {
            warn("Cannot resolve binding for method " + xMethodDeclaration.getName().getFullyQualifiedName());
            return false;
        }

        // Reads the SDType cache directly with the declaring type's name, not through the
        // SDTypeProvider used by the accessibility methods.
        String sTypeQualifiedName = XUtil.getTypeQualifiedName(xMethodBinding.getDeclaringClass());
        try {
            // A null MetaValue means the cache holds no record for that type.
            JDiskCache.MetaValue<SDType> mv = _collector.getSDTypeCache().get(sTypeQualifiedName);

            if (mv == null) {
                warn("Cannot resolve sdtype for " + sTypeQualifiedName);
                return false;
            }

            // The method map is keyed by name plus parameter signature; a signature that cannot be
            // built is looked up as a null key.
            String sNameWithParamsSignature =
                    XUtil.getNameWithParamsSignature(xMethodBinding).orElse(null);
            SDMethod sdMethod = mv.getValue().getMethods().get(sNameWithParamsSignature);
            if (sdMethod == null) {
                warn("Cannot resolve method " + sNameWithParamsSignature + " for " + sTypeQualifiedName);
                return false;
            }

            // This flag is always false, so the result depends only on INHERITANCE_TYPE_OVERRIDES.
            boolean bOldGlobalCompatibility = false;
            return sdMethod.isInheritance(SDMethod.INHERITANCE_TYPE_OVERRIDES) || bOldGlobalCompatibility;
        } catch (JDiskCache.JDiskCacheException e) {
            warn("Cannot resolve binding for type " + sTypeQualifiedName);
            return false;
        }
    }
    
    @Override
    /**
     * Checks if argument is overridden in one of its sub types.
     * 
     */
    public boolean isOverridden(IXMethodDeclaration xMethodDeclaration) {
        // Does the same lookups as isOverriding, but a missing type or method returns false
        // without a warning; only a cache exception is logged.
        IXMethodBinding xMethodBinding = xMethodDeclaration.resolveBinding();

        if (xMethodBinding == null) {
            warn("Cannot resolve binding for method " + xMethodDeclaration.getName().getFullyQualifiedName());
            return false;
        }

        String sTypeQualifiedName = XUtil.getTypeQualifiedName(xMethodBinding.getDeclaringClass());
        try {
            JDiskCache.MetaValue<SDType> mv = _collector.getSDTypeCache().get(sTypeQualifiedName);

            if (mv == null) {
                return false;
            }

            String sNameWithParamsSignature =
                    XUtil.getNameWithParamsSignature(xMethodBinding).orElse(null);
            SDMethod sdMethod = mv.getValue().getMethods().get(sNameWithParamsSignature);
            if (sdMethod == null) {
                return false;
            }

            boolean bOldGlobalCompatibility = false;
            // This flag is always false, so the result depends only on INHERITANCE_TYPE_OVERRIDEN.
            return sdMethod.isInheritance(SDMethod.INHERITANCE_TYPE_OVERRIDEN) || bOldGlobalCompatibility;
        } catch (JDiskCache.JDiskCacheException e) {
            warn("Cannot resolve binding for type " + sTypeQualifiedName);
            return false;
        }
    }

    /**
     * Queries cache to get the widest accessibility required by usages of a specified type.
     * 
     * @param xAbstractTypeDeclaration type block
     * @return widest required access modifier or empty optional if nothing was found
     */
    @Override
    public Optional<AccessModifier> getMaxAccessibility(IXAbstractTypeDeclaration xAbstractTypeDeclaration) {
        // Without a resolvable name, the method logs at debug level and reports no requirement.
        String sTypeQualifiedName = XUtil.getTypeQualifiedName(xAbstractTypeDeclaration.resolveBinding());
        if (sTypeQualifiedName == null) {
            debug("Cannot resolve type qualified name of the: "
                    + xAbstractTypeDeclaration.getName().getFullyQualifiedName() + " to get max accessibility");
            return Optional.empty();
        }

        SDTypeProvider sdTypeProvider = _collector.getSDTypeProvider();
        try {
            Optional<SDType> opSDType = sdTypeProvider.getSDType(sTypeQualifiedName);
            if (!opSDType.isPresent()) {
                return Optional.empty();
            }
            SDType sdType = opSDType.get();

            Optional<String> opEnclosingType = XUtil.getEnclosingType(xAbstractTypeDeclaration);
            // Uses the SDType of the enclosing type when one exists and is known, and falls back
            // to the type itself. The method and field variants below do the same.
            SDType sdEnclosingType = opEnclosingType.isPresent() ? sdTypeProvider.getSDType(opEnclosingType.get())
                    .orElse(sdType) : sdType;

            Set<String> hsUsedByTypesOld = sdTypeProvider.collectTypeUsedBy(sdType);
            Set<String> hsUsedByTypes = sdType.getUsedBy();

            // The type's own name is taken out so that self-references do not raise its required
            // access.
            hsUsedByTypesOld.remove(sTypeQualifiedName);
            hsUsedByTypes.remove(sTypeQualifiedName);

            // A type used by nothing but itself gives an empty result, not PRIVATE.
            if (hsUsedByTypes.isEmpty()) {
                return Optional.empty();
            }

            AccessibilityHandler acessibilityHandler = new AccessibilityHandler(sdTypeProvider);

            // The fold starts at PRIVATE and keeps whichever modifier has the larger value. For
            // example, if one using type needs PRIVATE and another needs a modifier with a larger
            // value, the larger one is returned.
            AccessModifier maxAccessModifier = AccessModifier.PRIVATE;
            for (String sUsedByType : hsUsedByTypes) {
                Optional<SDType> opUsedBySDType = sdTypeProvider.getSDType(sUsedByType);
                if (!opUsedBySDType.isPresent()) {
                    continue;
                }

                // The three booleans differ by kind of declaration: types pass false, true, true;
                // methods pass the extended-type bit, true, false; fields pass the extended-type
                // flag, false, false.
                AccessModifier accessModifier =
                        acessibilityHandler.getAccessibility(sdType, sdEnclosingType,
                                opUsedBySDType.get(), false, true, true);

                if (maxAccessModifier.value < accessModifier.value) {
                    maxAccessModifier = accessModifier;
                }
            }

            // If some usages exist but none of the using types resolve to an SDType, the result is
            // PRIVATE rather than empty.
            return Optional.of(maxAccessModifier);
        } catch (JDiskCache.JDiskCacheException e) {
            debug("Cannot get max accessibility for " + sTypeQualifiedName, e);
            return Optional.empty();
        }
    }

    /**
     * Computes the widest accessibility level required by the usages of the method.
     * 
     * @param xMethodDeclaration xMethodDeclaration of the method to be checked
     * @return access modifier of a level that is not too wide to set for the method.
     */
    @Override
    public Optional<AccessModifier> getMaxAccessibility(IXMethodDeclaration xMethodDeclaration) {
        // The type-and-signature id string is parsed back into a PTMFId. A missing type or method
        // part becomes null, and the lookups below then return empty.
        Optional<String> opTypeAndMethodSignatureId =
                XUtil.getTypeAndMethodSignatureId(xMethodDeclaration.resolveBinding());
        if (!opTypeAndMethodSignatureId.isPresent()) {
            return Optional.empty();
        }

        PTMFId ptmfId = PTMFId.parse(opTypeAndMethodSignatureId.get());
        String sTypeQualifiedName = ptmfId.getType().orElse(null);
        String sMethodSignature = ptmfId.getMethod().orElse(null);

        SDTypeProvider sdTypeProvider = _collector.getSDTypeProvider();
        try {
            Optional<SDType> opSDType = sdTypeProvider.getSDType(sTypeQualifiedName);
            if (!opSDType.isPresent()) {
                return Optional.empty();
            }
            SDType sdType = opSDType.get();

            SDMethod sdMethod = sdType.getMethods().get(sMethodSignature);
            if (sdMethod == null) {
                return Optional.empty();
            }

            // Keys are PTMFId strings of the using members; values are bit flags describing how
            // each one uses the method.
            Map<String, Integer> hUsedBy = sdMethod.getUsedBy();
            if (hUsedBy.isEmpty()) {
                return Optional.empty();
            }

            Optional<String> opEnclosingType = XUtil.getEnclosingType(xMethodDeclaration);
            SDType sdEnclosingType = opEnclosingType.isPresent() ? sdTypeProvider.getSDType(opEnclosingType.get())
                    .orElse(sdType) : sdType;
            AccessibilityHandler acessibilityHandler = new AccessibilityHandler(sdTypeProvider);

            AccessModifier maxAccessModifier = AccessModifier.PRIVATE;
            for (Map.Entry<String, Integer> entry : hUsedBy.entrySet()) {
                String sProjectAndTypeAndMethodSignatureId = entry.getKey();
                PTMFId ptmfIdUsedBy = PTMFId.parse(sProjectAndTypeAndMethodSignatureId);

                // Calls get on the type part directly, so each usedBy key is expected to carry a
                // type. Usages whose type has no SDType are skipped.
                Optional<SDType> opUsedBySDType =
                        sdTypeProvider.getSDType(ptmfIdUsedBy.getType().get());
                if (!opUsedBySDType.isPresent()) {
                    continue;
                }
                // this bit marks usage from an extending type
                boolean bFromExtendedType = ((entry.getValue() & SDMethod.METHOD_USAGE_TYPE_OTHER_INSTANCE_AS_DECLARED) != 0);

                // The flag test is a bitwise AND, so a usage value that carries that bit together
                // with others still counts as coming from an extending type.
                AccessModifier accessModifier =
                        acessibilityHandler.getAccessibility(sdType, sdEnclosingType, opUsedBySDType.get(),
                                bFromExtendedType, true, false);

                if (maxAccessModifier.value < accessModifier.value) {
                    maxAccessModifier = accessModifier;
                }
            }

            // As with types, this is PRIVATE when every using type was skipped.
            return Optional.of(maxAccessModifier);
        } catch (JDiskCache.JDiskCacheException e) {
            debug("Cannot get max accessibility for " + opTypeAndMethodSignatureId, e);
            return Optional.empty();
        }
    }

    /**
     * Queries cache to get the widest accessibility required by usages of a specified field.
     * Field is used if it has an entry in usedBy field.
     * 
     * @param xVariableDeclarationFragment field fragment
     * @return widest required access modifier or empty optional if nothing was found
     */
    @Override
    public Optional<AccessModifier> getMaxAccessibility(IXVariableDeclarationFragment xVariableDeclarationFragment) {

        // The parsed id's type and field parts are read with get, so the id built from the
        // fragment must carry both.
        Optional<String> opTypeAndFieldId = XUtil.getTypeAndFieldId(xVariableDeclarationFragment);

        if (!opTypeAndFieldId.isPresent()) {
            return Optional.empty();
        }

        PTMFId ptmfId = PTMFId.parse(opTypeAndFieldId.get());
        String sTypeQualifiedName = ptmfId.getType().get();
        String sFieldName = ptmfId.getField().get();

        SDTypeProvider sdTypeProvider = _collector.getSDTypeProvider();
        try {
            Optional<SDType> opSDType = sdTypeProvider.getSDType(sTypeQualifiedName);
            if (!opSDType.isPresent()) {
                return Optional.empty();
            }
            SDType sdType = opSDType.get();

            // fieldsUsedBy is keyed by field name. Each SDFieldUsage holds one usage type and the
            // ids of the types that use the field that way.
            Collection<SDFieldUsage> cSDFieldUsage = sdType.getFieldsUsedBy().get(sFieldName);

            if (cSDFieldUsage == null || cSDFieldUsage.isEmpty()) {
                return Optional.empty();
            }

            Optional<String> opEnclosingType = XUtil.getEnclosingType(xVariableDeclarationFragment);
            SDType sdEnclosingType = opEnclosingType.isPresent() ? sdTypeProvider.getSDType(opEnclosingType.get())
                    .orElse(sdType) : sdType;
            AccessibilityHandler acessibilityHandler = new AccessibilityHandler(sdTypeProvider);

            AccessModifier maxAccessModifier = AccessModifier.PRIVATE;
            // Every using id inside every usage record is checked, and the extended-type flag
            // comes from the record, so it is the same for all ids in that record.
            for (SDFieldUsage sdFieldUsage : cSDFieldUsage) {
                for (String sProjectAndTypeId : sdFieldUsage.getUsedBy()) {
                    PTMFId ptmfIdUsedBy = PTMFId.parse(sProjectAndTypeId);

                    Optional<SDType> opUsedBySDType =
                            sdTypeProvider.getSDType(ptmfIdUsedBy.getType().get());

                    if (!opUsedBySDType.isPresent()) {
                        continue;
                    }

                    // This usage type marks access from an extending type, matching
                    // METHOD_USAGE_TYPE_OTHER_INSTANCE_AS_DECLARED in the method usedBy flags.
                    boolean bFromExtendedType = sdFieldUsage.isType(SDFieldUsage.TYPE_OTHER_INSTANCE_AS_DECLARED);

                    AccessModifier accessModifier =
                            acessibilityHandler.getAccessibility(sdType, sdEnclosingType,
                                    opUsedBySDType.get(),
                                    bFromExtendedType, false, false);

                    if (maxAccessModifier.value < accessModifier.value) {
                        maxAccessModifier = accessModifier;
                    }
                }
            }
            // As with types and methods, PRIVATE means usages were recorded but none resolved to
            // an SDType.
            return Optional.of(maxAccessModifier);
        } catch (JDiskCache.JDiskCacheException exc) {
            debug("Cannot get max accessibility for " + opTypeAndFieldId, exc);
            return Optional.empty();
        }
    }

    @Override
    /**
     * Returns AccessModifier which is based on inheritance.
     * 
     */
    public Optional<AccessModifier> getMaxAccessibilityOfMethodBasedOnInheritance(
            IXMethodDeclaration xMethodDeclaration) {
        // Uses only the binding and none of the collected data. The access comes from the
        // modifiers of the method this one overrides, if any.
        IXMethodBinding xMethodBinding = xMethodDeclaration.resolveBinding();
        if (xMethodBinding == null) {
            return Optional.empty();
        }
        // The two false arguments are passed as they stand. A null result means no overridden
        // method was found, so there is no inheritance-based limit.
        IXMethodBinding xOverridenMethodBinding = xMethodBinding.getOverriddenMethodBinding(false, false);
        if (xOverridenMethodBinding == null) {
            return Optional.empty();
        }
        // Converting the overridden method's modifier bits may itself give an empty Optional.
        return AccessModifier.create(xOverridenMethodBinding.getModifiers());
    }

    @Override
    public List<SDFieldUsage> getFieldUsages(IXVariableDeclarationFragment xVariableDeclarationFragment)

    {

        // Every path returns a new ArrayList, empty on any failure. A cache exception is logged at
        // error level here, where the other queries use debug.
        Optional<String> opTypeAndFieldId = XUtil.getTypeAndFieldId(xVariableDeclarationFragment);

        if (!opTypeAndFieldId.isPresent()) {
            debug("GLOBAL - Cannot resolve binding for type " + xVariableDeclarationFragment.getName());
            return new ArrayList<>();
        }

        PTMFId ptmfId = PTMFId.parse(opTypeAndFieldId.get());
        String sTypeQualifiedName = ptmfId.getType().get();

        String sFieldName = ptmfId.getField().get();

        SDTypeProvider sdTypeProvider = _collector.getSDTypeProvider();
        try {
            Optional<SDType> opSDType = sdTypeProvider.getSDType(sTypeQualifiedName);
            if (!opSDType.isPresent()) {
                return new ArrayList<>();
            }
            SDType sdType = opSDType.get();

            Collection<SDFieldUsage> cSDFieldUsage = sdType.getFieldsUsedBy().get(sFieldName);
            if (cSDFieldUsage == null || cSDFieldUsage.isEmpty()) {
                return new ArrayList<>();
            }
            // The usage records go into a new list, so callers can add or remove entries without
            // changing the map held by the SDType.
            return new ArrayList<>(cSDFieldUsage);
        } catch (JDiskCache.JDiskCacheException exc) {
            error("Unable to get field usages for " + opTypeAndFieldId, exc);
            return new ArrayList<>();
        }
    }

    @Override
    public Optional<SDType> getSDType(IXAbstractTypeDeclaration xTypeDeclaration) {
        // An unresolved binding gives empty; otherwise the lookup is delegated by qualified name.
        IXTypeBinding xTypeBinding = xTypeDeclaration.resolveBinding();
        if (xTypeBinding == null) {
            return Optional.empty();
        }
        String sTypeQualifiedName = XUtil.getTypeQualifiedName(xTypeBinding);
        return getSDType(sTypeQualifiedName);
    }

    /**
     * Queries cache to get SDType object for a specified qualified type name.
     * 
     * @param sFQType qualified type name
     * @return SDtype object or empty optional if nothing was found
     */
    @Override
    public Optional<SDType> getSDType(String sFQType) {
        // Cache exceptions are logged at debug level and become an empty Optional.
        try {
            return _collector.getSDTypeProvider().getSDType(sFQType);
        } catch (JDiskCache.JDiskCacheException e) {
            debug("Cannot get sdType for " + sFQType, e);
        }
        return Optional.empty();
    }

    @Override
    public Map<String, String[]> findAllImportRelatedToTypes() {
        SDTypeProvider sdTypeProvider = _collector.getSDTypeProvider();
        // Takes a snapshot of all known type names in a HashSet, used for fast membership checks
        // while filtering imports.
        Set<String> hsType = new HashSet<>(sdTypeProvider.getTypes());

        final Map<String, String[]> hTypeToImports = new HashMap<>();
        for (final String sType : hsType) {
            try {
                sdTypeProvider.getSDType(sType).ifPresent(sdType -> {

                    // Keeps only the imports that name another known type. For example, if type A
                    // imports B and an outside type, and only B is known, then A maps to [B].
                    String[] aImport =
                            sdType.getImport().stream().filter(sImport -> hsType.contains(sImport))
                                    .toArray(String[]::new);
                    // Types with no known imports are left out of the map instead of mapping to an
                    // empty array.
                    if (aImport.length == 0) {
                        return;
                    }
                    hTypeToImports.put(sType, aImport);

                });
            } catch (JDiskCache.JDiskCacheException e) {
                // A failed lookup skips only that type; the loop goes on with the rest.
                error("GLOBAL - Cannot get sdType for " + sType, e);
            }
        }
        return hTypeToImports;
    }

    @Override
    public Collection<PTMFId> getOccurence(IGlobalsAPI.EMethodName eMethodName) {
        // The three getOccurence overloads pass straight through to the provider's registered PTMF
        // ids for the given enum key.
        SDTypeProvider sdTypeProvider = _collector.getSDTypeProvider();
        return sdTypeProvider.getRegisteredPTMF(eMethodName);
    }

    @Override
    public Collection<PTMFId> getOccurence(IGlobalsAPI.EParameter eParameter) {
        SDTypeProvider sdTypeProvider = _collector.getSDTypeProvider();
        return sdTypeProvider.getRegisteredPTMF(eParameter);
    }

    @Override
    public Collection<PTMFId> getOccurence(IGlobalsAPI.EInterfaceImplementation eInterfaceImplementation) {
        SDTypeProvider sdTypeProvider = _collector.getSDTypeProvider();
        return sdTypeProvider.getRegisteredPTMF(eInterfaceImplementation);
    }

    /**
     * Queries cache to get usage data for a specified qualified type name.
     * 
     * @param sFQName qualified type name
     * @return true if the type is used, false if it is not or nothing was found
     */
    private boolean isTypeUsed(String sFQName) {
        // Reads the SDType cache directly. A missing entry or a cache exception gives false.
        SDType sdType = null;
        try {
            JDiskCache.MetaValue<SDType> mv = _collector.getSDTypeCache().get(sFQName);
            if (mv == null) {
                return false;
            }
            sdType = mv.getValue();
            return sdType.getIsUsed();
        } catch (JDiskCache.JDiskCacheException e) {
            debug("Cannot get SDType for type " + sFQName, e);
        }
        return false;
    }
}
