/*
 * Reports calls to configured methods that are made without a Locale argument. In build, the
 * parameter table is loaded into _candidateMethods, a map from a qualified type name to method
 * names. For each method invocation, MethodWithoutLocaleChecker finds the receiver's type name and
 * the method name and looks the pair up. If the pair is listed and no argument is a Locale, the
 * checker stores a single error under "ERROR".
 */
package com.ellelia.jtest.standards.rules.builtin.INTER;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Case Sensitivity Cannot be Localized
 * 
 * Flags invocations of the configured candidate methods (type and method
 * name pairs from the parameter table) that are made without a Locale
 * argument.
 */
public class CCL extends AbstractParameterizedRule {

  public CCL( JtestRuleTemplate template ) {
    super( template );
  }

  @Override
  protected void build( Node head_node ) {
    TableModel tableModel = new TableModel( new TableColumnModel[] {
        new TableColumnTextModel(), new TableColumnTextModel()
    } );
    // The stored string fills a two-column text table: column 0 holds a qualified type name and
    // column 1 holds a method name.
    tableModel.load( getStringStoreValue( CANDIDATE_TABLE ) );
    readTable( tableModel );
    head_node.setNodeChecker( new MethodWithoutLocaleChecker() );
    head_node.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
  }

  private void readTable( final TableModel tableModel ) {
    List<TableRowModel> rows = tableModel.getTableRows();
    for( TableRowModel row : rows ) {
      TableCellModel type = row.getCell( 0 );
      TableCellModel method = row.getCell( 1 );
      // A row missing either cell is skipped, so a half-filled row adds nothing.
      if( type == null || method == null ) {
        continue;
      }
      if( !_candidateMethods.containsKey( type.getStringValue() ) ) {
        _candidateMethods.put( type.getStringValue(), new ArrayList<String>() );
      }
      // A duplicate row appends the method name again; this does not change the result of the
      // contains test in isCandidate.
      _candidateMethods.get( type.getStringValue() ).add( method.getStringValue() );

    }
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class MethodWithoutLocaleChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check( Node node, IXASTNode javanode ) {
      IXMethodInvocation methodInvocation = (IXMethodInvocation) javanode;
      IXMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
      // An unresolved call cannot be matched against the table.
      if( methodBinding == null ) {
        return FALSE;
      }

      String objectName = null;
      String methodName = methodBinding.getName();
      IXExpression expression = methodInvocation.getExpression();
      // With an explicit receiver, its static type is used: `s.toUpperCase()` with `String s`
      // gives "java.lang.String".
      if( expression != null ) {
        IXTypeBinding ixTypeBinding = expression.resolveTypeBinding();
        if( ixTypeBinding == null ) {
          return FALSE;
        }
        objectName = ixTypeBinding.getQualifiedName();
      }
      else {
        // An unqualified call has no receiver expression, so the method's declaring class is used
        // instead.
        objectName = getMethodDeclaringType( methodBinding );
      }
      // The lookup needs an exact qualified-name match, so a receiver whose static type is a
      // subclass of a listed type does not match that type's row.
      if( !isCandidate( objectName, methodName ) ) {
        return FALSE;
      }
      List<IXExpression> arguments = methodInvocation.arguments();
      // For row ("java.lang.String", "toUpperCase"), `s.toUpperCase()` reaches the error below,
      // while `s.toUpperCase(Locale.ROOT)` returns here.
      if( isLocaleArgumentPresent( arguments ) ) {
        return FALSE;
      }
      JtestError error = new JtestError( getPosition( methodInvocation ), getErrorMessage( 1, methodName ) );
      node.setAttribute( "ERROR", error );
      return TRUE;
    }

    private String getMethodDeclaringType( IXMethodBinding methodBinding ) {
      // Returning an empty string instead of null keeps the map lookup in isCandidate working on a
      // non-null key.
      if( isNullBinding( methodBinding.getDeclaringClass() ) ) {
        return "";
      }
      return methodBinding.getDeclaringClass().getQualifiedName();
    }

    private boolean isLocaleArgumentPresent( List<IXExpression> arguments ) {
      // A FALSE result from RulesUtil.argumentIsNotLocale is taken to mean that a Locale argument
      // is present.
      return RulesUtil.argumentIsNotLocale( arguments ).equals( FALSE );
    }

    private boolean isCandidate( String objectName, String methodName ) {
      List<String> methods = _candidateMethods.get( objectName );
      if( methods != null ) {
        return methods.contains( methodName );
      }
      return false;
    }
  }

  private Map<String, List<String>> _candidateMethods = new HashMap<String, List<String>>();

  public static final String CANDIDATE_TABLE = "CANDIDATES_TABLE";

  // method invocations
  private static final int[] HEAD_NODES = { IXASTNode.METHOD_INVOCATION };

}
