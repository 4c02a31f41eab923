/*
 * Flags calls on an EJBContext that are not allowed for the bean's transaction setup. For each
 * type declaration, the checker looks up transaction data from ejb-jar.xml assembly entries,
 * decides whether the bean uses bean-managed transactions, and finds the class-level transaction
 * attribute. It then walks every method invocation in the type. getRollbackOnly and
 * setRollbackOnly are reported under bean-managed transactions, or when the effective attribute of
 * the enclosing method is SUPPORTS, NOT_SUPPORTED or NEVER. getUserTransaction is reported when
 * transactions are not bean-managed. Descriptor data takes precedence over annotations at both
 * class and method level, and collected errors go to the node's "ERRORS" attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleMemberAnnotation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.AssemblyData;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.BeanData;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.TransactionData;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class AISE
    extends AbstractDescriptorRule{

    /**
     * Checks for EJBContext calls that are illegal for the bean's
     * transaction management type or transaction attribute.
     */
    private final class IllegalStateChecker 
    	implements IJavaNodeChecker{

        /**
         * Checks to see if an invalid call to EJBContext
         * @param node the head node containing the bean
         * @param javanode the actual bean node.
         */
        @SuppressWarnings("unchecked")
        @Override
		public CheckType.CType check ( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode ) 
        	throws Exception{
        	// The cast relies on HEAD_NODES registering only type declarations.
        	IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
            IXTypeBinding ixtb    = xtd.resolveBinding();
            if(isNullBinding(ixtb) || StandardsUtil.isJdk14OrPrevious(xtd))
                return FALSE;

            // Null when no bean name or no matching assembly entry is found; the lookups below
            // then rely on annotations only.
            TransactionData td = getTransactionData(xtd);

            // Both values are computed once per type and reused for every invocation below.
            boolean isBMT = isBeanManagementType(xtd, td);
            String classType = getClassAttributeType(xtd, td);
            List<JtestError> errors = new ArrayList<JtestError>();
            
            List<IXMethodInvocation> xmis = xtd.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
            
            Iterator<IXMethodInvocation> iter = xmis.iterator();
            while(iter.hasNext()){
            	IXMethodInvocation xmi = iter.next();
            	IXSimpleName xsn = xmi.getName();
                String name = xsn.getIdentifier();
                // The branches are exclusive. A rollback call is reported either for bean-managed
                // transactions (message 1) or for its effective attribute (message 2);
                // getUserTransaction is reported only when transactions are not bean-managed.
                if (isBMT && isRollbackMethod(xmi)){
                	// Errors are placed at the invoked method's name rather than at the whole
                	// call.
                	errors.add(new JtestError(getPosition(xsn), 
                            getErrorMessage(1,
                                    name)));
                }
                else if (!isBMT && isRollbackMethod(xmi)){
                	// Example: the class attribute is REQUIRED and the enclosing method is
                	// annotated @TransactionAttribute(NEVER). This gives NEVER, which
                	// isCheckedType accepts, and the call is reported as
                	// TransactionAttributeType.NEVER.
                	String overriddenType = getOverriddenType(xmi, td, classType);
                	if (isCheckedType(overriddenType)){
                		String err = new StringBuilder(
                			"TransactionAttributeType.").append(overriddenType).toString();
                		errors.add(new JtestError(getPosition(xsn), 
                            getErrorMessage(2,
                                    name, err)));
                	}
                }
                else if (!isBMT && isGetUserTransactionMethod(xmi)){
                	errors.add(new JtestError(getPosition(xsn), 
                            getErrorMessage(3,
                                    name)));
                }
            }
            
            if (errors.size() > 0){
                node.setAttribute("ERRORS", errors);
                return TRUE;
            }
            return FALSE;
        }
        
        /**
         * returns class level transaction attribute
         * @param xtd the accessor to the type
         */
        private String getClassAttributeType(IXTypeDeclaration xtd, TransactionData td) {
        	// The descriptor's default wins; the class annotation is read only when the descriptor
        	// gives none, and null means neither sets a type.
        	String type = null;        	
			if (td != null){
				type = td.getDefaultAttribute();
			}
        	if (type == null) {
        		IXAnnotation xa = 
        			RulesUtil.getAnnotation(xtd, JAVAX_EJB_TRANSACTIONATTRIBUTE);
        		if (xa != null){
        			type = getTransactionAttributeType(xa);
        		}
        	}
			return type;

		}
        
		private boolean isBeanManagementType(IXTypeDeclaration xtd, TransactionData td) {
			// Any descriptor transaction entry makes the bean count as not bean-managed, without
			// looking at @TransactionManagement.
			if (td != null){
				return false;
			}
			IXAnnotation xa = RulesUtil.getAnnotation(xtd, "javax.ejb.TransactionManagement");
			if (xa != null && xa.getNodeType() == IXASTNode.SINGLE_MEMBER_ANNOTATION) {
				IXSingleMemberAnnotation xsma = (IXSingleMemberAnnotation) xa;
				IXExpression xe = xsma.getValue(); 
				IXSimpleName xsn = null;
				// Both BEAN and TransactionManagementType.BEAN reduce to the simple name BEAN;
				// other value forms leave xsn null.
				int nodeType = xe.getNodeType();
				if (nodeType == IXASTNode.SIMPLE_NAME)
					xsn = (IXSimpleName) xe;
				if (nodeType == IXASTNode.QUALIFIED_NAME)
					xsn = ((IXQualifiedName) xe).getName();
				if (xsn != null && "BEAN".equals(xsn.getIdentifier())){
					return true;
				}
			}
			return false;
		}

		/**
         * Gets the transaction attribute data for the provided xml
         * type declaration.
         * @param xtd the accessor to the type
         * @return TransactionData the transaction data or null
         * if not be found.
         */
        private TransactionData getTransactionData(IXTypeDeclaration xtd){
        	// The bean name comes from matching ejb-jar.xml bean data, falling back to the name
        	// RulesUtil derives for the type; with neither there is no key for the lookup.
        	String beanName = null;
        	BeanData bd = getMatchingBeanData(
     			xtd, "ejb-jar.xml", AISE.this);
        	if (bd != null){
        		beanName = bd.getBeanName();
        	}
        	if (beanName == null){
        		beanName = RulesUtil.getEjbName(xtd);
        		if (beanName == null){
        			return null;
        		}
        	}
        	
        	List<AssemblyData> assemblyData = getAssemblyData(
        		xtd, "ejb-jar.xml", AISE.this);
        	if(assemblyData == null) {
        		return null;
        	}
        		
        	// Assembly entries are scanned in list order, and the first one whose transaction map
        	// holds this bean name is returned.
        	Iterator<AssemblyData> iter = assemblyData.iterator();
        	while(iter.hasNext()){
        		AssemblyData ad = iter.next();
        		
        		Map<String,Object> transactionMap = ad.getTransactionMap();
        		TransactionData td = (TransactionData)transactionMap.get(beanName);
        		if (td != null){
        			return td;
        		}
        	}
        	return null;
    	}

        
        private String getOverriddenType(IXMethodInvocation xmi, TransactionData td, String type) {
        	// A call with no enclosing method declaration keeps the class-level type.
        	IXMethodDeclaration xmd = xmi.getEnclosingMethod();
        	if (xmd == null){
        		return type;
        	}
			String overType = null;
			// The method's descriptor attribute is tried first, then the method's annotation;
			// either overrides the class-level type, which is returned when both are absent.
			if (td!= null){
				overType = td.getMethodAttribute(xmd);
			}
			if (overType == null) {
				IXAnnotation xa = RulesUtil.getAnnotation(xmd, JAVAX_EJB_TRANSACTIONATTRIBUTE);
				if (xa != null){
					overType = getTransactionAttributeType(xa);
				}
			}
			if (overType != null){
				return overType;
			}
			return type;
		}
        
        /**
         * Matches only a no-argument getRollbackOnly returning boolean, or a no-argument
         * setRollbackOnly returning void, whose receiver is an EJBContext; unresolved calls never
         * match.
         */
        private boolean isRollbackMethod(IXMethodInvocation xmi){
            IXMethodBinding ixmb = xmi.resolveMethodBinding();
            if(isNullBinding(ixmb))
                return false;
            if((ixmb.getParameterTypes().length == 0) &&                
                isEJBContext(xmi.getExpression())){
                IXTypeBinding ixtb = ixmb.getReturnType();                
                String name = xmi.getName().getIdentifier();
                if(("getRollbackOnly".equals(name) && ixtb.isBooleanType())||
                    ("setRollbackOnly".equals(name) && ixtb.isVoidType())){
                    return true;
                }
            }
            return false;
        }
        
        private boolean isGetUserTransactionMethod(IXMethodInvocation xmi){
            IXMethodBinding ixmb = xmi.resolveMethodBinding();
            if(isNullBinding(ixmb))
                return false;
            if((ixmb.getParameterTypes().length == 0) &&                
                isEJBContext(xmi.getExpression())){
                IXTypeBinding ixtb = ixmb.getReturnType();
                if(ixtb == null)
                    return false;
                // Requires the exact return type javax.transaction.UserTransaction, in addition to
                // the method name and an EJBContext receiver.
                String qn = ixtb.getQualifiedName2();                                   
                String name = xmi.getName().getIdentifier();
                if(("getUserTransaction".equals(name) &&
                    ("javax.transaction.UserTransaction".equals(qn)))){
                    return true;
                }
            }
            return false;
        }
        
        private boolean isEJBContext(IXExpression xe){
            // Unqualified calls have no receiver expression and are not treated as context calls.
            if(xe == null)
                return false;
            IXTypeBinding ixtb = xe.resolveTypeBinding();
            if(isNullBinding(ixtb))
                return false;
            // The receiver's whole type hierarchy is searched, so subinterfaces of
            // javax.ejb.EJBContext such as SessionContext also count.
            List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            if(ixtb.isHierarchyContain(hier,"javax.ejb.EJBContext")){
                return true;
            }
            return false;
        }

        /**
         * Gets the transaction attribute type of the
         * transaction annotation.  Null if not defined in 
         * this context.
         * @param xa the reference to the annotation
         * @return the type of the transaction annotation.
         */
        private String getTransactionAttributeType(IXAnnotation xa) {
        	// Uses the same name reduction as isBeanManagementType: MANDATORY and
        	// TransactionAttributeType.MANDATORY both give MANDATORY, and non-single-member
        	// annotations give null.
        	IXSimpleName xsn = null;
        	if (xa.getNodeType() == IXASTNode.SINGLE_MEMBER_ANNOTATION) {
				IXSingleMemberAnnotation xsma = (IXSingleMemberAnnotation) xa;
				IXExpression xe = xsma.getValue(); 
				int nodeType = xe.getNodeType();
				if (nodeType == IXASTNode.SIMPLE_NAME)
					xsn = (IXSimpleName) xe;
				else if (nodeType == IXASTNode.QUALIFIED_NAME)
					xsn = ((IXQualifiedName) xe).getName();
				
				if (xsn != null){
					return xsn.getIdentifier();
				}
        	}
			return null;
		}
        
        /**
         * Only these three attributes make a rollback call reportable; null, REQUIRED,
         * REQUIRES_NEW, MANDATORY or any other text do not.
         */
        private boolean isCheckedType(String type){
        	if (type == null){
        		return false;
        	}
        	
        	if ("SUPPORTS".equals(type) ||
        			"NOT_SUPPORTED".equals(type)||
        			"NEVER".equals(type)){
        		return true;
        	}
        	
        	return false;
        }       
    }
    
	public AISE(@Nonnull JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	
	
	@Override
	protected void build(Node <IXASTNode, IXCompilationUnit> head_node) {
		super.build(head_node);
        // The checker keeps no fields, so each check call builds its own error list.
        head_node.setNodeChecker(new IllegalStateChecker());
        head_node.setErrorDisplay(new DefaultJavaErrorDisplay());        
	}
	
    /**
     * Only type declarations are visited, and the cast at the start of check relies on this.
     */
    private static final int[] HEAD_NODES = {
    	IXASTNode.TYPE_DECLARATION
    };
	
	@Override
	protected int[] getHeadNodeTypes() {		
		return HEAD_NODES;
	}
	
    private static final String JAVAX_EJB_TRANSACTIONATTRIBUTE = "javax.ejb.TransactionAttribute";
	
}
