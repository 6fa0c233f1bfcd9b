/*
 * Hosts the j11ui applet through AppletViewer, on site/index.html or on pages written to a
 * temporary folder, then drives it with made-up AWT mouse, item and action events. It checks the
 * canvas rows, the selection, the status text and the lines that showDocument prints. Each host
 * call records its viewer in hosts and waits for the applet's kicker thread. closeHosts waits for
 * the dcurlfetcher threads, then stops and disposes every recorded viewer. Opening a folder
 * fetches in the background, so tests call joinFetchers after a press and before reading rows,
 * which they reach by reflection.
 */
package java11ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import appletviewer.AppletViewer;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs, and the canvas's rules, with the applet hosted through the stand-in on site/. */
public class HostedTest {
    static final File SITE = new File("site").getAbsoluteFile();
    static final String INDEX = new File(SITE, "index.html").getPath();
    /**
     * Each entry is a row's toString: the level, then Folder or Plain padded with a space to the
     * same width, then the label.
     */
    static final List<String> ALL = asList("0 Folder Compilers", "0 Folder Editors and IDEs",
        "0 Plain  Debugger Pro", "0 Plain  Release Notes ", "0 Plain  Profiler");
    /**
     * It is static and only press raises it, so every press in the run has a later timestamp than
     * the one before it, even across tests.
     */
    static long clock = System.currentTimeMillis();

    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private final List<AppletViewer> hosts = new ArrayList<AppletViewer>();

    @After public void closeHosts() throws Exception {
        // Fetch threads are waited for first, so none is still filling a canvas when its host is
        // stopped and disposed.
        joinFetchers();
        for (AppletViewer host : hosts) {
            host.applet.stop();
            host.dispose();
        }
    }

    /** Starts the applet on a page as the host does and waits for its loader. */
    j11ui host(String page) throws Exception {
        AppletViewer host = new AppletViewer(page);
        hosts.add(host);
        host.begin();
        j11ui applet = (j11ui) host.applet;
        // The join gives up after ten seconds without failing, so a loader that is still running
        // shows up only as a failed assertion on the rows.
        applet.kicker.join(10000);
        return applet;
    }

    /** A page in the temporary folder with these name, value pairs as params. */
    String page(String... params) throws Exception {
        StringBuilder html = new StringBuilder("<applet code=\"java11ui.j11ui\" width=\"420\" height=\"360\">\n");
        // Params come in name, value pairs, so an odd count throws at params[i + 1]. Values are
        // written without escaping, so they must not contain a double quote.
        for (int i = 0; i < params.length; i += 2) {
            html.append("<param name=\"" + params[i] + "\" value=\"" + params[i + 1] + "\">\n");
        }
        File page = temp.newFile();
        Files.write(page.toPath(), (html + "</applet>\n").getBytes());
        return page.getPath();
    }

    /** catalogLocation of site/catalog, seen from the temporary folder. */
    String shippedCatalog() {
        // The page lives in the temporary folder, so the catalog path is made relative to it. With
        // root /tmp/junit1 and site /work/site, this gives ../../work/site/catalog/.
        return temp.getRoot().toPath().relativize(SITE.toPath().resolve("catalog")) + "/";
    }

    /** A page on a catalog whose second view and whose folder have no listing. */
    String lostCatalog() throws Exception {
        File lost = temp.newFolder("lost");
        // The folder lost holds only these two files, so neither gone.mar nor any listing for the
        // folder nowhere can be read.
        Files.write(new File(lost, "views.mar").toPath(), "all00001.mar Everything\n \ngone.mar Missing\nlone.mar\n".getBytes());
        Files.write(new File(lost, "all00001.mar").toPath(), "1 nowhere Lost Folder\n0 a.html A\n".getBytes());
        return page("catalogLocation", "lost/");
    }

    static List<String> rows(dctreecanvas canvas) throws Exception {
        List<String> rows = new ArrayList<String>();
        for (Object row : (Vector<?>) field(canvas, "rowList")) {
            rows.add(row.toString());
        }
        return rows;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so the
        // field must be declared in exactly that class.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A press on the n-th visible row, later than the double-click delay. */
    static void press(dctreecanvas canvas, int n) {
        // Rows are 16 pixels high from y = 0, so y = 16n + 12 falls inside the n-th visible row: n
        // = 2 gives y = 44, which lies within 32 to 47.
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, clock += 1000, 0, 20, 16 * n + 12, 1, false));
    }

    static void joinFetchers() throws InterruptedException {
        // Only threads alive at this snapshot are joined, each for up to ten seconds; a fetcher
        // started later is not waited for.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof dcurlfetcher) {
                t.join(10000);
            }
        }
    }

    static void choose(j11ui applet, String title) {
        applet.views.select(title);
        // Choice.select does not fire an ItemEvent by itself, so the event that the applet's
        // listener reacts to is dispatched by hand.
        applet.views.dispatchEvent(new ItemEvent(applet.views, ItemEvent.ITEM_STATE_CHANGED, title, ItemEvent.SELECTED));
    }

    @Test public void startShowsTheDefaultView() throws Exception {
        dctreecanvas canvas = host(INDEX).canvas;
        assertEquals(ALL, rows(canvas));
        assertTrue(canvas.getRow(2).isNew);
        assertTrue(canvas.getRow(3).isUpdated);
    }

    @Test public void firstViewByTitleInAnyCaseOrIgnored() throws Exception {
        // The title BY topic matches By Topic whatever the case, and that view's rows replace the
        // default ones.
        j11ui applet = host(page("catalogLocation", shippedCatalog(), "firstView", "BY topic"));
        assertEquals(asList("0 Folder Debugging", "0 Plain  Profiler"), rows(applet.canvas));
        assertEquals("By Topic", applet.views.getSelectedItem());

        // A title that names no view leaves the default view in place.
        assertEquals(ALL, rows(host(page("catalogLocation", shippedCatalog(), "firstView", "No Such View")).canvas));
    }

    @Test public void choosingAViewReplacesTheTreeUnlessItsListingIsMissing() throws Exception {
        j11ui applet = host(INDEX);
        choose(applet, "By Topic");
        assertEquals(asList("0 Folder Debugging", "0 Plain  Profiler"), rows(applet.canvas));

        applet = host(lostCatalog());
        // lone.mar has no title, so it is listed under its file name.
        assertEquals("lone.mar", applet.views.getItem(2)); // the blank line is skipped
        List<String> before = rows(applet.canvas);
        choose(applet, "Missing");
        assertEquals(before, rows(applet.canvas));
    }

    @Test public void pressOpensAndClosesAFolder() throws Exception {
        dctreecanvas canvas = host(INDEX).canvas;
        press(canvas, 0);
        joinFetchers();
        // Once Compilers is open, its two children sit above the next folder, so row 2 is now
        // Cross Compilers.
        press(canvas, 2);
        joinFetchers();
        List<String> open = asList("0 Folder Compilers", "1 Plain  C Compiler", "1 Folder Cross Compilers",
            "2 Plain  ARM Cross Compiler", "0 Folder Editors and IDEs", "0 Plain  Debugger Pro",
            "0 Plain  Release Notes ", "0 Plain  Profiler");
        assertEquals(open, rows(canvas));

        press(canvas, 0);
        assertFalse(canvas.getRow(0).isOpen);
        // Reopening reuses the child rows kept in rowList, so the rows can be compared without
        // calling joinFetchers.
        press(canvas, 0);
        assertEquals(open, rows(canvas)); // a fetch would have put "Loading..." under it at once
        assertTrue(canvas.getRow(0).isOpen);

        canvas = host(lostCatalog()).canvas;
        press(canvas, 0);
        joinFetchers();
        // The folder nowhere has no listing, so once its fetch ends, the placeholder row stays
        // under it.
        assertEquals("Loading...", canvas.getRowLabel(1));
    }

    @Test public void pressShowsAProductInInfo() throws Exception {
        dctreecanvas canvas = host(INDEX).canvas;
        String base = SITE.toURI().toURL().toString();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // AppletViewer's showDocument only prints, so standard output is captured to see which URL
        // each press shows; the finally block restores it even when an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            press(canvas, 2);
            assertEquals(2, field(canvas, "selectedRow"));
            press(canvas, 3);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("showDocument: " + base + "catalog/debugger.html in frame info"));
        assertTrue(printed.toString().contains("showDocument: " + base + "./news.html in frame info"));
    }

    @Test public void rowUnderThePointerGoesToBothStatusLines() throws Exception {
        j11ui applet = host(INDEX);
        applet.canvas.dispatchEvent(new MouseEvent(applet.canvas, MouseEvent.MOUSE_MOVED, clock, 0, 20, 16 + 8, 0, false));
        assertEquals("Editors and IDEs", hosts.get(0).statusLine.getText());
        assertEquals("Editors and IDEs", applet.status.getText());
    }

    @Test public void collapseClosesEveryFolder() throws Exception {
        j11ui applet = host(INDEX);
        press(applet.canvas, 0);
        joinFetchers();
        press(applet.canvas, 2);
        joinFetchers();
        // The check covers the whole rowList, so rows hidden under closed folders must be closed
        // too.
        applet.collapse.dispatchEvent(new ActionEvent(applet.collapse, ActionEvent.ACTION_PERFORMED, "Collapse Categories"));
        for (Object row : (Vector<?>) field(applet.canvas, "rowList")) {
            assertFalse(((dctreerow) row).isOpen);
        }
    }

    @Test public void pageParametersOverHttp() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            // The page is served from the temporary folder and everything else from site/. A file
            // found in neither place gets a 404 with no body.
            File file = new File(temp.getRoot(), path);
            if (!file.isFile()) {
                file = new File(SITE, path);
            }
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        try {
            String page = new File(page("catalogLocation", "catalog/", "bgColor", "ffffcc", "fgColor", "000080",
                "triangleColor", "ff0000", "hideStatus", "true", "folder", "folder.gif", "page", "nothere.gif")).getName();
            j11ui applet = host("http://127.0.0.1:" + server.getAddress().getPort() + "/" + page);
            assertEquals(ALL, rows(applet.canvas));
            assertEquals(new Color(0xffffcc), applet.getBackground());
            assertEquals(new Color(0x000080), applet.getForeground());
            assertEquals(new Color(0xff0000), field(applet.canvas, "triColor"));
            assertNull(applet.statusPanel.getParent());
            assertNotNull(applet.canvas.folder);
            // nothere.gif is found in neither folder and gets a 404, which leaves page null.
            assertNull(applet.canvas.page);
        } finally {
            server.stop(0);
        }
    }

    @Test public void stopThenStartReloadsTheFirstView() throws Exception {
        j11ui applet = host(INDEX);
        press(applet.canvas, 0);
        joinFetchers();
        applet.stop();
        // stop clears the kicker; start makes a new one, which is joined like the first.
        assertNull(applet.kicker);
        applet.start();
        applet.kicker.join(10000);
        assertEquals(ALL, rows(applet.canvas));
    }

    @Test public void selectionStaysOnItsRow() throws Exception {
        dctreecanvas canvas = host(INDEX).canvas;
        press(canvas, 4);
        canvas.addRow(new dctreerow(false, false, null, "one", 0), 0);
        canvas.addRows(new dctreerow[] { new dctreerow(false, false, null, "two", 0), new dctreerow(false, false, null, "three", 0) }, 1);
        // Profiler was row 4; one row added before it and two more give 4 + 1 + 2 = 7.
        assertEquals(7, field(canvas, "selectedRow"));
        canvas.deleteRow(0);
        canvas.deleteRows(0, 2);
        // Removing three rows ahead of it takes it back to 7 - 1 - 2 = 4, still on Profiler.
        assertEquals(4, field(canvas, "selectedRow"));
        assertEquals("Profiler", canvas.getRowLabel(4));
    }

    @Test public void yToRowSkipsTheRowsOfAClosedFolder() throws Exception {
        dctreecanvas canvas = host(INDEX).canvas;
        canvas.deleteAllRows();
        // The rows labelled hidden sit under closed folders, so only open, closed, shown and
        // closed too are laid out, at y 0, 16, 32 and 48.
        canvas.addRows(new dctreerow[] { new dctreerow(true, true, null, "open", 0), new dctreerow(true, false, null, "closed", 1),
            new dctreerow(false, false, null, "hidden", 2), new dctreerow(false, false, null, "shown", 1),
            new dctreerow(true, false, null, "closed too", 0), new dctreerow(false, false, null, "hidden too", 1) }, 0);
        assertEquals(1, canvas.YToRow(16 + 1));
        // YToRow returns the rowList index, not the visible position: the third visible row is
        // index 3 because hidden, at index 2, is skipped.
        assertEquals(3, canvas.YToRow(32 + 1));
        assertEquals(4, canvas.YToRow(48 + 1));
        assertEquals(-1, canvas.YToRow(64 + 1));
    }
}
