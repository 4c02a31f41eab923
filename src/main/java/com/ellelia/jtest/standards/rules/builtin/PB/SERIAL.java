/*
 * Flags types that a serializable class depends on but that are not serializable themselves. A
 * type-declaration checker and a field-declaration checker add findings to one map stored as the
 * global node attribute "ERROR", and the error display turns that map into errors. The field node
 * is chained after the type-declaration head node in build. The map is keyed by the offending
 * type's qualified name, so each such type is recorded at most once while the map persists,
 * together with the AST node of its first occurrence.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p style="margin-top: 0"><strong>Description</strong></p>
 *
 * <p style="margin-top: 0">For a serializable class, this rule verifies that its superclass, its
 * super interfaces and the types of its non-static, non-transient fields are serializable.</p>
 *
 */
public class SERIAL extends JavaRule{

    /**
     * The class implements Java node checker, which is used to check the node type, AST
     * structure correctness. The method <code>check</code> is invoked when the node is
     * matched.
     */
    private final class SerializableChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(final Node node, final IXASTNode javanode) {
            // The head node types limit this checker to type declarations, which is why the cast
            // holds.
            final IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
            final IXTypeBinding tb = tdecl.resolveBinding();
            // A class that is not itself serializable returns FALSE before the map is read, so
            // nothing is recorded for its supertypes here.
            if(!isSerializable(tb)) {
                return ICheckerType.FALSE;
            }

            // The map is shared with FieldTypeChecker and SerializableError through the global
            // attribute, and is created here only when no checker has stored one yet.
            Map<String, IXASTNode> name =
                (Map<String, IXASTNode>) Node.getGlobalAttribute("ERROR");
            if(name == null) {
                name = new HashMap<String, IXASTNode>();
            }

            // check super class
            final IXTypeBinding sclass = tb.getSuperclass();
            // The containsKey test comes before the serializability check, so a type that is
            // already recorded is neither examined nor overwritten again.
            if(!isNullBinding(sclass) && !name.containsKey(sclass.getQualifiedName())) {
                if(checkNonSerializableType(sclass)) {
                    // The declared superclass type node is stored so that the reported error
                    // points at the extends clause.
                    name.put(sclass.getQualifiedName(), tdecl.getSuperclassType());
                }
            }

            // check interfaces
            final List<IXType> interfaces = tdecl.superInterfaceTypes();
            for(final IXType type : interfaces) {
                final IXTypeBinding itb = type.resolveBinding();
                if(!isNullBinding(itb) && !name.containsKey(itb.getQualifiedName())) {
                    if(checkNonSerializableType(itb)) {
                        name.put(itb.getQualifiedName(), type);
                    }
                }
            }
            // The map must be written back, because a newly created map would otherwise never
            // reach the field checker or the error display.
            Node.setGlobalAttribute("ERROR", name);

            return ICheckerType.TRUE;
        }
    }

    /**
     * The class implements Java node checker, which is used to check the node type, AST
     * structure correctness. The method <code>check</code> is invoked when the node is
     * matched.
     */
    private final class FieldTypeChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(final Node node, final IXASTNode javanode) {
            final IXFieldDeclaration fdecl = (IXFieldDeclaration) javanode;
            final int modifier = fdecl.getModifiers();
            // Transient and static fields are not part of an instance's serialized state, so they
            // return DONT_CARE and their types are never checked.
            if(XModifierUtil.isTransient(modifier) || XModifierUtil.isStatic(modifier)) {
                return ICheckerType.DONT_CARE;
            }
            final IXTypeBinding tb = fdecl.getType().resolveBinding();
            if(isNullBinding(tb)) {
                return ICheckerType.DONT_CARE;
            }

            Map<String, IXASTNode> name =
                (Map<String, IXASTNode>) Node.getGlobalAttribute("ERROR");
            if(name == null) {
                name = new HashMap<String, IXASTNode>();
            }
            // A field type is added under the same qualified-name key as supertypes, so a type
            // used both as a supertype and as a field type gives one error.
            if((tb != null) && !name.containsKey(tb.getQualifiedName())) {
                if(checkNonSerializableType(tb)) {
                    name.put(tb.getQualifiedName(), fdecl.getType());
                }
            }
            Node.setGlobalAttribute("ERROR", name);
            return ICheckerType.TRUE;
        }
    }

    /**
     * The method checking the Java node error. It displays how the errors is generated
     * if the node is matched. The node type is obtained by using <code>getHeadNodeTypes</code>
     * method.
     */
    private final class SerializableError implements IJavaErrorDisplay {

        @Override
        public List<IJtestError> getErrors(final List<IXASTNode> javanodes,
            final Node<IXASTNode, IXCompilationUnit> node) {
            final Map<String, IXASTNode> list =
                (Map<String, IXASTNode>) Node.getGlobalAttribute("ERROR");

            final List<JtestError> errors = new ArrayList<JtestError>();
            if(list != null) {
                for(final Map.Entry<String, IXASTNode> e : list.entrySet()) {
                    final String qn = e.getKey();
                    final IXASTNode astnode = e.getValue();
                    // Entries whose stored node is null are skipped, because without a node there
                    // is no source position for the error.
                    if(astnode != null) {
                        final JtestError error = new JtestError(getPosition(astnode), getErrorMessage(1, qn));
                        errors.add(error);
                    }
                }
            }
            return toJtestErrorArray(errors);
        }
    }

    private static final int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION,};

    public SERIAL(final JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * Returns true only if this binding and every superclass above it fail isSerializable. Any
     * serializable ancestor makes the result false. Example: C extends B extends A, where only A
     * is serializable: the recursion reaches A, returns false, and C counts as acceptable.
     */
    private boolean checkNonSerializable0(final IXTypeBinding tb) {
        if(isNullBinding(tb)) {
            return false;
        }
        if(isSerializable(tb)) {
            return false;
        }

        final IXTypeBinding stb = tb.getSuperclass();
        if(!isNullBinding(stb)) {
            if(!checkNonSerializable0(stb)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void build(final Node head_node) {
        final Node fdecl = new Node(IXASTNode.FIELD_DECLARATION, this,
            head_node.getFilePath());
        fdecl.setNodeChecker(new FieldTypeChecker());

        head_node.setNodeChecker(new SerializableChecker());
        head_node.setErrorDisplay(new SerializableError());
        // Chaining the field node after the head node is what makes FieldTypeChecker look at field
        // declarations, alongside the type checks done by SerializableChecker.
        head_node.next(fdecl);
    }

    protected final boolean checkNonSerializableType(final IXTypeBinding tb) {
        return checkNonSerializable0(tb);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

    /**
     * Null bindings and primitives count as serializable, so types that cannot be resolved are
     * never reported.
     */
    private static boolean isSerializable(IXTypeBinding tb) {
        if(isNullBinding(tb) || tb.isPrimitive()) {
            return true;
        }
        if(tb.isArray()) {
            // Only the element type of an array is tested after this point. A primitive element
            // returns true at once, and any other element type goes through the same name and
            // interface checks.
            tb = tb.getElementType();
            if(tb.isPrimitive()) {
                return true;
            }
        }
        final String qualifiedName = tb.getQualifiedName();
        if("java.io.Serializable".equals(qualifiedName)) {
            return true;
        }
        // A type other than java.io.Serializable itself is serializable only when RulesUtil finds
        // java.io.Serializable among its super interfaces.
        return RulesUtil.isSuperInterface(tb, "java.io", "java.io.Serializable", true);
    }
}
