/*
 * Reports public methods in Action classes. The inherited rule logic supplies each Action type
 * declaration and an error list, and checkActionClass appends one error per public method found,
 * positioned at the method's name.
 */
package com.ellelia.jtest.standards.rules.builtin.STRUTS;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;

import java.util.List;

/**
 * Reports public methods other than execute() declared in Action classes.
 */
public class PMAC extends AbstractActionClassRule {

    private static final String _EXECUTE = "execute"; //$NON-NLS-1$

    public PMAC(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void checkActionClass(IXTypeDeclaration actionDecl, List<JtestError> errors) {
        final IXMethodDeclaration[] methDecls = actionDecl.getMethods();
        for (int i = 0, length = methDecls.length; i < length; i++) {
            final IXMethodDeclaration methDecl = methDecls[i];
            final String sName = methDecl.getName().getIdentifier();
            // Every method named exactly execute is skipped whatever its parameters or modifiers,
            // so a public overload such as execute(String) is not reported.
            if (_EXECUTE.equals(sName)) continue;
            final int modifiers = methDecl.getModifiers();
            // Protected, package-private and private methods are never reported.
            if (XModifierUtil.isPublic(modifiers)) {
                final IXSimpleName name = methDecl.getName();
                final JtestError error = 
                    new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));
                errors.add(error);
            }
        }
    }
}
