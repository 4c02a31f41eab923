/*
 * Picks out the right-hand side of many Java constructs and stores it through setValue. A single
 * reused visitor maps each node kind to its right side. That is the assigned or cast expression,
 * the infix operands after the first, invocation arguments, the name after a qualifier, an array
 * index, a variable initializer or a closing bracket. For instanceof tests it is the type
 * hierarchy of the tested type. Pattern instanceof goes through findPatternType, which unwraps
 * guarded patterns and logs a warning for pattern kinds it does not recognise.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXGuardedPattern;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXPattern;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXRecordPattern;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSuperMethodAccess;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypePattern;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IJtestLogger so that findPatternType, inside the anonymous visitor, can call warn
 * through RightHandSideLookup.this.
 */
public class RightHandSideLookup extends JavaLookup implements IJtestLogger {

    /**
     * The menu string goes unchanged to the JavaLookup constructor.
     */
    public RightHandSideLookup(String menu) {
        super(menu);
    }

    // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup#getJavaLookupVisitor()
    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXAssignment)
        @Override
        public boolean visit(IXAssignment node) {
            // For x = y + 1 the value is the expression y + 1; compound assignments give their
            // right operand the same way.
            setValue(node.getRightHandSide());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXInfixExpression)
        @Override
        public boolean visit(IXInfixExpression node) {
            // The value is always a list, even with a single operand: for a + b + c the right
            // operand is b and the extended operands hold c, giving [b, c]; the left operand a is
            // never included.
            List list = new ArrayList();
            list.add(node.getRightOperand());
            if (node.hasExtendedOperands()) {
                list.addAll(node.extendedOperands());
            }
            setValue(list);
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXCastExpression)
        @Override
        public boolean visit(IXCastExpression node) {
            // For (String) obj the value is obj, the expression being cast.
            setValue(node.getExpression());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXMethodInvocation)
        @Override
        public boolean visit(IXMethodInvocation node) {
            // Every argument counts as right-hand side, so the value is the whole argument list
            // rather than a single node.
            setValue(node.arguments());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXFieldAccess)
        @Override
        public boolean visit(IXFieldAccess node) {
            // For obj.field the value is the field name, not the object expression before it.
            setValue(node.getName());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXQualifiedName)
        @Override
        public boolean visit(IXQualifiedName node) {
            // For a.b.c the value is the last segment c.
            setValue(node.getName());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXInstanceofExpression)
        @Override
        public boolean visit(IXInstanceofExpression node) {
            IXType type = node.getRightOperand();
            // The value is the hierarchy list of the tested type built by getTypeHierarchy with
            // ALL_TYPES_INCLUDE_ARRAY, not the type node itself.
            List list = getTypeHierarchy(type.resolveBinding(), true, ALL_TYPES_INCLUDE_ARRAY);

            setValue(list);
            return false;
        }

        @Override
        public boolean visit(IXPatternInstanceOfExpression node) {
            // An unrecognised pattern gives null and leaves the value unset; otherwise the same
            // hierarchy list as a plain instanceof is stored.
            IXType type = findPatternType(node.getPattern());
            if (type == null) {
                return false;
            }

            List list = getTypeHierarchy(type.resolveBinding(), true, ALL_TYPES_INCLUDE_ARRAY);

            setValue(list);
            return false;
        }

        // Returns the type a pattern tests against. A type pattern such as String s gives the
        // declared type of its variable. A record pattern gives its pattern type. A guarded
        // pattern recurses into the pattern it wraps, so the guard condition never affects the
        // result. Any other pattern is logged and yields null.
        private IXType findPatternType(IXPattern pattern) {
            if (pattern instanceof IXTypePattern) {
                IXTypePattern typePattern = (IXTypePattern)pattern;
                IXSingleVariableDeclaration patternVariable = typePattern.getPatternVariable();
                return patternVariable.getType();
            } else if (pattern instanceof IXRecordPattern) {
                return ((IXRecordPattern)pattern).getPatternType();
            } else if (pattern instanceof IXGuardedPattern) {
                return findPatternType(((IXGuardedPattern)pattern).getPattern());
            } else {
                // The warning names the runtime class of the pattern, so an unexpected pattern
                // kind is reported in the log and the caller simply stores nothing.
                RightHandSideLookup.this.warn("Got unknown pattern type: " + pattern.getClass());
                return null;
            }
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXArrayAccess)
        @Override
        public boolean visit(IXArrayAccess node) {
            // For a[i] the value is the index i, not the array expression.
            setValue(node.getIndex());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXConstructorInvocation)
        @Override
        public boolean visit(IXConstructorInvocation node) {
            // As with method calls, a constructor invocation yields its argument list.
            setValue(node.arguments());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation)
        @Override
        public boolean visit(IXSuperConstructorInvocation node) {
            // A super constructor call yields its argument list in the same way.
            setValue(node.arguments());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXSuperFieldAccess)
        @Override
        public boolean visit(IXSuperFieldAccess node) {
            // For super.field the value is the field name.
            setValue(node.getName());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation)
        @Override
        public boolean visit(IXSuperMethodInvocation node) {
            // A super method call yields its argument list, matching ordinary method calls.
            setValue(node.arguments());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXMethodAccess)
        @Override
        public boolean visit(IXMethodAccess node) {
            // The value is the accessed method's name, not what precedes it.
            setValue(node.getName());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXSuperMethodAccess)
        @Override
        public boolean visit(IXSuperMethodAccess node) {
            // Same as a plain method access: the name after super is the value.
            setValue(node.getName());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment)
        @Override
        public boolean visit(IXVariableDeclarationFragment node) {
            // For int x = 5 the value is 5; the initializer is stored as returned, even for a
            // declaration written without one.
            setValue(node.getInitializer());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXBracketBlock)
        @Override
        public boolean visit(IXBracketBlock node) {
            // For a bracket block the closing bracket is treated as the right-hand side.
            setValue(node.getCloseBracket());
            return false;
        }
    };
}
