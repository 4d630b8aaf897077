package game;

import javax.microedition.lcdui.Graphics;

/* the game itself: the map scrolls up, the plane shoots the enemies placed in the map */
public class Play {
	/**
	 * The last level still ends the game when its top is reached; a level above it ends it too.
	 */
	static final int LASTLEVEL=4;	//level 5 is the bonus level of the cheat code
	static final int NOFLIVES=3;
	static final int MAXNOFOBJ=200;
	static final int MAXNOFSHOTS=8;
	static final int SHIPSPEED=4,SHOTSPEED=8;
	static final int TUTFIRST=60,TUTPAGES=2,TUTLINES=3,TUTFRAMES=60;	//tutorial texts

	int iWidth,iHeight;
	MultiOutPut mu;
	GameScreen gs;
	Scroller sc;

	Image2 I2Ship,I2Enemies,I2Shot;
	int iPilot;
	int iShipX,iShipY;
	int iLevel;
	int iScrollY;	//top of the view in the map, in pixels
	int iScore,iLives;
	boolean bWonLastLevel=false;
	boolean bTutorial=false;
	int iTutorial=0;

	int iNofObj;
	int []iObjX=new int[MAXNOFOBJ],iObjY=new int[MAXNOFOBJ],iObjType=new int[MAXNOFOBJ];	//centres in map pixels
	boolean []bObjAlive=new boolean[MAXNOFOBJ];
	int []iShotX=new int[MAXNOFSHOTS],iShotY=new int[MAXNOFSHOTS];
	boolean []bShot=new boolean[MAXNOFSHOTS];
	int iShotDelay=0;

	public Play(int width,int height,MultiOutPut mu,GameScreen gs,Scroller sc)
	{
		iWidth=width;
		iHeight=height;
		this.mu=mu;
		this.gs=gs;
		this.sc=sc;
		I2Enemies=new Image2("/gfx/enemies.png",3,1,true);	//one frame a type
		I2Shot=new Image2("/gfx/shot.png",1,1,true);
	}

	public void loadShip(int pilot)
	{
		iPilot=pilot;
		I2Ship=new Image2("/gfx/avion"+pilot+".png",1,1,true);
	}

	public void load(int level)
	{
		iLevel=level;
		// The next level to start after this frame becomes the cheat level only if the cheat is
		// entered again.
		mu.bCheatCode=false;	//the cheat has started its level
		sc.loadMap(level);
		sc.loadTileSet(level);
		// The view starts at the map's bottom. For example, a 100-tile map with a 13-tile view and
		// 16-pixel tiles gives (100-13)*16=1392.
		iScrollY=(sc.iMapTileHe-sc.iTileHe)*sc.iTileSize;	//the map's bottom
		sc.setScrollerPos(0,iScrollY);

		iNofObj=sc.iNofLayer1;
		for(int i=0;i<iNofObj;i++)
		{
			// The tile's centre: column 3 with 16-pixel tiles gives 3*16+8=56.
			iObjX[i]=sc.sLayer1[i*3]*sc.iTileSize+(sc.iTileSize>>1);
			iObjY[i]=sc.sLayer1[i*3+1]*sc.iTileSize+(sc.iTileSize>>1);
			iObjType[i]=sc.sLayer1[i*3+2];
			bObjAlive[i]=true;
		}
		for(int s=0;s<MAXNOFSHOTS;s++) bShot[s]=false;
		iShipX=iWidth>>1;
		iShipY=iHeight-30;
		mu.startMusic(1);
	}

	public void resetScoreEtc()
	{
		iScore=0;
		iLives=NOFLIVES;
	}

	/**
	 * This is a square test with a strict bound, not a circle: a distance equal to r misses.
	 */
	static boolean touches(int x1,int y1,int x2,int y2,int r) { return Math.abs(x1-x2)<r && Math.abs(y1-y2)<r; }

	/* one frame; false when the game is over or the last level is won */
	public boolean run()
	{
		// The tutorial freezes scrolling, moving and shooting for TUTPAGES*TUTFRAMES=120 frames.
		if(bTutorial)
		{
			iTutorial++;
			if(iTutorial>=TUTPAGES*TUTFRAMES) bTutorial=false;
			return true;
		}

		// This must move in step with the scroller, or the sprites drift off the tiles.
		iScrollY--;
		sc.up(1);

		if(mu.left || mu.key_num[4]) iShipX-=SHIPSPEED;
		if(mu.right || mu.key_num[6]) iShipX+=SHIPSPEED;
		if(mu.up || mu.key_num[2]) iShipY-=SHIPSPEED;
		if(mu.down || mu.key_num[8]) iShipY+=SHIPSPEED;
		// Keeps the whole sprite on screen, since the ship is held by its centre.
		iShipX=Math.max(I2Ship.dx>>1,Math.min(iWidth-(I2Ship.dx>>1),iShipX));
		iShipY=Math.max(I2Ship.dy>>1,Math.min(iHeight-(I2Ship.dy>>1),iShipY));

		if(iShotDelay>0) iShotDelay--;
		// After a shot, iShotDelay is 4, so at most one shot leaves every fourth frame and only
		// into a free slot.
		for(int s=0;s<MAXNOFSHOTS;s++)
		{
			// Shots are in screen pixels, so they die at the top of the screen.
			if(bShot[s]) { iShotY[s]-=SHOTSPEED; if(iShotY[s]<0) bShot[s]=false; }
			else if(mu.key_num[5] && iShotDelay==0)
			{
				bShot[s]=true;
				iShotX[s]=iShipX;
				iShotY[s]=iShipY-(I2Ship.dy>>1);
				iShotDelay=4;
			}
		}

		for(int i=0;i<iNofObj;i++)
		{
			// Enemies are in map pixels. They wait until they are less than one sprite height
			// above the view.
			if(!bObjAlive[i] || iObjY[i]-iScrollY<-I2Enemies.dy) continue;	//its row is not in view yet

			//its type decides how it moves: 0 stays on the ground, 1 dives, 2 follows the plane
			if(iObjType[i]==1) iObjY[i]+=2;
			if(iObjType[i]==2) { if(iObjX[i]<iShipX) iObjX[i]++; else iObjX[i]--; }

			// The ship and shots are in screen pixels, so the test uses this screen y.
			int y=iObjY[i]-iScrollY;
			// An enemy that slips below the screen dies without scoring.
			if(y>iHeight+I2Enemies.dy) { bObjAlive[i]=false; continue; }

			// The loop stops at the first hit, so one enemy uses up one shot.
			for(int s=0;s<MAXNOFSHOTS && bObjAlive[i];s++)
			{
				if(bShot[s] && touches(iObjX[i],y,iShotX[s],iShotY[s],(I2Enemies.dx+I2Shot.dx)>>1))
				{
					bShot[s]=false;
					bObjAlive[i]=false;
					// A hit scores 10, 20 or 30 points for types 0, 1 and 2.
					iScore+=(iObjType[i]+1)*10;
				}
			}

			if(bObjAlive[i] && touches(iObjX[i],y,iShipX,iShipY,(I2Enemies.dx+I2Ship.dx)>>1))
			{
				bObjAlive[i]=false;
				iLives--;
				// Returns at once, so enemies after this one are not moved this frame.
				if(iLives<=0) { bWonLastLevel=false; return false; }
			}
		}

		if(iScrollY<=0)	//the map's top is reached
		{
			if(iLevel>=LASTLEVEL) { bWonLastLevel=true; return false; }
			gs.checkLevelsDone(iLevel);
			// Score and lives carry over; load resets only the map, enemies and shots.
			load(iLevel+1);
		}
		return true;
	}

	public void paint(Graphics g)
	{
		sc.paint(g,0,0);
		for(int i=0;i<iNofObj;i++)
			if(bObjAlive[i]) I2Enemies.drawFrame(g,iObjX[i]-(I2Enemies.dx>>1),iObjY[i]-iScrollY-(I2Enemies.dy>>1),iObjType[i],0);
		for(int s=0;s<MAXNOFSHOTS;s++)
			if(bShot[s]) I2Shot.drawCentered(g,iShotX[s],iShotY[s]);
		I2Ship.drawCentered(g,iShipX,iShipY);

		mu.setFont(0);
		mu.print(g,2,2,21+iPilot*3);
		mu.printValue(g,-2,2,iScore,8);
		mu.cheatPrint(g,2,-2,mu.sTrad[54]+" "+iLives,32);
		if(bTutorial)
			for(int l=0;l<TUTLINES;l++)
				mu.print(g,0,80+l*mu.iCharSizeY[0],TUTFIRST+(iTutorial/TUTFRAMES)*TUTLINES+l,2);
	}
}
