/*
 * Counts the members of a type, enum or record that a subclass's visibility hooks accept,
 * producing one integer per type. estimateMetric walks fields, then methods, then enum constants,
 * then nested declarations at every depth, and asks one of the four abstract hooks about each.
 * When a statistics collector is present, it logs each counted name and the final total.
 * Subclasses decide which members count; this class only does the traversal and the sum.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.IEnumItem;
import com.ellelia.jtest.standards.metrics.analyzer.IFieldItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.IRecordItem;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.ITypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;
import com.ellelia.jtest.standards.metrics.analyzer.lang.StatisticsProvider;

import java.util.List;

/**
 * Abstract metric estimator for Number of Private, Protected or Public Members metric.
 */
public abstract class AbstractNumOfMembers extends MetricEstimatorAdapter
{
  /**
   * The three registered item classes are the kinds that estimateMetric casts to
   * IAbstractTypeItem, so any other item passed in would fail that cast.
   */
  protected AbstractNumOfMembers(String name, String shortName)
  {
    super(name, shortName, IEnumItem.class, ITypeItem.class, IRecordItem.class);
  }

  @Override
  public MetricValue<Integer> estimateMetric(
    ILanguageItem item, IMetricResultsProvider provider, IMetricTestContext estimatingContext)
  {
    IAbstractTypeItem iti = (IAbstractTypeItem) item;
    IFieldItem[] ifis = iti.getFields();
    IStatistics statistics = StatisticsProvider.provideStatistics();
    // Running total. Each accepted field, method or nested type adds one, while enum constants are
    // added in a single step by their count.
    int checkedMembers = 0;

    // Check fields.
    for (int i = 0; i < ifis.length; i++) {
      IFieldItem ifi = ifis[i];
      int flags = ifi.getFlags();
      // Flags come from the item model and are judged only by the subclass hook; for example, a
      // subclass that counts private members would accept a private field here.
      if (isCheckedField(flags)) {
        checkedMembers++;
        if (statistics != null) {
          statistics.add("METRIC: private|protected|public field: "+ifi.getName());
        }
      }
    }

    // Check methods/constructors.
    IMethodItem[] imis = iti.getMethods();
    for (int i = 0; i < imis.length; i++) {
      IMethodItem imi = imis[i];
      int flags = imi.getFlags();
      if (isCheckedMethod(flags)) {
        checkedMembers++;
        if (statistics != null) {
          statistics.add("METRIC: private|protected|public method: "+imi.getName());
        }
      }
    }

    // Handle enum declarations - add 1 for each constant field.
    if (iti instanceof IEnumItem) {
      IEnumItem iei = (IEnumItem) iti;
      List<String> constants = iei.getConstantsNames();
      // isCheckedConstant takes no argument, so either all constants of the enum count or none do.
      // For an enum with constants A, B and C, an accepting hook adds 3 and logs "A, B, C".
      if (isCheckedConstant()) {
        checkedMembers += constants.size();
        if (statistics != null) {
          statistics.add("METRIC: private|protected|public enum fields: "+
              constants.stream().reduce((a,b)->a+", "+b).orElse(""));
        }
      }
    }

    // Check member type declarations.
    for (IXASTNode node : iti.getNestedTypes(IAbstractTypeItem.Depth.INIFINITY)) {
      if (node instanceof IXTypeDeclaration) {
        IXTypeDeclaration d = (IXTypeDeclaration) node;
        if (isCheckedNestedType(d.getModifiers())) {
          checkedMembers++;
          if (statistics != null) {
            statistics.add("METRIC: private|protected|public types: "+d.getSimplyQualifiedName());
          }
        }
      } else if (node instanceof IXAnnotationTypeDeclaration) {
        IXAnnotationTypeDeclaration d = (IXAnnotationTypeDeclaration) node;
        if (isCheckedNestedType(d.getModifiers())) {
          checkedMembers++;
          if (statistics != null) {
            statistics.add("METRIC: private|protected|public annotations: "+d.getSimplyQualifiedName());
          }
        }
      } else if (node instanceof IXEnumDeclaration) {
        IXEnumDeclaration d = (IXEnumDeclaration) node;
        if (isCheckedNestedType(d.getModifiers())) {
          checkedMembers++;
          if (statistics != null) {
            statistics.add("METRIC: private|protected|public enums: "+d.getSimplyQualifiedName());
          }
        }
      } else if (node instanceof IXRecordDeclaration) {
        IXRecordDeclaration d = (IXRecordDeclaration) node;
        if (isCheckedNestedType(d.getModifiers())) {
          checkedMembers++;
          if (statistics != null) {
            statistics.add("METRIC: private|protected|public records: "+d.getSimplyQualifiedName());
          }
        }
      }
    }

    if (statistics != null) {
      int number = checkedMembers;
      statistics.add("METRIC: final number of private|protected|public members: "+number);
      debug(()->statistics.report(item));
    }
    // The total is returned even when it is zero; unlike the ratio estimators, this method has no
    // NO_VALUE case.
    return new MetricValue<Integer>(this, iti, checkedMembers);
  }

  /**
   * Receives the declaration's getModifiers value, not the item flags given to isCheckedField and
   * isCheckedMethod.
   */
  protected abstract boolean isCheckedNestedType(int modifiers);

  protected abstract boolean isCheckedField(int flags);

  protected abstract boolean isCheckedMethod(int flags);

  protected abstract boolean isCheckedConstant();
}
