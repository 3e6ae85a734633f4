/*
 * Holds fixed integer resource identifiers grouped into nested holder classes by kind, plus
 * styleable attribute arrays and the index constants used to read values back from a TypedArray
 * built from those arrays. Every value is a literal; the only runtime work is a few static
 * initializers that assign blank finals. Values in each holder share one high prefix (0x7f03 for
 * Attr, 0x7f05 for Id, 0x7f06 for Color2, up to 0x7f11 for Text), following the package, type,
 * entry layout of Android resource IDs, so an ID from one holder never equals an ID from another.
 * Several Styleable arrays reuse Attr values as entries.
 */
package app.res;

public final class Resources {
    /**
     * The private constructor, like the one in each nested holder, leaves no way to create an
     * instance, so all access goes through the static fields.
     */
    private Resources() {
    }

    /**
     * Attribute IDs ascend but skip values, for example attrId9 is 0x7f03017a while attrId10 jumps
     * to 0x7f03017c, so neighbouring names are not always neighbouring IDs. Many of these values
     * are repeated as entries in the Styleable arrays, so changing one here without the matching
     * array entry changes what those arrays look up.
     */
    public static final class Attr {
        public static final int attrId1 = 0x7f03002a;
        /**
         * A blank final, assigned once in the static block below; because it is not a constant
         * expression, other classes read it at class initialization instead of having the value
         * inlined into their own bytecode, and it cannot serve as a switch case label.
         */
        public static final int attrId2;
        public static final int attrId3 = 0x7f030173;
        public static final int attrId4 = 0x7f030175;
        public static final int attrId5 = 0x7f030176;
        public static final int attrId6 = 0x7f030177;
        public static final int attrId7 = 0x7f030178;
        public static final int attrId8 = 0x7f030179;
        public static final int attrId9 = 0x7f03017a;
        public static final int attrId10 = 0x7f03017c;
        public static final int attrId11 = 0x7f03017d;
        public static final int attrId12 = 0x7f03017e;
        public static final int attrId13 = 0x7f0301d8;
        public static final int attrId14 = 0x7f0301e1;
        public static final int attrId15 = 0x7f0301e2;
        public static final int attrId16 = 0x7f0301e3;
        public static final int attrId17 = 0x7f030210;
        public static final int attrId18 = 0x7f030219;
        public static final int attrId19 = 0x7f03021a;
        public static final int attrId20 = 0x7f030300;
        public static final int attrId21 = 0x7f03038d;

        static {
            // The only assignment of attrId2; Java rejects a blank final that is assigned twice or
            // never.
            attrId2 = 0x7f0300ec;
        }

        private Attr() {
        }
    }

    /**
     * Four IDs in the 0x7f05 group, forming two adjacent pairs: 0x7f0500c6 and 0x7f0500c7, then
     * 0x7f0500d6 and 0x7f0500d8 with a gap of two.
     */
    public static final class Id {
        public static final int idId1 = 0x7f0500c6;
        public static final int idId2 = 0x7f0500c7;
        public static final int idId3 = 0x7f0500d6;
        public static final int idId4 = 0x7f0500d8;

        private Id() {
        }
    }

    /**
     * Twenty-two IDs in two contiguous runs, 0x7f060057 through 0x7f06005d (seven values) and
     * 0x7f060183 through 0x7f060191 (fifteen values), each step adding one.
     */
    public static final class Color2 {
        public static final int colorId1 = 0x7f060057;
        public static final int colorId2 = 0x7f060058;
        public static final int colorId3 = 0x7f060059;
        public static final int colorId4 = 0x7f06005a;
        public static final int colorId5 = 0x7f06005b;
        public static final int colorId6 = 0x7f06005c;
        public static final int colorId7 = 0x7f06005d;
        public static final int colorId8 = 0x7f060183;
        public static final int colorId9 = 0x7f060184;
        public static final int colorId10 = 0x7f060185;
        public static final int colorId11 = 0x7f060186;
        public static final int colorId12 = 0x7f060187;
        public static final int colorId13 = 0x7f060188;
        public static final int colorId14 = 0x7f060189;
        public static final int colorId15 = 0x7f06018a;
        public static final int colorId16 = 0x7f06018b;
        public static final int colorId17 = 0x7f06018c;
        public static final int colorId18 = 0x7f06018d;
        public static final int colorId19 = 0x7f06018e;
        public static final int colorId20 = 0x7f06018f;
        public static final int colorId21 = 0x7f060190;
        public static final int colorId22 = 0x7f060191;

        private Color2() {
        }
    }

    /**
     * Twelve consecutive IDs, so dimenIdN equals 0x7f0700df plus N minus 1; for example dimenId5
     * is 0x7f0700df + 4 = 0x7f0700e3.
     */
    public static final class Dimen {
        public static final int dimenId1 = 0x7f0700df;
        public static final int dimenId2 = 0x7f0700e0;
        public static final int dimenId3 = 0x7f0700e1;
        public static final int dimenId4 = 0x7f0700e2;
        public static final int dimenId5 = 0x7f0700e3;
        public static final int dimenId6 = 0x7f0700e4;
        public static final int dimenId7 = 0x7f0700e5;
        public static final int dimenId8 = 0x7f0700e6;
        public static final int dimenId9 = 0x7f0700e7;
        public static final int dimenId10 = 0x7f0700e8;
        public static final int dimenId11 = 0x7f0700e9;
        public static final int dimenId12 = 0x7f0700ea;

        private Dimen() {
        }
    }

    /**
     * The first thirty-three IDs are consecutive, so for N up to 33 drawableIdN equals 0x7f08000e
     * + N, e.g. drawableId20 is 0x7f080022; from drawableId34 (0x7f080038) on the values skip, and
     * that formula no longer holds.
     */
    public static final class Drawable {
        public static final int drawableId1 = 0x7f08000f;
        public static final int drawableId2 = 0x7f080010;
        public static final int drawableId3 = 0x7f080011;
        public static final int drawableId4 = 0x7f080012;
        public static final int drawableId5 = 0x7f080013;
        public static final int drawableId6 = 0x7f080014;
        public static final int drawableId7 = 0x7f080015;
        public static final int drawableId8 = 0x7f080016;
        public static final int drawableId9 = 0x7f080017;
        public static final int drawableId10 = 0x7f080018;
        public static final int drawableId11 = 0x7f080019;
        public static final int drawableId12 = 0x7f08001a;
        public static final int drawableId13 = 0x7f08001b;
        public static final int drawableId14 = 0x7f08001c;
        public static final int drawableId15 = 0x7f08001d;
        public static final int drawableId16 = 0x7f08001e;
        public static final int drawableId17 = 0x7f08001f;
        public static final int drawableId18 = 0x7f080020;
        public static final int drawableId19 = 0x7f080021;
        public static final int drawableId20 = 0x7f080022;
        public static final int drawableId21 = 0x7f080023;
        public static final int drawableId22 = 0x7f080024;
        public static final int drawableId23 = 0x7f080025;
        public static final int drawableId24 = 0x7f080026;
        public static final int drawableId25 = 0x7f080027;
        public static final int drawableId26 = 0x7f080028;
        public static final int drawableId27 = 0x7f080029;
        public static final int drawableId28 = 0x7f08002a;
        public static final int drawableId29 = 0x7f08002b;
        public static final int drawableId30 = 0x7f08002c;
        public static final int drawableId31 = 0x7f08002d;
        public static final int drawableId32 = 0x7f08002e;
        public static final int drawableId33 = 0x7f08002f;
        public static final int drawableId34 = 0x7f080038;
        public static final int drawableId35 = 0x7f08003a;
        public static final int drawableId36 = 0x7f08003b;
        public static final int drawableId37 = 0x7f080041;
        public static final int drawableId38 = 0x7f080042;
        public static final int drawableId39 = 0x7f080055;
        public static final int drawableId40 = 0x7f080060;
        public static final int drawableId41 = 0x7f080062;
        public static final int drawableId42 = 0x7f08007f;
        public static final int drawableId43 = 0x7f0800a6;
        public static final int drawableId44 = 0x7f0800cb;
        public static final int drawableId45 = 0x7f0800e3;
        public static final int drawableId46 = 0x7f0800f9;
        public static final int drawableId47 = 0x7f0800fa;
        public static final int drawableId48 = 0x7f080101;
        public static final int drawableId49 = 0x7f080105;
        public static final int drawableId50 = 0x7f08010f;
        public static final int drawableId51 = 0x7f080114;
        public static final int drawableId52 = 0x7f080115;
        public static final int drawableId53 = 0x7f08016a;
        public static final int drawableId54 = 0x7f08016b;
        public static final int drawableId55 = 0x7f08016d;
        public static final int drawableId56 = 0x7f08016e;
        public static final int drawableId57 = 0x7f08016f;
        public static final int drawableId58 = 0x7f0801b7;
        public static final int drawableId59 = 0x7f0801b9;
        public static final int drawableId60 = 0x7f0801ba;
        public static final int drawableId61 = 0x7f0801f0;
        public static final int drawableId62 = 0x7f0801fd;
        public static final int drawableId63 = 0x7f0801fe;
        public static final int drawableId64 = 0x7f0801ff;
        public static final int drawableId65 = 0x7f080200;
        public static final int drawableId66 = 0x7f080204;
        public static final int drawableId67 = 0x7f080206;
        public static final int drawableId68 = 0x7f080207;
        public static final int drawableId69 = 0x7f080208;
        public static final int drawableId70 = 0x7f08020e;
        public static final int drawableId71 = 0x7f080210;
        public static final int drawableId72 = 0x7f080220;
        public static final int drawableId73 = 0x7f080221;
        public static final int drawableId74 = 0x7f080225;

        private Drawable() {
        }
    }

    /**
     * Holds a single ID in the 0x7f09 group.
     */
    public static final class Integers {
        public static final int integerId1 = 0x7f09001c;

        private Integers() {
        }
    }

    /**
     * Seven IDs in the 0x7f0b group; apart from layoutId1 they come in adjacent pairs (0x71 and
     * 0x72, 0x7b and 0x7c, 0x80 and 0x81), with layoutId1 standing alone at 0x7f0b002b.
     */
    public static final class Layout {
        public static final int layoutId1 = 0x7f0b002b;
        public static final int layoutId2 = 0x7f0b0071;
        public static final int layoutId3 = 0x7f0b0072;
        public static final int layoutId4 = 0x7f0b007b;
        public static final int layoutId5 = 0x7f0b007c;
        public static final int layoutId6 = 0x7f0b0080;
        public static final int layoutId7 = 0x7f0b0081;

        private Layout() {
        }
    }

    /**
     * Holds a single ID in the 0x7f10 group.
     */
    public static final class Raw {
        public static final int rawId1 = 0x7f100088;

        private Raw() {
        }
    }

    public static final class Text {
        public static final int stringId1 = 0x7f110169;
        public static final int stringId2 = 0x7f11016a;
        public static final int stringId3 = 0x7f11016c;
        public static final int stringId4 = 0x7f11016f;
        public static final int stringId5 = 0x7f110171;
        public static final int stringId6 = 0x7f11025b;
        public static final int stringId7 = 0x7f11025c;
        /**
         * Blank final like Attr.attrId2, assigned only in the static block below and therefore not
         * inlined into callers as a compile-time constant.
         */
        public static final int stringId8;

        static {
            stringId8 = 0x7f1102df;
        }

        private Text() {
        }
    }

    /**
     * Each array lists attribute IDs in ascending order, and an index constant gives a position in
     * such an array, which is also the position of that attribute's value in the TypedArray that
     * obtainStyledAttributes returns for it. Indexes are plain ints with nothing tying them to an
     * array at compile time, so reordering an array shifts what every index reads without any
     * error.
     */
    public static final class Styleable {
        /**
         * The last entry equals Attr.attrId1, so a TypedArray built from this array holds that
         * attribute's value at index 2.
         */
        public static final int[] styleableAttrs1 = {16843173, 16843551, 0x7f03002a};
        public static final int styleIndexA = 2;
        public static final int styleIndexB = 3;
        public static final int styleIndexC = 4;
        public static final int styleIndexD = 5;
        public static final int styleIndexE = 6;
        public static final int styleIndexF = 7;
        public static final int styleIndexG = 8;
        public static final int styleIndexH = 9;
        /**
         * Index values restart at 0 here, so equal values such as styleIndexA and styleIndexL
         * (both 2) can name positions in different arrays; tell them apart by name, not by value.
         */
        public static final int styleIndexJ = 0;
        public static final int styleIndexK = 1;
        public static final int styleIndexL = 2;
        public static final int styleIndexM = 3;
        public static final int styleIndexN = 4;
        public static final int styleIndexO = 5;
        public static final int styleIndexP = 6;
        public static final int styleIndexQ = 7;
        public static final int styleIndexR = 8;
        public static final int styleIndexS = 9;
        public static final int styleIndexT = 10;
        public static final int styleIndexU = 11;
        /**
         * Both entries equal Attr values, attrId13 then attrId20, so a TypedArray built from this
         * array holds attrId13's value at index 0 and attrId20's at index 1.
         */
        public static final int styleableAttrs2[] = {0x7f0301d8, 0x7f030300};
        public static final int styleIndexW = 0;
        /**
         * After the leading decimal entry come Attr.attrId14 through attrId19 in order, so those
         * six attributes sit at indexes 1 to 6 of a TypedArray built from this array.
         */
        public static final int styleableAttrs3[] = {16842931, 0x7f0301e1, 0x7f0301e2, 0x7f0301e3, 0x7f030210, 0x7f030219, 0x7f03021a};
        public static final int styleIndexX = 1;
        public static final int styleIndexb = 0;
        public static final int styleIndexc = 1;
        public static final int styleIndexd = 2;
        /**
         * styleIndexf, styleIndexg and styleIndexi through styleIndexo are blank finals filled in
         * by the static block below, so unlike their neighbours they are not compile-time
         * constants.
         */
        public static final int styleIndexf;
        public static final int styleIndexg;
        /**
         * The first six entries equal Attr.attrId4 through attrId9 and sit at indexes 0 to 5; the
         * seventh, 0x7f03017b, falls between attrId9 and attrId10 and matches no Attr constant.
         */
        public static final int styleableAttrs4[] = {0x7f030175, 0x7f030176, 0x7f030177, 0x7f030178, 0x7f030179, 0x7f03017a, 0x7f03017b};
        public static final int styleIndexi;
        public static final int styleIndexj;
        public static final int styleIndexk;
        public static final int styleIndexl;
        public static final int styleIndexm;
        public static final int styleIndexn;
        public static final int styleIndexo;
        public static final int styleIndexq = 0;
        public static final int styleIndexr = 1;
        public static final int styleIndexs = 2;
        public static final int styleIndext = 3;
        /**
         * Five decimal entries come first, then Attr.attrId3, attrId10, attrId11, attrId12 and
         * attrId21; for example attrId3 lands at index 5 because the decimal entries take indexes
         * 0 to 4.
         */
        public static final int styleableAttrs5[] = {16844082, 16844083, 16844095, 16844143, 16844144, 0x7f030173, 0x7f03017c, 0x7f03017d, 0x7f03017e, 0x7f03038d};
        public static final int styleIndexu = 4;
        public static final int styleIndexv = 5;
        public static final int styleIndexw = 6;
        /**
         * Twelve entries, all written in decimal, none of them equal to an Attr constant.
         */
        public static final int styleableAttrs6[] = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int styleIndexy = 0;
        /**
         * Its first entry, 16843173, is also the first entry of styleableAttrs1, so that attribute
         * sits at index 0 in both arrays.
         */
        public static final int styleableAttrs7[] = {16843173, 16844052};
        public static final int styleIndexz = 1;

        static {
            // The order of these assignments does not affect the values; each blank final must be
            // assigned exactly once here, or compilation fails.
            styleIndexf = 0;
            styleIndexg = 1;
            styleIndexi = 0;
            styleIndexj = 1;
            styleIndexk = 2;
            styleIndexl = 3;
            styleIndexm = 4;
            styleIndexn = 5;
            styleIndexo = 6;
        }

        private Styleable() {
        }
    }
}
