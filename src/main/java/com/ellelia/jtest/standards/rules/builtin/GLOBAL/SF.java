/*
 * Reports non-final fields whose writes, according to the global field-usage data, all happen
 * where a final field could be assigned. The head node visits variable declaration fragments.
 * build installs the checker and error display and loads the options and ignore table into fields
 * that the checker reads, so it must run first. The checker keeps field bindings declared in field
 * declarations whose declaring class no ignore-table row matches. checkFieldDeclaration then
 * filters by the visibility and static options and walks the usages.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.globals.data.SDFieldUsage;
import com.ellelia.jtest.globals.data.SDMethod;
import com.ellelia.jtest.globals.data.SDType;
import com.ellelia.jtest.globals.util.PTMFId;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class SF extends AbstractParameterizedRule implements IGlobalRule, IJtestLogger {
   
   private class FieldChecker implements IJavaNodeChecker
   {
      @Override
      @SuppressWarnings("rawtypes")
      public final CheckType.CType check(Node node, IXASTNode javanode) 
      {
         // The cast relies on getHeadNodeTypes limiting visits to variable declaration fragments.
         IXVariableDeclarationFragment fieldFrag = (IXVariableDeclarationFragment) javanode;
         IXVariableBinding vb = fieldFrag.resolveBinding();
         if (isNullBinding(vb) || !vb.isField()) { // only care about field
            return FALSE;
         }
         // The ignore table is matched against the class that declares the field and against its
         // direct superclass.
         IXTypeBinding declaringClass = vb.getDeclaringClass();
         if (isIgnoredType(declaringClass)) {
            return FALSE;
         }
         
         IXASTNode parent = fieldFrag.getParent();
         
         // must in field declaration
         if (parent == null)
            return FALSE;
         // Only a FIELD_DECLARATION parent is checked; any other parent type falls through to
         // FALSE.
         switch (parent.getNodeType()) {
            case IXASTNode.FIELD_DECLARATION: // field declaration
            {
               // okay hit it
               boolean result = checkFieldDeclaration(node, fieldFrag, (IXFieldDeclaration) fieldFrag.getParent());
               if (result)
                  return TRUE;
               break;
            }
         }
         return FALSE;
      }
   }
   
   // variable declaration fragment node type
   private static final int[] HEAD_NODES = {IXASTNode.VARIABLE_DECLARATION_FRAGMENT};
   
/*  RuleModel storage keys  */ 
   private static final String CHECK_UNUSED                = "CHECK_UNUSED"; 
   private static final String STATIC_FIELD                = "STATIC_FIELD";     
   private static final String PUBLIC_FIELD                = "PUBLIC_FIELD"; 
   private static final String PROTECTED_FIELD             = "PROTECTED_FIELD";
   private static final String PACKAGE_FIELD               = "PACKAGE_FIELD";
   
   /**
    * Each element is a two-entry String array holding the superclass pattern and then the class
    * pattern, built from the ignore table rows.
    */
   private List _ignoreTypes = null;
   /**
    * When true, fields with no recorded usages are still examined, so a field with an initializer
    * and no usages is reported.
    */
   private boolean _checkUnused = false; 
   /**
    * When true, non-static fields are rejected before any usage is examined.
    */
   private boolean _checkStaticFieldOnly = false; 
   /**
    * These three visibility flags choose which non-private fields are checked;
    * isAcceptableModifier never accepts private fields.
    */
   private boolean _publicField = false;   
   private boolean _protectedField = false;
   private boolean _packageField = false;
   
   private TableModel _ignoreTypeTableObj;
   private final static String IGNORE_TYPE_TABLE = "IGNORE_TYPE_TABLE";
   
   private static final String IGNORE_SUPER_CLASS = "IGNORE_SUPER_CLASS"; 
   private static final String IGNORE_CURRENT_CLASS = "IGNORE_CURRENT_CLASS"; 
   
   private static final String TYPE_SEPARATOR = "@";
   
  public SF(JtestRuleTemplate ruleInst)
  {
     super(ruleInst);
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
     return HEAD_NODES;
  }
  
  @Override
  @SuppressWarnings({"cast", "unchecked"})
  protected void build(Node headNode)
  {
     headNode.setNodeChecker(getFieldChecker());
     headNode.setErrorDisplay(new FieldError());  
     
     // Two text columns, superclass then class, matching the cell indices 0 and 1 read in
     // getIgnoredType.
     TableColumnTextModel superclassColumn = new TableColumnTextModel(IGNORE_SUPER_CLASS, (String)null);
     TableColumnTextModel classColumn =  new TableColumnTextModel(IGNORE_CURRENT_CLASS,(String) null);
     TableModel table = new TableModel(new TableColumnModel[] {superclassColumn,classColumn});
     _ignoreTypeTableObj = table.load(getStringStoreValue(IGNORE_TYPE_TABLE));
     // Must follow the table load, since getIgnoredType reads _ignoreTypeTableObj.
     _ignoreTypes = getIgnoredType();
     /*      get configuration value from global store      */
     _publicField = getBooleanStoreValue(PUBLIC_FIELD); 
     _protectedField = getBooleanStoreValue(PROTECTED_FIELD);
     _packageField = getBooleanStoreValue(PACKAGE_FIELD);
     _checkStaticFieldOnly = getBooleanStoreValue(STATIC_FIELD);
     _checkUnused = getBooleanStoreValue(CHECK_UNUSED);
  }
  /**
   * Protected hook so a subclass can supply a different checker; build installs whatever it
   * returns.
   */
  protected IJavaNodeChecker getFieldChecker() {
     return new FieldChecker();
  }
  
  /* Returns true when the field is only assigned where it could be declared final. */
  protected final boolean checkFieldDeclaration(Node node, 
                                                IXVariableDeclarationFragment decl,
                                                IXFieldDeclaration fdecl) {

    try {
      IXVariableBinding vb = decl.resolveBinding();
      
      if (!isAcceptableModifier(vb)) {
        return false;
      }

      // With _checkUnused off, a field with no recorded usages skips the block and ends at the
      // last return false.
      List<SDFieldUsage> fieldUsages = getGlobalAPI().getFieldUsages(decl);
      if(_checkUnused || !fieldUsages.isEmpty()) {
        boolean isStatic = XModifierUtil.isStatic(fdecl.getModifiers());
        boolean withoutInitialization = decl.getInitializer() == null; 
        boolean enclosedByInitializer = false;
        // Stays -1 until a write is found in an allowed place and becomes 1 after one. A field
        // without an initializer that never reaches 1 is rejected.
        int canBeFinalized = -1;
        // Collects the ids of constructors that write this instance field; they are later compared
        // with every constructor of the type.
        Set<String> usedInConstructor = new HashSet<>();
    
        for (SDFieldUsage sdFieldUsage : fieldUsages) {
          // Read usages never affect the outcome.
          if (sdFieldUsage.isType(SDFieldUsage.TYPE_READ)) {
            continue;
          }
    
          if (withoutInitialization) {
            // Without an initializer, every remaining usage must lie in a static or instance
            // initializer or in a constructor. Any other usage rejects the field.
            if (sdFieldUsage.getEnclosedByConstructor() != null || 
                sdFieldUsage.isType(SDFieldUsage.TYPE_ENCLOSED_BY_STATIC_INITIALIZER) ||
                sdFieldUsage.isType(SDFieldUsage.TYPE_ENCLOSED_BY_INITIALIZER)) {
              
              if (!isStatic) {
                if (sdFieldUsage.isType(SDFieldUsage.TYPE_ENCLOSED_BY_INITIALIZER)) { 
                  enclosedByInitializer = true;
                  canBeFinalized = 1;
                } else {
                  String enclosingConstructor = sdFieldUsage.getEnclosedByConstructor();
                  if (enclosingConstructor != null) {
                    // A constructor usage seen after an initializer usage rejects the field, so the
                    // result depends on usage order.
                    if (enclosedByInitializer) {
                      // Example: an instance-initializer write followed by a write in constructor
                      // K returns false here. With the order reversed, this point is passed and
                      // the method later returns true through enclosedByInitializer.
                      return false;
                    } else {
                      usedInConstructor.add(enclosingConstructor);
                    }
                  }
                  canBeFinalized = 1;
                } 
              } else if(isStatic && sdFieldUsage.isType(SDFieldUsage.TYPE_ENCLOSED_BY_STATIC_INITIALIZER)) { 
                  // For a static field only a static-initializer write sets the flag. A
                  // constructor or instance-initializer write passes the outer test without
                  // setting it.
                  canBeFinalized = 1; 
              }   
            } else {
              // hasn't final value
              // ignore it
              return false;
            }
          } else {
            /*
             *  Has initializer
             *  so just ignore it when it is reference at other place
             */
            return false;
          }
        }
    
        if (withoutInitialization) {
          if (canBeFinalized == 1) {
    
            // Static fields and fields with an initializer usage are reported without looking at the
            // constructors.
            if (isStatic) {
              return true;
            } else if(enclosedByInitializer) {
              return true;
            }
            
            // Reached only for an instance field whose allowed writes were all in constructors.
            IXAbstractTypeDeclaration enclosingType = fdecl.getEnclosingType2();
            Optional<SDType> optSDType = getGlobalAPI().getSDType(enclosingType);
            
            // Without global type data the constructor list cannot be compared, so the field is
            // reported.
            if(optSDType.isEmpty()) {
              return true;
            } else {
              String typeQName = optSDType.get().getTypeQName();
              Map<String,SDMethod> methods = optSDType.get().getMethods();
              for (Map.Entry<String,SDMethod> entry : methods.entrySet()) {
                if (entry.getValue().isType(SDMethod.METHOD_TYPE_CONSTRUCTOR)) {
                  // The id is built from the type name and method key so it can be compared with
                  // the enclosing-constructor ids collected above. Every constructor of the type
                  // must be among them.
                  String methodId = PTMFId.builder().type(typeQName).method(entry.getKey()).build().sId;
                  // Example: if constructors A and B both write the field, usedInConstructor holds
                  // both ids and the loop ends in true. A third constructor C that never writes it
                  // makes this return false.
                  if (!usedInConstructor.contains(methodId)) {
                    // if constructor does not use the field then do not allow it
                    return false;
                  }
                }
              }
              return true;
            }
          }
        } else {
          // With an initializer, any non-read usage returns false inside the loop, so reaching
          // here means no writes were recorded.
          return true;
        }
      }
      // Reached when a field without an initializer has no allowed write, or when _checkUnused is
      // off and there are no usages.
      return false;

    } catch (Throwable thr) {
      // Any Throwable is logged, and control falls to the final return, which reports the field.
      error("GLOBAL - exception:", thr); //$NON-NLS-1$ 
    }
    return true;
  }

  private boolean isAcceptableModifier(IXVariableBinding vb) {

    if (isNullBinding(vb)) {
      return false;
    }

    int modifier = vb.getModifiers();

    // Fields that are already final are never reported.
    if (XModifierUtil.isFinal(modifier)) {
      return false;
    }

    // only check static field
    if(_checkStaticFieldOnly) {
      if (!XModifierUtil.isStatic(modifier)) {
        return false;
      }
    }

    // Public is tested before protected and private; a field with none of these modifiers uses the
    // package flag.
    if (XModifierUtil.isPublic(modifier)) {
      return _publicField; // public
    } else if (XModifierUtil.isProtected(modifier)) {
      return _protectedField; // protected
    } else if (XModifierUtil.isPrivate(modifier)) {
      return false; // private
    }
    return _packageField; // package
  }


  /**
   * Turns each table row into a {superclass, class} pair; an empty table gives an empty list, so
   * nothing is ignored.
   */
  private List getIgnoredType() {
     List types = new ArrayList();
     List<TableRowModel> rows = _ignoreTypeTableObj.getTableRows();
     for(int i=0; i< rows.size(); i++){
       TableRowModel row = rows.get(i);
       String superType = row.getCell(0).getStringValue();
       String type = row.getCell(1).getStringValue();      
       String[] ignoredType = new String[] {superType, type};
       types.add(ignoredType);
     }     
     return types;
   }
   
  
  private boolean isIgnoredType(IXTypeBinding binding) {
    
    // The class is matched by getName, while the superclass is matched by its qualified name.
    String typeName = binding.getName();
    IXTypeBinding superclass = binding.getSuperclass();
    
    // A declaring class without a superclass binding is never ignored.
    if(isNullBinding(superclass)){
      return false;
    }    
        
    String superTypeName = superclass.getQualifiedName();
    Iterator iter = _ignoreTypes.iterator();
    while(iter.hasNext()) {
      String[] typeArr = (String[])iter.next();
         
      String superType = typeArr[0];
      String type = typeArr[1];
      
      // Rows with both cells blank are skipped. Any other row ignores the field only when both of
      // its patterns pass isValidGlobExp, called with false as the third argument.
      if(superType.trim().length()==0 && type.trim().length()==0){
        // both is empty , invalid value
        continue;
      }
      
      if(!isValidGlobExp(superType,superTypeName, false)){
        continue;
      }
      if(!isValidGlobExp(type,typeName, false)){
        continue;
      }
      return true;
    }
    
    return false;
  }
  
  /**
   * Builds one error at the field name. When the binding cannot be resolved, error stays null and
   * is passed to toJtestErrorArray as is.
   */
  class FieldError implements IJavaErrorDisplay {
      @Override
      public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node )
        throws Exception
      {
        JtestError error = null;
        // Takes the fragment from node.getCurrentJavaNode rather than from javanodes.
        IXVariableDeclarationFragment vfrag = (IXVariableDeclarationFragment) node.getCurrentJavaNode();     
        IXVariableBinding vb = vfrag.resolveBinding();
        if(!isNullBinding(vb)){
          error = new JtestError(getPosition(vfrag.getName()), getErrorMessage(1, vfrag.getName().getIdentifier())); 
        }
        return toJtestErrorArray(error);
      }    
    
  }
}
