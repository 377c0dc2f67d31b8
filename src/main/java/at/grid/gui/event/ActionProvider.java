package at.grid.gui.event;

import at.grid.action.GridActionProvider;

/**
 * Provides GUI actions to the registered GridActionListeners, with the object the action concerns
 * as the action's reference.
 */
public class ActionProvider extends GridActionProvider {

    /**
     * Pass the action with its object reference to all listeners.
     * @param action action to invoke
     * @param reference object the action concerns
     */
    public void invokeAction(Action action, Object reference) {
        action.setReference(reference);
        invokeAction(action);
    }

    /**
     * Pass the action with its object reference and the screen position to all listeners.
     */
    public void invokeAction(Action action, Object reference, int x, int y) {
        action.setPosition(x, y);
        invokeAction(action, reference);
    }
}
