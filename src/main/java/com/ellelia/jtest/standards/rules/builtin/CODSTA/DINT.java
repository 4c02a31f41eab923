/*
 * Reports the places in a compilation unit that use types marked as internal. A type counts as
 * internal when its fully qualified name matches a configured internal-package pattern, when its
 * source has a configured internal comment or Javadoc tag, or when it carries a configured
 * annotation. build reads every setting once and installs DINTChecker on compilation-unit nodes.
 * check gathers the referenced types from imports, inheritance, instanceof, class literals,
 * instance creation, declarations, parameterized types and method invocations. It groups the
 * referencing nodes by type name, classifies each type once, and emits one error per recorded
 * node.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.exception.SourceUnavailableException;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNonJavadocComment;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXParameterizedType;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.IXTypePattern;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.xtest.common.regex.RegExpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * build fills the setting fields below and the inner checker reads them, so build must run before
 * any check. The comment cache lives on the rule rather than the checker, so it is kept across
 * every compilation unit checked with this instance.
 */
public class DINT extends AbstractParameterizedRule implements IJtestLogger {
    /**
     * Each table setting pairs a store key, which holds the serialized table, with the column id
     * that readTableContent needs to parse it.
     */
    private final static String _INTERNAL_PACKAGES = "INTERNAL_PACKAGES"; //$NON-NLS-1$
    private final static String _INTERNAL_PACKAGES_COLUMN = "CODSTA_ORG_DINT_INTERNAL_PACKAGES_COLUMN1"; //$NON-NLS-1$

    private final static String _NO_CHECK_PACKAGES = "NO_CHECK_PACKAGES"; //$NON-NLS-1$
    private final static String _NO_CHECK_PACKAGES_COLUMN = "CODSTA_ORG_DINT_NO_CHECK_PACKAGES_COLUMN1"; //$NON-NLS-1$

    private final static String _INTERNAL_CLASS_ANNOTATIONS = "INTERNAL_CLASS_ANNOTATIONS"; //$NON-NLS-1$
    private final static String _INTERNAL_CLASS_ANNOTATIONS_COLUMN = "CODSTA_ORG_DINT_INTERNAL_CLASS_ANNOTATIONS_COLUMN"; //$NON-NLS-1$

    /**
     * Store keys for the three comment switches; shouldCheckComments turns off all source scanning
     * when every one of them is false.
     */
    private final static String _CHECK_SINGLE_LINE_COMMENTS = "CHECK_SINGLE_LINE_COMMENTS"; //$NON-NLS-1$
    private final static String _CHECK_CSTYLE_COMMENTS = "CHECK_CSTYLE_COMMENTS"; //$NON-NLS-1$
    private final static String _CHECK_JAVADOC_TAGS = "CHECK_JAVADOC_TAGS"; //$NON-NLS-1$

    /**
     * Store keys for the comment text and the Javadoc tag type that mark a type as internal;
     * hasInternalComment compares against both.
     */
    private final static String _INTERNAL_COMMENT = "INTERNAL_COMMENT"; //$NON-NLS-1$
    private final static String _INTERNAL_JAVADOC_TAG = "INTERNAL_JAVADOC_TAG"; //$NON-NLS-1$

    /**
     * Node kinds collected from each checked unit. Every kind here has its own case in check's
     * switch; a kind added without a case reaches only the debug log in the default branch.
     */
    private final static int[] _SUB_NODES = new int[] {
        IXASTNode.IMPORT_DECLARATION,
        IXASTNode.TYPE_DECLARATION, // extends, implements
        IXASTNode.INSTANCEOF_EXPRESSION,
        IXASTNode.PATTERN_INSTANCEOF_EXPRESSION,
        IXASTNode.TYPE_LITERAL, // *.class
        IXASTNode.CLASS_INSTANCE_CREATION,
        IXASTNode.VARIABLE_DECLARATION_STATEMENT,
        IXASTNode.FIELD_DECLARATION,
        IXASTNode.PARAMETERIZED_TYPE,
        IXASTNode.METHOD_INVOCATION,
    };

    /**
     * Regex patterns, each matched against a referenced type's full qualified name, not its
     * package alone.
     */
    private List<String> _internalPackagesValue;
    private List<String> _internalAnnotations;

    /**
     * True only when at least one annotation name is configured; when false, isTypeAnnotated
     * returns without reading any bindings.
     */
    private boolean _checkInternalAnnotations = false;

    private boolean _checkSingleLineComments = false;
    private boolean _checkCStyleComments = false;
    private boolean _checkJavaDocTag = false;
    /**
     * Node type codes passed to findNodes: -119 is present when C-style comment checking is on and
     * -120 when single-line checking is on, so the array is empty when both are off.
     */
    private int [] _commentsTypesToCheck;

    /**
     * Compared case-insensitively with the trimmed body of non-Javadoc comments.
     */
    private String _internalCommentValue;
    /**
     * Compared case-sensitively with each Javadoc tag type.
     */
    private String _internalJavaDocTag;

    /**
     * Patterns matched against the checked unit's own package name; a match skips the whole unit.
     */
    private List<String> _noCheckPackagesValue = new ArrayList<String>();

    /**
     * The default message index
     */
    private final static int _DEFAULT_ERROR_MESSAGE_INDEX = 3;
    /**
     * Maps a qualified type name to the combined comment and annotation verdict, so that another
     * type's source is scanned at most once per rule instance; nothing shown ever clears it.
     */
    private Map<String, Boolean> _hasInternalCommentCache = new HashMap<String, Boolean>();

    public DINT(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * The two comment flags must be assigned before getCommentNodeTypes is called, because that
     * method reads them to build _commentsTypesToCheck.
     */
    @Override
    protected void build(Node head_node )
    {
        _noCheckPackagesValue = readTableContent(_NO_CHECK_PACKAGES, _NO_CHECK_PACKAGES_COLUMN);
        _internalPackagesValue = readTableContent(_INTERNAL_PACKAGES, _INTERNAL_PACKAGES_COLUMN);
        _internalAnnotations = readTableContent(_INTERNAL_CLASS_ANNOTATIONS, _INTERNAL_CLASS_ANNOTATIONS_COLUMN);
        _checkInternalAnnotations = _internalAnnotations.size() > 0;
        _checkSingleLineComments = getBooleanStoreValue(_CHECK_SINGLE_LINE_COMMENTS);
        _checkCStyleComments = getBooleanStoreValue(_CHECK_CSTYLE_COMMENTS);
        _checkJavaDocTag = getBooleanStoreValue(_CHECK_JAVADOC_TAGS);
        _commentsTypesToCheck = getCommentNodeTypes();
        _internalCommentValue = getStringStoreValue(_INTERNAL_COMMENT);
        _internalJavaDocTag = getStringStoreValue(_INTERNAL_JAVADOC_TAG);

        head_node.setNodeChecker(new DINTChecker());
        head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        // The checker casts every node it receives to IXCompilationUnit, so this list must stay
        // limited to compilation units.
        return new int[]{IXASTNode.COMPILATION_UNIT};
    }

    /**
     * Parses the stored table string as a single text column and returns the first cell of each
     * row in row order; an empty table gives an empty list.
     */
    private List<String> readTableContent(String sTableName , String sColumnName) {
        return new TableModel(new TableColumnModel[] { new TableColumnTextModel(sColumnName, "") })
                .load(getStringStoreValue(sTableName))
                .getTableRows().stream()
                .map( row -> row.getCell(0).getStringValue())
                .collect(Collectors.toList());
    }

    /**
     * With both styles enabled the result is [-119, -120]; with only single-line comments enabled
     * it is [-120].
     */
    private int[] getCommentNodeTypes()
    {
        List<Integer> comments = new ArrayList<>();

        if (_checkCStyleComments)
        {
            comments.add(-119);
        }
        if (_checkSingleLineComments)
        {
            comments.add(-120);
        }

        return comments.stream().mapToInt(i->i).toArray();
    }

    /**
     * Runs once per compilation unit: it collects references, classifies each referenced type, and
     * attaches the errors to the node.
     */
    private final class DINTChecker implements IJavaNodeChecker, IJtestLogger {
        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXCompilationUnit xCompilationUnit = (IXCompilationUnit) javanode;

            IXPackageDeclaration xPackageDeclaration = xCompilationUnit.getPackage();
            // Units in the default package have no package name to match against, so they are
            // never reported.
            if (xPackageDeclaration == null) {
                return ICheckerType.FALSE;
            }
            String sPackageName = xPackageDeclaration.getName().getFullyQualifiedName();
            for( String sPackageToSkip : _noCheckPackagesValue )
            {
                if ( isValidRegExp(sPackageToSkip, sPackageName, false) )
                {
                    return ICheckerType.FALSE;
                }
            }

            List<JtestError> errors = new ArrayList<JtestError>();
            // Keyed by qualified type name, so repeated references to one type share a single
            // classification, which may require loading that type's source.
            Map<String, CompilationUnitNodesData> nodesToCheck = new HashMap<>();
            List<IXASTNode> xSubNodes = xCompilationUnit.findSubNodes(_SUB_NODES);

            // A SourceUnavailableException in any case only drops the current node; the remaining
            // nodes are still processed.
            for( IXASTNode xNode : xSubNodes )
            {
                try {
                    switch(xNode.getNodeType())
                    {
                        case IXASTNode.IMPORT_DECLARATION:
                            IXImportDeclaration xImportDeclaration = (IXImportDeclaration) xNode;
                            IXBinding xBinding = xImportDeclaration.resolveBinding();
                            // Only bindings of kind TYPE are cast to a type binding; imports
                            // resolving to any other kind are ignored.
                            if ( xBinding.getKind() == IXBinding.TYPE) {
                                IXTypeBinding xTypeBinding = (IXTypeBinding) xBinding;
                                updateNodesToCheck(nodesToCheck, xTypeBinding, xNode);
                            }
                            break;
                        // Blames the class that declares the invoked method, and uses message 1,
                        // which names the method; unresolved bindings are skipped.
                        case IXASTNode.METHOD_INVOCATION:
                            IXMethodInvocation xMethodInvocation = (IXMethodInvocation) xNode;
                            IXMethodBinding xMethodBinding = xMethodInvocation.resolveMethodBinding();
                            if (!isNullBinding(xMethodBinding))
                            {
                                IXTypeBinding xTypeBinding = xMethodBinding.getDeclaringClass();
                                int iErrorMessage = 1; // message that includes methodName in error message
                                String sErrorMessage = xMethodBinding.getName();
                                updateNodesToCheck(nodesToCheck, xTypeBinding, xNode, iErrorMessage, sErrorMessage);
                            }
                            break;
                        // Every interface and the superclass are reported at the declaring type's
                        // name node, using message 4 with the class identifier.
                        case IXASTNode.TYPE_DECLARATION:
                            IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration) xNode;
                            IXTypeBinding xTypeBinding = xTypeDeclaration.resolveBinding();
                            int iMessageIndex = 4; // message that includes className in error message
                            IXSimpleName xTypeDeclarationName = xTypeDeclaration.getName();
                            for( IXTypeBinding interfaceType : xTypeBinding.getInterfaces() )
                            {
                                updateNodesToCheck(nodesToCheck, interfaceType, xTypeDeclarationName , iMessageIndex , xTypeDeclarationName.getIdentifier());
                            }

                            IXTypeBinding superclassType = xTypeBinding.getSuperclass();
                            if (superclassType != null)
                            {
                                updateNodesToCheck(nodesToCheck, superclassType, xTypeDeclarationName , iMessageIndex , xTypeDeclarationName.getIdentifier());
                            }
                            break;
                        case IXASTNode.INSTANCEOF_EXPRESSION:
                            IXInstanceofExpression xInstanceExpression = (IXInstanceofExpression) xNode;
                            IXType rightOperand = xInstanceExpression.getRightOperand();
                            xTypeBinding = rightOperand.resolveBinding();
                            updateNodesToCheck(nodesToCheck, xTypeBinding, xNode);
                            break;
                        // Only type patterns are considered. The type is taken from the pattern
                        // variable's binding, and an unresolved binding skips the node.
                        case IXASTNode.PATTERN_INSTANCEOF_EXPRESSION:
                            IXPatternInstanceOfExpression ixPatternInstanceOfExpression = (IXPatternInstanceOfExpression) xNode;
                            if (!(ixPatternInstanceOfExpression.getPattern() instanceof IXTypePattern))
                            {
                                break;
                            }
                            IXTypePattern pattern = (IXTypePattern) ixPatternInstanceOfExpression.getPattern();
                            IXSingleVariableDeclaration patternVariable = pattern.getPatternVariable();
                            IXVariableBinding variableBinding = patternVariable.resolveBinding();
                            if (isNullBinding(variableBinding))
                            {
                                break;
                            }
                            xTypeBinding = variableBinding.getType();
                            updateNodesToCheck(nodesToCheck, xTypeBinding, xNode);
                            break;
                        case IXASTNode.TYPE_LITERAL:
                            IXTypeLiteral typeLiteralNode = (IXTypeLiteral) xNode;
                            xTypeBinding =  typeLiteralNode.getType().resolveBinding();
                            updateNodesToCheck(nodesToCheck, xTypeBinding, xNode);
                            break;
                        case IXASTNode.CLASS_INSTANCE_CREATION:
                            IXClassInstanceCreation instanceCreationNode = (IXClassInstanceCreation) xNode;
                            xTypeBinding =  instanceCreationNode.getType().resolveBinding();
                            updateNodesToCheck(nodesToCheck, xTypeBinding, xNode);
                            break;
                        // The name placed in the message is that of the last fragment, so `Foo a,
                        // b;` yields one report naming b. A statement with no fragments is skipped
                        // through continue, which moves on to the next sub-node.
                        case IXASTNode.VARIABLE_DECLARATION_STATEMENT:
                            IXVariableDeclarationStatement xVariableDeclarationStatement = (IXVariableDeclarationStatement) xNode;
                            xTypeBinding = xVariableDeclarationStatement.getType().resolveBinding();
                            int iErrorMessage = 2; // message that includes field or variabe name in error message
                            List<IXVariableDeclarationFragment> xVariableDeclarationFragments =
                                xVariableDeclarationStatement.findSubNodes(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT });
                            if ( xVariableDeclarationFragments.size() < 1 )
                                    continue;
                            String sErrorMessage = xVariableDeclarationFragments.get(xVariableDeclarationFragments.size() - 1)
                                .getName().getIdentifier();
                            updateNodesToCheck(nodesToCheck, xTypeBinding, xNode, iErrorMessage, sErrorMessage);
                            break;
                        // Fields are handled in the same way as locals: the declared type is
                        // checked and the last fragment's name goes into message 2.
                        case IXASTNode.FIELD_DECLARATION:
                            IXFieldDeclaration xFieldDeclaration = (IXFieldDeclaration) xNode;
                            xTypeBinding = xFieldDeclaration.getType().resolveBinding();
                            iErrorMessage = 2; // message that includes field or variabe name in error message
                            xVariableDeclarationFragments =
                                xFieldDeclaration.findSubNodes(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT });
                            if ( xVariableDeclarationFragments.size() < 1 )
                                continue;
                            sErrorMessage = xVariableDeclarationFragments.get(xVariableDeclarationFragments.size() - 1)
                                .getName().getIdentifier();
                            updateNodesToCheck(nodesToCheck, xTypeBinding, xNode, iErrorMessage, sErrorMessage);
                            break;
                        case IXASTNode.PARAMETERIZED_TYPE:
                            IXParameterizedType xParameterizedType = (IXParameterizedType) xNode;
                            xTypeBinding = xParameterizedType.resolveBinding();
                            updateNodesToCheck(nodesToCheck, xTypeBinding, xNode);
                            break;
                        // Reached only if _SUB_NODES lists a kind that has no case above.
                        default:
                            debug(new StringBuilder("Unsupported xast node. Node type: ").append(xNode.getNodeType()).toString());
                            break;
                    }
                }
                catch(SourceUnavailableException e)
                {
                    info(new StringBuilder("Source unavailable in: ").append(xNode.getFileName()).append(" file").toString());
                    continue;
                }

            }

            // The package test runs first and short-circuits, so isInternalClass, which may parse
            // another type's source, runs only for names that no internal-package pattern matches.
            for( Map.Entry<String, CompilationUnitNodesData> entry : nodesToCheck.entrySet() )
            {
                CompilationUnitNodesData compilationUnitNodesData = entry.getValue();
                if ( isInternalPackage(entry.getKey()) || isInternalClass(compilationUnitNodesData.xTypeBinding) )
                {
                    for( NodeData nodeData : compilationUnitNodesData.nodes )
                    {
                        // Nodes that carry a name use the three-argument message form. The others
                        // use the default index 3 together with the type name.
                        if (nodeData.hasMessage()) {
                            errors.add(new JtestError(getPosition(nodeData.xNode),
                                getErrorMessage(nodeData.iErrorMessIndex, nodeData.sErrorMessage, entry.getKey())));
                        } else {
                            errors.add(new JtestError(getPosition(nodeData.xNode),
                                getErrorMessage(nodeData.iErrorMessIndex, entry.getKey())));
                        }
                    }
                }
            }

            // On violations the errors are stored under the node's ERRORS attribute and TRUE is
            // returned; otherwise FALSE is returned and no attribute is set.
            if ( errors.size() > 0 )
            {
                node.setAttribute("ERRORS", errors); //$NON-NLS-1$
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }

        /**
         * Represents the nodes to be checked and stores the compilation unit information which is used to determine
         * whether it was an internal class or not.
         */
        private void updateNodesToCheck(Map<String, CompilationUnitNodesData> nodesToCheck, IXTypeBinding xTypeBinding,
                        IXASTNode xNodeToReportError) throws SourceUnavailableException
        {
            // Passing null as the message makes NodeData.hasMessage false, so the report falls
            // back to the form that shows only the type name.
            updateNodesToCheck(nodesToCheck, xTypeBinding, xNodeToReportError, _DEFAULT_ERROR_MESSAGE_INDEX, null);
        }

        /**
         * Primitive types and every name beginning with "java.lang." are dropped. Subpackages fall
         * under that prefix too, so java.lang.reflect.Method is never reported.
         */
        private void updateNodesToCheck(Map<String, CompilationUnitNodesData> nodesToCheck, IXTypeBinding xTypeBinding,
                        IXASTNode xNodeToReportError, int errorMessageIndex, String errorMessage) throws SourceUnavailableException
        {
            String sFQName = xTypeBinding.getQualifiedName2();
            if ( xTypeBinding.isPrimitive() || sFQName.startsWith("java.lang.") ) //$NON-NLS-1$
            {
                // primitive and java.lang types don't have comments, can't be afftected by annotation nor are
                // self defined
                return;
            }

            // The first reference to a type stores its binding; later references only append their
            // nodes, so the binding from the first reference is the one classified.
            if ( !nodesToCheck.containsKey(sFQName) )
            {
                nodesToCheck.put(sFQName, CompilationUnitNodesData.create(xTypeBinding, xNodeToReportError, errorMessageIndex, errorMessage));
            }
            else
            {
                nodesToCheck.get(sFQName).addNode(xNodeToReportError, errorMessageIndex, errorMessage);
            }
        }

        /**
         * The result comes from the cache when present. Otherwise the referenced type's own unit
         * is scanned, but only if some comment option is on; unavailable source counts as no
         * internal comment. The annotation test follows, and the combined verdict is cached.
         */
        private boolean isInternalClass(IXTypeBinding xTypeBinding)
        {
            String sFQName = xTypeBinding.getQualifiedName2();

            if (_hasInternalCommentCache.containsKey(sFQName))
            {
                return _hasInternalCommentCache.get(sFQName);
            }

            boolean isInternal = false;
            try
            {
                if (shouldCheckComments())
                {
                    IXCompilationUnit xCompilationUnit = xTypeBinding.getXCompilationUnit();
                    isInternal = compilationUnitHasInternalComments(xCompilationUnit, xTypeBinding);
                }
            }
            catch(SourceUnavailableException e)
            {
                _hasInternalCommentCache.put(sFQName, false);
                isInternal = false;
            }

            // The annotation test runs even when the comment scan was skipped or failed, so
            // annotations alone can still mark a type internal.
            isInternal = isInternal || isTypeAnnotated(xTypeBinding);

             _hasInternalCommentCache.put(sFQName, isInternal);

            return isInternal;
        }

        private boolean shouldCheckComments()
        {
            if (!_checkCStyleComments && !_checkJavaDocTag && !_checkSingleLineComments)
            {
                return false;
            }
            return true;
        }

        /**
         * Collects the qualified names of the annotation types on the binding and requires an
         * exact match with a configured name. For example, a configured com.acme.Internal matches
         * only that qualified name, never the simple name Internal.
         */
        private boolean isTypeAnnotated(IXTypeBinding xTypeBinding) {
            if ( !_checkInternalAnnotations )
            {
                return false;
            }

            Set<String> typeAnnotations = Stream.of(xTypeBinding.getAnnotations())
                    .map(IXAnnotationBinding::getAnnotationType)
                    .map(IXTypeBinding::getQualifiedName2)
                    .collect(Collectors.toSet());

            if ( typeAnnotations.isEmpty() )
            {
                return false;
            }

            return _internalAnnotations.stream().anyMatch(typeAnnotations::contains);
        }

        /**
         * Scans comments of the enabled kinds across the whole source unit of the referenced type,
         * plus that type's own Javadoc when Javadoc checking is on. The first match ends the scan.
         */
        private boolean compilationUnitHasInternalComments(IXCompilationUnit xCompilationUnit, IXTypeBinding xTypeBinding) {
            int iTypeDeclarationStartLine =  getStartLineOfTypeDeclaration(xTypeBinding);
            List<IXASTNode> nodes = xCompilationUnit.findNodes(_commentsTypesToCheck);
            // The Javadoc is appended to the list returned by findNodes, so it is tested after all
            // non-Javadoc comments.
            getJavaDocOfTypeDeclaration(xTypeBinding).ifPresent(nodes::add);
            for( IXASTNode node : nodes )
            {
                // non-javadoc comments below the start of the type declaration are skipped
                if (((node.getNodeType() == -120) ||
                    (node.getNodeType() == -119)) && (node.getStartLine() > iTypeDeclarationStartLine))
                {
                    continue;
                }

                if ( hasInternalComment(node) )
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the declaration's start line without its Javadoc; it returns 0 when there is no
         * declaration or when parsing fails, and logs the failure.
         */
        private int getStartLineOfTypeDeclaration(IXTypeBinding xTypeBinding)
        {
          try {
            IXTypeDeclaration xTypeDeclaration = xTypeBinding.getTypeDeclaration();
            return xTypeDeclaration != null ? xTypeDeclaration.getStartLineWithoutJavadoc() : 0 ;
          } catch (ParseException | BigFileException e) {
            error(e);
          }
          return 0;
        }

        /**
         * Yields the Javadoc of the type's declaration, or empty when Javadoc checking is off, the
         * declaration is absent, or parsing fails.
         */
        private Optional<IXJavadoc> getJavaDocOfTypeDeclaration(IXTypeBinding xTypeBinding)
        {
            if (!_checkJavaDocTag)
            {
                return Optional.empty();
            }

            try {
                return Optional.ofNullable(xTypeBinding.getTypeDeclaration())
                    .map(IXBodyDeclaration::getJavadoc);

              } catch (ParseException | BigFileException e)
              {
                error(e);
              }
            return Optional.empty();
        }

        /**
         * A non-Javadoc comment matches only when its whole trimmed body equals the configured
         * text, ignoring case: a configured "internal" matches a body of " INTERNAL " but not
         * "internal use only". A Javadoc matches when any of its tags has a type exactly equal to
         * the configured tag.
         */
        private boolean hasInternalComment(IXASTNode xastNode)
        {
            switch( xastNode.getNodeType() )
            {
                case -120:
                case -119:
                    String sCommentContent = ((IXNonJavadocComment)xastNode).getBody().trim();
                    return _internalCommentValue.equalsIgnoreCase(sCommentContent);
                case IXASTNode.JAVADOC:
                    return ((IXJavadoc)xastNode).getTags().stream()
                    .map(IXJavadocTag::getType)
                    .map(IXJavadocTagType::getType)
                    .anyMatch(_internalJavaDocTag::equals);
                default:
                    return false;
            }
        }

        /**
         * Patterns that are not valid regular expressions are ignored. String.matches must match
         * the entire qualified type name, so com\.acme\.internal\..* flags com.acme.internal.Util,
         * while a bare com.acme.internal flags no type inside that package.
         */
        private boolean isInternalPackage(String sQualifiedName)
        {
            for ( String sInternalPackage : _internalPackagesValue )
            {
                if ( RegExpUtil.isRegexpValid(sInternalPackage) && sQualifiedName.matches(sInternalPackage))
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Holds the binding of one referenced type together with every node that referenced it in the
     * checked unit, in the order the nodes were found.
     */
    private static class CompilationUnitNodesData
    {
        final IXTypeBinding xTypeBinding;
        final List<NodeData> nodes;

        private CompilationUnitNodesData(IXTypeBinding xTypeBinding, List<NodeData> nodes)
        {
            this.xTypeBinding = xTypeBinding;
            this.nodes = nodes;
        }

        /**
         * Starts the node list with the first reference, so an entry in the map never has an empty
         * list.
         */
        static CompilationUnitNodesData create(IXTypeBinding xTypeBinding, IXASTNode xNode, int errorMessageIndex, String errorMessage)
        {
            ArrayList<NodeData> nodes = new ArrayList<NodeData>();
            nodes.add(new NodeData(xNode, errorMessageIndex, errorMessage));
            return new CompilationUnitNodesData(xTypeBinding, nodes);
        }

        void addNode(IXASTNode xNode, int errorMessageIndex, String errorMessage)
        {
            nodes.add(new NodeData(xNode, errorMessageIndex, errorMessage));
        }
    }

    /**
     * Holds one reference: the node whose position is reported, the message index, and an optional
     * name to include in the message.
     */
    private static class NodeData
    {
        final IXASTNode xNode;
        final int iErrorMessIndex;
        private final String sErrorMessage;

        NodeData(IXASTNode xNode, int iErrorMessIndex, String sErrorMessage) {
            this.xNode = xNode;
            this.iErrorMessIndex = iErrorMessIndex;
            this.sErrorMessage = sErrorMessage;
        }

        /**
         * A null name selects the report form that shows only the type name.
         */
        boolean hasMessage()
        {
            if (sErrorMessage != null)
                return true;
            else
                return false;
        }
    }
}
