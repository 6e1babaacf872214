/*
 * Groups three Sprites made from one template into a horizontal row and drives them as a single
 * Scrollable. Drawing, updating, moving and mode, speed or selection changes go to all three
 * parts. Attribute reads and writes, level, activity, completion and item lookups go only to the
 * centre part, which alone carries an Attributes listener. The hero's x,y is where the centre part
 * is placed, and the outer parts sit spacingX to either side of it.
 */
package com.garmelor;

import javax.microedition.lcdui.Graphics;

public final class Hero implements Scrollable
{
  private int x;
  private int y;
  private Sprite[] parts;
  /**
   * Per-part multipliers of spacingX and spacingY, in the order left, centre, right. With x=100
   * and y=50 the parts are placed at (80,50), (100,50) and (120,50).
   */
  private static int[][] partOffsets;
  private static int spacingX = 20;
  private static int spacingY = 15;
  private int life;
  private int alpha;
  private int[] barRect;
  
  static
  {
    partOffsets = new int[][] {{-1, 0}, {0, 0}, {1, 0}};
  }
  
  public Hero(Sprite template, int x, int y, int num)
  {
	  // Starts life at the template's SingleLife attribute, the same value the other constructor
	  // always stores as MaxLife.
	  this(template, x, y, num, template.findIndex("SingleLife"));
  }
  
  public Hero(Sprite template, int x, int y, int num, int life)
  {
    this.parts = new Sprite[3];
    this.barRect = new int[4];
    this.x = x; this.y = y;
    this.life = life;
    for(int i = 0; i < 3; i++)
    {
        this.parts[i] = new Sprite(template);
        this.parts[i].setMode(0);
        this.parts[i].setPosition2(x + partOffsets[i][0] * spacingX, y + partOffsets[i][1] * spacingY);
    }
    // Only the centre part gets the Attributes listener built from the template's properties, so
    // every key set below lives there.
    this.parts[1].setListener(new Attributes(template.properties));
    this.parts[1].setText("Life", this.life);
    this.parts[1].setText("MaxLife", template.findIndex("SingleLife"));
    this.parts[1].setText("Num", num);
    this.parts[1].setText("Morale", 0);
    this.parts[1].setText("MoraleAccount", 0);
    this.parts[1].setText("PassedMiddle", 0);
    this.parts[1].setText("ShowMorale", 0);
    this.parts[1].setText("ShowRecover", 0);
  }
  
  public final void setText(String key, int value)
  {
    // X and Y are stored as attributes like any other key. They also re-place all three parts, so
    // the row stays centred on the new point.
    this.parts[1].setText(key, value);
    if(key.equals("X"))
    {
      this.x = value;
      for(int i = 0; i < 3; i++)
      {
          this.parts[i].setPosition2(this.x + partOffsets[i][0] * spacingX, this.y + partOffsets[i][1] * spacingY);
      }
    }
    else if(key.equals("Y"))
    {
      this.y = value;
      for(int i = 0; i < 3; i++)
      {
          this.parts[i].setPosition2(this.x + partOffsets[i][0] * spacingX, this.y + partOffsets[i][1] * spacingY);
      }
    }
  }
  
  public final int findIndex(String index)
  {
    return this.parts[1].findIndex(index);
  }
  
  public final void reset()
  {
  }
  
  public final void setListener(Attributes attrs)
  {
    this.parts[1].setListener(attrs);
  }
  
  public final void update()
  {
    for(int i = 0; i < this.parts.length; i++)
  	{
        this.parts[i].update();
  	}
  }
  
  public final void paint(Graphics g)
  {
    for(int i = 0; i < this.parts.length; i++)
  	{
        this.parts[i].paint(g);
  	}
  }
  
  /**
   * Passes the same x,y to every part; partOffsets are not added here, unlike in the constructor
   * and setText.
   */
  public final void drawAt(Graphics g, int x, int y)
  {
    for(int i = 0; i < this.parts.length; i++)
  	{
        this.parts[i].drawAt(g, x, y);
  	}
  }
  
  public final void setPosition(int deltaX, int deltaY)
  {
    for(int i = 0; i < this.parts.length; i++)
  	{
        this.parts[i].setPosition(deltaX, deltaY);
  	}
    // Keeps x,y in step with the parts' shift, so a later X or Y setText places the parts from the
    // moved point.
    this.x += deltaX;
    this.y += deltaY;
  }
  
  public final void setMode(int mode)
  {
    for(int i = 0; i < this.parts.length; i++)
  	{
        this.parts[i].setMode(mode);
  	}
  }
  
  public final void setSpeed(int speed)
  {
    for(int i = 0; i < this.parts.length; i++)
  	{
        this.parts[i].setSpeed(speed);
  	}
  }
  
  public final void setOffset(int offset)
  {
  }
  
  public final int getOffset()
  {
    return 0;
  }
  
  public final void setSelected(int selected)
  {
    // alpha holds the last selection value, so getSelected and getDirection can return it.
    this.alpha = selected;
    for(int i = 0; i < this.parts.length; i++)
  	{
        this.parts[i].setSelected(selected);
  	}
  }
  
  public final int getSelected()
  {
    return this.alpha;
  }
  
  public final void setLevel(int level)
  {
    this.parts[1].setLevel(level);
  }
  
  public final boolean isActive()
  {
    return this.parts[1].isActive();
  }
  
  public final int getCount()
  {
    return this.parts[1].x;
  }
  
  public final int getScrollOffset()
  {
    return this.parts[1].y;
  }
  
  public final int getTotal()
  {
    return 0;
  }
  
  public final int getColumnCount()
  {
    return 0;
  }

  public final int[] getItemBounds(int index)
  {
    if(index == 0)
  	{
      // Item 0 is a 60 by 20 box centred on the centre part: at (100,50) it is {70,40,60,20}. The
      // same array is refilled on every call, so a caller must copy it before asking again.
      this.barRect[0] = this.parts[1].x - 30;
      this.barRect[1] = this.parts[1].y - 10;
      this.barRect[2] = 60;
      this.barRect[3] = 20;
      return this.barRect;
  	}
    return this.parts[1].getItemBounds(index);
  }

  public final int getRowCount()
  {
    return 0;
  }

  public final boolean isDone()
  {
    return this.parts[1].isDone();
  }

  public final void moveBy(int deltaX, int deltaY)
  {
    // Unlike setPosition, this leaves x,y unchanged, so getX and getY still report the previous
    // point.
    for(int i = 0; i < 3; i++)
  	{
        this.parts[i].moveBy(deltaX, deltaY);
  	}
  }
  
  public final int getValueAt(int index)
  {
	  return this.parts[1].getValueAt(index);
  }
  
  public final void clear()
  {
  }

  public final void removeAt(int index)
  {
  }

  public final int getX()
  {
    return this.x;
  }

  public final int getY()
  {
    return this.y;
  }

  /**
   * get, set, setAction, setDirection, getDirection and move are aliases for findIndex, setText,
   * setMode, setSelected, getSelected and moveBy.
   */
  public final int get(String key)
  {
    return findIndex(key);
  }

  public final void set(String key, int value)
  {
    setText(key, value);
  }

  public final void setAction(int action)
  {
    setMode(action);
  }

  public final void setDirection(int direction)
  {
    setSelected(direction);
  }

  public final int getDirection()
  {
    return getSelected();
  }

  public final void move(int dx, int dy)
  {
    moveBy(dx, dy);
  }
}
