/*
 * Base for EJB rules that examine each method of bean classes. A subclass names the bean types it
 * cares about and passes a per-method checker to doCheck. doCheck skips unresolved bindings,
 * interfaces and classes that EJBRulesUtils does not accept as beans of those types. Otherwise it
 * applies the checker to every method with a resolved binding and collects every error it returns.
 * A non-empty list is stored on the node under "ERRORS", and doCheck returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.EJBRulesUtils;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

public abstract class EJBBaseRule extends JavaRule {

    protected EJBBaseRule(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * Type names handed to EJBRulesUtils.isJavaBeanClass to decide which classes doCheck examines.
     */
    protected abstract List<String> getBeanTypes();

    protected CheckType.CType doCheck(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode, BiFunction<IXMethodBinding, IXMethodDeclaration, Optional<JtestError>> methodChecker) {
        List<JtestError> errors = new ArrayList<>();
        IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
        IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
        if(XASTNodeUtil.isNullBinding(typeBinding)) return ICheckerType.FALSE;
        // Interfaces are excluded even when their hierarchy contains a bean type.
        if(EJBRulesUtils.isJavaBeanClass(typeBinding, getBeanTypes()) && !typeDeclaration.isInterface()) {
            for(IXMethodDeclaration method : typeDeclaration.getMethods()) {
                IXMethodBinding methodBinding = method.resolveBinding();
                if(!XASTNodeUtil.isNullBinding(methodBinding)) {
                    // Every method is checked and each returned error is collected; this method
                    // does not stop at the first one.
                    methodChecker.apply(methodBinding, method).ifPresent(errors::add);
                }
            }
            // When nothing is found, the attribute is left unset and FALSE is returned.
            if(!errors.isEmpty()) {
                node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            }else {
                return ICheckerType.FALSE;
            }
        }else {
            return ICheckerType.FALSE;
        }
    }


}
