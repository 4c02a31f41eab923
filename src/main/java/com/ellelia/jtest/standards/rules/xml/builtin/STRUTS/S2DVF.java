/*
 * Reports repeated action names inside each package of a Struts 2 configuration file. The rule
 * builds a chain of three nodes. The document node accepts only .xml files whose DOCTYPE
 * references the Struts 2 DTD. The next node matches a root element named struts, and the last
 * matches package elements and carries the error display. For each matched package, the display
 * walks its direct child elements, remembers every action name in a set, and reports each later
 * action that reuses a name already seen.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IDTDExternalReference;
import com.ellelia.jtest.parser.api.xml.IDTDValue;
import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLDocumentFragment;
import com.ellelia.jtest.parser.api.xml.IXMLDocumentType;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Struts Duplicate Validation Form
 * 
 * Detects duplicate action names within a package of a Struts 2 configuration file.
 */
public class S2DVF extends XMLRule {
    
    /**
     * The document checker compares this with String.equals against the DOCTYPE's external URI, so
     * the match is exact and case-sensitive. A URI that differs in any character, such as another
     * DTD version, gives FALSE.
     */
    private final static String STRUTS2_DTD = "http://struts.apache.org/dtds/struts-2.0.dtd"; //$NON-NLS-1$

    public S2DVF(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	

    /**
     * Links head, struts and pkg with next so they mirror document, root element and package
     * nesting. Each link gets its own checker, and only pkg gets an error display, so errors come
     * out per package element.
     */
    protected void build(Node head_node) {
        Node struts = new Node(IXMLNodeType.XML_ELEMENT,this,head_node.getFilePath());
        Node pkg = new Node(IXMLNodeType.XML_ELEMENT,this,head_node.getFilePath());
        head_node.setNodeChecker(new DocumentChecker());
        head_node.next(struts);
        struts.setNodeChecker(new StrutsRootChecker());
        struts.next(pkg);
        pkg.setNodeChecker(new StrutsPackageChecker());
        pkg.setErrorDisplay(new StrutsPackageError());
    }
    
    protected int[] getHeadNodeTypes() {
    	return new int[] {IXMLNodeType.DOCUMENT};
    }
    
    /**
     * Checker for XML documents
     *
     */
    private final class DocumentChecker implements IXMLNodeChecker {
	
        
        /**
         * Accepts XML documents whose document type references the Struts 2 DTD.
         */
        @Override
        public CheckType.CType check(final Node node, final IXMLNode javanode) {
            IXMLDocument doc = (IXMLDocument) javanode;
            // The suffix test is case-sensitive, so a file ending in .XML gives FALSE without its
            // children being inspected.
            if (doc.getFileName().endsWith(".xml")) { //$NON-NLS-1$
                IXMLDocumentFragment frag = doc.getBody();
                IXMLNode[] children = frag.getChildren();
                // Only the top-level children of the document body are scanned. The first DOCTYPE
                // whose external URI equals STRUTS2_DTD returns TRUE, and a DOCTYPE without an
                // external reference or URI is skipped.
                for (int i = 0; i < children.length; i++) {
                    if(children[i].getNodeType() == IXMLNodeType.DOCUMENT_TYPE) {
                        IXMLDocumentType docType = (IXMLDocumentType) children[i];
                        IDTDExternalReference dtdExtRef = docType.getDtdExternalReference();
                        if(dtdExtRef != null) {
                            IDTDValue dtdValue = dtdExtRef.getURIReference();
                            if(dtdValue != null && STRUTS2_DTD.equals(dtdValue.getValue())) {
                                return ICheckerType.TRUE;
                            }
                        }                       
                    }
                }                
            }            
            return ICheckerType.FALSE;
        }        
	}
    
    /**
     * Check is it is a Struts root element
     * 
     *
     */
    private static final class StrutsRootChecker implements IXMLNodeChecker {

        /**
         * Accepts an element only when its local name is exactly struts; a null tag name or any
         * other name gives FALSE.
         */
        @Override
        public CheckType.CType check(final Node node, final IXMLNode xmlnode) {
            IXMLElement root = (IXMLElement) xmlnode;
            IXMLName tagname = root.getTagName();
            if(tagname != null && "struts".equals(tagname.getLocalName())) { //$NON-NLS-1$                        
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }  
	}
    
    /**
     * Checks is it is a package node in a struts2.xml descriptor
     *
     */
    private static final class StrutsPackageChecker implements IXMLNodeChecker {

        /**
         * Non-package elements get DONT_CARE rather than the FALSE the root checker returns; only
         * a local name of exactly package gives TRUE.
         */
        @Override
        public CheckType.CType check(final Node node, final IXMLNode xmlnode) {
            IXMLElement root = (IXMLElement) xmlnode;
            IXMLName tagname = root.getTagName();
            if(tagname != null && "package".equals(tagname.getLocalName())) { //$NON-NLS-1$
                return ICheckerType.TRUE;
            }
            return ICheckerType.DONT_CARE;
        }  
    }
    
    
    /**
     * Retrieve the actions and check for duplicates
     * 
     *
     */
    private final class StrutsPackageError implements IXMLErrorDisplay {
        public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node)
                throws Exception {
            // The package element is taken from the node's current node, not from xmlnodes. Only
            // its direct children are examined, so actions nested deeper are not compared.
            IXMLElement pkgTag = (IXMLElement) node.getCurrentJavaNode();
            IXMLElement[] children = pkgTag.getChildElements();
            Set<String> actionNameSet = new HashSet<String>();
            List<JtestError> errors = new ArrayList<JtestError>();
            // Example: actions named login, logout, login give the set {login, logout} and one
            // error, placed at the third action's tag name with login as the message argument.
            // Actions without a name attribute are skipped. Names are compared exactly, so Login
            // and login count as different.
            for (int i = 0; i < children.length; i++) {
                IXMLName actionTagName = children[i].getTagName();
                // Uses getLocalName(), as the checkers above do.
                if(actionTagName != null && "action".equals(actionTagName.getLocalName())) { //$NON-NLS-1$
                    IXMLAttribute nameAttr = children[i].findAttributeWithValue("name"); //$NON-NLS-1$
                    if(nameAttr != null) {
                        String name = nameAttr.getValue().getName();
                        if (!actionNameSet.contains(name)) {
                            actionNameSet.add(name);
                        } else {
                            errors.add(new JtestError(getPosition(actionTagName), getErrorMessage(1, new Object[]{name})));
                        }
                    }
                }       
            }
            return toJtestErrorArray(errors);        
        }
    }
}
