/*
 * Wraps a JDT MemberRef, a Javadoc member reference, as a node in this parser's tree. The
 * qualifier and member name child nodes are built lazily from the underlying MemberRef through the
 * XAST on first access and then cached. parse0 walks the source in order: the optional qualifier,
 * then the separator symbol, then the member name, passing the record position from each step to
 * the next. accept0 visits the children in that same order. Binding resolution asks JDT on every
 * call and converts the result with BindingUtil.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXMemberRef;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.MemberRef;

/**
 * @see org.eclipse.jdt.core.dom.MemberRef
 */
public class XMemberRef extends XASTNode implements IJavadocElement, IXMemberRef {
  
  /**
   * Filled by initQualifier; while it stays null, each getQualifier call repeats the XAST lookup.
   */
  private XName _optionalQualifier = null;
  private XSimpleName _memberName = null;
  /**
   * Set only by parse0, and only when a member name is present; null otherwise or before
   * parsing.
   */
  private XJavadocRefSeparator _separator;
  
  /**
   * Builds no children here; the qualifier, name and separator are created later by the getters
   * and by parse0.
   */
  XMemberRef(final IXAST ast, final XASTNode parent, final MemberRef mr) {
    super(ast, parent, mr);
  }
  
  /**
   * Besides the normal parent link, this chains the node right after its parent: the parent
   * becomes this node's previous node and this node becomes the parent's next node.
   */
  @Override
  public void setParent(final XASTNode parent) {
    super.setParent(parent);
    setPreviousNode(parent);
    parent.setNextNode(this);
  }
  
  /**
   * The cast holds because the constructor only takes a MemberRef.
   */
  public final MemberRef getMemberRef(){
    return (MemberRef) getASTNode();
  }

  //====================================================================================================================
  // Begin IXMemberRef interface
  //====================================================================================================================

  @Override
  public final int getNodeType(){
    return MEMBER_REF;
  }

  @Override
  public final XName getQualifier() {
    initQualifier();
    return _optionalQualifier;
  }
  
  private void initQualifier(){
    if (_optionalQualifier == null){
      // Maps the JDT qualifier to its X node with this node as parent, so later calls return the
      // same instance.
      _optionalQualifier = (XName)getXAST().getXASTNode(this,getMemberRef().getQualifier());
    }
  }
  
  public final XSimpleName getMemberName() {
    initName();
    return _memberName;
  }
  
  private void initName(){
    if (_memberName == null){
      _memberName = (XSimpleName)getXAST().getXASTNode(this,getMemberRef().getName());
    }
  }

  /**
   * Not cached: each call resolves through JDT again and wraps the result using the parser
   * preferences and the context file.
   */
  public final IXBinding resolveBinding() {
    IBinding binding = getMemberRef().resolveBinding();
    return BindingUtil.getBinding(getIParserPreferences(),_contextFile,binding);
  }

  @Override
  public final XJavadocRefSeparator getJavadocRefSeparator() {
    // Stays null until parse0 has run on a reference that has a member name.
    return _separator;
  }
  
  //====================================================================================================================
  // Begin IXNode interface
  //====================================================================================================================
  
  @Override
  public final INodeLocation getHighlightPosition() {
    // Highlighting uses the member name's position, so a member name must be present.
    return getMemberName().getHighlightPosition();
  }
  
  @Override
  public final String getOutputString() {
    return getMemberName().getIdentifier();
  }

  //====================================================================================================================
  // Begin End IXNode interface
  //====================================================================================================================
  
  @Override
  protected void accept0(final XASTVisitor visitor, final IXNode.VisitType visit_type) {
    // Children are visited in source order (qualifier, separator, name), matching the order parse0
    // consumes them.
    final boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor,getQualifier(),visit_type);
      acceptChild(visitor,getJavadocRefSeparator(),visit_type);
      acceptChild(visitor,getMemberName(),visit_type);
    }
    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse0(final XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    final XName type_name = getQualifier();
    if (type_name != null){
      // Marks the qualifier as lying inside Javadoc before it is parsed, and the returned position
      // becomes the starting point for the separator.
      type_name.setInJavadoc();
      current_position = parse(resolver,type_name,this,current_position,null,false,false,-1);
    }
    
    final XSimpleName member_name = getMemberName();
    // A separator is parsed before the member name, whether or not a qualifier precedes it.
    if (member_name != null) {
      _separator = XSymbolParser.parseXJavadocRefSeparator(resolver, current_position, this, this);
    }
    
    if (member_name != null){
      // Marked as Javadoc content like the qualifier, then parsed; its end position is what this
      // method returns to the caller.
      member_name.setInJavadoc();
      current_position = parse(resolver,member_name,this,current_position,null,false,false,-1);
    }
    return current_position;
  }

  /**
   * Same node as getMemberName, exposed under the interface's simple-name type.
   */
  @Override
  public IXSimpleName getName() {
    return getMemberName();
  }
}
