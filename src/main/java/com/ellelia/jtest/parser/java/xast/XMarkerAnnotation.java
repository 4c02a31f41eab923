/*
 * Wraps a JDT marker annotation, which has no arguments, and tracks its '@' sign token and its
 * type name. parse2 reads the sign at the current position and then parses the type name. When the
 * type name is missing, it logs an error and returns without consuming one. The highlight runs
 * from the sign's start to the end of the type name, and the output string is '@' followed by the
 * type name's output.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.NodeLocation;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXMarkerAnnotation;
import com.ellelia.jtest.parser.java.xast.acceptors.IAnnotationSignAcceptor;

import org.eclipse.jdt.core.dom.MarkerAnnotation;

public final class XMarkerAnnotation extends XAnnotation implements IXMarkerAnnotation, IAnnotationSignAcceptor, IJtestLogger
{
  XMarkerAnnotation(IXAST ast, XASTNode parent, MarkerAnnotation mn) {
    super(ast, parent, mn);
  }
  
  @Override
  public XAnnotationSign getAnnotationSign() { 
    return _annotationSign; 
  }
  
  @Override
  public void addAnnotationSign(XAnnotationSign atNode) {
    _annotationSign = atNode;
  }
  
  public INodeLocation getHighlightPosition() {
    // The sign and the type name are used without null checks, so this is meant for annotations
    // that have been parsed.
    int sl = getAnnotationSign().getStartLine();
    return new NodeLocation(sl, getAnnotationSign().getStartColumn(),
    		getTypeName().getEndLine(), getTypeName().getEndColumn());
  }

  public MarkerAnnotation getMarkerAnnotation() {
    return (MarkerAnnotation)getAnnotation();
  }
  
  public int getNodeType() {
    return MARKER_ANNOTATION;
  }
  
  @Override
	public String getOutputString() {
		// With a type name whose output is Override, the result is "@Override".
		return new StringBuilder(String.valueOf('@')).append(getTypeName().getOutputString()).toString();
	}

	private XAnnotationSign _annotationSign;
  @Override
  RecordPosition parse2(XJavaResolver resolver, RecordPosition current_position)
			throws InvalidSyntaxException
	{
    _annotationSign = XSymbolParser.parseXAnnotationSign(resolver, current_position, this, this);
    XName type_name = getTypeName();
    // A missing type name is logged rather than thrown, so the position is returned without a type
    // name parsed.
    if (type_name != null) {
      current_position = parse(resolver, type_name, this, current_position, null, false,
          false, -1);
    } else {
      error("Type name is null");
    }
    return current_position;
  }

	@Override
	public IXASTNode getFirstNonWhitespaceToken()
	{
		// Null until parse2 or addAnnotationSign has stored the sign.
		return _annotationSign;
	}

	@Override
	public IXASTNode getLastNonWhitespaceToken()
	{
		// Null when the annotation has no type name.
		return getTypeName() != null ? getTypeName().getLastNonWhitespaceToken() : null;
	}

	@Override
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type)
	{
	    boolean visitChildren = visitor.visit(this);
	    if(visitChildren){
	      // The sign is visited before the type name, matching their source order.
	      acceptChild(visitor,getAnnotationSign(), visit_type);
	      acceptChild(visitor,getTypeName(), visit_type);
	    }
	    visitor.endVisit(this);		
	}
}
