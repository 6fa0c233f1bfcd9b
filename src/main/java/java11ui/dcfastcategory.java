/*
 * Holds one category node of a product tree. The short constructor makes an unloaded placeholder
 * with an empty child list. The parsing constructor fills v from listing text, adds each product
 * to the shared products table under its id, and builds rows so that rows[i] displays
 * v.elementAt(i). isInCache records whether the children are loaded.
 */
package java11ui;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

final class dcfastcategory
{
	public dcfastcategory(String theIDName,String theName,int theLevel)
	{
		level=theLevel;
		name=theName;
		IDName=theIDName;
		isInCache=false;
		v=new Vector();
	}

	/**
	 * Each line of treeDefinition is "type id name...": type "0" makes a product, any other type
	 * an unloaded subcategory one level deeper. A blank line is skipped; any other line that ends
	 * before its name throws from nextToken.
	 */
	public dcfastcategory(String theIDName,String theName,String treeDefinition,int theLevel)
	{
		level=theLevel;
		name=theName;
		IDName=theIDName;
		// Only the parsing constructor takes a number from the static counter, so placeholders
		// keep categoryNum 0.
		categoryNum=++numCategories;

		StringTokenizer lineTokenizer=new StringTokenizer(treeDefinition,"\n");
		v=new Vector();
		
		while (lineTokenizer.hasMoreTokens())
		{
			String aLine=lineTokenizer.nextToken();
			StringTokenizer wordTokenizer=new StringTokenizer(aLine);

			if (!wordTokenizer.hasMoreTokens())
			{
				continue;
			}
			String type=wordTokenizer.nextToken();
			String anIDName=wordTokenizer.nextToken();
			// Switching the delimiter to newline takes the rest of the line, so names may contain
			// spaces; trim drops the separator left in front.
			String aName=wordTokenizer.nextToken("\n").trim();
			
			if (type.compareTo("0")==0)
			{
				dcfastproduct aProduct=new dcfastproduct(anIDName,aName);
				v.addElement(aProduct);
				products.put(anIDName,aProduct);
			}
			else
			{
				v.addElement(new dcfastcategory(anIDName,aName,level+1));
			}
		}

		rows=new dctreerow[v.size()];
		
		for (int i=0; i < v.size(); i++)
		{
			boolean isACategory=v.elementAt(i) instanceof dcfastcategory;
			String rowText="";
			// A category row keeps a single space as its URL; a product row takes the product's
			// url.
			String rowURL=" ";
			
			if (isACategory)
			{
				dcfastcategory aCategory=(dcfastcategory)v.elementAt(i);
				rowText=aCategory.name;
			}
			else
			{
				dcfastproduct aProduct=(dcfastproduct)v.elementAt(i);
				rowText=aProduct.longName;
				rowURL=aProduct.url;
			}

			// Every row starts closed and is given this category's own level.
			rows[i]=new dctreerow(isACategory,false,rowURL,rowText,level);
		}
		
		isInCache=true;
	}
	
	public String toString()
	{
		return name+" "+IDName+"("+v.size()+")";
	}

	/**
	 * Shared by all categories; a later product with an id already present replaces the earlier
	 * entry.
	 */
	public static final Hashtable products=new Hashtable(1021);
	public static int numCategories=0;
	public int categoryNum;
	public Vector v;
	public String name="";
	public String IDName="";
	public int level;
	public dctreerow[] rows;
	public boolean isInCache=false;
}
