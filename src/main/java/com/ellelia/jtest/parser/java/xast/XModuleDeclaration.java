/*
 * Wrapper node for a JDT ModuleDeclaration. The module name is wrapped eagerly in the constructor,
 * while the Javadoc, annotations and directives are wrapped on first request and cached. The
 * braces and the module syntax keyword are not derived from the JDT node; they are supplied from
 * outside through setOpenBrace, setCloseBrace and addModuleSyntaxKeyword, so their getters return
 * null until those calls happen. accept0 walks the children in the order they appear in a module
 * declaration: Javadoc, annotations, keyword, name, open brace, directives, close brace.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.parser.api.java.IXModuleDirective;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.binding.IXModuleBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.IBraceAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IModuleSyntaxKeyword;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ModuleDeclaration;

public class XModuleDeclaration extends XASTNode implements IXModuleDeclaration, IBraceAcceptor, IModuleSyntaxKeyword
{
  private IXBrace _openBrace = null;
  private IXBrace _closeBrace = null;
  private List<IXModuleDirective> xModuleStatements = null;
  private IXJavadoc _javaDoc = null;
  private IXName _name = null;
  private List<IXAnnotation> _annotations = null;
  private IXSyntaxKeyword _syntaxKeyword = null;

  XModuleDeclaration(IXAST xast, XASTNode parent, ModuleDeclaration node) {
    super( xast, parent, node );

    // The name node is created with this declaration as its parent, so it exists before any parse
    // or visit.
    _name = (IXName) getXAST().getXASTNode( this, getModuleDeclaration().getName() );

  }

  @Override
  void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
  {
    boolean visit = visitor.visit( this );
    // When visit returns false the children are skipped, but endVisit is still called.
    if( visit ) {
      acceptChild( visitor, this.getJavadoc(), visit_type );
      acceptChildren( visitor, this.annotations(), visit_type );
      acceptChild( visitor, getSyntaxKeyword(), visit_type );
      acceptChild( visitor, this.getName(), visit_type );
      acceptChild( visitor, this.getOpenBrace(), visit_type );
      acceptChildren( visitor, this.moduleStatements(), visit_type );
      acceptChild( visitor, this.getCloseBrace(), visit_type );
    }

    visitor.endVisit( this );
  }

  @Override
  RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position ) throws InvalidSyntaxException
  {
    return parse( resolver, (IXASTNode) getASTNode(), this, current_position, null, false, false, -1 );
  }

  @Override
  public int getNodeType()
  {
    return MODULE_DECLARATION;
  }

  public List<IXAnnotation> annotations()
  {
    // Built once on first call; later changes to the JDT list are not reflected. Only elements
    // that are ASTNode instances are wrapped, so the list can be shorter than the JDT one.
    if(_annotations == null) {
      List annotations = getModuleDeclaration().annotations();
      _annotations = new ArrayList<IXAnnotation>(annotations.size());
      for(int i = 0; i < annotations.size(); i++) {
        if(annotations.get(i) instanceof ASTNode) {
          _annotations.add( (IXAnnotation) getXAST().getXASTNode( this, (ASTNode) annotations.get( i ) ) );
        }
      }
    }
    return _annotations;
  }

  @Override
  public IXJavadoc getJavadoc()
  {
    // If the lookup yields null the field stays null, so the lookup is repeated on each call.
    if( _javaDoc == null ) {
      _javaDoc = (IXJavadoc) getXASTNode( this, getModuleDeclaration().getJavadoc() );
    }
    return _javaDoc;
  }

  @Override
  public IXName getName()
  {
    return this._name;
  }

  public boolean isOpen()
  {
    return getModuleDeclaration().isOpen();
  }

  public List<IXModuleDirective> moduleStatements()
  {
    // Unlike annotations(), every element is cast to ASTNode without a check, and the list keeps
    // the JDT order that accept0 relies on.
    if(xModuleStatements == null) {
      List moduleStatements = getModuleDeclaration().moduleStatements();
      xModuleStatements = new ArrayList<IXModuleDirective>( moduleStatements.size() );
      for(int i = 0; i < moduleStatements.size(); i++) {
        xModuleStatements.add( (IXModuleDirective) getXAST().getXASTNode( this, (ASTNode) moduleStatements.get(i) ) );
      }
    }
    return xModuleStatements;
  }

  public IXModuleBinding resolveBinding()
  {
    // Not cached; each call asks JDT again and converts the result through BindingUtil.
    return (IXModuleBinding) BindingUtil.getBinding( getParserPreferences(), _contextFile, getModuleDeclaration().resolveBinding() );
  }

  private ModuleDeclaration getModuleDeclaration() {
    return (ModuleDeclaration) getASTNode();
  }

  @Override
  public void setOpenBrace( XBrace openBrace )
  {
    _openBrace = openBrace;
  }

  @Override
  public void setCloseBrace( XBrace closeBrace )
  {
    _closeBrace = closeBrace;
  }

  @Override
  public IXBrace getOpenBrace()
  {
    return _openBrace;
  }

  @Override
  public IXBrace getCloseBrace()
  {
    return _closeBrace;
  }

  public String toString() {
    return super.getNodeContent();
  }

  @Override
  public void addModuleSyntaxKeyword( XSyntaxKeyword xSyntaxKeyword )
  {
    // Only the last keyword passed in is kept.
    _syntaxKeyword = xSyntaxKeyword;
  }

  public IXSyntaxKeyword getSyntaxKeyword()
  {
    return _syntaxKeyword;
  }

}
