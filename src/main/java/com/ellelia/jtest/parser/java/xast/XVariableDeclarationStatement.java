/*
 * Wraps a JDT VariableDeclarationStatement: modifiers, a base type, one or more fragments
 * separated by commas, and a semicolon. Type, modifiers and fragments are wrapped on first access
 * and cached, and the extended modifier keyword is also built on first access. parse0 reads tokens
 * in order: modifier keyword, type, fragments with commas between them, and the semicolon. accept0
 * visits the children in that same order, following each fragment with its comma. postParse runs
 * after parsing and checks the parsed modifier keyword for suppression annotations.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

public class XVariableDeclarationStatement extends XStatement implements
    IXVariableDeclarationStatement, ISemiColonAcceptor, ICommaAcceptor {
  private XType _baseType = null;
  /**
   * Null until the first fragments() call; after that it holds XVariableDeclarationFragment
   * instances in JDT source order.
   */
  private List<IXVariableDeclarationFragment> _variableDeclarationFragments;

  private IXModifierKeyword _optionalModifierKeyword;
  private XExtendedModifierKeyword _optionalExtendedModifierKeyword;
  private List<XComma> _optionalCommas = new ArrayList<>();
  private XSemiColon _semiColon;
  /**
   * Set either by the getter or by parse0; once it is true, the getter returns the stored keyword
   * and builds no new one.
   */
  private volatile boolean _optionalExtendedModifierKeywordSet = false;
  private List _modifierList;


  XVariableDeclarationStatement(IXAST ast, XASTNode parent, VariableDeclarationStatement vstat) {
    super(ast, parent, vstat);
  }

  /**
   * Get variable declaration fragments.
   */
  public final List<IXVariableDeclarationFragment> fragments() {
    initFragments();
    return _variableDeclarationFragments;
  }

  /**
   * JDT modifier bit flags, passed along when the modifier keyword is created or parsed.
   */
  public final int getModifiers() {
    return getVariableDeclarationStatement().getModifiers();
  }

  @Override
  public int getNodeType() {
    return VARIABLE_DECLARATION_STATEMENT;
  }

  public final List<XComma> getOptionalCommas() {
    return _optionalCommas;
  }

  @Override
  public void addComma(XComma comma) {
    _optionalCommas.add(comma);
  }

  @Override
  public final XExtendedModifierKeyword getOptionalExtendedModifierKeyword() {
    // Double-checked locking: the volatile read skips the lock once the keyword is set, and the
    // second check inside the lock makes sure only one racing thread creates it.
    if (!_optionalExtendedModifierKeywordSet) {
      synchronized (this) {
        if (!_optionalExtendedModifierKeywordSet) {
          _optionalExtendedModifierKeyword = XFactory.createExtendedModifierKeyword(getXAST(), modifiers(), this, getModifiers());
          _optionalExtendedModifierKeywordSet = true;
        }
      }
    }
    return _optionalExtendedModifierKeyword;
  }

  /**
   * The conversion runs on every call; the field just holds the latest result.
   */
  public final IXModifierKeyword getOptionalModifierKeyword() {
    _optionalModifierKeyword = InternalParserUtil.convertToModifierKeyword(getOptionalExtendedModifierKeyword());
    return _optionalModifierKeyword;
  }

  @Override
  public final XSemiColon getSemiColon() {
    return _semiColon;
  }

  @Override
  public final XType getType() {
    initType();
    return _baseType;
  }

  public final VariableDeclarationStatement getVariableDeclarationStatement() {
    return (VariableDeclarationStatement) getASTNode();
  }

  public final List modifiers() {
    initModifiers();
    return _modifierList;
  }

  @Override
  public void setSemiColon(XSemiColon semiColon) {
    _semiColon = semiColon;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      if (getOptionalExtendedModifierKeyword() != null) {
        acceptChild(visitor, getOptionalExtendedModifierKeyword(), visit_type);
      }
      acceptChild(visitor, getType(), visit_type);
      // Commas are paired with fragments by position; three fragments and two commas visit f0, c0,
      // f1, c1, f2, and any missing commas are simply skipped.
      Iterator iter = fragments().iterator();
      Iterator<XComma> commas = getOptionalCommas().iterator();
      while (iter.hasNext()) {
        acceptChild(visitor, (XASTNode)iter.next(), visit_type);
        if (commas.hasNext()) {
          acceptChild(visitor, commas.next(), visit_type);
        }
      }
      acceptChild(visitor, getSemiColon(), visit_type);
    }
    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    traceAccessToRemovedMethod();
    // The keyword is parsed only when modifiers exist; without modifiers it stays unset here, and
    // the getter may build it later.
    if (modifiers().size() > 0) {
      _optionalExtendedModifierKeyword = XKeywordParser.parseXExtendedModifierKeyword(resolver, current_position, this, modifiers(), getModifiers());
      _optionalExtendedModifierKeywordSet = true;
    }

    current_position = parse(resolver, getType(), this, current_position, null, false, false, -1);

    List frags = fragments();
    if (frags != null) {
      int len = frags.size();
      // A new list, so commas from an earlier parse or from addComma are not kept.
      _optionalCommas = new ArrayList<>();
      for (int i = 0; i < len; i++) {
        current_position = parse(resolver, (XASTNode)frags.get(i), this, current_position, null, false, false, -1);
        // A comma is searched for only between fragments, never after the last one.
        if (i+1 < len) {
          XComma comma = XSymbolParser.parseXComma(resolver, current_position, this, this, false);
          if (comma != null && comma.isValid()) { // comma is optional (i.e. normally exists if more than one declaration)
            _optionalCommas.add(comma);
          }
        }
      }
    }

    _semiColon = XSymbolParser.parseXSemiColon(resolver, current_position, this, this, false);

    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    // Reads the field, not the getter, so nothing is created here; if no keyword has been parsed
    // or built, the type's first token is used.
    return (_optionalExtendedModifierKeyword!=null) ? _optionalExtendedModifierKeyword.getFirstNonWhitespaceToken()
        : getType().getFirstNonWhitespaceToken();
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    // ';' is optional
    return _semiColon;
  }

  @Override
  protected void postParse(XJavaResolver resolver, RecordPosition current_position) {
    XKeywordParser.checkSuppressionAnnotation(_optionalExtendedModifierKeyword, this);
  }

  /**
   * Lazily wraps the fragments and records each one's position in the list.
   */
  private void initFragments() {
    if (_variableDeclarationFragments==null) {
      _variableDeclarationFragments = new ArrayList<>();
      List fragment = getVariableDeclarationStatement().fragments();

      int size = fragment.size();
      for (int i=0; i<size; i++) {
        VariableDeclarationFragment frag = (VariableDeclarationFragment)fragment.get(i);
        XVariableDeclarationFragment xfrag = (XVariableDeclarationFragment)getXAST().getXASTNode(this, frag);
        // A single fragment gets index 0 and is flagged as both first and last.
        xfrag.setIndexing(i, (i==0), (i==size-1));
        _variableDeclarationFragments.add(xfrag);
      }
    }
  }

  private void initModifiers() {
    if (_modifierList==null) {
      // The JDT modifiers list is wrapped once and the wrapped list is reused.
      _modifierList = getXAST().getXASTNodeList(this, getVariableDeclarationStatement().modifiers());
    }
  }

  private void initType() {
    if (_baseType==null) {
      _baseType = (XType)getXAST().getXASTNode(this, getVariableDeclarationStatement().getType());
    }
  }
}
