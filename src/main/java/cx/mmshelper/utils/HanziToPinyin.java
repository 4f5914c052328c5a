/*
 * Turns text into tokens for pinyin lookup. get walks the input one char at a time: chars that are
 * neither Han nor a space build up a Latin run, and a space or a Han char flushes that run as one
 * LATIN token first. Each Han char then becomes its own token, using the first reading pinyin4j
 * gives in the upper-case, toneless format set once in the single shared instance.
 */
package cx.mmshelper.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits text into tokens: each Han character becomes a PINYIN token with its upper-case pinyin
 * (from pinyin4j) as target; every other run of characters between spaces becomes a LATIN token.
 */
public class HanziToPinyin {
	/**
	 * The only instance, made eagerly; it holds just the format, and get keeps nothing between
	 * calls.
	 */
	private static final HanziToPinyin instance = new HanziToPinyin();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		/**
		 * Used for a Han char that pinyin4j has no reading for; source and target are then both
		 * that char.
		 */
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

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, upper-cased here to V.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String[] pinyins = null;
			// Worked example: for "Tom 张" the space flushes LATIN "Tom", the space itself adds
			// nothing, then 张 becomes one PINYIN token.
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					// The format is fixed in the constructor, so a bad combination is rethrown
					// unchecked.
					throw new IllegalStateException(e);
				}
			} else if (c != ' ') {
				latin.append(c);
				continue;
			}
			addLatin(tokens, latin);
			if (c != ' ') {
				String source = String.valueOf(c);
				// A char with several readings gets whichever pinyin4j lists first.
				tokens.add(pinyins == null || pinyins.length == 0 ? new Token(Token.UNKNOWN, source, source)
						: new Token(Token.PINYIN, source, pinyins[0]));
			}
		}
		// Flushes a Latin run that reaches the end; an empty input gives an empty list.
		addLatin(tokens, latin);
		return tokens;
	}

	private static void addLatin(ArrayList<Token> tokens, StringBuilder latin) {
		if (latin.length() > 0) {
			tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
			latin.setLength(0);
		}
	}
}
