package java11ui;

/**
 The bottommost leaf of a tree, including its name and URL.
 <p>
*/

public class dcfastproduct
{
	/**
	 The product's URL, suitable as an argument for {@link java.net.URL#URL(java.lang.String)}
	*/
	public String url;
	/**
	 The name of the product, suitable for display.
	*/
	public String longName;

	/**
	 * The URL comes first here, while dcfastcategory passes the listing's id in that position.
	 */
	public dcfastproduct(String theURL,String theName)
	{
		url=theURL;
		longName=theName;
	}
	
	public String toString()
	{
		return longName;
	}
}
