/*
 * DTD type built from an array of IDTDType members, so groups can contain further groups.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDGroupType extends IDTDType {

  public IDTDType[] getTypes();
}
