/*
 * Checks that the tags in class, interface, method and constructor Javadoc appear in a configured
 * order. build turns the ORDER_LIST table setting into _tagMap, which maps each tag of an enabled
 * row to that row's position. It then hangs type and method child nodes off the compilation-unit
 * head node. Their checkers run each Javadoc's tags through isValidJavadocOrder, and OrderError
 * reports the offending declaration at its name with the map attached. _tagMap is shared by build,
 * the checkers, the error display and cleanup, which clears it.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class ORDER extends AbstractParameterizedRule {
  
  /**
   * Returns TRUE for a type declaration whose Javadoc tags are out of order; a valid or absent
   * Javadoc gives DONT_CARE.
   */
  private final class TypeChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check( Node node, IXASTNode javanode ) {
      IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
      
      // class/interface
      IXJavadoc javadoc = tdecl.getJavadoc();
      if( isValidJavadocOrder( javadoc ) ) {
        return ICheckerType.DONT_CARE;
      }
      
      return ICheckerType.TRUE;
    }
  }
  
  /**
   * Same rule as TypeChecker, applied to method and constructor declarations.
   */
  private final class MethodChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check( Node node, IXASTNode javanode ) {
      IXMethodDeclaration mdecl = (IXMethodDeclaration)javanode;
      
      // method/constructor
      IXJavadoc javadoc = mdecl.getJavadoc();
      if( isValidJavadocOrder( javadoc ) ) {
        return ICheckerType.DONT_CARE;
      }
      
      return ICheckerType.TRUE;
    }
  }
  
  private static final int[] NODE_TYPES = new int[] { IXASTNode.COMPILATION_UNIT };
  public static final String ORDER_LIST = "ORDER_LIST";
  public static final String TAG_ORDER = "TAG_ORDER";

  /**
   * Null until build runs. Keys are tag type strings and values are row positions in the
   * ORDER_LIST table; tags from lower rows are expected to come first.
   */
  private Map<String, Integer> _tagMap = null;

  public ORDER( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  /**
   * Relies on build having set _tagMap; called before build, it throws NullPointerException. After
   * cleanup the map is empty and prints as {}.
   */
  public String returnMapAsString() {
    String mapText = _tagMap.toString();
    return mapText;
  }

  private boolean isValidJavadocOrder( IXJavadoc javadoc ) {
    if( javadoc == null ) {
      return true;
    }

    List<IXJavadocTag> tlist = javadoc.getTags();
    IXJavadocTag[] tags = (IXJavadocTag[]) tlist.toArray( new IXJavadocTag[tlist.size()] );

    // highest configured order index seen so far; a lower one means out of order
    int index = -1;
    for(IXJavadocTag tag : tags) {
      IXJavadocTagType ttype = tag.getType();
      String type = null;

      if( ttype != null ) {
        type = ttype.getType();
      }
      if( type == null ) {
        continue;
      }

      // Tags with no type, or missing from the map, are skipped, so only configured tags take part
      // in the ordering.
      Integer num = (Integer) _tagMap.get( type );
      if(num == null) {
        continue;
      }

      int curr_index = num.intValue();
      // Equal positions are allowed, so tags from one row may appear in any order among
      // themselves. Example: with @param and @return on row 0 and @see on row 2, the sequence
      // @param, @see, @return gives positions 0, 2, 0 and fails at the last tag because 0 is below
      // 2.
      if( curr_index < index ) {
        return false;
      }

      index = curr_index;
    }

    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void build( Node head_node ) {

    TableColumnCheckBoxModel col1 = new TableColumnCheckBoxModel();
    TableColumnTextModel col2 = new TableColumnTextModel();

    // The table has a checkbox column and a text column; a row counts only when its checkbox cell
    // reads "true", ignoring case.
    TableModel table = new TableModel(new TableColumnModel[]{col1, col2}).load(getStringStoreValue(ORDER_LIST));
    _tagMap = new HashMap<String, Integer>();
    List<TableRowModel> rows = table.getTableRows();
    int rowIndex = 0;
    for (TableRowModel row : rows) {
      TableCellModel cell;

      cell = row.getCell(0);

      if (cell != null) {
        String data = cell.getData().toString();

        if (data != null && "true".equalsIgnoreCase(data)) {
          cell = row.getCell(1);
          if (cell != null) {
            data = cell.getData().toString();

            if (data != null) {
              String[] elements = getElementsInCell(data);

              for (String element : elements) {
                // A tag listed in several rows keeps the position of the last such row, because
                // later puts overwrite earlier ones.
                _tagMap.put(element, rowIndex);
              }
            }
          }
        }
      }
      // rowIndex advances for every row, including unchecked or empty ones, so positions follow
      // table rows rather than enabled rows. For example, rows that are checked, unchecked,
      // checked give positions 0 and 2.
      rowIndex++;
    }

    Node type = new Node( IXASTNode.TYPE_DECLARATION, this, head_node.getFilePath() );
    // Type and method declarations are collected locally under separate names, each with its own
    // checker but sharing the same kind of error display.
    type.setCollector("TYPE", ICollectorScope.LOCAL_SCOPE);
    type.setNodeChecker( new TypeChecker() );
    type.setErrorDisplay( new OrderError() );

    Node method = new Node( IXASTNode.METHOD_DECLARATION, this, head_node.getFilePath() );
    method.setCollector("METHOD", ICollectorScope.LOCAL_SCOPE);
    method.setNodeChecker( new MethodChecker() );
    method.setErrorDisplay( new OrderError() );

    head_node.next( type );
    head_node.next( method );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void cleanup() {
    if (_tagMap != null) {
      _tagMap.clear();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  private static String[] getElementsInCell(String cellData) {
    StringTokenizer tokenizer = new StringTokenizer(cellData, ",", false);

    String[] elements = new String[tokenizer.countTokens()];

    int i = 0;
    while (tokenizer.hasMoreTokens()) {
      elements[i] = tokenizer.nextToken().trim();
      i++;
    }

    return elements;
  }

  /**
   * Produces one error per type or method declaration node, positioned at its name, with message 1
   * formatted with the identifier.
   */
  private final class OrderError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {
      List<JtestError> errors = new ArrayList<JtestError>();

      // Only type and method nodes produce an error. Any other node is skipped.
      for(IXASTNode astnode: javanodes) {
        int type = astnode.getNodeType();

        IXSimpleName name = null;

        if( type == IXASTNode.TYPE_DECLARATION ) {
        name = ((IXTypeDeclaration)astnode).getName();
        } else if( type == IXASTNode.METHOD_DECLARATION ) {
          name = ((IXMethodDeclaration)astnode).getName();
        }

        if( name == null ) {
          continue;
        }

        // Set position, message, AND map with error
        JtestError error = new JtestError( getPosition( name ), getErrorMessage( 1, name.getIdentifier() ) );
        // The "map" marker attribute carries the whole tag map as text from HashMap.toString, so
        // the order of its entries does not follow the configured order.
        error.addExtraMarkerAttribute("map", returnMapAsString() );

        errors.add( error );
      }

      return toJtestErrorArray( errors );
    }
  }
}
