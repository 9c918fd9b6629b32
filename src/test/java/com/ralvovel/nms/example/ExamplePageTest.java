/*
 * Loads the example page through WebTestSupport and checks that the first report shows seeded
 * devices with paging over 23 rows, and that drawing it leaves a rptID.ser file under
 * SQL_SAVE_PATH. A second test loads the page 20 times and requires all 160 report ids to differ.
 */
package com.ralvovel.nms.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvovel.nms.ConfigManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ExamplePageTest {

    @Test
    void examplePageDrawsTheSeededRowsAndSavesTheReport() throws Exception {
        String page = WebTestSupport.get("/");
        assertTrue(page.contains("device-01") && page.contains("device-10"), page);
        assertTrue(page.contains("of 3") && page.contains("23"), "paging over the 23 seeded rows");
        String rptID = WebTestSupport.reportId(page, 0);
        assertTrue(new File(ConfigManager.getValue("SQL_SAVE_PATH"), rptID + ".ser").isFile());
    }

    @Test
    void reportsDrawnBackToBackGetTheirOwnIds() throws Exception {
        Set<String> ids = new HashSet<String>();
        // Any id reused within a load or across loads shrinks the set below 160 and fails the
        // count.
        for (int load = 0; load < 20; load++) {
            String page = WebTestSupport.get("/");
            for (int n = 0; n < 8; n++) {
                ids.add(WebTestSupport.reportId(page, n));
            }
        }
        assertEquals(20 * 8, ids.size());
    }
}
