/*
 * Plain holder for one CSS style name, property name and value, filled by the three-argument
 * constructor or by the setters.
 */
package it.quamezo.servlet;

/**
 * Classe atta ad memorizzare una istanza di proprieta' di stile Css
 */
public class CssProperty
{
    private String style;
    private String property;
    private String value;

    public CssProperty()
    {
    }

    /**
     * Stores the values as given, with no checks; the no-argument constructor leaves all three
     * fields null.
     */
    public CssProperty(String l_style, String l_property, String l_propValue)
    {
        setStyle         (l_style);
        setProperty      (l_property);
        setValue         (l_propValue);
    }

    public String getProperty()
    {
        return property;
    }

    public String getStyle()
    {
        return style;
    }

    public String getValue()
    {
        return value;
    }

    public void setProperty(String newProperty)
    {
        property = newProperty;
    }

    public void setStyle(String newStyle)
    {
        style = newStyle;
    }

    public void setValue(String newValue)
    {
        value = newValue;
    }
}
