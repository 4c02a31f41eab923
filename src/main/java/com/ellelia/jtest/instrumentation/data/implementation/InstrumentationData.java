/*
 * Compact summary of one instrumented class: its id, fully qualified name, CRC and executable
 * lines, with the lines encoded as a comma-separated string of single numbers and ranges. The
 * class-data constructor merges all method lines into sorted ranges. getLinesAsInts expands that
 * string back into a list. Java serialization uses a hand-written format whose field order must
 * match between writeObject and readObject.
 */
package com.ellelia.jtest.instrumentation.data.implementation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.api.IInstrumentationData;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@JsonPropertyOrder({"id", "fqn", "crc", "lns"})
public class InstrumentationData implements IInstrumentationData {

    private static final long serialVersionUID = 1L;

    private long crc;
    private long classId;
    private String fullyQualifiedName;

    // Encoded form such as "3-5,9,11-12"; the JSON key is "lns".
    private String lines;

    public InstrumentationData() {
    }

    // The class id, name and CRC are copied from the class data; the lines are collapsed into the
    // range string.
    public InstrumentationData(IClassData classData) {
        classId = classData.getClassId();
        fullyQualifiedName = classData.getClassName();
        crc = classData.getCRC();
        lines = findExecutableLines(classData);
    }

    // For method lines {9, 3, 4} and {5, 11, 12}, the result is "3-5,9,11-12".
    private String findExecutableLines(IClassData classData) {
        StringBuilder sb = new StringBuilder();
        List<IMethodData> methods = classData.getMethods();
        // The TreeSet sorts the line numbers and removes duplicates across methods, which the
        // consecutive-range check relies on.
        TreeSet<Integer> treeSet = new TreeSet<>();
        methods.forEach(method -> { treeSet.addAll(method.getExecutableLines()); });
        String comma = "";
        int rangeStart = -1, rangeEnd = -1;
        for (Integer line : treeSet) {
            // The first line opens a range without emitting anything yet.
            if (rangeStart < 0) {
                rangeStart = line;
                rangeEnd = line;
                continue;
            }
            // A line exactly one past the current end extends the range. With 3, 4, 5, the range
            // grows to 3-5.
            if (rangeEnd == line - 1) {
                rangeEnd = line;
                continue;
            }

            // A gap closes the current range, which is appended after any separator, and a new
            // range starts at this line.
            sb.append(comma);
            appendLine(sb, rangeStart, rangeEnd);

            rangeStart = line;
            rangeEnd = line;
            comma = ",";
        }
        // For an empty set, rangeStart stays -1 and the method returns an empty string.
        if (rangeStart > 0) {
            sb.append(comma);
            appendLine(sb, rangeStart, rangeEnd);
        }
        return sb.toString();
    }

    // A single-line range is written as the bare number; otherwise it is written as start-end.
    private void appendLine(StringBuilder sb, int rangeStart, int rangeEnd) {
        if (rangeStart == rangeEnd) {
            sb.append(rangeStart);
        } else {
            sb.append(rangeStart + "-" + rangeEnd);
        }
    }

    @JsonProperty("id")
    public long getClassId() {
        return classId;
    }

    @JsonProperty("fqn")
    public String getFullyQualifiedName() {
        return fullyQualifiedName;
    }

    @JsonProperty("crc")
    public long getCRC() {
        return crc;
    }

    @JsonProperty("lns")
    public String getLines() {
        return lines;
    }

    // Inverse of the range encoding: "3-5,9" becomes [3, 4, 5, 9]. Blank pieces are skipped, so an
    // empty string gives an empty list. A malformed number throws NumberFormatException.
    @JsonIgnore
    public List<Integer> getLinesAsInts() {
        String linesAsString = getLines();
        List<Integer> result = new ArrayList<>();
        Arrays.stream(linesAsString.split(",")).forEach(line -> {
            if (line.trim().isEmpty()) {
                return;
            }
            // A dash marks a range, and both ends are included in the expansion.
            int sepindex = line.indexOf('-');
            if (sepindex >= 0) {
                int rangeStart = Integer.parseInt(line.substring(0, sepindex));
                int rangeEnd = Integer.parseInt(line.substring(sepindex + 1));
                for (int i = rangeStart; i <= rangeEnd; i++)
                    result.add(i);
                return;
            }
            result.add(Integer.parseInt(line));
        });
        return result;
    }

    public void setCrc(long crc) {
        this.crc = crc;
    }

    public void setLines(String lines) {
        this.lines = lines;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public void setFullyQualifiedName(String fullyQualifiedName) {
        this.fullyQualifiedName = fullyQualifiedName;
    }

    // Reads the fields in the same order writeObject writes them. The leading short is read only
    // to advance past it.
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // format version, not used
        ois.readShort();
        classId = ois.readLong();
        fullyQualifiedName = ois.readUTF();
        crc = ois.readLong();
        lines = ois.readUTF();
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        // The short 1 is written first as the format marker that readObject skips.
        oos.writeShort(1);
        oos.writeLong(classId);
        oos.writeUTF(fullyQualifiedName);
        oos.writeLong(crc);
        oos.writeUTF(lines);
    }
}
