/*
 * Lazily creates a single DAOFactory and, through it, a single OBDDAO; both getters are
 * synchronized, so concurrent first calls cannot create two instances.
 */
package cn.obtezo.database;

/**
 * Hands out the one shared OBDDAO, so its database connection is opened only once.
 */
public class DAOFactory {
	private static DAOFactory instance = null;
	private OBDDAO obdDao = null;

	public static synchronized DAOFactory getInstance() {
		if (instance == null)
			instance = new DAOFactory();
		return instance;
	}

	public synchronized OBDDAO getOBDDao() {
		if (obdDao == null)
			obdDao = new OBDDAO();
		return obdDao;
	}
}
