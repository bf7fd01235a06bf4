/*
 * Saves and loads game data in four record stores, "cgw", "ZD", "BaoWu" and "task", each holding
 * one record. A save writes static Game and player fields to a byte array through a
 * DataOutputStream. It adds the record to an empty store and otherwise overwrites record 1. The
 * matching load reads the same fields back in the same order, so any change to one side must be
 * made to the other. Every method returns false on any exception. A separate instance draws a key
 * list or a memory overlay on the game canvas.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class RecordStorage
{
	/**
	 * Drawn one per row on overlay page 0.
	 */
	private final String[] keyLabels = { "2264948", "6342486", "377", "54243", "943", "7426", "4664", "6464" };

	private String statusText;

	/**
	 * -1 draws nothing.
	 */
	private int overlayPage;

	/**
	 * Static, so the most recently built instance sets the canvas used for every overlay's size.
	 */
	private static Game canvas;

	public RecordStorage(Game game)
	{
		statusText = "";
		overlayPage = -1;
		canvas = game;
	}

	/**
	 * overlayPage 0 draws the key list on a black panel. Page 1 shows total and free memory and
	 * calls System.gc after each draw. Other values draw nothing.
	 */
	public final void drawOverlay(Graphics graphics)
	{
		switch (overlayPage)
		{
		case 0:
			graphics.setColor(0);
			// The panel is inset 3 pixels on each side; the eight labels fill rows at y 30 to 170,
			// twenty pixels apart.
			graphics.fillRect(3, 3, canvas.getWidth() - 6, canvas.getHeight() - 6);
			graphics.setColor(0xFFF000);
			// Anchor 17 is HCENTER plus TOP; the 20 used below is TOP plus LEFT.
			graphics.drawString("功能键列表", canvas.getWidth() >> 1, 20, 17);
			for (int i = 0; i < keyLabels.length; i++)
			{
				graphics.drawString(keyLabels[i], 6, 30 + i * 20, 20);
			}
			break;
		case 1:
			graphics.setColor(0xFFF000);
			graphics.drawString("totalMemory:" + Runtime.getRuntime().totalMemory(),
					5, canvas.getHeight() >> 1, 20);
			graphics.drawString("freeMemory" + Runtime.getRuntime().freeMemory(), 5,
					(canvas.getHeight() >> 1) + 20, 20);
			System.gc();
			break;
		}
	}

	public final void setOverlayPage(int page)
	{
		overlayPage = page;
	}

	/**
	 * Record layout: the settings ints, rewardCount, a name count, then each name as UTF.
	 */
	public static boolean saveSettings()
	{
		System.out.println("<saveName>");
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try
		{
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// The length of settings is not stored. The load reads as many ints as the array
			// holds at that time, so the length must stay the same between save and load.
			for (int i = 0; i < Game.settings.length; i++)
			{
				dos.writeInt(Game.settings[i]);
			}
			dos.writeInt(Game.rewardCount);
			dos.writeInt(Game.nameList.length);
			for (int i = 0; i < Game.nameList.length; i++)
			{
				dos.writeUTF(Game.nameList[i]);
			}
			byte[] data = baos.toByteArray();
			baos.close();
			dos.close();
			// Passing true creates the store if missing; the first record added to a new store
			// gets id 1, which later saves overwrite.
			RecordStore records = RecordStore.openRecordStore("cgw", true);
			if (records.getNumRecords() == 0)
			{
				records.addRecord(data, 0, data.length);
			}
			else
			{
				records.setRecord(1, data, 0, data.length);
			}
			records.closeRecordStore();
			return true;
		}
		catch (Exception e)
		{
			System.out.println("save game err--------" + e);
			return false;
		}
	}

	/**
	 * Opening without create throws when no save exists, which ends in the catch and returns
	 * false.
	 */
	public static boolean loadSettings()
	{
		System.out.println("<readName>");
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		RecordStore records = null;
		try
		{
			records = RecordStore.openRecordStore("cgw", false);
			if (records == null)
			{
				return false;
			}
			bais = new ByteArrayInputStream(records.getRecord(1));
			dis = new DataInputStream(bais);
			// Values read before a failure stay in the game fields, because they are written
			// straight into them.
			for (int i = 0; i < Game.settings.length; i++)
			{
				Game.settings[i] = dis.readInt();
			}
			Game.rewardCount = dis.readInt();
			// The name list is replaced by an array of the stored size.
			Game.nameList = new String[dis.readInt()];
			for (int i = 0; i < Game.nameList.length; i++)
			{
				Game.nameList[i] = dis.readUTF();
			}
			bais.close();
			dis.close();
			records.closeRecordStore();
			return true;
		}
		catch (Exception e)
		{
			closeAfterError(records);
			return false;
		}
	}

	/**
	 * Record layout: stage, sub-stage, lives, seven player stats, every high score with no length,
	 * rewardCount, defense, gold and skill points.
	 */
	public static boolean saveGame()
	{
		System.out.println("<saveGame>");
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try
		{
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeInt(Game.stage);
			dos.writeInt(Game.subStage);
			dos.writeInt(Game.lives);
			dos.writeInt(Game.player.getLevel());
			dos.writeInt(Game.player.getExp());
			dos.writeInt(Game.player.getHp());
			dos.writeInt(Game.player.getMaxHp());
			dos.writeInt(Game.player.getMp());
			dos.writeInt(Game.player.getMaxMp());
			dos.writeInt(Game.player.getAttack());
			for (int i = 0; i < Game.highScores.length; i++)
			{
				dos.writeInt(Game.highScores[i]);
			}
			dos.writeInt(Game.rewardCount);
			dos.writeInt(Game.player.getDefense());
			dos.writeInt(Game.player.gold);
			dos.writeInt(Game.player.getSkillPoints());
			byte[] data = baos.toByteArray();
			baos.close();
			dos.close();
			RecordStore rs = RecordStore.openRecordStore("ZD", true);
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(data, 0, data.length);
			}
			else
			{
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
			return true;
		}
		catch (Exception e)
		{
			System.out.println("save game err--------" + e);
			return false;
		}
	}

	public static boolean loadGame()
	{
		System.out.println("<readGame>");
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		// 0 means the failure came before reading the record's fields, 1 means during them; it is
		// printed with the error.
		int debug = 0;
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("ZD", false);
			if (rs == null)
			{
				return false;
			}
			bais = new ByteArrayInputStream(rs.getRecord(1));
			dis = new DataInputStream(bais);
			debug = 1;
			Game.stage = dis.readInt();
			Game.subStage = dis.readInt();
			Game.lives = dis.readInt();
			Game.player.setLevel(dis.readInt());
			Game.player.setExp(dis.readInt());
			Game.player.setHp(dis.readInt());
			Game.player.setMaxHp(dis.readInt());
			Game.player.setMp(dis.readInt());
			Game.player.setMaxMp(dis.readInt());
			Game.player.setAttack(dis.readInt());
			for (int i = 0; i < Game.highScores.length; i++)
			{
				Game.highScores[i] = dis.readInt();
			}
			Game.rewardCount = dis.readInt();
			Game.player.setDefense(dis.readInt());
			Game.player.gold = dis.readInt();
			Game.player.skillPoints = dis.readInt();
			bais.close();
			dis.close();
			rs.closeRecordStore();
			return true;
		}
		catch (Exception e)
		{
			System.err.println("E: " + e + " debug=" + debug);
			closeAfterError(rs);
			return false;
		}
	}

	/**
	 * Record layout: event count, each event as UTF, then the item amounts with no length. An
	 * event that is not a String makes the cast throw and the save return false.
	 */
	public static boolean saveTreasures()
	{
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try
		{
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeInt(Game.eventQueue.size());
			for (int i = 0; i < Game.eventQueue.size(); i++)
			{
				dos.writeUTF((String) Game.eventQueue.elementAt(i));
			}
			for (int i = 0; i < Game.itemAmounts.length; i++)
			{
				dos.writeInt(Game.itemAmounts[i]);
			}
			byte[] data = baos.toByteArray();
			baos.close();
			dos.close();
			RecordStore rs = RecordStore.openRecordStore("BaoWu", true);
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(data, 0, data.length);
			}
			else
			{
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static boolean loadTreasures()
	{
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("BaoWu", false);
			if (rs == null)
			{
				return false;
			}
			bais = new ByteArrayInputStream(rs.getRecord(1));
			dis = new DataInputStream(bais);
			// Cleared first so a load replaces the queue; a failure part way leaves only the
			// events read so far.
			Game.eventQueue.removeAllElements();
			int len = dis.readInt();
			for (int i = 0; i < len; i++)
			{
				String event = dis.readUTF();
				Game.eventQueue.addElement(event);
			}
			for (int i = 0; i < Game.itemAmounts.length; i++)
			{
				Game.itemAmounts[i] = dis.readInt();
			}
			bais.close();
			dis.close();
			rs.closeRecordStore();
			return true;
		}
		catch (Exception e)
		{
			closeAfterError(rs);
			return false;
		}
	}

	/**
	 * Record layout: selected task, entry count, each entry's key, length and ints, then the task
	 * states, completedCount and questTarget.
	 */
	public static boolean saveTasks()
	{
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try
		{
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeInt(Game.questLog.getSelectedTask());
			Enumeration keys = Game.questLog.progress.keys();
			// The two enumerations are read in step, so each key is written with the value at the
			// same position.
			Enumeration values = Game.questLog.progress.elements();
			dos.writeInt(Game.questLog.progress.size());
			for (; keys.hasMoreElements();)
			{
				dos.writeUTF((String) keys.nextElement());
				int[] data = (int[]) values.nextElement();
				dos.writeInt(data.length);
				for (int i = 0; i < data.length; i++)
				{
					dos.writeInt(data[i]);
				}
			}
			for (int i = 0; i < Game.questLog.taskState.length; i++)
			{
				dos.writeInt(Game.questLog.taskState[i]);
			}
			dos.writeInt(Game.questLog.completedCount);
			dos.writeInt(QuestLog.questTarget);
			byte[] data = baos.toByteArray();
			baos.close();
			dos.close();
			RecordStore rs = RecordStore.openRecordStore("task", true);
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(data, 0, data.length);
			}
			else
			{
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Entries are put into the existing table without clearing it: saved keys replace current
	 * ones, other keys stay.
	 */
	public static boolean loadTasks()
	{
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("task", false);
			if (rs == null)
			{
				return false;
			}
			bais = new ByteArrayInputStream(rs.getRecord(1));
			dis = new DataInputStream(bais);
			Game.questLog.setSelectedTask(dis.readInt());
			int len = dis.readInt();
			for (int i = 0; i < len; i++)
			{
				String key = dis.readUTF();
				int length = dis.readInt();
				int[] data = new int[length];
				for (int j = 0; j < data.length; j++)
				{
					data[j] = dis.readInt();
					// Ends up holding the last int of the last entry read.
					QuestLog.progressValue = data[j];
				}
				Game.questLog.progress.put(key, data);
			}
			for (int i = 0; i < Game.questLog.taskState.length; i++)
			{
				Game.questLog.taskState[i] = dis.readInt();
			}
			Game.questLog.completedCount = dis.readInt();
			QuestLog.questTarget = dis.readInt();
			bais.close();
			dis.close();
			rs.closeRecordStore();
			return true;
		}
		catch (Exception e)
		{
			closeAfterError(rs);
			return false;
		}
	}

	/**
	 * A read that fails after its store opened still closes the store; a store that never opened
	 * is null.
	 */
	private static void closeAfterError(RecordStore rs)
	{
		try
		{
			if (rs != null)
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
		}
	}
}
