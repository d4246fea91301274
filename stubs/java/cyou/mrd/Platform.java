package cyou.mrd;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Stand-in for the game server that hosts the SDK: only the scheduler and the entity manager the
 * SDK calls. The scheduler's threads are daemons, so they never keep a host from exiting.
 */
public class Platform {

	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, task -> {
		Thread thread = new Thread(task, "platform-scheduler");
		thread.setDaemon(true);
		return thread;
	});

	private static final EntityManager entityManager = new EntityManager();

	public static ScheduledExecutorService getScheduler() {
		return scheduler;
	}

	public static EntityManager getEntityManager() {
		return entityManager;
	}
}
