package com.ellelia.jtest.parser.api;

import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.java.ApiLevel;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.xtest.common.filters.IFilter;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Common view of a Java syntax node: navigation over neighbours, parents, leaves and lines, plus
 * type and position data. Equality is by identity, as equals below states. The same source element
 * reached by two paths may therefore give two unequal wrappers, so neither equals nor hash-based
 * collections will merge them.
 */
public interface IXASTNode extends IXNode, IXNodeType, INode, IRulewizardJythonAPI {

  /**
   * Returns the node scope level (used by semantic parser)
   */
  int getScopeLevel();

  /**
   * Gets the content of the file this node is in.
   */
  @Override
  String getFileContent();

  /**
   * Gets's the string content of this node and all its child nodes.
   */
  @Override
  String getNodeContent();

  /**
   * True if node is an <b>abstract syntax tree node</b> and
   * not an <b>extended abstract syntax tree node</b> that wraps
   * an <b>abstract syntax tree node</b>.
   */
  boolean isASTNode();

  boolean isRealASTNodeWrapper();

  /**
   * For node types where GetGetStartLine() and getEndLine()
   * may not behave as expected, this method will correct the issue
   * (by setting the position to the first non-whitespace token of the node
   * and resetting the column).
   */
  IXASTNode getFirstNonWhitespaceToken();

  /**
   * For node types where GetGetStartLine() and getEndLine()
   * may not behave as expected, this method will correct the issue
   * (by setting the position to the last non-whitespace token of the node
   * and resetting the column).
   * <P>
   * {@code public void main(String[] args) } //
   * returned node position starts at {@code ...{@code String[] args}}
   * but should start at {@code {@code String[] args}...}
   */
  IXASTNode getLastNonWhitespaceToken();

  IParserPreferences getParserPreferences();

  /**
   * Get previous node in file (may not be same parent).
   */
  IXASTNode getPreviousNode();

  IXASTNode getPreviousASTNode();

  /**
   * Get if node is not a comment.
   */
  boolean isNonCommentNode();

  /**
   * Get if node is a syntax element (as opposed to a comment/whitespace).
   */
  boolean isNonWhitespaceNode();

  /**
   * Get if node has no sub-nodes.
   */
  boolean isLeafNode();

  /** 用于查找注解之前的注释节点 */
  IXASTNode getPreviousNonWhitespaceAndCommentNode();

  /**
   * 1. 从当前节点向前搜索，直到找到[Line Comment结束节点]或[其他节点出现换行]停止搜索。
   *    如果找到这两类节点，则返回第二类节点，否则返回null。 <br/>
   * 2. 输入[Line Comment结束节点]则返回上一个非空白非注释节点。
   */
  IXASTNode getPreviousPositionNonWhitespaceAndCommentNode();

  /** 往前找到第一个非空白非注释节点 */
  IXASTNode getPreviousNonWhitespaceAndCommentLeafNode();

  /** 往前找到第一个非空白节点 */
  IXASTNode getPreviousNonWhitespaceNode();

  /** 往前找到第一个非空白叶子节点 */
  IXASTNode getPreviousNonWhitespaceLeafNode();

  /** 往前找到第一个叶子节点 */
  IXASTNode getPreviousLeafNode();

  IXASTNode getPreviousNonCommentNode();

  /**
   * 返回nodeType相同且endPosition<=当前节点endPosition的第一个node。
   * i.e., value 1 in "if(x){}\n else{value2}" will be
   * returned from value 2 node.
   */
  IXASTNode getNextNode();

  /**
   * 获取下一个ASTNode
   */
  IXASTNode getNextASTNode();

  /** 用于查找注解之后的注释节点 */
  IXASTNode getNextNonWhitespaceAndCommentNode();

  /** 获取下一个非空白节点 */
  IXASTNode getNextNonWhitespaceNode();

  /** 查找下一个叶子节点 */
  IXASTNode getNextLeafNode();

  /** 查找下一个非空白叶子节点 */
  IXASTNode getNextNonWhitespaceLeafNode();

  /** 查找下一个非空白、非注释叶子节点 */
  IXASTNode getNextNonWhitespaceAndCommentLeafNode();

  /**
   * Gets this node's syntactic parent (which could be a wrapper node).
   */
  IXASTNode getParent();

  IXASTNode getJavaTextParent();

  /**
   * Gets the compilation unit wrapper for this node.
   */
  IXCompilationUnit getXCompilationUnit();

  /**
   * gets the line number and file name. Empty line object if unavailable.
   */
  IXLine getStartLineNode();

  /**
   * End-line counterpart of getStartLineNode.
   */
  IXLine getEndLineNode();

  IXLine getNextLineNode(int line);

  IXLine getPreviousLineNode(int line);

  /**
   * We use identity for equals because there is no guarantee that every call to getNode()
   * will return the same object instance. For example, the same node may result in a
   * different wrapping node if accessed from its parent and then from its child.
   */
  @Override
  boolean equals(Object o);

  /**
   * As we are using identity for ".equals(Object)", we must also override ".hashCode()"
   * and use the base Object.hashCode.
   */
  @Override
  int hashCode();

  @Override
  String toString();

  // ***** Navigation ***** //
  @Deprecated
  IXTypeDeclaration getEnclosingType();

  /**
   * In the generic getEnclosingNode and getEnclosingNodes overloads below, N is bound by the
   * caller's target type. A target type that does not match the node found surfaces as a
   * ClassCastException at the call site.
   */
  IXMethodDeclaration getEnclosingMethod();

  <N extends IXASTNode> N getEnclosingNode(int nodeType);

  <N extends IXASTNode> N getEnclosingNode(Class<N> nodeClass);

  <N extends IXASTNode> N getEnclosingNode(int[] nodeType);

  <N extends IXASTNode> N getEnclosingNode(Class<N>[] nodeClasses);

  <N extends IXASTNode> N getEnclosingNode(Object[] regex);

  <N extends IXASTNode> List<N> getEnclosingNodes(int[] nodeType);

  <N extends IXASTNode> List<N> getEnclosingNodes(Class<N>[] nodeClasses);

  <N extends IXASTNode> List<N> getEnclosingNodes(Object[] regex);

  IXASTNode getContainingType();

  /**
   * 查找指定类型的node，忽略当前节点本身，忽略模式为包含模式，es：
   * (JVar.class,
   * JDefinedClass.class)——>会依次检查(JDefinedClass/JVar/JDefinedClass/JVar...)类型的节点
   * (JVar.class,
   * null)——>会依次检查(JDefinedClass/JVar/JVar...)类型的节点
   */
  <T extends IXASTNode> List<T> findNodes(final int... nodeTypes);

  /**
   * @param filter 过滤到不需要的node，比如if(xxx){...}时，强制不递归else语句
   * @see #findNodes(int...)
   */
  <T extends IXASTNode> List<T> findNodes(IFilter<IXASTNode> filter, final int... nodeTypes);

  /**
   * Unlike findNodes, the filter here is typed on IXNode rather than IXASTNode, so a filter
   * written for one overload does not fit the other.
   */
  <T extends IXASTNode> List<T> findSubNodes(final int[] nodeTypes);

  <T extends IXASTNode> List<T> findSubNodes(final int[] nodeTypes, IFilter<IXNode> filter);

  IXASTNode getPreviousNode(int[] nodeTypes);

  IXASTNode getNextNode(int[] nodeTypes);

  boolean isFirstNodeInFile();

  boolean isLastNodeInFile();

  IXASTNode getNextNonSpaceAndCommentNode();

  /**
   * Get enclosing class declaration (alternative method for subsequent
   * compatibility). This method will not search over anonymous classes and
   * is safe to use in rules which that handle anonymous classes.
   *
   * @return XTypeDeclaration node corresponding to the enclosing class
   *         declaration; <b>null</b> if not found
   */
  IXAbstractTypeDeclaration getEnclosingType2();

  /**
   * Get the file name.
   *
   * @return File name without path; <b>null</b> if file name is not applicable
   *         or did not pass to the parser
   */
  @Override
  String getFileName();

  IJtestProject getJavaProject();

  /**
   * Get enclosing class declaration (alternative method for subsequent compatibility).
   *
   * @param bAnonymousOnly To search only anonymous member declarations set parameter to
   *          <b>true</b>. To search all type member declarations set parameter to
   *          <b>false</b>
   * @return XTypeDeclaration node corresponding to the enclosing class declaration;
   *         <b>null</b> if not found
   */
  IXASTNode getEnclosingType2(boolean bAnonymousOnly);

  IXASTNode getNextSignificantNodeAfterPosition();

  IXASTNode getNextNonWhitespaceNodeAfterPosition();

  IXASTNode getPreviousSignificantNodeBeforePosition();

  IXASTNode getPreviousSignificantNodeBeforePosition(int[] nodeTypes);

  IXASTNode getNextSignificantNodeAfterPosition(int[] nodeTypes);

  /**
   * Check whether this node is the first child of a control block statement and
   * can be repeated.
   * <p/>
   * 'Can be repeated' means that the block is not necessary executed just once but can be
   * repeated by some other operator, e.g. {@code for(int i=0;...)}
   *
   * @return true if this is the first child of a control block statement,
   *         otherwise false. For example one of the following:
   *         <pre>
   *          if (b) { System.out.println("block"); } else if (...) { /* condition is not executed only once
   *          for (int i=0; some condition; i++) { /* this block is executed repeatedly
   *                                              /* also new XASTNode for this variable x is created in each iteration
   *          while() {} /* this block executed repeatedly by the while loop.
   *          foo(new Thread(new Runnable() { /* Run() will be executed from some point in future (asynchronous).
   *          new Thread() { /* Run() will be executed from some point in future (asynchronous).
   *          arr.forEach(s -> { /* this block is executed repeatedly for each item
   *          arr.forEach(s -> /* this block can be repeated for each item
   *          /* comment line
   *          import java.util.*; /* import statement
   *          package java.util; /* package statement
   *         </pre>
   */
  boolean isControlStatement();

  /**
   * Check whether an <code>IASTNode</code> contains a sub node.
   *
   * @param node Sub node
   * @return If parent node contains the sub node, return true; otherwise return false
   */
  boolean contain(IXASTNode node, boolean sameFile);

  String getSourceLevel();

  /**
   * type must not be null. The annotation only documents this and does not enforce it at runtime.
   */
  IXTypeBinding resolveWellKnownType(@Nonnull String type);

  /**
   * 提供解析节点的API级别元数据
   * 
   * @return {@code ApiLevel}
   */
  ApiLevel getApiLevel();

  int getVirtualStartPosition();

  int getVirtualEndPosition();

  int getVirtualOrderSequence();

  boolean isVirtualNode();

  /**
   * @param strict 是否检查对应node节点文本内容全是空白字符
   */
  boolean isVirtualNode(boolean strict);
}
