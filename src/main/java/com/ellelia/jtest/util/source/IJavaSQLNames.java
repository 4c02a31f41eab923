package com.ellelia.jtest.util.source;

/**
 * A set of type names  related to Java SQL classes or 
 * packages used in various Java-related plugins.
 */
public interface IJavaSQLNames
{
     /**
      * A literal name, so no java.sql class is referenced.
      */
     static final String JAVA_SQL_RESULTSET = "java.sql.ResultSet";

     static final String BEFORE_FIRST = "beforeFirst";
     static final String NEXT = "next";
     static final String UPDATE = "update";
     static final String UPDATE_NULL = "updateNull";
     static final String WAS_NULL = "wasNull";
     
     static final String CLOSE = "close";
}
