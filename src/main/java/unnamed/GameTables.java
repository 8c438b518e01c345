/*
 * Holds static lookup tables and a few helpers that read them or search the shared item list
 * ItemMenu2.items2. terrainCost, moveCosts, frameIndices and altFrameIndices are filled when the
 * class initializes. groupIds stays null until initGroups is called, which sizes it from
 * terrainCost. loadFrames copies a frameIndices row into PlayerCharacter.skillIds with as many
 * entries as items2 holds, and getRange looks an id up through findEntry, falling back to 50.
 * directionBetween uses none of the tables and reduces two entities' tile offset to one of four
 * codes.
 */
package unnamed;

public class GameTables
{
    /**
     * Seven rows, chosen by the cursorType passed to loadFrames; rows 0 to 3 hold 31 values and
     * row 6 holds 18, and every value is at most 85, below the 87-entry length of terrainCost and
     * groupIds.
     */
    public static int[][] frameIndices;
    /**
     * Seven rows like frameIndices but with their own lengths: rows 0 to 3 hold 25, row 4 holds
     * 32, row 5 holds 10 and row 6 holds 20, so a bound taken from a frameIndices row can overrun
     * the matching row here.
     */
    public static int[][] altFrameIndices;
    /**
     * 87 entries, of which only some indices from 5 through 53 are set and every other index reads
     * 0; its length also sizes groupIds.
     */
    static int terrainCost[];
    /**
     * 86 entries, filled in the static initializer.
     */
    static int moveCosts[];
    /**
     * Null until initGroups runs; afterwards 87 entries, where any index not assigned there reads
     * 0.
     */
    public static int[] groupIds;

    /**
     * Replaces groupIds with a fresh array the length of terrainCost, so a second call discards
     * any later edits to it. Class initialization has already filled terrainCost before this
     * static method can run. The highest index written is 85, inside the 87 slots. Several indices
     * share a value (62 and 66 both get 42), and the explicit 0 assignments match the default of
     * unset slots.
     */
    public static void initGroups()
    {
        GameTables.groupIds = new int[GameTables.terrainCost.length];
        GameTables.groupIds[5] = 25;
        GameTables.groupIds[6] = 39;
        GameTables.groupIds[14] = 34;
        GameTables.groupIds[15] = 58;
        GameTables.groupIds[18] = 1;
        GameTables.groupIds[19] = 0;
        GameTables.groupIds[20] = 10;
        GameTables.groupIds[21] = 5;
        GameTables.groupIds[22] = 8;
        GameTables.groupIds[23] = 3;
        GameTables.groupIds[24] = 2;
        GameTables.groupIds[27] = 33;
        GameTables.groupIds[31] = 56;
        GameTables.groupIds[34] = 35;
        GameTables.groupIds[35] = 38;
        GameTables.groupIds[36] = 7;
        GameTables.groupIds[37] = 31;
        GameTables.groupIds[39] = 11;
        GameTables.groupIds[40] = 19;
        GameTables.groupIds[41] = 4;
        GameTables.groupIds[42] = 27;
        GameTables.groupIds[43] = 29;
        GameTables.groupIds[44] = 6;
        GameTables.groupIds[45] = 57;
        GameTables.groupIds[46] = 9;
        GameTables.groupIds[47] = 38;
        GameTables.groupIds[48] = 41;
        GameTables.groupIds[49] = 21;
        GameTables.groupIds[50] = 23;
        GameTables.groupIds[51] = 37;
        GameTables.groupIds[52] = 20;
        GameTables.groupIds[53] = 22;
        GameTables.groupIds[54] = 110;
        GameTables.groupIds[55] = 112;
        GameTables.groupIds[56] = 109;
        GameTables.groupIds[57] = 111;
        GameTables.groupIds[58] = 0;
        GameTables.groupIds[59] = 0;
        GameTables.groupIds[60] = 0;
        GameTables.groupIds[61] = 0;
        GameTables.groupIds[62] = 42;
        GameTables.groupIds[63] = 24;
        GameTables.groupIds[64] = 30;
        GameTables.groupIds[65] = 36;
        GameTables.groupIds[66] = 42;
        GameTables.groupIds[67] = 24;
        GameTables.groupIds[68] = 30;
        GameTables.groupIds[69] = 36;
        GameTables.groupIds[70] = 32;
        GameTables.groupIds[71] = 40;
        GameTables.groupIds[72] = 26;
        GameTables.groupIds[73] = 28;
        GameTables.groupIds[74] = 59;
        GameTables.groupIds[75] = 57;
        GameTables.groupIds[76] = 43;
        GameTables.groupIds[77] = 13;
        GameTables.groupIds[78] = 14;
        GameTables.groupIds[79] = 15;
        GameTables.groupIds[80] = 16;
        GameTables.groupIds[81] = 17;
        GameTables.groupIds[82] = 18;
        GameTables.groupIds[83] = 12;
        GameTables.groupIds[84] = 44;
        GameTables.groupIds[85] = 60;
    }

    /**
     * Copies one row of frameIndices into PlayerCharacter.skillIds, sized by the current item list.
     * cursorType must be 0..6 and the list must not be longer than that row, otherwise the array
     * read fails; row 5 has only 10 entries and row 4 has 32.
     */
    public static void loadFrames(int cursorType)
    {
        // Builds a new array on each call; an empty item list yields an empty skillIds and the
        // loop does nothing.
        PlayerCharacter.skillIds = new int[ItemMenu2.items2.size()];
        int len = PlayerCharacter.skillIds.length;
        for (int i = 0; i < len; i++) {
            PlayerCharacter.skillIds[i] = GameTables.frameIndices[cursorType][i];
        }
    }

    /**
     * Compares the tile differences from p2 to p1 and returns 0 to 3 for the dominant axis and its
     * sign, with ties going to the vertical branch. Example: p1 at (5,2) and p2 at (1,3) give dx 4
     * and dy -1; |4| > |-1| and dx > 0, so the result is 2. With dx 3 and dy 3 the vertical test
     * runs and dy > 0 gives 1. Identical tiles give 0.
     */
    public static int directionBetween(Entity p1, Entity p2)
    {
        int caseId,
                i;
        // caseId first holds the x difference and is later overwritten with the result code.
        caseId = p1.tileX - p2.tileX;
        i = p1.tileY - p2.tileY;
        if (MathUtil.abs(caseId) > MathUtil.abs(i)) {
            if (caseId > 0)
            {
                caseId = 2;
            }
            else
            {
                caseId = 3;
            }
        } else if (i > 0)
        {
            caseId = 1;
        }
        else
        {
            caseId = 0;
        }
        return caseId;
    }

    /**
     * Returns the value field of the first items2 entry whose id matches, or 50 when none matches,
     * which includes an empty list.
     */
    public static int getRange(int itemId)
    {
        int n;
        ItemEntry2 item;
        if ((item = findEntry(itemId)) != null)
        {
            n = item.value;
        }
        else
        {
            n = 50;
        }
        return n;
    }

    /**
     * Scans items2 linearly in list order; with duplicate ids the earliest entry wins, and null
     * means no match. Each element is cast to ItemEntry2, so any other object in the list throws
     * ClassCastException.
     */
    public static ItemEntry2 findEntry(int candidateId)
    {
		final int len = ItemMenu2.items2.size();

		for (int i = 0; i < len; ++i)
        {
            final ItemEntry2 entry;
			if ((entry = ((ItemEntry2)ItemMenu2.items2.get(i))).id == candidateId)
            {
                return entry;
            }
        }
        return null;
    }



    static
    {
        // unused
        int[] defaultCosts = new int[] {
            200, 60, 200, 50, 200, 110, 110, 70, 100, 200, 200, 200, 200,
            200, 110, 60,
            30, 110, 110, 110, 110, 110, 75, 60, 110, 100, 120, 110, 160,
            140, 120, 70,
            60, 100, 110, 50, 60, 110, 110, 110, 110, 60, 110, 110, 60, 120,
            110, 110,
            110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110,
            110, 110,
            110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110,
            110, 60,
            60, 110, 110, 110, 110, 110, 110, 110, 110, 110
        };
        // Java zero-fills new int arrays, so only the nonzero entries need assigning below.
        terrainCost = new int[87];
        terrainCost[5] = 5;
        terrainCost[6] = 7;
        terrainCost[14] = 7;
        terrainCost[18] = 16;
        terrainCost[19] = 16;
        terrainCost[20] = 1;
        terrainCost[21] = 5;
        terrainCost[22] = 1;
        terrainCost[23] = 1;
        terrainCost[24] = 11;
        terrainCost[25] = 2;
        terrainCost[26] = 5;
        terrainCost[27] = 4;
        terrainCost[28] = 10;
        terrainCost[29] = 7;
        terrainCost[33] = 12;
        terrainCost[34] = 7;
        terrainCost[35] = 14;
        terrainCost[36] = 1;
        terrainCost[37] = 5;
        terrainCost[39] = 5;
        terrainCost[40] = 6;
        terrainCost[41] = 1;
        terrainCost[42] = 7;
        terrainCost[43] = 7;
        terrainCost[44] = 1;
        terrainCost[45] = 9;
        terrainCost[46] = 1;
        terrainCost[47] = 7;
        terrainCost[48] = 2;
        terrainCost[49] = 13;
        terrainCost[50] = 11;
        terrainCost[51] = 5;
        terrainCost[52] = 10;
        terrainCost[53] = 10;
        moveCosts = new int[] {
            5, 5, 5, 5, 5, 11, 15, 5,
            5, 5, 5, 5, 5,
            5, 15, 5, 5,
            5, 9, 9, 9, 11,
            9, 9, 11, 5, 5,
            9, 5, 5, 5, 5,
            5, 5, 15, 5, 9,
            11, 5, 11, 11, 9,
            15, 15, 9, 5, 9,
            15, 15, 11, 11, 11,
            20, 20, 5, 5, 5,
            5, 5, 5, 5, 5,
            5, 5, 5, 5, 5,
            5, 5, 5, 5, 5,
            5, 5, 5, 5, 5,
            5, 5, 5, 5, 5,
            5, 5, 5, 5
        };
        frameIndices = (
                new int[][] {
                    {
                        74, 23, 41, 21, 5,
                        42, 43, 72, 5, 0,
                        0, 0, 0, 45, 45,
                        0, 0, 54, 58, 64,
                        68, 76, 77, 78, 79,
                        80, 81, 82, 83, 84,
                        85
                    },
                    {
                        15, 44, 36, 22, 37,
                        27, 34, 70, 14, 0,
                        0, 0, 0, 45, 45,
                        0, 0, 55, 60, 65,
                        69, 76, 77, 78, 79,
                        80, 81, 82, 83, 84,
                        85
                    },
                    {
                        75, 46, 20, 39, 51,
                        6, 48, 47, 71, 0,
                        0, 0, 0, 45, 45,
                        0, 0, 56, 61, 62,
                        66, 76, 77, 78, 79,
                        80, 81, 82, 83, 84,
                        85
                    },
                    {
                        31, 19, 18, 24, 40,
                        49, 50, 52, 53, 0,
                        0, 0, 0, 45, 45,
                        0, 0, 57, 59, 63,
                        67, 76, 77, 78, 79,
                        80, 81, 82, 83, 84,
                        85
                    },
                    {
                        0, 1, 2, 3, 4,
                        5, 6, 7, 8, 9,
                        10, 11, 12, 13, 14,
                        15, 16, 17, 18, 19,
                        20, 21, 22, 23, 24,
                        25, 26, 27, 70, 70,
                        70, 70
                    },
                    {
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0
                    },
                    {
                        45, 45, 45, 45, 45,
                        45, 45, 45, 45, 45,
                        45, 45, 45, 45, 45,
                        45, 45, 45
                    }
                });
        altFrameIndices = (
                new int[][] {
                    {
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 5,
                        0, 0, 0, 0, 0,
                        0, 9, 0, 0, 0
                    },
                    {
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 1, 6,
                        0, 0, 0, 0, 0,
                        0, 9, 0, 0, 0
                    },
                    {
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 2, 7,
                        0, 0, 0, 0, 0,
                        0, 9, 0, 0, 0
                    },
                    {
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 3, 8,
                        0, 0, 0, 0, 0,
                        0, 9, 0, 0, 0
                    },
                    {
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 28,
                        29, 30, 31
                    },
                    {
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0
                    },
                    {
                        10, 10, 10, 10, 10,
                        10, 10, 10, 10, 10,
                        10, 10, 10, 10, 10,
                        10, 10, 10, 10, 10
                    }
                });
    }
}
