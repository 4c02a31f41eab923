/*
 * Read-only view of what was collected for one class: its metadata, its class file version, and
 * flags for interface, enum or Java file.
 */
package zenvador.com.parasoft.instrumentation.core.api;

import com.ellelia.jtest.instrumentation.data.api.IClassData;

public interface ICollectedInfo {

	public IClassData getData();

	public int getClassVersion();

	public boolean isInterface();

	public boolean isEnum();

	public abstract boolean isJavaFile();

}
