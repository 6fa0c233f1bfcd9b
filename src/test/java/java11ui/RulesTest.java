/*
 * Checks, without any host, how dctreerow strips the NEW; and (U) markers from a label and flags
 * them. It also checks how dcfastcategory turns listing text into products, subfolders and rows.
 * Finally it checks how j11ui.getURLText reads a local file, a string that is no URL, and an HTTP
 * body sent without a length.
 */
package java11ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules that the jobs rest on, outside a hosted applet. */
public class RulesTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Test public void rowMarkersAreNotedAndRemoved() {
        dctreerow atStart = new dctreerow(false, false, null, "NEW; Widget", 0);
        assertTrue(atStart.isNew);
        assertEquals("Widget", atStart.text);

        dctreerow inside = new dctreerow(false, false, null, "Big NEW; Widget", 0);
        assertTrue(inside.isNew);
        assertEquals("Big Widget", inside.text);

        // Only the (U) itself is removed, so the space before it stays: Widget (U) becomes Widget
        // followed by a space.
        dctreerow updated = new dctreerow(false, false, null, "Widget (U)", 0);
        assertTrue(updated.isUpdated);
        assertFalse(updated.isNew);
        assertEquals("Widget ", updated.text);

        // With both markers and no space before (U), only Widget is left.
        dctreerow both = new dctreerow(false, false, null, "NEW; Widget(U)", 0);
        assertTrue(both.isNew && both.isUpdated);
        assertEquals("Widget", both.text);
    }

    @Test public void listingLinesBecomeProductsAndFolders() {
        // The blank line yields nothing, so two lines make two entries. Rows are made at the level
        // passed in, 3, while the subfolder's own level is one deeper, 4.
        dcfastcategory category = new dcfastcategory("top", "Top", "0 a.html A product\n \n1 sub A  folder name \n", 3);
        assertTrue(category.isInCache);
        assertEquals(2, category.v.size());
        assertEquals(2, category.rows.length);

        dcfastproduct product = (dcfastproduct) category.v.elementAt(0);
        assertEquals("a.html", product.url);
        assertEquals("A product", product.longName);
        assertEquals("3 Plain  A product", category.rows[0].toString());
        assertEquals("a.html", category.rows[0].rowURL);

        dcfastcategory folder = (dcfastcategory) category.v.elementAt(1);
        assertEquals("sub", folder.IDName);
        // Trailing spaces are trimmed, but the double space inside the name is kept.
        assertEquals("A  folder name", folder.name);
        assertEquals(4, folder.level);
        // Only the category built from text is in the cache; its subfolder still needs a listing
        // of its own.
        assertFalse(folder.isInCache);
        assertEquals("3 Folder A  folder name", category.rows[1].toString());
    }

    @Test public void getURLTextReadsCarriageReturnsAsSpacesOrGivesNothing() throws Exception {
        File listing = temp.newFile();
        Files.write(listing.toPath(), "0 a.html A\r\n0 b.html B\r\n".getBytes());
        j11ui applet = new j11ui();
        // Each CR LF becomes a space and then a newline. A missing file or a string that is no URL
        // gives an empty string rather than an exception.
        assertEquals("0 a.html A \n0 b.html B \n", applet.getURLText(listing.toURI().toString()));
        assertEquals("", applet.getURLText(new File(temp.getRoot(), "missing.mar").toURI().toString()));
        assertEquals("", applet.getURLText("no such scheme"));

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked, so no length is given
            exchange.getResponseBody().write("0 a.html A\r\n".getBytes());
            exchange.close();
        });
        server.start();
        try {
            // getURLText still reads the whole body when no length is sent.
            assertEquals("0 a.html A \n", applet.getURLText("http://127.0.0.1:" + server.getAddress().getPort() + "/a.mar"));
        } finally {
            server.stop(0);
        }
    }
}
