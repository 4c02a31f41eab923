/*
 * Flags method calls listed in a configurable two-column table. build reads the table once from
 * the rule's stored string value into _methodsToCheck, then registers checkNode, which the
 * framework calls for each method invocation node. checkNode resolves the call's fully qualified
 * name and looks it up in the map. On a hit it stores a single error under "ERROR" that carries
 * both the matched name and that row's second-column entry.
 */
package com.ellelia.jtest.standards.rules.builtin.PB.CUB;

import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.HashMap;
import java.util.Map;

public class NCUCP extends JavaRule {
   public NCUCP(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
      // The map must be filled here, before any node is checked, because checkNode reads
      // _methodsToCheck without a null check.
      _methodsToCheck = processTable();
      headNode.setNodeChecker(this::checkNode);
      headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }

   private CheckType.CType checkNode(final Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      IXMethodInvocation ixMethodInvocation = (IXMethodInvocation)javaNode;
      IXMethodBinding ixMethodBinding = ixMethodInvocation.resolveMethodBinding();
      // An unresolved binding gives no name to look up, so the call is not reported.
      if(ixMethodBinding == null) {
         return ICheckerType.FALSE;
      }
      String sMethodFQName = ixMethodBinding.getFullyQualifiedName();
      
      // Lookup is exact string equality on the fully qualified name; a name absent from the table
      // yields null and the call passes.
      String sCorrectMethod = _methodsToCheck.get(sMethodFQName);
      if (sCorrectMethod == null) {
         return ICheckerType.FALSE;
      } else {
         // The position is the method name rather than the whole invocation, and the message
         // receives the matched name and the table's second cell as its arguments.
         node.setAttribute("ERROR", new JtestError(getPosition(ixMethodInvocation.getName()), getErrorMessage(1, sMethodFQName, sCorrectMethod)));
         return ICheckerType.TRUE;
      }
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return new int[]{IXASTNode.METHOD_INVOCATION};
   }

   private Map<String, String> processTable() {
      TableModel tablePairs = new TableModel(new TableColumnModel[]{new TableColumnTextModel(), new TableColumnTextModel()});
      // Both columns are plain text, so each row gives one key string and one value string.
      tablePairs.load(getStringStoreValue(METHODS_TABLE_HEADER));
      Map<String, String> methods = new HashMap<>();

      for (TableRowModel row : tablePairs.getTableRows()) {
         String sFirstStatement = row.getCell(0).getStringValue();
         String sSecondStatement = row.getCell(1).getStringValue();
         // A key repeated in the table keeps only its last row's value, since HashMap.put replaces
         // the earlier entry.
         methods.put(sFirstStatement, sSecondStatement);
      }

      return methods;
   }

   private Map<String, String> _methodsToCheck;
   private static final String METHODS_TABLE_HEADER = "METHODS_TABLE_HEADER";
}
