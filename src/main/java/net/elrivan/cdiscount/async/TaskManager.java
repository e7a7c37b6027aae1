package net.elrivan.cdiscount.async;

/**
 * Manager able to run tasks once it is ready.
 */
public interface TaskManager
{
    /**
     * Returns <b>true</b> when the manager is ready to receive and execute new tasks
     * @return <b>true</b> if the manager is ready, otherwise <b>false</b>.
     */
    public boolean isReady();
    
    /**
     * Launch the specified {@link Runnable} once the manager is ready.
     * @param runnable the runnable to launch
     */
    public void runWhenReady(Runnable runnable);
}
