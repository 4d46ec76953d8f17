/*
 * Defines a fixed palette of colors, each pairing a localized display name fetched from GameCore
 * with a 0xRRGGBB value. Static fields are created in declaration order when the class loads,
 * after which the static block builds the list used by getColors and byRgb. That list holds twenty
 * of the colors and leaves out DARK_GRAY and DARK_GREEN.
 */
package unnamed;

public final class  NamedColor  { 

    /**
     * Names are fetched once at class load and stored, so each field keeps the text it got then.
     */
    public static NamedColor RED = new NamedColor( GameCore.getMessage("red"), 0x00ff0000 ); 
    public static NamedColor GREEN4 = new NamedColor( GameCore.getMessage("green4"), 0x00c00000);
    public static NamedColor PURPLE = new NamedColor( GameCore.getMessage("purple"), 0x008000c0);	    
    public static NamedColor BLACK = new NamedColor( GameCore.getMessage("black"), 0 ); 
    public static NamedColor BURGUNDY = new NamedColor( GameCore.getMessage("burgundy"), 0x00832626); 
    public static NamedColor RUDDY = new NamedColor( GameCore.getMessage("ruddy"), 0x00bd3a2e);
    public static NamedColor VIOLET = new NamedColor( GameCore.getMessage("violet"), 0x732683);
    public static NamedColor LILAC = new NamedColor( GameCore.getMessage("lilac"), 0xa405b5 );    
    public static NamedColor DARK_BLUE = new NamedColor( GameCore.getMessage("darkBlue"), 0x265383 );    
    public static NamedColor BLUE = new NamedColor( GameCore.getMessage("blue"), 0x73ce); 
    public static NamedColor SEA_GREEN = new NamedColor( GameCore.getMessage("seaGreen"), 0x268381); 
    public static NamedColor AQUAMARINE = new NamedColor( GameCore.getMessage("aquamarine"), 0x0f96a9); 
    public static NamedColor GRASS = new NamedColor( GameCore.getMessage("grass"), 0x26834e );
    public static NamedColor GREEN = new NamedColor( GameCore.getMessage("green"), 0x04b800);    
    public static NamedColor OLIVE = new NamedColor( GameCore.getMessage("olive"), 0x837e26 ); 
    public static NamedColor KHAKI = new NamedColor( GameCore.getMessage("khaki"), 0xb78e00); 
    public static NamedColor YELLOW = new NamedColor( GameCore.getMessage("yellow"), 0xfff305);
    public static NamedColor SCARLET = new NamedColor( GameCore.getMessage("scarlet"), 0xff4242);
    public static NamedColor MAGENTA = new NamedColor( GameCore.getMessage("magenta"), 0xe142ff);
    public static NamedColor LIGHT_BLUE = new NamedColor( GameCore.getMessage("lightBlue"), 0x429eff);
    /**
     * Assigned in the static block rather than here; both stay outside allColors.
     */
    public static NamedColor DARK_GREEN; 
    public static NamedColor DARK_GRAY; 

    /**
     * Lookup order for byRgb, where the first match wins.
     */
    private static NamedColor[] allColors; 
   


    public String colorName = null; 
    /**
     * Compared exactly in byRgb, so the high byte counts: 0x00ff0000 and 0xff0000 are equal, but
     * 0xffff0000 matches nothing.
     */
    public int colorRgb = 0; 

    static {
        DARK_GRAY = new NamedColor( GameCore.getMessage("gray"), 0x363636); 
        DARK_GREEN = new NamedColor( GameCore.getMessage("darkGreen"), 0x8000); 
        allColors = new NamedColor[]
        { RED, GREEN4, PURPLE, BLACK, BURGUNDY, 
          RUDDY, VIOLET, LILAC, DARK_BLUE, BLUE,
          SEA_GREEN, AQUAMARINE, GRASS, GREEN, OLIVE, 
          KHAKI, YELLOW, SCARLET, MAGENTA, LIGHT_BLUE }; 
    }

    private NamedColor(String colorName, int colorRgb){
        this.colorName=colorName; 
        this.colorRgb = colorRgb;
    }

    /**
     * Returns the shared array itself, so writing into it changes what byRgb finds.
     */
    public static NamedColor[] getColors() {
        return allColors;
    }

    /**
     * Linear scan with BLACK as the fallback: byRgb(0x8000c0) returns PURPLE, while
     * byRgb(0x363636) returns BLACK because DARK_GRAY is not in the list.
     */
    public static NamedColor  byRgb(  int rgb ) throws NullPointerException {
        NamedColor col = BLACK; 
         for( int x = 0; x< allColors.length;x++) {
            if(   allColors[x].colorRgb ==  rgb  ) {
                col = allColors[x]; 
                break; 
            }
        }
        return col; 
    }
}
