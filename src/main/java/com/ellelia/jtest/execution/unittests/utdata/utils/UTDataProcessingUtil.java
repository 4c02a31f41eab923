/*
 * Turns files of serialized test events into one list of TestEvent objects, and offers a
 * null-tolerant event-kind check. readLineByLine reads each file as UTF-8 and trims everything
 * after its last comma. collectTestEvents wraps that text in brackets to form a JSON array, parses
 * it with Gson using the list type from getGsonType, and stamps each event with an id taken from
 * the file name.
 */
package com.ellelia.jtest.execution.unittests.utdata.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ellelia.jtest.common.basic.unittests.TestEvent;
import com.ellelia.jtest.common.basic.unittests.TestEventKind;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.util.debug.VerboseLogger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class UTDataProcessingUtil {
    /**
     * Returns false when the event or its kind is null; otherwise it compares the kind with
     * equals.
     */
    public static boolean checkEventKind(TestEvent event, TestEventKind kind) {
        if (event != null && event.getEventKind() != null)
            return event.getEventKind().equals(kind);
        return false;
    }

    /**
     * Keeps the files' array order and each file's event order in the flattened list.
     */
    public static List<TestEvent> collectTestEvents(File[] list, Gson gson) {
        return Arrays
                .stream(list)
                .map(
                        log -> {
                            if (VerboseLogger.isEnabled()) {
                                VerboseLogger.log("Reading test events from the " + log.getAbsolutePath());
                            }
                            Long uniqueId = null;
                            // Concatenates all digits in the name; for example, run-12.log3 gives
                            // 123, and a name without digits gives id 0.
                            String fileNumber = log.getName().replaceAll("[^0-9]+", "");
                            StringBuilder fileContent = new StringBuilder("[").append(readLineByLine(log.getAbsolutePath())).append("]");
                            ArrayList<TestEvent> testEvents = gson.fromJson(fileContent.toString(), getGsonType());
                            if (fileNumber.isEmpty()) {
                                testEvents.forEach(event -> event.setUniqueId(0L));
                            } else {
                                uniqueId = Long.valueOf(fileNumber);
                                Long finalUniqueId = uniqueId;
                                testEvents.forEach(event -> event.setUniqueId(finalUniqueId));
                            }
                            if (VerboseLogger.isEnabled()) {
                                VerboseLogger.log("Created " + testEvents.size() + " test events from: " + log.getAbsolutePath());
                            }

                            return testEvents;
                        }
                )
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Reads failures are logged rather than thrown, and whatever was read so far, possibly
     * nothing, is still returned; an empty result later parses as an empty list.
     */
    public static StringBuilder readLineByLine(String path) {
        StringBuilder contentBuilder = new StringBuilder();
        try (Stream<String> stream = Files.lines(Paths.get(path), StandardCharsets.UTF_8))
        {
            stream.forEach(s -> contentBuilder.append(s).append("\n"));
        }
        catch (IOException e)
        {
            StaticLogger.error(e);
        }
        String content = contentBuilder.toString();
        if(!content.isEmpty()) {
            // strip the trailing separator so the content can be wrapped as a JSON array
            int coma = content.lastIndexOf(",");
            // Cuts from the last comma to the end, which also drops the final newline, so
            // "{a},\n{b},\n" becomes "{a},\n{b}". Content without a comma is left unchanged.
            if (coma >= 0)
                contentBuilder.replace(coma, content.length(), "");
        }
        return contentBuilder;
    }

    public static Type getGsonType() {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds TestEvent
        // objects rather than generic maps.
        return new TypeToken<ArrayList<TestEvent>>() {
        }.getType();
    }
}
