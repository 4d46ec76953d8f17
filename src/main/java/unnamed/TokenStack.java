/*
 * Shared Integer token constants plus a small Vector-based token list. Callers append with push,
 * overwrite the whole list with replaceWith or setPair, and read back the first element with
 * getFirst. Every constant is built with new Integer, so each is its own object. Code comparing by
 * reference must use these exact constants. Code comparing by equals may use any Integer holding
 * the same value.
 */
package unnamed;

import java.util.Vector;

public final class TokenStack {
   public static final Integer TOKEN_1028;
   public static final Integer TOKEN_1029;
   public static final Integer TOKEN_1002;
   public static final Integer TOKEN_1003;
   public static final Integer TOKEN_1004;
   public static final Integer TOKEN_1005;
   public static final Integer TOKEN_1031 = new Integer(1031);

   public static final Integer TOKEN_1008;
   public static final Integer TOKEN_1009;
   public static final Integer TOKEN_1010;
   public static final Integer TOKEN_1011;
   public static final Integer TOKEN_1012;
   public static final Integer TOKEN_1013;
   public static final Integer TOKEN_1014;

   public static final Integer TOKEN_1016;
   public static final Integer TOKEN_1017;
   public static final Integer TOKEN_1018;

   public static final Integer TOKEN_1032;
   public static final Integer TOKEN_1021;
   public static final Integer TOKEN_1022;

   public static final Integer TOKEN_1023;
   public static final Integer TOKEN_1024;

   public static final Integer TOKEN_1027;
   public static final Integer TOKEN_1030;
   public static final Integer TOKEN_1033;
   public static final Integer TOKEN_1034;
   public static final Integer TOKEN_1035;
   public static final Integer TOKEN_1036;
   public static final Integer TOKEN_1037;
   public static final Integer TOKEN_1038;
   public static final Integer TOKEN_1039;
   public static final Integer TOKEN_1040;
   public static final Integer TOKEN_1041;
   public static final Integer TOKEN_3000;
   /**
    * Starts with room for three elements and grows as needed. It holds at most two entries after
    * replaceWith or setPair, until push adds more.
    */
   public Vector primaryStack = new Vector(3);
   public Vector secondaryStack = new Vector(3);

   static {
      TOKEN_1028 = new Integer(1028);
      TOKEN_1029 = new Integer(1029);

      TOKEN_1002 = new Integer(1002);
      TOKEN_1003 = new Integer(1003);
      TOKEN_1004 = new Integer(1004);
      TOKEN_1005 = new Integer(1005);

      new Integer(1007);
      TOKEN_1008 = new Integer(1008);
      TOKEN_1009 = new Integer(1009);
      TOKEN_1010 = new Integer(1010);
      TOKEN_1011 = new Integer(1011);
      TOKEN_1012 = new Integer(1012);
      TOKEN_1013 = new Integer(1013);
      TOKEN_1014 = new Integer(1014);
      new Integer(1015);
      TOKEN_1016 = new Integer(1016);
      TOKEN_1017 = new Integer(1017);
      TOKEN_1018 = new Integer(1018);
      new Integer(1019);
      TOKEN_1032 = new Integer(1032);
      TOKEN_1021 = new Integer(1021);
      TOKEN_1022 = new Integer(1022);
      TOKEN_1023 = new Integer(1023);
      TOKEN_1024 = new Integer(1024);
      new Integer(1025);

      TOKEN_1027 = new Integer(1027);
      TOKEN_1030 = new Integer(1030);
      TOKEN_1033 = new Integer(1033);
      TOKEN_1034 = new Integer(1034);
      TOKEN_1035 = new Integer(1035);
      TOKEN_1036 = new Integer(1036);
      TOKEN_1037 = new Integer(1037);
      TOKEN_1038 = new Integer(1038);
      TOKEN_1039 = new Integer(1039);
      TOKEN_1040 = new Integer(1040);
      TOKEN_1041 = new Integer(1041);

      TOKEN_3000 = new Integer(3000);
   }

   /**
    * Appends at the end, so earlier elements keep their indexes and getFirst is unaffected unless
    * the list was empty.
    */
   public final void push(Object element) {
      this.primaryStack.addElement(element);
   }

   /**
    * Throws ArrayIndexOutOfBoundsException when the list is empty. Throws ClassCastException if
    * the first element was pushed as a non-Integer.
    */
   public final Integer getFirst() {
      return (Integer)this.primaryStack.elementAt(0);
   }

   /**
    * Clearing before adding leaves exactly one element, so getFirst afterwards returns token.
    */
   public final void replaceWith(Integer token) {
      this.primaryStack.removeAllElements();
      this.primaryStack.addElement(token);
   }

   /**
    * Builds on replaceWith so the list ends as exactly two entries. For example,
    * setPair(TOKEN_1002, TOKEN_1003) leaves [1002, 1003], and getFirst then returns TOKEN_1002.
    */
   public final void setPair(Integer first, Integer second) {
      this.replaceWith(first);
      this.primaryStack.addElement(second);
   }
}
