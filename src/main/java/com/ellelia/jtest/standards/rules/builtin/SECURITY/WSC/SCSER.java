/*
 * Reports a Serializable type whose SecurityManager checks differ between its constructors, field
 * setters and getters and its private readObject, readObjectNoData and writeObject methods. For
 * each type declaration, TypeError makes one pass over the declared methods. In that pass
 * checkConstructor classes the constructors, checkSetter and checkGetter recognise accessors
 * against the type's field bindings, and the first matching serialization method of each kind is
 * remembered. hasSecurityCheck then decides which of these contain a check, and the comparisons
 * after the pass add messages 1 to 4. The search depth and superclass option are copied from the
 * rule's store by build and shared with the inner class through outer fields.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.TypeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * 
 *	Checks that security checks in a Serializable class are consistent with its serialization methods.
 *	Specifically, the rule reports: <br>
 *		1.) readObject() and readObjectNoData() without security checks when a constructor performs them. <br>
 *    	2.) readObject() without security checks when a "setter" method of a field performs them. <br>
 *    	3.) writeObject() without security checks when a "getter" method of a field performs them. <br>
 *    	4.) Non-private constructors without security checks when readObject() or readObjectNoData() performs them. <br>
 * </p>  
 */
public class SCSER extends LicensedJavaParameterizedRule {
	/** 
	 * If SUPER_CLASS_CHECK is true, SCSER rule also checks the super class constructors of this class. <br> 
	 * If SUPER_CLASS_CHECK is false, SCSER rule only checks this class.
	 */
	public static final String SUPER_CLASS_CHECK = "SUPER_CLASS_CHECK";
	/**
	 * Specifies default depth of method calls the SCSER rule searches for security checks.
	 */
	public static final int DEFAULT_DEPTH_LEVEL = 1;
	/**
	 * Store key for the call depth, read into _level by build.
	 */
	public static final String PARAM_LEVEL = "PARAM_LEVEL";
	
	public static final boolean SUPER_CLASS_CHECK_DEFAULT = false;
	
	/**
	 * Holds only until build runs; 0 restricts every search to the method's own body.
	 */
	private int _level = 0;
	/**
	 * Lets checkConstructor follow superclass constructors when a constructor has no check of its
	 * own.
	 */
	private boolean _checkSuperClass = SUPER_CLASS_CHECK_DEFAULT;
	
	/**
	 * Matched by isConcreteTypeObject together with a private modifier and a single stream
	 * parameter.
	 */
	private static final String READ_OBJECT = "readObject";
	private static final String WRITE_OBJECT = "writeObject";
	
	/**
	 * Compared with the qualified name of that single parameter's type declaration binding.
	 */
	private static final String JAVA_IO_OBJECTOUTPUTSTREAM = "java.io.ObjectOutputStream";
	private static final String JAVA_IO_OBJECTINPUTSTREAM = "java.io.ObjectInputStream";

	public SCSER(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
	 	// Must be stored before getErrors runs, because TypeError reads these fields from this
	 	// instance.
	 	_level = getIntStoreValue(PARAM_LEVEL);
	 	_checkSuperClass= getBooleanStoreValue(SUPER_CLASS_CHECK);
		head_node.setErrorDisplay(new TypeError());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// getErrors casts each head node to IXTypeDeclaration, which relies on this type list.
		return new int[] { IXASTNode.TYPE_DECLARATION };
	}
	
	//looks for a SecurityManager check*() call in the method and, up to maxLevel deep, in the methods it calls
	private static boolean hasSecurityCheck(IXMethodDeclaration mdecl, int level, int maxLevel) throws ParseException, BigFileException {
		// With maxLevel 1 the method and the methods it calls are scanned; deeper calls stop here,
		// as does a null declaration.
		if(mdecl==null || level>maxLevel) return false;
		List<IXMethodInvocation> mvList = mdecl.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
		for(Iterator<IXMethodInvocation> iter = mvList.iterator(); iter.hasNext(); ){
			IXMethodInvocation mv = iter.next();
			IXMethodBinding mb = mv.resolveMethodBinding();
			// Unresolved invocations are skipped and not followed.
			if(isNullBinding(mb)) continue;

			
			IXExpression exp = mv.getExpression();
			// Only calls made on a receiver can be SecurityManager checks; unqualified calls are
			// only followed into their callees.
			if(exp!=null) {
				IXTypeBinding expTb = exp.resolveTypeBinding();
				if(!isNullBinding(expTb)) {
					expTb = expTb.getTypeDeclarationBinding();
					// The receiver's declaration type must be exactly java.lang.SecurityManager,
					// and the method name must start with check.
					if(!isNullBinding(expTb)&& ("java.lang.SecurityManager".equals(expTb.getQualifiedName()) && mb.getName().startsWith("check"))) {
						return true;
					}
				}
			}

			// Recurse only while the next level stays within maxLevel, so the depth limit bounds
			// the recursion.
			if(level+1<=maxLevel){
				if(hasSecurityCheck(mb.getMethodDeclaration(), level+1, maxLevel)) return true;
			}
		}
		return false;
	}

	/**
	 * Inner class that reads _level and _checkSuperClass from the enclosing rule.
	 */
	private final class TypeError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			List<JtestError> errors = new ArrayList<JtestError>();

			IXTypeDeclaration tdecl = (IXTypeDeclaration) node.getCurrentJavaNode();
			IXTypeBinding tb = tdecl.resolveBinding();
			if(isNullBinding(tb)) return toJtestErrorArray(errors);
			// Unresolved types, and types for which isSuperInterfaceContain does not report
			// java.io.Serializable, give an empty list.
			if(!tb.isSuperInterfaceContain("java.io.Serializable", true)) return toJtestErrorArray(errors);
			// Field bindings that setters and getters must reach; membership is tested by binding,
			// not by name.
			Set<IXVariableBinding> fields = TypeUtil.getFields(tdecl);
			IXMethodDeclaration[] methods = tdecl.getMethods();
			List<IXMethodDeclaration> constructorNoSecurityCheck = new ArrayList<IXMethodDeclaration>();
			IXMethodDeclaration readObjectMethod = null;
			IXMethodDeclaration writeObjectMethod = null;
			IXMethodDeclaration readObjectNoDataMethod = null;
			boolean hasConstructorSC=false;
			boolean hasSetterSC=false;
			boolean hasGetterSC=false;
			
			// Each non-constructor takes at most one branch of the chain below. A true flag stops
			// the setter or getter search, and each serialization kind keeps only its first match.
			for(int i=0;i<methods.length;i++){
				if(methods[i].isConstructor()){
					if(checkConstructor(methods[i])){
						hasConstructorSC=true;
					}else{
						if(!XModifierUtil.isPrivate(methods[i].getModifiers())){
							constructorNoSecurityCheck.add(methods[i]);
						}
					}
				}else{
					if(!hasSetterSC && checkSetter(fields, methods[i])){
						// A setter raises the flag only if it also has a check within _level
						// calls.
						if(hasSecurityCheck(methods[i], 0, _level)){
							hasSetterSC=true;
						}
					}else if(!hasGetterSC && checkGetter(fields, methods[i])){
						if(hasSecurityCheck(methods[i], 0, _level)){
							hasGetterSC=true;
						}
					}else if(readObjectMethod==null && isReadObject(methods[i])){
						readObjectMethod=methods[i];
					}else if(readObjectNoDataMethod==null && isReadObjectNoData(methods[i])){
						readObjectNoDataMethod=methods[i];
					}else if(writeObjectMethod==null && isWriteObject(methods[i])){
						writeObjectMethod=methods[i];
					}
				}
			}
			// Both deserialization methods are searched once here, because the results feed the
			// constructor comparison and message 4.
			boolean hasReadObjectSC=false;
			if(readObjectMethod!=null) hasReadObjectSC=hasSecurityCheck(readObjectMethod, 0, _level);
			boolean hasReadObjectNoDataSC=false;
			if(readObjectNoDataMethod!=null) hasReadObjectNoDataSC=hasSecurityCheck(readObjectNoDataMethod, 0, _level);
			// Example: a constructor calling sm.checkPermission(p) and a private
			// readObject(ObjectInputStream) with no check give message 1 on readObject; an
			// unchecked readObjectNoData likewise gets message 2.
			if(hasConstructorSC){
				if(readObjectMethod!=null){
					if(!hasReadObjectSC){
						errors.add(new JtestError(getPosition(readObjectMethod.getName()),getErrorMessage(1)));
					}
				}
				if(readObjectNoDataMethod!=null){
					if(!hasReadObjectNoDataSC){
						errors.add(new JtestError(getPosition(readObjectNoDataMethod.getName()),getErrorMessage(2)));
					}
				}
			}
			// Rule 2 of the class comment: a checked setter requires a check in readObject,
			// reported with the same message 1.
			if(hasSetterSC&&readObjectMethod!=null){
				if(!hasReadObjectSC){
					errors.add(new JtestError(getPosition(readObjectMethod.getName()),getErrorMessage(1)));
				}
			}
			// writeObject is searched only when a checked getter exists.
			if(hasGetterSC&&writeObjectMethod!=null){
				boolean hasWriteObjectSC = hasSecurityCheck(writeObjectMethod, 0,_level);
				if(!hasWriteObjectSC){
					errors.add(new JtestError(getPosition(writeObjectMethod.getName()),getErrorMessage(3)));
				}
			}
			// A check in either deserialization method makes each non-private constructor without
			// a check get message 4.
			if(hasReadObjectSC||hasReadObjectNoDataSC){
				for(Iterator<IXMethodDeclaration> iter = constructorNoSecurityCheck.iterator(); iter.hasNext(); ){
					IXMethodDeclaration constructor= iter.next();
					errors.add(new JtestError(getPosition(constructor.getName()),getErrorMessage(4)));
				}
			}
			return toJtestErrorArray(errors);
		}
		
		/**
		 * Counts a constructor as checked when its body has a check within _level calls, or, with
		 * _checkSuperClass on, when the superclass constructor it chains to counts as checked.
		 */
		private boolean checkConstructor(IXMethodDeclaration mdecl) throws ParseException, BigFileException{
			if(mdecl==null) return false;
			if(!mdecl.isConstructor()) return false;
			IXMethodBinding mb = mdecl.resolveBinding();
			if(isNullBinding(mb)) return false;
			IXTypeBinding tb = mb.getDeclaringClass();
			if(isNullBinding(tb)) return false;
			if(hasSecurityCheck(mdecl,0,_level)) return true;
			if(_checkSuperClass){
				IXTypeBinding stb = tb.getSuperclass();
				if(isNullBinding(stb)) return false;
				IXBlock block = mdecl.getBody();
				if(block!=null){
					List<IXStatement> stmts = block.statements();
					if(stmts.size()>0){
						IXStatement stmt = stmts.get(0);
						// A resolved super(...) first statement selects the superclass constructor
						// to follow.
						if (stmt.getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
							IXSuperConstructorInvocation scv = (IXSuperConstructorInvocation) stmt;
							IXMethodBinding smb = scv.resolveConstructorBinding();
							if(!isNullBinding(smb)){
								return checkConstructor(smb.getMethodDeclaration());
							}
						}
					}
					// Otherwise the superclass's zero-parameter constructor is followed; with none
					// declared, the result is false.
					IXMethodBinding[] methods = stb.getDeclaredMethods();
					for(int i=0;i<methods.length;i++){
						if(methods[i].isConstructor()&&methods[i].getParameterTypes().length==0){
							return checkConstructor(methods[i].getMethodDeclaration());
						}
					}
				}
				
			}
			return false;
		}

		/**
		 * A getter is named get..., has a resolved non-void return type, and has at least one
		 * return naming a field, for example return this.count; or return (int) count;.
		 */
		private boolean checkGetter(Set<IXVariableBinding> fields, IXMethodDeclaration mdecl) {
			if(!mdecl.getName().getIdentifier().startsWith("get")) return false;
			
			IXMethodBinding mb = mdecl.resolveBinding();
			if(isNullBinding(mb)) return false;
			IXTypeBinding returnType = mb.getReturnType();
			if(isNullBinding(returnType)) return false;
			if(returnType.isVoidType()) return false;
			
			// One field-returning statement is enough; the other returns are not examined.
			List<IXReturnStatement> returnStmts = mdecl.findNodes(new int[] { IXASTNode.RETURN_STATEMENT });
			for(Iterator<IXReturnStatement> iter = returnStmts.iterator(); iter.hasNext(); ){
				IXReturnStatement returnStmt = iter.next();
				IXSimpleName var = getVariable(returnStmt.getExpression());
				if(var!=null){
					if(fields.contains(var.resolveBinding())){
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * A setter is named set..., has exactly one parameter, and has some assignment storing
		 * that parameter into a field, for example setCount(int c) { this.count = c; }. count = c
		 * + 1 does not qualify, because the right side is not a name.
		 */
		private boolean checkSetter(Set<IXVariableBinding> fields, IXMethodDeclaration mdecl) {
			if(!mdecl.getName().getIdentifier().startsWith("set")) return false;

			List<IXSingleVariableDeclaration> params = mdecl.parameters();
			if(params.size()!=1) return false;
			IXSingleVariableDeclaration param = params.get(0);
			List<IXAssignment> names = mdecl.findNodes(new int[] { IXASTNode.ASSIGNMENT });
			for(Iterator<IXAssignment> iter = names.iterator(); iter.hasNext(); ){
				IXAssignment assign = iter.next();
				IXSimpleName paramVar = getVariable(assign.getRightHandSide());
				if(paramVar!=null && param.resolveBinding().equals(paramVar.resolveBinding()) ){
					IXSimpleName field = getVariable(assign.getLeftHandSide());
					if(field!=null && fields.contains(field.resolveBinding())){
						return true;
					}
				}
			}
			return false;//Don't do control and data flow analysis
		}
		/**
		 * Reduces an expression to the name it refers to. That is the name itself, the last part
		 * of a qualified name such as obj.count, the name in this.count, or the same after
		 * getRidOfParenthesizedExpression and unwrapping casts. Null and anything else give null.
		 */
		private IXSimpleName getVariable(IXExpression exp){
			if(exp==null || exp.getNodeType()==IXASTNode.EXPRESSION_STATEMENT) return null;
			exp = exp.getRidOfParenthesizedExpression();
			if(exp!=null){
				if(exp.getNodeType()==IXASTNode.SIMPLE_NAME){
					return (IXSimpleName)exp;
				}else if(exp.getNodeType()==IXASTNode.QUALIFIED_NAME){
					IXQualifiedName qn = (IXQualifiedName) exp;
					return qn.getName();
				}else if(exp.getNodeType()==IXASTNode.FIELD_ACCESS){
					IXFieldAccess fieldAccess = (IXFieldAccess)exp;
					return fieldAccess.getName();
				}else if(exp.getNodeType()==IXASTNode.CAST_EXPRESSION){
					IXCastExpression castExp = (IXCastExpression)exp;
					return getVariable(castExp.getExpression());
				}
			}
			return null;
		}
		private boolean isReadObject(IXMethodDeclaration mdecl){
			return isConcreteTypeObject(mdecl,JAVA_IO_OBJECTINPUTSTREAM, READ_OBJECT);
		}
		private boolean isWriteObject(IXMethodDeclaration mdecl){
			return isConcreteTypeObject(mdecl,JAVA_IO_OBJECTOUTPUTSTREAM, WRITE_OBJECT);
		}
		/**
		 * Only a private readObjectNoData with no parameters matches; the return type is not
		 * examined.
		 */
		private boolean isReadObjectNoData(IXMethodDeclaration mdecl){
			if("readObjectNoData".equals(mdecl.getName().getIdentifier())&&XModifierUtil.isPrivate(mdecl.getModifiers())){
				List<IXSingleVariableDeclaration> params = mdecl.parameters();
				if(params.size()==0) return true;
			}
			return false;
		}
		/**
		 * True when the method has the given name, is private, and has exactly one parameter whose
		 * type declaration binding has the given qualified name; an unresolved binding gives
		 * false.
		 */
		private boolean isConcreteTypeObject(IXMethodDeclaration methodDeclaration, String sTypeName,String sMethodName){
			if(sMethodName.equals(methodDeclaration.getName().getIdentifier())&&XModifierUtil.isPrivate(methodDeclaration.getModifiers())){
				List<IXSingleVariableDeclaration> params = methodDeclaration.parameters();
				if(params.size()!=1)
					return false;
				IXSingleVariableDeclaration param = params.get(0);
				IXVariableBinding vb = param.resolveBinding();
				if (isNullBinding(vb))
					return false;
				IXTypeBinding type = vb.getType();
				if (isNullBinding(type))
					return false;
				type = type.getTypeDeclarationBinding();
				if (isNullBinding(type))
					return false;
				return sTypeName.equals(type.getQualifiedName());
			}
			return false;
		}
	}
}
