/*
 * Reports private fields of a type that are read but never given a meaningful value, and private
 * collection or map fields that are read but never filled. The checker first sorts the type's
 * private fields into two maps: fields whose initializer is not meaningful, and fields of a
 * checked collection type not built from another collection. It then walks every simple and
 * qualified name in the top-level type. Each name either removes its field from a map, because the
 * field is assigned or filled, or is recorded as a read. Fields still tracked with at least one
 * read become errors. `build` reads the settings that `check` uses, so it must run first.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMarkerAnnotation;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.NullObject;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IIOCRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.VariableInfo;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of {@link IIOCRule} that reports private fields which are
 * read but never set to a meaningful value, and private collection or map
 * fields which are read but never filled.
 */
public class FCBS extends AbstractParameterizedRule implements IIOCRule, IJtestLogger {
   /**
    * `check` is invoked on type declaration nodes, which is why it can cast its node to
    * IXTypeDeclaration without testing.
    */
   private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };
   /**
    * Method names that count as putting elements into a collection. Only the identifier is
    * matched; arguments and overloads are not checked. Used for calls on a field, for calls
    * declared by a collection type, and for calls inside an anonymous subclass's initializer.
    */
   static final Set<String> MODIFY_NAMES = Set.of(
                                   "add", "addAll", "addElement", "addFirst", "addLast", 
                                   "offer", "offerFirst", "offerLast", "push", 
                                   "put", "putAll", "insertElementAt", "computeIfAbsent", "putIfAbsent", "compute");

   /* Set used to check types.
    */ 
   static final Set<String> CHECKED_TYPES = Set.of(
                                  "java.util.Set",
                                  IJavaCommonTypeNames.JAVA_UTIL_LIST,
                                  "java.util.Map",
                                  "java.util.HashSet",
                                  "java.util.ArrayList",
                                  "java.util.TreeSet",
                                  "java.util.Stack",
                                  "java.util.Vector",
                                  "java.util.LinkedList");

   /**
    * Store key for the boolean setting that skips final fields; read in build.
    */
   public static final String IGNORE_FINAL = "IGNORE_FINAL"; //$NON-NLS-1$
   public static final String LOAD = "load"; //$NON-NLS-1$
   public static final String IGNORE_ANNOT = "IGNORE_ANNOT"; //$NON-NLS-1$
   /**
    * Semicolon-separated fully qualified annotation names, in the format that
    * IGNORE_ANNOT_INITIALIZER_SEPARATOR splits.
    */
   public static final String IGNORE_ANNOT_INITIALIZER = "javax.persistence.GeneratedValue;javax.ejb.EJB;javax.annotation.Resource;javax.persistence.EntityManager;"; //$NON-NLS-1$
   public static final String IGNORE_ANNOT_INITIALIZER_SEPARATOR = ";"; //$NON-NLS-1$
   public static final String CHECK_PRIMITIVES = "CHECK_PRIMITIVES"; //$NON-NLS-1$

   /**
    * Default values for the two boolean settings: primitives are not checked, and final fields are
    * skipped.
    */
   public static final boolean CHECK_PRIMITIVES_DEFAULT = false;
   public static final boolean IGNORE_FINAL_DEFAULT = true;


   /**
    * Set from the rule store in build and read by every check call, so build must run before
    * checking.
    */
   private boolean _bIgnoreFinalObj = false;
   private boolean _bCheckPrimitivesObj = false;
   /**
    * Stays null until build loads it.
    */
   private List<String> _listIgnoreAnnotObj = null;

   public FCBS(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   /**
    * Loads the three settings into fields, then installs a fresh NeverSetChecker and the default
    * error display on the head node.
    */
   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
   {            
      _bCheckPrimitivesObj = getBooleanStoreValue(CHECK_PRIMITIVES);
      _bIgnoreFinalObj = getBooleanStoreValue(IGNORE_FINAL);
      // Splits the stored IGNORE_ANNOT string on ";" into qualified annotation names. These are
      // compared with the qualified names of annotations on reported fields.
      _listIgnoreAnnotObj = new ListModel(IGNORE_ANNOT_INITIALIZER_SEPARATOR).load(getStringStoreValue(IGNORE_ANNOT)).getList();
      headNode.setNodeChecker( new NeverSetChecker());         
      headNode.setErrorDisplay( new DefaultJavaErrorDisplay());
   }

   @Override
   protected int[] getHeadNodeTypes( )
   {
      return HEAD_NODES;
   }  

   /**
    * The IJavaNodeChecker implementation used by this rule.
    */
   private final class NeverSetChecker implements IJavaNodeChecker, IJtestLogger {
      /**
       * Works in four phases: collect candidate fields, scan names to drop fields that get set and
       * record reads of the rest, report the remaining read fields, and then report the remaining
       * read collections.
       */
      @Override
      public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node,
                                   IXASTNode javaNode) {
         IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javaNode;
         IXFieldDeclaration[] fields = typeDeclaration.getFields();
         // A field can land in both maps. For example, `private List<String> l;` has no
         // initializer, so it is not meaningful and enters vars, and it is an unfilled collection,
         // so it also enters collectionVars. It can therefore yield two errors.
         Map<IXVariableBinding, VariableInfo> vars = new HashMap<IXVariableBinding, VariableInfo>();
         Map<IXVariableBinding, VariableInfo> collectionVars = new HashMap<IXVariableBinding, VariableInfo>();

         List<JtestError> errors = new ArrayList<JtestError>();
         IXVariableDeclarationFragment fragment;
         IXVariableBinding fragBinding;
         IXTypeBinding fragBindingType;
         // Only fields declared directly by this type are collected, while the name scan below
         // covers the whole top-level type.
         for (IXFieldDeclaration fieldDeclaration : fields) {
            int modifiers = fieldDeclaration.getModifiers();
            if(_bIgnoreFinalObj && XModifierUtil.isFinal(modifiers)) {
               // If field is final, then skip checking
               continue;
            }
            List<IXVariableDeclarationFragment> fieldFragments = fieldDeclaration.fragments();
            for (Iterator<IXVariableDeclarationFragment> iterator2 = fieldFragments.iterator(); iterator2.hasNext();) {
               fragment = iterator2.next();
               // Fragments whose binding cannot be resolved are skipped, since the maps are keyed
               // by binding.
               fragBinding = fragment.resolveBinding();
               if (isNullBinding(fragBinding)) {
                  continue;
               }
               // Only private fields are tracked. Java limits access to them to the top-level
               // type's source, which is exactly what the name scan covers.
               if(XModifierUtil.isPrivate(fragBinding.getModifiers())) {
                  fragBindingType = fragBinding.getType();
                  // With CHECK_PRIMITIVES off, fields such as `int count;` are never tracked in
                  // either map.
                  if (!_bCheckPrimitivesObj && fragBindingType.isPrimitive()){
                     // If type is primitive and primitive type should not be checked, skip it
                     continue;
                  }
                  if(isFieldInjectedByFramework(fragment)){
                     // ignore fields injected by a framework
                     continue;
                  }
                  IXExpression initializerExpression = RulesUtil.findExpression(fragment.getInitializer());
                  // A collection field is tracked when it has no initializer or when its
                  // initializer is not built from another collection. `= new ArrayList<>()` is
                  // tracked, while `= new ArrayList<>(other)` with `other` a List variable is not.
                  if(isCheckedCollectionOrMap(fragBindingType) &&
                        (initializerExpression == null || !isAssignedWithOtherCollection(initializerExpression))) {
                     collectionVars.put(fragBinding, new VariableInfo(fragment));
                  }
                  // No initializer, or one that evaluates to null such as `= null`, leaves the
                  // field in vars.
                  if(!isMeaningful(initializerExpression)) {
                     // initial expression is not well defined
                     vars.put(fragBinding, new VariableInfo(fragment));
                  }
               } //end if private
            }//end for-each fragments
         }//end for-each fields
         // Now analyze all simple and qualified names within the top level type

         List<? extends IXName> sqNames = getTopLevelType(typeDeclaration).findNodes( new int[]{IXASTNode.SIMPLE_NAME, IXASTNode.QUALIFIED_NAME});

         // Qualified names are reduced to their last simple name, so `obj.field` resolves through
         // `field`'s binding.
         for (IXName currNode : sqNames) {
            IXSimpleName sqName;
            if(currNode.getNodeType() == IXASTNode.SIMPLE_NAME) {
               sqName = (IXSimpleName)currNode;
            } else {
               sqName = ((IXQualifiedName)currNode).getName();
            }
            IXBinding sqNameBinding = sqName.resolveBinding();
            if( !isNullBinding(sqNameBinding)) {  // Binding resolved
               // variable binding
               if( sqNameBinding.getKind() == IXBinding.VARIABLE ) {
                  // The lookup finds only tracked fields; locals and other variables give null.
                  VariableInfo varInfo  = vars.get(sqNameBinding);
                  if (varInfo != null) {
                     // One meaningful assignment anywhere removes the whole entry. Reads already
                     // recorded are discarded with it, so the order in which names are found does
                     // not matter.
                     if(isMeaningfulAssign(currNode)) {
                        vars.remove(sqNameBinding);
                     } else if(XDomUtil.isVariableReadAccess(sqName)) {
                        // Only reads count, so a field that is only written with null or never
                        // touched is not reported.
                        varInfo.addUsage(sqName);
                     }
                  }
                  // The VARIABLE kind tested above makes this cast hold.
                  IXVariableBinding variableBinding = (IXVariableBinding) sqNameBinding;
                  // The type is taken from the binding of whatever variable this name refers to;
                  // the map lookup below filters out untracked ones.
                  IXTypeBinding variableTypeBinding = variableBinding.getType();
                  if(isCheckedCollectionOrMap(variableTypeBinding)) {
                     VariableInfo collectionVarInfo = collectionVars.get(sqNameBinding);
                     if (collectionVarInfo != null) {
                        // Each test below, in this order, removes the field from collectionVars
                        // and moves on to the next name. After removal, later reads of the field
                        // are no longer counted.
                        if (RulesUtil.isParentType(currNode, -138)){
                           collectionVars.remove(variableBinding);
                           continue;
                        }
                        // A collection that is returned from a method is no longer reported.
                        if (RulesUtil.isBeingReturned(currNode)){
                           collectionVars.remove(variableBinding);
                           continue;
                        }

                        // A reassignment clears the field, except when the name's parent has node
                        // type -122.
                        if (!RulesUtil.isParentType(currNode, -122) && RulesUtil.isReassigned(currNode)){
                           // the present value is reassigned
                           collectionVars.remove(variableBinding);
                           continue;
                        }
                        // For example, `items.add(x)` or `this.items.put(k, v)` marks the field as
                        // filled.
                        if (isAddElementToCollection(currNode, variableBinding)){
                           collectionVars.remove(variableBinding);
                           continue;
                        }

                        // For example, an assignment such as `items = loadItems()` clears the
                        // field, because a method-call value counts as another collection.
                        if (isAssignedByOtherCollection(currNode, variableBinding)){
                           collectionVars.remove(variableBinding);
                           continue;
                        }

                        // This test depends only on the field's declaration, not on the current
                        // name, so it gives the same answer at every name of the field. An example
                        // that passes is `new ArrayList<String>() {{ add("a"); }}`.
                        if (isModifyInAnonInit(collectionVarInfo.getDeclaration())){
                           collectionVars.remove(variableBinding);
                           continue;
                        }


                        // A read is recorded only if none of the tests above cleared the field.
                        if(XDomUtil.isVariableReadAccess(sqName)) {
                           collectionVarInfo.addUsage(sqName);
                        }
                     }
                  } 
               }//end if variable
            }//end if binding resolved
         }//end for-each names
         // Now analyze vars that are read but never set
         Set<Map.Entry<IXVariableBinding, VariableInfo>> entries = vars.entrySet();
         // Fields still in vars were never meaningfully assigned; only those with at least one
         // recorded read are reported.
         for(Map.Entry<IXVariableBinding, VariableInfo> entry : entries) {
            IXVariableBinding varBind = entry.getKey();
            VariableInfo varInfo = entry.getValue();
            IXTypeBinding varTypeBinding = varBind.getType();
            List<IXSimpleName> usages =  varInfo.getUsages();
            if (!usages.isEmpty()) {
               IXSimpleName sName;
               // The first recorded read supplies the identifier used in the message, which is the
               // field's name.
               sName = usages.get(0);

               // Message 1 is used for reference types and message 2 for primitives.
               int errIndex = 1;
               if (varTypeBinding.isPrimitive()) {
                  errIndex = 2;
               }

               IXVariableDeclarationFragment varDeclFragment = varInfo.getDeclaration();
               // Fields carrying any ignored annotation are not reported.
               if(varDeclFragment.isFieldDeclaration()) {
                  IXFieldDeclaration fieldDeclaration = (IXFieldDeclaration)varDeclFragment.getParent();
                  // The ignored list is converted to an array for each reported entry.
                  if(fieldDeclaration.hasAnnotations(_listIgnoreAnnotObj.toArray(new String[_listIgnoreAnnotObj.size()]))) {
                     continue;
                  }
               } else {
                  // skip if an ignored annotation directly precedes the declaration
                  IXASTNode prevMarkAnnot = varDeclFragment.getPreviousNode(new int[]{IXASTNode.MARKER_ANNOTATION, IXASTNode.NORMAL_ANNOTATION});
                  // The annotation must end on the line directly before the declaration starts and
                  // must resolve to an ignored qualified name.
                  if(prevMarkAnnot != null) {
                     IXMarkerAnnotation markAnnot = (IXMarkerAnnotation)prevMarkAnnot;
                     IXLine endLine = markAnnot.getEndLineNode();
                     IXLine startLine = varDeclFragment.getStartLineNode();
                     if(endLine.getNextLine().equals(startLine)) {
                        List<String> annotList = _listIgnoreAnnotObj;
                        String markQName = markAnnot.resolveTypeBinding().getQualifiedName();
                        if(annotList.contains(markQName)) {
                           continue;
                        }
                     }
                  }
               }
               // The error is placed on the declared name, not on the read.
               errors.add( 
                        new JtestError(getPosition(varDeclFragment.getName()),
                                       getErrorMessage(errIndex, sName.getIdentifier())));
            }
         }//end for-each entries

         // Now analyze collections that are read but never filled
         entries = collectionVars.entrySet();
         // Collections never filled but read at least once are reported with message 3. The
         // message is given the type binding's name and the field's identifier, so `private
         // List<String> names;` read as `names.size()` yields one such error.
         for(Map.Entry<IXVariableBinding, VariableInfo> entry : entries) {
            IXVariableBinding varBind = entry.getKey();
            VariableInfo varInfo = entry.getValue();
            IXTypeBinding varTypeBinding = varBind.getType();
            List<IXSimpleName> usages =  varInfo.getUsages();
            if (!usages.isEmpty()) {
               IXSimpleName sName;
               sName = usages.get(0);
               IXVariableDeclarationFragment varDeclFragment = varInfo.getDeclaration();
               errors.add( 
                        new JtestError(getPosition(varDeclFragment.getName()),
                                       getErrorMessage(3, varTypeBinding.getName(), sName.getIdentifier())));
            }
         }//end for-each entries


         // The errors are stored as the "ERRORS" attribute, and TRUE is returned only when at
         // least one was found.
         if(errors.size() != 0) {
            node.setAttribute("ERRORS", errors);
            return TRUE;
         }
         return FALSE;
      }

      /**
       * Returns the anonymous class body only when the initializer itself is a class instance
       * creation, as in `new ArrayList<>() {...}`; otherwise it returns null.
       */
      private IXAnonymousClassDeclaration getAnonymousClassDeclaration(IXVariableDeclarationFragment varDeclFragment) {
         IXAnonymousClassDeclaration anonymClassDecl = null;
         if(varDeclFragment != null) {
            IXExpression initializerExpression = varDeclFragment.getInitializer();
            // class instance creation
            if(initializerExpression != null && initializerExpression.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
               IXClassInstanceCreation instanceCreation = (IXClassInstanceCreation)initializerExpression;
               anonymClassDecl = instanceCreation.getAnonymousClassDeclaration();
            }
         }
         return anonymClassDecl;
      }

      /**
       * Resolves the invoked method's declaration and returns it only if it lies inside the given
       * anonymous class. Parse failures are logged and give null.
       */
      private IXMethodDeclaration getMethodDeclInAnon(IXMethodInvocation methodInvocation, IXAnonymousClassDeclaration anonymClassDecl) {
         IXMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
         if(!isNullBinding(methodBinding)) {
            IXMethodDeclaration methodDeclaration = null;
            try {
               methodDeclaration = methodBinding.getMethodDeclaration();
            } catch(ParseException | BigFileException e) {
               error(e);
            }
            if(methodDeclaration != null && RulesUtil.isWithinNode(methodDeclaration, anonymClassDecl)) {
               return methodDeclaration;
            }
         }
         return null;
      }

      /**
       * Walks outward through enclosing types until none remains. For Outer.Inner.Deep it yields
       * Outer, so names anywhere in the file's top-level type are scanned.
       */
      private IXAbstractTypeDeclaration getTopLevelType(IXTypeDeclaration typeDeclaration) {
         IXAbstractTypeDeclaration prevType = typeDeclaration;
         IXAbstractTypeDeclaration enclType = typeDeclaration;
         while(enclType != null) {
            prevType = enclType;
            enclType = enclType.getEnclosingType2();
         }
         return prevType;
      }



      /**
       * True when the name sits inside a call whose name is in MODIFY_NAMES or starts with "load"
       * or "set", and whose receiver resolves to this field. Because of the prefixes, `loadAll`
       * and `setItems` also count.
       */
      private boolean isAddElementToCollection(IXASTNode node, IXVariableBinding varBinding) {

         // enclosing method invocation
         IXMethodInvocation methInv = node.getEnclosingNode(IXASTNode.METHOD_INVOCATION);
         if (methInv == null){
            return false;
         }
         // The nearest enclosing call is used, so a field passed as an argument, as in
         // `other.add(items)`, is tested against `other`, the receiver.
         String name = methInv.getName().getIdentifier();
         if (!MODIFY_NAMES.contains(name) && 
                  !name.startsWith(LOAD) && !name.startsWith("set")) {
            return false;
         }

         // An unqualified call has no receiver expression, and the method then returns false.
         IXExpression expr = RulesUtil.findExpression(methInv.getExpression());
         if (expr == null){
            return false;
         }
         // field access
         if (expr.getNodeType() == IXASTNode.FIELD_ACCESS) {
            // `this.items` is reduced to its name so it can resolve to the field binding.
            expr = ((IXFieldAccess) expr).getName();
         }
         if (!(expr instanceof IXName)){
            return false;
         }
         IXBinding bind = ((IXName)expr).resolveBinding();
         if (isNullBinding(bind)){
            return false;
         }

         return varBinding.equals(bind);
      }

      /**
       * Checks whether the given variable is assigned another collection at the
       * enclosing assignment of the node.
       */
      private boolean isAssignedByOtherCollection(IXASTNode node, IXVariableBinding variableBinding) {
         // The nearest enclosing declaration fragment or assignment gives a pair: the assigned
         // variable binding at index 0 and the assigned expression at index 1.
         IXASTNode assign = node.getEnclosingNode(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ASSIGNMENT });
         if (assign == null){
            return false;
         }
         Object[] assignInfo = RulesUtil.getAssignment(assign);
         if (assignInfo == null){
            return false;
         }
         IXVariableBinding assignVarBinding = (IXVariableBinding) assignInfo[0];

         if (!variableBinding.equals(assignVarBinding)){
            return false;
         }

         IXExpression expr = (IXExpression) assignInfo[1];
         return isAssignedWithOtherCollection(expr);
      }

      /**
       * Checks whether the assigned expression is a method call or refers to
       * another collection.
       */
      private boolean isAssignedWithOtherCollection(IXExpression expr) {
         // A plain or super method call is accepted whatever it returns. Otherwise any nested
         // variable of a checked type, any call returning one, or any checked-type creation whose
         // constructor takes a Collection parameter makes it true. For example, `new HashSet<>(n)`
         // with `n` an int gives false.
         int nodeType=expr.getNodeType();
         // method invocation
         if (nodeType==IXASTNode.METHOD_INVOCATION){
            return true;
         } 
         // super method invocation
         if (nodeType==IXASTNode.SUPER_METHOD_INVOCATION){
            return true;
         }
         List<? extends IXASTNode> nodes = 
                  expr.findNodes(new int[] { IXASTNode.SIMPLE_NAME, IXASTNode.METHOD_INVOCATION,
                          IXASTNode.SUPER_METHOD_INVOCATION, IXASTNode.CLASS_INSTANCE_CREATION });        

         for (IXASTNode node : nodes) {
            int childType = node.getNodeType();
            if (childType == IXASTNode.SIMPLE_NAME) {
               IXSimpleName sn = (IXSimpleName) node;
               IXBinding bind = sn.resolveBinding();
               if (!isNullBinding(bind)){
                  if (bind.getKind() == IXBinding.VARIABLE){
                     IXVariableBinding vbind = (IXVariableBinding) bind;
                     IXTypeBinding tbind = vbind.getType();
                     if (isCheckedCollectionOrMap(tbind)){
                        return true;
                     }
                  }
               }
            } else if (childType == IXASTNode.METHOD_INVOCATION) {
               IXMethodInvocation methInv = (IXMethodInvocation) node;
               IXMethodBinding mbind = methInv.resolveMethodBinding();
               if (!isNullBinding(mbind)){
                  IXTypeBinding retType = mbind.getReturnType();
                  if (isCheckedCollectionOrMap(retType)){
                     return true;
                  }
               }
            }
            else if (childType == IXASTNode.SUPER_METHOD_INVOCATION) {
               IXSuperMethodInvocation smi = (IXSuperMethodInvocation) node;
               IXMethodBinding mbind = smi.resolveMethodBinding();
               if (!isNullBinding(mbind)){
                  IXTypeBinding retType = mbind.getReturnType();
                  if (isCheckedCollectionOrMap(retType)){
                     return true;
                  }
               }
            }
            else if (childType == IXASTNode.CLASS_INSTANCE_CREATION) {
               IXClassInstanceCreation cic = (IXClassInstanceCreation ) node;
               IXMethodBinding mbind = cic.resolveConstructorBinding();
               if (!isNullBinding(mbind)){
                  IXTypeBinding tbind = cic.resolveTypeBinding();
                  if (isCheckedCollectionOrMap(tbind)){
                     for(IXTypeBinding paramType : mbind.getParameterTypes()) {
                        // Each constructor parameter's interface hierarchy is searched for
                        // java.util.Collection.
                        List<IXTypeBinding> hier = paramType.getTypeHierarchyList(IXTypeBinding.INTERFACE,true, true);
                        if (paramType.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_UTIL_COLLECTION)){
                           return true;
                        }
                     }
                  }
               }
            }
         }
         return false;
      }

      /**
       * Only exact qualified names from CHECKED_TYPES match; arrays and other collection types are
       * not tracked.
       */
      private boolean isCheckedCollectionOrMap(IXTypeBinding typeBinding) {
         if(typeBinding.isArray()) {
            return false;
         }
         String qualifiedName = typeBinding.getQualifiedName();
         if(qualifiedName == null) {
            return false;
         }
         return CHECKED_TYPES.contains(qualifiedName);
      }

      /**
       * A null expression is not meaningful. Any evaluated value other than NullObject is
       * meaningful. An expression the evaluator cannot handle throws and is treated as meaningful,
       * so only provably null values count as unset.
       */
      private boolean isMeaningful(IXExpression expr) {
         if(expr == null) {
            return false;
         }
         Object complexEval;
         try {
            complexEval = ExprEvaluateUtil.evaluateComplex(expr);
            if(!(complexEval instanceof NullObject)) {
               return true;
            }
            return false;
         } catch(Exception e) {
            return true;
         }
      }

      /**
       * A name is meaningfully assigned in one of two cases. Either it is the target of its
       * enclosing assignment and the right side is meaningful, so `x = new Foo()` counts and `x =
       * null` does not. Or it is the receiver of a MODIFY_NAMES call declared by a collection
       * type.
       */
      private boolean isMeaningfulAssign(IXName ixName) {
         // enclosing assignment
         IXAssignment assign = ixName.getEnclosingNode(IXASTNode.ASSIGNMENT);
         if (assign != null){
            IXASTNode meaningful = RulesUtil.findMeaningfulExpression(assign.getLeftHandSide());
            if (meaningful !=null && meaningful.equals(ixName)){
               return isMeaningful(assign.getRightHandSide());
            }
         }
         // A name with no non-parenthesis parent is treated as an invalid tree and raises
         // IllegalStateException.
         IXASTNode parent = RulesUtil.getNonParenParent(ixName);
         if (parent == null){
            throw new IllegalStateException("Parent node is null for: " + ixName.toString());
         }
         // This steps past `this.list`, `a.list` or `super.list`, so the node above the whole
         // access is what gets tested.
         if(parent.getNodeType() == IXASTNode.FIELD_ACCESS  ||
                  parent.getNodeType() == IXASTNode.QUALIFIED_NAME ||
                  parent.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS){
            parent = RulesUtil.getNonParenParent(parent);
         }
         // The node is cast to IXMethodAccess only when its type is -122, and its resolved method
         // is then checked by name and declaring class.
         if (parent != null && parent.getNodeType()==-122){
            IXMethodAccess ma = (IXMethodAccess)parent;
            IXMethodBinding mbind = ma.resolveMethodBinding();
            if (isNullBinding(mbind)){
               return false;
            }
            String name = mbind.getName();
            IXTypeBinding declType = mbind.getDeclaringClass();
            if (RulesUtil.isCollection(declType) && MODIFY_NAMES.contains(name)){
               return true;
            }
         }
         return false;
      }

      private boolean isModifyCurrentCollection(IXMethodInvocation methodInvocation) {
         IXExpression expression = methodInvocation.getExpression();
         // Only unqualified calls or calls on a this expression count as modifying the anonymous
         // subclass itself. For example, add("a") inside new ArrayList<String>() {{ add("a"); }}
         // counts.
         if(expression != null && expression.getNodeType() != IXASTNode.THIS_EXPRESSION) {
            return false;
         }
         String name = methodInvocation.getName().getIdentifier();
         return MODIFY_NAMES.contains(name);
      }

      /**
       * Scans the instance initializer blocks of the field's anonymous subclass for calls that
       * fill the collection. A call counts either directly or through a method declared in the
       * same anonymous class that contains such a call; only one level of calls is followed.
       */
      private boolean isModifyInAnonInit(IXVariableDeclarationFragment varDeclFragment) {
         IXAnonymousClassDeclaration anonClassDeclaration = getAnonymousClassDeclaration(varDeclFragment);
         if(anonClassDeclaration == null) {
            return false;
         }
         // initializer blocks of the anonymous class
         List<IXInitializer> initializers = anonClassDeclaration.findNodes(new int[] { IXASTNode.INITIALIZER });
         for(IXInitializer initializer : initializers) {
            // Calls found anywhere inside the initializer block are checked, including nested
            // ones.
            List<IXMethodInvocation> methodInvocations = initializer.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
            for(IXMethodInvocation methodInvocation : methodInvocations) {
               if(isModifyCurrentCollection(methodInvocation)) {
                  return true;
               }
               // Calls that do not resolve to a method of this anonymous class are skipped.
               IXMethodDeclaration methodDeclInAnon = getMethodDeclInAnon(methodInvocation, anonClassDeclaration);
               if(methodDeclInAnon == null) {
                  continue;
               }
               List<IXMethodInvocation> methodsInAnon = methodDeclInAnon.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
               for(IXMethodInvocation methodInAnon : methodsInAnon) {
                  if(isModifyCurrentCollection(methodInAnon)) {
                     return true;
                  }
               }
            }
         }
         return false;
      }
   }//end NeverSetChecker

}//end FCBS
