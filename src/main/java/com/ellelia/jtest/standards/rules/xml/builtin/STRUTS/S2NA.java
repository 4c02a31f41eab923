/*
 * Reports a Struts 2 validation file whose action class has no matching Java source in the
 * project. The document node accepts only files whose name fits the glob *-validation.xml, and the
 * next node accepts a root element named validators. Its error display derives a base name from
 * the file name and searches the project's source files for that name plus .java. At most one
 * error is produced per file, placed at the validators tag.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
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

import java.util.List;

/**
 * Struts add Notify Action
 * 
 * Checks whether each Struts2 *-validation.xml file has a matching action class in the project sources.
 */
public class S2NA extends XMLRule{
	
	public S2NA(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

    protected void build(Node head_node) {
        Node root = new Node(IXMLNodeType.XML_ELEMENT,this,head_node.getFilePath());
        head_node.setNodeChecker(new DocumentChecker());
        head_node.next(root);
        root.setNodeChecker(new ValidatorsRootChecker());
        root.setErrorDisplay(new ValidatorsRootError());
    }
    
    protected int[] getHeadNodeTypes() {
        return new int[] {IXMLNodeType.DOCUMENT};
    }

    /**
     * A checker class for the validators element
     * 
     *
     */
    private static class ValidatorsRootChecker implements IXMLNodeChecker {

        @Override
        public final CheckType.CType check(final Node node, final IXMLNode xmlnode) {
            IXMLElement root = (IXMLElement) xmlnode;
            IXMLName tagname = root.getTagName();
            if(tagname != null && "validators".equals(tagname.getLocalName())) { //$NON-NLS-1$                        
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }  
    }
    
    /**
     * A checker class for the whole document
     * 
     *
     */
    private static final class DocumentChecker implements IXMLNodeChecker {

        @Override
        public final CheckType.CType check(final Node node, final IXMLNode javanode) {
            IXMLDocument doc = (IXMLDocument) javanode;
            // Delegates the name test to isValidGlobExp, passing false as the third argument; any
            // name not fitting the glob gives FALSE.
            if (S2NA.isValidGlobExp("*-validation.xml", doc.getFileName(), false)) { //$NON-NLS-1$
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;           
        }
    }
    
    /**
     * Error reporter
     * 
     *
     */
    private class ValidatorsRootError implements IXMLErrorDisplay {
        
        /**
         * Extract the action name: the file name without extension, up to the first dash.
         * 
         * @param appFile the validation file
         * @return the action file name, or null if the name has no such dash
         */
        private String getActionFileName(final IFile appFile) {
            String fname = appFile.getName();
            // Only the last dot is removed, and only when it is not the first character. A name
            // such as .hidden keeps its text and then returns null because it has no dash.
            int dotPos = fname.lastIndexOf('.');
            if (dotPos > 0) {
                fname = fname.substring(0, dotPos);
            }             
            // Example: LoginAction-validation.xml becomes LoginAction-validation and then
            // LoginAction. With two dashes, as in LoginAction-edit-validation.xml, the first dash
            // wins and the result is still LoginAction. A name with no dash, or one starting with
            // a dash, returns null.
            int dashPos = fname.indexOf('-');  
            if (dashPos <= 0) {
                return null;
            }
            fname = fname.substring(0,dashPos);
            return fname;
        }
        
        public final List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode,IXMLDocument> node) {           
            IXMLElement validators = (IXMLElement) node.getCurrentJavaNode();
            String actionFileName = getActionFileName(getFile());
            // A file whose base name cannot be derived yields no errors at all.
            if (actionFileName == null) {
                return null;
            }
            List<IFile> sourceFiles = getFile().getProject().getSourceFiles();
            IFile resource = null;
            // The search compares exact, case-sensitive simple file names across all project
            // source files and stops at the first hit. A class of that name in any package
            // satisfies the check.
            for (IFile source : sourceFiles) {
                if(source.getName().equals(actionFileName + ".java")) { //$NON-NLS-1$
                    resource = source;
                    break;
                }
            }
            JtestError error = null;
            // Only a missing source produces an error, reported at the validators tag name with
            // the derived base name as the message argument. Otherwise error stays null and is
            // handed on as is.
            if(resource == null) {
                error = new JtestError(getPosition(validators.getTagName()), getErrorMessage(1, 
                                                                                        new Object[]{actionFileName}));
            }
            return toJtestErrorArray(error);                              
        }
    }
}
