/*
 * Reports a variable initialized by MessageDigest.getInstance(String) whose digest is computed
 * over unsalted input. check() narrows each declaration fragment to such variables, then isSalted
 * follows later uses of the variable with NumberMethodExecutionChecker, which counts update calls
 * and argument-taking digest calls and records the digest call. When exactly one input-feeding
 * call is found, its first argument is traced back: a parameter, or the String receiver of a call
 * such as getBytes(), is followed with CheckAssigmentChecker. A report is made at the digest call
 * when digest() runs with no input, or when that traced variable is never reassigned. Cases the
 * code cannot resolve are treated as salted.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The checker created in build() carries state in _xDigestMethod from isSalted back to check() for
 * the error position.
 */
public class MDSALT extends LicensedJavaParameterizedRule {

	private static final String String_QN = "java.lang.String";
	private static final String MESSAGE_DIGEST_QN = "java.security.MessageDigest";
	/**
	 * Methods are compared as fully qualified strings of the form type$name(parameter types), so
	 * only these exact signatures are recognized.
	 */
	private static final String MESSAGE_GET_INSTANCE_QN = "java.security.MessageDigest$getInstance(java.lang.String)";

	private static final String MESSAGE_DIGEST_UPDATE_QN_1 = "java.security.MessageDigest$update(byte)";
	private static final String MESSAGE_DIGEST_UPDATE_QN_2 = "java.security.MessageDigest$update(byte[])";
	private static final String MESSAGE_DIGEST_UPDATE_QN_3 = "java.security.MessageDigest$update(byte[],int,int)";
	/**
	 * These three update overloads count as feeding input; digest(byte[]) and
	 * digest(byte[],int,int) below also feed input, while digest() only finishes the hash.
	 */
	private static final Set<String> MESSAGE_DIGEST_UPDATE_QN = Collections.unmodifiableSet(new HashSet<>(
			Arrays.asList(MESSAGE_DIGEST_UPDATE_QN_1, MESSAGE_DIGEST_UPDATE_QN_2, MESSAGE_DIGEST_UPDATE_QN_3)));

	private static final String MESSAGE_DIGEST_DIGEST_QN_1 = "java.security.MessageDigest$digest()";
	private static final String MESSAGE_DIGEST_DIGEST_QN_2 = "java.security.MessageDigest$digest(byte[])";
	private static final String MESSAGE_DIGEST_DIGEST_QN_3 = "java.security.MessageDigest$digest(byte[],int,int)";

	private static final String IS_PARAMETER = "isParameter";

	/**
	 * Options handed to StandardsUtil.followWithVariable: the map with isParameter set to TRUE is
	 * used when the followed declaration is a method parameter, the empty map otherwise.
	 */
	private static final Map<String, Object> IS_PARAMETER_OPTION = new HashMap<String, Object>() {{put(IS_PARAMETER, Boolean.TRUE);}};
	private static final Map<String, Object> IS_VARIABLE_OPTION = new HashMap<>();

	public MDSALT(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] {IXASTNode.VARIABLE_DECLARATION_FRAGMENT};
	}

	@Override
	protected void build(Node headNode) {
		headNode.setNodeChecker(new MDSALTJavaChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	private final class MDSALTJavaChecker implements IJavaNodeChecker {
		private IXMethodInvocation _xDigestMethod = null;

		@Override
		public CheckType.CType check(Node node, IXASTNode javaNode) {
			/**
			 * 校验项：
			 * 1.变量声明
			 * 2.变量初始化内容为MessageDigest.getInstance(...)
			 * 3.变量被使用具体的update，且没执行其它update方法
			 * 4.不能使用未加盐的值直接计算摘要digest(...)，不仅限digest方法的参数包含update传入值，也有可能在digest方法之前另外一个地方整改手动加的盐值
			 *
			 */
			List<JtestError> errors = new ArrayList<>();
			IXVariableDeclarationFragment xVariableFragment =  (IXVariableDeclarationFragment) javaNode;
			// 1和2
			IXExpression xInitializer = xVariableFragment.getInitializer();
			// The initializer must itself be a call whose binding is
			// MessageDigest.getInstance(String); an unresolved call or a cast or other wrapping
			// expression is skipped.
			if(xInitializer == null || xInitializer.getNodeType() != IXASTNode.METHOD_INVOCATION) {
				return ICheckerType.FALSE;
			}
			IXMethodBinding xMethodBinding = ((IXMethodInvocation)xInitializer).resolveMethodBinding();
			if(xMethodBinding == null){
				return ICheckerType.FALSE;
			}
			if(!MESSAGE_GET_INSTANCE_QN.equals(xMethodBinding.getFullyQualifiedName())){
				return ICheckerType.FALSE;
			}
			IXVariableBinding xVariableBinding = xVariableFragment.resolveBinding();
			if(xVariableBinding == null){
				return ICheckerType.FALSE;
			}
			// The declared type must also be MessageDigest itself; e.g. Object md =
			// MessageDigest.getInstance(...) is skipped.
			if(!xVariableBinding.getType().getQualifiedName().equals(MESSAGE_DIGEST_QN)){
				return ICheckerType.FALSE;
			}
			// 3和4，计算摘要之前，是否加了salt，本这里会走到digest方法调用
			if(!isSalted(xVariableFragment)){
				// isSalted sets _xDigestMethod before every path that returns false, so the error
				// sits on this fragment's digest call.
				errors.add(new JtestError(getPosition(_xDigestMethod), getErrorMessage(1)));
			}
			// 校验
			if (errors.size() > 0) {
				// At most one error is added; it is stored as a list under ERRORS for
				// DefaultJavaErrorDisplay.
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}

		private boolean isSalted(IXVariableDeclarationFragment xVariableFragment) {
			//追踪update
			NumberMethodExecutionChecker checker = new NumberMethodExecutionChecker();
			// The follower stops at the second update, at any digest call, or at an external call.
			StandardsUtil.followWithVariable(xVariableFragment,checker);
			// 重复执行则返回是加盐
			if(checker.isExecutedMoreTimes()){
				// Two or more editions count as salted, e.g. update(salt) then update(password),
				// or update(data) then digest(salt).
				return true;
			}

			IXMethodInvocation xLastInvocation =  checker.getLastInvocation();
			_xDigestMethod = checker.getDigestMethod();
			// No digest call on this variable means nothing is hashed here, so no report.
			if(_xDigestMethod == null){
				return true;
			}
			// 从digest开始追踪，因为可能会在digest方法前直接对原字符段添加salt
			if(xLastInvocation == null){
				// digest() with no update before it hashes no input at all and is reported.
				return false;
			}
			// Exactly one input-feeding call remains, the single update or an argument-taking
			// digest; every recognized overload has at least one argument, so get(0) exists.
			IXExpression xFirstArgument = xLastInvocation.arguments().get(0);
			// digest方法的直接参数是方法的参数，需要判断方法的变量是否被重新整改过
			if(xFirstArgument.getNodeType() == IXASTNode.SIMPLE_NAME){
				// A non-parameter variable skips the block below and, not being a call, reaches
				// the final return true.
				IXSimpleName xSimpleName = (IXSimpleName)xFirstArgument;
				IXBinding xBinding =  xSimpleName.resolveBinding();
				// A name not bound to a variable cannot be traced and is accepted.
				if(xBinding == null || !(xBinding instanceof IXVariableBinding)){
					return true;
				}
				IXVariableBinding xVariableBinding = (IXVariableBinding) xBinding;
				// 方法变量需要追踪
				if(xVariableBinding.isParameter() == true ){
					// A parameter is reported only when its declaration loads and following it
					// finds no assignment; a load failure counts as salted.
					IXVariableDeclaration xParameterDeclaration = null;
					try {
						xParameterDeclaration = xVariableBinding.getVariableDeclaration();
					} catch (ParseException | BigFileException e) {
						return true;
					}
					if(isAssign(xParameterDeclaration,IS_PARAMETER_OPTION)){
						return true;
					}
					return false;
				}
			}

			// digest方法的直接参数是方法调用，需要判断调用者是否为被修改过的字符串变量
			if(xFirstArgument.getNodeType() == IXASTNode.METHOD_INVOCATION){
				// Case such as md.update(text.getBytes()): the receiver must be a simple name
				// bound to a String variable; any other receiver, or a call without one, ends at
				// the final return true.
				IXMethodInvocation xMethodInvocation = (IXMethodInvocation) xFirstArgument;

				IXExpression xExpression = xMethodInvocation.getExpression();
				if(xExpression != null && xExpression.getNodeType() == IXASTNode.SIMPLE_NAME ){
					IXBinding xBinding =  ((IXSimpleName)xExpression).resolveBinding();
					if(xBinding == null || !(xBinding instanceof IXVariableBinding)){
						return true;
					}
					IXVariableBinding xVariableBinding = (IXVariableBinding) xBinding;
					if(!((IXVariableBinding) xBinding).getType().getQualifiedName().equals(String_QN)){
						return true;
					}
					IXVariableDeclaration xVariableDeclaration = null;
					try {
						xVariableDeclaration = xVariableBinding.getVariableDeclaration();
					} catch (ParseException | BigFileException e) {
						return true;
					}
					// A local String is followed with the empty options map, a parameter with the
					// isParameter map.
					Map<String,Object> options = IS_VARIABLE_OPTION;
					if(xVariableBinding.isParameter()){
						options = IS_PARAMETER_OPTION;
					}
					// 字符串类型可能传入参数或修改，需要判断参数变量是否修改或局部变量是否修改
					if(isAssign(xVariableDeclaration,options)){
						return true;
					}
					return false;
				}
			}
			return true;
		}

		/**
		 * Picks the followWithVariable overload by node type, single variable declaration versus
		 * fragment, and returns whether any assignment to the declared name was seen.
		 */
		private boolean isAssign(IXVariableDeclaration xDeclaration,Map<String,Object> options){
			CheckAssigmentChecker usageChecker = new CheckAssigmentChecker(xDeclaration);
			if(xDeclaration.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION){
				StandardsUtil.followWithVariable((IXSingleVariableDeclaration) xDeclaration,usageChecker,options);
			}else{
				StandardsUtil.followWithVariable((IXVariableDeclarationFragment) xDeclaration,usageChecker,options);
			}

			return usageChecker.isAssign();
		}

		/**
		 * 检测是否对变量进行过修改
		 */
		private class CheckAssigmentChecker extends AbstractFollowerVariable{

			private String _sVariableInvocationName = null;
			private boolean _isAssign = false;

			public CheckAssigmentChecker(IXVariableDeclaration xStopInvocation) {
				// Keeps only the declared simple name; assignment() matches by this name, not by
				// binding.
				_sVariableInvocationName = xStopInvocation.getName().getFullyQualifiedName();
			}

			@Override
			public void assignment(IXExpression xLeftHandSide, IXExpression xRightHandSide) {
				// Only plain-name targets count; assigning through a qualified name or array
				// element leaves _isAssign false.
				if(xLeftHandSide.getNodeType() == IXASTNode.SIMPLE_NAME){
					IXSimpleName xSimpleName = (IXSimpleName) xLeftHandSide;
					IXBinding xLeftBinding = xSimpleName.resolveBinding();
					if(xLeftBinding instanceof IXVariableBinding){
						IXVariableBinding xLeftVariable = (IXVariableBinding) xLeftBinding;
						if(_sVariableInvocationName.equals(xLeftVariable.getName())){
							_isAssign = true;
							stop();
						}
					}
				}
			}

			/**
			 * Stops following without recording an assignment, so whatever was seen so far decides
			 * the result.
			 */
			public void externalCall() {
				stop();
			}

			public boolean isAssign(){
				return _isAssign;
			}
		}


		private class NumberMethodExecutionChecker extends AbstractFollowerVariable{

			/**
			 * Counts input-feeding calls; _xLastInvocation keeps the latest of them and
			 * _xDigestMethod the digest call that ended the follow.
			 */
			private int _iNumberEditions = 0;
			private IXMethodInvocation _xLastInvocation = null;
			private IXMethodInvocation _xDigestMethod = null;

			@Override
			public void methodInvocation(String sQualifiedNameMethod, IXMethodInvocation xMethodInvocation) {
				// 统计 update 调用
				if(MESSAGE_DIGEST_UPDATE_QN.contains(sQualifiedNameMethod) ){
					_iNumberEditions ++;
					_xLastInvocation = xMethodInvocation;
					// A second update is enough to call the digest salted, so following stops at
					// once.
					if(_iNumberEditions > 1){
						stop();
					}
				}
				// An argument-taking digest feeds input like an update and also finishes the hash,
				// so it both counts and stops.
				if(MESSAGE_DIGEST_DIGEST_QN_2.equals(sQualifiedNameMethod) || MESSAGE_DIGEST_DIGEST_QN_3.equals(sQualifiedNameMethod)){
					_xLastInvocation = xMethodInvocation;
					_xDigestMethod = xMethodInvocation;
					_iNumberEditions ++;
					stop();
				}
				// digest() feeds nothing, so it records the stopping call without counting.
				if(MESSAGE_DIGEST_DIGEST_QN_1.equals(sQualifiedNameMethod)){
					_xDigestMethod = xMethodInvocation;
					stop();
				}
			}


			/**
			 * Forcing the count to 2 makes isExecutedMoreTimes true, so after an external call
			 * isSalted treats the digest as salted.
			 */
			public void externalCall() {
				_iNumberEditions = 2;
				stop();
			}

			public boolean isExecutedMoreTimes(){
				if(_iNumberEditions > 1){
					return true;
				}
				return false;
			}

			public IXMethodInvocation getLastInvocation(){
				return _xLastInvocation;
			}

			public IXMethodInvocation getDigestMethod(){
				return _xDigestMethod;
			}
		}
	}
}
