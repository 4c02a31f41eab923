/*
 * Reports whether a method carries the synchronized modifier, reached from a method declaration, a
 * name, or a method binding. Each path yields a method binding, skips it when null, and passes its
 * modifier bits to setSynchronized, which records the flag test as the result.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsSynchronizedLookup extends JavaLookup
{
    public IsSynchronizedLookup( String menu )
    {
        super( menu );
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor()
    {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor()
    {
        private void setSynchronized(int modifier) {
            setBooleanValue(XModifierUtil.isSynchronized(modifier));
        }

        @Override
        public boolean visit( IXMethodDeclaration node )
        {
            IXMethodBinding mb = node.resolveBinding();
            if (!isNullBinding(mb)) {
                setSynchronized(mb.getModifiers());
            }
            return false;
        }

        @Override
        public boolean visit( IXSimpleName node )
        {
            // The raw binding goes through getMethodBinding first and the result is null-checked
            // before use, so a name that yields no method binding records no value. A call name
            // like lock in lock(), where lock is declared synchronized, records true.
            IXMethodBinding mb = getMethodBinding(node.resolveBinding());
            if (!isNullBinding(mb)) {
                setSynchronized(mb.getModifiers());
            }
            return false;
        }

        @Override
        public boolean visit( IXMethodBinding binding )
        {
            if (!isNullBinding(binding)) {
                setSynchronized(binding.getModifiers());
            }
            return false;
        }
    };
}
