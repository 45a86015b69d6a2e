// Stand-in for the host framework: a history database kept in memory (histories by id, records in time order).
package javax.baja.history.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BIHistory;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

public class BHistoryDatabase
  extends BComponent
{
  public HistoryDatabaseConnection getDbConnection(Context cx) { return new HistoryDatabaseConnection(this); }

  /** One history: its config and its records sorted by timestamp. */
  static final class History
    implements BIHistory
  {
    History(BHistoryId id, BHistoryConfig config)
    {
      this.id = id;
      this.config = config;
    }

    public String toString() { return id.toString(); }

    final BHistoryId id;
    BHistoryConfig config;
    final List<BHistoryRecord> records = new ArrayList<>();
  }

  final Map<BHistoryId, History> histories = new LinkedHashMap<>();
}
