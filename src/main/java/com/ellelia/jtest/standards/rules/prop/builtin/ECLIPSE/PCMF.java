/*
 * Checks a manifest's Export-Package and Provide-Package headers against each other and reports
 * each mismatch at the position of the offending header or package name. The rule runs on the
 * whole-file node, and build attaches an error display that does all the work when errors are
 * collected. That display first finds both headers. It then turns each header into a map from
 * package name to name node, leaving out packages marked internal, and compares the two maps. Each
 * error carries its kind as an ERROR_TYPE marker attribute that holds one of the numeric codes
 * below as a string.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.ECLIPSE;

import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.parser.prop.XPropEntry;
import com.ellelia.jtest.parser.prop.XPropEntryName;
import com.ellelia.jtest.parser.prop.XPropEntryValue;
import com.ellelia.jtest.parser.prop.XPropEntryValueItem;
import com.ellelia.jtest.parser.prop.XPropEntryValueItemAttribute;
import com.ellelia.jtest.parser.prop.XPropEntryValueItemAttributeName;
import com.ellelia.jtest.parser.prop.XPropEntryValueItemAttributeValue;
import com.ellelia.jtest.parser.prop.XPropEntryValueItemName;
import com.ellelia.jtest.parser.prop.XPropFile;
import com.ellelia.jtest.parser.prop.XPropNode;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.prop.ManifestRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PCMF extends ManifestRule{

  /*
   * Rule Configuration variables
   */
  public static final String ERROR_TYPE = "ERROR_TYPE";

  /*
   * Error types
   */
  public static final int MISSING_PROVIDE = 1;
  /**
   * The message index used with each code is not the code itself: code 2 goes with message 1, code
   * 1 with message 2, code 3 with message 4 and code 4 with message 3, so keep both in step when
   * changing either.
   */
  public static final int MISSING_EXPORT  = 2;
  public static final int MISSING_PKG_IN_PROVIDE = 3;
  public static final int MISSING_PKG_IN_EXPORT  = 4;

  /*
   * Head Node variables
   */
  private static final int[] HEAD_NODE = {IXPropNodeType.FILE};//--> at the root of the AST

  public PCMF(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build( Node head_node ) {
    head_node.setErrorDisplay(new ManifestFileError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODE;
  }

  private final class ManifestFileError implements IPropErrorDisplay{

    @Override
    public List<IJtestError> getErrors(List<IXPropNode> javanodes, Node<IXPropNode,IXPropFile> node){
      List<JtestError> errors = new ArrayList<JtestError>();

      XPropFile file = (XPropFile)node.getCurrentJavaNode();
      List body = file.getBody();

      Iterator iter = body.iterator();
      XPropEntry export_package_entry = null;
      XPropEntry provide_package_entry = null;
      // Scans only top-level ENTRY nodes and compares header names case-sensitively; if a header
      // appears more than once, the last occurrence wins because each match overwrites the
      // variable.
      while(iter.hasNext()){
        XPropNode n = (XPropNode)iter.next();
        if(n.getNodeType() == IXPropNodeType.ENTRY){
          XPropEntry entry = (XPropEntry)n;
          XPropEntryName pn = entry.getName();
          String name = pn.toEntryName();
          //Export-Package
          if("Export-Package".equals(name)){
            export_package_entry = entry;
          }//Provide-Package
          else if("Provide-Package".equals(name)){
            provide_package_entry = entry;
          }
        }
      }

      // The loop body runs once, and the two missing-header cases break out of it, so when one
      // header is absent only that single error is reported and no per-package checks run.
      do{
        //check test cases: if export list is accessible, then provide package is necessary
        if((export_package_entry != null)||(provide_package_entry != null)){
          Map<String, XPropEntryValueItemName> export_map = getPackageList(export_package_entry);
          Map<String, XPropEntryValueItemName> provide_map = getPackageList(provide_package_entry);
          JtestError err = null;
          // getPackageList returns an empty map for a null entry, so both maps are non-null here.
          // A header that lists only internal packages yields an empty map and does not trigger a
          // missing-header error; with the other header absent, the comparisons below then find
          // nothing.
          if((provide_package_entry != null)&&(provide_map.size() > 0)&&(export_package_entry == null)){
            err = new JtestError(getPosition(provide_package_entry.getName()), getErrorMessage( 1 ));
            err.addExtraMarkerAttribute(ERROR_TYPE, String.valueOf(MISSING_EXPORT));
            errors.add(err);
            break;
          }else if((export_package_entry != null)&&(export_map.size() > 0)&&(provide_package_entry == null)){
            err = new JtestError(getPosition(export_package_entry.getName()), getErrorMessage( 2 ));
            err.addExtraMarkerAttribute(ERROR_TYPE, String.valueOf( MISSING_PROVIDE ));
            errors.add(err);
            break;
          }

          //check test case: package in export list must be in provide list
          Iterator<Map.Entry<String, XPropEntryValueItemName>> miter = export_map.entrySet().iterator();
          // Example: an export map {a, b} and a provide map {b, c} give one message-4 error on a
          // here and one message-3 error on c below, while b matches and is silent. Errors follow
          // HashMap iteration order, not the order of the file.
          while(miter.hasNext()){
            Map.Entry<String, XPropEntryValueItemName> entry = miter.next();
            String pkg = entry.getKey();
            if(!provide_map.containsKey(pkg)){
              err = new JtestError(getPosition((INode)entry.getValue()), getErrorMessage( 4, new Object[]{pkg} ));
              err.addExtraMarkerAttribute(ERROR_TYPE, String.valueOf(MISSING_PKG_IN_PROVIDE));
              errors.add(err);
            }
          }

          //check test case: package in provide list must be in export list
          miter = provide_map.entrySet().iterator();
          while(miter.hasNext()){
            Map.Entry<String, XPropEntryValueItemName> entry = miter.next();
            String pkg = entry.getKey();
            if(!export_map.containsKey(pkg)){
              err = new JtestError(getPosition((INode)entry.getValue()), getErrorMessage( 3, new Object[]{pkg} ));
              err.addExtraMarkerAttribute(ERROR_TYPE, String.valueOf(MISSING_PKG_IN_EXPORT));
              errors.add(err);
            }
          }
        }
      }while(false);

      return PCMF.toJtestErrorArray( errors );
    }

    /**
     * Builds the name-to-node map for one header, and a null entry or null value gives an empty
     * map. Items without a name node are ignored, and a package listed twice keeps its later name
     * node.
     */
    private Map<String, XPropEntryValueItemName> getPackageList(XPropEntry entry)
    {
      Map<String, XPropEntryValueItemName> pkgmap = new HashMap<String, XPropEntryValueItemName>();
      if(entry != null)
      {
        XPropEntryValue pv = entry.getValue();
        if(pv != null)
        {
          List itemList = pv.getEntryValueItems();
          XPropEntryValueItem[] items = (XPropEntryValueItem[])itemList.toArray(new XPropEntryValueItem[itemList.size()]);
          for(int i=0 ; i<items.length; ++i){
            XPropEntryValueItemName itemname = items[i].getEntryValueItemName();
            if(itemname != null){
              List attrList = items[i].getEntryValueItemAttributes();
              XPropEntryValueItemAttribute[] attrs =
                  (XPropEntryValueItemAttribute[])attrList.toArray(new XPropEntryValueItemAttribute[attrList.size()]);
              // j is declared outside the loop so the code after it can tell whether the scan
              // stopped early, since the break leaves j below attrs.length.
              int j = 0;
              for(j = 0; j < attrs.length; ++j){
                XPropEntryValueItemAttributeName attrname = attrs[j].getEntryValueItemAttributeName();
                if(attrname != null){
                  if("x-internal".equals(attrname.getEntryValueItemAttributeName())){
                    XPropEntryValueItemAttributeValue attrvalue = attrs[j].getEntryValueItemAttributeValue();
                    if(attrvalue != null){
                      if("true".equals(attrvalue.getEntryValueItemAttributeValue())){
                        // Only an attribute named x-internal whose value is exactly "true",
                        // compared case-sensitively, excludes the package; any other value or
                        // attribute keeps it.
                        break;
                      }
                    }
                  }
                }
              }
              //no x-internal attribute, or, x-internal is false
              if(j >= attrs.length){
                pkgmap.put(itemname.getEntryValueItemName(), itemname);
              }
            }
          }

        }//if pv != null
      }//if entry != null
      return pkgmap;
    }

  }

}
