/*
 * Keeps five setting ints and a five-entry hiscore table in memory. They are read once, in the
 * constructor, from record 1 of the "game_2" record store, and saveInfo writes them back as one
 * byte record. saveInt and addHiscore change memory only, so saveInfo must run for a change to
 * persist.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/* what game_2 stores on the phone: 0-2 levels done per pilot, 3 music off (1), 4 tutorial done (7734), the hiscores */
public class Record {
	static final int NOFINTS=5;
	static final int NOFHISCORES=5;

	int []iRec=new int[NOFINTS];
	String []sHiscorePseudo=new String[NOFHISCORES];
	int []iHiscoreScore=new int[NOFHISCORES];
	RecordStore rs=null;

	public Record()
	{
		for(int i=0;i<NOFHISCORES;i++) sHiscorePseudo[i]="";
		try
		{
			rs=RecordStore.openRecordStore("game_2",true);
			// On first run the store is empty, and the ints stay 0 and the names stay empty.
			if(rs.getNumRecords()==0) return;
			// The read order must match the write order in saveInfo: the five ints, then a name
			// and a score for each slot.
			DataInputStream in=new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			for(int i=0;i<NOFINTS;i++) iRec[i]=in.readInt();
			for(int i=0;i<NOFHISCORES;i++)
			{
				sHiscorePseudo[i]=in.readUTF();
				iHiscoreScore[i]=in.readInt();
			}
		}
		catch(Exception e) { System.out.println("Record load Exception: "+e); }
	}

	public int loadInt(int i) { return iRec[i]; }

	public void saveInt(int i,int v) { iRec[i]=v; }

	/* writes the ints and the hiscores */
	public void saveInfo()
	{
		try
		{
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			DataOutputStream out=new DataOutputStream(bos);
			for(int i=0;i<NOFINTS;i++) out.writeInt(iRec[i]);
			for(int i=0;i<NOFHISCORES;i++)
			{
				out.writeUTF(sHiscorePseudo[i]);
				out.writeInt(iHiscoreScore[i]);
			}
			byte []b=bos.toByteArray();
			// The first save adds the record, which the store numbers 1; later saves overwrite it.
			if(rs.getNumRecords()==0) rs.addRecord(b,0,b.length);
			else rs.setRecord(1,b,0,b.length);
		}
		catch(Exception e) { System.out.println("Record save Exception: "+e); }
	}

	public String getHiscorePseudo(int i) { return sHiscorePseudo[i]; }

	public int getHiscoreScore(int i) { return iHiscoreScore[i]; }

	/**
	 * Strictly greater: a score equal to the lowest one does not enter.
	 */
	public boolean entersHiscore(int score) { return score>iHiscoreScore[NOFHISCORES-1]; }

	/* puts it in its place, best first; the last falls out */
	public void addHiscore(int score,String name)
	{
		int p=0;
		while(p<NOFHISCORES && score<=iHiscoreScore[p]) p++;
		if(p==NOFHISCORES) return;
		for(int i=NOFHISCORES-1;i>p;i--)
		{
			sHiscorePseudo[i]=sHiscorePseudo[i-1];
			iHiscoreScore[i]=iHiscoreScore[i-1];
		}
		sHiscorePseudo[p]=name;
		iHiscoreScore[p]=score;
	}
}
