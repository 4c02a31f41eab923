/*
 * Adapts RuleWizard's node-client engine to the Codewizard visitors. The constructor picks a
 * visitor and a chooser from the parser type and the rule version. Each visitor's action callback
 * filters nodes through the chooser and hands accepted ones to foreach. visit resolves its
 * argument through getNode, which CwjVisitorNodeLookup overrides, then walks either a single node
 * or a possibly nested list of nodes. directAcceptIgnoringTriggers resolves the argument the same
 * way but tests nodes with the chooser and accept2 instead of traversing them. An interrupt raised
 * inside a visitor leaves it wrapped in VisitorException, and visit unwraps it again.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaChooser;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaVisitor;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextChooser;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextOldChooser;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextVisitor;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyChooser;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyVisitor;
import com.ellelia.jtest.util.debug.VerboseDebug;

import java.util.Iterator;
import java.util.List;

import webtool.wizard.RuleCreator;
import webtool.wizard.RuleWizardException;
import webtool.wizard.VisitorException;
import webtool.wizard.VisitorNodeClient;

import wizard.rule.NodeComponent;
import wizard.rule.Rule;

/**
 * Acts as a Bridge between the Codewizard Visitor and Visitor Node Engine Client from RuleWizard
 * framework.
 */
public abstract class CwjVisitorNodeClient extends VisitorNodeClient implements IJtestLogger
{
  /**
   * Decides which nodes the visitors act on; read by all three anonymous visitors and by
   * directVisit. It stays null when the type is not Java text, Java or property.
   */
  private CwjChooser _chooser;
  private CwjVisitor _visitor;
  private final ParserType _type;

  /**
   * Gates the diagnostic messages that visit writes when getNode finds nothing.
   */
  private static final VerboseDebug _verboseDebug = new VerboseDebug( "CwjVisitorNodeClient" );

  /**
   * The rule version only matters for Java text, where it selects the old or the current text
   * chooser. A type with none of the three flags, such as XML_TYPE or JSP_TYPE, only produces a
   * debug message and leaves both visitor and chooser null, so setRule is skipped for it.
   */
  protected CwjVisitorNodeClient( final NodeComponent nc, final RuleCreator ec, final ParserType type )
  {
    super( nc, ec );
    _type = type;
    final Rule r = ec.getContext().getRule();
    final int version = CwjUtil.getRuleVersion( r );
    if( _type.isJavaText() ) {
      _visitor = getJavaTextVisitor();
      if( CwjUtil.isOldVersion( version ) ) {
        _chooser = new JavaTextOldChooser( nc );
      }
      else {
        _chooser = new JavaTextChooser( nc );
      }
    }
    else if( _type.isJava() ) {
      _visitor = getJavaVisitor();
      _chooser = new JavaChooser( nc );
    }
    else if( _type.isProperty() ) {
      _visitor = getPropertyVisitor();
      _chooser = new PropertyChooser( nc );
    }
    else {
      debug( "Unknown type: " + _type );
    }
    if( _visitor != null ) {
      _visitor.setRule( r );
    }
  }

  /**
   * action returns true for a null node or one the chooser rejects, and false once foreach has
   * handled the node. An InterruptedException from the chooser or foreach is wrapped in
   * VisitorException so it can leave the visitor; visit turns it back into the interrupt.
   */
  private CwjVisitor getJavaVisitor()
  {
    return new JavaVisitor() {
      public boolean action( final Object node )
      {
        if( node == null ) {
          return true;
        }
        try {
          if( !_chooser.accept( node ) ) {
            return true;
          }
          foreach( node );
          return false;
        }
        catch( final InterruptedException e ) {
          throw new VisitorException( e );
        }
        catch( final RuleWizardException exc ) {
          throw exc;
        }
      }

    };
  }

  /**
   * Same filtering as the Java visitor, over the Java text tree.
   */
  private CwjVisitor getJavaTextVisitor()
  {
    return new JavaTextVisitor() {
      public boolean action( final Object node )
      {
        if( node == null ) {
          return true;
        }
        try {
          if( !_chooser.accept( node ) ) {
            return true;
          }
          foreach( node );
          return false;
        }
        catch( final InterruptedException e ) {
          throw new VisitorException( e );
        }
      }
    };
  }

  /**
   * Same filtering as the Java visitor, over property nodes.
   */
  private CwjVisitor getPropertyVisitor()
  {
    return new PropertyVisitor() {
      public boolean action( final Object node )
      {
        if( node == null ) {
          return true;
        }
        try {
          if( !_chooser.accept( node ) ) {
            return true;
          }
          foreach( node );
          return false;
        }
        catch( final InterruptedException e ) {
          throw new VisitorException( e );
        }
      }
    };
  }

  /**
   * Requires the constructor to have set a visitor, and passes this client's component along with
   * the node.
   */
  private void callVisit( final Object node )
  {
    _visitor.visit( node, component, IXNode.NODE_AND_POST );
  }

  /**
   * A null result from getNode returns quietly; when verbose debugging is on it first logs whether
   * the argument was an AST node. A VisitorException raised by an action is converted back into
   * its interrupt and rethrown.
   */
  public void visit( final Object node ) throws InterruptedException
  {
    try {
      final Object obj = getNode( node );
      if( obj == null ) {
        if( !_verboseDebug.isEnabled() ) {
          return;
        }
        if( node instanceof IXASTNode ) {
          debug( "CwjVisitorNodeLookup which is a facade of xast node, does not contain a node and returns null."
              + " This situation not always is a bug. Type of node is a: " +
              ( (IXASTNode) node ).getClass().getSimpleName() );
        }
        else {
          debug( "CwjVisitorNodeLookup does not contain a node and returns null" );
        }

        return;
      }
      if( obj instanceof List ) {
        visitList( (List) obj );
      }
      else {
        callVisit( obj );
      }
    }
    catch( final VisitorException e ) {
      throw e.getInterrupt();
    }

    return;
  }

  /**
   * Walks depth-first in list order, skipping null entries and recursing into sublists. Example:
   * [a, null, [b, c]] visits a, then b, then c.
   */
  private void visitList( final List list )
  {
    final Iterator iter = list.iterator();
    while( iter.hasNext() ) {
      final Object next = iter.next();
      if( next == null ) {
        continue;
      }
      if( next instanceof List ) {
        visitList( (List) next );
      }
      else {
        callVisit( next );
      }
    }
  }

  /**
   * An AST node, binding or property node is tested directly. For a list only the first element's
   * type decides: a node there means only that first element is tested, while a sublist there is
   * tested element by element. Example: [n1, n2] tests n1 alone, and [[n1, n2], n3] tests n1 and
   * n2. An empty list or a null lookup result sends null to directVisit. Any other type, including
   * a null first element, raises IllegalArgumentException.
   */
  public boolean directAcceptIgnoringTriggers( final Object inNode ) throws InterruptedException
  {
    final Object fetchedNode = getNode( inNode );
    Object node = null;
    if( fetchedNode instanceof IXASTNode ) {
      node = fetchedNode;
    }
    else if( fetchedNode instanceof IXBinding ) {
      node = fetchedNode;
    }
    else if( fetchedNode instanceof IXPropNode ) {
      node = fetchedNode;
    }
    else if( fetchedNode instanceof List ) {
      final List v = (List) fetchedNode;
      if( !v.isEmpty() ) {
        final Object first = v.get( 0 );
        if( first instanceof IXASTNode ) {
          node = first;
        }
        else if( first instanceof IXBinding ) {
          node = first;
        }
        else if( first instanceof IXPropNode ) {
          node = first;
        }
        else if( first instanceof List ) {
          node = first;
        }
        else {
          throw new IllegalArgumentException( "JavaVisitorNodeClient.visit(" + first + '('
              + ( first == null ? "null" : first.getClass().getName() ) + "))" );
        }
      }
    }
    else if( fetchedNode != null ) {
      throw new IllegalArgumentException( "JavaVisitorNodeClient.visit(" + fetchedNode
          + "):" + fetchedNode.getClass().getName() );
    }
    if( node instanceof List ) {
      return directVisitList( (List) node );
    }
    return directVisit( node );
  }

  /**
   * Tests every element without stopping early and returns true if any one was accepted. Nested
   * lists are passed to directVisit as they are, not flattened.
   */
  private boolean directVisitList( final List node ) throws InterruptedException
  {
    boolean ret = false;
    final Iterator iter = node.iterator();
    while( iter.hasNext() ) {
      final Object obj = iter.next();
      if( directVisit( obj ) ) {
        ret = true;
      }
    }

    return ret;
  }

  /**
   * accept2 runs only for nodes the chooser accepts; the result is true only when both agree.
   */
  private boolean directVisit( final Object node ) throws InterruptedException
  {
    boolean ret = false;
    if( _chooser.accept( node ) ) {
      ret = accept2( node );
    }

    return ret;
  }
}
