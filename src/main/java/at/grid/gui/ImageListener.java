package at.grid.gui;

/**
 * Listener for mouse events on an image
 */
public interface ImageListener {

    /**
     * Mouseclicked on image
     * @param mouseX x-coord of mouse
     * @param mouseY y-coord of mouse
     */
    public void imageClicked(int mouseX, int mouseY);

    /**
     * Mouse over image (mouse not clicked)
     * @param mouseX x-coord of mouse
     * @param mouseY y-coord of mouse
     */
    public void imagePosition(int mouseX, int mouseY);
}
