package game;

import javax.microedition.lcdui.Graphics;

/* the name entry: a grid of letters in the box x1,y1 to x2,y2 */
public class Keyboard {
	static final String LETTERS="ABCDEFGHIJKLMNOPQRSTUVWXYZ.-";
	static final int COLS=7;

	int iX1,iY1,iCellWi,iCellHe,iNameX,iNameY,iMaxLen;
	int iCursor=0;
	String sName;
	MultiOutPut mu;

	public Keyboard(int width,int height,int x1,int y1,int x2,int y2,int xName,int yName,MultiOutPut mu,String sStart,int maxLen)
	{
		iX1=x1;
		iY1=y1;
		iCellWi=(x2-x1)/COLS;
		iCellHe=(y2-y1)/(LETTERS.length()/COLS);
		iNameX=xName;
		iNameY=yName;
		this.mu=mu;
		sName=sStart;
		iMaxLen=maxLen;
		mu.resetKeys();	//a fire key still held from the game takes no letter
	}

	/* false once the name is complete, in mu.sName */
	public boolean run()
	{
		int iMove=0;
		if(mu.left || mu.key_num[4]) iMove=-1;
		if(mu.right || mu.key_num[6]) iMove=1;
		if(mu.up || mu.key_num[2]) iMove=-COLS;
		if(mu.down || mu.key_num[8]) iMove=COLS;
		if(iMove!=0)
		{
			mu.resetKeys();
			iCursor=(iCursor+iMove+LETTERS.length())%LETTERS.length();
		}

		if(mu.key_num[5])
		{
			mu.resetKeys();
			sName+=LETTERS.charAt(iCursor);
			if(sName.length()>=iMaxLen) { mu.sName=sName; return false; }
		}
		return true;
	}

	public void paint(Graphics g)
	{
		for(int i=0;i<LETTERS.length();i++)
		{
			int x=iX1+(i%COLS)*iCellWi,y=iY1+(i/COLS)*iCellHe;
			mu.cheatPrint(g,x+4,y+2,LETTERS.substring(i,i+1));
			if(i==iCursor) g.drawRect(x,y,iCellWi-1,iCellHe-1);
		}
		mu.cheatPrint(g,iNameX,iNameY,sName+"_");
	}
}
