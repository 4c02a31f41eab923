/*
 * Defines value equality for rule violations: two instances match when language id, message, rule
 * id and result location all match, and hashCode mixes the same four values, so equal objects
 * share a hash code.
 */
package com.ellelia.jtest.xtest.results.violations;

import com.ellelia.xtest.common.UObject;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IRuleViolation;

public abstract class AbstractCodingStandardsViolation extends AbstractViolation implements IRuleViolation {

  protected AbstractCodingStandardsViolation( String sToolId, String sLanguageId, IResultLocation location, String sMessage ) {
    super( sToolId, sLanguageId, location, sMessage );
  }
  
  @Override
  public boolean equals(Object obj) {
    // Any subclass passes this check, so violations of different concrete classes that carry the
    // same four values are equal.
    if( !(obj instanceof AbstractCodingStandardsViolation) ){
      return false;
    }
    
    AbstractCodingStandardsViolation violationObj = (AbstractCodingStandardsViolation)obj;
    
    // Language id and message are dereferenced directly, so both must be non-null on this object
    // before equals or hashCode is called.
    if( getLanguageId().equals( violationObj.getLanguageId() ) &&
        getMessage().equals( violationObj.getMessage() ) &&
        UObject.equals( getRuleId(), violationObj.getRuleId() ) &&
        areLocationsEqual( violationObj ) ) {
      return true;
    }else {
      return false;
    }
  }
  
  public boolean areLocationsEqual( AbstractCodingStandardsViolation otherViolation ) {
    return UObject.equals( this.getResultLocation(), otherViolation.getResultLocation() );
  }
  
 @Override
 public int hashCode() {
   // Combines the values as ((lang*31 + msg)*31 + rule)*31 + location; a null rule id or location
   // adds 0, in line with the equality checks.
   int iCode = getLanguageId().hashCode();
   iCode = iCode*31 + getMessage().hashCode();
   String sRuleActualId = getRuleId();
   iCode = iCode*31 + (( sRuleActualId == null) ? 0 : sRuleActualId.hashCode());
   iCode = iCode*31 + (( getResultLocation() == null) ? 0 : getResultLocation().hashCode());
   
   return iCode;
 }
}
