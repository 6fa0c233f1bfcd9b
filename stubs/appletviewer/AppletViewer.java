/*
 * Stand-in for an applet host (a browser's Java plug-in or the JDK's old appletviewer, neither of
 * which runs on JDK 17). It reads one page's <applet> tag and <param> pairs, creates the named
 * applet class and hosts it in a Frame as its AppletStub and AppletContext, and does no more:
 * showStatus goes to a status line and standard output, and showDocument only prints the URL and
 * the target frame; it opens no browser.
 *
 * java -cp target/classes appletviewer.AppletViewer <page URL or file>
 */
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer extends Frame implements AppletStub, AppletContext {
    private static final Pattern ATTRIBUTE =
        Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    public final Applet applet;
    public final Label statusLine = new Label();
    private final URL page;
    private final Hashtable<String, String> params = new Hashtable<String, String>();

    public AppletViewer(String where) throws Exception {
        super(where);
        URL url;
        try {
            url = new URL(where);
        } catch (MalformedURLException e) {
            url = new File(where).getAbsoluteFile().toURI().toURL();
        }
        page = url;

        String html;
        try (InputStream in = page.openStream()) {
            html = new String(in.readAllBytes());
        }
        Matcher tag = Pattern.compile("<applet\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
        if (!tag.find()) {
            throw new IllegalArgumentException("no <applet> tag in " + page);
        }
        Hashtable<String, String> attributes = attributes(tag.group(1));
        Matcher param = Pattern.compile("<param\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
        while (param.find()) {
            Hashtable<String, String> pair = attributes(param.group(1));
            params.put(pair.get("name").toLowerCase(), pair.get("value"));
        }

        String code = attributes.get("code").replaceAll("\\.class$", "");
        applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(Integer.parseInt(attributes.get("width")),
                                              Integer.parseInt(attributes.get("height"))));
        add(applet, BorderLayout.CENTER);
        add(statusLine, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter() {
            public void windowIconified(WindowEvent e) { applet.stop(); }
            public void windowDeiconified(WindowEvent e) { applet.start(); }
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                dispose();
                System.exit(0);
            }
        });
    }

    /** Shows the frame, then runs the applet's init and start, as a browser does. */
    public void begin() {
        pack();
        setVisible(true);
        applet.init();
        validate();
        applet.start();
    }

    private static Hashtable<String, String> attributes(String text) {
        Hashtable<String, String> found = new Hashtable<String, String>();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            found.put(m.group(1).toLowerCase(), value);
        }
        return found;
    }

    public static void main(String[] args) throws Exception {
        new AppletViewer(args[0]).begin();
    }

    // AppletStub

    public boolean isActive() { return isShowing(); }

    public URL getDocumentBase() { return page; }

    public URL getCodeBase() {
        try {
            return new URL(page, ".");
        } catch (MalformedURLException e) {
            return page;
        }
    }

    public String getParameter(String name) { return params.get(name.toLowerCase()); }

    public AppletContext getAppletContext() { return this; }

    /**
     * Resize requests are ignored here, whereas a real applet host resizes the applet to the size
     * asked.
     */
    public void appletResize(int width, int height) { }

    // AppletContext

    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

    public void showStatus(String text) {
        statusLine.setText(text);
        System.out.println("status: " + text);
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " in frame " + target);
    }

    public void showDocument(URL url) { showDocument(url, "_self"); }

    /**
     * No clip is ever loaded here, whereas a real host returns an AudioClip for the URL.
     */
    public AudioClip getAudioClip(URL url) { return null; }

    /**
     * No applet is ever found here, not even this one, and getApplets lists none; a real host
     * looks up and lists the applets on the page.
     */
    public Applet getApplet(String name) { return null; }

    public Enumeration<Applet> getApplets() { return new Vector<Applet>().elements(); }

    public void setStream(String key, InputStream stream) { }

    public InputStream getStream(String key) { return null; }

    public Iterator<String> getStreamKeys() { return null; }
}
