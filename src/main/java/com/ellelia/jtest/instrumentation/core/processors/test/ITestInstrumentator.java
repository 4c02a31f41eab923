/*
 * Defines what a test instrumentator for one framework provides: it names its framework, exposes a
 * recognizer that classifies ASM MethodNodes as before-class, before, test or after-class methods,
 * and rewrites class bytes. IMethodInstrumentator lists the matching instrumentation hooks for
 * each kind of method. AbstractMethodRecognizer answers false to every classification, so
 * subclasses override only the kinds their framework has, and it supplies annotation lookup.
 */
package com.ellelia.jtest.instrumentation.core.processors.test;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;

import java.util.List;

import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Entry point for application specific test instrumentators.
 * 
 */
public interface ITestInstrumentator 
{
	public TestFramework getFramework();

	public IMethodRecognizer getMethodRecognizer();
	
	public byte[] instrument(byte[] bytecode, String sClassFQName, ICollectedInfo classInfo);
	
	static final String INSTRUMENTED_MARKER = "__jtest_test_class_marker";
	static final String LEGACY_INSTRUMENTED_MARKER = "__instrumented_marker";
	
	static interface IMethodRecognizer
	{
		public boolean isBeforeClassMethod(MethodNode methodNode);
		
		public boolean isBeforeMethod(MethodNode methodNode);
		
		public boolean isTestMethod(MethodNode methodNode);
		
		public boolean isTestMethodInstrEnabled();
		
		public boolean isAfterClassMethod(MethodNode methodNode);
	}
	
	static interface IMethodInstrumentator
	{
		void instrumentBeforeClass(MethodNode methodNode);
		
		void instrumentBeforeMethod(MethodNode methodNode);
		
		void instrumentTestMethod(MethodNode methodNode, String sClassFQName);
		
		void instrumentAfterClass(MethodNode methodNode);
		
		void addRuntimeTestInfo(MethodNode methodNode, int access);
	}
	
	/**
	 * Leaves isTestMethodInstrEnabled unimplemented, so each concrete recognizer must decide it.
	 */
	static abstract class AbstractMethodRecognizer implements IMethodRecognizer 
	{
		@Override
		public boolean isAfterClassMethod(MethodNode methodNode) 
		{
			return false;
		}

		@Override
		public boolean isBeforeClassMethod(MethodNode methodNode) 
		{
			return false;
		}

		@Override
		public boolean isBeforeMethod(MethodNode methodNode) 
		{
			return false;
		}

		@Override
		public boolean isTestMethod(MethodNode methodNode) 
		{
			return false;
		}
		
		/**
		 * Wraps the single descriptor in an array to reuse the array overload.
		 */
		protected static boolean isAnnotationPresent(MethodNode methodNode, final String annotation)
		{
			return isAnnotationPresent(methodNode, new String[]{annotation});
		}
		
		protected static boolean isAnnotationPresent(MethodNode methodNode, final String[] annotations)
		{
			List<?> invisibleAnnotations = methodNode.visibleAnnotations;
			if(invisibleAnnotations == null)
			{
				return false;
			}
			for(Object invisibileAnnotation:invisibleAnnotations)
			{
				for(String instance:annotations)
				{
					if(instance.equals(((AnnotationNode)invisibileAnnotation).desc))
					{
						return true;
					}
				}
			}
			return false;
		}
	}
}
