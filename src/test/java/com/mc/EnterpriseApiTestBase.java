package com.mc;

import org.junit.jupiter.api.Tag;
import org.springframework.test.context.TestPropertySource;

/**
 * The program started as the enterprise edition. Its tests run in a JVM of their own (pom.xml): the program keeps
 * its edition, settings and Spring context in static fields.
 */
@Tag("enterprise")
@TestPropertySource(properties = "product.version=enterprise")
public abstract class EnterpriseApiTestBase extends ApiTestBase {
}
