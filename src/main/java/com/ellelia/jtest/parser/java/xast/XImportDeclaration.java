package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.IDotAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IStaticImportAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IWildcardAcceptor;

import java.util.List;

import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;

/**
 * Implements the XAST node for JDT equivalent ASTNode <code>ImportDeclaration</code>.
 * 
 */
public class XImportDeclaration extends XASTNode implements IXImportDeclaration, 
                                                            ISyntaxKeywordAcceptor,
                                                            ISemiColonAcceptor,
                                                            IDotAcceptor,
                                                            IWildcardAcceptor,
                                                            IStaticImportAcceptor {

  XImportDeclaration(IXAST ast, XASTNode parent, ImportDeclaration importDeclaration) {
    super(ast, parent, importDeclaration);
  }

  @Override
  public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
    _importKeyword = syntaxKeyword;
  }

  /**
   * Gets position of the name of this import declaration.
   * @return position of the name of this import declaration.
   */
  @Override
  public final INodeLocation getHighlightPosition() {
    // Highlights the imported name rather than the "import" keyword.
    return getName().getHighlightPosition();
  }

  /**
   * Returns the simple name being imported, for example "File" for "import java.io.File;".
   * On-demand imports have no class part, so they give "". The result is cached after the first
   * call.
   */
  public String getImportClassName() {
    if(_className==null) {
      if(isOnDemand()) {
        _className = "";
      } else {
        IXName n = getName();
        IXSimpleName sn = null;
        if(n.isSimpleName()) {
          sn = (IXSimpleName)n;
        } else {
          sn = ((IXQualifiedName)n).getName();
        }
        _className = sn.getIdentifier();
      }
    }
    return _className;
  }

  /**
   * Gets the import declaration.
   */
  public final ImportDeclaration getImportDeclaration() {
    return (ImportDeclaration) getASTNode();
  }

  /**
   * Gets XSyntaxKeyword for 'import'. 
   * @return XSyntaxKeyword for 'import'.
   */
  @Override
  public final XSyntaxKeyword getImportKeyword() {
    return _importKeyword;
  }

  /**
   * Returns the import package name
   * @return pkg name
   */
  public final String getImportPackageName() {
    // The result is cached only once a package binding resolves. If nothing resolves, it stays
    // null and is recomputed on every call. An unnamed package gives "", so callers can tell it
    // apart from an unresolved import (null).
    if(_packageName==null) {
      Object binding = resolveBinding();
      // Null bindings are filtered out before any cast or getKind() call.
      if(!XASTNodeUtil.isNullBinding((IXBinding)binding)) {
        if(binding instanceof IXTypeBinding) {
          // A type import reports the package that declares the type.
          binding = ((IXTypeBinding)binding).getPackage();
        }
        // Only a binding of kind PACKAGE is treated as an IXPackageBinding; any other kind leaves
        // the name null.
        if(!XASTNodeUtil.isNullBinding((IXBinding)binding) && ((IXBinding)binding).getKind()==IXBinding.PACKAGE) {
          IXPackageBinding packageBinding = (IXPackageBinding)binding;
          if (packageBinding.isUnnamed()) {
            _packageName = "";
          } else {
            _packageName = packageBinding.getName();
          }
        }
      }
    }
    return _packageName;
  }

  /**
   * Gets the XAST node for the name part that immediately follows "import".
   * @return the XAST node for name part that immediately follows "import". 
   */
  @Override
  public final XName getName() {
    initName();
    return _importName;
  }

  @Override
  public int getNodeType() {
    return IMPORT_DECLARATION;
  }

  /**
   * Gets symbol for ".".
   */
  @Override
  public final XDot getOptionalDot() {
    return _optionalDot;
  }

  /**
   * Gets XSyntaxKeyword for static. 
   * @return XSyntaxKeyword for static. 
   */
  @Override
  public final XStaticImportKeyword getOptionalStaticKeyword() {
    return _optionalStaticKeyword;
  }

  @Override
  public void setStaticImportKeyword(XStaticImportKeyword staticImport) {
    _optionalStaticKeyword = staticImport;
  }

  /**
   * Gets symbol for "*".
   * @return symbol for "*".
   */
  @Override
  public final XWildCard getOptionalWildCard() {
    return _optionalWildCard;
  }

  /**
   * Returns the String that should be printed to the report.
   * Example: returns "java.io.FileInputStream".
  **/
  @Override
  public final String getOutputString() {
    // Strips the keyword prefix and the trailing ';' from the node text, for example "import
    // static java.lang.Math.max;" gives "java.lang.Math.max". The ';' is removed only when the
    // prefix was found.
    String text = toString();
    if (text == null) {
      text = "";
    }
    
    // Trimming puts the prefix at index 0, which the substring below relies on, and moves ';' to
    // the end.
    text = text.trim();

    // Text() returns "import `Name';"
    int startIndex;
    if (isStatic()) {
      final String static_import_str = "import static ";
      startIndex = text.indexOf(static_import_str);
      if (startIndex >= 0) {
      text = text.substring(static_import_str.length());
      }
    } else {
      final String import_str = "import ";
      startIndex = text.indexOf(import_str);
      if (startIndex >= 0) {
        text = text.substring(import_str.length());
      }
    }
    
    // Now at "`Name';"
    if (startIndex >= 0) {
      final int endIndex = text.lastIndexOf(';');
      // An endIndex of 0 would leave an empty string, so it keeps the text as is.
      if (endIndex > 0) {
        text = text.substring(0, endIndex);
      }
    }
    
    return text;
  }

  /**
   * Gets semicolon.
   */
  @Override
  public final XSemiColon getSemiColon() {
    return _semiColon;
  }
  
  /**
   * Determines if this is the first import present in the compilation unit.
   */
  public boolean isFirstImportStatement() {
    // Computed once against the compilation unit's import list and then cached. Without a
    // compilation unit it stays false and is retried on the next call.
    setFirstAndLastImports();
    return _isFirstImport;
  }
  
  /**
   * Determines if this is the last import present in the compilation unit.
   */
  public boolean isLastImportStatement() {
    setFirstAndLastImports();
    return _isLastImport;
  }

  /**
   * Returns whether this is a new on-demand import.
   * @return true if this import is on demand.
   */
  public final boolean isOnDemand() {
    return getImportDeclaration().isOnDemand();
  }

  /**
   * Checks whether this is a static import declaration.
   * @return true this import is static.
   */
  public final boolean isStatic() {
    return getImportDeclaration().isStatic();
  }
  
  /**
   * Returns the binding for the import name.
   */
  public final IXBinding resolveBinding() {
    final IBinding binding = getImportDeclaration().resolveBinding();
    return BindingUtil.getBinding(getIParserPreferences(), _contextFile, binding);
  }

  @Override
  public void setDot(XDot dot) {
    _optionalDot = dot;
  }

  @Override
  public void setSemiColon(XSemiColon semiColon) {
    _semiColon = semiColon;
  }

  @Override
  public void setWildcard(XWildCard wildcard) {
    _optionalWildCard = wildcard;
  }

  /**
   * Accepts a visitor.
   * @param visitor java AST visitor
   */
  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visitType) {
    // Children are visited in source order: import, static, name, '.', '*', ';'.
    boolean visitChildren = visitor.visit(this);
    if(visitChildren) {
      acceptChild(visitor, getImportKeyword(), visitType);
      acceptChild(visitor, getOptionalStaticKeyword(), visitType);
      acceptChild(visitor, getName(), visitType);
      acceptChild(visitor, getOptionalDot(), visitType);
      acceptChild(visitor, getOptionalWildCard(), visitType);
      acceptChild(visitor, getSemiColon(), visitType);
    }

    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    // The steps follow source order. Each token is read from current_position, so reordering them
    // would match the wrong tokens.
    traceAccessToRemovedMethod();
    //
    // "import" keyword.
    //
    _importKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "import");

    //
    // "static" keyword (optional).
    //
    if (isStatic())
    {
      // "static" is looked for only when JDT reports a static import.
      _optionalStaticKeyword = XKeywordParser.parseXStaticImportKeyword(resolver, current_position, this, this);
      if(_optionalStaticKeyword!=null && _optionalStaticKeyword.isValid()) {
        _optionalStaticKeyword.setBinding(resolveBinding());
      }
    }


    //
    // The name (e.g., "java.io.File" or "java.lang").
    //
    current_position = parse(resolver, getName(), this, current_position, null, false, false, -1);

    //
    // ".*" (optional).
    //
    final String importStr = this.toString();
    if(importStr!=null) {
      String importString = importStr.trim();
      // Drops the last character (the ';') so the on-demand suffix can be tested, for example
      // "import java.io.*;" becomes "import java.io.*".
      importString = importString.substring(0, importString.length()-1);
      importString = importString.trim();
      
      // The '.' and '*' tokens exist only in the on-demand form. Otherwise _optionalDot and
      // _optionalWildCard stay null.
      if(importString.endsWith(".*")) {
        _optionalDot = XSymbolParser.parseXDot(resolver, current_position, this, this);
        if(_optionalDot!=null && _optionalDot.isValid()) {
          _optionalDot.setBinding(resolveBinding());
        }
        
        _optionalWildCard = XSymbolParser.parseXWildCard(resolver, current_position, this, this);
        if(_optionalWildCard!=null && _optionalWildCard.isValid()) {
          _optionalWildCard.setBinding(resolveBinding());
        }
      }
      
      // The semicolon is parsed only when the node text is available. Without it,
      // getLastNonWhitespaceToken() returns null.
      _semiColon = XSymbolParser.parseXSemiColon(resolver, current_position, this, this, false);
      if(_semiColon!=null && _semiColon.isValid()) {
        _semiColon.setBinding(resolveBinding());
      }
    }
    
    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return _importKeyword;  // "import" keyword.
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    return _semiColon; // ";"
  }

  private void initName() {
    if(_importName==null) {
      // The name node is created lazily and reused on later calls.
      _importName = (XName)getXAST().getXASTNode(this, getImportDeclaration().getName());
    }
  }

  private void setFirstAndLastImports() {
    IXCompilationUnit cu = getXCompilationUnit();
    if (cu != null) {
      List imports = cu.imports();
      if(!_setFirstImport) {
        _setFirstImport = true;
        // Identity with this node is decided by equals() against the compilation unit's list
        // entries.
        _isFirstImport = imports.get(0).equals(this);
      }
      if(!_setLastImport) {
        _setLastImport = true;
        _isLastImport = imports.get(imports.size()-1).equals(this);
      }
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////
  // FIELD
  
  private XSyntaxKeyword _importKeyword;

  private XName _importName=null;

  private String _packageName;

  private String _className;

  private boolean _isFirstImport;
  private boolean _setFirstImport;
  private boolean _isLastImport;
  private boolean _setLastImport;

  /**
   * Optional '.'. Only present if this import declaration is on-demand.
   */
  private XDot _optionalDot;
  
  /**
   * Optional '*'. Only present if this import declaration is on-demand.
   */
  private XWildCard _optionalWildCard;
  
  private XSemiColon _semiColon;

  /**
   * Optional "static" keyword of a static import.
   * @see isStatic()
   */
  private XStaticImportKeyword _optionalStaticKeyword;
}
