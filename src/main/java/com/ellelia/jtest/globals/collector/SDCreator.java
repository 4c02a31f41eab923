/*
 * Builds and updates SDType records in a JDiskCache keyed by fully qualified type name.
 * registerType seeds bare entries. processCUEntry fills each cached type of a CUEntry with its
 * kind, modifiers, inheritance, methods, fields, annotations, imports and usage links, marking
 * entries modified and flushing them. Method usages are only buffered in memory at that stage.
 * postProcess runs after the entries: it lets the InheritanceCollector update child inheritance,
 * moves buffered method usages into matching SDMethods, marks overridden methods, flushes, and
 * then warns about and clears usages that matched no method.
 */
package com.ellelia.jtest.globals.collector;

import com.ellelia.jtest.common.basic.cache.JDiskCache;
import com.ellelia.jtest.common.basic.cache.JDiskCache.JDiskCacheException;
import com.ellelia.jtest.common.basic.cache.JDiskCache.MetaValue;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.data.CUAnnotationMarker;
import com.ellelia.jtest.globals.data.CUEntry;
import com.ellelia.jtest.globals.data.CUField;
import com.ellelia.jtest.globals.data.CUFieldUsage;
import com.ellelia.jtest.globals.data.CUMethod;
import com.ellelia.jtest.globals.data.CUMethodUsage;
import com.ellelia.jtest.globals.data.CUType;
import com.ellelia.jtest.globals.data.SDField;
import com.ellelia.jtest.globals.data.SDFieldUsage;
import com.ellelia.jtest.globals.data.SDMethod;
import com.ellelia.jtest.globals.data.SDType;
import com.ellelia.jtest.globals.util.PTMFId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates and updates {@linkplain SDType}s.
 */
public class SDCreator implements IJtestLogger
{
    /**
     * Holds one SDType per qualified type name; every read here goes through
     * SDTypeProvider.getSDTypeMetaValue, and a null result means the type is skipped.
     */
    private JDiskCache<SDType> _sdTypeCache = null;
    private InheritanceCollector _inheritanceCollector = null;
    private RegisteredDataMapper _registeredDataMapper = null;

    /**
     * Type-method ids seen in any processed entry; it accumulates across processCUEntry calls and
     * is not cleared by postProcess.
     */
    public Set<String> _hsMethodUsage = new HashSet<>();
    /**
     * Keys of the entries' used-field maps, which are parsed into a type part and a field part;
     * like the method set, it keeps growing across calls.
     */
    public Set<String> _hsFieldUsage = new HashSet<>();
    /*
     * <type method id, < usage place id, usage mask> >
     */
    public Map<String, Map<String, Integer>> _hTypeMethodIdToMethodUsedByIds = new HashMap<>();
    /**
     * Nothing here adds to this map; postProcess only logs its entries as skipped and clears it.
     */
    public Map<String, Set<SDFieldUsage>> _hFQTypeToFieldUsedByIds = new HashMap<>();

    /**
     * Creates its own RegisteredDataMapper, which processCUEntry feeds and getRegisteredDataMapper
     * exposes.
     */
    public SDCreator( JDiskCache<SDType> sdTypeCache, InheritanceCollector inheritanceCollector )
    {
        _sdTypeCache = sdTypeCache;
        _inheritanceCollector = inheritanceCollector;
        _registeredDataMapper = new RegisteredDataMapper();
    }

    public JDiskCache<SDType> getSDTypeCache()
    {
        return _sdTypeCache;
    }

    public RegisteredDataMapper getRegisteredDataMapper()
    {
        return _registeredDataMapper;
    }

    public boolean isMethodUsed( String sQualifiedName )
    {
        return _hsMethodUsage.contains( sQualifiedName );
    }

    public boolean isFieldUsed( String sFieldQId )
    {
        return _hsFieldUsage.contains( sFieldQId );
    }

    /*
     * UC1: Quick type registration for project files
     */
    public void registerType( String sProjectName, String sPackageName, String sResourceName, String... aTypeFQName ) 
        throws JDiskCacheException
    {
        // Each name gets a new SDType that holds only the package and name, stored under that
        // name; processCUEntry later fills in only types it finds under their qualified name.
        for (String sTypeFQName: aTypeFQName)
        {
            SDType sdType = new SDType( sPackageName, sTypeFQName );
            _sdTypeCache.put( sTypeFQName, sdType);
        }
    }

    /*
     * UC2: Processing of CU
     */
    public void processCUEntry( CUEntry cuEntry ) throws JDiskCacheException
    {
        List<CUType> cCUType = cuEntry.getCUTypes();

        // Only types found in the cache are collected, so the later pass adds reverse inheritance
        // links just for types filled in here.
        Set<String> hsUpdatedType = new HashSet<>();
        // types
        for (CUType cuType: cCUType)
        {
            String sType = cuType.getQualifiedName();
            MetaValue<SDType> mvSD = SDTypeProvider.getSDTypeMetaValue( _sdTypeCache, sType );
            if (mvSD == null)
            {
                warn( "Cannot get global data for type: " + sType );
                continue;
            }
            hsUpdatedType.add( sType );

            SDType sdType = mvSD.getValue();
            sdType.setTypeKind( cuType.getType() );
            sdType.setModifiers( cuType.getModifiers( ) );

            // inheritance
            for ( Map.Entry<String, ETypeInheritance> entry : cuType.getInheritance().entrySet() )
            {
                switch ( entry.getValue() )
                {
                case E:
                    sdType.addExtends( entry.getKey() );
                    break;
                case I:
                    sdType.addImplements( entry.getKey() );
                    _registeredDataMapper.processImplementedInterface( entry.getKey(), sType );
                    break;
                default:
                    warn( "Unknown inheritance type: " + entry.getValue() );
                    break;
                }
            }

            // methods
            Set<String> hsInheritedMethodSignatures = _inheritanceCollector.getInheritedMethodSignatures( sType );

            // A new map replaces the type's methods. It is keyed by name plus erased parameter
            // list, so two methods with the same erasure share one key and the later one wins.
            Map<String, SDMethod> hSDMethods = new HashMap<>();
            for (CUMethod cuMethod: cuType.getMethods())
            {
                String sNameWithParamsSignature = cuMethod.getName() + cuMethod.getParameterListSignatureErasure();
                SDMethod sdMethod = new SDMethod();

                if ( cuMethod.getIsConstructor() )
                {
                    sdMethod.appendType( SDMethod.METHOD_TYPE_CONSTRUCTOR );
                }
                // The flags are appended independently, so a default constructor gets
                // CONSTRUCTOR_DEFAULT in addition to CONSTRUCTOR only if getIsConstructor is also
                // true.
                if ( cuMethod.getIsDefaultConstructor() )
                {
                    sdMethod.appendType( SDMethod.METHOD_TYPE_CONSTRUCTOR_DEFAULT );
                }
                if ( cuMethod.getIsGeneric() )
                {
                    sdMethod.appendType( SDMethod.METHOD_TYPE_GENERIC );
                }
                sdMethod.setModifiers( cuMethod.getModifiers() );

                // Constructors are compared by their simplified signature.
                String sInheritanceMethodSignature = sdMethod.isType( SDMethod.METHOD_TYPE_CONSTRUCTOR ) 
                        ? InheritanceCollector.simplifyConstructorMethodSignature( sNameWithParamsSignature )
                        : sNameWithParamsSignature;
                // OVERRIDES is set when the signature is among the inherited signatures the
                // collector reports for this type.
                if ( hsInheritedMethodSignatures.contains( sInheritanceMethodSignature ) )
                {
                    sdMethod.appendInheritanceType( SDMethod.INHERITANCE_TYPE_OVERRIDES );
                }

                hSDMethods.put( sNameWithParamsSignature, sdMethod );
                // The mapper gets the plain name, an id built from this type and signature, and
                // the signature; updateUsage later builds its ids the same way to match buffered
                // usages.
                _registeredDataMapper.processMethod( cuMethod.getName(), 
                        PTMFId.builder().type( sType ).method( sNameWithParamsSignature ).build(), sNameWithParamsSignature );
            }
            sdType.setMethods( hSDMethods );

            // Fields are replaced by empty SDFields keyed by name, so duplicate names collapse
            // into one entry.
            Map<String, SDField> hSDField = new HashMap<>();
            for (CUField cuField: cuType.getFields())
            {
                SDField sdField = new SDField();
                hSDField.put( cuField.getName(), sdField );
            }
            sdType.setFields( hSDField );

            for ( CUAnnotationMarker cuAnnotationMarker : cuType.getAnnotations() )
            {
                sdType.addAnnotation( cuAnnotationMarker.getQualifiedName() );
            }

            // Marks the entry for writing on the next flush; changes to the fetched value are
            // persisted only after this.
            _sdTypeCache.markModified( sType );
        }
        // Runs after every type in the entry is filled, so a parent declared in the same entry
        // already has its data. Each type is fetched again from the cache.
        for (String sType: hsUpdatedType)
        {
            // inherited types are updated for processed types only
            MetaValue<SDType> mvSD = SDTypeProvider.getSDTypeMetaValue( _sdTypeCache, sType );
            if (mvSD == null)
            {
                continue;
            }
            SDType sdType = mvSD.getValue();

            for ( String sExtendType : sdType.getExtends() )
            {
                // Parents that are not cached, such as library types never registered, are skipped
                // without a warning.
                MetaValue<SDType> mvExtendSD = SDTypeProvider.getSDTypeMetaValue( _sdTypeCache, sExtendType );
                if (mvExtendSD == null)
                {
                    continue;
                }
                SDType sdExtendType = mvExtendSD.getValue();
                sdExtendType.addExtendBy( sType );
                _sdTypeCache.markModified( sExtendType );
            }

            for ( String sImplementType : sdType.getImplements() )
            {
                MetaValue<SDType> mvImplementSD = SDTypeProvider.getSDTypeMetaValue( _sdTypeCache, sImplementType );
                if (mvImplementSD == null)
                {
                    continue;
                }
                SDType sdImplementType = mvImplementSD.getValue();
                sdImplementType.addImplementBy( sType );
                _sdTypeCache.markModified( sImplementType );
            }

            // Marks the entry for writing on the next flush.
            _sdTypeCache.markModified( sType );
        }
        // imports
        Set<String> hsType = SDUtil.getFQTypes(cuEntry.getCUTypes());
        // The same import set of the entry is given to every type declared in it; SDUtil returns
        // the type names sorted.
        Set<String> hsImport = cuEntry.getImports();

        for ( String sType : hsType )
        {
            MetaValue<SDType> mvSD = SDTypeProvider.getSDTypeMetaValue( _sdTypeCache, sType );
            if (mvSD == null)
            {
                warn( "Cannot get global data for type: " + sType );
                continue;
            }

            SDType sdType = mvSD.getValue();
            sdType.setImport( hsImport );
            _sdTypeCache.markModified( sType );
        }
        // used types
        Set<String> hsUsedType = cuEntry.getUsedTypes();

        // Used types that are not cached are skipped silently; only those in the cache get the
        // isUsed flag.
        for ( String sType : hsUsedType )
        {
            MetaValue<SDType> mvSD = SDTypeProvider.getSDTypeMetaValue( _sdTypeCache, sType );
            if (mvSD == null)
            {
                continue;
            }

            SDType sdType = mvSD.getValue();
            sdType.setIsUsed( true );
            _sdTypeCache.markModified( sType );
        }

        // used by types
        Map<String, Set<String>> hTypeToUsedBy = cuEntry.getUsedTypes2();
        // For each key, the key type is appended to the usedBy of every type in its value set that
        // is in the cache.
        for (Map.Entry<String, Set<String>> entry : hTypeToUsedBy.entrySet())
        {
            String sType = entry.getKey();
            
            for ( String sTypeUsedBy : entry.getValue() )
            {
                MetaValue<SDType> mvSD = SDTypeProvider.getSDTypeMetaValue( _sdTypeCache, sTypeUsedBy );

                if (mvSD == null)
                {
                    continue;
                }

                SDType sdType = mvSD.getValue();
                sdType.appendUsedBy( sType );
                _sdTypeCache.markModified( sTypeUsedBy );
            }
        }
        // Writes the type changes before the usage phases, which flush again at the end.
        _sdTypeCache.flush();

        // method usage
        // store all usages in member, filter types in post processing
        for (Map.Entry<String, Set<CUMethodUsage>> entry: cuEntry.getUsedMethods().entrySet())
        {
            // The key is the usage place; for each usage, the mask for that place under the used
            // type-method id is read, defaulting to 0.
            String sUsagePlaceId = entry.getKey();
            for ( CUMethodUsage cuMethodUsage : entry.getValue() )
            {
                _hsMethodUsage.add( cuMethodUsage.getTypeMethodId() );

                Map<String, Integer> hUsageIdToMode = _hTypeMethodIdToMethodUsedByIds.get( cuMethodUsage.getTypeMethodId() );
                if ( hUsageIdToMode == null )
                {
                    hUsageIdToMode = new HashMap<>();
                    _hTypeMethodIdToMethodUsedByIds.put( cuMethodUsage.getTypeMethodId(), hUsageIdToMode);
                }
                Integer iMode = hUsageIdToMode.getOrDefault( sUsagePlaceId, 0);
                // OR keeps the flag once set. Example: two usages from the same place, one with a
                // called type and one without, give a mask with OTHER_INSTANCE_AS_DECLARED; a
                // place with only plain usages is still stored with mask 0.
                if ( cuMethodUsage.getCalledTypeQName() != null )
                {
                    // has instance
                    iMode = iMode | SDMethod.METHOD_USAGE_TYPE_OTHER_INSTANCE_AS_DECLARED;
                }
                hUsageIdToMode.put( sUsagePlaceId, iMode );
            }
        }

        for (Map.Entry<String, Set<CUFieldUsage>> entry : cuEntry.getUsedFields().entrySet())
        {
            // The whole key is recorded before it is parsed; the key must carry both a type part
            // and a field part.
            _hsFieldUsage.add( entry.getKey() );
            // field usage
            String sTypeFieldId = entry.getKey();
            PTMFId ptmfId = PTMFId.parse( sTypeFieldId );
            String sTypeId = ptmfId.oType.get();
            String sFieldId = ptmfId.oField.get();

            Set<CUFieldUsage> hsCUFieldUsage = entry.getValue();
            for ( CUFieldUsage cuFieldUsage : hsCUFieldUsage )
            {
                // The usage is built before the cache lookup, and the lookup is repeated for each
                // usage of the same key.
                SDFieldUsage sdFieldUsage = createSDFieldUsage( cuFieldUsage );

                MetaValue<SDType> mvSD = SDTypeProvider.getSDTypeMetaValue( _sdTypeCache, sTypeId );
                if ( mvSD == null )
                {
                    continue;
                }

                SDType sdType = mvSD.getValue();

                // The type's map is changed in place and a set is created per field name on first
                // use; markModified is what makes the change persist.
                Map<String, Set<SDFieldUsage>> hFieldToUsedBySet = sdType.getFieldsUsedBy();
                hFieldToUsedBySet.computeIfAbsent( sFieldId, k -> new HashSet<>() ).add( sdFieldUsage );
                _sdTypeCache.markModified( sTypeId );
            }
        }

        _sdTypeCache.flush();
    }

    /**
     * Builds the flag mask from the usage. For example, a read inside a static initializer sets
     * TYPE_READ and TYPE_ENCLOSED_BY_STATIC_INITIALIZER.
     */
    private SDFieldUsage createSDFieldUsage( CUFieldUsage cuFieldUsage )
    {
        SDFieldUsage sdFieldUsage = new SDFieldUsage();
        // The project-type id becomes the usage's usedBy; SDTypeProvider.collectTypeUsedBy later
        // parses these ids back into type names.
        sdFieldUsage.setUsedBy( cuFieldUsage.getProjectTypeId() );
        sdFieldUsage.setEnclosedByConstructor( cuFieldUsage.getEnclosedByConstructor() );
        // TYPE_OTHER_INSTANCE_AS_DECLARED is set when the usage has an instance type
        if ( cuFieldUsage.getInstanceTypeQName() != null) 
        {
            sdFieldUsage.appendType( SDFieldUsage.TYPE_OTHER_INSTANCE_AS_DECLARED );
        }
        if ( cuFieldUsage.getIsReadAccess() )
        {
            sdFieldUsage.appendType( SDFieldUsage.TYPE_READ );
        }
        if ( cuFieldUsage.getIsEnclosedByStaticInititalizer() )
        {
            sdFieldUsage.appendType( SDFieldUsage.TYPE_ENCLOSED_BY_STATIC_INITIALIZER );
        }
        if ( cuFieldUsage.getIsEnclosedByInititalizer() )
        {
            sdFieldUsage.appendType( SDFieldUsage.TYPE_ENCLOSED_BY_INITIALIZER );
        }
        return sdFieldUsage;

    }

    /*
     * UC3: Post Processing
     */
    public void postProcess() throws JDiskCacheException
    {
        // Runs over all cached type names before the loop, which then asks the collector for each
        // type's overriding signatures.
        _inheritanceCollector.updateChildInheritance( _sdTypeCache.getKeys() );
        for ( String sType: _sdTypeCache.getKeys() )
        {
            // A cache failure for one type is only warned about, and the loop goes on with the
            // next type.
            try
            {
                MetaValue<SDType> mvSD = _sdTypeCache.get( sType );
                if (mvSD == null)
                {
                    continue;
                }
                boolean bModified = updateUsage( sType, mvSD.getValue() );
                // With compound assignment, updateInheritance runs even when updateUsage already
                // returned true.
                bModified |= updateInheritance( _inheritanceCollector, sType, mvSD.getValue() );
                if ( bModified )
                {
                    _sdTypeCache.markModified( sType );
                }
            }
            catch (JDiskCacheException exc)
            {
                warn( "Cannot update inheritedBy for " + sType );
            }
        }
        _sdTypeCache.flush();
        
        // updateUsage removes every matched entry, so the ones left have a type-method id that
        // matched no method of any cached type.
        _hTypeMethodIdToMethodUsedByIds.entrySet().forEach( entry -> warn( "GLOBAL - Skipped method usage: " + entry.getKey() + " : " + entry.getValue() ) );
        
        // Clearing stops a later postProcess from reporting the same entries again; the
        // used-method set is left as is.
        _hTypeMethodIdToMethodUsedByIds.clear();

        _hFQTypeToFieldUsedByIds.entrySet().forEach( entry -> warn( "GLOBAL - Skipped field usage: " + entry.getKey() + " : " + entry.getValue() ) );
        
        _hFQTypeToFieldUsedByIds.clear();
    }

    private boolean updateInheritance( InheritanceCollector inheritanceCollector, String sType, SDType sdType )
    {
        Set<String> hsOverridingMethodSignatures = inheritanceCollector.getOverridingMethodSignatures( sType );
        // An empty set returns false without reading the type's methods.
        if ( hsOverridingMethodSignatures.isEmpty() )
        {
            return false;
        }
        
        // method overrides
        boolean bModified = false;
        for ( Map.Entry<String, SDMethod> entry : sdType.getMethods().entrySet() )
        {
            String sMethodSignature = entry.getKey();
            SDMethod sdMethod = entry.getValue();

            // Constructors are simplified the same way as in processCUEntry before the match.
            if (sdMethod.isType( SDMethod.METHOD_TYPE_CONSTRUCTOR ))
            {
                sMethodSignature = InheritanceCollector.simplifyConstructorMethodSignature( sMethodSignature );
            }
            if (hsOverridingMethodSignatures.contains( sMethodSignature ))
            {
                // INHERITANCE_TYPE_OVERRIDEN marks a method whose signature is among the overriding
                // signatures of its type.
                sdMethod.appendInheritanceType( SDMethod.INHERITANCE_TYPE_OVERRIDEN );
                bModified = true;
            }
        }
        return bModified;
    }

    /**
     * Builds each method's id from the type and the method key, as at registration, and removes it
     * from the buffer, so each usage map goes to at most one method and whatever stays is
     * unmatched.
     */
    private boolean updateUsage( String sType, SDType sdType ) throws JDiskCacheException
    {
        boolean bModified = false;
        for ( Map.Entry<String, SDMethod> entry : sdType.getMethods().entrySet() )
        {
            PTMFId ptmfId = PTMFId.builder().type( sType ).method( entry.getKey() ).build();

            String sTypeAndMethodSignatureId = ptmfId.sId;
            Map<String, Integer> hUsedBy = _hTypeMethodIdToMethodUsedByIds.remove( sTypeAndMethodSignatureId );
            if ( hUsedBy == null || hUsedBy.isEmpty() )
            {
                continue;
            }

            // Replaces the method's usedBy with the whole map of usage place to mask.
            entry.getValue().setUsedBy( hUsedBy );
            bModified = true;
        }
        return bModified;
    }
}
