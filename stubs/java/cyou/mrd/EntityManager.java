package cyou.mrd;

import cyou.mrd.sdk.charge.Charge;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the game server's entity manager: runs the SDK's queries on MariaDB over JDBC.
 * An entity lives in the table named after its class, one column for each of its fields. A query
 * "from Charge where ..." becomes "select * from Charge where ... limit ?, ?".
 * The connection comes from the system properties sdk.db.url, sdk.db.user and sdk.db.password,
 * which default to the database that stubs/mariadb.sh makes on this machine.
 */
public class EntityManager {

	private final String url = System.getProperty("sdk.db.url", "jdbc:mariadb://localhost:3306/sdk");
	private final String user = System.getProperty("sdk.db.user", "sdk");
	private final String password = System.getProperty("sdk.db.password", "sdk");

	/** A query on the SDK's only entity, Charge. */
	@SuppressWarnings("unchecked")
	public <T> List<T> limitQuery(String hql, int first, int max, Object... params) {
		return (List<T>) limitQuery(Charge.class, hql, first, max, params);
	}

	public <T> List<T> limitQuery(Class<T> entityClass, String hql, int first, int max, Object... params) {
		try (Connection connection = connect();
				PreparedStatement statement = connection.prepareStatement("select * " + hql + " limit ?, ?")) {
			int index = bind(statement, params);
			statement.setInt(index++, first);
			statement.setInt(index, max);
			List<T> entities = new ArrayList<T>();
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					T entity = entityClass.getDeclaredConstructor().newInstance();
					for (Field field : fields(entityClass)) {
						Class<?> type = field.getType();
						field.set(entity, type == int.class ? rs.getInt(field.getName())
								: type == Date.class ? rs.getTimestamp(field.getName()) : rs.getString(field.getName()));
					}
					entities.add(entity);
				}
			}
			return entities;
		} catch (SQLException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T> T find(Class<T> entityClass, int id) {
		List<T> entities = limitQuery(entityClass, "from " + entityClass.getSimpleName() + " where id = ?", 0, 1, id);
		return entities.isEmpty() ? null : entities.get(0);
	}

	/** The stand-in keeps no cache, so this is find. */
	public <T> T findNoCache(Class<T> entityClass, int id) {
		return find(entityClass, id);
	}

	/** Inserts the entity and gives it the generated id. */
	public void createSync(Object entity) {
		List<Field> columns = columns(entity.getClass());
		String sql = "insert into " + entity.getClass().getSimpleName() + " (" + String.join(", ", names(columns, ""))
				+ ") values (" + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
		try (Connection connection = connect();
				PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			bind(statement, values(entity, columns));
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys()) {
				keys.next();
				Field id = entity.getClass().getDeclaredField("id");
				id.setAccessible(true);
				id.set(entity, keys.getInt(1));
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes every field of the entity to its row. */
	public void updateSync(Object entity) {
		List<Field> columns = columns(entity.getClass());
		String sql = "update " + entity.getClass().getSimpleName() + " set " + String.join(", ", names(columns, " = ?"))
				+ " where id = ?";
		try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
			Field id = entity.getClass().getDeclaredField("id");
			id.setAccessible(true);
			columns.add(id);
			bind(statement, values(entity, columns));
			statement.executeUpdate();
		} catch (SQLException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private Connection connect() throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}

	private static List<Field> fields(Class<?> entityClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : entityClass.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/** The fields that are written to a row: all but the generated id. */
	private static List<Field> columns(Class<?> entityClass) {
		List<Field> columns = fields(entityClass);
		columns.removeIf(field -> field.getName().equals("id"));
		return columns;
	}

	private static List<String> names(List<Field> columns, String suffix) {
		List<String> names = new ArrayList<String>();
		for (Field field : columns) {
			names.add(field.getName() + suffix);
		}
		return names;
	}

	private static Object[] values(Object entity, List<Field> columns) throws IllegalAccessException {
		Object[] values = new Object[columns.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = columns.get(i).get(entity);
		}
		return values;
	}

	/** Binds the params from the first mark on, a Date as a timestamp; returns the next mark. */
	private static int bind(PreparedStatement statement, Object[] params) throws SQLException {
		int index = 1;
		for (Object param : params) {
			statement.setObject(index++, param instanceof Date ? new Timestamp(((Date) param).getTime()) : param);
		}
		return index;
	}
}
