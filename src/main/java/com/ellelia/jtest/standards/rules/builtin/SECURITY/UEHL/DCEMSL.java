/*
 * Reports calls to Seam `Log` methods (debug, warn, info, fatal, trace, error) whose first
 * argument is not shown to be a constant string. `check` is the node checker for method invocation
 * head nodes. On a match it stores a `JtestError` under the "ERROR" attribute and returns TRUE for
 * the default single-error display to report. The first argument passes if it is one of the
 * following: a constant string literal; a simple name bound to a constant variable, or to one
 * initialized from a passing name (followed recursively); a String-typed qualified name with the
 * static modifier; or a field access when the CLASS_FIELDS_ARE_SAFE option is set. `build` reads
 * that option before any check runs.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.UEHL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class DCEMSL extends AbstractParameterizedRule{

	/**
	 * Entries join the type and method name with `$`, and isSeamsLogMethod matches them as
	 * prefixes of the binding's fully qualified name, so extra text after the method name still
	 * matches.
	 */
	private static final Set<String> _LOG_MESSAGE_FQNS = new HashSet<String>(
		Arrays.asList("org.jboss.seam.log.Log$debug", //$NON-NLS-1$
		"org.jboss.seam.log.Log$warn", //$NON-NLS-1$
		"org.jboss.seam.log.Log$info", //$NON-NLS-1$
		"org.jboss.seam.log.Log$fatal", //$NON-NLS-1$
		"org.jboss.seam.log.Log$trace", //$NON-NLS-1$
		"org.jboss.seam.log.Log$error" //$NON-NLS-1$
		));
	
	private static final String _STRING_CLASS_FQN = "java.lang.String"; //$NON-NLS-1$
	
	// Stored Values
	private static final String _CLASS_FIELDS_ARE_SAFE = "CLASS_FIELDS_ARE_SAFE"; //$NON-NLS-1$
	
	/**
	 * Decides field-access arguments alone; set by build from the stored option.
	 */
	private boolean _bClassFieldsAreSafe;

	public DCEMSL(JtestRuleTemplate ruleTemplate){
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		head_node.setNodeChecker(this::check);
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
		_bClassFieldsAreSafe = getBooleanStoreValue(_CLASS_FIELDS_ARE_SAFE);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// method invocations
		return new int[]{IXASTNode.METHOD_INVOCATION};
	}

	private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode){
		
		IXMethodInvocation xMethodInvocation = (IXMethodInvocation)javanode;
		
		IXMethodBinding xMethodBinding = xMethodInvocation.resolveMethodBinding();
		// An unresolved method binding ends in FALSE, so nothing is reported for that call.
		if( !isNullBinding(xMethodBinding)){
			
			if( isSeamsLogMethod(xMethodBinding) ){
				
				if( !isFirstArgumentFinalString(xMethodInvocation)){
					
					JtestError error = new JtestError(getPosition(xMethodInvocation),
						getErrorMessage(1, xMethodInvocation.getName().getIdentifier()));
					
					// The error is kept on the node because DefaultJavaSingleErrorDisplay, not
					// this checker, produces the reported error.
					node.setAttribute("ERROR", error); //$NON-NLS-1$
					
					return ICheckerType.TRUE;
				}
			}
		}
		
		return ICheckerType.FALSE;
	}

	private boolean isFirstArgumentFinalString(IXMethodInvocation xMethodInvocation){
		
		// Only the first argument is judged; any later arguments are not inspected. Node kinds not
		// listed below fall through to false.
		IXExpression xExpression = xMethodInvocation.arguments().get(0);
		
		if(xExpression.getNodeType() == IXASTNode.STRING_LITERAL){
			// A literal passes only when the parser marks it as a constant expression.
			return xExpression.isConstantExpression();
			
		}else if(xExpression.getNodeType() == IXASTNode.SIMPLE_NAME){
			return isFinalStringVariable((IXSimpleName) xExpression);
			
		}else if(xExpression.getNodeType() == IXASTNode.QUALIFIED_NAME){
			return staticClassFieldsChecker(xExpression);
		}else if(xExpression.getNodeType() == IXASTNode.FIELD_ACCESS){
			// A field access such as `this.msg` passes or fails purely on the option, without
			// looking at the field's modifiers.
			return classFieldsChecker();
		}
		return false;
	}
	
	private boolean isFinalStringVariable(IXSimpleName xSimpleName){
		
		IXBinding xSimpleNameBinding = xSimpleName.resolveBinding();
		
		// A name with no binding is treated as unsafe.
		if( xSimpleNameBinding == null){
			return false;
		}
		
		// Only variable bindings can pass.
		if(xSimpleNameBinding.getKind() == IXBinding.VARIABLE){
			IXVariableBinding xVariableBinding = (IXVariableBinding) xSimpleNameBinding;
			
			if( xVariableBinding.getConstantValue() != null){ // works almost as ".isFinal() && isString"
				return true;
			}
			
			IXExpression xExpression;
			// If the declaration cannot be loaded because of a parse failure or an oversized file,
			// the variable counts as unsafe.
			try {
				xExpression = xVariableBinding.getVariableDeclaration().getInitializer();
			} catch (ParseException | BigFileException e) {
				return false;
			}
			// A declaration without an initializer, such as a parameter or `String s;`, fails.
			if(xExpression == null){
				return false;
			}
			
			// Chains are followed one link at a time: for `String m = MSG;` where MSG is a
			// constant, the recursion on MSG returns true through its constant value.
			if(xExpression.getNodeType() == IXASTNode.SIMPLE_NAME){
				return isFinalStringVariable((IXSimpleName) xExpression);
			}else if(xExpression.getNodeType() == IXASTNode.QUALIFIED_NAME){
				return staticClassFieldsChecker(xExpression);
			}else if(xExpression.getNodeType() == IXASTNode.FIELD_ACCESS){
				return classFieldsChecker();
			}
		}
		
		return false;
	}
	
	private boolean staticClassFieldsChecker(IXExpression xExpression){
			// The cast holds because both callers pass only QUALIFIED_NAME nodes.
			IXQualifiedName xQualifiedName = (IXQualifiedName)xExpression;
			
			IXTypeBinding xTypeBinding = xQualifiedName.resolveTypeBinding();
			
			// Only String-typed qualified names pass, and then only when their modifiers carry
			// the static flag.
			if( xTypeBinding != null && _STRING_CLASS_FQN.equals(xTypeBinding.getQualifiedName())){
				
				IXBinding xBinding = xQualifiedName.resolveBinding();
				
				// For `Texts.WELCOME` declared `public static final String`, the STATIC bit is set
				// and the name passes; an instance field read as `obj.msg` lacks it and fails.
				return checkFieldModifiers(xBinding, Modifier.STATIC);
			}else{
				return false;
			}
	}
	private boolean classFieldsChecker(){
		return _bClassFieldsAreSafe;
	}	

	private boolean checkFieldModifiers(IXBinding xBinding, int iFlags){
		
		// A null binding or a missing flag yields false; any overlap between the modifiers and
		// iFlags yields true.
		return Optional
				.ofNullable(xBinding)
				.map(IXBinding::getModifiers)
				.map(modifiers -> (modifiers & iFlags) != 0)
				.orElse(false);
	}

	
	private boolean isSeamsLogMethod(IXMethodBinding xMethodBinding){
		
		String sMethodFQN = xMethodBinding.getFullyQualifiedName();
		
		// True if the method's qualified name begins with any entry in the set.
		return _LOG_MESSAGE_FQNS.stream().anyMatch( sMethodFQN::startsWith );
	}
}
