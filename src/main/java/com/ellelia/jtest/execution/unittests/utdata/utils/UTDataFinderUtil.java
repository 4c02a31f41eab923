/*
 * Looks up test nodes by class and method name and reconciles suite ancestries in two parallel
 * models: ITestNode/ISuiteNode linked by getParentSuiteNode, and TestDefinitionEvent/TestSuite
 * linked by getParentSuite with each parent cast to TestSuite. The ancestry checks walk two parent
 * chains upward in lockstep, from an optional offset, and compare each level with equals. The
 * append methods climb two chains while their names match. When the test's chain ends first, they
 * graft the rest of the other chain onto it by setting a parent, so they change shared suite
 * objects. In the TestSuite model that change is made by a three-argument callback handed to the
 * generic walker, and the callback's return value becomes the result.
 */
package com.ellelia.jtest.execution.unittests.utdata.utils;

import com.ellelia.jtest.controller.api.utdata.ISuiteNode;
import com.ellelia.jtest.controller.api.utdata.ITestNode;
import com.ellelia.jtest.execution.unittests.utdata.definitions.QuadConsumer;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestDefinitionEvent;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestSuite;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestSuiteFactory;

import java.util.LinkedHashSet;
import java.util.Optional;

public class UTDataFinderUtil {

    /**
     * Scans the set in insertion order and returns the first node whose class and method names
     * both match. It returns null when nothing matches, including for an empty set.
     */
    public static ITestNode findNode(LinkedHashSet<ITestNode> listOfNodes, String className, String methodName){
        for(ITestNode node : listOfNodes){
            if(node.getClassName().equals(className) && node.getMethodName().equals(methodName)){
                return node;
            }
        }
        return null;
    }

    /**
     * Uses the same scan, but a name match counts only if belongsToSameStructure accepts the
     * node's ancestry against possibleSuite from level startFromParent. The first node passing
     * both tests wins; otherwise the result is null.
     */
    public static ITestNode findNode(String className, String methodName, ISuiteNode possibleSuite, LinkedHashSet<ITestNode> listOfNodes, int startFromParent) {
        for(ITestNode node : listOfNodes){
            if(node.getClassName().equals(className)&&node.getMethodName().equals(methodName)){
                if(belongsToSameStructure(node, possibleSuite, startFromParent)){
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Climbs from testSuite through its parents and returns the first suite, testSuite itself
     * included, that equals childSuite. It returns empty when the chain ends without a match, or
     * when testSuite is null.
     */
    public static Optional<ISuiteNode> similarInHierarchy(ISuiteNode testSuite, ISuiteNode childSuite) {
        ISuiteNode collectedParent = testSuite;
        while (collectedParent!=null){
            if(collectedParent.equals(childSuite)){
                return Optional.of(collectedParent);
            }
            collectedParent=collectedParent.getParentSuiteNode();
        }
        return Optional.empty();
    }

    public static Optional<TestSuite> similarInHierarchy(TestSuite betterCandidate, TestSuite childSuite) {
        TestSuite collectedParent = betterCandidate;
        while (collectedParent!=null){
            if(collectedParent.equals(childSuite)){
                return Optional.of(collectedParent);
            }
            // Every parent is cast to TestSuite, so the whole chain must consist of TestSuite
            // instances.
            collectedParent=(TestSuite) collectedParent.getParentSuite();
        }
        return Optional.empty();
    }
    /**
     * Matches the test's suite chain against childSuite's chain by name only; when the test's
     * chain is a shorter match, its top is linked to the rest of childSuite's chain and returned.
     * Example: test suites A under B, child suites A under B under C; A and B match, B has no
     * parent, so B gets parent C and B is returned.
     */
    public static Optional<ISuiteNode> appendToExistingSuiteWithConsumer (ITestNode testNode, ISuiteNode childSuite) {
        ISuiteNode testSuite = testNode.getParentSuiteNode();
        if(!testSuite.getName().equals(childSuite.getName())){
            return Optional.empty();
        }
        ISuiteNode suiteFromChild = childSuite.getParentSuiteNode();
        ISuiteNode suiteFromOriginalTest = testSuite.getParentSuiteNode();

        if (suiteFromOriginalTest==null && suiteFromChild!=null){
            testSuite.setParentSuiteNode(suiteFromChild);
            return Optional.of(testSuite);
        }
        if(suiteFromOriginalTest==null){
            return Optional.empty();
        }
        if (suiteFromChild==null) {
            return Optional.empty();
        }
        if(!suiteFromChild.getName().equals(suiteFromOriginalTest.getName())){
            return Optional.empty();
        }

        // Moves both chains up together while each still has a parent, and requires equal names at
        // every level.
        while (true){
            if(suiteFromChild.getParentSuiteNode()==null || suiteFromOriginalTest.getParentSuiteNode()==null){
                break;
            }
            suiteFromChild=suiteFromChild.getParentSuiteNode();
            suiteFromOriginalTest = suiteFromOriginalTest.getParentSuiteNode();
            if(!suiteFromChild.getName().equals(suiteFromOriginalTest.getName())){
                return Optional.empty();
            }
        }

        // A graft happens only when the test's chain ran out first; equal-length chains or a
        // longer test chain stay unchanged.
        if(suiteFromOriginalTest.getParentSuiteNode()==null && suiteFromChild.getParentSuiteNode()!=null){
            suiteFromOriginalTest.setParentSuiteNode(suiteFromChild.getParentSuiteNode());
            return Optional.of(suiteFromOriginalTest);
        }
        return Optional.empty();
    }

    /**
     * Skips startFrom-1 levels on both chains, then requires every level to be equal until either
     * chain ends. It returns true only if at least one level was compared. Example: startFrom 2
     * starts at each suite's parent, while 0 or 1 skips nothing.
     */
    private static Boolean belongsToSameStructure(ITestNode resultTest, ISuiteNode testSuite, int startFrom) {
        ISuiteNode suiteTest = resultTest.getParentSuiteNode();
        ISuiteNode compareSuite = testSuite;
        boolean notNull = areNotNull(suiteTest, compareSuite);
        if(!notNull) {
            return false;
        } else if(suiteTest.numberOfParents() < testSuite.numberOfParents()) {
            return false;
        } else {
            boolean result = false;
            for(int counter=1;counter<startFrom;counter++){
                suiteTest=suiteTest.getParentSuiteNode();
                compareSuite=compareSuite.getParentSuiteNode();
            }
            // If the skip already reached null on either chain, the loop does not run and the
            // result stays false.
            while(areNotNull(suiteTest, compareSuite)) {
                if(suiteTest.equals(compareSuite)) {
                    result = true;
                } else {
                    result = false;
                    break;
                }
                suiteTest=suiteTest.getParentSuiteNode();
                compareSuite=compareSuite.getParentSuiteNode();
            }
            return result;
        }
    }

    private static boolean areNotNull(ISuiteNode suiteTest, ISuiteNode compareSuite) {
        if(suiteTest != null && compareSuite != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirrors belongsToSameStructure for the TestSuite model, reading the event's parent suite and
     * using the same skip, length check and all-levels-equal rule.
     */
    public static Boolean hasSameSuite(TestDefinitionEvent resultTest, TestSuite testSuite, int startFrom) {
        TestSuite suiteTest = (TestSuite) resultTest.getParentSuite();
        TestSuite compareSuite = testSuite;
        boolean suitesAreNotNull = areNotNull(suiteTest, compareSuite);
        if(!suitesAreNotNull) {
            return false;
        } else if(suiteTest.numberOfParents() < testSuite.numberOfParents()) {
            return false;
        } else {
            boolean result = false;
            for(int counter=1;counter<startFrom;counter++){
                suiteTest=(TestSuite) suiteTest.getParentSuite();
                compareSuite=(TestSuite) compareSuite.getParentSuite();
            }
            while(areNotNull(suiteTest, compareSuite)) {
                if(suiteTest.equals(compareSuite)) {
                    result = true;
                } else {
                    result = false;
                    break;
                }
                suiteTest=(TestSuite) suiteTest.getParentSuite();
                compareSuite=(TestSuite) compareSuite.getParentSuite();
            }
            return result;
        }
    }

    public static boolean areNotNull(TestSuite suiteTest, TestSuite compareSuite) {
        if(suiteTest != null && compareSuite != null) {
            return true;
        } else {
            return false;
        }
    }

    public static Optional<TestSuite> appendToExistingSuite(TestDefinitionEvent testDefinition, TestSuite childSuite) {
        TestSuite testSuite = (TestSuite) testDefinition.getParentSuite();
        // The callback returns empty if any argument is null. Otherwise it sets target's parent to
        // newParent and returns source, so a graft yields the test's own suite.
        QuadConsumer<TestSuite, TestSuite, TestSuite,Optional<TestSuite>> quadConsumer = (source, target, newParent) -> {
            if(source==null||target==null||newParent==null){
                return Optional.empty();
            }
            target.setParent(newParent);
            return Optional.of(source);
        };
        if(!testSuite.getName().equals(childSuite.getName())){
            return Optional.empty();
        }
        return appendToExistingSuiteWithConsumer(testSuite,childSuite,quadConsumer);
    }

    /**
     * Tries each suite in the factory's list whose name equals the test's suite name, in list
     * order, and ignores the results. A graft made by an earlier suite lengthens the chain that
     * later suites see.
     */
    public static void appendToLongestSuite(TestSuiteFactory factory, TestDefinitionEvent testDefinition) {
        QuadConsumer<TestSuite, TestSuite, TestSuite,Optional<TestSuite>> quadConsumer = (source, target, newParent) -> {
            if(source==null||target==null||newParent==null){
                return Optional.empty();
            }
            target.setParent(newParent);
            return Optional.of(source);
        };
        TestSuite testSuite = (TestSuite) testDefinition.getParentSuite();
        for(TestSuite suite: factory.getSuiteList()){
            if(!testSuite.getName().equals(suite.getName())){
                continue;
            }
            appendToExistingSuiteWithConsumer(testSuite,suite,quadConsumer);
        }
    }

    /**
     * Starts one level above source and childSuite and leaves comparing their own names to
     * callers. Every outcome goes through quadConsumer: a non-graft passes three nulls, and a
     * graft passes the suite to report, the suite to re-parent and its new parent.
     */
    public static <R> R appendToExistingSuiteWithConsumer (TestSuite source, TestSuite childSuite,QuadConsumer<TestSuite, TestSuite, TestSuite, R> quadConsumer) {
        TestSuite suiteFromChild = (TestSuite)childSuite.getParentSuite();
        TestSuite parentFromOriginalTest = (TestSuite)source.getParentSuite();

        if (parentFromOriginalTest==null && suiteFromChild!=null){
            return quadConsumer.consume(source,source,suiteFromChild);
        }
        if(parentFromOriginalTest==null){
            return quadConsumer.consume(null,null,null);
        }
        if (suiteFromChild==null) {
            return quadConsumer.consume(null,null,null);
        }
        if(!suiteFromChild.getName().equals(parentFromOriginalTest.getName())){
            return quadConsumer.consume(null,null,null);
        }

        while (true){
            if(suiteFromChild.getParentSuite()==null || parentFromOriginalTest.getParentSuite()==null){
                break;
            }
            suiteFromChild=(TestSuite)suiteFromChild.getParentSuite();
            parentFromOriginalTest = (TestSuite)parentFromOriginalTest.getParentSuite();
            if(!suiteFromChild.getName().equals(parentFromOriginalTest.getName())){
                return quadConsumer.consume(null,null,null);
            }
        }
        if(parentFromOriginalTest.getParentSuite()==null && suiteFromChild.getParentSuite()!=null){
            // Declines to link the top of the test's chain under a same-named suite. Example: the
            // test's chain ends at P and the child continues P then P2, where P2 is also named P;
            // nothing is grafted.
            if(parentFromOriginalTest.getName().equals(suiteFromChild.getParentSuite().getName())){
                return quadConsumer.consume(null,null,null);
            }
            return quadConsumer.consume(source,parentFromOriginalTest,(TestSuite)suiteFromChild.getParentSuite());
        }
        return quadConsumer.consume(null,null,null);
    }
}
