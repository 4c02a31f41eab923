/*
 * Reports a class that is not Cloneable and has no clone() override that is final, takes no
 * parameters, declares CloneNotSupportedException and also throws it in its body. check() runs on
 * each type declaration, filters out the types it does not judge, then sorts the clone() bindings
 * from findMethods into the type's own and one inherited from a supertype other than Object. Each
 * is graded by checkCloneMethod, which uses isThrowCloneNotSupported to inspect the body. A sound
 * inherited or own clone() clears the type, and a faulty inherited one suppresses any report.
 * Otherwise the rule reports error 1 on the type name when there is no override, or the problem
 * code on the name of a faulty own clone().
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Holds no per-check state: only static constants are fields, and every result lives in locals and
 * CloneMethodResult objects, so one instance can check many declarations.
 */
public class MCNC extends JavaRule implements IJtestLogger {
    private static final String CLONEABLE_CLASS = "java.lang.Cloneable";
    private static final String CLONE_NOT_SUPPORTED_EXCEPTION = "java.lang.CloneNotSupportedException";
    private static final String OBJECT_CLASS = "java.lang.Object";

    // 克隆方法的问题类型（0 表示没有问题）
    private static final int IS_NOT_FINAL = 2; // 不是final方法，可以重载
    /**
     * Problem codes double as message indices passed to getErrorMessage; index 1 is used
     * separately for a type with no clone() override at all.
     */
    private static final int IS_NOT_THROWN = 3; // 未抛出 CloneNotSupportedException
    private static final int HAS_PARAMETER = 4; // 参数不为空

    /**
     * 构造函数
     *
     * @param ruleTemplate 规则模板
     */
    public MCNC(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * 此规则创建AST子树的头节点(java类型定义)
     *
     * @return 父节点类型
     */
    @Override
    protected int[] getHeadNodeTypes() {
        // check() receives only type declaration nodes, which is why it casts javaNode to
        // IXTypeDeclaration without a test.
        return new int[]{IXASTNode.TYPE_DECLARATION};
    }

    /**
     * 构建AST子树
     *
     * @param headNode 父节点
     */
    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // check() stores at most one JtestError under the ERROR attribute, which matches the
        // single-error display set next.
        headNode.setNodeChecker(this::check);

        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    /**
     * 检查类型定义中的 clone() 方法
     *
     * @param node     当前节点
     * @param javaNode 类型定义
     * @return 检查结果
     */
    private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
        IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration) javaNode;

        IXTypeBinding xTypeBinding = xTypeDeclaration.resolveBinding();
        // Unresolved, anonymous, interface and final types are skipped, as are types that inherit
        // Cloneable. Only the remaining types can be flagged.
        if (xTypeBinding == null) {
            // 绑定失败不处理
            return ICheckerType.FALSE;
        } else if (xTypeBinding.isAnonymous() || xTypeBinding.isInterface()
                || XModifierUtil.isFinal(xTypeBinding.getModifiers())) {
            // 不处理匿名类
            // 不处理final类
            return ICheckerType.FALSE;
        } else if (isCloneable(xTypeBinding)) {
            // 如果类或其父类实现了 Cloneable 接口，即使其不声明 clone()，那么克隆也可被允许
            return ICheckerType.FALSE;
        }

        // 获取父类和本身的 clone()
        List<IXMethodBinding> xMethodsBinding = xTypeBinding.findMethods("clone", true);
        // Both results start as not declared, which the later branches test; each matching binding
        // in the loop replaces one of them, so when several bindings fall on one side the last one
        // seen wins.
        CloneMethodResult parentClone = new CloneMethodResult(false);
        CloneMethodResult directClone = new CloneMethodResult(false);
        for (IXMethodBinding xMethodBinding : xMethodsBinding) {
            IXTypeBinding xDeclaringClass = xMethodBinding.getDeclaringClass();
            // Bindings are split by the declaring class's qualified name: equal to this type means
            // its own clone(), and anything else except Object counts as inherited.
            if (xTypeBinding.getQualifiedName().equals(xDeclaringClass.getQualifiedName())) {
                directClone = checkCloneMethod(xMethodBinding);
            } else if (!OBJECT_CLASS.equals(xDeclaringClass.getQualifiedName())) {
                if ("clone".equals(xMethodBinding.getName())) {
                    parentClone = checkCloneMethod(xMethodBinding);
                }
            }
        }

        // 父类中已有正确的 clone()，不报告
        if (parentClone.isDeclared() && parentClone.getProblem() == 0) {
            return ICheckerType.FALSE;
        }

        // Branch order matters: a faulty inherited clone() is tested before the type's own.
        // Example: parent clone() non-final (problem 2) and own clone() missing the throw (problem
        // 3) returns FALSE with no report.
        if (directClone.isDeclared() && directClone.getProblem() == 0) {
            return ICheckerType.FALSE;
        } else if (!parentClone.isDeclared() && !directClone.isDeclared()) {
            // 父类和自身都没有重载 Object.clone()
            // 在类声明中报告问题
            node.setAttribute("ERROR", new JtestError(getPosition(xTypeDeclaration.getName()),
                    getErrorMessage(1)));
            return ICheckerType.TRUE;
        } else if (parentClone.isDeclared() && parentClone.getProblem() > 0) {
            // 父类存在问题，不处理
            return ICheckerType.FALSE;
        } else if (directClone.isDeclared() && directClone.getProblem() > 0) {
            // 本身存在问题，寻找对应的 clone 方法报告错误
            IXMethodDeclaration[] xMethods = xTypeDeclaration.getMethods();
            // Finds the AST declaration of the faulty own clone() by matching fully qualified
            // names so the error lands on that method's name; if none matches, control falls
            // through to FALSE.
            String sFullyNameFounded = directClone.getMethodBinding().getFullyQualifiedName();
            for (IXMethodDeclaration xMethod : xMethods) {
                String sFullyName = xMethod.resolveBinding().getFullyQualifiedName();
                if (sFullyName.equals(sFullyNameFounded)) {
                    node.setAttribute("ERROR", new JtestError(getPosition(xMethod.getName()),
                            getErrorMessage(directClone.getProblem())));
                    return ICheckerType.TRUE;
                }
            }
        }

        return ICheckerType.FALSE;
    }

    /**
     * 判断类或其父类有实现 Cloneable 接口
     *
     * @param xTypeBinding 类绑定
     * @return 判断结果
     */
    private boolean isCloneable(IXTypeBinding xTypeBinding) {
        // Walks the superclass chain recursively and checks each class's interfaces, including
        // their superinterfaces. The walk stops at null or Object, so Object itself is never
        // examined.
        IXTypeBinding[] xInterfaces = xTypeBinding.getInterfaces();

        boolean bIsCloneable = false;
        for (IXTypeBinding xInterface : xInterfaces) {
            if (xInterface.getQualifiedName().equals(CLONEABLE_CLASS) || isCloneable(xInterface)) {
                bIsCloneable = true;
            }
        }

        if (!bIsCloneable) {
            IXTypeBinding xSuperclassBinding = xTypeBinding.getSuperclass();
            // Superclass recursion happens only when no interface matched at this level, so a hit
            // returns true without climbing further.
            if ((xSuperclassBinding == null) || (OBJECT_CLASS.equals(xSuperclassBinding.getQualifiedName()))) {
                return false;
            } else {
                return isCloneable(xSuperclassBinding);
            }
        }

        return bIsCloneable;
    }

    /**
     * 检查 clone 方法中存在的问题
     *
     * @param xMethodBinding 待检查 clone 方法的方法绑定
     * @return 检查结果
     */
    private CloneMethodResult checkCloneMethod(IXMethodBinding xMethodBinding) {
        // Tests run in a fixed order and the first failure wins: non-final gives 2, then
        // parameters give 4, then the throw check gives 3; e.g. a non-final clone(int) reports 2,
        // not 4.
        if (!XModifierUtil.isFinal(xMethodBinding.getModifiers())) {
            return new CloneMethodResult(true, IS_NOT_FINAL, xMethodBinding);
        } else if (xMethodBinding.getParameterTypes().length > 0) {
            return new CloneMethodResult(true, HAS_PARAMETER, xMethodBinding);
        }

        // The throws clause must name CloneNotSupportedException exactly and the body must also
        // throw it; a clause alone, or a throw without the clause, leaves the flag false and gives
        // problem 3.
        IXTypeBinding[] exceptionTypes = xMethodBinding.getExceptionTypes();
        boolean bCloneNotSupportedIsThrown = false;
        for (IXTypeBinding exceptionType : exceptionTypes) {
            if (CLONE_NOT_SUPPORTED_EXCEPTION.equals(exceptionType.getQualifiedName())) {
                bCloneNotSupportedIsThrown = isThrowCloneNotSupported(xMethodBinding);
            }
        }

        if (!bCloneNotSupportedIsThrown) {
            return new CloneMethodResult(true, IS_NOT_THROWN, xMethodBinding);
        }

        // Declared with problem 0 marks a conforming override, which check() treats as clearing
        // the type.
        return new CloneMethodResult(true);
    }

    /**
     * 检查通过 clone 方法绑定判断其是否包含抛出克隆异常语句
     *
     * @param xMethodBinding clone 方法绑定
     * @return 判断结果
     */
    private boolean isThrowCloneNotSupported(IXMethodBinding xMethodBinding) {
        IXMethodDeclaration xMethodDeclaration = null;
        try {
            // Loading the declaration may need parsing; on ParseException or BigFileException the
            // error is logged and the method is assumed to throw, so no report follows from it.
            xMethodDeclaration = xMethodBinding.getMethodDeclaration();
        } catch (ParseException ex) {
            error("Cannot check if the clone() method contains throw new CloneNotSupportedException()", ex);
            return true; // 假定 Cloneable 类被正确地实现
        } catch (BigFileException ex) {
            error("Cannot check if the clone() method contains throw new CloneNotSupportedException()", ex);
            return true; // 假定 Cloneable 类被正确地实现
        }

        // No declaration available counts as not throwing, which leads to problem 3.
        if (xMethodDeclaration == null) {
            return false;
        }

        // 获取方法体中的所有异常抛出语句
        IXBlock xMethodBody = xMethodDeclaration.getBody();
        // A declaration without a body, such as an abstract or native method, is accepted as
        // conforming.
        if (xMethodBody == null) {
            // 无法获得方法体的实现，默认规则被满足
            return true;
        }

        List<IXThrowStatement> xThrowStatements = xMethodBody.findSubNodes(new int[]{IXASTNode.THROW_STATEMENT});
        if (xThrowStatements.size() < 1) {
            return false;
        }

        for (IXThrowStatement xThrowStatement : xThrowStatements) {
            IXExpression xExpression = xThrowStatement.getExpression();
            if (xExpression == null) {
                continue;
            }
            // Only an exact qualified-name match on the thrown expression's type counts; a
            // subclass of CloneNotSupportedException or an unresolved type does not.
            IXTypeBinding xTypeBinding = xExpression.resolveTypeBinding();
            if (xTypeBinding != null) {
                if (CLONE_NOT_SUPPORTED_EXCEPTION.equals(xTypeBinding.getQualifiedName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 内部类：检查结果封装
     */
    private class CloneMethodResult {
        /**
         * True with _iProblem 0 is a conforming clone(); true with 2, 3 or 4 names the failing
         * check; false means no override was seen and the other fields keep their defaults.
         */
        private final boolean _bIsDeclared;        // 用于判断类或父类是否重载 clone () 方法
        private int _iProblem = 0;                // 保存重载 clone () 方法的问题
        private IXMethodBinding _xMethodBinding = null;    // 保存重载 clone () 方法的方法绑定

        /**
         * Used both for the not-found placeholder (false) and for a conforming clone() (true),
         * leaving no method binding in either case.
         */
        public CloneMethodResult(boolean bIsDeclared) {
            _bIsDeclared = bIsDeclared;
        }

        public CloneMethodResult(boolean bIsDeclared, int iProblem, IXMethodBinding xMethodBinding) {
            _bIsDeclared = bIsDeclared;
            _iProblem = iProblem;
            _xMethodBinding = xMethodBinding;
        }

        public boolean isDeclared() {
            return _bIsDeclared;
        }

        public int getProblem() {
            return _iProblem;
        }

        public IXMethodBinding getMethodBinding() {
            return _xMethodBinding;
        }
    }
}
