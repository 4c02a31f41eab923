/*
 * Treats any method whose declaring class has java.lang.Thread or java.lang.ThreadGroup in its
 * type hierarchy as forbidden in enterprise beans. AbstractDangerousMethodRule does the detection
 * and reporting. This subclass supplies an EJBChecker, the cache name, the cache lock and the
 * isDangerousMethod test.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.EJBChecker;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.AbstractDangerousMethodRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

public class THREAD extends AbstractDangerousMethodRule
{

    private static final String EJB_THREAD_CACHE = "EJB_THREAD_CACHE"; //$NON-NLS-1$
    /**
     * The lock is static, so every THREAD instance synchronizes on the same object when the base
     * class guards its cache.
     */
    private static final Object LOCK= new Object();
    
    public THREAD( JtestRuleTemplate ruleTemplate )
    {
        super( ruleTemplate );
    }

    @Override
    protected IJavaNodeChecker getChecker()
    {
        return new EJBChecker( this );
    }

    @Override
    protected Object getCacheLock()
    {
        return LOCK;
    }

    @Override
    protected String getCacheName()
    {
        return EJB_THREAD_CACHE;
    }

    @Override
    protected boolean isDangerousMethod( IXMethodBinding ixmb )
    {
        IXTypeBinding ixtb = ixmb.getDeclaringClass();
        // The method is dangerous as soon as any type in the hierarchy RulesUtil returns for the
        // declaring class is named java.lang.Thread or java.lang.ThreadGroup. If no entry matches,
        // the loop ends and false is returned.
        IXTypeBinding[] hierarchy = RulesUtil.getTypeHierarchy( ixtb, true, true );
        for( int i = 0; i < hierarchy.length; i++ ) {
            String qn = hierarchy[i].getQualifiedName2();
            if( IJavaCommonTypeNames.JAVA_LANG_THREAD.equals( qn ) || "java.lang.ThreadGroup".equals( qn ) ) {
                return true;
            }
        }
        return false;
    }

}
