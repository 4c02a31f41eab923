package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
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

/**<p>
*  Description:<br>
*  This rule checks the Struts validation.xml file to make sure that no form name is repeated within a formset.
</p>**<p>Noncompliant Code Example
*
* <pre>
* &lt;forms&gt; 
* 		&lt;form-validation&gt;? 
* 			&lt;formset&gt; 
* 				&lt;form name="logonForm"/&gt;
* 			&lt;/formset&gt; 
* 		&lt;/form-validation&gt;? 
* 		&lt;form-validation&gt; 
* 			&lt;formset&gt; 
* 				&ltform name="staffMemberForm"/>
*				&ltform name="staffMemberForm"/&gt;
*			&lt;/formset&gt; 
*		&lt;/form-validation name="this_is_ok"&gt; 
* &lt;/forms&gt;
*
* </pre>
*
</p>**<p>Compliant Solution
*
*<pre>
* &lt;forms&gt; 
*		&lt;form-validation name="document-validation"&gt;? 
*			&lt;formset&gt; 
*				&lt;form name="logonForm"/&gt;
*			&lt;/formset&gt; 
*			&lt;formset&gt; 
*				&lt;form name="staffMemberForm"/&gt;
*			&lt;/formset&gt; 
*		&lt;/form-validation&gt; 
* &lt;/forms&gt; 
*
* </pre>
*
</p>*/

public class DFV extends XMLRule{

/**<p>
* @param ruleTemplate rule template instance
</p>*/
	
public DFV(JtestRuleTemplate ruleTemplate){
	super(ruleTemplate);
}

@Override
protected void build(Node head_node){
	// Both nodes use the same type. The chain is document, then form-validation, then formset,
	// with the checker on the middle node and the error display on the last.
	Node formValidNode = new Node( IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath() );
	Node formSetNode = new Node( IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath() );
	// Only a document whose file name is exactly "validation.xml" is examined. Any other name,
	// including a different case, skips the whole file.
	head_node.setNodeChecker( new DocumentChecker() );
	head_node.next( formValidNode );
	formValidNode.setNodeChecker( new FormValidationChecker() );
	formValidNode.next( formSetNode );
	formSetNode.setErrorDisplay( new FormError() );
}

@Override
protected int[] getHeadNodeTypes(){
	return new int[]{ IXMLNodeType.DOCUMENT };
}

private static final class FormValidationChecker implements IXMLNodeChecker{

    /**
     * Matches a completed "form-validation" element.
     * @param node a inner Node object of the rule framework.
     * @param javanode the xml node to check.
     * @return TRUE if the node matches, FALSE otherwise
     */
	@Override
	public CheckType.CType check(final Node node, final IXMLNode javanode){
		IXMLElement element = (IXMLElement)javanode;
		// An element that is not completed is never matched. The same test is repeated below for
		// the formset and for each form.
		if(element.isCompleted() && "form-validation".equals(element.getName())){
			return ICheckerType.TRUE;
		}		
		return ICheckerType.FALSE;
	}
}

private static final class DocumentChecker implements IXMLNodeChecker{

    /**
     * Matches a document named "validation.xml".
     * @param node a inner Node object of the rule framework.
     * @param javanode the xml node to check.
     * @return TRUE if the node matches, FALSE otherwise
     */
	@Override
	public CheckType.CType check(final Node node, final IXMLNode javanode){
		IXMLDocument doc = (IXMLDocument)javanode;
		if("validation.xml".equals(doc.getFileName())){
			return ICheckerType.TRUE;
		}
		return ICheckerType.FALSE;
	}
}

private final class FormError implements IXMLErrorDisplay{
    /**
     * @param javanodes the matched xml nodes
     * @param node rule framework node object; its current node is the element to check
     * @return the violations found
     * @exception Exception any exception
     */
	public java.util.List<IJtestError> getErrors(final List<IXMLNode> javanodes, final Node<IXMLNode, IXMLDocument> node) throws Exception{
		List<JtestError> errors = new ArrayList<JtestError>();			
    	// The element is read from the rule node's current node, not from javanodes.
    	IXMLElement element = (IXMLElement)node.getCurrentJavaNode();
    	
    	if(element.isCompleted() && "formset".equals(element.getName())){
    		setValidationXmlErrors(errors, element);
    	}
    	
    	return DFV.toJtestErrorArray( errors);    	
    }

    private void setValidationXmlErrors(List<JtestError> errors, IXMLElement forms_child){
      	// The name set is new for each formset, so the same form name in two different formsets is
      	// not reported.
      	IXMLElement[] forms_children = forms_child.getChildElements( "form" );

      	Set<String> formName = new HashSet<String>();
      	for( int k = 0; k < forms_children.length; k++ ){
      		IXMLElement form  = forms_children[k];
      		
      		if(form.isCompleted()){    		
	      		IXMLAttribute attr = form.findAttributeWithValue( "name" );
	      		// Forms without a valued name are ignored.
	      		if (attr != null) {
	                // The first occurrence of a name is recorded and each later one is reported at
	                // its own tag name. Three forms named "staffMemberForm" give two errors.
	                if( !formName.contains(attr.getValue().getName()) )
	                    formName.add( attr.getValue().getName() );
	                else
	                {
	                    errors.add( new JtestError( getPosition( forms_children[k].
	                        getOpenTag().getTagName() ), getErrorMessage( 1, new Object[]{attr.getValue().getName()} ) ) );
	                }
	      		}
      		}
      	}
    }
  }
}
