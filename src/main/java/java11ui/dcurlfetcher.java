package java11ui;

/**
  Fetches a category's listing in the background and replaces its
  placeholder row in the tree with the loaded child rows.
*/

public class dcurlfetcher extends Thread
{
	public dcurlfetcher(dctreecanvas t,dcfastcategory theCat, String theURL)
	{
		canvas=t;
		catalogURL=theURL;
		cat=theCat;
		start();
	}

	/**
	 * Runs off the event thread; the row changes are made while holding the canvas lock.
	 */
	public void run()
	{
		String treeText=canvas.hostApplet.getURLText(catalogURL);
		
		if (treeText.length()>1)
		{		
			dcfastcategory theCategory=new dcfastcategory(cat.IDName,cat.name,treeText,cat.level);
			synchronized (canvas)
			{
				// Looks up the row again, since rows may have moved while the listing was loading.
				int rowNumber=canvas.getRowNumberOf(cat);
				canvas.setRowObject(rowNumber,theCategory);
				// Removes the "Loading..." placeholder directly below the category row.
				canvas.deleteRow(rowNumber+1);
				canvas.addRows(theCategory.rows,rowNumber+1);

				for (int i=0; i<theCategory.v.size(); i++)
				{
					// Each child row gets its product or category object, following the order of
					// rows and v.
					canvas.setRowObject(rowNumber+1+i,theCategory.v.elementAt(i));
				}
			}
		}
		
		canvas.doUpdate(true);
	}
	
	private String catalogURL="";
	private dctreecanvas canvas;
	private dcfastcategory cat;
}
