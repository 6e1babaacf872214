/*
 * Shows wrapped, coloured text lines in a clipped box, with animated one-line scrolling.
 * wrapAndAdd breaks text into lines that fit the width and stores them in a 50-slot ring buffer,
 * overwriting the oldest once it is full. offset marks the first visible line and mode selects the
 * painting. Mode 0 draws all lines when they are fewer than a page, 1 draws a still page, and 2
 * and 3 slide one line up or down across successive paint calls. While dirty is 0 the box follows
 * the newest lines; moving toward older lines sets it to 1.
 */
package com.garmelor;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollTextBox
{

  public ScrollTextBox(int left, int top, int width, int height, int lineHeight)
  {
	this.mode = 0;
    this.stepsX = new int[5];
    this.stepsY = new int[5];
    this.scrollUp = 0;
    this.scrollDown = 0;
    this.dirty = 0;
    this.lines = new String[50];
    this.lineColors = new int[50];
    // Geometry is fixed here: left 30, top 37, 20-pixel lines and 10 visible lines. Height is
    // therefore 200, and width is the screen width less 60.
    this.left = 30;
    this.top = 37;
    this.lineHeight = 20;
    this.capacity = 50;
    this.visibleLines = 10;
    this.width = ScreenSize.width - 2 * this.left;
    this.height = this.visibleLines * this.lineHeight;
    // Allowed mode changes as (from, to) pairs: 0 to 2, 2 to 1, 1 to 2, 1 to 3 and 3 to 1. setMode
    // ignores any other request.
    this.stepsX[0] = 0;
    this.stepsY[0] = 2;
    this.stepsX[1] = 2;
    this.stepsY[1] = 1;
    this.stepsX[2] = 1;
    this.stepsY[2] = 2;
    this.stepsX[3] = 1;
    this.stepsY[3] = 3;
    this.stepsX[4] = 3;
    this.stepsY[4] = 1;
  }

  private boolean addLine(String str, int textColor)
  {
    if(str == null)
  	{
      return false;
  	}
    // Appends until capacity is reached; after that, head points at the oldest line, which is
    // overwritten. With 50 stored, the 51st goes to slot 0 and head becomes 1.
    if(this.count < this.capacity)
  	{
      this.lines[this.count] = str;
      this.lineColors[this.count] = textColor;
      this.count++;
  	}
    else
  	{
      this.lines[this.head] = str;
      this.lineColors[this.head] = textColor;
      this.head = (this.head + 1) % this.capacity;
  	}
    return true;
  }
  
  public final boolean wrapAndAdd(String str, Font f, int textColor)
  {
    if(str == null || f == null)
  	{
      return false;
  	}
    boolean success = true;
    int start = 0;
    int skip = 1;
    // Grows a candidate line one character at a time. A newline emits the text before it and is
    // dropped, and the end of the string emits the rest. Reaching width less 12 pixels emits the
    // chunk, including the character that reached it. Each emitted line is trimmed, and an empty
    // str adds nothing.
    while(start + skip <= str.length())
  	{
      String tempStr = null;
      if(str.substring(start + skip - 1, start + skip).equals("\n"))
  	  {
        tempStr = str.substring(start, start + skip - 1);
        tempStr = tempStr.trim();
        success &= addLine(tempStr, textColor);
        start += skip;
        skip = 1;
  	  }
      else if(f.substringWidth(str, start, skip) < this.width - 12)
  	  {
        if(start + skip == str.length())
  		{
          tempStr = str.substring(start, start + skip);
          tempStr = tempStr.trim();
          success &= addLine(tempStr, textColor);
          break;
  		}
        skip++;
  	  }
      else
  	  {
        tempStr = str.substring(start, start + skip);
        tempStr = tempStr.trim();
        success &= addLine(tempStr, textColor);
        start += skip;
        skip = 1;
  	  }
  	}
    return success;
  }
  
  public final void clear()
  {
    this.count = 0;
    this.offset = 0;
    this.head = 0;
    this.mode = 0;
  }
  
  public final boolean canScrollDown()
  {
    // Needs a full page, a first visible line that is not the oldest, and no slide in progress. It
    // then stops following new lines and starts sliding down.
    if(this.count < this.visibleLines)
  	{
        return false;
  	}
    if(this.offset == this.head)
  	{
        return false;
  	}
    if(this.mode == 2 || this.mode == 3)
  	{
      return false;
  	}
    this.dirty = 1;
    return setMode(3);
  }
  
  public final boolean canScrollUp()
  {
    if(this.count < this.visibleLines)
  	{
        return false;
  	}
    // The last page begins at (head + count - visibleLines) modulo capacity. With head 0 and 15
    // lines that is 5, so offset 5 cannot scroll further and offset 3 can.
    int lastLine = this.head + this.count;
    if((lastLine - this.visibleLines + this.capacity) % this.capacity <= this.offset)
  	{
      return false;
  	}
    if(this.mode == 2 || this.mode == 3)
  	{
        return false;
  	}
    // dirty is set only when offset already lies past the last page start; otherwise the box keeps
    // following new lines.
    if((lastLine - this.visibleLines + this.capacity) % this.capacity <= this.offset - 1)
  	{
        this.dirty = 1;
  	}
    else
  	{
        this.dirty = 0;
  	}
    return setMode(2);
  }
  
  /** Starts scrolling one line up, as canScrollUp does when it can. */
  public final void scrollUp()
  {
    canScrollUp();
  }
  
  /** Starts scrolling one line down, as canScrollDown does when it can. */
  public final void scrollDown()
  {
    canScrollDown();
  }
  
  /** Jumps to the first lines, as pageStart. */
  public final void moveLeft()
  {
    pageStart();
  }
  
  /** Jumps to the last lines, as pageEnd. */
  public final void moveRight()
  {
    pageEnd();
  }
  
  public final void pageStart()
  {
    // Jumps to the oldest line; a non-empty box then stops following new lines.
    this.offset = this.head;
    if(this.count < this.visibleLines)
  	{
        this.mode = 0;
  	}
    else
  	{
        this.mode = 1;
  	}
    if(this.count != 0)
  	{
        this.dirty = 1;
  	}
  }
  
  public final void pageEnd()
  {
    // Offset of the last page: head 0 with 15 lines gives 5. dirty 0 resumes following new lines.
    this.offset = (this.head + this.count - this.visibleLines + this.capacity) % this.capacity;
    if(this.count < this.visibleLines)
  	{
        this.mode = 0;
  	}
    else
  	{
        this.mode = 1;
  	}
    this.dirty = 0;
  }
  
  // Switches to targetMode only if the transition table allows it from the current mode
  private boolean setMode(int targetMode)
  {
    // Always returns true, even when the table has no matching pair and mode stays as it was.
    for(int i = 0; i < 5; i++)
  	{
      if(this.stepsX[i] == this.mode && this.stepsY[i] == targetMode)
  	  {
        this.mode = this.stepsY[i];
        break;
  	  }
  	}
    return true;
  }
  
  public final void paint(Graphics g)
  {
    int lineOffset = 0;
    g.setClip(this.left, this.top, this.width, this.height);
    // While following, a page that does not end at the newest line starts an upward slide. Head 0,
    // 15 lines and offset 3 keep sliding until offset reaches 5.
    if(this.dirty == 0 && this.count > this.visibleLines)
  	{
      lineOffset = (this.head + this.count) % this.capacity;
      if((this.offset + this.visibleLines) % this.capacity != lineOffset)
  	  {
        setMode(2);
  	  }
  	}
    switch(this.mode)
  	{
  	  case 0: 
        // Mode 0 draws slots 0 to count-1 in storage order from the top.
        for(int i = 0; i < this.count; i++)
  	    {
          g.setColor(this.lineColors[i]);
          g.drawString(this.lines[i], this.left, this.top + this.lineHeight * i, 0);
  	    }
        return;
  	  case 1: 
        paintPage(g);
        return;
  	  case 2: 
        // Each frame moves the rows up 20 pixels. The frame that finds scrollUp at -40 or below
        // (the third, after 0 and -20) advances offset one line and shows the still page. One
        // extra row is drawn so the incoming line appears at the bottom, and empty slots are
        // skipped without using a row.
        if(this.scrollUp <= 0 - (this.lineHeight + 20))
        {
          this.scrollUp = 0;
          this.offset = (this.offset + 1) % this.capacity;
          paintPage(g);
          setMode(1);
        }
        else
        {
          int row = 0;
          for(int i = 0; i < this.visibleLines + 1; i++)
        {
          lineOffset = (i + this.offset) % this.capacity;
              if(this.lines[lineOffset] == null)
          {
              continue;
          }
              g.setColor(this.lineColors[lineOffset]);
              g.drawString(this.lines[lineOffset], this.left, this.top + (row++) * this.lineHeight + this.scrollUp, 0);
          }
          this.scrollUp -= 20;
        }
        return;
  	  case 3: 
        // Mirror of mode 2: rows start one line above the box, from offset-1, and move down 20
        // pixels a frame. At 40, offset steps back one line.
        if(this.scrollDown >= this.lineHeight + 20)
        {
          this.scrollDown = 0;
          this.offset = (this.offset - 1 + this.capacity) % this.capacity;
          paintPage(g);
          setMode(1);
          return;
        }
        int row = 0;
        for(int i = 0; i < this.visibleLines + 1; i++)
        {
          lineOffset = (this.offset - 1 + i + this.capacity) % this.capacity;
          if(this.lines[lineOffset] == null)
          {
              continue;
          }
          g.setColor(this.lineColors[lineOffset]);
          g.drawString(this.lines[lineOffset], this.left, this.top - this.lineHeight + (row++) * this.lineHeight + this.scrollDown, 0);
        }
        this.scrollDown += 20;
        return;
  	}
  }
  
  private void paintPage(Graphics g)
  {
    int lineOffset = 0;
    for(int i = 0; i < this.visibleLines; i++)
  	{
      lineOffset = (i + this.offset) % this.capacity;
      g.setColor(this.lineColors[lineOffset]);
      g.drawString(this.lines[lineOffset], this.left, this.top + (i + 0) * this.lineHeight, 0);
  	}
  }
  
  private String[] lines = null;
  private int[] lineColors = null;
  private int left = 0;
  private int top = 0;
  private int lineHeight = 0;
  private int count = 0;
  private int capacity = 0;
  private int width = 0;
  private int height = 0;
  private int head = 0;
  private int visibleLines = 0;
  private int offset = 0;
  private int mode = 0;
  private int[] stepsX = new int[5];
  private int[] stepsY = new int[5];
  private int scrollUp = 0;
  private int scrollDown = 0;
  private int dirty = 0;
  
  public ScrollTextBox()
  {
  }
  
  public static InputStream openResource(String resourcePath)
  {
    // Relative names get a leading '/' so String.class resolves them from the resource root; a
    // missing resource yields null.
    if(resourcePath.charAt(0) != '/')
    {
        resourcePath = "/" + resourcePath;
    }
    InputStream stream = String.class.getResourceAsStream(resourcePath);
    return stream;
  }
}
