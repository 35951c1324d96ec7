/*
 * Driver provider that reports the MySQL JDBC driver class name and creates new adapters of its
 * own type.
 */
package DalbeNia;

class MySqlDriverAdapter extends JdbcDriverProvider
{
    public static final String MYSQL_DRIVER_CLASS = "cdata.jdbc.mysql.MySQLDriver";

    @Override
    public String getDriverClassName() {
        return MYSQL_DRIVER_CLASS;
    }

    @Override
    protected DriverProvider newInstance() {
        return new MySqlDriverAdapter();
    }
}
