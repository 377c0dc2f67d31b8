package at.grid.gui.event;

import at.grid.action.GridAction;

/**
 * Action of a GUI component: a GridAction that also carries the screen position where it
 * happened (set by ActionProvider.invokeAction with x and y).
 */
public class Action extends GridAction {

    /** screen position of the event */
    private int x, y;

    public Action(final int actionCode) {
        super(actionCode);
    }

    public Action(final int actionCode, final String elementType) {
        super(actionCode, elementType);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Set the screen position of the event
     * @return this action
     */
    public Action setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }
}
