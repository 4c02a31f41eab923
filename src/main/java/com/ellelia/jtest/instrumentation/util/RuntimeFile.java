/*
 * Holds a runtime data file together with its session id, both fixed at construction, with
 * value-based equality and hashing over the two fields.
 */
package com.ellelia.jtest.instrumentation.util;

import java.io.File;

/**
 * Data of the runtime data file.
 */
public class RuntimeFile {

    public final File runtimeData;
    public final String sessionId;

    public RuntimeFile(final File data, final String sessionId) {
        this.runtimeData = data;
        this.sessionId = sessionId;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null fields contribute 0, so an instance with both fields null hashes to 31 * (31 * 1 +
        // 0) + 0 = 961.
        result = prime * result + ((this.runtimeData == null) ? 0 : this.runtimeData.hashCode());
        result = prime * result + ((this.sessionId == null) ? 0 : this.sessionId.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match rather than instanceof means a subclass instance never equals a
        // RuntimeFile, which keeps equals symmetric.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final RuntimeFile other = (RuntimeFile) obj;
        // Two null fields count as equal, matching how hashCode treats null.
        if (this.runtimeData == null) {
            if (other.runtimeData != null) {
                return false;
            }
        } else if (!this.runtimeData.equals(other.runtimeData)) {
            return false;
        }
        if (this.sessionId == null) {
            if (other.sessionId != null) {
                return false;
            }
        } else if (!this.sessionId.equals(other.sessionId)) {
            return false;
        }
        return true;
    }
}
