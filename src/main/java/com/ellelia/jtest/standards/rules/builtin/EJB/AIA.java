/*
 * Flags EJB annotations that have no effect for the kind of bean they appear on. Each type
 * declaration is first resolved to a binding, and sources at JDK 1.4 level or earlier are skipped.
 * The type is then classified as stateless, stateful or message-driven, using its annotations or
 * matching ejb-jar.xml bean data. Kind-specific checks follow, and they all append to one error
 * list that is recreated for each type. If that list is not empty, it is stored on the node under
 * "ERRORS" and the check reports TRUE. Stateless and message-driven beans are scanned for
 * @PrePassivate and @PostActivate methods, stateful beans for @WebService, and all three kinds for
 * @TransactionAttribute use.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleMemberAnnotation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.BeanData;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * EJB.AIA
 * This rule checks for annotations in enterprise java beans which have no 
 * affect in the context of the bean type.
 */
public class AIA
	extends AbstractDescriptorRule{

	/**
	 * Passes the template to the descriptor-rule base; the checker and error display are attached
	 * later in build.
	 */
	public AIA(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);		
	}

	/**
     * Checks for annotations that are ignored by the Bean type.
     */
    private final class IgnoredAnnotationChecker 
    	implements IJavaNodeChecker{

    	private static final String _BEAN             = "BEAN";
    	
        /**
         * Each annotation appears twice: the fully qualified name used to look it up, and the
         * @-prefixed form used in messages.
         */
        private static final String _POST_ACTIVATE         = "@PostActivate";
        private static final String _JAVAX_EJB_POST_ACTIVATE = "javax.ejb.PostActivate";
        private static final String _PRE_PASSIVATE         = "@PrePassivate";
        private static final String _JAVAX_EJB_PRE_PASSIVATE = "javax.ejb.PrePassivate";
        private static final String _WEB_SERVICE           = "@WebService";
        private static final String _JAVAX_JWS_WEB_SERVICE = "javax.jws.WebService";        
    	private static final String _JAVAX_EJB_TRANSACTION_MANAGEMENT = "javax.ejb.TransactionManagement";
    	/**
    	 * Prefixed to a rejected enum constant so the message reads like
    	 * TransactionAttributeType.MANDATORY; REQUIRED and NOT_SUPPORTED are the only constants
    	 * accepted on a message-driven bean.
    	 */
    	private static final String _TRANSACTION_ATTRIBUTE_TYPE = "TransactionAttributeType.";
    	private static final String _NOT_SUPPORTED = "NOT_SUPPORTED";
    	private static final String _REQUIRED      = "REQUIRED";
        
        /**
         * Bean kind labels returned by getType; they select the check set and are also the kind
         * text placed in messages.
         */
        private static final String STATELESS     = "Stateless";
        private static final String STATEFUL      = "Stateful";
        private static final String MESSAGEDRIVEN = "MessageDriven";
        
        /**
         * Shared by all check helpers through addError; check replaces it with a new list once the
         * bean kind is known, so it must be set before any helper runs.
         */
        private List<JtestError> _errors = null;

        /**
         * Checks to see if an invalid annotation within the bean.
         * @param node the head node containing the bean
         * @param javanode the actual bean node.
         */
        @Override
        public CheckType.CType check ( Node node, IXASTNode javanode ){
        	IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
            IXTypeBinding ixtb = xtd.resolveBinding();            
            // Unresolved types, and sources at a language level without annotations, are not
            // checked.
            if (isNullBinding(ixtb) || StandardsUtil.isJdk14OrPrevious(xtd))
                return FALSE;
            
            // May be null when ejb-jar.xml has no matching entry; getType then decides from
            // annotations alone.
            BeanData bd = getMatchingBeanData(xtd, "ejb-jar.xml", AIA.this);
            
            String type = getType(ixtb, bd);
                        
            // Types that are not stateless, stateful or message-driven beans produce no errors.
            if(type == null)
                return FALSE;
            
            _errors = new ArrayList<JtestError>();
            
            String name = xtd.getName().getIdentifier();
            
            // The chain takes the first matching kind, so each bean gets exactly one check set.
            if (STATELESS.equals(type))
            	checkStateless(xtd, name, type);
            else if (STATEFUL.equals(type))
            	checkStateful(xtd, name, type);
            else if (MESSAGEDRIVEN.equals(type))
            	checkMessageDriven(xtd, name, type);
            
            // The error display reads the collected errors from this node attribute.
            if (_errors.size() > 0){
                node.setAttribute("ERRORS", _errors);
                return TRUE;
            }
            return FALSE;
        }
                
        private void addError(IXAnnotation xa, String name, String type, String annotationName) {
        	_errors.add(new JtestError(getPosition(xa), 
                    getErrorMessage(1,
                            annotationName, type, name)));
        }
        
        /**
         * Message 2 adds a detail giving the cause, such as TransactionManagementType.BEAN or the
         * disallowed attribute value.
         */
        private void addError(IXAnnotation xa, String name, String type, String annotationName, 
        		String detail) {
        	_errors.add(new JtestError(getPosition(xa), 
                    getErrorMessage(2,
                            annotationName, type, name, detail)));
        }

        private void checkMessageDriven(IXTypeDeclaration xtd, String name, String type) {
        	checkPrePassivate(xtd, name, type); 
        	checkPostActivate(xtd, name, type);
        	checkTransactionAttribute(xtd, name, type);
        }
        

        /**
         * Only methods declared on this type are examined; one error is added per annotated
         * method, at the annotation's position.
         */
        private void checkPostActivate(IXTypeDeclaration xtd, String name, String type) {
        	IXMethodDeclaration[] xmds = xtd.getMethods();
        	for (int i = 0; i < xmds.length; i++) {
        		IXMethodDeclaration xmd = xmds[i];
        		IXAnnotation xa = RulesUtil.getAnnotation(xmd, _JAVAX_EJB_POST_ACTIVATE);
            	if (xa != null) {
            		addError(xa, name, type, _POST_ACTIVATE);
            	}
        	}
        }
        

		private void checkPrePassivate(IXTypeDeclaration xtd, String name, String type) {
			IXMethodDeclaration[] xmds = xtd.getMethods();
        	for (int i = 0; i < xmds.length; i++) {
        		IXMethodDeclaration xmd = xmds[i];
        		IXAnnotation xa = RulesUtil.getAnnotation(xmd, _JAVAX_EJB_PRE_PASSIVATE);
            	if (xa != null) {
            		addError(xa, name, type, _PRE_PASSIVATE);
            	}
        	}
		}


		private void checkStateful(IXTypeDeclaration xtd, String name, String type) {
	    	checkWebService(xtd, name, type);
	    	checkTransactionAttribute(xtd, name, type);
	    }

		private void checkStateless(IXTypeDeclaration xtd, String name, String type) {
			checkPrePassivate(xtd, name, type);
			checkPostActivate(xtd, name, type);
			checkTransactionAttribute(xtd, name, type);
		}
		
		private void checkTransactionAttribute(IXTypeDeclaration xtd, String name, String type) {

			// Computed once and reused for the class-level annotation and for every method-level
			// one.
			boolean isBMT = isBeanManagementType(xtd);
			// The class-level annotation is checked first, then each method's in declaration
			// order, so the class error comes first.
			IXAnnotation xa = RulesUtil.getAnnotation(xtd,JAVAX_EJB_TRANSACTIONATTRIBUTE); 
			if (xa != null) {
				checkTransactionAttributeError(xa, name, type, isBMT);
			}
			IXMethodDeclaration[] xmds = xtd.getMethods();
			for (int i = 0; i < xmds.length; i++) {
				IXMethodDeclaration xmd = xmds[i];
				IXAnnotation methodAnnotation = RulesUtil.getAnnotation(xmd, JAVAX_EJB_TRANSACTIONATTRIBUTE);
				if (methodAnnotation != null) {
					checkTransactionAttributeError(methodAnnotation, name, type, isBMT);
				}
			}
		}
		
		private void checkTransactionAttributeError(IXAnnotation xa, String name, String type, boolean isBMT) {
			// Under bean-managed transactions any @TransactionAttribute draws an error; for a
			// message-driven bean a second error may follow for its value, because the two tests
			// are independent.
			if (isBMT) {
				addError(xa, name, type, TRANSACTIONATTRIBUTE, TRANSACTIONMANAGEMENTTYPE_BEAN);				
			}
			if (MESSAGEDRIVEN.equals(type)) {
				String invalid = getInvalidMDBTransaction(xa);
				if (invalid != null) {
					addError(xa, name, type, TRANSACTIONATTRIBUTE, invalid);
				}
			}
		}

		private void checkWebService(IXTypeDeclaration xtd, String name, String type) {
	    	IXAnnotation xa = RulesUtil.getAnnotation(xtd,_JAVAX_JWS_WEB_SERVICE);
	    	if (xa != null) {
	    		addError(xa, name, type, _WEB_SERVICE);
	    	}
	    }
		
		/**
		 * Only the single-member form is inspected: a value of MANDATORY yields
		 * "TransactionAttributeType.MANDATORY", while REQUIRED, NOT_SUPPORTED, marker or normal
		 * annotations, and non-name values yield null.
		 */
		private String getInvalidMDBTransaction(IXAnnotation xa) {
			if (xa.getNodeType() == IXASTNode.SINGLE_MEMBER_ANNOTATION) {
				IXSimpleName xsn = getSimpleName((IXSingleMemberAnnotation) xa);
				if (xsn != null) {
					String name = xsn.getIdentifier();
					// other than REQUIRED or NOT_SUPPORTED
					if (!_REQUIRED.equals(name) &&
							!_NOT_SUPPORTED.equals(name)) {
						return new StringBuilder(_TRANSACTION_ATTRIBUTE_TYPE).append(name).toString();	
					}
				}				
			}
			return null;
		}
		

		/**
		 * Reduces a name expression to its last segment: MANDATORY stays as is,
		 * TransactionAttributeType.MANDATORY gives MANDATORY, and any other expression gives null.
		 */
		private IXSimpleName getSimpleName(IXExpression xe) {
			int nodeType = xe.getNodeType();
			if (nodeType == IXASTNode.SIMPLE_NAME)
				return (IXSimpleName) xe;
			else if (nodeType == IXASTNode.QUALIFIED_NAME)
				return ((IXQualifiedName) xe).getName();
			else
				return null;
		}
		
		private IXSimpleName getSimpleName(IXSingleMemberAnnotation xsma) {
			IXExpression xe = xsma.getValue(); 
			IXSimpleName xsn = null;
			
			xsn = getSimpleName(xe);

			return xsn;
		}

		/**
		 * Annotations on the binding or flags in the descriptor decide. Tests run in Stateless,
		 * Stateful, MessageDriven order, so the first match wins if several apply; null means none
		 * of these kinds.
		 */
		private String getType(IXTypeBinding ixtb, BeanData bd){
        	String type = null;
        	
            if(RulesUtil.hasAnnotation(ixtb,"javax.ejb.Stateless") ||
                (bd != null && bd.isStateless()))                
                type = STATELESS;
            else if(RulesUtil.hasAnnotation(ixtb,"javax.ejb.Stateful") || 
                     (bd != null && bd.isStateful()))                
                type = STATEFUL;                
            else if(RulesUtil.hasAnnotation(ixtb,"javax.ejb.MessageDriven") || 
                     (bd != null && bd.isMessageDriven()))
                type = MESSAGEDRIVEN;
            return type;
        }
        
        
        private boolean isBeanManagementType(IXTypeDeclaration xtd) {
			IXAnnotation xa = RulesUtil.getAnnotation(xtd, _JAVAX_EJB_TRANSACTION_MANAGEMENT);
			if (xa != null && xa.getNodeType() == IXASTNode.SINGLE_MEMBER_ANNOTATION) {
				IXSingleMemberAnnotation xsma = (IXSingleMemberAnnotation) xa;
				IXSimpleName xsn = getSimpleName(xsma.getValue());
				if (xsn != null && _BEAN.equals(xsn.getIdentifier())){
					return true;
				}
			}
			return false;
		}
    }
    
	@Override
	protected void build(Node head_node) {
		super.build(head_node);
		// A new checker is created for each build; its error list is reset on every check call.
		head_node.setNodeChecker(new IgnoredAnnotationChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}
	
    /**
     * Only type declarations are visited, and the cast at the start of check relies on this.
     */
    private static final int[] HEAD_NODES = {
    	IXASTNode.TYPE_DECLARATION
    };

    /**
     * Declared on the outer class and used by the inner checker's transaction checks, both for
     * lookup and for message text.
     */
    private static final String JAVAX_EJB_TRANSACTIONATTRIBUTE = "javax.ejb.TransactionAttribute";
    private static final String TRANSACTIONATTRIBUTE = "@TransactionAttribute";
    private static final String TRANSACTIONMANAGEMENTTYPE_BEAN = "TransactionManagementType.BEAN";
	
	@Override
	protected int[] getHeadNodeTypes() {		
		return HEAD_NODES;
	}
}
