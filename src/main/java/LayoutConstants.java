/**
 * Holds screen coordinates, sizes, numeric tables and resource names as interface constants, which
 * any implementing class, such as ScoreTable or SoundPlayer, reads by simple name. Many points are
 * computed from a base point, either inline or through the static init helpers at the end, so
 * every value is fixed once the interface is initialized. Only the references are final: Point has
 * public mutable x and y, and arrays keep writable elements, so a write through any of these
 * constants changes it for every reader.
 */
public interface LayoutConstants
{
	/**
	 * The int pairs here hold two bare ints read by index 0 and 1, unlike the Point fields, and
	 * none of them depends on another field.
	 */
	public final static int FRAME_CURSOR_OFFSET[] = {16, 18};
	public final static int FRAME_SELECT_OFFSET[] = {20, 22};
	public final static int SYS_FRAMEORIGIN[] = {0, 19};
	public final static int SYS_TITLELEFT_OFFSET[] = {27, 14};
	/**
	 * Fields are initialized in declaration order, so every field built from another (SYS_ORIGIN,
	 * MENU_BACKGROUND, PLAYGROUND_TARGET, BALL_PIVOT) must stay below it; moved above,
	 * it would still be null when read.
	 */
	public final static Point SYS_ORIGIN = new Point(0, 0);

	/**
	 * initTitleAnchor adds (23, 15) to SYS_ORIGIN, which is already (0, 0) at this point, so this
	 * anchor is (23, 15).
	 */
	public final static Point SYS_ANCHOR_TITLELEFT = initTitleAnchor();


	/**
	 * Offsets from SYS_ORIGIN: with the origin at (0, 0) the logo is at (7, 12), sound at (73, 33)
	 * and help at (76, 71), and moving SYS_ORIGIN shifts all three together.
	 */
	public final static Point SYS_LOGO = new Point(SYS_ORIGIN.x + 7, SYS_ORIGIN.y + 12);

	public final static Point SYS_SOUND = new Point(SYS_ORIGIN.x + 73, SYS_ORIGIN.y + 33);

	public final static Point SYS_HELP = new Point(SYS_ORIGIN.x + 76, SYS_ORIGIN.y + 71);

	/**
	 * Resolves to (6, 17), another offset from SYS_ORIGIN.
	 */
	public final static Point SYS_ANCHOR_PLAYBUTTON = initPlayButtonAnchor();


	/**
	 * Base for the menu points below: from (6, 43) the title lands at (34, 52) and the command at
	 * (78, 70).
	 */
	public final static Point MENU_BACKGROUND = new Point(SYS_ORIGIN.x + 6, SYS_ORIGIN.y + 43);

	public final static Point MENU_TITLE = new Point(MENU_BACKGROUND.x + 28, MENU_BACKGROUND.y + 9);

	/**
	 * Two points on the same row, both nine below the background: (18, 52) and (99, 52).
	 */
	public final static Point MENU_POINTS[] = {
		new Point(MENU_BACKGROUND.x + 12, MENU_BACKGROUND.y + 9),
		new Point(MENU_BACKGROUND.x + 93, MENU_BACKGROUND.y + 9),
	};

	public final static Point MENU_COMMAND = new Point(MENU_BACKGROUND.x + 72, MENU_BACKGROUND.y + 27);

	/**
	 * Plain coordinates, not offset from MENU_BACKGROUND, so moving the background leaves this
	 * cursor where it is.
	 */
	public final static Point MENU_CURSOR = new Point(16, 8);

	/**
	 * Resolves to the literal (0, 27).
	 */
	public final static Point SYS_ANCHOR_SCOREBAR = initFooterAnchor();

	public final static Point PLAYGROUND_DIGIT = new Point(13, 61);

	public final static Point PLAYGROUND_DIGIT_OFFSET = new Point(93, 62);

	/**
	 * Each of these three-entry arrays holds equal entries and shares the index range 0 to 2 with
	 * PLAYGROUND_TARGET and PLAYGROUND_FONT.
	 */
	public final static Point PLAYGROUND_SCORE_POINTS[] = {
		new Point(10, 6),
		new Point(10, 6),
		new Point(10, 6),
	};

	public final static Point PLAYGROUND_SCORE_STAGE[] = {
		new Point(6, 47),
		new Point(6, 47),
		new Point(6, 47),
	};

	public final static Point PLAYGROUND_TARGET[] = {
		new Point(1, 73),
		new Point(1, 73),
		new Point(1, 73),
	};

	/**
	 * Each entry is a new Point copying a target's coordinates, so writing to a component leaves
	 * PLAYGROUND_TARGET unchanged; with every target at (1, 73), all three components are (1, 73)
	 * as well.
	 */
	public final static Point PLAYGROUND_COMPONENT[] = {
		new Point(PLAYGROUND_TARGET[0].x, PLAYGROUND_TARGET[0].y),
		new Point(PLAYGROUND_TARGET[1].x, PLAYGROUND_TARGET[1].y),
		new Point(PLAYGROUND_TARGET[1].x, PLAYGROUND_TARGET[1].y),
	};

	/**
	 * Built from component 2: (1 + 55, 73 + 41) = (56, 114).
	 */
	public final static Point PLAYGROUND_DECOR = new Point(PLAYGROUND_COMPONENT[2].x + 55, PLAYGROUND_COMPONENT[2].y + 41);

	/**
	 * Offset from target 0: (1 + 109, 73 + 11) = (110, 84).
	 */
	public final static Point PLAYGROUND_EVENT = new Point(PLAYGROUND_TARGET[0].x + 109, PLAYGROUND_TARGET[0].y + 11);

	/**
	 * Indexed first by target (0 to 2), then by one of two points sharing a y: row 0 is (28, 105)
	 * and (90, 105), row 1 is (28, 95) and (90, 95), row 2 is (43, 116) and (74, 116).
	 */
	public final static Point PLAYGROUND_FONT[][] = {
		{
			new Point(PLAYGROUND_TARGET[0].x + 27, PLAYGROUND_TARGET[0].y + 32),
			new Point(PLAYGROUND_TARGET[0].x + 89, PLAYGROUND_TARGET[0].y + 32),
		},
		{
			new Point(PLAYGROUND_TARGET[1].x + 27, PLAYGROUND_TARGET[1].y + 22),
			new Point(PLAYGROUND_TARGET[1].x + 89, PLAYGROUND_TARGET[1].y + 22),
		},
		{
			new Point(PLAYGROUND_TARGET[2].x + 42, PLAYGROUND_TARGET[2].y + 43),
			new Point(PLAYGROUND_TARGET[2].x + 73, PLAYGROUND_TARGET[2].y + 43),
		},
	};

	/**
	 * Resolves to the literal (19, 14).
	 */
	public final static Point SYS_ANCHOR_INTRO = initIntroAnchor();

	public final static int GRILLE_DRAWLINE_TICK[] = {51, 123};

	public final static Point MOLE_CHARACTER = new Point(4, 5);

	/**
	 * Derived from MOLE_CHARACTER: (4 + 60, 5 + 5) = (64, 10).
	 */
	public final static Point MOLE_CHARACTER_LEFT = new Point(MOLE_CHARACTER.x + 60, MOLE_CHARACTER.y + 5);

	public final static Point MOLE_COMMIT = new Point(12, 34);

	/**
	 * Resolves to (20, 107) and is not derived from MOLE_COMMIT, so moving that point leaves this
	 * anchor in place.
	 */
	public final static Point MOLE_ANCHOR_COMMIT = initBubbleAnchor();

	public final static Point MOLE_HAND = new Point(26, 25);

	public final static Point MOLE_HAND_LEFT = new Point(16, 25);

	public final static Point MOLE_TOOL = new Point(30, 48);

	public final static Point MOLE_TOOL_LEFT = new Point(21, 50);

	public final static Point MOLE_TOOL_LEFT_DOWN = new Point(21, 50);

	/**
	 * Yields (21, 10).
	 */
	public final static Point MOLE_ANCHOR_HAND = initBallAnchor();

	public final static Point MOLE_HAND_ON[] = {
		new Point(13, 37),
		new Point(13, 89),
	};

	public final static Point MOLE_HAND_ON_LEFT[] = {
		new Point(87, 54),
		new Point(87, 104),
	};

	public final static Point MOLE_BOOM = new Point(42, 11);

	/**
	 * Both points share y = 31 and differ only in x.
	 */
	public final static Point MOLE_NET[] = {
		new Point(5, 31),
		new Point(90, 31),
	};

	public final static Point MOLE_NET_LEFT = new Point(48, 32);

	public final static Point MOLE_HOOK = new Point(0, 41);

	/**
	 * Only y is derived, 41 + 6, giving (53, 47); x stays a literal.
	 */
	public final static Point MOLE_HOOK_LEFT = new Point(53, MOLE_HOOK.y + 6);

	public final static Point MOLE_ROPE = new Point(4, 88);

	public final static Point MOLE_ROPE_LEFT = new Point(4, 67);

	public final static Point MOLE_FISH_ONOFF = new Point(43, 6);

	public final static Point MOLE_WATER = new Point(19, 110);

	public final static Point MOLE_WEED = new Point(22, 6);

	public final static Point MOLE_SHELL = new Point(56, 6);

	public final static Point MOLE_CORAL = new Point(93, 6);

	public final static Point MOLE_CORAL_LEFT = new Point(7, 20);

	public final static Point MOLE_SAND = new Point(19, 6);

	public final static Point MOLE_RIGHT = new Point(51, 6);

	public final static Point MOLE_STAR = new Point(87, 6);

	/**
	 * The negative x places this point left of the zero column.
	 */
	public final static Point MOLE_OUTMOLE = new Point(-3, 39);

	public final static Point MOLE_LEFT = new Point(11, 13);

	public final static Point MOLE_DOWN = new Point(20, 17);

	public final static Point MOLE_OFF = new Point(1, 120);

	public final static int MOLE_HOLE_SIZE[] = {31, 25};

	public final static int MOLE_HEAD_SIZE[] = {29, 18};

	public final static Point MOLE_SCORE = new Point(4, 70);

	public final static Point MOLE_LIFE = new Point(1, 59);

	public final static Point MOLE_TIMER = new Point(2, 66);

	public final static Point MOLE_LEVEL = new Point(1, 54);

	public final static Point MOLE_PANEL = new Point(0, 55);

	public final static Point MOLE_HINT = new Point(7, 69);

	public final static Point MOLE_BUBBLE = new Point(10, 34);

	/**
	 * Both offsets are negative; the high variant sits 10 further in y (-12 against -2).
	 */
	public final static Point MOLE_SHIFT = new Point(-1, -2);

	public final static Point MOLE_SHIFT_HIGH = new Point(-1, -12);

	public final static int MOLE_TICK[] = {38, 8};

	public final static Point MOLE_FRAME[] = {
		new Point(87, 41),
		new Point(87, 54),
		new Point(87, 76),
	};

	public final static Point MOLE_ROCK = new Point(95, 38);

	public final static Point MOLE_CYMBAL = new Point(47, 0);

	public final static Point MOLE_ON = new Point(44, 8);

	public final static Point MOLE_UP = new Point(50, 9);

	/**
	 * BALL_ORIGIN is the base for BALL_TIMER below, while the two later origin points are
	 * independent literals.
	 */
	public final static Point BALL_ORIGIN = new Point(0, 0);

	public final static Point BALL_ORIGIN_LOW = new Point(0, 18);

	public final static Point BALL_ORIGIN_LOWER = new Point(10, 21);

	public final static int BALL_FRAME[] = {15, 15};

	public final static Point BALL_PIVOT = new Point(0, 47);

	/**
	 * With BALL_ORIGIN at (0, 0) these are (25, 39) and (94, 39).
	 */
	public final static Point BALL_TIMER[] = {
		new Point(BALL_ORIGIN.x + 25, BALL_ORIGIN.y + 39),
		new Point(BALL_ORIGIN.x + 94, BALL_ORIGIN.y + 39),
	};

	public final static Point BALL_ROLLER = new Point(0, 1);

	public final static Point BALL_SAND = new Point(24, 4);

	public final static Point BALL_DHCMLEDS = new Point(45, 2);

	public final static Point BALL_PINS = new Point(85, 1);

	public final static Point BALL_ONOFF = new Point(24, 4);

	public final static Point BALL_BENCH[] = {
		new Point(0, 1),
		new Point(43, 65),
	};

	public final static Point BALL_BOARD[] = {
		new Point(16, 84),
		new Point(62, 84),
	};

	/**
	 * Offset from BALL_PIVOT (0, 47) by 100 in y: (23, 147) and (71, 147).
	 */
	public final static Point BALL_BACKGROUND_BOTTOM[] = {
		new Point(23 + BALL_PIVOT.x, 100 + BALL_PIVOT.y),
		new Point(71 + BALL_PIVOT.x, 100 + BALL_PIVOT.y),
	};

	/**
	 * Offset from BALL_PIVOT by -13 in y: (23, 34) and (92, 34).
	 */
	public final static Point BALL_BACKGROUND_TOP[] = {
		new Point(23 + BALL_PIVOT.x, -13 + BALL_PIVOT.y),
		new Point(92 + BALL_PIVOT.x, -13 + BALL_PIVOT.y),
	};

	public final static Point BALL_SHADOW = new Point(-4, 3);

	/**
	 * Five values that never rise, from 40 down to 10.
	 */
	public final static int SPLASH_MATRIX_DEVIATION[] = {40,25,15,10,10};

	public final static int SPLASH_SPEED_MAPPING[] = {28,24,18,14};

	public final static Point SPLASH_SHIELD = new Point(29, 1);

	public final static Point SPLASH_LIGHT = new Point(26, 9);

	public final static Point SPLASH_FONT = new Point(32, 10);

	public final static Point SPLASH_BEAM = new Point(118, 133);

	public final static Point SPLASH_COUNT = new Point(7, 10);

	public final static Point SPLASH_COUNT_OFFSET = new Point(23, 3);

	/**
	 * Five points on a grid: x steps by 16 from 64, and y alternates between 2 and 11.
	 */
	public final static Point KEY_SYSTEM[] = {
		new Point(64, 2),
		new Point(64, 11),
		new Point(80, 2),
		new Point(80, 11),
		new Point(96, 2),
	};

	public final static Point MASK_DISPLAY = new Point(4, 138);

	public final static Point MASK_DISPLAY_RIGHT = new Point(117, 139);

	public final static Point MASK_DISPLAY_BOTTOM = new Point(41, 143);

	public final static Point MASK_DISPLAY_LEFT = new Point(110, 2);

	public final static Point MASK_DISPLAY_TOP = new Point(65, 135);

	public final static Point MASK_NUMBER_LEFT[] = {
		new Point(55, 141),
		new Point(65, 141),
		new Point(75, 141),
	};

	public final static Point MASK_NUMBER_RIGHT[] = {
		new Point(119, 4),
		new Point(117, 9),
		new Point(113, 8),
	};

	public final static Point MASK_NUMBER_TOP[] = {
		new Point(111, 9),
		new Point(11, 127),
		new Point(102, 140),
	};

	public final static Point BONUS_NUMBER_LEFT[] = {
		new Point(6, 55),
		new Point(8, 67),
		new Point(6, 79),
		new Point(10, 91),
		new Point(4, 103),
	};

	public final static Point MASK_LINE = new Point(8, 104);

	public final static int SPLASH_NUMBER[] = {10,10,10,10,10};

	public final static int MASK_SWITCH[] = {2,2};

	public final static int TIMER_NUMBER[] = {3,21};

	/**
	 * Every row has four slots; the rows hold 4, 3, 2, 1 and 1 non-negative values and fill the
	 * remaining slots with -1.
	 */
	public final static int MASK_ROLL[][] = {
		{2,5,8,10},		
		{1,4,9,-1},		
		{3,7,-1,-1},		
		{6,-1,-1,-1},		
		{1,-1,-1,-1},		
	};

	/**
	 * Four values in ascending order, starting at 0.
	 */
	public final static int LEVEL_NIGHT[] = {0,10,50,100};

	/**
	 * Eleven pairs; both columns rise row by row, the first from 112 to 126 and the second from 20
	 * to 34.
	 */
	public final static int MASK_TIME[][] = {
		{112,20},		
		{115,21},		
		{117,22},		
		{119,23},		
		{120,24},		
		{121,25},		
		{122,26},		
		{123,27},		
		{124,29},		
		{125,31},		
		{126,34},		
	};

	public final static int MASK_POINT[][] = {
		{2,135},		
		{24,136},		
		{54,137},		
		{84,138},		
		{114,139},		
	};

	public final static int SPLASH_SPEED[][] = {
		{2,0},		
	};

	public final static int MASK_ROLE[][] = {
		{114,51},		
		{114,138},		
	};

	/**
	 * Ten pairs whose columns never fall, the first from 103 to 114 and the second from 40 to 52.
	 */
	public final static int BONUS_TEXT[][] = {
		{103,40},		
		{105,40},		
		{107,41},		
		{108,42},		
		{109,43},		
		{110,44},		
		{111,45},		
		{112,47},		
		{113,49},		
		{114,52},		
	};

	/**
	 * Eleven pairs whose columns never fall, the first from 105 to 116 and the second from 37 to
	 * 50.
	 */
	public final static int TIMER_TIME[][] = {
		{105,37},		
		{107,38},		
		{109,39},		
		{110,40},		
		{111,41},		
		{112,42},		
		{113,43},		
		{114,45},		
		{115,47},		
		{115,50},		
		{116,50},		
	};

	// approximate sine of 0..90 degrees, times 1000
	public final static int MASK_LEVEL[] = {0,18,35,52,70,87,105,122,139,156,174,191,208,225,242,259,276,292,309,326,342,358,375,391,407,423,438,454,470,485,500,515,530,545,559,574,588,602,616,629,643,656,669,682,695,707,719,731,743,755,766,777,788,799,809,819,829,839,848,857,866,875,883,891,899,906,914,920,927,934,940,946,951,956,961,966,970,974,978,982,985,988,990,993,995,996,998,999,999,1000,1000};

	// approximate cosine of 0..90 degrees, times 1000
	public final static int MASK_RENT[] = {1000,1000,999,999,998,996,995,993,990,988,985,982,978,974,970,966,961,956,951,946,940,934,927,920,914,906,899,891,883,875,866,857,848,839,829,819,809,799,788,777,766,755,743,731,719,707,695,682,669,656,643,629,616,602,588,574,559,545,530,515,500,485,470,454,438,423,407,391,375,358,342,326,309,292,276,259,242,225,208,191,174,156,139,122,105,87,70,53,35,18,0};

	public final static Point MASK_ANCHOR_ICON[] = {
		new Point(109, 38),
		new Point(97, 56),
		new Point(99, 54),
	};

	public final static int MASK_SUSPEND[] = {12,31};

	public final static int MASK_START[] = {12,13,14,15,16,17,18,20,21,24,24,25,26,28,29,30,31};

	/**
	 * Two rows of three values, each rising left to right.
	 */
	public final static int BOX_REWARD[][] = {
		{50,150,300},		
		{20,100,200},		
	};

	/**
	 * Four rows of four; no column falls from one row to the next, and the last column climbs from
	 * 110 to 230.
	 */
	public final static int BOX_TIER[][] = {
		{8,2,1,110},		
		{10,3,2,140},		
		{16,4,2,170},		
		{22,5,3,230},		
	};

	/**
	 * Six rows of five; the first two columns repeat in two blocks of three rows, (50, 15) and
	 * then (100, 45).
	 */
	public final static int BOX_PRICE[][] = {
		{50,15,150,50,30},		
		{50,15,100,100,40},		
		{50,15,60,100,60},		
		{100,45,100,200,100},		
		{100,45,60,150,150},		
		{100,45,20,100,200},		
	};

	/**
	 * Seven rows of three; in every row the second value is exactly half the first, as with 470
	 * and 235.
	 */
	public final static int BOX_SCORE[][] = {
		{50,25,15},		
		{100,50,20},		
		{100,50,30},		
		{100,50,50},		
		{100,50,70},		
		{150,75,100},		
		{470,235,200},		
	};

	public final static int POP_TEXT[] = {2,0,0,8,1,1,9,2,2,13,3,3,14,4,4,18,5,5,19,6};

	/*
	 * MIDI file names under /audio/
	 */
	public final static String SPLASH_MIDI[] = {"bg", "fail", "success", "award", "splash"};

	/*
	 * image entries: name, columns, rows
	 */
	public final static String[] SYS_IMAGES = {
		"menu,1,7",
		"arr2,2,1",
		"arr3,2,1",
		"no1,12,1",
		"no2,12,1",
		"no3,10,1",
		"board1,1,5",
		"select_m,2,2",
		"select_w,1,3",
		"rank_w,1,6",
		"kids,2,1",
		"gifts1,5,2",
		"m1_inside1,5,1",
		"m1_inside2,5,1",
		"m1_item,5,1",
		"m1_tool3,2,1",
		"m1_question,5,1",
		"m1_no,10,1",
		"m2_ball,4,3",
		"m2_hand,2,1",
		"m2_wave,2,1",
		"m3_2468,4,1",
		"m3_arr,4,1",
		"m3_ball1,3,1",
		"m3_ball2,1,9",
		"m3_ball3,2,1",
		"m3_no,10,1",
		"m3_no1,10,1",
		"m3_spring,5,1",
		"m3_total,2,1",
	};

	/**
	 * Eleven rows of names, of which only the first two hold any; the trailing commas inside the
	 * braces add no elements.
	 */
	public final static String SYS_MIDIS_INDEX[][] = {{"0logo", "0sound",}, {"splash",}, {}, {}, {}, {}, {}, {}, {}, {}, {}};

	/**
	 * These helpers run during field initialization, so each may read only fields declared above
	 * the field that calls it.
	 */
	static Point initTitleAnchor()
	{
		// SYS_ORIGIN is assigned before SYS_ANCHOR_TITLELEFT makes this call, so the sums read (0,
		// 0) instead of failing on null.
		return new Point(SYS_ORIGIN.x + 23, SYS_ORIGIN.y + 15);
	}

	static Point initPlayButtonAnchor()
	{
		// Each call allocates a new Point, so the anchor field never shares its object with
		// SYS_ORIGIN.
		return new Point(SYS_ORIGIN.x + 6, SYS_ORIGIN.y + 17);
	}

	static Point initFooterAnchor()
	{
		// Returns a new literal point and reads no other field, so the field that calls it could
		// sit anywhere in the declaration order; the same holds for the helpers below.
		return new Point(0, 27);
	}

	static Point initIntroAnchor()
	{
		return new Point(19, 14);
	}

	static Point initBubbleAnchor()
	{
		return new Point(20, 107);
	}

	static Point initBallAnchor()
	{
		return new Point(21, 10);
	}
}
