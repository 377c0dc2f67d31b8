package at.grid.action;

/**
 * Action Receiver Interface
 * Interface that can be implemented by any object that wishes
 * to get GRID-Actions from actors.
 *
 *
 */
public interface GridActionListener {

    /**
     * Callback for a GRID-Action request.
     */
    void onAction(GridAction current);
    
}
