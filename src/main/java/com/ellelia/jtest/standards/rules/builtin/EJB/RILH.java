/*
 * Reports methods of local EJB interfaces that declare java.rmi.RemoteException in their throws
 * clause. NodeChecker runs on type-declaration head nodes and skips virtual nodes, unresolved
 * bindings and classes. It proceeds only when the interface's binding reports that its
 * superinterfaces contain javax.ejb.EJBLocalHome or EJBLocalObject. The thrown types of each
 * declared method are resolved and compared by qualified name. At most one error per method is
 * collected, and the list is stored under ERRORS for DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks that methods of local EJB interfaces (EJBLocalHome, EJBLocalObject) do not throw java.rmi.RemoteException.
 * 
 */
public class RILH extends JavaRule{

    public RILH(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    private class NodeChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            if(javaNode.isVirtualNode()){
                return ICheckerType.FALSE;
            }
            List<JtestError> errors = new ArrayList<JtestError>();
            IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
            // The binding is needed later for the superinterface test, so an unresolved one ends
            // the check.
            IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
            if(XASTNodeUtil.isNullBinding(typeBinding)){
                return ICheckerType.FALSE;
            }
            // Only interfaces are checked
            if(!typeDeclaration.isInterface()){
                return ICheckerType.FALSE;
            }
            // The set is rebuilt on every call and holds exactly the two local EJB interface
            // types.
            IXTypeBinding.TypeSet ejbTypes = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
            ejbTypes.addClass("javax.ejb", "EJBLocalHome");
            ejbTypes.addClass("javax.ejb", "EJBLocalObject");
            // Avoid checking other interfaces
            if(!typeBinding.isSuperInterfaceContain(ejbTypes, true)){
                return ICheckerType.FALSE;
            }
            IXMethodDeclaration[] methods = typeDeclaration.getMethods();
            for (IXMethodDeclaration method : methods) {
                IXMethodBinding methodBinding = method.resolveBinding();
                // A method with no binding is skipped, since the name used in the message comes
                // from the binding.
                if (XASTNodeUtil.isNullBinding(methodBinding)) {
                    continue;
                }
                // Check if thrown exceptions are java.rmi.RemoteException
                List<IXType> thrownExceptionsTypes = method.thrownExceptionsTypes();
                for (IXType thrownExceptionType : thrownExceptionsTypes) {
                    IXTypeBinding exceptionTypeBinding = thrownExceptionType.resolveBinding();
                    if(XASTNodeUtil.isNullBinding(exceptionTypeBinding)){
                        // A thrown type that does not resolve cannot be named, so it is ignored.
                        continue;
                    }
                    String qualifiedName2 = exceptionTypeBinding.getQualifiedName2();
                    // Only the exact name matches, so a subclass of RemoteException named in the
                    // throws clause is not reported.
                    if ("java.rmi.RemoteException".equals(qualifiedName2)) {
                        errors.add(new JtestError(getPosition(method.getName()), getErrorMessage(1, methodBinding.getName())));
                        // Stopping here gives one error per method: void m() throws
                        // java.rmi.RemoteException, java.io.IOException, java.rmi.RemoteException
                        // adds a single error at m.
                        break;
                    }
                }
            }
            // TRUE is returned only when at least one method was flagged.
            if (!errors.isEmpty()) {
                node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }

    }
    
    private static final int[] _NODE_TYPES = new int[] {
        IXASTNode.TYPE_DECLARATION
    };

    @Override
    protected int[] getHeadNodeTypes() {
        return _NODE_TYPES;
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

}
