/*
 * Draws an integer as images from a glyph strip, one clipped cell per character, inside a Widget's
 * box. The nine glyphs are static and shared by every instance, and kind2 picks which one this
 * widget uses. setNumber turns the value into text and works out its total pixel width, which
 * paintOverlay needs to centre or right-align the string. paintOverlay then walks the text, maps
 * each character to a cell of the strip through drawDigit, or draws commas as plain text, and
 * restores the screen clip afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <p>Title: 数字图形显示控件</p>
 * <p>Description: 数字图形显示控件</p>
 */

final public class NumberDisplay
    extends Widget
{
    private int number = 0;
	private String text2;
	/**
	 * Although named X, this is added to the y coordinate in paintOverlay.
	 */
	private int offsetX = 0;//绘制时叠加到y坐标上的偏移量
	private int digitWidth, minHeight;//数字图片的高度，Glyph的最小高度;
	private int textWidth, clipWidth;//整个字符串的宽度，每个数字的裁剪宽度
    private int kind2;

    public int slot;
    public long stamp;


    /**
     * Built once by the first constructor call and reused by all later instances.
     */
    private static Glyph[] digitGlyphs = null;


    public NumberDisplay(int x, int y, int kind3, int width ,int height)
    {
        super(x, 8, width);
        
        // kind3 indexes digitGlyphs, so it must be 0..8.
        kind2 = kind3;
        if (digitGlyphs == null)
        {
        	digitGlyphs = new Glyph[9];
        	digitGlyphs[0] = new Glyph(5542329);
        	digitGlyphs[1] = new Glyph(5570708);
        	digitGlyphs[2] = new Glyph(5560507);
        	digitGlyphs[3] = new Glyph(5910909);
        	digitGlyphs[4] = new Glyph(5971214);
        	digitGlyphs[5] = new Glyph(6741415);
        	digitGlyphs[6] = new Glyph(6751011);
        	digitGlyphs[7] = new Glyph(6761011);
        	digitGlyphs[8] = new Glyph(6771011);
        }
        
        // This runs before clipWidth and the heights are set, which works because digitAdvance
        // reads the static glyph table, not instance fields.
        setNumber(0);
        
        digitWidth = digitGlyphs[kind2].getHeight();
        clipWidth = digitAdvance((byte)kind2);
        minHeight = digitGlyphs[(byte)kind2].getHeight();
    }



    public final void setFlag(int flag, boolean bl)
    {
        super.setFlag(flag, bl);
    }



    public final void setNumber(int number2)
    {
        // Zero always falls through and is recomputed, so the constructor's setNumber(0) fills
        // text2 even though number already starts at 0.
        if (number2 != 0)
        {
        	if (number == number2)
        	{
        		return;
        	}
        }

        number = number2;
        text2 = Integer.toString(number2);

        String text = text2;
        int width = 0;
        int length = text.length();
        // Each character adds one glyph advance except ',', which adds 3 to match drawStyle1; for
        // -45 the width is three advances, counting the sign.
        for (int index = 0; index < length; index++)
        {
            char ch = text.charAt(index);
            if (ch == ',')
            {
                width += 3;
            }
            else
            {
                width += digitAdvance((byte) kind2);
            }
        }
        textWidth = width;
    }



    public final int getNumber()
    {
        return number;
    }



	public final void setOffset(int offset)
	{
		offsetX = offset;
    }



	private static int digitAdvance(byte kind)
	{
		return digitGlyphs[kind].computeWidth();
	}



    private int drawDigit(Graphics g, int x, int y, int digit)
    {//画每个文字
    	// height is raised to at least the glyph height, which also changes the box paintOverlay
    	// uses.
    	if (height < minHeight)
    	{
    		height = minHeight;
    	}

    	int digitAdvance = digitGlyphs[kind2].computeWidth();
    	digitGlyphs[kind2].getHeight();

    	// clip the current number
        g.setClip(x, y, clipWidth, height);

        // draw the current number
        digitGlyphs[kind2].draw(g, x-clipWidth*digit, y, 0);

        return x+digitAdvance;
    }



	public final void paintOverlay(Graphics graphics)
	{
		try
    	{
    		super.paintOverlay(graphics);
    	}
    	catch(Exception ex){}

        // Nothing is drawn when the box is outside the visible area.
        if (isOffScreen(posY - lookupCode(typeId), height))
        {
        	return;// 超出裁剪矩形
        }

        int x = this.posX;
		// Centres the glyph vertically in the box, then adds the index and offsetX shifts.
		int y = this.posY + ((this.height - digitWidth)>>1) + this.index + offsetX;

        if ((this.styleFlags & 0x800) != 0)
        {//居中
        	// For example, width 100 and textWidth 30 give x = posX + 35.
        	x = this.posX + ((this.width - textWidth)>>1);
        }
		else if((this.styleFlags & 0x1000000) != 0)
        {//右对齐
        	x = this.posX + this.width - textWidth;
        }
        if (text2 != null)
        {
            int end = text2.length();
            try
            {
            	for (int index = 0; index < end; index++)
                {
                    char ch = text2.charAt(index);
                    // '+', '-', '/' and '%' use strip cells 10 to 13, digits use cells 0 to 9,
                    // commas are drawn as text, and any other character is skipped without moving
                    // x.
                    x = ch=='+' ? drawDigit(graphics, x, y, 10) : ch=='-' ? drawDigit(graphics, x, y, 11) : ch=='/' ? drawDigit(graphics, x, y, 12) : ch=='%' ? drawDigit(graphics, x, y, 13) : ch == ',' ? drawStyle1(graphics, x, y, ch) : (ch < '0' || ch > '9') ? x : drawDigit(graphics, x, y, ch - '0');
                }
            }
            catch(Exception ex){}
        }
        // drawDigit leaves the clip narrowed to one cell, so it is reset before other drawing
        // happens.
        GameUtil.clipToScreen(graphics);
    }



    private int drawStyle1(Graphics g, int x, int y, char c)
    {
    	// The clip is reset first, otherwise the comma would be cut off by the last digit's
    	// one-cell clip.
    	GameUtil.clipToScreen(g);
    	g.setColor(this.color);
        g.setFont(Config.smallFont);
        g.drawString(",", x, y-3, 0);
        return x+3;
    }
}
