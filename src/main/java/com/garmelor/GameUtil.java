/*
 * Static helpers for a MIDP game. The static initializer reads /cfg.bin through
 * ScrollTextBox.openResource and stores its CRC-32 in configChecksum. crc32 builds the shared
 * crcTable on its first call, and crc32Update reads that table, so crc32 must have run before
 * crc32Update is called. The other helpers draw outlined or anchored text, split and search
 * strings, format second counts, wrap or truncate text to a font width, sort string rows by a
 * numeric column, read whole streams, and XOR a string with a key before percent-encoding it as
 * UTF-8.
 */
package com.garmelor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * GameUtil - basic game utilities class.
 */
public final class GameUtil
{
  /**
   * Holds 256 entries; it is built on the first crc32 call and then reused by both CRC methods.
   */
  private static int[] crcTable;
  public static Attributes defaultProps;
  public static Attributes userProps;
  private static Random random;
  /**
   * Stays 0 when /cfg.bin cannot be read, because the initializer catches every exception.
   */
  public static int configChecksum;

  static
  {
    defaultProps = new Attributes();
    userProps = new Attributes();
    random = new Random();

    // Checksum of /cfg.bin
    try
    {
      InputStream is = ScrollTextBox.openResource("/cfg.bin");
      byte[] allbytes = null;
      // The value from available() is taken as the full resource length; a result of 0 gives an
      // empty array, whose checksum is then computed.
      int len = is.available();
      if (len > -1)
      {
        allbytes = new byte[len];
        for (int read = 0; read < len; )
        {
          read += is.read(allbytes, read, len - read);
        }
      }
      else
      {
        // Length unknown: read until end of stream
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        byte[] b = new byte[512];
        int n;
        while ((n = is.read(b)) > -1)
        {
          bos.write(b, 0, n);
        }
        allbytes = bos.toByteArray();
        bos.reset();
      }
      is.close();

      // The whole resource is hashed in one call, so the checksum covers every byte that was read.
      configChecksum = crc32(allbytes, 0, allbytes.length);
    }
    catch (Exception e)
    {
    }
  }

  public static int crc32(byte[] data, int offset, int count)
  {
    final int POLY = 0xEDB88320;
    int i, r, b;
    // The table is filled only once; each entry is the byte run through eight shift steps of the
    // standard reflected CRC-32 polynomial.
    if (crcTable == null)
    {
      crcTable = new int[256];
      for (b = 0; b < 256; b++)
      {
        r = b;
        for (i = 0; i < 8; i++)
        {
          // When the low bit is set, the register is shifted right and XORed with the polynomial;
          // when it is clear, it is only shifted.
          if ((r & 1) == 1)
          {
            r = POLY ^ (r >>> 1);
          }
          else
          {
            r >>>= 1;
          }
        }
        crcTable[b] = r;
      }
    }

    // The register starts at all ones and is complemented at the end, as standard CRC-32 requires;
    // for example, the ASCII bytes "123456789" give 0xCBF43926.
    r = -1;
    // Always starts at index 0; offset is not used
    for (i = 0; i < count; i++)
    {
      // A negative byte sign-extends only the upper bits, and the & 0xff removes them, so the
      // table index stays in the range 0 to 255.
      r = crcTable[(r ^ data[i]) & 0xff] ^ (r >>> 8);
    }
    return ~r;
  }

  /**
   * Applies one table step for byte b to the register value crc and returns the complement. It
   * throws if crc32 has not yet built crcTable.
   */
  public static int crc32Update(int crc, int b)
  {
    // Uses the table built by crc32
    int r = crcTable[(crc ^ b) & 0xff] ^ (crc >>> 8);
    return ~r;
  }

  /**
   * Draws the text in outlineColor at each of the eight one-pixel neighbours, then in textColor at
   * the centre so the fill covers the middle of the outline. The graphics colour is left set to
   * textColor.
   */
  public static void drawOutlinedString(Graphics g, String str, int x, int y, int outlineColor, int textColor, int anchor)
  {
    g.setColor(outlineColor);
    drawAlignedString(g, str, x - 1, y - 1, anchor);
    drawAlignedString(g, str, x    , y - 1, anchor);
    drawAlignedString(g, str, x + 1, y - 1, anchor);
    drawAlignedString(g, str, x - 1, y    , anchor);
    drawAlignedString(g, str, x + 1, y    , anchor);
    drawAlignedString(g, str, x - 1, y + 1, anchor);
    drawAlignedString(g, str, x    , y + 1, anchor);
    drawAlignedString(g, str, x + 1, y + 1, anchor);
    g.setColor(textColor);
    drawAlignedString(g, str, x    , y    , anchor);
  }

  /**
   * Multiplies repeatedly, so a y of zero or less returns 1 and overflow wraps without warning;
   * for example, power(10, 3) is 1000.
   */
  public static long power(long x, int y)
  {
    long temp = 1;
    for (int i = 0; i < y; i++)
    {
      temp *= x;
    }
    return temp;
  }

  /**
   * Works out the top-left corner from the anchor bits itself, then draws with anchor 0, which
   * MIDP treats as TOP|LEFT. HCENTER is tested before RIGHT and VCENTER before BOTTOM, so a
   * centring bit wins. For example, a 40-pixel-wide string with HCENTER at x = 100 starts at x =
   * 80.
   */
  public static void drawAlignedString(Graphics g, String str, int x, int y, int anchor)
  {
    int w = g.getFont().stringWidth(str);
    int h = g.getFont().getHeight();

    if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
    {
      x -= (w >> 1);
    }
    else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
    {
      x -= w;
    }

    if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
    {
      // Centring uses the full font height, not the baseline.
      y -= (h >> 1);
    }
    else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
    {
      y -= h;
    }

    g.drawString(str, x, y, 0);
  }

  /**
   * Draws a fan of lines that all meet at (60, gunY + 4). With d = |4 - (seed & 7)|, i runs from d
   * to 8 - d. For example, seed & 7 = 4 draws nine lines, 7 draws three (i = 3 to 5), and 0 draws
   * one.
   */
  public static void drawHatch(Graphics g, int gunX, int gunY, int bulletTravelledDistance, int color, int seed)
  {
    // Sets the clip to a fixed rectangle and leaves it in place after the method returns.
    g.setClip(0, 0, 240, 320);
    g.setColor(color);

    final int midpoint = 4;
    final int height = 9;
    final int center = 4;

    for (int i = Math.abs(midpoint - (seed & 7)); i < height - Math.abs(midpoint - (seed & 7)); i++)
    {
      g.drawLine(50, gunY + i, 60, gunY + center);
    }
  }

  public static int randomInt(int limit)
  {
    // nextInt() % limit lies strictly between -limit and limit, and abs moves it into 0 to limit -
    // 1. A limit of 0 throws ArithmeticException.
    return Math.abs(random.nextInt() % limit);
  }

  public static void applySettings(Attributes attributes, String scriptPath)
  {
    ScriptInterpreter si = new ScriptInterpreter();
    si.parse(scriptPath, "100");
    // Runs until the interpreter's step() returns null. Each step whose command is "set" stores
    // argument 0 as the key and argument 1 as the value.
    while (si.step() != null)
    {
      if (si.step().equals("set"))
      {
        attributes.putString(si.argument(0), si.argument(1));
      }
      si.advance();
    }
  }

  /**
   * The literal string "null" is treated like a null reference. An empty string counts no fields
   * and also returns null.
   */
  public static int[] splitToInts(String data, String separator)
  {
    if (data == null || data.equals("null"))
    {
      return null;
    }

    int i = 0, temp = 0, count = 0;
    int index;
    // Counts fields. index is one past the separator's position, so i jumps to the start of the
    // next field, and a trailing separator adds no empty field. For example, "1,2," gives two
    // fields.
    for (i = 0; i < data.length(); i += index)
    {
      index = data.substring(i).indexOf(separator) + 1;
      count++;
      if (index <= 0) break;
    }

    if (count > 0)
    {
      int[] ret = new int[count];
      for (i = 0, temp = 0; i < count; i++)
      {
        int last = temp;
        index = data.substring(temp).indexOf(separator) + 1;
        if (index > 0)
        {
          temp += index;
          // Empty fields become 0, and a non-numeric field throws NumberFormatException. For
          // example, "3,,5" split on "," gives [3, 0, 5].
          if (data.substring(last, temp - 1).equals(""))
          {
            ret[i] = 0;
          } else
          {
            ret[i] = Integer.parseInt(data.substring(last, temp - 1));
          }
        } else
        {
          if (data.substring(last, data.length()).equals(""))
          {
            ret[i] = 0;
          } else
          {
            ret[i] = Integer.parseInt(data.substring(last, data.length()));
          }
        }
      }
      return ret;
    } else
    {
      return null;
    }
  }

  public static String[] splitToStrings(String data, String separator)
  {
    if (data == null)
    {
      return null;
    }

    int i = 0, temp = 0, count = 0;
    int index;
    // Counts fields; each separator found moves i past the separator's full length. For example,
    // "a,,b" gives three fields and "a," gives one.
    for (i = 0; i < data.length(); i += index + separator.length())
    {
      index = data.substring(i).indexOf(separator);
      count++;
      if (index <= -1) break;
    }

    // An empty input counts no fields and returns an empty array, not null.
    String[] ret = new String[count];
    for (i = 0, temp = 0; i < count; i++)
    {
      int last = temp;
      index = data.substring(temp).indexOf(separator);
      if (index > -1)
      {
        temp += (index + separator.length());
        ret[i] = data.substring(last, temp - separator.length());
      }
      else
      {
        ret[i] = data.substring(last, data.length());
      }
    }
    return ret;
  }

  public static long parseLongValue(String s)
  {
    return Long.parseLong(s);
  }

  /**
   * Returns null when the delimiter is absent.
   */
  public static String substringAfter(String str, String delim)
  {
    int i = str.indexOf(delim);
    if (i >= 0)
    {
      return str.substring(i + delim.length());
    }
    return null;
  }

  /**
   * Returns the whole string when the delimiter is absent.
   */
  public static String substringBefore(String str, String delim)
  {
    String result = null;
    int i = str.indexOf(delim);
    if (i >= 0)
    {
      result = str.substring(0, i);
    }
    else
    {
      result = str;
    }
    return result;
  }

  /**
   * time is in seconds. Only hours and minutes are shown, with minutes padded to two digits and
   * hours unbounded; seconds are dropped. For example, 3725 gives "1:02" and 90000 gives "25:00".
   */
  public static String formatDuration(long time)
  {
    String result = "";
    if (time <= 0) { return "0:00"; }
    if (((time % 3600) / 60) >= 10)
    {
      result = (time / 3600) + ":" + ((time % 3600) / 60);
    }
    else
    {
      result = (time / 3600) + ":0" + ((time % 3600) / 60);
    }
    return result;
  }

  /**
   * Uses the same arithmetic as formatDuration but puts Chinese unit characters after hours and
   * minutes; for example, 3725 gives "1时02分".
   */
  public static String formatDurationCn(long time)
  {
    String result = "";
    if (time <= 0) { return "0时00分"; }
    if (((time % 3600) / 60) >= 10)
    {
      result = (time / 3600) + "时" + ((time % 3600) / 60) + "分";
    }
    else
    {
      result = (time / 3600) + "时" + "0" + ((time % 3600) / 60) + "分";
    }
    return result;
  }

  /**
   * Nothing is padded; for example, 3725 gives "1时2分5秒".
   */
  public static String formatDurationCnSeconds(long time)
  {
    String result = "";
    if (time <= 0) { return "0时0分0秒"; }
    result = (time / 3600) + "时" + ((time % 3600) / 60) + "分" + (time % 60) + "秒";
    return result;
  }

  /**
   * Splits the level into a tens digit t and a units digit u. For example, level 23 costs 3 * 10^2
   * = 300, level 20 costs 10^2 = 100, and level 0 costs 1.
   */
  public static int levelCost(int level)
  {
    int levelDiv10Remainder = level / 10;
    int levelModulus10 = level % 10;

    // Every level from 40 upward is capped at 10000.
    if (levelDiv10Remainder >= 4) { return 10000; }

    return (int)(levelModulus10 == 0 ? GameUtil.power(10, levelDiv10Remainder) :
                 levelModulus10 * GameUtil.power(10, levelDiv10Remainder));
  }

  public static Vector wrapText(String str, Font f, int targetWidth, String breakChar)
  {
    Vector out = new Vector();
    // bark holds the previous line's length and is used as the starting guess when searching for
    // the next line's cut.
    int bark = 1;
    String str2 = str;
    int clip;
    boolean hit;

    try
    {
      while (!str2.equals(""))
      {
        hit = false;

        // check for breakChar
        clip = str2.indexOf(breakChar);
        // A break character is honoured only when the text before it (measured up to clip - 1) is
        // narrower than targetWidth; otherwise the width-based cut takes over.
        if (clip > 0 && f.stringWidth(str2.substring(0, clip - 1)) >= targetWidth)
        {
          clip = -1;
        }

        if (clip == -1)
        {
          // no breakChar, check for word wrap
          if (bark > str2.length())
          {
            clip = str2.length();
            hit = true;
          }

          if (!hit)
          {
            clip = bark;
            // The cut moves one character at a time, shrinking if the guess is too wide and
            // growing otherwise. It stops at the longest prefix that fits, so lines break at any
            // character, not only at spaces. For example, with 6-pixel glyphs and a width of 20,
            // "abcdefg" becomes "abc", "def", "g".
            int add = f.stringWidth(str2.substring(0, clip)) > targetWidth ? -1 : 1;

            if (clip < str2.length())
            {
              while ((f.stringWidth(str2.substring(0, clip)) > targetWidth) || (f.stringWidth(str2.substring(0, clip + 1)) <= targetWidth))
              {
                // word wrap
                clip += add;
                if (clip == str2.length()) { break; }
              }
            }
          }
        }

        bark = clip;

        out.addElement(str2.substring(0, clip));

        if (clip == str2.length())
        {
          str2 = "";
        }
        else
        {
          str2 = str2.substring(clip);
          // One break character at the start of the remainder is dropped, so it never begins the
          // next line.
          if (str2.substring(0, 1).equals(breakChar))
          {
            str2 = str2.substring(1);
          }
        }
      }
    }
    catch (Exception e)
    {
    }
    // Any exception ends wrapping, and the lines built so far are returned.
    return out;
  }

  public static String truncateText(String txt, Font f, int maxWidth)
  {
    String subStr = "";
    StringBuffer buff = null;

    // Looks for the two-character text "/n", not a newline character.
    if (txt.indexOf("/n") > -1)
    {
      // Cut at the first "/n" marker
      txt = txt.substring(0, txt.indexOf("/n"));
    }

    if (f.stringWidth(txt.toString()) > maxWidth)
    {
      buff = new StringBuffer(txt);
      // Trims from the end until the text fits, then removes three more characters to make room
      // for the "..." suffix.
      while (f.stringWidth(buff.toString()) > maxWidth)
      {
        buff.setLength(buff.length() - 1);
      }

      buff.setLength(buff.length() - 3);

      buff.append("...");

      subStr = buff.toString();
    }
    else
    {
      subStr = txt;
    }

    return subStr;
  }

  /**
   * A null newStr deletes every match.
   */
  public static String replaceAll(String str, String oldStr, String newStr)
  {
    int i = 0;
    int index;

    if (newStr == null) { newStr = ""; }

    while ((index = str.indexOf(oldStr, i)) > -1)
    {
      str = new StringBuffer().append(str.substring(0, index)).append(newStr).append(str.substring(index + oldStr.length())).toString();
      // The search resumes after the inserted text, so a replacement that contains oldStr is not
      // matched again. For example, replaceAll("aa", "a", "ab") gives "abab".
      i = index + newStr.length();
    }
    return str;
  }

  /**
   * The default is returned only when startMarker is missing. For example, "hp=12;" with markers
   * "hp=" and ";" gives "12".
   */
  public static String substringBetween(String data, String startMarker, String endMarker, String defaultValue)
  {
    int idx = -1;
    int startIndex = -1;
    int endIndex = -1;
    idx = data.indexOf(startMarker);
    if (idx < 0)
    {
      return defaultValue;
    }
    else
    {
      startIndex = idx + startMarker.length();
      endIndex = data.indexOf(endMarker, startIndex);
      if (endIndex < 0)
      {
        // inclusive till end.
        endIndex = data.length();
      }
    }
    return data.substring(startIndex, endIndex);
  }

  public static int parseIntBetween(String data, String startMarker, String endMarker, int defaultValue)
  {
    // The default is turned into a string and parsed back; text between the markers that is not a
    // number throws NumberFormatException.
    int ret = Integer.parseInt(substringBetween(data, startMarker, endMarker, String.valueOf(defaultValue)));
    return ret;
  }

  public static int ceilDiv(int a, int b)
  {
    // For a non-negative a and a positive b this rounds up; for example, ceilDiv(7, 2) is 4. A b
    // of 0 throws.
    return (a / b) + (a % b != 0 ? 1 : 0);
  }

  public static String[][] sortRowsByColumn(String[][] values, int col, int rowCount, boolean ascending)
  {
    if (rowCount > values.length)
    {
      return null;
    }
    String[][] data = null;

    // 复制数组
    String[][] src = values;
    // Each row is copied into a new array, so the reordering below leaves the caller's outer array
    // unchanged.
    String[][] dest = new String[src.length][src[0].length];
    for (int i = 0; i < src.length; i++)
    {
      System.arraycopy(src[i], 0, dest[i], 0, src[i].length);
    }
    data = dest;

    // Insertion pass over the first rowCount rows: each row moves in front of the first earlier
    // row with a smaller column value. The result is descending, and equal values keep their
    // order. For example, the values 3, 9, 5 become 9, 5, 3. Rows at index rowCount and beyond
    // stay where they are.
    for (int i = 1; i < rowCount; i++)
    {
      for (int j = 0; j < i; j++)
      {
        if (Integer.parseInt(data[i][col]) > Integer.parseInt(data[j][col]))
        {
          String tmp[] = data[i];
          for (int k = i; k > j; k--)
          {
            data[k] = data[k - 1];
          }
          data[j] = tmp;
          break;
        }
      }
    }
    return data;
  }

  public static byte[] readBytes(InputStream is, int len) throws IOException
  {
    byte[] data = null;

    if (len > -1)
    {
      // Known length: read exactly len bytes
      data = new byte[len];
      for (int read = 0; read < len; )
      {
        int n = is.read(data, read, len - read);
        // A stream that ends before len bytes have arrived throws IOException instead of returning
        // a short array.
        if (n < 0) { throw new IOException(); }
        read += n;
      }
    }
    else
    {
      // Length unknown: read until end of stream
      ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
      byte[] b = new byte[512];
      int n;
      while ((n = is.read(b)) > -1)
      {
        bos.write(b, 0, n);
      }
      data = bos.toByteArray();
    }

    return data;
  }

  public static String xorUrlEncode(String data, String key)
  {
    char[] keyBytes = key.toCharArray();
    StringBuffer output = new StringBuffer();
    for (int i = 0; i < data.length(); i++)
    {
      // Cycles through the key, XORing character by character. An empty key throws
      // ArithmeticException.
      output.append((char)(data.charAt(i) ^ keyBytes[i % keyBytes.length]));
    }
    return urlEncode(output.toString());
  }

  private static String hexDigits = "0123456789ABCDEF";
  // Method to encode a string of data into URL-encoding
  private static String urlEncode(String data)
  {
    StringBuffer result = null;
    char ch;
    boolean needsEncoding = false;
    int len = data.length();
    int index;
    result = new StringBuffer();

    for (int i = 0; i < len; i++)
    {
      ch = data.charAt(i);
      if (ch == ' ')
      {
        // Special handling for a space (' ') as it should be replace with '+',
        // instead of '%20'
        result.append('+');
        needsEncoding = true;
      }
      else if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))
      {
        // These characters dont need encoding
        result.append(ch);
      }
      else if ((index = "-_.*?".indexOf(ch)) >= 0)
      {
        // These characters dont need encoding
        result.append(ch);
      }
      else
      {
        needsEncoding = true;

        // Encode other characters in UTF-8 using %HH%HH format
        result.append('%');

        // NUL (0) falls outside this range and so takes the two-byte branch, giving %C0%80.
        if (ch >= 1 && ch <= 127)
        {
          // u0001~u007f as one byte 01~7F
          result.append(hexDigits.charAt(ch >> 4));
          result.append(hexDigits.charAt(ch & 15));
        }
        else if (ch > 2047)
        {
          // u0800~uFFFF as three bytes E0~EF 80~BF 80~BF
          int i1 = 0xe0 | ((ch >> 12) & 0x0f);
          int i2 = 0x80 | ((ch >> 6) & 0x3f);
          int i3 = 0x80 | ((ch) & 0x3f);
          result.append(hexDigits.charAt(i1 >> 4));
          result.append(hexDigits.charAt(i1 & 15));
          result.append('%');

          result.append(hexDigits.charAt(i2 >> 4));
          result.append(hexDigits.charAt(i2 & 15));
          result.append('%');

          result.append(hexDigits.charAt(i3 >> 4));
          result.append(hexDigits.charAt(i3 & 15));
        }
        else
        {
          // remaining characters as two bytes C0~DF 80~BF
          int i1 = 0xc0 | ((ch >> 6) & 0x1f);
          int i2 = 0x80 | ((ch) & 0x3f);
          result.append(hexDigits.charAt(i1 >> 4));
          result.append(hexDigits.charAt(i1 & 15));
          result.append('%');

          result.append(hexDigits.charAt(i2 >> 4));
          result.append(hexDigits.charAt(i2 & 15));
        }
      }
    }
    // When no character needed encoding, the input string itself is returned.
    return needsEncoding ? result.toString() : data;
  }

}
