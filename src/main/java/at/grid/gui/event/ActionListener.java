package at.grid.gui.event;

import at.grid.gui.SimpleGeometry;

/**
 * Receives GUI actions that concern one geometry, used where no ActionProvider is set.
 */
public interface ActionListener {

    /**
     * Callback for an action on a geometry.
     */
    void onAction(Action action, SimpleGeometry geometry);
}
