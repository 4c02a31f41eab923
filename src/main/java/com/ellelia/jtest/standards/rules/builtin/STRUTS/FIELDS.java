/*
 * Reports bean properties that lack accessors in Struts form beans. For each class whose type
 * hierarchy contains org.apache.struts.action.ActionForm, a non-static, non-final field gets
 * message 1 when no recorded method reads it and message 2 when none writes it. build wires a node
 * tree under the type declaration: a method node whose checker records candidate accessors in a
 * table held as the global attribute METHOD_NAME_SET, and a field-declaration node whose variable
 * fragments are reported by FieldError, which reads that table.
 */
package com.ellelia.jtest.standards.rules.builtin.STRUTS;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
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
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Set Up Proper Methods For All Bean Properties
 *
 */
public class FIELDS extends AbstractParameterizedRule
{   
    /**
     * Never matches a node. It is used only for its side effect of adding each get, set or is
     * method with the right parameter count to the shared table, keyed by its lower-cased name.
     */
    private final static class MethodChecker implements IJavaNodeChecker
    {
        @Override
        public CheckType.CType check (Node node, IXASTNode javanode)
        {
            IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
            IXSimpleName name = mdecl.getName();
            String n = name.getIdentifier().toLowerCase();
            @SuppressWarnings("unchecked")
            List<IXSingleVariableDeclaration> params = mdecl.parameters();
          
            @SuppressWarnings("unchecked")
            Hashtable<String, List> table = (Hashtable<String, List>) Node.getGlobalAttribute (METHOD_NAME_SET);
            // The table is created on first use and written back on every call, so each recorded
            // method is added to the same table.
            if (table == null) {
                table = new Hashtable<String, List>();
            }
          
            String prefix = null;
            boolean isGetter = false;
            boolean isSetter = false;
            if (n.startsWith ("get")) {
                prefix = "get";
                isGetter = true;
            }
            else if (n.startsWith ("set")) {
                prefix = "set";
                isSetter = true;
            }
            else if (n.startsWith ("is")) {
                prefix = "is";
                isGetter = true;
            }

            // names are lower-cased; a bare prefix is not an accessor
            if (((isGetter && params.size() == 0 && n.length() > prefix.length()) || (isSetter && params.size() == 1 && n.length() > prefix.length()))) {
                // For example, getName() is stored under "getname" and setName(String) under
                // "setname", while a method named just get, or setX(a, b), is not recorded.
                // Same-named methods share one list, so overloads are all kept.
                List<IXMethodDeclaration> methods = table.get (n);
                if (methods == null) { methods = new ArrayList<IXMethodDeclaration>(); }
                methods.add (mdecl);
                table.put (n, methods);
            }
            Node.setGlobalAttribute (METHOD_NAME_SET, table);
            return ICheckerType.FALSE;
        }
    }
  
    private final static class FormBeanClassChecker implements IJavaNodeChecker
    {
        @Override
        public CheckType.CType check (Node node, IXASTNode javanode)
        {
            IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
            IXTypeBinding tb = tdecl.resolveBinding();
          
            // Uses the ALL_TYPES hierarchy list, so the head node matches whenever ActionForm
            // appears in it.
            List<IXTypeBinding> hier = tb.getTypeHierarchyList (IXTypeBinding.ALL_TYPES, true, true);
            if (tb.isHierarchyContain (hier, "org.apache.struts.action.ActionForm")) {
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }
    }
  
    private final static class FieldDeclChecker implements IJavaNodeChecker
    {
        @Override
        public CheckType.CType check (Node node, IXASTNode javanode)
        {
         
            IXFieldDeclaration fdecl = (IXFieldDeclaration) javanode;
            // Fields whose containing node is a type declaration must belong to an ActionForm
            // descendant; fields with any other kind of containing node skip this test and go
            // straight to the modifier check.
            IXASTNode contType = fdecl.getContainingType();
            if (contType.getNodeType() == IXASTNode.TYPE_DECLARATION) {
                IXTypeDeclaration typeDecl = (IXTypeDeclaration) contType;
                if (!StrutsUtil.isDescendantActionForm (typeDecl)) {
                    return ICheckerType.FALSE;
                }
            }
            int modifier = fdecl.getModifiers();
            // only instance fields that are not final
            if(!(XModifierUtil.isStatic (modifier) || XModifierUtil.isFinal (modifier))) {
                return ICheckerType.TRUE;
            }
            return ICheckerType.DONT_CARE;
        }
    }
  
    @Override
    protected void build (Node head_node)
    {
        // The IGNORE_LIST store value is parsed by ListModel using SP (";"). FieldError compares
        // its entries with field names by equality, and cleanup clears the list after the run.
        _ignoreList = new ListModel (SP).load (getStringStoreValue ("IGNORE_LIST")).getList();

        // Method and field-declaration nodes are both children of the head, and the
        // variable-fragment node is a child of the field-declaration node. FieldError on that
        // fragment node produces the reports.
        Node method = new Node (IXASTNode.METHOD_DECLARATION, this, head_node.getFilePath());
        method.setCollector ("METHOD", ICollectorScope.LOCAL_SCOPE);
        method.setNodeChecker (new MethodChecker());
      
        Node field_decl = new Node (IXASTNode.FIELD_DECLARATION, this, head_node.getFilePath());
        field_decl.setCollector (FIELD_DECL, ICollectorScope.LOCAL_SCOPE);        
        field_decl.setNodeChecker (new FieldDeclChecker());
      
        Node field = new Node (IXASTNode.VARIABLE_DECLARATION_FRAGMENT, this, head_node.getFilePath());
        field.setErrorDisplay (new FieldError());        
      
        head_node.setNodeChecker (new FormBeanClassChecker());
        head_node.next (method);
        head_node.next (field_decl);
        field_decl.next (field);
    }

    @Override
    protected void cleanup() {
      if(_ignoreList != null){
        _ignoreList.clear();
      }
    }
  
    @Override
    protected int[] getHeadNodeTypes()
    {
        return NODE_TYPES;
    }
  
    private final class FieldError implements IJavaErrorDisplay
    {
        @Override
        public List<IJtestError> getErrors (List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
        {
            // Works on the fragment, not the whole declaration, so int a, b; gives separate errors
            // for a and for b.
            IXVariableDeclarationFragment field = (IXVariableDeclarationFragment) node.getCurrentJavaNode();
          
            String name = field.getName().getIdentifier();
            if (_ignoreList.contains (name)) {
                return null;
            }
          
            @SuppressWarnings("unchecked")
            Map<String,List<IXMethodDeclaration>> table = (Map<String,List<IXMethodDeclaration>>) Node.getGlobalAttribute (FIELDS.METHOD_NAME_SET);
            // If no method was recorded, the table is empty and every resolvable, non-ignored
            // field gets both errors.
            if (table == null) {
                table = new Hashtable<String,List<IXMethodDeclaration>>();
            }
          
            Set<Map.Entry<String,List<IXMethodDeclaration>>> methNames = table.entrySet();
            List<JtestError> errors = new ArrayList<JtestError>();
            IXVariableBinding vb = field.resolveBinding();
            // Fields whose binding or type cannot be resolved produce no errors at all, rather
            // than two.
            if (FIELDS.isNullBinding (vb)) { return null; }

            IXTypeBinding field_type = vb.getType();
            if (FIELDS.isNullBinding (field_type)) { return null; }
          
            IXSimpleName field_name = field.getName();
            String field_name_str = field_name.getIdentifier();
          
            boolean foundGetter = false;
            boolean foundSetter = false;
            // Scans every recorded method, not only those whose name matches the field. RulesUtil
            // decides which field a method gets or sets, and the match is by variable binding, so
            // the method name itself is not compared with the field name here.
            for(Iterator methNamesIter = methNames.iterator();methNamesIter.hasNext();){
                Map.Entry<String,List<IXMethodDeclaration>> currEntry = (Map.Entry<String,List<IXMethodDeclaration>>) methNamesIter.next();
                List<IXMethodDeclaration> meths = currEntry.getValue();
                int size = meths.size();
                for (int i = 0; i < size; i++) {
                    IXMethodDeclaration mdecl = meths.get (i);
                    IXVariableBinding getter = RulesUtil.findGetterField (mdecl);
                    if (getter != null && getter.equals (vb)) {
                        foundGetter = true;
                    }
            
                    IXVariableBinding setter = RulesUtil.findSetterField (mdecl);
                    if (setter != null && setter.equals (vb)) {
                        foundSetter = true;
                    }
                }
            }
          
            // A field with neither accessor gets two errors at the same position, message 1 for
            // the missing getter and message 2 for the missing setter, each with the field name as
            // argument.
            if (!foundGetter) {
                JtestError error = new JtestError (getPosition (field_name), getErrorMessage (1, field_name_str));
                errors.add (error);
            }
            if (!foundSetter) {
                JtestError error = new JtestError (getPosition (field_name), getErrorMessage (2, field_name_str));
                errors.add (error);
            }
            // Returns null for ignored or unresolvable fields; otherwise it returns the list
            // converted by toJtestErrorArray, which may be empty.
            return toJtestErrorArray (errors);
        }
    }
  
    public FIELDS(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    // rule params
    private List<String> _ignoreList = null;
  
    // shared constants
    private final static String FIELD_DECL = "FIELD_DECL";
    /**
     * Key of the global attribute shared between MethodChecker, which fills the table, and
     * FieldError, which reads it.
     */
    private final static String METHOD_NAME_SET = "METHOD_NAME_SET";
    public static final String DEFAULT_IGNORE_LIST = "";
    public static final String SP = ";";
  
    private final static int[] NODE_TYPES = {IXASTNode.TYPE_DECLARATION};
}
