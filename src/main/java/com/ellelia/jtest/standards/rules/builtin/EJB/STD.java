/*
 * Checks EJB types against user-configured naming tables and, optionally, checks that bean classes
 * implement the methods their interfaces declare. build reads two flags and three tables (home
 * interface, remote interface, bean class) from the rule's stored settings, then attaches an
 * EjbError to the head node. EjbError.getErrors runs for each type declaration. It classifies the
 * type by its javax.ejb supertype and matches the qualified name against rows of the matching
 * table, reporting an error when a matching row's prefix or postfix is missing. For a bean whose
 * name passes, it can then locate the bean's interfaces by adding configured affixes to the bean
 * name, collect method signatures from both sides into keyed maps, and report interface methods
 * the bean lacks or declares with the wrong modifiers. The tables and flags are read only inside
 * getErrors, so build must have run before any errors are produced.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnComboBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.TypeUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class STD extends AbstractParameterizedRule
{

  /**
   * Value of the first column of the home and remote tables that marks a row as applying to
   * EJBHome or EJBObject types.
   */
  public static final String REMOTE = "remote"; //$NON-NLS-1$

  /**
   * Value of the same first column that marks a row as applying to EJBLocalHome or EJBLocalObject
   * types.
   */
  public static final String LOCAL = "local"; //$NON-NLS-1$

  public static final String EJB = "EJB"; //$NON-NLS-1$

  public static final String LOCAL_NAME = "Local"; //$NON-NLS-1$

  public static final String REMOTE_NAME = "Remote"; //$NON-NLS-1$

  public static final String LOCAL_HOME = "LocalHome"; //$NON-NLS-1$

  public static final String REMOTE_HOME = "RemoteHome"; //$NON-NLS-1$

  /**
   * Simple names of javax.ejb supertypes, each paired in RulesUtil.containEquals with a package
   * array to classify the checked type.
   */
  private static final String[] BEAN_HOME_ARRAY = { "EJBHome" }; //$NON-NLS-1$

  private static final String[] BEAN_LOCAL_HOME_ARRAY = { "EJBLocalHome" }; //$NON-NLS-1$

  private static final String[] BEAN_OBJECT_ARRAY = { "EJBObject" }; //$NON-NLS-1$

  private static final String[] BEAN_LOCAL_OBJECT_ARRAY = { "EJBLocalObject" }; //$NON-NLS-1$

  private static final String[] ENTITY_ARRAY = { "EntityBean" }; //$NON-NLS-1$

  private static final String[] BEAN_ARRAY = { "EntityBean", "SessionBean" }; //$NON-NLS-1$ //$NON-NLS-2$

  private static final String[] PKG_ARRAY = { "javax.ejb" }; //$NON-NLS-1$

  /**
   * Has one package entry for each name in BEAN_ARRAY.
   */
  private static final String[] PKG2_ARRAY = { "javax.ejb", "javax.ejb" }; //$NON-NLS-1$ //$NON-NLS-2$

  // head node type: type declaration
  private final static int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };

  /**
   * Key of the extra marker attribute; its value is DOES_NOT_KEY or PUBLIC_METHOD written as a
   * decimal string.
   */
  public static final String MESSAGE_TYPE = "MESSAGE_TYPE"; //$NON-NLS-1$

  /**
   * Marker value set on naming errors built by getJtestError.
   */
  public static final int DOES_NOT_KEY = 1;

  /**
   * Marker value set on errors for bean methods that exist but are not public, or are static or
   * abstract.
   */
  public static final int PUBLIC_METHOD = 2;

  /**
   * Loaded in build from the MISSING_BUSINESS setting; when true, entity and session beans that
   * pass the naming check are compared against their remote or local interface.
   */
  private boolean _checkMissingBussinessMethods = false;

  /**
   * Loaded in build from the MISSING_HOME setting; when true, entity beans that pass the naming
   * check are compared against their home or local home interface.
   */
  private boolean _checkMissingHomeInterface = false;

  /**
   * Key of the nested map of ejbCreate signatures; interface create methods are renamed into the
   * same form so keys from both sides line up.
   */
  private static final String CREATE_TABLE = "CREATE_TABLE"; //$NON-NLS-1$

  private static final String POST_CREATE_TABLE = "POST_CREATE_TABLE"; //$NON-NLS-1$

  private static final String FIND_TABLE = "FIND_TABLE"; //$NON-NLS-1$

  /**
   * Key under which every non-constructor bean method is stored for the business-method check.
   */
  private static final String BEAN_METHODS = "BEAN_METHODS"; //$NON-NLS-1$

  private static final String REMOTE_METHODS = "REMOTE_METHODS"; //$NON-NLS-1$

  /**
   * Key of the property map that holds the javax.ejb super interface simple name for the
   * remote-side lookup.
   */
  protected static final String INTERFACE_NAME = "INTERFACE"; //$NON-NLS-1$

  /**
   * Key of the property map that holds the list of affixes; the list holds prefixes or postfixes
   * depending on the direction requested.
   */
  protected static final String INTERFACE_POSTFIX = "INTERFACE_POSTFIX"; //$NON-NLS-1$

  protected static final String LOCAL_INTERFACE_NAME = "LOCAL_INTERFACE"; //$NON-NLS-1$

  protected static final String LOCAL_INTERFACE_POSTFIX = "LOCAL_INTERFACE_POSTFIX"; //$NON-NLS-1$

  public static final String SEPARATOR = ";"; //$NON-NLS-1$

  /**
   * Location value meaning the enforcement string must start the qualified name; any other value,
   * in practice POSTFIX, is treated differently by each check.
   */
  private static final String PREFIX = "prefix"; //$NON-NLS-1$

  public static final String POSTFIX = "postfix"; //$NON-NLS-1$

  /**
   * Choices for the location column of all three tables.
   */
  public static final String[] NAME_COMBO_CHOICE = { PREFIX, POSTFIX };

  public static final String FQNAME = "FQNAME"; //$NON-NLS-1$

  public static final String REMOTE_OR_LOCAL = "REMOTE_OR_LOCAL"; //$NON-NLS-1$

  public static final String PRE_OR_POST = "PRE_OR_POST"; //$NON-NLS-1$

  // Home Interface 
  public static final String HOME_INTERFACE_TAB = "HOME_INTERFACE_TAB"; //$NON-NLS-1$

  /**
   * Settings key whose stored string build loads into _homeInterfaceTable.
   */
  public static final String HOME_INTERFACE_TABLE = "HOME_INTERFACE_TABLE"; //$NON-NLS-1$

  /**
   * Choices for the kind column of the home and remote tables.
   */
  public static final String[] HOME_COMBO_CHOICE = { REMOTE, LOCAL };

  /**
   * Column positions in the home-interface table.
   */
  public static final int HOME_INTERFACE_INDEX = 0;

  public static final int HOME_INTERFACE_LOCATION_INDEX = 1;

  /**
   * Name column: a regular expression that findTableRowByRegExp matches against the qualified type
   * name to select rows.
   */
  public static final int HOME_INTERFACE_NAME_INDEX = 2;

  /**
   * Enforce column: the affix text the matched type name must start or end with.
   */
  public static final int HOME_INTERFACE_ENFORCE_INDEX = 3;

  // Remote Interface 
  public static final String REMOTE_INTERFACE_TAB = "REMOTE_INTERFACE_TAB"; //$NON-NLS-1$

  /**
   * Settings key whose stored string build loads into _remoteInterfaceTable.
   */
  public static final String REMOTE_INTERFACE_TABLE = "REMOTE_INTERFACE_TABLE"; //$NON-NLS-1$

  /**
   * Column layout matches the home table: kind, location, name pattern, affix;
   * getMissingMethodErrors relies on both tables having this layout.
   */
  public static final int REMOTE_INTERFACE_INDEX = 0;

  public static final int REMOTE_INTERFACE_LOCATION_INDEX = 1;

  public static final int REMOTE_INTERFACE_NAME_INDEX = 2;

  public static final int REMOTE_INTERFACE_ENFORCE_INDEX = 3;

  // Bean Interface 
  public static final String BEAN_TAB = "BEAN_TAB"; //$NON-NLS-1$

  /**
   * Settings key whose stored string build loads into _beanTable.
   */
  public static final String BEAN_CLASS_TABLE = "BEAN_CLASS_TABLE"; //$NON-NLS-1$

  /**
   * The bean table has no remote/local column, so its location, name and affix columns sit one
   * position earlier than in the other two tables.
   */
  public static final int BEAN_LOCATION_INDEX = 0;

  public static final int BEAN_NAME_INDEX = 1;

  public static final int BEAN_ENFORCE_INDEX = 2;

  // Missing implementation of some methods 
  public static final String MISSING_HOME = "MISSING_HOME"; //$NON-NLS-1$

  public static final String MISSING_BUSINESS = "MISSING_BUSINESS"; //$NON-NLS-1$

  public static final boolean MISSING_BUSINESS_DEFAULT = true;

  public static final boolean MISSING_HOME_DEFAULT = true;

  /**
   * Used both to check home interface names and, in the home-method check, to find the affixes
   * that turn a bean name into home interface candidates.
   */
  private TableModel _homeInterfaceTable = null;

  /**
   * Used both to check remote interface names and, in the business-method check, to find the
   * affixes for remote and local interface candidates.
   */
  private TableModel _remoteInterfaceTable = null;

  /**
   * Used to check bean names and, in checkMissingMethod, to find the bean's own affix before its
   * interfaces are looked up.
   */
  private TableModel _beanTable = null;

  /**
   * Builds the errors for one type declaration at a time, reading the outer rule's tables and
   * flags as they were set by build.
   */
  private final class EjbError implements IJavaErrorDisplay
  {

    /**
     * The else-if chain checks for EJBHome, EJBLocalHome, EJBObject and EJBLocalObject in that
     * order, then EntityBean or SessionBean, and runs only the first branch whose supertype is
     * found. A type that matches several categories is therefore judged only under the first.
     * Missing-method checks run only when the bean name passes, because checkMissingMethod
     * proceeds only for rows whose affix the name already carries.
     */
    @Override
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node )
        throws Exception
    {
      List<JtestError> errors = new ArrayList<>();
      // The cast holds because getHeadNodeTypes registers only type declarations as head nodes.
      IXTypeDeclaration tdecl = (IXTypeDeclaration) node.getCurrentJavaNode();
      IXTypeBinding tb = tdecl.resolveBinding();
      // Without a resolved binding there is no hierarchy or qualified name to check, so an empty
      // result is returned.
      if (isNullBinding( tb )) {
        return STD.toJtestErrorArray( errors );
      }
      IXSimpleName name = tdecl.getName();
      String cl_name = tb.getQualifiedName();
      IXTypeBinding[] hier = RulesUtil.getTypeHierarchy( tb, false, true );
      if (RulesUtil.containEquals( hier, PKG_ARRAY, BEAN_HOME_ARRAY )) {
        JtestError error = getHomeInterfaceError( name, cl_name, true );
        if (error != null) {
          errors.add( error );
        }
      } else if (RulesUtil.containEquals( hier, PKG_ARRAY, BEAN_LOCAL_HOME_ARRAY )) {
        JtestError error = getHomeInterfaceError( name, cl_name, false );
        if (error != null) {
          errors.add( error );
        }
      } else if (RulesUtil.containEquals( hier, PKG_ARRAY, BEAN_OBJECT_ARRAY )) {
        JtestError error = getRemoteInterfaceError( name, cl_name, true );
        if (error != null) {
          errors.add( error );
        }
      } else if (RulesUtil.containEquals( hier, PKG_ARRAY, BEAN_LOCAL_OBJECT_ARRAY )) {
        JtestError error = getRemoteInterfaceError( name, cl_name, false );
        if (error != null) {
          errors.add( error );
        }
      } else if (RulesUtil.containEquals( hier, PKG2_ARRAY, BEAN_ARRAY )) {
        JtestError error = getBeanError( name, cl_name );
        if (error != null) {
          errors.add( error );
        } else {
          // The business-method check covers both entity and session beans.
          if (_checkMissingBussinessMethods) {
            IXTypeBinding[] hier2 = RulesUtil.getTypeHierarchy( tb, false, true );
            if (RulesUtil.containEquals( hier2, PKG2_ARRAY, BEAN_ARRAY )) {
              errors.addAll( checkMissingMethod( tdecl, true ) );
            }
          }
          if (_checkMissingHomeInterface) {
            IXTypeBinding[] hier2 = RulesUtil.getTypeHierarchy( tb, false, true );
            // The home-method check narrows to entity beans only.
            if (RulesUtil.containEquals( hier2, PKG_ARRAY, ENTITY_ARRAY )) {
              errors.addAll( checkMissingMethod( tdecl, false ) );
            }
          }
        }
      }
      return STD.toJtestErrorArray( errors );
    }

    /**
     * Scans the rows whose name pattern matches cl_name, keeping only those whose kind is remote
     * or local as is_remote asks. The loop breaks at the first row whose affix the name carries,
     * leaving i below rows.length, which getJtestError reads as passing. Otherwise the first
     * failing row's affix and direction are kept for the message. Example: one postfix row with
     * "Home" and name a.AccountHome breaks at i=0, so there is no error; with name a.AccountHm,
     * enforce_str becomes "Home", the loop ends with i=1, and message 2 is reported.
     */
    private JtestError getHomeInterfaceError( IXSimpleName name, String cl_name, boolean is_remote )
    {
      TableRowModel[] rows = _homeInterfaceTable.findTableRowByRegExp( HOME_INTERFACE_NAME_INDEX, cl_name );
      // i lives outside the loop so that its final value shows whether the loop broke early.
      int i = 0;
      boolean find_in_table = false;
      boolean is_begin_with = false;
      String enforce_str = null;
      for (i = 0; i < rows.length; i++) {
        TableRowModel row = rows[i];
        TableCellModel cell = row.getCell( HOME_INTERFACE_INDEX );
        if (cell != null && (is_remote ? REMOTE.equals( cell.getData() ) : LOCAL.equals( cell.getData() ))) {
          cell = row.getCell( HOME_INTERFACE_ENFORCE_INDEX );
          if (cell != null) {
            String enforcement = cell.getStringValue();
            cell = row.getCell( HOME_INTERFACE_LOCATION_INDEX );
            if (cell != null) {
              if (POSTFIX.equals( cell.getData() )) {
                find_in_table = true;
                if (cl_name.endsWith( enforcement )) {
                  break;
                } else if (enforce_str == null) {
                  enforce_str = enforcement;
                  is_begin_with = false;
                }
              } else if (PREFIX.equals( cell.getData() )) {
                find_in_table = true;
                if (cl_name.startsWith( enforcement )) {
                  break;
                } else if (enforce_str == null) {
                  enforce_str = enforcement;
                  is_begin_with = true;
                }
              }
            }
          }
        }
      }
      return getJtestError( name, rows, i, find_in_table, is_begin_with, enforce_str );
    }

    /**
     * Reports only when the scan ran past the last row without a break, at least one row had a
     * prefix or postfix location, and an affix was recorded. With no matching rows, i equals
     * rows.length but find_in_table stays false, so no error is reported. Message 1 is used for a
     * required prefix and message 2 for a required postfix; both receive the simple name and the
     * expected affix.
     */
    private JtestError getJtestError( IXSimpleName name, TableRowModel[] rows, int i, boolean find_in_table,
        boolean is_begin_with, String enforce_str )
    {
      if (i >= rows.length && find_in_table && enforce_str != null) {
        JtestError err = null;
        if (is_begin_with) {
          err = new JtestError( getPosition( name ), getErrorMessage( 1, name.getIdentifier(), enforce_str ) );
        } else {
          err = new JtestError( getPosition( name ), getErrorMessage( 2, name.getIdentifier(), enforce_str ) );
        }
        err.addExtraMarkerAttribute( MESSAGE_TYPE, String.valueOf( DOES_NOT_KEY ) );
        return err;
      }
      return null;
    }

    /**
     * Same decision as getHomeInterfaceError, but it reads the remote table and takes the prefix
     * and postfix handling from the shared helper methods.
     */
    private JtestError getRemoteInterfaceError( IXSimpleName name, String cl_name, boolean is_remote )
    {
      TableModel table = _remoteInterfaceTable;
      TableRowModel[] rows = table.findTableRowByRegExp( REMOTE_INTERFACE_NAME_INDEX, cl_name );
      int i = 0;
      boolean find_in_table = false;
      boolean is_begin_with = false;
      String enforce_str = null;
      for (i = 0; i < rows.length; i++) {
        TableRowModel row = rows[i];
        TableCellModel cell = row.getCell( REMOTE_INTERFACE_INDEX );
        if (cell != null && (is_remote ? REMOTE.equals( cell.getData() ) : LOCAL.equals( cell.getData() ))) {
          cell = row.getCell( REMOTE_INTERFACE_ENFORCE_INDEX );
          if (cell != null) {
            String enforcement = cell.getStringValue();
            cell = row.getCell( REMOTE_INTERFACE_LOCATION_INDEX );
            if (cell != null) {
              // OR-ing keeps find_in_table true once any row has a recognised location, even if
              // later rows do not.
              find_in_table |= POSTFIX.equals( cell.getData() ) || PREFIX.equals( cell.getData() );
              if (isBreakCondition( cell, cl_name, enforcement )) {
                break;
              } else if (enforce_str == null) {
                // A row with an unrecognised location yields a null affix, leaving enforce_str
                // unset so that a later failing row can still supply the message.
                is_begin_with = initIsBeginWith( cell, is_begin_with );
                enforce_str = initEnforceStr( cell, enforcement );
              }
            }
          }
        }
      }
      return getJtestError( name, rows, i, find_in_table, is_begin_with, enforce_str );
    }

    /**
     * Returns false for a postfix row and true for a prefix row; for any other location the
     * previous value is kept.
     */
    private boolean initIsBeginWith( TableCellModel cell, boolean is_begin_with )
    {
      return POSTFIX.equals( cell.getData() ) ? false : initIsBeginWithForPrefix( cell, is_begin_with );
    }

    private boolean initIsBeginWithForPrefix( TableCellModel cell, boolean is_begin_with )
    {
      return PREFIX.equals( cell.getData() ) ? true : is_begin_with;
    }

    /**
     * Returns the affix only for prefix or postfix rows, otherwise null.
     */
    private String initEnforceStr( TableCellModel cell, String enforcement )
    {
      return POSTFIX.equals( cell.getData() ) || PREFIX.equals( cell.getData() ) ? enforcement : null;
    }

    /**
     * A row whose location is neither prefix nor postfix never counts as satisfied.
     */
    private boolean isBreakCondition( TableCellModel cell, String cl_name, String enforcement )
    {
      if (POSTFIX.equals( cell.getData() )) {
        return cl_name.endsWith( enforcement );
      } else if (PREFIX.equals( cell.getData() )) {
        return cl_name.startsWith( enforcement );
      }
      return false;
    }

    /**
     * Same break-on-first-satisfied scan as the interface checks, but the bean table has no kind
     * column, so every row matching the name takes part.
     */
    private JtestError getBeanError( IXSimpleName name, String cl_name )
    {
      TableRowModel[] rows = _beanTable.findTableRowByRegExp( BEAN_NAME_INDEX, cl_name );
      int i = 0;
      boolean find_in_table = false;
      boolean is_begin_with = false;
      String enforce_str = null;
      for (i = 0; i < rows.length; i++) {
        TableRowModel row = rows[i];
        TableCellModel cell = row.getCell( BEAN_ENFORCE_INDEX );
        if (cell != null) {
          String enforcement = cell.getStringValue();
          cell = row.getCell( BEAN_LOCATION_INDEX );
          if (cell != null) {
            find_in_table |= POSTFIX.equals( cell.getData() ) || PREFIX.equals( cell.getData() );
            if (isBreakCondition( cell, cl_name, enforcement )) {
              break;
            } else if (enforce_str == null) {
              is_begin_with = initIsBeginWith( cell, is_begin_with );
              enforce_str = initEnforceStr( cell, enforcement );
            }
          }
        }
      }
      return getJtestError( name, rows, i, find_in_table, is_begin_with, enforce_str );
    }

    /**
     * Abstract and private bean classes are skipped. For each bean-table row that matches the name
     * and whose affix the name carries, the bean's methods are collected and compared with its
     * interface. A postfix row passes its affix as postfix with a null prefix, and a prefix row
     * does the reverse, which tells getMissingMethodErrors which end of the name holds the affix.
     */
    private List<JtestError> checkMissingMethod( IXTypeDeclaration tdecl, boolean is_check_business )
        throws ParseException, BigFileException
    {
      IXTypeBinding tb = tdecl.resolveBinding();
      List<JtestError> errors = new ArrayList<>();
      if (isNullBinding( tb )) {
        return errors;
      }

      int modifier = tb.getModifiers();

      if (XModifierUtil.isAbstract( modifier ) || XModifierUtil.isPrivate( modifier )) {
        return errors;
      }
      //EntityBean and SessionBean only
      String name = tb.getQualifiedName();
      TableRowModel[] rows = _beanTable.findTableRowByRegExp( BEAN_NAME_INDEX, name );
      for (int i = 0; i < rows.length; i++) {
        TableRowModel row = rows[i];
        TableCellModel cell = row.getCell( BEAN_ENFORCE_INDEX );
        if (cell != null) {
          String enforcement = cell.getStringValue();
          cell = row.getCell( BEAN_LOCATION_INDEX );
          if (cell != null) {
            if (POSTFIX.equals( cell.getData() )) {
              if (name.endsWith( enforcement )) {
                // A fresh method map is built for each satisfied row, so entries from one row's
                // pass do not carry into another.
                Hashtable<String, Hashtable<String, IXMethodDeclaration>> table = new Hashtable<>();
                setMethodDefinition( tdecl, table, true, is_check_business );
                errors = getMissingMethodErrors( tdecl, table, null, enforcement, is_check_business );
              }
            } else if (PREFIX.equals( cell.getData() )) {
              if (name.startsWith( enforcement )) {
                Hashtable<String, Hashtable<String, IXMethodDeclaration>> table = new Hashtable<>();
                setMethodDefinition( tdecl, table, true, is_check_business );
                errors = getMissingMethodErrors( tdecl, table, enforcement, null, is_check_business );
              }
            }
          }
        }
      }
      return errors;
    }

    /**
     * Derives the bean's base name from its qualified name and affix, then picks the table, the
     * javax.ejb super interface names and the column indices for the check at hand: the remote
     * table with EJBObject and EJBLocalObject for business methods, or the home table with EJBHome
     * and EJBLocalHome for home methods. If no interface is found, no errors are produced.
     */
    public List<JtestError> getMissingMethodErrors( IXTypeDeclaration tdecl,
        Map<String, Hashtable<String, IXMethodDeclaration>> bean_method_table, String prefix, String postfix,
        boolean is_check_business )
        throws ParseException, BigFileException
    {
      List<JtestError> errors = new ArrayList<>();
      IXTypeBinding tb = tdecl.resolveBinding();
      if (!isNullBinding( tb )) {
        // The bean's own affix direction is also required of the interface rows in
        // getInterfaceProperty: prefix rows for a prefixed bean, non-prefix rows otherwise.
        boolean is_prefix = prefix != null;
        String bean_real_name = RulesUtil.getRealBeanQualifiedName( tb.getQualifiedName(), prefix, postfix );
        IJtestProject proj = tdecl.getJavaProject();
        TableModel table = is_check_business ? _remoteInterfaceTable : _homeInterfaceTable;
        String interface_name = is_check_business ? "EJBObject" : "EJBHome"; //$NON-NLS-1$ //$NON-NLS-2$
        String local_interface_name = is_check_business ? "EJBLocalObject" : "EJBLocalHome"; //$NON-NLS-1$ //$NON-NLS-2$
        int name_index = is_check_business ? REMOTE_INTERFACE_NAME_INDEX : HOME_INTERFACE_NAME_INDEX;
        int home_index = is_check_business ? REMOTE_INTERFACE_INDEX : HOME_INTERFACE_INDEX;
        int location_index = is_check_business ? REMOTE_INTERFACE_LOCATION_INDEX : HOME_INTERFACE_LOCATION_INDEX;
        int enforce_index = is_check_business ? REMOTE_INTERFACE_ENFORCE_INDEX : HOME_INTERFACE_ENFORCE_INDEX;
        // Both property maps are built before the lookup, and getInterface falls back to the local
        // candidates only when no remote candidate qualifies.
        IXAbstractTypeDeclaration interface_decl = getInterface( proj, bean_real_name, is_prefix, getInterfaceProperty(
            bean_real_name, is_prefix, table, interface_name, name_index, home_index, location_index, enforce_index ),
            getLocalInterfaceProperty( bean_real_name, is_prefix, table, local_interface_name, name_index, home_index,
                location_index, enforce_index ) );
        if (interface_decl != null) {
          Hashtable<String, Hashtable<String, IXMethodDeclaration>> interface_method_table = new Hashtable<>();
          setMethodDefinition( interface_decl, interface_method_table, false, is_check_business );
          checkMethodAndAddError( errors, tdecl, bean_method_table, interface_method_table, is_check_business );
        }
      }
      return errors;
    }

    /**
     * Tries the remote candidates in table order and returns the first that exists in the project,
     * resolves, is an interface and has the javax.ejb interface named under INTERFACE_NAME as a
     * super interface. If none qualifies, the local candidates are tried instead.
     */
    private IXAbstractTypeDeclaration getInterface( IJtestProject proj, String bean_name, boolean is_prefix,
        Map<String, Object> super_interface, Map<String, Object> super_local_interface )
    {
      String sinterface_name[] = getEJBName( bean_name, is_prefix, super_interface );
      for (String sName : sinterface_name) {
        IXAbstractTypeDeclaration interface_decl = findTypeDeclaration( proj, sName );
        if (interface_decl != null) {
          IXTypeBinding interface_tb = interface_decl.resolveBinding();
          if (!isNullBinding( interface_tb ) && interface_tb.isInterface() && RulesUtil.isSuperInterface(
              interface_tb, "javax.ejb", (String) super_interface.get( INTERFACE_NAME ), true )) //$NON-NLS-1$
          {
            return interface_decl;
          }
        } //end if(interface_decl!=null)
      } //end for
      return getLocalInterface( proj, bean_name, is_prefix, super_local_interface );
    }

    /**
     * Same search over the local candidates against the LOCAL_INTERFACE_NAME super interface;
     * returns null when none qualifies.
     */
    private IXAbstractTypeDeclaration getLocalInterface( IJtestProject proj, String bean_name, boolean is_prefix,
        Map<String, Object> super_local_interface )
    {
      String sinterface_name[] = getEJBLocalName( bean_name, is_prefix, super_local_interface );
      for (String sName : sinterface_name) {
        IXAbstractTypeDeclaration interface_decl = findTypeDeclaration( proj, sName );
        if (interface_decl != null) {
          IXTypeBinding interface_tb = interface_decl.resolveBinding();
          if (!isNullBinding( interface_tb ) && interface_tb.isInterface() && RulesUtil.isSuperInterface(
              interface_tb, "javax.ejb", (String) super_local_interface.get( LOCAL_INTERFACE_NAME ), true )) //$NON-NLS-1$
          {
            return interface_decl;
          }
        } //end if(interface_decl!=null)
      }
      return null;
    }

    private IXAbstractTypeDeclaration findTypeDeclaration( IJtestProject proj, String asTypeFQN )
    {
      return TypeUtil.findTypeDeclaration( (IJtestProject) proj, asTypeFQN, getContext() );
    }

    /**
     * Despite the key's name, the list may hold prefixes; getName applies them in the direction
     * given by is_prefix.
     */
    private String[] getEJBName( String bean_name, boolean is_prefix, Map<String, Object> super_interface )
    {
      return getName( bean_name, is_prefix, (List) super_interface.get( INTERFACE_POSTFIX ) );
    }

    /**
     * Builds one candidate name per affix, in list order. A null list yields an empty array and
     * therefore no candidates. Example: for bean_name X with postfixes Home and RemoteHome and
     * is_prefix false, the result is XHome and XRemoteHome.
     */
    private String[] getName( String bean_name, boolean is_prefix, List<String> list )
    {
      if (list == null) {
        list = new ArrayList<>();
      }
      int size = list.size();
      String[] names = new String[size];
      for (int i = 0; i < size; i++) {
        String n = list.get( i );
        if (is_prefix) {
          names[i] = n + bean_name;
        } else {
          names[i] = bean_name + n;
        }
      }
      return names;
    }

    private String[] getEJBLocalName( String bean_name, boolean is_prefix, Map<String, Object> super_local_interface )
    {
      List<String> list = (List) super_local_interface.get( LOCAL_INTERFACE_POSTFIX );
      return getName( bean_name, is_prefix, list );
    }

    /**
     * Turns an interface method definition into the bean-side name by capitalising its first
     * character and prepending "ejb", so it can match keys collected from the bean class. If the
     * definition begins with the method name, create(int) becomes ejbCreate(int) and
     * findByKey(int) becomes ejbFindByKey(int).
     */
    private String toBeanMethod( IXMethodBinding mb )
    {
      if (isNullBinding( mb )) {
        return null;
      }
      String method_def = mb.getMethodDefinition( true );
      return "ejb" + method_def.substring( 0, 1 ).toUpperCase( Locale.ROOT ) + method_def.substring( 1 ); //$NON-NLS-1$
    }

    /**
     * Same transformation with "ejbPost", so create(int) becomes ejbPostCreate(int), the signature
     * the bean needs for each interface create method.
     */
    private String toBeanPostCreateMethod( IXMethodBinding mb )
    {
      if (isNullBinding( mb )) {
        return null;
      }
      String method_def = mb.getMethodDefinition( true );
      return "ejbPost" + method_def.substring( 0, 1 ).toUpperCase( Locale.ROOT ) + method_def.substring( 1 ); //$NON-NLS-1$
    }

    /**
     * Walks up the type hierarchy first, then adds this type's own non-constructor methods. For
     * BEAN_METHODS and REMOTE_METHODS, which are filled with put, a subtype's method replaces an
     * inherited one with the same definition key. is_bean_class chooses whether methods are stored
     * as bean methods or as interface methods converted to bean names.
     */
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    private void setMethodDefinition( IXAbstractTypeDeclaration interface_decl,
        Hashtable<String, Hashtable<String, IXMethodDeclaration>> table, boolean is_bean_class,
        boolean is_check_business )
        throws ParseException, BigFileException
    {
      if (interface_decl == null) {
        return;
      }
      if (table == null) {
        return;
      }

      IXTypeBinding tb = interface_decl.resolveBinding();
      // Only source types are walked, so the climb stops at binary types such as the javax.ejb
      // interfaces.
      if (isNullBinding( tb ) || (!tb.isFromSource())) {
        return;
      }
      if (tb.isInterface()) {
        IXTypeBinding[] interfaces = tb.getInterfaces();
        // An interface is followed upward only when it has exactly one super interface; with none
        // or several, only its own methods are collected.
        if (interfaces.length == 1) {
          IXTypeDeclaration sitb = interfaces[0].getTypeDeclaration();
          if (sitb != null) {
            setMethodDefinition( sitb, table, is_bean_class, is_check_business );
          }
        }
      } else {
        IXTypeBinding st = tb.getSuperclass();
        if (!isNullBinding( st )) {
          IXTypeDeclaration sctb = st.getTypeDeclaration();
          if (sctb != null) {
            setMethodDefinition( sctb, table, is_bean_class, is_check_business );
          }
        }
      }

      IXMethodDeclaration[] methods = interface_decl.getMethods();
      for (int i = 0; i < methods.length; i++) {
        if (!(methods[i]).isConstructor()) {
          if (is_bean_class) {
            checkAndStoreBeanMethod( methods[i], table, is_check_business );
          } else {
            checkAndStoreInterfaceMethod( methods[i], table, is_check_business );
          }
        }
      }
    }

    /**
     * With is_check_business, every method is stored under its full definition in BEAN_METHODS.
     * Otherwise only ejbCreate, ejbPostCreate and methods whose names start with ejbFind are kept,
     * each in its own nested map, and all other methods are ignored.
     */
    @SuppressWarnings( { "unchecked", "rawtypes" } )
    void checkAndStoreBeanMethod( IXMethodDeclaration mdecl,
        Map<String, Hashtable<String, IXMethodDeclaration>> table, boolean is_check_business )
    {
      if (mdecl == null) {
        return;
      }
      if (table == null) {
        return;
      }
      if (is_check_business) {
        IXMethodBinding mb = mdecl.resolveBinding();
        if (isNullBinding( mb )) {
          return;
        }
        String def = mb.getMethodDefinition( true );
        if (def != null) {
          Hashtable bean_method_table = table.get( BEAN_METHODS );
          // The nested map is created on first use and put back after every insert, so the first
          // stored method also creates the BEAN_METHODS entry.
          if (bean_method_table == null) {
            bean_method_table = new Hashtable();
          }
          bean_method_table.put( def, mdecl );
          table.put( BEAN_METHODS, bean_method_table );
        }
      } else {//check ejbCreate, ejbPostCreate and ejbFind methods
        IXMethodBinding mb = mdecl.resolveBinding();
        if (isNullBinding( mb )) {
          return;
        }
        String name = mb.getName();
        String def = mb.getMethodDefinition( true );
        if ("ejbCreate".equals( name )) //$NON-NLS-1$
        {
          //create_table
          RulesUtil.addItemInTable( table, CREATE_TABLE, def, mdecl );
        } else if ("ejbPostCreate".equals( name )) //$NON-NLS-1$
        {
          //post_create_table
          RulesUtil.addItemInTable( table, POST_CREATE_TABLE, def, mdecl );
        } else if (name.startsWith( "ejbFind" )) //$NON-NLS-1$
        {
          //find_table
          RulesUtil.addItemInTable( table, FIND_TABLE, def, mdecl );
        }
      }
    }

    /**
     * Mirror of checkAndStoreBeanMethod for the interface side. For business checks, methods are
     * stored unchanged under REMOTE_METHODS. For home checks, each create method adds both an
     * ejbCreate key and an ejbPostCreate key, since the bean needs both for every create, and each
     * find method adds an ejbFind key.
     */
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    void checkAndStoreInterfaceMethod( IXMethodDeclaration mdecl,
        Map<String, Hashtable<String, IXMethodDeclaration>> table, boolean is_check_business )
    {
      if (mdecl == null) {
        return;
      }
      if (table == null) {
        return;
      }
      if (is_check_business) {
        IXMethodBinding mb = mdecl.resolveBinding();
        if (isNullBinding( mb )) {
          return;
        }
        String def = mb.getMethodDefinition( true );
        if (def != null) {
          Hashtable remote_method_table = table.get( REMOTE_METHODS );
          // Created on first use and put back after each insert, as on the bean side.
          if (remote_method_table == null) {
            remote_method_table = new Hashtable();
          }
          remote_method_table.put( def, mdecl );
          table.put( REMOTE_METHODS, remote_method_table );
        }
      } else {
        IXMethodBinding mb = mdecl.resolveBinding();
        if (isNullBinding( mb )) {
          return;
        }
        String name = mb.getName();
        if ("create".equals( name )) { //$NON-NLS-1$
          //create_table
          String def = toBeanMethod( mb );
          if (def != null) {
            RulesUtil.addItemInTable( table, CREATE_TABLE, def, mdecl );
          }
          String post_def = toBeanPostCreateMethod( mb );
          RulesUtil.addItemInTable( table, POST_CREATE_TABLE, post_def, mdecl );
        } else if (name.startsWith( "find" )) { //$NON-NLS-1$
          //find_table
          String def = toBeanMethod( mb );
          if (def != null) {
            RulesUtil.addItemInTable( table, FIND_TABLE, def, mdecl );
          }
        }
      }
    }

    /**
     * Every interface-side key is looked up in the matching bean-side map, and addError turns a
     * missing or mis-modified bean method into an error. A missing nested map on the interface
     * side means nothing is required, while a missing map on the bean side makes every required
     * key count as absent. The business path returns before the null guards, which apply only to
     * the home path.
     */
    void checkMethodAndAddError( List<JtestError> errors, IXTypeDeclaration tdecl,
        Map<String, Hashtable<String, IXMethodDeclaration>> bean_table,
        Map<String, Hashtable<String, IXMethodDeclaration>> interface_table, boolean is_check_business )
    {
      if (is_check_business) {
        Map<String, IXMethodDeclaration> beanMethodTable =
            (Map<String, IXMethodDeclaration>) (bean_table.get( BEAN_METHODS ));
        if (beanMethodTable == null) {
          beanMethodTable = new Hashtable<String, IXMethodDeclaration>();
        }
        Hashtable<String, IXMethodDeclaration> remote_method_table =
            interface_table.get( REMOTE_METHODS );
        if (remote_method_table == null) {
          remote_method_table = new Hashtable<>();
        }
        // Iterates over the keys that the remote interface declares; bean methods that the
        // interface does not declare are never reported.
        for (Enumeration<String> e = remote_method_table.keys(); e.hasMoreElements();) {
          String remote_def = e.nextElement();
          IXMethodDeclaration mdecl = beanMethodTable.get( remote_def );
          addError( errors, tdecl, remote_def, mdecl );
        }
        return;
      }
      if (tdecl == null) {
        return;
      }
      if (bean_table == null) {
        return;
      }
      if (interface_table == null) {
        return;
      }

      // Creates are compared first, then post-creates, then finders, each as its own pair of maps.
      Hashtable<String, IXMethodDeclaration> bean_create_table =
          bean_table.get( CREATE_TABLE );
      if (bean_create_table == null) {
        bean_create_table = new Hashtable<>();
      }
      Hashtable<String, IXMethodDeclaration> remote_create_table =
          interface_table.get( CREATE_TABLE );
      if (remote_create_table == null) {
        remote_create_table = new Hashtable<>();
      }
      doError( errors, tdecl, bean_create_table, remote_create_table );

      Hashtable<String, IXMethodDeclaration> bean_post_create_table =
          bean_table.get( POST_CREATE_TABLE );
      if (bean_post_create_table == null) {
        bean_post_create_table = new Hashtable<>();
      }
      Hashtable<String, IXMethodDeclaration> remote_post_create_table =
          interface_table.get( POST_CREATE_TABLE );
      if (remote_post_create_table == null) {
        remote_create_table = new Hashtable<>();
      }
      doError( errors, tdecl, bean_post_create_table, remote_post_create_table );

      Hashtable<String, IXMethodDeclaration> bean_find_table =
          bean_table.get( FIND_TABLE );
      if (bean_find_table == null) {
        bean_find_table = new Hashtable();
      }
      Hashtable<String, IXMethodDeclaration> remote_find_table =
          interface_table.get( FIND_TABLE );
      if (remote_find_table == null) {
        remote_find_table = new Hashtable();
      }
      doError( errors, tdecl, bean_find_table, remote_find_table );
    }

    /**
     * With no bean method, the error sits on the type name and uses message 3 with the expected
     * signature. With a bean method, an error is raised only when it is not public, or is static,
     * or is abstract; that error sits on the method name, uses message 4 and carries the
     * PUBLIC_METHOD marker. Returns the added error, or null when the method passes.
     */
    private JtestError addError( List<JtestError> errors, IXTypeDeclaration tdecl, String remote_def,
        IXMethodDeclaration mdecl )
    {
      JtestError error = null;
      if (mdecl == null) {
        IXSimpleName name = tdecl.getName();
        error = new JtestError( getPosition( name ), getErrorMessage( 3, remote_def ) );
      } else {
        int modifier = mdecl.getModifiers();
        if (!XModifierUtil.isPublic( modifier ) || XModifierUtil.isStatic( modifier ) ||
            XModifierUtil.isAbstract( modifier ))
        {
          //it is not public, or it is static or abstract
          IXSimpleName name = mdecl.getName();
          error = new JtestError( getPosition( name ), getErrorMessage( 4, name.getIdentifier() ) );
          error.addExtraMarkerAttribute( MESSAGE_TYPE, String.valueOf( PUBLIC_METHOD ) );
        }
      }
      if (error != null) {
        errors.add( error );
      }
      return error;
    }

    /**
     * Reports each key of the interface-side map by looking it up in the bean-side map; a null
     * interface map means nothing is required.
     */
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    private void doError( List<JtestError> errors, IXTypeDeclaration tdecl, Map bean_table, Hashtable remote_table )
    {
      if (remote_table == null) {
        return;
      }
      for (Enumeration e = remote_table.keys(); e.hasMoreElements();) {
        String remote_def = (String) e.nextElement();
        IXMethodDeclaration mdecl = (IXMethodDeclaration) bean_table.get( remote_def );
        addError( errors, tdecl, remote_def, mdecl );
      }
    }

    /**
     * Collects the trimmed, non-blank affixes from rows whose name pattern matches bean_name and
     * whose kind is remote. A row is used when its location is prefix exactly when is_prefix is
     * true, so for a postfixed bean any row whose location is not prefix qualifies. If ptable is
     * null, the map has no INTERFACE_POSTFIX entry and getName produces no candidates.
     */
    Map<String, Object> getInterfaceProperty( String bean_name, boolean is_prefix,
        TableModel ptable, String interface_name,
        int name_index, int home_index, int location_index, int enforce_index )
    {
      Map<String, Object> prop = new HashMap<>();
      prop.put( INTERFACE_NAME, interface_name );
      if (ptable != null) {
        TableRowModel[] rows = ptable.findTableRowByRegExp( name_index, bean_name );
        List<String> enforcement = new ArrayList<String>();
        for (int i = 0; i < rows.length; i++) {
          TableRowModel row = rows[i];
          TableCellModel cell = row.getCell( home_index );
          if (cell != null && REMOTE.equals( cell.getData() )) {
            cell = row.getCell( location_index );
            if (cell != null) {
              // Example: is_prefix false with a postfix row accepts the row, since false equals
              // false; with a prefix row, true does not equal false and the row is skipped.
              if (is_prefix == PREFIX.equals( cell.getData() )) {
                cell = row.getCell( enforce_index );
                if (cell != null) {
                  String en = cell.getStringValue();
                  if (en != null && en.trim().length() != 0) {
                    enforcement.add( en.trim() );
                  }
                }
              }
            }
          }
        }
        prop.put( INTERFACE_POSTFIX, enforcement );
        return prop;
      }
      return prop;
    }

    /**
     * Same collection as getInterfaceProperty, but for rows whose kind is local, stored under the
     * local keys that getLocalInterface reads.
     */
    Map<String, Object> getLocalInterfaceProperty( String bean_name, boolean is_prefix,
        TableModel ptable, String local_interface_name,
        int name_index, int home_index, int location_index, int enforce_index )
    {
      Map<String, Object> prop = new HashMap<>();
      prop.put( LOCAL_INTERFACE_NAME, local_interface_name );
      if (ptable != null) {
        TableRowModel[] rows = ptable.findTableRowByRegExp( name_index, bean_name );
        List<String> enforcement = new ArrayList<String>();
        for (int i = 0; i < rows.length; i++) {
          TableRowModel row = rows[i];
          TableCellModel cell = row.getCell( home_index );
          if (cell != null && LOCAL.equals( cell.getData() )) {
            cell = row.getCell( location_index );
            if (cell != null) {
              if (is_prefix == PREFIX.equals( cell.getData() )) {
                cell = row.getCell( enforce_index );
                if (cell != null) {
                  String en = cell.getStringValue();
                  if (en != null && en.trim().length() != 0) {
                    enforcement.add( en.trim() );
                  }
                }
              }
            }
          }
        }
        prop.put( LOCAL_INTERFACE_POSTFIX, enforcement );
        return prop;
      }
      return prop;
    }
  }

  public STD( JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
  }

  /**
   * Registering only type declarations means getErrors is called once per class or interface
   * declaration.
   */
  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  /**
   * The EjbError installed here reads the flags and tables only when getErrors runs, so assigning
   * them after setErrorDisplay still takes effect. The column models must follow the index
   * constants, with the combo columns first: kind and location for the home and remote tables,
   * then name pattern and affix.
   */
  @Override
  protected void build( Node head_node )
  {
    head_node.setErrorDisplay( new EjbError() );
    _checkMissingBussinessMethods = getBooleanStoreValue( STD.MISSING_BUSINESS );
    _checkMissingHomeInterface = getBooleanStoreValue( STD.MISSING_HOME );
    //   create table
    _homeInterfaceTable = (new TableModel( new TableColumnModel[] {
        new TableColumnComboBoxModel(),
        new TableColumnComboBoxModel(),
        new TableColumnTextModel(),
        new TableColumnTextModel(),
    } )).load( getStringStoreValue( STD.HOME_INTERFACE_TABLE ) );

    // Same four-column layout as the home table, so the REMOTE_INTERFACE index constants equal the
    // HOME_INTERFACE ones.
    _remoteInterfaceTable = (new TableModel( new TableColumnModel[] {
        new TableColumnComboBoxModel(),
        new TableColumnComboBoxModel(),
        new TableColumnTextModel(),
        new TableColumnTextModel(),
    } )).load( getStringStoreValue( STD.REMOTE_INTERFACE_TABLE ) );

    // Three columns only, with location first, then name pattern and affix, matching
    // BEAN_LOCATION_INDEX, BEAN_NAME_INDEX and BEAN_ENFORCE_INDEX.
    _beanTable = (new TableModel( new TableColumnModel[] {
        new TableColumnComboBoxModel(),
        new TableColumnTextModel(),
        new TableColumnTextModel(),
    } )).load( getStringStoreValue( STD.BEAN_CLASS_TABLE ) );
  } //end build

}
