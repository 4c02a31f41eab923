/*
 * Reports top-level classes that behave like utility classes but can still be instantiated. The
 * framework visits each type declaration. Before the checker runs, build copies the rule's stored
 * options into fields. The checker first decides whether the type qualifies: it must have no
 * instance fields and at least one remaining method, every one of them static, and it must pass
 * the optional conditions. It then records either its non-private constructors or the lack of any
 * private constructor as a node attribute. The error display turns that attribute into errors.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.data.SDType;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class UCC extends AbstractParameterizedRule implements IGlobalRule, IJtestLogger
{
	/**
	 * Defaults hold only until build overwrites them with stored values; most of these switch on
	 * an extra requirement in isUtilityClass.
	 */
	private boolean _publicObj = true;
	private boolean _constructorNeverCalledObj = true;
	private boolean _abstractObj = true;
	private boolean _superclassObj = true;
	private boolean _innerTypeObj = true;
	private boolean _nonPrivateMethodObj = true;
	private boolean _noSubclassesObj = true;

	// type declaration node type
	private static final int TYPE_DECLS[] = {IXASTNode.TYPE_DECLARATION};
	
	/**
	 * Store keys read in build, one per option.
	 */
	private static final String PUBLIC			= "PUBLIC";
	private static final String ABSTRACT		= "ABSTRACT";
	private static final String SUPERCLASS 		= "SUPERCLASS";
	private static final String NON_PRIVATE_METH	= "NON_PRIVATE_METH";
	private static final String INNER_TYPE		= "INNER_TYPE";
	private static final String CONSTRUCTOR_NEVER_CALLED	= "CONSTRUCTOR_NEVER_CALLED";
	private static final String NO_SUBCLASSES	= "NO_SUBCLASSES";
	
	/**
	 * Attribute keys shared by checker and error display; check sets at most one of them per node
	 * because it returns right after setting either.
	 */
	private static final String NON_PRIVATE_CTORS	= "NON_PRIVATE_CTORS";
	private static final String NO_PRIVATE_CTOR	 	= "NO_PRIVATE_CTOR";
	
	public UCC( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return TYPE_DECLS;
	}

	@Override
	protected void build(Node<IXASTNode,IXCompilationUnit> head_node) {
		head_node.setNodeChecker(new UtilityClassChecker());
		head_node.setErrorDisplay(new UtilityClassError());
		
		// Read at build time, but the checker reads the fields only inside check, so it sees these
		// values.
		_publicObj 				= getBooleanStoreValue(PUBLIC);
		_abstractObj			= getBooleanStoreValue(ABSTRACT);
		_superclassObj 			= getBooleanStoreValue(SUPERCLASS);
		_nonPrivateMethodObj 	= getBooleanStoreValue(NON_PRIVATE_METH);
		_innerTypeObj 			= getBooleanStoreValue(INNER_TYPE);
		_noSubclassesObj 		= getBooleanStoreValue(NO_SUBCLASSES);
		_constructorNeverCalledObj = getBooleanStoreValue(CONSTRUCTOR_NEVER_CALLED);
	}
	
	private final class UtilityClassChecker implements IJavaNodeChecker, IJtestLogger
	{
		@Override
		public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode ) throws Exception {
			IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javanode;
			
			if( !isUtilityClass( typeDeclaration ) ) {
				return FALSE;
			}
			
			// Non-private constructors take priority; a missing private constructor is only the
			// finding when none exist. For example, a class with a public no-arg constructor gets
			// NON_PRIVATE_CTORS, while a class declaring no constructor at all gets
			// NO_PRIVATE_CTOR.
			List<IXMethodDeclaration> nonPrivateCtors = findNonPrivateCtor( typeDeclaration );
			if( !nonPrivateCtors.isEmpty() ){
				node.setAttribute( NON_PRIVATE_CTORS, nonPrivateCtors );
				return TRUE;
			}
			if( !hasPrivateCtor( typeDeclaration ) ){
				node.setAttribute( NO_PRIVATE_CTOR, typeDeclaration );
				return TRUE;
			}
			return FALSE;
		}

		private boolean isUtilityClass( IXTypeDeclaration typeDeclaration ) {
			IXTypeBinding tb = typeDeclaration.resolveBinding(); 
			
			// An unresolved binding gives no verdict; interfaces, anonymous and nested types are
			// never treated as utility classes, whatever the options say.
			if(isNullBinding(tb) || typeDeclaration.isInterface() || tb.isAnonymous()  || tb.isNested()) {
				return false;
			}

			int mods = typeDeclaration.getModifiers();
			if(_abstractObj && XModifierUtil.isAbstract(mods)) {
				return false;
			}

			if(_publicObj && !(XModifierUtil.isPublic(mods))){
				return false;
			}
			
			// A null superclass binding rejects the type even when the superclass option is off.
			IXTypeBinding stb = tb.getSuperclass();
			if(isNullBinding(stb)){
				return false;
			}				
				
			// With the option on, only classes whose direct superclass is java.lang.Object
			// qualify.
			if(_superclassObj && !(stb.getQualifiedName().equals(IJavaCommonTypeNames.JAVA_LANG_OBJECT))){
				return false;
			}

			if(_innerTypeObj && typeDeclaration.getInnerTypes().length != 0) {
				return false;
			}

			// Unlike the optional checks, a single instance field always disqualifies the type.
			IXVariableBinding[] fieldBindings = typeDeclaration.resolveBinding().getDeclaredFields();
			for(int i = 0; i < fieldBindings.length; i++){
				if(!(XModifierUtil.isStatic(fieldBindings[i].getModifiers()))){
					return false;
				}				
			}
			
			IXMethodDeclaration[] methodDeclarations = typeDeclaration.getMethods();
			 // Constructors are dropped; with the non-private-method option on, private methods
			 // and main are dropped too. A class holding only main and private helpers therefore
			 // ends up with an empty array and is rejected below.
			 methodDeclarations = filterMethods(methodDeclarations);
			
			if(methodDeclarations.length == 0){
				return false;
			}
				
			// Every method left after filtering must be static.
			for(int i = 0; i < methodDeclarations.length; i++){
				if(!(XModifierUtil.isStatic(methodDeclarations[i].getModifiers()))){
					return false;
				}				
			}
			  
			// Both remaining checks use the global API's cross-file data rather than this
			// declaration alone.
			if(_noSubclassesObj && isInheritedBy(typeDeclaration)) {
				return false;
			}
			if(_constructorNeverCalledObj && hasConstructorsReferenced(typeDeclaration)) {
				return false;
			}
			return true;
		}

		/**
		 * A type counts as inherited when its global record lists any implementer or extender; a
		 * missing record counts as not inherited.
		 */
		private boolean isInheritedBy(IXAbstractTypeDeclaration tdecl) {
			final Optional<SDType> opSDType = getGlobalAPI().getSDType(tdecl);
			if (opSDType.isEmpty())
				return false;
			final SDType sdType = opSDType.get();
			if (sdType.getImplementsBy().isEmpty() && sdType.getExtendsBy().isEmpty())
				return false;
			else
				return true;
		}
	

		/**
		 * One constructor that the global API reports as used is enough to disqualify the type.
		 */
		private boolean hasConstructorsReferenced( IXTypeDeclaration xTypeDeclaration ) {
			final IXTypeBinding xTypeBinding = xTypeDeclaration.resolveBinding();
			if( isNullBinding( xTypeBinding )){
				return false;
			}
			final IXMethodBinding[] xMethodsBinding = xTypeBinding.getDeclaredMethods();
			for( IXMethodBinding xMethodBinding : xMethodsBinding ) {
				if( xMethodBinding.isConstructor() && 
						getGlobalAPI().isUsed( xMethodBinding )){
					return true;
				}
			}
			return false;
		}

		/**
		 * Keeps non-constructor methods. When _nonPrivateMethodObj is on, it keeps only those that
		 * are non-private, have a resolved binding and are not main.
		 */
		private IXMethodDeclaration[] filterMethods(IXMethodDeclaration[] methods) {
			List<IXMethodDeclaration> filteredMethods = new ArrayList<IXMethodDeclaration>();
			for(int i =0;i<methods.length;i++) {
				if(!(methods[i].isConstructor())){
					if(!_nonPrivateMethodObj){
						filteredMethods.add(methods[i]);
					}else{
						IXMethodBinding mbind = methods[i].resolveBinding();
						if(!(XModifierUtil.isPrivate(methods[i].getModifiers())) && !isNullBinding(mbind) && !mbind.isMain())
							filteredMethods.add(methods[i]);
					}
				}
			}
			return filteredMethods.toArray(new IXMethodDeclaration[filteredMethods.size()]);
		}
		
		/**
		 * Collects each declared constructor without the private modifier, so public, protected
		 * and package-private constructors all end up here.
		 */
		private List<IXMethodDeclaration> findNonPrivateCtor( IXTypeDeclaration typeDeclaration ) {
			final IXMethodDeclaration[] methods = typeDeclaration.getMethods();
			final List<IXMethodDeclaration> nonPrivateCtors = new ArrayList<IXMethodDeclaration>();
			for( int i = 0 ; i < methods.length; i++ ) {
				if( methods[i].isConstructor() &&
						!(XModifierUtil.isPrivate(methods[i].getModifiers()))) {
					nonPrivateCtors.add( methods[i] );
				}
			}
			return nonPrivateCtors;
		}
		
		/**
		 * Only explicitly declared constructors are seen, so an implicit default constructor makes
		 * this return false.
		 */
		private boolean hasPrivateCtor( IXTypeDeclaration typeDeclaration ) {
			final IXMethodDeclaration[] methods = typeDeclaration.getMethods();
			for( int i = 0 ; i < methods.length; i++ ) {
				if(methods[i].isConstructor() &&
						XModifierUtil.isPrivate(methods[i].getModifiers())) {
					return true;
				}
			}
			return false;
		}
	}

	private final class UtilityClassError implements IJavaErrorDisplay
	{
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> sourcenodes, Node<IXASTNode,IXCompilationUnit> node) throws Exception {
			List<JtestError> errors = new ArrayList<JtestError>();
			
			// Unchecked cast matching the list stored by the checker under this key.
			final List<IXMethodDeclaration> nonPrivateCtors = (List<IXMethodDeclaration>) node.getAttribute(NON_PRIVATE_CTORS);
			if( nonPrivateCtors != null ) {
				for( IXMethodDeclaration nonPrivateCtor : nonPrivateCtors ) {
					// One error per non-private constructor, using message template 1 and
					// positioned at that constructor's name.
					JtestError err = new JtestError(getPosition(nonPrivateCtor.getName()), getErrorMessage(1, nonPrivateCtor.getName().getIdentifier()));
					// The quick-fix flag mirrors the constructor-never-called option.
					err.addExtraMarkerAttribute( "IS_QUICKFIXABLE", String.valueOf( _constructorNeverCalledObj ) );
					errors.add(err);
				}
			} else if( node.getAttribute( NO_PRIVATE_CTOR ) != null ){
				// The current node is the type declaration itself, so template 2 is placed on the
				// class name.
				final IXTypeDeclaration type = (IXTypeDeclaration) node.getCurrentJavaNode();
				JtestError err = new JtestError(getPosition(type.getName()), getErrorMessage(2, type.getName().getIdentifier()));
				err.addExtraMarkerAttribute( "IS_QUICKFIXABLE", String.valueOf( _constructorNeverCalledObj ) );
				errors.add(err);
			}
			return toJtestErrorArray(errors);
		}
	}
}
