/*
 * Draws a flat list of dctreerow objects as an indented tree, with a triangle on each folder,
 * through an offscreen buffer. Rows after a closed folder stay in rowList but are hidden until a
 * row at the folder's level or shallower appears. doUpdate, drawTheDamnThing and YToRow each apply
 * this rule in their own loop, so the three loops must stay in step. Edits go through the add and
 * delete methods, which shift selectedRow and call doUpdate to resize, redraw and repaint. A press
 * on a product opens its URL in the "info" frame. A press on a folder toggles it, and an unloaded
 * category gets a "Loading..." row plus a dcurlfetcher that replaces that row.
 */
package java11ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

class dctreecanvas extends Canvas implements MouseListener, MouseMotionListener
{
	public dctreecanvas(j11ui theApplet)
	{
		super();
		
		hostApplet=theApplet;

		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * An insert at or before the selection shifts it down so it marks the same row: selected 4,
	 * insert at 2, selection becomes 5.
	 */
	public void addRow(dctreerow r,int index)
	{
		rowList.insertElementAt(r,index);
		
		if (selectedRow>=index)
		{
			selectedRow++;
		}

		doUpdate(true);
	}

	/**
	 * The rows go in one after another from index, keeping their array order.
	 */
	public void addRows(dctreerow[] r,int index)
	{
		for (int i=0; i < r.length; i++)
		{
			rowList.insertElementAt(r[i],index+i);
		}

		if (selectedRow>=index)
		{
			selectedRow+=r.length;
		}

		doUpdate(true);
	}

	public void collapseAll()
	{
		for (int i=0; i < rowList.size(); i++)
		{
			dctreerow r=getRow(i);
			r.isOpen=false;
		}

		doUpdate(true);
	}

	public void deleteAllRows()
	{
		rowList.removeAllElements();
		selectedRow=-1;
		doUpdate(true);
	}

	public void deleteRow(int index)
	{
		rowList.removeElementAt(index);
		
		if (selectedRow>=index)
		{
			selectedRow--;
		}

		doUpdate(true);
	}

	/**
	 * Each removal at the same index pulls the next row into place. With 10 selected, removing 3
	 * rows at 4 moves the selection to 7.
	 */
	public void deleteRows(int index,int size)
	{
		for (int i=0; i<size; i++)
		{
			rowList.removeElementAt(index);
		}
		
		if (selectedRow>=index)
		{
			selectedRow-=size;
		}

		doUpdate(true);
	}

	public void doUpdate(boolean repaintNow)
	{
		if (buffer==null)
		{
			buffer=hostApplet.createImage(width,height);
		}
		
		// On the first call this creates the font and metrics, then draws once to the screen so
		// visible rows get their textLength and length before the width is computed below.
		if (fm==null)
		{
			font=new Font(fontFace,Font.PLAIN,fontHeight);
			fm=hostApplet.getFontMetrics(font);
			Graphics g=getGraphics();
			drawTheDamnThing(g);
			g.dispose();
		}
		
		int maxLevel=0;
		boolean skipChildren=false;
		
		longestString=0;
		rowsVisible=0;
		
		for (int i=0; i<rowList.size(); i++)
		{
			dctreerow r=getRow(i);
			
			// Example: a closed folder at level 1 hides the level 2 and 3 rows after it until the
			// next row at level 1 or 0.
			if ((!skipChildren) || (r.level<=maxLevel))
			{					
				rowsVisible++;
				
				// length is set only by drawTheDamnThing, so a row not yet drawn counts as 0 here.
				if (r.length>longestString)
				{
					longestString=r.length;
				}

				if (r.isFolder)
				{
					if (r.isOpen)
					{
						skipChildren=false;
					}
					else
					{
						skipChildren=true;
						maxLevel=r.level;
					}
				}
			}
		}
						
		width=longestString;
		// One spare row plus half a row: 10 visible rows at 16 pixels give 11*16+8=184.
		height=(rowsVisible+1)*verticalSpace+(verticalSpace/2);

		if ((buffer==null)||(width!=oldWidth)||(height!=oldHeight))
		{
			// When nothing has been measured, the size falls back to the viewport size, or to
			// fixed defaults when the viewport has none.
			if ((width<=0) || (height<=0))
			{
				Dimension viewSize=hostApplet.tree.getViewportSize();
				width=(viewSize.width<=0) ? 821 : viewSize.width;
				height=(viewSize.height<=0) ? 1972 : viewSize.height;
			}
			
			if (buffer!=null)
			{
				buffer.flush();
			}
			buffer=hostApplet.createImage(width,height);
			
			// Paints the previously used on-screen area with the background before the resized
			// buffer is drawn.
			if ((oldWidth>0)&&(oldHeight>0))
			{
				Graphics g=getGraphics();
				g.setColor(backgroundColor);
				g.fillRect(0,0,oldWidth,oldHeight);
				g.dispose();
			}
		}
		
		oldHeight=height;
		oldWidth=width;
		
		// The canvas is resized and the tree container laid out before the buffer is redrawn for
		// the new size.
		setSize(width,height);
		hostApplet.tree.doLayout();
		Graphics bufferGraphics=buffer.getGraphics();
		drawTheDamnThing(bufferGraphics);
		bufferGraphics.dispose();

		if (repaintNow)
		{
			repaint();
		}
	}
	
	public void drawTheDamnThing(Graphics g)
	{
		g.setFont(font);
		g.setColor(backgroundColor);
		
		g.fillRect(0,0,width,height);
				
		// y is the text baseline; it starts one row down and moves by verticalSpace for each
		// visible row only.
		int y=verticalSpace;

		boolean skipChildren=false;
		int delayedUntil=0;

		for (int i=0; i < rowList.size(); i++)
		{
			
			dctreerow r=getRow(i);
			
			if ((!skipChildren) || (r.level<=delayedUntil))
			{
				int x=leftMargin+(indent*r.level);
				
				if (!r.isFolder)
				{
					if (page!=null)
					{
						g.drawImage(page,x,y-11,this);
					}
				}
				else
				{
					g.setColor(triColor);
					Polygon triangle=new Polygon();

					// An open folder gets a downward triangle and a closed one a rightward
					// triangle; a closed folder also starts hiding the rows after it.
					if (r.isOpen)
					{
						skipChildren=false;
						triangle.addPoint(x,y-9);
						triangle.addPoint(x+4,y-1);
						triangle.addPoint(x+8,y-9);
					}
					else
					{
						skipChildren=true;
						delayedUntil=r.level;
						triangle.addPoint(x,y-9);
						triangle.addPoint(x,y-1);
						triangle.addPoint(x+8,y-5);
					}
					
					g.fillPolygon(triangle);

					if (folder!=null)
					{
						g.drawImage(folder,x+10,y,this);
					}
				}

				// lenNEW moves the row text right past the NEW or UPDATED marker.
				int lenNEW=0;

				if (r.isNew)
				{
					g.setColor(newTextColor);
					g.drawString("NEW ",x+indent,y);
					lenNEW=fm.stringWidth("NEW ");
				}
				else if (r.isUpdated)
				{
					g.setColor(updatedTextColor);
					g.drawString("UPDATED ",x+indent,y);
					lenNEW=fm.stringWidth("UPDATED ");
				}

				g.setColor((r.isAVirgin) ? normalTextColor : beenThereTextColor);
				g.drawString(r.text,x+indent+lenNEW,y);

				// Measured once per row, marker included, and then cached.
				if (r.textLength<0)
				{
					r.textLength=lenNEW+fm.stringWidth(r.text);
				}
				
				if (selectedRow==i)
				{
					g.setColor(boxColor);
					g.drawRect(x+indent-2,y-verticalSpace+3,r.textLength+4,verticalSpace);
				}
					
				// Sets the width doUpdate uses: text 100 at level 1 gives 100+15*3=145.
				r.length=r.textLength+(indent*(r.level+2));

				// only visible rows take up vertical space
				y+=verticalSpace;
			}

		}
	}

	public String getRowLabel(int index)
	{
		return ((dctreerow)rowList.elementAt(index)).text;
	}

	public dctreerow getRow(int index)
	{
		return (dctreerow)(rowList.elementAt(index));
	}

	/**
	 * Matches by reference and returns -1 when no row holds o.
	 */
	public int getRowNumberOf(Object o)
	{
		int rowNum=-1;

		for (int i=0; i < rowList.size(); i++)
		{
			if (((dctreerow)rowList.elementAt(i)).object==o)
			{
				rowNum=i;
				break;
			}
		}

		return rowNum;
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		// Moves the press up 4 pixels before mapping it, to line up with the baseline-drawn text.
		int y=YToRow(e.getY()-4);

		if (y==-1)
		{
			return;
		}

		// A press within doubleClickDelay ms of the last accepted press is ignored, so a
		// double-click toggles only once; ignored presses don't reset the timer.
		if (((lastButtonPushedWhen)!=0)&&(Math.abs((e.getWhen())-lastButtonPushedWhen)<doubleClickDelay))
		{
			return;
		}

		lastButtonPushedWhen=e.getWhen();

		dctreerow r=getRow(y);
		// Marks the row visited, which switches its text to beenThereTextColor.
		r.isAVirgin=false;
		
		if (!r.isFolder)
		{
			selectedRow=y;
			doUpdate(true);
			
			String theURL=r.rowURL;
				
			if (theURL!=null)
			{
				try
				{
					URL u=null;

					String url="";

                    // first, if we're an absolute path, go up to the root page
                    if (theURL.startsWith("/"))
                    {
                        url=new StringBuffer().append(hostApplet.pathToRoot).append(theURL).toString();
                    }
                    else    // otherwise we're relative to the catalog location
                    {
                        url=new StringBuffer().append(hostApplet.catalogLocation).append(theURL).toString();
                    }

					// Example: rowURL "/a.html" gives baseURL+pathToRoot+"/a.html", while "a.html"
					// gives baseURL+catalogLocation+"a.html".
					u=new URL(new StringBuffer().append(hostApplet.baseURL.toString()).append(url).toString());
					
					hostApplet.getAppletContext().showDocument(u,"info");
				}
				catch (MalformedURLException ex)
				{
					System.out.println(ex);
				}
			}
		}
		else
		{
			// Closing only hides the children; their rows remain in rowList.
			if (r.isOpen)
			{
				r.isOpen=false;
				rowList.setElementAt(r,y);
				doUpdate(true);
				return;
			}

			dcfastcategory theCategory=(dcfastcategory)r.object;

			if ((theCategory!=null)&&(!theCategory.isInCache))
			{
				// The placeholder goes right after the folder, one level deeper. The fetcher later
				// finds the folder by its object, deletes the row after it and inserts the loaded
				// rows there.
				addRow(new dctreerow(false,false,null,"Loading...",theCategory.level+1),y+1);
				
				String catalogURL=new StringBuffer().append(hostApplet.baseURL.toString()).append(hostApplet.catalogLocation).append(theCategory.IDName).append(".mar").toString();
				
				// The fetcher thread starts itself in its constructor and loads
				// baseURL+catalogLocation+IDName+".mar".
				new dcurlfetcher(this,theCategory,catalogURL);
			}
			
			r.isOpen=true;
			rowList.setElementAt(r,y);
			doUpdate(true);
		}
	}

	public void mouseDragged(MouseEvent e)
	{
	}

	/**
	 * The status text is updated only when the pointer moves onto a different row.
	 */
	public void mouseMoved(MouseEvent e)
	{
		int y=YToRow(e.getY());

		if ((y!=-1)&&(y!=oldRowNumber))
		{
			oldRowNumber=y;
			String rowLabel=getRowLabel(y);
			hostApplet.getAppletContext().showStatus(rowLabel);
			hostApplet.status.setText(rowLabel);
		}
	}

	public void paint(Graphics g)
	{
		if (buffer==null)
		{
			drawTheDamnThing(g);
		}
		else
		{
			g.drawImage(buffer,0,0,this);
		}
	}

	public void setRowObject(int index,Object o)
	{
		getRow(index).object=o;
	}

	public void setTriangleColor(Color c)
	{
		triColor=c;
	}

	/**
	 * Skips AWT's default clear before paint, since paint covers the whole area from the buffer.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}

	/**
	 * Returns the rowList index, not the visible position, of the row whose band holds y; with
	 * verticalSpace 16, y=20 gives the second visible row, and y past the last row gives -1.
	 */
	public int YToRow(int y)
	{	
		y+=topMargin;
		
		int maxVertical=0;

		int maxLevel=0;
		boolean skipChildren=false;
		
		for (int i=0; i<rowList.size();i++)
		{
			dctreerow r=getRow(i);

			if ((!skipChildren) || (r.level<=maxLevel))
			{
				if (r.isFolder)
				{
					if (r.isOpen)
					{
						skipChildren=false;
					}
					else
					{
						skipChildren=true;
						maxLevel=r.level;
					}
				}

				maxVertical+=verticalSpace;
				
				if (maxVertical>y)
				{
					return i;
				}
			}
		}

		return -1;
	}

	private int height=1972;
	private int width=821;

	/**
	 * A negative start value, so no row counts as hovered or selected and the index shifts in the
	 * add and delete methods leave it unchanged.
	 */
	private int oldRowNumber=-19720821;
	private int selectedRow=-19720821;
	private int fontHeight=12;
	private int verticalSpace=16;
	private int indent=15;
	private int leftMargin=5;
	private int topMargin=0;
	private int maxVertical=0;
	private int maxHorizontal=0;
	private int treeWidth=0;
	private int treeHeight=0;
	private int longestString=-1;
	private int rowsVisible;
	private int oldWidth=-1;
	private int oldHeight=-1;

	private long lastButtonPushedWhen=0;
	/**
	 * Milliseconds, compared with MouseEvent.getWhen.
	 */
	private long doubleClickDelay=500;

	private Color backgroundColor=Color.white;
	private Color newTextColor=Color.red;
	private Color updatedTextColor=Color.red;
	private Color normalTextColor=Color.black;
	private Color beenThereTextColor=Color.black;
	private Color boxColor=Color.black;
	private Color triColor=Color.blue;
	private FontMetrics fm;
	private Font font;

	private Image buffer;

	/**
	 * These icons are drawn only when set.
	 */
	public Image folder;
	public Image page;

	public j11ui hostApplet;
	private String fontFace="Helvetica";

	/**
	 * Holds every row in tree order, hidden ones included; visibility is worked out again on each
	 * pass.
	 */
	private Vector rowList=new Vector();
}
