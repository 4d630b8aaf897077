/*
 * Runs a whole game front end on its own thread: it loads the menu art, lets the player pick one
 * of six languages, counts down the intro screens, then loads texts, music and saved records
 * before entering the menu. The run thread reads key flags from mu, updates the state fields
 * (iMenu, runMenu, playGame, iShipNr, iStartLevel) and calls repaint; paint draws whatever those
 * fields describe, so both methods share every field without locking. iMenu 0 to 4 is the main
 * menu, 5 is pilot choice, 6 is level choice, 20 is the hiscore table, 21 to 24 are help pages, 30
 * is name entry and 40 is the end credits. Choosing a level hands control to Play until its run
 * returns false, then the loop returns to name entry, the credits or the main menu.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

class GameScreen extends GameCanvas implements Runnable {
	/**
	 * Six languages, matching the six codes in sLang and the six rows of flags.png.
	 */
	private static final int MAXNOFLANG = 6;

	/**
	 * Stays in 0..5 because the run loop wraps it at both ends, so it can index sLang directly.
	 */
	int iChoosedLang;
	
	Image2 []I2Ship;
	Image2 I2Choose,I2Menu_a,I2Menu_b,I2Menu2,I2MenuLogo,I2EndScreen_a,I2EndScreen_b, I2Flags;

	game_2 midlet;
	int frames=0;
	Play play=null;

	Keyboard keyboard = null;
	
	boolean bTutorial = false;
	
	/**
	 * Set only after translations, music and records are loaded; until then paint draws nothing
	 * once the intro has finished.
	 */
	boolean draw=false;      //if painting allowed yet

	Scroller sc = null;
	
	MultiOutPut mu=null;
	boolean bChooseLang = true;
	
	/* 0=normal, 1=choose menu, 2 choose pilot, 3 load, 4 exit */
	int iMenu;
	/**
	 * Decremented once per paint that gets past the language and loading branches: at 8 the splash
	 * is drawn, at 0 the two-part intro is drawn, and run waits for 0.
	 */
	int iShowIntroscreen=8;

	boolean runGame=true;  //should app finish
	boolean runMenu=true;
	boolean playGame=false;
	int iShipNr=0;
	int iShipMove=0;
	
	/**
	 * Indices into mu.sTrad where the name placeholder was found; -1 means not found yet.
	 */
	private int pilotSlot1 = -1;
	private int pilotSlot2 = -1;
	
	String []sPilotName={"Pishel","Koutin","Garsiny"};
	int iShipMoveD;

	boolean bShipMove,bShipEnter;
	/**
	 * Fixed point with 6 fractional bits: 88<<6 = 5632 is pixel x 88, and paint shifts right by 6
	 * before drawing.
	 */
	int iShipXFIX,iShipYFIX;

	boolean bDrawLoading=false;
	int iPaintLoadingBar;
	/**
	 * Per pilot, the highest selectable level index; clamped to 4 on load, so five levels 0..4.
	 */
	int[] iLevelsDone = new int[3];
	Record rs;
	
	String sPilot;
	boolean bWonLastLevel = false;

	/**
	 * Credits are texts 265..304, 40 lines; iEndTexty is the top line's y and falls by 2 per
	 * frame.
	 */
	int iEndTextFirst=265,iEndTextLast=304,iEndTexty=0;
	int iStartLevel;
	
	volatile boolean bDrawing = false,bRunning=false;
	/**
	 * Takes a 0-based level and stores level+1 only if it raises the pilot's unlock count, e.g.
	 * finishing level 2 with 1 unlocked gives 3. The new value is mirrored into rs.iRec and saved
	 * at once.
	 */
	public void checkLevelsDone(int iLevel)
	{
		iLevel++;
		if(iLevel>iLevelsDone[iShipNr])
		{ iLevelsDone[iShipNr]=iLevel;
		  rs.iRec[iShipNr]=iLevel;
		  rs.saveInfo();
		}
	}

	public GameScreen(game_2 midlet) {
		// Passing false keeps key events flowing to keyPressed and keyReleased.
		super(false);
		setFullScreenMode(true);
		this.midlet=midlet;
		// The thread loads the images, so paint must cope with null images until run has set them.
		new Thread(this).start();   //start doRun
	}

	
	/**
	 * The flag stays true for 50 ms so the asynchronous repaint can see it; a paint that comes
	 * later draws no bar.
	 */
	public void drawLoading(int loaded)
	{
		bDrawLoading=true;
		iPaintLoadingBar=loaded;
		repaint();
		sleep(50);
		bDrawLoading=false;
	}

	/**
	 * Hiding the canvas ends the application rather than pausing it.
	 */
	protected void hideNotify() { System.gc();midlet.destroyApp(false); }

	/**
	 * Key presses before run creates mu are dropped.
	 */
	public void keyPressed(int keyCode) { if(mu!=null) mu.keyPressed(keyCode); }

	public void keyReleased(int keyCode) { if(mu!=null) mu.keyReleased(keyCode); }

	public void paint(Graphics g) {
		bDrawing = true;
		// Each flag row is 25 px below the last from y=25; frame i*2 marks the selected language
		// and i*2+1 the others.
		if(bChooseLang && I2Flags!=null)
		{
			g.setClip(0,0,176,204);
			g.setColor(0,0,0);
			g.fillRect(0,0,176,204);
			
			int y=25;
			for(int i=0;i<MAXNOFLANG;i++)
			{
				if(iChoosedLang==i)	{ I2Flags.drawFrame(g,0,y,i*2,2);  }
				else				{ I2Flags.drawFrame(g,0,y,i*2+1,2); }
				y+=25;
			}
			bDrawing = false;
			return;
		}

		if(bDrawLoading)
		{
			int x=44,y=192,d0=9,d1=88;
			g.setClip(0,0,176,204);
			// Scales 0..100 onto the 88 px outline: loaded=50 gives 44 px, loaded=100 gives 88.
			int d=iPaintLoadingBar*176/200;
			g.setColor(189,27,27);
			g.fillRect(x,y,d,d0);
			g.setColor(0,0,0);
			g.drawRect(x,y,d1,d0);

			bDrawing = false;
			return;
		}
		
		// The splash is loaded, centred on white and released in the same paint, so it uses no
		// memory between frames.
		if(iShowIntroscreen==8)
		{
			g.setClip(0,0,176,204);
			g.setColor(255,255,255);
			g.fillRect(0,0,176,204);
			Image2 I2ScreenIntro = new Image2("/gfx/mediaplazza.png",1,1,true);
			I2ScreenIntro.draw(g,(176-I2ScreenIntro.dx)>>1,(204-I2ScreenIntro.dy)>>1);
			I2ScreenIntro=null;
			System.gc();
		}
		
		// When the countdown reaches 0 the two halves are drawn at y 0 and 102 with the logo
		// anchored BOTTOM|RIGHT (32|8).
		if(iShowIntroscreen!=0)
		{
			iShowIntroscreen--;
			if(iShowIntroscreen==0)
			{
				Image2 I2ScreenIntro_a = new Image2("/gfx/introscreen_a.png",1,1,true);
				Image2 I2ScreenIntro_b = new Image2("/gfx/introscreen_b.png",1,1,true);
				if(I2ScreenIntro_a.loaded) I2ScreenIntro_a.draw(g,0,0);
				if(I2ScreenIntro_b.loaded) I2ScreenIntro_b.draw(g,0,102);

				Image2 I2SfrLogo = new Image2("/sfr.png",1,1,true);
				if(I2SfrLogo.loaded) I2SfrLogo.draw(g,-1,-1,32|8);
				I2SfrLogo=null;
				I2ScreenIntro_a=null;
				I2ScreenIntro_b=null;
				System.gc();
			}
			bDrawing = false;
			return;
		}
		if(!draw) return;

		if(runMenu)
		{
			if(I2Menu_a!=null)
			{
				// State 40 shows the end-screen images instead of the menu background.
				if(iMenu!=40)
				{
					I2Menu_a.draw(g,0,0);
					I2Menu_b.draw(g,0,102);
				}

				//--draw menu text--
				if(iMenu<=4)
				{
					I2MenuLogo.draw(g,0,13,2);
					int y=68;
					int dy=30;
					mu.setFont(1);
					for(int i=0;i<5;i++)
					{
						// Without options, item 2 is skipped inside the same pass, so item 3 takes
						// its slot and only four lines are drawn.
						if(i==2 && !mu.bUseOptions) { i++; }

						// Texts come in pairs six apart: item 0 uses text 3 when selected and text
						// 9 otherwise.
						int offset=6;
						if(i==iMenu) offset=0;

						if(i==0) mu.print(g,0,y,3+offset,2);
						if(i==1) mu.print(g,0,y,4+offset,2);
						if(i==2)
						{
							if(mu.useMusic)
							 mu.print(g,0,y,7+offset,2);
							else
							 mu.print(g,0,y,8+offset,2);
						}
						if(i==3) mu.print(g,0,y,5+offset,2);
						if(i==4) mu.print(g,0,y,6+offset,2);
						y+=dy;
					}
				}
			}
				 
			//--draw choose pilot--
			if(iMenu==5)
			{
			  mu.setFont(0);
			  // While the ship slides, the frame and pilot texts are hidden; each pilot owns three
			  // texts starting at 21+iShipNr*3.
			  if(!bShipMove)
			  {
				int x=5,y=138;
				I2Menu2.draw(g,x,y);
				mu.print(g,1,-1,0,32);
				mu.print(g,1,-1,2,32|8);

				x=147;
				int dx=18;
				mu.print(g,0,x,21+iShipNr*3,2);
				mu.print(g,0,x+dx,22+iShipNr*3,2);
				mu.print(g,0,x+(dx<<1),23+iShipNr*3,2);
			  }
			  I2Ship[iShipNr].drawCentered(g,iShipXFIX>>6,iShipYFIX>>6);
			  mu.print(g,0,20,305,2);
			}
			
			//--choose level--
			if(iMenu==6)
			{
				I2MenuLogo.draw(g,0,13,2);
				mu.setFont(0);
				mu.print(g,1,-1,0,32);
				mu.print(g,1,-1,2,32|8);

				int y=60;
				int dy1=26,xN=-2;
				for(int i=0;i<5;i++)
				{
					mu.setFont(1);

					I2Choose.drawFrame(g,xN,y,i,8);

					// Levels beyond the unlocked count get lock frame 5 and text 35 instead of
					// their name.
					if(i>iLevelsDone[iShipNr])
					{
						I2Choose.drawFrame(g,xN,y,5,8);
						mu.print(g,4,y+4,35);
					}
					else 
					{
						// the selected level's text swings back and forth
						int kd=20;
						// Folds frames%20 into a 0..10 triangle: frames=13 gives 13, which is at
						// least 10, so swing is 20-13=7.
						int swing=frames%kd;
						if(swing>=(kd>>1)) swing=kd-swing;
						if(iStartLevel!=i) swing=0;
						mu.print(g,2+swing,y+4,30+i);
					}


					y+=dy1;
				}

				// Both paint and run handle these keys in state 6; each clears the flags before
				// moving, so one press is taken once.
				if(mu.up || mu.key_num[2])
				{
				 mu.up=mu.key_num[2]=false;
				 iStartLevel--;
				 // The selection wraps within 0..iLevelsDone, so locked levels cannot be chosen.
				 if(iStartLevel<0) iStartLevel=iLevelsDone[iShipNr];
				}

				if(mu.down || mu.key_num[8])
				{
				 mu.down=mu.key_num[8]=false;
				 iStartLevel++;
				 if(iStartLevel>iLevelsDone[iShipNr]) iStartLevel=0;
				}
			}
			
			if(iMenu==20) //show recs
			{
				I2MenuLogo.draw(g,0,13,2);
				mu.setFont(0);
				int y,d,dy,r;
				d=65;
				dy=mu.iCharSizeY[0]+3;
				// r counts down, so entry 0 lands on the bottom row and the last entry on the top
				// row.
				r=rs.NOFHISCORES-1;
				for(int i=0;i<rs.NOFHISCORES;i++)
				{
					mu.cheatPrint(g,1,y=d+(r*dy),rs.getHiscorePseudo(i));
					mu.printValue(g,-1,y,rs.getHiscoreScore(i),8);
					r--;
				}
				mu.setFont(1);
				mu.print(g,1,-1,53,32);
			}
		   				
			if(iMenu==30)
			{
			  I2MenuLogo.draw(g,0,13,2);
			  mu.setFont(1);
			  if(keyboard!=null) keyboard.paint(g);
			}

			if(iMenu>=21 && iMenu<=24)
			{ 
			  	I2MenuLogo.draw(g,0,13,2);
				mu.setFont(0);
				int i,y,start;
				// Each help page shows four texts: page 22 shows 41..44, centred on y=102.
				start=(iMenu-21)*4+37;
				y=102-(mu.iCharSizeY[0]<<1);
				for(i=0;i<4;i++)
				{
					mu.print(g,0,y,start+i,2);
					y+=mu.iCharSizeY[0];
				}
			}

			if(iMenu==40 && !bWonLastLevel)
			{
				mu.setFont(0);
				int dy=mu.iCharSizeY[mu.iActualFont];

				// Ends once all 40 lines have scrolled above the top, e.g. below -400 with a 10 px
				// line height, then frees the images and returns to the main menu.
				if(iEndTexty<-(iEndTextLast-iEndTextFirst+1)*dy)
				{
				 I2EndScreen_a.deLoad();
				 I2EndScreen_b.deLoad();
				 iMenu=0;
				 return;
				}
				  
				I2EndScreen_a.draw(g,0,0);
				I2EndScreen_b.draw(g,0,102);

				int y=iEndTexty;
				for(int i=iEndTextFirst;i<=iEndTextLast;i++)
				{
				 // Only lines at least partly on screen are printed.
				 if(y>-dy && y<204)
					mu.print(g,0,y,i,2);
				 y+=dy;
				}
				iEndTexty-=2;
			}
		}
		 
		if(playGame && play!=null)
		 play.paint(g);

		bDrawing = false;
		// Counts finished paints; drives the level-name swing and is reset when the level
		// selection changes.
		frames++;
	}


	public void run() {
		I2Ship=new Image2[3];
		I2Ship[0] = new Image2("/gfx/avion0.png",1,1,false);
		I2Ship[1] = new Image2("/gfx/avion1.png",1,1,false);
		I2Ship[2] = new Image2("/gfx/avion2.png",1,1,false);
		I2Choose = new Image2("/gfx/choose.png",6,1,true);
		I2Menu_a = new Image2("/gfx/menuscreen_a.png",1,1,true);
		I2Menu_b = new Image2("/gfx/menuscreen_b.png",1,1,true);
		I2Menu2 = new Image2("/gfx/menuscreen_cadre.png",1,1,true);
		I2MenuLogo = new Image2("/gfx/logo.png",1,1,true);
		I2EndScreen_a = new Image2("/gfx/the-end_a.png",1,1,false);
		I2EndScreen_b = new Image2("/gfx/the-end_b.png",1,1,false);

		I2Flags = new Image2("/gfx/flags.png",2,MAXNOFLANG,false);

		iMenu=0;
		sleep(400);

		mu = new MultiOutPut(176,204,2);
		sleep(200);
		
		 // Up and down wrap over 0..5 and select ends the loop; the wait between repaints is 50
		 // ms.
		 while(bChooseLang)
		 {
		   if(mu.key_num[2] || mu.up)
		   {
		    mu.resetKeys();
		    iChoosedLang--;
		    if(iChoosedLang<0) iChoosedLang=(MAXNOFLANG-1);
		   }
		  	
		   if(mu.key_num[8] || mu.down)
		   {
		     mu.resetKeys();
		     iChoosedLang++;
		     if(iChoosedLang>(MAXNOFLANG-1)) iChoosedLang=0;
		   }  

		   if(mu.key_num[5] || mu.menu_left)
		   {
		   	mu.resetKeys();
		   	bChooseLang=false;
		   }

		   //repaint
		   bRunning = false;
		   repaint();
		   bRunning = true;
		   sleep(50);
		 }

		I2Flags=null;
	
		// Busy-waits on bDrawing so the next repaint is requested only after the last paint has
		// finished.
		while(iShowIntroscreen!=0)
		{
		  bRunning = false;
		  repaint();
		  while(bDrawing){};
		  bRunning = true;
		  sleep(50);	
		}

			 String[]sLang = { "fr","de","en","es","it","pt" };
			 mu.loadTradManually(sLang[iChoosedLang]);

			//load waves/midi
			mu.loadMidiWaveFile("/level/0.mid",true,false,0); 
			// The loop runs only for i=1, so files 0 and 1 are loaded.
			for(int i=1;i<=1;i++) mu.loadMidiWaveFile("/level/"+i+".mid",true,true,i);

			//load records
			rs = new Record();
			
			// Record slot 3 holds 1 when music is off, slot 4 the tutorial-done value written at
			// 668, and slots 0..2 the per-pilot unlocks.
			if(rs.loadInt(3)==1) mu.useMusic=false;
			else mu.useMusic=true;
			
			if(rs.loadInt(4)==7734) bTutorial = false;
			else bTutorial=true;
			
			iLevelsDone[0]=rs.loadInt(0);
			iLevelsDone[1]=rs.loadInt(1);
			iLevelsDone[2]=rs.loadInt(2);

			if(iLevelsDone[0]>4) iLevelsDone[0]=4;
			if(iLevelsDone[1]>4) iLevelsDone[1]=4;
			if(iLevelsDone[2]>4) iLevelsDone[2]=4; 
			
			draw=true;
			sc = new Scroller(176,204,22,this);      //init scroller
			int score=0;
	
			mu.startMusic(0); 
			try
			{
				while(runGame)
				{
					while(runMenu)   //exec menu
					{
						if(iMenu<=4)
						{
						  // Navigation wraps over 0..4 and skips item 2 when options are off: up
						  // from 3 goes to 1.
						  if(mu.key_num[2] || mu.up)
							{ mu.resetKeys(); iMenu--;
							  if(iMenu==2 && !mu.bUseOptions) iMenu--;
							  if(iMenu<0) iMenu=4;
							}
							if(mu.key_num[8] || mu.down)
							{ mu.resetKeys(); iMenu++;
							  if(iMenu==2 && !mu.bUseOptions) iMenu++;
							  if(iMenu>4) iMenu=0;
							}
						
							if(mu.menu_left || mu.key_num[5])
							{
								mu.menu_left=false;
								mu.key_num[5]=false;

								// Pilot choice starts with the ship centred at pixel (88,102),
								// still.
								if(iMenu==0) { bShipMove=false; iShipXFIX=88<<6; iShipYFIX=102<<6; iMenu=5; }

								if(iMenu==1) { iMenu=20; }
				
								if(iMenu==2) //switch music on/off
								{
								 mu.useMusic=!mu.useMusic;
								 // Slot 3 mirrors the flag in the form loadInt(3) reads back at
								 // start-up.
								 if(mu.useMusic) rs.iRec[3]=0; else	rs.iRec[3]=1;
								 rs.saveInfo();
								 
								 if(mu.useMusic==false) mu.stopMusic();
								 else mu.startMusic();
								}
				
								if(iMenu==3) { iMenu=21; }
								
								if(iMenu==4)
								{ runMenu=false;
								  runGame=false; }
								   
							}
							
							// The cheat starts level 5 with the current pilot at once, freeing the
							// menu images first just as a normal start does.
							if(mu.bCheatCode)
							{ runMenu=false;
							 I2Menu_a.deLoad();
							 I2Menu_b.deLoad();
							 I2Menu2.deLoad();
							 I2MenuLogo.deLoad();
							 I2EndScreen_a.deLoad();
							 I2EndScreen_b.deLoad();
							 I2Ship[0].deLoad();
							 I2Ship[1].deLoad();
							 I2Ship[2].deLoad();
							 I2Choose.deLoad();
							 applyPilotName(sPilotName[iShipNr]);
							 play = new Play(176,204,mu,this,sc);
							 play.loadShip(iShipNr);
							 play.load(5);
							 play.resetScoreEtc();
							 playGame=true;
							}
						}   
						 
						if(iMenu==5)
						{ 
						
						 if(bShipMove)
						 {
							// iShipMove is a velocity and iShipMoveD an acceleration in the same
							// fixed point. Pressing left gives 300, 190, 80, -30…, so the ship
							// nudges right and then speeds off left.
							iShipXFIX+=iShipMove;
						    // On entry the velocity changes by two thirds of the acceleration in
						    // the opposite sense, so the incoming ship slows down.
						    if(bShipEnter) iShipMove-=(iShipMoveD<<1)/3; else iShipMove+=iShipMoveD;
		
						    if(bShipEnter)
						    {
						     if(iShipMoveD<0)
						     {
						      // Stops when the next step would cross the centre, then snaps to
						      // exactly 88 px.
						      if(((iShipXFIX+iShipMove)>>6)<176/2)
						      { iShipXFIX=88<<6; bShipMove=false; }
						     }
						     else
						     if(((iShipXFIX+iShipMove)>>6)>176/2)
						     { iShipXFIX=88<<6; bShipMove=false; }
						    }
						    else
						    {
							 if(iShipMoveD<0)
							 {
							  // Once the ship is fully off the left edge, the next pilot, wrapping
							  // 2 to 0, enters from the right at 176+dx/2 px.
							  if(((iShipXFIX>>6)+I2Ship[iShipNr].dx)<0)
							  {
							 	bShipEnter=true;
							 	iShipNr++;
							  	if(iShipNr==3) iShipNr=0;
							  	if(!I2Ship[iShipNr].loaded) I2Ship[iShipNr].load();
							  	iShipXFIX=(176+(I2Ship[iShipNr].dx>>1))<<6;
							  }
							 }
							 else
							 {
							  if(((iShipXFIX>>6)-I2Ship[iShipNr].dx)>176)
							  {
							 	bShipEnter=true;
							 	iShipNr--;
							  	if(iShipNr==-1) { iShipNr=2; }
							  	if(!I2Ship[iShipNr].loaded) I2Ship[iShipNr].load();
							  	// <<5 places the entering ship at -dx/2 px, mirroring the
							  	// right-hand entry point.
							  	iShipXFIX=(-I2Ship[iShipNr].dx)<<5;
							  }
							 }
						    }
						 }

						 if((mu.left || mu.key_num[4]) && !bShipMove)
						 { iShipMove=300; iShipMoveD=-110; bShipMove=true; bShipEnter=false; }
						 if((mu.right || mu.key_num[6]) && !bShipMove)
						 { iShipMove=-300; iShipMoveD=110; bShipMove=true; bShipEnter=false; }
						 
						 if((mu.menu_right) && !bShipMove)
						 { mu.menu_right=false; 
						 	
						   sPilot = mu.sTrad[21+iShipNr*3];

		   				   iMenu=0; }

		   				 if( (mu.menu_left || mu.key_num[5]) && !bShipMove)
		   				 {
						 	mu.menu_left=false;
						   	mu.key_num[5]=false;
						   	
						   	sPilot = mu.sTrad[21+iShipNr*3];
						   	
						   	iStartLevel=0;
		   				    iMenu=6;
		   				 }
						}
						
						if(iMenu==6)
						{
						 if(mu.menu_right)
						 { mu.menu_right=false; 
		   				   iMenu=5; }
		   				 
		   				 if(mu.up || mu.key_num[2])
		   				 {
						  mu.up=mu.key_num[2]=false;
						  
						  // Restarts the swing so the newly selected name begins its motion from
						  // zero.
						  if(iLevelsDone[iShipNr]!=0) frames=0;
						  
						  iStartLevel--;
						  if(iStartLevel<0) iStartLevel=iLevelsDone[iShipNr];
						 }

						 if(mu.down || mu.key_num[8])
						 {
						  if(iLevelsDone[iShipNr]!=0) frames=0;
						 
						  mu.down=mu.key_num[8]=false;
						  iStartLevel++;
						  if(iStartLevel>iLevelsDone[iShipNr]) iStartLevel=0;
						 }

						 // Frees every menu image, then builds Play for the chosen pilot and level
						 // and passes on the tutorial flag.
						 if(mu.menu_left || mu.key_num[5])
		   				 {
						  mu.menu_left=false; mu.key_num[5]=false;
						  runMenu=false;

							 I2Menu_a.deLoad();
							 I2Menu_b.deLoad();
							 I2Menu2.deLoad();
							 I2MenuLogo.deLoad();
							 I2EndScreen_a.deLoad();
							 I2EndScreen_b.deLoad();
							 I2Ship[0].deLoad();
							 I2Ship[1].deLoad();
							 I2Ship[2].deLoad();
							 I2Choose.deLoad();
							 applyPilotName(sPilotName[iShipNr]);
							 play = new Play(176,204,mu,this,sc);
							 play.loadShip(iShipNr);
							 play.load(iStartLevel);
							 play.resetScoreEtc();
							 play.bTutorial = bTutorial;
							 playGame=true;
						 }
						}
						
						 
						// The hiscore table returns to item 1; help pages advance 21 to 24, then
						// return to item 3.
						if(iMenu>=20 && iMenu<30)
						{
						  if(mu.menu_left || mu.key_num[5])
						  { mu.key_num[5]=false; mu.menu_left=false;
						    if(iMenu==20) iMenu=1;
						    else
						    {
						     iMenu++;
						     if(iMenu==25) iMenu=3;
						    }
						  }
						  
						}
						
						if(iMenu==30 && keyboard!=null)
						{
						  // Blocks the menu loop until name entry ends, then saves the score with
						  // the entered name.
						  while(keyboard.run())
						  {
						   repaint(); //render scene
						   sleep(50);
						  }
						  rs.addHiscore(score,mu.sName);
						  rs.saveInfo();
						  keyboard=null;
						  System.gc();
						  mu.resetKeys();
						  if(bWonLastLevel) { iMenu=40; }
						  else iMenu=20;
						}
						 
						// Runs once: it starts the credits at the bottom edge, and clearing the
						// flag both lets paint draw them and stops this reset.
						if(iMenu==40 && bWonLastLevel) { iEndTexty=204; bWonLastLevel=false; }		 
														
						repaint(); //render scene
						sleep(50);
					}
	 
					while(playGame)
					{
						if(play!=null)
						{
						    // A false return ends the level; the next state is name entry, the
						    // credits or the main menu.
						    if(play.run()==false)     //out of level
							{
								bWonLastLevel=play.bWonLastLevel;
								// At the end of the tutorial, save the continue flag
								if(bTutorial && ! play.bTutorial) {
									rs.saveInt(4, 7734);
									rs.saveInfo();
									bTutorial = false;
								}
								score = play.iScore;
								playGame=false; play=null; System.gc();
								sleep(100);
								bRunning = false;
								if(rs.entersHiscore(score))
								{
						            keyboard = new Keyboard(176,204,10,55,166,160,40,170,mu,"",3);
									iMenu=30;
								}
								else
								{
								 if(bWonLastLevel) { iMenu=40; }
								 else iMenu=0;
								}
								
								runMenu=true;
								mu.startMusic(0);
							}
							
							// This key during play ends both loops, so the application quits.
							if(mu.menu_right)
							{
								playGame = false;
								runGame = false;
							}
						}
	
						repaint();
						sleep(50);
					}
	
					repaint();
					sleep(50);
				}
			}
			catch(Exception e) { System.out.println("Exception caught:"+e); }
		// Reached when runGame ends or an exception escapes the loops; either way the midlet
		// quits.
		bRunning = false;
		midlet.quit();
	}

	/**
	 * Replaces the player's name placeholder ("ABCDEF") in the texts with the selected name.
	 * Up to two placeholder slots are looked up once and then replaced at every call.
	 */
	private void applyPilotName(String playerName) {
		// Caching is needed because after the first replacement the slots no longer hold the
		// placeholder. If none is found, the search runs again on every call.
		if(pilotSlot1 == -1) {
			for (int i = 0; i < MultiOutPut.MAXNOFTRADS; i++) {
				if(mu.sTrad[i].compareTo("ABCDEF") == 0) {
					if(pilotSlot1 == -1) pilotSlot1 = i;
					else {
						pilotSlot2 = i;
						// Pushing i to the limit ends the search after the second match.
						i = MultiOutPut.MAXNOFTRADS;
					}
				}
			}
		}
		
		if(pilotSlot1 >= 0) mu.sTrad[pilotSlot1] = playerName;
		if(pilotSlot2 >= 0) mu.sTrad[pilotSlot2] = playerName;
	}
	
	/**
	 * An interrupt is ignored, so the wait may end early.
	 */
	public void sleep(int ms) { try{ Thread.sleep(ms); } catch(InterruptedException e){} }
}
