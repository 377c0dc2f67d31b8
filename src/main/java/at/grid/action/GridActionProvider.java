package at.grid.action;

import java.util.ArrayList;

/**
 * Action Provider.
 * Class to provide GRID-Actions to registered listeners
 *
 *
 */
public class GridActionProvider {

    /** Registered listener for GRID-Actions */
    ArrayList<GridActionListener> listeners = new ArrayList<GridActionListener>();


    /**
     * Register another listener for GRID-Actions this actor provides
     *
     * @param listener object that implements GridActionListener interface
     */
    public void register(GridActionListener listener) {
        // The same listener may be added twice and is then notified twice. Listeners are never
        // removed.
        this.listeners.add(listener);
    }


    /**
     * Invoke GRID-Action notification. This call runs through
     * all listener objects and passes the action to each of them.
     * @param gridAction Specification of current action to invoke
     */
    public void invokeAction(GridAction gridAction) {
        // Listeners are called in registration order on the caller's thread. An exception thrown
        // by one of them stops the rest.
        for (GridActionListener listener: listeners) {
            listener.onAction(gridAction);
        }
     }

}
