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

import com.ea.monopoly.MonopolyMIDlet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Because it extends Canvas, an instance can be put on a MIDP Display and draw itself. Because it
 * implements Runnable, the same instance can be handed to a Thread. Instances share every static
 * field below, and the static initializer sets those fields once for all of them.
 */
public class Game extends Canvas implements Runnable {

    /**
     * Counts how many times key 4 is held down; press and release keep it at zero or above.
     */
    public int leftHeldCount;
	/**
	 * Static buffers shared with other drawing code; index 0 is refilled by several draws in a
	 * single frame.
	 */
    /**
     * Shared by all instances and public, so other classes can read or replace it. The static
     * initializer allocates five slots, and Java leaves each slot null until something stores a
     * Text in it.
     */
    public static Text[] sharedTexts;
    /**
     * Single shared Text object, created once in the static initializer; every instance of this
     * class sees that same object.
     */
    private static Text textBuffer;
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
        sharedTexts = new Text[5];
        // Built once, so all instances share this one Text rather than each making its own.
        textBuffer = new Text();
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

    /*
     * Draws a board game screen on a MIDP Canvas through PixelCanvas. It draws tiled backgrounds, a
     * board frame with an animated border width, owner markers and highlight overlays on the 40 tiles,
     * player tokens spread out on shared tiles, a strip of per-player bars across the top, a repeating
     * message line and a footer with two text labels. Board and player data are read from the static
     * Board class, and options, sound and text loading go through GameCanvas. The scratch
     * rects innerRect and haloRect are shared: drawBevel uses innerRect, and fillHalo,
     * fillGradientHalo and drawRow use haloRect, so none of these may run while another still
     * needs that rect. The fields state, animTick, selectedTile and selectedPlayer choose which
     * overlays drawBoard shows.
     */

    /**
     * Code of the second soft label; key 18 is resolved through mapKeyCode with this value.
     */
	/**
	 * Text id of the right-hand footer label; -1 hides it.
	 */
	private int rightLabel;
    /**
     * Code of the first soft label; key 17 is resolved through mapKeyCode with it, and key 13 is
     * redirected by comparing it with 275 and 276.
     */
	/**
	 * Text id of the left-hand footer label; -1 hides it.
	 */
	private int leftLabel;
	// Image drawn in strips as the board border.
	public Image boardImage;
	/**
	 * When this is wider than 75, the trade name boxes are drawn without the token icon.
	 */
	/**
	 * Width of a fully grown player bar in drawRows; collapsedBarWidth is the width of a collapsed bar.
	 */
	private int fullBarWidth;
	private int collapsedBarWidth;
	/**
	 * While false, bars other than the selected one show no value icon.
	 */
	private boolean barIconsFit;
    /**
     * Selects both the branch of tick's switch and the painter in paintGame; 40 and 41 are the
     * loading states handled separately in both methods.
     */
    /**
     * Current screen or turn phase; nearly every branch of the key and action handlers tests this
     * value.
     */
    /**
     * Current state number; changeState is the only code shown that assigns it, though cases 29
     * and 30 overwrite it with 28 after setup.
     */
	public int state;
	/**
	 * paintTrade reads this as a 0..750 cycle that peaks at 375.
	 */
    /**
     * Kept in the range 0 to 750 by tick.
     */
	/**
	 * drawBoard expects 0..750 and folds it into a 0..375..0 pulse.
	 */
	public int animTick;
	// --- art assets ---
	public Animation sprites;
	public Animation barFrames;
	public Style darkFont;
	public Style textFont;
	public Style titleFont;
	/**
	 * Largest pixel offset of a bouncing owner marker, reached at the pulse peak.
	 */
	public int bounceRange;
	public int screenWidth;
	public int screenHeight;
	public int centerX;
    /**
     * Horizontal offset of the scrolling text; tick moves it left and wraps it by scrollWidth.
     */
	/**
	 * x of the first copy of the message; captionY is its y.
	 */
	public int scrollX;
	public int captionY;
	public int barHeight;
	public int footerHeight;
	/**
	 * Owner whose markers bounce while state is 24.
	 */
	public int selectedPlayer;
    /**
     * Tile index used by state 24 for upgrade and build prices; -1 means no tile is selected.
     */
	/**
	 * Tile index outlined while state is 24; values outside 0..39 draw nothing.
	 */
	public int selectedTile;
	public int tradeInitiator;
	private Image footerImage;
	private Image backgroundTile;
	public Animation tokenIcons;
    /** Width after which the scrolling text wraps around. */
	/**
	 * Width of scrollText, measured in startCaptionScroll; used as the spacing between repeated
	 * copies.
	 */
	private int scrollWidth;
	public Text scrollText;
	public int delay;
	/**
	 * growFrom and growTo are the start and end border widths, growLength the animation
	 * length, growTimeLeft the steps left, and boardMargin the border width when no animation runs.
	 */
	private int growFrom;
	private int growTo;
	/**
	 * Equal gap between player bars, set by computeGap and read by drawRows.
	 */
	private int barGap;
	private int growLength;
    /**
     * Countdown in milliseconds for the cells[0] size animation from growFrom to growTo over
     * growLength; zero means no animation is running.
     */
	private int growTimeLeft;
	private int boardMargin;
			
		/**
		 * Subtracted from hashString results before they are compared with checkValue and
		 * checksum.
		 */
	private static long baseKey;
	private static long checkValue2 = 1788025160;

	/**
	 * Hatches rect with 45-degree lines two pixels apart: the first loop starts them on the top
	 * edge, the second on the left edge from y + 2, so the corner line is not drawn twice.
	 */
	public static void drawHatching(PixelCanvas pixels, Rect rect) {
		for (int x = rect.x; x < rect.x + rect.width - 1; x += 2) {
			int step;
			// Each line is as long as the smaller of the space left to the right and the height,
			// so it ends inside the rect; for a 10x4 rect, x = 0 gives step 3 and x = 8 gives step
			// 1.
			if (rect.x + rect.width - 1 - x > rect.height - 1) {
				step = rect.height - 1;
			} else {
				step = rect.x + rect.width - 1 - x;
			}
			pixels.drawLine(x, rect.y, x + step, rect.y + step, 0);
		}
		for (int y = rect.y + 2; y < rect.y + rect.height - 1; y += 2) {
			int step;
			if (rect.y + rect.height - 1 - y > rect.width - 1) {
				step = rect.width - 1;
			} else {
				step = rect.y + rect.height - 1 - y;
			}
			pixels.drawLine(rect.x, y, rect.x + step, y + step, 0);
		}
	}

	/**
	 * Fill {@code count} rectangles, each one pixel larger than {@code rect}
	 * than the previous, with colours blended between {@code fromColor} and
	 * {@code toColor}; the blend peaks at the middle step.
	 */
	public final void fillHalo(PixelCanvas pixels, Rect rect, int count, int fromColor, int toColor) {
		for (int step = 1; step <= count; step++) {
			haloRect.setInset(rect, -step, -step);
			int delta;
			int blend;
			// With count 4 the blends are 2, 4, 2, 0 for steps 1..4, so the middle step gets the
			// full toColor weight.
			if ((delta = count - step * 2) < 0) {
				blend = count + delta;
			} else {
				blend = count - delta;
			}
			pixels.fillRect(haloRect, blendColor(fromColor, toColor, blend, count));
		}
	}

	/**
	 * Like {@link #fillHalo} but blends from {@code fromColor} to
	 * {@code toColor} as the step index grows: step {@code i} fills with
	 * {@code blendColor(fromColor, toColor, i - 1, count - 1)}.
	 */
	public final void fillGradientHalo(PixelCanvas pixels, Rect rect, int count, int fromColor, int toColor) {
		for (int step = 1; step <= count; step++) {
			haloRect.setInset(rect, -step, -step);
			// With count 3 the blends are 0/2, 1/2 and 2/2, so the last and largest rect gets
			// toColor.
			pixels.fillRect(haloRect, blendColor(fromColor, toColor, step - 1, count - 1));
		}
	}

	/**
	 * Draw an outline along {@code rect} whose corners are cut diagonally by
	 * {@code thickness} pixels. With {@code steps > 1} the outline is drawn
	 * {@code steps} times on rects offset around the original one.
	 */
	public final void drawBevel(PixelCanvas pixels, Rect rect, int thickness, int color, int steps) {
		if (steps > 1) {
			// Unary minus binds before the shift, so steps 3 gives -3 >> 1 = -2 and offsets -2,
			// -1, 0, with thickness + 2, + 1, + 0; outer outlines get a larger corner cut.
			int offset = -steps >> 1;
			for (int s = 0; s < steps; s++) {
				innerRect.setInset(rect, offset, offset);
				// The single-pass branch never touches innerRect, so passing it as rect here is
				// fine.
				drawBevel(pixels, innerRect, thickness - offset, color, 1);
				offset++;
			}
			return;
		}
		// The inner values mark where each straight edge stops and the diagonal corner cut begins.
		int left, innerLeft = (left = rect.x) + thickness;
		int right, innerRight = (right = left + rect.width - 1) - thickness;
		int top, innerTop = (top = rect.y) + thickness;
		int bottom, innerBottom = (bottom = top + rect.height - 1) - thickness;
		pixels.drawLine(innerLeft, top, innerRight, top, color);
		pixels.drawLine(innerLeft, bottom, innerRight, bottom, color);
		pixels.drawLine(left, innerTop, left, innerBottom, color);
		pixels.drawLine(right, innerTop, right, innerBottom, color);
		// These four lines join the straight edges diagonally across the corners.
		pixels.drawLine(left, innerTop, innerLeft, top, color);
		pixels.drawLine(innerRight, top, right, innerTop, color);
		pixels.drawLine(left, innerBottom, innerLeft, bottom, color);
		pixels.drawLine(innerRight, bottom, right, innerBottom, color);
	}

	/**
	 * Single-pass outline — {@code drawBevel(pixels, r, t, color, 1)}.
	 */
	public final void drawBevelOne(PixelCanvas pixels, Rect rect, int thickness, int color) {
		drawBevel(pixels, rect, thickness, color, 1);
	}

	/**
	 * Draw {@code text} at a pixel position with a shadow: {@code darkFont}
	 * one pixel down-right, then {@code textFont} on top.
	 */
	public final void drawText(PixelCanvas pixels, Text text, int x, int y) {
		darkFont.drawText(pixels, text, x + 1, y + 1);
		textFont.drawText(pixels, text, x, y);
	}

	public final void drawTiles(PixelCanvas pixels) {
		// One extra tile per row and column (<= in the loops) covers the part of the screen left
		// after whole tiles; the image must have a nonzero size.
		int cols = screenWidth / backgroundTile.getWidth();
		int rows = screenHeight / backgroundTile.getHeight();
		int x = 0;
		for (int i = 0; i <= cols; i++) {
			int y = 0;
			for (int j = 0; j <= rows; j++) {
				pixels.drawImageAt(backgroundTile, x, y);
				y += backgroundTile.getHeight();
			}
			x += backgroundTile.getWidth();
		}
	}

	// --- misc helpers ---
	/**
	 * Interpolate between {@code low} and {@code high} at progress
	 * {@code pos / total} with the given easing mode:
	 * <ul>
	 * <li>0 — linear</li>
	 * <li>1 and 2 — eased progress</li>
	 * <li>3 / 4 — split at 3/5 of the range: the first part runs past
	 * {@code high} by a tenth of the range, the rest comes back to it</li>
	 * </ul>
	 */
	public final int interpolate(int low, int high, int pos, int total, int mode) {
		int split = total * 3 / 5;
		int rest = total - split;
		switch (mode) {
			case 1:
				// Ease-in: with total 100 and pos 50 this gives 100 - 25000 / 300 = 17, and pos 0
				// and pos total still map to 0 and total.
				pos = total - total * (total - pos) * 5 / (total - pos + (total >> 2) << 2);
				break;
			case 2:
				// Ease-out: with total 100 and pos 50 this gives 25000 / 300 = 83; pos total gives
				// 5T² / 5T = T.
				pos = total * pos * 5 / (pos + (total >> 2) << 2);
				break;
			case 3:
			case 4: {
				int modeA, modeB;
				if (mode == 3) {
					modeA = 2;
					modeB = 1;
				} else {
					modeB = 2;
					modeA = 1;
				}
				// With low 0, high 100 and total 100: split is 60 and the overshoot target is 110,
				// so pos 60 returns exactly 110 and the remaining 40 steps ease back to 100.
				if (pos >= split) {
					return interpolate(high + (high - low) / 10, high, pos - split, rest, modeA);
				}
				return interpolate(low, high + (high - low) / 10, pos, split, modeB);
			}
			default:
				break;
		}
		// total must be nonzero; integer division rounds the result toward zero.
		return (low * (total - pos) + high * pos) / total;
	}

	public final void playSoundEffect(int slot) {
		// Only slots 0..19 are handled; when option 0 is off, they are ignored unless state is 3.
		if (slot >= 0 && slot < 20) {
			if (!GameCanvas.optionFlags[0] && state != 3) {
				return;
			}
			GameCanvas.resetSound();
			GameCanvas.playEffect(slot, 0);
			return;
		}
	}

	public final void playMusic(int slot) {
		if (musicSlot != slot) {
			// The value is kept even when it is out of range, so a later saveAndApplySettings
			// replays it.
			musicSlot = slot;
		}
		if (slot >= 0 && slot < 20) {
			if (!GameCanvas.optionFlags[0] && state != 3) {
				return;
			}
			// playEffect(slot, -1) is called only when isSoundPlaying reports that nothing is
			// playing in that slot.
			if (!GameCanvas.isSoundPlaying(slot)) {
				GameCanvas.resetSound();
				GameCanvas.playEffect(slot, -1);
			}
			return;
		}
		// Any out-of-range slot resets the sound whatever the options say.
		GameCanvas.resetSound();
	}

	public final void saveAndApplySettings() {
		GameCanvas.saveSettings();
		// Applies option 0 to sound after saving, then reselects the last player or silences the
		// sound.
		GameCanvas.setSoundEnabled(GameCanvas.optionFlags[0]);
		if (GameCanvas.optionFlags[0]) {
			playMusic(musicSlot);
			return;
		}
		GameCanvas.resetSound();
	}

	public final void drawScrollingCaption(PixelCanvas pixels) {
		if (scrollText == null) {
			return;
		}
		int x = scrollX;
		// Copies repeat every scrollWidth pixels until past the right edge; scrollWidth must be
		// positive (startCaptionScroll with non-empty text), or the loop never ends.
		do {
			drawText(pixels, scrollText, x, captionY);
		} while ((x += scrollWidth) < screenWidth);
	}

	// --- scrolling message, drawn from scrollText
	/** Start the scrolling message: measure it, place it, remember its row. */
	public final void startCaptionScroll(int rowY) {
		// scrollText must be set first; each copy starts at the screen centre and sits at row
		// rowY.
		scrollWidth = textFont.stringWidth(scrollText);
		delay = 50;
		scrollX = centerX;
		captionY = rowY;
	}

	/** Append one looked-up text, optionally followed by a second one. */
	public final void appendCaptionTexts(int first, int second) {
		// append returns the Text to keep using, so the field is reassigned each time; second
		// values of 0 or less are skipped.
		scrollText = scrollText.appendText(loadScratchText(first));
		if (second <= 0) {
			return;
		}
		scrollText = scrollText.appendText(loadScratchText(second));
	}

	/**
	 * Append {@code text}, followed by the looked-up text for {@code textId}.
	 */
	public final void appendMessage(Text text, int textId) {
		scrollText = scrollText.appendText(text);
		scrollText = scrollText.appendText(loadScratchText(textId));
	}

	/**
	 * The board: border strips, owner markers on the tiles, highlighted
	 * tiles and the player tokens with stacking offsets.
	 */
	private void drawBoard(PixelCanvas pixels) {
		// The tick is folded into a triangle wave: 500 gives 250. bounce is then bounceRange at
		// the peak, e.g. 6 * 125 * 2 / 750 = 2 at pulse 125.
		int pulse = animTick < 375 ? animTick : 750 - animTick;
		int bounce = bounceRange * pulse * 2 / 750;
		if (boardImage != null) {
			int border;
			if (growTimeLeft > 0) {
				// Linear from growFrom to growTo as growTimeLeft counts down from growLength
				// to 0.
				border = interpolate(growFrom, growTo, growLength - growTimeLeft, growLength, 0);
			} else {
				border = boardMargin;
			}
			// The border image is drawn four times, each clipped to one edge
			// strip of width border + 1.
			pixels.pushClip();
			// top edge strip
			pixels.setAbsoluteClipRect(boardRect.x, boardRect.y,
					boardRect.width, border + 1);
			pixels.drawImageAt(boardImage, boardRect.x, boardRect.y);
			// left edge strip
			pixels.setAbsoluteClipRect(
					boardRect.x,
					boardRect.y + border - 1, border + 1, boardRect.height - border * 2 + 2);
			pixels.drawImageAt(boardImage, boardRect.x, boardRect.y);
			// bottom edge strip
			pixels.setAbsoluteClipRect(
					boardRect.x,
					boardRect.y + boardRect.height - border - 1, boardRect.width, border + 1);
			pixels.drawImageAt(boardImage, boardRect.x, boardRect.y);
			// right edge strip
			pixels.setAbsoluteClipRect(
					boardRect.x + boardRect.width - border - 1,
					boardRect.y + border - 1, border + 1, boardRect.height - border * 2 + 2);
			pixels.drawImageAt(boardImage, boardRect.x, boardRect.y);
			pixels.popClip();
		}
		// owner markers, and the highlight overlays of states 32 / 33 / 34
		for (int index = 0; index < 40; index++) {
			Rect cell = cells[index];
			if (Board.ownerOf(index) >= 0) {
				// Only the markers of owner selectedPlayer bounce, and only in state 24.
				boolean isEventTile = state == 24 && Board.ownerOf(index) == selectedPlayer;
				// Each owner has four frames, one per board side: owner 1 on tile 5 uses frame 28
				// + 4 = 32.
				int offset = Board.ownerOf(index) << 2;
				// Tiles 0-9 put the marker below the cell, 10-19 left, 20-29 above and 30-39
				// right; the bounce always pushes it away from the cell.
				if (index < 10) {
					sprites.setFrame(28 + offset);
					sprites.draw(pixels, cell.x + (cell.width - sprites.getWidth() >> 1),
							cell.y + cell.height + (isEventTile ? bounce : 0));
				} else if (index < 20) {
					sprites.setFrame(31 + offset);
					sprites.draw(pixels, cell.x - sprites.getWidth() - (isEventTile ? bounce : 0),
							(cell.y + (cell.height - sprites.getHeight() >> 1)));
				} else if (index < 30) {
					sprites.setFrame(29 + offset);
					sprites.draw(pixels, cell.x + (cell.width - sprites.getWidth() >> 1),
							(cell.y - sprites.getHeight() - (isEventTile ? bounce : 0)));
				} else {
					sprites.setFrame(30 + offset);
					sprites.draw(pixels, cell.x + cell.width + (isEventTile ? bounce : 0), cell.y + (cell.height - sprites.getHeight() >> 1));
				}
			}
			// && binds first: states 32 and 33 mark tiles below their max level, and state 34
			// marks tiles with an event.
			if ((state == 33 || state == 32) && Board.getBuildLevel(index) != Board.getLevelBefore(index)
					|| state == 34 && Board.isInTrade(index)) {
				// The outer colour pulses from 0 toward the fixed colour in step with the marker
				// bounce.
				fillGradientHalo(pixels, cell, 2, 16771584, blendColor(0, 16771584, pulse, 375));
			}
		}
		// selected tile (state 24), if it's on the board
		if (state == 24 && selectedTile >= 0 && selectedTile < 40) {
			fillGradientHalo(pixels, cells[selectedTile], 2, 16771584, averageColor(0, 16771584));
		}
		// player tokens with stacking offsets
		for (int index = 0; index < Board.getPlayerCount(); index++) {
			// Seats are visited starting after the current turn, so the current player is drawn
			// last and on top; with 4 players on turn 1 the order is 2, 3, 0, 1.
			int seat = (index + Board.getCurrentPlayerIndex() + 1) % Board.getPlayerCount();
			if (!Board.getPlayer(seat).isFinished) {
				int position = Board.getPlayer(seat).position;
				int stack = 0;
				// Count the seats drawn before this one on the same tile; that
				// count is this token's stacking index.
				for (int k = 0; k < index; k++) {
					// Every seat drawn earlier on the same tile counts, finished ones included.
					if (Board.getPlayer((k + 1 + Board.getCurrentPlayerIndex()) % Board.getPlayerCount()).position == position) {
						stack++;
					}
				}
				// Adding 4 sends jailed tokens on tile 10 to the stack >= 4 layout in drawToken.
				if (Board.getPlayer(seat).isInJail()) {
					stack += 4;
				}
				// The current player gets its own icon at seat + 5, with icon 9 drawn over it.
				if (seat == Board.getCurrentPlayerIndex()) {
					drawToken(pixels, position, seat + 4 + 1, stack);
					drawToken(pixels, position, 9, stack);
				} else {
					drawToken(pixels, position, seat, stack);
				}
			}
		}
	}

	/**
	 * Draw one token icon on tile {@code cellIndex} (0-39), offset by its
	 * stacking index so that tokens on the same tile don't cover each other.
	 *
	 * @param cellIndex tile index (0-39).
	 * @param tokenSlot icon index.
	 * @param stack     overlap index (0 = first, 1 = second, ...).
	 */
	private void drawToken(PixelCanvas pixels, int cellIndex, int tokenSlot, int stack) {
		Rect cell = cells[cellIndex];
		// The frame width is used as both width and height, so token frames are treated as square.
		tokenIcons.setFrame(40 + tokenSlot);
		int size = tokenIcons.getWidth();
		int centerXPos = cell.x + (cell.width >> 1);
		int centerYPos = cell.y + (cell.height >> 1);
		int x = centerXPos - (size >> 1);
		int y = centerYPos - (size >> 1);
		// Tile 10 is left out here because its layout is set below and overrides these positions.
		if (cellIndex == 0 || cellIndex == 20 || cellIndex == 30) {
			// Corner tiles: odd stack indices go left of the centre, even ones
			// right; indices above 1 move down half a cell.
			if ((stack & 1) != 0) {
				x -= cell.width >> 2;
			} else {
				x += cell.width >> 2;
			}
			// With more than two players, corner tokens move up a quarter cell to make room for
			// the second row.
			if (Board.getPlayerCount() > 2) {
				y -= cell.height >> 2;
			}
			if (stack > 1) {
				y += cell.height >> 1;
			}
		} else if (stack != 0) {
			// Each stack index moves the token half a token further, along the side of the board
			// that holds the tile; the shared corner indices take the first matching branch.
			int step = size * stack >> 1;
			if (cellIndex >= 0 && cellIndex <= 10) {
				y += step;
			} else if (cellIndex >= 10 && cellIndex <= 20) {
				x -= step;
			} else if (cellIndex >= 20 && cellIndex <= 30) {
				y -= step;
			} else if (cellIndex >= 30) {
				x += step;
			}
		}
		// Stack 0 to 3 sit along the cell edges; jailed tokens (stack 4 and up) fill a two-column
		// grid from the top-right, e.g. 4 at (right, top), 5 at (right - size, top), 6 at (right,
		// top + size).
		if (cellIndex == 10) {
			if (stack == 0) {
				x = cell.x + -1;
				y = cell.y;
			} else if (stack == 1) {
				x = cell.x + -1;
				y = cell.y + (cell.height >> 1);
			} else if (stack == 2) {
				x = cell.x + (cell.width >> 1);
				y = cell.y + cell.height - size;
			} else if (stack == 3) {
				x = cell.x + cell.width - size;
				y = cell.y + cell.height - size;
			} else {
				int right = cell.x + cell.width - size;
				int top = cell.y + 1;
				x = right - size * (stack - 4 & 1);
				y = top + size * (stack - 4 >> 1);
			}
		}
		tokenIcons.draw(pixels, x, y);
	}

	public final void drawSeatBar(PixelCanvas pixels, Rect rect, int selectedSeat, int value) {
		for (int i = 0; i < 4; i++) {
			// Maps a seat-order value to its index 0..3; a value not found in seatOrder is passed
			// on unchanged.
			if (selectedSeat == Board.seatOrder[i]) {
				selectedSeat = i;
				break;
			}
		}
		drawRowFlagged(pixels, rect.x, rect.y, rect.width, selectedSeat, value, null, 2);
		// Flag 2 centres the value icon; a jailed player gets the slot 7 overlay drawn on top.
		if (selectedSeat >= 0 && selectedSeat < Board.getPlayerCount() && Board.getPlayer(selectedSeat).isInJail()) {
			drawRowFlagged(pixels, rect.x, rect.y, rect.width, 7, value, null, 2);
		}
	}

	private void drawRow(PixelCanvas pixels, int x, int y, int width, int slot, int value, Text text, int flags, boolean record) {
			// Each slot owns three frames: left cap (base), tiled middle (base + 1) and right cap
			// (base + 2).
			int base = slot * 3;
			barFrames.setFrame(1 + base);
			int midWidth = barFrames.getWidth();
			barFrames.drawFrame(0 + base, pixels, x, y);
			int leftWidth = barFrames.getWidth();
			barFrames.setFrame(2 + base);
			int rightWidth = barFrames.getWidth();
			int inner;
			// slot 7 rounds the middle part down to whole tiles
			if (slot == 7 && ((inner = width - rightWidth - leftWidth) % midWidth) != 0) {
				inner = inner / midWidth * midWidth;
				width = rightWidth + leftWidth + inner;
			}
			barFrames.draw(pixels, x + width - rightWidth, y);
			// The clip rect is in absolute coordinates, hence the canvas offset; the middle is
			// drawn only if it meets the current clip.
			haloRect.set(x + pixels.offsetX, y + pixels.offsetY, width - rightWidth, barHeight);
			if (haloRect.intersects(pixels.clip)) {
				pixels.pushClip();
				pixels.setAbsoluteClip(haloRect);
				barFrames.setFrame(1 + base);
				int span = width - leftWidth - rightWidth;
				// The loop goes one tile past span so the last partial tile is covered; the clip
				// trims it at the right cap.
				for (int step = 0; step < span + midWidth; step += midWidth) {
					barFrames.draw(pixels, x + step + leftWidth, y);
				}
				pixels.popClip();
			}
		if (value >= 0 && value < 9) {
			sprites.setFrame(19 + value);
			// Values 0..8 use frames 19..27; the icon is centred on the bar when it is wider than
			// the bar or flag 2 is set.
			if (sprites.getWidth() <= width && (flags & 2) == 0) {
				sprites.draw(pixels, x, y);
			} else {
				sprites.draw(pixels, x - (sprites.getWidth() - width >> 1), y);
			}
		}
		if ((flags & 1) != 0) {
			// Flag 1 needs non-null text, drawn right-aligned against the right cap and centred
			// vertically in barHeight.
			drawText(pixels, text, x + width - rightWidth - textFont.stringWidth(text), y + (barHeight - textFont.lineHeight >> 1));
		}
		if (record) {
			if (slot >= 0 && slot < 4) {
				// Only slots 0..3 are recorded, so finished (4), label (5) and jail (7) bars leave
				// barCenterX alone.
				barCenterX[slot] = x + (width >> 1);
			}
		}
	}

	// Thin wrappers over drawRow: without recording the row centre, and the
	// second one also without flags.
	private void drawRowFlagged(PixelCanvas pixels, int x, int y, int width, int slot, int value, Text text, int flags) {
		drawRow(pixels, x, y, width, slot, value, text, flags, false);
	}

	private void drawRowPlain(PixelCanvas pixels, int x, int y, int width, int slot, int value, Text text) {
		drawRow(pixels, x, y, width, slot, value, text, 0, false);
	}

	private void computeGap() {
		// Equal horizontal gaps between the player rows.
		barGap = screenWidth;
		barGap -= fullBarWidth;
		barGap -= collapsedBarWidth * (Board.getPlayerCount() - 1);
		barGap /= Board.getPlayerCount() + 1;
	}

	private void drawRows(PixelCanvas pixels, int scrollPos, int selected, int pending) {
		// One row per player, separated by equal gaps. The selected row grows
		// from slideX toward frameDelay as scrollPos goes from 750 to 0, and the
		// pending row shrinks by the same amount.
		int used = 0;
		drawTiles(pixels, 0);
		if (scrollPos < 0) {
			scrollPos = 0;
		}
		if (scrollPos > 750) {
			scrollPos = 750;
		}
		// scrollPos 750 gives 0 and 0 gives the full difference; with widths 80 and 40, scrollPos
		// 375 gives 20.
		int shrink = (fullBarWidth - collapsedBarWidth) * (750 - scrollPos) / 750;
		for (int row = 0; row < Board.getPlayerCount(); row++) {
			int piece;
			Player player;
			piece = (player = Board.getPlayer(row)).pieceId;
			boolean inJail = player.isInJail();
			int slot;
			// Finished players are drawn with slot 4 frames instead of their own.
			if (player.isFinished) {
				slot = 4;
			} else {
				slot = row;
			}
			// x is the gaps so far plus the widths of the bars already placed.
			int rowX = barGap * (row + 1) + used;
			if (row == selected) {
				// A jailed selected player shows no icon on the main bar; the slot 7 overlay shows
				// it instead.
				drawRow(pixels, rowX, 0, collapsedBarWidth + shrink, slot, inJail ? -1 : piece, null, 0, true);
				if (inJail) {
					drawRowPlain(pixels, rowX, 0, collapsedBarWidth, 7, piece, null);
				}
				// the label is drawn once the row is fully grown.
				if (scrollPos == 0) {
					if (inJail) {
						drawRowFlagged(pixels, rowX, 0, fullBarWidth, 5, -1, shownCashText[row], 1);
					} else {
						drawRowFlagged(pixels, rowX, 0, fullBarWidth, 5, piece, shownCashText[row], 1);
					}
				}
				used += collapsedBarWidth + shrink;
			} else if (row == pending) {
				// The pending bar loses what the selected one gains, so the total width still
				// matches computeGap.
				drawRow(pixels, rowX, 0, fullBarWidth - shrink, slot, !inJail && barIconsFit ? piece : -1, null, 0, true);
				if (inJail) {
					drawRowPlain(pixels, rowX, 0, collapsedBarWidth, 7, barIconsFit ? piece : -1, null);
				}
				used += fullBarWidth - shrink;
			} else {
				drawRow(pixels, rowX, 0, collapsedBarWidth, slot, !inJail && barIconsFit ? piece : -1, null, 0, true);
				if (inJail) {
					drawRowPlain(pixels, rowX, 0, collapsedBarWidth, 7, barIconsFit ? piece : -1, null);
				}
				used += collapsedBarWidth;
			}
		}
	}

	public final void setLabels(int rightId, int leftId) {
		// rightId sets the right-hand label and leftId the left-hand one.
		rightLabel = rightId;
		leftLabel = leftId;
		footerDirty = true;
	}

	private void drawLabelBar(PixelCanvas pixels) {
		// Footer bar: tiled background with one label at the left and one at
		// the right edge.
		if (checkValue2 != hashString(lookupStrings[11]) - baseKey) return;
		// Centres one titleFont line vertically in the footer.
		int y = screenHeight - footerHeight
				+ (footerHeight - titleFont.lineHeight >> 1);
		int count = 1 + screenWidth / footerImage.getWidth();
		for (int i = 0; i < count; i++) {
			pixels.drawImageAt(footerImage, i * footerImage.getWidth(), screenHeight - footerHeight);
		}
		if (leftLabel != -1) {
			// In state 44 texts come from Resources in the current language, otherwise from Main.
			if (state == 44) {
				TextManager.loadText(TextManager.getLanguage(), leftLabel, sharedTexts[0]);
			} else {
				GameCanvas.loadText(leftLabel, sharedTexts[0]);
			}
			// sharedTexts[0] is shared by both labels, so each text is loaded right before it is
			// drawn.
			titleFont.drawText(pixels, sharedTexts[0], 1, y);
		}

		if (rightLabel != -1) {
			if (state == 44) {
				TextManager.loadText(TextManager.getLanguage(), rightLabel, sharedTexts[0]);
			} else {
				GameCanvas.loadText(rightLabel, sharedTexts[0]);
			}
			// Right-aligned with a two-pixel margin.
			titleFont.drawText(pixels, sharedTexts[0], screenWidth - titleFont.stringWidth(sharedTexts[0]) - 2, y);
		}
		footerDirty = false;
	}

	public final boolean hasBackLabel() {
		// True when either footer label currently shows text id 273; the two methods below do the
		// same for 275 and 276.
		if (leftLabel == 273 || rightLabel == 273) {
			return true;
		}
		return false;
	}

	public final boolean hasMenuLabel() {
		if (leftLabel == 275 || rightLabel == 275) {
			return true;
		}
		return false;
	}

	public final boolean hasResumeLabel() {
		if (leftLabel == 276 || rightLabel == 276) {
			return true;
		}
		return false;
	}

    /*
     * Paints three full screens onto a PixelCanvas: a two-column trade screen, a building screen for
     * one tile, and a player overview. All three use the shared layout fields (screenWidth, centerX,
     * barHeight, font) and the scratch fields (rect, innerRect, columnRect, currentLine, valueText,
     * sharedTexts), which each method overwrites as it draws. paintTrade draws one column per trading
     * player, then draws the same cells twice by shifting the canvas origin by centerX.
     * paintBuildScreen and paintAuction stack rows down from the top and up from the bottom, then hand
     * the height left between them to drawGroupCards. drawGroupCards sizes and draws one card per tile
     * of a colour group. Game data comes from static GameState calls.
     */
    // Paints the trade screen, the building screen and the player overview.

	public Rect columnRect = new Rect();
	private Menu menuScreens;
	public boolean hasSavedState;
	public Dialog messageBox;
    /**
     * Set to 50, 0 or 10 when state 23 starts a round, depending on the side that moves next and
     * on tradeEditable.
     */
	/**
	 * Encodes both side and tile: 0..39 is a tile in the left column, 40..79 the same tile in the
	 * right column; a negative value means no cursor.
	 */
	public int tradeCursor;
    /**
     * Sub-phase of state 23: 3 begins a round, 6 waits for a choice, 4 and 5 step toward leaving,
     * 2 is the value set after a round starts or is cancelled.
     */
	/**
	 * Stage 0 draws arrows beside the right name box and the info panel; stage 1 and above show
	 * the cash amount; stage 1 also animates the cash arrows.
	 */
	public int tradeStage;
    /**
     * Toggles between 0 and 1 in state 23 and picks whether tradePlayers[0] or tradePlayers[1] is
     * selected for an auto player.
     */
	/**
	 * Column that gets the highlight box and the two button slots at tiles 0 and 10.
	 */
	public int tradeSide;
	public boolean offerSent;
	public boolean tradeEditable;
	public Text currentLine;
	public Text valueText;
	public int textStyleId;

	private void paintTrade(PixelCanvas canvas)
	{
		// Header spans two name rows with their gaps plus one caption line; with barHeight 20 and
		// font.height 12 it is 22*2+12 = 56.
		int headerHeight = (barHeight + 2) * 2 + textFont.lineHeight;
		// one column per trading player
		for (int side = 0; side < 2; side++)
		{
			int left = side == 0 ? 0 : centerX;
			int right = left + centerX;
			int color = Board.playerColors[tradePlayers[side]];
			// Both shades come from the player's colour through averageColor, so each column keeps
			// its player's hue.
			int headerColor = averageColor(color, 0);
			int bodyColor = averageColor(color, 8421504);
			columnRect.set(left, 0, right, headerHeight);
			canvas.fillRect(columnRect, headerColor);
			columnRect.set(left, headerHeight, right, screenHeight);
			canvas.fillRect(columnRect, bodyColor);
			canvas.drawLine(left, 0, left, screenHeight, headerColor);
			canvas.drawLine(right - 1, 0, right - 1, screenHeight, headerColor);
		}
		sprites.setFrame(0);
		// The loop runs one sprite width past screenWidth, so the last strip piece reaches the
		// right edge even when the width is not a multiple of the sprite width.
		for (int x = 0; x < screenWidth + sprites.getWidth(); x += sprites.getWidth())
		{
			sprites.draw(canvas, x, 0);
			sprites.draw(canvas, x, barHeight + textFont.lineHeight + 2 + 2);
		}
		// A 75-wide box starting at centerX-37 spans centerX-37..centerX+37, so it is
		// centred on the divider.
		drawRowPlain(canvas, centerX - 37, barHeight + textFont.lineHeight + 2 + 2, 75, 6, -1, null);
		if (tradeStage >= 1)
		{
			// Only the amount is printed; the arrow drawn below shows the sign.
			if (Board.tradeCash() >= 0)
			{
				valueText = menuScreens.formatNumber(Board.tradeCash(), 256);
			}
			else
			{
				valueText = menuScreens.formatNumber(-Board.tradeCash(), 256);
			}
			textFont.drawText(canvas, valueText, centerX - (textFont.stringWidth(valueText) >> 1), barHeight + textFont.lineHeight + 2 + 2 + (barHeight - textFont.lineHeight >> 1));
			// arrow shows which side pays the cash
			if (Board.tradeCash() < 0)
			{
				sprites.setFrame(7);
				sprites.draw(canvas, (screenWidth - 75 >> 1) + 2 + 1, barHeight + textFont.lineHeight + 2 + 2 + (barHeight - sprites.getHeight() >> 1));
			}
			else if (Board.tradeCash() > 0)
			{
				sprites.setFrame(8);
				sprites.draw(canvas, centerX + 37 - 2 - sprites.getWidth(), barHeight + textFont.lineHeight + 2 + 2 + (barHeight - sprites.getHeight() >> 1));
			}
		}
		if (tradeStage == 1)
		{
			sprites.setFrame(3);
			// Triangle wave: phase rises from 0 to 375 and falls back to 0 at 750. With loadTimer
			// 500 and an 8-pixel sprite, phase is 250 and shift is 8*250*2/750 = 5 pixels outward.
			int phase = animTick < 375 ? animTick : 750 - animTick;
			int shift = sprites.getWidth() * phase * 2 / 750;
			sprites.draw(canvas, (screenWidth - 75 >> 1) - sprites.getWidth() - 2 - shift, barHeight + textFont.lineHeight + 2 + 2 + (barHeight - sprites.getHeight() >> 1));
			sprites.setFrame(4);
			sprites.draw(canvas, (screenWidth + 75 >> 1) + 2 + shift + 1, barHeight + textFont.lineHeight + 2 + 2 + (barHeight - sprites.getHeight() >> 1));
		}
		// Captions take priority in order: a grouped property under the cursor, then the card
		// slots 7 and 22 on either side, then the stage-1 prompt.
		if (tradeCursor >= 0 && tradeCursor < 80 && Board.groupOf(tradeCursor % 40) > 0)
		{
			captionY = barHeight + 2;
			drawScrollingCaption(canvas);
		}
		else if (tradeCursor >= 0 && (tradeCursor % 40 == 7 || tradeCursor % 40 == 22))
		{
			GameCanvas.loadText(322, sharedTexts[0]);
			drawText(canvas, sharedTexts[0], (screenWidth - textFont.stringWidth(sharedTexts[0])) / 2, barHeight + 2);
		}
		else if (tradeStage == 1)
		{
			GameCanvas.loadText(190, sharedTexts[0]);
			drawText(canvas, sharedTexts[0], (screenWidth - textFont.stringWidth(sharedTexts[0])) / 2, barHeight + 2);
		}
		canvas.drawImageAt(this.boardImage, 0, cells[1].y);
		// Absolute x of the left name box, centred in its half; it is advanced by centerX for
		// the right side.
		int boxX = centerX - 75 >> 1;
		for (int side = 0; side < 2; side++)
		{
			int token = Board.getPlayer(tradePlayers[side]).pieceId;
			if (fullBarWidth > 75)
			{
				token = -1;
			}
			drawRow(canvas, boxX, 0, 75, tradePlayers[side], token, shownCashText[tradePlayers[side]], 1, true);
			if (tradeStage > 0 && side == tradeSide)
			{
				drawRowPlain(canvas, boxX, 0, 75, 5, token, null);
			}
			if (side == 1 && tradeStage == 0)
			{
				drawRowPlain(canvas, boxX, 0, 75, 5, token, null);
				sprites.setFrame(3);
				sprites.draw(canvas, boxX - sprites.getWidth() - 2, barHeight - sprites.getHeight() >> 1);
				sprites.setFrame(4);
				sprites.draw(canvas, boxX + 75 + 2, barHeight - sprites.getHeight() >> 1);
			}
			boxX += centerX;
			// From here tile coordinates are relative to this side's column; the origin must be
			// set back to zero before the next side and before the info panel.
			canvas.setTranslation(centerX * side, 0);
			sprites.setFrame(4);
			for (int tile = 0; tile < 40; tile++)
			{
				if (Board.groupOf(tile) > 0)
				{
					// Subtracting side*40 matches only cursors in this column; for example, cursor
					// 45 on side 1 gives tile 5.
					if (tile == tradeCursor - side * 40)
					{
						menuScreens.drawTile(canvas, cells[tile], tile, Board.ownerOf(tile) == tradePlayers[side], true);
						sprites.setFrame(4);
					}
					// Tiles picked for the trade are marked with frame 4 on the left column and
					// frame 3 on the right (4 - side).
					if (Board.isInTrade(tile) && Board.ownerOf(tile) == tradePlayers[side])
					{
						sprites.drawFrame(4 - side, canvas, cells[tile].x + (cells[tile].width - sprites.getWidth() >> 1), cells[tile].y + (cells[tile].height - sprites.getHeight() >> 1));
					}
				}
			}
			// Tile slots 7 and 22 show whether the player holds card 0 and card 1; the tile
			// argument is 0 for both.
			menuScreens.drawTile(canvas, cells[7], 0, Board.getPlayer(tradePlayers[side]).holdsJailCard(0), tradeCursor - side * 40 == 7);
			menuScreens.drawTile(canvas, cells[22], 0, Board.getPlayer(tradePlayers[side]).holdsJailCard(1), tradeCursor - side * 40 == 22);
			for (int card = 0; card < 2; card++)
			{
				if (Board.isJailCardOffered(card) && Board.getPlayer(tradePlayers[side]).holdsJailCard(card))
				{
					if (side == 0)
					{
						sprites.setFrame(4);
					}
					else
					{
						sprites.setFrame(3);
					}
					// Card 0 is marked on slot 7 and card 1 on slot 22, matching the slots drawn
					// above.
					int cardTile = 22;
					if (card == 0)
					{
						cardTile = 7;
					}
					sprites.draw(canvas, cells[cardTile].x + (cells[cardTile].width - sprites.getWidth() >> 1), cells[cardTile].y + (cells[cardTile].height - sprites.getHeight() >> 1));
				}
			}
			if (tradeSide == side)
			{
				if (offerSent)
				{
					currentLine = GameCanvas.loadTextById(176);
					valueText = GameCanvas.loadTextById(177);
				}
				else
				{
					currentLine = GameCanvas.loadTextById(174);
					valueText = GameCanvas.loadTextById(175);
				}
				drawText(canvas, currentLine, cells[0].x + (cells[0].width - textFont.stringWidth(currentLine) >> 1), cells[0].y);
				scratchRect.setInset(cells[0], -1, -1);
				canvas.outlineRect(scratchRect, 8421504);
				// Equivalent to !(offerSent && tradeEditable): the second slot stays until a sent
				// offer is answered.
				if (offerSent && !tradeEditable || !offerSent)
				{
					drawText(canvas, valueText, cells[10].x + (cells[0].width - textFont.stringWidth(valueText) >> 1), cells[10].y);
					scratchRect.setInset(cells[10], -1, -1);
					canvas.outlineRect(scratchRect, 8421504);
				}
				// The highlight is drawn only when the cursor sits on this side's slot 0 or slot
				// 10.
				if (tradeCursor - side * 40 == 0 || tradeCursor - side * 40 == 10)
				{
					fillGradientHalo(canvas, cells[tradeCursor - side * 40], 2, 16771584, averageColor(0, 16771584));
				}
			}
			canvas.setTranslation(0, 0);
		}
		// Drawn last so the panel lies over both columns, at absolute coordinates after the origin
		// reset.
		if (tradeStage == 0)
		{
			messageBox.draw(canvas, screenWidth - messageBox.getWidth() >> 1, barHeight + (textFont.lineHeight >> 1));
		}
	}

	// Draws the cards of a colour group side by side; mode 0 shows buildings, mode 1 shows owners.
	private void drawGroupCards(PixelCanvas canvas, int group, int x, int y, int width, int height, int gap, int mode, int focusTile)
	{
		// Cards fill the height minus a gap above and below, with a 40:53 width to height ratio; a
		// height of 70 with gap 5 gives 60 by 45.
		int cardHeight = height - (gap << 1);
		int cardWidth = cardHeight * 40 / 53;
		int count = Board.groupSize(group);
		int cards = count;
		int slots = count;
		// At least three slots are used for sizing, so groups of one or two cards are drawn no
		// larger than a three-card group; only the real count is drawn and centred.
		if (count < 3)
		{
			slots = 3;
		}
		// Shrinks to fit the width and keeps the ratio: width 120 with 3 slots and gap 5 needs
		// 155, so cardWidth becomes (120-20)/3 = 33 and cardHeight 33*53/40 = 43.
		if ((cardWidth + gap) * slots + gap > width)
		{
			cardWidth = (width - (slots + 1) * gap) / slots;
			cardHeight = cardWidth * 53 / 40;
		}
		// The x offset centres cards*cardWidth + (cards-1)*gap in the width; the card is centred
		// vertically.
		scratchRect.set(x + (width - (cardWidth + gap) * cards + gap >> 1), y + (height - cardHeight >> 1), cardWidth, cardHeight);
		int tile = 0;
		for (int index = 0; index < cards; index++)
		{
			// The search starts at tile 0, and each call receives the previous result.
			tile = Board.nextInGroup(group, tile);
			// Mode 0 fills by the selected player's ownership and whether the build level is -1;
			// mode 1 fills by ownership and mortgage.
			if (mode == 0)
			{
				if (Board.ownerOf(tile) == Board.getBuildSeat() && Board.getBuildLevel(tile) != -1)
				{
					canvas.fillRect(scratchRect, 16777215);
				}
				else if (Board.ownerOf(tile) == Board.getBuildSeat() && Board.getBuildLevel(tile) == -1)
				{
					canvas.fillRect(scratchRect, 10526880);
				}
				else
				{
					canvas.fillRect(scratchRect, 8421504);
				}
			}
			else if (mode == 1)
			{
				if (Board.ownerOf(tile) >= 0 && !Board.isMortgaged(tile))
				{
					canvas.fillRect(scratchRect, 16777215);
				}
				else if (Board.ownerOf(tile) >= 0 && Board.isMortgaged(tile))
				{
					canvas.fillRect(scratchRect, 10526880);
				}
				else
				{
					canvas.fillRect(scratchRect, 8421504);
				}
			}
			innerRect.setInset(scratchRect, 1, 1);
			canvas.outlineRect(innerRect, 0);
			// Level -1 shows icon frame 49 instead of a colour strip; otherwise groups 1..8 get a
			// strip, and other groups get an icon chosen by tile 12, 28 or any other.
			if (Board.getBuildLevel(tile) == -1)
			{
				sprites.setFrame(49);
				sprites.draw(canvas, scratchRect.x + (scratchRect.width - sprites.getWidth() >> 1), scratchRect.y + (scratchRect.height - sprites.getHeight() >> 1));
			}
			else if (group >= 1 && group <= 8)
			{
				innerRect.setInset(scratchRect, 3, 3);
				// The strip is 28% of the card height, for example 12 pixels on a 43-pixel card;
				// the house rows below use the same figure.
				innerRect.height = cardHeight * 28 / 100;
				if (mode == 0 && Board.ownerOf(tile) == Board.getCurrentPlayerIndex())
				{
					canvas.fillRect(innerRect, Board.groupColors[group]);
				}
				else if (mode == 1 && Board.ownerOf(tile) != -1)
				{
					canvas.fillRect(innerRect, Board.groupColors[group]);
				}
				else
				{
					canvas.fillRect(innerRect, averageColor(Board.groupColors[group], 0));
				}
				// Lines every second pixel below the strip, with a different colour for mortgaged
				// tiles.
				int lineColor = Board.isMortgaged(tile) ? 8553090 : 11842740;
				for (int lineY = innerRect.y + innerRect.height + 2; lineY < scratchRect.y + scratchRect.height - 1 - 2 - gap; lineY += 2)
				{
					canvas.drawLine(scratchRect.x + gap, lineY, scratchRect.x + scratchRect.width - 1 - gap, lineY, lineColor);
				}
			}
			else
			{
				if (tile == 12)
				{
					sprites.setFrame(47);
				}
				else if (tile == 28)
				{
					sprites.setFrame(48);
				}
				else
				{
					sprites.setFrame(46);
				}
				sprites.draw(canvas, scratchRect.x + (scratchRect.width - sprites.getWidth() >> 1), scratchRect.y + (scratchRect.height - sprites.getHeight() >> 1));
			}
			if (focusTile == tile)
			{
				fillGradientHalo(canvas, scratchRect, 2, averageColor(16771584, 0), 16771584);
				if (mode == 0)
				{
					// On the focused card in mode 0, frame 1 above and frame 2 below appear only
					// when a build or sell step is non-zero.
					if (Board.addHouse(tile, false) != 0)
					{
						sprites.setFrame(1);
						sprites.draw(canvas, scratchRect.x + (scratchRect.width - sprites.getWidth() >> 1), scratchRect.y - sprites.getHeight());
					}
					if (Board.sellHouse(tile, false) != 0)
					{
						sprites.setFrame(2);
						sprites.draw(canvas, scratchRect.x + (scratchRect.width - sprites.getWidth() >> 1), scratchRect.y + scratchRect.height);
					}
				}
			}
			if (mode == 0 && Board.getBuildLevel(tile) > 0)
			{
				if (Board.getBuildLevel(tile) == Board.getHotelLevel())
				{
					sprites.setFrame(45);
				}
				else
				{
					sprites.setFrame(44);
				}
				if (Board.getBuildLevel(tile) == Board.getHotelLevel())
				{
					sprites.draw(canvas, scratchRect.x + (scratchRect.width - sprites.getWidth() >> 1), scratchRect.y + (scratchRect.height - sprites.getHeight() >> 1));
				}
				else
				{
					// houses are laid out two per row
					int houses = Board.getBuildLevel(tile);
					// Rows are houses/2 rounded up: 3 houses give 1+(2>>1) = 2 rows, 1 house gives
					// 1.
					int rows = 1 + (houses - 1 >> 1);
					int iconX = scratchRect.x + (scratchRect.width - sprites.getWidth() >> 1);
					// The area below the strip is split into equal bands, one per row, with each
					// icon centred in its band; 43-12 = 31 over 2 rows gives bands of 15.
					int iconY = scratchRect.y + cardHeight * 28 / 100 + ((scratchRect.height - cardHeight * 28 / 100) / rows - sprites.getHeight() >> 1);
					// A pair sits a quarter card width either side of centre; an odd last house is
					// centred.
					int spread = scratchRect.width >> 2;
					while (houses > 0)
					{
						if (houses > 1)
						{
							sprites.draw(canvas, iconX - spread, iconY);
							sprites.draw(canvas, iconX + spread, iconY);
							houses -= 2;
						}
						else
						{
							sprites.draw(canvas, iconX, iconY);
							houses--;
						}
						iconY += (scratchRect.height - cardHeight * 28 / 100) / rows;
					}
				}
			}
			else if (mode == 1 && Board.ownerOf(tile) >= 0)
			{
				// The owner's token sprite follows frame 19 in order of token index.
				sprites.setFrame(19 + Board.getPlayer(Board.ownerOf(tile)).pieceId);
				sprites.draw(canvas, scratchRect.x + (scratchRect.width - sprites.getWidth() >> 1), scratchRect.y + (scratchRect.height - sprites.getHeight() >> 1));
			}
			// Advances to the next card slot; this is why rect is overwritten by this method.
			scratchRect.x += cardWidth + gap;
		}
	}

	private void paintBuildScreen(PixelCanvas canvas)
	{
		innerRect.set(0, 0, screenWidth, screenHeight - footerHeight);
		canvas.fillAndOutlineRect(innerRect, 0, 7633614);
		int x = innerRect.x + 5;
		int y = innerRect.y + 5;
		// The hotel icon's height sets the header row height, so the house icon and both counts
		// are centred against it.
		sprites.setFrame(45);
		int iconHeight = sprites.getHeight();
		sprites.setFrame(44);
		sprites.draw(canvas, x, y + (iconHeight - sprites.getHeight() >> 1));
		x += sprites.getWidth() + 5;
		sharedTexts[0] = Text.create("x", textStyleId);
		// Without a building limit, 99 is shown for both counts.
		if (Board.hasBuildingLimit())
		{
			sharedTexts[0] = sharedTexts[0].appendNumber(Board.getHousesLeft());
		}
		else
		{
			sharedTexts[0] = sharedTexts[0].appendNumber(99);
		}
		drawText(canvas, sharedTexts[0], x, y + (iconHeight - textFont.lineHeight >> 1));
		x += textFont.stringWidth(sharedTexts[0]) + 5 + 5;
		sprites.drawFrame(45, canvas, x, y);
		x += sprites.getWidth() + 5;
		sharedTexts[0] = Text.create("x", textStyleId);
		if (Board.hasBuildingLimit())
		{
			sharedTexts[0] = sharedTexts[0].appendNumber(Board.getHotelsLeft());
		}
		else
		{
			sharedTexts[0] = sharedTexts[0].appendNumber(99);
		}
		drawText(canvas, sharedTexts[0], x, y + (iconHeight - textFont.lineHeight >> 1));
		x += textFont.stringWidth(sharedTexts[0]) + 5;
		int right = innerRect.x + innerRect.width - 5 - 1;
		// The selected tile's price is right-aligned with an "=" prefix, and a house icon is
		// placed to its left.
		valueText = menuScreens.formatNumber(Board.housePrice(selectedTile), 256);
		sharedTexts[0] = Text.create("=", textStyleId);
		sharedTexts[0] = sharedTexts[0].appendText(valueText);
		drawText(canvas, sharedTexts[0], right - textFont.stringWidth(sharedTexts[0]), y + (iconHeight - textFont.lineHeight >> 1));
		right -= textFont.stringWidth(sharedTexts[0]) + 5;
		sprites.setFrame(44);
		sprites.draw(canvas, right - sprites.getWidth(), y + (iconHeight - sprites.getHeight() >> 1));
		// Parses as (x + right - sprites.getWidth() - 5) >> 1, the midpoint between the end
		// of the counts and the price icon.
		int middle = x + (right - (sprites.getWidth() + 5)) >> 1;
		canvas.drawLine(middle, y, middle, y + iconHeight, 5988514);
		canvas.drawLine(middle + 1, y, middle + 1, y + iconHeight, 11054591);
		int lineY = y + (iconHeight + 2);
		canvas.drawLine(innerRect.x + 5, lineY, innerRect.x + innerRect.width - 5 - 1, lineY, 5988514);
		canvas.drawLine(innerRect.x + 5, lineY + 1, innerRect.x + innerRect.width - 5 - 1, lineY + 1, 11054591);
		lineY += 4;
		lineY += 5;
		// Tile captions sit at string index 282 plus the tile number; paintAuction uses the same
		// base.
		GameCanvas.loadText(282 + selectedTile, sharedTexts[0]);
		drawText(canvas, sharedTexts[0], innerRect.x + (innerRect.width - textFont.stringWidth(sharedTexts[0])) / 2, lineY);
		lineY += textFont.lineHeight + 2;
		// Non-negative levels show the rent, labelled by level, with a separate label for the
		// hotel level; negative levels show one fixed string.
		if (Board.getBuildLevel(selectedTile) >= 0)
		{
			valueText = menuScreens.formatNumber(Board.rent(selectedTile), 256);
			if (Board.getBuildLevel(selectedTile) == Board.getHotelLevel())
			{
				currentLine = GameCanvas.loadTextById(249);
			}
			else
			{
				currentLine = GameCanvas.loadTextById(244 + Board.getBuildLevel(selectedTile));
			}
			currentLine = currentLine.appendString(" ");
			currentLine = currentLine.appendText(valueText);
			drawText(canvas, currentLine, innerRect.x + (innerRect.width - textFont.stringWidth(currentLine) >> 1), lineY);
		}
		else
		{
			drawText(canvas, GameCanvas.loadTextById(172), innerRect.x + (innerRect.width - textFont.stringWidth(GameCanvas.loadTextById(172)) >> 1), lineY);
		}
		int cardsTop = lineY + (textFont.lineHeight + 2);
		// The bottom rows are stacked upward: balance after the pending build cost, then the cost
		// box, then a separator. Whatever height is left above goes to the cards.
		valueText = menuScreens.formatNumber(Board.getBuildPlayer().cash - Board.pendingCost(), 256);
		currentLine = GameCanvas.concatText(GameCanvas.loadTextById(222), valueText);
		scratchRect.set(innerRect.x + 5, innerRect.y + innerRect.height - 6 - textFont.lineHeight - 1, innerRect.width - 10, textFont.lineHeight + 4);
		canvas.fillRect(scratchRect, 5988514);
		drawText(canvas, currentLine, scratchRect.x + (scratchRect.width - textFont.stringWidth(currentLine) >> 1), scratchRect.y + 2);
		int bottom = scratchRect.y - 2;
		valueText = menuScreens.formatNumber(Board.pendingCost(), 256);
		currentLine = GameCanvas.concatText(GameCanvas.loadTextById(223), valueText);
		drawRowPlain(canvas, scratchRect.x + (scratchRect.width - 112 >> 1), bottom - barHeight, 112, 6, -1, null);
		textFont.drawText(canvas, currentLine, scratchRect.x + (scratchRect.width - textFont.stringWidth(currentLine) >> 1), bottom - barHeight + (barHeight - textFont.lineHeight >> 1));
		bottom -= barHeight + 2;
		canvas.drawLine(innerRect.x + 5, bottom, innerRect.x + innerRect.width - 5 - 1, bottom, 11054591);
		canvas.drawLine(innerRect.x + 5, bottom - 1, innerRect.x + innerRect.width - 5 - 1, bottom - 1, 5988514);
		bottom -= 4;
		drawGroupCards(canvas, Board.groupOf(selectedTile), innerRect.x, cardsTop, innerRect.width, bottom - cardsTop, 5, 0, selectedTile);
	}

	private void paintAuction(PixelCanvas canvas)
	{
		canvas.fillRect(null, 7633614);
		// two player boxes per row
		for (int player = 0; player < Board.getPlayerCount(); player++)
		{
			// Even players use the left half and odd players the right; player 3 lands in the
			// right column on row 1, at y = 2 + barHeight + 2.
			int boxX = centerX - 75 >> 1;
			if ((player & 1) == 1)
			{
				boxX += centerX;
			}
			int boxY = 2 + (player >> 1) * (2 + barHeight);
			// Players with status -1 get the plain style-4 box instead of their own player style.
			if (Board.bidOf(player) != -1)
			{
				drawRow(canvas, boxX, boxY, 75, player, Board.getPlayer(player).pieceId, shownCashText[player], 1, true);
			}
			else
			{
				drawRowFlagged(canvas, boxX, boxY, 75, 4, Board.getPlayer(player).pieceId, shownCashText[player], 1);
			}
			if (player == selectedPlayer)
			{
				drawRowPlain(canvas, boxX, boxY, 75, 5, Board.getPlayer(player).pieceId, null);
			}
			// Positive status overlays frame 50 and negative overlays frame 51 on the box.
			if (Board.bidOf(player) > 0)
			{
				sprites.drawFrame(50, canvas, boxX, boxY);
			}
			else if (Board.bidOf(player) < 0)
			{
				sprites.drawFrame(51, canvas, boxX, boxY);
			}
		}
		// First row below the grid: (count+1)>>1 rows, so 5 players give 3 rows.
		int y = 2 + (Board.getPlayerCount() + 1 >> 1) * (2 + barHeight);
		currentLine = GameCanvas.loadTextById(198);
		currentLine = currentLine.appendString(" ");
		// A counter is shown when end mode is 2 or an end limit is set; otherwise one of two fixed
		// strings is shown.
		if (Board.bidMode() != 2 && Board.getAuctionPrice() == -1)
		{
			if (Board.bidMode() == 1 && Board.hasBids())
			{
				currentLine = currentLine.appendText(GameCanvas.loadTextById(211));
			}
			else
			{
				currentLine = currentLine.appendText(GameCanvas.loadTextById(408));
				currentLine = currentLine.appendText(GameCanvas.loadTextById(408));
			}
		}
		else
		{
			valueText = menuScreens.formatNumber(Board.currentBid(), 256);
			currentLine = currentLine.appendText(valueText);
		}
		drawTiles(canvas, y);
		// The leader box is drawn only for a valid player index; the label is centred in the width
		// left of it.
		if (Board.getLeadingPlayer() >= 0 && Board.getLeadingPlayer() < Board.getPlayerCount())
		{
			drawRowFlagged(canvas, screenWidth - 30 - 2, y, 30, Board.getLeadingPlayer(), Board.getPlayer(Board.getLeadingPlayer()).pieceId, null, 2);
		}
		textFont.drawText(canvas, currentLine, screenWidth - 30 - 2 - textFont.stringWidth(currentLine) >> 1, y + (barHeight - textFont.lineHeight >> 1));
		int panelY = y + (barHeight + 2);
		// This height is reserved even when the panel is hidden, so the layout below does not
		// move.
		int panelHeight = 4 + darkFont.lineHeight * 4 + 2;
		if (!hasSavedState && messageBox.active)
		{
			messageBox.draw(canvas, screenWidth - messageBox.getWidth() >> 1, panelY);
		}
		int lineY = panelY + panelHeight;
		canvas.drawLine(2, lineY, screenWidth - 2, lineY, 5988514);
		canvas.drawLine(2, lineY + 1, screenWidth - 2, lineY + 1, 11054591);
		lineY += 4;
		// The caption with the current tile's value sits at the bottom, and the cards in owner
		// mode fill the height above it.
		int bottom = screenHeight - footerHeight - 2;
		valueText = menuScreens.formatNumber(Board.price(Board.getAuctionTile()), 256);
		currentLine = GameCanvas.concatText(GameCanvas.loadTextById(282 + Board.getAuctionTile()), valueText);
		textFont.drawText(canvas, currentLine, screenWidth - textFont.stringWidth(currentLine) >> 1, bottom - textFont.lineHeight);
		bottom -= textFont.lineHeight + 2;
		drawGroupCards(canvas, Board.groupOf(Board.getAuctionTile()), 0, lineY, screenWidth, bottom - lineY, 5, 1, Board.getAuctionTile());
	}

    /*
     * A Canvas screen that loads its assets in numbered stages, lays out a square play area and paints
     * a level-select panel stack and an item list from the shared 16x5 menuLayout table.
     * loadResource must run its stages in ascending order, because later stages read fonts, images and
     * animations that earlier stages create; prepareStage then builds the offscreen buffer and
     * per-level animations, and releaseResources drops them. Per-frame helpers move the displayed
     * player values toward their targets, trigger camera effects from phaseTimer, and turn the current
     * player's result into a changeState code. The painting methods all reuse the one scratchRect
     * rectangle, and openPauseMenu and resume hand the saved screen back and forth through
     * hasSavedState.
     */


	/**
	 * Last value passed to playMusic, even when it is out of range; saveAndApplySettings passes
	 * it in again.
	 */
    /**
     * When not -1 and the state is not 3, tick passes this value to playMusic on every frame.
     */
    /**
     * Player index passed to playMusic when a busy wait is ended by key 14 or 1 outside state
     * 3.
     */
	private int musicSlot = -1;
	/**
	 * Receives rightLabel when openPauseMenu first opens the menu; resume passes it back as the
	 * first setLabels argument.
	 */
	private int savedRightLabel;
	/**
	 * Receives leftLabel the same way and is passed back as the second setLabels argument.
	 */
	private int savedLeftLabel;
    /**
     * Per-instance array of Rect that no shown code assigns, so it stays null until other code
     * sets it; any reader must allow for null.
     */
	// Board cell rectangles, one per tile (40).
	/**
	 * Rectangles of board tiles, indexed by tile number 0..39, in left-column coordinates;
	 * paintTrade reaches the right column only through setTranslation.
	 */
    /**
     * Only cells[0] is touched here: tick animates its width and height together, and paintGame uses
     * that size as the board clip and as the threshold for drawing the board.
     */
	
	
	/**
	 * All 40 entries are allocated in the constructor, so none is null afterwards.
	 */
	public Rect[]		cells = new Rect[40];
	// Bounds of the board frame image.
	
	public Rect 		 boardRect = new Rect();
	/**
	 * Scratch rectangle. drawGroupCards moves rect.x along as it draws, so no caller may expect
	 * rect to keep its value across a paint call.
	 */
    /**
     * Used by paintGame as a scratch rectangle, first for each background tile's bounds and then for
     * the board clip area.
     */
	/**
	 * Scratch rectangle shared by paintNewGameSetup and paintCard. paintNewGameSetup moves its y
	 * down panel by panel, so its contents only mean something within a single paint call.
	 */
	public Rect 		 scratchRect = new Rect();
	// Scratch rectangles reused while drawing.
	public Rect 		 innerRect = new Rect();
	public Rect 		 haloRect = new Rect();
	public PixelCanvas 	 boardCanvas;
    /**
     * Accumulates elapsed time during the loading states; one load step runs each time it reaches
     * loadPeriod.
     */
	public int 			 loadTimer = 0;
	public int 			 loadPeriod = 0;
	public boolean 		sceneDirty = true;
	/**
	 * Set by setLabels and cleared only after drawLabelBar has drawn.
	 */
	public boolean  	footerDirty = true;
	private GameCanvas 	assets;
	private Board		gameState;
    /**
     * State restored directly, without changeState, when a screen closes while hasSavedState is
     * set.
     */
	/**
	 * The state that resume restores. It is captured only on the first menu open.
	 */
	private int 		returnScreen;
    /**
     * True while a command dialog is open; handleKeyPressed then gives it keys first, and
     * handleAction treats the next code as its answer.
     */
	private boolean 	commandPending;
    /**
     * Milliseconds since the previous non-busy tick; paintGame also reads it to detect threshold
     * crossings, so it must reflect the same delta tick just applied.
     */
	private int 		elapsed;
	private int 		lastTime;
    /**
     * While set and no saved state is shown, every key goes to messageBox; handleAction clears
     * it on entry and sets it again when it opens a new prompt.
     */
	public boolean 	inputLocked;
	
	public boolean tilePromptShown;
	
	public Dialog 		menuDialog;
	
	public Dialog resumeDialog;
	
	
	public CommandQueue   		effectQueue;
	public Camera 		camera;
    /**
     * In state 39 it selects the sub-animation (dice, walk, card, result). In state 2 it selects
     * the text slide direction (7 or 8) and is reset to 6 by tick.
     */
    /**
     * Selects which animation state 39 plays (0, 1, 2, 3, 4, 9, 10, 11, 13 and 14 here), and case 2
     * sets it to 6 for the menu.
     */
	
	public int animKind;
    /**
     * General per-state countdown in milliseconds for most states; state 22 counts it up instead.
     */
    /**
     * Duration of the current timed state; the skip branch stores -1024, which case 15 tests for
     * to show the full roll message.
     */
	public int phaseTimer;

    /**
     * In state 39 with animKind 3, entries 0 and 1 are the start and end positions of the walk
     * and entry 2 is a once-only flag. The dice animation reads eight entries per die, at offsets
     * 0 and 8.
     */
    /**
     * Scratch numbers for the running animation: eight ints per die for the dice throw, or
     * from-position, to-position and a passed-start flag for a move.
     */
	public int animValues[] = new int[16];
	/**
	 * The value shown for each player, which animateBars moves toward that player's position. It
	 * has four slots, so Board.playerCount() must not exceed 4.
	 */
	private int[] shownCash = new int[4];
	/**
	 * Formatted text for shownCash, rebuilt only when a shown value changes.
	 */
	private Text shownCashText[] = new Text[4];
	/**
	 * Receives the horizontal centre of each bar in slots 0..3 when drawRow records.
	 */
	public int barCenterX[] = new int[4];
	public int autoRepeatTimerB;
    /**
     * Indices of the two players in a trade, left side first.
     */
	public int[] tradePlayers = new int[2];
	
	
	
	public boolean tradePending;
	
	public boolean inspecting = false;
	
	/**
	 * Selects the paint mode of paintNewGameSetup: 0 is editable with a header and footer, 1 is the
	 * item list, and 2 and 3 show results, with 3 also marking entry menuLayout[14][1].
	 */
	public int setupPage;
	
	/**
	 * In paintItemList a row whose column 0 is -1 is skipped. In paintNewGameSetup rows 1-8 form
	 * four pairs, rows 10-13 hold two values for each present entry, and row 14 column 1 picks the
	 * marked entry.
	 */
	public int menuLayout[][]= new int[16][5];
	/**
	 * Used as the selected row. In paintNewGameSetup 0 is the header, 1-8 are the two rows of each
	 * entry and 9 is the footer; in paintItemList it is a table row from 0 to 15.
	 */
	public int selectedRow;
	private Animation resultSprite;
	private Animation cardAnimation;
	private ScrollList cardTextList;
	private Animation scrollUpArrow; private Animation scrollDownArrow;
	private Animation fontHeader; private Animation fontFooter;
	public Animation diceSprite; public Animation menuAnimation; public Style cardTitleFont;
	public Text formatArgs[]= new Text[3];

	private Rect formBounds = new Rect();
	public int centerY;
	private int boardX;
	private int boardY;
	private int boardSize;
		//VALUES FOR THE INTEGRITY CHECKS BELOW
		private static long checkValue = 1788025160; private static int checksum = 19526;
		

	
	private void paintNewGameSetup( final PixelCanvas g) {

		// animTick is folded into a triangle wave that peaks at 375. For example animTick 500
		// gives 750-500 = 250. The pulsing colour pulseColor therefore assumes animTick stays within
		// 0..750.
		final int pulseColor = blendColor(3777004, 16777215, this.animTick < 375 ? this.animTick : 750 - this.animTick, 375);
		
		// The gap between the selection arrows and the element they bracket.
		final int arrowGap = 2;
		//ITEM LIST MODE
		if (this.setupPage == 1) 
		{
			// Mode 1 draws a centred title at the top and hands the rest to paintItemList,
			// skipping all the panels below.
			this.titleFont.drawText(g, GameCanvas.loadTextById(43), this.screenWidth - this.titleFont.stringWidth(GameCanvas.loadTextById(43)) >> 1, 0);
			paintItemList(g);
			return;
		}
		
		// Panels are two thirds of the screen height wide and centred horizontally.
		final int panelWidth = this.screenHeight * 2/3;
		int arrowY = 0;
		int markedWidth = 0;
		final int smallHeight = this.titleFont.lineHeight + 4;
		final int bigHeight = this.textFont.lineHeight + this.barHeight + 6;
		// Spreads the height left over among seven gaps around two small and four big panels. For
		// example screenHeight 320, footer 20, smallHeight 16 and bigHeight 30 give (320-20-32-120)/7 = 21.
		final int ySpacing = (this.screenHeight - this.footerHeight - (smallHeight * 2) - (bigHeight * 4)) / 7;
		
		//HEADER ROW
		this.scratchRect.set((this.screenWidth - panelWidth) >> 1, ySpacing, panelWidth, smallHeight);
		if(this.setupPage == 0)
		{
			// Filling once a pixel lower in the shadow colour gives a drop shadow. y must be
			// restored afterwards, because every later panel is positioned from it.
			this.scratchRect.y ++;
			this.drawBevelOne(g, this.scratchRect, 4, 608117);
			this.scratchRect.y --;
			this.drawBevel(g, this.scratchRect, 4, this.selectedRow == 0 ? pulseColor : 3777004, this.selectedRow == 0 ? 2 : 1);
			this.titleFont.drawText(g, GameCanvas.loadTextById(95), this.screenWidth - this.titleFont.stringWidth(GameCanvas.loadTextById(95)) >> 1, this.scratchRect.y + 2);
		}
		
		else if(this.setupPage == 2){
			this.titleFont.drawText(g, GameCanvas.loadTextById(97), this.screenWidth - this.titleFont.stringWidth(GameCanvas.loadTextById(97)) >> 1, this.scratchRect.y + 2);
		}
		
		else if(this.setupPage == 3){
			this.currentLine = GameCanvas.loadTextById(98);
			
			// The icon frame is 19 plus the character of the player that menuLayout[14][1]
			// selects.
			this.sprites.setFrame(19 + Board.getPlayer(this.menuLayout[14][1]).pieceId);	
			// Icon, a 2-pixel gap and the text are measured together so that the pair is centred
			// as one.
			final int iconTextWidth = 2 + this.sprites.getWidth() + this.titleFont.stringWidth(this.currentLine);
			
			this.sprites.draw(g, this.screenWidth - iconTextWidth >> 1, this.scratchRect.y + (this.scratchRect.height - this.sprites.getHeight() >> 1));
			this.titleFont.drawText(g, this.currentLine, 2 + this.sprites.getWidth() + (this.screenWidth - iconTextWidth >> 1), this.scratchRect.y + 2);
		}		
		
		// Counts only the entries that are present, so rows 10+entryIndex are used one after
		// another even when earlier entries are empty.
		int entryIndex = 0;
		for(int i = 0; i < 4; i ++)
		{
			// Entry i uses table rows 2i+1 and 2i+2; for example i=2 uses rows 5 and 6.
			final int labelRow = (i << 1) + 1;
			final int valueRow = labelRow + 1;
			if(this.setupPage == 0 || this.menuLayout[labelRow][3] != 0)
			{
				
				// The label id is 113 plus column 3, so an empty entry in mode 0 shows id 113.
				GameCanvas.loadText(113 + this.menuLayout[labelRow][3], sharedTexts[0]);
				
				final int labelWidth = this.textFont.stringWidth(sharedTexts[0]);
				// Moves below the previous panel plus one spacing, then switches to the big panel
				// height.
				this.scratchRect.y += this.scratchRect.height + ySpacing;
				this.scratchRect.height  = bigHeight;
						
				this.scratchRect.y ++;
				this.drawBevelOne(g, this.scratchRect, 4, 608117);
				this.scratchRect.y --;
						
				// Highlighted when selectedRow selects either row of this entry, or in mode 3 when
				// its player, entryIndex, is menuLayout[14][1].
				if(this.selectedRow != labelRow && this.selectedRow != valueRow && (this.setupPage != 3 || entryIndex != this.menuLayout[14][1]))
				{
					this.drawBevelOne(g, this.scratchRect, 4, 3777004);
				}
				else
				{
					this.drawBevel(g, this.scratchRect, 4, pulseColor, 2);
				}
				this.drawText(g, sharedTexts[0], (this.screenWidth - labelWidth) >> 1, this.scratchRect.y + 2);
						
				final int rowWidth = 52;
				// A present entry passes entryIndex and its second row's value; an empty one
				// passes 4 and -1.
				this.drawRowFlagged(g, (this.screenWidth - rowWidth) >> 1, this.scratchRect.y + this.textFont.lineHeight + 4, rowWidth, (this.menuLayout[labelRow][3] != 0) ? 0 + entryIndex : 4, (this.menuLayout[labelRow][3] != 0) ? this.menuLayout[valueRow][3] : -1, null, 2);
						
				this.sprites.setFrame(51);
				
				if(this.menuLayout[labelRow][3] != 0)
				{
					//MARK ROWS THAT REPEAT AN EARLIER ROW'S VALUE
					for(int j = 0; j < i; j ++)
					{
						final int earlierLabelRow = (j << 1) + 1;
						final int earlierValueRow = earlierLabelRow + 1;
						
						// Frame 51 is drawn over this entry for every earlier present entry with
						// the same value, so several matches redraw it at the same spot.
						if(this.menuLayout[earlierLabelRow][3] != 0 && this.menuLayout[valueRow][3] == this.menuLayout[earlierValueRow][3])
						{
							this.sprites.draw(g, this.screenWidth - this.sprites.getWidth() >> 1, this.scratchRect.y + this.textFont.lineHeight + 4);
						}
					}
				}
						
				if(this.setupPage == 0){
					boolean marked = false;
							
					if(this.selectedRow == labelRow){
						marked = true;
						// markedWidth keeps the width of the selected element (the label, or the
						// 52-pixel row) so the arrows sit just outside it; arrowY is its vertical
						// centre.
						arrowY = this.scratchRect.y + 2 + (this.textFont.lineHeight >> 1);
						markedWidth = labelWidth;
					}
					else if(this.selectedRow == valueRow){
						marked = true;
						arrowY = this.scratchRect.y + this.textFont.lineHeight + 4 + (this.barHeight >> 1);
						markedWidth = rowWidth;
					}
							
					if(marked){
						//SELECTION ARROWS ON BOTH SIDES
						this.sprites.setFrame(3);
						arrowY -= this.sprites.getHeight() >> 1;
						// The left arrow ends arrowGap pixels before the element; the right arrow is the
						// same frame drawn with transform 4.
						this.sprites.draw(g, (this.screenWidth - markedWidth >> 1) - this.sprites.getWidth() - arrowGap, arrowY);
						this.sprites.drawTransformed(4, g, (this.screenWidth + markedWidth >> 1) + arrowGap, arrowY);
					}
				}
				else if(this.phaseTimer < 1000 * (Board.getPlayerCount() - entryIndex)){
					// markedWidth is reused here as one eighth of the width left outside the
					// central 52-pixel row.
					markedWidth = this.screenWidth - 52 >> 3;
					// Frame 6 stands for value 1, so the stored values are expected to be 1 or
					// more.
					this.diceSprite.setFrame(6 + this.menuLayout[10 + entryIndex][0] - 1);
					
					int secondGlyphX, firstGlyphX;
					// Narrow glyphs sit side by side, ending at the left edge of the central row.
					// Wider glyphs are centred at 1/8 and 3/8 of the remaining width; for a
					// 240-wide screen that is x 23 and 69, applied when the glyph is at least 46
					// wide.
					if(this.diceSprite.getWidth() < markedWidth << 1){
						secondGlyphX = (this.screenWidth - 52 >> 1) - this.diceSprite.getWidth();
						firstGlyphX = secondGlyphX - this.diceSprite.getWidth();
					}
					else
					{
						firstGlyphX = markedWidth - (this.diceSprite.getWidth() >> 1);
						secondGlyphX = markedWidth * 3 - (this.diceSprite.getWidth() >> 1);
					}
							
					if(this.phaseTimer <= 1000 * (Board.getPlayerCount() - entryIndex - 1)){
						this.diceSprite.setFrame(6 + this.menuLayout[10 + entryIndex][0] - 1);
						this.diceSprite.draw(g, firstGlyphX, this.scratchRect.y + (this.scratchRect.height - this.diceSprite.getHeight() >> 1));
						this.diceSprite.setFrame(6 + this.menuLayout[10 + entryIndex][1] - 1);
						this.diceSprite.draw(g, secondGlyphX, this.scratchRect.y + (this.scratchRect.height - this.diceSprite.getHeight() >> 1));
						if(entryIndex == this.menuLayout[14][1] && this.setupPage == 3){
							this.sprites.setFrame(50);
							// Frame 50 is centred between the two glyphs: (firstGlyphX + secondGlyphX +
							// diceSprite.getWidth() - sprites.getWidth()) / 2.
							this.sprites.draw(g, firstGlyphX + secondGlyphX - this.sprites.getWidth() + this.diceSprite.getWidth() >> 1, this.scratchRect.y + (this.scratchRect.height - this.sprites.getHeight() >> 1));
						}
					}
					else
					{
						//ROLLING ANIMATION
						this.diceSprite.setFrame(12);
						this.diceSprite.setPosition(this.phaseTimer % 1000);
						this.diceSprite.draw(g, firstGlyphX, this.scratchRect.y + (this.scratchRect.height - this.diceSprite.getHeight() >> 1));
						// The second glyph runs half a cycle (500) behind the first, so the two do
						// not roll in step.
						this.diceSprite.setPosition((this.phaseTimer + 500) % 1000);
						this.diceSprite.draw(g, secondGlyphX, this.scratchRect.y + (this.scratchRect.height - this.diceSprite.getHeight() >> 1));
					}
				}

				if(this.menuLayout[labelRow][3] != 0){
					entryIndex++;
				}
			}
		}
		
		
		// The footer panel goes below the last panel that was actually drawn.
		this.scratchRect.y += this.scratchRect.height + ySpacing;
		this.scratchRect.height = smallHeight;
				
		if(this.setupPage == 0)
		{
			this.scratchRect.y ++;
			this.drawBevelOne(g, this.scratchRect, 4, 608117);
			this.scratchRect.y --;
					
			this.drawBevel(g, this.scratchRect, 4, this.selectedRow == 9 ? pulseColor : 3777004, this.selectedRow == 9 ? 2 : 1);
			this.titleFont.drawText(g, GameCanvas.loadTextById(96), this.screenWidth - this.titleFont.stringWidth(GameCanvas.loadTextById(96)) >> 1, this.scratchRect.y + 2);
			return;
		}
		if(this.setupPage == 3)
		{
			this.titleFont.drawText(g, GameCanvas.loadTextById(8), this.screenWidth - this.titleFont.stringWidth(GameCanvas.loadTextById(8)) >> 1, this.scratchRect.y + 2);
		}
		
	}
	
	
	private void paintItemList( final PixelCanvas g)
	{
		// A first pass counts the present rows so the list can be centred vertically.
		int rowCount = 0;
		
		final int edgeGap = 2;
		
		for(int i = 0; i < 16; i++)
		{
			if(this.menuLayout[i][0] != -1)
			{
				rowCount ++;
			}
		}
		
		final int rowGap = 2;
		// Rows are lineHeight + 2 apart, without a trailing gap. Four rows at lineHeight 14 give
		// 4*16-2 = 62.
		final int listHeight = rowCount * (this.darkFont.lineHeight + rowGap) - rowGap;
		// Subtraction binds tighter than the shift, so this is (screenHeight - footerHeight - listHeight)
		// / 2.
		int y = this.screenHeight - this.footerHeight - listHeight >> 1;
		
		for(int i = 0; i < 16; i++)
		{
			final int[] row = this.menuLayout[i];
			
			if(row[0] != -1)
			{
				if(row[4] != 0)
				{
					// When column 4 is nonzero the row shows text 425 followed by the number
					// column1 + column3; otherwise that sum is used as a text id.
					GameCanvas.loadText(425, sharedTexts[0]);
					sharedTexts[0] = sharedTexts[0].appendNumber(row[3] + row[1]);
				}
				else
				{
					GameCanvas.loadText(row[1] + row[3], sharedTexts[0]);					
				}

				int x;
				// A positive column 0 is a caption id drawn at the left edge, and the value is
				// right-aligned leaving room for arrow frame 4. Zero, or a negative other than -1,
				// centres the value instead.
				if(row[0] > 0)
				{
					GameCanvas.loadText(row[0], sharedTexts[1]);
					drawText(g, sharedTexts[1], edgeGap, y);
					
					this.sprites.setFrame(4);
					x = this.screenWidth - edgeGap - this.sprites.getWidth();
					
					x -= edgeGap;
					x -= this.darkFont.stringWidth(sharedTexts[0]);
				}
				else{
					x = (this.screenWidth - this.darkFont.stringWidth(sharedTexts[0])) >> 1;
				}
				

				
				if(this.selectedRow == i)
				{
					// Column 2 above 1 puts frame 3 on the left and frame 4 on the right;
					// otherwise the two are swapped.
					this.sprites.setFrame(row[2] > 1 ? 3 : 4);
					this.sprites.draw(g, x - this.sprites.getWidth() - edgeGap, y + (this.textFont.lineHeight - this.sprites.getHeight() >> 1));
					
					this.sprites.setFrame(row[2] > 1 ? 4 : 3);
					this.sprites.draw(g, x + this.textFont.stringWidth(sharedTexts[0]) + edgeGap, y + (this.textFont.lineHeight - this.sprites.getHeight() >> 1));
				}			
				
				this.drawText(g, sharedTexts[0], x, y);
				
				y += this.darkFont.lineHeight + rowGap;
			}
		}
		
		
	}
	
	private void paintCard( final PixelCanvas g, int x, final int y, final int cardId, int animTime){
		
		// The card is a fixed 172x96 and clipped to its own bounds, so nothing it draws leaks
		// outside.
		this.scratchRect.set(x, y, 172, 96);
		g.pushClip();
		g.setAbsoluteClip(this.scratchRect);
		this.scratchRect.set(x, y, 172, 96);
		g.fillAndOutlineRect(this.scratchRect, 0, 16777215);
		
		this.cardAnimation.setFrame(0);
		if(animTime == -1)
		{
			// -1 means show the end of the animation.
			animTime = this.cardAnimation.getDuration();
		}
		if(!this.cardAnimation.isLooping())
		{
			// For a non-looping animation the time repeats every duration + 3000.
			animTime %= this.cardAnimation.getDuration() + 3000;
		}
		this.cardAnimation.setPosition(animTime);
		this.cardAnimation.draw(g, x + 172 - this.cardAnimation.getWidth() + 7, y + 7);		
		
		// Title text 323 is used for cardId below 16 and 324 otherwise.
		this.cardTitleFont.drawText(g, GameCanvas.loadTextById(cardId < 16 ? 323 : 324), x + 6, y + 2);			
		
		if(cardTextList != null)
		{
			// The list is placed so its bottom sits 2 pixels above the card's bottom edge, 6
			// pixels in from the left.
			g.setTranslation(x + 6, y + 96 - 2 - this.cardTextList.area.height);
			this.cardTextList.paintList(g);
		}
		
		// The translation is reset to 0,0 before popClip, so callers always get an untranslated
		// canvas back.
		g.setTranslation(0,0);
		
		g.popClip();

	}
	
	private void prepareCardText(final int cardId)
	{
		int textId;
		if(cardId < 16){
			// Each cardId owns a pair of text ids. cardId 3 uses 331 and 332; cardId 18 uses 357+4 =
			// 361 and 362. Every cardId of 16 or more wraps onto the pairs from 357 upward.
			textId = 325 + cardId * 2;
		}else{
			textId = 357 + cardId % 16 * 2;
		}
		
		this.cardAnimation.setFrame(0);
		// The viewport width is 166 minus 6 when flag bit 4 is set, and minus the animation width
		// otherwise.
		int viewWidth = 166 - ((this.cardAnimation.getFlags() & 4) != 0 ? 6 : this.cardAnimation.getWidth());
		
		this.formBounds.set(0, 0, viewWidth, 90 - this.titleFont.lineHeight);
		
		this.cardTextList = null;
		// A fresh list is built for every popup; paintCard draws whatever list is current.
		this.cardTextList = new ScrollList(this);
		
		//JOIN BOTH TEXTS WHEN BOTH EXIST
		if(GameCanvas.loadTextById(textId).length > 0 && GameCanvas.loadTextById(textId + 1).length > 0){
			// Both texts are joined with "||" when both are non-empty; otherwise the first
			// non-empty one is used, or the second when both are empty.
			this.currentLine = GameCanvas.loadTextById(textId);
			this.currentLine = this.currentLine.appendString("||");
			this.currentLine = this.currentLine.appendText(GameCanvas.loadTextById(textId + 1));
		}
		else{
			if(GameCanvas.loadTextById(textId).length > 0){
				this.currentLine = GameCanvas.loadTextById(textId);
			}
			else{
				this.currentLine = GameCanvas.loadTextById(textId + 1);
			}
		}
		
		this.cardTextList.setup(this.darkFont, this.currentLine, this.formBounds, this.scrollUpArrow, this.scrollDownArrow, 96);
		
	}

	private void openPauseMenu()
	{
		// Rebuilds the command dialog from scratch each time: title 83, then six items, each given
		// two id arguments, with the first item selected.
		menuDialog.clear();
		menuDialog.clear();
		menuDialog.setTitle(83);
		menuDialog.addItem(79, 22);
		menuDialog.addItem(33, 15);
		menuDialog.addItem(36, 16);
		menuDialog.addItem(37, 17);
		menuDialog.addItem(77, 24);
		menuDialog.addItem(78, 23);
		menuDialog.setDefault(0);
		menuDialog.build();
		menuDialog.setColors(7153005, 5151933);
		
		menuDialog.transparentColor = 16711935;

		//REMEMBER WHAT TO RETURN TO ONLY ON THE FIRST OPEN
		if(!this.hasSavedState)
		{
			// Guarded by hasSavedState so that opening the menu again while it is already open
			// does not overwrite the saved screen with the menu's own values.
			this.returnScreen = this.state;
			this.savedRightLabel = this.rightLabel;
			this.savedLeftLabel = this.leftLabel;
		}
		
		this.setLabels(276, 271);
		this.commandPending = true;
		
		this.hasSavedState = true;
		
	}
	
	private void resume()
	{
		// Clearing hasSavedState lets the next openPauseMenu capture fresh values. footerDirty and
		// sceneDirty force the restored screen to repaint.
		this.commandPending = false;
		this.hasSavedState = false;
		
		this.state = this.returnScreen;
		this.setLabels(this.savedRightLabel, this.savedLeftLabel);
		
		this.footerDirty = true;
		this.sceneDirty = true;

	}
	
	public Game( final GameCanvas assets, final Board gameState){
		new Rect();
		this.assets = assets;
		this.gameState = gameState;
		
		// The Menu gets its dialog only in loadResource stage 10, so it must not use it before
		// then.
		menuScreens = new Menu(this, assets, gameState);
		
		for(int i = 0; i < cells.length; i ++)
		{
			cells[i] = new Rect();
		}
		
		fullBarWidth = 75;
		collapsedBarWidth = 30;
		
		this.barIconsFit = true;
	}
	
	private void createCaptionBuffer() 
	{
		scrollText = Text.withCapacity(256, textStyleId);
	}

	public final void verify()
	{
		// startGame runs only when checksum equals hashString(lookupStrings[14]) minus baseKey;
		// otherwise the call returns silently.
		if(checksum != hashString(lookupStrings[14]) - baseKey)
		{
			return;
		}
		startGame();
	}
	
	public final void startGame()
	{
		// Resets the frame timing so the first elapsed value is measured from this moment, then
		// enters state 40.
		lastTime = Platform.now();
		elapsed = 0;
		changeState(40);
	}
	
	private Dialog createPanel() 	
	{
		Dialog panel = null;
		
		panel = new Dialog(assets, this, gameState);
		// initialize is called before the mode and alignment are set. All three panels share this
		// setup and transparent colour.
		panel.initialize();
		panel.preselectAnswer(1);
		panel.setAlignment(0);
			
		panel.transparentColor = 16711935;			
				
		return panel;
	}

	
	public final int loadResource(final int stage){
		// Each call runs exactly one stage and returns its number, and memory is collected first.
		// Later stages depend on earlier ones: stage 12 reads sprites from stage 7 and
		// footerImage from stage 4.
		System.gc();
		
		switch(stage)
		{
		case 1:
			Board.initialize(assets, this);
			break;
			
		case 2:
			GameCanvas.initFonts();
			break;
		case 3:
			GameCanvas.initLanguage();
			TextManager.open(1);
			
			// Stage 3 also fills sharedTexts[0..4], so that static array needs at least five
			// slots by the time this stage runs.
			this.textStyleId = GameCanvas.loadTextById(5).toInt();
			
			layoutRows();
			createCaptionBuffer();
			
			for(int i = 0; i < 5; i ++){
				sharedTexts[i] = GameCanvas.loadText(5, sharedTexts[i]);	
			}
			
			for(int i = 0; i < 3; i ++){
				formatArgs[i] = GameCanvas.loadText(5, formatArgs[i]);	
			}
			
			// Fonts are switched to the language-specific index only when a language has been
			// chosen (0 or more).
			if(GameCanvas.language >= 0){
				GameCanvas.setAllFontsIndex(TextManager.getFontIndex(GameCanvas.language));
			}
			
			darkFont = GameCanvas.getFont(0);
			textFont = GameCanvas.getFont(1);
			
			
			titleFont = GameCanvas.getFont(2);
			cardTitleFont = GameCanvas.getFont(0);
			
			break;
		case 4:
			footerImage = Platform.loadImage(1025, true);
			break;
			
		case 5:
			
			scrollUpArrow = Platform.loadAnimation(3076, -1, 3075, false);
			scrollDownArrow = Platform.loadAnimation(3078, -1, 3077, false);
			fontHeader = Platform.loadAnimation(3080, -1, 3079, false);
			fontFooter = Platform.loadAnimation(3082, -1, 3081, false);
			menuAnimation = Platform.loadAnimation(3072, -1, 3073, true);
			break;
			
		case 6:
			
			diceSprite = Platform.loadAnimation(1539, -1, 1540, false);
			break;
			
		case 7:
			sprites = Platform.loadAnimation(2304, -1, 2305, false);
			barFrames = Platform.loadAnimation(2306, -1, 2307, false);
			break;
		case 8:
			backgroundTile = Platform.loadImage(1536, false);
			break;
							
		case 9:			
	      for(int i = 0; i < 20; i ++){
		      // Registers sound slots 0-19 with resource ids 6400-6419.
		      GameCanvas.loadSound(i, 6400 + i);
	      }
			break;
			
		case 10:
			menuScreens.dialog = (messageBox = createPanel());
			
			menuDialog = createPanel();
			resumeDialog = createPanel();
			break;
			
		case 11:
			effectQueue = new CommandQueue(assets);
			effectQueue.initialize();
			break;
		case 12:
			this.screenWidth = getScreenWidth();
			this.screenHeight = getScreenHeight();
			this.centerX = getScreenWidth() >> 1;
			this.centerY = getScreenHeight() >> 1;
            
            this.sprites.setFrame(0);
            this.barHeight = this.sprites.getHeight();
            this.footerHeight = this.footerImage.getHeight();
            this.sprites.setFrame(28);
			this.bounceRange = this.sprites.getHeight();
            
            //LARGEST SQUARE THAT FITS, ROUNDED DOWN TO A MULTIPLE OF 13
            final int availableWidth = this.screenWidth    - ((this.bounceRange) << 1);
            final int availableHeight = this.screenHeight - (this.barHeight) - this.footerHeight - ((this.bounceRange) << 1);
            final int squareSize = Math.min(availableWidth - (availableWidth % 13), availableHeight - (availableHeight % 13));
            
            this.boardSize = squareSize;
            // 208 gives 208*22/160 = 28 after integer division.
            this.boardMargin = ((squareSize * 22)/160);
            
            // These centre the square. With the numbers above, the left offset is (240-208)/2 = 16
            // and the top is 12 + (320-12-30-208)/2 = 47.
            this.boardX = (this.screenWidth - squareSize) >> 1;
            this.boardY = (this.barHeight) + ((this.screenHeight - (this.barHeight) - this.footerHeight - squareSize) >> 1);
			menuScreens.layout();
			camera = new Camera(assets, this, gameState);
			
			break;
		default:
			break;
		}
		return stage;
		
	}

	public final int prepareStage(final int stage)
	{
		switch(stage)
		{
		case 0:
			if(boardImage == null)
			{
				// Uses the screen width and boardSize from loadResource stage 12, so that stage
				// must have run first. boardCanvas is cleared so it is rebuilt for the new image.
				boardImage = Image.createImage(this.screenWidth, this.boardSize);
				boardCanvas = null;
			}
			if(boardCanvas == null && boardImage != null)
			{
			    boardCanvas = new PixelCanvas(boardImage.getGraphics(), boardImage.getWidth(), boardImage.getHeight());
			}
			break;
		case 1:
			this.camera.drawBoardRing();
			break;
			
		case 2:
			resultSprite = Platform.loadAnimation(2560, -1, 2561, false);
			cardAnimation = Platform.loadAnimation(2562, -1, 2563, false);
			break;
			
			
		case 3:
			tokenIcons = Platform.loadAnimation(1537, -1, 1538, false);
			break;
			
		default:
			break;
		}
		
		return stage;
	}
	
	
	public final void releaseResources()
	{
		cardAnimation = null;
		// Dropping boardImage makes prepareStage stage 0 recreate both the image and boardCanvas.
		boardImage = null;
		if(camera != null)
		{
			camera.resetEffects();
		}
		
		resultSprite = null;
		cardAnimation = null;
		tokenIcons	= null;
		
		System.gc();
		System.gc();
	}
	
	
	private void animateBars()
	{
		// Nothing moves unless checkValue equals hashString(lookupStrings[1]) minus baseKey.
		if(Game.checkValue != hashString(lookupStrings[1]) - baseKey)
		{
			return;
		}
		
		for(int i = 0; i < Board.getPlayerCount(); i ++)
		{
			int step = 1 *  elapsed;
			
			int targetCash = Board.getPlayer(i).cash;
			final int previousShown = shownCash[i];
			// While the current player's walk passes start, its shown cash holds back the salary
			// (or the bonus for landing on start) that the move has already paid.
			if(i == Board.getCurrentPlayerIndex() && (this.state == 39 && this.animKind == 3 && this.animValues[2] == 0 && this.animValues[1] >= 40
					|| this.state == 16 && Board.getCurrentPlayer().position < Board.getCurrentPlayer().previousPosition))
			{
				if(Board.getCurrentPlayer().position == 0){
					targetCash -= Board.getLandOnStartBonus();
				}
				else{
					targetCash -= Board.expectedSalary();
				}
			}
			
			if(previousShown == targetCash)
			{
				continue;
			}
			
			//LARGE GAPS MOVE PROPORTIONALLY FASTER
			if(Math.abs(Board.getPlayer(i).cash - this.shownCash[i]) / (1) > 1000)
			{
				step = Math.abs(Board.getPlayer(i).cash - this.shownCash[i]) * this.elapsed / 1000;
			}
	
			if(shownCash[i] < targetCash)
			{
				shownCash[i] += step;
				
				// Clamped so a large step never overshoots the target.
				if(shownCash[i] > targetCash)
				{
					shownCash[i] = targetCash;
				}
			}
			else if(shownCash[i] > targetCash)
			{
				shownCash[i] -= step;
	
				if(shownCash[i] < targetCash)
				{
					shownCash[i] = targetCash;
				}
			}
	
			if(previousShown != shownCash[i])
			{
				shownCashText[i] = menuScreens.formatMoney(shownCash[i], false);
			}
		}
	}

	private void checkStageEvents()
	{
		if(this.state == 39 && this.animKind == 13)
		{
			// Before 4500 the effect is held reset every frame. Once phaseTimer crosses 5500
			// during this frame, it plays from phaseTimer - 4500; for example 5480 starts it at
			// 980.
			if(this.phaseTimer < 4500){
				this.camera.resetEffect(10);
				if(this.phaseTimer <= 3000 && this.phaseTimer + this.elapsed >= 3000){
					
				}
				
			}
			else if(this.phaseTimer <= 5500 && this.phaseTimer + this.elapsed > 5500)
			{
				this.camera.playEffect(10, this.phaseTimer - 3000 - 1000 - 500);
			}

		}
		if(this.state == 39 && this.animKind == 14)
		{
			// The transition stays reset until the kind-6 duration has passed, then plays timed
			// from that point until the kind-5 duration has also elapsed. Its target is
			// getCurrentPlayerIndex() + playerCount + 1, so player 1 of 3 gives 5.
			if(this.phaseTimer < this.camera.getTiming(Board.getCurrentPlayerIndex(), 6))
			{
				this.camera.resetTransition(Board.getCurrentPlayer().position, Board.getCurrentPlayerIndex() + Board.getPlayerCount() + 1);
				return;
			}
			if(this.phaseTimer <= this.camera.getTiming(Board.getCurrentPlayerIndex(), 6) + this.camera.getTiming(Board.getCurrentPlayerIndex(), 5))
			{
				this.camera.playTransition(Board.getCurrentPlayer().position, Board.getCurrentPlayerIndex() + Board.getPlayerCount() + 1, this.phaseTimer - this.camera.getTiming(Board.getCurrentPlayerIndex(), 6));
			}
		
		}

	}
	

	private void applyPlayerDecision() 
	{
		if(!this.inputLocked)
		{
			int result;
			// Results map to fixed state codes, and any unlisted result goes to state 37. Results
			// 1 and 2 also clear the dialog, queue four message entries and set inputLocked, so
			// this branch runs only once until something clears the lock.
			switch(result = Board.getCurrentPlayer().decideAction())
			{
			
			case 0:
				changeState(14);
				return;
			case 1:
			case 2:
				if(Board.getCurrentPlayer().turnReady)
				{
					changeState(15);
				}
				else
				{
					changeState(31);
				}
				messageBox.clear();
				addMessageLine(260);
				currentLine = GameCanvas.concatText(GameCanvas.loadTextById(250 + Board.getCurrentPlayer().pieceId), GameCanvas.loadTextById(result == 1 ? 422 : 423));
				addMessageText(currentLine);
				addMessageLine(425);
				
				addMessageLine(8);
				
				inputLocked = true;
				return;
				
			case 3:
				this.tradePending = true;
				changeState(23);
				return;
			case 4:
				changeState(34);
				return;
			case 5:
				changeState(32);
				return;
			case 6:
				changeState(33);
				return;
			case 11:
				changeState(19);
				return;
			case 12:
				changeState(28);
				return;
			default: 
				changeState(37);
				break;
			}
		}

	}

    /*
     * A timed state machine and painter for a Canvas-based board game screen. tick(time) turns
     * wall-clock time into an elapsed delta and advances the numeric `state` with its sub-phase fields
     * `phaseTimer` and `animKind`. paintGame reads the same fields to choose and animate what is
     * drawn, so each timed animation is driven by tick and only rendered by paintGame. States 40 and 41
     * are stepwise loading phases that bypass the game logic and show a progress bar. The flags
     * `inputLocked`, `hasSavedState` and `commandPending` gate which updates run and which dialogs are
     * layered on top.
     */

    /**
     * Intro sub-step for state 1, counted from 0 up to 2; the title animation and ambient effects
     * only run at step 2.
     */
    private int introStep;
    /**
     * State to enter once the inserted animation state 39 is done.
     */
    /**
     * Read as a state number: state 39 and state 41 change to this value when they finish.
     */
    private int pendingState;
    /**
     * While positive, tick sends a synthetic key event with code 19 every 50 ms; autoRepeatTimerB
     * does the same with code 20.
     */
    public int autoRepeatTimerA;
    /**
     * Same held-key count as leftHeldCount, but for key 5.
     */
    public int rightHeldCount;
    private Image backdropImage;
    private Image logoImage;
    public Text statusText;
    /** Sub-pixel accumulator for the scrolling text (64 units per pixel). */
    public int scrollFraction;
    public ScrollList pageList;
    /**
     * Index of the auto-mode player the view follows, or -1 when there is none.
     */
    private int focusedPlayer;
    /**
     * Set by key 14 or 1 in state 39 and cleared on key release.
     */
    /** Runs the move animation at triple speed. */
    private boolean fastForward;
    /**
     * Index of the next load step; paintGame also uses it to report loading progress.
     */
    private int loadStep;

    /**
     * Advances the game by the time since the last call. When GameCanvas.busy is set it returns
     * before updating lastTime, so the whole busy period is added to the next delta.
     */
    public final void tick(int time) {
        if (GameCanvas.resumeMessageShown) {
            return;
        }
        elapsed = time - lastTime;
        lastTime = time;
        // This runs on every tick, so the selection is reapplied each frame for as long as
        // musicSlot stays set.
        if (state != 3 && musicSlot != -1) {
            playMusic(musicSlot);
        }
        if (state != 40 && state != 41) {
            // The timer is reset to a flat 50 rather than carried over, so at most one repeat
            // fires per tick. Example: the timer is at 30 and elapsed is 120, giving -90; one key
            // event fires and the timer restarts at 50.
            if (leftHeldCount > 0) {
                autoRepeatTimerA -= elapsed;
                if (autoRepeatTimerA <= 0) {
                    autoRepeatTimerA = 50;
                    handleKeyPressed(0, 19);
                }
            }
            if (rightHeldCount > 0) {
                autoRepeatTimerB -= elapsed;
                if (autoRepeatTimerB <= 0) {
                    autoRepeatTimerB = 50;
                    handleKeyPressed(0, 20);
                }
            }
            // Wraps modulo 750 once past 750 (740 + 30 = 770 becomes 20). A value of exactly 750
            // is kept, and a negative value is clamped to 0.
            animTick += elapsed;
            if (animTick > 750) {
                animTick %= 750;
            } else {
                animTick = Math.max(0, animTick);
            }
            // While a command is pending or a saved state exists, everything below is frozen
            // (effects, camera, scrolling, resizing and state logic); only auto-repeat and
            // blinking keep running.
            if (!commandPending && !hasSavedState) {
                effectQueue.advance(elapsed);
                if (camera != null) {
                    camera.scroll(elapsed);
                }

                // Each 64 ms of accumulated time moves the text 1 pixel left, and the remainder is
                // kept. Example: a fraction of 10 plus elapsed 100 gives 110, so scrollX drops by
                // 1 and the fraction becomes 46. Once the text has moved a whole scrollWidth off
                // the left edge, it jumps back by scrollWidth.
                if (scrollText != null && scrollWidth > 0) {
                    scrollFraction += elapsed;
                    scrollX -= scrollFraction >> 6;
                    scrollFraction &= 63;
                    if (scrollX + scrollWidth < 0) {
                        scrollX += scrollWidth;
                    }
                }
                if (growTimeLeft > 0) {
                    // In state 23 the countdown is cancelled without a final resize, so cells[0]
                    // keeps whatever size it last had.
                    if (state == 0x17) {
                        growTimeLeft = 0;
                    } else {
                        growTimeLeft -= elapsed;
                        growTimeLeft = Math.max(growTimeLeft, 0);

                        // Progress is the time already spent, growLength minus the remaining
                        // countdown, so the size starts at growFrom and ends at growTo when
                        // growTimeLeft reaches 0.
                        int size = interpolate(growFrom, growTo, growLength - growTimeLeft, growLength, 0);
                        Rect first = cells[0];
                        cells[0].height = size;
                        first.width = size;
                    }
                }
                animateBars();
                diceSprite.setPosition(time);
                checkStageEvents();
                switch (state) {
                    case 1:
                    case 0x26:
                        // Ambient effects run in state 1 once the intro reaches step 2, and always
                        // in state 38. Each tick has a chance of an emit when Dice.roll(75)
                        // returns 0, and a chance of a spawned effect when Dice.roll(150) returns
                        // 0.
                        if (introStep == 2 || state == 0x26) {
                            if (Platform.roll(75) == 0) {
                                effectQueue.emit(CommandQueue.SPARKS, centerX, 0, (screenWidth >> 2) + Platform.roll(screenWidth >> 1), Platform.roll(centerY) + centerY, 0xffffff, 0xffffff, 1000, 8, 7);
                            }
                            if (Platform.roll(150) == 0) {
                                menuScreens.spawnEffect(5, 20, 10);
                            }
                        }
                        // On expiry, steps 0 and 1 advance introStep and re-enter state 1 through
                        // changeState. At step 2 the timer stays pinned at 0, which paintGame takes
                        // as the signal to show the prompt and labels.
                        if (state == 1) {
                            phaseTimer -= elapsed;
                            if (phaseTimer < 0) {
                                phaseTimer = 0;
                                if (introStep < 2) {
                                    introStep++;
                                    changeState(1);
                                    return;
                                }
                            }
                            break;
                        }
                        if (Platform.roll(75) == 0) {
                            effectQueue.emit(CommandQueue.SPARKS, centerX, centerY, (screenWidth >> 2) + Platform.roll(screenWidth >> 1), Platform.roll(centerY) + 50, 0xffffff, 0xffffff, 300, 6, -1);
                            return;
                        }
                        break;
                    // phaseTimer loops in 500 ms cycles; each time it runs out, animKind is
                    // reset to 6 and a new cycle starts. paintGame uses the cycle to bounce the
                    // arrows beside the current text.
                    case 2:
                        if (Platform.roll(75) == 0) {
                            effectQueue.emit(CommandQueue.SPARKS, centerX, centerY, (screenWidth >> 2) + Platform.roll(screenWidth >> 1), Platform.roll(centerY) + 50, 0xffffff, 0xffffff, 300, 6, -1);
                        }
                        if (phaseTimer > 0) {
                            phaseTimer -= elapsed;
                            if (phaseTimer <= 0) {
                                phaseTimer = 0;
                            }
                        }
                        if (phaseTimer == 0) {
                            animKind = 6;
                            phaseTimer = 500;
                        }
                        // The button animation is advanced by elapsed until it reports done;
                        // paintGame draws it only while it is still running.
                        if (!menuAnimation.isDone()) {
                            menuAnimation.setPosition(menuAnimation.position + elapsed);
                            return;
                        }
                        break;
                    case 7:
                        if (setupPage == 2) {
                            phaseTimer -= elapsed;
                            if (phaseTimer < 0) {
                                menuScreens.setSetupPage(3);
                                return;
                            }
                        }
                        break;
                    // States 9, 10 and 14 are pass-through states that forward at once on the next
                    // tick (9 to 12, 10 to 11, 14 to 15).
                    case 9:
                        changeState(0xc);
                        return;
                    case 10:
                        changeState(0xb);
                        return;
                    // Game over leads to 38. Otherwise a player whose isHuman is set goes to 13,
                    // and anyone else goes to the state-31 handler.
                    case 11:
                    case 0xc:
                        if (Board.isGameOver()) {
                            changeState(0x26);
                            return;
                        }
                        if (Board.getCurrentPlayer().isHuman) {
                            changeState(0xd);
                            return;
                        }
                        changeState(0x1f);
                        return;
                    case 14:
                        changeState(0xf);
                        return;
                    case 16:
                        // Waits until input is unlocked, then branches on whether the current
                        // player has passed the start: 17 if so, 18 if not.
                        if (!inputLocked) {
                            if (Board.getCurrentPlayer().hasPassedStart()) {
                                changeState(0x11);
                                return;
                            }
                            changeState(0x12);
                            return;
                        }
                        break;
                    case 22:
                        // Counts up rather than down; paintGame passes this running time straight to
                        // paintCard for state 22.
                        phaseTimer += elapsed;
                        return;
                    case 0x17:
                        // Energy 4 moves to 5 on the next unlocked tick. At 5, a score that
                        // differs from focusedPlayer selects that item and locks input; once they
                        // match, handleAction(0) runs instead.
                        if (tradeStage == 5 && !inputLocked) {
                            if (tradePlayers[tradeSide] != focusedPlayer) {
                                menuScreens.showHandOver(focusedPlayer);
                                inputLocked = true;
                                return;
                            }
                            handleAction(0);
                            return;
                        }
                        if (tradeStage == 4 && !inputLocked) {
                            tradeStage = 5;
                            return;
                        }
                        break;
                    case 0x18:
                        // A countdown that stops at 0; a timer that already sits at or below 0 is
                        // snapped to exactly 0.
                        if (phaseTimer > 0) {
                            phaseTimer -= elapsed;
                            if (phaseTimer < 0) {
                                phaseTimer = 0;
                                return;
                            }
                            break;
                        }
                        phaseTimer = 0;
                        return;
                    case 0x1c:
                        menuScreens.runAuction();
                        return;
                    case 0x1f:
                        applyPlayerDecision();
                        return;
                    // States 32 to 34 wait for input to unlock and then return to state 31; state
                    // 35 does the same but returns to 12.
                    case 0x20:
                    case 0x21:
                    case 0x22:
                        if (!inputLocked) {
                            changeState(0x1f);
                            return;
                        }
                        break;
                    case 0x23:
                        if (!inputLocked) {
                            changeState(0xc);
                            return;
                        }
                        break;
                    case 0x24:
                        if (!inputLocked) {
                            // Unlocked state 36 goes to 30 when findTileToSell(0) finds a slot, and
                            // to 35 when it returns -1.
                            if (Board.findTileToSell(0) != -1) {
                                changeState(0x1e);
                                return;
                            }
                            changeState(0x23);
                            return;
                        }
                        break;
                    case 0x25:
                        if (!inputLocked) {
                            if (Board.isGameOver()) {
                                changeState(0x26);
                                return;
                            }
                            // A player who is in debt goes to 36, which then looks for a free
                            // slot; otherwise the turn continues through 35.
                            if (Board.getCurrentPlayer().isInDebt()) {
                                changeState(0x24);
                                return;
                            }
                            changeState(0x23);
                            return;
                        }
                        break;
                    case 0x27:
                        if (fastForward) {
                            elapsed *= 3;
                        }
                        // Each trigger fires on the tick where phaseTimer sits within elapsed
                        // below its threshold, before this tick's decrement. Example: the timer is
                        // at 2490 and elapsed is 30; 2490 < 2500 and 2520 >= 2500, so
                        // playSoundEffect(6) fires once.
                        if (animKind == 1 && phaseTimer < 2500 && phaseTimer + elapsed >= 2500) {
                            playSoundEffect(6);
                        }
                        // Fires only on a double roll (Board.isDoubleRoll()) when animKind is 1,
                        // at the 1650 ms mark.
                        if (Board.isDoubleRoll() && animKind == 1 && phaseTimer < 1650 && phaseTimer + elapsed >= 1650) {
                            playSoundEffect(12);
                        }
                        // Uses a strict > test on the upper side, so this window is (750 -
                        // elapsed, 750] rather than [750 - elapsed, 750).
                        if (animKind == 9 && phaseTimer <= 750 && phaseTimer + elapsed > 750) {
                            playSoundEffect(11);
                        }
                        // The countdown holds while input is locked, so the sequence pauses but
                        // its triggers are still checked.
                        if (!inputLocked) {
                            phaseTimer -= elapsed;
                        }
                        if (phaseTimer <= 0) {
                            changeState(pendingState);
                        }
                        break;
                    case 42:
                        if (phaseTimer > 0) {
                            phaseTimer -= elapsed;
                            if (phaseTimer <= 0) {
                                phaseTimer = 0;
                                menuScreens.creditsHold = 0;
                                return;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            return;
        }
        // Loading path for states 40 and 41. Each time loadTimer reaches loadPeriod, one step runs
        // and the overshoot is dropped, so at most one step runs per tick.
        loadTimer += elapsed;
        if (loadTimer >= loadPeriod) {
            int next = pendingState;
            loadTimer = 0;
            // State 40 runs loadResource for 13 steps and then goes to 44 if GameCanvas.language
            // is negative, or to 0 otherwise. State 41 runs prepareStage for 4 steps and then goes
            // to the state held in pendingState.
            if (state == 40) {
                loadResource(loadStep);
                if (GameCanvas.language < 0) {
                    next = 44;
                } else {
                    next = 0;
                }
            } else {
                prepareStage(loadStep);
            }
            loadStep++;
            // loadStep has already been incremented, so state 40 finishes right after step 12 and
            // state 41 right after step 3.
            if (loadStep >= (state == 40 ? 13 : 4)) {
                changeState(next);
            }
        }
    }

    /**
     * Tiles frame 0 of sprites in one row at height y, starting at x 0 and continuing while x is
     * less than screenWidth plus one tile. Example: width 240 with 32-pixel tiles draws 9 tiles
     * covering 288 pixels, the last one partly off screen.
     */
    private void drawTiles(PixelCanvas canvas, int y) {
        sprites.setFrame(0);
        int tileW = sprites.getWidth();
        int px = 0;
        for (int x = 0; x < screenWidth + tileW; x += tileW) {
            sprites.draw(canvas, px, y);
            px += tileW;
        }
    }

    /**
     * Draws one frame. The state picks the base scene, and fixed layers then follow in order:
     * overlay, dice, card or result, text, effects, cursor dialog, command list and debug layer.
     * Loading states draw only the progress bar.
     */
    public final void paintGame(PixelCanvas g) {
        TextManager.bind(g.graphics);
        if (state != 40 && state != 41) {
            // A modality of 1 skips the base scene entirely and leaves the frame to the dialogs on
            // top. sceneDirty comes from the previous frame's effectQueue.render, so active effects
            // force the scene to be drawn.
            int modality = 0;
            if (!sceneDirty && (inputLocked && !hasSavedState || commandPending && hasSavedState)) {
                modality = 1;
            } else if (state != 0 && state != 44 && state != 45) {
                if (state == 1) {
                    g.fillRect(null, 0xdaf0e0);
                    // The backdrop is centred horizontally. It is bottom-aligned if it is at least
                    // as tall as the screen; otherwise it is centred in the area above the footer.
                    if (backdropImage != null) {
                        g.drawImageAt(backdropImage, (screenWidth - backdropImage.getWidth()) >> 1, backdropImage.getHeight() >= screenHeight ? screenHeight - backdropImage.getHeight() : (screenHeight - footerHeight - backdropImage.getHeight()) >> 1);
                    }
                    // The title block starts off screen at (-screenWidth, -screenHeight) and
                    // slides in during the last 750 ms of phaseTimer, with progress 750 -
                    // phaseTimer out of 750.
                    if (introStep == 2) {
                        int slideX = -screenWidth;
                        int slideY = -screenHeight;
                        if (phaseTimer <= 750) {
                            slideX = interpolate(-screenWidth, 0, 750 - phaseTimer, 750, 0);
                            slideY = interpolate(centerY, 0, 750 - phaseTimer, 750, 4);
                        }
                        g.drawImageAt(logoImage, slideX + ((screenWidth - logoImage.getWidth()) >> 1), slideY);
                        textFont.drawText(g, GameCanvas.loadTextById(0x06), slideX + ((screenWidth - textFont.stringWidth(GameCanvas.loadTextById(0x06))) >> 1), slideY + logoImage.getHeight() - 13 - (textFont.lineHeight >> 1));

                        // The prompt and soft-key labels appear only after tick has pinned
                        // phaseTimer at 0 at the final intro step.
                        if (phaseTimer <= 0) {
                            titleFont.drawText(g, GameCanvas.loadTextById(8), (screenWidth - titleFont.stringWidth(GameCanvas.loadTextById(8))) >> 1, screenHeight - footerHeight - (titleFont.lineHeight << 1));
                            setLabels(-1, 0x110);
                        }
                    }
                } else if (state == 23) {
                    paintTrade(g);
                } else if (state == 28) {
                    paintAuction(g);
                } else if (state == 25) {
                    paintBuildScreen(g);
                } else if (state == 7) {
                    drawTiles(g);
                    paintNewGameSetup(g);
                } else if (state == 3) {
                    drawTiles(g);
                    titleFont.drawText(g, GameCanvas.loadTextById(0x21), (screenWidth - titleFont.stringWidth(GameCanvas.loadTextById(0x21))) >> 1, 0);
                    paintItemList(g);
                } else if (state == 42) {
                    menuScreens.paintCredits(g);
                } else if (state == 70 || state == 4 || state == 5) {
                    drawTiles(g);
                    pageList.paintList(g);
                    if (state == 4) {
                        titleFont.drawText(g, GameCanvas.loadTextById(0x24), (screenWidth - titleFont.stringWidth(GameCanvas.loadTextById(0x24))) >> 1, 0);
                        // The label text id is levels[0][1] + levels[0][3], and it sits 1.5 line
                        // heights above the footer. Arrow frames 7 and 8 sit on either side: the
                        // left one ends and the right one starts half a sprite width away from the
                        // text, and each is centred vertically on the line.
                        titleFont.drawText(g, GameCanvas.loadTextById(menuLayout[0][1] + menuLayout[0][3]), (screenWidth - titleFont.stringWidth(GameCanvas.loadTextById(menuLayout[0][1] + menuLayout[0][3]))) >> 1, screenHeight - footerHeight - (titleFont.lineHeight * 3 >> 1));
                        sprites.setFrame(7);
                        sprites.draw(g, (screenWidth - titleFont.stringWidth(GameCanvas.loadTextById(menuLayout[0][1] + menuLayout[0][3])) - sprites.getWidth() * 3) >> 1, screenHeight - footerHeight - (titleFont.lineHeight * 3 >> 1) + ((titleFont.lineHeight - sprites.getHeight()) >> 1));
                        sprites.setFrame(8);
                        sprites.draw(g, (screenWidth + titleFont.stringWidth(GameCanvas.loadTextById(menuLayout[0][1] + menuLayout[0][3])) + sprites.getWidth()) >> 1, screenHeight - footerHeight - (titleFont.lineHeight * 3 >> 1) + ((titleFont.lineHeight - sprites.getHeight()) >> 1));
                    } else if (state == 5) {
                        titleFont.drawText(g, GameCanvas.loadTextById(0x25), (screenWidth - titleFont.stringWidth(GameCanvas.loadTextById(0x25))) >> 1, 0);
                    } else {
                        titleFont.drawText(g, GameCanvas.loadTextById(0x23), (screenWidth - titleFont.stringWidth(GameCanvas.loadTextById(0x23))) >> 1, 0);
                    }
                } else if (state == 8) {
                    drawTiles(g);
                    titleFont.drawText(g, GameCanvas.loadTextById(0x2b), (screenWidth - titleFont.stringWidth(GameCanvas.loadTextById(0x2b))) >> 1, 0);
                    paintItemList(g);
                } else if (state == 2) {
                    if (backdropImage != null) {
                        g.drawImageAt(backdropImage, (screenWidth - backdropImage.getWidth()) >> 1, screenHeight - backdropImage.getHeight());
                    } else {
                        g.fillRect(null, 0x747ace);
                    }
                    g.drawImageAt(logoImage, (screenWidth - logoImage.getWidth()) >> 1, 0);
                    textFont.drawText(g, GameCanvas.loadTextById(0x06), (screenWidth - textFont.stringWidth(GameCanvas.loadTextById(0x06))) >> 1, logoImage.getHeight() - 13 - (textFont.lineHeight >> 1));
                    // Taken from menuDialog each frame, this is the incoming text, while
                    // currentLine is the outgoing one in the slide below.
                    Text incomingText = menuDialog.currentText();
                    if (!menuAnimation.isDone()) {
                        menuAnimation.draw(g, (screenWidth - menuAnimation.getWidth()) >> 1, screenHeight - footerHeight - menuAnimation.getHeight());
                        // The button animation is drawn twice, stacked one line height apart, at
                        // the same frame.
                        menuAnimation.draw(g, (screenWidth - menuAnimation.getWidth()) >> 1, screenHeight - footerHeight - menuAnimation.getHeight() * 2 - titleFont.lineHeight);
                    }

                    // Over the first 250 ms, animKind 7 slides the new text in from the left
                    // while currentLine leaves to the right, and 8 does the reverse. Both lines
                    // also shift vertically by up to two line heights through dt.
                    if (phaseTimer > 0 && (animKind == 7 || animKind == 8)) {
                        int dt = interpolate(0, titleFont.lineHeight * 2, 250 - phaseTimer, 250, 0);
                        if (animKind == 7) {
                            titleFont.drawText(g, incomingText, interpolate(-titleFont.stringWidth(incomingText), (screenWidth - titleFont.stringWidth(incomingText)) >> 1, 250 - phaseTimer, 250, 0), screenHeight - footerHeight - titleFont.lineHeight - menuAnimation.getHeight() - titleFont.lineHeight * 2 + dt);
                            titleFont.drawText(g, currentLine, interpolate((screenWidth - titleFont.stringWidth(currentLine)) >> 1, screenWidth, 250 - phaseTimer, 250, 0), screenHeight - footerHeight - titleFont.lineHeight - menuAnimation.getHeight() - dt);
                        } else if (animKind == 8) {
                            titleFont.drawText(g, incomingText, interpolate(screenWidth, (screenWidth - titleFont.stringWidth(incomingText)) >> 1, 250 - phaseTimer, 250, 0), screenHeight - footerHeight - titleFont.lineHeight - menuAnimation.getHeight() - titleFont.lineHeight * 2 + dt);
                            titleFont.drawText(g, currentLine, interpolate((screenWidth - titleFont.stringWidth(currentLine)) >> 1, -titleFont.stringWidth(currentLine), 250 - phaseTimer, 250, 0), screenHeight - footerHeight - titleFont.lineHeight - menuAnimation.getHeight() - dt);
                        }
                    } else if (incomingText != null) {
                        titleFont.drawText(g, incomingText, (screenWidth - titleFont.stringWidth(incomingText)) >> 1, screenHeight - footerHeight - titleFont.lineHeight - menuAnimation.getHeight());
                        int arrowOffset;
                        // The offset runs from 0 up to one sprite width over the 500 ms cycle and
                        // is folded back above half a width, so the arrows move out and back.
                        // Example with 16-pixel arrows: an arrowOffset of 12 becomes 4.
                        if ((arrowOffset = interpolate(0, sprites.getWidth(), phaseTimer, 500, 0)) > sprites.getWidth() >> 1) {
                            arrowOffset = sprites.getWidth() - arrowOffset;
                        }
                        sprites.setFrame(7);
                        sprites.draw(g, ((screenWidth - titleFont.stringWidth(incomingText)) >> 1) - sprites.getWidth() - arrowOffset - (sprites.getWidth() >> 1), screenHeight - footerHeight - titleFont.lineHeight - menuAnimation.getHeight() + ((titleFont.lineHeight - sprites.getHeight()) >> 1));
                        sprites.setFrame(8);
                        sprites.draw(g, ((screenWidth + titleFont.stringWidth(incomingText)) >> 1) + arrowOffset + (sprites.getWidth() >> 1), screenHeight - footerHeight - titleFont.lineHeight - menuAnimation.getHeight() + ((titleFont.lineHeight - sprites.getHeight()) >> 1));
                    }
                } else {
                    // Both loops use <=, so one extra column and row cover any remainder. Tiles
                    // that overlap boardRect are skipped, because the board is drawn there.
                    int tilesX = screenWidth / backgroundTile.getWidth();
                    int tilesY = screenHeight / backgroundTile.getHeight();
                    for (int i = 0; i <= tilesX; i++) {
                        for (int j = 0; j <= tilesY; j++) {
                            scratchRect.set(i * backgroundTile.getWidth(), j * backgroundTile.getHeight(), backgroundTile.getWidth(), backgroundTile.getHeight());
                            if (!boardRect.intersects(scratchRect)) {
                                g.drawImageAt(backgroundTile, i * backgroundTile.getWidth(), j * backgroundTile.getHeight());
                            }
                        }
                    }
                    fillHalo(g, boardRect, bounceRange, 0, 0x808080);
                    // The board area is clipped to cells[0]'s animated size at boardRect's
                    // position, so content is revealed as tick grows the cell.
                    scratchRect.setAt(boardRect, cells[0].width, cells[0].height);
                    g.pushClip();
                    g.setAbsoluteClip(scratchRect);
                    // The board contents are skipped only while the locked cursor dialog is at
                    // least as large as the clip area in both directions, since it would hide them
                    // completely.
                    if (!inputLocked || messageBox.getWidth() < scratchRect.width || messageBox.getHeight() < scratchRect.height) {
                        int pos = Board.getCurrentPlayer().position;
                        int stepLeft = -1;
                        // Walk animation: each board step takes `period` ms, with the walk between
                        // phaseStart and phaseEnd. As phaseTimer falls, the position rises from
                        // animValues[0] to animValues[1], and stepLeft is the percent of the current
                        // step left. Example: period 200, start 300, animValues 5 and 8 give an end of
                        // 900. At t=650, pos = 8 - 1 - 1 = 6 and stepLeft = 50 * 100 / 200 = 25.
                        if (state == 0x27 && animKind == 3) {
                            int period = camera.getTiming(Board.getCurrentPlayerIndex(), 2);
                            int phaseEnd = camera.getTiming(Board.getCurrentPlayerIndex(), 3) + period * (animValues[1] - animValues[0]);
                            int phaseStart = camera.getTiming(Board.getCurrentPlayerIndex(), 3);
                            if (phaseTimer > phaseStart && phaseTimer < phaseEnd) {
                                pos = animValues[1] - (phaseTimer - phaseStart) / period;
                                pos--;
                                stepLeft = (period - (phaseTimer - phaseStart) % period) * 100 / period;
                            } else {
                                if (phaseTimer > phaseStart) {
                                    pos = animValues[0];
                                } else {
                                    pos = animValues[1];
                                }
                                stepLeft = 0;
                            }
                            if (pos == animValues[1]) {
                                stepLeft = 0;
                            }
                            // Positions wrap around a 40-slot board, and only a single 40 is
                            // subtracted.
                            if (pos >= 40) {
                                pos -= 40;
                            }
                        }
                        // A stepLeft of -1 means no walk is in progress, so the camera draws its normal
                        // view; state 24 always uses the normal view too.
                        if (state == 24 || stepLeft == -1) {
                            camera.paint(g);
                        } else {
                            camera.paintAt(g, pos, stepLeft);
                        }

                        // The tile row and message list sit just below the clipped board, and only
                        // while selectedTile is a valid slot from 0 to 39.
                        if (state == 24 && selectedTile >= 0 && selectedTile < 40) {
                            drawTiles(g, boardRect.y + cells[0].height);
                            drawScrollingCaption(g);
                        }
                    }
                    g.popClip();
                    // A width below 2 means the grow animation has barely started, so the board
                    // frame is not drawn yet.
                    if (cells[0].width >= 2 && (!inputLocked || messageBox.getWidth() < boardRect.width || messageBox.getHeight() < boardRect.height)) {
                        drawBoard(g);
                    }
                    if (state == 0x27 && animKind == 0) {
                        drawRows(g, phaseTimer, Board.getNextPlayerIndex(), Board.getCurrentPlayerIndex());
                    } else {
                        drawRows(g, -1, state == 24 ? selectedPlayer : Board.getCurrentPlayerIndex(), -1);
                    }
                }
            } else {
                g.fillRect(null, 0x747ace);
            }
            // Cleared each frame and set again below if either effectQueue.render call reports that
            // something is still active.
            sceneDirty = false;
            if (footerDirty || modality == 0) {
                drawLabelBar(g);
            }
            // Two dice, at counter offsets 0 and 8, animated by phaseTimer counting down. From
            // 3500 to 2500 they roll from offsets +1,+2 to +3,+4. From 2500 to 1650 they hop and
            // slide to +6,+7. From 1650 to 500 they rest there, showing frame
            // 6 + animValues[i] - 1.
            if (state == 0x27 && animKind == 1) {
                // This fires once as the timer crosses 500. Because tick writes the tripled delta
                // back into elapsed, the window matches the decrement actually applied.
                if (phaseTimer <= 500 && phaseTimer + elapsed > 500) {
                    camera.panTo(Board.getCurrentPlayer().position, phaseTimer);
                } else if (phaseTimer >= 500) {
                    if (phaseTimer < 1650) {
                        diceSprite.setFrame(-1);
                        for (int i = 0; i <= 8; i += 8) {
                            diceSprite.setFrame(6 + animValues[i + 0] - 1);
                            diceSprite.draw(g, animValues[i + 6] - (diceSprite.getWidth() >> 1), animValues[i + 7] - (diceSprite.getHeight() >> 1));
                        }
                    } else if (phaseTimer < 2000) {
                        for (int i = 0; i <= 8; i += 8) {
                            // phaseElapsed is the time above 1650, running from 0 to 850 across both
                            // phases. Progress 850 - phaseElapsed therefore moves the die from +3,+4 at
                            // 2500 to +6,+7 at 1650.
                            int phaseElapsed = phaseTimer - 1150 - 500;
                            int dieX = interpolate(animValues[i + 3], animValues[i + 6], 850 - phaseElapsed, 850, 0);
                            int dieY = interpolate(animValues[i + 4], animValues[i + 7], 850 - phaseElapsed, 850, 0);
                            diceSprite.setFrame(6 + animValues[i + 0] - 1);
                            diceSprite.draw(g, dieX - (diceSprite.getHeight() >> 1), dieY - (diceSprite.getHeight() >> 1));
                        }
                    } else if (phaseTimer < 2500) {
                        for (int i = 0; i <= 8; i += 8) {
                            int phaseElapsed = phaseTimer - 1150 - 500;
                            diceSprite.setFrame(13);
                            diceSprite.setPosition(850 - phaseElapsed);
                            int dieX = interpolate(animValues[i + 3], animValues[i + 6], 850 - phaseElapsed, 850, 0);
                            int dieY = interpolate(animValues[i + 4], animValues[i + 7], 850 - phaseElapsed, 850, 0);
                            int hopY;
                            // The hop peaks at phaseElapsed 600 (phaseTimer 2250). It rises over the first
                            // 250 ms with 850 - phaseElapsed and falls back over the next 250 ms with phaseElapsed -
                            // 350.
                            if (phaseElapsed - 350 > 250) {
                                hopY = dieY - interpolate(0, animValues[i + 5], 850 - phaseElapsed, 250, 2);
                            } else {
                                hopY = dieY - interpolate(0, animValues[i + 5], phaseElapsed - 350, 250, 1);
                            }
                            diceSprite.draw(g, dieX - (diceSprite.getWidth() >> 1), hopY - (diceSprite.getWidth() >> 1));
                            diceSprite.setFrame(12);
                            diceSprite.setPosition(850 - phaseElapsed);
                            diceSprite.draw(g, dieX - (diceSprite.getHeight() >> 1), hopY - (diceSprite.getHeight() >> 1));
                        }
                    } else if (phaseTimer < 3500) {
                        for (int i = 0; i <= 8; i += 8) {
                            // phaseElapsed is the time above 2500, from 0 to 1000; progress 1000 - phaseElapsed
                            // carries the die from +1,+2 to +3,+4.
                            int phaseElapsed = phaseTimer - 500 - 350 - 1150 - 500;
                            diceSprite.setFrame(13);
                            diceSprite.setPosition(500 - phaseElapsed);
                            int dieX = interpolate(animValues[i + 1], animValues[i + 3], 1000 - phaseElapsed, 1000, 2);
                            int dieY = interpolate(animValues[i + 2], animValues[i + 4], 1000 - phaseElapsed, 1000, 1);
                            diceSprite.draw(g, dieX - (diceSprite.getHeight() >> 1), (screenHeight - diceSprite.getHeight()) >> 1);
                            diceSprite.setFrame(12);
                            diceSprite.setPosition(500 - phaseElapsed);
                            diceSprite.draw(g, dieX - (diceSprite.getWidth() >> 1), dieY - (diceSprite.getWidth() >> 1));
                        }
                    }
                }
            }
            // Three card animations: animKind 10 drops the card in during the last 750 ms, 11
            // slides it out to the left over 500 ms once state 22 ends, and state 22 shows it at
            // rest with the counting-up timer. The card index is Board.getCardIndex() plus 16 per
            // difficulty level.
            if (state == 0x27 && animKind == 10 && phaseTimer <= 750) {
                paintCard(g, (screenWidth - 172) >> 1, interpolate(-96, screenHeight - 96 - footerHeight * 2, 750 - phaseTimer, 750, 4), Board.getCardIndex() + Board.getCardDeck() * 16, 0);
            } else if (state == 0x27 && animKind == 9 && phaseTimer <= 750) {
                // The result frame is 0 at difficulty 0 and 2 otherwise. It rises from the screen
                // centre to just above the top edge over the last 750 ms.
                resultSprite.setFrame(Board.getCardDeck() == 0 ? 0 : 2);
                resultSprite.setPosition(750 - phaseTimer);
                resultSprite.draw(g, (screenWidth - resultSprite.getWidth()) >> 1, interpolate((screenHeight - resultSprite.getHeight()) >> 1, -resultSprite.getHeight(), 750 - phaseTimer, 750, 1));
            } else if (state == 0x27 && animKind == 11) {
                paintCard(g, interpolate(-172, (screenWidth - 172) >> 1, phaseTimer, 500, 4), screenHeight - 96 - footerHeight * 2, Board.getCardIndex() + Board.getCardDeck() * 16, -1);
            } else if (state == 0x16) {
                paintCard(g, (screenWidth - 172) >> 1, screenHeight - 96 - footerHeight * 2, Board.getCardIndex() + Board.getCardDeck() * 16, phaseTimer);
            }

            // This repeats the walk position maths without stepLeft, and fires a one-time event through
            // the flag in animValues[2]. Because the walk stays between animValues[0] and
            // animValues[1], the position falls below animValues[0] only after a value of 40 or
            // more wraps around.
            if (state == 0x27 && animKind == 3) {
                int period = camera.getTiming(Board.getCurrentPlayerIndex(), 2);
                int phaseStart;
                int phaseEnd = (phaseStart = camera.getTiming(Board.getCurrentPlayerIndex(), 3)) + period * (animValues[1] - animValues[0]);
                int pos;
                if (phaseTimer > phaseStart && phaseTimer < phaseEnd) {
                    pos = animValues[1] - (phaseTimer - phaseStart) / period;
                    pos--;
                } else if (phaseTimer > phaseStart) {
                    pos = animValues[0];
                } else {
                    pos = animValues[1];
                }
                if (pos >= 40) {
                    pos -= 40;
                }

                if (animValues[2] == 0 && pos < animValues[0]) {
                    animValues[2] = 1;
                    // The amount is Board.getLandOnStartBonus() when the walk ends exactly at 40,
                    // and Board.expectedSalary() otherwise.
                    menuScreens.animateTransfer(-1, Board.getCurrentPlayerIndex(), 750, 750, animValues[1] == 40 ? Board.getLandOnStartBonus() : Board.expectedSalary());
                    if (Board.getCurrentPlayer().isHuman) {
                        menuScreens.spawnEffect(Platform.roll(5) + 2, Platform.roll(20) + 20, Platform.roll(5) + 5);
                        playSoundEffect(5);
                    }
                }
            }

            // statusText is drawn over the top edge of the bar in state 16, and during animKind 2
            // to 4 of state 39.
            if (statusText != null && (state == 0x10 || state == 0x27 && (animKind == 2 || animKind == 3 || animKind == 4))) {
                titleFont.drawText(g, statusText, (screenWidth - titleFont.stringWidth(statusText)) >> 1, boardRect.y);
            }

            // In state 2 the effects are rendered beneath the cursor dialog. In all other states
            // they go on top of it and are skipped while a saved state exists.
            if (state == 2 && effectQueue.render(g)) {
                sceneDirty = true;
            }
            if (inputLocked && !hasSavedState) {
                messageBox.paint(g);
            }
            if (state != 2 && !hasSavedState && effectQueue.render(g)) {
                sceneDirty = true;
            }
            // The command list is layered last among the game dialogs: whenever a saved state
            // exists, or in states 44 and 45 while a command is pending.
            if (commandPending && (hasSavedState || state == 0x2c || state == 0x2d)) {
                menuDialog.paint(g);
            }
            if (GameCanvas.resumeMessageShown) {
                resumeDialog.paint(g);
            }
            return;
        }
        // Loading progress: state 40 reports loadStep + 9 out of 22, so its 13 steps fill 9 to 22.
        // State 41 reports loadStep out of 4.
        GameCanvas.drawLoading(g, state == 40 ? loadStep + 9 : loadStep, state == 40 ? 22 : 4);
    }

    /*
     * Runs a menu-and-turn state machine for a board game on a MIDP Canvas, with the integer state
     * field deciding which screen owns input. Key presses enter handleKeyPressed, which first turns
     * soft-key codes into actions through mapKeyCode and then routes the key to the command list, the
     * messageBox dialog, a scroll list or the Menu object for the current state. Dialog answers
     * come back through handleAction, which either finishes a pending command dialog or advances the
     * per-state game flow with changeState and queued text codes. leaveScreen drops per-screen images
     * and restores Menu geometry before a switch. The flags inputLocked, commandPending and
     * hasSavedState, together with returnScreen, decide which handler sees the next key, so they must
     * be set before input resumes.
     */

    /**
     * State active just before the last transition; case 44 reads it to pick its soft-key labels,
     * and it is 39 whenever an animation was skipped.
     */
    /**
     * Earlier state read by the language list (44) to choose between exit and return, and by
     * sub-phase 5 of state 23 as the state to go back to.
     */
    private int prevState;
    public boolean exitRequested;
    public Animation creditsAnimation;
    private static int integrityCheck = -270746416;

    /**
     * Returns -1 when the label action is fully handled here, 13 or 14 when the key should be
     * processed as that key instead, and otherwise the passed key unchanged. The parameter hides
     * the static baseKey field, so the caller's value is returned. Example: a label of 274 runs
     * handleAction(18) and returns -1, so handleKeyPressed stops there.
     */
    public final int mapKeyCode(int key, int baseKey) {
        // A label of -1 means the slot has no action, so the key is consumed.
        if (key == -1) return -1;

        if (key == 275) {
            openPauseMenu();

            return -1;
        }

        if (key == 276) {
            resume();

            return -1;
        }

        if (key == 273 || key == 277 || key == 4) {
            return 13;
        }

        if (key == 274 || key == 3) {
            handleAction(18);

            return -1;
        }

        if (key == 271 || key == 272 || key == 2) {
            return 14;
        }

        if (key == 278) {
            // Label 278 also clears selectedRow before acting as key 14.
            selectedRow = 0;

            return 14;
        }

        return baseKey;
    }

    /**
     * Always returns true, so every key is reported as handled; the only question is which object
     * receives it.
     */
    public final boolean handleKeyPressed(int rcode, int key) {
        // While GameCanvas.busy is set, every key is swallowed; only 14 or 1 clears the flag, and
        // outside state 3 it also selects player musicSlot.
        if (GameCanvas.resumeMessageShown) {
            if (key == 14 || key == 1) {
                GameCanvas.resumeMessageShown = false;

                if (state != 3) {
                    playMusic(musicSlot);
                }
            }

            return true;
        }

        if (key == 4) {
            leftHeldCount++;

            // Only the first press in a held run sets the 1000 value, so repeated press events
            // while held do not restart it.
            if (leftHeldCount == 1) {
                autoRepeatTimerA = 1000;
            }
        } else if (key == 5) {
            rightHeldCount++;

            if (rightHeldCount == 1) {
                autoRepeatTimerB = 1000;
            }
        }

        // If a label carries code 275, key 13 is sent to the soft key that shows it: 17 when
        // leftLabel holds it, otherwise 18.
        if (key == 13 && hasMenuLabel()) {
            if (leftLabel == 275) {
                key = 17;
            } else {
                key = 18;
            }
        }

        // This check only sees key 13 when the 275 check above did not already rewrite it.
        if (key == 13 && hasResumeLabel()) {
            if (leftLabel == 276) {
                key = 17;
            } else {
                key = 18;
            }
        }

        // Soft keys turn into label actions here; a -1 from mapKeyCode means the action already
        // ran.
        if (key == 17) {
            key = mapKeyCode(leftLabel, key);

            if (key == -1) return true;
        } else if (key == 18) {
            key = mapKeyCode(rightLabel, key);
            
            if (key == -1) return true;
        }

        // An open command dialog takes keys ahead of every screen handler, but only while a saved
        // state is shown or in states 44 and 45.
        if (commandPending && (hasSavedState || state == 44 || state == 45)) {
            menuDialog.handleKey(rcode, key);

            return true;
        }

        if (state == 1) {
            if (key == 13) {
                assets.exitApp();
            } else if ((key == 14 || key == 1) && phaseTimer <= 0 && introStep == 2) {
                changeState(2);
            }

            return true;
        }

        // A modal messageBox prompt owns input unless a saved state is on screen.
        if (inputLocked && !hasSavedState) {
            messageBox.handleKey(rcode, key);

            return true;
        }

        if (state == 2) {
            // Keys 4 and 5 become 2 and 3 so they move the command list, while raw 2 and 3 are
            // ignored on this screen.
            if (key == 4) {
                key = 2;
            } else if (key == 5) {
                key = 3;
            } else if (key == 2 || key == 3) {
                return true;
            } else if (key == 13) {
                handleAction(18);
                return true;
            }

            menuDialog.handleKey(rcode, key);

            return true;
        }

        if (state == 42) {
            menuScreens.handleCreditsKey(key);

            return true;
        }

        // Scrolling text screens: 2 and 3 scroll, 13 closes, and in state 4 other keys change the
        // selected entry.
        if (state == 70 || state == 4 || state == 5) {
            if (key == 2) {
                pageList.moveUp();
            } else if (key == 3) {
                pageList.moveDown();
            } else if (key == 13) {
                // Returning to a saved game sets state directly to returnScreen after leaveScreen
                // and openPauseMenu, instead of calling changeState.
                if (hasSavedState) {
                    leaveScreen(returnScreen);
                    openPauseMenu();
                    state = returnScreen;
                } else {
                    changeState(2);
                }
            } else if (state == 4) {
                // The text is rebuilt only when the selection in menuLayout[0][3] actually
                // changed. Example: selection 2 loads text 48, whose third argument is text 53
                // filled with texts 56, 55 and 59.
                int previousSelection = menuLayout[0][3];
                menuScreens.handleListKey(key);

                if (menuLayout[0][3] != previousSelection) {
                    currentLine = GameCanvas.loadTextById(46 + menuLayout[0][3]);

                    if (menuLayout[0][3] == 2) {
                        this.formatArgs[0] = GameCanvas.loadTextById(56);
                        this.formatArgs[1] = GameCanvas.loadTextById(55);
                        this.formatArgs[2] = GameCanvas.loadTextById(59);

                        valueText = GameCanvas.loadTextById(53).format(this.formatArgs);
                        this.formatArgs[2] = valueText;
                        currentLine = currentLine.format(this.formatArgs);
                    } else if (menuLayout[0][3] == 6) {
                        // The three slots all receive text 54.
                        Text text = GameCanvas.loadTextById(54);
                        this.formatArgs[2] = text;
                        this.formatArgs[1] = text;
                        this.formatArgs[0] = text;
                        currentLine = currentLine.format(this.formatArgs);
                    }

                    pageList.setText(currentLine);
                }
            }

            return true;
        }

        if (state == 23) {
            menuScreens.handleTradeKey(key);

            return true;
        }

        if (state == 24) {
            menuScreens.handleTileKey(key);

            return true;
        }

        if (state == 25) {
            menuScreens.handleBuildKey(key);

            return true;
        }

        if (state == 28) {
            if (messageBox.active) {
                messageBox.handleKey(rcode, key);
            }

            return true;
        }

        if (state == 7) {
            menuScreens.handleSetupKey(rcode, key);

            return true;
        }

        if (state == 39) {
            if (key == 14 || key == 1) {
                fastForward = true;
            }
        } else if (state == 3) {
            if (key != 13) {
                menuScreens.handleListKey(key);
                return true;
            }

            // Options are copied from the grid when 13 is pressed. Example: menuLayout[3][3] of
            // 2 sets flags 5 and 6, while 1 sets only flag 5.
            GameCanvas.optionFlags[0] = menuLayout[0][3] != 0;
            GameCanvas.optionFlags[3] = false;
            GameCanvas.optionFlags[5] = menuLayout[3][3] != 0;
            GameCanvas.optionFlags[6] = menuLayout[3][3] == 2;

            saveAndApplySettings();

            if (hasSavedState) {
                leaveScreen(returnScreen);
                openPauseMenu();
                state = returnScreen;
            } else {
                changeState(2);
            }
        } else if (state == 22) {
            if (key == 2) {
                cardTextList.moveUp();
            } else if (key == 3) {
                cardTextList.moveDown();
            } else if (key == 14 || key == 1) {
                // Key 14 or 1 on this list is passed on as action 0.
                handleAction(0);
            }
        } else if (state == 8) {
            if (key == 14 || key == 13 || key == 1) {
                if (hasSavedState) {
                    leaveScreen(returnScreen);
                    openPauseMenu();
                    state = returnScreen;
                } else {
                    changeState(2);
                }
            }
        }

        return true;
    }

    public final boolean handleKeyReleased(int key) {
        if (key == 4) {
            leftHeldCount--;
        } else if (key == 5) {
            rightHeldCount--;
        }

        // Clamping keeps a release without a matching press from making the counts negative.
        if (leftHeldCount < 0) {
            leftHeldCount = 0;
        }

        if (rightHeldCount < 0) {
            rightHeldCount = 0;
        }

        if (fastForward && key == 14 || key == 1) {
            fastForward = false;
        }

        return true;
    }

    /**
     * Attribute 81 is always 65; only attribute 80 changes with the caller's style.
     */
    public static void initDialogStyle(Dialog dialog, int style) {
        dialog.setAttribute(80, style);
        dialog.setAttribute(81, 65);
    }

    /**
     * Takes a dialog or menu result code. When commandPending is set, the code answers that
     * command dialog; otherwise it is read according to the current state.
     */
    public final void handleAction(int actionCode) {
        // Integrity check against the lookup table
        if (integrityCheck != hashString(lookupStrings[0]) - baseKey) {
            // When the comparison fails, the method ends before commandPending or inputLocked is
            // touched, so no action code changes any state.
            return;
        }

        if (commandPending) {
            // Cleared before the answer is read so that branches such as action 23 can open a new
            // command dialog and set the flag again.
            commandPending = false;

            if (45 == state) {
                // In the save prompt, only 64 saves and goes on to the language list; any other
                // answer returns to options.
                if (actionCode == 64) {
                    GameCanvas.saveGame();
                    changeState(44);
                } else {
                    changeState(3);
                }
            } else if (44 == state) {
                // An index outside the language list counts as a cancel: from outside states 3 and
                // 45 the app exits; otherwise fonts are reset for the current language and options
                // reopen.
                if (actionCode < 0 || actionCode >= GameCanvas.getLanguageCount()) {
                    if (prevState != 3 && prevState != 45) {
                        assets.exitApp();
                    } else {
                        GameCanvas.setAllFontsIndex(
                            TextManager.getFontIndex(GameCanvas.language));
                        changeState(3);
                    }
                } else {
                    // textStyleId is reloaded from text 5 after the change, so later Text objects
                    // use the new language's value.
                    boolean changed = GameCanvas.changeLanguage(actionCode);
                    textStyleId = GameCanvas.loadTextById(5).toInt();
                    layoutRows();

                    // A first run continues to state 0; from options, the game resumes only if a
                    // saved game exists and the language actually changed.
                    if (prevState != 3 && prevState != 45) {
                        changeState(0);
                    } else if (hasSavedState && changed) {
                        resume();
                        changeState(2);
                    } else {
                        changeState(3);
                    }
                }
            } else if (actionCode == 15) {
                changeState(3);
            } else if (actionCode == 16) {
                changeState(4);
            } else if (actionCode == 17) {
                changeState(5);
            } else if (actionCode == 24) {
                changeState(8);
            } else if (actionCode == 38) {
                GameCanvas.saveGame();
                resume();
                changeState(2);
            } else if (actionCode == 23) {
                // Action 23 builds a confirm dialog and sets commandPending again, so its answer
                // comes back through this branch.
                menuDialog.clear();
                menuDialog.addItem(78, -1, 2);
                menuDialog.addText(104);
                menuDialog.addText(425);
                initDialogStyle(menuDialog, 38);
                menuDialog.build();
                menuDialog.preselectAnswer(3);
                commandPending = true;
                setLabels(273, 271);
            } else if (actionCode == 65 || actionCode == -2) {
                openPauseMenu();
            } else {
                // Any menu code not matched above resumes.
                resume();
            }
        } else {
            inputLocked = false;

            switch (state) {
                case 0: {
                    // 64 and 65 turn optionFlags[0] on or off; any other code exits the app.
                    if (actionCode == 64) {
                        GameCanvas.optionFlags[0] = true;
                    } else if (actionCode == 65) {
                        GameCanvas.optionFlags[0] = false;
                    } else {
                        assets.exitApp();
                    }

                    saveAndApplySettings();
                    changeState(1);

                    break;
                }

                case 2: {
                    // Every main-menu action resets animKind and phaseTimer, even when it only
                    // reopens state 2.
                    animKind = 6;
                    phaseTimer = 500;

                    // Action 14 opens a messageBox prompt and breaks early, so the state changes
                    // below are skipped.
                    if (actionCode == 14) {
                        addMessageLine(32);
                        addMessageLine(105);
                        initDialogStyle(messageBox, 39);
                        messageBox.preselectAnswer(2);
                        inputLocked = true;
                        setLabels(273, 271);
                        break;
                    }

                    if (actionCode == 39) {
                        changeState(7);
                    } else if (actionCode == 13) {
                        changeState(10);
                    } else if (actionCode == 70) {
                        changeState(70);
                    } else if (actionCode == 15) {
                        changeState(3);
                    } else if (actionCode == 128) {
                        changeState(42);
                    } else if (actionCode == 16) {
                        changeState(4);
                    } else if (actionCode == 17) {
                        changeState(5);
                    } else if (actionCode == 18) {
                        messageBox.clear();
                        addMessageLine(38);
                        addMessageLine(108);
                        initDialogStyle(messageBox, 26);
                        messageBox.build();
                        messageBox.preselectAnswer(2);
                        inputLocked = true;
                        setLabels(273, 271);
                    } else if (actionCode == 26) {
                        // Settings are saved before exitApp.
                        GameCanvas.saveSettings();
                        assets.exitApp();
                    } else {
                        changeState(2);
                    }

                    break;
                }
                
                case 3: {
                    // Only 64 resets the board, but the Menu selection is set to 2 and then 3 in
                    // both cases.
                    if (actionCode == 64) {
                        Board.resetStatistics();
                        GameCanvas.saveSettings();
                    }

                    menuScreens.handleListKey(2);
                    menuScreens.handleListKey(3);
                    break;
                }

                case 7: {
                    // The setup screen moves on to 9 from the start-order result (banner mode 3),
                    // where it asks for a key.
                    if (setupPage == 3) {
                        changeState(9);
                    }

                    break;
                }
                
                // Turn menu: each action code either changes state or opens a messageBox prompt
                // and locks input until it is answered.
                case 13: {
                    if (actionCode == 20) {
                        Board.getCurrentPlayer().handleOffer(true);
                        changeState(19);
                    } else if (actionCode == 28) {
                        // A jailed player must raise 500, others 0; any result except -1 continues
                        // to 33, and -1 shows message 234 or 233.
                        if (Board.getCurrentPlayer().tryRaiseCash(Board.getCurrentPlayer().isInJail() ? 500 : 0, false) != -1) {
                            changeState(33);
                            break;
                        }

                        addMessageLine(64);
                        addMessageLine(Board.getCurrentPlayer().isInJail() ? 234 : 233);
                        addMessageLine(425);
                        addMessageLine(8);
                        inputLocked = true;
                    } else if (actionCode == 19) {
                        // If the current tile is affordable, a confirm prompt shows its price;
                        // otherwise the shortfall is shown. Example: price 2000 with cash 1500
                        // shows 500.
                        if (Board.getCurrentPlayer().canAffordTile(Board.getCurrentPlayer().position)) {
                            addMessageLine(260);
                            addMessageLine(236);
                            addMessageLine(282 + Board.getCurrentPlayer().position);
                            valueText = menuScreens.formatMoney(Board.price(Board.getCurrentPlayer().position), true);
                            currentLine = GameCanvas.concatText(GameCanvas.loadTextById(227), valueText);
                            currentLine = currentLine.appendText(GameCanvas.loadTextById(408));
                            addMessageText(currentLine);
                            initDialogStyle(messageBox, 20);
                            messageBox.preselectAnswer(4);
                        } else {
                            addMessageLine(229);
                            addMessageLine(230);
                            valueText = menuScreens.formatMoney(Board.price(Board.getCurrentPlayer().position) - Board.getCurrentPlayer().cash, true);
                            currentLine = GameCanvas.concatText(GameCanvas.loadTextById(231), valueText);
                            currentLine = GameCanvas.concatText(currentLine, GameCanvas.loadTextById(232));
                            addMessageText(currentLine);
                            addMessageLine(425);
                            addMessageLine(8);
                        }

                        inputLocked = true;
                    } else if (actionCode == 2) {
                        // This action has a fixed cost of 500; with less cash, only a message is
                        // queued.
                        if (Board.getCurrentPlayer().cash >= 500) {

                            addMessageLine(260);
                            valueText = menuScreens.formatMoney(500, true);
                            currentLine = GameCanvas.concatText(GameCanvas.loadTextById(110), valueText);
                            currentLine = currentLine.appendText(GameCanvas.loadTextById(408));
                            addMessageText(currentLine);
                            initDialogStyle(messageBox, 35);
                            messageBox.preselectAnswer(2);
                        } else {
                            addMessageLine(229);
                            addMessageLine(112);
                            addMessageLine(425);
                            addMessageLine(8);
                        }

                        inputLocked = true;
                    } else if (actionCode == 3) {
                        addMessageLine(260);
                        addMessageLine(111);
                        initDialogStyle(messageBox, 36);
                        messageBox.preselectAnswer(2);
                        inputLocked = true;
                    } else if (actionCode == 21) {
                        addMessageLine(260);
                        currentLine = GameCanvas.concatText(GameCanvas.loadTextById(237), GameCanvas.loadTextById(282 + Board.getCurrentPlayer().position));

                        currentLine = currentLine.appendText(GameCanvas.loadTextById(408));
                        addMessageText(currentLine);
                        initDialogStyle(messageBox, 71);
                        messageBox.preselectAnswer(2);
                        inputLocked = true;
                    } else if (actionCode == 71) {
                        Board.getCurrentPlayer().handleOffer(false);
                        changeState(28);
                    } else if (actionCode == 8) {
                        changeState(18);
                    } else if (actionCode == 0 || actionCode == 37) {
                        // Action 0 for a jailed player whose jail term has not run out asks first;
                        // every other case goes straight to state 14.
                        if (Board.getCurrentPlayer().isInJail() && actionCode == 0 && !Board.getCurrentPlayer().isJailExpired()) {
                            addMessageLine(260);
                            addMessageLine(109);
                            addMessageLine(425);
                            initDialogStyle(messageBox, 37);
                            messageBox.preselectAnswer(3);
                            inputLocked = true;
                        } else {
                            changeState(14);
                        }
                    } else if (actionCode == 1) {

                        // && binds tighter than ||, so this prompt appears for a player in debt or
                        // for a jailed player whose term has run out.
                        if (Board.getCurrentPlayer().isInDebt() || Board.getCurrentPlayer().isInJail() && Board.getCurrentPlayer().isJailExpired()) {
                            addMessageLine(260);
                            currentLine = GameCanvas.loadTextById(63).appendText(GameCanvas.loadTextById(408));
                            addMessageText(currentLine);
                            addMessageLine(106);
                            initDialogStyle(messageBox, 25);
                            messageBox.preselectAnswer(3);
                            inputLocked = true;
                        } else {
                            changeState(37);
                        }
                    } else if (actionCode == 27) {
                        addMessageLine(260);
                        currentLine = GameCanvas.loadTextById(64).appendText(GameCanvas.loadTextById(408));
                        addMessageText(currentLine);
                        addMessageLine(107);
                        initDialogStyle(messageBox, 28);
                        messageBox.preselectAnswer(3);
                        inputLocked = true;
                    } else if (actionCode == 25) {
                        // Bail is paid only if the player is jailed, but state 37 follows either
                        // way.
                        if (Board.getCurrentPlayer().isInJail()) {
                            Board.getCurrentPlayer().payBail(true);
                        }

                        changeState(37);
                    } else if (actionCode == 35 || actionCode == 36) {
                        if (actionCode == 35) {
                            Board.getCurrentPlayer().payBail(false);
                        } else {
                            Board.getCurrentPlayer().useJailCard();
                        }

                        // turnReady decides between continuing the turn (15) and reopening the
                        // turn menu (13).
                        if (Board.getCurrentPlayer().turnReady) {
                            changeState(15);
                        } else {
                            changeState(13);
                        }
                    } else if (actionCode == 4) {
                        // tradePending is cleared before state 23, so the round logic there starts
                        // from a clear value.
                        tradePending = false;
                        changeState(23);
                    } else if (actionCode == 5) {
                        changeState(24);
                    } else {
                        changeState(13);
                    }

                    break;
                }

                case 15: {
                    // A jailed player leaves jail and moves on only after a double roll; otherwise
                    // the turn is marked done and the turn menu returns.
                    if (Board.getCurrentPlayer().isInJail()) {
                        if (Board.isDoubleRoll()) {
                            Board.getCurrentPlayer().markLeftJailByDoubles();
                            changeState(16);
                        } else {
                            Board.getCurrentPlayer().markTurnReady();
                            changeState(13);
                        }

                        break;
                    }

                    changeState(16);
                    break;
                }

                case 17: {
                    // Any position other than 0 goes to state 18.
                    if (Board.getCurrentPlayer().position != 0) {
                        changeState(18);

                        break;
                    }
                }
                // position 0 goes on to the phase check

                case 18: {
                    // Maps the board phase to the next screen; phase 1 skips its screen for auto
                    // players, and unlisted phases return to 13.
                    switch (Board.resolveLanding()) {
                        case 1: {
                            if (Board.getCurrentPlayer().isHuman) {
                                changeState(13);
                            } else {
                                changeState(31);
                            }

                            break;
                        }

                        case 2: {
                            changeState(20);
                            break;
                        }

                        case 3:
                        case 4: {
                            changeState(22);
                            break;
                        }

                        case 6: {
                            changeState(37);
                            break;
                        }

                        case 7:
                        case 8: {
                            changeState(21);
                            break;
                        }

                        default: {
                            changeState(13);
                        }
                    }
                    break;
                }

                case 19:
                case 20:
                case 21: {
                    changeState(13);
                    break;
                }

                case 22: {
                    // Codes 1 to 5 and 11 clear the selection and reach the turn menu below; 9 and
                    // 10 clear and leave at once; 6 to 8 go to 16 without clearing; other codes go
                    // straight to 13.
                    switch (Board.applyCard()) {
                        case 1: case 2: case 3:
                        case 4: case 5:
                        case 11: {
                            Board.closeCard();
                            break;
                        }

                        case 9: {
                            Board.closeCard();
                            changeState(18);

                            return;
                        }

                        case 10: {
                            Board.closeCard();
                            changeState(37);
                            
                            return;
                        }

                        case 6: case 7: case 8: {
                            changeState(16);
                            
                            return;
                        }
                    }

                    changeState(13);
                    break;
                }

                case 23: {
                    // Sub-phase 3 starts a round: the round is reset and tradeEditable and
                    // offerSent are worked out again before the sides switch.
                    if (tradeStage == 3) {
                        Board.resetRound();
                        tradeEditable = false;
                        offerSent = false;

                        // Both flags are set only when the player at tradePlayers[1] is not
                        // automatic, slot 1 is not locked and tradePending is false.
                        if (!Board.getPlayer(tradePlayers[1]).isHuman && !Board.hasAccepted(1) && !tradePending) {
                            offerSent = true;
                            tradeEditable = true;
                        }

                        tradeStage = 2;

                        // Switching to side 1 sets tradeCursor to 50; switching to side 0 sets 0
                        // with a boost and 10 without.
                        if (tradeSide == 0) {
                            tradeSide = 1;
                            tradeCursor = 50;
                        } else {
                            tradeSide = 0;

                            if (tradeEditable) {
                                tradeCursor = 0;
                            } else {
                                tradeCursor = 10;
                            }
                        }
                    } else if (tradeStage == 6) {
                        // In sub-phase 6, codes 65 and -2 cancel back to sub-phase 2.
                        if (actionCode != 65 && actionCode != -2) {
                            if (actionCode == 30) {
                                // An automatic player skips the choice: the round restarts at
                                // sub-phase 3 and the Menu selects the opposing side's entry.
                                if (Board.getPlayer(tradePlayers[1]).isHuman) {
                                    tradeStage = 3;

                                    if (tradeSide == 0) {
                                        menuScreens.showHandOver(tradePlayers[1]);
                                    } else {
                                        menuScreens.showHandOver(tradePlayers[0]);
                                    }

                                    inputLocked = true;
                                    break;
                                }

                                int answer;

                                // The decision code 8 starts a purchase, 10 resets the round and
                                // switches sides, and any other value ends the round when
                                // tradePending is set or otherwise switches sides.
                                if ((answer = Board.getPlayer(tradePlayers[1]).judgeTrade()) == 8) {
                                    Board.setAccepted(0, true);
                                    Board.setAccepted(1, true);
                                    Board.executeTrade();
                                    addMessageLine(178);
                                    menuScreens.clearTradeCursor();
                                    tradeStage = 4;
                                } else if (answer == 10) {
                                    Board.resetRound();
                                    tradeStage = 3;
                                    tradeSide = tradeSide == 0 ? 1 : 0;
                                    addMessageLine(181);
                                } else {
                                    if (tradePending) {
                                        Board.cancelTrade();
                                        tradeStage = 4;
                                    } else {
                                        tradeStage = 3;
                                        tradeSide = tradeSide == 0 ? 1 : 0;
                                    }

                                    addMessageLine(179);
                                }

                                addMessageLine(8);
                                inputLocked = true;

                                break;
                            }

                            // Code 31 starts the purchase directly, with the same flags and
                            // messages as decision 8.
                            if (actionCode == 31) {
                                Board.setAccepted(0, true);
                                Board.setAccepted(1, true);
                                Board.executeTrade();
                                addMessageLine(178);
                                addMessageLine(8);
                                inputLocked = true;
                                menuScreens.clearTradeCursor();
                                tradeStage = 4;

                                break;
                            }

                            if (actionCode == 32 || actionCode == 33) {
                                Board.cancelTrade();
                                addMessageLine(180);
                                addMessageLine(8);
                                inputLocked = true;
                                tradeStage = 4;

                                break;
                            }
                        } else {
                            tradeStage = 2;

                            break;
                        }
                    } else if (tradeStage == 4) {
                        // Sub-phases 4 and 5 each need one more action; the second returns to
                        // prevState.
                        tradeStage = 5;
                    } else if (tradeStage == 5) {
                        changeState(prevState);
                    }

                    break;
                }

                // Tile management: selectedTile holds the tile index, and tilePromptShown marks
                // that an info or confirm prompt is showing.
                case 24: {
                    if (actionCode == 6) {
                        changeState(25);
                    } else if (actionCode == 8) {
                        // Code 8 closes the messageBox dialog, turns the Menu page to the tile,
                        // selects slot 10 and shows a message.
                        addMessageLine(74);
                        menuScreens.showTileCard(selectedTile, false);
                        addMessageLine(8);
                        messageBox.build();
                        messageBox.clearChoices();
                        inputLocked = true;
                        setLabels(273, 272);
                        playSoundEffect(10);
                        tilePromptShown = true;
                    } else if (actionCode == 7) {
                        // Code 7 asks to upgrade when the tile can be upgraded, shows a notice
                        // when the owner's rent is above 0, and otherwise asks to build.
                        if (Board.isMortgaged(selectedTile)) {
                            addMessageLine(214);
                            valueText = menuScreens.formatMoney(Board.unmortgageCost(selectedTile), true);
                            currentLine = GameCanvas.concatText(GameCanvas.loadTextById(220), GameCanvas.loadTextById(282 + selectedTile));
                            currentLine = GameCanvas.concatText(currentLine, GameCanvas.loadTextById(227));
                            currentLine = GameCanvas.concatText(currentLine, valueText);
                            currentLine = currentLine.appendText(GameCanvas.loadTextById(408));
                            addMessageText(currentLine);
                            addMessageLine(425);
                            initDialogStyle(messageBox, 29);
                            messageBox.preselectAnswer(3);
                        } else if (Board.buildingsOwnedBy(Board.ownerOf(selectedTile)) > 0) {
                            addMessageLine(217);
                            addMessageLine(282 + selectedTile);
                            addMessageLine(218);
                            addMessageLine(219);
                            addMessageLine(8);
                        } else {
                            addMessageLine(212);
                            valueText = menuScreens.formatMoney(Board.mortgageValue(selectedTile), true);
                            currentLine = GameCanvas.concatText(GameCanvas.loadTextById(221), GameCanvas.loadTextById(282 + selectedTile));
                            currentLine = GameCanvas.concatText(currentLine, GameCanvas.loadTextById(227));
                            currentLine = GameCanvas.concatText(currentLine, valueText);
                            currentLine = currentLine.appendText(GameCanvas.loadTextById(408));
                            addMessageText(currentLine);
                            addMessageLine(425);
                            initDialogStyle(messageBox, 29);
                            messageBox.preselectAnswer(3);
                        }

                        tilePromptShown = true;
                        inputLocked = true;
                    } else if (actionCode == 29) {
                        int firstLineId;
                        int secondLineId;
                        int cost;

                        // The purchase uses the same upgrade-or-build test as code 7, so the
                        // charged cost matches the one the prompt showed.
                        if (Board.isMortgaged(selectedTile)) {
                            Board.getPlayer(selectedPlayer).unmortgageTile(selectedTile);
                            firstLineId = 214;
                            secondLineId = 215;
                            cost = Board.unmortgageCost(selectedTile);
                        } else {
                            Board.getPlayer(selectedPlayer).mortgageTile(selectedTile);
                            firstLineId = 212;
                            secondLineId = 213;
                            cost = Board.mortgageValue(selectedTile);
                        }

                        addMessageLine(firstLineId);
                        addMessageLine(282 + selectedTile);
                        addMessageLine(secondLineId);
                        currentLine = menuScreens.formatNumber(cost, 256);
                        addMessageText(currentLine);
                        addMessageLine(8);
                        tilePromptShown = true;
                        inputLocked = true;
                        menuScreens.refreshMenu();
                    } else if (actionCode == 65 || actionCode == -1 || tilePromptShown && actionCode == -2) {
                        tilePromptShown = false;
                        handleKeyPressed(0, 14);
                        setLabels(273, 271);
                        // The closed box may be larger than the options that follow it.
                        sceneDirty = true;
                    }

                    break;
                }

                case 25: {
                    // Only 64 clears the stage; slot 1 is selected when anything is still pending,
                    // and control returns to state 24 with a simulated key 14.
                    if (actionCode == 64) {
                        Board.commitChanges();

                        if (Board.committedChangeCount() > 0) {
                            playSoundEffect(1);
                        }

                        menuScreens.refreshMenu();
                        changeState(24);
                        handleKeyPressed(0, 14);
                    }

                    break;
                }

                case 28: {
                    exitRequested = true;
                    break;
                }

                case 38: {
                    changeState(2);
                    break;
                }
            }
        }
    }

    public final void leaveScreen(int nextState) {
        switch (state) {
            case 2: {
                // Leaving the main menu resets messageBox and flushes the effect queue before the
                // shared image release below.
                messageBox.preselectAnswer(1);
                messageBox.setAlignment(0);
                effectQueue.flush();
            }
            // the main menu also releases the screen images below
            case 1:
            case 4:
            case 5:
            case 7:
            case 8: {
                logoImage = null;
                backdropImage = null;
                pageList = null;
                break;
            }
            case 3: {
                // Options are saved whenever the options screen is left, whatever the next state
                // is.
                GameCanvas.saveSettings();
                break;
            }
            case 42: {
                pageList = null;
                creditsAnimation.reset();
                break;
            }
            case 70: {
                pageList = null;
                break;
            }
        }

        // Menu and camera adjustments run only when no saved game is being shown.
        if (!hasSavedState) {
            switch (state) {
                case 22: {
                    return;
                }
                
                case 23: {
                    // The Menu rectangle is restored from boardX, boardY, boardMargin and
                    // boardSize, which is used for both width and height.
                    menuScreens.setBoardView(boardX, boardY, boardSize, boardSize, boardMargin);
                    setLabels(275, 271);
                    return;
                }

                case 24: {
                    // The tile stays selected only when moving to the confirm state 25; any other
                    // exit clears it to -1.
                    if (nextState != 25) {
                        selectedTile = -1;
                    }

                    // refresh the menu as seen from state 39, then restore
                    state = 39;
                    menuScreens.refreshMenu();
                    state = 24;
                    // The state is restored before the soft labels are set, so setLabels runs
                    // while state is 24 again.
                    setLabels(275, 271);

                    return;
                }

                case 25: {
                    // phaseTimer is restarted at 1000 when leaving the confirm state.
                    phaseTimer = 1000;
                    return;
                }

                case 39: {
                    // The camera recentres on the current player only when animKind is 3 or 1.
                    if (animKind == 3 || animKind == 1) {
                        camera.jumpTo(Board.getCurrentPlayer().position);
                    }

                    break;
                }
            }
        }
    }
    
    /**
     * Zeroes the held-key counts and their 1000 timers, so the next press of key 4 or 5 counts as
     * a first press.
     */
    public final void resetKeyCounters() {
        autoRepeatTimerA = 0;
        leftHeldCount = 0;
        rightHeldCount = 0;
        autoRepeatTimerB = 0;
    }

    private Text buildDiceSumText(Text text) {
        // Builds a sum line from the first two board prices and the net worth, with the text
        // created using textStyleId. Example: prices 120 and 80 and net worth 950 read as 120 +
        // 80 = 950.
        Text result = Text.create("", textStyleId);

        result = result.appendNumber(Board.getDie(0));
        result = result.appendString(" + ");
        result = result.appendNumber(Board.getDie(1));
        result = result.appendString(" = ");
        result = result.appendNumber(Board.diceSum());

        return result;
    }

    /*
     * Runs the screen and turn state machine of a Canvas-based board game with a 40-tile track, dice,
     * rent, taxes, jail, trading and selling. changeState is the single entry point for moving between
     * states. It first drops the call entirely if a static guard fails. Otherwise it may divert the
     * requested transition into animation state 39: the real target goes to pendingState,
     * animKind picks the animation and phaseTimer its duration, while animValues carries
     * per-animation numbers.
     * It then records prevState and runs the setup for the new state: dialogs, message-box lines,
     * soft-key labels and Board calls, sometimes recursing to redirect again.
     */

    public int sellStage;
    public int nearestHumanPlayer;
    public int sellSelection;

    /**
     * Leaves the current state and enters newState, possibly by way of an animation or an
     * intermediate state first; re-entrant, since some cases call it again to redirect.
     */
    public final void changeState(int newState) {
        // integrity check: do nothing if the checksum does not match
        if (checkValue != hashString(lookupStrings[1]) - baseKey) {
            // Returning here skips every step below, so the state, the pause and redraw flags and
            // the key counters all stay as they were.
            return;
        }
        sceneDirty = true;
        footerDirty = true;
        // Counts how many of options 5 and 6 are on, giving 0, 1 or 2; the settings screen shows
        // this same count, and further down 0 skips every animation, 1 skips only some phases and
        // 2 plays all of them.
        int animOptionCount = 0;
        if (GameCanvas.optionFlags[5]) {
            animOptionCount++;
        }
        if (GameCanvas.optionFlags[6]) {
            animOptionCount++;
        }
        // Runs with the requested state before any redirect, so the screen being left is cleaned
        // up once, whatever it is diverted to.
        leaveScreen(newState);
        resetKeyCounters();
        // With a saved state pending, no animation is inserted and the transition goes straight
        // through.
        if (!this.hasSavedState) {
            // an animation state (39) is inserted before some transitions
            boolean animationInserted = true;
            // Leaving state 35 for 12 when the rent-related player index differs from the current
            // player: a 750-unit phase 0 pause, panning to that player's position if it is
            // auto-controlled.
            if (this.state == 35 && newState == 12 && Board.getNextPlayerIndex() != Board.getCurrentPlayerIndex()) {
                pendingState = newState;
                phaseTimer = 750;
                animKind = 0;
                newState = 39;
                if (Board.getNextPlayer().isHuman) {
                    camera.panTo(Board.getNextPlayer().position, 750);
                }
            } else if (this.state == 14) {
                pendingState = newState;
                phaseTimer = 4000;
                animKind = 1;
                diceSprite.setFrame(12);
                int base = 0;
                int direction = 1;
                for (int die = 0; die < 2; die++) {
                    animValues[base + 0] = Board.getDie(die);
                    // Horizontal term is a quarter of the frame width, signed by direction; with a
                    // 32-pixel-wide frame, die 0 gets 8 and die 1 gets -8.
                    animValues[base + 1] = (diceSprite.getWidth() >> 2) * direction;
                    // Shift binds looser than addition, so this is height >> (die + 1): a 32-pixel
                    // frame gives -16 for die 0 and -8 for die 1.
                    animValues[base + 2] = -(diceSprite.getHeight() >> die + 1);
                    // Here too the shift count is 3 - die: with width 32, die 0 starts at centerX
                    // plus a random part of 16 minus 4, and die 1 minus 8.
                    animValues[base + 3] = centerX + Platform.roll(diceSprite.getWidth() >> 1) - (diceSprite.getWidth() >> 3 - die);
                    // The subtraction is done before the shift, so this is (screenHeight - height
                    // * direction) / 2, which puts the two dice on different sides of the middle,
                    // then adds a random vertical jitter.
                    animValues[base + 4] = (screenHeight - diceSprite.getHeight() * direction >> 1) + Platform.roll(diceSprite.getHeight() / 3) - diceSprite.getHeight() / 6;
                    animValues[base + 5] = Platform.roll(diceSprite.getHeight() >> 1);
                    animValues[base + 6] = animValues[base + 3] + Platform.roll(diceSprite.getWidth()) - (diceSprite.getWidth() >> 1);
                    animValues[base + 7] = animValues[base + 4] + Platform.roll(diceSprite.getHeight() / 3) - diceSprite.getHeight() / 6;
                    base += 8;
                    direction = -direction;
                }
                hideBoardBorder();
                camera.shake(63, -147, 500);
                newState = 39;
            } else if (this.state == 16 && !Board.getCurrentPlayer().isInJail()) {
                pendingState = newState;
                newState = 39;
                animKind = 3;
                animValues[0] = Board.getCurrentPlayer().previousPosition;
                animValues[1] = Board.getCurrentPlayer().position;
                // animValues[2] starts at 1 and becomes 0 when start was passed; case 17 needs 0
                // before it plays the salary animation.
                animValues[2] = 1;
                if (Board.getCurrentPlayer().hasPassedStart()) {
                    animValues[2] = 0;
                }
                // Wraps the target past the last tile so the step count stays positive: moving
                // from 38 to 3 stores 43, giving 5 steps.
                if (animValues[0] > animValues[1]) {
                    animValues[1] += 40;
                }
                int steps = animValues[1] - animValues[0];
                // Duration is two fixed per-player rates plus one rate per tile walked, all taken
                // from camera.
                phaseTimer = camera.getTiming(Board.getCurrentPlayerIndex(), 3) + camera.getTiming(Board.getCurrentPlayerIndex(), 1) + camera.getTiming(Board.getCurrentPlayerIndex(), 2) * steps;
            } else if (this.state == 39 && animKind == 3) {
                pendingState = newState;
                growBoardBorder();
                newState = 39;
                animKind = 4;
                phaseTimer = 250;
            } else if (newState == 16 && (this.state != 39 || animKind != 2)) {
                pendingState = newState;
                newState = 39;
                animKind = 2;
                phaseTimer = 250;
                hideBoardBorder();
                animValues[0] = Board.getCurrentPlayer().position;
            } else if (newState == 22 && this.state != 39) {
                pendingState = newState;
                newState = 39;
                animKind = 9;
                phaseTimer = 1250;
                camera.shake(63, Board.getCardDeck() == 0 ? -243 : -50, 500);
                prepareCardText(Board.getCardIndex() + Board.getCardDeck() * 16);
            } else if (this.state == 39 && animKind == 9) {
                pendingState = newState;
                newState = 39;
                animKind = 10;
                phaseTimer = 1500;
            } else if (this.state == 22) {
                pendingState = newState;
                newState = 39;
                animKind = 11;
                phaseTimer = 500;
                if (Board.getCurrentPlayer().isInJail()) {
                    camera.panTo(Board.getCurrentPlayer().previousPosition, 500);
                } else {
                    camera.panTo(Board.getCurrentPlayer().position, 500);
                }
            } else if (newState == 37 && Board.getCurrentPlayer().isInJail() && Board.getCurrentPlayer().jailStatus == 0 && (this.state != 39 || animKind != 13)) {
                pendingState = newState;
                hideBoardBorder();
                newState = 39;
                animKind = 13;
                phaseTimer = 6500;
                playSoundEffect(13);
            } else if (newState == 36 && this.state != 39 && !inspecting) {
                pendingState = newState;
                newState = 39;
                animKind = 14;
                hideBoardBorder();
                phaseTimer = camera.getTiming(Board.getCurrentPlayerIndex(), 1) + camera.getTiming(Board.getCurrentPlayerIndex(), 5) + camera.getTiming(Board.getCurrentPlayerIndex(), 6);
            } else {
                animationInserted = false;
            }
            // skip the animation depending on the options
            if (animationInserted && animOptionCount == 1 && (animKind == 5 || animKind == 9 || animKind == 3 || animKind == 2 || animKind == 4 || animKind == 9)
                    || animationInserted && animOptionCount == 0) {
                setLabels(275, -1);
                phaseTimer = -1024;
                newState = pendingState;
                this.state = 39;
                if (animKind == 3) {
                    // Skipping the walk still has to bring the view to the landing tile.
                    camera.panTo(Board.getCurrentPlayer().position, 250);
                }
            }
        }
        // Starting or loading a game always passes first through state 41, unless it is already in
        // 41, which keeps 9 or 10 in pendingState; this applies even when a saved state is pending.
        if (this.state != 41 && (newState == 9 || newState == 10)) {
            pendingState = newState;
            newState = 41;
            playMusic(-1);
        }
        if (newState == 2) {
            releaseResources();
        }
        // Recorded after every redirect, so it names the state really left.
        prevState = this.state;
        this.state = newState;
        switch (this.state) {
            // Prompt screen: message 103 with the default button, waiting for a key.
            case 0:
                addMessageLine(103);
                initDialogStyle(messageBox, 64);
                messageBox.setDefault(1);
                this.inputLocked = true;
                setLabels(this.state == 40 ? 274 : 273, 271);
                return;
            case 1:
                // Splash shown for 3000 units; image id is 768 + introStep, so introStep 1 loads
                // 769, while introStep 2 uses the menu images instead.
                phaseTimer = 3000;
                if (introStep == 2) {
                    logoImage = Platform.loadImage(1024, false);
                    backdropImage = Platform.loadImage(771, false);
                    playMusic(0);
                } else {
                    backdropImage = Platform.loadImage(768 + introStep, false);
                }
                setLabels(-1, -1);
                return;
            case 2:
                // Main menu. The first entries depend on whether there is a human player, and the
                // entry with id 128 is added only when hud reports a saved game, so option
                // positions shift with both.
                logoImage = Platform.loadImage(1024, false);
                backdropImage = Platform.loadImage(771, false);
                menuDialog.clear();
                menuDialog.addItem(78, -1, 2);
                if (Board.canContinueSavedGame()) {
                    menuDialog.addItem(31, 13);
                    menuDialog.addItem(32, 14);
                } else {
                    menuDialog.addItem(32, 39);
                }
                menuDialog.addItem(35, 70);
                menuDialog.addItem(33, 15);
                if (menuScreens.finishedGameCount != 0) {
                    menuDialog.addItem(34, 128);
                }
                menuDialog.addItem(36, 16);
                menuDialog.addItem(37, 17);
                menuDialog.addItem(38, 18);
                menuDialog.setDefault(0);
                menuDialog.build();
                phaseTimer = 500;
                // Phase 6 with 500 units drives the menu animation from frame 1.
                animKind = 6;
                menuAnimation.setFrame(1);
                this.inputLocked = false;
                playMusic(0);
                setLabels(274, 271);
                return;
            case 3:
                {
                    menuScreens.clearItems();
                    // Settings list: item 3 shows the same 0 to 2 option count that decides
                    // animation skipping, and item 4 appears only when no saved state is pending.
                    menuScreens.addItem(0, 143, 120, 2, GameCanvas.optionFlags[0] ? 1 : 0, false);
                    int enabled = 0;
                    if (GameCanvas.optionFlags[5]) {
                        enabled++;
                    }
                    if (GameCanvas.optionFlags[6]) {
                        enabled++;
                    }
                    menuScreens.addItem(3, 146, 147, 3, enabled, false);
                    if (!this.hasSavedState) {
                        menuScreens.addItem(4, -2, 151, 1, 0, false);
                    }
                    menuScreens.addItem(5, -2, 150, 1, 0, false);
                    GameCanvas.setSoundEnabled(true);
                    GameCanvas.resetSound();
                    effectQueue.startFade();
                    setLabels(273, -1);
                    return;
                }
            case 4:
            case 5:
                {
                    // Text page area below the title; state 4 reserves two title heights and state
                    // 5 one. With a 12-pixel title font, a 320-pixel screen and 20-pixel soft
                    // keys, state 4 gets a height of 320 - 20 - 10 - 24 = 266.
                    formBounds.set(5, 5 + titleFont.lineHeight, screenWidth - 5 - 5, screenHeight - footerHeight - 5 - 5 - (this.state == 4 ? titleFont.lineHeight * 2 : titleFont.lineHeight));
                    Text aboutText;
                    if (this.state == 4) {
                        aboutText = GameCanvas.loadTextById(46);
                    } else {
                        // State 5 appends the MIDlet-Version application property to text 60.
                        aboutText = GameCanvas.loadTextById(60).appendString(GameCanvas.midlet.getAppProperty("MIDlet-Version"));
                    }
                    pageList = null;
                    pageList = new ScrollList(this);
                    pageList.setup(textFont, aboutText, formBounds, scrollUpArrow, scrollDownArrow, 0);
                    // The scroll list may narrow the area, so formBounds takes the list's content
                    // bounds for later drawing.
                    formBounds.set(pageList.area);
                    if (this.state == 4) {
                        menuScreens.clearItems();
                        menuScreens.addRow(-2, 39, 7, 0, false);
                    }
                    effectQueue.startFade();
                    setLabels(273, -1);
                    return;
                }
            case 7:
                this.setupPage = -1;
                menuScreens.openPage(0);
                return;
            case 8:
                this.setupPage = -1;
                menuScreens.openPage(1);
                selectedRow = -1;
                // Page 1 resets rows 8 and 9 of the menu layout, and selectedRow -1 clears the
                // selection.
                menuLayout[8][0] = -2;
                menuLayout[8][1] = 8;
                menuLayout[8][3] = 0;
                menuLayout[9][0] = -1;
                setLabels(273, -1);
                return;
            case 9:
            case 10:
                {
                    if (this.state == 9) {
                        // State 9 starts a fresh game and state 10 loads one; all the setup after
                        // this is shared.
                        Board.newGame();
                    } else {
                        Board.loadGame();
                    }
                    focusedPlayer = -1;
                    int index;
                    // With no current player yet the search starts at index 0.
                    if ((index = Board.getCurrentPlayerIndex()) < 0) {
                        index = 0;
                    }
                    // Walks at most one full round from the current player for the first auto-mode
                    // player not bankrupt; with four players and current 2, it checks 2, 3, 0, 1,
                    // and focusedPlayer stays -1 when none match.
                    for (int tried = 0; tried < Board.getPlayerCount(); tried++) {
                        if (Board.getPlayer(index).isHuman && !Board.getPlayer(index).isFinished) {
                            focusedPlayer = index;
                            break;
                        }
                        index = (index + 1) % Board.getPlayerCount();
                    }
                    commandPending = false;
                    this.hasSavedState = false;
                    tradePending = false;
                    logoImage = null;
                    backdropImage = null;
                    // Caches each player's money and its formatted text, so later changes can be
                    // compared with these values.
                    for (int player = 0; player < Board.getPlayerCount(); player++) {
                        shownCash[player] = Board.getPlayer(player).cash;
                        shownCashText[player] = menuScreens.formatMoney(shownCash[player], false);
                    }
                    if (Board.getCurrentPlayerIndex() < 0) {
                        camera.jumpTo(0);
                    } else {
                        camera.jumpTo(Board.getCurrentPlayer().position);
                    }
                    // Snapping after the jump removes any pan left over from the previous screen.
                    camera.snap();
                    messageBox.setColors(7153005, 5151933);
                    messageBox.transparentColor = 16711935;
                    menuScreens.setBoardView(boardX, boardY, boardSize, boardSize, boardMargin);
                    showBoardBorder();
                    tradeInitiator = -1;
                    layoutRows();
                    computeGap();
                    playMusic(-1);
                    setLabels(275, 271);
                    return;
                }
            case 11:
                return;
            case 12:
                {
                    // Starts the turn, and the view follows the new player only when that player
                    // is auto-controlled.
                    Board.startTurn();
                    if (Board.getCurrentPlayer().isHuman) {
                        focusedPlayer = Board.getCurrentPlayerIndex();
                    }
                    inspecting = false;
                    tradeInitiator = -1;
                    return;
                }
            case 13:
                // Players that are not auto-controlled go to state 31; case 31 sends auto players
                // back here, so the two never redirect in a loop.
                if (!Board.getCurrentPlayer().isHuman) {
                    changeState(31);
                    return;
                }
                menuScreens.showTurnMenu();
                this.inputLocked = true;
                growBoardBorder();
                setLabels(275, 271);
                return;
            case 14:
                {
                    // Rolls, then rebuilds the status text from the result.
                    Board.rollDice(true);
                    statusText = buildDiceSumText(statusText);
                    return;
                }
            case 15:
                // The -1024 marker only comes from the skip branch, so the full written roll
                // summary appears only when the dice animation was skipped; otherwise the state
                // finishes at once.
                if (phaseTimer <= -1024) {
                    currentLine = buildDiceSumText(currentLine);
                    addMessageLine(164);
                    addMessageLine(266);
                    addMessageLine(425);
                    addMessageText(currentLine);
                    if (Board.isDoubleRoll()) {
                        addMessageLine(165);
                    }
                    addMessageLine(425);
                    addMessageLine(8);
                    this.inputLocked = true;
                    return;
                }
                handleAction(0);
                return;
            case 16:
                {
                    // Each entry advances one tile; with no steps left the move is completed
                    // instead.
                    boolean wasInJail = Board.getCurrentPlayer().isInJail();
                    if (!Board.hasStepsLeft()) {
                        statusText = GameCanvas.loadTextById(425);
                        Board.finishMove();
                    } else {
                        Board.step();
                        // Becoming jailed during this step cuts the walk short and goes to the
                        // jail state.
                        if (Board.getCurrentPlayer().isInJail() && !wasInJail) {
                            statusText = GameCanvas.loadTextById(425);
                            changeState(37);
                            return;
                        }
                    }
                    // Moves the cursor back to the tile just left, so the next walk animation
                    // starts from it.
                    camera.jumpTo(Board.getCurrentPlayer().previousPosition);
                    return;
                }
            case 17:
                // Salary notice after passing or landing on start; text 280 is used when the move
                // ended on tile 0.
                if (Board.getCurrentPlayer().hasPassedStart()) {
                    currentLine = GameCanvas.loadTextById(282);
                    currentLine = currentLine.appendText(GameCanvas.loadTextById(409));
                    setMessageTitle(currentLine, -1, 16);
                    messageBox.setTitleColors(11468544, 4889149);
                    currentLine = GameCanvas.concatText(getPlayerName(), Board.getCurrentPlayer().position == 0 ? GameCanvas.loadTextById(280) : GameCanvas.loadTextById(281));
                    addMessageText(currentLine);
                    valueText = menuScreens.formatMoney(Board.startSalary(), true);
                    currentLine = GameCanvas.concatText(GameCanvas.loadTextById(168), valueText);
                    addMessageText(currentLine);
                    addMessageLine(425);
                    addMessageLine(8);
                    messageBox.build();
                    // The money and coin animation runs only when the move passed start, the
                    // player is auto-controlled and the matching bonus is positive; animValues[1]
                    // equals 40 only when the walk wrapped to end exactly on tile 0, which picks
                    // the landing bonus.
                    if (animValues[2] == 0 && Board.getCurrentPlayer().isHuman && (Board.getCurrentPlayer().position == 0 ? Board.getLandOnStartBonus() > 0 : Board.expectedSalary() > 0)) {
                        menuScreens.animateTransfer(-1, Board.getCurrentPlayerIndex(), 750, 750, animValues[1] == 40 ? Board.getLandOnStartBonus() : Board.expectedSalary());
                        if (Board.getCurrentPlayer().isHuman) {
                            menuScreens.spawnEffect(Platform.roll(5) + 2, Platform.roll(20) + 20, Platform.roll(5) + 5);
                            playSoundEffect(5);
                        }
                        this.inputLocked = true;
                        return;
                    }
                    handleAction(0);
                    return;
                }
                break;
            case 18:
                {
                    boolean skip = false;
                    // Tile types -1 to -8 show nothing, except -6 while it has a nonzero charge.
                    switch (Board.getTileType(Board.getCurrentPlayer().position)) {
                        case -8:
                        case -7:
                        case -5:
                        case -4:
                        case -3:
                        case -2:
                        case -1:
                            skip = true;
                            break;
                        case -6:
                            if (Board.potAmount() != 0) {
                                setMessageTitle(282 + Board.getCurrentPlayer().position, -1, 16);
                                messageBox.setTitleColors(11468544, 4889149);
                                currentLine = GameCanvas.concatText(getPlayerName(), GameCanvas.loadTextById(279));
                                addMessageText(currentLine);
                                addMessageLine(282 + Board.getCurrentPlayer().position);
                                valueText = menuScreens.formatMoney(Board.potAmount(), true);
                                currentLine = GameCanvas.loadTextById(168);
                                currentLine = currentLine.appendText(valueText);
                                addMessageText(currentLine);
                                addMessageLine(425);
                                addMessageLine(8);
                                break;
                            }
                            skip = true;
                            break;
                        default:
                            // For an auto player on a positive-type tile it does not own: a tile
                            // owned by another player shows nothing, while an unowned one shows
                            // the offer with its tile card.
                            if (Board.getCurrentPlayer().isHuman && Board.getTileType(Board.getCurrentPlayer().position) > 0 && Board.ownerOf(Board.getCurrentPlayer().position) != Board.getCurrentPlayerIndex()) {
                                if (Board.ownerOf(Board.getCurrentPlayer().position) >= 0) {
                                    skip = true;
                                } else {
                                    setMessageTitle(169, -1, 16);
                                    messageBox.setTitleColors(11468544, 4889149);
                                    menuScreens.showTileCard(Board.getCurrentPlayer().position, false);
                                    setLabels(273, 272);
                                }
                                addMessageLine(8);
                                break;
                            }
                            skip = true;
                            break;
                    }
                    // The box is built and fitted even when skipping, then cleared, so the skip
                    // path leaves it empty.
                    messageBox.build();
                    messageBox.centerOnBoard();
                    if (!skip) {
                        this.inputLocked = true;
                        playSoundEffect(10);
                        return;
                    }
                    messageBox.clear();
                    handleAction(0);
                    return;
                }
            case 19:
                // Rent notice, using text 250 + pieceId for the paying player's piece and the
                // rent of the current tile.
                addMessageLine(260);
                currentLine = GameCanvas.concatText(GameCanvas.loadTextById(250 + Board.getCurrentPlayer().pieceId), GameCanvas.loadTextById(228));
                addMessageText(currentLine);
                addMessageLine(282 + Board.getCurrentPlayer().position);
                valueText = menuScreens.formatMoney(Board.price(Board.getCurrentPlayer().position), true);
                currentLine = GameCanvas.concatText(GameCanvas.loadTextById(227), valueText);
                addMessageText(currentLine);
                addMessageLine(425);
                addMessageLine(8);
                messageBox.build();
                // Auto-controlled players do not wait for a key here.
                if (Board.getCurrentPlayer().isHuman) {
                    handleAction(0);
                    return;
                }
                this.inputLocked = true;
                return;
            case 20:
                // A mortgaged tile shows fixed texts; otherwise it shows the price and the owner's
                // piece name.
                if (Board.isMortgaged(Board.getCurrentPlayer().position)) {
                    currentLine = GameCanvas.loadTextById(172);
                    valueText = GameCanvas.loadTextById(173);
                } else {
                    valueText = menuScreens.formatNumber(Board.rent(Board.getCurrentPlayer().position), 256);
                    formatArgs[0] = getPlayerName();
                    formatArgs[1] = valueText;
                    currentLine = GameCanvas.loadTextById(170).format(formatArgs);
                    valueText = GameCanvas.loadTextById(171);
                    valueText = valueText.appendText(GameCanvas.loadTextById(250 + Board.getPlayer(Board.ownerOf(Board.getCurrentPlayer().position)).pieceId));
                }
                setMessageTitle(389, -1, 16);
                addMessageLine(260);
                if (Board.getCurrentPlayer().position == 12 || Board.getCurrentPlayer().position == 28) {
                    addMessageLine(266);
                }
                addMessageText(currentLine);
                addMessageText(valueText);
                addMessageLine(262 + Board.ownerOf(Board.getCurrentPlayer().position));
                addMessageLine(8);
                messageBox.setTitleColors(15694848, 10110013);
                this.inputLocked = true;
                return;
            case 21:
                {
                    int titleId;
                    int amount;
                    int lineId;
                    // Tile 4 charges the player's own income tax and any other tile charges the
                    // luxury tax.
                    if (Board.getCurrentPlayer().position == 4) {
                        titleId = 418;
                        amount = Board.getCurrentPlayer().getIncomeTax();
                        lineId = 419;
                    } else {
                        titleId = 420;
                        amount = Board.luxuryTax();
                        lineId = 421;
                    }
                    setMessageTitle(titleId, -1, 16);
                    valueText = menuScreens.formatMoney(amount, true);
                    formatArgs[0] = getPlayerName();
                    formatArgs[1] = valueText;
                    currentLine = GameCanvas.loadTextById(170).format(formatArgs);
                    addMessageText(currentLine);
                    addMessageLine(lineId);
                    addMessageLine(425);
                    addMessageLine(8);
                    messageBox.setTitleColors(15694848, 10110013);
                    this.inputLocked = true;
                    return;
                }
            case 22:
                messageBox.clear();
                messageBox.build();
                setLabels(275, 272);
                // Resetting phaseTimer to 0 restarts this state's timing; it also clears any -1024
                // skip marker.
                phaseTimer = 0;
                return;
            case 23:
                tradePlayers[0] = Board.getCurrentPlayerIndex();
                // Partner is the next player in turn order, skipping bankrupt ones; if all others
                // are bankrupt the search stops on the current player itself.
                tradePlayers[1] = (Board.getCurrentPlayerIndex() + 1) % Board.getPlayerCount();
                // skip bankrupt players when picking the trade partner
                while (Board.getPlayer(tradePlayers[1]).isFinished && tradePlayers[1] != Board.getCurrentPlayerIndex()) {
                    tradePlayers[1] = (tradePlayers[1] + 1) % Board.getPlayerCount();
                }
                // A new trade starts on the left side, stage 0, editable.
                tradeCursor = 30;
                tradeStage = 0;
                tradeSide = 0;
                offerSent = true;
                tradeEditable = true;
                // A pending trade reopens read-only on the right side at stage 3 with the stored
                // players; other comes out as 0, so the view focuses the left player.
                if (tradePending) {
                    tradeSide = 1;
                    tradePlayers[0] = Board.sidePlayerId(0);
                    tradePlayers[1] = Board.sidePlayerId(1);
                    tradeStage = 3;
                    tradeEditable = false;
                    int other = tradeSide == 0 ? 1 : 0;
                    menuScreens.showHandOver(tradePlayers[other]);
                    messageBox.build();
                    if (tradePlayers[other] != focusedPlayer) {
                        this.inputLocked = true;
                    } else {
                        handleAction(0);
                    }
                } else {
                    Board.openTrade(tradePlayers[0], tradePlayers[1]);
                    // If the turn is at stage 2 the trade starts at stage 1 instead.
                    if (Board.getPlayersInPlay() == 2) {
                        tradeStage = 1;
                    }
                    setMessageTitle(425, -1, 2);
                    addMessageLine(182);
                    addMessageLine(8);
                    messageBox.build();
                }
                menuScreens.refreshMenu();
                setLabels(273, 271);
                return;
            case 24:
                if (tradeInitiator != -1) {
                    selectedPlayer = tradeInitiator;
                } else {
                    selectedPlayer = Board.getCurrentPlayerIndex();
                }
                // Falls back to tile 1 when the remembered tile is off the 0 to 39 range or not
                // owned by the current player.
                if (selectedTile < 0 || selectedTile >= 40 || Board.ownerOf(selectedTile) != Board.getCurrentPlayerIndex()) {
                    selectedTile = 1;
                    menuScreens.snapTileCursor(5);
                    camera.jumpTo(selectedTile);
                }
                menuScreens.refreshMenu();
                growBoardBorder();
                setLabels(273, 271);
                return;
            case 25:
                Board.beginChanges(selectedPlayer);
                setLabels(273, 272);
                return;
            case 28:
                {
                    // Nothing to sell when the player owns no tiles, so it goes back to the turn
                    // screen.
                    if (Board.auctionableCount() == 0) {
                        changeState(13);
                        return;
                    }
                    tradeInitiator = Board.getCurrentPlayerIndex();
                    this.sellSelection = -1;
                    sellStage = 0;
                    addMessageLine(193);
                    currentLine = GameCanvas.concatText(GameCanvas.loadTextById(250 + Board.getCurrentPlayer().pieceId), GameCanvas.loadTextById(192));
                    addMessageText(currentLine);
                    addMessageLine(282 + Board.getCurrentPlayer().position);
                    addMessageLine(425);
                    addMessageLine(191);
                    addMessageLine(8);
                    messageBox.build();
                    this.inputLocked = true;
                    nearestHumanPlayer = -1;
                    // Scans backward from the current player, starting with the player itself, for
                    // the nearest auto-mode player; with four players and current 1 it checks 1,
                    // 0, 3, 2.
                    for (int offset = 0; offset < Board.getPlayerCount(); offset++) {
                        int index;
                        if ((index = Board.getCurrentPlayerIndex() - offset) < 0) {
                            index += Board.getPlayerCount();
                        }
                        if (Board.getPlayer(index).isHuman) {
                            nearestHumanPlayer = index;
                            break;
                        }
                    }
                    Board.startAuction(Board.getCurrentPlayer().position);
                    return;
                }
            case 29:
                sellStage = 4;
                // Sets the sell stage and switches to 28 directly, without running 28's setup
                // again.
                this.state = 28;
                return;
            case 30:
                {
                    // Forced selling, used by the jail state: same start as case 28 but in
                    // inspection mode, with the first sellable tile preselected, and running under
                    // state number 28.
                    tradeInitiator = Board.getCurrentPlayerIndex();
                    this.sellSelection = -1;
                    sellStage = 0;
                    inspecting = true;
                    nearestHumanPlayer = -1;
                    for (int offset = 0; offset < Board.getPlayerCount(); offset++) {
                        int index;
                        if ((index = Board.getCurrentPlayerIndex() - offset) < 0) {
                            index += Board.getPlayerCount();
                        }
                        if (Board.getPlayer(index).isHuman) {
                            nearestHumanPlayer = index;
                            break;
                        }
                    }
                    Board.startAuction(Board.findTileToSell(0));
                    this.state = 28;
                    return;
                }
            case 31:
                if (Board.getCurrentPlayer().isHuman) {
                    changeState(13);
                    return;
                }
                break;
            case 32:
            case 33:
                {
                    int textId;
                    if (this.state == 32) {
                        textId = 240;
                    } else {
                        textId = 241;
                    }
                    // The notice fills the board interior: board size minus both margins.
                    int size = boardSize - boardMargin * 2;
                    messageBox.setArea(0, 0, size, size);
                    addMessageLine(260);
                    addMessageLine(textId);
                    messageBox.build();
                    messageBox.centerOnBoard();
                    menuScreens.refreshMenu();
                    this.inputLocked = true;
                    return;
                }
            case 34:
                // Shows the trade balance once per side with opposite signs: a positive balance
                // shows "-" under player 0 and "+" under player 1, a negative one the reverse, and
                // a zero balance shows no amount lines.
                valueText = menuScreens.formatMoney(Board.tradeCash() > 0 ? Board.tradeCash() : -Board.tradeCash(), true);
                messageBox.setArea(0, 0, boardSize - boardMargin * 2, boardSize - boardMargin * 2);
                addMessageLine(262 + Board.sidePlayerId(0));
                currentLine = Text.create(Board.tradeCash() > 0 ? "-" : "+", textStyleId);
                currentLine = currentLine.appendText(valueText);
                if (Board.tradeCash() != 0) {
                    addMessageText(currentLine);
                }
                addMessageLine(242);
                addMessageLine(262 + Board.sidePlayerId(1));
                currentLine = Text.create(Board.tradeCash() > 0 ? "+" : "-", textStyleId);
                currentLine = currentLine.appendText(valueText);
                if (Board.tradeCash() != 0) {
                    addMessageText(currentLine);
                }
                messageBox.build();
                messageBox.centerOnBoard();
                menuScreens.refreshMenu();
                this.inputLocked = true;
                return;
            case 35:
                // Focuses the rent-related player when that player is not the current one, is
                // auto-controlled and is not already focused; otherwise nothing is set up.
                if (Board.getNextPlayerIndex() != Board.getCurrentPlayerIndex() && Board.getNextPlayer().isHuman && Board.getNextPlayerIndex() != focusedPlayer) {
                    menuScreens.showHandOver(Board.getNextPlayerIndex());
                    this.inputLocked = true;
                    setLabels(275, 272);
                    return;
                }
                break;
            case 36:
                // Outside inspection mode this clears the player's turn and shows the end-of-turn
                // message.
                if (!inspecting) {
                    Board.getCurrentPlayer().declareBankrupt();
                    addMessageLine(238);
                    addMessageLine(260);
                    addMessageLine(239);
                    addMessageLine(425);
                    addMessageLine(8);
                    messageBox.build();
                    this.inputLocked = true;
                    playSoundEffect(2);
                    return;
                }
                break;
            case 37:
                // Any sellable tile sends the player to forced selling first.
                if (Board.findTileToSell(0) != -1) {
                    changeState(30);
                    return;
                }
                if (Board.getCurrentPlayer().isHuman) {
                    focusedPlayer = Board.getCurrentPlayerIndex();
                }
                growBoardBorder();
                return;
            case 38:
                {
                    // Ends the game, clears the save and stores settings before showing the final
                    // message; slot 3 is chosen when the current player is auto-controlled, slot 4
                    // otherwise.
                    Board.endGame();
                    GameCanvas.clearSave();
                    GameCanvas.saveSettings();
                    addMessageLine(61);
                    addMessageLine(260);
                    addMessageLine(62);
                    addMessageLine(425);
                    addMessageLine(8);
                    messageBox.build();
                    this.inputLocked = true;
                    if (Board.getCurrentPlayer().isHuman) {
                        playSoundEffect(3);
                        return;
                    }
                    playSoundEffect(4);
                    break;
                }
            case 39:
                setLabels(275, -1);
                return;
            case 40:
                // States 40 and 41 only set loadStep, 1 or 0.
                loadStep = 1;
                return;
            case 41:
                loadStep = 0;
                return;
            case 42:
                // Credits: reset the hud scroll and mode, then fill a scroll list with text 28
                // without scroll arrows.
                creditsAnimation = Platform.loadAnimation(772, -1, 773, false);
                menuScreens.scrollX = 0;
                menuScreens.scrollY = 0;
                menuScreens.creditsDirection = menuScreens.flipped ? 1 : 0;
                menuScreens.holdCreditsStep();
                formBounds.set(5, 9 + textFont.lineHeight, screenWidth - 5 - 5, screenHeight - footerHeight - 9 - textFont.lineHeight);
                pageList = null;
                pageList = new ScrollList(this);
                pageList.setup(darkFont, GameCanvas.loadTextById(28), formBounds, null, null, 0);
                return;
            case 44:
                {
                    playMusic(-1);
                    // Language picker; the labels depend on whether it was opened from state 3 or
                    // 45.
                    GameCanvas.loadTextBank(1);
                    menuDialog.setTitle(TextManager.loadText(TextManager.getLanguage(), 1, null));
                    int languageCount = GameCanvas.getLanguageCount();
                    for (int language = 0; language < languageCount; language++) {
                        menuDialog.addItem(GameCanvas.getLanguageText(language), language, 1);
                    }
                    menuDialog.setDefault(TextManager.getLanguage());
                    commandPending = true;
                    if (prevState != 3 && prevState != 45) {
                        setLabels(3, 2);
                        return;
                    }
                    setLabels(4, 2);
                    return;
                }
            case 45:
                menuDialog.clear();
                // Two entries, and the default is set after build.
                menuDialog.addText(9);
                menuDialog.addText(10);
                initDialogStyle(menuDialog, 64);
                menuDialog.build();
                menuDialog.setDefault(2);
                commandPending = true;
                setLabels(273, 271);
                return;
            case 70:
                {
                    // one line per statistic, labels start at text 155
                    int textId = 155;
                    // Statistic -3 gets label 155 and each next statistic the next label, so
                    // statistic s uses text 158 + s, ending with statistic 5 on text 163: nine
                    // entries in all.
                    int statistic = -3;
                    currentLine = GameCanvas.loadTextById(155);
                    currentLine = currentLine.appendString("|-- ");
                    currentLine = currentLine.appendNumber(Board.getStatistic(-3));
                    textId++;
                    statistic++;
                    for (; statistic <= 5; statistic++) {
                        currentLine = currentLine.appendString("|");
                        currentLine = currentLine.appendText(GameCanvas.loadTextById(textId));
                        currentLine = currentLine.appendString("|-- ");
                        currentLine = currentLine.appendNumber(Board.getStatistic(statistic));
                        textId++;
                    }
                    // Same layout as the single-title text page, one title height reserved.
                    formBounds.set(5, 5 + titleFont.lineHeight, screenWidth - 5 - 5, screenHeight - footerHeight - 5 - 5 - titleFont.lineHeight);
                    pageList = null;
                    pageList = new ScrollList(this);
                    pageList.setup(textFont, currentLine, formBounds, scrollUpArrow, scrollDownArrow, 0);
                    formBounds.set(pageList.area);
                    effectQueue.startFade();
                    setLabels(273, -1);
                    return;
                }
            default:
                break;
        }
    }

    /*
     * Shows a full-screen splash while the canvas decodes its own resources, then hands control to the
     * MIDlet's game start. The constructor runs loadResources. loadResources uses loadKey and
     * decryptBlob, which rely on the in-class SHA-1 and RC4 routines, to fill lookupStrings and build
     * the splash image. run, started by startThread, repaints at frameDelay pacing until baseKey
     * reaches startTime, then bumps cursor so paint stops drawing and calls releaseGame. The static
     * checksum checks hash decoded lookupStrings entries against stored constants, offset by the
     * current baseKey. The remaining helpers drive game drawing and messages through Board, Resources
     * and the dialog and menu fields.
     */

   private int decodeIndex = 0;
   private int frameDelay = 64;
   private long startTime = 2048L;
   private static MIDlet midlet;
   private Image hudFont;
   private byte blobVersion = 2;
   private final byte[] rcState = new byte[256];
   private int moveDirection;
   private int rcJ;
   private int digestA;
   private int digestB;
   private int digestC;
   private int digestD;
   private int accelerationRate;
   private long byteCount;
   private int bufferLength;
   private byte[] buffer;
   private int[] schedule;
   private static int checksumB = 987902690;

   /**
    * Each setMessageTitle overload only forwards to messageBox; the x and y forms pass a position
    * through unchanged.
    */
   private void addMessageLine(int textId) {
      this.messageBox.show(textId);
   }

   private void addMessageText(Text text) {
      this.messageBox.show(text);
   }

   private void setMessageTitle(int textId, int x, int y) {
      this.messageBox.show(textId, x, y);
   }

   private void setMessageTitle(Text text, int x, int y) {
      this.messageBox.show(text, x, y);
   }

   /**
    * An amount of zero returns before anything happens, and with skipAnimation true nothing is
    * done here either. After the animation, signal 17 fires when the local player pays and 18 when
    * it receives. A transfer from the local player to itself signals only 17 because of the early
    * return.
    */
   public final void animateMoneyTransfer(int from, int to, int amount, boolean skipAnimation) {
      if (amount == 0) {
         return;
      }

      if (!skipAnimation) {
         this.menuScreens.animateTransfer(from, to, 750, 750, amount);
         if (from == Board.localPlayer()) {
            this.playSoundEffect(17);
            return;
         }

         if (to == Board.localPlayer()) {
            this.playSoundEffect(18);
         }
      }
   }

   /**
    * Default-named players map to text 259, and others map to 250 plus pieceId, so pieceId 3
    * gives text 253.
    */
   public final Text getPlayerName() {
      int textId;
      if (Board.getCurrentPlayer().usesDefaultName) {
         textId = 259;
      } else {
         textId = 250 + Board.getCurrentPlayer().pieceId;
      }

      return GameCanvas.loadTextById(textId);
   }

   public final int getScreenWidth() {
      return GameCanvas.getCanvasWidth();
   }

   public final int getScreenHeight() {
      return GameCanvas.getCanvasHeight();
   }

   public final void clearAndRefresh() {
      GameCanvas.clearKeyQueue();
      this.saveAndApplySettings();
      GameCanvas.repaintArea(null);
   }

   /**
    * Both flags are set before refresh so that this refresh draws everything instead of only
    * changed parts.
    */
   public final void forceRedraw() {
      this.sceneDirty = true;
      this.footerDirty = true;
      this.saveAndApplySettings();
      GameCanvas.repaintArea(null);
   }

   /**
    * Called when the program is hidden: keys held at that moment are forgotten, since their
    * releases will not arrive.
    */
   public final void onPause() {
      this.resetKeyCounters();
      this.fastForward = false;
   }

   // Fits the row spacing to the screen width, based on the widest of texts 413..416.
   private void layoutRows() {
      int widest = 0;

      // Texts of length one or less are ignored, and a null textFont leaves widest at 0.
      for (int textId = 413; textId <= 416; ++textId) {
         if (this.textFont != null && GameCanvas.loadTextById(textId).length > 1 && this.textFont.stringWidth(GameCanvas.loadTextById(textId)) > widest) {
            widest = this.textFont.stringWidth(GameCanvas.loadTextById(textId));
         }
      }

      // fullBarWidth is the label column width (widest plus 75), and collapsedBarWidth is the
      // spacing per additional player, starting at 30.
      this.fullBarWidth = 75 + widest;
      this.collapsedBarWidth = 30;
      int total;
      // Example with 4 players, widest 60 and screenWidth 176: total is 30*3+135=225, which is at
      // least 173, so collapsedBarWidth drops by 1+52/3=18 to 12, giving 171, which fits.
      if ((total = this.collapsedBarWidth * (Board.getPlayerCount() - 1) + this.fullBarWidth) >= this.screenWidth - 3) {
         this.collapsedBarWidth -= 1 + (total - this.screenWidth + 3) / (Board.getPlayerCount() - 1);
      }

      if (this.sprites != null) {
         this.sprites.setFrame(19);
         // The layout is marked unusable when the spacing is under half the height of sprites
         // frame 19.
         if (this.collapsedBarWidth < this.sprites.getHeight() >> 1) {
            this.barIconsFit = false;
            return;
         }

         this.barIconsFit = true;
         return;
      }

      this.barIconsFit = true;
   }

   private void showBoardBorder() {
      // The first cell's current and target both jump to boardMargin, so no scroll animation runs;
      // hideBoardBorder does the same with 0.
      this.cells[0].current = this.cells[0].target = this.boardMargin;
      this.growTimeLeft = 0;
      this.growLength = 0;
   }

   /**
    * The board's border grows back in over 250 ms, and with it the corner cell: from 0 to
    * boardMargin, as tick and drawBoard interpolate them; the view inside is at full size at once.
    */
   private void growBoardBorder() {
      this.cells[0].current = this.cells[0].target = this.boardMargin;
      this.growFrom = 0;
      this.growTo = this.boardMargin;
      this.growLength = this.growTimeLeft = 250;
   }

   private void hideBoardBorder() {
      Rect first = this.cells[0];
      this.cells[0].target = 0;
      first.current = 0;
      this.growTimeLeft = 0;
      this.growLength = 0;
   }

   private Text loadScratchText(int textId) {
      return GameCanvas.loadText(textId, textBuffer);
   }

   private void update() {
   }

   public Game(MIDlet app, int width, int height) {
      // baseKey is static and counts splash time, so it must be zeroed for each new canvas before
      // run starts counting.
      baseKey = 0L;
      midlet = app;
      // Resources are loaded before the canvas becomes current, so the first paint already has the
      // image and strings.
      this.loadResources();
      this.setFullScreenMode(true);
      Display.getDisplay(midlet).setCurrent(this);
   }

   // Splash loop: runs until the accumulated frame time reaches startTime, then hands over to the MIDlet.
   public void run() {
      while (baseKey < this.startTime) {
         // While the canvas is hidden, the loop spins without advancing baseKey, so splash time
         // only counts shown frames.
         if (this.isShown()) {
            long startMillis = System.currentTimeMillis();
            this.update();
            this.repaint();
            this.serviceRepaints();
            int frameMillis = (int)(System.currentTimeMillis() - startMillis);
            // baseKey advances by frameDelay per frame whatever the real duration, so frameDelay
            // 64 and startTime 2048 end the loop after 32 shown frames.
            if (frameMillis < this.frameDelay) {
               try {
                  Thread.sleep(this.frameDelay - frameMillis);
               } catch (Exception ignored) {
               }

               baseKey = baseKey + (long)this.frameDelay;
            } else {
               baseKey = baseKey + (long)this.frameDelay;
            }
         }
      }

      // cursor is raised before releaseGame so any later paint skips the splash drawing;
      // exceptions from the hand-over are swallowed.
      this.markSuspended();

      try {
         this.releaseGame();
      } catch (Exception ignored) {
      }
   }

   public void startThread() {
      Thread t = new Thread(this);
      t.start();
   }

   public void paint(Graphics g) {
      if (cursor < 1) {
         // Each splash paint unscrambles one more lookupStrings entry, so the first 20 entries are
         // decoded over the first 20 painted frames.
         if (this.decodeIndex < 20) {
            lookupStrings[this.decodeIndex] = this.unscramble(lookupStrings[this.decodeIndex]);
            ++this.decodeIndex;
         }

         g.setColor(0);
         g.fillRect(0, 0, this.getWidth(), this.getHeight());
         g.setColor(16777215);
         if (this.hudFont != null) {
            // Anchor 3 centres the image on both axes.
            g.drawImage(this.hudFont, this.getWidth() / 2, this.getHeight() / 2, 3);
         }

         // The decoderTable bytes are drawn as outlined text in the top-left corner.
         drawOutlinedText(g, new String(decoderTable), 2, 2);
      }
   }

   private void loadResources() {
      try {
         encodedData = this.loadKey();
         int index = 0;

         for(int i = 0; i < lookupStrings.length; ++i) {
            // Each entry becomes the decimal text of a big-endian int read from the next four blob
            // bytes.
            lookupStrings[i] = "".concat(String.valueOf((encodedData[index] & 255) << 24 | (encodedData[index + 1] & 255) << 16 | (encodedData[index + 2] & 255) << 8 | encodedData[index + 3] & 255));
            index += 4;
         }

         // The image is built from the blob bytes after offset 80, and the blob is dropped right
         // after. A null image or any exception destroys the MIDlet.
         this.hudFont = Image.createImage(encodedData, 80, encodedData.length - 80);
         encodedData = null;
         if (this.hudFont == null) {
            midlet.notifyDestroyed();
         }
      } catch (Exception e) {
         encodedData = null;
         midlet.notifyDestroyed();
      }

   }

   private byte[] loadKey() {
      try {
         // The 16-byte key joins two unscrambled 8-character strings, each taken as exactly 8
         // bytes. Any exception yields null, which sends loadResources into its destroy path.
         byte[] key = new byte[16];
         System.arraycopy(this.unscramble("69e14>5d").getBytes(), 0, key, 0, 8);
         System.arraycopy(this.unscramble("ghd6b1f4").getBytes(), 0, key, 8, 8);
         return this.decryptBlob(key, encodedData);
      } catch (Exception e) {
         return null;
      }
   }

   // RC4-decrypts the blob with a SHA-1 derived key and checks its trailing SHA-1 digest.
   private byte[] decryptBlob(byte[] key, byte[] blob) {
      int len = blob.length;
      // The blob needs at least 36 bytes, as 8 header, 8 for the two fields and 20 digest, and its
      // first byte must equal blobVersion. Header bytes 1 to 7 are hashed with the key, and that
      // digest becomes the RC4 key.
      if (len >= 36 && blob[0] == this.blobVersion) {
         this.sha1Reset();
         this.sha1Update(blob, 1, 7);
         this.sha1Update(key, 0, key.length);
         this.initCipher(this.sha1Digest());
         byte[] payload = new byte[len - 8];
         this.rc4Crypt(blob, 8, payload, 0, len - 8);
         this.sha1Reset();
         this.sha1Update(blob, 0, 8);
         // The last 20 decrypted bytes must equal SHA-1 over the 8-byte header plus the decrypted
         // body before them, or the blob is rejected.
         this.sha1Update(payload, 0, len - 28);
         byte[] check = this.sha1Digest();

         for(int i = 0; i < 20; ++i) {
            if (check[i] != payload[len - 28 + i]) {
               throw new IllegalArgumentException();
            }
         }

         // The decrypted body starts with the output length, then a flag that must be -1; the data
         // follows at offset 8.
         int blobLength = readInt(payload, 0);
         int blobFlag = readInt(payload, 4);
         byte[] result = new byte[blobLength];
         if (blobFlag == -1) {
            System.arraycopy(payload, 8, result, 0, len - 36);
            return result;
         } else {
            throw new IllegalArgumentException();
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Four black copies offset by one pixel, followed by a white copy on top, outline the text.
    * Anchor 20 is top-left.
    */
   private static final void drawOutlinedText(Graphics g, String text, int x, int y) {
      g.setColor(0);
      g.drawString(text, x, y - 1, 20);
      g.drawString(text, x - 1, y, 20);
      g.drawString(text, x + 1, y, 20);
      g.drawString(text, x, y + 1, 20);
      g.setColor(16777215);
      g.drawString(text, x, y, 20);
   }

   // RC4 key schedule.
   private void initCipher(byte[] key) {
      int i;
      for(i = 0; i < 256; ++i) {
         this.rcState[i] = (byte)i;
      }

      int j = 0;

      for(i = 0; i < 256; ++i) {
         // rcState holds signed bytes, so the & 255 brings the sum back to an index from 0 to 255.
         j = j + this.rcState[i] + key[i % key.length] & 255;
         byte tmp = this.rcState[i];
         this.rcState[i] = this.rcState[j];
         this.rcState[j] = tmp;
      }

      // The keystream indices are reset so that rc4Crypt starts a fresh stream after each key
      // schedule.
      this.moveDirection = 0;
      this.rcJ = 0;
   }

   /**
    * The two indices are saved back to moveDirection and rcJ, so consecutive calls continue one
    * keystream instead of restarting it.
    */
   private void rc4Crypt(byte[] input, int inOff, byte[] output, int outOff, int count) {
      int dir = this.moveDirection;
      int rj = this.rcJ;

      for(int n = 0; n < count; ++n) {
         dir = dir + 1 & 255;
         rj = rj + this.rcState[dir] & 255;
         byte tmp = this.rcState[dir];
         this.rcState[dir] = this.rcState[rj];
         this.rcState[rj] = tmp;
         output[outOff + n] = (byte)(input[inOff + n] ^ this.rcState[this.rcState[dir] + this.rcState[rj] & 255]);
      }

      this.moveDirection = dir;
      this.rcJ = rj;
   }

   private String unscramble(String s) {
      char[] chars = new char[s.length()];
      s.getChars(0, s.length(), chars, 0);
      int shift = 0;

      for(int i = 0; i < chars.length; ++i) {
         // Each character is decremented by one and then XORed with its position, 0 for the first
         // character, 1 for the second, and so on.
         chars[i] = (char)(chars[i] - 1 ^ shift++);
      }

      return new String(chars);
   }

   private final void sha1Reset() {
      // These are the SHA-1 initial state words, and accelerationRate holds the fifth word, E.
      this.digestA = 1732584193;
      this.digestB = -271733879;
      this.digestC = -1732584194;
      this.digestD = 271733878;
      this.accelerationRate = 0;
      this.byteCount = 0L;
      this.bufferLength = 0;
      this.accelerationRate = -1009589776;
      // The buffer and schedule are allocated here and released by sha1Final, so sha1Reset must
      // precede every hash.
      this.buffer = new byte[64];
      this.schedule = new int[80];
   }

   // SHA-1 compression of one 64-byte block.
   private void sha1Block(byte[] data, int offset) {
      int[] w = this.schedule;

      int k;
      for(k = 0; k < 16; offset += 4) {
         // Words are read big-endian; only the top byte is left unmasked because shifting it by 24
         // discards its sign-extension.
         w[k] = data[offset] << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
         ++k;
      }

      // The 80-word schedule comes from XORing four earlier words and rotating left by one.
      for(k = 16; k < 80; ++k) {
         int temp = w[k - 3] ^ w[k - 8] ^ w[k - 14] ^ w[k - 16];
         w[k] = temp << 1 | temp >>> 31;
      }

      int a = this.digestA;
      int b = this.digestB;
      int c = this.digestC;
      int d = this.digestD;
      int acceleration = this.accelerationRate;

      int i;
      // SHA-1 uses four rounds of 20 steps, each with its own mixing function and constant,
      // rotating a, b, c, d and E.
      for(i = 0; i < 20; ++i) {
         int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + acceleration + w[i] + 1518500249;
         acceleration = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      while(i < 40) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + acceleration + w[i] + 1859775393;
         acceleration = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         ++i;
      }

      while(i < 60) {
         int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + acceleration + w[i] - 1894007588;
         acceleration = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         ++i;
      }

      while(i < 80) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + acceleration + w[i] - 899497514;
         acceleration = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         ++i;
      }

      this.digestA += a;
      this.digestB += b;
      this.digestC += c;
      this.digestD += d;
      this.accelerationRate += acceleration;
      // byteCount actually counts bits, adding 512 per 64-byte block, because sha1Final uses it
      // directly as the length field.
      this.byteCount += 512L;
   }

   private final void sha1Final(byte[] out, int offset) {
      byte[] buf = this.buffer;
      if (buf != null) {
         int len = this.bufferLength;
         // Example: after one full block and 12 buffered bytes, bitCount is 512+96=608.
         long bitCount = this.byteCount + (long)(len << 3);
         buf[len++] = -128;
         int i;
         // If the 0x80 marker leaves no room for the 8-byte length, the block is zero-filled and
         // compressed, and the length goes in an extra block.
         if (len > 56) {
            for(i = len; i < 64; ++i) {
               buf[i] = 0;
            }

            this.sha1Block(buf, 0);
            len = 0;
         }

         for(i = len; i < 56; ++i) {
            buf[i] = 0;
         }

         writeInt(buf, 56, (int)(bitCount >> 32));
         writeInt(buf, 60, (int)bitCount);
         this.sha1Block(buf, 0);
         // With buffer set to null, a second call only writes the same finished digest again.
         this.buffer = null;
         this.schedule = null;
      }

      writeInt(out, offset, this.digestA);
      writeInt(out, offset + 4, this.digestB);
      writeInt(out, offset + 8, this.digestC);
      writeInt(out, offset + 12, this.digestD);
      writeInt(out, offset + 16, this.accelerationRate);
   }

   private final byte[] sha1Digest() {
      byte[] digest = new byte[20];
      this.sha1Final(digest, 0);
      return digest;
   }

   private final void sha1Update(byte[] data, int offset, int length) {
      // A partly filled buffer is topped up and compressed first. Whole 64-byte blocks are then
      // hashed straight from data, and the tail is buffered. If the input cannot fill the buffer,
      // it is simply appended.
      if (this.bufferLength > 0) {
         int space = 64 - this.bufferLength;
         if (length >= space) {
            System.arraycopy(data, offset, this.buffer, this.bufferLength, space);
            this.sha1Block(this.buffer, 0);
            this.bufferLength = 0;
            offset += space;
            length -= space;
         }
      }

      while(length >= 64) {
         this.sha1Block(data, offset);
         offset += 64;
         length -= 64;
      }

      System.arraycopy(data, offset, this.buffer, this.bufferLength, length);
      this.bufferLength += length;
   }

   /**
    * writeInt writes big-endian, the counterpart of readInt, which masks every byte to avoid sign
    * extension.
    */
   private static void writeInt(byte[] out, int off, int value) {
      out[off] = (byte)(value >>> 24);
      out[off + 1] = (byte)(value >>> 16);
      out[off + 2] = (byte)(value >>> 8);
      out[off + 3] = (byte)value;
   }

   private static int readInt(byte[] data, int offset) {
      return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }

   /**
    * A midlet that is not a MonopolyMIDlet makes these casts throw ClassCastException, which run
    * swallows.
    */
   public void releaseGame() {
      ((MonopolyMIDlet)midlet).initGame();
      ((MonopolyMIDlet)midlet).startGame();
   }

   private void markSuspended() {
      ++cursor;
   }

   public static boolean checkChecksumA() {
      // Each check returns true on a mismatch. The result uses the current baseKey, so it depends
      // on how far the splash loop has run.
      return checksum != hashString(lookupStrings[14]) - baseKey;
   }

   public static boolean checkChecksumB() {
      return checksumB != hashString(lookupStrings[8]) - baseKey;
   }

   /**
    * The bytes are hashed from last to first as hash*147 XOR byte, starting at 147, so an empty
    * string yields 147.
    */
   private static final int hashString(String text) {
      byte[] bytes = text.getBytes();
      int hash = 147;

      try {
         int index = bytes.length;

         while(index > 0) {
            --index;
            hash = hash * 147 ^ bytes[index];
         }

         return hash;
      } catch (Exception e) {
         return hash;
      }
   }
}
