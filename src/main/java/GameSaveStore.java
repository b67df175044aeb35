import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Handles saving and loading of game records (save slots, names, scores)
// Uses RecordStore for persistent storage

final public class GameSaveStore
{
  public String[] slotNames = { "1AAAA",  // Name for save slot 1
				 "2AAAA",  // Name for save slot 2
				 "3AAAA",  // Name for save slot 3
				 "4AAAA",  // Name for save slot 4
				 "5AAAA",  // Name for save slot 5
				 "6AAAA",  // Name for save slot 6
				 "7AAAA",  // Name for save slot 7
				 "8AAAA",  // Name for save slot 8
				 "9AAAA",  // Name for save slot 9
				 "10AAA"   // Name for save slot 10
  };
  
    // Default scores, written after the names when the store is reset
  public String[] slotScores = { "5000", 
				  "4000",
				  "3000", 
				  "2500", 
				  "2000", 
				  "1500",  
				  "1000", 
				  "900",
				  "800",
				  "700"
 };

  public int namedSlotCount = 10;  // Number of name records (and of score records)
  public int slotCount = 7;        // Number of save slot records at the start of the store
  public int totalRecords = 0;     // Total number of records in RecordStore
  public static int saveRecordId = 1;  // ID for the main save game record
  public static int levelRecordId = 2;
  public static int livesRecordId = 3;
  public static int itemsRecordId = 4;
  public static int soundRecordId = 5;
  /**
   * All of these IDs lie within 1..slotCount, so save() clears them and reset() sets them to
   * "empty". An ID above totalRecords does not exist.
   */
  public static int languageRecordId = 7;
  public static String emptyValue = "empty"; // Value used for empty slots
  public static String storeName = new String("SAVEGAME");  // RecordStore name

  // Constructor - initialize the record store
  public GameSaveStore()
  {
    // Calculate total records needed: save slots + named slots + score slots
    this.totalRecords = this.slotCount + this.namedSlotCount * 2;
    RecordStore store = null;

    try {
      // Open or create the record store
      store = RecordStore.openRecordStore(storeName, true);
      int size = store.getNumRecords();
      
      // If record store is empty, initialize it
      if (size == 0) {
	// Only a store with no records is filled. A store that already holds records is kept as it is,
	// even if its record count differs from totalRecords.
	this.reset();
      }
    }
    catch (RecordStoreException e) {
      // If error, just close and continue
    }

    closeStore(store);
  }

  // Offset an index past the save slots and the name records
  public final int indexAfterNames(int i)
  {
    // This maps a zero-based score index onto its record ID. For example, with 7 slots and 10
    // names, i = 0 gives 17 (the last name record) and i = 1 gives 18 (the first score record).
    return i + this.slotCount + this.namedSlotCount;
  }

  // Offset an index past the save slots (just returns i + slotCount)
  public final int indexAfterSlots(int i)
  {
    // This maps an index onto the name records. For example, i = 1 gives 8, the first name record,
    // and i = 10 gives 17, the last one.
    return i + this.slotCount;
  }

  // Clears all save slots but keeps names and scores
  public final void save()
  {
    RecordStore store = null;
    
    try {
      store = RecordStore.openRecordStore(this.storeName, true);
      int size = store.getNumRecords();
      
      // A store with no records has never been laid out, so it gets the full default layout rather
      // than having its slots cleared.
      if (size == 0) {
	// Store is empty, reset it
	this.reset();
      }
      else {
	// Clear all save slots (records 1 to slotCount)
	byte[] message = this.emptyValue.getBytes();
	// Every record from 1 to slotCount is overwritten, including the level, lives, items, sound
	// and language records, and record 6, which has no named ID.
	for (int i = 1; i <= this.slotCount; i++) {
	  store.setRecord(i, message, 0, message.length);
	}
      }
    }
    catch (RecordStoreException e) {
      // Error handling - just close store
    }

    closeStore(store);
  }

  // Delete and recreate the record store with default values
  // Used to initialize or reset all saved data
  public final void reset()
  {
    RecordStore store = null;
    
    // First, try to delete existing record store
    try {
      // Deletion fails when the store does not exist. That failure is ignored so the store can
      // still be created below.
      RecordStore.deleteRecordStore(storeName);
    }
    catch (RecordStoreException e) {
      // If it doesn't exist, that's okay
    }

    try {
      // Create new empty record store
      store = RecordStore.openRecordStore(this.storeName, true);
      byte[] message = this.emptyValue.getBytes();
      
      // Add all records (save slots, name slots, score slots)
      for (int i = 1; i <= this.totalRecords; i++) {
	// The first slotCount records get the "empty" marker, which hasSavedGame() tests for.
	if (i <= slotCount) {
	  // Save slots - fill with "empty"
	  store.addRecord(message, 0, message.length);
	}
	else { 
	  String value = null;
	  // Record IDs on a freshly created store are handed out from 1 in order, so this layout
	  // holds: IDs 1..7 are save slots, 8..17 are names, 18..27 are scores. For example, i = 8
	  // gives slotNames[0] and i = 18 gives slotScores[0].
	  if ( i - slotCount <= namedSlotCount) {
	    // Named slots - fill with default names
	    value = this.slotNames[i - slotCount - 1];
	  }
	  else {
	    // Score slots - fill with scores
	    value = this.slotScores[i - slotCount - 1 - namedSlotCount];
	  }
	  
	  // message is reassigned here. The slot branch above runs only for i <= slotCount, so it
	  // still writes the "empty" bytes.
	  message = value.getBytes();
	  store.addRecord(message, 0, message.length);
	}
      }
    }

    catch (RecordStoreException e) {
      // Error handling - just close store
    }

    closeStore(store);
  } 

  // Check if there's a saved game available
  public final boolean hasSavedGame()
  {
    String tempVal = null;
    // Read the main save record (record 1)
    tempVal = this.readRecord(this.saveRecordId);
    // If record contains "empty", or could not be read, no save exists
    if (tempVal.trim().equals(this.emptyValue) || tempVal.trim().equals("")) {
      return false;
    }
    // Otherwise, there's a saved game
    else
      return true;
  }

  // Read a record from the record store by index
  public final String readRecord(int index)
  {
    String data = null;
    RecordStore store = null;
    ByteArrayInputStream input = null;
    DataInputStream inputStream = null;
    
    // Open the record store
    try {  
      store = RecordStore.openRecordStore(this.storeName, true);
    }
    catch (Exception e) {
      // If open fails, will handle in try-catch below
    }
    
    try {  
      try {
	// Get record bytes
	byte[] record = store.getRecord(index);
	
	// Convert bytes to string
	input = new ByteArrayInputStream(record);
	inputStream = new DataInputStream(input);
	data = readString(inputStream);		
      }
      catch (InvalidRecordIDException e) {
	// Record doesn't exist - throw exception
	throw new Exception("Failed open record");
      }
}
    catch(Exception e) {
      // Return empty string on error
      data = "";
    }

    // RecordStore opens are counted, so every method closes the handle it opened. An unmatched
    // open would leave the store open.
    closeStore(store);
    return data;
  }

  // Helper method to close record store
  public final void closeStore(RecordStore store)
  {
    try {
      // store may be null when the open failed. The exception that follows is swallowed here along
      // with any close error.
      store.closeRecordStore();    
    }
    catch(Exception e) {
      // Ignore errors when closing
    }

  }

  // Read a string from an InputStream (reads byte-by-byte)
  public final String readString(InputStream iStream) 
  {
    byte[] b = new byte[1];
    String s = "";
    try {
      int i = 0;
      // Read one byte at a time until end of stream
      while ((i = iStream.read(b)) != -1) {
	// Each byte is decoded on its own. Text written with getBytes() therefore reads back unchanged
	// only when every character encodes to a single byte.
	String word = new String(b);
	s = s + word; // Build string from bytes
      }		
    } 
    catch(Exception e) {
      // Return whatever we've read so far
    }
    return s;
  }

  // Write a string to a record in the record store
  public final void writeRecord(int recordId, String data)
  {
    // Open the record store
    RecordStore store = null;
    try {  
      store = RecordStore.openRecordStore(this.storeName, true);
    }
    catch (Exception e) {
      // Handle error
    }

    // Convert string to bytes and write to record
    byte[] byteArray = data.getBytes();
    try {
      // setRecord only replaces an existing record. An ID outside 1..totalRecords raises a
      // RecordStoreException, which is ignored here, so the write is lost.
      store.setRecord(recordId, byteArray, 0, byteArray.length);
    }
    catch(RecordStoreException e) {
      // Handle error
    }

    closeStore(store);
  }

  // Returns level data string for a given level number (1-50)
  // Level data: level name followed by numeric values, terminated by "FF"
  // Any other level number returns "ENDGAME"
 
public static final String getLevelData(int level) {
  // check if level values within range
  if (level <= 50) {
    // Any level outside 1..50, including zero and negative values, reaches the default branch and
    // gets "ENDGAME".
    switch (level) {
      case 1:
        return "SMALLVILLE 5 5 1 1 0 0 0 0 0 0 1 2 5 0 0 2 5 2 0 0 5 2 0 0 0 0 0 0 0 FF";
      case 2:
  return "ICE_TIME 7 6 3 4 0 0 0 0 0 0 0 0 0 0 5 0 0 0 0 1 2 4 2 1 0 0 5 0 5 0 5 0 0 2 4 1 4 2 0 0 0 0 0 0 0 0 FF";
      case 3:
  return "SLIDERS 7 7 1 2 0 0 0 0 0 0 0 0 0 5 2 5 0 0 0 1 4 4 4 1 0 0 5 4 2 4 2 0 0 2 4 4 4 5 0 0 0 1 5 1 0 0 0 0 0 0 0 0 0 FF";
      case 4:
  return "BASICS 7 7 1 1 0 0 0 0 0 0 0 0 1 5 1 6 5 0 0 0 0 2 5 1 0 0 0 0 5 2 0 0 0 6 2 1 1 0 0 0 5 4 5 0 0 0 0 0 0 0 0 0 0 FF";
      case 5:
        return "NEWINTOMEDBOMB 7 5 1 1 0 0 0 0 0 0 0 0 1 0 5 2 5 0 0 5 2 6 2 5 0 0 5 4 5 5 0 0 0 0 0 0 0 0 0 FF";
      case 6:
  return "MEDB_INTRO 8 6 1 1 0 0 0 0 0 0 0 0 0 1 5 0 1 5 6 0 0 0 2 4 4 2 0 0 0 5 2 6 4 2 5 0 0 0 2 5 5 2 0 0 0 0 0 0 0 0 0 0 FF";
      case 7:
  return "MINES_INTRO 7 6 1 1 0 0 0 0 0 0 0 0 1 2 53 2 53 0 0 53 2 53 0 53 0 0 1 53 1 4 1 0 0 53 53 53 0 0 0 0 0 0 0 0 0 0 FF";
      case 8:
  return "MINESOR 7 6 3 3 0 0 0 0 0 0 0 0 53 4 53 4 53 0 0 4 53 4 53 4 0 0 53 2 1 2 53 0 0 2 4 53 4 2 0 0 0 0 0 0 0 0 FF";
      case 9:
  return "MINES_TWO 6 7 2 3 0 0 0 0 0 0 0 2 53 54 2 0 0 53 4 4 53 0 0 2 1 53 2 0 0 53 4 4 53 0 0 2 53 54 2 0 0 0 0 0 0 0 FF";
      case 10:
  return "MEDMINES 7 7 4 3 0 0 0 0 0 0 0 0 53 4 2 4 53 0 0 4 2 53 0 4 0 0 53 54 1 1 2 0 0 4 2 53 0 4 0 0 53 4 1 4 53 0 0 0 0 0 0 0 0 FF";
      case 11:
  return "SLOT_INTRO 7 6 5 1 0 0 0 0 0 0 0 0 67 11 68 6 1 0 0 6 0 5 0 48 0 0 67 57 57 57 66 0 0 5 4 4 4 5 0 0 0 0 0 0 0 0 FF";
      case 12:
  return "SLOTEASE 7 6 2 3 0 0 0 0 0 0 0 0 63 68 0 5 2 0 0 8 6 63 45 5 0 0 65 57 66 5 2 0 0 6 2 0 67 45 0 0 0 0 0 0 0 0 FF";
      case 13:
  return "SLOT_MEDBOMB1 8 7 1 1 0 0 0 0 0 0 0 0 0 1 2 53 2 53 5 0 0 53 4 4 4 4 69 0 0 2 53 4 53 4 9 0 0 5 4 4 4 4 70 0 0 6 67 44 53 54 2 0 0 0 0 0 0 0 0 0 FF";
      case 14:
  // Level names repeat: "SLOT_INTRO" appears for levels 11 and 14, and "BIG_BOMB_INTRO" for levels
  // 16 and 20. A name does not identify a level, so look levels up by number.
  return "SLOT_INTRO 7 7 3 3 0 0 0 0 0 0 0 0 0 0 67 12 68 0 0 53 4 53 4 5 0 0 2 53 67 12 68 0 0 53 4 53 4 2 0 0 67 12 68 0 6 0 0 0 0 0 0 0 0 FF";
      case 15:
  return "bigslot 9 8 3 2 0 0 0 0 0 0 0 0 0 0 67 12 68 4 4 4 2 0 0 2 0 1 0 2 6 5 0 0 48 0 67 12 68 0 1 0 0 56 4 4 4 4 4 2 0 0 70 0 67 12 68 0 6 0 0 5 2 5 2 5 2 5 0 0 0 0 0 0 0 0 0 0 FF";
      case 16:
  return "BIG_BOMB_INTRO 8 7 4 3 0 0 0 0 0 0 0 0 0 2 5 6 5 4 5 0 0 4 0 2 0 0 1 0 0 53 5 7 1 2 6 0 0 4 0 2 0 0 5 0 0 5 2 2 5 5 2 0 0 0 0 0 0 0 0 0 FF";
      case 17:
  return "BIGBOMB_SLOT 8 8 6 6 0 0 0 0 0 0 0 0 0 6 67 57 57 64 6 0 0 5 2 6 5 10 2 0 0 6 67 57 57 66 6 0 0 0 0 2 5 0 0 0 0 5 5 4 4 6 5 0 0 5 2 5 2 2 1 0 0 0 0 0 0 0 0 0 FF";
      case 18:
  return "ABOMB_INTRO 7 8 4 1 0 0 0 0 0 0 0 0 71 2 2 1 71 0 0 2 5 2 5 6 0 0 0 0 71 0 0 0 0 0 5 4 5 0 0 0 2 5 1 5 2 0 0 71 2 5 2 71 0 0 0 0 0 0 0 0 FF";
      case 19:
  return "ABOMB_2 8 7 5 1 0 0 0 0 0 0 0 0 0 1 4 5 2 1 5 0 0 2 0 6 0 0 4 0 0 5 5 2 71 2 72 0 0 4 0 0 2 0 5 0 0 5 2 1 71 4 1 0 0 0 0 0 0 0 0 0 FF";
      case 20:
  return "BIG_BOMB_INTRO 9 8 1 2 0 0 0 0 0 0 0 0 0 0 2 67 26 57 68 0 0 0 0 1 0 70 0 53 5 0 0 0 6 4 52 67 11 68 2 0 0 67 11 68 6 4 6 2 0 0 5 0 1 0 0 5 0 0 0 6 67 12 57 68 0 0 0 0 0 0 0 0 0 0 0 0 FF";
      case 21:
  return "TELE01 8 7 2 3 0 0 0 0 0 0 0 0 0 75 6 2 0 2 5 0 0 2 5 2 5 6 1 0 0 0 1 0 0 1 0 0 0 1 5 2 2 6 75 0 0 75 5 4 4 5 5 0 0 0 0 0 0 0 0 0 FF";
      case 22:
  return "TELECUBE 8 7 1 1 0 0 0 0 0 0 0 0 0 1 4 53 53 4 53 0 0 4 2 75 4 53 4 0 0 53 4 4 4 4 53 0 0 4 53 53 2 53 4 0 0 2 53 4 4 53 75 0 0 0 0 0 0 0 0 0 FF";
      case 23:
    return "LINKSYS 9 8 1 1 0 0 0 0 0 0 0 0 0 0 1 2 53 4 2 72 53 0 0 4 72 0 2 53 0 4 0 0 2 4 53 4 71 53 4 0 0 53 53 4 4 2 0 71 0 0 4 2 4 2 4 4 53 0 0 53 4 71 0 2 53 2 0 0 0 0 0 0 0 0 0 0 FF";
      case 24:
    return "RIVETROCK 8 7 1 1 0 0 0 0 0 0 0 0 0 1 2 0 53 4 53 0 0 53 4 2 4 3 4 0 0 4 3 67 57 45 53 0 0 53 4 53 4 3 4 0 0 4 53 0 2 4 53 0 0 0 0 0 0 0 0 0 FF";
      case 25:
    return "SWELLHEAD 8 8 1 2 0 0 0 0 0 0 0 0 0 0 75 74 53 2 0 0 0 1 74 4 2 74 75 0 0 0 0 0 0 6 4 0 0 0 0 0 0 4 53 0 0 75 6 2 75 74 2 0 0 0 74 2 53 2 0 0 0 0 0 0 0 0 0 0 FF";
      case 26:
    return "SWELLHEAD2 8 7 2 1 0 0 0 0 0 0 0 0 0 2 1 2 0 75 74 0 0 53 4 53 42 57 64 0 0 0 5 74 0 53 70 0 0 53 4 3 4 4 2 0 0 75 2 53 0 54 53 0 0 0 0 0 0 0 0 0 FF";
      case 27:
    return "SWELLHEAD3 8 7 1 1 0 0 0 0 0 0 0 0 0 1 4 2 71 74 2 0 0 4 53 4 53 4 75 0 0 4 4 4 4 5 2 0 0 71 2 5 4 4 75 0 0 2 4 2 75 4 6 0 0 0 0 0 0 0 0 0 FF";
      case 28:
    return "LONGFLAT 11 6 1 3 0 0 0 0 0 0 0 0 0 0 0 0 53 4 2 4 53 75 69 4 2 0 0 2 0 53 0 2 4 9 0 53 0 0 1 0 2 4 2 0 56 0 75 0 0 53 4 2 75 6 53 70 4 54 0 0 0 0 0 0 0 0 0 0 0 0 FF";
      case 29:
    return "CIRCLES 7 7 1 1 0 0 0 0 0 0 0 0 1 4 5 0 75 0 0 2 5 4 41 68 0 0 4 0 4 4 4 0 0 4 75 5 4 2 0 0 5 4 4 5 0 0 0 0 0 0 0 0 0 FF";
      case 30:
    return "HANOI 7 7 2 1 0 0 0 0 0 0 0 0 63 57 62 57 64 0 0 10 6 10 6 10 0 0 10 0 9 0 10 0 0 9 0 10 0 9 0 0 50 4 50 4 50 0 0 0 0 0 0 0 0 FF";
      case 31:
    return "BIGCHEESE 11 10 1 1 0 0 0 0 0 0 0 0 0 0 0 0 1 2 5 0 73 2 53 6 75 0 0 1 0 2 0 1 0 4 0 6 0 0 5 0 5 4 2 71 2 1 2 0 0 2 5 4 5 4 0 0 0 4 0 0 69 0 0 2 2 63 12 68 71 0 0 50 71 2 5 0 70 53 4 0 0 0 0 0 1 0 0 0 4 53 0 0 0 0 0 75 5 71 67 57 12 68 0 0 0 0 0 0 0 0 0 0 0 0 FF";
      case 32:
    return "BIGCHEESE2 10 9 1 1 0 0 0 0 0 0 0 0 0 0 0 1 1 4 53 2 4 53 75 0 0 2 4 53 53 4 2 4 6 0 0 2 53 4 4 53 4 4 53 0 0 53 4 53 4 4 53 53 2 0 0 4 4 53 4 4 54 4 4 0 0 2 53 4 53 4 75 75 54 0 0 2 4 4 2 4 54 4 4 0 0 0 0 0 0 0 0 0 0 0 FF";
      case 33:
    return "SLIDESZ 9 8 7 6 0 0 0 0 0 0 0 0 0 0 53 4 2 4 2 2 1 0 0 4 4 53 4 4 4 1 0 0 53 4 54 4 53 4 2 0 0 4 4 53 4 4 2 4 0 0 53 4 4 4 53 4 2 0 0 1 4 53 4 2 4 1 0 0 0 0 0 0 0 0 0 0 FF";
      case 34:
    return "MEBIOUS 10 9 1 4 0 0 0 0 0 0 0 0 0 0 0 74 2 69 2 72 2 5 53 0 0 2 0 8 53 4 53 0 2 0 0 6 67 61 57 12 64 2 69 0 0 1 4 4 4 4 56 4 9 0 0 67 57 62 12 57 66 2 70 0 0 2 0 56 53 4 53 0 2 0 0 72 2 65 68 54 67 57 44 0 0 0 0 0 0 0 0 0 0 0 FF";
      case 35:
    return "PARM 10 8 7 5 0 0 0 0 0 0 0 0 0 0 0 71 2 63 12 57 64 2 72 0 0 2 4 70 53 2 70 4 2 0 0 75 54 53 4 4 54 2 53 0 0 4 4 0 2 53 0 4 2 0 0 2 53 4 4 4 4 1 75 0 0 53 2 4 53 2 4 2 53 0 0 0 0 0 0 0 0 0 0 0 FF";
      case 36:
    return "HOLESTER 9 9 1 1 0 0 0 0 0 0 0 0 0 0 1 53 2 74 47 2 75 0 0 0 1 0 0 70 0 54 0 0 2 53 4 4 74 2 75 0 0 2 0 0 0 69 0 54 0 0 4 53 48 53 56 2 75 0 0 31 57 59 0 56 0 54 0 0 70 53 70 0 51 2 75 0 0 0 0 0 0 0 0 0 0 FF";
      case 37:
    return "LINKCITY 10 8 7 5 0 0 0 0 0 0 0 0 0 0 0 63 57 57 12 57 57 68 75 0 0 56 0 54 0 0 0 0 0 0 0 60 57 64 0 6 4 69 6 0 0 56 53 9 0 63 57 24 64 0 0 9 53 56 0 70 6 1 56 0 0 65 57 66 0 75 67 11 66 0 0 0 0 0 0 0 0 0 0 0 FF";
      case 38:
    return "SPONTA 10 9 8 6 0 0 0 0 0 0 0 0 0 0 0 6 0 54 2 74 53 67 64 0 0 4 0 4 0 71 2 0 9 0 0 5 2 53 0 3 53 67 66 0 0 4 4 2 4 4 2 0 0 0 0 53 2 3 74 53 4 4 72 0 0 2 4 4 4 4 4 4 1 0 0 72 2 4 67 12 68 2 71 0 0 0 0 0 0 0 0 0 0 0 FF";
      case 39:
    return "SLIDETOWN 9 8 1 1 0 0 0 0 0 0 0 0 0 0 1 4 53 4 4 53 75 0 0 53 4 4 53 4 4 53 0 0 4 0 53 4 53 0 4 0 0 4 0 4 53 4 0 4 0 0 4 0 53 4 53 0 4 0 0 53 4 75 54 4 4 53 0 0 0 0 0 0 0 0 0 0 FF";
      case 40:
    return "MOSELY 12 11 6 5 0 0 0 0 0 0 0 0 0 0 0 0 0 1 53 30 68 72 0 69 0 54 75 0 0 2 0 70 0 0 67 19 0 2 5 0 0 53 72 4 30 68 4 70 2 4 0 0 0 0 1 4 70 0 4 0 2 67 64 0 0 0 0 69 4 4 1 4 4 2 9 0 0 75 2 60 13 68 4 0 63 57 66 0 0 5 0 70 0 2 67 12 59 0 0 0 0 2 4 53 2 2 4 0 70 2 54 0 0 53 67 45 4 4 5 0 0 2 75 0 0 0 0 0 0 0 0 0 0 0 0 0 FF";
      case 41:
    return "FORDUO 10 9 1 1 0 0 0 0 0 0 0 0 0 0 0 1 4 53 0 2 4 4 74 0 0 2 4 4 53 69 0 0 71 0 0 53 4 2 0 56 4 48 4 0 0 2 4 53 2 51 0 56 4 0 0 4 0 4 53 4 4 70 2 0 0 4 0 42 57 68 0 4 0 0 0 71 6 4 4 4 4 53 0 0 0 0 0 0 0 0 0 0 0 0 FF";
      case 42:
    return "SLOTKING 10 9 7 4 0 0 0 0 0 0 0 0 0 0 0 29 68 0 6 0 0 6 0 0 0 9 0 47 0 0 0 0 0 0 0 9 0 9 0 48 0 0 0 0 0 65 62 25 62 24 11 62 68 0 0 0 51 0 8 0 0 9 0 0 0 0 0 0 51 0 0 9 0 0 0 6 0 0 0 0 0 52 0 0 0 0 0 0 0 0 0 0 0 0 FF";
      case 43:
    return "RINGOFIRE 9 9 6 5 0 0 0 0 0 0 0 0 0 0 54 4 4 69 4 4 75 0 0 2 63 57 25 57 57 64 0 0 53 51 0 6 0 2 51 0 0 0 4 53 3 6 4 0 0 0 6 2 0 53 0 69 53 0 0 2 42 68 2 67 39 2 0 0 75 4 4 53 4 4 53 0 0 0 0 0 0 0 0 0 0 FF";
      case 44:
    return "TELORD 8 7 6 2 0 0 0 0 0 0 0 0 0 6 75 0 2 6 75 0 0 69 4 0 4 0 69 0 0 21 57 44 6 4 9 0 0 70 4 0 0 0 56 0 0 6 75 0 6 75 51 0 0 0 0 0 0 0 0 0 FF";
      case 45:
    return "ARRGH 10 9 5 5 0 0 0 0 0 0 0 0 0 0 0 63 12 64 0 31 12 64 0 0 0 9 0 10 0 56 75 9 0 0 0 60 12 66 4 65 12 61 33 0 0 10 0 4 0 4 0 0 9 0 0 60 12 64 4 63 12 62 39 0 0 9 75 9 0 9 0 10 0 0 0 65 12 40 0 36 12 66 0 0 0 0 0 0 0 0 0 0 0 0 FF";
      case 46:
    return "ROUNDERS 10 9 1 7 0 0 0 0 0 0 0 0 0 0 0 1 4 4 53 4 2 4 71 0 0 2 4 53 4 4 4 4 53 0 0 53 4 4 4 4 53 0 4 0 0 4 53 4 4 4 4 4 53 0 0 53 4 4 53 2 4 0 4 0 0 2 53 4 0 2 4 2 4 0 0 1 4 53 4 4 53 4 71 0 0 0 0 0 0 0 0 0 0 0 FF";
      case 47:
    return "ARRGH2 11 10 1 1 0 0 0 0 0 0 0 0 0 0 0 0 1 53 4 53 0 75 3 6 0 0 0 2 4 4 4 5 0 0 3 2 0 0 4 4 54 3 53 0 71 2 4 0 0 2 2 3 4 4 0 4 0 53 0 0 53 4 4 5 71 4 4 4 3 0 0 4 0 4 0 4 0 4 0 72 0 0 4 0 53 4 4 4 53 4 2 0 0 75 4 4 4 71 4 4 4 5 0 0 0 0 0 0 0 0 0 0 0 0 FF";
      case 48:
    return "BREVVA 9 8 1 1 0 0 0 0 0 0 0 0 0 0 1 42 57 11 68 4 71 0 0 0 2 4 2 71 53 2 0 0 63 68 2 53 4 4 0 0 0 9 75 2 0 53 4 53 0 0 70 2 4 53 4 75 4 0 0 0 0 0 72 4 4 53 0 0 0 0 0 0 0 0 0 0 FF";
      case 49:
    return "YUDA 12 11 8 8 0 0 0 0 0 0 0 0 0 0 0 0 0 53 3 54 0 53 4 2 2 0 0 0 0 2 0 4 53 4 4 4 53 0 0 0 0 4 2 53 71 4 2 6 4 74 0 0 0 69 4 0 0 53 71 2 0 71 2 0 0 56 4 0 0 4 0 53 4 71 4 0 0 50 4 0 0 4 74 4 53 4 71 0 0 3 1 2 4 4 53 4 4 2 71 0 0 74 71 0 0 4 69 0 69 4 0 0 0 0 2 4 67 11 61 12 66 71 0 0 0 0 0 0 0 0 0 0 0 0 0 0 FF";
      case 50:
    return "THUNDERDOME 9 8 4 1 0 0 0 0 0 0 0 0 0 0 53 4 53 1 6 67 32 0 0 4 53 4 2 4 4 70 0 0 53 4 42 57 68 53 54 0 0 69 4 0 0 0 2 2 0 0 56 53 67 12 68 4 53 0 0 51 4 53 4 4 53 4 0 0 0 0 0 0 0 0 0 0 FF";
       default:
        break;
    }
  
  }
 return "ENDGAME"   ;
} // end GET Level Data

} // End GameSaveStore class
