/*
 * Adds one public static synthetic field to a class's bytecode; the caller names the field, and
 * its type is Object unless another descriptor is given. instrument parses the class into a tree,
 * appends the field, regenerates the bytes and then verifies them. If verification throws, the
 * failure is printed and the unchanged input is returned. init and finish do nothing, and the
 * configuration is only kept for getConfiguration.
 */
package com.ellelia.jtest.instrumentation.core.main;

import com.ellelia.jtest.instrumentation.core.internal.api.IInstrumentationConstants;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;
import com.ellelia.jtest.instrumentation.core.util.InstrumentatorHelper;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;

/**
 * Adds a synthetic static field with the configured name and descriptor to
 * a class.
 * 
 */
public class HandlerInstrumentator {

	private final InstrumentationConfiguration _configuration;
	private final String _fieldName;
	private String _fieldDesc;

	private HandlerInstrumentator(InstrumentationConfiguration configuration, String fieldName, String fieldDesc) {
		_configuration = configuration;
		_fieldName = fieldName;
		_fieldDesc = fieldDesc;
	}
	
	public static HandlerInstrumentator newInstance(@Nonnull InstrumentationConfiguration configuration, @Nonnull String fieldName) {
		// Defaults the field type to the Object descriptor.
		return HandlerInstrumentator.newInstance(configuration, fieldName, IInstrumentationConstants.OBJECT_DESC);
	}

	public static HandlerInstrumentator newInstance(@Nonnull InstrumentationConfiguration configuration, @Nonnull String fieldName,
			@Nonnull String fieldDesc) {
		return new HandlerInstrumentator(configuration, fieldName, fieldDesc);
	}

	public void finish() {
	}

	public boolean init() {
		return true;
	}

	public InstrumentationConfiguration getConfiguration() {
		return _configuration;
	}

	@Nullable
	public byte[] instrument(@Nonnull byte[] clazz) {
		byte[] instrumentedClazz = clazz;
		// process runs outside the try block, so if the input cannot be parsed, the exception
		// reaches the caller instead of the original bytes being returned.
		byte[] temporaryCode = process(instrumentedClazz);
		try {
			RuntimeLogger.debug("Jtest: > verification begin...");
			DataHandler.verifyBytecode(temporaryCode);
			instrumentedClazz = temporaryCode;
		} catch (Throwable t) {
			// on failure the original bytecode is returned unchanged
			System.out.println("Jtest: > HandlerInstrumentator failed!");
			System.out.println("Jtest: > " + t.getMessage());
			t.printStackTrace(System.out);
		} 
		return instrumentedClazz;
	}


	private byte[] process(byte[] originalBytecode) {
		ClassReader reader = new ClassReader(originalBytecode);
		ClassNode classNode = new ClassNode();
		// EXPAND_FRAMES gives the tree uncompressed stack map frames before the class is
		// rewritten.
		reader.accept(classNode, ClassReader.EXPAND_FRAMES);
		// The field has no generic signature and no constant initial value, so it starts as null
		// at runtime.
		FieldNode fieldNode = new FieldNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_SYNTHETIC, _fieldName, _fieldDesc, null,
				null);
		classNode.fields.add(fieldNode);
		return InstrumentatorHelper.produceBytecode(reader, classNode);
	}
	
	
}
