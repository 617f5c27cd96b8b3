package com.symevan;

/**
 * Command bytes for the printer. BTPrinter writes the byte arrays raw, but frames the String
 * constants with a length and checksum before sending.
 */
public final class BTCommands {

    public static final int MAX_WIDTH = 384;

    /********************************* Basic commands *************************************/
    /*
     * Horizontal Tab
     */
    public static final byte[] HT = { 0x9 };
    /*
     * Line feed key
     */
    public static final byte[] LF = { 0xA };
    /*
     * Print and return to the standard mode (in page mode)
     */
    public static final byte[] FF = { 0xC };
    /*
     * Enter key
     */
    public static final byte[] CR = { 0xD };
    /*
     * Set line spacing to 0
     */
    public static final byte[] DEFAULT_ESC_SP_R = { 0x1B, 0x20, 0x00 };
    /*
     * Set line spacing
     */
    public static final byte[] DEFAULT_ESC_SP_LINE = { 0x1B, 0x33, 0x00 };
    /*************************************************************************************/

    /********************************* Initialization commands ******************************/
    /*
     * Initialize printer
     */
    public static final byte[] RESET = { 0x1B, 0x40 };
    /*************************************************************************************/

    /********************************* Setting commands ******************************/

    /******************************align begin*************************************/
    /*
     * Align Left(default)
     * 
     * Set the Alignment to left, it will print all the content on the left
     */
    public static final byte[] ALIGN_LEFT = { 0x1B, 0x61, 0x00 };
    /*
     * Align Center
     * 
     * Set the Alignment to center, it will print all the content in the middle of
     * the paper
     */
    public static final byte[] ALIGN_CENTER = { 0x1B, 0x61, 0x01 };
    /*
     * Align Right
     * 
     * Set the Alignment to right, it will print all the content on the right
     */
    public static final byte[] ALIGN_RIGHT = { 0x1B, 0x61, 0x02 };
    /******************************align end****************************************/

    /******************************size begin***************************************/
    /*
     * Set the size of the text: double width, double height, both, or normal
     */
    public static final byte[] DEFAULT_SIZE = { 0x1D, 0x21, 0x00 };
    /**
     * The size byte combines flags: 0x01 doubles height and 0x10 doubles width, so DOUBLE_SIZE's
     * 0x11 sets both.
     */
    public static final byte[] DOUBLE_HEIGHT_SIZE = { 0x1D, 0x21, 0x01 };
    public static final byte[] DOUBLE_WIDTH_SIZE = { 0x1D, 0x21, 0x10 };
    public static final byte[] DOUBLE_SIZE = { 0x1D, 0x21, 0x11 };
    /******************************size end****************************************/

    /*
     * Paper feed
     */
    public static final byte[] PAPER_OUT = { 0x1B, 0x4A };
    /**
     * Both paper feed commands lack their distance byte; paperIn and paperOut append one.
     */
    public static final byte[] PAPER_IN = { 0x1B, 0x6A };
    /*
     * default
     */
    public static final byte[] LANG_DEFAULT = { 0x1B, 0x74, (byte) 0x80 };
    /*
     * japanese
     */
    public static final byte[] LANG_JAPAN = { 0x1B, 0x74, (byte) 0x82 };
    /*
     * korea
     */
    public static final byte[] LANG_KOREAN = { 0x1B, 0x74, (byte) 0x84 };
    /*
     * thai
     */
    public static final byte[] LANG_THAI = { 0x1B, 0x74, 0x0e };
    /*
     * russian
     */
    public static final byte[] LANG_RUSSIA = { 0x1B, 0x74, 0x09 };
    
    /*
     * cash drawer pulse on pin 2: ESC p 0, 50 ms on, 500 ms off
     */
    public static final byte[] MONEY_BOX = { 0x1B, 0x70, 0x00, 0x19, (byte) 0xFA };

    /********************************* Print Barcode *******************************/
    public final static byte UPC_A = 0x41;
    public final static byte UPC_E = 0x42;
    public final static byte EAN13 = 0x43;
    public final static byte EAN8 = 0x44;
    public final static byte CODE39 = 0x45;
    public final static byte ITF = 0x46;
    public final static byte CODEBAR = 0x47;
    public final static byte CODE93 = 0x48;
    public final static byte CODE128 = 0x49;
    
    /**
     * Hex text with spaces; writeCipherCode strips the spaces and adds the length and checksum.
     */
    protected static final String PRINTER_STATUS = "0c 36";
    /**
     * LABEL_BACK and LABEL_ADJUST need a distance byte, which labelBack and labelAdjustSteps
     * append as hex.
     */
    protected static final String LABEL_BACK = "0c 37 02";
    protected static final String LABEL_TEAR = "0c 37 03";
    protected static final String LABEL_ADJUST = "0c 37 04";
    protected static final String LABEL_PAPER_OUT = "0c 37 05";
    
    /**
     * printLabelBitmap sends BITMAP_PART followed by the hex rows of one chunk.
     */
    protected static final String BITMAP_PART = "0c 35 01";
    protected static final String BITMAP_END = "0c 35 00";
    
    public static final String BITMAP_OK = "bitmap ok";
}
