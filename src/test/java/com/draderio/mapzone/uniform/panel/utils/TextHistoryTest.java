/*
 * Writes histories to files in a temporary folder and reads the files back line by line. A
 * TextHistory file starts with one line ahead of its entries, so only the lines after it are
 * compared. The input-history file starts with a comma-separated first line, and a full history
 * must leave that file unchanged.
 */
package com.draderio.mapzone.uniform.panel.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The text history keeps each entry once, newest first, also beyond the shown entries; the input history keeps to its load limit. */
public class TextHistoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reenteredTextMovesToTheTopInsteadOfBeingStoredTwice() throws Exception {
        File file = new File(tmp.getRoot(), "history/XMMC.txt");
        // The limits 10 and 2 are passed. Four saves of three texts leave each text once in the
        // file, and saving a again moves it to the top.
        TextHistory history = new TextHistory("XMMC", file.getPath(), 10, 2);
        history.saveRecord("a");
        history.saveRecord("b");
        history.saveRecord("c");
        history.saveRecord("a");
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // Skipping the first line leaves the entries newest first: a, c, b.
        assertEquals(Arrays.asList("a", "c", "b"), lines.subList(1, lines.size()));
    }

    @Test
    public void aRecordSavedWhenTheHistoryIsFullIsNotWrittenPastTheLoadLimit() throws Exception {
        File file = tmp.newFile("input_history.cfg");
        // The file starts as 2,2,2, a and b. getRecords loads it into the singleton before
        // saveRecord, and saving c must not change a single line.
        Files.write(file.toPath(), Arrays.asList("2,2,2", "a", "b"), StandardCharsets.UTF_8);
        Uni_TextRecordManage manage = Uni_TextRecordManage.getInstance();
        manage.getRecords(file.getPath());
        manage.saveRecord("c", file.getPath());
        assertEquals(Arrays.asList("2,2,2", "a", "b"), Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
    }
}
