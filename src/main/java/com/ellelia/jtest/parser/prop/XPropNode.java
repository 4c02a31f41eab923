/*
 * Base for nodes of a parsed properties file: each node keeps a start line and column fixed at
 * construction and an end set later through setEndLocation, plus parent and sibling links. Range
 * queries go through the owning file's fast lookup, and that file is found by climbing parent
 * links to the FILE-typed node and is then cached. Typed sibling searches walk the next or
 * previous links, and static helpers hand a visitor to one child or to a list of children.
 */
package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.NodeLocation;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropLine;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract class for properties nodes
 *
 */
public abstract class XPropNode implements IXPropNode, IXPropNodeType
{


  /**
   *
   * The node first byte column
   */
  private final int _startColumn;

  /**
   * The node last byte column
   */
  private int _endColumn;

  /**
   * The node first line
   */
  private final int _startLine;

  /**
   * The node last line
   */
  private int _endLine;

  /**
   * The parent node.
   */
  private IXPropNode _parent;

  /**
   * The prevoius node
   */
  private IXPropNode _previous;

  /**
   * The next node
   */
  private IXPropNode _next;

  /**
   * The properties file
   */
  private IXPropFile _root;

  XPropNode(int startLine, int startColumn)
  {
    _startLine = startLine;
    _startColumn = startColumn;
  }

  /**
   * Perform fast node lookup within this node's range
   * @param types - search for particular types of nodes
   * @return the found nodes
   */
  public List findNodes(int[] types)
  {
    // Uses this node's own range, so the result can include this node itself; findSubNodes drops
    // it.
    return findNodes(getStartLine(), getEndLine(), getStartColumn(), getEndColumn(), types);
  }

  public List findNodes(int startLine, int endLine, int startOffset, int endOffset, int[] types)
  {
    // Any negative bound returns an empty list without a lookup, e.g. when the query range has a
    // start column of -1.
    if (startLine < 0 || endLine < 0 || startOffset < 0 || endOffset < 0) { return new ArrayList<>(); }

    IXPropFile propertyFile = getPropertyFile();
    // The cast means the root found by getPropertyFile must be an XPropFile, which owns the lookup
    // index.
    FastPropNodeLookup lookup = ((XPropFile) propertyFile).getFastNodeLookup();
    return lookup.findNodes(propertyFile.getFile(), startLine, endLine, startOffset, endOffset, types, null);
  }

  public List findSubNodes(int[] types)
  {
    return findSubNodes(getStartLine(), getEndLine(), getStartColumn(), getEndColumn(), types);
  }

  public List findSubNodes(int startLine, int endLine, int startOffset, int endOffset, int[] types)
  {
    List list = findNodes(startLine, endLine, startOffset, endOffset, types);
    if (list.size() > 0)
    {
      XPropNode first = (XPropNode) list.get(0);
      // Removes only the first hit, and only when its start and end line and column all equal the
      // query range; called with this node's own range, that hit is the node itself, so only the
      // nodes inside it remain.
      if (first.getStartLine() == startLine && first.getEndLine() == endLine)
      {
        if (first.getStartColumn() == startOffset && first.getEndColumn() == endOffset)
        {
          list.remove(0);
        }
      }
    }
    return list;
  }

  public IXPropNode getNextNode(int[] node_types)
  {
    // Walks forward along next links and tests each node against every wanted type; returns the
    // first match, or null once the chain ends.
    XPropNode node = (XPropNode) getNextNode();
    while (node != null)
    {

      for (int i = 0; i < node_types.length; i++)
      {
        if (node_types[i] == node.getNodeType())
        {
          return node;
        }
      }

      node = (XPropNode) node.getNextNode();
    }

    return node;
  }

  public IXPropNode getPreviousNode(int[] node_types)
  {
    // Same search as getNextNode(int[]) but along previous links.
    IXPropNode node = getPreviousNode();
    while (node != null)
    {

      for (int i = 0; i < node_types.length; i++)
      {
        if (node_types[i] == node.getNodeType())
        {
          return node;
        }
      }

      node = node.getPreviousNode();
    }

    return node;
  }

  public abstract int getNodeType();

  public abstract void accept(XPropVisitor visitor);

//----------- static accept methods -------------------------

  static void acceptChild(XPropVisitor visitor, IXPropNode child)
  {
    // A null visitor or child is ignored rather than failing.
    if (visitor == null || child == null)
    {
      return;
    }

    child.accept(visitor);
  }

  static void acceptChildren(XPropVisitor visitor, List children)
  {
    if (visitor == null || children == null)
    {
      return;
    }

    Iterator cursor = children.iterator();
    while (cursor.hasNext())
    {
      // Every list entry must be an XPropNode; null entries reach acceptChild and are skipped.
      XPropNode child = (XPropNode) cursor.next();
      acceptChild(visitor, child);
    }
  }

  public IXPropFile getPropertyFile()
  {
    // Resolves lazily by climbing parent links from this node and caching the first FILE-typed
    // node; if none is found, _root stays null and the climb repeats on the next call.
    if (_root == null)
    {
      XPropNode n = this;
      while (n != null)
      {
        if (n.getNodeType() == FILE)
        {
          _root = (XPropFile) n;
          break;
        }
        n = (XPropNode) n.getParent();
      }
    }
    return _root;
  }

  void setPropertyFile(IXPropFile f)
  {
    // Setting the root directly skips the parent climb; the cast requires an XPropFile.
    _root = (XPropFile) f;
  }

  void setParent(XPropNode node)
  {
    _parent = node;
  }


  public IXPropNode getParent()
  {
    return this._parent;
  }

  void setPrevious(XPropNode node)
  {
    _previous = node;
  }

  public IXPropNode getPreviousNode()
  {
    return this._previous;
  }

  void setNext(IXPropNode node)
  {
    _next = node;
  }

  public IXPropNode getNextNode()
  {
    return _next;
  }

  public int getStartColumn()
  {
    return _startColumn;
  }


  public int getEndColumn()
  {
    return _endColumn;
  }

  public int getStartLine()
  {
    return _startLine;
  }

  public IXPropLine getStartLineNode()
  {
    IXPropFile f = getPropertyFile();
    // Null when no file root can be found.
    return f != null ? f.getLine(getStartLine()) : null;
  }

  void setEndLocation(int endLine, int endOffset)
  {
    // Until this is called, the end line and end column are both 0.
    _endColumn = endOffset;
    _endLine = endLine;
  }

  public int getEndLine()
  {
    return _endLine < _startLine ? _startLine : _endLine;
  }

  public IXPropLine getEndLineNode()
  {
    IXPropFile f = getPropertyFile();
    return f != null ? f.getLine(getEndLine()) : null;
  }

  public INodeLocation getHighlightPosition()
  {
    return new NodeLocation(getStartLine(), getStartColumn(), getEndLine(), getEndColumn());
  }


  /**
   * Get the node length
   * @return - the length at parsed text file
   */
  public int getLength()
  {
    return -1;
  }

  /**
   * Get the start of node in one line parsed file
   * @return - the start position
   */
  public int getStartPosition()
  {
    return -1;
  }

  /**
   * Get the end of node in one line parsed file
   * @return - the end position
   */
  public int getEndPosition()
  {
    return -1;
  }


  public int getStartRealColumn()
  {
    // Real columns are the same as the stored columns at this level.
    return getStartColumn();
  }

  public int getEndRealColumn()
  {
    return getEndColumn();
  }

  public IFile getResource()
  {
    // Reads the cached root directly, so it relies on _root having been set by setPropertyFile or
    // by an earlier getPropertyFile call.
    return _root.getResource();
  }

}
