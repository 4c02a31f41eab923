/*
 * Counts call sites in a syntax tree: method and super-method calls, this(...) and super(...)
 * constructor calls, and new instance creations each add one to a per-visitor counter.
 * getNumberOfCallsFor is the usual entry point. It fetches a statistics sink from
 * StatisticsProvider, wraps a fresh visitor for virtual-node support, runs it over the node and
 * returns the total, tracing the node and final value when a sink is available.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang.visitors;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.XASTVisitorForLombokFactory;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.lang.StatisticsProvider;

public class NumberOfCallsVisitor extends XASTVisitor {
   /**
    * Per-instance total, raised by each visit override and never reset, so each tree needs a fresh
    * instance, as the static helper creates.
    */
   private int _numberOfCalls = 0;
   private IStatistics _statistics;

   public NumberOfCallsVisitor(IStatistics statistics) {
      _statistics = statistics;
   }

   /**
    * For foo(new Bar(), x.baz()) the result is 3: the call to foo, the instance creation and the
    * call to baz, provided the traversal reaches the nested arguments.
    */
   public static Integer getNumberOfCallsFor(IXASTNode node) {
      IStatistics statistics = StatisticsProvider.provideStatistics();
      NumberOfCallsVisitor numberOfCallsVisitor = new NumberOfCallsVisitor(statistics);
      // The visitor is run through the factory wrapper rather than directly, so the wrapper
      // decides how the tree, including virtual nodes, is walked.
      XASTVisitorForLombokFactory.getVisitorWithVirtualNodeSupport(numberOfCallsVisitor).applyVisitorFor(node);
      int numberOfCalls = numberOfCallsVisitor.getNumberOfCalls();
      if (statistics != null) {
         statistics.add("METRIC.NOMCIM: node: " + System.lineSeparator() + node.getNodeContent());
         statistics.add("METRIC.NOMCIM: max METRIC.NOMCIM value: " + numberOfCalls);
         // The report is passed as a lambda, so it is built only when the logger invokes it.
         StaticLogger.debug(() -> statistics.report(node));
      }
      return numberOfCalls;
   }

   @Override
   public boolean visit(IXMethodInvocation node) {
      _numberOfCalls++;
      if (_statistics != null) {
         _statistics.add("METRIC.NOMCIM: node: " + System.lineSeparator() + node.getNodeContent());
         _statistics.add("METRIC.NOMCIM: current METRIC.NOMCIM value: " + _numberOfCalls);
      }
      // Whether children are visited is left to the base class's return value, so calls nested in
      // arguments are counted only if it returns true.
      return super.visit(node);
   }

   @Override
   public boolean visit(IXConstructorInvocation node) {
      _numberOfCalls++;
      if (_statistics != null) {
         _statistics.add("METRIC.NOMCIM: node: " + System.lineSeparator() + node.getNodeContent());
         _statistics.add("METRIC.NOMCIM: current METRIC.NOMCIM value: " + _numberOfCalls);
      }
      return super.visit(node);
   }

   @Override
   public boolean visit(IXSuperConstructorInvocation node) {
      _numberOfCalls++;
      if (_statistics != null) {
         _statistics.add("METRIC.NOMCIM: node: " + System.lineSeparator() + node.getNodeContent());
         _statistics.add("METRIC.NOMCIM: current METRIC.NOMCIM value: " + _numberOfCalls);
      }
      return super.visit(node);
   }

   @Override
   public boolean visit(IXSuperMethodInvocation node) {
      _numberOfCalls++;
      if (_statistics != null) {
         _statistics.add("METRIC.NOMCIM: node: " + System.lineSeparator() + node.getNodeContent());
         _statistics.add("METRIC.NOMCIM: current METRIC.NOMCIM value: " + _numberOfCalls);
      }
      return super.visit(node);
   }

   @Override
   public boolean visit(IXClassInstanceCreation node) {
      _numberOfCalls++;
      if (_statistics != null) {
         _statistics.add("METRIC.NOMCIM: node: " + System.lineSeparator() + node.getNodeContent());
         _statistics.add("METRIC.NOMCIM: current METRIC.NOMCIM value: " + _numberOfCalls);
      }
      return super.visit(node);
   }

   public int getNumberOfCalls() {
      return _numberOfCalls;
   }

}
