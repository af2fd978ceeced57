package cmrs.basics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Static lookup tables that classify single UTF-16 chars and fold them to plain Latin letters or
 * generic punctuation labels. All tables are filled once in the static block and only read
 * afterwards.
 */
public class Chars {

	/**
	 * Control characters that memberOfNullchars reports. Tab (9) and line feed (10) are left out,
	 * while carriage return (13) is included.
	 */
	private final static Set<Character> NULLCHARS = new HashSet<>();

	/**
	 * Characters counted as word material by memberOfToken: ASCII digits and letters, a few ASCII
	 * symbols, and selected Latin-1 chars.
	 */
	private final static Set<Character> TOKENS = new HashSet<>();

	/**
	 * Keyed by Integer, so every lookup must cast the char to int. A Character key never equals an
	 * Integer key, and the lookup would silently miss.
	 */
	private final static HashMap<Integer, String> UC = new HashMap<>();

	/**
	 * Keyed by Character, covering only Latin-1 (162 to 255). Its keys never overlap those of UC,
	 * which start at 256.
	 */
	private final static HashMap<Character, String> STD = new HashMap<>();

	/**
	 * The GEN_ values are output labels, not necessarily keys in UCP. For example '_' (95) is not
	 * a key, so memberOfEllipsis('_') is false, although "_" is the ellipsis label.
	 */
	private final static String GEN_SPACE = " ";

	private final static String GEN_APOSTROPHE = "'";

	private final static String GEN_OPENING_BRACKET = "(";

	private final static String GEN_CLOSING_BRACKET = ")";

	private final static String GEN_COLON = ":";

	private final static String GEN_COMMA = ",";

	private final static String GEN_FULL_STOP = ".";

	private final static String GEN_EXCLAMATION_MARK = "!";

	private final static String GEN_QUESTION_MARK = "?";

	private final static String GEN_SEMICOLON = ";";

	/**
	 * Also the marker that normalize and normalizePunctuation put after '[' for chars they cannot
	 * map.
	 */
	private final static String GEN_UNSPECIFIED = "¿";

	private final static String GEN_SLASH = "/";

	private final static String GEN_SEPARATOR = "~";

	private final static String GEN_HYPHEN = "-";

	private final static String GEN_ELLIPSIS = "_";

	private final static String GEN_QUOTATION_MARK = "\"";

	/**
	 * Maps punctuation code points to one of the GEN_ labels. getGeneric returns "" for anything
	 * absent.
	 */
	private final static HashMap<Integer, String> UCP = new HashMap<>();

	static {
		// 9 and 10 are skipped here. 9 is classed as a space in UCP.
		NULLCHARS.add((char) 0);
		NULLCHARS.add((char) 1);
		NULLCHARS.add((char) 2);
		NULLCHARS.add((char) 3);
		NULLCHARS.add((char) 4);
		NULLCHARS.add((char) 5);
		NULLCHARS.add((char) 6);
		NULLCHARS.add((char) 7);
		NULLCHARS.add((char) 8);
		NULLCHARS.add((char) 11);
		NULLCHARS.add((char) 12);
		NULLCHARS.add((char) 13);
		NULLCHARS.add((char) 14);
		NULLCHARS.add((char) 15);
		NULLCHARS.add((char) 16);
		NULLCHARS.add((char) 17);
		NULLCHARS.add((char) 18);
		NULLCHARS.add((char) 19);
		NULLCHARS.add((char) 20);
		NULLCHARS.add((char) 21);
		NULLCHARS.add((char) 22);
		NULLCHARS.add((char) 23);
		NULLCHARS.add((char) 24);
		NULLCHARS.add((char) 25);
		NULLCHARS.add((char) 26);
		NULLCHARS.add((char) 27);
		NULLCHARS.add((char) 28);
		NULLCHARS.add((char) 29);
		NULLCHARS.add((char) 30);
		NULLCHARS.add((char) 31);

		TOKENS.add('#');
		TOKENS.add('$');
		TOKENS.add('%');
		TOKENS.add('&');
		TOKENS.add('*');
		TOKENS.add('+');
		TOKENS.add('0');
		TOKENS.add('1');
		TOKENS.add('2');
		TOKENS.add('3');
		TOKENS.add('4');
		TOKENS.add('5');
		TOKENS.add('6');
		TOKENS.add('7');
		TOKENS.add('8');
		TOKENS.add('9');
		TOKENS.add('=');
		TOKENS.add('@');
		TOKENS.add('A');
		TOKENS.add('B');
		TOKENS.add('C');
		TOKENS.add('D');
		TOKENS.add('E');
		TOKENS.add('F');
		TOKENS.add('G');
		TOKENS.add('H');
		TOKENS.add('I');
		TOKENS.add('J');
		TOKENS.add('K');
		TOKENS.add('L');
		TOKENS.add('M');
		TOKENS.add('N');
		TOKENS.add('O');
		TOKENS.add('P');
		TOKENS.add('Q');
		TOKENS.add('R');
		TOKENS.add('S');
		TOKENS.add('T');
		TOKENS.add('U');
		TOKENS.add('V');
		TOKENS.add('W');
		TOKENS.add('X');
		TOKENS.add('Y');
		TOKENS.add('Z');
		TOKENS.add('^');
		TOKENS.add('a');
		TOKENS.add('b');
		TOKENS.add('c');
		TOKENS.add('d');
		TOKENS.add('e');
		TOKENS.add('f');
		TOKENS.add('g');
		TOKENS.add('h');
		TOKENS.add('i');
		TOKENS.add('j');
		TOKENS.add('k');
		TOKENS.add('l');
		TOKENS.add('m');
		TOKENS.add('n');
		TOKENS.add('o');
		TOKENS.add('p');
		TOKENS.add('q');
		TOKENS.add('r');
		TOKENS.add('s');
		TOKENS.add('t');
		TOKENS.add('u');
		TOKENS.add('v');
		TOKENS.add('w');
		TOKENS.add('x');
		TOKENS.add('y');
		TOKENS.add('z');

		// 127, 173 and 157 are added out of order; membership in a HashSet does not depend on
		// insertion order.
		NULLCHARS.add((char) 127);

		// Latin-1 chars that UCP classes as punctuation (160, 161, 166, 171, 180, 187, 191) are
		// absent from TOKENS. 175, 182 and 184 are in neither table.
		TOKENS.add((char) 162);
		TOKENS.add((char) 163);
		TOKENS.add((char) 164);
		TOKENS.add((char) 165);
		TOKENS.add((char) 167);
		TOKENS.add((char) 168);
		TOKENS.add((char) 169);
		TOKENS.add((char) 170);
		TOKENS.add((char) 172);
		NULLCHARS.add((char) 173);
		TOKENS.add((char) 174);
		TOKENS.add((char) 176);
		TOKENS.add((char) 177);
		TOKENS.add((char) 178);
		TOKENS.add((char) 179);
		TOKENS.add((char) 181);
		TOKENS.add((char) 183);
		NULLCHARS.add((char) 157);
		TOKENS.add((char) 185);
		TOKENS.add((char) 186);
		TOKENS.add((char) 188);
		TOKENS.add((char) 189);
		TOKENS.add((char) 190);
		TOKENS.add((char) 192); // À
		TOKENS.add((char) 193); // Á
		TOKENS.add((char) 194); // Â
		TOKENS.add((char) 195); // Ã
		TOKENS.add((char) 196); // Ä
		TOKENS.add((char) 197); // Å
		TOKENS.add((char) 198); // Æ
		TOKENS.add((char) 199); // Ç
		TOKENS.add((char) 200); // È
		TOKENS.add((char) 201); // É
		TOKENS.add((char) 202); // Ê
		TOKENS.add((char) 203); // Ë
		TOKENS.add((char) 204); // Ì
		TOKENS.add((char) 205); // Í
		TOKENS.add((char) 206); // Î
		TOKENS.add((char) 207); // Ï
		TOKENS.add((char) 208); // Ð
		TOKENS.add((char) 209); // Ñ
		TOKENS.add((char) 210); // Ò
		TOKENS.add((char) 211); // Ó
		TOKENS.add((char) 212); // Ô
		TOKENS.add((char) 213); // Õ
		TOKENS.add((char) 214); // Ö
		TOKENS.add((char) 215); // ×
		TOKENS.add((char) 216); // Ø
		TOKENS.add((char) 217); // Ù
		TOKENS.add((char) 218); // Ú
		TOKENS.add((char) 219); // Û
		TOKENS.add((char) 220); // Ü
		TOKENS.add((char) 221); // Ý
		TOKENS.add((char) 222); // Þ
		TOKENS.add((char) 223); // ß
		TOKENS.add((char) 224); // à
		TOKENS.add((char) 225); // á
		TOKENS.add((char) 226); // â
		TOKENS.add((char) 227); // ã
		TOKENS.add((char) 228); // ä
		TOKENS.add((char) 229); // å
		TOKENS.add((char) 230); // æ
		TOKENS.add((char) 231); // ç
		TOKENS.add((char) 232); // è
		TOKENS.add((char) 233); // é
		TOKENS.add((char) 234); // ê
		TOKENS.add((char) 235); // ë
		TOKENS.add((char) 236); // ì
		TOKENS.add((char) 237); // í
		TOKENS.add((char) 238); // î
		TOKENS.add((char) 239); // ï
		TOKENS.add((char) 240); // ð
		TOKENS.add((char) 241); // ñ
		TOKENS.add((char) 242); // ò
		TOKENS.add((char) 243); // ó
		TOKENS.add((char) 244); // ô
		TOKENS.add((char) 245); // õ
		TOKENS.add((char) 246); // ö
		TOKENS.add((char) 247); // ÷
		TOKENS.add((char) 248); // ø
		TOKENS.add((char) 249); // ù
		TOKENS.add((char) 250); // ú
		TOKENS.add((char) 251); // û
		TOKENS.add((char) 252); // ü
		TOKENS.add((char) 253); // ý
		TOKENS.add((char) 254); // þ
		TOKENS.add((char) 255); // ÿ

		// STD is consulted only by getGenericChar (normalizeWord), never by normalize. There, é
		// (233) stays é.
		STD.put((char) 162, "c");
		STD.put((char) 163, "£");
		STD.put((char) 164, "#");
		STD.put((char) 165, "Y");
		STD.put((char) 167, "§");
		STD.put((char) 168, "¨");
		STD.put((char) 169, "C");
		STD.put((char) 170, "a");
		STD.put((char) 172, "¬");
		// The empty value makes normalizeWord drop 173 entirely, so the output can be shorter than
		// the input.
		STD.put((char) 173, "");
		STD.put((char) 174, "R");
		STD.put((char) 176, "o");
		STD.put((char) 177, "±");
		STD.put((char) 178, "2");
		STD.put((char) 179, "3");
		STD.put((char) 181, "m");
		STD.put((char) 183, "·");
		STD.put((char) 185, "1");
		STD.put((char) 186, "o");
		STD.put((char) 188, "¼");
		STD.put((char) 189, "½");
		STD.put((char) 190, "¾");
		STD.put((char) 192, "A"); // À
		STD.put((char) 193, "A"); // Á
		STD.put((char) 194, "A"); // Â
		STD.put((char) 195, "A"); // Ã
		// Ä/ä and Ö/ö fold to Æ/æ and Ø/ø rather than to bare A/O, so folded words are not pure
		// ASCII.
		STD.put((char) 196, "Æ"); // Ä
		STD.put((char) 197, "Å"); // Å
		STD.put((char) 198, "Æ"); // Æ
		STD.put((char) 199, "C"); // Ç
		STD.put((char) 200, "E"); // È
		STD.put((char) 201, "E"); // É
		STD.put((char) 202, "E"); // Ê
		STD.put((char) 203, "E"); // Ë
		STD.put((char) 204, "I"); // Ì
		STD.put((char) 205, "I"); // Í
		STD.put((char) 206, "I"); // Î
		STD.put((char) 207, "I"); // Ï
		STD.put((char) 208, "D"); // Ð
		STD.put((char) 209, "N"); // Ñ
		STD.put((char) 210, "O"); // Ò
		STD.put((char) 211, "O"); // Ó
		STD.put((char) 212, "O"); // Ô
		STD.put((char) 213, "O"); // Õ
		STD.put((char) 214, "Ø"); // Ö
		STD.put((char) 215, "x"); // ×
		STD.put((char) 216, "Ø"); // Ø
		STD.put((char) 217, "U"); // Ù
		STD.put((char) 218, "U"); // Ú
		STD.put((char) 219, "U"); // Û
		STD.put((char) 220, "U"); // Ü
		STD.put((char) 221, "Y"); // Ý
		// Values can be longer than one char. For example, "Straße" becomes "Strasse" through
		// normalizeWord.
		STD.put((char) 222, "TH"); // Þ
		STD.put((char) 223, "ss"); // ß
		STD.put((char) 224, "a"); // à
		STD.put((char) 225, "a"); // á
		STD.put((char) 226, "a"); // â
		STD.put((char) 227, "a"); // ã
		STD.put((char) 228, "æ"); // ä
		STD.put((char) 229, "å"); // å
		STD.put((char) 230, "æ"); // æ
		STD.put((char) 231, "c"); // ç
		STD.put((char) 232, "e"); // è
		STD.put((char) 233, "e"); // é
		STD.put((char) 234, "e"); // ê
		STD.put((char) 235, "e"); // ë
		STD.put((char) 236, "i"); // ì
		STD.put((char) 237, "i"); // í
		STD.put((char) 238, "i"); // î
		STD.put((char) 239, "i"); // ï
		STD.put((char) 240, "o"); // ð
		STD.put((char) 241, "n"); // ñ
		STD.put((char) 242, "o"); // ò
		STD.put((char) 243, "o"); // ó
		STD.put((char) 244, "o"); // ô
		STD.put((char) 245, "o"); // õ
		STD.put((char) 246, "ø"); // ö
		STD.put((char) 247, "+"); // ÷
		STD.put((char) 248, "ø"); // ø
		STD.put((char) 249, "u"); // ù
		STD.put((char) 250, "u"); // ú
		STD.put((char) 251, "u"); // û
		STD.put((char) 252, "u"); // ü
		STD.put((char) 253, "y"); // ý
		STD.put((char) 254, "th"); // þ
		STD.put((char) 255, "y"); // ÿ

		// Values here may be whole words ("schwa", "click", "stop", "Hwair"). normalize wraps
		// them, for example 257 (ā) gives "[a@0101]".
		UC.put(256, "A"); // Ā
		UC.put(257, "a"); // ā
		UC.put(258, "A"); // Ă
		UC.put(259, "a"); // ă
		UC.put(260, "A"); // Ą
		UC.put(261, "a"); // ą
		UC.put(262, "C"); // Ć
		UC.put(263, "c"); // ć
		UC.put(264, "C"); // Ĉ
		UC.put(265, "c"); // ĉ
		UC.put(266, "C"); // Ċ
		UC.put(267, "c"); // ċ
		UC.put(268, "C"); // Č
		UC.put(269, "c"); // č
		UC.put(270, "D"); // Ď
		UC.put(271, "d"); // ď
		UC.put(272, "D"); // Đ
		UC.put(273, "d"); // đ
		UC.put(274, "E"); // Ē
		UC.put(275, "e"); // ē
		UC.put(276, "E"); // Ĕ
		UC.put(277, "e"); // ĕ
		UC.put(278, "E"); // Ė
		UC.put(279, "e"); // ė
		UC.put(280, "E"); // Ę
		UC.put(281, "e"); // ę
		UC.put(282, "E"); // Ě
		UC.put(283, "e"); // ě
		UC.put(284, "G"); // Ĝ
		UC.put(285, "g"); // ĝ
		UC.put(286, "G"); // Ğ
		UC.put(287, "g"); // ğ
		UC.put(288, "G"); // Ġ
		UC.put(289, "g"); // ġ
		UC.put(290, "G"); // Ģ
		UC.put(291, "g"); // ģ
		UC.put(292, "H"); // Ĥ
		UC.put(293, "h"); // ĥ
		UC.put(294, "H"); // Ħ
		UC.put(295, "h"); // ħ
		UC.put(296, "I"); // Ĩ
		UC.put(297, "i"); // ĩ
		UC.put(298, "I"); // Ī
		UC.put(299, "i"); // ī
		UC.put(300, "I"); // Ĭ
		UC.put(301, "i"); // ĭ
		UC.put(302, "I"); // Į
		UC.put(303, "i"); // į
		UC.put(304, "I"); // İ
		UC.put(305, "i"); // ı
		UC.put(306, "Ij"); // Ĳ
		UC.put(307, "ij"); // ĳ
		UC.put(308, "J"); // Ĵ
		UC.put(309, "j"); // ĵ
		UC.put(310, "K"); // Ķ
		UC.put(311, "k"); // ķ
		UC.put(312, "k"); // ĸ
		UC.put(313, "L"); // Ĺ
		UC.put(314, "l"); // ĺ
		UC.put(315, "L"); // Ļ
		UC.put(316, "l"); // ļ
		UC.put(317, "L"); // Ľ
		UC.put(318, "l"); // ľ
		UC.put(319, "L"); // Ŀ
		UC.put(320, "l"); // ŀ
		UC.put(321, "L"); // Ł
		UC.put(322, "l"); // ł
		UC.put(323, "N"); // Ń
		UC.put(324, "n"); // ń
		UC.put(325, "N"); // Ņ
		UC.put(326, "n"); // ņ
		UC.put(327, "N"); // Ň
		UC.put(328, "n"); // ň
		UC.put(329, "n"); // ŉ
		UC.put(330, "Ng"); // Ŋ
		UC.put(331, "ng"); // ŋ
		UC.put(332, "O"); // Ō
		UC.put(333, "o"); // ō
		UC.put(334, "O"); // Ŏ
		UC.put(335, "o"); // ŏ
		UC.put(336, "O"); // Ő
		UC.put(337, "o"); // ő
		UC.put(338, "Oe"); // Œ
		UC.put(339, "oe"); // œ
		UC.put(340, "R"); // Ŕ
		UC.put(341, "r"); // ŕ
		UC.put(342, "R"); // Ŗ
		UC.put(343, "r"); // ŗ
		UC.put(344, "R"); // Ř
		UC.put(345, "r"); // ř
		UC.put(346, "S"); // Ś
		UC.put(347, "s"); // ś
		UC.put(348, "S"); // Ŝ
		UC.put(349, "s"); // ŝ
		UC.put(350, "S"); // Ş
		UC.put(351, "s"); // ş
		UC.put(352, "S"); // Š
		UC.put(353, "s"); // š
		UC.put(354, "T"); // Ţ
		UC.put(355, "t"); // ţ
		UC.put(356, "T"); // Ť
		UC.put(357, "t"); // ť
		UC.put(358, "T"); // Ŧ
		UC.put(359, "t"); // ŧ
		UC.put(360, "U"); // Ũ
		UC.put(361, "u"); // ũ
		UC.put(362, "U"); // Ū
		UC.put(363, "u"); // ū
		UC.put(364, "U"); // Ŭ
		UC.put(365, "u"); // ŭ
		UC.put(366, "U"); // Ů
		UC.put(367, "u"); // ů
		UC.put(368, "U"); // Ű
		UC.put(369, "u"); // ű
		UC.put(370, "U"); // Ų
		UC.put(371, "u"); // ų
		UC.put(372, "W"); // Ŵ
		UC.put(373, "w"); // ŵ
		UC.put(374, "Y"); // Ŷ
		UC.put(375, "y"); // ŷ
		UC.put(376, "Y"); // Ÿ
		UC.put(377, "Z"); // Ź
		UC.put(378, "z"); // ź
		UC.put(379, "Z"); // Ż
		UC.put(380, "z"); // ż
		UC.put(381, "Z"); // Ž
		UC.put(382, "z"); // ž
		UC.put(383, "s"); // ſ
		UC.put(384, "b"); // ƀ
		UC.put(385, "B"); // Ɓ
		UC.put(386, "B"); // Ƃ
		UC.put(387, "b"); // ƃ
		UC.put(388, "B"); // Ƅ
		UC.put(389, "b"); // ƅ
		UC.put(390, "O"); // Ɔ
		UC.put(391, "C"); // Ƈ
		UC.put(392, "c"); // ƈ
		UC.put(393, "D"); // Ɖ
		UC.put(394, "D"); // Ɗ
		UC.put(395, "D"); // Ƌ
		UC.put(396, "d"); // ƌ
		UC.put(397, "d"); // ƍ
		UC.put(398, "E"); // Ǝ
		UC.put(399, "schwa"); // Ə
		UC.put(400, "E"); // Ɛ
		UC.put(401, "F"); // Ƒ
		UC.put(402, "f"); // ƒ
		UC.put(403, "G"); // Ɠ
		UC.put(404, "G"); // Ɣ
		UC.put(405, "hv"); // ƕ
		UC.put(406, "i"); // Ɩ
		UC.put(407, "I"); // Ɨ
		UC.put(408, "K"); // Ƙ
		UC.put(409, "k"); // ƙ
		UC.put(410, "l"); // ƚ
		UC.put(411, "l"); // ƛ
		UC.put(412, "M"); // Ɯ
		UC.put(413, "N"); // Ɲ
		UC.put(414, "n"); // ƞ
		UC.put(415, "O"); // Ɵ
		UC.put(416, "O"); // Ơ
		UC.put(417, "o"); // ơ
		UC.put(418, "O"); // Ƣ
		UC.put(419, "o"); // ƣ
		UC.put(420, "P"); // Ƥ
		UC.put(421, "p"); // ƥ
		UC.put(422, "R"); // Ʀ
		UC.put(423, "S"); // Ƨ
		UC.put(424, "s"); // ƨ
		UC.put(425, "S"); // Ʃ
		UC.put(426, "s"); // ƪ
		UC.put(427, "t"); // ƫ
		UC.put(428, "T"); // Ƭ
		UC.put(429, "t"); // ƭ
		UC.put(430, "T"); // Ʈ
		UC.put(431, "U"); // Ư
		UC.put(432, "u"); // ư
		UC.put(433, "U"); // Ʊ
		UC.put(434, "U"); // Ʋ
		UC.put(435, "Y"); // Ƴ
		UC.put(436, "y"); // ƴ
		UC.put(437, "Z"); // Ƶ
		UC.put(438, "z"); // ƶ
		UC.put(439, "Z"); // Ʒ
		UC.put(440, "Z"); // Ƹ
		UC.put(441, "z"); // ƹ
		UC.put(442, "z"); // ƺ
		UC.put(443, "dz"); // ƻ
		UC.put(444, "5"); // Ƽ
		UC.put(445, "5"); // ƽ
		UC.put(446, "ts"); // ƾ
		UC.put(447, "wen"); // ƿ
		UC.put(448, "click"); // ǀ
		UC.put(449, "click"); // ǁ
		UC.put(450, "click"); // ǂ
		UC.put(451, "click"); // ǃ
		UC.put(452, "DZ"); // Ǆ
		UC.put(453, "Dz"); // ǅ
		UC.put(454, "dz"); // ǆ
		UC.put(455, "LJ"); // Ǉ
		UC.put(456, "Lj"); // ǈ
		UC.put(457, "lj"); // ǉ
		UC.put(458, "NJ"); // Ǌ
		UC.put(459, "Nj"); // ǋ
		UC.put(460, "nj"); // ǌ
		UC.put(461, "A"); // Ǎ
		UC.put(462, "a"); // ǎ
		UC.put(463, "I"); // Ǐ
		UC.put(464, "i"); // ǐ
		UC.put(465, "O"); // Ǒ
		UC.put(466, "o"); // ǒ
		UC.put(467, "U"); // Ǔ
		UC.put(468, "u"); // ǔ
		UC.put(469, "Ü"); // Ǖ
		UC.put(470, "ü"); // ǖ
		UC.put(471, "Ü"); // Ǘ
		UC.put(472, "ü"); // ǘ
		UC.put(473, "Ü"); // Ǚ
		UC.put(474, "ü"); // ǚ
		UC.put(475, "Ü"); // Ǜ
		UC.put(476, "ü"); // ǜ
		UC.put(477, "e"); // ǝ
		UC.put(478, "Ä"); // Ǟ
		UC.put(479, "ä"); // ǟ
		UC.put(480, "A"); // Ǡ
		UC.put(481, "a"); // ǡ
		UC.put(482, "Æ"); // Ǣ
		UC.put(483, "æ"); // ǣ
		UC.put(484, "G"); // Ǥ
		UC.put(485, "g"); // ǥ
		UC.put(486, "G"); // Ǧ
		UC.put(487, "g"); // ǧ
		UC.put(488, "K"); // Ǩ
		UC.put(489, "k"); // ǩ
		UC.put(490, "O"); // Ǫ
		UC.put(491, "o"); // ǫ
		UC.put(492, "O"); // Ǭ
		UC.put(493, "o"); // ǭ
		UC.put(494, "Ezh"); // Ǯ
		UC.put(495, "ezh"); // ǯ
		UC.put(496, "j"); // ǰ
		UC.put(497, "DZ"); // Ǳ
		UC.put(498, "Dz"); // ǲ
		UC.put(499, "dz"); // ǳ
		UC.put(500, "G"); // Ǵ
		UC.put(501, "g"); // ǵ
		UC.put(502, "Hwair"); // Ƕ
		UC.put(503, "Wynn"); // Ƿ
		UC.put(504, "N"); // Ǹ
		UC.put(505, "n"); // ǹ
		UC.put(506, "A"); // Ǻ
		UC.put(507, "å"); // ǻ
		UC.put(508, "Æ"); // Ǽ
		UC.put(509, "æ"); // ǽ
		UC.put(510, "Ø"); // Ǿ
		UC.put(511, "ø"); // ǿ
		UC.put(512, "A"); // Ȁ
		UC.put(513, "a"); // ȁ
		UC.put(514, "A"); // Ȃ
		UC.put(515, "a"); // ȃ
		UC.put(516, "E"); // Ȅ
		UC.put(517, "e"); // ȅ
		UC.put(518, "E"); // Ȇ
		UC.put(519, "e"); // ȇ
		UC.put(520, "I"); // Ȉ
		UC.put(521, "i"); // ȉ
		UC.put(522, "I"); // Ȋ
		UC.put(523, "i"); // ȋ
		UC.put(524, "O"); // Ȍ
		UC.put(525, "o"); // ȍ
		UC.put(526, "O"); // Ȏ
		UC.put(527, "o"); // ȏ
		UC.put(528, "R"); // Ȑ
		UC.put(529, "r"); // ȑ
		UC.put(530, "R"); // Ȓ
		UC.put(531, "r"); // ȓ
		UC.put(532, "U"); // Ȕ
		UC.put(533, "u"); // ȕ
		UC.put(534, "U"); // Ȗ
		UC.put(535, "u"); // ȗ
		UC.put(536, "S"); // Ș
		UC.put(537, "s"); // ș
		UC.put(538, "T"); // Ț
		UC.put(539, "t"); // ț
		UC.put(540, "Yogh"); // Ȝ
		UC.put(541, "yogh"); // ȝ
		UC.put(542, "H"); // Ȟ
		UC.put(543, "h"); // ȟ
		UC.put(544, "N"); // Ƞ
		UC.put(545, "d"); // ȡ
		UC.put(546, "Ou"); // Ȣ
		UC.put(547, "ou"); // ȣ
		UC.put(548, "Z"); // Ȥ
		UC.put(549, "z"); // ȥ
		UC.put(550, "A"); // Ȧ
		UC.put(551, "a"); // ȧ
		UC.put(552, "E"); // Ȩ
		UC.put(553, "e"); // ȩ
		UC.put(554, "Ö"); // Ȫ
		UC.put(555, "ö"); // ȫ
		UC.put(556, "O"); // Ȭ
		UC.put(557, "o"); // ȭ
		UC.put(558, "O"); // Ȯ
		UC.put(559, "o"); // ȯ
		UC.put(560, "O"); // Ȱ
		UC.put(561, "o"); // ȱ
		UC.put(562, "Y"); // Ȳ
		UC.put(563, "y"); // ȳ
		UC.put(564, "l"); // ȴ
		UC.put(565, "n"); // ȵ
		UC.put(566, "t"); // ȶ
		UC.put(567, "j"); // ȷ
		UC.put(568, "db"); // ȸ (db digraph)
		UC.put(569, "qp"); // ȹ (qp digraph)
		UC.put(570, "A"); // Ⱥ
		UC.put(571, "C"); // Ȼ
		UC.put(572, "c"); // ȼ
		UC.put(573, "L"); // Ƚ
		UC.put(574, "T"); // Ⱦ
		UC.put(575, "s"); // ȿ
		UC.put(576, "z"); // ɀ
		UC.put(577, "stop"); // Ɂ
		UC.put(578, "stop"); // ɂ
		UC.put(579, "B"); // Ƀ
		UC.put(580, "U"); // Ʉ
		UC.put(581, "V"); // Ʌ
		UC.put(582, "E"); // Ɇ
		UC.put(583, "e"); // ɇ
		UC.put(584, "J"); // Ɉ
		UC.put(585, "j"); // ɉ
		UC.put(586, "Q"); // Ɋ
		UC.put(587, "q"); // ɋ
		UC.put(588, "R"); // Ɍ
		UC.put(589, "r"); // ɍ
		UC.put(590, "Y"); // Ɏ
		UC.put(591, "y"); // ɏ
		// 730 falls inside normalize's 688 to 767 range. Because UC is checked first, normalize
		// returns "[°@02DA]" instead of a "¿TYP" tag.
		UC.put(730, "°"); // modifier ring above

		UC.put(7841, "a"); // ạ
		UC.put(7680, "A"); // Ḁ
		UC.put(7681, "a"); // ḁ
		UC.put(7682, "B"); // Ḃ
		UC.put(7683, "b"); // ḃ
		UC.put(7684, "B"); // Ḅ
		UC.put(7685, "b"); // ḅ
		UC.put(7686, "B"); // Ḇ
		UC.put(7687, "b"); // ḇ
		UC.put(7688, "C"); // Ḉ
		UC.put(7689, "c"); // ḉ
		UC.put(7690, "D"); // Ḋ
		UC.put(7691, "d"); // ḋ
		UC.put(7692, "D"); // Ḍ
		UC.put(7693, "d"); // ḍ
		UC.put(7694, "D"); // Ḏ
		UC.put(7695, "d"); // ḏ
		UC.put(7696, "D"); // Ḑ
		UC.put(7697, "d"); // ḑ
		UC.put(7698, "D"); // Ḓ
		UC.put(7699, "d"); // ḓ
		UC.put(7700, "E"); // Ḕ
		UC.put(7701, "e"); // ḕ
		UC.put(7702, "E"); // Ḗ
		UC.put(7703, "e"); // ḗ
		UC.put(7704, "E"); // Ḙ
		UC.put(7705, "e"); // ḙ
		UC.put(7706, "E"); // Ḛ
		UC.put(7707, "e"); // ḛ
		UC.put(7708, "E"); // Ḝ
		UC.put(7709, "e"); // ḝ
		UC.put(7710, "F"); // Ḟ
		UC.put(7711, "f"); // ḟ
		UC.put(7712, "G"); // Ḡ
		UC.put(7713, "g"); // ḡ
		UC.put(7714, "H"); // Ḣ
		UC.put(7715, "h"); // ḣ
		UC.put(7716, "H"); // Ḥ
		UC.put(7717, "h"); // ḥ
		UC.put(7718, "H"); // Ḧ
		UC.put(7719, "h"); // ḧ
		UC.put(7720, "H"); // Ḩ
		UC.put(7721, "h"); // ḩ
		UC.put(7722, "H"); // Ḫ
		UC.put(7723, "h"); // ḫ
		UC.put(7724, "I"); // Ḭ
		UC.put(7725, "i"); // ḭ
		UC.put(7726, "I"); // Ḯ
		UC.put(7727, "i"); // ḯ
		UC.put(7728, "K"); // Ḱ
		UC.put(7729, "k"); // ḱ
		UC.put(7730, "K"); // Ḳ
		UC.put(7731, "k"); // ḳ
		UC.put(7732, "K"); // Ḵ
		UC.put(7733, "k"); // ḵ
		UC.put(7734, "L"); // Ḷ
		UC.put(7735, "l"); // ḷ
		UC.put(7736, "L"); // Ḹ
		UC.put(7737, "l"); // ḹ
		UC.put(7738, "L"); // Ḻ
		UC.put(7739, "l"); // ḻ
		UC.put(7740, "L"); // Ḽ
		UC.put(7741, "l"); // ḽ
		UC.put(7742, "M"); // Ḿ
		UC.put(7743, "m"); // ḿ
		UC.put(7744, "M"); // Ṁ
		UC.put(7745, "m"); // ṁ
		UC.put(7746, "M"); // Ṃ
		UC.put(7747, "m"); // ṃ
		UC.put(7748, "N"); // Ṅ
		UC.put(7749, "n"); // ṅ
		UC.put(7750, "N"); // Ṇ
		UC.put(7751, "n"); // ṇ
		UC.put(7752, "N"); // Ṉ
		UC.put(7753, "n"); // ṉ
		UC.put(7754, "N"); // Ṋ
		UC.put(7755, "n"); // ṋ
		UC.put(7756, "O"); // Ṍ
		UC.put(7757, "o"); // ṍ
		UC.put(7758, "O"); // Ṏ
		UC.put(7759, "o"); // ṏ
		UC.put(7760, "O"); // Ṑ
		UC.put(7761, "o"); // ṑ
		UC.put(7762, "O"); // Ṓ
		UC.put(7763, "o"); // ṓ
		UC.put(7764, "P"); // Ṕ
		UC.put(7765, "p"); // ṕ
		UC.put(7766, "P"); // Ṗ
		UC.put(7767, "p"); // ṗ
		UC.put(7768, "R"); // Ṙ
		UC.put(7769, "r"); // ṙ
		UC.put(7770, "R"); // Ṛ
		UC.put(7771, "r"); // ṛ
		UC.put(7772, "R"); // Ṝ
		UC.put(7773, "r"); // ṝ
		UC.put(7774, "R"); // Ṟ
		UC.put(7775, "r"); // ṟ
		UC.put(7776, "S"); // Ṡ
		UC.put(7777, "s"); // ṡ
		UC.put(7778, "S"); // Ṣ
		UC.put(7779, "s"); // ṣ
		UC.put(7780, "S"); // Ṥ
		UC.put(7781, "s"); // ṥ
		UC.put(7782, "S"); // Ṧ
		UC.put(7783, "s"); // ṧ
		UC.put(7784, "S"); // Ṩ
		UC.put(7785, "s"); // ṩ
		UC.put(7786, "T"); // Ṫ
		UC.put(7787, "t"); // ṫ
		UC.put(7788, "T"); // Ṭ
		UC.put(7789, "t"); // ṭ
		UC.put(7790, "T"); // Ṯ
		UC.put(7791, "t"); // ṯ
		UC.put(7792, "T"); // Ṱ
		UC.put(7793, "t"); // ṱ
		UC.put(7794, "U"); // Ṳ
		UC.put(7795, "u"); // ṳ
		UC.put(7796, "U"); // Ṵ
		UC.put(7797, "u"); // ṵ
		UC.put(7798, "U"); // Ṷ
		UC.put(7799, "u"); // ṷ
		UC.put(7800, "U"); // Ṹ
		UC.put(7801, "u"); // ṹ
		UC.put(7802, "U"); // Ṻ
		UC.put(7803, "u"); // ṻ
		UC.put(7804, "V"); // Ṽ
		UC.put(7805, "v"); // ṽ
		UC.put(7806, "V"); // Ṿ
		UC.put(7807, "v"); // ṿ
		UC.put(7808, "W"); // Ẁ
		UC.put(7809, "w"); // ẁ
		UC.put(7810, "W"); // Ẃ
		UC.put(7811, "w"); // ẃ
		UC.put(7812, "W"); // Ẅ
		UC.put(7813, "w"); // ẅ
		UC.put(7814, "W"); // Ẇ
		UC.put(7815, "w"); // ẇ
		UC.put(7816, "W"); // Ẉ
		UC.put(7817, "w"); // ẉ
		UC.put(7818, "X"); // Ẋ
		UC.put(7819, "x"); // ẋ
		UC.put(7820, "X"); // Ẍ
		UC.put(7821, "x"); // ẍ
		UC.put(7822, "Y"); // Ẏ
		UC.put(7823, "y"); // ẏ
		UC.put(7824, "Z"); // Ẑ
		UC.put(7825, "z"); // ẑ
		UC.put(7826, "Z"); // Ẓ
		UC.put(7827, "z"); // ẓ
		UC.put(7828, "Z"); // Ẕ
		UC.put(7829, "z"); // ẕ
		UC.put(7830, "h"); // ẖ
		UC.put(7831, "t"); // ẗ
		UC.put(7832, "w"); // ẘ
		UC.put(7833, "y"); // ẙ
		UC.put(7834, "a"); // ẚ
		UC.put(7835, "s"); // ẛ
		UC.put(7836, "s"); // ẜ
		UC.put(7837, "s"); // ẝ
		UC.put(7838, "SS"); // ẞ
		UC.put(7839, "d"); // ẟ
		UC.put(7840, "A"); // Ạ
		UC.put(7841, "a"); // ạ
		UC.put(7842, "A"); // Ả
		UC.put(7843, "a"); // ả
		UC.put(7844, "A"); // Ấ
		UC.put(7845, "a"); // ấ
		UC.put(7846, "A"); // Ầ
		UC.put(7847, "a"); // ầ
		UC.put(7848, "A"); // Ẩ
		UC.put(7849, "a"); // ẩ
		UC.put(7850, "A"); // Ẫ
		UC.put(7851, "a"); // ẫ
		UC.put(7852, "A"); // Ậ
		UC.put(7853, "a"); // ậ
		UC.put(7854, "A"); // Ắ
		UC.put(7855, "a"); // ắ
		UC.put(7856, "A"); // Ằ
		UC.put(7857, "a"); // ằ
		UC.put(7858, "A"); // Ẳ
		UC.put(7859, "a"); // ẳ
		UC.put(7860, "A"); // Ẵ
		UC.put(7861, "a"); // ẵ
		UC.put(7862, "A"); // Ặ
		UC.put(7863, "a"); // ặ
		UC.put(7864, "E"); // Ẹ
		UC.put(7865, "e"); // ẹ
		UC.put(7866, "E"); // Ẻ
		UC.put(7867, "e"); // ẻ
		UC.put(7868, "E"); // Ẽ
		UC.put(7869, "e"); // ẽ
		UC.put(7870, "E"); // Ế
		UC.put(7871, "e"); // ế
		UC.put(7872, "E"); // Ề
		UC.put(7873, "e"); // ề
		UC.put(7874, "E"); // Ể
		UC.put(7875, "e"); // ể
		UC.put(7876, "E"); // Ễ
		UC.put(7877, "e"); // ễ
		UC.put(7878, "E"); // Ệ
		UC.put(7879, "e"); // ệ
		UC.put(7880, "I"); // Ỉ
		UC.put(7881, "i"); // ỉ
		UC.put(7882, "I"); // Ị
		UC.put(7883, "i"); // ị
		UC.put(7884, "O"); // Ọ
		UC.put(7885, "o"); // ọ
		UC.put(7886, "O"); // Ỏ
		UC.put(7887, "o"); // ỏ
		UC.put(7888, "O"); // Ố
		UC.put(7889, "o"); // ố
		UC.put(7890, "O"); // Ồ
		UC.put(7891, "o"); // ồ
		UC.put(7892, "O"); // Ổ
		UC.put(7893, "o"); // ổ
		UC.put(7894, "O"); // Ỗ
		UC.put(7895, "o"); // ỗ
		UC.put(7896, "O"); // Ộ
		UC.put(7897, "o"); // ộ
		UC.put(7898, "O"); // Ớ
		UC.put(7899, "o"); // ớ
		UC.put(7900, "O"); // Ờ
		UC.put(7901, "o"); // ờ
		UC.put(7902, "O"); // Ở
		UC.put(7903, "o"); // ở
		UC.put(7904, "O"); // Ỡ
		UC.put(7905, "o"); // ỡ
		UC.put(7906, "O"); // Ợ
		UC.put(7907, "o"); // ợ
		UC.put(7908, "U"); // Ụ
		UC.put(7909, "u"); // ụ
		UC.put(7910, "U"); // Ủ
		UC.put(7911, "u"); // ủ
		UC.put(7912, "U"); // Ứ
		UC.put(7913, "u"); // ứ
		UC.put(7914, "U"); // Ừ
		UC.put(7915, "u"); // ừ
		UC.put(7916, "U"); // Ử
		UC.put(7917, "u"); // ử
		UC.put(7918, "U"); // Ữ
		UC.put(7919, "u"); // ữ
		UC.put(7920, "U"); // Ự
		UC.put(7921, "u"); // ự
		UC.put(7922, "Y"); // Ỳ
		UC.put(7923, "y"); // ỳ
		UC.put(7924, "Y"); // Ỵ
		UC.put(7925, "y"); // ỵ
		UC.put(7926, "Y"); // Ỷ
		UC.put(7927, "y"); // ỷ
		UC.put(7928, "Y"); // Ỹ
		UC.put(7929, "y"); // ỹ
		UC.put(7930, "LL"); // Ỻ
		UC.put(7931, "ll"); // ỻ
		UC.put(7932, "V"); // Ỽ
		UC.put(7933, "v"); // ỽ
		UC.put(7934, "Y"); // Ỿ
		UC.put(7935, "y"); // ỿ

		// Braced names and "¿CTR" are inserted verbatim. normalize(8206) gives "[¿CTR@200E]",
		// which isUnknown does not treat as unknown.
		UC.put(8206, "¿CTR"); // Left-to-right mark
		UC.put(8224, "{kors}"); // dagger
		UC.put(8242, "{min}"); // prime
		UC.put(8243, "{sek}"); // double prime
		UC.put(8308, "{4}"); // superscript four
		UC.put(8309, "{5}"); // superscript five
		UC.put(8364, "{euro}"); // euro sign
		UC.put(8470, "{numero}"); // numero sign
		UC.put(8482, "{TM}"); // trademark sign
		UC.put(8722, "{minus}"); // minus sign
		UC.put(9822, "{skakfigur}"); // black chess knight
		UC.put(9986, "{saks}"); // black scissors
		UC.put(10014, "{kors}"); // shadowed white Latin cross
		UC.put(64257, "fi"); // ﬁ
		UC.put(64258, "fl"); // ﬂ
		UC.put(65348, "d"); // fullwidth d

		// Several keys map to their own label (32, 34, 126, 191). normalizePunctuation returns
		// those bare, without brackets.
		UCP.put(32, GEN_SPACE);
		UCP.put(9, GEN_SPACE);
		UCP.put(160, GEN_SPACE);
		UCP.put(8194, GEN_SPACE);
		UCP.put(39, GEN_APOSTROPHE);
		UCP.put(8216, GEN_APOSTROPHE);
		UCP.put(8217, GEN_APOSTROPHE);
		UCP.put(180, GEN_APOSTROPHE);
		UCP.put(96, GEN_APOSTROPHE);
		// C1 code points 133, 146, 148 and 150 are classed alongside their standard punctuation
		// counterparts.
		UCP.put(146, GEN_APOSTROPHE);
		UCP.put(40, GEN_OPENING_BRACKET);
		UCP.put(91, GEN_OPENING_BRACKET);
		UCP.put(123, GEN_OPENING_BRACKET);
		UCP.put(41, GEN_CLOSING_BRACKET);
		UCP.put(93, GEN_CLOSING_BRACKET);
		UCP.put(125, GEN_CLOSING_BRACKET);
		UCP.put(58, GEN_COLON);
		UCP.put(44, GEN_COMMA);
		UCP.put(46, GEN_FULL_STOP);
		UCP.put(33, GEN_EXCLAMATION_MARK);
		UCP.put(63, GEN_QUESTION_MARK);
		UCP.put(59, GEN_SEMICOLON);
		UCP.put(191, GEN_UNSPECIFIED);
		UCP.put(161, GEN_UNSPECIFIED);
		UCP.put(47, GEN_SLASH);
		UCP.put(92, GEN_SLASH);
		UCP.put(8260, GEN_SLASH);
		UCP.put(126, GEN_SEPARATOR);
		UCP.put(124, GEN_SEPARATOR);
		UCP.put(150, GEN_SEPARATOR);
		UCP.put(166, GEN_SEPARATOR);
		UCP.put(8226, GEN_SEPARATOR);
		UCP.put(12539, GEN_SEPARATOR);
		UCP.put(45, GEN_HYPHEN);
		UCP.put(8211, GEN_HYPHEN);
		UCP.put(8212, GEN_HYPHEN);
		UCP.put(8209, GEN_HYPHEN);
		UCP.put(61548, GEN_HYPHEN);
		UCP.put(8943, GEN_ELLIPSIS);
		UCP.put(133, GEN_ELLIPSIS);
		UCP.put(8230, GEN_ELLIPSIS);
		UCP.put(34, GEN_QUOTATION_MARK);
		UCP.put(148, GEN_QUOTATION_MARK);
		UCP.put(171, GEN_QUOTATION_MARK);
		UCP.put(187, GEN_QUOTATION_MARK);
		UCP.put(8249, GEN_QUOTATION_MARK);
		UCP.put(8250, GEN_QUOTATION_MARK);
		UCP.put(8218, GEN_QUOTATION_MARK);
		UCP.put(8219, GEN_QUOTATION_MARK);
		UCP.put(8220, GEN_QUOTATION_MARK);
		UCP.put(8221, GEN_QUOTATION_MARK);
		UCP.put(8222, GEN_QUOTATION_MARK);
		UCP.put(8223, GEN_QUOTATION_MARK);
	}

	public static boolean memberOfToken(char ch) {
		return TOKENS.contains(ch);
	}

	public static boolean memberOfQuotes(char ch) {
		// getGeneric returns "" for unmapped chars, so equals never sees null. Every label is one
		// char long, so "" matches none.
		return getGeneric(ch).equals(GEN_QUOTATION_MARK);
	}

	public static boolean memberOfApostrophes(char ch) {
		return getGeneric(ch).equals(GEN_APOSTROPHE);
	}

	public static boolean memberOfDashes(char ch) {
		return getGeneric(ch).equals(GEN_HYPHEN);
	}

	public static boolean memberOfEllipsis(char ch) {
		return getGeneric(ch).equals(GEN_ELLIPSIS);
	}

	public static boolean memberOfSpaces(char ch) {
		return getGeneric(ch).equals(GEN_SPACE);
	}

	public static boolean memberOfSlashes(char ch) {
		return getGeneric(ch).equals(GEN_SLASH);
	}

	public static boolean memberOfSeparators(char ch) {
		return getGeneric(ch).equals(GEN_SEPARATOR);
	}

	public static boolean memberOfUnspec(char ch) {
		return getGeneric(ch).equals(GEN_UNSPECIFIED);
	}

	/**
	 * Reads NULLCHARS only; UCP and TOKENS play no part.
	 */
	public static boolean memberOfNullchars(char ch) {
		return NULLCHARS.contains(ch);
	}

	/**
	 * True only for the generic "[¿@" fallback. Script-tagged results such as "[¿CYR@0410]" and
	 * "[¿CTR@200E]" return false. A null argument throws.
	 */
	public static boolean isUnknown(String c) {
		return c.startsWith("[¿@");
	}

	/**
	 * Always four uppercase hex digits, because a char is at most 0xFFFF. For example, 233 gives
	 * "E9", padded to "00E9".
	 */
	public static String toHexstring(char c) {
		String hex = Integer.toHexString(c).toUpperCase();
		while (hex.length() < 4) {
			hex = "0" + hex;
		}
		return hex;
	}

	/**
	 * Wraps mapped or out-of-range chars as "[label@HEX]". Chars up to 255 that are not in UC come
	 * back unchanged, with no Latin-1 folding.
	 */
	public static String normalize(char c) {
		String hex = toHexstring(c);
		// UC must be checked before the range tests, or its entries inside those ranges (for
		// example 730) would get a script tag instead.
		if (UC.containsKey((int) c)) {
			return "[" + UC.get((int) c) + "@" + hex + "]";
		} else {
			// Ranges are tested in ascending order. Gaps such as 1328 to 1423 or 1792 to 1871 fall
			// through to the generic "[¿@HEX]" form. For example, 1040 gives "[¿CYR@0410]".
			if ((c >= 592) && (c <= 687)) {
				return "[¿IPA@" + hex + "]";
			} else if ((c >= 688) && (c <= 767)) {
				return "[¿TYP@" + hex + "]";
			} else if ((c >= 768) && (c <= 879)) {
				return "[¿TYP@" + hex + "]";
			} else if ((c >= 880) && (c <= 1023)) {
				return "[¿GRK@" + hex + "]";
			} else if ((c >= 1024) && (c <= 1327)) {
				return "[¿CYR@" + hex + "]";
			} else if ((c >= 1424) && (c <= 1535)) {
				return "[¿HEB@" + hex + "]";
			} else if ((c >= 1536) && (c <= 1791)) {
				return "[¿ARA@" + hex + "]";
			} else if ((c >= 1872) && (c <= 1919)) {
				return "[¿ARA@" + hex + "]";
			} else if ((c >= 7936) && (c <= 8191)) {
				return "[¿GRK@" + hex + "]";
			} else if ((c >= 11392) && (c <= 11519)) {
				return "[¿COP@" + hex + "]";
			} else if ((c >= 12289) && (c <= 12351)) {
				return "[¿CJK@" + hex + "]";
			} else if ((c >= 12352) && (c <= 12447)) {
				return "[¿CJK@" + hex + "]";
			} else if ((c >= 12448) && (c <= 12543)) {
				return "[¿CJK@" + hex + "]";
			} else if ((c >= 12800) && (c <= 19903)) {
				return "[¿CJK@" + hex + "]";
			} else if ((c >= 19968) && (c <= 40959)) {
				return "[¿CJK@" + hex + "]";
			} else {
				// Surrogate halves (0xD800 to 0xDFFF) are not in any range, so each half of a
				// supplementary char gets its own "[¿@D8xx]"-style tag.
				if (c > 255) {
					return "[¿@" + hex + "]";
				}
			}
		}
		// Reached only for c <= 255 not in UC, including control chars and raw Latin-1 letters.
		return "" + c;
	}

	/**
	 * Never returns null; absent keys yield "", which the memberOf checks rely on.
	 */
	private static String getGeneric(char c) {
		if (UCP.containsKey((int) c)) {
			return UCP.get((int) c);
		} else {
			return "";
		}
	}

	/**
	 * STD keys are at most 255 and UC keys at least 256, so at most one table can match. Unmapped
	 * chars pass through unchanged.
	 */
	private static String getGenericChar(char c) {
		if (STD.containsKey(c)) {
			return STD.get(c);
		} else if (UC.containsKey((int) c)) {
			return UC.get((int) c);
		} else {
			return c + "";
		}
	}

	/**
	 * Only chars above 255 are folded. Everything in Latin-1, including é and ß, is kept as is.
	 */
	private static String getGenericCharKeepAscii(char c) {
		if (c > 255) {
			if (UC.containsKey((int) c)) {
				return UC.get((int) c);
			} else {
				return c + "";
			}
		}
		return c + "";
	}

	public static String normalizePunctuation(char c) {
		String hex = toHexstring(c);
		if (UCP.containsKey((int) c)) {
			String normChar = UCP.get((int) c);
			// Compares the label with the one-char string form of c. Only identity mappings such
			// as 32, 34, 126 and 191 skip the brackets.
			if (normChar.equals(c + "")) {
				return normChar;
			}
			return "[" + normChar + "@" + hex + "]";
		}
		return "[¿@" + hex + "]";
	}

	/**
	 * Folds per UTF-16 unit, so surrogate halves pass through unchanged and still pair up in the
	 * output. An empty word gives ""; a null word throws. Output length can differ from input: 173
	 * vanishes, and 222 becomes "TH".
	 */
	public static String normalizeWord(String word) {
		String output = "";
		for (int i = 0; i < word.length(); i++) {
			output += getGenericChar(word.charAt(i));
		}
		return output;
	}

	/**
	 * Same walk as normalizeWord, but Latin-1 chars are left unfolded. For example, "ĉé" gives
	 * "cé".
	 */
	public static String normalizeWordKeepAscii(String word) {
		String output = "";
		for (int i = 0; i < word.length(); i++) {
			output += getGenericCharKeepAscii(word.charAt(i));
		}
		return output;
	}

}
