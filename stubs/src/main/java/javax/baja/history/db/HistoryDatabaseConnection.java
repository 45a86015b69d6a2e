// Stand-in for the host framework: a connection to the in-memory history database.
package javax.baja.history.db;

import java.util.ArrayList;
import java.util.List;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BIHistory;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;

public class HistoryDatabaseConnection
{
  HistoryDatabaseConnection(BHistoryDatabase db) { this.db = db; }

  public boolean exists(BHistoryId id) throws Exception
  {
    synchronized (db) { return db.histories.containsKey(id); }
  }

  public void createHistory(BHistoryConfig c) throws Exception
  {
    BHistoryId id = idOf(c);
    synchronized (db)
    {
      if (db.histories.containsKey(id)) throw new IllegalStateException("History exists: " + id);
      db.histories.put(id, new BHistoryDatabase.History(id, (BHistoryConfig)c.newCopy(true)));
    }
  }

  public void reconfigureHistory(BHistoryConfig c) throws Exception
  {
    BHistoryId id = idOf(c);
    synchronized (db) { history(id).config = (BHistoryConfig)c.newCopy(true); }
  }

  /** The history of that id, or null when there is none. */
  public BIHistory getHistory(BHistoryId id) throws Exception
  {
    synchronized (db) { return db.histories.get(id); }
  }

  /** Stores a copy of the record after every record with the same or an earlier timestamp. */
  public void append(BIHistory h, BHistoryRecord r) throws Exception
  {
    BHistoryRecord copy = (BHistoryRecord)r.newCopy(true);
    long t = copy.getTimestamp().getMillis();
    synchronized (db)
    {
      List<BHistoryRecord> recs = live(h).records;
      int i = recs.size();
      while (i > 0 && recs.get(i - 1).getTimestamp().getMillis() > t) i--;
      recs.add(i, copy);
    }
  }

  /**
   * Does nothing, since records live only in memory; in Niagara, flush writes the connection's
   * pending changes to the history storage.
   */
  public void flush(BIHistory h) throws Exception {}

  public BAbsTime getFirstTimestamp(BIHistory h) throws Exception
  {
    synchronized (db)
    {
      List<BHistoryRecord> recs = live(h).records;
      return recs.isEmpty() ? BAbsTime.NULL : recs.get(0).getTimestamp();
    }
  }

  public BAbsTime getLastTimestamp(BIHistory h) throws Exception
  {
    synchronized (db)
    {
      List<BHistoryRecord> recs = live(h).records;
      return recs.isEmpty() ? BAbsTime.NULL : recs.get(recs.size() - 1).getTimestamp();
    }
  }

  public int getRecordCount(BIHistory h) throws Exception
  {
    synchronized (db) { return live(h).records.size(); }
  }

  /** The stored records with start <= timestamp <= end, in time order; a null bound is open. */
  public BITable<BHistoryRecord> timeQuery(BIHistory h, BAbsTime start, BAbsTime end) throws Exception
  {
    List<BHistoryRecord> rows = new ArrayList<>();
    synchronized (db)
    {
      for (BHistoryRecord r : live(h).records)
      {
        BAbsTime t = r.getTimestamp();
        if (start != null && !start.isNull() && t.isBefore(start)) continue;
        if (end != null && !end.isNull() && t.isAfter(end)) continue;
        rows.add(r);
      }
    }
    return () -> new TableCursor()
    {
      public boolean next() { return ++index < rows.size(); }

      public BObject get() { return rows.get(index); }

      private int index = -1;
    };
  }

  public void deleteHistory(BHistoryId id) throws Exception
  {
    synchronized (db) { db.histories.remove(id); }
  }

  /** Removes the records stamped before the time. */
  public void clearOldRecords(BHistoryId id, BAbsTime before) throws Exception
  {
    synchronized (db) { history(id).records.removeIf(r -> r.getTimestamp().isBefore(before)); }
  }

  public void close() throws Exception {}

  private static BHistoryId idOf(BHistoryConfig c) { return (BHistoryId)c.get(BHistoryConfig.id); }

  private BHistoryDatabase.History history(BHistoryId id)
  {
    BHistoryDatabase.History h = db.histories.get(id);
    if (h == null) throw new IllegalArgumentException("No history " + id);
    return h;
  }

  private BHistoryDatabase.History live(BIHistory h)
  {
    if (!(h instanceof BHistoryDatabase.History)) throw new IllegalArgumentException("Not a history of this database: " + h);
    return history(((BHistoryDatabase.History)h).id);
  }

  private final BHistoryDatabase db;
}
