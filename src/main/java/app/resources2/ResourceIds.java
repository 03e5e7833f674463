/*
 * Holds two kinds of fixed data: int positions in the id_ fields and int arrays of ids in the ids_
 * fields. No methods compute anything, and every value is set when the class initializes. Each
 * non-empty array lists its values in strictly ascending order with no repeats. An id_ value can
 * serve as a position only in an array longer than that value. The largest, id_ac = 71, fits only
 * the five arrays of 72 or more entries: ids_E, ids_N2, ids_O2, ids_Q2 and ids_Ia.
 */
package app.resources2;

/**
 * Styled-attribute id arrays and the indices of single attributes within them.
 */
public abstract class ResourceIds {

    /**
     * Every id_ field is a compile-time constant, so javac copies its value into each class that
     * reads it. Changing a number here has no effect on those classes until they are recompiled as
     * well. All values are non-negative and none exceeds 71.
     */
    public static final int id_A0 = 2;
    public static final int id_A1 = 25;
    public static final int id_A2 = 16;
    public static final int id_A3 = 1;
    public static final int id_A4 = 10;
    public static final int id_A5 = 6;
    /**
     * Many names share a value; id_A0 and id_A6, for example, are both 2. Equal values only mean
     * the two names pick the same position in any array indexed with them, not that the names can
     * be swapped for each other.
     */
    public static final int id_A6 = 2;
    public static final int id_A7 = 27;
    public static final int id_A8 = 5;
    public static final int id_A9 = 6;
    public static final int id_Aa = 7;
    public static final int id_Ab = 43;
    public static final int id_B0 = 3;
    public static final int id_B1 = 26;
    public static final int id_B2 = 17;
    public static final int id_B4 = 11;
    public static final int id_B5 = 7;
    public static final int id_B6 = 3;
    /**
     * In the run id_a7 (1) through id_F7 (34), the values 28 and 29 are skipped between id_A7 = 27
     * and this field. The run's top value therefore needs an array of at least 35 entries, such as
     * the 35-entry ids_Y6.
     */
    public static final int id_B7 = 30;
    public static final int id_B8 = 6;
    public static final int id_B9 = 7;
    public static final int id_Ba = 8;
    public static final int id_Bb = 44;
    public static final int id_C0 = 4;
    public static final int id_C1 = 27;
    public static final int id_C2 = 18;
    public static final int id_C4 = 12;
    public static final int id_C5 = 8;
    public static final int id_C6 = 4;
    public static final int id_C7 = 31;
    public static final int id_C8 = 7;
    public static final int id_C9 = 8;
    public static final int id_Ca = 9;
    public static final int id_Cb = 45;
    public static final int id_D0 = 5;
    public static final int id_D1 = 28;
    public static final int id_D2 = 19;
    public static final int id_D4 = 13;
    public static final int id_D5 = 9;
    public static final int id_D7 = 32;
    public static final int id_D8 = 8;
    public static final int id_D9 = 9;
    public static final int id_Da = 10;
    public static final int id_Db = 46;
    public static final int id_E0 = 6;
    public static final int id_E1 = 29;
    public static final int id_E2 = 20;
    public static final int id_E3 = 0;
    public static final int id_E4 = 14;
    public static final int id_E5 = 10;
    /**
     * Opens the run id_E6 through id_R6, which takes each value from 0 to 13 once in name order.
     * It fits any array of 14 or more entries, and ids_D6 and ids_J9 hold exactly 14.
     */
    public static final int id_E6 = 0;
    public static final int id_E7 = 33;
    public static final int id_E8 = 9;
    public static final int id_Ea = 12;
    public static final int id_Eb = 47;
    public static final int id_F0 = 7;
    public static final int id_F1 = 30;
    public static final int id_F2 = 21;
    public static final int id_F3 = 1;
    public static final int id_F4 = 15;
    public static final int id_F6 = 1;
    public static final int id_F7 = 34;
    public static final int id_Fa = 14;
    public static final int id_Fb = 48;
    /**
     * The one-letter names id_G through id_R count 0 to 11 without gaps, so the last of them needs
     * a 12-entry array. id_T through id_Z separately count 1 to 7, and none of that second group
     * takes 0.
     */
    public static final int id_G = 0;
    public static final int id_G0 = 8;
    public static final int id_G1 = 31;
    public static final int id_G2 = 22;
    public static final int id_G3 = 2;
    public static final int id_G4 = 16;
    public static final int id_G6 = 2;
    /**
     * id_G8 through id_M8 count 0 to 6, then id_N8 and id_O8 skip to 9 and 10, so no name in this
     * run takes 7 or 8.
     */
    public static final int id_G8 = 0;
    public static final int id_Gb = 49;
    public static final int id_H = 1;
    public static final int id_H0 = 9;
    public static final int id_H1 = 32;
    public static final int id_H2 = 23;
    /**
     * In the run id_q4 (0) through id_J4 (21), this field jumps from id_G4 = 16 to 19, leaving 17
     * and 18 without a name.
     */
    public static final int id_H4 = 19;
    public static final int id_H5 = 0;
    public static final int id_H6 = 3;
    public static final int id_H8 = 1;
    public static final int id_Ha = 0;
    public static final int id_Hb = 50;
    public static final int id_I = 2;
    public static final int id_I0 = 10;
    public static final int id_I1 = 33;
    public static final int id_I4 = 20;
    public static final int id_I5 = 1;
    public static final int id_I6 = 4;
    public static final int id_I8 = 2;
    public static final int id_Ib = 51;
    public static final int id_J = 3;
    public static final int id_J0 = 11;
    public static final int id_J1 = 34;
    public static final int id_J2 = 0;
    public static final int id_J4 = 21;
    public static final int id_J5 = 2;
    public static final int id_J6 = 5;
    public static final int id_J8 = 3;
    /**
     * Opens the longest run. id_Ja to id_Za take 0 to 16, id_ab to id_zb take 17 to 42, and id_Ab
     * to id_Qb take 43 to 59. id_Rb to id_Zb then take 62 to 70, and id_ac takes 71. Trace: id_Za
     * = 16, id_ab = 17, id_zb = 42, id_Ab = 43. Only arrays of 72 or more entries reach position
     * 71, and ids_Ia has exactly 72.
     */
    public static final int id_Ja = 0;
    public static final int id_Jb = 52;
    public static final int id_K = 4;
    public static final int id_K0 = 12;
    public static final int id_K1 = 35;
    public static final int id_K2 = 1;
    public static final int id_K5 = 3;
    public static final int id_K6 = 6;
    public static final int id_K8 = 4;
    public static final int id_Ka = 1;
    public static final int id_Kb = 53;
    public static final int id_L = 5;
    public static final int id_L0 = 13;
    public static final int id_L1 = 36;
    public static final int id_L4 = 0;
    public static final int id_L5 = 4;
    public static final int id_L6 = 7;
    public static final int id_L8 = 5;
    public static final int id_L9 = 0;
    public static final int id_La = 2;
    public static final int id_Lb = 54;
    public static final int id_M = 6;
    public static final int id_M0 = 14;
    public static final int id_M1 = 37;
    public static final int id_M4 = 1;
    public static final int id_M6 = 8;
    public static final int id_M7 = 0;
    public static final int id_M8 = 6;
    public static final int id_Ma = 3;
    public static final int id_Mb = 55;
    public static final int id_N = 7;
    public static final int id_N0 = 15;
    /**
     * id_M1 is 37 and this field is 39, so 38 is the only value missing from the run id_b1 (0)
     * through id_P1 (41).
     */
    public static final int id_N1 = 39;
    public static final int id_N3 = 3;
    public static final int id_N4 = 2;
    public static final int id_N5 = 0;
    public static final int id_N6 = 9;
    public static final int id_N8 = 9;
    public static final int id_N9 = 0;
    public static final int id_Na = 4;
    public static final int id_Nb = 56;
    public static final int id_O = 8;
    public static final int id_O0 = 16;
    public static final int id_O1 = 40;
    public static final int id_O3 = 4;
    public static final int id_O4 = 3;
    public static final int id_O5 = 1;
    public static final int id_O6 = 10;
    public static final int id_O7 = 0;
    public static final int id_O8 = 10;
    public static final int id_O9 = 1;
    public static final int id_Oa = 5;
    public static final int id_Ob = 57;
    public static final int id_P = 9;
    public static final int id_P0 = 17;
    public static final int id_P1 = 41;
    public static final int id_P3 = 5;
    public static final int id_P6 = 11;
    public static final int id_P7 = 1;
    public static final int id_P9 = 2;
    public static final int id_Pa = 6;
    public static final int id_Pb = 58;
    public static final int id_Q = 10;
    public static final int id_Q0 = 18;
    public static final int id_Q4 = 1;
    public static final int id_Q5 = 0;
    public static final int id_Q6 = 12;
    public static final int id_Q8 = 2;
    public static final int id_Qa = 7;
    public static final int id_Qb = 59;
    public static final int id_R = 11;
    public static final int id_R0 = 19;
    public static final int id_R1 = 0;
    public static final int id_R4 = 2;
    public static final int id_R5 = 1;
    public static final int id_R6 = 13;
    public static final int id_R8 = 3;
    /**
     * Begins id_R9 to id_Z9 (0 to 8), which carries on without a gap as id_aa to id_ra (9 to 26),
     * 27 positions in all. ids_j8 and ids_Q9 have exactly 27 entries.
     */
    public static final int id_R9 = 0;
    public static final int id_Ra = 8;
    /**
     * Jumps from id_Qb = 59 to 62, so no name in its run takes 60 or 61. Any array indexed by this
     * field needs at least 63 entries, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    public static final int id_Rb = 62;
    public static final int id_S0 = 20;
    public static final int id_S1 = 1;
    public static final int id_S4 = 3;
    public static final int id_S8 = 4;
    public static final int id_S9 = 1;
    public static final int id_Sa = 9;
    public static final int id_Sb = 63;
    public static final int id_T = 1;
    public static final int id_T0 = 21;
    public static final int id_T1 = 2;
    public static final int id_T4 = 4;
    public static final int id_T5 = 0;
    public static final int id_T6 = 0;
    public static final int id_T7 = 0;
    public static final int id_T8 = 5;
    public static final int id_T9 = 2;
    public static final int id_Ta = 10;
    public static final int id_Tb = 64;
    public static final int id_U = 2;
    /**
     * The run id_y0 (0), id_z0 (1), then id_A0 to id_T0 (2 to 21) ends here at 23, leaving 22
     * unused. It needs arrays of 24 or more entries, a size that ids_x0 and ids_j2 have exactly.
     */
    public static final int id_U0 = 23;
    public static final int id_U1 = 3;
    public static final int id_U4 = 6;
    public static final int id_U5 = 1;
    public static final int id_U6 = 1;
    public static final int id_U8 = 6;
    public static final int id_U9 = 3;
    public static final int id_Ua = 11;
    public static final int id_Ub = 65;
    public static final int id_V = 3;
    public static final int id_V1 = 4;
    public static final int id_V4 = 7;
    public static final int id_V5 = 2;
    public static final int id_V6 = 2;
    public static final int id_V7 = 0;
    public static final int id_V9 = 4;
    public static final int id_Va = 12;
    public static final int id_Vb = 66;
    public static final int id_W = 4;
    public static final int id_W1 = 5;
    public static final int id_W4 = 8;
    public static final int id_W5 = 3;
    public static final int id_W6 = 3;
    public static final int id_W8 = 0;
    public static final int id_W9 = 5;
    public static final int id_Wa = 13;
    public static final int id_Wb = 67;
    public static final int id_X = 5;
    public static final int id_X1 = 6;
    public static final int id_X2 = 0;
    public static final int id_X4 = 9;
    public static final int id_X5 = 4;
    public static final int id_X6 = 4;
    public static final int id_X7 = 0;
    public static final int id_X8 = 2;
    public static final int id_X9 = 6;
    public static final int id_Xa = 14;
    public static final int id_Xb = 68;
    public static final int id_Y = 6;
    public static final int id_Y0 = 3;
    public static final int id_Y2 = 2;
    public static final int id_Y5 = 5;
    public static final int id_Y7 = 1;
    public static final int id_Y8 = 3;
    public static final int id_Y9 = 7;
    public static final int id_Ya = 15;
    public static final int id_Yb = 69;
    public static final int id_Z = 7;
    public static final int id_Z1 = 0;
    public static final int id_Z2 = 3;
    public static final int id_Z3 = 0;
    public static final int id_Z4 = 0;
    public static final int id_Z6 = 0;
    public static final int id_Z7 = 2;
    public static final int id_Z8 = 4;
    public static final int id_Z9 = 8;
    public static final int id_Za = 16;
    public static final int id_Zb = 70;
    public static final int id_a0 = 8;
    public static final int id_a2 = 1;
    public static final int id_a3 = 4;
    public static final int id_a4 = 1;
    public static final int id_a5 = 1;
    public static final int id_a6 = 0;
    /**
     * id_a7 through id_z7 count 1 to 26 without gaps and continue at id_A7 = 27. No name in this
     * run takes 0.
     */
    public static final int id_a7 = 1;
    public static final int id_a8 = 3;
    /**
     * id_a9 through id_r9 count 5 to 22 in name order with no gap, so the last of them needs at
     * least 23 entries.
     */
    public static final int id_a9 = 5;
    public static final int id_aa = 9;
    public static final int id_ab = 17;
    public static final int id_ac = 71;
    /**
     * Starts id_b1 through id_P1, which cover 0 to 41 apart from 38. The top value needs 42
     * entries, which is the size of ids_a1.
     */
    public static final int id_b1 = 0;
    public static final int id_b2 = 2;
    public static final int id_b3 = 5;
    public static final int id_b5 = 2;
    public static final int id_b6 = 1;
    public static final int id_b7 = 2;
    public static final int id_b8 = 4;
    public static final int id_b9 = 6;
    public static final int id_ba = 10;
    public static final int id_bb = 18;
    /**
     * id_c0 through id_s0 cover 0 to 16 in order, so the last needs a 17-entry array; ids_b0 and
     * ids_g3 have exactly 17. id_a0 = 8 stands apart from this run.
     */
    public static final int id_c0 = 0;
    public static final int id_c1 = 1;
    public static final int id_c3 = 6;
    public static final int id_c5 = 3;
    public static final int id_c6 = 2;
    public static final int id_c7 = 3;
    public static final int id_c8 = 5;
    public static final int id_c9 = 7;
    public static final int id_ca = 11;
    public static final int id_cb = 19;
    public static final int id_cc = 0;
    public static final int id_d0 = 1;
    public static final int id_d1 = 2;
    public static final int id_d2 = 0;
    public static final int id_d4 = 0;
    public static final int id_d5 = 4;
    public static final int id_d7 = 4;
    public static final int id_d8 = 6;
    public static final int id_d9 = 8;
    public static final int id_da = 12;
    public static final int id_db = 20;
    public static final int id_dc = 1;
    public static final int id_e0 = 2;
    public static final int id_e1 = 3;
    public static final int id_e2 = 1;
    public static final int id_e3 = 0;
    public static final int id_e4 = 1;
    public static final int id_e5 = 5;
    public static final int id_e6 = 0;
    public static final int id_e7 = 5;
    public static final int id_e8 = 7;
    public static final int id_e9 = 9;
    public static final int id_ea = 13;
    public static final int id_eb = 21;
    public static final int id_ec = 2;
    public static final int id_f0 = 3;
    public static final int id_f1 = 4;
    public static final int id_f3 = 1;
    public static final int id_f4 = 2;
    public static final int id_f5 = 6;
    public static final int id_f6 = 1;
    public static final int id_f7 = 6;
    public static final int id_f8 = 8;
    public static final int id_f9 = 10;
    public static final int id_fa = 14;
    public static final int id_fb = 22;
    public static final int id_g0 = 4;
    public static final int id_g1 = 5;
    public static final int id_g2 = 0;
    public static final int id_g4 = 3;
    public static final int id_g5 = 7;
    public static final int id_g6 = 2;
    public static final int id_g7 = 7;
    public static final int id_g8 = 9;
    public static final int id_g9 = 11;
    public static final int id_ga = 15;
    public static final int id_gb = 23;
    public static final int id_h0 = 5;
    public static final int id_h1 = 6;
    public static final int id_h2 = 1;
    /**
     * id_h3 through id_t3 run 0 to 12, then id_u3 and id_v3 take 15 and 16. That leaves 13 and 14
     * unused, and the run needs arrays of at least 17 entries.
     */
    public static final int id_h3 = 0;
    public static final int id_h5 = 8;
    public static final int id_h7 = 8;
    public static final int id_h8 = 10;
    public static final int id_h9 = 12;
    public static final int id_ha = 16;
    public static final int id_hb = 24;
    /**
     * id_hc through id_oc cover 0 to 7, so they fit arrays of 8 or more entries. id_cc, id_dc and
     * id_ec form a separate group taking 0 to 2.
     */
    public static final int id_hc = 0;
    public static final int id_i0 = 6;
    public static final int id_i1 = 7;
    public static final int id_i2 = 2;
    public static final int id_i3 = 1;
    public static final int id_i5 = 9;
    public static final int id_i7 = 9;
    public static final int id_i8 = 11;
    public static final int id_i9 = 13;
    public static final int id_ia = 17;
    public static final int id_ib = 25;
    public static final int id_ic = 1;
    public static final int id_j0 = 7;
    public static final int id_j1 = 8;
    public static final int id_j3 = 2;
    public static final int id_j4 = 0;
    public static final int id_j6 = 0;
    public static final int id_j7 = 10;
    public static final int id_j9 = 14;
    public static final int id_ja = 18;
    public static final int id_jb = 26;
    public static final int id_jc = 2;
    public static final int id_k0 = 8;
    public static final int id_k1 = 9;
    /**
     * Starts a gap-free run of 24 positions: id_k2 through id_z2 take 0 to 15 and id_A2 through
     * id_H2 take 16 to 23.
     */
    public static final int id_k2 = 0;
    public static final int id_k3 = 3;
    public static final int id_k4 = 1;
    /**
     * id_k5 through id_r5 count 0 to 7, and id_s5 and id_t5 then jump to 11 and 12. The last of
     * them needs at least 13 entries.
     */
    public static final int id_k5 = 0;
    public static final int id_k6 = 1;
    public static final int id_k7 = 11;
    /**
     * id_k8 to id_t8 are sparse, taking 0, 3, 4, 7, 8, 9, 14, 15, 22 and 25. The last, id_t8,
     * therefore needs an array of 26 or more entries.
     */
    public static final int id_k8 = 0;
    public static final int id_k9 = 15;
    public static final int id_ka = 19;
    public static final int id_kb = 27;
    public static final int id_kc = 3;
    /**
     * id_l through id_t take 0 to 8, and id_w through id_y take 0 to 2; neither group has a gap.
     */
    public static final int id_l = 0;
    public static final int id_l0 = 9;
    public static final int id_l1 = 10;
    public static final int id_l2 = 1;
    public static final int id_l3 = 4;
    public static final int id_l4 = 2;
    public static final int id_l5 = 1;
    public static final int id_l6 = 2;
    public static final int id_l7 = 12;
    public static final int id_l8 = 3;
    public static final int id_l9 = 16;
    public static final int id_la = 20;
    public static final int id_lb = 28;
    public static final int id_lc = 4;
    public static final int id_m = 1;
    public static final int id_m0 = 10;
    public static final int id_m1 = 11;
    public static final int id_m2 = 2;
    public static final int id_m3 = 5;
    public static final int id_m4 = 3;
    public static final int id_m5 = 2;
    public static final int id_m6 = 3;
    public static final int id_m7 = 13;
    public static final int id_m8 = 4;
    public static final int id_m9 = 17;
    public static final int id_ma = 21;
    public static final int id_mb = 29;
    public static final int id_mc = 5;
    public static final int id_n = 2;
    public static final int id_n0 = 11;
    public static final int id_n1 = 12;
    public static final int id_n2 = 3;
    public static final int id_n3 = 6;
    public static final int id_n4 = 4;
    public static final int id_n5 = 3;
    public static final int id_n6 = 4;
    public static final int id_n7 = 14;
    public static final int id_n8 = 7;
    public static final int id_n9 = 18;
    public static final int id_na = 22;
    public static final int id_nb = 30;
    public static final int id_nc = 6;
    public static final int id_o = 3;
    public static final int id_o0 = 12;
    public static final int id_o1 = 13;
    public static final int id_o2 = 4;
    public static final int id_o3 = 7;
    public static final int id_o4 = 5;
    public static final int id_o5 = 4;
    public static final int id_o7 = 15;
    public static final int id_o8 = 8;
    public static final int id_o9 = 19;
    public static final int id_oa = 23;
    public static final int id_ob = 31;
    public static final int id_oc = 7;
    public static final int id_p = 4;
    public static final int id_p0 = 13;
    public static final int id_p1 = 14;
    public static final int id_p2 = 5;
    public static final int id_p3 = 8;
    public static final int id_p5 = 5;
    public static final int id_p7 = 16;
    public static final int id_p8 = 9;
    public static final int id_p9 = 20;
    public static final int id_pa = 24;
    public static final int id_pb = 32;
    public static final int id_q = 5;
    public static final int id_q0 = 14;
    public static final int id_q1 = 15;
    public static final int id_q2 = 6;
    public static final int id_q3 = 9;
    /**
     * Begins id_q4 through id_z4 (0 to 9), which continues as id_A4 through id_G4 (10 to 16) and
     * then id_H4 to id_J4 (19 to 21). An array for the top value needs 22 entries, the size of
     * ids_D and ids_p4.
     */
    public static final int id_q4 = 0;
    public static final int id_q5 = 6;
    public static final int id_q7 = 17;
    public static final int id_q8 = 14;
    public static final int id_q9 = 21;
    public static final int id_qa = 25;
    public static final int id_qb = 33;
    public static final int id_r = 6;
    public static final int id_r0 = 15;
    public static final int id_r1 = 16;
    public static final int id_r2 = 7;
    public static final int id_r3 = 10;
    public static final int id_r4 = 1;
    public static final int id_r5 = 7;
    public static final int id_r7 = 18;
    public static final int id_r8 = 15;
    public static final int id_r9 = 22;
    public static final int id_ra = 26;
    public static final int id_rb = 34;
    public static final int id_s = 7;
    public static final int id_s0 = 16;
    public static final int id_s1 = 17;
    public static final int id_s2 = 8;
    public static final int id_s3 = 11;
    public static final int id_s4 = 2;
    public static final int id_s5 = 11;
    public static final int id_s7 = 19;
    public static final int id_s8 = 22;
    public static final int id_sb = 35;
    public static final int id_t = 8;
    public static final int id_t1 = 18;
    public static final int id_t2 = 9;
    public static final int id_t3 = 12;
    public static final int id_t4 = 3;
    public static final int id_t5 = 12;
    public static final int id_t7 = 20;
    public static final int id_t8 = 25;
    /**
     * id_ta through id_za give 0 to 6, and id_Aa through id_Da continue at 7 to 10. After that
     * id_Ea is 12 and id_Fa is 14, so 11 and 13 go unused and the highest needs 15 entries.
     */
    public static final int id_ta = 0;
    public static final int id_tb = 36;
    public static final int id_u0 = 0;
    public static final int id_u1 = 19;
    public static final int id_u2 = 10;
    public static final int id_u3 = 15;
    public static final int id_u4 = 4;
    public static final int id_u7 = 21;
    /**
     * id_u9 to id_z9 (0 to 5) and id_A9 to id_D9 (6 to 9) form a gap-free run of ten positions.
     */
    public static final int id_u9 = 0;
    public static final int id_ua = 1;
    public static final int id_ub = 37;
    public static final int id_v0 = 1;
    public static final int id_v1 = 20;
    public static final int id_v2 = 11;
    public static final int id_v3 = 16;
    public static final int id_v4 = 5;
    public static final int id_v5 = 0;
    public static final int id_v7 = 22;
    /**
     * id_v8 through id_z8 (0 to 4) continue at id_A8 through id_E8 (5 to 9), giving ten positions
     * with no gap.
     */
    public static final int id_v8 = 0;
    public static final int id_v9 = 1;
    public static final int id_va = 2;
    public static final int id_vb = 38;
    public static final int id_w = 0;
    public static final int id_w0 = 2;
    public static final int id_w1 = 21;
    public static final int id_w2 = 12;
    public static final int id_w4 = 6;
    public static final int id_w5 = 1;
    public static final int id_w7 = 23;
    public static final int id_w8 = 1;
    public static final int id_w9 = 2;
    public static final int id_wa = 3;
    public static final int id_wb = 39;
    public static final int id_x = 1;
    public static final int id_x1 = 22;
    public static final int id_x2 = 13;
    public static final int id_x3 = 0;
    public static final int id_x4 = 7;
    public static final int id_x5 = 2;
    public static final int id_x7 = 24;
    public static final int id_x8 = 2;
    public static final int id_x9 = 3;
    public static final int id_xa = 4;
    public static final int id_xb = 40;
    public static final int id_y = 2;
    public static final int id_y0 = 0;
    public static final int id_y1 = 23;
    public static final int id_y2 = 14;
    public static final int id_y4 = 8;
    public static final int id_y5 = 3;
    /**
     * id_y6, id_z6 and id_A6 to id_C6 give 0 to 4 without a gap.
     */
    public static final int id_y6 = 0;
    public static final int id_y7 = 25;
    public static final int id_y8 = 3;
    public static final int id_y9 = 4;
    public static final int id_ya = 5;
    public static final int id_yb = 41;
    public static final int id_z0 = 1;
    public static final int id_z1 = 24;
    public static final int id_z2 = 15;
    public static final int id_z3 = 0;
    public static final int id_z4 = 9;
    public static final int id_z5 = 4;
    public static final int id_z6 = 1;
    public static final int id_z7 = 26;
    public static final int id_z8 = 4;
    public static final int id_z9 = 5;
    public static final int id_za = 6;
    public static final int id_zb = 42;

    /**
     * Each ids_ array is created once, when the class initializes, and the same object is shared
     * by every reader. final stops the field from being reassigned but not its elements from being
     * overwritten, and any element write is seen everywhere. This array has 29 entries, so
     * positions 0 to 28 are valid. It holds five of the six values in ids_e, and the consecutive
     * values 2130968859 to 2130968864 also appear in ids_fc.
     */
    public static final int[] ids_a = new int[] {
        2130968647,
        2130968654,
        2130968655,
        2130968859,
        2130968860,
        2130968861,
        2130968862,
        2130968863,
        2130968864,
        2130968903,
        2130968921,
        2130968922,
        2130968953,
        2130969073,
        2130969081,
        2130969087,
        2130969088,
        2130969094,
        2130969107,
        2130969130,
        2130969250,
        2130969369,
        2130969421,
        2130969432,
        2130969433,
        2130969546,
        2130969550,
        2130969669,
        2130969683
    };
    /**
     * Holds one entry, so only position 0 is valid. The same value opens ids_S2, ids_X3 and
     * ids_Y6.
     */
    public static final int[] ids_b = new int[] {
        16842931
    };
    /**
     * Holds one entry. The same value opens ids_X0 and also appears in ids_N2, ids_O2, ids_Q2,
     * ids_Ia and ids_gc.
     */
    public static final int[] ids_c = new int[] {
        16843071
    };
    /**
     * Has length 0, so any index, even 0, throws ArrayIndexOutOfBoundsException, and a loop over
     * it runs zero times.
     */
    public static final int[] ids_d = new int[] {};
    /**
     * Holds 6 entries. Every one except 2130968781 also appears in ids_a.
     */
    public static final int[] ids_e = new int[] {
        2130968647,
        2130968654,
        2130968781,
        2130969073,
        2130969550,
        2130969683
    };
    /**
     * Holds two entries, at positions 0 and 1.
     */
    public static final int[] ids_f = new int[] {
        2130968980,
        2130969114
    };
    /**
     * Holds 8 entries. Its first value, 16842994, also appears in ids_M9 and ids_vc.
     */
    public static final int[] ids_g = new int[] {
        16842994,
        2130968709,
        2130968712,
        2130969239,
        2130969240,
        2130969365,
        2130969490,
        2130969498
    };
    /**
     * Holds the same six values, in the same order, as ids_G9. They are separate objects, so ==
     * between them is false while Arrays.equals is true.
     */
    public static final int[] ids_h = new int[] {
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };
    /**
     * Holds two entries. 16843161 is also the first entry of ids_j and the only entry of ids_H9.
     */
    public static final int[] ids_i = new int[] {
        16842960, 16843161
    };
    /**
     * Holds 4 entries; after 16843161 come three consecutive values, 16843849 to 16843851.
     */
    public static final int[] ids_j = new int[] {
        16843161, 16843849, 16843850, 16843851
    };
    /**
     * Holds 9 entries, positions 0 to 8. 2130968953 sits at position 3 here; the same value is the
     * sole entry of ids_V2.
     */
    public static final int[] ids_k = new int[] {
        16842964,
        16843919,
        16844096,
        2130968953,
        2130968981,
        2130969227,
        2130969228,
        2130969229,
        2130969536
    };
    /**
     * Holds 4 entries, two consecutive pairs.
     */
    public static final int[] ids_u = new int[] {
        2130969527, 2130969528, 2130969532, 2130969533
    };
    /**
     * Holds three consecutive values, 2130969224 to 2130969226.
     */
    public static final int[] ids_v = new int[] {
        2130969224, 2130969225, 2130969226
    };
    /**
     * Empty like ids_d but a separate object, so ids_d == ids_z is false even though both have
     * length 0.
     */
    public static final int[] ids_z = new int[] {};
    /**
     * Holds 4 entries; the last two are consecutive.
     */
    public static final int[] ids_A = new int[] {
        16843033, 2130969516, 2130969666, 2130969667
    };
    /**
     * Holds 4 entries; the last three are consecutive, 2130969662 to 2130969664.
     */
    public static final int[] ids_B = new int[] {
        16843074, 2130969662, 2130969663, 2130969664
    };
    /**
     * Holds 7 entries, and 16842804 at position 0 also opens ids_D, ids_a1, ids_d6, ids_W7,
     * ids_j8, ids_bc and ids_gc.
     */
    public static final int[] ids_C = new int[] {
        16842804,
        16843117,
        16843118,
        16843119,
        16843120,
        16843666,
        16843667
    };
    /**
     * Holds 22 entries, positions 0 to 21, which is exactly enough for the top of the id_q4 to
     * id_J4 run.
     */
    public static final int[] ids_D = new int[] {
        16842804,
        2130968641,
        2130968642,
        2130968643,
        2130968644,
        2130968645,
        2130968934,
        2130968935,
        2130968936,
        2130968937,
        2130968939,
        2130968940,
        2130968941,
        2130968942,
        2130968957,
        2130969015,
        2130969051,
        2130969060,
        2130969159,
        2130969232,
        2130969595,
        2130969644
    };
    /**
     * Holds 127 entries, the largest array here, so positions 0 to 126 are valid. Inserting a
     * value anywhere before a position moves every later entry up by one, which changes what any
     * fixed index at or after it reads.
     */
    public static final int[] ids_E = new int[] {
        16842839,
        16842926,
        2130968576,
        2130968577,
        2130968578,
        2130968579,
        2130968580,
        2130968581,
        2130968582,
        2130968583,
        2130968584,
        2130968585,
        2130968586,
        2130968587,
        2130968588,
        2130968590,
        2130968591,
        2130968592,
        2130968593,
        2130968594,
        2130968595,
        2130968596,
        2130968597,
        2130968598,
        2130968599,
        2130968600,
        2130968601,
        2130968602,
        2130968603,
        2130968604,
        2130968605,
        2130968606,
        2130968607,
        2130968608,
        2130968614,
        2130968620,
        2130968621,
        2130968622,
        2130968623,
        2130968639,
        2130968681,
        2130968700,
        2130968702,
        2130968703,
        2130968704,
        2130968705,
        2130968715,
        2130968716,
        2130968733,
        2130968744,
        2130968794,
        2130968795,
        2130968796,
        2130968798,
        2130968799,
        2130968800,
        2130968801,
        2130968820,
        2130968822,
        2130968833,
        2130968874,
        2130968918,
        2130968919,
        2130968920,
        2130968924,
        2130968929,
        2130968946,
        2130968947,
        2130968950,
        2130968951,
        2130968952,
        2130969087,
        2130969105,
        2130969235,
        2130969236,
        2130969237,
        2130969238,
        2130969241,
        2130969242,
        2130969243,
        2130969244,
        2130969245,
        2130969246,
        2130969247,
        2130969248,
        2130969249,
        2130969394,
        2130969395,
        2130969396,
        2130969420,
        2130969422,
        2130969437,
        2130969439,
        2130969440,
        2130969441,
        2130969461,
        2130969465,
        2130969466,
        2130969467,
        2130969508,
        2130969509,
        2130969557,
        2130969618,
        2130969620,
        2130969621,
        2130969622,
        2130969624,
        2130969625,
        2130969626,
        2130969627,
        2130969633,
        2130969634,
        2130969686,
        2130969687,
        2130969689,
        2130969690,
        2130969725,
        2130969734,
        2130969735,
        2130969736,
        2130969737,
        2130969738,
        2130969739,
        2130969740,
        2130969741,
        2130969742,
        2130969743
    };
    /**
     * Holds 12 entries, positions 0 to 11.
     */
    public static final int[] ids_F = new int[] {
        2130968648,
        2130968658,
        2130968659,
        2130968661,
        2130968662,
        2130968663,
        2130969091,
        2130969092,
        2130969306,
        2130969376,
        2130969723,
        2130969724
    };
    /**
     * Holds 9 entries, positions 0 to 8.
     */
    public static final int[] ids_S = new int[] {
        16843065,
        2130969078,
        2130969108,
        2130969317,
        2130969483,
        2130969485,
        2130969698,
        2130969701,
        2130969706
    };
    /**
     * Holds 17 entries. It shares 2130969387, 2130969389 and 2130969390 with ids_x0 and ids_M3.
     */
    public static final int[] ids_b0 = new int[] {
        2130968619,
        2130968656,
        2130968953,
        2130968999,
        2130969000,
        2130969001,
        2130969002,
        2130969003,
        2130969004,
        2130969005,
        2130969082,
        2130969314,
        2130969368,
        2130969387,
        2130969389,
        2130969390,
        2130969448
    };
    /**
     * Holds three entries, positions 0 to 2.
     */
    public static final int[] ids_t0 = new int[] {
        16843072, 2130968851, 2130969124
    };
    /**
     * Holds 24 entries. All seven values of ids_M3 appear here, and its first five entries match
     * the first five of ids_P8.
     */
    public static final int[] ids_x0 = new int[] {
        16843039,
        16843040,
        16843840,
        2130968656,
        2130968670,
        2130968671,
        2130968672,
        2130968673,
        2130968674,
        2130968676,
        2130968677,
        2130968678,
        2130968679,
        2130969067,
        2130969255,
        2130969256,
        2130969257,
        2130969387,
        2130969389,
        2130969390,
        2130969393,
        2130969470,
        2130969478,
        2130969482
    };
    /**
     * Holds one entry, so only position 0 is valid.
     */
    public static final int[] ids_V0 = new int[] {
        2130968624
    };
    /**
     * Holds two entries.
     */
    public static final int[] ids_W0 = new int[] {
        2130969436, 2130969481
    };
    /**
     * Holds 13 entries. Its first value is the sole entry of ids_c, and 2130968865, 2130968866,
     * 2130968868, 2130968869 and 2130968871 all recur in ids_F8.
     */
    public static final int[] ids_X0 = new int[] {
        16843071,
        16843072,
        2130968720,
        2130968721,
        2130968722,
        2130968724,
        2130968725,
        2130968726,
        2130968865,
        2130968866,
        2130968868,
        2130968869,
        2130968871
    };
    /**
     * Holds 4 entries; the three after the first are consecutive.
     */
    public static final int[] ids_Z0 = new int[] {
        16843016, 2130968730, 2130968731, 2130968732
    };
    /**
     * Holds 42 entries, positions 0 to 41. That is the size the id_b1 to id_P1 run needs for its
     * top value of 41.
     */
    public static final int[] ids_a1 = new int[] {
        16842804,
        16842901,
        16842904,
        16842923,
        16843039,
        16843087,
        16843237,
        2130968736,
        2130968737,
        2130968741,
        2130968742,
        2130968745,
        2130968746,
        2130968747,
        2130968749,
        2130968750,
        2130968751,
        2130968752,
        2130968753,
        2130968754,
        2130968755,
        2130968760,
        2130968761,
        2130968762,
        2130968764,
        2130968774,
        2130968775,
        2130968776,
        2130968777,
        2130968778,
        2130968779,
        2130968780,
        2130968969,
        2130969079,
        2130969095,
        2130969099,
        2130969450,
        2130969470,
        2130969478,
        2130969487,
        2130969635,
        2130969645
    };
    /**
     * Holds 7 entries. 2130969468 and 2130969500 also appear in ids_K4.
     */
    public static final int[] ids_Q1 = new int[] {
        2130968735,
        2130968756,
        2130968757,
        2130968758,
        2130969468,
        2130969499,
        2130969500
    };
    /**
     * Holds three entries.
     */
    public static final int[] ids_Y1 = new int[] {
        2130969109, 2130969111, 2130969112
    };
    /**
     * Holds two entries.
     */
    public static final int[] ids_c2 = new int[] {
        2130968770, 2130968773
    };
    /**
     * Holds three entries; the middle one, 2130969286, is the sole entry of ids_L7.
     */
    public static final int[] ids_f2 = new int[] {
        2130968771, 2130969286, 2130969469
    };
    /**
     * Holds 24 entries, positions 0 to 23.
     */
    public static final int[] ids_j2 = new int[] {
        2130968785,
        2130968786,
        2130968787,
        2130968872,
        2130968983,
        2130968984,
        2130968985,
        2130968986,
        2130968987,
        2130968988,
        2130968989,
        2130968990,
        2130968998,
        2130969062,
        2130969309,
        2130969455,
        2130969457,
        2130969537,
        2130969669,
        2130969671,
        2130969672,
        2130969679,
        2130969682,
        2130969685
    };
    /**
     * Holds two consecutive values.
     */
    public static final int[] ids_I2 = new int[] {
        2130969168, 2130969169
    };
    /**
     * Holds 5 entries. 16843173 also appears in ids_K3 and ids_x6.
     */
    public static final int[] ids_L2 = new int[] {
        16843173,
        16843551,
        16844359,
        2130968625,
        2130969153
    };
    /**
     * Holds 4 entries. Its first two also open ids_u5, and 2130968717 appears in ids_u5 and ids_M5
     * too.
     */
    public static final int[] ids_M2 = new int[] {
        16843015, 2130968706, 2130968717, 2130968718
    };
    /**
     * Holds 109 entries, positions 0 to 108. Its last value, 2130969726, is the one entry it has
     * that ids_Q2 lacks.
     */
    public static final int[] ids_N2 = new int[] {
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130968631,
        2130968665,
        2130968666,
        2130968667,
        2130968729,
        2130968855,
        2130968933,
        2130969031,
        2130969032,
        2130969033,
        2130969034,
        2130969035,
        2130969036,
        2130969037,
        2130969038,
        2130969039,
        2130969040,
        2130969041,
        2130969042,
        2130969043,
        2130969045,
        2130969046,
        2130969047,
        2130969048,
        2130969049,
        2130969170,
        2130969171,
        2130969172,
        2130969173,
        2130969174,
        2130969175,
        2130969176,
        2130969177,
        2130969178,
        2130969179,
        2130969180,
        2130969181,
        2130969182,
        2130969183,
        2130969184,
        2130969185,
        2130969186,
        2130969187,
        2130969188,
        2130969189,
        2130969190,
        2130969191,
        2130969192,
        2130969193,
        2130969194,
        2130969195,
        2130969196,
        2130969197,
        2130969198,
        2130969199,
        2130969200,
        2130969201,
        2130969202,
        2130969203,
        2130969204,
        2130969205,
        2130969206,
        2130969207,
        2130969208,
        2130969209,
        2130969210,
        2130969211,
        2130969213,
        2130969214,
        2130969215,
        2130969216,
        2130969217,
        2130969218,
        2130969219,
        2130969220,
        2130969359,
        2130969360,
        2130969402,
        2130969413,
        2130969710,
        2130969712,
        2130969726
    };
    /**
     * Holds 90 entries, positions 0 to 89, and ends with 2130969223.
     */
    public static final int[] ids_O2 = new int[] {
        16842948,
        16842965,
        16842966,
        16842967,
        16842968,
        16842969,
        16842972,
        16843039,
        16843040,
        16843071,
        16843072,
        16843699,
        16843700,
        16843840,
        2130968665,
        2130968666,
        2130968667,
        2130968729,
        2130968852,
        2130968855,
        2130969031,
        2130969032,
        2130969033,
        2130969034,
        2130969035,
        2130969036,
        2130969037,
        2130969038,
        2130969039,
        2130969040,
        2130969041,
        2130969042,
        2130969043,
        2130969045,
        2130969046,
        2130969047,
        2130969048,
        2130969049,
        2130969162,
        2130969170,
        2130969171,
        2130969172,
        2130969173,
        2130969174,
        2130969175,
        2130969176,
        2130969177,
        2130969178,
        2130969179,
        2130969180,
        2130969181,
        2130969182,
        2130969183,
        2130969184,
        2130969185,
        2130969186,
        2130969187,
        2130969188,
        2130969189,
        2130969190,
        2130969191,
        2130969192,
        2130969193,
        2130969194,
        2130969195,
        2130969196,
        2130969197,
        2130969198,
        2130969199,
        2130969200,
        2130969201,
        2130969202,
        2130969203,
        2130969204,
        2130969205,
        2130969206,
        2130969207,
        2130969208,
        2130969209,
        2130969210,
        2130969211,
        2130969213,
        2130969214,
        2130969215,
        2130969216,
        2130969217,
        2130969218,
        2130969219,
        2130969220,
        2130969223
    };
    /**
     * Holds two entries.
     */
    public static final int[] ids_P2 = new int[] {
        2130968857, 2130969418
    };
    /**
     * Holds 111 entries. It has every value of ids_N2 except 2130969726, plus 16843189, 16843190
     * and 2130968917. Because 109 − 1 + 3 = 111, matching positions in the two arrays drift apart
     * after the first inserted value.
     */
    public static final int[] ids_Q2 = new int[] {
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843189,
        16843190,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130968631,
        2130968665,
        2130968666,
        2130968667,
        2130968729,
        2130968855,
        2130968917,
        2130968933,
        2130969031,
        2130969032,
        2130969033,
        2130969034,
        2130969035,
        2130969036,
        2130969037,
        2130969038,
        2130969039,
        2130969040,
        2130969041,
        2130969042,
        2130969043,
        2130969045,
        2130969046,
        2130969047,
        2130969048,
        2130969049,
        2130969170,
        2130969171,
        2130969172,
        2130969173,
        2130969174,
        2130969175,
        2130969176,
        2130969177,
        2130969178,
        2130969179,
        2130969180,
        2130969181,
        2130969182,
        2130969183,
        2130969184,
        2130969185,
        2130969186,
        2130969187,
        2130969188,
        2130969189,
        2130969190,
        2130969191,
        2130969192,
        2130969193,
        2130969194,
        2130969195,
        2130969196,
        2130969197,
        2130969198,
        2130969199,
        2130969200,
        2130969201,
        2130969202,
        2130969203,
        2130969204,
        2130969205,
        2130969206,
        2130969207,
        2130969208,
        2130969209,
        2130969210,
        2130969211,
        2130969213,
        2130969214,
        2130969215,
        2130969216,
        2130969217,
        2130969218,
        2130969219,
        2130969220,
        2130969359,
        2130969360,
        2130969402,
        2130969413,
        2130969710,
        2130969712
    };
    /**
     * Holds two entries.
     */
    public static final int[] ids_R2 = new int[] {
        2130969151, 2130969535
    };
    /**
     * Holds 7 entries; its first value is the sole entry of ids_b.
     */
    public static final int[] ids_S2 = new int[] {
        16842931,
        2130969165,
        2130969166,
        2130969167,
        2130969212,
        2130969221,
        2130969222
    };
    /**
     * Holds 9 entries; 2130968897 to 2130968902 are consecutive, and then 2130968903 is absent.
     */
    public static final int[] ids_T2 = new int[] {
        2130968638,
        2130968897,
        2130968898,
        2130968899,
        2130968900,
        2130968901,
        2130968902,
        2130968904,
        2130968905
    };
    /**
     * Holds 8 entries, positions 0 to 7.
     */
    public static final int[] ids_U2 = new int[] {
        2130968636,
        2130968637,
        2130968664,
        2130968793,
        2130968938,
        2130969066,
        2130969507,
        2130969647
    };
    /**
     * Holds one entry. The same value, 2130968953, also appears in ids_a, ids_k, ids_b0, ids_W2,
     * ids_g3, ids_p4, ids_D6, ids_Y6, ids_W7 and ids_t9.
     */
    public static final int[] ids_V2 = new int[] {
        2130968953
    };
    /**
     * Holds 7 entries, and 2130968953 is at position 1.
     */
    public static final int[] ids_W2 = new int[] {
        2130968784,
        2130968953,
        2130968991,
        2130968992,
        2130969079,
        2130969487,
        2130969491
    };
    /**
     * Holds two consecutive values; the first, 2130968668, is the sole entry of ids_w3.
     */
    public static final int[] ids_d3 = new int[] {
        2130968668, 2130968669
    };
    /**
     * Holds 17 entries, positions 0 to 16.
     */
    public static final int[] ids_g3 = new int[] {
        16842766,
        2130968656,
        2130968657,
        2130968680,
        2130968953,
        2130968969,
        2130969006,
        2130969007,
        2130969079,
        2130969093,
        2130969308,
        2130969428,
        2130969450,
        2130969470,
        2130969478,
        2130969487,
        2130969718
    };
    /**
     * Holds one entry, equal to position 0 of ids_d3.
     */
    public static final int[] ids_w3 = new int[] {
        2130968668
    };
    /**
     * Holds two entries.
     */
    public static final int[] ids_y3 = new int[] {
        2130969141, 2130969233
    };
    /**
     * Holds seven consecutive values, 2130969052 to 2130969058.
     */
    public static final int[] ids_B3 = new int[] {
        2130969052,
        2130969053,
        2130969054,
        2130969055,
        2130969056,
        2130969057,
        2130969058
    };
    /**
     * Holds 10 entries, five below 2130968576 and five above.
     */
    public static final int[] ids_C3 = new int[] {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130969050,
        2130969059,
        2130969060,
        2130969061,
        2130969717
    };
    /**
     * Holds three entries.
     */
    public static final int[] ids_D3 = new int[] {
        16843017, 16843264, 2130969064
    };
    /**
     * Holds three entries. ids_I3 is this array without its middle value, so position 1 differs
     * between the two arrays.
     */
    public static final int[] ids_H3 = new int[] {
        16842755, 16842960, 16842961
    };
    /**
     * Holds two entries, equal to positions 0 and 2 of ids_H3.
     */
    public static final int[] ids_I3 = new int[] {
        16842755, 16842961
    };
    /**
     * Holds 12 entries, positions 0 to 11.
     */
    public static final int[] ids_J3 = new int[] {
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051
    };
    /**
     * Holds two entries; 16843173 is shared with ids_L2 and ids_x6.
     */
    public static final int[] ids_K3 = new int[] {
        16843173, 16844052
    };
    /**
     * Holds 9 entries, positions 0 to 8.
     */
    public static final int[] ids_L3 = new int[] {
        2130968627,
        2130968699,
        2130968873,
        2130968894,
        2130969385,
        2130969451,
        2130969452,
        2130969453,
        2130969728
    };
    /**
     * Holds 7 entries, and every one of them is also in ids_x0.
     */
    public static final int[] ids_M3 = new int[] {
        2130969255,
        2130969256,
        2130969257,
        2130969387,
        2130969389,
        2130969390,
        2130969393
    };
    /**
     * Holds 18 entries. It contains all 11 values of ids_pc, starting at position 1.
     */
    public static final int[] ids_Q3 = new int[] {
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968896,
        2130969065,
        2130969359,
        2130969361,
        2130969710,
        2130969712
    };
    /**
     * Holds 20 entries. Its first 16 match those of ids_T3 position for position. Its last four
     * are 2130969730 to 2130969733, where ids_T3 has 2130969729 to 2130969732.
     */
    public static final int[] ids_R3 = new int[] {
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968896,
        2130969065,
        2130969359,
        2130969361,
        2130969710,
        2130969712,
        2130969730,
        2130969731,
        2130969732,
        2130969733
    };
    /**
     * Holds 12 entries, positions 0 to 11.
     */
    public static final int[] ids_S3 = new int[] {
        2130968896,
        2130968933,
        2130969065,
        2130969149,
        2130969361,
        2130969402,
        2130969404,
        2130969405,
        2130969406,
        2130969407,
        2130969501,
        2130969710
    };
    /**
     * Holds 20 entries; it differs from ids_R3 only in the last four positions.
     */
    public static final int[] ids_T3 = new int[] {
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968896,
        2130969065,
        2130969359,
        2130969361,
        2130969710,
        2130969712,
        2130969729,
        2130969730,
        2130969731,
        2130969732
    };
    /**
     * Holds 10 entries, positions 0 to 9.
     */
    public static final int[] ids_U3 = new int[] {
        2130969065,
        2130969361,
        2130969362,
        2130969363,
        2130969378,
        2130969380,
        2130969381,
        2130969714,
        2130969715,
        2130969716
    };
    /**
     * Holds 67 entries, positions 0 to 66, which is too short for id_Wb = 67 and higher.
     */
    public static final int[] ids_V3 = new int[] {
        16842948,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843701,
        16843702,
        2130968665,
        2130968666,
        2130968667,
        2130968729,
        2130968855,
        2130969170,
        2130969171,
        2130969172,
        2130969173,
        2130969174,
        2130969175,
        2130969176,
        2130969177,
        2130969178,
        2130969179,
        2130969180,
        2130969181,
        2130969182,
        2130969183,
        2130969184,
        2130969185,
        2130969186,
        2130969187,
        2130969188,
        2130969189,
        2130969190,
        2130969191,
        2130969192,
        2130969193,
        2130969194,
        2130969195,
        2130969196,
        2130969197,
        2130969198,
        2130969199,
        2130969200,
        2130969202,
        2130969203,
        2130969204,
        2130969205,
        2130969206,
        2130969207,
        2130969208,
        2130969209,
        2130969210,
        2130969211,
        2130969213,
        2130969214,
        2130969215,
        2130969216,
        2130969217,
        2130969218,
        2130969219,
        2130969220,
        2130969307,
        2130969311,
        2130969316,
        2130969320
    };
    /**
     * Holds 9 entries, positions 0 to 8.
     */
    public static final int[] ids_W3 = new int[] {
        16842927,
        16842948,
        16843046,
        16843047,
        16843048,
        2130968922,
        2130968927,
        2130969312,
        2130969486
    };
    /**
     * Holds 4 entries; its first value is the sole entry of ids_b.
     */
    public static final int[] ids_X3 = new int[] {
        16842931,
        16842996,
        16842997,
        16843137
    };
    /**
     * Holds two entries.
     */
    public static final int[] ids_Y3 = new int[] {
        2130969106, 2130969110
    };
    /**
     * Holds two consecutive values.
     */
    public static final int[] ids_b4 = new int[] {
        16843436, 16843437
    };
    /**
     * Holds four consecutive values, 2130968649 to 2130968652.
     */
    public static final int[] ids_c4 = new int[] {
        2130968649,
        2130968650,
        2130968651,
        2130968652
    };
    /**
     * Holds six consecutive values, 2130969258 to 2130969263.
     */
    public static final int[] ids_h4 = new int[] {
        2130969258,
        2130969259,
        2130969260,
        2130969261,
        2130969262,
        2130969263
    };
    /**
     * Holds 6 entries; the last four are consecutive.
     */
    public static final int[] ids_i4 = new int[] {
        16843296, 16843916, 2130969494, 2130969495, 2130969496, 2130969497
    };
    /**
     * Holds 22 entries, positions 0 to 21. Its four consecutive values 16843191 to 16843194 also
     * open ids_Y4.
     */
    public static final int[] ids_p4 = new int[] {
        16842964,
        16843191,
        16843192,
        16843193,
        16843194,
        16843237,
        2130968656,
        2130968657,
        2130968882,
        2130968953,
        2130969094,
        2130969096,
        2130969097,
        2130969098,
        2130969100,
        2130969101,
        2130969450,
        2130969470,
        2130969478,
        2130969538,
        2130969539,
        2130969684
    };
    /**
     * Holds 4 entries.
     */
    public static final int[] ids_K4 = new int[] {
        16842766, 2130968734, 2130969468, 2130969500
    };
    /**
     * Holds 10 entries; the last three are consecutive, 2130969748 to 2130969750.
     */
    public static final int[] ids_P4 = new int[] {
        16843277,
        2130968906,
        2130968907,
        2130968908,
        2130968909,
        2130969374,
        2130969438,
        2130969748,
        2130969749,
        2130969750
    };
    /**
     * Holds 10 entries, positions 0 to 9.
     */
    public static final int[] ids_Y4 = new int[] {
        16843191,
        16843192,
        16843193,
        16843194,
        2130969122,
        2130969134,
        2130969135,
        2130969142,
        2130969143,
        2130969147
    };
    /**
     * Holds 13 entries, positions 0 to 12.
     */
    public static final int[] ids_j5 = new int[] {
        16843237,
        2130968723,
        2130968736,
        2130968738,
        2130968739,
        2130968740,
        2130968741,
        2130969450,
        2130969470,
        2130969478,
        2130969529,
        2130969538,
        2130969539
    };
    /**
     * Holds 11 entries, including both values of ids_M5.
     */
    public static final int[] ids_u5 = new int[] {
        16843015,
        2130968706,
        2130968708,
        2130968710,
        2130968711,
        2130968717,
        2130968728,
        2130968743,
        2130968970,
        2130968977,
        2130969720
    };
    /**
     * Holds two consecutive values.
     */
    public static final int[] ids_F5 = new int[] {
        2130969530, 2130969531
    };
    /**
     * Holds 5 entries.
     */
    public static final int[] ids_G5 = new int[] {
        2130968923,
        2130968925,
        2130968926,
        2130968928,
        2130969160
    };
    /**
     * Holds two entries; the second is the sole entry of ids_K9.
     */
    public static final int[] ids_M5 = new int[] {
        2130968717, 2130969720
    };
    /**
     * Holds two entries, a pair that also appears together in ids_x0, ids_a1, ids_g3, ids_p4,
     * ids_j5, ids_Y6, ids_F8, ids_P8, ids_t9 and ids_Ia.
     */
    public static final int[] ids_P5 = new int[] {
        2130969470, 2130969478
    };
    /**
     * Holds 6 entries, as two groups of three consecutive values.
     */
    public static final int[] ids_S5 = new int[] {
        2130969650,
        2130969651,
        2130969652,
        2130969702,
        2130969703,
        2130969704
    };
    /**
     * Holds three entries. It differs from ids_d6 only at position 0, where it has 16843958 and
     * ids_d6 has 16842804.
     */
    public static final int[] ids_Z5 = new int[] {
        16843958, 16844159, 2130969232
    };
    /**
     * Holds three entries; positions 1 and 2 match ids_Z5.
     */
    public static final int[] ids_d6 = new int[] {
        16842804, 16844159, 2130969232
    };
    /**
     * Holds two entries.
     */
    public static final int[] ids_h6 = new int[] {
        2130968772, 2130969150
    };
    /**
     * Holds 5 entries.
     */
    public static final int[] ids_i6 = new int[] {
        2130969251,
        2130969253,
        2130969368,
        2130969547,
        2130969670
    };
    /**
     * Holds 6 entries. Its first five values also appear in ids_p6; the last, 16843232, does not.
     */
    public static final int[] ids_o6 = new int[] {
        16842766,
        16842960,
        16843156,
        16843230,
        16843231,
        16843232
    };
    /**
     * Holds 23 entries, positions 0 to 22.
     */
    public static final int[] ids_p6 = new int[] {
        16842754,
        16842766,
        16842960,
        16843014,
        16843156,
        16843230,
        16843231,
        16843233,
        16843234,
        16843235,
        16843236,
        16843237,
        16843375,
        2130968589,
        2130968609,
        2130968611,
        2130968626,
        2130968858,
        2130969100,
        2130969101,
        2130969377,
        2130969484,
        2130969692
    };
    /**
     * Holds 9 entries; the six values 16843052 to 16843057 are consecutive.
     */
    public static final int[] ids_q6 = new int[] {
        16842926,
        16843052,
        16843053,
        16843054,
        16843055,
        16843056,
        16843057,
        2130969427,
        2130969540
    };
    /**
     * Holds six consecutive values, 2130969321 to 2130969326.
     */
    public static final int[] ids_r6 = new int[] {
        2130969321,
        2130969322,
        2130969323,
        2130969324,
        2130969325,
        2130969326
    };
    /**
     * Holds 6 entries.
     */
    public static final int[] ids_s6 = new int[] {
        2130968631,
        2130968933,
        2130969358,
        2130969360,
        2130969402,
        2130969710
    };
    /**
     * Holds two entries.
     */
    public static final int[] ids_t6 = new int[] {
        2130969379, 2130969382
    };
    /**
     * Holds 6 entries.
     */
    public static final int[] ids_u6 = new int[] {
        2130968634,
        2130968895,
        2130969162,
        2130969327,
        2130969359,
        2130969488
    };
    /**
     * Holds two entries.
     */
    public static final int[] ids_v6 = new int[] {
        2130968910, 2130969163
    };
    /**
     * Holds three consecutive values.
     */
    public static final int[] ids_w6 = new int[] {
        2130969592, 2130969593, 2130969594
    };
    /**
     * Holds 5 entries.
     */
    public static final int[] ids_x6 = new int[] {
        16843093,
        16843097,
        16843173,
        2130969254,
        2130969470
    };
    /**
     * Holds 14 entries, positions 0 to 13, exactly the span of the id_E6 to id_R6 run.
     */
    public static final int[] ids_D6 = new int[] {
        2130968656,
        2130968953,
        2130969120,
        2130969121,
        2130969126,
        2130969127,
        2130969131,
        2130969132,
        2130969133,
        2130969145,
        2130969146,
        2130969147,
        2130969156,
        2130969313
    };
    /**
     * Holds 5 entries.
     */
    public static final int[] ids_S6 = new int[] {
        2130969071,
        2130969129,
        2130969315,
        2130969387,
        2130969393
    };
    /**
     * Holds 35 entries, positions 0 to 34, exactly enough for id_F7 = 34.
     */
    public static final int[] ids_Y6 = new int[] {
        16842931,
        16842964,
        16842973,
        16843039,
        2130968683,
        2130968925,
        2130968926,
        2130968944,
        2130968953,
        2130969071,
        2130969121,
        2130969123,
        2130969125,
        2130969126,
        2130969127,
        2130969128,
        2130969133,
        2130969134,
        2130969135,
        2130969136,
        2130969137,
        2130969138,
        2130969139,
        2130969140,
        2130969144,
        2130969147,
        2130969148,
        2130969313,
        2130969470,
        2130969478,
        2130969541,
        2130969542,
        2130969543,
        2130969544,
        2130969693
    };
    /**
     * Holds two entries.
     */
    public static final int[] ids_G7 = new int[] {
        2130968769, 2130969591
    };
    /**
     * Holds 12 entries, positions 0 to 11.
     */
    public static final int[] ids_H7 = new int[] {
        2130968930,
        2130968931,
        2130968932,
        2130969231,
        2130969303,
        2130969310,
        2130969364,
        2130969372,
        2130969383,
        2130969694,
        2130969695,
        2130969696
    };
    /**
     * Holds three entries.
     */
    public static final int[] ids_I7 = new int[] {
        16843126, 16843465, 2130969384
    };
    /**
     * Holds one entry, so only position 0 is valid.
     */
    public static final int[] ids_J7 = new int[] {
        2130969526
    };
    /**
     * Holds 5 entries.
     */
    public static final int[] ids_K7 = new int[] {
        16842972,
        16843551,
        2130969201,
        2130969359,
        2130969726
    };
    /**
     * Holds one entry, equal to the middle value of ids_f2.
     */
    public static final int[] ids_L7 = new int[] {
        2130969286
    };
    /**
     * Holds two entries.
     */
    public static final int[] ids_N7 = new int[] {
        2130969318, 2130969721
    };
    /**
     * Holds two entries.
     */
    public static final int[] ids_Q7 = new int[] {
        2130969386, 2130969392
    };
    /**
     * Holds 12 entries; 2130969008 to 2130969012 are consecutive.
     */
    public static final int[] ids_R7 = new int[] {
        16842948,
        16842987,
        16842993,
        2130969008,
        2130969009,
        2130969010,
        2130969011,
        2130969012,
        2130969164,
        2130969449,
        2130969506,
        2130969517
    };
    /**
     * Holds one entry.
     */
    public static final int[] ids_S7 = new int[] {
        2130969115
    };
    /**
     * Holds one entry.
     */
    public static final int[] ids_U7 = new int[] {
        2130968675
    };
    /**
     * Holds 12 entries, positions 0 to 11.
     */
    public static final int[] ids_W7 = new int[] {
        16842804,
        16843087,
        16843088,
        2130968911,
        2130968913,
        2130968953,
        2130969063,
        2130969080,
        2130969368,
        2130969538,
        2130969539,
        2130969668
    };
    /**
     * Holds 27 entries, positions 0 to 26, the span of the id_R9 to id_ra run.
     */
    public static final int[] ids_j8 = new int[] {
        16842804,
        16842970,
        16843039,
        16843087,
        16843088,
        16843296,
        16843364,
        2130968629,
        2130968630,
        2130968640,
        2130968774,
        2130968850,
        2130968912,
        2130969068,
        2130969071,
        2130969080,
        2130969102,
        2130969161,
        2130969434,
        2130969435,
        2130969458,
        2130969459,
        2130969460,
        2130969545,
        2130969554,
        2130969719,
        2130969727
    };
    /**
     * Holds 10 entries: 2130968877 to 2130968887 with 2130968882 left out.
     */
    public static final int[] ids_u8 = new int[] {
        2130968877,
        2130968878,
        2130968879,
        2130968880,
        2130968881,
        2130968883,
        2130968884,
        2130968885,
        2130968886,
        2130968887
    };
    /**
     * Holds 11 entries; the first seven are consecutive, 2130968865 to 2130968871.
     */
    public static final int[] ids_F8 = new int[] {
        2130968865,
        2130968866,
        2130968867,
        2130968868,
        2130968869,
        2130968870,
        2130968871,
        2130969470,
        2130969478,
        2130969538,
        2130969539
    };
    /**
     * Holds 8 entries.
     */
    public static final int[] ids_P8 = new int[] {
        16843039,
        16843040,
        16843840,
        2130968656,
        2130968670,
        2130968876,
        2130969470,
        2130969478
    };
    /**
     * Holds 23 entries, positions 0 to 22.
     */
    public static final int[] ids_V8 = new int[] {
        16842766,
        16842788,
        16843078,
        16843486,
        16843487,
        2130969069,
        2130969070,
        2130969154,
        2130969155,
        2130969319,
        2130969648,
        2130969649,
        2130969653,
        2130969654,
        2130969655,
        2130969659,
        2130969660,
        2130969661,
        2130969665,
        2130969698,
        2130969699,
        2130969700,
        2130969705
    };
    /**
     * Holds three consecutive values.
     */
    public static final int[] ids_s9 = new int[] {
        2130969503, 2130969504, 2130969505
    };
    /**
     * Holds 10 entries.
     */
    public static final int[] ids_t9 = new int[] {
        16843039,
        2130968610,
        2130968632,
        2130968653,
        2130968656,
        2130968657,
        2130968953,
        2130969304,
        2130969470,
        2130969478
    };
    /**
     * Holds 5 entries.
     */
    public static final int[] ids_E9 = new int[] {
        16842930, 16843126, 16843131, 16843362, 2130969421
    };
    /**
     * Holds two entries; 2130968856 is also the first entry of ids_rc.
     */
    public static final int[] ids_F9 = new int[] {
        16842960, 2130968856
    };
    /**
     * Same contents as ids_h but a distinct array object.
     */
    public static final int[] ids_G9 = new int[] {
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };
    /**
     * Holds one entry, which also appears in ids_i and ids_j.
     */
    public static final int[] ids_H9 = new int[] {
        16843161
    };
    /**
     * Holds one entry.
     */
    public static final int[] ids_I9 = new int[] {
        2130968914
    };
    /**
     * Holds 14 entries, positions 0 to 13.
     */
    public static final int[] ids_J9 = new int[] {
        16843044,
        16843045,
        16843074,
        2130969489,
        2130969515,
        2130969555,
        2130969556,
        2130969558,
        2130969656,
        2130969657,
        2130969658,
        2130969697,
        2130969707,
        2130969708
    };
    /**
     * Holds one entry, which also appears in ids_u5 and ids_M5.
     */
    public static final int[] ids_K9 = new int[] {
        2130969720
    };
    /**
     * Holds three entries.
     */
    public static final int[] ids_M9 = new int[] {
        16842754, 16842994, 16843087
    };
    /**
     * Holds 27 entries: 2130969560 to 2130969590 with 2130969561, 2130969566, 2130969584 and
     * 2130969587 left out. Because of those gaps, a value's position cannot be found by
     * subtracting the first value.
     */
    public static final int[] ids_Q9 = new int[] {
        2130969560,
        2130969562,
        2130969563,
        2130969564,
        2130969565,
        2130969567,
        2130969568,
        2130969569,
        2130969570,
        2130969571,
        2130969572,
        2130969573,
        2130969574,
        2130969575,
        2130969576,
        2130969577,
        2130969578,
        2130969579,
        2130969580,
        2130969581,
        2130969582,
        2130969583,
        2130969585,
        2130969586,
        2130969588,
        2130969589,
        2130969590
    };
    /**
     * Holds 16 entries, positions 0 to 15.
     */
    public static final int[] ids_sa = new int[] {
        16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        16844165,
        2130969051,
        2130969060,
        2130969595,
        2130969644
    };
    /**
     * Holds one entry.
     */
    public static final int[] ids_Ga = new int[] {
        2130969639
    };
    /**
     * Holds 72 entries, positions 0 to 71. That matches the span of the id_Ja to id_ac run, whose
     * top value is 71.
     */
    public static final int[] ids_Ia = new int[] {
        16842766,
        16842906,
        16843039,
        16843071,
        16843088,
        16843095,
        16843098,
        2130968688,
        2130968689,
        2130968690,
        2130968691,
        2130968692,
        2130968693,
        2130968694,
        2130968695,
        2130968696,
        2130968697,
        2130968698,
        2130968888,
        2130968889,
        2130968890,
        2130968891,
        2130968892,
        2130968893,
        2130968959,
        2130968960,
        2130968961,
        2130968962,
        2130968963,
        2130968964,
        2130968965,
        2130968966,
        2130968971,
        2130968972,
        2130968973,
        2130968974,
        2130968975,
        2130968976,
        2130968978,
        2130968979,
        2130968982,
        2130969074,
        2130969075,
        2130969076,
        2130969077,
        2130969083,
        2130969084,
        2130969085,
        2130969086,
        2130969397,
        2130969398,
        2130969399,
        2130969400,
        2130969401,
        2130969415,
        2130969416,
        2130969417,
        2130969424,
        2130969425,
        2130969426,
        2130969470,
        2130969478,
        2130969519,
        2130969520,
        2130969521,
        2130969522,
        2130969523,
        2130969524,
        2130969525,
        2130969551,
        2130969552,
        2130969553
    };
    /**
     * Holds three entries.
     */
    public static final int[] ids_bc = new int[] {
        16842804, 2130968967, 2130968968
    };
    /**
     * Holds 30 entries, positions 0 to 29.
     */
    public static final int[] ids_fc = new int[] {
        16842927,
        16843072,
        2130968707,
        2130968782,
        2130968783,
        2130968859,
        2130968860,
        2130968861,
        2130968862,
        2130968863,
        2130968864,
        2130969250,
        2130969252,
        2130969305,
        2130969313,
        2130969366,
        2130969367,
        2130969421,
        2130969546,
        2130969548,
        2130969549,
        2130969669,
        2130969673,
        2130969674,
        2130969675,
        2130969676,
        2130969677,
        2130969678,
        2130969680,
        2130969681
    };
    /**
     * Holds 8 entries.
     */
    public static final int[] ids_gc = new int[] {
        16842804,
        16842904,
        16842965,
        16842998,
        16843071,
        16843072,
        16843087,
        2130968656
    };
    /**
     * Holds 11 entries. Every one of them also appears in ids_Q3, from position 1 through position
     * 11.
     */
    public static final int[] ids_pc = new int[] {
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840
    };
    /**
     * Holds 11 entries.
     */
    public static final int[] ids_qc = new int[] {
        16842960,
        2130968646,
        2130968853,
        2130968854,
        2130968948,
        2130969163,
        2130969356,
        2130969402,
        2130969518,
        2130969709,
        2130969711
    };
    /**
     * Holds 5 entries; the last four are consecutive.
     */
    public static final int[] ids_rc = new int[] {
        2130968856,
        2130969444,
        2130969445,
        2130969446,
        2130969447
    };
    /**
     * Holds 5 entries.
     */
    public static final int[] ids_sc = new int[] {
        16842752, 16842970, 2130969388, 2130969391, 2130969646
    };
    /**
     * Holds three entries, and all three also appear in ids_p4.
     */
    public static final int[] ids_tc = new int[] {
        16842964, 2130968656, 2130968657
    };
    /**
     * Holds one entry, which also opens ids_N2, ids_O2, ids_Q2, ids_V3 and ids_R7.
     */
    public static final int[] ids_uc = new int[] {
        16842948
    };
    /**
     * Holds three entries; the last two are consecutive.
     */
    public static final int[] ids_vc = new int[] {
        16842960, 16842994, 16842995
    };
}
