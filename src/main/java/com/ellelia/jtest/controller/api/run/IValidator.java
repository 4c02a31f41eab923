package com.ellelia.jtest.controller.api.run;

import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.results.api.IResult;

import java.util.Collection;

/**
 * Checks the setup of a run before the analysis and gives its findings as results.
 */
public interface IValidator {

	Collection<IResult> validate(IConsole console, IProgressMonitor progress);
}
