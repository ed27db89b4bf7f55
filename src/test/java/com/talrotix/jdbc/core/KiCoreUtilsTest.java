package com.talrotix.jdbc.core;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

/** The URL rules the connect job rests on: how the text after "jdbc:talrotix:" becomes settings. */
public class KiCoreUtilsTest
{
    @Test
    public void parsesSettingsAndMergesThemWithTheGivenProperties()
    {
        Properties props = new Properties();
        props.setProperty("RowsPerFetch", "50");
        props.setProperty("Limit", "7");
        props.setProperty("password", "given");
        assertTrue(KiCoreUtils.parseSubName("URL=http://127.0.0.1:9191; UID = ann ;PWD=p%3Bw;Limit=9", props));

        assertEquals("http://127.0.0.1:9191", props.get("URL"));
        assertEquals("ann", props.get("UID"));
        assertEquals("p;w", props.get("PWD"));
        assertEquals("ann", props.get("user"));
        // The URL wins over a given setting, but not over a non-empty given password.
        assertEquals("9", props.get("Limit"));
        assertEquals("given", props.get("password"));
        assertEquals("50", props.get("RowsPerFetch"));
    }

    @Test
    public void keepsAFirstEntryWithoutValueAsTheBaseEntry()
    {
        Properties props = new Properties();
        assertTrue(KiCoreUtils.parseSubName("//127.0.0.1:9191;Schema=s", props));
        assertEquals("//127.0.0.1:9191", props.get("__KI_BASE_ENTRY"));
        assertEquals("s", props.get("Schema"));

        assertFalse(KiCoreUtils.parseSubName("", new Properties()));
        assertFalse(KiCoreUtils.parseSubName("   ", new Properties()));
    }
}
