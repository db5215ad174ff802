/*
 * Loads each drawable the map renderer uses and stores what loadTexture returns into static
 * MapRenderer tables. textureIds takes terrain, units, overlays and interface images; roadTextures
 * and grayRoadTextures take road pieces. Each slot is written once here, and slots not named are
 * left as they were. A new image therefore needs a free index here and matching use of that index
 * wherever the tables are read. The GL10 and Context passed in go straight to every loadTexture
 * call.
 */
package com.evranex.view;

import android.content.Context;

import com.evranex.britannia_free.R;

import javax.microedition.khronos.opengles.GL10;

public final class TextureLoader extends ResourceLoader {
    @Override
    public final void loadTextures(GL10 gl, Context context) {
        // The three forest variants take textureIds 5, 20 and 21. These are separate from
        // roadTextures 20 and 21 below, because the two tables are different arrays.
        MapRenderer.textureIds[5] = loadTexture(gl, context, R.drawable.hex_forest_variant1_128x128);
        MapRenderer.textureIds[20] = loadTexture(gl, context, R.drawable.hex_forest_variant2_128x128);
        MapRenderer.textureIds[21] = loadTexture(gl, context, R.drawable.hex_forest_variant3_128x128);
        // Each gray forest sits 50 above its colour twin: 5 to 55, 20 to 70, 21 to 71.
        MapRenderer.textureIds[55] = loadTexture(gl, context, R.drawable.gray_hex_forest_variant1_128x128);
        MapRenderer.textureIds[70] = loadTexture(gl, context, R.drawable.gray_hex_forest_variant2_128x128);
        MapRenderer.textureIds[71] = loadTexture(gl, context, R.drawable.gray_hex_forest_variant3_128x128);
        // The five plains variants use 1 and then 7 to 10, not one run starting at 1.
        MapRenderer.textureIds[1] = loadTexture(gl, context, R.drawable.hex_plains_new_variant1_128x128);
        MapRenderer.textureIds[7] = loadTexture(gl, context, R.drawable.hex_plains_new_variant2_128x128);
        MapRenderer.textureIds[8] = loadTexture(gl, context, R.drawable.hex_plains_new_variant3_128x128);
        MapRenderer.textureIds[9] = loadTexture(gl, context, R.drawable.hex_plains_new_variant4_128x128);
        MapRenderer.textureIds[10] = loadTexture(gl, context, R.drawable.hex_plains_new_variant5_128x128);
        // Gray plains keep the same +50 offset: 1 to 51, 7 to 57, 8 to 58, 9 to 59, 10 to 60.
        MapRenderer.textureIds[51] = loadTexture(gl, context, R.drawable.gray_hex_plains_new_variant1_128x128);
        MapRenderer.textureIds[57] = loadTexture(gl, context, R.drawable.gray_hex_plains_new_variant2_128x128);
        MapRenderer.textureIds[58] = loadTexture(gl, context, R.drawable.gray_hex_plains_new_variant3_128x128);
        MapRenderer.textureIds[59] = loadTexture(gl, context, R.drawable.gray_hex_plains_new_variant4_128x128);
        MapRenderer.textureIds[60] = loadTexture(gl, context, R.drawable.gray_hex_plains_new_variant5_128x128);
        // Unit images fill the unbroken run 101 to 115, one slot per unit drawable in the order
        // listed.
        MapRenderer.textureIds[101] = loadTexture(gl, context, R.drawable.unit_auxilia_256x256);
        MapRenderer.textureIds[102] = loadTexture(gl, context, R.drawable.unit_legion_256x256);
        MapRenderer.textureIds[103] = loadTexture(gl, context, R.drawable.unit_chariot_256x256);
        MapRenderer.textureIds[104] = loadTexture(gl, context, R.drawable.unit_spearman_256x256);
        MapRenderer.textureIds[105] = loadTexture(gl, context, R.drawable.unit_bowman_256x256);
        MapRenderer.textureIds[106] = loadTexture(gl, context, R.drawable.unit_praetorian_256x256);
        MapRenderer.textureIds[107] = loadTexture(gl, context, R.drawable.unit_equestris_256x256);
        MapRenderer.textureIds[108] = loadTexture(gl, context, R.drawable.unit_hoplite_256x256);
        MapRenderer.textureIds[109] = loadTexture(gl, context, R.drawable.unit_war_chariot_256x256);
        MapRenderer.textureIds[110] = loadTexture(gl, context, R.drawable.unit_horseman_256x256);
        MapRenderer.textureIds[111] = loadTexture(gl, context, R.drawable.unit_praetorian_cavalry_256x256);
        MapRenderer.textureIds[112] = loadTexture(gl, context, R.drawable.unit_swordsman_256x256);
        MapRenderer.textureIds[113] = loadTexture(gl, context, R.drawable.unit_war_elephant_256x256);
        MapRenderer.textureIds[114] = loadTexture(gl, context, R.drawable.unit_longbowman_256x256);
        MapRenderer.textureIds[115] = loadTexture(gl, context, R.drawable.unit_ballista_256x256);
        // Overlays use a gray offset of +10 (town 80 to 90), so the +50 terrain rule does not hold
        // here.
        MapRenderer.textureIds[80] = loadTexture(gl, context, R.drawable.overlay_town_256x256);
        MapRenderer.textureIds[90] = loadTexture(gl, context, R.drawable.gray_overlay_town_256x256);
        // Village keeps the same +10 pairing, 82 to 92.
        MapRenderer.textureIds[82] = loadTexture(gl, context, R.drawable.overlay_village_256x256);
        MapRenderer.textureIds[92] = loadTexture(gl, context, R.drawable.gray_overlay_village_256x256);
        // Swords takes 200 and the title screen 199, set in that order; neither index is reused in
        // this method.
        MapRenderer.textureIds[200] = loadTexture(gl, context, R.drawable.swords_256x256);
        MapRenderer.textureIds[199] = loadTexture(gl, context, R.drawable.britannia_titlescreen_1024x600);
        // The six marble buttons take the consecutive slots 201 to 206.
        MapRenderer.textureIds[201] = loadTexture(gl, context, R.drawable.britannia_button_marble_info_128x128);
        MapRenderer.textureIds[202] = loadTexture(gl, context, R.drawable.britannia_button_marble_zoom_in_128x128);
        MapRenderer.textureIds[203] = loadTexture(gl, context, R.drawable.britannia_button_marble_zoom_out_128x128);
        MapRenderer.textureIds[204] = loadTexture(gl, context, R.drawable.britannia_button_marble_next_unit_128x128);
        MapRenderer.textureIds[205] = loadTexture(gl, context, R.drawable.britannia_button_marble_settings_128x128);
        MapRenderer.textureIds[206] = loadTexture(gl, context, R.drawable.britannia_button_marble_end_turn_128x128);
        // Panel and button backgrounds take 224 to 228; their drawable names carry their pixel
        // sizes.
        MapRenderer.textureIds[224] = loadTexture(gl, context, R.drawable.area_512x512);
        MapRenderer.textureIds[225] = loadTexture(gl, context, R.drawable.area_512x128);
        MapRenderer.textureIds[226] = loadTexture(gl, context, R.drawable.button_256x64);
        MapRenderer.textureIds[227] = loadTexture(gl, context, R.drawable.button_128x64);
        MapRenderer.textureIds[228] = loadTexture(gl, context, R.drawable.button_64x64);
        // A road index is a bitmask of exits: n 1, ne 2, se 4, s 8, sw 16, nw 32. Combined roads
        // sum them, e.g. ne_s_nw is 2+8+32 = 42. Gray roads use the same index in
        // grayRoadTextures. Only the combinations loaded here exist; other masks stay unset.
        MapRenderer.roadTextures[1] = loadTexture(gl, context, R.drawable.hex_road_n);
        MapRenderer.grayRoadTextures[1] = loadTexture(gl, context, R.drawable.gray_hex_road_n);
        // The six single-exit pieces take the powers of two 1, 2, 4, 8, 16 and 32, so a mask with
        // one exit finds its texture directly.
        MapRenderer.roadTextures[2] = loadTexture(gl, context, R.drawable.hex_road_ne);
        MapRenderer.grayRoadTextures[2] = loadTexture(gl, context, R.drawable.gray_hex_road_ne);
        MapRenderer.roadTextures[4] = loadTexture(gl, context, R.drawable.hex_road_se);
        MapRenderer.grayRoadTextures[4] = loadTexture(gl, context, R.drawable.gray_hex_road_se);
        MapRenderer.roadTextures[8] = loadTexture(gl, context, R.drawable.hex_road_s);
        MapRenderer.grayRoadTextures[8] = loadTexture(gl, context, R.drawable.gray_hex_road_s);
        MapRenderer.roadTextures[16] = loadTexture(gl, context, R.drawable.hex_road_sw);
        MapRenderer.grayRoadTextures[16] = loadTexture(gl, context, R.drawable.gray_hex_road_sw);
        MapRenderer.roadTextures[32] = loadTexture(gl, context, R.drawable.hex_road_nw);
        MapRenderer.grayRoadTextures[32] = loadTexture(gl, context, R.drawable.gray_hex_road_nw);
        // n (1) plus se (4) gives mask 5 in both road tables.
        MapRenderer.roadTextures[5] = loadTexture(gl, context, R.drawable.hex_road_n_se);
        MapRenderer.grayRoadTextures[5] = loadTexture(gl, context, R.drawable.gray_hex_road_n_se);
        // n (1) plus s (8) gives mask 9.
        MapRenderer.roadTextures[9] = loadTexture(gl, context, R.drawable.hex_road_n_s);
        MapRenderer.grayRoadTextures[9] = loadTexture(gl, context, R.drawable.gray_hex_road_n_s);
        // ne (2) plus s (8) gives mask 10.
        MapRenderer.roadTextures[10] = loadTexture(gl, context, R.drawable.hex_road_ne_s);
        MapRenderer.grayRoadTextures[10] = loadTexture(gl, context, R.drawable.gray_hex_road_ne_s);
        // n (1) plus sw (16) gives mask 17.
        MapRenderer.roadTextures[17] = loadTexture(gl, context, R.drawable.hex_road_n_sw);
        MapRenderer.grayRoadTextures[17] = loadTexture(gl, context, R.drawable.gray_hex_road_n_sw);
        // ne (2) plus sw (16) gives mask 18.
        MapRenderer.roadTextures[18] = loadTexture(gl, context, R.drawable.hex_road_ne_sw);
        MapRenderer.grayRoadTextures[18] = loadTexture(gl, context, R.drawable.gray_hex_road_ne_sw);
        // se (4) plus sw (16) gives mask 20.
        MapRenderer.roadTextures[20] = loadTexture(gl, context, R.drawable.hex_road_se_sw);
        MapRenderer.grayRoadTextures[20] = loadTexture(gl, context, R.drawable.gray_hex_road_se_sw);
        // n (1), se (4) and sw (16) give mask 21.
        MapRenderer.roadTextures[21] = loadTexture(gl, context, R.drawable.hex_road_n_se_sw);
        MapRenderer.grayRoadTextures[21] = loadTexture(gl, context, R.drawable.gray_hex_road_n_se_sw);
        // ne (2) plus nw (32) gives mask 34.
        MapRenderer.roadTextures[34] = loadTexture(gl, context, R.drawable.hex_road_ne_nw);
        MapRenderer.grayRoadTextures[34] = loadTexture(gl, context, R.drawable.gray_hex_road_ne_nw);
        // se (4) plus nw (32) gives mask 36.
        MapRenderer.roadTextures[36] = loadTexture(gl, context, R.drawable.hex_road_se_nw);
        MapRenderer.grayRoadTextures[36] = loadTexture(gl, context, R.drawable.gray_hex_road_se_nw);
        // s (8) plus nw (32) gives mask 40.
        MapRenderer.roadTextures[40] = loadTexture(gl, context, R.drawable.hex_road_s_nw);
        MapRenderer.grayRoadTextures[40] = loadTexture(gl, context, R.drawable.gray_hex_road_s_nw);
        MapRenderer.roadTextures[42] = loadTexture(gl, context, R.drawable.hex_road_ne_s_nw);
        MapRenderer.grayRoadTextures[42] = loadTexture(gl, context, R.drawable.gray_hex_road_ne_s_nw);
        // Coast and its gray copy sit at 45 and 46, one apart rather than 50 like the terrain
        // pairs.
        MapRenderer.textureIds[45] = loadTexture(gl, context, R.drawable.coast1);
        MapRenderer.textureIds[46] = loadTexture(gl, context, R.drawable.gray_coast1);
        // The border image takes 196 and has no gray counterpart in this method.
        MapRenderer.textureIds[196] = loadTexture(gl, context, R.drawable.bordertexture2_64x64);
    }
}
