package com.belmetix.mobile.webview.utilities;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BelmetixStringsHandler extends DefaultHandler
{
    // =========================================== 
    // Fields 
    // ===========================================
    private Properties props;
    private String currentString;
    private StringBuffer currentValue;
    
    // =========================================== 
    // Methods 
    // =========================================== 

    /** Gets called on opening tags like: 
     * <tag> 
     * Can provide attribute(s), when xml was like: <tag attribute="attributeValue"> 
     */ 
    @Override 
    public void startElement(String namespaceURI, String localName, 
              String qName, Attributes attr) throws SAXException 
    { 
    	//We can determine that we're in a new string tag, by opening tag and non null attributes
    	if ( qName.equals("string") && attr != null ) 
    	{ 
    		//So we want to get the value of the attribute named name
    		for(int i = 0; i < attr.getLength(); i++)
    		{
    			if(attr.getQName(i).equals("name"))
    			{
    				currentString = attr.getValue(i);
    				currentValue = new StringBuffer();
    			}
    		}
    	}
    } 
    
    /** Gets called on the following structure: 
     * <tag>characters</tag> */ 
    public void characters(char[] ch, int start, int length) 
    { 
    	if(currentString!=null)
    	{
    		currentValue.append(ch, start, length);
    	}
    } 
    
    /** Gets called on closing tags like: 
     * </tag> */ 
    @Override 
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException 
    { 
        if ( currentString != null && qName.equals("string") ) 
        {
        	// Store the collected text under the current name
        	props = getProperties();
        	props.setProperty(currentString, currentValue.toString());
        	currentString = null;
        }
    } 
    
	public Properties getProperties()
	{
		if(props == null) 
			props = new Properties();
		return props;
	}
    
    public BelmetixStringsHandler(Properties props)
    {
    	this.props = props;
    }

}
