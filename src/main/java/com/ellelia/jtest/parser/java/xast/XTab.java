package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXTab;
import com.ellelia.jtest.parser.api.utils.PositionUtil;

/**
 * Internal tab class <code>XTab</code> indicates the <code>'\t'</code>
 * character in the file.<br>
 * 
 */
public class XTab extends XWhitespaces implements IXTab
{
  /**
   * Default tab size.
   */
  private static final int DEFAULT_TAB = 4;

  /**
   * <code>XTab</code> constructor.
   * 
   * @param xast
   *          the root node
   * @param parent
   *          the parent node
   * @param location
   *          this node location
   * @param is_set_init_valid
   *          the initial validity flag passed to the superclass
   */
  public XTab(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid)
  {
    super(xast, parent, location, is_set_init_valid);

    // The node text is always a single tab character, whatever width getSpacesPerTab reports.
    setName("\t"); //$NON-NLS-1$
  }

  /**
   * Get the tab size in the specified file.
   * 
   * @param file
   *          the file
   * @return the tab size in the specified file, or the default size if it
   *         cannot be determined
   */
  public static final int getSpacesPerTab(IFile file)
  {
    try
    {
      return PositionUtil.getSpacesPerTab(file);
    }
    catch (Exception e)
    {
      StaticLogger.error(e);
    }

    return DEFAULT_TAB;
  }
  
  public int getNodeType()
  {
    return -101;
  }
  
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type)
  {
    visitor.visit(this);
    visitor.endVisit(this);
  }

  /**
   * Traces the call and consumes nothing; the position is returned as given.
   */
  protected RecordPosition parse0(final XJavaResolver resolver,
                                  final RecordPosition current_position)
  {
	traceAccessToRemovedMethod();
    return current_position;
  }
}
