/*
 * Integration test of licence handling, with the enterprise product version set for this test
 * context. It points user.home at a JUnit temporary directory so the uploaded file lands there,
 * checks the machine code, the stored upload and the remaining trial days, and restores user.home
 * in finally.
 */
package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.mc.ApiTestBase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = "product.version=enterprise")
class LicenceApiTest extends ApiTestBase {

    /**
     * Ten days in milliseconds: 10 × 24 × 3600 × 1000 = 864,000,000.
     */
    private static final long TEN_DAYS = 10 * 24 * 3600 * 1000L;

    @Autowired
    private JdbcTemplate masterDb;

    @Test
    void uploadedFileIsStoredButWithoutAValidLicenceTheTrialDaysCount(@TempDir Path home) {
        String userHome = System.getProperty("user.home");
        // the licence is kept under the user's home: use a temporary one
        System.setProperty("user.home", home.toString());
        try {
            String code = post("/global/config/queryMachineCode", Map.of()).getString("data");
            // The code is 64 lowercase hex characters and the same on a second call.
            assertThat(code).matches("[0-9a-f]{64}").isEqualTo(post("/global/config/queryMachineCode", Map.of()).getString("data"));

            byte[] notALicence = "not a licence".getBytes(StandardCharsets.UTF_8);
            // Content that is not a licence is still stored, and the upload answers 1.
            assertThat(upload("/global/config/uploadLicense", "file", "sqlynx.license", notALicence, Map.of())
                    .getIntValue("data")).isEqualTo(1);
            assertThat(home.resolve(".sqlstudio/license/sqlynx.license")).hasBinaryContent(notALicence);

            // the trial runs 90 days from the admin's creation
            masterDb.update("UPDATE users SET create_time = create_time - ? WHERE name = ?", TEN_DAYS, ADMIN);
            // Moving the admin's create_time back by ten days leaves 90 − 10 = 80 days, so the
            // invalid file does not end or pause the trial.
            assertThat(post("/global/config/getStartConfiguration", Map.of()).getJSONObject("data").getIntValue("daysRemain"))
                    .isEqualTo(80);
        } finally {
            // Restores the real home so later tests read their files from the usual place.
            System.setProperty("user.home", userHome);
        }
    }
}
