/*
 * Shows a browsable catalog as a tree in an applet. init reads color and location parameters and
 * fetches a views list whose lines map view titles to catalog files. It then builds a view
 * chooser, a collapse button and an optional status row above a scrolling tree canvas, and queues
 * the folder and page icons in a media tracker. start launches a thread running run, which waits
 * for the icons, picks the first catalog (a default file or the view named by firstView), fetches
 * it with getURLText, parses it and gives its rows to the canvas. Choosing another view repeats
 * that load on the event thread, using the baseURL, catalogLocation and marFiles state set up in
 * init.
 */
package java11ui;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class j11ui extends Applet implements Runnable {
    /**
     * Returns the body at URL s as one string with carriage returns turned into spaces. On a
     * malformed URL, an I/O failure or a short read it prints the exception and returns an empty
     * string, so callers test the length.
     */
    public String getURLText(String s) {
        int flen;
        DataInputStream dis;

        String theText = "";
        try {
            URL a = new URL(s);
            URLConnection c = a.openConnection();
            c.connect();
            dis = new DataInputStream(c.getInputStream());

            flen = c.getContentLength(); /* how big is this file? */
            if (flen < 1) {
                System.out.println("Could not query size of file " + s +
                "."  + "  Defaulting to 100K");
                flen = 100000;
            }
            // The buffer is sized to the reported length, or 100000 bytes when no length is given.
            // It is read until full or until the stream ends, and only the bytes read are kept; a
            // body shorter than a reported length still counts as unreadable.
            byte p[] = new byte[flen];
            int got = 0, n;
            while ( got < flen && ( n = dis.read( p, got, flen - got ) ) > 0 ) { got += n; }
            dis.close();
            dis = null;
            // The length is asked for again here, and it is -1 when unknown, so any amount read is
            // then accepted; for example, a reported 5000 bytes with 3000 read throws and leaves
            // theText empty.
            if ( got < c.getContentLength() ) { throw new EOFException(); }
            theText = new String(p, 0, got);
            // Each CR becomes a space rather than being removed, so "a\r\nb" becomes "a \nb" and
            // splitting on newlines still yields one line per record.
            theText = theText.replace('\r',' ');
        } catch (MalformedURLException e) {
            System.out.println(e);
            theText = "";
        } catch (EOFException e) {
            System.out.println(e);
        } catch (IOException e) {
            System.out.println(e);
            theText = "";
        }

        return theText;
    }

    public String getAppletInfo() {
        return "The DeveloperToolbox Catalog (Java 1.1+ Version)\n";
    }

    public void init() {
        String bg,fg;

        // Any value of hideStatus, even an empty one, hides the status row; the flag must be set
        // before the panel grid is sized below.
        if ( getParameter( "hideStatus" ) != null ) { showStatus = false; }

        pathToRoot = getParameter( "pathToRoot" );

        bg = getParameter( "bgColor" );
        fg = getParameter( "fgColor" );

        // Colors are hex RGB with no leading '#', so "FF0000" parses to 16711680, which is red; a
        // malformed value throws NumberFormatException out of init.
        if ( bg != null ) { setBackground( new Color( Integer.parseInt(bg,16) ) ); }
        if ( fg != null ) { setForeground( new Color( Integer.parseInt(fg,16) ) ); }

        String tReq = getDocumentBase().toString();

        // Keeps everything up to and including the last slash, so ".../cat/index.html" becomes
        // ".../cat/", the directory that catalog and image paths are resolved against.
        tReq = tReq.substring( 0, tReq.lastIndexOf("/") + 1);

        try {
            baseURL = new URL( tReq );
        } catch(MalformedURLException e) {
            System.out.println(e);
        }

        catalogLocation = getParameter("catalogLocation");

        setLayout( new BorderLayout() ); /* the top level layout manager */

        p = new Panel();

        // One grid row holds the actions panel, plus one more when the status row is shown.
        p.setLayout( new GridLayout( 1 + ( (showStatus) ? 1 : 0 ), 1 ));

        actions = new Panel();

        // catalogLocation is joined as plain text, so base ".../cat/" with "data/" gives
        // ".../cat/data/views.mar"; a missing parameter would be joined as the text "null".
        String viewsTest = getURLText( baseURL.toString() + catalogLocation + "views.mar" );

        if ( viewsTest.length() < 1 ) {
            // Without a views file only the collapse button fills the actions panel, and views
            // stays null.
            actions.setLayout( new GridLayout( 1, 1 ) );
        } else {
            actions.setLayout( new GridLayout( 2, 1 ) );

            /* each line holds a catalog file name followed by the view's title */
            StringTokenizer st = new StringTokenizer( viewsTest, "\n" );
            String fn;
            String desc;

            views = new Choice();

            while ( st.hasMoreTokens() ) {
                desc = st.nextToken();
                // The first whitespace-separated word is the catalog file name, and the rest of
                // the line after one separator is the title. A blank line is skipped, and a line
                // that ends at its file name is titled by it.
                if ( desc.trim().length() < 1 ) { continue; }
                fn = new StringTokenizer( desc ).nextToken();
                desc = ( desc.length() > fn.length() ) ? desc.substring( fn.length() + 1) : fn;
                // A repeated title overwrites its earlier file here but still appears twice in the
                // chooser and in viewsList.
                marFiles.put( desc, fn );
                views.addItem( desc );
                viewsList.addElement( desc );
            }

            platformPanel = new Panel();
            platformPanel.setLayout( new BorderLayout() );
            platformPanel.add( "West", new Label( " Views:", Label.LEFT ));
            platformPanel.add( "Center", views );
            actions.add( platformPanel );

            views.addItemListener( new ItemListener() {
                public void itemStateChanged( ItemEvent e ) {
                    String newCat, what, theText;

                    // Maps the displayed title back to the catalog file name recorded while
                    // reading the views file.
                    what = (String) marFiles.get( views.getSelectedItem() );

                    newCat = baseURL.toString() + catalogLocation + what;

                    theText = getURLText( newCat );

                    // More than one character is required, so an empty or failed fetch leaves the
                    // current tree as it was.
                    if ( theText.length() > 1 ) {
                        canvas.deleteAllRows();

                        // The placeholder row is visible while the catalog parses; it is removed
                        // from row 0 before the parsed rows are inserted there.
                        dctreerow loadingRow = new dctreerow( false, false, theText, "Loading Catalog...", 0 );

                        canvas.addRow( loadingRow, 0 );

                        catalog = null; /*
                                       ** free up memory 
                                       */

                        catalog = new dcfastcategory("devcon", what, theText, 0);

                        canvas.deleteRow( 0 );

                        canvas.addRows( catalog.rows, 0 );

                        // Each parsed object goes to the row of the same index, so the code relies
                        // on catalog.v lining up with catalog.rows from row 0.
                        for ( int zz = 0; zz < catalog.v.size(); zz++ ) {
                            canvas.setRowObject( zz, catalog.v.elementAt( zz ) );
                        }
                        canvas.doUpdate( true );
                    }
                }
            });
        }

        collapse = new Button( "Collapse Categories" );
        actions.add( collapse );

        collapse.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                canvas.collapseAll();
                canvas.doUpdate( true );
            }
        });

        p.add( actions );
        
        statusPanel = new Panel();
        statusPanel.setLayout( new BorderLayout() );
        statusPanel.add( "West", new Label( "Status:", Label.LEFT ));
        status = new Label( "Initializing..." );
        status.setSize( 240, 15 );
        statusPanel.add( "Center", status );

        if ( showStatus ) { p.add( statusPanel ); }

        add( "North", p );

/* 
** Create the tree canvas.
*/

        tree = new ScrollPane();
        canvas = new dctreecanvas( this );
        tree.add( canvas );
        add( "Center", tree );

        String triangleColor = getParameter( "triangleColor" );
        if ( triangleColor == null ) {
            canvas.setTriangleColor( Color.blue );
        } else {
            canvas.setTriangleColor( new Color( Integer.parseInt( triangleColor, 16 ) ) );
        }

        // Icons load only when the page was not opened from a local file; run tests the same
        // condition on baseURL before it uses tracker.
        if ( tReq.startsWith("file") == false ) {
            String folderName = getParameter( "folder" );
            String pageName = getParameter( "page" );

            // The folder icon gets tracker ID 0 and the page icon ID 1, the IDs that run waits on
            // in that order.
            tracker = new MediaTracker( this );

            if ( folderName != null ) {
                folder = getImage( baseURL, folderName );
                tracker.addImage( folder, 0 );
            }
            if ( pageName != null ) {
                page = getImage( baseURL, pageName );
                tracker.addImage( page, 1 );
            }
        }
    }

    public void run() {
        String dCat;

        if ( baseURL.toString().startsWith("file") == false ) {
            // Waits for ID 0 and then ID 1, and an ID with no image returns at once; an icon that
            // failed to load is set to null before it is handed to the canvas.
            for ( int i = 0; i < 2; i++ ) {

                try {
                    tracker.waitForID( i );
                } catch ( InterruptedException e ) {
                    System.out.println( e );
                }

                if ( tracker.isErrorID( i ) ) {
                    switch ( i ) {
                    case 0:
                        folder = null;
                        break;

                    case 1:
                        page = null;
                        break;

                    default:
                        break;
                    }
                }
            }
        }

        canvas.folder = folder;
        canvas.page = page;

        // The default catalog file, kept when firstView is absent or matches no view title.
        dCat = "all00001.mar";

        String firstView = getParameter( "firstView" );
        boolean ignoreIt = true;
        int found = -1;

        if ( firstView != null ) {
            System.out.println( "Alternate first view selected." );

            // Titles match without regard to case; the found index also selects the chooser entry
            // because both were filled in the same order.
            for ( int xx = 0; xx < viewsList.size(); xx++ ) {
                if ( ((String)viewsList.elementAt( xx )).equalsIgnoreCase( firstView ) ) {
                    ignoreIt = false;
                    found = xx;
                    break;
                }
            }

            if ( ignoreIt ) {
                System.out.println( " (bogus first view ignored)" );
            } else {
                dCat = (String) marFiles.get( viewsList.elementAt( found ) );
                views.select( found );
            }
        }

        String newCat = baseURL.toString() + catalogLocation + dCat;

        // Here the placeholder row carries the catalog URL, while the view listener passes the
        // fetched text.
        dctreerow loadingRow = new dctreerow( false, false, newCat, "Loading Catalog...", 0 );

        canvas.addRow( loadingRow, 0 );

        String theText = getURLText( newCat );

        // Unlike the view listener, this step has no length check, so an empty or failed fetch is
        // still parsed.
        catalog = new dcfastcategory( "devcon", dCat, theText, 0 );

        canvas.deleteRow( 0 );

        canvas.addRows( catalog.rows, 0 );

        for ( int xx = 0; xx < catalog.v.size(); xx++ ) {
            canvas.setRowObject( xx, catalog.v.elementAt( xx ) );
        }

        canvas.doUpdate( true );
    }

    public void start() {
        // At most one loader thread runs; each start clears the tree and loads the first catalog
        // again.
        if( kicker == null ) {
            canvas.deleteAllRows();
            kicker = new Thread( this );
            kicker.start();
		}
	}

	public void stop() {
        if( kicker != null ) {
            // Clearing kicker lets the next start create a fresh loader thread.
            kicker.stop();
            kicker = null;
		}
	}

    int lastRow = -1;
    boolean showStatus = true;

    Button collapse;
    Choice views;
    Image folder, page;
    MediaTracker tracker;
    dcfastcategory catalog;
    Label status;
    ScrollPane tree;
    dctreecanvas canvas;
    Panel p, actions, statusPanel, platformPanel;
    String catalogLocation;
    String documentBase, pathToRoot;
	Thread kicker;
    URL theURL, baseURL;
    /**
     * Maps each view title to its catalog file name, filled in init and read by run and the view
     * listener.
     */
    Hashtable marFiles = new Hashtable( 11 );
    /**
     * View titles in views-file order, searched by run for the firstView parameter.
     */
    Vector viewsList = new Vector();
}
