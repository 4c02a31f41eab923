package com.ellelia.jtest.execution.unittests.junit.autogen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A data model derived from JAXB elements uncovering hierarchy in a XML file
 * generated from JUnit/TestNG test engine: one test suite of a JUnit XML report.
 * 
 * <p>Java class for testsuite complex type.
 * 
 * <pre>
 * &lt;testsuite name="..." tests="..." failures="..." errors="..." skipped="..." time="..." timestamp="..." hostname="..."&gt;
 *   &lt;properties&gt;&lt;property name="..." value="..."/&gt;*&lt;/properties&gt;?
 *   &lt;testcase name="..." classname="..." time="..."&gt;
 *     (&lt;error message="..." type="..."&gt;trace&lt;/error&gt; | &lt;failure message="..." type="..."&gt;trace&lt;/failure&gt; | &lt;skipped message="..."/&gt;)?
 *     &lt;system-out/&gt;? &lt;system-err/&gt;?
 *   &lt;/testcase&gt;*
 *   &lt;system-out/&gt;? &lt;system-err/&gt;?
 * &lt;/testsuite&gt;
 * </pre>
 * 
 * Times are kept as text, because reports may write them with grouping commas ("1,234.5").
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "testsuite", propOrder = {
    "properties",
    "testcase",
    "systemOut",
    "systemErr"
})
@XmlRootElement(name = "testsuite")
@XmlSeeAlso({
    Testsuites.Testsuite.class
})
public class Testsuite {

    protected Testsuite.Properties properties;
    protected List<Testsuite.Testcase> testcase;
    @XmlElement(name = "system-out")
    protected String systemOut;
    @XmlElement(name = "system-err")
    protected String systemErr;
    @XmlAttribute(name = "name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String name;
    @XmlAttribute(name = "timestamp")
    protected String timestamp;
    @XmlAttribute(name = "hostname")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String hostname;
    @XmlAttribute(name = "tests")
    protected Integer tests;
    @XmlAttribute(name = "failures")
    protected Integer failures;
    @XmlAttribute(name = "errors")
    protected Integer errors;
    @XmlAttribute(name = "skipped")
    protected Integer skipped;
    @XmlAttribute(name = "time")
    protected String time;

    /**
     * Returns a reference to the inner value of property or creates a new one when the value is null
     */
    public List<Testsuite.Testcase> getTestcase() {
        if (testcase == null) {
            testcase = new ArrayList<Testsuite.Testcase>();
        }
        return this.testcase;
    }

    public String getName() {
        return name;
    }

    /**
     * The optional properties element of a suite.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "property"
    })
    public static class Properties {

        protected List<Testsuite.Properties.Property> property;

        /**
         * One name and value pair.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Property {

            @XmlAttribute(name = "name", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            @XmlSchemaType(name = "token")
            protected String name;
            @XmlAttribute(name = "value", required = true)
            protected String value;

        }

    }

    /**
     * One test case: passed when it holds none of error, failure and skipped.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "error",
        "failure",
        "skipped",
        "systemOut",
        "systemErr"
    })
    public static class Testcase {

        protected Testsuite.Testcase.Error error;
        protected Testsuite.Testcase.Failure failure;
        protected Testsuite.Testcase.Skipped skipped;
        @XmlElement(name = "system-out")
        protected String systemOut;
        @XmlElement(name = "system-err")
        protected String systemErr;
        @XmlAttribute(name = "name", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String name;
        @XmlAttribute(name = "classname")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String classname;
        @XmlAttribute(name = "time")
        protected String time;

        public Testsuite.Testcase.Error getError() {
            return error;
        }

        public Testsuite.Testcase.Failure getFailure() {
            return failure;
        }

        public Testsuite.Testcase.Skipped getSkipped() {
            return skipped;
        }

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getClassname() {
            return classname;
        }

        /**
         * The time as written in the report; "0" when the attribute is absent.
         */
        public String getTime() {
            if (time == null) {
                return "0";
            }
            return time;
        }

        /**
         * An unexpected exception: the text is the stack trace.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class Error {

            @XmlValue
            protected String value;
            @XmlAttribute(name = "message")
            protected String message;
            @XmlAttribute(name = "type")
            protected String type;

            public String getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }

            public String getType() {
                return type;
            }

        }

        /**
         * A failed assertion: the text is the stack trace.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class Failure {

            @XmlValue
            protected String value;
            @XmlAttribute(name = "message")
            protected String message;
            @XmlAttribute(name = "type")
            protected String type;

            public String getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }

            public String getType() {
                return type;
            }

        }

        /**
         * A test that was not run.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class Skipped {

            @XmlValue
            protected String value;
            @XmlAttribute(name = "message")
            protected String message;
            @XmlAttribute(name = "type")
            protected String type;

            public String getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }

            public String getType() {
                return type;
            }

        }

    }

}
