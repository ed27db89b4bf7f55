/*
 * Uses the driver as a plain JDBC library, with one connection carrying every step in order. It
 * creates the fruit table, fills it with a three-row batch through one prepared statement, reads
 * the rows back sorted by id, then asks the database metadata for the table by name. Each
 * statement and result set is closed by its own try block before the next step begins, so the
 * table exists by the time the insert is prepared.
 */
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The driver as a library: connect, create a table, insert with a prepared statement, query, and
 * one metadata call. Run from the repository root after the build:
 *   java -cp target/talrotix-jdbc-7.2.0.jar example/Example.java
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        // A first argument, if given, replaces the built-in URL.
        String url = args.length > 0 ? args[0] : "jdbc:talrotix:URL=http://127.0.0.1:9191;UID=admin;PWD=admin";
        try (Connection conn = DriverManager.getConnection(url))
        {
            try (Statement stmt = conn.createStatement())
            {
                stmt.execute("CREATE TABLE fruit (id INT PRIMARY KEY, name VARCHAR(32), price DECIMAL(6,2))");
            }
            try (PreparedStatement insert = conn.prepareStatement("INSERT INTO fruit VALUES (?, ?, ?)"))
            {
                String[] names = {"apple", "pear", "plum"};
                for (int i = 0; i < names.length; ++i)
                {
                    insert.setInt(1, i + 1);
                    insert.setString(2, names[i]);
                    // Prices rise in steps of 1.25: apple, pear and plum get 1.25, 2.50 and 3.75.
                    insert.setBigDecimal(3, new java.math.BigDecimal("1.25").multiply(java.math.BigDecimal.valueOf(i + 1)));
                    insert.addBatch();
                }
                // The three parameter sets go to the database together, in one batch.
                insert.executeBatch();
            }
            try (Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery("SELECT id, name, price FROM fruit ORDER BY id"))
            {
                while (rs.next())
                    System.out.println(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getBigDecimal(3));
            }
            DatabaseMetaData meta = conn.getMetaData();
            // Null catalog, schema and type arguments leave those unfiltered, so a fruit table in
            // any schema is listed.
            try (ResultSet tables = meta.getTables(null, null, "fruit", null))
            {
                while (tables.next())
                    System.out.println("table: " + tables.getString("TABLE_SCHEM") + "." + tables.getString("TABLE_NAME"));
            }
        }
    }
}
