/*
 * Reports methods and annotation type members that lack a Javadoc comment, or, when that option is
 * on, whose Javadoc has no header. The check runs once per type, enum or annotation type
 * declaration. build copies the rule's stored options into instance fields and attaches a checker
 * and an error display to the head node, so it must run before any check. For each member, the
 * checker applies isSpecialCase and then isValidAccessibility, and collects the findings as
 * ErrorInfo records under the node's "ERRORS" attribute. JavadocError later reads that attribute
 * back and turns each record into a positioned error.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Public JAVADOC Method
 */
public final class PJDM extends AbstractParameterizedRule {
    
    // type, enum and annotation type declarations
    private static final int[] HEAD_NODES = new int[] {
    IXASTNode.TYPE_DECLARATION,
    IXASTNode.ENUM_DECLARATION,
    IXASTNode.ANNOTATION_TYPE_DECLARATION,
    };
  
   /**
    * Keys passed to getBooleanStoreValue in build; the missing-description option is read under a
    * rule-style id rather than a plain option name.
    */
   public static final String SCOPE                               = "SCOPE_OF_CHECKING";
   public static final String ACCESSIBILITY                       = "ACCESSIBILITY";
   public static final String SPECIAL_CASE                        = "SPECIAL_CASE";
   public static final String CHECK_MISSING_JAVADOC               = "CHECK_MISSING_JAVADOC";
   public static final String CHECK_MISSING_DESCRIPTION           = "JAVADOC.MMJCH"; //$NON-NLS-1$
   public static final String CHECK_PUBLIC                        = "CHECK_PUBLIC";
   public static final String CHECK_PROTECTED                     = "CHECK_PROTECTED";
   public static final String CHECK_PACKAGE                       = "CHECK_PACKAGE";
   public static final String CHECK_PRIVATE                       = "CHECK_PRIVATE";
   public static final String IGNORE_INTERFACE_METHOD             = "IGNORE_INTERFACE_METHOD";
   public static final String IGNORE_ABSTRACT_METHOD              = "IGNORE_ABSTRACT_METHOD";
   public static final String IGNORE_OVERRIDING_METHOD            = "IGNORE_OVERRIDING_METHOD";
   public static final String IGNORE_SETTER_GETTER                = "IGNORE_SETTER_GETTER";
   public static final String IGNORE_LOCAL_AND_ANONYMOUS_METHOD   = "IGNORE_LOCAL_AND_ANONYMOUS_METHOD";
   public static final String IGNORE_PRIVATE_MEMBER_METHOD        = "IGNORE_PRIVATE_MEMBER_METHOD";
   public static final String IGNORE_NOT_FROM_SOURCE              = "IGNORE_NOT_FROM_SOURCE";   
   /**
    * Separator handed to ListModel when the IGNORE_LIST store value is split into one regular
    * expression per entry.
    */
   public static final String SP = ";"; //$NON-NLS-1$

   /**
    * With these defaults only public members are checked and only a wholly missing Javadoc is
    * reported; getters, setters, local and anonymous classes and private member classes are
    * skipped.
    */
   public static final boolean DEFAULT_CHECK_MISSING_JAVADOC             = true;
   public static final boolean DEFAULT_CHECK_MISSING_DESCRIPTION         = false;
   public static final boolean DEFAULT_CHECK_PUBLIC                      = true;
   public static final boolean DEFAULT_CHECK_PROTECTED                   = false;
   public static final boolean DEFAULT_CHECK_PACKAGE                     = false;
   public static final boolean DEFAULT_CHECK_PRIVATE                     = false;
   /**
    * As a regular expression anchored at both ends, this matches a method named exactly main, so
    * mainLoop would still be checked.
    */
   public static final String  DEFAULT_IGNORE_LIST                       = "^main$"; //$NON-NLS-1$
   public static final boolean DEFAULT_IGNORE_INTERFACE_METHOD           = false;
   public static final boolean DEFAULT_IGNORE_ABSTRACT_METHOD            = false;
   public static final boolean DEFAULT_IGNORE_OVERRIDING_METHOD          = false;
   public static final boolean DEFAULT_IGNORE_NOT_FROM_SOURCE            = true;
   public static final boolean DEFAULT_IGNORE_SETTER_GETTER              = true;
   public static final boolean DEFAULT_IGNORE_LOCAL_AND_ANONYMOUS_METHOD = true;
   public static final boolean DEFAULT_IGNORE_PRIVATE_MEMBER_METHOD      = true;

   /**
    * Set only in build; until then every flag is false, so no accessibility passes and no error
    * would be recorded.
    */
   private boolean _bCheckPublicObject               = false;
   private boolean _bCheckProtectedObject            = false;
   private boolean _bCheckPackageObject              = false;
   private boolean _bCheckPrivateObject              = false;
   private boolean _bCheckMissingJavadocObject       = false;
   private boolean _bCheckMissingDescriptionObject   = false;
   private boolean _bIgnoreInterfaceMethodObject     = false;
   private boolean _bIgnoreAbstractMethodObject      = false;
   private boolean _bIgnoreOverridingMethodObject    = false;
   private boolean _bIgnoreNotFromSourceObject       = false;
   private boolean _bIgnoreLocalAndAnonymousMethodObject     = false;
   private boolean _bIgnorePrivateMemberMethodObject         = false;
   private boolean _bIgnoreSetterGetterObject                = false;   
   
   /**
    * Stored as ErrorInfo._errorType and passed to getErrorMessage as the message index; only index
    * 1 gets the extra Javadoc marker attribute in JavadocError.
    */
   private static final int MISSING_JAVADOC_INDEX = 1;
   private static final int MISSING_HEADER_INDEX = 2;
   
   /**
    * Null until build runs; isSpecialCase iterates it without a null check, so check must not be
    * called before build.
    */
   private List<String> _ignoreList = null;
   /**
    * Static, so one lock is shared by every instance of this rule across threads.
    */
   private static final Object LOCK_OBJ = new Object();
   
   private static final String JAVADOC_CACHE = "JAVADOC_CACHE"; //$NON-NLS-1$
   
   public PJDM( JtestRuleTemplate t ){
      super( t );
   }
   
   protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
      head_node.setNodeChecker( new JavadocChecker() );
      head_node.setErrorDisplay( new JavadocError() );
      // Each entry of the semicolon-separated list becomes one pattern that is matched against
      // method names in isSpecialCase.
      _ignoreList = new ListModel(SP).load( getStringStoreValue("IGNORE_LIST") ).getList(); //$NON-NLS-1$
      _bCheckMissingDescriptionObject = getBooleanStoreValue(CHECK_MISSING_DESCRIPTION);
      _bCheckMissingJavadocObject = getBooleanStoreValue(CHECK_MISSING_JAVADOC);
      _bCheckPackageObject = getBooleanStoreValue(CHECK_PACKAGE);
      _bCheckPrivateObject = getBooleanStoreValue(CHECK_PRIVATE);
      _bCheckProtectedObject = getBooleanStoreValue(CHECK_PROTECTED);
      _bCheckPublicObject = getBooleanStoreValue(CHECK_PUBLIC);
      _bIgnoreAbstractMethodObject = getBooleanStoreValue(IGNORE_ABSTRACT_METHOD);
      _bIgnoreInterfaceMethodObject = getBooleanStoreValue(IGNORE_INTERFACE_METHOD);
      _bIgnoreLocalAndAnonymousMethodObject = getBooleanStoreValue(IGNORE_LOCAL_AND_ANONYMOUS_METHOD);
      _bIgnoreNotFromSourceObject = getBooleanStoreValue(IGNORE_NOT_FROM_SOURCE);
      _bIgnoreOverridingMethodObject = getBooleanStoreValue(IGNORE_OVERRIDING_METHOD);
      _bIgnorePrivateMemberMethodObject = getBooleanStoreValue(IGNORE_PRIVATE_MEMBER_METHOD);
      _bIgnoreSetterGetterObject = getBooleanStoreValue(IGNORE_SETTER_GETTER);
   }
   
   /**
    * Empties the list but keeps the reference, so a check made afterwards without another build
    * ignores no method by name.
    */
   protected void cleanup() {
      if (_ignoreList != null) {
         _ignoreList.clear();
      }
   }
   
   protected int[] getHeadNodeTypes() {
      return HEAD_NODES;
   }
   
   /**
    * One finding. For a missing Javadoc the node is the member's name; for a missing header it is
    * the Javadoc node itself, so the reported position differs between the two kinds.
    */
   private static class ErrorInfo {
      
      private final IXASTNode _errorNode;
      private final String _methodName;
      private final int _errorType;
      
      ErrorInfo(IXASTNode errorNode, String methodName, int errorType) {
         this._errorNode = errorNode;
         this._methodName = methodName;
         this._errorType = errorType;
      }
   }

   private final class JavadocChecker implements IJavaNodeChecker {
      /**
       * Returns TRUE only when at least one finding was recorded, and in that case the findings
       * travel to JavadocError through the node attribute.
       */
      public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
         IXAbstractTypeDeclaration  tdecl = ( IXAbstractTypeDeclaration )javanode;
         if(tdecl.getNodeType() == IXASTNode.TYPE_DECLARATION){
            IXTypeDeclaration type = (IXTypeDeclaration) tdecl;
            // Only type declarations take this shortcut; with the option on, the whole interface
            // is skipped before any member is read. Enum and annotation types never take it.
            if(_bIgnoreInterfaceMethodObject && type.isInterface() ){
               return ICheckerType.FALSE;
            }
         }
         // Without a resolved type binding nothing in the body can be judged, so the whole type is
         // passed over.
         IXTypeBinding tb = tdecl.resolveBinding();
         if( isNullBinding(tb) ){
            return ICheckerType.FALSE;
         }
         
         List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
         List<IXBodyDeclaration> body = tdecl.bodyDeclarations();
         for(IXBodyDeclaration xBodyDeclaration : body){
            // Nodes marked virtual are skipped, so only members that appear in the source are
            // examined.
            if(xBodyDeclaration.isVirtualNode()){
               continue;
            }
            // ch1. get method binding, javadoc and name
            IXMethodBinding mb = null;
            IXJavadoc javadoc  = null;
            IXSimpleName name  = null;
            if(xBodyDeclaration.getNodeType() == IXASTNode.METHOD_DECLARATION){
               IXMethodDeclaration md = (IXMethodDeclaration)xBodyDeclaration;
               mb = md.resolveBinding();
               javadoc = md.getJavadoc();
               name = md.getName();
            }else if(xBodyDeclaration.getNodeType() == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION){
               IXAnnotationTypeMemberDeclaration atmdecl = (IXAnnotationTypeMemberDeclaration)xBodyDeclaration;
               mb = atmdecl.resolveBinding();
               javadoc = atmdecl.getJavadoc();
               name = atmdecl.getName();
            }else{
               // Only methods and annotation type members are checked; every other body
               // declaration is passed over.
               continue;
            }
            // ch2.conditions elimination,bypass abstract methods,overriding method...
            if(isSpecialCase(mb,xBodyDeclaration) || !isValidAccessibility(mb) ){
               continue;
            }
            
            // ch3. javadoc checking
            if( javadoc == null ){
               if(_bCheckMissingJavadocObject)
                  errors.add(new ErrorInfo( name, name.getIdentifier(), MISSING_JAVADOC_INDEX ));
               continue;
            }
            // Example: a Javadoc made only of tags, such as a single @return line, would have no
            // header and be reported here when the description option is on.
            if( _bCheckMissingDescriptionObject && javadoc.getHeader() == null){
               errors.add(new ErrorInfo( javadoc, name.getIdentifier(), MISSING_HEADER_INDEX ));
               continue;
            }
         }
         
         // No attribute is set when nothing was found, and JavadocError treats a missing attribute
         // as an empty list.
         if (errors.isEmpty()) {
            return ICheckerType.FALSE;
         }
         node.setAttribute("ERRORS", errors); //$NON-NLS-1$
         return ICheckerType.TRUE;
      }
      
      /**
       * Fetches the cache shared between rules under JAVADOC_CACHE and creates it on first use.
       * The lookup and the store sit in one block under the static lock, so two threads cannot
       * each create and store their own cache.
       */
      private AbstractResultsCache getJavadocCache() {
         AbstractResultsCache javadocCache;
         synchronized(LOCK_OBJ) {
            javadocCache = (AbstractResultsCache) getCrossRuleAttribute(JAVADOC_CACHE);
            if (javadocCache == null) {
               javadocCache = new JavadocCache();
               setCrossRuleAttribute(JAVADOC_CACHE, javadocCache);
            }
         }
         return javadocCache;
      }

      /**
       * A true result means the member is skipped. The tests run in a fixed order and the first
       * one that matches wins; unresolved bindings always count as special.
       */
      private boolean isSpecialCase(IXMethodBinding mbind, IXASTNode methNode){
         if(isNullBinding(mbind))
            return true;
         
         IXTypeBinding declaringType = mbind.getDeclaringClass();
         if(isNullBinding(declaringType))
            return true;
         
         if(_bIgnoreAbstractMethodObject){
            if(XModifierUtil.isAbstract(mbind.getModifiers()) ){
               return true;
            }
         }
         // Not guarded here, because isOverrideCase tests the ignore-overriding flag itself.
         if(isOverrideCase(mbind)){
            return true;
         }
         if(_bIgnoreLocalAndAnonymousMethodObject){
            if(declaringType.isAnonymous() || declaringType.isLocal()){
               return true;
            }
         }
         
         if(_bIgnorePrivateMemberMethodObject){
            // Only nested classes that are themselves private qualify; a public method in a
            // private static nested class is skipped, while one in a private local class falls
            // under the test above.
            if(	declaringType.isMember() && XModifierUtil.isPrivate(declaringType.getModifiers()) ){
               return true;
            }
         }
         
         // Example: with the list "^main$" a method named main is skipped at any accessibility,
         // before the getter and setter test is reached.
         Iterator<String> iter = _ignoreList.iterator();
         while (iter.hasNext()) {
            String ignore_rexp = iter.next();
            if (isValidRegExp(ignore_rexp, mbind.getName(), false)) {
               return true;
            }
         }
         
         if(_bIgnoreSetterGetterObject){
            // Only method declarations are tested, as the cast needs that type; annotation members
            // are never skipped by this option.
            if(	methNode.getNodeType() == IXASTNode.METHOD_DECLARATION ){
               IXMethodDeclaration mdecl = (IXMethodDeclaration)methNode;
               // A method counts as a getter or setter when RulesUtil finds the field it reads or
               // writes; either match is enough.
               if( null != RulesUtil.findGetterField(mdecl) 
                     || 
                  null != RulesUtil.findSetterField(mdecl)  ){
                  return true;
               }
            }
         }
         
         return false;
      }
      
      /**
       * Returns false when the ignore-overriding option is off or the method does not override.
       * Otherwise, with ignore-not-from-source on, every overriding method is skipped. With it
       * off, only methods whose overridden method is declared in a source type are skipped, so an
       * override of a library method is still checked.
       */
      private boolean isOverrideCase(IXMethodBinding mbind){
         if(!_bIgnoreOverridingMethodObject)
            return false;
         
         if( !isOverriding(mbind) )
            return false;
         
         if(_bIgnoreNotFromSourceObject)
            return true;
         
         IXMethodBinding mb = mbind.getOverriddenMethodBinding(false,false);
         if(isNullBinding(mb))
            return false;
         
         IXTypeBinding tb = mb.getDeclaringClass();
         if( isNullBinding(tb) )
            return false;
         
         return tb.isFromSource();
      }
      
      /**
       * Either an annotation whose type resolves to java.lang.Override or a resolvable overridden
       * method counts as overriding; the annotation alone is enough even when no overridden
       * binding resolves.
       */
      private boolean isOverriding(IXMethodBinding mbind){
         IXAnnotationBinding[] annotations = mbind.getAnnotations();
         for (IXAnnotationBinding annotation : annotations) {
            String annotationFQName = annotation.getAnnotationType().getQualifiedName2();
            if ("java.lang.Override".equals(annotationFQName)) { //$NON-NLS-1$
               return true;
            }
         }
         return !isNullBinding(mbind.getOverriddenMethodBinding(false,false));
      }
      
      
      private boolean isValidAccessibility(IXMethodBinding mb){
         if(isNullBinding(mb))
            return false;
         
         IXTypeBinding declaringType = mb.getDeclaringClass();
         if(isNullBinding(declaringType))
            return false;
            
         final boolean isPublic;
         final boolean isProtected;
         final boolean isPrivate;
         final boolean isPackage;
         // Members declared in an interface are treated as public whatever their written
         // modifiers, so only the public option decides whether they are checked.
         if(declaringType.isInterface()){
            isPublic    = true; 
            isProtected = false; 
            isPrivate   = false; 
            isPackage   = false;
         }else{
            final int modifiers = mb.getModifiers();
            isPublic    = XModifierUtil.isPublic(modifiers);
            isProtected = XModifierUtil.isProtected(modifiers);
            isPrivate   = XModifierUtil.isPrivate(modifiers);
            // Package access is the absence of all three keywords. Example: a plain void run() in
            // a class is checked only when CHECK_PACKAGE is on.
            isPackage   = !isPublic && !isProtected && !isPrivate;
         }
            
         if(	  (_bCheckPublicObject && isPublic)
            || (_bCheckProtectedObject && isProtected) 
            || (_bCheckPackageObject && isPackage)
            || (_bCheckPrivateObject && isPrivate) 
            ){
            return true;
         }
         
         return false;
      }
   }

   private final class JavadocError implements IJavaErrorDisplay {
      /**
       * Builds one error per recorded finding, in the order check added them.
       */
      public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
         List<ErrorInfo> errorInfos = (List<ErrorInfo>) node.getAttribute("ERRORS"); //$NON-NLS-1$
         if(errorInfos == null) {
            errorInfos = new ArrayList<ErrorInfo>();
         }
         
         List<JtestError> errors = new ArrayList<JtestError>();
         for( ErrorInfo errorInfo : errorInfos ){
            String errorMessage = getErrorMessage( errorInfo._errorType, errorInfo._methodName );
            JtestError err = new JtestError(getPosition(errorInfo._errorNode),errorMessage);
            // Only missing-Javadoc findings get the JAVADOC_COMMENT marker attribute;
            // missing-header findings are reported without it.
            if(errorInfo._errorType == MISSING_JAVADOC_INDEX){
               err.addExtraMarkerAttribute("JAVADOC_COMMENT", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            errors.add(err);
         }
         
         return toJtestErrorArray(errors);
      }
   }
}
