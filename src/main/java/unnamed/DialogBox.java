/*
 * Shows a modal message either as word-wrapped text inside a framed or plain box or, when built
 * with a sprite sheet, as an animated sprite centred on the view. On each text paint the message
 * is wrapped, drawBackground sizes and places the box from the line count, and drawText centres
 * the lines using that geometry, so these three steps must run in that order. layoutContent acts
 * as a tick that advances the sprite frame. A placeholder command keeps the command list from
 * being empty.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DialogBox extends ListWidget
{
  /**
   * Placeholder command that both constructors add and that is restored whenever the command list
   * becomes empty.
   */
  public static final Action defaultCommand = new Action("", 4, 0);
  /**
   * How many layoutContent calls are counted before the sprite may advance one frame.
   */
  private int frameDelay = 4;
  private TextItem textItem;
  private Sprite sprite = null;
  private int left;
  private int top;
  private int innerWidth;
  private int innerHeight;
  private int lineY;
  private int lineHeight;
  private int textInset;
  private Image[] frameImages = null;
  private int frameTransform;
  private int frameAnchor;
  private int frameBlend;

  public int alignment = 0;
  private ScreenCanvas parentScreen = null;
  private TextRenderer graphics;
  private Vector lines;
  private int frameCounter = 0;

  public DialogBox(String title, String message, Image image, Bootstrap _icons)
  {
    super(title);
    this.textItem = new TextItem(null, message, 0);
    sprite = null;
    super.addCommand(defaultCommand);
    setViewSize(ScreenCanvas.viewWidth, ScreenCanvas.viewHeight);
  }

  public DialogBox(String title, String message, Image image, int spritewidth, int spriteheight)
  {
    super(title);
    textItem = new TextItem(null, message, 0);
    this.sprite = new Sprite(image, spritewidth, spriteheight);
    super.addCommand(defaultCommand);
    setViewSize(ScreenCanvas.viewWidth, ScreenCanvas.viewHeight);
  }

  public final void setFrames(Image[] images, int transform, int alignment, int paletteFlag)
    throws NullPointerException, IllegalArgumentException
  {
    if (images == null)
      throw new NullPointerException();
    // The frame set needs at least four images, and fewer are rejected before any field changes.
    if (images.length < 4)
    {
      throw new IllegalArgumentException();
    }
    this.frameImages = images;
    this.frameTransform = transform;
    this.frameAnchor = alignment;
    this.frameBlend = paletteFlag;
  }

  public final void addCommand(Action action)
  {
    // The first real command replaces the placeholder.
    super.removeCommand(defaultCommand);
    super.addCommand(action);
  }

  public final void removeCommand(Action action)
  {
    super.removeCommand(action);
    int cmdCount = this.commands.size();
    // Once the last command is removed the placeholder comes back, so the list is not left empty.
    if (cmdCount == 0)
      super.addCommand(defaultCommand);
  }

  public final void setListener(EventListener callback)
  {
    super.setListener(callback);
  }

  private Vector wrapWords(String line)
  {
    TextFont cmpFont = this.graphics.fontData;
    Vector vector = new Vector(1, 1);
    int lineWidth = 0;
    int lineStartIndex = 0;
    int cursor = 0;
    int lineLength = line.length();
    boolean moreWords = true;
    // Text must fit inside the box less the padding on each side.
    int maxWidth = this.innerWidth - 2 * this.padding;

    while (moreWords)
    {
      // Each step measures the next word together with the space in front of it, from cursor up to
      // the following space; in "ab cd" the steps measure "ab" and then " cd".
      int cursorPos = line.indexOf(" ", cursor + 1);

      // With no further space, the last word runs to the end of the line and the loop stops after
      // it.
      if (cursorPos <= cursor)
      {
        cursorPos = lineLength;
        moreWords = false;
      }

      int wordWidth = cmpFont.getStringWidth(line.substring(cursor, cursorPos));

      // A word stays on the line only if the total remains strictly below maxWidth, so a width
      // exactly equal to it wraps.
      if (lineWidth + wordWidth < maxWidth)
      {
        lineWidth += wordWidth;
        cursor = cursorPos;
      }
      else
      {
        // a line ends before the space in front of the word; the first word has none
        if (cursor > lineStartIndex)
        {
          // Tracing "ab cd" when " cd" does not fit: "ab" is emitted here and the next line starts
          // at index 3, after the space.
          vector.addElement(line.substring(lineStartIndex, cursor));

          lineStartIndex = cursor + 1;
        }
        // The new line now holds the word without its leading space.
        lineWidth = cmpFont.getStringWidth(line.substring(lineStartIndex, cursorPos));
        int i;

        if (lineWidth > maxWidth)
        {
          int startIndex = cursor;

          // a word wider than the box is cut into pieces that fit
          while (lineWidth > maxWidth)
          {
            // Grows the piece one character at a time until its width reaches maxWidth, then backs
            // off one character so the emitted piece stays below it.
            for (i = 0; i < maxWidth; i = cmpFont.getStringWidth(line.substring(lineStartIndex, startIndex)))
                startIndex++;

            startIndex--;
            i = cmpFont.getStringWidth(line.substring(lineStartIndex, startIndex));
            vector.addElement(line.substring(lineStartIndex, startIndex));
            lineWidth -= i;
            cursor = startIndex;
            lineStartIndex = startIndex;
          }

          lineWidth = 0;
        }
        else
        {
          cursor = cursorPos;
        }
      }

    }

    // Whatever follows the last break becomes the final line.
    vector.addElement(line.substring(lineStartIndex, lineLength));
    return vector;
  }

  private Vector wrapText(String line)
  {
    Vector lines = new Vector(1, 1);

    Vector segments = new Vector(1, 1);
    int nlPos = 0;
    int segStart = 0;

    // Splits on '\n'. A trailing newline adds no empty segment, while "a\n\nb" gives "a", "" and
    // "b".
    while (segStart < line.length())
    {
      nlPos = line.indexOf('\n', segStart);

      if (nlPos <= -1)
      {
        segments.addElement(line.substring(segStart, line.length()));
        break;
      }

      segments.addElement(line.substring(segStart, nlPos));
      segStart = nlPos + 1;
    }

    // Segments are empty only for an empty message, which then goes to wrapWords as a whole.
    if (segments.size() > 0)
    {
      for (int i = 0; i < segments.size(); i++)
      {
        Vector wrapped = wrapWords((String)segments.elementAt(i));

        for (int wi = 0; wi < wrapped.size(); wi++)
          lines.addElement((String)wrapped.elementAt(wi));
      }
    }
    else
    {
      lines = wrapWords(line);
    }

    return lines;
  }

  public final void paint(ScreenCanvas parent)
  {
    parentScreen = parent;
    graphics = parent.renderer;
    // Row pitch is font height plus line spacing, and textInset centres the glyphs within it; a
    // height of 12 with spacing of 4 gives a 16-pixel row and an inset of 2.
    lineHeight = graphics.fontData.getHeight() + graphics.fontData.lineSpacing;
    int xInset = graphics.fontData.getCharWidth('0');
    textInset = (lineHeight - graphics.fontData.getHeight()) / 2;
    // The box is as wide as the view less the width of one '0' character on each side.
    innerWidth = (getViewWidth() - 2 * xInset);

    if (sprite == null)
    {
      // Lines must be wrapped first, because the framed box takes its height from their count and
      // drawText needs the left, top and innerHeight that drawBackground sets.
      lines = wrapText(textItem.defaultListener());
      drawBackground(graphics);
      drawText(graphics);
    }
    else
    {
      // Sprite mode draws no box and no text.
      drawSprite(graphics);
    }
  }

  public final void onKeyChanged(int directionBits, EventListener callback)
  {
    // Any bit of the 0xC000 mask fires the first command of kind 4 on the given callback, and
    // other keys are ignored.
    if ((directionBits & 0xC000) > 0)
    {
      Action action = findCommand2(4);

      if ((action != null) && (callback != null))
        callback.handleEvent(action, this);
    }
  }

  public final int measureContent(TextRenderer graphics)
  {
    return 0;
  }

  public final void layoutContent()
  {
    // Advances one frame at the first call that finds the counter at frameDelay or more with the
    // screen shown, this widget visible and a sprite present. With frameDelay 4 that is every
    // fifth call while those conditions hold, followed by a redraw request.
    if ((this.frameCounter >= frameDelay) && (this.parentScreen != null) && (this.parentScreen.isShown()) && (visible) && (sprite != null))
    {
      sprite.nextFrame();
      this.parentScreen.requestRedraw();
      this.frameCounter = 0;
    }
    else
    {
      this.frameCounter += 1;
    }
  }

  /**
   * Returns the first command whose kind equals code, or null when none matches, because item is
   * reset after each miss.
   */
  private Action findCommand2(int code)
  {
    Action item = null;

    for (int index = 0; index < this.commands.size(); index += 1)
    {
      item = (Action)this.commands.elementAt(index);

      if (item.kind == code)
        break;
      item = null;
    }

    return item;
  }

  private void drawText(TextRenderer graphics)
  {
    int left = this.left + this.innerWidth / 2;

    lineY += lineHeight / 2;

    if ((lineY + lineHeight < this.top + this.innerHeight) && (this.textItem.text != null))
    {
      graphics.setFillColor(255);
      graphics.drawString(this.textItem.text, left, lineY, 2);
      lineY += lineHeight;
    }

    // Lines are centred vertically; for example, 2 lines of 10 pixels in a 40-pixel box start 10
    // pixels below top, and lines that overflow the box start at top.
    int totalHeight = lines.size() * this.lineHeight;

    if (totalHeight > this.innerHeight)
      lineY = this.top;
    else
      lineY = (this.top + (this.innerHeight - totalHeight) / 2);

    for (int index = 0; index < this.lines.size(); index += 1)
    {
      // Lines that would run past the bottom of the box are skipped rather than drawn clipped.
      if (lineY + lineHeight <= this.top + this.innerHeight)
      {
        graphics.setFillColor(0);
        left = this.left + this.innerWidth / 2;
        String lineText = (String)lines.elementAt(index);
        graphics.drawString(lineText, left, lineY + textInset, 2);
        lineY += lineHeight;
      }
    }
  }

  private void drawBackground(TextRenderer graphics)
  {
    if (frameImages != null)
    {
      // A framed box is one row taller than the text with a minimum of two rows, so 3 lines of 12
      // pixels give 48; the height is capped at the scroll range.
      if (lines.size() < 2)
        innerHeight = (lineHeight * 2);
      else
        innerHeight = (lineHeight * (lines.size() + 1));

      if (this.innerHeight > getScrollRange())
        this.innerHeight = getScrollRange();

      left = (getViewWidth() - this.innerWidth) / 2;

      // Bit 0x20 of alignment anchors the box to the bottom of the scroll range, and otherwise the
      // box is centred vertically.
      if ((this.alignment & 0x20) == 32)
        this.top = (getScrollRange() - this.innerHeight);
      else
        this.top = ((getScrollRange() - this.innerHeight) / 2);

      graphics.drawPanel(frameImages, left, top, innerWidth, innerHeight, frameTransform, frameAnchor, frameBlend);
    }
    else
    {
      // Without frames the box is a fixed seven rows high and centred, whatever the line count.
      innerHeight = (lineHeight * 7);

      if (innerHeight > getScrollRange())
        innerHeight = getScrollRange();

      left = (getViewWidth() - innerWidth) / 2;
      top = (getScrollRange() - innerHeight) / 2;

      graphics.drawBox(left, top, innerWidth, innerHeight, 3);
    }
  }

  private void drawSprite(TextRenderer graphics)
  {
    graphics.graphics.setClip(0, 0, ScreenCanvas.viewWidth, ScreenCanvas.viewHeight);
    // left and top are set only in drawBackground, which sprite mode never reaches, so they stay 0
    // and the sprite is centred on the whole view.
    this.sprite.setPosition(left + (ScreenCanvas.viewWidth / 2 - sprite.getWidth() / 2), top + (ScreenCanvas.viewHeight / 2 - sprite.getHeight() / 2));
    this.sprite.paint(graphics.graphics);
  }
}
