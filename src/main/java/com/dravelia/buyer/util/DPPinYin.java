/*
 * Turns Chinese text into a lowercase pinyin string by joining the tokens DPHanziToPinyin returns
 * for it.
 */
package com.dravelia.buyer.util;

import java.util.ArrayList;

/**
 * Hanzi convert to Pingyin
 *
 */

public class DPPinYin {

    public static String getDPPinYin(String hanzi) {
        ArrayList<DPHanziToPinyin.Token> tokens = DPHanziToPinyin.getInstance().get(hanzi);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (DPHanziToPinyin.Token token : tokens) {
                // type 2 tokens carry their pinyin in target
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        // Null or empty token lists yield "". The no-argument toLowerCase uses the default locale.
        return sb.toString().toLowerCase();
    }
}
