/*
 * Wraps one Eclipse JDT method binding and answers the parser's questions about that method: its
 * text signatures, declaring type, overridden and overloaded methods, source declaration, whether
 * it has the shape of a main method, and whether its body writes fields. Most answers come lazily
 * from the wrapped IMethodBinding and are cached in instance fields. Some caches use
 * double-checked locking on volatile flags and others take no lock. Related JDT bindings are
 * wrapped through BindingUtil with the same preferences and context file. getFullyQualifiedName
 * builds on getDeclaringClass and getMethodDefinition, and equals and hashCode rest on that name.
 * A source declaration is found by resolving the declaring type's declaration node and matching
 * each method's resolved binding with equals.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Each instance wraps one IMethodBinding for one context file; two instances are equal only when
 * their fully qualified names and their binding keys both match.
 */
public final class XMethodBinding extends XBinding<IMethodBinding> implements IXMethodBinding, IJtestLogger
{
   //----------------------------------------------------------------------------
   // constants

   private final static String MAIN = "main";

   /**
    * Set by the first getFullyQualifiedName call; the check takes no lock, so concurrent first
    * calls may each build the same string.
    */
   private boolean _bFullyQualifiedNameIsChecked = false;

   private boolean _bFullyQNErasuredIsChecked = false;
   /**
    * The JDT default value may itself be null, so a separate flag, not a null test, records that
    * it was fetched.
    */
   private Object _defaultValue = null;
   /**
    * Holds the result for the depth of the first hasSideEffects call; later calls with another
    * depth return this same value.
    */
   private boolean _hasSideEffects = false;
   private volatile boolean _hasSideEffectsSet = false;
   /**
    * Cache for isConstructor, filled without a lock.
    */
   private boolean _isConstructor = false;
   private boolean _isConstructorSet = false;
   private volatile boolean _isDefaultValueSet = false;
   /**
    * Stays false unless isMain finds every required part of the main shape.
    */
   private boolean _isMain = false;
   private volatile boolean _isMainSet = false;
   /**
    * One flag guards both _methodDef and _methodDefWithQN, because getMethodDefinition fills the
    * two together.
    */
   private volatile boolean _isMethodDefSet = false;
   /**
    * Erasure counterpart of _isMethodDefSet, guarding _methodDefErasure and
    * _methodDefWithQNErasure.
    */
   private volatile boolean _isMethodDefSetErasure = false;
   private String _methodDef = null;
   private String _methodDefErasure = null;
   private String _methodDefWithQN = null;
   private String _methodDefWithQNErasure = null;
   /**
    * The four parameter list caches use null to mean not built yet; each form is filled on the
    * first call that asks for it.
    */
   private String _paramsListSignature = null;
   private String _paramsListSignatureErasure = null;
   private String _paramsListSignatureErasureWithQN = null;
   private String _paramsListSignatureWithQN = null;
   /**
    * Starts empty; equals needs a non-empty name on both sides before it compares keys.
    */
   private String _sFullyQualifiedName = "";
   private String _sFullyQNErasured = "";
   /**
    * Unfiltered overridden-method candidates, built once on the first list request; the static and
    * private flags filter a fresh copy on every call.
    */
   private List<IXMethodBinding> _xOverridenMethods = null;

   //----------------------------------------------------------------------------
   // constructors

   public XMethodBinding(IParserPreferences parserPreferences, IJavaFile contextFile,
                         IMethodBinding methodBinding)
   {
      super(parserPreferences, contextFile, methodBinding);
   }

   //----------------------------------------------------------------------------
   // implementation for Object

   @Override
   public boolean equals(Object object)
   {
      // Anything that is not an XMethodBinding, including null, is never equal.
      if (!(object instanceof XMethodBinding)) {
         return false;
      }
      XMethodBinding methodBinding = (XMethodBinding) object;
      if (getFullyQualifiedName().length() > 0 && methodBinding.getFullyQualifiedName().length() > 0 &&
          getFullyQualifiedName().equals(methodBinding.getFullyQualifiedName())) {
         // Matching names alone are not enough; the JDT binding keys must also agree.
         return getKey().equals(methodBinding.getKey());
      }
      return false;
   }

   //----------------------------------------------------------------------------
   // implementation for IXMethodBinding

   @Override
   public IXTypeBinding getDeclaringClass()
   {
      // Wraps the JDT declaring class in the context file of this binding, so its type lookups use
      // that same file.
      return (IXTypeBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, getIMethodBinding()
                                                                                          .getDeclaringClass());
   }

   public Object getDefaultValue()
   {
      // The volatile flag is read once without the lock and read again inside it, so the JDT
      // lookup runs at most once per instance.
      if (!_isDefaultValueSet) {
         synchronized (this) {
            if (!_isDefaultValueSet) {
               _defaultValue = getIMethodBinding().getDefaultValue();
               _isDefaultValueSet = true;
            }
         }
      }
      return _defaultValue;
   }

   public IXTypeBinding[] getExceptionTypes()
   {
      // Wraps each thrown type; the array gets the list's size so toArray fills it and returns it
      // in place.
      List<IXTypeBinding> xExceptionTypeBindings = BindingUtil.getBindings(_parserPreferences, _contextFile, _astBinding.getExceptionTypes());
      IXTypeBinding[] exceptionTypeBindings = new IXTypeBinding[xExceptionTypeBindings.size()];
      exceptionTypeBindings = xExceptionTypeBindings.toArray(exceptionTypeBindings);
      return exceptionTypeBindings;
   }

   public String getFullyQualifiedName()
   {
      if (_bFullyQualifiedNameIsChecked) {
         return _sFullyQualifiedName;
      }
      // Example: method foo(int, String) in class a.b.C gives "a.b.C$foo(int,java.lang.String)";
      // with no declaring class the result starts with "$".
      IXTypeBinding declaringClass = getDeclaringClass();
      String sQualifiedClass = "";

      if (declaringClass != null) {
         sQualifiedClass = declaringClass.getQualifiedName2();
         if (sQualifiedClass.isEmpty()) {
            // Falls back to the binary name when the qualified name is empty.
            sQualifiedClass = declaringClass.getBinaryName();
         }
      }
      _sFullyQualifiedName = sQualifiedClass + '$' + getMethodDefinition(true);
      _bFullyQualifiedNameIsChecked = true;
      return _sFullyQualifiedName;
   }

   public String getFullyQNErasure()
   {
      if (_bFullyQNErasuredIsChecked) {
         return _sFullyQNErasured;
      }
      IXTypeBinding xDeclaringClass = getDeclaringClass();
      String sQualifiedClass = "";

      // Uses the erased declaring class; when that class or its erasure is a null binding, the
      // class part stays empty.
      if (!XASTNodeUtil.isNullBinding(xDeclaringClass)) {
         IXTypeBinding xErasuredClass = getDeclaringClass().getErasure();
         if (!XASTNodeUtil.isNullBinding(xErasuredClass)) {
            sQualifiedClass = xErasuredClass.getQualifiedName2();
            if (sQualifiedClass.isEmpty()) {
               sQualifiedClass = xErasuredClass.getBinaryName();
            }
         }
      }
      // Example: put(T) in generic class Box gives "Box$put(<java.lang.Object>)", since JDT erases
      // an unbounded type variable to Object.
      _sFullyQNErasured = sQualifiedClass + '$' + getMethodDefinitionErrasure(true);
      _bFullyQNErasuredIsChecked = true;
      return _sFullyQNErasured;
   }

   public IMethodBinding getIMethodBinding()
   {
      return getIBinding();
   }

   public IXMethodBinding getImplementedMethodBinding()
   {
      // Only the first entry of the overridden list, with static and private candidates dropped,
      // is tested, so the list order decides whether an interface method is found.
      IXMethodBinding overriddenBinding = getOverriddenMethodBinding(false, false);
      if (overriddenBinding != null && overriddenBinding.getDeclaringClass().isInterface()) {
         return overriddenBinding;
      }
      return null;
   }

   public IXMethodBinding getImplementedMethodBindingIgnoreModifier()
   {
      // Passes true for both flags, so static and private candidates can also be the first entry
      // tested.
      IXMethodBinding overriddenBinding = getOverriddenMethodBinding(true, true);
      if (overriddenBinding != null && overriddenBinding.getDeclaringClass().isInterface()) {
         return overriddenBinding;
      }
      return null;
   }

   @Override
   public int getKind()
   {
      return IXBinding.METHOD;
   }

   public IXMethodDeclaration getMethodDeclaration(IJavaFile javaFile)
      throws ParseException, BigFileException
   {
      // Returns null with no file, or when the preferences turn off source lookup for method
      // bindings.
      if (javaFile == null || !_parserPreferences.shouldSupportXMethodBindingMethodDeclaration()) {
         return null;
      }

      // For a parameterized or raw method, JDT returns the generic declaration, and that
      // declaration is what gets matched against the source.
      IMethodBinding astMethodDecl = _astBinding.getMethodDeclaration();
      if (astMethodDecl == null) {
         return null;
      }

      ITypeBinding declaringClass = astMethodDecl.getDeclaringClass();
      if (declaringClass == null) {
         return null;
      }
      // A binding not from source is only logged; the lookup still goes on and may find no
      // declaration.
      if (!declaringClass.isFromSource()) {
         debug(declaringClass.getQualifiedName() + " isFromSource()=false");
      }

      // Wraps the declaration binding in javaFile's context, so it compares equal to bindings
      // resolved from that file's nodes.
      XMethodBinding xMethodDeclBinding = (XMethodBinding) BindingUtil.getBinding(_parserPreferences, javaFile, astMethodDecl);
      if (xMethodDeclBinding == null) {
         return null;
      }

      IXTypeBinding xDeclaringClass = xMethodDeclBinding.getDeclaringClass();
      // Anonymous types keep their methods on the anonymous class declaration node, while named
      // types keep them on their type declaration.
      return xDeclaringClass.isAnonymous() ? findMethodInAnonymousType(xMethodDeclBinding, xDeclaringClass)
                                           : findMethodInNormalType(xMethodDeclBinding, xDeclaringClass);
   }

   public IXMethodDeclaration getMethodDeclaration()
      throws ParseException, BigFileException
   {
      return getMethodDeclaration(_contextFile);
   }

   private static IXMethodDeclaration findMethodInAnonymousType(XMethodBinding xMethodDeclBinding, IXTypeBinding declaringClass)
   {
      IXAnonymousClassDeclaration anonymousClassDeclaration = declaringClass.getAnonymousClassDeclaration();
      if (anonymousClassDeclaration == null) {
         return null;
      }

      return findMethod(xMethodDeclBinding, anonymousClassDeclaration.getMethods());
   }

   private static IXMethodDeclaration findMethodInNormalType(XMethodBinding xMethodDeclBinding, IXTypeBinding xDeclaringClass)
      throws ParseException, BigFileException
   {
      IXAbstractTypeDeclaration xTypeDeclaration = xDeclaringClass.getAbstractTypeDeclaration();
      if (xTypeDeclaration == null) {
         return null;
      }
      return findMethod(xMethodDeclBinding, xTypeDeclaration.getMethods());
   }

   private static IXMethodDeclaration findMethod(XMethodBinding xMethodDeclBinding, IXMethodDeclaration[] xMethods)
   {
      if (xMethodDeclBinding == null) {
         return null;
      }

      // Linear scan that returns the first method whose resolved binding is equal by name and key;
      // null or empty arrays and no match all give null.
      if (xMethods != null && xMethods.length > 0) {
         for (IXMethodDeclaration xMethod : xMethods) {
            IXMethodBinding binding = xMethod.resolveBinding();
            if (xMethodDeclBinding.equals(binding)) {
               return xMethod;
            }
         }
      } else {
         return null;
      }
      return null;
   }

   public IXMethodBinding getMethodDeclarationBinding()
   {

      try {
         // Prefers JDT's generic declaration binding and falls back to the source declaration;
         // parse failures are logged and give null.
         IMethodBinding methodDeclarationBinding = _astBinding.getMethodDeclaration();

         if (methodDeclarationBinding != null) {
            return (IXMethodBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, methodDeclarationBinding);
         } else {
            IXMethodDeclaration methodDeclaration = getMethodDeclaration();
            if (methodDeclaration == null) {
               return null;
            }
            return methodDeclaration.resolveBinding();
         }
      } catch (ParseException parseException) {
         error(parseException);
         return null;
      } catch (BigFileException bigFileException) {
         error(bigFileException);
         return null;
      }
   }

   public String getMethodDefinition(boolean with_fully_qualified_name)
   {

      if (!_isMethodDefSet) {
         synchronized (this) {
            if (!_isMethodDefSet) {
               // Builds the simple and the qualified form in one pass. Example: foo(List<String>,
               // T) gives "foo(List<String>,<T>)" and "foo(java.util.List<java.lang.String>,<T>)".
               // Type variables are wrapped in angle brackets, and no spaces follow the commas.
               String mdef_sn = getName() + '(';
               String mdef_qn = getName() + '(';
               StringBuilder list_sn = new StringBuilder("");
               StringBuilder list_qn = new StringBuilder("");
               IXTypeBinding[] param_binding = getParameterTypes();
               for (int i = 0; param_binding != null && i < param_binding.length; i++) {
                  String type_sn = param_binding[i].getName();
                  String type_qn = param_binding[i].getQualifiedName();

                  if (param_binding[i].isTypeVariable()) {
                     type_sn = '<' + type_sn + '>';
                     type_qn = '<' + type_qn + '>';
                  }
                  list_sn.append(type_sn).append(',');
                  list_qn.append(type_qn).append(',');
               }
               // Drops the trailing comma; with no parameters the buffer is empty and "foo()"
               // results.
               if (list_sn.length() > 0) {
                  list_sn.deleteCharAt(list_sn.length() - 1);
               }
               if (list_qn.length() > 0) {
                  list_qn.deleteCharAt(list_qn.length() - 1);
               }
               list_sn.append(')');
               list_qn.append(')');

               // The name prefix goes in front only after the list and closing parenthesis are
               // built.
               list_sn.insert(0, mdef_sn);
               list_qn.insert(0, mdef_qn);

               _methodDef = list_sn.toString();
               _methodDefWithQN = list_qn.toString();
               _isMethodDefSet = true;
            }
         }
      }

      return with_fully_qualified_name ? _methodDefWithQN : _methodDef;
   }

   public String getMethodDefinitionErrasure(boolean with_fully_qualified_name)
   {

      if (!_isMethodDefSetErasure) {
         synchronized (this) {
            if (!_isMethodDefSetErasure) {
               String mdef_sn = getName() + '(';
               String mdef_qn = getName() + '(';
               StringBuilder list_sn = new StringBuilder("");
               StringBuilder list_qn = new StringBuilder("");
               IXTypeBinding[] param_binding = getParameterTypes();
               for (int i = 0; param_binding != null && i < param_binding.length; i++) {
                  // Each parameter is erased before naming, but the angle brackets still depend on
                  // whether the original parameter is a type variable, so put(T) gives
                  // "put(<Object>)".
                  String type_sn = param_binding[i].getErasure().getName();
                  String type_qn = param_binding[i].getErasure().getQualifiedName();

                  if (param_binding[i].isTypeVariable()) {
                     type_sn = '<' + type_sn + '>';
                     type_qn = '<' + type_qn + '>';
                  }
                  list_sn.append(type_sn).append(',');
                  list_qn.append(type_qn).append(',');
               }
               if (list_sn.length() > 0) {
                  list_sn.deleteCharAt(list_sn.length() - 1);
               }
               if (list_qn.length() > 0) {
                  list_qn.deleteCharAt(list_qn.length() - 1);
               }
               list_sn.append(')');
               list_qn.append(')');

               list_sn.insert(0, mdef_sn);
               list_qn.insert(0, mdef_qn);

               _methodDefErasure = list_sn.toString();
               _methodDefWithQNErasure = list_qn.toString();
               _isMethodDefSetErasure = true;
            }
         }
      }

      return with_fully_qualified_name ? _methodDefWithQNErasure : _methodDefErasure;
   }

   /**
    * Joins the declaring type and the method definition with '#', for example "C#foo(int)" or
    * "a.b.C#foo(int)"; returns null when the declaring class is a null binding.
    */
   public String getMethodSignatureWithDeclType(boolean with_fully_qualified_name)
   {
      IXTypeBinding declClass = getDeclaringClass();
      if (!XASTNodeUtil.isNullBinding(declClass)) {
         String name;
         if (with_fully_qualified_name) {
            name = declClass.getQualifiedName();
         } else {
            name = declClass.getName();
         }
         return name + '#' + getMethodDefinition(with_fully_qualified_name);
      } else {
         return null;
      }
   }

   @Override
   public int getModifiers()
   {
      // For constructors the modifiers come from the source declaration when one is found;
      // otherwise, or after a logged failure, the JDT modifiers are used.
      try {
         if (isConstructor()) {
            IXMethodDeclaration xMethodDeclaration = getMethodDeclaration();
            if (xMethodDeclaration != null) {
               return xMethodDeclaration.getModifiers();
            }
         }
      } catch (ParseException e) {
         error(e);
      } catch (BigFileException e) {
         error(e);
      }
      return getRealModifiers();
   }

   public List<IXMethodBinding> getOverloadingMethods()
   {
      // Collects the other methods declared in the same class with the same name, skipping this
      // one through equals. Any exception, including a missing declaring class, ends the scan and
      // returns what was gathered so far.
      List<IXMethodBinding> omethods = new ArrayList<IXMethodBinding>();
      IXTypeBinding tb = getDeclaringClass();
      try {
         IXMethodBinding[] methods = tb.getDeclaredMethods();
         String input_mn = getName();

         for (int i = 0; i < methods.length; i++) {
            if (methods[i].equals(this)) {
               continue;
            }
            if (methods[i].getName().equals(input_mn)) {
               omethods.add(methods[i]);
            }
         }
      } catch (Exception ex) {
         // do nothing
      }
      return new ArrayList<IXMethodBinding>(omethods);
   }

   public IXMethodBinding getOverriddenMethodBinding(boolean check_static, boolean check_private)
   {
      // Returns the first element of the filtered candidate list, or null when the list is empty.
      List list = getOverriddenMethodBindingList(check_static, check_private);
      if (list != null && list.size() > 0) {
         return (IXMethodBinding) list.get(0);
      }

      return null;
   }

   /**
    * @nlsOff 
    */
   public List<IXMethodBinding> getOverriddenMethodBindingList(boolean check_static, boolean check_private)
   {
      // Built lazily on the first call whatever flags are passed. Every type in the hierarchy list
      // is searched, and so is each type's superclass chain. A type reached both ways can add the
      // same method more than once, and the list keeps every entry.
      if (_xOverridenMethods == null) {
         _xOverridenMethods = new LinkedList<IXMethodBinding>();
         IXTypeBinding declClass = getDeclaringClass();
         List<IXTypeBinding> overrideAndImplementedClass =
            declClass.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, false, true);

         IXTypeBinding[] types = getParameterTypes();
         String sMethodName = getName();
         for (IXTypeBinding overImplClass : overrideAndImplementedClass) {
            IXTypeBinding actualClass = overImplClass;

            while (actualClass != null) {
               // Looks in each type for a method with this method's name and parameter types.
               IXMethodBinding xOverridenMethod = actualClass.findMethod(sMethodName,
                                                                         types,
                                                                         false);
               if (xOverridenMethod != null) {
                  _xOverridenMethods.add(xOverridenMethod);
               }
               actualClass = actualClass.getSuperclass();
            }
         }
      }

      LinkedList<IXMethodBinding> xOverridenMethods = new LinkedList<IXMethodBinding>();
      for (IXMethodBinding xOverridenMethod : _xOverridenMethods) {
         // A private candidate is kept only when check_private is true, and a static one only when
         // check_static is true; for example (false, true) drops static methods and keeps private
         // ones.
         if ((check_private || !XModifierUtil.isPrivate(xOverridenMethod.getModifiers()))
             && (check_static || !XModifierUtil.isStatic(xOverridenMethod.getModifiers()))) {
            xOverridenMethods.add(xOverridenMethod);
         }
      }
      return xOverridenMethods;
   }

   public IXAnnotationBinding[] getParameterAnnotations(int paramIndex)
   {
      // The index goes straight to JDT; the annotations found are wrapped in the context file.
      IAnnotationBinding[] bindings = _astBinding.getParameterAnnotations(paramIndex);
      List<IXAnnotationBinding> xParameterAnnotations = BindingUtil.getBindings(_parserPreferences, _contextFile, bindings);
      return xParameterAnnotations.toArray(new IXAnnotationBinding[xParameterAnnotations.size()]);
   }

   public String getParameterListSignature(boolean with_fully_qualified_name)
   {
      // The simple and the qualified form are each cached separately, on the first call that asks
      // for that form.
      String cached = with_fully_qualified_name ? _paramsListSignatureWithQN : _paramsListSignature;
      // Joins the parameter names with ", ". When at least one parameter was appended, the length
      // is over 1 and the last two characters are trimmed; with none the result is "()". This
      // cache takes no lock.
      if (cached == null) {
         StringBuilder sb = new StringBuilder("(");
         for (IXTypeBinding xParameterType : getParameterTypes()) {
            if (with_fully_qualified_name) {
               sb.append(xParameterType.getQualifiedName2());
            } else {
               sb.append(xParameterType.getName2());
            }
            sb.append(",").append(" ");
         }
         if (sb.length() > 1) {
            sb.delete(sb.length() - 2, sb.length());
         }
         sb.append(")");
         cached = sb.toString();
         if (with_fully_qualified_name) {
            _paramsListSignatureWithQN = cached;
         } else {
            _paramsListSignature = cached;
         }
      }
      return cached;
   }

   public String getParameterListSignatureErasure(boolean with_fully_qualified_name)
   {
      // Cached the same way as getParameterListSignature, one string per form.
      String cached = with_fully_qualified_name ? _paramsListSignatureErasureWithQN : _paramsListSignatureErasure;
      if (cached == null) {
         StringBuilder sb = new StringBuilder("(");
         for (IXTypeBinding xParameterType : getParameterTypes()) {
            // Erases each parameter type before naming it, so a type argument list is left out.
            xParameterType = xParameterType.getErasure();
            if (with_fully_qualified_name) {
               sb.append(xParameterType.getQualifiedName2());
            } else {
               sb.append(xParameterType.getName2());
            }
            sb.append(",").append(" ");
         }
         if (sb.length() > 1) {
            sb.delete(sb.length() - 2, sb.length());
         }
         sb.append(")");
         cached = sb.toString();
         if (with_fully_qualified_name) {
            _paramsListSignatureErasureWithQN = cached;
         } else {
            _paramsListSignatureErasure = cached;
         }
      }
      return cached;
   }

   @Override
   public IXTypeBinding[] getParameterTypes()
   {
      // Builds a new wrapper array on every call; the signature builders call it again each time
      // they build.
      List<IXTypeBinding> xParameterTypeBindings = BindingUtil.getBindings(_parserPreferences,
                                                                           _contextFile,
                                                                           _astBinding.getParameterTypes());
      return xParameterTypeBindings.toArray(new IXTypeBinding[xParameterTypeBindings.size()]);
   }

   public int getRealModifiers()
   {
      // The JDT binding's own modifiers, without the constructor source lookup that getModifiers
      // does.
      return super.getModifiers();
   }

   public IXTypeBinding getReturnType()
   {
      // Returns null when JDT reports no return type.
      ITypeBinding astReturnType = _astBinding.getReturnType();
      if (astReturnType != null) {
         return (IXTypeBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, astReturnType);
      } else {
         return null;
      }
   }

   public IXTypeBinding[] getTypeArguments()
   {
      List<IXTypeBinding> xTypeArguments = BindingUtil.getBindings(_parserPreferences,
                                                                   _contextFile,
                                                                   _astBinding.getTypeArguments());
      return xTypeArguments.toArray(new IXTypeBinding[xTypeArguments.size()]);
   }

   public IXTypeBinding[] getTypeParameters()
   {
      List<IXTypeBinding> xTypeParameters = BindingUtil.getBindings(_parserPreferences,
                                                                    _contextFile,
                                                                    _astBinding.getTypeParameters());
      return xTypeParameters.toArray(new IXTypeBinding[xTypeParameters.size()]);
   }

   @Override
   public int hashCode()
   {
      // Hashes the same name that equals compares first, so equal objects share a hash code.
      return getFullyQualifiedName().hashCode();
   }

   @Override
   public boolean hasSideEffects(int depth)
   {
      // depth matters only on the first call; the cached answer is then returned for any depth.
      if (!_hasSideEffectsSet) {
         synchronized (this) {
            if (!_hasSideEffectsSet) {
               setHasSideEffects(depth);
               _hasSideEffectsSet = true;
            }
         }
      }
      return _hasSideEffects;
   }

   public boolean isAnnotationMember()
   {
      return getIMethodBinding().isAnnotationMember();
   }

   @Override
   public boolean isConstructor()
   {
      if (!_isConstructorSet) {
         // Cached without a lock; concurrent first calls may each query JDT.
         _isConstructor = getIMethodBinding().isConstructor();
         _isConstructorSet = true;
      }
      return _isConstructor;
   }

   public boolean isDefaultConstructor()
   {
      return getIMethodBinding().isDefaultConstructor();
   }

   public boolean isGenericMethod()
   {
      return getIMethodBinding().isGenericMethod();
   }

   public boolean isMain()
   {
      if (!_isMainSet) {
         synchronized (this) {
            if (!_isMainSet) {
               // Other names return before _isMainSet is set, so the name check runs again on each
               // call.
               if (!MAIN.equals(getName())) {
                  return _isMain;
               }

               // Requires public static, a type named void, and exactly one parameter whose
               // qualified name is java.lang.String[] with one dimension; a null return type is
               // logged and leaves the result false.
               int modifier = getModifiers();
               if (Modifier.isStatic(modifier) && Modifier.isPublic(modifier)) {
                  IXTypeBinding returnType = getReturnType();
                  if (returnType == null) {
                     error("Null return type for: " + getName());
                  } else if (returnType.getQualifiedName().equals("void")) {
                     IXTypeBinding[] args = getParameterTypes();
                     if (args.length == 1 && args[0].getQualifiedName().equals("java" + ".lang.String[]") && args[0].getDimensions() == 1) { //$NON-NLS-1$ //$NON-NLS-2$
                        _isMain = true;
                     }
                  }
               }
               _isMainSet = true;
            }
         }
      }
      return _isMain;
   }

   public boolean isOverridden()
   {
      IXMethodBinding overridedMethod;
      // Static candidates count only when this method is itself static; private candidates always
      // count.
      overridedMethod = getOverriddenMethodBinding(XModifierUtil.isStatic(getRealModifiers()), true);
      return overridedMethod != null;
   }

   public boolean isParameterizedMethod()
   {
      return getIMethodBinding().isParameterizedMethod();
   }

   public boolean isRawMethod()
   {
      return getIMethodBinding().isRawMethod();
   }

   public boolean isSubsignature(XMethodBinding otherMethod)
   {
      // Both tests hand the wrapped JDT bindings straight to JDT.
      return getIMethodBinding().isSubsignature(otherMethod.getIMethodBinding());
   }

   public boolean isVarargs()
   {
      return getIMethodBinding().isVarargs();
   }

   public boolean isVoidReturnType()
   {
      IXTypeBinding returnType = getReturnType();
      if (returnType == null) {
         // Throws instead of returning false when no return type is known.
         throw new IllegalStateException("Return type is null");
      }
      return returnType.isVoidType();
   }

   public boolean overrides(XMethodBinding method)
   {
      return getIMethodBinding().overrides(method.getIMethodBinding());
   }

   /**
    * @nlsOff 
    */
   private void setHasSideEffects(int depth)
   {
      // Counts a method as having side effects unless its body is shown otherwise: a failed or
      // missing declaration gives true.
      IXMethodDeclaration mdecl = null;
      try {
         mdecl = getMethodDeclaration();
      } catch (Exception exc) {
         _hasSideEffects = true;
         return;
      }
      if (mdecl == null) {
         _hasSideEffects = true;
         return;
      }

      IXBlock body = mdecl.getBody();
      if (body != null) {
         // simple name nodes
         List simpNames = body.findNodes(new int[] {
            IXASTNode.SIMPLE_NAME
         });
         int size = simpNames.size();
         for (int i = 0; i < size; i++) {
            // Each simple name in the body is checked in turn. Writing to a field gives true. A
            // call whose target reports side effects at depth - 1 also gives true. Example: at
            // depth 1 each callee is checked at depth 0, where only its own field writes count; at
            // depth 0 calls are ignored.
            XSimpleName sn = (XSimpleName) simpNames.get(i);
            IXBinding bind = sn.resolveBinding();
            if (XASTNodeUtil.isNullBinding(bind)) {
               continue;
            } else if (bind.getKind() == IXBinding.VARIABLE) { // variable binding
               IXVariableBinding vbind = (IXVariableBinding) bind;
               if (vbind.isField() && (XDomUtil.isVariableWriteAccess(sn))) {
                  _hasSideEffects = true;
                  return;
               }
            } else if (bind.getKind() == IXBinding.METHOD) { // method binding
               IXMethodBinding mbind = (IXMethodBinding) bind;
               if (depth > 0 && mbind.hasSideEffects(depth - 1)) {
                  _hasSideEffects = true;
                  return;
               }
            }
         }

         // Reached only when no name in the body wrote a field or called a method that reports
         // side effects.
         _hasSideEffects = false;
      } else {
         // A declaration without a body counts as having side effects.
         _hasSideEffects = true;
      }
   }

   public boolean isCompactConstructor()
   {
      // The record-related checks are answered by the wrapped JDT binding.
      return getIMethodBinding().isCompactConstructor();
   }
   
   public boolean isCanonicalConstructor()
   {
      return getIMethodBinding().isCanonicalConstructor();
   }
   
   public boolean isSyntheticRecordMethod()
   {
      return getIMethodBinding().isSyntheticRecordMethod();
   }
}
