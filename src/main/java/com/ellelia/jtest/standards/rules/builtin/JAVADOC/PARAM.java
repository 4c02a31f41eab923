/*
 * Reports, for methods that have Javadoc and pass the inherited modifier filter, each @param entry
 * that has no matching written @param tag. build sets up that filter from four stored visibility
 * options, then installs a checker and an error display on the head node. The checker compares the
 * @param entries of getCompleteJavadocTags(false, false) by name with the @param tags written
 * outside brackets. It stores the unmatched entries on the node under MISSING_PARAM and returns
 * TRUE when there are any. The display reads that array back and emits one error per named entry,
 * attaching the text of a suggested @param line to each.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * <p>
 * 功能说明：核查public/protected/private方法的javadoc中的参数注释
 *                以下情况忽略检查：
 *                a. javadoc中含有@inheritDoc标签时
 *                b. javadoc中含有@see标签时
 */
public class PARAM extends AbstractModifierParamMethodJavadoc
{

    /**
     * Node attribute key shared by the checker and the display: the checker stores an IXJavadocTag
     * array of unmatched entries under it, and the display reads that array back.
     */
    private static final String MISSING_PARAM = "MISSING_PARAM";

    /**
     * Default values for the four visibility options; build reads the current values from the
     * store under the keys CHECK_PUBLIC, CHECK_PROTECTED, CHECK_PACKAGE and CHECK_PRIVATE.
     */
    public static final boolean DEFAULT_CHECK_PUBLIC = true;

    public static final boolean DEFAULT_CHECK_PROTECTED = true;

    public static final boolean DEFAULT_CHECK_PACKAGE = true;

    public static final boolean DEFAULT_CHECK_PRIVATE = false;

    private final class ParamTagChecker implements IJavaNodeChecker
    {
        public CheckType.CType check(final Node node, final IXASTNode astnode)
        {
            IXMethodDeclaration mdecl = (IXMethodDeclaration) astnode;
            IXJavadoc javadoc = mdecl.getJavadoc();
            // A method without Javadoc, or whose modifiers fail the filter set by init in build,
            // is never reported; both cases fall through to the final FALSE.
            if (javadoc != null && isValidMethodModifier(mdecl.getModifiers()))
            {
                // valid javadoc found
                if (canIgnoreCheck(mdecl.resolveBinding(), javadoc, getInheritedMethodObject()))
                {
                    // can ignore
                    return ICheckerType.FALSE;
                }
                
                // Only @param tags outside brackets count as written, so a name that appears only
                // inside brackets is still treated as missing.
                List<IXJavadocTag> plist = javadoc.getTags("@param").stream().filter(p -> !p.isInsideBracket()).collect(Collectors.toList());
                IXJavadocTag [] params = plist.toArray(new IXJavadocTag[plist.size()]);
                
                // This list is the reference: each of its @param entries must be matched by name
                // among the written tags in params.
                List<IXJavadocTag> clist = javadoc.getCompleteJavadocTags(false,false);
                IXJavadocTag[] complete = clist.toArray(new IXJavadocTag[clist.size()]);
                
                List missing_params = new ArrayList();

                // javadoc with @see or @inheritDoc is not checked
                List<IXJavadocTag> seeTags = javadoc.getTags("@see");
                // The @see and @inheritDoc exits return before MISSING_PARAM is set, so nodes
                // skipped here carry no array.
                if (!seeTags.isEmpty())
                {
                    return ICheckerType.FALSE;
                }
                List<IXJavadocTag> inheritDocTag = javadoc.getTags("@inheritDoc");
                if (!inheritDocTag.isEmpty())
                {
                    return ICheckerType.FALSE;
                }
                // Linear search with n reference entries and m written tags, costing up to n*m
                // name comparisons. Example: reference names a, b, c and written tags a, c leave j
                // at params.length only for b, so b alone is added.
                for (int i = 0; i < complete.length; i++)
                {
                    if ("@param".equals(complete[i].getType().getType()))
                    {
                        int j = 0;
                        IXJavadocTagName tname1 = complete[i].getName();
                        // Reference entries without a name are skipped rather than reported.
                        if (tname1 != null)
                        {
                            for (j = 0; j < params.length; j++)
                            {
                                IXJavadocTagName tname2 = params[j].getName();
                                // Written tags without a name never match any entry.
                                if (tname2 != null
                                        && tname1.getName().equals(tname2.getName()))
                                {
                                    break;
                                }
                            }
                            // j reaches params.length only when the inner loop finished without a
                            // break; with no written tags at all, every named reference @param
                            // entry lands here.
                            if (j >= params.length)
                            {
                                missing_params.add(complete[i]);
                            }
                        }
                    }
                }
                // The array is stored even when empty, so after a full comparison the display
                // finds a zero-length array rather than null.
                node.setAttribute(MISSING_PARAM, missing_params
                        .toArray(new IXJavadocTag[missing_params.size()]));
                return missing_params.size() > 0 ? ICheckerType.TRUE : ICheckerType.FALSE;
            }
            // no javadoc or modifier not checked
            return ICheckerType.FALSE;
        }

    }

    public PARAM(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    /**
     * Passes the four stored visibility switches to the inherited filter before the checker runs,
     * because isValidMethodModifier depends on them.
     */
    protected void build(Node head_node)
    {
        super.init(getBooleanStoreValue("CHECK_PUBLIC"),
                getBooleanStoreValue("CHECK_PACKAGE"),
                getBooleanStoreValue("CHECK_PROTECTED"),
                getBooleanStoreValue("CHECK_PRIVATE"));
        head_node.setNodeChecker(new ParamTagChecker());
        head_node.setErrorDisplay(new ParamTagError());
    }

    /**
     * Marker attribute key whose value is the suggested tag text for the missing parameter; the
     * value is null when no resolved parameter has that name.
     */
    private static final String MISSING_TAG = "MISSING_TAG";
    
    private final class ParamTagError implements IJavaErrorDisplay
    {

        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
        {
            IXJavadocTag[] tags = (IXJavadocTag[]) node.getAttribute(MISSING_PARAM);
            List<IJtestError> errors = new ArrayList<>();
            IXASTNode javanode = node.getCurrentJavaNode();
            IXMethodDeclaration mdecl = (IXMethodDeclaration)javanode;
            IXSimpleName mn = mdecl.getName();
            
            // Builds a map from each resolved parameter name to its suggested tag text, so each
            // missing entry can be matched to a parameter by name.
            List<IXSingleVariableDeclaration> methParams = mdecl.parameters();
            int size = methParams.size();
            Map<String, String> paramTags = new HashMap<>();
            for (int i = 0; i < size; i++)
            {
            	IXSingleVariableDeclaration varDecl = methParams.get(i);
            	IXVariableBinding vbind = varDecl.resolveBinding();
                // A parameter whose binding does not resolve gets no map entry, so its error
                // carries a null MISSING_TAG value.
                if (!isNullBinding(vbind)) {
                	// For a parameter named count, the text is "@param count " followed by the
                	// toString form of its declared type.
                	String fullParamTag = new StringBuilder("@param ").append(vbind.getName()).append(" ").append(varDecl.getType().toString()).toString();
                	
                	paramTags.put(vbind.getName(), fullParamTag);
                }
            }
            // tags is null when MISSING_PARAM was never set on this node; the loop condition then
            // leaves the list empty.
            for (int i = 0; tags != null && i < tags.length; i++) {
                IXJavadocTagName tname = tags[i].getName();
                if (tname != null) {
                    String name = tname.getName();
                    // Every error sits on the span of the method name, not on the parameter;
                    // message index 1 receives the method identifier and the parameter name.
                    JtestError err = new JtestError(mn.getStartLine(), mn
                            .getStartColumn(), mn.getEndLine(), mn
                            .getEndColumn(), getErrorMessage(1, mn
                            .getIdentifier(), name));
                    err.addExtraMarkerAttribute(MISSING_TAG, paramTags.get(name));
                    errors.add(err);
                }
            }
            return errors;
        }
    }
}
