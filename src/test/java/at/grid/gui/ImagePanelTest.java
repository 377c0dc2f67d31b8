/*
 * Drives ImagePanel headless by calling its mouse listener methods directly with built events,
 * then checks what the panel draws, keeps and reports. Each test builds a fresh panel on a white
 * 200 x 100 background. Most tests then hook up an ActionProvider whose listener collects every
 * action fired, so the test can check their order, count and references. Shapes are drawn by
 * setting a drawing status and then dragging or clicking; geometries are selected by clicks within
 * a tolerance, and selected ones are moved by dragging. Coordinate and info labels follow the
 * mouse through pan and zoom by way of a grid geometry set on the panel.
 */
package at.grid.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.grid.action.GridAction;
import at.grid.data.Coordinates2D;
import at.grid.data.grid.DataGridFloat;
import at.grid.data.grid.GridGeometry;
import at.grid.gui.event.Action;
import at.grid.gui.event.ActionProvider;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * The panel is driven headless: without a size it takes the size of its 200 x 100 background, so
 * screen and image pixels match at zoom 1.
 */
class ImagePanelTest {

    static ImagePanel panel() {
        ImagePanel p = new ImagePanel();
        BufferedImage bg = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        // A new image's graphics paints in white by default, so the whole background becomes white
        // and any drawn pixel shows as not white.
        bg.getGraphics().fillRect(0, 0, 200, 100);
        p.setBackgroundImage(bg);
        return p;
    }

    static void mouse(ImagePanel p, int id, int x, int y) {
        // Built with a click count of 1 and button 1. The event goes straight to the panel's
        // handler without an event queue, so its effect is visible as soon as the call returns.
        MouseEvent e = new MouseEvent(p, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
        switch (id) {
            case MouseEvent.MOUSE_PRESSED: p.mousePressed(e); break;
            case MouseEvent.MOUSE_DRAGGED: p.mouseDragged(e); break;
            case MouseEvent.MOUSE_RELEASED: p.mouseReleased(e); break;
            case MouseEvent.MOUSE_CLICKED: p.mouseClicked(e); break;
            // Any other id, including MOUSE_MOVED, is treated as a move.
            default: p.mouseMoved(e);
        }
    }

    static void drag(ImagePanel p, int x0, int y0, int x1, int y1) {
        mouse(p, MouseEvent.MOUSE_PRESSED, x0, y0);
        // One drag at the rounded-down midpoint comes before the end point, so the panel sees a
        // path rather than a single jump.
        mouse(p, MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2);
        mouse(p, MouseEvent.MOUSE_DRAGGED, x1, y1);
        mouse(p, MouseEvent.MOUSE_RELEASED, x1, y1);
    }

    /** The program's side: records every action with its reference. */
    static List<GridAction> listen(ActionProvider provider) {
        List<GridAction> got = new ArrayList<>();
        // The list's add method is the listener, so each action the provider hands out is appended
        // in order.
        provider.register(got::add);
        return got;
    }

    @Test
    void showsTheBackgroundAndExportsTheView() {
        ImagePanel p = panel();
        SimpleGeometry line = new SimpleGeometry(BasicGeometry.LINE);
        line.add(10, 50);
        line.add(190, 50);
        p.addGeometry(line);
        BufferedImage view = p.getAsBufferedImage();
        assertEquals(200, view.getWidth());
        assertEquals(100, view.getHeight());
        // Only the low 24 bits are compared, which drops the alpha byte of getRGB.
        assertEquals(0xffffff, view.getRGB(5, 5) & 0xffffff);
        assertTrue((view.getRGB(100, 50) & 0xffffff) != 0xffffff, "the line is drawn");
        // The first argument sets the exported width: 100 here, against the panel's 200.
        assertEquals(100, p.getAsBufferedImage(100, true).getWidth());
        // the export leaves the live view as it was
        assertEquals(200, p.getWidth());
        assertEquals(1, p.getTotalZoom(), 1e-9);
    }

    @Test
    void everyDraggedShapeIsKeptAndHandedOn() {
        // modes and types are paired by index: the rectangle gives a POLYGON and free drawing
        // gives a LINE.
        int[] modes = { ImagePanel.DRAW_CIRCLE, ImagePanel.DRAW_CLOUD, ImagePanel.DRAW_STAR, ImagePanel.DRAW_ARROW,
                ImagePanel.DRAW_RECT, ImagePanel.DRAW_FREE };
        int[] types = { BasicGeometry.CIRCLE, BasicGeometry.CLOUD, BasicGeometry.STAR, BasicGeometry.ARROW,
                BasicGeometry.POLYGON, BasicGeometry.LINE };
        ImagePanel p = panel();
        ActionProvider provider = new ActionProvider();
        List<GridAction> got = listen(provider);
        Action drawn = new Action(7, "drawing");
        p.setActionProvider(provider);
        p.setGeometryAction(drawn);
        for (int ii = 0; ii < modes.length; ii++) {
            p.setStatus(modes[ii]);
            // Every shape is dragged over the same box, from (20,20) to (60,40).
            drag(p, 20, 20, 60, 40);
            assertEquals(ii + 1, p.getGeometries().size(), "mode " + modes[ii]);
            SimpleGeometry kept = p.getGeometries().get(ii);
            assertEquals(types[ii], kept.getType());
            // Shapes with more than two points are checked at their third point and two-point
            // shapes at their last; either one lies at the drag's end x of 60.
            assertEquals(60, kept.getPoints().get(kept.size() > 2 ? 2 : kept.size() - 1).x, 1e-9);
            assertEquals(ii + 1, got.size());
            // The very Action object set with setGeometryAction is handed on, once per finished
            // shape.
            assertSame(drawn, got.get(ii));
        }
        assertTrue(p.getAsBufferedImage().getRGB(40, 30) != 0);
    }

    @Test
    void clicksDrawPointsAndLinesAndMeasure() {
        ImagePanel p = panel();
        ActionProvider provider = new ActionProvider();
        List<GridAction> got = listen(provider);
        p.setActionProvider(provider);
        p.setGeometryAction(new Action(1));
        p.setStatus(ImagePanel.DRAW_LINE);
        mouse(p, MouseEvent.MOUSE_CLICKED, 10, 10);
        mouse(p, MouseEvent.MOUSE_CLICKED, 40, 50);
        // The second action carries the finished line. The two clicks at (10,10) and (40,50) are
        // 30 by 40 pixels apart, so its length is 50.
        SimpleGeometry line = (SimpleGeometry) got.get(1).getReference();
        assertEquals(2, line.size());
        assertEquals(50, line.getLength(), 1e-9);

        p.setStatus(ImagePanel.MEASURE);
        mouse(p, MouseEvent.MOUSE_CLICKED, 0, 0);
        mouse(p, MouseEvent.MOUSE_CLICKED, 30, 40);
        // Measuring shows the distance as the label; the same 30-40-50 triangle gives "50" at one
        // unit per pixel.
        assertEquals("50", p.getCurrentGeometryObject().getLabel());
        // georeferenced: 2 units a pixel
        p.setGeometry(0, 0, 2);
        p.setStatus(ImagePanel.MEASURE);
        mouse(p, MouseEvent.MOUSE_CLICKED, 0, 0);
        mouse(p, MouseEvent.MOUSE_CLICKED, 30, 40);
        // Same clicks, twice the distance: 50 pixels at 2 units each gives "100".
        assertEquals("100", p.getCurrentGeometryObject().getLabel());
    }

    @Test
    void clickSelectsWithinTheHitToleranceWhateverTheListOrder() {
        ImagePanel p = panel();
        // At zoom 4, the image point (x,y) is shown at screen (4x,4y). The point at (150,80)
        // therefore appears at (600,320), and the line at screen y 40.
        p.setZoom(4);
        SimpleGeometry point = new SimpleGeometry(BasicGeometry.POINT);
        point.add(150, 80);
        SimpleGeometry line = new SimpleGeometry(BasicGeometry.LINE);
        line.add(0, 10);
        line.add(100, 10);
        p.addGeometry(point);
        p.addGeometry(line);
        // 20 image pixels (80 screen pixels) off the line: no hit, even though the point's icon
        // tolerance is larger in screen pixels
        mouse(p, MouseEvent.MOUSE_CLICKED, 200, 120);
        assertEquals(BasicGeometry.STATUS_ON, line.getStatus());
        // Screen (200,44) is image (50,11), one image pixel off the line and so within tolerance;
        // the point stays unselected.
        mouse(p, MouseEvent.MOUSE_CLICKED, 200, 44);
        assertEquals(BasicGeometry.STATUS_SEL, line.getStatus());
        assertEquals(BasicGeometry.STATUS_ON, point.getStatus());
        // The point's own screen position selects it, even though it was added before the line.
        mouse(p, MouseEvent.MOUSE_CLICKED, 600, 320);
        assertEquals(BasicGeometry.STATUS_SEL, point.getStatus());
    }

    @Test
    void clicksAndMovesReachTheProgram() {
        ImagePanel p = panel();
        ActionProvider provider = new ActionProvider();
        List<GridAction> got = listen(provider);
        p.setActionProvider(provider);
        Action click = new Action(2), select = new Action(3), move = new Action(4);
        p.setClickAction(click);
        p.setSelectionAction(select);
        p.setMoveAction(move);
        SimpleGeometry point = new SimpleGeometry(BasicGeometry.POINT);
        point.add(50, 50);
        p.addGeometry(point);
        // A click two pixels off the point fires two actions: the selection first, then the click.
        mouse(p, MouseEvent.MOUSE_CLICKED, 52, 48);
        assertSame(select, got.get(0));
        // The selection action's reference is the list of ids of the hit geometries, and its x is
        // the x of the click.
        assertEquals(List.of(point.getId()), select.getReference());
        assertEquals(52, select.getX());
        assertSame(click, got.get(1));
        // The click action's reference is a point geometry at the clicked position.
        assertEquals(52, ((SimpleGeometry) click.getReference()).getPoint().x, 1e-9);

        // a selected geometry is moved by dragging it
        point.setStatus(BasicGeometry.STATUS_SEL);
        // Dragging from (50,50) to (80,70) shifts the selected point by (30,20), and the move
        // action fires after the drag.
        drag(p, 50, 50, 80, 70);
        assertEquals(80, point.getPoint().x, 1e-9);
        assertSame(move, got.get(2));
        assertEquals(70, ((SimpleGeometry) move.getReference()).getPoint().y, 1e-9);

        // a moved line is selected where it is drawn now, and not where it was
        SimpleGeometry line = new SimpleGeometry(BasicGeometry.LINE);
        line.add(110, 10);
        line.add(190, 10);
        p.addGeometry(line);
        line.setStatus(BasicGeometry.STATUS_SEL);
        // The line is dragged 30 pixels down, from y 10 to 40; the hit test must then use its new
        // points.
        drag(p, 180, 10, 180, 40);
        assertEquals(40, line.getPoint().y, 1e-9);
        mouse(p, MouseEvent.MOUSE_CLICKED, 180, 10);
        // Clicking where the line used to be yields an empty id list, not a missing reference.
        assertEquals(List.of(), select.getReference());
        mouse(p, MouseEvent.MOUSE_CLICKED, 180, 40);
        assertEquals(List.of(line.getId()), select.getReference());
        // so is a line given new points by updateGeometry
        SimpleGeometry update = new SimpleGeometry(BasicGeometry.LINE);
        // updateGeometry finds the stored line by this id and takes over the new points at y 90.
        update.setId(line.getId());
        update.add(110, 90);
        update.add(190, 90);
        p.updateGeometry(update);
        mouse(p, MouseEvent.MOUSE_CLICKED, 180, 40);
        assertEquals(List.of(), select.getReference());
        mouse(p, MouseEvent.MOUSE_CLICKED, 180, 90);
        assertEquals(List.of(line.getId()), select.getReference());

        // without a provider, the listener gets the move
        ImagePanel q = panel();
        List<Action> heard = new ArrayList<>();
        // The listener gets the action and a second argument; only the action is recorded.
        q.setActionListener((a, g) -> heard.add(a));
        q.setMoveAction(move);
        SimpleGeometry other = new SimpleGeometry(BasicGeometry.POINT);
        other.add(50, 50);
        other.setStatus(BasicGeometry.STATUS_SEL);
        q.addGeometry(other);
        drag(q, 50, 50, 60, 60);
        // Exactly one move action is fired for the whole drag, not one per drag step.
        assertEquals(List.of(move), heard);
    }

    @Test
    void coordinatesFollowTheMouseThroughPanAndZoom() {
        ImagePanel p = panel();
        JLabel coords = new JLabel(), info = new JLabel();
        p.setCoordinatesLabel(coords);
        // The grid is built with the value 3.14159, which the info label shows for the cell under
        // the mouse as 3.14.
        DataGridFloat grid = new DataGridFloat(new GridGeometry(200, 100, new Coordinates2D(0.5, 0.5), 1), 3.14159);
        p.setInfoLabel(grid, info);
        p.setGeometry(new GridGeometry(200, 100, new Coordinates2D(0, 0), 1));
        mouse(p, MouseEvent.MOUSE_MOVED, 40, 30);
        // x is shown as it is, while y counts upward from the bottom: screen row 30 on 100 rows
        // reads 69.
        assertEquals("40 / 69", coords.getText());
        assertEquals("3.14", info.getText());
        // pan by 10 pixels to the right: the mouse now stands over image x 30
        drag(p, 40, 30, 50, 30);
        // After the 10-pixel pan, screen x 50 covers image x 40, so both the drag's end and a
        // later move there show the same values.
        assertEquals("40 / 69", coords.getText());
        mouse(p, MouseEvent.MOUSE_MOVED, 50, 30);
        assertEquals("40 / 69", coords.getText());
        // A wheel rotation of -1 zooms in by a factor of 1.5 around the cursor at (50,30).
        p.mouseWheelMoved(new MouseWheelEvent(p, MouseEvent.MOUSE_WHEEL, 0, 0, 50, 30, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
        assertEquals(1.5, p.getTotalZoom(), 1e-9);
        // the zoom keeps the point under the cursor to within one image pixel
        assertTrue(coords.getText().matches("(39|40) / (68|69|70)"), coords.getText());
    }

    @Test
    void settersThatTookNoEffect() {
        ImagePanel p = panel();
        p.setIconScale(2.0);
        BufferedImage out = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        BufferedImage in = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        in.setRGB(1, 1, 0xff0000ff);
        // setImage copies the pixels of the second image into the first; with null, the first is
        // cleared to zero.
        p.setImage(out, in);
        assertEquals(0xff0000ff, out.getRGB(1, 1));
        p.setImage(out, null);
        assertEquals(0, out.getRGB(1, 1));

        // A JTS LineString of two coordinates becomes a LINE geometry with the same two points.
        SimpleGeometry fromJts = new SimpleGeometry(new GeometryFactory().createLineString(
                new Coordinate[] { new Coordinate(1, 2), new Coordinate(3, 4) }), BasicGeometry.LINE);
        assertEquals(2, fromJts.size());
        assertEquals(4, fromJts.getLastPoint().y, 1e-9);
        assertNotNull(ImagePanel.getInstance());
    }
}
