/*
 * Keeps fixed animation index tables as static arrays and fills further static arrays from binary
 * sprite resources on the classpath. loadAllResources calls loadSpriteFile once per named resource
 * under /dat/. It splits each returned three-element Object array into a short[] of header values,
 * a short[][] with one row per frame, and a byte[] holding eight bytes per frame. The other read
 * methods each parse a different big-endian layout (clip records, motion rows, frame rows) from
 * one resource; they print any exception and return whatever they built, which can be null. The
 * loaded fields are null until loadAllResources has run, so it has to be called before any code
 * reads them.
 */
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Every table and loaded array here is static, so all instances and callers share one copy, and
 * the class adds no per-object state.
 */
public class SpriteDataLoader extends GameObject {
    /**
     * Each row of the short tables starts with three header entries. The first is 10 in rows 0–3
     * and 9 in rows 4–7. The second is 1, 3, 4, 2 in that order within each half, and the third is
     * always 9. The entries after index 2 differ in length from row to row, so any indexing past
     * the header has to stay within that row's own length. Here rows 2 and 3 carry the same tail,
     * as do rows 6 and 7.
     */
    static short[][] lookupTable1 = {
        {10, 1, 9, 10, 11, 12, 13, 14, 14, 14, 14, 14, 14},
        {10, 3, 9, 5, 6, 7, 8, 9, 9, 9, 9},
        {10, 4, 9, 0, 1, 2, 3, 4, 4, 4, 4},
        {10, 2, 9, 0, 1, 2, 3, 4, 4, 4, 4},
        {9, 1, 9, 17, 17, 18, 18},
        {9, 3, 9, 19, 19, 20, 20},
        {9, 4, 9, 15, 15, 16, 16},
        {9, 2, 9, 15, 15, 16, 16}
    };
    /**
     * Uses the same header layout as lookupTable1, but rows 4–7 carry six trailing values instead
     * of four, and the tail values together cover 0 to 20.
     */
    static short[][] lookupTable2 = {
        {10, 1, 9, 10, 11, 12, 13, 14, 14, 14, 14, 14, 14},
        {10, 3, 9, 0, 1, 2, 3, 4, 4, 4, 4},
        {10, 4, 9, 5, 6, 7, 8, 9, 9, 9, 9},
        {10, 2, 9, 5, 6, 7, 8, 9, 9, 9, 9},
        {9, 1, 9, 10, 10, 19, 19, 20, 20},
        {9, 3, 9, 0, 0, 15, 15, 16, 16},
        {9, 4, 9, 5, 5, 17, 17, 18, 18},
        {9, 2, 9, 5, 5, 17, 17, 18, 18}
    };
    /**
     * Every tail value here is lookupTable2's value at the same position plus 21; for example, row
     * 0 starts at 31 where lookupTable2 has 10, and row 5 reads 21, 21, 36, 36, 37, 37 against 0,
     * 0, 15, 15, 16, 16.
     */
    static short[][] lookupTable3 = {
        {10, 1, 9, 31, 32, 33, 34, 35, 35, 35, 35, 35, 35},
        {10, 3, 9, 21, 22, 23, 24, 25, 25, 25, 25},
        {10, 4, 9, 26, 27, 28, 29, 30, 30, 30, 30},
        {10, 2, 9, 26, 27, 28, 29, 30, 30, 30, 30},
        {9, 1, 9, 31, 31, 40, 40, 41, 41},
        {9, 3, 9, 21, 21, 36, 36, 37, 37},
        {9, 4, 9, 26, 26, 38, 38, 39, 39},
        {9, 2, 9, 26, 26, 38, 38, 39, 39}
    };
    /**
     * Tail values equal lookupTable3's plus 21, which is lookupTable2's plus 42; row 1 runs 42 to
     * 46 against lookupTable2's 0 to 4.
     */
    static short[][] lookupTable4 = {
        {10, 1, 9, 52, 53, 54, 55, 56, 56, 56, 56, 56, 56},
        {10, 3, 9, 42, 43, 44, 45, 46, 46, 46, 46},
        {10, 4, 9, 47, 48, 49, 50, 51, 51, 51, 51},
        {10, 2, 9, 47, 48, 49, 50, 51, 51, 51, 51},
        {9, 1, 9, 52, 52, 61, 61, 62, 62},
        {9, 3, 9, 42, 42, 57, 57, 58, 58},
        {9, 4, 9, 47, 47, 59, 59, 60, 60},
        {9, 2, 9, 47, 47, 59, 59, 60, 60}
    };
    /**
     * Covers 63 to 83 with the same row shapes as lookupTable2, but the blocks are placed
     * differently: row 0 starts at 68, row 1 at 63 and rows 2–3 at 73. It is therefore not a plain
     * shift of the neighbouring tables.
     */
    static short[][] lookupTable5 = {
        {10, 1, 9, 68, 69, 70, 71, 72, 72, 72, 72, 72, 72},
        {10, 3, 9, 63, 64, 65, 66, 67, 67, 67, 67},
        {10, 4, 9, 73, 74, 75, 76, 77, 77, 77, 77},
        {10, 2, 9, 73, 74, 75, 76, 77, 77, 77, 77},
        {9, 1, 9, 68, 68, 82, 82, 83, 83},
        {9, 3, 9, 63, 63, 78, 78, 79, 79},
        {9, 4, 9, 73, 73, 80, 80, 81, 81},
        {9, 2, 9, 73, 73, 80, 80, 81, 81}
    };
    /**
     * Tail values equal lookupTable4's plus 42, or lookupTable2's plus 84; for example, row 4 is
     * 94, 94, 103, 103, 104, 104.
     */
    static short[][] lookupTable6 = {
        {10, 1, 9, 94, 95, 96, 97, 98, 98, 98, 98, 98, 98},
        {10, 3, 9, 84, 85, 86, 87, 88, 88, 88, 88},
        {10, 4, 9, 89, 90, 91, 92, 93, 93, 93, 93},
        {10, 2, 9, 89, 90, 91, 92, 93, 93, 93, 93},
        {9, 1, 9, 94, 94, 103, 103, 104, 104},
        {9, 3, 9, 84, 84, 99, 99, 100, 100},
        {9, 4, 9, 89, 89, 101, 101, 102, 102},
        {9, 2, 9, 89, 89, 101, 101, 102, 102}
    };
    /**
     * In lookupTable7 through lookupTable11, all eight rows share one thirteen-value tail, so only
     * the first two header entries tell the rows apart.
     */
    static short[][] lookupTable7 = {
        {10, 1, 9, 1, 1, 48, 48, 2, 3, 4, 5, 6, 7, 8, 9, 0},
        {10, 3, 9, 1, 1, 48, 48, 2, 3, 4, 5, 6, 7, 8, 9, 0},
        {10, 4, 9, 1, 1, 48, 48, 2, 3, 4, 5, 6, 7, 8, 9, 0},
        {10, 2, 9, 1, 1, 48, 48, 2, 3, 4, 5, 6, 7, 8, 9, 0},
        {9, 1, 9, 1, 1, 48, 48, 2, 3, 4, 5, 6, 7, 8, 9, 0},
        {9, 3, 9, 1, 1, 48, 48, 2, 3, 4, 5, 6, 7, 8, 9, 0},
        {9, 4, 9, 1, 1, 48, 48, 2, 3, 4, 5, 6, 7, 8, 9, 0},
        {9, 2, 9, 1, 1, 48, 48, 2, 3, 4, 5, 6, 7, 8, 9, 0}
    };
    /**
     * Each tail in lookupTable8 to lookupTable11 has the same parts: two repeated pairs, a run of
     * eight consecutive values, then the value one below that run. From one table to the next, the
     * pairs advance by two (49/50, 51/52, …) and the run start by nine (11, 20, 29, 38).
     */
    static short[][] lookupTable8 = {
        {10, 1, 9, 49, 49, 50, 50, 11, 12, 13, 14, 15, 16, 17, 18, 10},
        {10, 3, 9, 49, 49, 50, 50, 11, 12, 13, 14, 15, 16, 17, 18, 10},
        {10, 4, 9, 49, 49, 50, 50, 11, 12, 13, 14, 15, 16, 17, 18, 10},
        {10, 2, 9, 49, 49, 50, 50, 11, 12, 13, 14, 15, 16, 17, 18, 10},
        {9, 1, 9, 49, 49, 50, 50, 11, 12, 13, 14, 15, 16, 17, 18, 10},
        {9, 3, 9, 49, 49, 50, 50, 11, 12, 13, 14, 15, 16, 17, 18, 10},
        {9, 4, 9, 49, 49, 50, 50, 11, 12, 13, 14, 15, 16, 17, 18, 10},
        {9, 2, 9, 49, 49, 50, 50, 11, 12, 13, 14, 15, 16, 17, 18, 10}
    };
    static short[][] lookupTable9 = {
        {10, 1, 9, 51, 51, 52, 52, 20, 21, 22, 23, 24, 25, 26, 27, 19},
        {10, 3, 9, 51, 51, 52, 52, 20, 21, 22, 23, 24, 25, 26, 27, 19},
        {10, 4, 9, 51, 51, 52, 52, 20, 21, 22, 23, 24, 25, 26, 27, 19},
        {10, 2, 9, 51, 51, 52, 52, 20, 21, 22, 23, 24, 25, 26, 27, 19},
        {9, 1, 9, 51, 51, 52, 52, 20, 21, 22, 23, 24, 25, 26, 27, 19},
        {9, 3, 9, 51, 51, 52, 52, 20, 21, 22, 23, 24, 25, 26, 27, 19},
        {9, 4, 9, 51, 51, 52, 52, 20, 21, 22, 23, 24, 25, 26, 27, 19},
        {9, 2, 9, 51, 51, 52, 52, 20, 21, 22, 23, 24, 25, 26, 27, 19}
    };
    static short[][] lookupTable10 = {
        {10, 1, 9, 53, 53, 54, 54, 29, 30, 31, 32, 33, 34, 35, 36, 28},
        {10, 3, 9, 53, 53, 54, 54, 29, 30, 31, 32, 33, 34, 35, 36, 28},
        {10, 4, 9, 53, 53, 54, 54, 29, 30, 31, 32, 33, 34, 35, 36, 28},
        {10, 2, 9, 53, 53, 54, 54, 29, 30, 31, 32, 33, 34, 35, 36, 28},
        {9, 1, 9, 53, 53, 54, 54, 29, 30, 31, 32, 33, 34, 35, 36, 28},
        {9, 3, 9, 53, 53, 54, 54, 29, 30, 31, 32, 33, 34, 35, 36, 28},
        {9, 4, 9, 53, 53, 54, 54, 29, 30, 31, 32, 33, 34, 35, 36, 28},
        {9, 2, 9, 53, 53, 54, 54, 29, 30, 31, 32, 33, 34, 35, 36, 28}
    };
    static short[][] lookupTable11 = {
        {10, 1, 9, 55, 55, 56, 56, 38, 39, 40, 41, 42, 43, 44, 45, 37},
        {10, 3, 9, 55, 55, 56, 56, 38, 39, 40, 41, 42, 43, 44, 45, 37},
        {10, 4, 9, 55, 55, 56, 56, 38, 39, 40, 41, 42, 43, 44, 45, 37},
        {10, 2, 9, 55, 55, 56, 56, 38, 39, 40, 41, 42, 43, 44, 45, 37},
        {9, 1, 9, 55, 55, 56, 56, 38, 39, 40, 41, 42, 43, 44, 45, 37},
        {9, 3, 9, 55, 55, 56, 56, 38, 39, 40, 41, 42, 43, 44, 45, 37},
        {9, 4, 9, 55, 55, 56, 56, 38, 39, 40, 41, 42, 43, 44, 45, 37},
        {9, 2, 9, 55, 55, 56, 56, 38, 39, 40, 41, 42, 43, 44, 45, 37}
    };
    /**
     * lookupTable12 to lookupTable16 share one shape. In rows 0–3, a run of seven values ends with
     * its last value repeated to the row's end. Rows 4–7 hold three values, each doubled. Between
     * consecutive tables, the runs in rows 0–3 advance by seven and the values in rows 4, 6 and 7
     * by three. Row 5 starts at 121, 124, 130, 127, 133 across the five tables, so tables 14 and
     * 15 have that block swapped.
     */
    static short[][] lookupTable12 = {
        {10, 1, 9, 71, 72, 73, 74, 75, 76, 77, 77, 77, 77, 77, 77},
        {10, 3, 9, 36, 37, 38, 39, 40, 41, 42, 42, 42, 42},
        {10, 4, 9, 0, 1, 2, 3, 4, 5, 6, 6, 6, 6},
        {10, 2, 9, 0, 1, 2, 3, 4, 5, 6, 6, 6, 6},
        {9, 1, 9, 136, 136, 137, 137, 138, 138},
        {9, 3, 9, 121, 121, 122, 122, 123, 123},
        {9, 4, 9, 106, 106, 107, 107, 108, 108},
        {9, 2, 9, 106, 106, 107, 107, 108, 108}
    };
    static short[][] lookupTable13 = {
        {10, 1, 9, 78, 79, 80, 81, 82, 83, 84, 84, 84, 84, 84, 84},
        {10, 3, 9, 43, 44, 45, 46, 47, 48, 49, 49, 49, 49},
        {10, 4, 9, 7, 8, 9, 10, 11, 12, 13, 13, 13, 13},
        {10, 2, 9, 7, 8, 9, 10, 11, 12, 13, 13, 13, 13},
        {9, 1, 9, 139, 139, 140, 140, 141, 141},
        {9, 3, 9, 124, 124, 125, 125, 126, 126},
        {9, 4, 9, 109, 109, 110, 110, 111, 111},
        {9, 2, 9, 109, 109, 110, 110, 111, 111}
    };
    static short[][] lookupTable14 = {
        {10, 1, 9, 85, 86, 87, 88, 89, 90, 91, 91, 91, 91, 91, 91},
        {10, 3, 9, 50, 51, 52, 53, 54, 55, 56, 56, 56, 56},
        {10, 4, 9, 14, 15, 16, 17, 18, 19, 20, 20, 20, 20},
        {10, 2, 9, 14, 15, 16, 17, 18, 19, 20, 20, 20, 20},
        {9, 1, 9, 142, 142, 143, 143, 144, 144},
        {9, 3, 9, 130, 130, 131, 131, 132, 132},
        {9, 4, 9, 112, 112, 113, 113, 114, 114},
        {9, 2, 9, 112, 112, 113, 113, 114, 114}
    };
    static short[][] lookupTable15 = {
        {10, 1, 9, 92, 93, 94, 95, 96, 97, 98, 98, 98, 98, 98, 98},
        {10, 3, 9, 57, 58, 59, 60, 61, 62, 63, 63, 63, 63},
        {10, 4, 9, 21, 22, 23, 24, 25, 26, 27, 27, 27, 27},
        {10, 2, 9, 21, 22, 23, 24, 25, 26, 27, 27, 27, 27},
        {9, 1, 9, 145, 145, 146, 146, 147, 147},
        {9, 3, 9, 127, 127, 128, 128, 129, 129},
        {9, 4, 9, 115, 115, 116, 116, 117, 117},
        {9, 2, 9, 115, 115, 116, 116, 117, 117}
    };
    static short[][] lookupTable16 = {
        {10, 1, 9, 99, 100, 101, 102, 103, 104, 105, 105, 105, 105, 105, 105},
        {10, 3, 9, 64, 65, 66, 67, 68, 69, 70, 70, 70, 70},
        {10, 4, 9, 28, 29, 30, 31, 32, 33, 34, 34, 34, 34},
        {10, 2, 9, 28, 29, 30, 31, 32, 33, 34, 34, 34, 34},
        {9, 1, 9, 148, 148, 149, 149, 150, 150},
        {9, 3, 9, 133, 133, 134, 134, 135, 135},
        {9, 4, 9, 118, 118, 119, 119, 120, 120},
        {9, 2, 9, 118, 118, 119, 119, 120, 120}
    };
    /**
     * Each motion table has two rows: the first starts 21, 21 and the second 25, 21, and the
     * remaining bytes vary in length. motionTable1, 2, 4, 5, 6 and 7 hold identical contents.
     */
    static byte[][] motionTable1 = {
        {21, 21, 0, 0, 1, 1, 2, 2, 1, 1},
        {25, 21, 3, 3, 4, 4, 5, 5, 4, 4}
    };
    static byte[][] motionTable2 = {
        {21, 21, 0, 0, 1, 1, 2, 2, 1, 1},
        {25, 21, 3, 3, 4, 4, 5, 5, 4, 4}
    };
    /**
     * The second row's tail is its six values written twice, so it is twice as long as the first
     * row's tail.
     */
    static byte[][] motionTable3 = {
        {21, 21, 0, 1, 2, 0, 3, 4},
        {25, 21, 5, 6, 7, 5, 8, 9, 5, 6, 7, 5, 8, 9}
    };
    static byte[][] motionTable4 = {
        {21, 21, 0, 0, 1, 1, 2, 2, 1, 1},
        {25, 21, 3, 3, 4, 4, 5, 5, 4, 4}
    };
    static byte[][] motionTable5 = {
        {21, 21, 0, 0, 1, 1, 2, 2, 1, 1},
        {25, 21, 3, 3, 4, 4, 5, 5, 4, 4}
    };
    static byte[][] motionTable6 = {
        {21, 21, 0, 0, 1, 1, 2, 2, 1, 1},
        {25, 21, 3, 3, 4, 4, 5, 5, 4, 4}
    };
    static byte[][] motionTable7 = {
        {21, 21, 0, 0, 1, 1, 2, 2, 1, 1},
        {25, 21, 3, 3, 4, 4, 5, 5, 4, 4}
    };
    /**
     * As in motionTable3, the second row's tail repeats its six values twice, here 6 to 11.
     */
    static byte[][] motionTable8 = {
        {21, 21, 0, 1, 2, 3, 4, 5},
        {25, 21, 6, 7, 8, 9, 10, 11, 6, 7, 8, 9, 10, 11}
    };

    /**
     * Rows 0–3 step through four consecutive values and then repeat the fourth until the row ends.
     * Rows 4–7 repeat a single value six times, which is the first value of the matching upper row
     * (12, 8, 0, 0).
     */
    static short[][] lookupTable17 = {
        {10, 1, 9, 12, 13, 14, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15,
            15, 15, 15, 15, 15, 15, 15},
        {10, 3, 9, 8, 9, 10, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11},
        {10, 4, 9, 0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
        {10, 2, 9, 0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
        {9, 1, 9, 12, 12, 12, 12, 12, 12},
        {9, 3, 9, 8, 8, 8, 8, 8, 8},
        {9, 4, 9, 0, 0, 0, 0, 0, 0},
        {9, 2, 9, 0, 0, 0, 0, 0, 0}
    };
    /**
     * Both rows of motionTable9 share the tail 0–7. motionTable10 splits 0–7 across its two rows,
     * four values each. motionTable11 to motionTable13 repeat 0–5 in both rows.
     */
    static byte[][] motionTable9 = {
        {21, 21, 0, 1, 2, 3, 4, 5, 6, 7},
        {25, 21, 0, 1, 2, 3, 4, 5, 6, 7}
    };
    static byte[][] motionTable10 = {
        {21, 21, 0, 1, 2, 3},
        {25, 21, 4, 5, 6, 7}
    };
    static byte[][] motionTable11 = {
        {21, 21, 0, 1, 2, 3, 4, 5},
        {25, 21, 0, 1, 2, 3, 4, 5}
    };
    static byte[][] motionTable12 = {
        {21, 21, 0, 1, 2, 3, 4, 5},
        {25, 21, 0, 1, 2, 3, 4, 5}
    };
    static byte[][] motionTable13 = {
        {21, 21, 0, 1, 2, 3, 4, 5},
        {25, 21, 0, 1, 2, 3, 4, 5}
    };
    /**
     * Each group of three fields receives elements 0, 1 and 2 of one loadSpriteFile result: the
     * header shorts, the per-frame short rows and the eight-bytes-per-frame array. They are null
     * until loadAllResources assigns them. They can still be null afterwards if reading that
     * resource threw before loadSpriteFile filled its result.
     */
    static short[] clipShortsR0;
    static short[][] clipFramesR0;
    static byte[] clipBytesR0;
    static short[] clipShortsR1;
    static short[][] clipFramesR1;
    static byte[] clipBytesR1;
    static short[] clipShortsR2;
    static short[][] clipFramesR2;
    static byte[] clipBytesR2;
    static short[] unusedShortsA;
    static short[][] unusedFramesA;
    static byte[] unusedBytesA;
    static short[] unusedShortsB;
    static short[][] unusedFramesB;
    static byte[] unusedBytesB;
    static short[] clipShortsR5;
    static short[][] clipFramesR5;
    static byte[] clipBytesR5;
    static short[] clipShortsR6;
    static short[][] clipFramesR6;
    static byte[] clipBytesR6;
    static short[] clipShortsR7;
    static short[][] clipFramesR7;
    static byte[] clipBytesR7;
    static short[] effectShortsE1;
    static short[][] effectFramesE1;
    static byte[] effectBytesE1;
    static short[] effectShortsE2;
    static short[][] effectFramesE2;
    static byte[] effectBytesE2;
    static short[] effectShortsE3;
    static short[][] effectFramesE3;
    static byte[] effectBytesE3;
    static short[] effectShortsE4;
    static short[][] effectFramesE4;
    static byte[] effectBytesE4;
    static short[] effectShortsE5;
    static short[][] effectFramesE5;
    static byte[] effectBytesE5;
    static short[] effectShortsE6;
    static short[][] effectFramesE6;
    static byte[] effectBytesE6;
    static short[] effectShortsE7;
    static short[][] effectFramesE7;
    static byte[] effectBytesE7;
    static short[] effectShortsE8;
    static short[][] effectFramesE8;
    static byte[] effectBytesE8;
    static short[] effectShortsE10;
    static short[][] effectFramesE10;
    static byte[] effectBytesE10;
    static short[] effectShortsE9First;
    static short[][] effectFramesE9First;
    static byte[] effectBytesE9First;
    static short[] effectShortsE9Second;
    static short[][] effectFramesE9Second;
    static byte[] effectBytesE9Second;
    static short[] effectShortsE11First;
    static short[][] effectFramesE11First;
    static byte[] effectBytesE11First;
    static short[] effectShortsE11Second;
    static short[][] effectFramesE11Second;
    static byte[] effectBytesE11Second;
    static short[] effectShortsE13First;
    static short[][] effectFramesE13First;
    static byte[] effectBytesE13First;
    static short[] effectShortsE13Second;
    static short[][] effectFramesE13Second;
    static byte[] effectBytesE13Second;
    static short[] effectShortsE12First;
    static short[][] effectFramesE12First;
    static byte[] effectBytesE12First;
    static short[] effectShortsE12Second;
    static short[][] effectFramesE12Second;
    static byte[] effectBytesE12Second;
    static short[] clipShortsR8;
    static short[][] clipFramesR8;
    static byte[] clipBytesR8;
    static short[] clipShortsR9;
    static short[][] clipFramesR9;
    static byte[] clipBytesR9;
    static short[] clipShortsR10;
    static short[][] clipFramesR10;
    static byte[] clipBytesR10;
    static short[] unusedShortsC;
    static short[][] unusedFramesC;
    static byte[] unusedBytesC;
    static short[] unusedShortsD;
    static short[][] unusedFramesD;
    static byte[] unusedBytesD;
    static short[] bossShortsBoss2;
    static short[][] bossFramesBoss2;
    static byte[] bossBytesBoss2;
    static short[] bossShortsBoss2Second;
    static short[][] bossFramesBoss2Second;
    static byte[] bossBytesBoss2Second;
    static short[] bossShortsBoss3;
    static short[][] bossFramesBoss3;
    static byte[] bossBytesBoss3;
    static short[] bossShortsBoss3Second;
    static short[][] bossFramesBoss3Second;
    static byte[] bossBytesBoss3Second;
    static short[] shot2Shorts;
    static short[][] shot2Frames;
    static byte[] shot2Bytes;
    static short[] shot3Shorts;
    static short[][] shot3Frames;
    static byte[] shot3Bytes;
    static short[] upShorts;
    static short[][] upFrames;
    static byte[] upBytes;
    static short[] unusedShortsE;
    static short[][] unusedFramesE;
    static byte[] unusedBytesE;
    static short[] unusedShortsF;
    static short[][] unusedFramesF;
    static byte[] unusedBytesF;
    static short[] iceShorts;
    static short[][] iceFrames;
    static byte[] iceBytes;

    /**
     * The body is empty. Every loader here except readFrameData3 is static, and readFrameData3
     * reads no instance fields, so there is nothing to prepare per object.
     */
    public void init() {
    }

    /**
     * Each call reads only its own resource and writes only its own three fields, so one failing
     * file does not stop the rest. loadSpriteFile catches its own exceptions and returns null
     * elements, which the casts pass through unchanged into the matching fields. Calling this
     * again re-reads every file and replaces all the loaded arrays.
     */
    public static void loadAllResources() {
        // The same local is reused for every file; each triple is copied into its fields before
        // the next call replaces the array.
        Object[] data = loadSpriteFile("r0.dat");
        clipShortsR0 = (short[]) data[0];
        clipFramesR0 = (short[][]) data[1];
        clipBytesR0 = (byte[]) data[2];
        data = loadSpriteFile("ice.dat");
        iceShorts = (short[]) data[0];
        iceFrames = (short[][]) data[1];
        iceBytes = (byte[]) data[2];
        data = loadSpriteFile("shot2.dat");
        shot2Shorts = (short[]) data[0];
        shot2Frames = (short[][]) data[1];
        shot2Bytes = (byte[]) data[2];
        data = loadSpriteFile("shot3.dat");
        shot3Shorts = (short[]) data[0];
        shot3Frames = (short[][]) data[1];
        shot3Bytes = (byte[]) data[2];
        data = loadSpriteFile("up.dat");
        upShorts = (short[]) data[0];
        upFrames = (short[][]) data[1];
        upBytes = (byte[]) data[2];
        data = loadSpriteFile("r1.dat");
        clipShortsR1 = (short[]) data[0];
        clipFramesR1 = (short[][]) data[1];
        clipBytesR1 = (byte[]) data[2];
        data = loadSpriteFile("r2.dat");
        clipShortsR2 = (short[]) data[0];
        clipFramesR2 = (short[][]) data[1];
        clipBytesR2 = (byte[]) data[2];
        data = loadSpriteFile("r5.dat");
        clipShortsR5 = (short[]) data[0];
        clipFramesR5 = (short[][]) data[1];
        clipBytesR5 = (byte[]) data[2];
        data = loadSpriteFile("r6.dat");
        clipShortsR6 = (short[]) data[0];
        clipFramesR6 = (short[][]) data[1];
        clipBytesR6 = (byte[]) data[2];
        data = loadSpriteFile("r7.dat");
        clipShortsR7 = (short[]) data[0];
        clipFramesR7 = (short[][]) data[1];
        clipBytesR7 = (byte[]) data[2];
        data = loadSpriteFile("e1.dat");
        effectShortsE1 = (short[]) data[0];
        effectFramesE1 = (short[][]) data[1];
        effectBytesE1 = (byte[]) data[2];
        data = loadSpriteFile("e2.dat");
        effectShortsE2 = (short[]) data[0];
        effectFramesE2 = (short[][]) data[1];
        effectBytesE2 = (byte[]) data[2];
        data = loadSpriteFile("e3.dat");
        effectShortsE3 = (short[]) data[0];
        effectFramesE3 = (short[][]) data[1];
        effectBytesE3 = (byte[]) data[2];
        data = loadSpriteFile("e4.dat");
        effectShortsE4 = (short[]) data[0];
        effectFramesE4 = (short[][]) data[1];
        effectBytesE4 = (byte[]) data[2];
        data = loadSpriteFile("e5.dat");
        effectShortsE5 = (short[]) data[0];
        effectFramesE5 = (short[][]) data[1];
        effectBytesE5 = (byte[]) data[2];
        data = loadSpriteFile("e6.dat");
        effectShortsE6 = (short[]) data[0];
        effectFramesE6 = (short[][]) data[1];
        effectBytesE6 = (byte[]) data[2];
        data = loadSpriteFile("e7.dat");
        effectShortsE7 = (short[]) data[0];
        effectFramesE7 = (short[][]) data[1];
        effectBytesE7 = (byte[]) data[2];
        data = loadSpriteFile("e8.dat");
        effectShortsE8 = (short[]) data[0];
        effectFramesE8 = (short[][]) data[1];
        effectBytesE8 = (byte[]) data[2];
        data = loadSpriteFile("e9_1.dat");
        effectShortsE9First = (short[]) data[0];
        effectFramesE9First = (short[][]) data[1];
        effectBytesE9First = (byte[]) data[2];
        data = loadSpriteFile("e9_2.dat");
        effectShortsE9Second = (short[]) data[0];
        effectFramesE9Second = (short[][]) data[1];
        effectBytesE9Second = (byte[]) data[2];
        data = loadSpriteFile("e10.dat");
        effectShortsE10 = (short[]) data[0];
        effectFramesE10 = (short[][]) data[1];
        effectBytesE10 = (byte[]) data[2];
        data = loadSpriteFile("e11_1.dat");
        effectShortsE11First = (short[]) data[0];
        effectFramesE11First = (short[][]) data[1];
        effectBytesE11First = (byte[]) data[2];
        data = loadSpriteFile("e11_2.dat");
        effectShortsE11Second = (short[]) data[0];
        effectFramesE11Second = (short[][]) data[1];
        effectBytesE11Second = (byte[]) data[2];
        data = loadSpriteFile("e12_1.dat");
        effectShortsE12First = (short[]) data[0];
        effectFramesE12First = (short[][]) data[1];
        effectBytesE12First = (byte[]) data[2];
        data = loadSpriteFile("e12_2.dat");
        effectShortsE12Second = (short[]) data[0];
        effectFramesE12Second = (short[][]) data[1];
        effectBytesE12Second = (byte[]) data[2];
        data = loadSpriteFile("e13_1.dat");
        effectShortsE13First = (short[]) data[0];
        effectFramesE13First = (short[][]) data[1];
        effectBytesE13First = (byte[]) data[2];
        data = loadSpriteFile("e13_2.dat");
        effectShortsE13Second = (short[]) data[0];
        effectFramesE13Second = (short[][]) data[1];
        effectBytesE13Second = (byte[]) data[2];
        data = loadSpriteFile("r8.dat");
        clipShortsR8 = (short[]) data[0];
        clipFramesR8 = (short[][]) data[1];
        clipBytesR8 = (byte[]) data[2];
        data = loadSpriteFile("r9.dat");
        clipShortsR9 = (short[]) data[0];
        clipFramesR9 = (short[][]) data[1];
        clipBytesR9 = (byte[]) data[2];
        data = loadSpriteFile("r10.dat");
        clipShortsR10 = (short[]) data[0];
        clipFramesR10 = (short[][]) data[1];
        clipBytesR10 = (byte[]) data[2];
        data = loadSpriteFile("boss2.dat");
        bossShortsBoss2 = (short[]) data[0];
        bossFramesBoss2 = (short[][]) data[1];
        bossBytesBoss2 = (byte[]) data[2];
        data = loadSpriteFile("boss2_2.dat");
        bossShortsBoss2Second = (short[]) data[0];
        bossFramesBoss2Second = (short[][]) data[1];
        bossBytesBoss2Second = (byte[]) data[2];
        data = loadSpriteFile("boss3.dat");
        bossShortsBoss3 = (short[]) data[0];
        bossFramesBoss3 = (short[][]) data[1];
        bossBytesBoss3 = (byte[]) data[2];
        data = loadSpriteFile("boss3_2.dat");
        bossShortsBoss3Second = (short[]) data[0];
        bossFramesBoss3Second = (short[][]) data[1];
        bossBytesBoss3Second = (byte[]) data[2];
    }

    /**
     * Reads from the classpath root ("/" + s), not from /dat/ as the other readers do. The layout
     * is a big-endian int count, then for each record two ints, one short and one byte (11 bytes),
     * stored into a four-short row. Each int is narrowed to its low 16 bits, so 70000 becomes
     * 4464, and the byte is sign-extended, so 0xFF becomes -1.
     */
    public static short[][] readClipData(String s) {
        // For a missing resource, getResourceAsStream returns null. DataInputStream accepts the
        // null, and the first readInt then throws NullPointerException, which the catch below
        // turns into a printed trace and a null result.
        DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream("/" + s));
        short[][] clips = null;

        try {
            int clipLen = dataInputStream.readInt();
            // The count and every record are printed to standard output as they are read.
            System.out.println("clipLen:" + clipLen);
            // A negative count throws NegativeArraySizeException here, leaving clips null; a zero
            // count yields an empty array.
            clips = new short[clipLen][4];

            // If the stream ends early, readInt throws EOFException, and any rows not yet reached
            // stay all zero in the returned array.
            for (int i = 0; i < clipLen; ++i) {
                clips[i][0] = (short) dataInputStream.readInt();
                clips[i][1] = (short) dataInputStream.readInt();
                clips[i][2] = dataInputStream.readShort();
                clips[i][3] = (short) dataInputStream.readByte();
                System.out.println("" + clips[i][0] + "," + clips[i][1] + "," + clips[i][2] + "," + clips[i][3] + ",");
            }

            dataInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("readClipData2:" + s);
        }

        return clips;
    }

    /**
     * The layout under /dat/ is a signed byte row count, then for each row a signed byte length
     * followed by that many bytes. Both counts are signed, so a stored value of 0x80 or above
     * reads as negative and the allocation throws. The catch then returns the rows built so far,
     * with the rest null, or null if the outer count itself was negative.
     */
    public static byte[][] readMotionData(String s) {
        DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream("/dat/" + s));
        byte[][] motions = null;

        try {
            motions = new byte[dataInputStream.readByte()][];

            for (int i = 0; i < motions.length; ++i) {
                motions[i] = new byte[dataInputStream.readByte()];

                for (int j = 0; j < motions[i].length; ++j) {
                    motions[i][j] = dataInputStream.readByte();
                }
            }

            dataInputStream.close();
        } catch (Exception e) {
            System.out.println("readMotionData");
            e.printStackTrace();
        }

        return motions;
    }

    /**
     * Has the same outer layout as readMotionData, but each row length is a big-endian short and
     * each element a two-byte short, so a row can hold up to 32767 values. For example, bytes 00
     * 03 followed by six more bytes yield a three-element row.
     */
    public static short[][] readFrameData2(String s) {
        DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream("/dat/" + s));
        short[][] frames = null;

        try {
            frames = new short[dataInputStream.readByte()][];

            for (int i = 0; i < frames.length; ++i) {
                frames[i] = new short[dataInputStream.readShort()];

                for (int j = 0; j < frames[i].length; ++j) {
                    frames[i][j] = dataInputStream.readShort();
                }
            }

            dataInputStream.close();
        } catch (Exception e) {
            System.out.println("readFrameData_2:" + s);
            e.printStackTrace();
        }

        return frames;
    }

    /**
     * Unlike the other readers this is an instance method, so it needs an object to call it. Each
     * row length is read as a byte passed through TileMapView.unsignedByte before sizing the row.
     */
    public byte[][] readFrameData3(String s) {
        DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream("/dat/" + s));
        byte[][] frames = null;

        try {
            // The row count still goes through a signed readByte, unlike the row lengths, so
            // counts from 128 to 255 come out negative and throw before any row is read.
            frames = new byte[dataInputStream.readByte()][];

            for (int i = 0; i < frames.length; ++i) {
                frames[i] = new byte[TileMapView.unsignedByte(dataInputStream.readByte())];

                for (int j = 0; j < frames[i].length; ++j) {
                    frames[i][j] = dataInputStream.readByte();
                }
            }

            dataInputStream.close();
        } catch (Exception e) {
            System.out.println("readFrameData_3");
            e.printStackTrace();
        }

        return frames;
    }

    /**
     * Each stored row length counts five-byte records, so a length byte of 3 makes a 15-byte row.
     * Because the length is signed, the largest row is 127 × 5 = 635 bytes. A length byte of 0x80
     * or above gives a negative size and ends parsing with the rows read so far.
     */
    public static byte[][] readFrameData(String s) {
        DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream("/dat/" + s));
        byte[][] frames = null;

        try {
            frames = new byte[dataInputStream.readByte()][];

            for (int i = 0; i < frames.length; ++i) {
                frames[i] = new byte[dataInputStream.readByte() * 5];

                for (int j = 0; j < frames[i].length; ++j) {
                    frames[i][j] = dataInputStream.readByte();
                }
            }

            dataInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("readFrameData:" + s);
        }

        return frames;
    }

    // Returns {header shorts, per-frame shorts, 8 bytes per frame}
    final static Object[] loadSpriteFile(String spriteFile) {
        // The three slots start null and are filled only at the very end of the try block, after
        // the whole resource, including the trailing entries, has been read.
        Object[] spriteData = new Object[3];

        DataInputStream dataStream = new DataInputStream("".getClass().getResourceAsStream("/dat/" + spriteFile));

        try {
            // The first short counts groups of four shorts, so a stored 6 means 6 << 2 = 24 shorts
            // follow. A negative stored value gives a negative size, and the read fails with all
            // three results null.
            int shortCount = dataStream.readShort() << 2;
            short[] modules = new short[shortCount];
            // readShorts takes the stream as a plain InputStream and pairs bytes high-then-low.
            // Unlike readShort, it does not throw at the end of data: read() returns -1, the mask
            // turns that into 0xFF, and missing bytes become -1 shorts.
            readShorts(dataStream, modules, 0, shortCount);
            int frameCount = TileMapView.unsignedByte(dataStream.readByte());
            // The box array uses eight bytes per frame at offset frameIndex << 3. With 5 frames it
            // holds 40 bytes, and frame 2 fills indices 16 to 23.
            byte[] boxes = new byte[frameCount << 3];
            short[][] frameData = new short[frameCount][];

            for (int frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
                // The inner try swallows failures one frame at a time, so parsing moves on to the
                // next frame. Once the stream has ended, each remaining readByte throws, and those
                // frames keep a null row and zeroed box bytes. A part count of 0x80 or above is
                // negative, so the row allocation throws before that frame's shorts and box bytes
                // are consumed, and later frames read from a shifted position.
                try {
                    byte partCount = dataStream.readByte();
                    // Each part takes four shorts, so 3 parts mean 12 shorts.
                    int partShortCount = partCount << 2;
                    int boxOffset = frameIndex << 3;
                    frameData[frameIndex] = new short[partShortCount];
                    // readShortsFromData and readBytesFromData catch their own exceptions and
                    // return -1, which is ignored here. A short read inside them leaves the frame
                    // partly filled instead of reaching the inner catch.
                    readShortsFromData(dataStream, frameData[frameIndex], 0, partShortCount);
                    readBytesFromData(dataStream, boxes, boxOffset, 8);
                } catch (Exception e) {
                }
            }

            // The trailing block is a signed count byte, then for each entry a length byte
            // counting two-byte units, so a length of 4 means 8 bytes. This block must parse
            // without error for the results below to be set.
            byte entryCount = dataStream.readByte();
            byte[][] entries = new byte[entryCount][];

            for (int i = 0; i < entryCount; ++i) {
                byte entryLength = dataStream.readByte();
                int entryByteCount = entryLength * 2;
                entries[i] = new byte[entryByteCount];
                readBytesFromData(dataStream, entries[i], 0, entryByteCount);
            }

            // These assignments run only after the entry block completes. An exception anywhere
            // earlier in the outer try leaves all three slots null, even if frames were already
            // read.
            spriteData[0] = modules;
            spriteData[1] = frameData;
            spriteData[2] = boxes;
        } catch (Exception e) {
            // The resource name is printed before the trace so a failed load can be traced to its
            // file.
            System.out.println("file:" + spriteFile);
            e.printStackTrace();
        } finally {
            try {
                dataStream.close();
            } catch (Exception e) {
            }
        }

        return spriteData;
    }

    /**
     * Combines two bytes big-endian into a value from 0 to 65535; bytes 0x01 and 0x2C give 256 +
     * 44 = 300. At the end of the stream read() returns -1, which the mask turns into 255 rather
     * than an error.
     */
    public static int readUnsignedShort(InputStream inputStream) throws Exception {
        int highByte = inputStream.read() & 0xFF;
        int lowByte = inputStream.read() & 0xFF;
        return highByte << 8 | lowByte;
    }

    /**
     * Fills count shorts starting at offset, each built from two bytes high-then-low; 0xFF, 0xFE
     * gives the short -2. Returns count on success, or -1 if an exception such as an index past
     * the buffer's end stops the loop, leaving the shorts written so far in place.
     */
    public static int readShorts(InputStream stream, short[] buffer, int offset, int count) {
        try {
            for (int i = 0; i < count; ++i) {
                buffer[offset + i] = (short) (((stream.read() & 0xFF) << 8) | (stream.read() & 0xFF));
            }

            return count;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Has the same contract as readShorts but uses DataInputStream.readShort, which throws
     * EOFException at the end of data. That exception is caught and reported only through the -1
     * return, with earlier elements kept.
     */
    public static int readShortsFromData(DataInputStream stream, short[] buffer, int offset, int count) {
        try {
            for (int i = 0; i < count; ++i) {
                buffer[offset + i] = stream.readShort();
            }

            return count;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Copies count signed bytes into buffer from offset and returns count. It returns -1 at the
     * end of the stream or on an index past the buffer's end, keeping the bytes already copied.
     */
    public static int readBytesFromData(DataInputStream stream, byte[] buffer, int offset, int count) {
        try {
            for (int i = 0; i < count; ++i) {
                buffer[offset + i] = stream.readByte();
            }

            return count;
        } catch (Exception e) {
            return -1;
        }
    }
}
