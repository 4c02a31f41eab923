package com.ellelia.jtest.globals.collector;

import com.ellelia.jtest.globals.data.CUType;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class SDUtil
{
    /**
     * Get fully qualified names of types from list of CUTypes
     * 
     * @param cCUTypes list of CUTypes
     * @return FQName of types.
     */
    public static Set<String> getFQTypes( Collection<CUType> cCUTypes )
    {
        // The TreeSet sorts and de-duplicates names, so callers iterate over them in alphabetical
        // order.
        TreeSet<String> hsTypes = new TreeSet<>();

        for (CUType cCUT: cCUTypes)
        {
            hsTypes.add( cCUT.getQualifiedName() );
        }

        return hsTypes;
    }

    /**
     * Expand types by inner types. 
     * 
     * @param hsTypes base types
     * @param hsUsedTypes used types
     * @return base types plus the used types that are inner types of one of them
     */
    public static Set<String> getFQTypes( Set<String> hsTypes, Set<String> hsUsedTypes )
    {
        TreeSet<String> hsAllTypes = new TreeSet<>( hsTypes );
        for ( String sUsedType : hsUsedTypes )
        {
            for ( String sType : hsTypes )
            {
                if ( sUsedType.startsWith( sType + "." ) || sUsedType.startsWith( sType + "$" ) )
                {
                    hsAllTypes.add( sUsedType );
                }
            }
        }

        return hsAllTypes;
    }

}
