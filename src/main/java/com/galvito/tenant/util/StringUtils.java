/*
 * Static string helpers that split rows into fields, filter characters, pull a number out of text
 * and turn text into a valid Baja slot name through SlotPath. Each works in one pass over the
 * characters into a StringBuffer and returns a new String or array, with no state kept between
 * calls.
 */
package com.galvito.tenant.util;

import java.util.Vector;

import javax.baja.naming.SlotPath;

/**
 * StringUtils is an implementation of static string utilities.
 */
public class StringUtils
{ 
   /**
    * Parses the fields
    */
   public static final String[] fields(String row)
   {
      StringBuffer buf = new StringBuffer(100);
      int len = row.length();
      Vector v = new Vector(100);
      char ch = (char)0;
      for(int i=0; i<len; i++)
      {
         ch = row.charAt(i);
         // Only printable ASCII 33..126 builds a field; space, tab, control and non-ASCII
         // characters end it, and runs of them make no empty fields, so "  a\tb  c " gives
         // ["a","b","c"].
         if ((ch >= ((char)33)) && (ch <= ((char)126)))
            buf.append(ch);
         else
         if (buf.length() > 0)
         {
            v.addElement(buf.toString());
            buf.setLength(0);
         }
      }
      if (buf.length() > 0)
      {
         v.addElement(buf.toString());
      }
      len = v.size();
      String[] ret = new String[len];
      // An empty row, or one of separators only, gives a zero-length array.
      if (len == 0) return ret;
      v.copyInto(ret);
      return ret;
   }
   
   /**
    * Parses the fields.
    */
   public static final String[] fields(String row, char delim)
   {
      StringBuffer buf = new StringBuffer(100);
      int len = row.length();
      Vector v = new Vector(100);
      char ch = (char)0;
      for(int i=0; i<len; i++)
      {
         ch = row.charAt(i);
         // Consecutive delimiters collapse and leading or trailing ones vanish, so "a,,b," with
         // ',' gives ["a","b"]; spaces stay inside fields.
         if (ch == delim)
         {
            if (buf.length() > 0)
            {
               v.addElement(buf.toString());
               buf.setLength(0);
            }
         }
         else
            buf.append(ch);
      }
      if (buf.length() > 0)
      {
         v.addElement(buf.toString());
      }
      len = v.size();
      String[] ret = new String[len];
      if (len == 0) return ret;
      v.copyInto(ret);
      return ret;
   }

   public static String getAsciiChars(String s)
   {
      int len = s.length();
      StringBuffer buf = new StringBuffer(len);
      int ch = 0;
      for(int i=0; i<len; i++)
      {
         // Keeps A-Z, a-z and 0-9 only, so "ab-12 C!" gives "ab12C".
         ch = s.charAt(i);
// Only letters and digits are kept
                        if ((ch >= 65) && (ch <= 90)) buf.append((char)ch);
                else
                if ((ch >= 97) && (ch <= 122)) buf.append((char)ch);
                else
                if ((ch >= 48) && (ch <= 57)) buf.append((char)ch);
      }
      return buf.toString().trim();
   }

   // ===========================================================================
   // getNumber
   // ===========================================================================

   public static final String getNumber(String src)
   {
      int len = src.length();
      StringBuffer buf = new StringBuffer();
      boolean hasDec = false, hasDigits = false, hasMinus = false, hasExp = false;
      // Keeps one minus, one dot, digits and one exponent; other characters are skipped until a
      // digit has been seen and stop the scan after that, so "Price: -12.5kg" gives "-12.5".
      for(int i=0; i<len; i++)
      {
         char ch = src.charAt(i);
         if ((ch == '-') && (!hasMinus))
         {
            buf.append('-');
            hasMinus = true;
         }
         else
         if ((ch == '.') && (!hasDec))
         {
            buf.append(ch);
            hasDec = true;
         }
         else
         if (Character.isDigit(ch))
         {
            buf.append(ch);
            hasDigits = true;
         }
         else
         if (((ch == 'e') || (ch == 'E')) && (!hasExp))
         {
            // An 'e' before any digit is skipped like other noise.
            if (!hasDigits)  // no exp before digits (i.e. '1e3', but not 'e3')
               continue;
            else
            { 
               String sciNot = "" + ch;
               if( i+1 < len )
               { 
                  char nextChar = src.charAt(i+1);
                  // A sign after 'e' is kept only if a digit follows it, so "2e-3" gives "2e-3"
                  // while "2e-x" stops at "2"; i++ steps past the sign and the digit is appended
                  // on the next pass.
                  if( nextChar == '-' || nextChar == '+' )
                  {
                     if( i+2 >= len )
                        break;
      
                     sciNot += nextChar;
                     nextChar = src.charAt(i+2);
                     i++;
                  }//scientific notation
                  
                  if( Character.isDigit(nextChar) )
                  {
                     buf.append(sciNot);
                     hasExp = true; // an exp exists
                  }
                  else  // ignore 'e' and any subsequent sign chars
                     break;   
               }
               else  // ignore last 'e' char
               {
                  // A trailing 'e' is dropped, so "5e" gives "5".
                  break;
               }
            }
         }
         else
            if (hasDigits)
               break;
      }
      return buf.toString();
   }

   // == makeValidName ==========================================================
      
   /**
    * Makes a valid slot name from the given string.
    * 
    * @param str The str.
    * 
    * @return the valid name, or null if none can be made
    **/
   public static String makeValidName(String str)
   {
      if (SlotPath.isValidName(str)) return str;
      StringBuffer buf = new StringBuffer(str);

// Strip offending characters
      for(int j=buf.length(); --j>=0; )
      {
         // Walking from the end lets deleteCharAt remove characters without shifting the ones
         // still to visit, so "my name!" becomes "myname".
         char ch = buf.charAt(j);
         
         if (Character.isIdentifierIgnorable(ch))
      {
          buf.deleteCharAt(j);
          continue;
      }

         if( !(Character.isJavaIdentifierPart(ch)) )
          {
             buf.deleteCharAt(j);
          }
      }
      // Nothing survived the strip, as with "!!", so no name can be made.
      if (buf.length() == 0) return null;
      
// First character must be able to start an identifier
      if( !(Character.isJavaIdentifierStart(buf.charAt(0))) )
      {
         // A leading digit gets an underscore, so "9lives" becomes "_9lives".
         buf.insert(0, '_');
      }
      
      String ret = buf.toString();
      if (!SlotPath.isValidName(ret))
         ret = SlotPath.escape(ret);
      if (!SlotPath.isValidName(ret)) return null;
      return ret;
   } 

   // = printable ===============================================================

   public static final String printable(String s)
   {
      int len = s.length();
      StringBuffer buf = new StringBuffer(len);
      int ch = 0;
      for(int i=0; i<len; i++)
      {
         ch = s.charAt(i);
         // LF, CR and ESC are dropped; any other control or non-ASCII character is shown as its
         // decimal code in angle brackets, since ch is an int, so a tab becomes "<9>".
         if ((ch < 32) || (ch > 126))
         {
            switch(ch)
            {
               case(10): { buf.append(""); break; }
               case(32): { buf.append(' '); break; }
               case(13): { buf.append(""); break; }
               case(27): { buf.append(""); break; }
               default:
               { 
                  buf.append('<');
                  buf.append(ch);
                  buf.append('>');
                  break;
               }
            }
         }
         else
            buf.append((char)ch);
      }
      return buf.toString().trim();
   }

   // = trim ====================================================================

   public static final String trim(String s)
   {
      int len = s.length();
      StringBuffer buf = new StringBuffer(len);
      int ch = 0;
      for(int i=0; i<len; i++)
      {
         ch = s.charAt(i);
         if ((ch < 32) || (ch > 126))
            buf.append(' ');
         else
            buf.append((char)ch);
      }
      return buf.toString().trim();
   }
}
