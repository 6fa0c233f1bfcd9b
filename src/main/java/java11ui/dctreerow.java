package java11ui;

/**
 A line in a dctree of categories and products.
 <p>
*/

public class dctreerow
{
	/**
	 Constructs a row for the dctree. Notice that we scan the string for "NEW; " and "(U)", and take
	 note of their presence and then hack them out of the string.
	 <P>
	 This constructor is handy for creating static, non-clickable dctrees that just contain strings.
	 <P>
	 @param isAFolder As opposed to a product
	 @param isOpenFlag Whether the folder starts out expanded
	 @param theURL URL of the product
	 @param theText Description of the row
	 @param theLevel Indent level of the row; top level is 0
	 
	*/
	public dctreerow(boolean isAFolder,boolean isOpenFlag,String theURL,String theText,int theLevel)
	{
		isFolder=isAFolder;
		isOpen=isOpenFlag;
		text=theText;
		rowURL=theURL;
		level=theLevel;
		length=0;
		textLength=-1;
		isAVirgin=true;

		// The marker counts wherever it stands, at the very start too.
		int NEWtoken=text.indexOf("NEW; ");
		isNew=(NEWtoken>=0);

		if (isNew)
		{
			text=new StringBuffer().append(text.substring(0,NEWtoken)).append(text.substring(NEWtoken+5)).toString();
		}
		
		// Checked after removing "NEW; ", so a row can carry both flags and both markers are
		// removed.
		isUpdated=text.endsWith("(U)");

		if (isUpdated)
		{
			text=text.substring(0,text.lastIndexOf("(U)"));
		}
	}

	/**
	 Convenience method for creating clickable rows.
	 <P>
	 @param theObject Should be a dcfastcategory or a dcfastproduct
	*/
	
	public dctreerow(boolean isAFolder,boolean isOpenFlag,String theURL,String theText,Object theObject,int theLevel)
	{
		this(isAFolder,isOpenFlag,theURL,theText,theLevel);
		object=theObject;
	}

	public String toString()
	{
		return new StringBuffer().append(Integer.toString(level)).append(" ").append((isFolder) ? "Folder" : "Plain ").append(" ").append(text).toString();
	}
	
	public boolean isAVirgin;
	public boolean isFolder;
	public boolean isNew;
	public boolean isUpdated;
	public boolean isOpen;
	public String text;	// text description of the row
	public String rowURL;   // destination URL, if applicable
	public int level;
	public int length;
	public int textLength;
	public Object object;
}
