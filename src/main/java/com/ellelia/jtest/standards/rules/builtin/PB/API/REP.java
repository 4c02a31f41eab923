/*
 * Reports String.replaceAll and String.replaceFirst calls whose two arguments are both string
 * literals and whose first literal is exactly a single dot. Method invocations are head nodes. The
 * checker resolves the method binding and then filters by name, by declaring class, by argument
 * count and by literal kind, in that order. On a match it stores one JtestError under ERROR,
 * placed on the pattern literal. The first argument of both methods is a regular expression, in
 * which an unescaped dot matches any character.
 */
package com.ellelia.jtest.standards.rules.builtin.PB.API;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public class REP extends JavaRule {

	// method invocation nodes
	private static final int[] HEAD_NODE_TYPES = {IXASTNode.METHOD_INVOCATION};

	/**
	 * The name filter runs before the declaring-class check. A replaceAll on another type passes
	 * this list but then fails the String test.
	 */
	private final static List<String> METHOD_NAMES_TO_CHECK = List.of("replaceAll", "replaceFirst");

	private final class NodeChecker implements IJavaNodeChecker{

		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node,
						   IXASTNode javaNode) throws Exception {
			IXMethodInvocation methodInvocation = (IXMethodInvocation)javaNode;
			IXMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
			// Without a binding neither the name nor the declaring class can be read.
			if (isNullBinding(methodBinding)){
				return ICheckerType.FALSE;
			}
			if(!METHOD_NAMES_TO_CHECK.contains(methodBinding.getName())){
				return ICheckerType.FALSE;
			}
			IXTypeBinding declareType= methodBinding.getDeclaringClass();
			// The null test comes first so that equals is never called on a null name.
			if(declareType.getQualifiedName2()==null ||
			   !declareType.getQualifiedName2().equals(IJavaCommonTypeNames.JAVA_LANG_STRING)){
				return ICheckerType.FALSE;
			}
			List<IXExpression> arguments =methodInvocation.arguments();
			// The guard also keeps get(0) and get(1) below within range.
			if(arguments.size()!=2){
				return ICheckerType.FALSE;
			}
			IXExpression express1=arguments.get(0);
			IXExpression express2=arguments.get(1);
			// both arguments must be string literal nodes
			if(express1.getNodeType()!=IXASTNode.STRING_LITERAL ||
			   express2.getNodeType()!=IXASTNode.STRING_LITERAL){
				// A pattern held in a variable or constant is not a literal node and is never
				// checked.
				return ICheckerType.FALSE;
			}
		    IXStringLiteral stringLiteral=(IXStringLiteral)express1;
			IXStringLiteral stringLiteral2=(IXStringLiteral)express2;
			String string1=stringLiteral.getLiteralValue();
			String string2=stringLiteral2.getLiteralValue();
			// Example: s.replaceAll(".", "-") gives string1 "." and is reported, while a pattern
			// such as "[.]" is not equal to "." and passes.
			if(string1.equals(".")){
				// Both literal values are passed as message arguments, so the report can show the
				// pattern and the replacement.
				String message=getErrorMessage(1, string1, string2);
				// The error marks the pattern literal, not the whole call.
				JtestError error= new JtestError(getPosition(stringLiteral), message);
				node.setAttribute("ERROR", error);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
	}

	public REP(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODE_TYPES;
	}

}
