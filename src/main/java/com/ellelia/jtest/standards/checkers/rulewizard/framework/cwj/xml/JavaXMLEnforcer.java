/*
 * Adapts the webtool XML rule enforcer to compilation units. apply binds the current
 * CompilationUnitUsable for the length of one super.apply call and clears it in a finally block.
 * While it is bound, getRules, getEnforcers and report read rules, single enforcers and the
 * violation sink from that usable. Engine errors of type WizardError become RuleWizardViolation
 * objects tagged "xml" and added to the usable. The dictionary string given at construction is
 * returned as the language.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.xml;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CompilationUnitUsable;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.IJavaCwjEnforcer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.RuleWizardViolation;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.WizardRulePair;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;

import java.util.Vector;

import webtool.errview.ErrorContext;
import webtool.mime.MIMEType;
import webtool.wizard.Engine;
import webtool.wizard.RuleEnforcer;
import webtool.wizard.SingleEnforcer;
import webtool.wizard.WizardError;
import webtool.wizard.xml.XMLEnforcer;

import wizard.rule.Rule;

public class JavaXMLEnforcer extends XMLEnforcer implements IJavaCwjEnforcer{

	/**
	 * Non-null only while apply is running; getRules, getEnforcers and report dereference it, so
	 * they depend on apply being in progress.
	 */
	private CompilationUnitUsable _usable = null;
	RuleEnforcer _ruleEnforcer;
	private final String _dictionary;
	
	public JavaXMLEnforcer(Engine engine,
	          RuleEnforcer ruleEnforcer, String dictionary){
		super(engine, ruleEnforcer);
		_dictionary = dictionary;
	}
	
	/**
	 * Accepts every usable and MIME type; apply itself rejects anything that is not a
	 * CompilationUnitUsable.
	 */
	public boolean accepts(ToolUsable usable, MIMEType type){
		return true;
	}
	
	@Override
	public boolean apply(ToolUsable usable, BatchContext bc) throws InterruptedException{
		if(usable instanceof CompilationUnitUsable){ 
			try{
				setCompilationUnitUsable((CompilationUnitUsable) usable);
				return super.apply(usable, bc);
			}finally{
				// Runs even when super.apply throws or is interrupted, so a later call never sees
				// the previous unit.
				resetObject();
			}
		}else{
			return false;
		}
	}

	public CompilationUnitUsable getICompilationUnitUsable(){
		return _usable;
	}

	@Override
	public Vector getRuleObject(){
		return this.ruleObjects;
	}

	public Rule[] getRules(){
		WizardRulePair[] wrPairs = _usable.getWizardRulePairs();
		// The result is parallel to the usable's pairs: index i holds the rule of pair i, matching
		// getEnforcers.
		Rule[] rs = new Rule[wrPairs.length];
		for(int i = 0; i<rs.length; i++){
			rs[i] = wrPairs[i].getWizardRule();
		}
		return rs;
	}

	@Override
	public SingleEnforcer[] getSingleEnforcers(){
	    // Calls the superclass version directly, so it does not go through the usable-based
	    // override below.
	    return super.getEnforcers();
    }

	@Override
	public Rule[] getWebtoolRules(){
		return this.rules;
	}

	@Override
	public void refresh(){
		bootstrap();
	}
	
	public void report(ErrorContext error){
		// Errors that are not WizardError are dropped without being recorded.
		if(error instanceof WizardError){
			WizardError werror = (WizardError) error;
			Rule rule = werror.getRule();
			int line = error.getSourceRange().getLine();
			int length = error.getSourceRange().getLength();
			String errorMesg = error.getMessage();
			// The violation takes the rule id from the rule's metadata, the file from the bound
			// usable, and the line and length from the error's source range.
			RuleWizardViolation vio = new RuleWizardViolation(rule.getMetaData().getId(), _usable.getIFile(), "xml", line, length, errorMesg);
			_usable.addErrorr(vio);
		}
		
	}

	@Override
	protected SingleEnforcer[] getEnforcers(){
	  WizardRulePair[] wrPairs = _usable.getWizardRulePairs();
	  SingleEnforcer[] enforcers = new SingleEnforcer[wrPairs.length];
	  for(int i = 0; i<enforcers.length; i++){
	    enforcers[i] = wrPairs[i].getSingleEnforcer();
	  }
	  return enforcers;
	}
	
	private void resetObject() {
		_usable = null;
	}

	private void setCompilationUnitUsable(CompilationUnitUsable usable) {
		_usable = usable;
	}

	@Override
	public String getLanguage(){
		return _dictionary;
	}

}
