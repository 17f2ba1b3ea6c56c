/**
 * Runnable whose run only calls Main.openMoreGamesUrl, so it can be handed to a Thread.
 */
class StartupTask implements Runnable
{

	StartupTask()
	{
	}

	public void run()
	{
		Main.openMoreGamesUrl();
	}
}
