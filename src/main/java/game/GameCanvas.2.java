package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {

    public static byte stage = 0;//游戏状态
    public static byte level;//小游戏
    public static byte difficulty;//游戏等级
    public static short lastSelection = -1;
    public static int minuteHandX;
    public static boolean isDirty = true;
    public static boolean canRetry = true;
    public static boolean isAnimating = false;
    public static int boardX;
    public static int boardY;
    public static int boardHeight;
    public static int tickCount = 0;
    public static String[] texts;
    public static TextRenderer font;
    public static Image[] images;
    public static Sprite[] sprites;
    public static TextRenderer[] fonts;
    public static int dayCounter = 0;
    public static int hourCounter = 0;
    public static int currentScene = 0;
    public static int BASE_SLOT = 0;
    /**
     * Computed once at class load; later changes to BASE_SLOT do not update it.
     */
    public static int MAX_SLOT_NUM = BASE_SLOT + 1;
    public static short[] state;
    public static int[] counters;
    public static boolean[][][] cells;
    public static String[] labels;
    public static byte[] progress;
    public static int MODE_NORMAL = 0;
    public static int MODE_SET_TIME = 1;
    public static int MODE_ALARM = 2;
    public static final int[] STEP_SIZES = {20, 40, 80};
    public static int leftCount;
    public static int lossCount;
    public static boolean lastResult;
    public static boolean resultCorrect = true;
    public static boolean resultWrong = false;
    public static long clockMillis = 0L;
    public static int accumulator;//游戏逻辑的时间累加变量
    // wall bits of a board cell
    public static int bitOne = 1;
    /**
     * 1, 16, 256 and 4096 are separate bits, so one short holds all four wall flags of a cell.
     */
    public static int SIZE_SMALL = 16;
    public static int SIZE_MEDIUM = 256;
    public static int SIZE_LARGE = 4096;
    public GameContext context = null;

    // initialize code for current game level
    private static void initLevel() {
        switch(level)
		{
		case 0:
            initShuffledPairs();
            return;
        case 1:
        {
        	int prevSeed = 0;
            
            // state still belongs to the level played before, so its entry 2 holds whatever that
            // level stored there.
            if(state != null){
            	prevSeed  = state[2]; 
            }
        	
            // regenerate until the value changes and the numeral fits
            do{
            	initRomanNumeral();
            }while (prevSeed  == state[2]|| fonts[1].charsWidth(labels[0].toCharArray())>220);
            
        	return;
        }
        case 2:  
        	initTimeDisplay();
        	return;
        case 3: 
        	initDecimalPuzzle();
        	return;
        case 4: 
        	initClutter();
        	return;
        case 5: 
        	initTimer();
        	return;
        case 6: 
        	initRoomBoard();
            break;
        case 7: 
        	initGridCells();
            return;
        default:
        	break;
		}        
    }

    private static void setStartMode()
    {
    	byte nextStage;
		
		// Levels 0, 2, 4 and 5 start in stage 5, the others in stage 6. An unknown level leaves
		// stage and accumulator as they were.
		switch(level)
		{
		case 0:
			nextStage = 5;
			break;
        case 1:  
        	nextStage = 6;
        	break;
        case 2:
        	nextStage = 5;
        	break;
        case 3: 
        	nextStage = 6;
        	break;
        case 4: 
        	nextStage = 5;
        	break;
        case 5: 
        	nextStage = 5;
        	break;
        case 6: 
        	nextStage = 6;
        	break;
        case 7: 
        	nextStage = 6;
        	break;
        default:
        	return;
		}
		stage = nextStage;
		
		// reset time tracker
		accumulator = 0;
    }    
    
    private static void setStartModeAgain()
    {
    	byte nextStage;
		
		switch(level)
		{
		case 0:
			nextStage = 5;
			break;
        case 1:  
        	nextStage = 6;
        	break;
        case 2:
        	nextStage = 5;
        	break;
        case 3: 
        	nextStage = 6;
        	break;
        case 4: 
        	nextStage = 5;
        	break;
        case 5: 
        	nextStage = 5;
        	break;
        case 6: 
        	nextStage = 6;
        	break;
        case 7: 
        	nextStage = 6;
        	break;
        default:
        	return;
		}
		stage = nextStage;
		
		// reset time tracker
		accumulator = 0;
    }     
    

    /** 闹铃辟到事件*/
    private static boolean advanceClockAndCheckAlarm() {
        boolean found = false;
        // alarm reached: minute at or past the alarm minute within the alarm hour
        if( state[0] >= state[4] 
            &&  state[1] == state[5]) {
            
            // The overshoot past the alarm minute is taken back from both the running total
            // state[11] and the shown minute, so the clock stops exactly on the alarm. Example:
            // alarm 30 and minute 40 give an overshoot of 10.
            state[11] -= state[0] - state[4];
            state[0] -= state[0] - state[4];
            
            if (state[0] < 0) {
                // borrow an hour
                state[0] += 60;
                state[1]--;
                if (state[1] < 12){
                    state[1] += 12;
                }
            }
            
            // Correct only when the running minute total equals the value parsed from the player's
            // entry in labels[0].
            if(state[11] == parseMinutesOfDay(labels[0])) {
                lastResult = resultCorrect;
                leftCount++;
            }else{
            	lastResult = resultWrong;
            	lossCount++;
            }
            found = true;
            //执行状态8进行打分
            stage = 8;	
            accumulator = 0;
        }else {
            // normal time counting: advance by the step in state[12]
            state[0] += state[12];
            // Only one wrap per call, so the step in state[12] must not exceed 60 to keep minutes
            // in 0..59. Example: 50 + 20 becomes 10 and the hour advances; hour 11 wraps to 0.
            if (state[0] >= 60) {
                state[0] -= 60;
                state[1]++;
                if (state[1] >= 12) {
                    state[1] -= 12;
                }
            }
            state[11] += state[12];
        }
        return found;
    }  
    /** 小游戏一*/
    private static void initTimer() {
		// [ 0..2: lane counts, 3: animal spawn timer, 4: car spawn timer, 6: base kind, 8: level timer]
		state = new short[9];
		// [ 0: kind/lane, 1: position, 2: velocity, 3: direction (-1 = free slot)]
		counters = new int[4 * 5];
		// label
		labels = new String[3];
        for(int i=0; i<3; ++i){
        	labels[i] = "_";
        }
        state[6] = (short)randomRange(0, 2);
        // mark all free road slots
        for(int i=0; i<5; ++i){
        	counters[i*4+3] = -1;
        }		
		state[4] = 4100;	
		state[8]=0;//小游戏计时器
	}
    
	private static short computeTileValue(int i) {
		// Positions carry 10 fractional bits (they are compared after >>10). Example: kind 1 on
		// difficulty 2 moves 2*1000+500 = 2500 per tick, about 2.4 units.
		return (short)((i + 1) * 1000 + (difficulty == 2 ? 1 : 0) * 500);
	}  
	    
	private static int findAvailableLane() {
		// [ spawn priority ]
		int priority = randomRange(0, 2);
		// Scans the three lanes starting from a random one, so ties are broken randomly. Returns
		// -1 when no lane count is positive.
		for (int k = 0; k < 3; ++k) {
			int i = (priority + k) % 3;
			if (state[i + 0] > 0) {
				return i;
			}
		}

		return -1;
	}
    
    /** 小游戏一*/
	private static void updateItems()
	{
		boolean allFinished = true;
		
		// level timer
		state[8] += 80;
		
		// [ spawn timer ]
		state[3] -= 80;
		
		// Spawning stops after 10, 15 or 20 seconds by difficulty. The level ends once state[8]
		// passes 15000 and every slot is free.
		if (state[8] < 10000 + difficulty * 5000)
		{
			// spawn an animal every 0.5 to 1 second
			if (state[3] <= 0)
			{
				// reset timer
				state[3] = (short)randomRange(499, 1000 - (difficulty << 10) / 1024 * 250);

				for (int j = 0; j < 20; j += 4)
				{
					// find a free slot
					if (counters[j + 3] == -1 && state[j % 4 + 0] < 9)
					{

						// randomize animal kind
						counters[j + 0] = (short)(state[6] + randomRange(0, (difficulty == 0 ? 1 : 2)));

						// [ position ]
						counters[j + 1] = -102400;
						// [ velocity ]
						counters[j + 2] = computeTileValue(counters[j + 0]);
						// [ direction: 0 = animal, 1 = car ]
						counters[j + 3] = 0;

						break;
					}
				}
			}

			// spawn a car every 0.5 to 0.7 seconds
			state[4] -= 80;
			if (state[4] <= 0)
			{
				// reset timer
				state[4] = (short)randomRange(500, 700);

				for (int j = 0; j < 20; j += 4)
				{
					int i = findAvailableLane();
					if (counters[j + 3] == -1 && i != -1)
					{
						counters[j + 3] = 1;
						counters[j + 0] = i;
						// [ velocity ]
						counters[j + 2] = computeTileValue(counters[j + 0]);
						// [ position ]
						counters[j + 1] = 92160;

						break;
					}
				}
			}
		}

		// update moving items
		for (int i = 0; i < 20; i += 4)
		{
			if (counters[i + 3] == -1)
				continue;

			allFinished = false;
			{
				counters[i + 1] = counters[i + 1] + counters[i + 2];
				// position at which an animal arrives
				int k = (counters[i + 3] == 0 ? 1 : 2);
				k = sprites[11].frameOffsets[k + 0];
				k = 120 + sprites[11].measureFrame(sprites[11].frameData, k + 1);

				// An arriving animal adds to its lane count and a leaving car takes one away.
				// findAvailableLane gives cars only lanes with a positive count.
				if (counters[i + 3] == 0)
					if(counters[i + 1] >> 10 <=k)
						continue;
					else
						++state[0 + counters[i + 0]];
				else
					if((counters[i + 1] >> 10) <= 240)
						continue;
					else
						--state[0 + counters[i + 0]];
							
				counters[i + 3] = -1;
			}
		}

		if (state[8] > 15000 && allFinished)
		{
			stage = 6;//打分板动画
		}
	}
    
    private static void drawHud(Graphics g) {
		// display score board
		g.drawImage(images[1], 120, 233, Graphics.HCENTER | Graphics.VCENTER);
		int i = 17;

		if(level == 7){
			i = 2;
		}
		
		// periodically mark the character at the cursor with '#'
		if(stage == 6 && (clockMillis % 400L) >= 200L){
			// The label is two characters and state[i] is the cursor, 0 or 1. Level 7's state has
			// only three entries, so its cursor is state[2] instead of state[17]. The mark blinks
			// 200 ms on, 200 ms off.
			String prefix = labels[0].substring(0, state[i]);
			String suffix = labels[0].substring(state[i]+1, 2);
			fonts[0].drawString(g, prefix+"#"+suffix, 123, 233, Graphics.HCENTER | Graphics.VCENTER);
		}else{
			fonts[0].drawString(g, labels[0], 123, 233, Graphics.HCENTER | Graphics.VCENTER);
		}
		
		// display status bar
		g.drawImage(images[7], 48, 320, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawImage(images[8], 192, 320, Graphics.HCENTER | Graphics.BOTTOM);

		fonts[0].setStyle(1);
		sprites[1].drawFrame(g, 2, 23, 287, (byte) 0);
		fonts[0].drawString(g, leftCount+"", 66, 287, Graphics.HCENTER | Graphics.VCENTER);

		sprites[1].drawFrame(g, 3, 217, 287, (byte) 0);
		fonts[0].drawString(g, lossCount+"", 174, 287, Graphics.HCENTER | Graphics.VCENTER);
	}
    
    /**
     * Board cell (x,y) is state[x+y*4]. A cell stores only its own top and left walls. A bottom
     * wall is the top wall of the cell below and a right wall is the left wall of the next cell,
     * except on row 3 and column 3, which use the extra SIZE_MEDIUM and SIZE_LARGE bits.
     */
    private static void setTopWall(int x, int y){
    	state[x + y * 4] |= bitOne;
    }
    
    private static void setBottomWall(int x, int y){
    	if (y != 3) {
    		state[x + (y + 1) * 4] |= bitOne;
    	} else {
    		state[x + y * 4] |= SIZE_MEDIUM;
    	}
    }
    
    private static void setRightWall(int x, int y){
    	if (x != 3) {
    		state[x + y * 4 + 1] |= SIZE_SMALL;
    	} else {
    		state[x + y * 4] |= SIZE_LARGE;
    	}
    }
    
    private static void setLeftWall(int x, int y){
    	state[x + y * 4] |= SIZE_SMALL;
    }
    
    private static void buildBox(int x, int y, int length){
    	for(int i=0;i<length;++i){
    		setTopWall(x+i, y);//上
    		setBottomWall(x+i, y+length-1);//下
    		setLeftWall(x, y+i);
    		setRightWall(x+length-1, y+i);
    		
    	}
    }
    
    private static boolean isOpenTop(int z){
    	// z is the cell just below the edge being tested. Row 4 lies past the board, so there the
    	// bottom border of cell z-4 is read from its SIZE_MEDIUM bit. Since y+length never exceeds
    	// 4, z stays below 20.
    	if(z/4==4)
    		return (state[(z-4)]  & SIZE_MEDIUM)==SIZE_MEDIUM?false:true;
    	else
    		return (state[(z)]  & bitOne)==bitOne?false:true;
    }
    
    private static boolean isOpenLeft(int z){
    	// z is the cell just right of the edge being tested. When z wraps to column 0 of the next
    	// row, the edge is the right border of cell z-1 and is read from its SIZE_LARGE bit.
    	// Example: x=2, length=2, j=0 gives z=4, so cell 3 is checked.
    	if(z%4==0)
    		return (state[(z-1)]  & SIZE_LARGE)==SIZE_LARGE?false:true;
    	else
    		return (state[(z)]  & SIZE_SMALL)==SIZE_SMALL?false:true;
    }
    
    private static boolean canPlaceBlock(int x, int y, int length){
    	int idx = x + y*4;
    	
    	if(x+length>4 || y+length>4)
    		return false;
    	// True only when the length-by-length square at (x,y) is walled on all four sides, checked
    	// one offset j at a time.
    	for(int j=0;j<length;++j){
    		if(
    				((state[idx+j]  & bitOne)==bitOne) 
    				&& !isOpenTop(idx+j+length*4) 
    				&& ((state[idx+j*4]  & SIZE_SMALL)==SIZE_SMALL)
        			&& !isOpenLeft(idx+length+j*4)
        			){
    			continue;
    		}else{
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Counts every fully walled square of side 1 to 4; side 4 fits only at (0,0).
     */
    private static int countPlacements(){
    	int count = 0;
    	for(int k=1;k<5;++k){
    		for(int j=0;j<4;++j){
	    		for(int i=0;i<4;++i){
	    			if(canPlaceBlock(i, j, k))
	    				++count;
	    		}
    		}
    	}
		return count;
    }

    /** 小游戏六*/
    private static void initRoomBoard() {
		labels = new String[1];
		labels[0] = "__";
		state = new short[18]; 

		int n = 0, boxCount, offsetX, offsetY;		
		
		buildBox(0, 0, 4);
		n = randomRange(1, (difficulty+1)*3);
		
		for(int k=0;k<n;++k){
				
			boxCount = randomRange(1, 3);
			offsetX = randomRange(0, 4 - boxCount);
			offsetY = randomRange(0, 4 - boxCount);
			
			buildBox(offsetX, offsetY, boxCount);
		}
	}
    
    /** 小游戏七*/
    private static void initDecimalPuzzle() {
		labels = new String[1];
		labels[0] = "__.__";
		state = new short[16]; 
	
		// [value, multiplier] pairs at 0..11, 13: weighted sum, 14: target, 15: flag
		int clue = 0;	
		int digits, pplus, n;		
									
		for (int n2 = 0; n2 < 12; n2 += 2)
		{
			digits = rollBonus(difficulty);
			state[n2 + 0] = (short)digits;
		}
		
		state[15] = 0;
										
		// pick three distinct pairs and give each a multiplier
		for (n = 0; n < 3; ++n) {	
			
			do{
				pplus = randomRange(0, 5);
			}while(state[pplus*2 + 1] != 0);			
			
			digits = randomRange(1, 3);
			clue += digits *  state[pplus*2 + 0];			
			state[pplus*2 + 1] = (short)digits;				
		}
				
		// Example: values 4, 7, 2 with multipliers 2, 1, 3 give 8+7+6 = 21.
		state[13] = (short)clue;
		
		n = rollBonus(difficulty) * randomRange(1, 3);
		state[14] = (short)(n+state[13]);
	}


    /** 小游戏二*/
    private static void initTimeDisplay() {

		labels = new String[1];
		labels[0] = "__:__";
		state = new short[15];
	
		// 0: minute, 1: hour, 4: alarm minute, 5: alarm hour
		state[2] = 60;
		state[3] = 143;

		state[6] = 180;
		state[7] = 143;
		
		state[8] = 120;
		state[9] = 275;
		
		// the start time must differ from the alarm time
		while(state[1] == state[5] && state[4] == state[0])
		{
			switch(difficulty)
			{
			
			case 0:
				state[1] = (short)randomRange(0, 11);
				state[0] = 0;
				
				state[5] = (short)randomRange(0, 11);
				state[4] = 0;
				break;
			
			case 1:
				state[1] = (short)randomRange(0, 11);
				state[0] = (short)(randomRange(0, 3) * 15);
				
				state[5] = (short)randomRange(0, 11);
				state[4] = (short)(randomRange(0, 3) * 15);
				break;			
			
			case 2:
	
				state[1] = (short)randomRange(0, 11);
				state[0] = (short)(randomRange(0, 3) * 5);
				
				state[5] = (short)randomRange(0, 11);
				state[4] = (short)(randomRange(0, 3) * 5);
				break;
			}
		}
	}
    
	private static void initShuffledPairs() {
		state = new short[4 * 11];
		// select random distinct numbers for the deck
		int target_idx = 0;
		// This draws 3, 6 or 9 numbers. Their records use indices up to 34, below the layout
		// fields at 37..42.
		int[] deckItems = new int[3 * (difficulty + 1)];

		while (target_idx < deckItems.length) {
			boolean unique = false;			

			while (!unique) {
				int i = randomRange(1, 9);
				if (-1 == indexOf(deckItems, i)) 
				{
					unique = true;
					deckItems[target_idx++] = i;					
				}

			}
		}

		// make sorted copy of the selected numbers
		int[] scoreTuples = new int[3 * (difficulty + 1)];

		for (int i = 0; i < deckItems.length; ++i){

			scoreTuples[i] = deckItems[i];

		}
		

		for (int i = 0; i < scoreTuples.length; ++i){
			for (int j = i; j < scoreTuples.length; ++j)
			{
				if (scoreTuples[i] > scoreTuples[j])
				{
					int t = scoreTuples[i];

					scoreTuples[i] = scoreTuples[j];
					scoreTuples[j] = t;

				}

			}

		}

		// rank of each number in sorted order
		int[] pairs = new int[3 * (difficulty + 1)];	

		for (int i = 0; i < pairs.length; ++i)
		{ 
			pairs[i] = -1;

		}

		for (int i = 0; i < pairs.length; ++i)
		{
			if (-1 == pairs[i])
			{
				pairs[i] = indexOf(scoreTuples, deckItems[i]);
			}
		}

		// [ 0: number, 1: rank, 2: item state ]
		for (int i = 0; i < pairs.length; ++i){
			state[i * 4 + 0] = (short)deckItems[i];
			state[i * 4 + 1] = (short)pairs[i];
			state[i * 4 + 2] = (short)1;
		}

		// layout spacing
		state[37] = (short)((212 - sprites[4].frameWidth(0) * 3) / 4);
		state[38] = (short)((214 - sprites[4].frameHeight(0)*(difficulty+1))/(difficulty+2));

		state[41] = (short)3;
		state[42] = (short)difficulty;

	}
    
	private static void initRomanNumeral() {
		state = new short[3];
		labels = new String[2];

		// [1, 5, 4, 9] for units, tens and hundreds
		int num[][] =      {{1,5,4,9}, {10, 50, 40, 90} , {100,500, 400,900}};			
		String[][] alphas ={{"I", "V", "IV", "IX"},{"X","L","XL", "XC"},{"C","D","CD","CM"}};

		int i, n, n2;
		String alpha  = "";
		// decimal value of the numeral
		int clue = 0;
		String q = "";

		for (i = 0; i < difficulty + 1; ++i){
			n2 = randomRange(0, 3);

			switch (n2)
			{
			case 0:

				n = randomRange(1, 3);

				clue += n * num[i][0];
				q = repeatString(alphas[i][0],  n);

				break;


			case 1:

				n2 = randomRange(0, 3);

				clue += num[i][1] + n2 * num[i][0];
				q = alphas[i][1] + repeatString(alphas[i][0], n2);


				break;

			case 2:
				clue += num[i][2];

				q = alphas[i][2];

				break;

			case 3:
				clue += num[i][3];

				q = alphas[i][3];

				break;

			default:
				continue;
			}

			// Each higher place is prepended, so the numeral reads from hundreds down. Example:
			// difficulty 1 with units "IV" and tens "XX" gives "XXIV" and 24.
			alpha  = q + alpha;
		}

		// Every branch adds at least the place's unit, so this is never 0 and passes the first
		// check against a null state.
		state[2] = (short)clue;
		labels[0] = alpha;
		labels[1] = "";
		
		// one blank per digit
		for(int x=0;x < difficulty + 1;++x){
			labels[1] += "_";	
		}
	
	}

    private static boolean isCellFree(int x,int y, int z){
    	if(z==0){
    		return true;
    	}else{
    		return !cells[x][y][z-1]?false:true;
    	}
    }
    
    
    private static int markCells(int z, int px, int grids){
    	int count = 0;    
     	for(int x=0;x<px;++x){
       		for(int y=0;y<px;++y){
       			// Layer 0 is always free; higher layers take a cell only when the cell below is
       			// set, so marks stack up from the bottom. Stops once grids cells are marked.
       			if(isCellFree(x,y, z) ){
       				cells[x][y][z]=true;
       				++count;
       				
       				if(count>=grids){
       	       			return count;       	       			
       				}
       			}
       		}       		
       	} 
     	
		return count;
    }
    
	private static void initGridCells() {
		state = new short[3];
		
		cells= new boolean[4][4][4];
		
		int w = randomRange(1, 4);
		int h = randomRange(1, 4);
		int line = randomRange(1, difficulty==0?1:difficulty==1?2:4);
		// total number of marked cells
		int grids = 0;
	
		for(int c=0;c<line;++c)
		{
			int lead = randomRange(1, w*h);
			
			grids += markCells(c, difficulty+2, randomRange(1, (difficulty+2)*2));
			
			for(int x=0;x<w;++x){
				for(int y=0;y<h;++y){
					if(x*(y)>=lead)
						continue;
					else if(randomRange(0,1) ==1 && !cells[x][y][c]  && isCellFree(x,y, c) ){
						
						 cells[x][y][c] = true;
						 ++grids;
					}
				}
			}
		}
		labels = new String[1];
		labels[0] = "__";
		state[1] = (short) grids;
	}

    
	private static void advanceCars()
	{
		boolean expired = false;	
		// Level timer in 80 ms ticks. It needs a 66th entry, past the 60 used by the twelve
		// five-field items.
		state[65] += 80;
		
		// 12 items, each expires after 1000 ms
		for (int i = 0; i < 12 * 5; i += 5)
		{
			if (state[i + 1] == 5)//done
			{
				continue;

			}

			// Ageing by 50 per tick, an item expires on the 21st tick, when it passes 1000.
			state[i + 0] += 50;
			if (state[i + 0] > 1000)
			{
				expired = true;
				
				state[i + 0] = 0;
				state[i + 1] = 5;		
			}
		}

		// The level ends only on a tick where some item expires after 10000 ms.
		if (state[65] > 10000 && expired)
		{
			stage = 6;
			return;
		}

		if(expired){
			int steps = 2;

			for(int z=0;z<=steps;++z){
				boolean searching = true;
				// Retries with a fresh random cell until some done cell has a done neighbour, so
				// this only ends once two adjacent items have expired.
				while(searching)
				{
					searching = true;
					
					int i = randomRange(0, 11);//pos counter
					int j = i;//nextSpot
					int dir = randomRange(0, 3);//random sequence number
					short q = (short)dir;//moving sequence
					int k = -1;//connected direction

					if(state[(i*5)+1] ==5)//pos idx done
					{ 
						for(int z2=0;z2<4;++z2)		
						{			
							boolean free = false;
							// Items form a 3-wide, 4-tall grid; directions are 0 left, 1 right, 2
							// up, 3 down. k is the opposite direction, written into the neighbour
							// so both cells point at each other.
							switch((dir+z2) % 4){
							case 0://LEFT
								j = i - 1;
								free = (i%3>0 && state[j*5+1]==5)?true:false;
								k = 1;
								break;
							case 1://RIGHT
								j = i + 1;
								free = (i%3<2 &&state[j*5+1]==5)?true:false;
								k = 0;
								break;
							case 2://UP
								j = i - 3;
								free = (i/3>0 && state[j*5+1]==5)?true:false;
								k = 3;
								break;
							case 3://BOTTOM
								j = i + 3;
								free = (i/3<3 &&state[j*5+1]==5)?true:false;
								k = 2;
								break;
							}
							
							if(free == true)
							{						
								q = (short)((dir + z2)%4);	
								searching = false;	
								break;
							}
						
						}
					}

					// Linked cells swap field 4 and take direction values 0..3, so they no longer
					// count as done.
					if(searching == false){
						state[(i*5)+1] = (short)q;
						state[(j*5)+1] = (short)k;
						
						short t = state[(i*5)+4];
						state[(i*5)+4] = state[(j*5)+4];
						state[(j*5)+4] = t;
					}			
						
				}
			}
		}
	}
		
	private static void advanceRowTimers() {
		// 9 rows of 4
		for (int i = 0; i < 9*4; i += 4) {
			// A negative row timer is inactive and is not advanced.
			if (state[i + 3] >= 0) 
				state[i + 3] += 80;
		}
	}

    /** replace all substrings @param find in the @param str with another string @param replace */
	private static String replaceAll(String str, String find, String replace) {
		if (str.length() == 0) return str;
		
		int search_len = 0;
		
		// An empty search string returns the input, since indexOf would otherwise match forever.
		// Example: ("a-b-c", "-", "+") gives "a+b+c".
		if ((search_len = find.length()) == 0) return str;
		
		int search_idx = 0;
		StringBuffer sb = new StringBuffer();

		// eat up this one item at a time
		while ((search_idx = str.indexOf(find)) != -1) {
			if (search_idx != 0)
				sb.append(str.substring(0, search_idx - search_len + find.length()) + replace);
			else sb.append(replace);

			str = str.substring(search_idx + search_len);
		}

		sb.append(str);
		
		return sb.toString();
	}

}
