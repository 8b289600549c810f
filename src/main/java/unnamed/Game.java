/*
 * Supplies a MIDP canvas class with two static helpers that mix packed 0xRRGGBB colours, plus
 * static tables that are built once when the class loads. averageColor gives the
 * channel-by-channel midpoint of two colours, and blendColor gives a weighted point anywhere
 * between them. Both are pure functions that read no fields, so they can be called from the paint
 * path or a worker thread in any order. The static initializer sizes the string and label arrays,
 * creates one Text instance, and fills two byte tables. The JVM runs it before any static field is
 * read or any instance is built, so every later use sees those tables already set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Because it extends Canvas, an instance can be put on a MIDP Display and draw itself. Because it
 * implements Runnable, the same instance can be handed to a Thread. Instances share every static
 * field below, and the static initializer sets those fields once for all of them.
 */
public class Game extends Canvas implements Runnable {

    /**
     * Per-instance array of Rect that no shown code assigns, so it stays null until other code
     * sets it; any reader must allow for null.
     */
    public Rect[] cells;
    /**
     * Per-instance counter that Java starts at 0; no code shown here changes it.
     */
    public int hintCount;
    /**
     * Shared by all instances and public, so other classes can read or replace it. The static
     * initializer allocates five slots, and Java leaves each slot null until something stores a
     * Text in it.
     */
    public static Text[] headerLabels;
    /**
     * Single shared Text object, created once in the static initializer; every instance of this
     * class sees that same object.
     */
    private static Text baseTile;
    /**
     * Allocated with 20 slots in the static initializer. Java sets each slot to null, and nothing
     * shown stores a String into them, so callers must handle null entries.
     */
    private static String[] lookupStrings;
    /**
     * Holds 519 signed bytes, filled slot by slot in the static initializer. Its length is fixed
     * by that allocation, so any reader must stay below index 519.
     */
    private static byte[] encodedData;
    /**
     * Shared static int that the static initializer sets to 0. Because it is static, any change to
     * it is seen by every instance and every thread that reads it.
     */
    private static int cursor;
    /**
     * Holds 18 bytes, filled by the last block of the static initializer. Like encodedData it is
     * private and static, so only code in this class can reach it.
     */
    private static byte[] decoderTable;

    /**
     * Returns the per-channel floor average of two 0xRRGGBB colours. Each channel is masked out in
     * place, the two are added, and the sum is shifted right by one extra bit to halve it, then
     * shifted back into position. Alpha bits are dropped, so the result's top byte is always 0.
     * Example: a=0xFF0000, b=0x0000FF gives red 0xFF0000>>17<<16 = 0x7F0000, green 0, blue 0xFF>>1
     * = 0x7F, so the result is 0x7F007F.
     */
    public static int averageColor(int a, int b) {
        // The masks must be applied before adding. Two full channels sum to 0x1FE, one bit wider
        // than the channel, and the right shift then drops the halved-off low bit before the left
        // shift puts the channel back. For example, 0xFF0000+0xFF0000 = 0x1FE0000, >>17 = 0xFF,
        // <<16 = 0xFF0000. The largest sum fits in a positive int, so the arithmetic shift adds no
        // sign bits.
        return (((a & 0xff0000) + (b & 0xff0000)) >> 17 << 16)
                | (((a & 0xff00) + (b & 0xff00)) >> 9 << 8)
                | (((a & 0xff) + (b & 0xff)) >> 1);
    }

    /**
     * Linearly blends colour a into colour b. pos/total is the fraction of b: pos=0 returns a's
     * channels and pos=total returns b's. Each channel is weighted, summed, then divided by total
     * with integer division, which truncates. If total is 0, the division throws
     * ArithmeticException. Alpha is ignored, so the result's top byte is 0. The code assumes 0 <=
     * pos <= total; outside that range a channel can fall below 0 or rise above 255 and spill into
     * the neighbouring channel when the three are ORed together.
     */
    public static int blendColor(int a, int b, int pos, int total) {
        // a's weight. As pos grows toward total, a fades out at the same rate that b fades in, and
        // the two weights always sum to total.
        int remaining = total - pos;
        // Example with a=0xFF0000, b=0x0000FF, pos=1, total=4: remaining is 3. Red is (255*3 +
        // 0*1)/4 = 765/4 = 191 (0xBF), green is 0, and blue is (0*3 + 255*1)/4 = 63 (0x3F), so the
        // result is 0xBF003F. The largest product per channel is 255*total, so total must stay
        // small enough that this cannot overflow an int.
        return ((((a >> 16) & 0xff) * remaining + ((b >> 16) & 0xff) * pos) / total << 16)
                | ((((a >> 8) & 0xff) * remaining + ((b >> 8) & 0xff) * pos) / total << 8)
                | ((a & 0xff) * remaining + (b & 0xff) * pos) / total;
    }

    static {
        // Java fills all 20 slots with null; the rest of this initializer never writes to them.
        lookupStrings = new String[20];
        // The fixed length here must match the highest index written below, 518, or the fill would
        // throw ArrayIndexOutOfBoundsException while the class loads. That error would leave the
        // class unusable.
        encodedData = new byte[519];
        // Sets the shared position explicitly to 0 when the class loads, before any static access
        // can read it.
        cursor = 0;
        // Sized to exactly the 18 entries assigned at the end of this initializer.
        decoderTable = new byte[18];
        // Only the array is allocated here. Its five Text slots stay null, since no element is
        // assigned in this block.
        headerLabels = new Text[5];
        // Built once, so all instances share this one Text rather than each making its own.
        baseTile = new Text();
        Object nullRef = null;
        // Each literal is cast to byte, so values from 128 to 255 are stored as their
        // two's-complement negatives; for example, 182 is stored as -74. Code that reads these
        // entries as unsigned must mask them with 0xFF. The assignments run in index order, and
        // every slot from 0 to 518 is written exactly once.
        encodedData[0] = (byte) 2;
        encodedData[1] = (byte) 121;
        encodedData[2] = (byte) 182;
        encodedData[3] = (byte) 63;
        encodedData[4] = (byte) 70;
        encodedData[5] = (byte) 173;
        encodedData[6] = (byte) 13;
        encodedData[7] = (byte) 140;
        encodedData[8] = (byte) 78;
        encodedData[9] = (byte) 123;
        encodedData[10] = (byte) 255;
        encodedData[11] = (byte) 118;
        encodedData[12] = (byte) 76;
        encodedData[13] = (byte) 194;
        encodedData[14] = (byte) 70;
        encodedData[15] = (byte) 27;
        encodedData[16] = (byte) 80;
        encodedData[17] = (byte) 67;
        encodedData[18] = (byte) 130;
        encodedData[19] = (byte) 132;
        encodedData[20] = (byte) 164;
        encodedData[21] = (byte) 78;
        encodedData[22] = (byte) 247;
        encodedData[23] = (byte) 209;
        encodedData[24] = (byte) 36;
        encodedData[25] = (byte) 84;
        encodedData[26] = (byte) 20;
        encodedData[27] = (byte) 230;
        encodedData[28] = (byte) 209;
        encodedData[29] = (byte) 51;
        encodedData[30] = (byte) 137;
        encodedData[31] = (byte) 164;
        encodedData[32] = (byte) 27;
        encodedData[33] = (byte) 123;
        encodedData[34] = (byte) 84;
        encodedData[35] = (byte) 230;
        encodedData[36] = (byte) 55;
        encodedData[37] = (byte) 93;
        encodedData[38] = (byte) 179;
        encodedData[39] = (byte) 212;
        encodedData[40] = (byte) 203;
        encodedData[41] = (byte) 128;
        encodedData[42] = (byte) 70;
        encodedData[43] = (byte) 151;
        encodedData[44] = (byte) 47;
        encodedData[45] = (byte) 44;
        encodedData[46] = (byte) 102;
        encodedData[47] = (byte) 206;
        encodedData[48] = (byte) 231;
        encodedData[49] = (byte) 22;
        encodedData[50] = (byte) 101;
        encodedData[51] = (byte) 254;
        encodedData[52] = (byte) 28;
        encodedData[53] = (byte) 134;
        encodedData[54] = (byte) 38;
        encodedData[55] = (byte) 198;
        encodedData[56] = (byte) 165;
        encodedData[57] = (byte) 2;
        encodedData[58] = (byte) 53;
        encodedData[59] = (byte) 187;
        encodedData[60] = (byte) 185;
        encodedData[61] = (byte) 194;
        encodedData[62] = (byte) 165;
        encodedData[63] = (byte) 236;
        encodedData[64] = (byte) 165;
        encodedData[65] = (byte) 74;
        encodedData[66] = (byte) 68;
        encodedData[67] = (byte) 18;
        encodedData[68] = (byte) 156;
        encodedData[69] = (byte) 126;
        encodedData[70] = (byte) 195;
        encodedData[71] = (byte) 113;
        encodedData[72] = (byte) 121;
        encodedData[73] = (byte) 45;
        encodedData[74] = (byte) 77;
        encodedData[75] = (byte) 92;
        encodedData[76] = (byte) 12;
        encodedData[77] = (byte) 235;
        encodedData[78] = (byte) 143;
        encodedData[79] = (byte) 80;
        encodedData[80] = (byte) 98;
        encodedData[81] = (byte) 228;
        encodedData[82] = (byte) 238;
        encodedData[83] = (byte) 79;
        encodedData[84] = (byte) 113;
        encodedData[85] = (byte) 125;
        encodedData[86] = (byte) 152;
        encodedData[87] = (byte) 128;
        encodedData[88] = (byte) 13;
        encodedData[89] = (byte) 156;
        encodedData[90] = (byte) 206;
        encodedData[91] = (byte) 157;
        encodedData[92] = (byte) 239;
        encodedData[93] = (byte) 157;
        encodedData[94] = (byte) 196;
        encodedData[95] = (byte) 69;
        encodedData[96] = (byte) 171;
        encodedData[97] = (byte) 88;
        encodedData[98] = (byte) 19;
        encodedData[99] = (byte) 38;
        encodedData[100] = (byte) 50;
        encodedData[101] = (byte) 113;
        encodedData[102] = (byte) 152;
        encodedData[103] = (byte) 94;
        encodedData[104] = (byte) 24;
        encodedData[105] = (byte) 38;
        encodedData[106] = (byte) 80;
        encodedData[107] = (byte) 203;
        encodedData[108] = (byte) 73;
        encodedData[109] = (byte) 67;
        encodedData[110] = (byte) 194;
        encodedData[111] = (byte) 9;
        encodedData[112] = (byte) 68;
        encodedData[113] = (byte) 232;
        encodedData[114] = (byte) 66;
        encodedData[115] = (byte) 61;
        encodedData[116] = (byte) 203;
        encodedData[117] = (byte) 12;
        encodedData[118] = (byte) 146;
        encodedData[119] = (byte) 91;
        encodedData[120] = (byte) 151;
        encodedData[121] = (byte) 27;
        encodedData[122] = (byte) 101;
        encodedData[123] = (byte) 86;
        encodedData[124] = (byte) 45;
        encodedData[125] = (byte) 93;
        encodedData[126] = (byte) 29;
        encodedData[127] = (byte) 174;
        encodedData[128] = (byte) 221;
        encodedData[129] = (byte) 7;
        encodedData[130] = (byte) 148;
        encodedData[131] = (byte) 113;
        encodedData[132] = (byte) 196;
        encodedData[133] = (byte) 255;
        encodedData[134] = (byte) 98;
        encodedData[135] = (byte) 231;
        encodedData[136] = (byte) 200;
        encodedData[137] = (byte) 26;
        encodedData[138] = (byte) 170;
        encodedData[139] = (byte) 194;
        encodedData[140] = (byte) 64;
        encodedData[141] = (byte) 53;
        encodedData[142] = (byte) 27;
        encodedData[143] = (byte) 213;
        encodedData[144] = (byte) 179;
        encodedData[145] = (byte) 238;
        encodedData[146] = (byte) 122;
        encodedData[147] = (byte) 92;
        encodedData[148] = (byte) 236;
        encodedData[149] = (byte) 151;
        encodedData[150] = (byte) 95;
        encodedData[151] = (byte) 209;
        encodedData[152] = (byte) 232;
        encodedData[153] = (byte) 254;
        encodedData[154] = (byte) 67;
        encodedData[155] = (byte) 181;
        encodedData[156] = (byte) 225;
        encodedData[157] = (byte) 181;
        encodedData[158] = (byte) 13;
        encodedData[159] = (byte) 205;
        encodedData[160] = (byte) 241;
        encodedData[161] = (byte) 44;
        encodedData[162] = (byte) 156;
        encodedData[163] = (byte) 189;
        encodedData[164] = (byte) 178;
        encodedData[165] = (byte) 205;
        encodedData[166] = (byte) 63;
        encodedData[167] = (byte) 125;
        encodedData[168] = (byte) 239;
        encodedData[169] = (byte) 142;
        encodedData[170] = (byte) 230;
        encodedData[171] = (byte) 48;
        encodedData[172] = (byte) 158;
        encodedData[173] = (byte) 37;
        encodedData[174] = (byte) 7;
        encodedData[175] = (byte) 228;
        encodedData[176] = (byte) 247;
        encodedData[177] = (byte) 227;
        encodedData[178] = (byte) 8;
        encodedData[179] = (byte) 127;
        encodedData[180] = (byte) 119;
        encodedData[181] = (byte) 232;
        encodedData[182] = (byte) 73;
        encodedData[183] = (byte) 141;
        encodedData[184] = (byte) 75;
        encodedData[185] = (byte) 118;
        encodedData[186] = (byte) 63;
        encodedData[187] = (byte) 42;
        encodedData[188] = (byte) 185;
        encodedData[189] = (byte) 176;
        encodedData[190] = (byte) 201;
        encodedData[191] = (byte) 217;
        encodedData[192] = (byte) 160;
        encodedData[193] = (byte) 139;
        encodedData[194] = (byte) 229;
        encodedData[195] = (byte) 205;
        encodedData[196] = (byte) 71;
        encodedData[197] = (byte) 39;
        encodedData[198] = (byte) 176;
        encodedData[199] = (byte) 189;
        encodedData[200] = (byte) 213;
        encodedData[201] = (byte) 214;
        encodedData[202] = (byte) 47;
        encodedData[203] = (byte) 218;
        encodedData[204] = (byte) 229;
        encodedData[205] = (byte) 217;
        encodedData[206] = (byte) 2;
        encodedData[207] = (byte) 246;
        encodedData[208] = (byte) 174;
        encodedData[209] = (byte) 19;
        encodedData[210] = (byte) 179;
        encodedData[211] = (byte) 238;
        encodedData[212] = (byte) 26;
        encodedData[213] = (byte) 113;
        encodedData[214] = (byte) 105;
        encodedData[215] = (byte) 227;
        encodedData[216] = (byte) 24;
        encodedData[217] = (byte) 81;
        encodedData[218] = (byte) 221;
        encodedData[219] = (byte) 210;
        encodedData[220] = (byte) 208;
        encodedData[221] = (byte) 108;
        encodedData[222] = (byte) 24;
        encodedData[223] = (byte) 213;
        encodedData[224] = (byte) 228;
        encodedData[225] = (byte) 128;
        encodedData[226] = (byte) 38;
        encodedData[227] = (byte) 83;
        encodedData[228] = (byte) 194;
        encodedData[229] = (byte) 158;
        encodedData[230] = (byte) 200;
        encodedData[231] = (byte) 140;
        encodedData[232] = (byte) 210;
        encodedData[233] = (byte) 212;
        encodedData[234] = (byte) 97;
        encodedData[235] = (byte) 164;
        encodedData[236] = (byte) 213;
        encodedData[237] = (byte) 184;
        encodedData[238] = (byte) 124;
        encodedData[239] = (byte) 182;
        encodedData[240] = (byte) 70;
        encodedData[241] = (byte) 90;
        encodedData[242] = (byte) 255;
        encodedData[243] = (byte) 67;
        encodedData[244] = (byte) 109;
        encodedData[245] = (byte) 240;
        encodedData[246] = (byte) 134;
        encodedData[247] = (byte) 130;
        encodedData[248] = (byte) 177;
        encodedData[249] = (byte) 1;
        encodedData[250] = (byte) 11;
        encodedData[251] = (byte) 194;
        encodedData[252] = (byte) 147;
        encodedData[253] = (byte) 107;
        encodedData[254] = (byte) 63;
        encodedData[255] = (byte) 6;
        encodedData[256] = (byte) 165;
        encodedData[257] = (byte) 253;
        encodedData[258] = (byte) 114;
        encodedData[259] = (byte) 46;
        encodedData[260] = (byte) 30;
        encodedData[261] = (byte) 136;
        encodedData[262] = (byte) 115;
        encodedData[263] = (byte) 55;
        encodedData[264] = (byte) 215;
        encodedData[265] = (byte) 198;
        encodedData[266] = (byte) 36;
        encodedData[267] = (byte) 148;
        encodedData[268] = (byte) 76;
        encodedData[269] = (byte) 202;
        encodedData[270] = (byte) 254;
        encodedData[271] = (byte) 41;
        encodedData[272] = (byte) 98;
        encodedData[273] = (byte) 203;
        encodedData[274] = (byte) 37;
        encodedData[275] = (byte) 45;
        encodedData[276] = (byte) 43;
        encodedData[277] = (byte) 213;
        encodedData[278] = (byte) 126;
        encodedData[279] = (byte) 198;
        encodedData[280] = (byte) 134;
        encodedData[281] = (byte) 119;
        encodedData[282] = (byte) 126;
        encodedData[283] = (byte) 155;
        encodedData[284] = (byte) 158;
        encodedData[285] = (byte) 229;
        encodedData[286] = (byte) 152;
        encodedData[287] = (byte) 250;
        encodedData[288] = (byte) 247;
        encodedData[289] = (byte) 209;
        encodedData[290] = (byte) 25;
        encodedData[291] = (byte) 145;
        encodedData[292] = (byte) 208;
        encodedData[293] = (byte) 111;
        encodedData[294] = (byte) 21;
        encodedData[295] = (byte) 21;
        encodedData[296] = (byte) 1;
        encodedData[297] = (byte) 172;
        encodedData[298] = (byte) 2;
        encodedData[299] = (byte) 38;
        encodedData[300] = (byte) 240;
        encodedData[301] = (byte) 65;
        encodedData[302] = (byte) 222;
        encodedData[303] = (byte) 118;
        encodedData[304] = (byte) 44;
        encodedData[305] = (byte) 170;
        encodedData[306] = (byte) 67;
        encodedData[307] = (byte) 245;
        encodedData[308] = (byte) 227;
        encodedData[309] = (byte) 108;
        encodedData[310] = (byte) 16;
        encodedData[311] = (byte) 55;
        encodedData[312] = (byte) 253;
        encodedData[313] = (byte) 16;
        encodedData[314] = (byte) 54;
        encodedData[315] = (byte) 28;
        encodedData[316] = (byte) 211;
        encodedData[317] = (byte) 42;
        encodedData[318] = (byte) 103;
        encodedData[319] = (byte) 224;
        encodedData[320] = (byte) 117;
        encodedData[321] = (byte) 1;
        encodedData[322] = (byte) 127;
        encodedData[323] = (byte) 214;
        encodedData[324] = (byte) 129;
        encodedData[325] = (byte) 51;
        encodedData[326] = (byte) 221;
        encodedData[327] = (byte) 76;
        encodedData[328] = (byte) 218;
        encodedData[329] = (byte) 190;
        encodedData[330] = (byte) 89;
        encodedData[331] = (byte) 92;
        encodedData[332] = (byte) 226;
        encodedData[333] = (byte) 84;
        encodedData[334] = (byte) 24;
        encodedData[335] = (byte) 192;
        encodedData[336] = (byte) 94;
        encodedData[337] = (byte) 131;
        encodedData[338] = (byte) 186;
        encodedData[339] = (byte) 77;
        encodedData[340] = (byte) 184;
        encodedData[341] = (byte) 221;
        encodedData[342] = (byte) 9;
        encodedData[343] = (byte) 104;
        encodedData[344] = (byte) 127;
        encodedData[345] = (byte) 119;
        encodedData[346] = (byte) 186;
        encodedData[347] = (byte) 115;
        encodedData[348] = (byte) 109;
        encodedData[349] = (byte) 35;
        encodedData[350] = (byte) 72;
        encodedData[351] = (byte) 106;
        encodedData[352] = (byte) 116;
        encodedData[353] = (byte) 11;
        encodedData[354] = (byte) 208;
        encodedData[355] = (byte) 111;
        encodedData[356] = (byte) 113;
        encodedData[357] = (byte) 172;
        encodedData[358] = (byte) 48;
        encodedData[359] = (byte) 195;
        encodedData[360] = (byte) 95;
        encodedData[361] = (byte) 31;
        encodedData[362] = (byte) 219;
        encodedData[363] = (byte) 89;
        encodedData[364] = (byte) 200;
        encodedData[365] = (byte) 101;
        encodedData[366] = (byte) 248;
        encodedData[367] = (byte) 179;
        encodedData[368] = (byte) 170;
        encodedData[369] = (byte) 230;
        encodedData[370] = (byte) 216;
        encodedData[371] = (byte) 203;
        encodedData[372] = (byte) 8;
        encodedData[373] = (byte) 172;
        encodedData[374] = (byte) 228;
        encodedData[375] = (byte) 31;
        encodedData[376] = (byte) 169;
        encodedData[377] = (byte) 132;
        encodedData[378] = (byte) 195;
        encodedData[379] = (byte) 190;
        encodedData[380] = (byte) 90;
        encodedData[381] = (byte) 167;
        encodedData[382] = (byte) 79;
        encodedData[383] = (byte) 238;
        encodedData[384] = (byte) 93;
        encodedData[385] = (byte) 47;
        encodedData[386] = (byte) 17;
        encodedData[387] = (byte) 59;
        encodedData[388] = (byte) 132;
        encodedData[389] = (byte) 55;
        encodedData[390] = (byte) 215;
        encodedData[391] = (byte) 37;
        encodedData[392] = (byte) 246;
        encodedData[393] = (byte) 38;
        encodedData[394] = (byte) 173;
        encodedData[395] = (byte) 216;
        encodedData[396] = (byte) 150;
        encodedData[397] = (byte) 30;
        encodedData[398] = (byte) 42;
        encodedData[399] = (byte) 231;
        encodedData[400] = (byte) 107;
        encodedData[401] = (byte) 5;
        encodedData[402] = (byte) 77;
        encodedData[403] = (byte) 29;
        encodedData[404] = (byte) 148;
        encodedData[405] = (byte) 234;
        encodedData[406] = (byte) 199;
        encodedData[407] = (byte) 108;
        encodedData[408] = (byte) 58;
        encodedData[409] = (byte) 173;
        encodedData[410] = (byte) 116;
        encodedData[411] = (byte) 92;
        encodedData[412] = (byte) 65;
        encodedData[413] = (byte) 204;
        encodedData[414] = (byte) 153;
        encodedData[415] = (byte) 63;
        encodedData[416] = (byte) 186;
        encodedData[417] = (byte) 211;
        encodedData[418] = (byte) 156;
        encodedData[419] = (byte) 181;
        encodedData[420] = (byte) 234;
        encodedData[421] = (byte) 83;
        encodedData[422] = (byte) 118;
        encodedData[423] = (byte) 69;
        encodedData[424] = (byte) 181;
        encodedData[425] = (byte) 32;
        encodedData[426] = (byte) 162;
        encodedData[427] = (byte) 144;
        encodedData[428] = (byte) 208;
        encodedData[429] = (byte) 36;
        encodedData[430] = (byte) 82;
        encodedData[431] = (byte) 9;
        encodedData[432] = (byte) 141;
        encodedData[433] = (byte) 76;
        encodedData[434] = (byte) 133;
        encodedData[435] = (byte) 254;
        encodedData[436] = (byte) 37;
        encodedData[437] = (byte) 77;
        encodedData[438] = (byte) 123;
        encodedData[439] = (byte) 189;
        encodedData[440] = (byte) 227;
        encodedData[441] = (byte) 20;
        encodedData[442] = (byte) 19;
        encodedData[443] = (byte) 12;
        encodedData[444] = (byte) 114;
        encodedData[445] = (byte) 253;
        encodedData[446] = (byte) 124;
        encodedData[447] = (byte) 43;
        encodedData[448] = (byte) 58;
        encodedData[449] = (byte) 134;
        encodedData[450] = (byte) 246;
        encodedData[451] = (byte) 161;
        encodedData[452] = (byte) 114;
        encodedData[453] = (byte) 147;
        encodedData[454] = (byte) 160;
        encodedData[455] = (byte) 100;
        encodedData[456] = (byte) 242;
        encodedData[457] = (byte) 13;
        encodedData[458] = (byte) 14;
        encodedData[459] = (byte) 140;
        encodedData[460] = (byte) 131;
        encodedData[461] = (byte) 200;
        encodedData[462] = (byte) 124;
        encodedData[463] = (byte) 207;
        encodedData[464] = (byte) 19;
        encodedData[465] = (byte) 124;
        encodedData[466] = (byte) 242;
        encodedData[467] = (byte) 26;
        encodedData[468] = (byte) 236;
        encodedData[469] = (byte) 63;
        encodedData[470] = (byte) 9;
        encodedData[471] = (byte) 30;
        encodedData[472] = (byte) 98;
        encodedData[473] = (byte) 36;
        encodedData[474] = (byte) 58;
        encodedData[475] = (byte) 238;
        encodedData[476] = (byte) 138;
        encodedData[477] = (byte) 72;
        encodedData[478] = (byte) 76;
        encodedData[479] = (byte) 71;
        encodedData[480] = (byte) 200;
        encodedData[481] = (byte) 210;
        encodedData[482] = (byte) 233;
        encodedData[483] = (byte) 116;
        encodedData[484] = (byte) 154;
        encodedData[485] = (byte) 46;
        encodedData[486] = (byte) 189;
        encodedData[487] = (byte) 23;
        encodedData[488] = (byte) 173;
        encodedData[489] = (byte) 6;
        encodedData[490] = (byte) 87;
        encodedData[491] = (byte) 232;
        encodedData[492] = (byte) 199;
        encodedData[493] = (byte) 179;
        encodedData[494] = (byte) 210;
        encodedData[495] = (byte) 48;
        encodedData[496] = (byte) 9;
        encodedData[497] = (byte) 249;
        encodedData[498] = (byte) 248;
        encodedData[499] = (byte) 55;
        encodedData[500] = (byte) 160;
        encodedData[501] = (byte) 111;
        encodedData[502] = (byte) 153;
        encodedData[503] = (byte) 60;
        encodedData[504] = (byte) 99;
        encodedData[505] = (byte) 160;
        encodedData[506] = (byte) 189;
        encodedData[507] = (byte) 175;
        encodedData[508] = (byte) 240;
        encodedData[509] = (byte) 87;
        encodedData[510] = (byte) 122;
        encodedData[511] = (byte) 67;
        encodedData[512] = (byte) 205;
        encodedData[513] = (byte) 105;
        encodedData[514] = (byte) 227;
        encodedData[515] = (byte) 217;
        encodedData[516] = (byte) 143;
        encodedData[517] = (byte) 35;
        // Last slot of encodedData. After this line the whole 519-byte table is filled, and no
        // code shown here writes to it again.
        encodedData[518] = (byte) 51;
        Object objectRef = null;
        // Fills decoderTable in index order. Every literal here is below 128, so the byte cast
        // leaves each value unchanged. Slots 0 through 17 are all written once, matching the
        // length set above.
        decoderTable[0] = (byte) 98;
        decoderTable[1] = (byte) 111;
        decoderTable[2] = (byte) 97;
        decoderTable[3] = (byte) 114;
        decoderTable[4] = (byte) 100;
        decoderTable[5] = (byte) 46;
        decoderTable[6] = (byte) 115;
        decoderTable[7] = (byte) 105;
        decoderTable[8] = (byte) 116;
        decoderTable[9] = (byte) 101;
        decoderTable[10] = (byte) 46;
        decoderTable[11] = (byte) 101;
        decoderTable[12] = (byte) 120;
        decoderTable[13] = (byte) 97;
        decoderTable[14] = (byte) 109;
        decoderTable[15] = (byte) 112;
        decoderTable[16] = (byte) 108;
        // Final entry of decoderTable. When the initializer returns, both byte tables are
        // complete, cursor is 0, and the arrays and the shared Text are in place before any other
        // static member can be used.
        decoderTable[17] = (byte) 101;
    }
}
