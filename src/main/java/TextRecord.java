/**
 * Mutable record pairing a numeric code with a title and text.
 */
public final class TextRecord 
{    
    public int code;
    public String title;
    public String text;
}
