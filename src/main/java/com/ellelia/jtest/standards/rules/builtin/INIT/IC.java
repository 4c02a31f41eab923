/*
 * Detects static fields whose initializers lead back to the same field through references to other
 * fields, and reports the path of the cycle. For each static field fragment, hasCycle collects the
 * fields named in its initializer with getInvolvedFields, then expands that list breadth-first;
 * each FieldInfo remembers the entry it was reached from. When an expanded entry matches the
 * checked field by name and declaring class, that entry is kept in errorFieldInfo and stored on
 * the node as ERROR. InitializationError later reads the attribute and follows the _preField chain
 * to build the trace.
 */
package com.ellelia.jtest.standards.rules.builtin.INIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * INIT.IC:<br>
 * Attempts to detect static fields that are circularly initialized.
 * 
 * Implemented procedure:
 * For a static field, the fields accessed in its initializer are collected,
 * then the fields accessed in their initializers, and so on.
 * If the checked field itself is reached, an error is reported.
 */
public final class IC extends JavaRule {

    /**
     * The checker acts only on nodes of type VARIABLE_DECLARATION_FRAGMENT. Nodes of type
     * SINGLE_VARIABLE_DECLARATION always return FALSE.
     */
    private static final int[] VAR_DECLS = new int[] {
        IXASTNode.VARIABLE_DECLARATION_FRAGMENT,
        IXASTNode.SINGLE_VARIABLE_DECLARATION
    };

    public IC(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * The checker instance carries errorFieldInfo between hasCycle and check, and
     * InitializationError reads what check stores on the node.
     */
    protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
        head_node.setNodeChecker(new InitializationChecker());
        head_node.setErrorDisplay(new InitializationError());
    }

    protected int[] getHeadNodeTypes() {
        return VAR_DECLS;
    }

    private final class InitializationChecker implements IJavaNodeChecker {

        /**
         * Set by hasCycle just before it returns true and read by check right after. It keeps its
         * last value between calls, so it is meaningful only after hasCycle has returned true.
         */
        private FieldInfo errorFieldInfo = null;
        
        /**
         * Only fragments that resolve to a static field are examined; locals, parameters and
         * instance fields return FALSE.
         */
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
        	if ( javanode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT ) {
        		IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)javanode;
            IXVariableBinding xvb = frag.resolveBinding();
            if (isNullBinding(xvb)) {
      				return ICheckerType.FALSE;
      			}
                boolean isField = xvb.isField();
                boolean isStatic =  XModifierUtil.isStatic(xvb.getModifiers());
                
                // test this field if its a field and it's static
                if (isField && isStatic) {
                    if (hasCycle(javanode)) {
                        node.setAttribute("ERROR", errorFieldInfo);
                        return ICheckerType.TRUE;
                    }
                }
            }
            return ICheckerType.FALSE;
        }
        
        /**
         * Lists the distinct fields referenced by simple names in the initializer of
         * lastFieldInfo's declaration, each wrapped in a FieldInfo whose _preField is
         * lastFieldInfo. A field with no initializer contributes nothing, which is where chains
         * end. Duplicates are dropped by FieldInfo.equals, that is, by name and declaring class.
         */
        private List<FieldInfo> getInvolvedFields(final FieldInfo lastFieldInfo) {
            debug(new StringBuilder("In getInvolvedFields() for: ").append(lastFieldInfo).toString());
            
            final IXExpression initializer = lastFieldInfo._declaration.getInitializer();
            final FieldInfo lastFieldInfoRef = lastFieldInfo;
            final List<FieldInfo> involvedFields = new ArrayList<FieldInfo>();
                       
            if (initializer == null) {
                return involvedFields;
            }
            
            final IXExpression initializerRef = initializer;
            
            class MyVisitor extends XASTVisitor {
            	/**
            	 * Stops the visitor from descending into anonymous class bodies, so fields named
            	 * there are not followed.
            	 */
            	public boolean visit(IXAnonymousClassDeclaration acdecl) {
            		return false;
            	}
							
							/**
							 * A field is skipped when its binding or declaring class cannot be
							 * resolved, or when its declaration cannot be fetched; an exception
							 * from getVariableDeclaration is swallowed to the same effect.
							 * Returning true lets the visit continue into child nodes.
							 */
							public boolean visit(IXSimpleName node) {
									if ( node.isField() ) {
										IXVariableBinding vb = (IXVariableBinding)node.resolveBinding();
										if (isNullBinding(vb)) {
												return true;
										}
										if ( !isNullBinding(vb.getDeclaringClass()) ) {
											IXVariableDeclaration variableDeclaration = null;
											try {
												variableDeclaration = vb.getVariableDeclaration();
											} catch (Exception e) {
											}
											if(variableDeclaration != null){
												FieldInfo newFieldInfo = new FieldInfo(
														lastFieldInfoRef,
														variableDeclaration
												);
												if ( !involvedFields.contains(newFieldInfo) ) {
														debug(new StringBuilder("Adding involved field: ").append(newFieldInfo).toString());
														involvedFields.add(newFieldInfo);
												}
											}
										}
									}
								return true;
							}
            }
            MyVisitor v = new MyVisitor(); 
            // Initializers whose containing type is of node type ANONYMOUS_CLASS_DECLARATION are
            // not visited, which yields an empty list.
            if ( initializerRef.getContainingType().getNodeType() != IXASTNode.ANONYMOUS_CLASS_DECLARATION ) {
                initializer.accept(v);
            }
            return involvedFields;
        }
        
        
        /**
         * Expands involvedFields breadth-first, using i as a cursor while newly found fields are
         * appended at the end. Each distinct field is appended at most once, so the list stays
         * finite and the loop ends. First-level entries are not compared with the checked field;
         * only entries found by expanding them are. For static int a = a + 1 the first level holds
         * a, expanding it finds a, and the trace reads a->a->a.
         */
        private boolean hasCycle(final IXASTNode fieldDeclaration) {
            FieldInfo headFieldInfo = new FieldInfo(null, (IXVariableDeclaration)fieldDeclaration);
            List<FieldInfo> involvedFields = getInvolvedFields(headFieldInfo);
            
            IXVariableBinding checkFieldBinding = ((IXVariableDeclaration)fieldDeclaration).resolveBinding();
            if (isNullBinding(checkFieldBinding)) {
                // No name binding - We can do nothing here.
                return false;
            }
            IXTypeBinding checkClassBinding = checkFieldBinding.getDeclaringClass();
            if (isNullBinding(checkClassBinding)) {
                return false;
            } else {
                // Together with the field name, this qualified class name identifies the checked
                // field when matching expanded entries.
                String currentTypeStr = checkClassBinding.getQualifiedName();
                debug(new StringBuilder("Current field: ").append(checkFieldBinding).toString());
                debug(new StringBuilder("Current type: ").append(currentTypeStr).toString());
                
                // expand all involved fields, appending newly found ones to the list
                int i = 0;
                while (i < involvedFields.size()) {
                    FieldInfo currentInvolvedField = involvedFields.get(i);
                    List<FieldInfo> nextLevelFields;
                    
                    if (currentInvolvedField._declaration != null) {
                        nextLevelFields = getInvolvedFields(currentInvolvedField);
                    } else {
                        nextLevelFields = new ArrayList<FieldInfo>();
                    }
                    
                    Iterator<FieldInfo> iter2 = nextLevelFields.iterator();
                    while (iter2.hasNext()) {
                        FieldInfo field = iter2.next();
                        debug(new StringBuilder("Next level field: ").append(field._fieldName).toString());
                        debug(new StringBuilder("Next level class: ").append(field._declaringClassName).toString());
                        
                        // we found
                        if (field._fieldName.equals(checkFieldBinding.getName()) 
                                && currentTypeStr.equals(field._declaringClassName)) {
                            // Last node's field must be as same as head node.
                            // return true => cycle detect.
                            debug("Found a cycle");
                            // The matching entry is stored rather than the head, so its _preField
                            // chain runs through every hop. For a -> b -> a, the stored entry is
                            // a, whose _preField is b, whose _preField is the head a.
                            this.errorFieldInfo = field;
                            return true;
                        }                        
                        // add if not exists.
                        if (!involvedFields.contains(field)) {
                            // contains relies on FieldInfo.equals, so a field reachable along
                            // several paths keeps only the first one found, which in this
                            // breadth-first order has the fewest hops.
                            involvedFields.add(field);
                        }
                    }
                    i++;
                }
            }

            return false;
        }
        
    }

    private final class InitializationError implements IJavaErrorDisplay {

        /**
         * Produces at most one error per node, placed at the stored entry's declaration and worded
         * with its trace. Without an ERROR attribute the list is empty.
         */
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {

            List<JtestError> jErrorList = new ArrayList<JtestError>();
            FieldInfo errorField = (FieldInfo)node.getAttribute("ERROR");
            if (errorField != null) {
                jErrorList.add(new JtestError(getPosition(errorField._declaration), getErrorMessage(1, getTrace(errorField))));
            }
            return toJtestErrorArray(jErrorList);
        }
        
        /**
         * Get the cycle trace, like "a->b->a".
         * @param errorField the field at which the cycle was found.
         * @return the trace
         */
        private String getTrace(FieldInfo errorField) {
            // Collects names while walking _preField from the found entry toward the head,
            // excluding the head itself, then appends them in reverse after the found entry's
            // name. For head a -> b -> found a: trace is [a, b], and the result is a, then ->b,
            // then ->a, giving a->b->a. The leading name stands in for the head, since a match
            // requires the same name.
            List<String> trace = new ArrayList<String>();
            FieldInfo walker = errorField;
            while (walker._preField != null) {
                trace.add(walker._fieldName);
                walker = walker._preField;
            }
            StringBuilder errorMessage = new StringBuilder(errorField._fieldName);
            for (int i = trace.size() - 1; i >= 0; i--) {
                errorMessage.append("->").append(trace.get(i));
            }
            return errorMessage.toString();
        }
    }
    
    /**
     * Hold the information of the field.
     */
    private class FieldInfo {
        /**
         * _declaringClassName stays null when the enclosing type's binding does not resolve.
         * equals and hashCode handle that through Objects, and hasCycle never matches such an
         * entry because its class comparison is against a non-null string.
         */
        final String _fieldName;
        String _declaringClassName;
        final IXVariableDeclaration _declaration;
        final FieldInfo _preField; // the previous level field.
        
        /**
         * _preField is null only for the head entry built in hasCycle; every other entry points to
         * the entry whose initializer named it.
         */
        FieldInfo(FieldInfo preField, IXVariableDeclaration declaration) {
            _preField = preField;
            _declaration = declaration;
            _fieldName = declaration.getName().getIdentifier();
            IXAbstractTypeDeclaration declType = declaration.getEnclosingType2();
            IXTypeBinding tbind = declType.resolveBinding();
            if (!isNullBinding(tbind)) {
                _declaringClassName = tbind.getQualifiedName();
            }
        }
        
        // Equality is based on field name and declaring class.
        public boolean equals(Object o) {
          if (!(o instanceof FieldInfo)) {
            return false;
          }
          FieldInfo other = (FieldInfo)o;
          // Two fields with the same name in different classes stay distinct, while one field
          // reached from different parents compares equal, which is what lets involvedFields
          // deduplicate.
          return _fieldName.equals(other._fieldName)
              && Objects.equals(_declaringClassName, other._declaringClassName);
        }
        
        /**
         * Sums the two components that equals compares, so equal entries hash alike.
         */
        public int hashCode() {
          return _fieldName.hashCode() + Objects.hashCode(_declaringClassName);
        }
        
        public String toString() {
            return new StringBuilder("FieldInfo: [Declaring Class: ").append(_declaringClassName).append(", Field Name: ").append(_fieldName).append(']').toString();
        }
        
        private final Object UNMATCHED_COV_WORKAROUND = new Object();
    }
}
