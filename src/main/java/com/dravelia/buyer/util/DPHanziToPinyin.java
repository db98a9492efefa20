/*
 * Splits text into tokens through one lazily created instance whose pinyin4j output format is set
 * once: lowercase, no tones, ü written as v. get walks the input one char at a time and asks
 * pinyin4j for a reading; chars without one collect in a builder that is flushed as a single token
 * whenever a char with a reading arrives, and once more at the end. getInstance is synchronized so
 * concurrent first calls share one instance.
 */
package com.dravelia.buyer.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * 汉字转拼音，转换交给pinyin4j
 * 每个汉字一个PINYIN记号（target为小写无声调拼音，多音字取第一个读音），
 * 连续的其它字符合成一个记号：全是ASCII为LATIN，否则为UNKNOWN，target与source相同
 */
public class DPHanziToPinyin {
	private static DPHanziToPinyin instance;
	private final HanyuPinyinOutputFormat format;

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private DPHanziToPinyin() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized DPHanziToPinyin getInstance() {
		if (instance == null) {
			instance = new DPHanziToPinyin();
		}
		return instance;
	}

	/** null或空串返回空列表 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null || input.length() == 0) {
			return tokens;
		}
		StringBuilder other = new StringBuilder();
		boolean ascii = true;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String pinyin = toPinyin(c);
			if (pinyin == null) {
				other.append(c);
				// One char at or above 128 marks the whole pending run UNKNOWN.
				if (c >= 128) {
					ascii = false;
				}
				continue;
			}
			if (other.length() > 0) {
				addOther(tokens, other, ascii);
				// The flag is reset only after a flush, so each run is judged on its own chars.
				// Example: "ab", one hanzi, then "c9" gives LATIN "ab", one PINYIN token, then
				// LATIN "c9".
				ascii = true;
			}
			tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
		}
		if (other.length() > 0) {
			addOther(tokens, other, ascii);
		}
		return tokens;
	}

	private void addOther(ArrayList<Token> tokens, StringBuilder other, boolean ascii) {
		String s = other.toString();
		tokens.add(new Token(ascii ? Token.LATIN : Token.UNKNOWN, s, s));
		// Clearing the shared builder lets the next run start empty.
		other.setLength(0);
	}

	// 非汉字或pinyin4j无读音时返回null
	private String toPinyin(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyins != null && pinyins.length > 0) {
				// Only the first reading is kept, so a char with several readings always maps to
				// the same one.
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// A bad format combination is logged, and the char is treated as having no reading.
			DPLog.e("DPHanziToPinyin", e.toString());
		}
		return null;
	}
}
