/*
 * Maps a file path to the encoding of the compilation that contains it, falling back to the
 * platform's default charset name when no compilation matches.
 */
package com.ellelia.jtest.context.controller.classpath;

import com.ellelia.jtest.context.api.IEncodingResolver;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.data.api.IProjectData;

import java.nio.charset.Charset;
import java.util.List;

/**
 * A helper class that resolves encoding for given file path.
 *
 */
public class EncodingResolver implements IEncodingResolver {

	private final IProjectData _projectData;
	private final List<IJtestCompilation> _compilations;
	private ClasspathAssistant _assistant;
	
	public EncodingResolver(ClasspathAssistant assistant, IProjectData projectData){
		this._projectData = projectData;
		// The compilation list is built once here and reused by every getEncoding call.
		this._compilations = assistant.convertCompilations(_projectData, false); 
		this._assistant = assistant;
	}
	
	@Override
	public String getEncoding(String sFilePath) {
		// The lookup is delegated to the assistant over the list built at construction.
		IJtestCompilation compilation = _assistant.findCompilation(_compilations, sFilePath);
		if(compilation != null) {
			return compilation.getEncoding();
		}
		return Charset.defaultCharset().name();
	}
	
}
