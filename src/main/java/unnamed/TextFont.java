/*
 * Measures text in a bitmap font. charOffsets holds group start indices at entries 1, 3, 5, 7 and
 * 9 as well as the offsets themselves, so a character's width is the gap between two neighbouring
 * offsets plus letterSpacing. A single instance is kept statically: init creates it and
 * getInstance returns it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TextFont {
    public static final String[] smileys = new String[]{":-)", ":-(", ":-D", ">:-(", ";-)", ":-o", ":\">", "B-)", "<3", ":-*", ":-S", "I-)", "\t001", "\t002", "\t003", "\t004", "\t005", "\t006", "\t007", "\t008", "\t009"};
    public int letterSpacing;
    public int lineSpacing;
    public Image fontImage;
    public short[] charOffsets;
    private static TextFont instance;

	static {
		TextFont.instance = null;
	}

    /**
     * Spacing follows the target size: a width above 180 gives 2 and 6, a width below 180 with a
     * height below 140 gives 1 and 2, and anything else, including a width of exactly 180, gives 1
     * and 4. A null image or null offsets throw before the instance is replaced.
     */
    private TextFont(final Image fontImage, final short[] charOffsets, int maxWidth, final int maxHeight) throws NullPointerException {
	    super();
	    this.letterSpacing = 1;
	    this.lineSpacing = 2;
	    if(fontImage != null && charOffsets != null) {
		    this.fontImage = fontImage;
		    this.charOffsets = charOffsets;
		    if(maxWidth > 180) {
			    this.letterSpacing = 2;
			    this.lineSpacing = 6;
		    }
		    else if(maxWidth < 180 && maxHeight < 140) {
			    this.letterSpacing = 1;
			    this.lineSpacing = 2;
		    }
		    else {
			    this.letterSpacing = 1;
			    this.lineSpacing = 4;
		    }

		    TextFont.instance = this;
		    return;
	    }

	    throw new NullPointerException();
    }

    /**
     * Throws NullPointerException until init has succeeded once.
     */
    public static TextFont getInstance() throws NullPointerException {
	    if(TextFont.instance != null) {
		    return TextFont.instance;
	    }

	    throw new NullPointerException();
    }

    public static void init(final Image image, final short[] offsets, final int width, final int height) {
	    new TextFont(image, offsets, width, height);
    }

    public final int getCharWidth(char c) {
    	// Characters 126 and 38 take no width, and 1105 and 1025 are measured as 1077 and 1045.
    	if(c == 126) {
    		return 0;
    	}
    	
    	else if(c == 38) {
    		return 0;
    	}
    	
    	else {  
    	
	        if(c == 1105) {
		        c = 1077;
	        }
	        else if(c == 1025) {
		        c = 1045;
	        }
	
	        // Within each range the upper half of the codes is shifted one entry further, so one
	        // offset is skipped at each boundary: code 48 uses index 17 plus charOffsets[1], while
	        // 47 uses 15 plus it.
	        if(c > 31 && c < 64) {
		        int index;
		
		        if(c > 47) {
		            index = c - 31 + this.charOffsets[1];
		        }
		        else {
		            index = c - 32 + this.charOffsets[1];
		        }
		        
		        // The width is the gap to the next offset, so offsets 10 and 16 with letterSpacing
		        // 1 give 7; codes outside the three ranges measure 0.
		        return this.charOffsets[index + 1] - this.charOffsets[index] + this.letterSpacing;
	        }
	
	        if(c > 1039 && c < 1104) {
		
		        int index;
		        if(c > 1087) {
			        index = c - 1071 + this.charOffsets[5];
		        }
		        else if(c > 1071) {
			        index = c - 1072 + this.charOffsets[5];
		        }
		        else if(c > 1055) {
			        index = c - 1039 + this.charOffsets[3];
		        }
		        else {
			        index = c - 1040 + this.charOffsets[3];
		        }
		
		        return this.charOffsets[index + 1] - this.charOffsets[index] + this.letterSpacing;
	        }
	
	        if(c > 63 && c < 128) {
		
		        int index;
		        if(c > 111) {
			        index = c - 95 + this.charOffsets[9];
		        }
		        else if(c > 95) {
			        index = c - 96 + this.charOffsets[9];
		        }
		        else if(c > 79) {
			        index = c - 63 + this.charOffsets[7];
		        }
		        else{
			        index = c - 64 + this.charOffsets[7];
		        }
		  	  	
		        return this.charOffsets[index + 1] - this.charOffsets[index] + this.letterSpacing;
	        }
	
	        return 0; 
        }
        
    }

    public final int getHeight() {
	    // Entry 10 of charOffsets holds the height minus one.
	    return this.charOffsets[10] + 1;
    }

    public final int getStringWidth(final String text) throws NullPointerException {
	    if(text == null) {
		    throw new NullPointerException();
	    }

	    int width = 0;
	    int index;
	    for(index = 0; index < text.length(); ++index) {
		    width += this.getCharWidth(text.charAt(index));
	    }
	    
	    return width;
	    
    }

    /**
     * Needs beginIndex >= 0 and beginIndex + length within the text; a zero or negative length
     * adds nothing and returns 0.
     */
    public final int getSubstringWidth(final String text, final int beginIndex, final int length) throws NullPointerException, StringIndexOutOfBoundsException {
	    if(text == null) {
		    throw new NullPointerException();
	    }
	
	    if(beginIndex + length > text.length() || beginIndex < 0) {
		    throw new StringIndexOutOfBoundsException();
	    }
	
	    int width = 0;
		int end = length + beginIndex;
	    int index;
	    for(index = beginIndex; index < end; ++index) {
       		width += this.getCharWidth(text.charAt(index));
	    }
	      
	    return width;
    
    }
}
