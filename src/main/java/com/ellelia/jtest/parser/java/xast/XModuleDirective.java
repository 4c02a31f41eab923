package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXModuleDirective;
import com.ellelia.jtest.parser.api.java.IXName;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Abstract base for module directive nodes: it shares the generic parse step and toString, and the
 * constructor calls initName so each subclass can fill _name from its own JDT node.
 */
public abstract class XModuleDirective extends XASTNode implements IXModuleDirective
{

  protected IXName _name = null;

  public XModuleDirective( IXAST xast, XASTNode parent, ASTNode node )
  {
    super( xast, parent, node );

    // initName runs inside this constructor, before any subclass field initializers, so a
    // subclass's initName must not rely on its own initialised fields.
    initName();
  }

  RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position ) throws InvalidSyntaxException
  {
    return parse( resolver, (IXASTNode) getASTNode(), this, current_position, null, false, false, -1 );
  }

  protected abstract void initName();

  @Override
  public IXName getName()
  {
    return this._name;
  }

  public String toString() {
    return super.getNodeContent();
  }

}
