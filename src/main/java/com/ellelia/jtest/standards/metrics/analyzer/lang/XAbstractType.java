/*
 * Wraps a type declaration node as a metrics item and computes its line counts, method and field
 * lists, lack of cohesion, type references, types used and remote calls. Methods, fields and the
 * two visitor counts are built on first request and then cached. Line-based counts subtract the
 * lines of directly nested types, so each type counts only its own text. Most metrics run a
 * visitor with virtual-node support over the declaration node. When a statistics object is
 * provided, they also append details to it and report it through debug logging.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitorForLombokFactory;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.ICompilationUnitItem;
import com.ellelia.jtest.standards.metrics.analyzer.IFieldItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.IXLanguageItemsFactory;
import com.ellelia.jtest.standards.metrics.analyzer.lang.visitors.ReferenceTypeVisitor;
import com.ellelia.jtest.standards.metrics.analyzer.lang.visitors.RemoteMethodsInvocationVisitor;
import com.ellelia.jtest.standards.metrics.analyzer.lang.visitors.TypePropertiesVisitor;
import com.ellelia.xtest.common.filters.IFilter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implementation of base {@link IAbstractTypeItem} object
 */
@SuppressWarnings("nls")
public abstract class XAbstractType extends XLanguageItem implements IAbstractTypeItem, IJtestLogger {

  /**
   * Null until initMethods fills it on the first getMethods call; after that it is never rebuilt.
   */
  private IMethodItem[]           _aMethods          = null;
  /**
   * One item per variable fragment, so a declaration like "int a, b;" yields two field items.
   */
  private IFieldItem[]            _fields            = null;
  /**
   * Null means calculateTypeProperties has not yet run for this instance.
   */
  private volatile Integer        _iNumberTypesUsed  = null;
  /**
   * Filled once under double-checked locking in getNumberReferenceTypeInClass; volatile makes the
   * write visible to threads that read the field outside the lock.
   */
  private volatile Integer        _typeRefrencesCount = null;

  protected static final String _GETTING_DATA_ERROR_MSG = "Error getting data from source"; //$NON-NLS-1$

  /**
   * Constructor of base type object implementation
   * @param itemsFactory item factory
   * @param node abstract type declaration node
   * @param parent parent item
   */
  protected XAbstractType(IXLanguageItemsFactory itemsFactory, IXASTNode node, ILanguageItem parent) {
    super(itemsFactory, node, parent);
  }

  @Override
  public int getNoOfCommentLines() {
    // Passes false, whereas the compilation unit item passes true for the same calculation.
    return calcNoOfCommentLines(false);
  }

  @Override
  public boolean isValid() {
    ILanguageItem parent = getParent();
    // A type without a parent is invalid; otherwise validity is decided by the parent, recursively
    // up the item chain.
    if (parent == null) {
      return false;
    }
    return parent.isValid();
  }

  @Override
  public int getNoOfBlankLines() {
    return calcNumOfBlankLines();
  }

  @Override
  public int getFlags() {
    // Any caller of getFlags on a type item gets UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  /**
   * Return all methods of type. first traverse through all tree to find all children and then
   * filter to get only methods declared directly inside type declaration
   * @return list of methods items
   */
  @Override
  public IMethodItem[] getMethods() {
    // Statistics may be null, in which case the method array is only built and returned, with no
    // reporting.
    IStatistics statistics = StatisticsProvider.provideStatistics();
    initMethods();
    if (statistics != null) {
      StringBuilder sb = new StringBuilder();
      // Lists one full ID per line so the report shows exactly which methods were kept.
      for (IMethodItem methodItem : _aMethods) {
        sb.append(methodItem.getFullId());
        sb.append(System.lineSeparator());
      }
      statistics.add("METRIC: methods: " + System.lineSeparator() + sb);
      statistics.add("METRIC: final number of methods: " + _aMethods.length);
      debug(() -> statistics.report(this));
    }
    return _aMethods;
  }

  @Override
  public IFieldItem[] getFields() {
    initFields();
    return _fields;
  }

  private void initFields() {
    if (_fields != null) {
      return;
    }
    List<IFieldItem> fields = new ArrayList<IFieldItem>();
    // Fields come straight from the declaration node, not from getChildren, which holds only
    // methods and initializers.
    IXFieldDeclaration[] xFieldDeclarations = ((IXAbstractTypeDeclaration) getNode()).getFields();
    for (IXFieldDeclaration xFieldDeclaration : xFieldDeclarations) {
      List<IXVariableDeclarationFragment> xFieldFragments = xFieldDeclaration.fragments();
      for (IXVariableDeclarationFragment xFieldFragment : xFieldFragments) {
        // Each fragment gets its own item but shares its declaration, so fragments of one
        // declaration share its modifiers and type.
        fields.add(new XFieldItem(xFieldDeclaration, xFieldFragment, getFactory(), this));
      }
    }
    // The cache is assigned only after the loop, so an exception part-way leaves _fields null and
    // the next call starts over.
    _fields = fields.toArray(new IFieldItem[fields.size()]);
  }

  private void initMethods() {
    if (_aMethods != null) {
      return;
    }

    List<IMethodItem> aMethods = new ArrayList<IMethodItem>();
    // Children also include initializers, which the instanceof check below drops.
    List<ILanguageItem> children = getChildren();
    for (ILanguageItem child : children) {
      if (child instanceof IMethodItem) {
        // Keeps a method only if its parent's full ID equals this type's ID; the cast requires
        // every method child's parent to be an IAbstractTypeItem.
        String sChildId = ((IAbstractTypeItem)child.getParent()).getFullId();
        if (sChildId.equals(getFullId())) {
          aMethods.add((IMethodItem)child);
        }
      }
    }
    _aMethods = aMethods.toArray(new IMethodItem[aMethods.size()]);
  }

  @Override
  public int getNumberTypesUsed() {
    // Computed lazily by running TypePropertiesVisitor once; later calls reuse the stored Integer.
    if (_iNumberTypesUsed == null) {
      calculateTypeProperties();
    }
    return _iNumberTypesUsed;
  }

  @Override
  protected List<ILanguageItem> initChildren() {
    List<ILanguageItem> result = new ArrayList<ILanguageItem>();
    IXAbstractTypeDeclaration typeDeclaration = (IXAbstractTypeDeclaration) getNode();
    List<IXBodyDeclaration> bodyDeclarations = typeDeclaration.bodyDeclarations();
    for (IXBodyDeclaration bodyDeclaration : bodyDeclarations) {
      // Virtual nodes are skipped, and only method declarations and initializers become children;
      // fields and nested types do not.
      if (!bodyDeclaration.isVirtualNode()
          && (bodyDeclaration instanceof IXMethodDeclaration || bodyDeclaration instanceof IXInitializer)) {
        result.add(getFactory().getLanguageItem(bodyDeclaration, this));
      }
    }
    return result;
  }

  @Override
  public String getName() {
    // Strips the package prefix from the qualified name: with package "a.b" and qualified name
    // "a.b.Outer$Inner", the result is "Outer$Inner".
    String sPackageName = getPackageName();
    String sTypeFQName = getTypeFQName();
    // A null or blank package, such as the default package, returns the qualified name unchanged.
    if (sPackageName == null || sPackageName.trim().length() == 0) {
      return sTypeFQName;
    }

    if (!sTypeFQName.startsWith(sPackageName + ".")) { //$NON-NLS-1$
      warnTrace(MessageFormat.format("Cannot find package name in typeName! package >{0}< typeFQName >{1}<", sPackageName, sTypeFQName)); //$NON-NLS-1$
      return sTypeFQName;
    }

    // The +1 skips the dot after the package name.
    return sTypeFQName.substring(sPackageName.length() + 1);
  }

  /**
   * @return type fully qualified name
   */
  public String getTypeFQName() {
    return getFQNameForNode((IXAbstractTypeDeclaration) getNode());
  }

  private String getFQNameForNode(IXAbstractTypeDeclaration node) {
    // Tries the binding's qualified name, then its binary name, then recurses to the enclosing
    // type and joins with "$". Example: Inner inside a type named p.Outer, with neither name
    // available, gives "p.Outer$Inner"; with no enclosing type it falls back to the simple binding
    // name.
    IXTypeBinding xBinding = node.resolveBinding();
    String qName = xBinding.getQualifiedName2();
    if (qName != null && !qName.isEmpty()) {
      return qName;
    }
    String binaryName = xBinding.getBinaryName();
    if (binaryName != null) {
      return binaryName;
    }
    // Only a TYPE_DECLARATION enclosing node is searched for, and it is cast to
    // IXAbstractTypeDeclaration for the recursive call.
    IXASTNode enclosingNode = node.getEnclosingNode(IXASTNode.TYPE_DECLARATION);
    if (enclosingNode != null) {
      return getFQNameForNode((IXAbstractTypeDeclaration)enclosingNode) + "$" + xBinding.getName2();
    }
    return xBinding.getName2();
  }

  private String getSimpleName() {
    return ((IXAbstractTypeDeclaration) getNode()).getName().getIdentifier();
  }

  @Override
  public String getFullId() {
    // A top-level type gives "<unit id>#<qualified name>", for example "proj/src/p/A.java#p.A". A
    // nested type appends "$<simple name>" to its parent's ID, giving "...#p.A$B". A type without
    // a parent gives its name followed by "#".
    if (getParent() != null) {
      if (getParent() instanceof ICompilationUnitItem) {
        return getParent().getFullId() + "#" + getTypeFQName();
      }
      else {
        return getParent().getFullId() + "$" + getSimpleName();
      }
    }
    return getName() + "#";
  }

  @Override
  public List<IXASTNode> getNestedTypes(Depth depth) {
    // The matched kinds are classes and interfaces, annotations, enums and records.
    List<IXASTNode> findNodes = getNode().findNodes(getDepthFilter(depth), new int[] {
        IXASTNode.TYPE_DECLARATION, IXASTNode.ANNOTATION_TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION, IXASTNode.RECORD_DECLARATION });
    // Copied before removal so the list returned by findNodes is left untouched.
    List<IXASTNode> arrayList = new ArrayList<IXASTNode>(findNodes);
    Iterator<IXASTNode> iterator = arrayList.iterator();
    IXASTNode node = getNode();
    while (iterator.hasNext()) {
      // Removes this node itself, matched by reference, in case findNodes includes the starting
      // node; only the first match is removed.
      if (node == iterator.next()) {
        iterator.remove();
        break;
      }
    }
    return arrayList;
  }

  private IFilter getDepthFilter(Depth depth) {
    // Depth.ONE keeps only nodes whose enclosing type is this node; any other depth accepts every
    // found node.
    return depth == Depth.ONE ? new DepthOneFilter(getNode()) : ACCEPT_ALL_FILTER;
  }

  @Override
  public double getLackOfCohesion() {
    IStatistics statistics = StatisticsProvider.provideStatistics();
    double dResult = 0;
    IMethodItem[] aMethods = getMethods();
    IFieldItem[] aFields = getFields();
    int iq = aFields.length;
    // The result stays 0 unless the type has at least two fields and at least two methods.
    if (iq > 1 && aMethods.length > 1) {
      int sum = 0; //IFiredMethodsNo
      int n = 0; //IFirdMethodDoesntEqZero

      Set<IMethodItem> methods = new HashSet<IMethodItem>();
      for (int i = 0; i < iq; i++) {
        // getMethodsUsingField calls getMethods each time, so with statistics enabled the method
        // list is reported again for every field.
        IMethodItem[] aFounded = getMethodsUsingField(aFields[i]);
        if (aFounded.length > 0) {
          n++;
        }
        // The set counts a method that uses several fields once in m, while sum counts it once per
        // field.
        methods.addAll(Arrays.asList(aFounded));
        sum = sum + aFounded.length;
      }
      int m = methods.size();
      if (statistics != null) {
        StringBuilder sb = new StringBuilder();
        for (IMethodItem item : methods) {
          sb.append(item.getFullId());
          sb.append(System.lineSeparator());
        }
        int sumOfMethodsUsingFields = sum;
        int numberOfFields = n;
        int methodsUsingFields = m;
        statistics.add("METRIC.LCOM: distinct methods which use fields of this class (including constructors): " + System.lineSeparator() + sb);
        statistics.add("METRIC.LCOM: number of all methods which use at least one field of this class - may overlap (including constructors) (sum): " + System.lineSeparator() + sumOfMethodsUsingFields);
        statistics.add("METRIC.LCOM: number of distinct methods which use at least one field of this class (m must be > 1): " + System.lineSeparator() + methodsUsingFields);
        statistics.add("METRIC.LCOM: number of fields that are used by at least one method of this class (n must be > 0): " + System.lineSeparator() + numberOfFields);
      }
      // m > 1 keeps (1 - m) non-zero, and n > 0 keeps the average's divisor non-zero. Example:
      // fields a, b, c used by 2, 1 and 0 methods, with 2 distinct methods, give sum=3, n=2,
      // avg=1.5 and |(1.5-2)/(1-2)| = 0.5.
      if (m > 1 && n > 0) {
        double dAvg = (double)sum / (double)n;
        dResult = Math.abs((dAvg - (double)m)
                    / (double)(1 - m));
        if (statistics != null) {
          statistics.add("METRIC.LCOM: average calculated by: (all methods which use fields (sum) / number of used fields (n)) : (avg(m(f)): " + dAvg);
          double finalResult = dResult;
          statistics.add("METRIC.LCOM: current METRIC.LCOM value (avg(m(f) - m) / (1 - m)): " + finalResult);
        }
      }
      if (statistics != null) {
        debug(() -> statistics.report(this));
      }
    }
    return dResult;
  }

  @SuppressWarnings("synthetic-access")
  @Override
  public int getNumberReferenceTypeInClass() {
    if (_typeRefrencesCount == null) {
      // The second null check inside the lock stops two threads that both saw null from counting
      // twice.
      synchronized (this) {
        if (_typeRefrencesCount == null) {
          _typeRefrencesCount = countAllTypeReferences();
        }
      }
    }
    return _typeRefrencesCount;
  }

  @Override
  public int getNoOfSourceLines() {
    int nestedSourceLines = 0;
    // Only depth-one nested types are subtracted, since deeper ones lie inside a depth-one nested
    // type's text and subtracting them too would count them twice.
    for (IXASTNode node : getNestedTypes(Depth.ONE)) {
      nestedSourceLines += getNoOfSourceLines(node);
    }
    return super.getNoOfSourceLines() - nestedSourceLines;
  }

  @Override
  protected int calcNumOfBlankLines() {
    int nestedBlankLines = 0;
    for (IXASTNode node : getNestedTypes(Depth.ONE)) {
      nestedBlankLines += calcNumOfBlankLines(node);
    }
    return super.calcNumOfBlankLines() - nestedBlankLines;
  }

  @Override
  public int getNoOfPhysicalLines() {
    IStatistics statistics = StatisticsProvider.provideStatistics();
    int nestedPhysicalLines = 0;
    for (IXASTNode node : getNestedTypes(Depth.ONE)) {
      nestedPhysicalLines += getNoOfPhysicalLines(node);
    }
    int number = super.getNoOfPhysicalLines() - nestedPhysicalLines;
    if (statistics != null) {
      int nestedPhysicalLinesNo = nestedPhysicalLines;
      // Calls super again only so the unadjusted count can be reported.
      int physicalLines = super.getNoOfPhysicalLines();
      statistics.add("METRIC: type physical lines: " + physicalLines );
      statistics.add("METRIC: nested type physical lines: " + nestedPhysicalLinesNo );
      statistics.add("METRIC: final type physical lines: " + number );
      debug(() -> statistics.report(this));
    }
    return number;
  }

  @Override
  public int getNumberOfRemoteCalls() {
    IStatistics statistics = StatisticsProvider.provideStatistics();
    IXASTNode node = getNode();
    // Uses the subclass's getTypeBinding, while the other visitors here use the node's
    // resolveBinding.
    RemoteMethodsInvocationVisitor visitor = new RemoteMethodsInvocationVisitor(getTypeBinding(), statistics);
    XASTVisitorForLombokFactory.getVisitorWithVirtualNodeSupport(visitor).applyVisitorFor(node);
    int number = visitor.getNumberOfRemoteMethodsInvocation();
    if (statistics != null) {
      statistics.add("METRIC: number of remote calls: " + number );
      debug(() -> statistics.report(this));
    }
    return number;
  }

  protected abstract IXTypeBinding getTypeBinding();

  /**
   * Called only from the locked block in getNumberReferenceTypeInClass, so it runs once per
   * instance.
   */
  private int countAllTypeReferences() {
    IStatistics statistics = StatisticsProvider.provideStatistics();
    IXAbstractTypeDeclaration xAbstractTypeDeclaration = (IXAbstractTypeDeclaration) getNode();
    IXTypeBinding xTypeBinding = xAbstractTypeDeclaration.resolveBinding();

    ReferenceTypeVisitor visitor = new ReferenceTypeVisitor(xTypeBinding, statistics);
    XASTVisitorForLombokFactory.getVisitorWithVirtualNodeSupport(visitor).applyVisitorFor(getNode());
    int number = visitor.getTypeReferencesCount();
    if (statistics != null) {
      debug(() -> statistics.report(this));
    }
    return number;
  }

  private IMethodItem[] getMethodsUsingField(IFieldItem fieldItem) {
    IMethodItem[] aMethodsItem = getMethods();
    List<IMethodItem> methodUsingfield = new ArrayList<IMethodItem>();
    for (IMethodItem methodItem : aMethodsItem) {
      IXASTNode xMethodNode = methodItem.getNode();
      // Scans every simple name in the method's subtree. A name matches when it resolves to a
      // field binding whose name equals fieldItem's name, so matching is by name, not by binding
      // identity.
      List<IXSimpleName> xSimpleNames = xMethodNode.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
      boolean bUsingField = false;
      for (IXSimpleName xSimpleName : xSimpleNames) {
        IXBinding xSimpleBinding = xSimpleName.resolveBinding();
        if (xSimpleBinding instanceof IXVariableBinding && ((IXVariableBinding) xSimpleBinding).isField()) {
          String sUsedFieldName = ((IXVariableBinding) xSimpleBinding).getName();
          String sFieldName = fieldItem.getName();
          if (sFieldName.equals(sUsedFieldName)) {
            bUsingField = true;
            // One matching name is enough; each method appears at most once per field.
            break;
          }
        }
      }
      if (bUsingField) {
        methodUsingfield.add(methodItem);
      }
    }
    return methodUsingfield.toArray(new IMethodItem[methodUsingfield.size()]);
  }

  private void calculateTypeProperties() {
    IStatistics statistics = StatisticsProvider.provideStatistics();
    IXAbstractTypeDeclaration xAbstractTypeDeclaration = (IXAbstractTypeDeclaration) getNode();
    IXTypeBinding xTypeBinding = xAbstractTypeDeclaration.resolveBinding();

    TypePropertiesVisitor typePropertiesVisitorVisitor = new TypePropertiesVisitor(xTypeBinding, statistics);
    XASTVisitorForLombokFactory.XASTVisitorWrapper visitorWrapper = XASTVisitorForLombokFactory.getVisitorWithVirtualNodeSupport(typePropertiesVisitorVisitor);
    visitorWrapper.applyVisitorFor(getNode());
    // Setting the Integer marks the property as computed for getNumberTypesUsed.
    _iNumberTypesUsed = typePropertiesVisitorVisitor.getNumberTypeUsed();
    if (statistics != null) {
      debug(() -> statistics.report(this));
    }
  }

  /**
   * Used by getDepthFilter for every depth other than ONE.
   */
  private static final IFilter ACCEPT_ALL_FILTER = new IFilter() {

    @Override
    public boolean accepts(Object obj) {
      return true;
    }
  };

  private static class DepthOneFilter implements IFilter {

    private final IXASTNode parentNode;

    public DepthOneFilter(IXASTNode parent) {
      parentNode = parent;
    }

    @Override
    public boolean accepts(Object obj) {
      // Assumes every filtered object is an IXASTNode and compares enclosing types by reference.
      IXASTNode xn = (IXASTNode)obj;
      if (xn.getEnclosingType2() == parentNode) {
        return true;
      }
      return false;
    }

  };

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
