/*
 * Checks DatabaseMetaData against schemas, tables, keys, an index and procedures the tests create:
 * product and driver versions, the single catalog and table type, column, key and index details,
 * how patterns and arguments filter rows, and the JDBC ordering of rows. Patterns that match
 * nothing must give empty result sets rather than exceptions. Table-driven cases pair a result set
 * with the column index or indices to read and the expected rows joined by spaces, each row
 * followed by a blank.
 */
package com.talrotix.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 7: DatabaseMetaData. */
public class MetadataTest
{
    static final String URL = "jdbc:talrotix:URL=http://127.0.0.1:9191/metadatatest;UID=admin;PWD=admin";

    @Test
    public void catalogFunctionsDescribeTheDatabaseAndAnUnmatchedPatternGivesNoRows() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            st.execute("CREATE SCHEMA hr");
            // The composite key (id, code), the NOT NULL name and the index on name drive the key,
            // nullability and index checks below.
            st.execute("CREATE TABLE hr.staff (id INT, code VARCHAR(4), name VARCHAR(16) NOT NULL, hired DATE, "
                + "PRIMARY KEY (id, code))");
            st.execute("CREATE INDEX staff_name ON hr.staff (name)");
            st.execute("CREATE PROCEDURE hr.hire BEGIN INSERT INTO hr.staff VALUES (1, 'a', 'ann', NULL); END");
            DatabaseMetaData md = conn.getMetaData();

            assertEquals("Talrotix", md.getDatabaseProductName());
            assertEquals("7.2.0.0", md.getDatabaseProductVersion());
            assertEquals(7, md.getDatabaseMajorVersion());
            assertEquals(2, md.getDatabaseMinorVersion());
            Driver driver = DriverManager.getDriver(URL);
            // The version must start with the registered driver's major and minor numbers and a
            // dot; for example major 1 and minor 0 need the prefix "1.0.".
            assertTrue(md.getDriverVersion(), md.getDriverVersion().startsWith(
                driver.getMajorVersion() + "." + driver.getMinorVersion() + "."));
            assertEquals(driver.getMajorVersion(), md.getDriverMajorVersion());

            // Exactly one catalog, Talrotix, and exactly one table type, TABLE.
            try (ResultSet catalogs = md.getCatalogs(); ResultSet types = md.getTableTypes())
            {
                assertTrue(catalogs.next());
                assertEquals("Talrotix", catalogs.getString("TABLE_CAT"));
                assertFalse(catalogs.next());
                assertTrue(types.next());
                assertEquals("TABLE", types.getString("TABLE_TYPE"));
                assertFalse(types.next());
            }
            List<String> schemas = new ArrayList<>();
            try (ResultSet rs = md.getSchemas())
            {
                while (rs.next())
                {
                    schemas.add(rs.getString("TABLE_SCHEM"));
                }
            }
            // containsAll requires only these three schemas, so schemas made by other tests do not
            // break it.
            assertTrue(schemas.toString(), schemas.containsAll(List.of("ROOT", "hr", "public")));
            try (ResultSet rs = md.getTables(null, "hr", "%", null))
            {
                assertTrue(rs.next());
                assertEquals("Talrotix", rs.getString("TABLE_CAT"));
                assertEquals("staff", rs.getString("TABLE_NAME"));
                assertEquals("TABLE", rs.getString("TABLE_TYPE"));
                assertFalse(rs.next());
            }
            // Columns come in declaration order; IS_NULLABLE is NO for id and code, which are key
            // columns, and for name, which is NOT NULL, so only hired (c = 3) is YES.
            try (ResultSet rs = md.getColumns(null, "hr", "staff", "%"))
            {
                String[] names = { "id", "code", "name", "hired" };
                int[] types = { Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.DATE };
                for (int c = 0; c < names.length; c++)
                {
                    assertTrue(rs.next());
                    assertEquals(names[c], rs.getString("COLUMN_NAME"));
                    assertEquals(types[c], rs.getInt("DATA_TYPE"));
                    assertEquals(c + 1, rs.getInt("ORDINAL_POSITION"));
                    assertEquals((c < 3) ? "NO" : "YES", rs.getString("IS_NULLABLE"));
                }
                assertFalse(rs.next());
            }
            // Rows are ordered by column name, so code with KEY_SEQ 2 precedes id with KEY_SEQ 1;
            // KEY_SEQ keeps each column's position in the key.
            try (ResultSet rs = md.getPrimaryKeys(null, "hr", "staff"))
            {
                assertTrue(rs.next());
                assertEquals("code", rs.getString("COLUMN_NAME"));
                assertEquals(2, rs.getInt("KEY_SEQ"));
                assertTrue(rs.next());
                assertEquals("id", rs.getString("COLUMN_NAME"));
                assertEquals(1, rs.getInt("KEY_SEQ"));
                assertFalse(rs.next());
            }
            try (ResultSet rs = md.getProcedures(null, "hr", "%"))
            {
                assertTrue(rs.next());
                assertEquals("hire", rs.getString("PROCEDURE_NAME"));
                // A procedure whose body only inserts is reported as returning no result.
                assertEquals(DatabaseMetaData.procedureNoResult, rs.getShort("PROCEDURE_TYPE"));
                assertFalse(rs.next());
            }
            List<String> typeNames = new ArrayList<>();
            try (ResultSet rs = md.getTypeInfo())
            {
                while (rs.next())
                {
                    typeNames.add(rs.getString("TYPE_NAME"));
                }
            }
            assertTrue(typeNames.toString(), typeNames.containsAll(List.of("INTEGER", "VARCHAR", "DATE", "TIMESTAMP")));
            // unique=false asks for every index; only staff_name comes back, as tableIndexOther
            // and non-unique.
            try (ResultSet rs = md.getIndexInfo(null, "hr", "staff", false, false))
            {
                assertTrue(rs.next());
                assertEquals("name", rs.getString("COLUMN_NAME"));
                assertEquals(DatabaseMetaData.tableIndexOther, rs.getShort("TYPE"));
                assertTrue(rs.getBoolean("NON_UNIQUE"));
                assertFalse(rs.next());
            }
            try (ResultSet rs = md.getClientInfoProperties())
            {
                // Only the first client-info property is checked; later rows are not read.
                assertTrue(rs.next());
                assertEquals("Application_name", rs.getString("NAME"));
                assertEquals("Talrotix", rs.getString("DEFAULT_VALUE"));
            }

            // Mistake: patterns that match nothing give empty results, not errors
            for (ResultSet none : new ResultSet[] { md.getTables(null, null, "nosuch%", null),
                md.getColumns(null, "hr", "staff", "zz%"), md.getSchemas(null, "zz%"),
                md.getProcedures(null, null, "zz%"), md.getIndexInfo(null, "hr", "staff", true, false) })
            {
                assertFalse(none.next());
                none.close();
            }
        }
    }

    @Test
    public void patternsAndArgumentsFilterTheRows() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            st.execute("CREATE SCHEMA flt");
            st.execute("CREATE TABLE flt.\"Mixed_Case\" (x INT PRIMARY KEY)");
            st.execute("CREATE TABLE flt.mixedxcase (x INT)");
            st.execute("CREATE TABLE flt.mixed (x INT, xy INT, yx INT)");
            DatabaseMetaData md = conn.getMetaData();

            // Each request: the column to show and its rows as "name name ..."
            Object[][] cases = {
                // '_' is one character, '%' any run, the search escape makes them literal; case counts
                { md.getTables(null, "flt", "Mixed\\_Case", null), 3, "Mixed_Case " },
                { md.getTables(null, "flt", "mixed_case", null), 3, "mixedxcase " },
                { md.getTables(null, "flt", "mixed%", null), 3, "mixed mixedxcase " },
                { md.getTables(null, "flt", "MIXED", null), 3, "" },
                { md.getTables(null, "f_t", "%", null), 3, "Mixed_Case mixed mixedxcase " },
                { md.getColumns(null, "flt", "mixed", "%y%"), 4, "xy yx " },
                // The catalog is matched exactly, the table types as a list in any case
                { md.getTables("Talrotix", "flt", "mixed", new String[] { "view", "table" }), 3, "mixed " },
                { md.getTables("Talrot%", "flt", null, null), 3, "" },
                { md.getTables(null, "flt", null, new String[] { "VIEW" }), 3, "" },
                // Primary keys take a table name, not a pattern
                { md.getPrimaryKeys(null, "flt", "Mixed_Case"), 3, "Mixed_Case " },
                { md.getPrimaryKeys(null, "flt", "Mixed%"), 3, "" } };
            // In the first five cases the backslash makes '_' literal so only Mixed_Case matches;
            // mixed_case matches mixedxcase through '_' but not Mixed_Case, since case counts;
            // MIXED matches nothing; and the schema pattern f_t matches flt. The catalog Talrot%
            // and the key's table name Mixed% are taken literally, so both give no rows.
            for (Object[] c : cases)
            {
                StringBuilder names = new StringBuilder();
                try (ResultSet rs = (ResultSet) c[0])
                {
                    while (rs.next())
                    {
                        names.append(rs.getString((Integer) c[1])).append(' ');
                    }
                }
                // A request that matches nothing leaves the builder empty, so its expected value
                // is "".
                assertEquals(c[2], names.toString());
            }
        }
    }

    @Test
    public void rowsComeInJdbcOrder() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            st.execute("CREATE SCHEMA ord_b");
            st.execute("CREATE SCHEMA ord_a");
            st.execute("CREATE TABLE ord_b.zeta (c3 INT, c1 INT, c2 INT)");
            st.execute("CREATE TABLE ord_b.alpha (k INT, b INT, a INT, PRIMARY KEY (k, b, a))");
            st.execute("CREATE TABLE ord_a.yy (q INT)");
            st.execute("CREATE PROCEDURE ord_b.pb BEGIN SELECT 1; END");
            st.execute("CREATE PROCEDURE ord_a.pz BEGIN SELECT 1; END");
            st.execute("CREATE PROCEDURE ord_b.pa BEGIN SELECT 1; END");
            DatabaseMetaData md = conn.getMetaData();

            // Each request: the columns to show and its rows as "a.b a.b ..."
            Object[][] cases = {
                { md.getTables(null, "ord%", "%", null), new int[] { 2, 3 }, "ord_a.yy ord_b.alpha ord_b.zeta " },
                { md.getColumns(null, "ord%", "%", "%"), new int[] { 3, 4 },
                    "yy.q alpha.k alpha.b alpha.a zeta.c3 zeta.c1 zeta.c2 " },
                { md.getPrimaryKeys(null, "ord_b", "alpha"), new int[] { 4, 5 }, "a.3 b.2 k.1 " },
                { md.getProcedures(null, "ord%", "%"), new int[] { 2, 3 }, "ord_a.pz ord_b.pa ord_b.pb " } };
            // By the JDBC layouts the indices read schema and name for tables and procedures,
            // table and column name for columns, and column name and KEY_SEQ for keys. Tables and
            // procedures sort by schema then name, so ord_a comes first though created second;
            // columns keep declared order within each table; keys sort by column name, giving a.3
            // b.2 k.1.
            for (Object[] c : cases)
            {
                StringBuilder rows = new StringBuilder();
                try (ResultSet rs = (ResultSet) c[0])
                {
                    while (rs.next())
                    {
                        int[] columns = (int[]) c[1];
                        for (int i = 0; i < columns.length; i++)
                        {
                            rows.append((i > 0) ? "." : "").append(rs.getString(columns[i]));
                        }
                        rows.append(' ');
                    }
                }
                assertEquals(c[2], rows.toString());
            }
            try (ResultSet rs = md.getSchemas())
            {
                // The root schema, which the source lists last, sorts first
                assertTrue(rs.next());
                assertEquals("ROOT", rs.getString("TABLE_SCHEM"));
                String last = "ROOT";
                while (rs.next())
                {
                    // Each later name must compare strictly greater, so names are unique;
                    // lower-case names such as hr follow ROOT because upper-case letters have
                    // lower char values.
                    assertTrue(rs.getString(1), last.compareTo(rs.getString(1)) < 0);
                    last = rs.getString(1);
                }
            }
            try (ResultSet rs = md.getTypeInfo())
            {
                int last = Integer.MIN_VALUE;
                while (rs.next())
                {
                    // Rows must be in non-decreasing DATA_TYPE order; starting from
                    // Integer.MIN_VALUE lets the first row pass even with a negative code such as
                    // Types.BIGINT, -5.
                    assertTrue(rs.getString(1), last <= rs.getInt("DATA_TYPE"));
                    last = rs.getInt("DATA_TYPE");
                }
            }
        }
    }
}
