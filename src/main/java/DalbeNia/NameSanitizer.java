/*
 * Filters names against a criteria pattern made of bracketed character sets and a braced length
 * bound, such as "[a-z0-9_]{1,32}". The constructor parses the pattern once into included or
 * excluded CharRange lists and the two length fields. sanitize then walks a value and keeps each
 * allowed character. A disallowed character becomes '_' when '_' is itself allowed and is dropped
 * otherwise, and the result is cut at the maximum length.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.List;

class NameSanitizer {
   /**
    * -1 means the bound was not given in the criteria.
    */
   private int minLength = -1;
   private int maxLength = -1;
   private List<CharRange> includedRanges;
   private List<CharRange> excludedRanges;

   /**
    * Example: "[^a-c]" sets allowed to false, so a-c becomes one excluded range, while "[a-z_]"
    * adds the included ranges a-z and the single character '_'.
    */
   public NameSanitizer(String criteria) throws Exception {
      int end;
      for(int i = 0; i < criteria.length(); ++i) {
         char c = criteria.charAt(i);
         if ('[' == c) {
            ++i;
            c = criteria.charAt(i);
            boolean allowed = true;
            if ('^' == c) {
               allowed = false;
               ++i;
            }

            CharRange range = null;
            boolean isRange = false;

            while(i < criteria.length()) {
               c = criteria.charAt(i);
               if (']' == c) {
                  break;
               }

               // A '-' marks the next character as the end of the range just started; that end is
               // filled in only when a start exists.
               if ('-' == c) {
                  isRange = true;
               } else if (isRange) {
                  if (range != null) {
                     range.end = c;
                     range = null;
                  }

                  isRange = false;
               } else {
                  // Each plain character starts a new range whose end stays 0 unless a '-' and
                  // another character follow.
                  range = this.addRange(!allowed);
                  range.start = c;
               }

               ++i;
            }
         } else if ('{' == c) {
            // Example: "{3}" sets both bounds to 3, and "{2,8}" sets 2 and 8. With two parts, a
            // part that is null or empty leaves its bound at -1. Without a closing '}', end is -1
            // and the braces are ignored.
            end = criteria.indexOf('}', i + 1);
             if (end > i) {
               String sLength = criteria.substring(i + 1, end);
               String[] values = PlatformUtil.split(sLength, false, ',');
               if (values.length == 1) {
                  if (!PlatformUtil.isNullOrEmpty(values[0])) {
                     this.minLength = this.maxLength = PlatformUtil.parseInt(values[0], -1);
                  }
               } else if (values.length == 2) {
                  if (!PlatformUtil.isNullOrEmpty(values[0])) {
                     this.minLength = PlatformUtil.parseInt(values[0], -1);
                  }

                  if (!PlatformUtil.isNullOrEmpty(values[1])) {
                     this.maxLength = PlatformUtil.parseInt(values[1], -1);
                  }
               }
            }
         }
      }

   }

   public String sanitize(String value) {
      StringBuilder buf = new StringBuilder();
      // 0 means there is no substitute character, so disallowed characters are dropped.
      char sameCharReplacement = 0;
      if (this.isAllowed('_')) {
         sameCharReplacement = '_';
      }

      int len = value.length();

      // Example with maxLength 3, only letters allowed and '_' not allowed: "a-bcd" gives "abc",
      // because the dropped '-' does not count toward the limit.
      for(int j = 0; j < len; ++j) {
         char c = value.charAt(j);
         if (this.isAllowed(c)) {
            buf.append(c);
         } else if (sameCharReplacement != 0) {
            buf.append(sameCharReplacement);
         }

         // a negative maximum means no length limit was given
         if (this.maxLength >= 0 && buf.length() >= this.maxLength) {
            break;
         }
      }

      return buf.toString();
   }

   private boolean isAllowed(char c) {
      boolean allowed = false;
      // Without an include list every character starts out allowed; exclusions are checked first
      // and win over any inclusion.
      if (this.includedRanges == null) {
         allowed = true;
      }

      if (this.excludedRanges != null) {
         for(CharRange range : this.excludedRanges) {
            if (range.matches(c)) {
               return false;
            }
         }
      }

      if (this.includedRanges != null) {
         for(CharRange range : this.includedRanges) {
            if (range.matches(c)) {
               allowed = true;
               break;
            }
         }
      }

      return allowed;
   }

   private CharRange addRange(boolean excluded) {
      CharRange range = new CharRange();
      if (excluded) {
         if (this.excludedRanges == null) {
            this.excludedRanges = new ArrayList();
         }

         this.excludedRanges.add(range);
      } else {
         if (this.includedRanges == null) {
            this.includedRanges = new ArrayList();
         }

         this.includedRanges.add(range);
      }

      return range;
   }

   class CharRange {
      public char start;
      public char end;

      public CharRange() {
         this.start = 0;
         this.end = 0;
      }

      public boolean matches(char c) {
         // An end of 0 means the range holds only its start character.
         if (this.end == 0) {
            return c == this.start;
         } else {
            return c >= this.start && c <= this.end;
         }
      }
   }
}
