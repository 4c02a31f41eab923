/*
 * Supplies help text for rules and categories by reading UTF-8 files bundled as classpath
 * resources under /chelp. A rule id such as a.b.c maps to a_b_c.key, and a category with that id
 * maps to CATEGORY_a_b_c.key.
 */
package com.ellelia.jtest.standards.rules;

import com.ellelia.xtest.common.UIO;
import com.ellelia.xtest.configuration.api.rules.ICategoryDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDocumentationProvider;

import java.io.IOException;
import java.io.InputStream;

public class JavaRulesDocumentationProvider implements IRuleDocumentationProvider {

	public String getRuleHelp(IRuleDescription rule) {
		String ruleId = rule.getRuleId();
		String fileName = getKeyFileName(ruleId);
		return readKeyFile(fileName);
	}

	public String getCategoryHelp(ICategoryDescription category) {
		String categoryId = category.getCategoryId();
		String fileName = "CATEGORY_" + getKeyFileName(categoryId);
		return readKeyFile(fileName);
	}

	private static String getKeyFileName(String id) {
		return id.replace('.', '_') + ".key"; //$NON-NLS-1$
	}

	private String readKeyFile(String fileName) {
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream("/chelp/" + fileName); //$NON-NLS-1$
			if (in == null) {
				// A missing resource gives null, while a read error falls through to the empty
				// string returned at the end.
				return null;
			}
			return new String(UIO.toByteArray(in), "UTF-8");
		} catch (IOException e) {
			// ignore
		} finally {
			UIO.close(in);
		}
		return ""; //$NON-NLS-1$
	}
}
