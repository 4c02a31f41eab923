/*
 * Rule that reports fields of a concrete, non-interface class that are left unassigned by
 * declarations, initializer blocks or a constructor, with separate switches for static and
 * instance fields. build loads the parameters and attaches an InitializationChecker to
 * type-declaration head nodes. check collects the tracked fields and records writes from
 * declarations and initializer blocks as a base set. It then walks each constructor with a visitor
 * that also follows calls into the same class or its inner types, up to a depth limit. A field
 * missing from a constructor's written set gets an error at that constructor's name; with no
 * constructor, errors go on the field names instead, and the list is stored on the node under
 * "ERRORS".
 */
package com.ellelia.jtest.standards.rules.builtin.INIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.SimpleXASTVisitor;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IIOCRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;

/**
 * The parameter fields are instance state of the rule, so the checker created in build reads
 * whatever values build last loaded.
 */
public final class CSI extends AbstractParameterizedRule implements IIOCRule{
	
	/**
	 * Checks that the fields of a class are initialized in declarations, initializers or constructors.
	 */
	private final class InitializationChecker implements IJavaNodeChecker {
		
		/**
		 * Per-class state, set at the start of check and read by every helper and by the visitor;
		 * the cast there relies on HEAD_NODES holding only type declarations.
		 */
		IXTypeDeclaration _currentClassDeclaration = null;
		/**
		 * Tracked fields, keyed by binding and mapped to the declaring fragment; only non-injected
		 * fields of a kind (static or instance) being checked are present, and the visitor ignores
		 * writes to any variable not in this map.
		 */
		Map<IXVariableBinding,IXVariableDeclarationFragment> _declaredFieldBindings = null;
		/**
		 * Bindings of the directly declared inner types; calls whose declaring class is one of
		 * these are followed like calls into the current class.
		 */
		List<IXTypeBinding> _innerClassBindings = null;
		
		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode){
			// With both kinds switched off nothing can be reported, so the class is skipped before
			// any state is reset.
			if (!_checkNonStatic && !_checkStatic)
				return ICheckerType.FALSE;
			_currentClassDeclaration = (IXTypeDeclaration) javanode;
			_innerClassBindings = new ArrayList<IXTypeBinding>();
			IXTypeDeclaration[] innerTypes = _currentClassDeclaration.getInnerTypes();
			for(int i = 0 ; i < innerTypes.length ; i++){
				IXTypeBinding tb = innerTypes[i].resolveBinding();
				if(!isNullBinding(tb)){
					_innerClassBindings.add(tb);//all the binding of inner class 
				}
			}
			// Reset before the early returns below, so a skipped class never sees fields left from
			// the previous one.
			_declaredFieldBindings = new HashMap<IXVariableBinding,IXVariableDeclarationFragment>();
			if (_currentClassDeclaration.isInterface())
				return ICheckerType.FALSE;
			if (_currentClassDeclaration.getFields().length == 0)
				return ICheckerType.FALSE;
			// Interfaces, classes without fields and abstract classes produce no errors.
			if (XModifierUtil.isAbstract(_currentClassDeclaration.getModifiers()))
				return ICheckerType.FALSE;
			List<JtestError> errors = checkClassDeclarationFields();
			if (errors.size() > 0) {
				// The whole list is attached to the node under "ERRORS", and TRUE signals a
				// violation.
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
		
		/**
		 * The high level of the logic.
		 * @return List of JtestError if there is an error, else empty list.
		 */
		private List<JtestError> checkClassDeclarationFields() {
			List<JtestError> errors = new ArrayList<JtestError>();
			IXFieldDeclaration[] declaredFields = _currentClassDeclaration.getFields();
			if (declaredFields.length == 0)
				return errors;
			for (int i=0; i<declaredFields.length; i++) {
				final List<IXVariableDeclarationFragment> fragments = declaredFields[i].fragments();
				for (final Iterator<IXVariableDeclarationFragment> iter = fragments.iterator(); iter.hasNext();) {
					final IXVariableDeclarationFragment frag = iter.next();
					final IXVariableBinding vbind = frag.resolveBinding();
					// Framework-injected fields are never tracked, so they can never be reported.
					boolean fieldInjectedByFramework = isFieldInjectedByFramework(frag);
					if(!fieldInjectedByFramework){
						if (isNullBinding(vbind))
							continue;
						// A static field is stored only when static checking is on; with it off,
						// the instance test below rejects it, so static fields are dropped.
						if(_checkStatic){
							if (XModifierUtil.isStatic(vbind.getModifiers())) {
								_declaredFieldBindings.put(vbind, frag);
								continue;
							}
						}
						if(_checkNonStatic){
							if(!XModifierUtil.isStatic(vbind.getModifiers()))
								_declaredFieldBindings.put(vbind, frag);
						}
					}
				}
			}
			
			// Field declarations come first and initializer blocks after, regardless of source
			// order.
			List<IXBodyDeclaration> sortedInitializers = getAndSortInitializers();
				
			final Map<IXVariableBinding,IXASTNode> baseWrittenFields = new HashMap<IXVariableBinding,IXASTNode>();
			// Writes from declarations and initializer blocks count only when declaration
			// initialization is allowed for a checked kind; otherwise the base set stays empty and
			// each constructor must write every field itself.
			if ((_checkStatic && _staticInitInDecl) || (_checkNonStatic && _initInDecl))
				processInitializers(sortedInitializers, baseWrittenFields);
			
			final List<IXBodyDeclaration> constructorDeclarations = RulesUtil.getConstructorDeclarations(_currentClassDeclaration);
			
			// Both reporting calls below remove from this same map; repeating the removal does no
			// harm because both pass the same written set.
			Map<IXVariableBinding,IXVariableDeclarationFragment> unwrittenFields = new HashMap<IXVariableBinding,IXVariableDeclarationFragment>(_declaredFieldBindings);
			if(_checkNonStatic){
				// Declaration-time reporting applies when constructor initialization is off or the
				// class has no constructor: with the defaults and no constructor, an instance
				// field never written in a declaration or initializer block gets NOT_INIT_IN_DECL
				// at its name. If only constructor initialization is allowed and there is no
				// constructor, NO_EXPLICIT_CONST is used instead.
				if (_initInDecl && (!_initInConst || constructorDeclarations.size() == 0)) 
					processUnwrittenFields(unwrittenFields, baseWrittenFields, errors, false, NOT_INIT_IN_DECL);
				else if (!_initInDecl && _initInConst && constructorDeclarations.size() == 0) 
					processUnwrittenFields(unwrittenFields, baseWrittenFields, errors, false, NO_EXPLICIT_CONST);
			}
			if(_checkStatic){
				// Same choice for static fields, using the static switches, with isStatic true so
				// only static fields are reported.
				if (_staticInitInDecl && (!_staticInitInConst || constructorDeclarations.size() == 0)) 
					processUnwrittenFields(unwrittenFields, baseWrittenFields, errors, true, NOT_INIT_IN_DECL);
				else if (!_staticInitInDecl && _staticInitInConst && constructorDeclarations.size() == 0) 
					processUnwrittenFields(unwrittenFields, baseWrittenFields, errors, true, NO_EXPLICIT_CONST);
			}
			// When neither kind may be initialized in constructors, the per-constructor pass has
			// nothing to add.
			if (!_initInConst && !_staticInitInConst){
				return errors;
			}
			// Each constructor is checked on its own, so a field assigned in only one of two
			// constructors is reported at the other one.
			if((_checkStatic&&_staticInitInConst)||(_checkNonStatic&&_initInConst)){
				for (final Iterator<IXBodyDeclaration> iter = constructorDeclarations.iterator(); iter.hasNext(); ) {
					// A fresh copy of the base set per constructor keeps writes found in one
					// constructor from counting for another.
					final Map<IXVariableBinding,IXASTNode> writtenFields = new HashMap<IXVariableBinding,IXASTNode>(baseWrittenFields);
					final IXMethodDeclaration mdecl = (IXMethodDeclaration)iter.next();
					
					checkFieldsFromNode(mdecl, writtenFields);
					unwrittenFields = new HashMap<IXVariableBinding,IXVariableDeclarationFragment>(_declaredFieldBindings);
					// Tracked fields minus written ones are the fields this constructor leaves
					// unassigned.
					removeAll(unwrittenFields, writtenFields);
					for (final Iterator<Map.Entry<IXVariableBinding, IXVariableDeclarationFragment>> unwrittenIter = unwrittenFields.entrySet().iterator(); unwrittenIter.hasNext();) {
						final Map.Entry<IXVariableBinding, IXVariableDeclarationFragment> entry = unwrittenIter.next();
						final IXVariableBinding vbind = entry.getKey();
						int errNum;
						// Error 1 is used when the field's kind may not be initialized in
						// declarations, 3 when it may; a field whose kind is not checked for
						// constructor initialization is skipped. With the defaults, an instance
						// field missing from a constructor yields error 3.
						if(_checkNonStatic&&_initInConst&&!XModifierUtil.isStatic(vbind.getModifiers())){
							if (!_initInDecl) {
								errNum = 1;
							} else {
								errNum = 3;
							}
						}else{
							if(_checkStatic&&_staticInitInConst&&XModifierUtil.isStatic(vbind.getModifiers())){
								if (!_staticInitInDecl) {
									errNum = 1;
								} else {
									errNum = 3;
								}
							}else{
								continue;
							}
						}						
						final IXVariableDeclaration vdecl = entry.getValue();
						// The error sits on the constructor's name, and the message also receives
						// the field's declaration start line.
						final JtestError err = new JtestError(getPosition(mdecl.getName()), getErrorMessage(errNum, vbind.getName(), String.valueOf(vdecl.getStartLine())));
						err.addExtraMarkerAttribute(FIELD_NAME, vdecl.getName().getIdentifier());
						errors.add(err);
					}
				}	
			}
			
			return errors;
		} //checkClassDeclarationFields()

		/**
		 * Check the field in node
		 */
		private void checkFieldsFromNode(final IXASTNode sn,
				final Map<IXVariableBinding, IXASTNode> writtenFieldsMap) {
			// A null node adds nothing; a new visitor per call keeps the recursion bookkeeping
			// local, while writes accumulate in the caller's map.
			if (sn != null) {
				class MyVisitor extends SimpleXASTVisitor {
					/**
					 * Method declarations already entered, used with _methodParameterChecked to
					 * stop revisiting recursive or repeated calls.
					 */
					final List<IXASTNode> _checkedNodes = new ArrayList<IXASTNode>();
					/**
					 * For each followed call, the callee parameters that received 'this'; the top
					 * entry belongs to the method currently being visited.
					 */
					final Stack<List<IXVariableBinding>> _thisParameterStack = new Stack<List<IXVariableBinding>>();
					/**
					 * Per callee, the 'this' parameters it has already been visited with; an entry
					 * is created just before the callee is entered.
					 */
					final Map<IXMethodBinding,ArrayList> _methodParameterChecked = new Hashtable<IXMethodBinding,ArrayList>();

					/**
					 * Depth of followed calls below the root; 0 while visiting the root itself.
					 */
					int _nestedLevel = 0;
					
					@Override
					public boolean checkNode(final IXNode inode) {
						if (!(inode instanceof IXASTNode))
							return false;
						final IXASTNode node = (IXASTNode)inode;
						// nested type declarations are not visited
						if (node.getNodeType() == IXASTNode.ANONYMOUS_CLASS_DECLARATION)
							return false;
						if (node.getNodeType() == IXASTNode.TYPE_DECLARATION)
							return false;
						// Once the depth limit is reached, nodes are neither recorded nor
						// followed: with the default of 4, writes count in the root and callees at
						// depths 1 to 3, and a limit of 0 ignores even the root's own writes.
						if (_nestedLevel == _maxLevelAllowed) {
							return true;
						}
						// method declaration
						if (node.getNodeType() == IXASTNode.METHOD_DECLARATION) {
							// A callee is entered again only if it is new or is reached with
							// 'this' parameters not seen before, which ends recursion such as a
							// method calling itself.
							if (_nestedLevel > 0) {
								final List<IXVariableBinding> willBeCheckedParameters = _thisParameterStack.peek();
								final IXMethodBinding xMethodBinding = ((IXMethodDeclaration)node).resolveBinding();
								if (xMethodBinding == null) {
									return false;
								}
								final List checkedParameters = _methodParameterChecked.get(xMethodBinding);
								if (checkedParameters == null) {
									// A declaration reached without an entry was not registered by
									// a followed call, so it is skipped.
									return false;
								} else if (checkedParameters.containsAll(willBeCheckedParameters) && _checkedNodes.contains(node)) {
									return false;
								}
								checkedParameters.addAll(willBeCheckedParameters);
							}
							_checkedNodes.add(node);
						} 
						
						final IXMethodBinding methodBindingOfInvocation = RulesUtil.getMethodBindingIfAny(node);
					
						if(methodBindingOfInvocation != null){
							IXTypeBinding methodDeclaringClass = methodBindingOfInvocation.getDeclaringClass();
							if(isNullBinding(methodDeclaringClass))
								return true;
							methodDeclaringClass = methodDeclaringClass.getTypeDeclarationBinding();
							// Only calls into the current class or one of its inner types are
							// followed.
							if( !methodDeclaringClass.isEqualTo(_currentClassDeclaration.resolveBinding())){
								if(!containsBinding(_innerClassBindings,methodDeclaringClass)){
									return true;
								}
							}

							final List<IXVariableBinding> thisParameterBindings = new ArrayList<IXVariableBinding>();
							final List<IXExpression> arguments = NodeUtil.getArgumentNodesIfAny(node);
							if(arguments == null)
								return true;
							// Records, by argument position, the callee parameter that receives
							// 'this', so accesses through that parameter inside the callee count
							// as writes to this object's fields; for init(this) declared as
							// init(Foo other), other's binding is added.
							for (int i=0, size=arguments.size(); i<size; i ++) {
								// 'this' passed as an argument
								if (arguments.get(i).getRidOfParenthesizedExpression().getNodeType() == IXASTNode.THIS_EXPRESSION) {
									IXMethodDeclaration invokedMethodDeclaration = null;
									try {
										invokedMethodDeclaration = methodBindingOfInvocation.getMethodDeclaration();
									}catch(Exception e){/*no-op, eat the exception*/}
									// Without the callee's declaration its parameters can't be
									// resolved, so the scan stops.
									if (invokedMethodDeclaration == null) 
										break;
									thisParameterBindings.add(((IXSingleVariableDeclaration)invokedMethodDeclaration.parameters().get(i)).resolveBinding());
								}
							}
							// When only instance fields are checked, a static callee that receives
							// no 'this' is not followed.
							if(_checkNonStatic&&!_checkStatic){
								if(thisParameterBindings.isEmpty()){
									if(XModifierUtil.isStatic(methodBindingOfInvocation.getModifiers()))
										return true;
								}
							}
							// Depth and parameter stack change before the callee is entered; since
							// exceptions are caught below, the pop and decrement after the catch
							// run even if visiting the callee throws.
							_nestedLevel ++;
							_thisParameterStack.push(thisParameterBindings);
							try {
								final IXMethodDeclaration xmdecl = methodBindingOfInvocation.getMethodDeclaration();
								if (xmdecl != null) {
									if(!_methodParameterChecked.containsKey(methodBindingOfInvocation)){
										_methodParameterChecked.put(methodBindingOfInvocation, new ArrayList());
									}
									// For node type CONSTRUCTOR_INVOCATION the level is lowered
									// while the callee is visited, so that call does not use up
									// the depth limit; it is raised again right after.
									if(node.getNodeType() == IXASTNode.CONSTRUCTOR_INVOCATION) {
										_nestedLevel --;
									}

									try {
										xmdecl.accept(this);
									} finally {
										if(node.getNodeType() == IXASTNode.CONSTRUCTOR_INVOCATION) {
											_nestedLevel ++;
										}
									}
								}
							} catch (Exception e) {/*no-op, eat the exception*/}
							_thisParameterStack.pop();
							_nestedLevel --;
							return true;
						} else if (node.getNodeType() == IXASTNode.SIMPLE_NAME) { // simple name
							final IXSimpleName name = (IXSimpleName) node;
							final IXBinding bind = name.resolveBinding();				
							if (isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE)
								return true;
							// The declaration binding is the key so it matches the bindings stored
							// from the field fragments.
							final IXVariableBinding vbind= ((IXVariableBinding)bind).getVariableDeclarationBinding();
							if (!_declaredFieldBindings.containsKey(vbind)) 
								return true;
							
							// Climbs to the outermost qualified name that contains this one.
							IXName testingName = name;
							while (testingName.getParent() instanceof IXQualifiedName) 
								testingName = (IXName)testingName.getParent();
							// For a non-static qualified access, a write counts only if the last
							// segment is 'this' or the qualifier is a 'this' parameter of the
							// current callee; any other qualifier refers to a different object.
							// Static and unqualified names always go on to processVariableAccess.
							if(!XModifierUtil.isStatic(testingName.resolveBinding().getModifiers())){
								// qualified name
								if (testingName.getNodeType() == IXASTNode.QUALIFIED_NAME){
									if (!"this".equals(((IXQualifiedName)testingName).getName().getIdentifier())) { //$NON-NLS-1$
										if (!_thisParameterStack.isEmpty() && _thisParameterStack.peek().contains(((IXQualifiedName)testingName).getQualifier().resolveBinding())) {
											// referencing via another instance, e.g., another.privateMethod()
										} else {
											return true;
										}
									}
								}		
								
							}
							processVariableAccess(node, name, vbind, writtenFieldsMap);
							return true;
						}
						return true;
					}
					private boolean containsBinding(List<IXTypeBinding> classBindings,
							IXTypeBinding methodDeclaringClass) {
						for (IXTypeBinding typeBinding : classBindings) {
							if(typeBinding.isEqualTo(methodDeclaringClass))
								return true;
						}
						return false;
					}
				}

				final MyVisitor visitor = new MyVisitor();
				sn.accept(visitor);
			}
		}
		
		private void processVariableAccess(final IXASTNode node, final IXSimpleName name, final IXVariableBinding vbind,
				final Map<IXVariableBinding, IXASTNode> writtenFieldsMap) {
			// Only write accesses are recorded; the map value is the parent node of the name.
			if (XDomUtil.isVariableWriteAccess(name)) {
				final IXASTNode parent = node.getParent();
				// variable declaration fragment
				if (parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
					if(_checkStatic&&XModifierUtil.isStatic(vbind.getModifiers())&&_staticInitInDecl){
						writtenFieldsMap.put(vbind, parent);
					}
					if(_checkNonStatic&&!XModifierUtil.isStatic(vbind.getModifiers())&&_initInDecl){
						writtenFieldsMap.put(vbind, parent);
					}
					
				} else {
					if (_checkStatic&&XModifierUtil.isStatic(vbind.getModifiers())) {
						if(_staticInitInConst)
							writtenFieldsMap.put(vbind, parent);
					} else if (_checkNonStatic&&!XModifierUtil.isStatic(vbind.getModifiers())){
						if(_initInConst)
							writtenFieldsMap.put(vbind, parent);
					}
				}
			}
		}


		/**
		 * Collects the field declarations and initializers of the current class.
		 * 
		 * @return the field declarations followed by the initializers.
		 */
		private List<IXBodyDeclaration> getAndSortInitializers() {
			final List<IXBodyDeclaration> initializers = new ArrayList<IXBodyDeclaration>();
			List<IXBodyDeclaration> sortedInitializers = new ArrayList<IXBodyDeclaration>();
			final List<IXBodyDeclaration> fieldDeclarations = new ArrayList<IXBodyDeclaration>();
			final List<IXBodyDeclaration> bodyDeclarations = _currentClassDeclaration.bodyDeclarations();
			for(IXBodyDeclaration bodyDeclaration : bodyDeclarations){
				int nodeType = bodyDeclaration.getNodeType();
				if(nodeType == IXASTNode.FIELD_DECLARATION) // field declaration
					fieldDeclarations.add(bodyDeclaration);
				else if(nodeType == IXASTNode.INITIALIZER) // initializer
					initializers.add(bodyDeclaration);
			}
			// The field-declaration list is extended with the initializers and returned.
			sortedInitializers = fieldDeclarations;
			sortedInitializers.addAll(initializers);
			return sortedInitializers;
		}

		private void processInitializers(final List<IXBodyDeclaration> sortedInitializers,
				final Map<IXVariableBinding, IXASTNode> writtenFields) {
			for (final Iterator<IXBodyDeclaration> iter = sortedInitializers.iterator(); iter.hasNext();) {
				final IXBodyDeclaration bodyDeclaration = (IXBodyDeclaration)iter.next();
				if (bodyDeclaration instanceof IXFieldDeclaration) {
					final IXFieldDeclaration xField = (IXFieldDeclaration)bodyDeclaration;
					@SuppressWarnings("unchecked")
					final List<IXVariableDeclarationFragment> fragments = xField.fragments();
					for (final IXVariableDeclarationFragment fragment : fragments) {
						final IXSimpleName name = fragment.getName();	
						// The tracked binding is found by scanning the map for the entry holding
						// this fragment, so untracked fields (wrong kind, injected or unresolved)
						// are skipped.
						Optional<IXVariableBinding> first = _declaredFieldBindings.entrySet().stream().filter(entry -> Objects.equals(entry.getValue(),fragment)).map(Map.Entry::getKey).findFirst();
						if(first.isPresent())
							processVariableAccess(name, name, first.get(), writtenFields);
						
					}
				} else if (bodyDeclaration instanceof IXInitializer) {
					// Initializer blocks go through the same visitor as constructors, so calls
					// made from them are followed and their writes land in the shared base map.
					checkFieldsFromNode(bodyDeclaration, writtenFields);
					
				}
			}
		}
			

		

		private void processUnwrittenFields(final Map<IXVariableBinding, IXVariableDeclarationFragment> unwrittenFields,
				final Map<IXVariableBinding, IXASTNode> writtenFields, final List<JtestError> errors, boolean isStatic, int errNum) {
			// Removes written fields from the caller's map itself, so the caller keeps the reduced
			// set.
			removeAll(unwrittenFields, writtenFields);
			final Set<Map.Entry<IXVariableBinding,IXVariableDeclarationFragment>> entrySet = unwrittenFields.entrySet();
			for (Map.Entry<IXVariableBinding, IXVariableDeclarationFragment> entry : entrySet) {
				final IXVariableBinding vbind = (IXVariableBinding)entry.getKey();
				int mods = vbind.getModifiers();
				// Only fields whose staticness matches isStatic are reported, each at the field's
				// own name.
				if((!XModifierUtil.isStatic(mods)&&isStatic)||(XModifierUtil.isStatic(mods)&&!isStatic))
					continue;
				final IXVariableDeclaration vdecl = (IXVariableDeclaration)entry.getValue();
				final JtestError err = new JtestError(getPosition(vdecl.getName()), getErrorMessage(errNum, vbind.getName()));
				err.addExtraMarkerAttribute(FIELD_NAME, vdecl.getName().getIdentifier());
				errors.add(err);
			}
		}

		/**
		 * Drops every key of toRemove from orig; keys absent from orig are ignored.
		 */
		private void removeAll(final Map<IXVariableBinding,IXVariableDeclarationFragment> orig, final Map<IXVariableBinding,IXASTNode> toRemove) {
			for (final Iterator<Map.Entry<IXVariableBinding,IXASTNode>> iter = toRemove.entrySet().iterator(); iter.hasNext();) {
				final Map.Entry<IXVariableBinding,IXASTNode> entry = iter.next();
				final Object key = entry.getKey();
				orig.remove(key);
			}
		}
		
	}//end of checker
	
	
	/** Node-types for which this rule needs to be invoked **/
	private static final int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION};
	
	/**
	 * Parameter keys read in build; the checking level bounds how deep calls from a constructor or
	 * initializer block are followed.
	 */
	public static final String MAX_CHECKING_LEVEL = "MAX_CHECKING_LEVEL";
	
	public static final String CHECK_NON_STATIC = "CHECK_NON_STATIC";
	
	public static final String CHECK_STATIC = "CHECK_STATIC";
	/**
	 * Used when the stored level is not a valid integer.
	 */
	public static final int DEFAULT_MAX_LEVEL = 4;
	
	public static final String INIT_IN_CONST = "INIT_IN_CONST";
	public static final String INIT_IN_DECLARATION = "INIT_IN_DECLARATION";
	public static final String INIT_IN_CONST_STATIC = "INIT_IN_CONST_STATIC";
	public static final String INIT_IN_DECLARATION_STATIC = "INIT_IN_DECLARATION_STATIC";


	/**
	 * Error numbers passed to getErrorMessage; the constructor pass uses 1 and 3 directly.
	 */
	private static final int NOT_INIT_IN_DECL = 2;
	private static final int NO_EXPLICIT_CONST = 4;
	private static final String FIELD_NAME = "FIELD_NAME";
	
	/**
	 * By default only instance fields are checked, and both ways of initializing are allowed for
	 * each kind.
	 */
	public static final boolean CHECK_NON_STATIC_DEFAULT = true;
	public static final boolean INIT_IN_CONST_DEFAULT = true;
	public static final boolean INIT_IN_DECLARATION_DEFAULT = true;
	public static final boolean CHECK_STATIC_DEFAULT = false;
	public static final boolean INIT_IN_CONST_STATIC_DEFAULT = true;
	public static final boolean INIT_IN_DECLARATION_STATIC_DEFAULT = true;
	
	// set by parameters
	int _maxLevelAllowed = DEFAULT_MAX_LEVEL; 
	/**
	 * These hold their defaults until build replaces them with stored values.
	 */
	boolean _checkStatic = CHECK_STATIC_DEFAULT;
	boolean _checkNonStatic = CHECK_NON_STATIC_DEFAULT;
	boolean _initInConst = INIT_IN_CONST_DEFAULT;
	boolean _initInDecl = INIT_IN_DECLARATION_DEFAULT;
	boolean _staticInitInConst = INIT_IN_CONST_STATIC_DEFAULT;
	boolean _staticInitInDecl = INIT_IN_DECLARATION_STATIC_DEFAULT;
	
	/**
	 * Constructs a new instance of this class.
	 */
	public CSI(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	
    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
        // A new checker per build; its per-class state is reset on each check call.
        head_node.setNodeChecker(new InitializationChecker());
        head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
        _checkNonStatic =(getBooleanStoreValue(CHECK_NON_STATIC));
        _checkStatic =(getBooleanStoreValue(CHECK_STATIC));
        _initInConst =(getBooleanStoreValue(INIT_IN_CONST));
        _initInDecl =(getBooleanStoreValue(INIT_IN_DECLARATION));
        _staticInitInConst = (getBooleanStoreValue(INIT_IN_CONST_STATIC));
        _staticInitInDecl = (getBooleanStoreValue(INIT_IN_DECLARATION_STATIC));
        
        // A stored level that isn't a valid number falls back to the default.
        try {
            _maxLevelAllowed  = getIntStoreValue(MAX_CHECKING_LEVEL);
        } catch (NumberFormatException nfe) {
        	_maxLevelAllowed  = DEFAULT_MAX_LEVEL; 
        }
    }


    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }
    
}
