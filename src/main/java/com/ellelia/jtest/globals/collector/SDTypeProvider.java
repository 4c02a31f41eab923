/*
 * Gives read access to the SDTypes in a JDiskCache keyed by qualified type name, and to ids held
 * in a RegisteredDataMapper. The instance lookups wrap results in Optional and let cache
 * exceptions propagate. The static getSDTypeMetaValue, which SDCreator uses, turns a null key, a
 * null cache or a cache exception into a logged warning and a null result. collectTypeUsedBy
 * gathers the types that refer to a type through method usages, field usages and subtype links.
 */
package com.ellelia.jtest.globals.collector;

import com.ellelia.jtest.common.basic.cache.JDiskCache;
import com.ellelia.jtest.common.basic.cache.JDiskCache.JDiskCacheException;
import com.ellelia.jtest.common.basic.cache.JDiskCache.MetaValue;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.globals.api.IGlobalsAPI;
import com.ellelia.jtest.globals.data.SDFieldUsage;
import com.ellelia.jtest.globals.data.SDMethod;
import com.ellelia.jtest.globals.data.SDType;
import com.ellelia.jtest.globals.util.PTMFId;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Central repository for collected global information. Contains and manages all {@linkplain SDType}s.
 */
public class SDTypeProvider implements IJtestLogger
{
    private final JDiskCache<SDType> _sdTypeCache;
    private final RegisteredDataMapper _registeredDataMapper;

    public SDTypeProvider( JDiskCache<SDType> sdTypeCache, RegisteredDataMapper registeredDataMapper )
    {
        _sdTypeCache = sdTypeCache;
        _registeredDataMapper = registeredDataMapper;
    }

    public Optional<SDType> getSDType( String sTypeQualifiedName) throws JDiskCacheException
    {
        // A null name gives an empty result without touching the cache.
        if(sTypeQualifiedName == null) return Optional.empty();
        MetaValue<SDType> mvSD = _sdTypeCache.get( sTypeQualifiedName );
        if (mvSD == null)
        {
            return Optional.empty();
        }

        return Optional.of(mvSD.getValue());
    }

    /**
     * Callers must check for null, which covers a null key, a null cache, a failed read and
     * whatever null the cache itself returns.
     */
    public static MetaValue<SDType> getSDTypeMetaValue( JDiskCache<SDType> sdTypeCache, String sKey )
    {
        if ( sKey == null )
        {
            StaticLogger.warn( "Null key detected! ", new NullPointerException() );
            return null;
        }
        if ( sdTypeCache == null )
        {
            StaticLogger.warn( "Null cache detected! ", new NullPointerException() );
            return null;
        }
        try
        {
            return sdTypeCache.get( sKey );
        }
        catch ( JDiskCacheException exc )
        {
            StaticLogger.warn( "Cannot get SDType from cache: " + exc.getMessage(), exc );
            return null;
        }
    }

    public Collection<String> getTypes()
    {
        return _sdTypeCache.getKeys();
    }

    public Optional<SDMethod> getSDMethod( String sTypeQualifiedName, String sMethodSignature) throws JDiskCacheException
    {
        // Empty both when the type is not cached and when it has no method under that key, because
        // Optional.map turns a null lookup into empty.
        return getSDType( sTypeQualifiedName ).map( sdType -> sdType.getMethods().get( sMethodSignature ));
    }

    public Optional<SDType> getSuperSDType( String sTypeQualifiedName ) throws JDiskCacheException
    {
        return getSuperSDType( getSDType( sTypeQualifiedName ).orElse( null ) );
    }

    public Optional<SDType> getSuperSDType( SDType sdType ) throws JDiskCacheException
    {
        if (sdType == null) return Optional.empty();
        // A type with no extends entry is returned as its own super type. Otherwise the first name
        // the extends set iterates is looked up, which is empty if that parent is not cached.
        if(sdType.getExtends().isEmpty()) return Optional.of( sdType );

        //TODO potential problem - multi-class inheritance allowed?
        return getSDType( sdType.getExtends().iterator().next() );
    }

    /**
     * A null type gives an empty set. Ids that parse without a type part add null to the result,
     * because orElse(null) feeds the HashSet.
     */
    public Set<String> collectTypeUsedBy( SDType sdType )
    {
        Set<String> hsUsageByTypes = new HashSet<>();
        if ( sdType == null )
        {
            return hsUsageByTypes;
        }

        for ( SDMethod sdMethod : sdType.getMethods().values() )
        {
            sdMethod.getUsedBy().keySet().forEach(
                    sProjectTypeMethodId
                    -> {
                        String sType = PTMFId.parse( sProjectTypeMethodId ).getType().orElse( null );
                        hsUsageByTypes.add( sType );
                    } 
            );
        }

        // field usage
        for ( Collection<SDFieldUsage> cFieldUsage : sdType.getFieldsUsedBy().values() )
        {
            for ( SDFieldUsage sdFieldUsage : cFieldUsage )
            {
                sdFieldUsage.getUsedBy().forEach( 
                        sProjectTypeId 
                        -> {
                            String sType = PTMFId.parse( sProjectTypeId ).getType().orElse( null );
                            hsUsageByTypes.add( sType );
                        } 
                );
            }
        }
        // Subtypes and implementors recorded by SDCreator's second pass count as users too.
        hsUsageByTypes.addAll( sdType.getExtendsBy() );
        hsUsageByTypes.addAll( sdType.getImplementsBy() );
        return hsUsageByTypes;
    }

    public Collection<PTMFId> getRegisteredPTMF( IGlobalsAPI.EMethodName eMethodName )
    {
        // Each overload passes its kind of enum key to the mapper and returns what the mapper
        // holds for it.
        return _registeredDataMapper.getPTMFIds( eMethodName );
    }

    public Collection<PTMFId> getRegisteredPTMF( IGlobalsAPI.EParameter eParameter )
    {
        return _registeredDataMapper.getPTMFIds( eParameter );
    }

    public Collection<PTMFId> getRegisteredPTMF( IGlobalsAPI.EInterfaceImplementation eInterfaceImplementation )
    {
        return _registeredDataMapper.getPTMFIds( eInterfaceImplementation );
    }
}
